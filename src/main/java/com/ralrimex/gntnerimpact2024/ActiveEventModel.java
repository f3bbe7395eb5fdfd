/*
 * Holds one selectable event as a plain data object. The SerializedName annotations map its fields
 * to snake_case JSON keys when Gson reads it, and the event selector also fills it directly in
 * code.
 */
package com.ralrimex.gntnerimpact2024;

import com.google.gson.annotations.SerializedName;

public class ActiveEventModel {
    public Integer id;

    public String name;
    public String link;
    @SerializedName("security_key")
    public String securityKey;
    @SerializedName("event_date")
    public String date;
    @SerializedName("onesignal_appid")
    public String oneSignalAppId;
    @SerializedName("is_active")
    public Integer isActive;

    @SerializedName("guestuser_id")
    public String guestUserId;

    @SerializedName("guestuser_hash")
    public String guestUserHash;

    @SerializedName("event_type")
    public String eventType;

}
