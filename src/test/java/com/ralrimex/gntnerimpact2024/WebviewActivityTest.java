/*
 * Tests the site screen after a real sign-in against the loopback server. The screen loads the
 * saved site address with JavaScript on and the user's hash as a cookie. A logout address logs the
 * user out, finishes the screen and starts the event selector, while other addresses load
 * normally.
 */
package com.ralrimex.gntnerimpact2024;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;

import org.junit.Test;

public class WebviewActivityTest extends AppTestBase {

    WebviewActivity signedIn() throws Exception {
        MainActivity login = openLogin(launcherIntent());
        MainActivityTest.signIn(login, EMAIL, PASSWORD);
        // Starts the site from the very intent the login screen sent, so its extras are the ones
        // the app would pass.
        return (WebviewActivity) start(awaitSite(login));
    }

    @Test
    public void showsTheEventsSiteAsTheUser() throws Exception {
        WebviewActivity site = signedIn();

        assertEquals(PreferenceManager.getShared().getRCAURL(), shadowOf(site.webView).getLastLoadedUrl());
        // The cookie is read for the event's own address, whose host events.example is the saved
        // host the activity set it for, not the loopback server.
        assertEquals("hash=" + USER_HASH, CookieManager.getInstance().getCookie("https://events.example/rca"));
        assertTrue(site.webView.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void logoutAddressLogsOutAndReturnsToTheStart() throws Exception {
        WebviewActivity site = signedIn();
        WebView webView = site.webView;
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://events.example/rca/agenda"));
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://events.example/rca/logout"));

        assertFalse(PreferenceManager.getShared().userLoggedIn());
        assertTrue(site.isFinishing());
        Intent start = shadowOf(site).getNextStartedActivity();
        assertEquals(EventSelectorActivity.class.getName(), start.getComponent().getClassName());
    }
}
