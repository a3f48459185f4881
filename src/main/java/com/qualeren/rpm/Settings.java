/*
 * Settings screen: it shows the settings layout with an ad and an action bar titled Settings with
 * an up arrow. From the menu, the home item goes back as the back key does, the help item shows a
 * help dialog (only logging if the builder throws), and any other item goes to the default
 * handler.
 */
package com.qualeren.rpm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

public class Settings extends AppCompatActivity {
	private static final String TAG = "RPMGauge";
	private Context context;

	public void onCreate(Bundle savedInstanceState) {
		Log.v(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.settings);
		AdMobUtils.loadAd(this);
		setActionBar();
	}

	private void setActionBar() {
		ActionBar ab = getSupportActionBar();
		// The up arrow sends android.R.id.home, which onOptionsItemSelected turns into a back
		// action.
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle(R.string.Settings);
	}

	//region Menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.bar_settings_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				// Returns to the previous screen; the gauge fragment rereads the saved values in
				// its onStart.
				super.onBackPressed();
				break;
			case R.id.help:
				showHelp();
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
			// If the builder throws NameNotFoundException, only a log entry is written and no
			// dialog appears.
			AlertDialog settingsHelpDialog = TextDialogBuilder.create(this.context, getString(R.string.SettingsHelpTitle), R.layout.settings_help);
			settingsHelpDialog.show();
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "Settings - showHelp " + e);
		}
	}
	//endregion Menu
}
