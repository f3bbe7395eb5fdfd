/*
 * Start-up screen that decides which event to open and then hands off to the login screen.
 * onCreate sets up the shared preferences, starts a flexible Play in-app update check and builds
 * the event list. A deep-link URI with path segments stores its last segment as the user hash and
 * opens the first event; an event whose ID matches lastEventId, or the only event, opens directly;
 * otherwise a tappable list is shown. Opening an event loads its settings into PreferenceManager,
 * records its ID and starts MainActivity.
 */
package com.ralrimex.gntnerimpact2024;

import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.util.ArrayList;
import java.util.List;

public class EventSelectorActivity extends AppCompatActivity {

    ListView list;
    /**
     * Starts at 0; onCreate loads the stored last event into it after getEvents has run, and
     * openEvent sets it once an event's settings are applied.
     */
    Integer lastEventId = 0;
    /**
     * Static, so one list is shared by every instance of this activity and by the adapter and
     * click handler built over it.
     */
    private static ArrayList<ActiveEventModel> events = new ArrayList<>();
    private AppUpdateManager appUpdateManager;
    private InstallStateUpdatedListener installStateUpdatedListener;

    private Uri uri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Title and fullscreen requests come before setContentView, which is where window features
        // must be requested.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // MainActivity's second back press relaunches this screen with CLEAR_TOP and EXIT, and it
        // finishes here before any setup or navigation runs.
        if(getIntent().getBooleanExtra("EXIT", false)){
            finish();
            return;
        }

        PreferenceManager.getShared().setupSharedPreferences(this);
        inAppUpdates();
        setContentView(R.layout.activity_event_selector);

        // The URI must be stored before getEvents, which reads it to decide whether to follow the
        // deep link.
        uri = getIntent().getData();
        getEvents();

        lastEventId = PreferenceManager.getShared().getLastEvent();


        list = findViewById(R.id.list);
    }

    /**
     * Asks the Play update service whether a newer build exists and, if it does, starts a flexible
     * update flow with request code 0. The listener registered below logs download progress and
     * calls completeUpdate once the download finishes, which installs it; onDestroy removes the
     * same listener.
     */
    private void inAppUpdates() {
        Log.i(PreferenceManager.TAG + "inAppUpdates", "Start");
        //App updates
        appUpdateManager = AppUpdateManagerFactory.create(this);
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                try {
                    appUpdateManager.startUpdateFlowForResult(appUpdateInfo, this, AppUpdateOptions.newBuilder(AppUpdateType.FLEXIBLE).build(), 0);
                } catch (IntentSender.SendIntentException e) {
                    Log.d(PreferenceManager.TAG + "inAppUpdates", "IntentSender.SendIntentException" + e);
                }
            }
        });
        installStateUpdatedListener = state -> {
            Log.d(PreferenceManager.TAG + "inAppUpdates", String.valueOf(state.installStatus()));
            if (state.installStatus() == InstallStatus.DOWNLOADING) {
                Log.d(PreferenceManager.TAG + "inAppUpdates", "bytesDownloaded " + state.bytesDownloaded() + " / " + state.totalBytesToDownload());
            } else if (state.installStatus() == InstallStatus.DOWNLOADED) {
                Log.d(PreferenceManager.TAG + "inAppUpdates", "Update is downloaded and ready to install ");
                appUpdateManager.completeUpdate();
            } else if (state.installStatus() == InstallStatus.INSTALLING) {
                Log.d(PreferenceManager.TAG + "inAppUpdates", "Update is being installed");
            } else if (state.installStatus() == InstallStatus.INSTALLED) {
                Log.d(PreferenceManager.TAG + "inAppUpdates", "Update is installed");
            } else if (state.installStatus() == InstallStatus.FAILED) {
                Log.d(PreferenceManager.TAG + "inAppUpdates", "Update failed to install");
            }
        };

        appUpdateManager.registerListener(installStateUpdatedListener);

    }

    @Override
    protected void onDestroy() {
        // appUpdateManager stays null when the EXIT branch finished before inAppUpdates ran.
        if (appUpdateManager != null) {
            appUpdateManager.unregisterListener(installStateUpdatedListener);
        }

        super.onDestroy();
    }

    /**
     * Deep-link path: takes the last path segment as the user hash, so a path /join/abc123 yields
     * abc123. It saves that hash, which userLoggedIn later treats as a login, and then opens the
     * first event. getEvents only calls this when the path has at least one segment.
     */
    private void checkSource() {
        List<String> paths = uri.getPathSegments();
        String userHash = paths.get(paths.size() - 1);

        Log.i(PreferenceManager.TAG + "EVENT", "URL COMPONENT: " + userHash);


        PreferenceManager.getShared().saveUserData("hash", userHash);

        openEvent(events.get(0));
    }

    /**
     * Binds the shared events list to the ListView; a tap opens the event at the same position the
     * adapter shows.
     */
    private void setupList() {
        EventListAdapter listAdapter= new EventListAdapter(this, events);
        list.setAdapter(listAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openEvent(events.get(position));
            }
        });
    }

    /**
     * setupRCASettings calls back synchronously, so the ID is recorded in this field and in stored
     * preferences, and login starts, before this method returns.
     */
    private void openEvent(ActiveEventModel event) {
            Log.i(PreferenceManager.TAG + "EVENT", "Open event: " + event.name);
            PreferenceManager.getShared().setupRCASettings(event, new Completion<Boolean>() {
                @Override
                public void completion(Boolean result) {
                    lastEventId = event.id;
                    PreferenceManager.getShared().selectEvent(event.id);
                    openLogin();
                }
            });


    }

    /**
     * Starts the login screen without animation and passes the event count, which MainActivity
     * uses to choose what back does.
     */
    private void openLogin() {
        Intent intent = new Intent(getBaseContext(), MainActivity.class);
        overridePendingTransition(0, 0);
        intent.putExtra("EVENT_COUNT", events.size());
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    private void getEvents() {
        // the list is static, so drop entries left from an earlier launch
        events.clear();
        // Builds the only event in code; its link becomes the base URL for the login and
        // hash-check requests, and its security key is sent with them.
        ActiveEventModel event1 = new ActiveEventModel();
        event1.id = 1;
        event1.name = "Example Conference";
        event1.securityKey = "YOUR_RCA_SECURITY_KEY";
        event1.link = "https://events.example/rca";
        event1.isActive = 1;
        event1.oneSignalAppId = "YOUR_ONESIGNAL_APP_ID";
        event1.guestUserHash = "";
        event1.guestUserId = "";
        event1.eventType = "";
        events.add(event1);

        //Uri deep linking
        if (this.uri != null && !this.uri.getPathSegments().isEmpty()) {
            Log.i(PreferenceManager.TAG + "EVENT", "URI NOT NIL");
            checkSource(); return;
        }

        //Not using deep linking so open last event
        int eventCount = events.size();

        // equals is called on lastEventId, so an event whose id is null simply does not match.
        ActiveEventModel filteredEvent = events.stream().filter(e-> lastEventId.equals(e.id)).findAny().orElse(null);
        if (filteredEvent != null) {
            //Last Event ID is preset, so open it
            openEvent(event1); return;
        }

        // With exactly one event the list is skipped; more than one falls through to a tappable
        // list.
        if (eventCount == 1) {
            //open the only event
            openEvent(events.get(0));
            return;
        } else {
            setupList();
        }
    }


}
