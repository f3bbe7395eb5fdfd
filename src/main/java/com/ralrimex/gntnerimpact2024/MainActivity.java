/*
 * Login screen for the chosen event. On start it hides the form, and if preferences hold a user
 * hash it posts that hash to the event's /api/ endpoint with do=checkHash; a returned user_id is
 * saved and WebviewActivity opens, while a failure brings the form back with an alert. Otherwise
 * the user enters email and password, which are posted with do=logIn, and a reply carrying userid
 * and hash is saved and opens the web view. The base URL and security key come from
 * PreferenceManager, so setupRCASettings has to run first.
 */
package com.ralrimex.gntnerimpact2024;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    EditText txtEmail;
    EditText txtPassword;
    Button loginButton;
    ImageView imgLogo;

    /**
     * Passed on to WebviewActivity as FROM_PUSH; nothing in this class changes it from false.
     */
    Boolean fromPush = false;
    /**
     * Counts back presses in single-event mode; the second one exits.
     */
    int backpress = 0;

    /**
     * Event count sent by EventSelectorActivity, defaulting to 1 when the extra is missing; it
     * picks the back-press behaviour.
     */
    int eventCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        eventCount = getIntent().getIntExtra("EVENT_COUNT", 1);
        PreferenceManager.getShared().setupSharedPreferences(this);
        setContentView(R.layout.activity_main);
        setupUIElements();
        // Views must already be found, since this hides and shows them.
        checkIfLoggedIn();
        AndroidNetworking.initialize(getApplicationContext());
        setupOnClickListeners();
    }

    @Override
    public void onBackPressed() {
        // With one event there is no list to go back to, so the first press only shows a toast.
        // The second press (backpress reaches 2) relaunches EventSelectorActivity with CLEAR_TOP
        // and EXIT, which closes the screens above it and makes it finish. With more events, back
        // behaves as usual.
        if(eventCount <= 1){
            backpress++;
            Toast.makeText(getApplicationContext(), " Press Back again to Exit ", Toast.LENGTH_SHORT).show();
            if (backpress > 1) {

                Intent intent = new Intent(getBaseContext(), EventSelectorActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("EXIT", true);
                startActivity(intent);

            }
        } else {
            super.onBackPressed();
        }

    }

    private void setupUIElements() {
        loginButton = findViewById(R.id.btnLogin);
        txtEmail = findViewById(R.id.emailText);
        txtPassword = findViewById(R.id.passwordText);
        imgLogo = findViewById(R.id.logoImage);
    }

    /**
     * GONE rather than INVISIBLE, so the hidden form takes no space while a request runs; the logo
     * is never hidden.
     */
    private void toggleElementsVisibility(Boolean visible) {
        loginButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        txtEmail.setVisibility(visible ? View.VISIBLE : View.GONE);
        txtPassword.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setupOnClickListeners() {
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty fields only log and leave the form as it is. Otherwise the form is hidden,
                // so the button cannot be pressed again while the request runs.
                if (txtEmail.getText().toString().isEmpty() || txtPassword.getText().toString().isEmpty()) {
                    Log.i(PreferenceManager.TAG + "LOGIN", "Pass or email empty");
                } else {
                    toggleElementsVisibility(false);
                    login(txtEmail.getText().toString(), txtPassword.getText().toString());
                }
            }
        });
    }


    /**
     * Starts with the form hidden so it does not flash up before the stored hash is checked.
     * userLoggedIn also copies the stored ID and hash into userData, which is why the hash can be
     * read from that map next.
     */
    private void checkIfLoggedIn() {
        toggleElementsVisibility(false);

        //Verify user hash
        Log.i(PreferenceManager.TAG + "LOGIN", "user logged in: "+PreferenceManager.getShared().userLoggedIn());

        if (PreferenceManager.getShared().userLoggedIn()) {
            String userHash = PreferenceManager.getShared().userData.get(PreferenceManager.APP_SHARED_USER_HASH);

            // On success the returned ID is saved with the same hash and the web view opens. On
            // failure the form returns with a "User not found" alert whose button only dismisses
            // it.
            checkHash(userHash, new ResultHandler<String>() {
                @Override
                public void onSuccess(String userId) {
                    PreferenceManager.getShared().saveUserData("all",userId, userHash);
                    startWebView(userId, userHash);
                }

                @Override
                public void onFailure(Exception e) {
                    toggleElementsVisibility(true);
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder
                            .setTitle("Error")
                            .setMessage("User not found")
                            .setCancelable(false)
                            .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int id) {
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();

                }
            });
        } else {
            toggleElementsVisibility(true);
        }
    }
    
    /**
     * Finishes this screen after starting the web view, so back from the web view does not return
     * to login.
     */
    private void startWebView(String userId, String userHash) {
        Intent intent = new Intent(getBaseContext(), WebviewActivity.class);
        overridePendingTransition(0, 0);
        intent.putExtra(PreferenceManager.APP_SHARED_USER_HASH, userHash);
        intent.putExtra(PreferenceManager.APP_SHARED_USER_ID, userId);
        intent.putExtra("FROM_PUSH", fromPush);
        startActivity(intent);
        finish();
    }


