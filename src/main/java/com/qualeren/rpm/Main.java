/*
 * Hosts the gauge screen: on creation it keeps the display awake, loads the layout and an ad, and
 * asks for microphone access if it is not yet granted. On a first launch it also adds a
 * ThreadFragment that has no view, under the tag "threadFragment". When access is granted, the
 * activity restarts itself with its own intent so that setup runs again with the microphone
 * available; when access is refused, it closes. The options menu opens the Settings activity or
 * shows help and about dialogs, and only logs if a dialog builder throws.
 */
package com.qualeren.rpm;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

public class Main extends AppCompatActivity {

    /**
     * Ties the permission request to its answer in onRequestPermissionsResult; any value works as
     * long as both places use the same one.
     */
    private static final int REQUEST_RECORD_AUDIO_PERMISSION = 200;
    private static final String TAG = "rpmGauge";
    private Context context;
    private Bundle savedInstanceState = null;
    /**
     * Written only by the permission callback, so it stays false until an answer for request 200
     * arrives.
     */
    private boolean permissionToRecordAccepted = false;
    private String[] permissions = {Manifest.permission.RECORD_AUDIO};

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_RECORD_AUDIO_PERMISSION:
                // An empty grantResults, as when the request is interrupted, counts as a refusal.
                permissionToRecordAccepted  = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                break;
        }
        // On refusal the activity ends. On grant, finishing and then starting the same intent
        // recreates the activity, so onCreate runs again with microphone access.
        if (!permissionToRecordAccepted ) {
            finish();
        } else {
            Intent intent = getIntent();
            finish();

            startActivity(intent);
        }
    }

    //region Activity Method
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;
        this.context = this;
        // Keeps the screen from sleeping while this activity is shown.
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // UI
        setContentView(R.layout.main);
        AdMobUtils.loadAd(this);
        setActionBar();

        // The request is asynchronous, so onCreate carries on and adds the fragment before the
        // user has answered.
        requestRecordAudioPermission();

        // Engine
        if (savedInstanceState == null) {
            setFragments();
        }
    }

    private void requestRecordAudioPermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_RECORD_AUDIO_PERMISSION);
        }
    }

    private void setFragments() {
        setThreadFragment();
    }

    private void setThreadFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ThreadFragment tf = new ThreadFragment();
        ft.add(tf, "threadFragment");  // If ThreadFragment becomes visible change this line.(ex: add is changed to replace)
        ft.commit();

    }

    private void setActionBar() {

    }

    //endregion Activity Method

    //region UI

    //region Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.bar_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for the three handled items; any other id takes the result of the default
        // handler.
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.settings:
                goSettings();
                break;
            case R.id.help:
                showHelp();
                break;
            case R.id.about:
                showAbout();
                break;

            default:
                if (!super.onOptionsItemSelected(item)) {
                    result = false;
                }
                break;
        }

        return result;
    }

    private void showHelp() {
        try {
            // If the builder throws NameNotFoundException, the error is only logged and no dialog
            // appears.
            AlertDialog mainHelpDialog = TextDialogBuilder.create(this.context, getString(R.string.MainHelpTitle), R.layout.main_help);
            mainHelpDialog.show();
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Main Menu - showHelp " + e);
        }
    }

    private void showAbout() {
        try {
            AlertDialog mainAboutDialog = AboutDialogBuilder.create(this.context);
            mainAboutDialog.show();
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Main Menu - aboutDialog " + e);
        }
    }

    private void goSettings() {
        Intent settingsActivity = new Intent(this, Settings.class);
        startActivity(settingsActivity);
    }
    //endregion Menu

    //endregion UI


    //region LifeCicle
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
    //endregion LifeCicle

}
