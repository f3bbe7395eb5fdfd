package com.ralrimex.gntnerimpact2024;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import rca.EventServer;

/** Runs the app as Android would: activities resolved through the manifest, the event's server stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static final String SECURITY_KEY = "YOUR_RCA_SECURITY_KEY"; // the event's, in getEvents
    static final String EMAIL = "ada@events.example", PASSWORD = "lovelace-1815";
    static final String USER_ID = "7", USER_HASH = "4f1c2a9e7b3d4c6e8a0b1d2f3e4a5b6c";

    HttpServer server;

    @Before
    public void startServer() throws Exception {
        // a new application each test: PreferenceManager must take its preferences again
        java.lang.reflect.Field shared = PreferenceManager.class.getDeclaredField("shared");
        shared.setAccessible(true);
        shared.set(null, null);
        server = EventServer.start(0, SECURITY_KEY);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    /** Starts the activity that the manifest resolves the intent to. */
    static Activity start(Intent intent) throws ClassNotFoundException {
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo;
        intent.setClassName(info.packageName, info.name);
        return Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).setup().get();
    }

    /** Starts the activity that the given one started last. */
    static Activity next(Activity from) throws ClassNotFoundException {
        return start(shadowOf(from).getNextStartedActivity());
    }

    /** The login screen that the app opens for the intent, talking to the event's server stand-in. */
    MainActivity openLogin(Intent intent) throws ClassNotFoundException {
        Activity selector = start(intent);
        PreferenceManager.getShared().setRCAURL("http://127.0.0.1:" + server.getAddress().getPort());
        return (MainActivity) next(selector);
    }

    /** Waits for the login screen to open the site, and checks that the user is saved and handed to it. */
    static Intent awaitSite(MainActivity login) throws InterruptedException {
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent site = shadowOf(login).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), site.getComponent().getClassName());
        assertEquals(USER_ID, site.getStringExtra(PreferenceManager.APP_SHARED_USER_ID));
        assertEquals(USER_HASH, site.getStringExtra(PreferenceManager.APP_SHARED_USER_HASH));
        assertEquals(USER_ID, PreferenceManager.getShared().getUserData().get(PreferenceManager.APP_SHARED_USER_ID));
        assertEquals(USER_HASH, PreferenceManager.getShared().getUserData().get(PreferenceManager.APP_SHARED_USER_HASH));
        return site;
    }

    /** Runs the main thread until the answer from the server has been handled. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
