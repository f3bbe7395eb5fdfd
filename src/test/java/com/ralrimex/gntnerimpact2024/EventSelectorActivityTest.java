/*
 * Tests the launch path through the event selector. A launcher start saves the one event's site
 * address, host, security key and index, then opens the login screen with an event count. A host
 * loses its leading www and is saved as empty for a link with no scheme. A link carrying a user
 * hash resumes a session, and the list adapter fills each row.
 */
package com.ralrimex.gntnerimpact2024;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;

import java.net.URI;
import java.util.ArrayList;

public class EventSelectorActivityTest extends AppTestBase {

    @Test
    public void launcherOpensItsEventAndTheLoginScreen() throws Exception {
        Activity selector = start(launcherIntent());

        Intent login = shadowOf(selector).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(1, login.getIntExtra("EVENT_COUNT", 0));
        PreferenceManager preferences = PreferenceManager.getShared();
        // The saved address is the event's own link; tests that sign in replace it with the
        // loopback server's through openLogin.
        assertEquals("https://events.example/rca", preferences.getRCAURL());
        assertEquals("events.example", preferences.getRCAHost());
        assertEquals(SECURITY_KEY, preferences.getRCASecurityKey());
        assertEquals(1, preferences.getLastEvent());
    }

    @Test
    public void eventHostLosesItsLeadingWwwAndIsEmptyForALinkWithoutOne() throws Exception {
        PreferenceManager.getShared().setRCAHost(new URI("https://www.events.example/rca"));
        assertEquals("events.example", PreferenceManager.getShared().getRCAHost());

        ActiveEventModel event = new ActiveEventModel();
        event.link = "events.example/rca";
        // The empty lambda ignores the result, so the assertion relies on setupRCASettings having
        // saved the host before it returns.
        PreferenceManager.getShared().setupRCASettings(event, result -> {});
        assertEquals("", PreferenceManager.getShared().getRCAHost());
    }

    @Test
    public void linkSavesItsHashAndResumesTheSession() throws Exception {
        // The hash is the last path segment of the link; awaitSite then checks that the server's
        // answer to it was saved and passed to the site.
        MainActivity login = openLogin(new Intent(Intent.ACTION_VIEW, Uri.parse("https://events.example/rca/login/" + USER_HASH)));

        awaitSite(login);
    }

    @Test
    public void adapterRowsShowEachEventsNameAndDate() throws Exception {
        ArrayList<ActiveEventModel> events = new ArrayList<>();
        for (String name : new String[]{"Opening", "Closing"}) {
            ActiveEventModel event = new ActiveEventModel();
            event.name = name;
            event.date = name + " day";
            events.add(event);
        }
        Activity activity = start(launcherIntent());
        // Position 1 picks the second event, so a row built from the wrong index would show
        // Opening instead.
        View row = new EventListAdapter(activity, events).getView(1, null, new FrameLayout(activity));

        assertEquals("Closing", ((TextView) row.findViewById(R.id.eventName)).getText().toString());
        assertEquals("Closing day", ((TextView) row.findViewById(R.id.date)).getText().toString());
    }
}
