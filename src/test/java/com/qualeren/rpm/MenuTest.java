/*
 * Checks that each menu entry does its job: help and about open text dialogs, settings starts the
 * Settings activity, and the settings screen's up button finishes it. Each test gets its own Main,
 * launched with microphone access, because JUnit builds a new instance per test.
 */
package com.qualeren.rpm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	/**
	 * Initialised per test instance, so each test taps a freshly set-up Main that close later
	 * destroys.
	 */
	private ActivityController<Main> main = Phone.launch(true);

	@After
	public void close() {
		main.pause().stop().destroy();
	}

	/** Taps an item of the activity's options menu, as the action bar does. */
	private static void tap(Activity activity, int item) {
		// A PopupMenu supplies an empty Menu for the activity to fill, like the one the action bar
		// passes.
		Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
		activity.onCreateOptionsMenu(menu);
		// onOptionsItemSelected must return true, showing the activity handled the item itself.
		assertTrue(activity.onOptionsItemSelected(menu.findItem(item)));
	}

	private static void assertShows(String title, int text) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(title, shadowOf(dialog).getTitle());
		assertEquals(Phone.string(text), ((TextView) shadowOf(dialog).getView()).getText());
	}

	@Test
	public void helpShowsTheGaugesHelp() {
		tap(main.get(), R.id.help);
		assertShows("Help", R.string.main_help);
	}

	@Test
	public void aboutShowsTheNameAndVersion() {
		tap(main.get(), R.id.about);
		// AboutDialogBuilder joins the app name and the package's versionName with a space, which
		// gives this title.
		assertShows("RPM Gauge 1.0", R.string.about);
	}

	@Test
	public void settingsOpensTheSettingsScreen() {
		tap(main.get(), R.id.settings);
		Intent started = shadowOf(main.get()).getNextStartedActivity();
		// Only the target class is checked; the Settings activity is not brought up here.
		assertEquals(Settings.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void theSettingsScreenHasItsTitleUpAndHelp() {
		// Built directly rather than from Main, since only its own bar and menu are under test.
		ActivityController<Settings> settings = Robolectric.buildActivity(Settings.class).setup();
		ActionBar bar = settings.get().getSupportActionBar();
		assertEquals("Settings", bar.getTitle());
		assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

		tap(settings.get(), R.id.help);
		assertShows("Settings help", R.string.settings_help);

		// android.R.id.home is the up arrow's id; pressing it must finish the screen.
		shadowOf(settings.get()).clickMenuItem(android.R.id.home);
		assertTrue(settings.get().isFinishing());
		settings.pause().stop().destroy();
	}
}
