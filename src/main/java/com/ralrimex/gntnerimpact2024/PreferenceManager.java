/*
 * Process-wide store for the active event's connection settings and the signed-in user. Event
 * values (base URL, host, security key, guest user and push app IDs) live in static fields that
 * setupRCASettings fills, and they last only as long as the process. The user ID, hash and last
 * event ID go to a private SharedPreferences file. setupSharedPreferences must run with a Context
 * first; until then saves do nothing and reads return 0, false or null.
 */
package com.ralrimex.gntnerimpact2024;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.net.URI;
import java.util.HashMap;

public class PreferenceManager {
    /**
     * Log tag prefix; callers append a section, so TAG + "LOGIN" gives "APP_TAG LOGIN".
     */
    static final String TAG = "APP_TAG ";

    //General
    static final String REQUIRED_EVENT_TYPE = "";
    static final String APP_SHARED_PREFS = "user-data";
    static final String APP_SHARED_USER_ID = "USER_ID";
    static final String APP_SHARED_EVENT_ID = "LAST_EVENT_ID";
    static final String APP_SHARED_USER_HASH = "USER_HASH";
    //RCA provided vars
    static final String RCA_ORIGIN_KEY = "YOUR_RCA_ORIGIN_KEY";

    //Almost global vars
    private static String RCA_URL = ""; // set from active event
    private static String RCA_HOST = ""; // set from RCA_URL
    private static String RCA_SECURITY_KEY = ""; // set from active event

    private static String GUEST_USER_HASH = ""; // set from active event
    private static String GUEST_USER_ID = ""; // set from active event

    private static String ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID"; // set from active event

    /**
     * Single instance, created lazily by getShared.
     */
    private static PreferenceManager shared;
    public HashMap<String, String> userData = new HashMap<>();

    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    private PreferenceManager() {
    }

    /**
     * Double-checked creation: the outer null test skips the lock once the instance exists, and
     * the inner test stops two threads that both saw null from creating two instances.
     */
    public static PreferenceManager getShared() {
        if (shared == null) {
            synchronized (PreferenceManager.class) {
                if (shared == null) {
                    shared = new PreferenceManager();
                }
            }
        }
        return shared;
    }


    //Getters
    private URI uri() {
        // A null or malformed URL is caught, its trace printed, and null returned, which
        // setRCAHost ignores.
        try {
            return new URI(RCA_URL);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getRCAURL() {
        return RCA_URL;
    }

    public String getRCAHost() {
        return RCA_HOST;
    }

    public String getRCASecurityKey() {
        return RCA_SECURITY_KEY;
    }

    public String getGuestUserId() {
        return GUEST_USER_ID;
    }

    public String getGuestUserHash() {
        return GUEST_USER_HASH;
    }

    public String getOneSignal() {
        return ONESIGNAL_APP_ID;
    }

    /**
     * Only the first call binds the preferences and the single editor; later calls change nothing.
     */
    public void setupSharedPreferences(Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE);
            editor = preferences.edit();
        }
    }

    /**
     * Refreshes userData from storage, using an empty string for missing entries.
     */
    public HashMap<String, String> getUserData() {
        if (preferences != null) {
            userData.put(APP_SHARED_USER_ID, preferences.getString(APP_SHARED_USER_ID, ""));
            userData.put(APP_SHARED_USER_HASH, preferences.getString(APP_SHARED_USER_HASH, ""));
            return userData;
        } else {
            return null;
        }
    }

    /**
     * Copies an event into the static settings. The URL is set first, because the host is parsed
     * from it. Null guest values leave the previous ones in place, and the completion runs
     * synchronously with true at the end.
     */
    public void setupRCASettings(ActiveEventModel event, Completion<Boolean> completion) {
        setRCAURL(event.link);
        setRCAHost(uri());
        setRCASecurityKey(event.securityKey);
        setOneSignal(event.oneSignalAppId);

        if (event.guestUserId != null) {
            setGuestUserId(event.guestUserId);

        }
        if (event.guestUserHash != null) {
            setGuestUserHash(event.guestUserHash);
        }

        completion.completion(true);
    }

    //Setters

    public void setRCAURL(String url) {
        RCA_URL = url;
    }

    public void setRCAHost(URI uri) {
        if (uri != null) {
            String host = uri.getHost() != null ? uri.getHost() : "";
            // strip a leading "www." from the host
            boolean startWithWWW = host.startsWith("www.");
            if (startWithWWW) {
                RCA_HOST = host.substring(4);
            } else {
                RCA_HOST = host;
            }
        }
    }

    public void setRCASecurityKey(String securityKey) {
        RCA_SECURITY_KEY = securityKey;
    }

    public void setGuestUserId(String guestUserId) {
        GUEST_USER_ID = guestUserId;
    }

    public void setGuestUserHash(String userHash) {
        GUEST_USER_HASH = userHash;
    }

    public void setOneSignal(String appId) {
        ONESIGNAL_APP_ID = appId;
    }

    /**
     * Key id writes the user ID and key hash writes the user hash; any other key writes nothing.
     */
    public void saveUserData(String key, String value) {
        if (editor != null) {
            if (key.equals("id")) {
                editor.putString(APP_SHARED_USER_ID, value);
            } else if (key.equals("hash")) {
                editor.putString(APP_SHARED_USER_HASH, value);
            }
            editor.commit();
            editor.apply();
        }
    }

    /**
     * Writes the ID and hash together, and only when the key is all.
     */
    public void saveUserData(String key, String userId, String userHash) {
        if (editor != null) {
            if (key.equals("all")) {
                editor.putString(APP_SHARED_USER_ID, userId);
                editor.putString(APP_SHARED_USER_HASH, userHash);
            }
            editor.commit();
            editor.apply();
        }
    }

    /**
     * Blanks the ID and hash rather than removing them, which userLoggedIn reads as logged out,
     * and drops the last event.
     */
    public void logOutUser() {
        if (editor != null) {
            editor.putString(APP_SHARED_USER_ID, "");
            editor.putString(APP_SHARED_USER_HASH, "");
            editor.remove(APP_SHARED_EVENT_ID);

            editor.commit();
            editor.apply();
        }
    }

    public int getLastEvent() {
        if (this.preferences != null) {
            return this.preferences.getInt(APP_SHARED_EVENT_ID, 0);
        }
        return 0;
    }

    /**
     * eventId is unboxed, so a null ID throws.
     */
    public void selectEvent(Integer eventId) {
        if (editor != null) {
            editor.putInt(APP_SHARED_EVENT_ID, eventId);
            editor.commit();
            editor.apply();
        }
    }


    /**
     * Counts the user as logged in when a non-empty hash is stored, without checking the ID. It
     * also copies both values into userData for the caller.
     */
    public boolean userLoggedIn() {
        Log.i(TAG + "Preferences", "sharedPrefs is not null: " + (preferences != null));

        if (preferences != null) {

            String hash = preferences.getString(APP_SHARED_USER_HASH, "");
            String userId = preferences.getString(APP_SHARED_USER_ID, "");
            userData.put(APP_SHARED_USER_ID, userId);
            userData.put(APP_SHARED_USER_HASH, hash);

            return !hash.isEmpty();
        } else {
            return false;
        }
    }
}