/**
 * Posts the credentials as form fields, together with the event's security key, to the base URL
 * plus /api/. The reply must contain both userid and hash; otherwise, or if reading them throws,
 * an "Invalid data provided" alert appears and the form returns. A network or HTTP error only
 * prints the trace and shows the form again.
 */
private void login(String email, String password) {
    Log.i(PreferenceManager.TAG + "MAIN", "Login with Email: " + email);

    AndroidNetworking.post(PreferenceManager.getShared().getRCAURL() + "/api/")
            .addBodyParameter("do", "logIn")
            .addBodyParameter("user", email)
            .addBodyParameter("pwd", password)
            .addBodyParameter("securitykey", PreferenceManager.getShared().getRCASecurityKey())
            .build()
            .getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.i(PreferenceManager.TAG + "MAIN", "onresponse " + response.toString());

                    try {
                        if (response.has("userid") && response.has("hash")) {

                            String userId = response.getString("userid");
                            String userHash = response.getString("hash");

                            // Saved before navigating, so a later start finds a stored hash and
                            // goes through checkHash instead of the form.
                            PreferenceManager.getShared().saveUserData("all",userId, userHash);

                            startWebView(userId, userHash);
                            toggleElementsVisibility(true);
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                            builder
                                    .setTitle("Error");
                            builder
                                    .setMessage("Invalid data provided")
                                    .setCancelable(false)
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();
                            toggleElementsVisibility(true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder
                                .setTitle("Error");
                        builder
                                .setMessage("Invalid data provided")
                                .setCancelable(false)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                        toggleElementsVisibility(true);
                    }
                }

                @Override
                public void onError(ANError anError) {
                    anError.printStackTrace();
                    toggleElementsVisibility(true);
                }
            });
}

/**
 * Posts the given hash with do=checkHash and reads the reply in this order. An error key whose
 * value is true fails, a user_id key succeeds with that ID, and a reply with neither fails as
 * "Unknown error". JSON and network errors also reach onFailure, and each of these failure paths
 * shows the form again.
 */
private void checkHash(String hash, ResultHandler<String> handler) {
    Log.i(PreferenceManager.TAG + "MAIN", "Hash: " + hash);
    Log.i(PreferenceManager.TAG + "MAIN", "RCA: " + PreferenceManager.getShared().getRCAURL());
            AndroidNetworking.post(PreferenceManager.getShared().getRCAURL() + "/api/")
                    .addBodyParameter("do", "checkHash")
                    .addBodyParameter("hash", hash)
                    .addBodyParameter("securitykey", PreferenceManager.getShared().getRCASecurityKey())
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.i(PreferenceManager.TAG + "MAIN", "onresponse " + response.toString());

                            try {
                                if (response.has("error")) {
                                    // A value that getBoolean cannot read as a boolean throws, and
                                    // the catch turns that into a failure.
                                    boolean isError = response.getBoolean("error");
                                    if (isError) {
                                        // Reads the same error key again, so for error: true the
                                        // exception message is the text true.
                                        String message = response.getString("error");
                                        Exception error = new Exception(message);
                                        handler.onFailure(error);
                                        toggleElementsVisibility(true);
                                    }
                                } else if (response.has("user_id")) {
                                    String userId = response.getString("user_id");

                                    handler.onSuccess(userId);

                                } else {
                                    Exception error = new Exception("Unknown error");
                                    handler.onFailure(error);
                                    toggleElementsVisibility(true);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                handler.onFailure(e);
                                toggleElementsVisibility(true);
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            anError.printStackTrace();
                            handler.onFailure(anError);
                            toggleElementsVisibility(true);
                        }
                    });
        }
}
