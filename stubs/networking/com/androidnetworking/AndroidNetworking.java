/*
 * Stand-in for Fast Android Networking, which no registry here serves: only the members
 * that MainActivity calls, doing a real form POST (see ANRequest).
 */
package com.androidnetworking;

import android.content.Context;

public class AndroidNetworking {

    private AndroidNetworking() {
    }

    /** Nothing to set up: a request needs no shared state, so post works without it. */
    public static void initialize(Context context) {
    }

    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(url);
    }
}
