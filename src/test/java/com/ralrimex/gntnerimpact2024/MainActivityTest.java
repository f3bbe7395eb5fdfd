/*
 * Drives the login screen against the loopback event server. Signing in with the form or with a
 * saved hash opens the site. A wrong password or an unknown hash shows the server's error in a
 * dialog and restores the form, an empty field sends nothing, and a dropped connection restores
 * the form. Back needs a second press to close the app when there is one event, and returns
 * straight to the list when there are several.
 */
package com.ralrimex.gntnerimpact2024;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase {

    static void signIn(MainActivity login, String email, String password) {
        login.txtEmail.setText(email);
        login.txtPassword.setText(password);
        // The answer is handled later on the main thread, so callers wait with await before
        // checking the result.
        login.loginButton.performClick();
    }

    static void assertErrorShown(MainActivity login, String message) throws InterruptedException {
        // Both conditions are awaited so that neither the dialog nor the restored form is checked
        // before the answer is handled.
        await(() -> ShadowDialog.getLatestDialog() != null && login.loginButton.getVisibility() == View.VISIBLE);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(View.VISIBLE, login.txtEmail.getVisibility());
        // No started activity means the site was not opened.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void signInSavesTheUserAndOpensTheSite() throws Exception {
        MainActivity login = openLogin(launcherIntent());
        signIn(login, EMAIL, PASSWORD);

        awaitSite(login);
    }

    @Test
    public void wrongPasswordShowsInvalidDataAndTheForm() throws Exception {
        MainActivity login = openLogin(launcherIntent());
        signIn(login, EMAIL, "wrong");

        assertErrorShown(login, "Invalid data provided");
        assertFalse(PreferenceManager.getShared().userLoggedIn());
    }

    @Test
    public void emptyFieldSendsNothing() throws Exception {
        MainActivity login = openLogin(launcherIntent());
        signIn(login, EMAIL, "");

        // This is checked without await, because with a field empty no request goes out and the
        // button simply stays visible.
        assertEquals(View.VISIBLE, login.loginButton.getVisibility());
    }

    @Test
    public void networkErrorShowsTheFormAgain() throws Exception {
        MainActivity login = openLogin(launcherIntent());
        // Stopping the server before the click makes the POST fail to connect, so the listener
        // gets an error instead of an answer.
        server.stop(0);
        signIn(login, EMAIL, PASSWORD);

        await(() -> login.loginButton.getVisibility() == View.VISIBLE);
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void savedHashResumesTheSession() throws Exception {
        // No activity has run yet to set up preferences, so it is done by hand, and the hash is
        // saved before the login screen starts and reads it.
        PreferenceManager.getShared().setupSharedPreferences(RuntimeEnvironment.getApplication());
        PreferenceManager.getShared().saveUserData("hash", USER_HASH);
        MainActivity login = openLogin(launcherIntent());

        awaitSite(login);
    }

    @Test
    public void unknownHashShowsUserNotFoundAndTheForm() throws Exception {
        PreferenceManager.getShared().setupSharedPreferences(RuntimeEnvironment.getApplication());
        PreferenceManager.getShared().saveUserData("hash", "unknown");
        MainActivity login = openLogin(launcherIntent());

        assertErrorShown(login, "User not found");
    }

    @Test
    public void secondBackWithOneEventClosesTheApp() throws Exception {
        MainActivity login = openLogin(launcherIntent());
        login.onBackPressed();
        // The first Back only shows this toast and starts nothing.
        assertEquals(" Press Back again to Exit ", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());

        login.onBackPressed();
        // The second Back starts the selector, which finishes at once and opens no login screen,
        // closing the app.
        Activity selector = next(login);
        assertTrue(selector.isFinishing());
        assertNull(shadowOf(selector).getNextStartedActivity());
    }

    @Test
    public void backWithSeveralEventsReturnsToTheList() {
        // The activity is built directly rather than through the selector, so EVENT_COUNT 2 is set
        // by hand and no server is involved.
        Intent intent = new Intent().putExtra("EVENT_COUNT", 2);
        MainActivity login = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        login.onBackPressed();

        assertTrue(login.isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
