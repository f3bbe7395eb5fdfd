/*
 * Shows the event's site full-screen in a WebView as the signed-in user. The user hash from the
 * starting intent is set as a cookie for the saved host before the saved site address loads. Any
 * page address containing "logout" is not loaded: it logs the user out and returns to the event
 * selector, clearing the activities above it.
 */
package com.ralrimex.gntnerimpact2024;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

public class WebviewActivity extends AppCompatActivity {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both calls drop the title bar, and they have to run before setContentView, which fixes
        // the window's features.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Preferences must be set up before the host, hash and site address are read from them.
        PreferenceManager.getShared().setupSharedPreferences(this);
        setContentView(R.layout.activity_webview);

        String userHash = getIntent().getStringExtra(PreferenceManager.APP_SHARED_USER_HASH);
        CookieManager.getInstance().setCookie(PreferenceManager.getShared().getRCAHost(), "hash=" + userHash);

        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Matches anywhere in the address, for example .../rca/logout; returning true
                // stops the WebView loading it.
                if (url.contains("logout")) {
                    logOut();
                    return true;
                }
                return false;
            }
        });
        webView.loadUrl(PreferenceManager.getShared().getRCAURL());
    }

    private void logOut() {
        PreferenceManager.getShared().logOutUser();
        Intent intent = new Intent(getBaseContext(), EventSelectorActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
