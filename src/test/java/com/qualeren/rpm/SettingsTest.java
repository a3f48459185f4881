/*
 * Checks the settings screen and SettingsUtils together. The list must show six stored values,
 * each as a name and a value. A preset must rewrite the engine values, and a single edited value
 * must turn the preset to user defined. A change made on the settings screen must reach a running
 * gauge. Stored values must survive a cleared cache, while unset ones read as defaults.
 * Phone.restartApp, run before each test and mid-test, clears the static cache in SettingsUtils,
 * so any read after it must come from the preferences file.
 */
package com.qualeren.rpm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void newProcess() throws ReflectiveOperationException {
		// Without this, values cached in SettingsUtils statics by an earlier test would leak into
		// this one.
		Phone.restartApp();
	}

	/** The rows of the settings list, as "name: value". */
	private static String[] rows(Settings settings) {
		ListView list = settings.findViewById(R.id.settingslist);
		String[] rows = new String[list.getCount()];
		for (int i = 0; i < rows.length; i++) {
			// Asks the adapter for each row with no view to reuse, so every row is built from the
			// current values rather than read off the screen.
			View row = list.getAdapter().getView(i, null, list);
			// text1 holds the setting's name and text2 its value, giving rows such as Cylinders:
			// 4.
			rows[i] = ((TextView) row.findViewById(android.R.id.text1)).getText() + ": "
					+ ((TextView) row.findViewById(android.R.id.text2)).getText();
		}
		return rows;
	}

	/** Taps a row of the settings list and returns the dialog it opens. */
	private static AlertDialog tapRow(Settings settings, int position) {
		ListView list = settings.findViewById(R.id.settingslist);
		shadowOf(list).performItemClick(position);
		// The latest dialog is taken to be the one this click opened, which holds because tests
		// tap one row at a time.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void pick(AlertDialog dialog, int item) {
		// Clicks the item at that position in the dialog's list; callers then reread the rows to
		// see the effect.
		shadowOf(dialog.getListView()).performItemClick(item);
	}

	@Test
	public void theListShowsSixStoredValues() {
		// Changing one value keeps the other defaults but turns the preset to User defined, as the
		// first expected row shows.
		SettingsUtils.setMaxRPM(app, 10000);
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();

		assertArrayEquals(new String[] {"Preset: User defined", "Engine cycle: Four stroke",
				"Cylinders: 4", "Multiplier: 1", "Minimum RPM: 500", "Maximum RPM: 10000"}, rows(settings));
	}

	@Test
	public void aPresetRewritesTheEngine() {
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		AlertDialog presets = tapRow(settings, 0);
		assertEquals("Pick a preset", shadowOf(presets).getTitle());
		// Position 0 is checked because the default preset, TYPICAL_4_CYLINDERS_CAR, is at the top
		// of the list.
		assertEquals(0, presets.getListView().getCheckedItemPosition());

		// Position 1 is the RC engine: two stroke, one cylinder, 3000 to 50000 RPM, stored as
		// RADIO_CONTROL_ENGINE.
		pick(presets, 1);
		assertArrayEquals(new String[] {"Preset: RC engine", "Engine cycle: Two stroke",
				"Cylinders: 1", "Multiplier: 1", "Minimum RPM: 3000", "Maximum RPM: 50000"}, rows(settings));
		assertEquals(SettingsUtils.RADIO_CONTROL_ENGINE, SettingsUtils.getPreset(app));
	}

	@Test
	public void oneValuePickedMakesThePresetUserDefinedCancelChangesNothing() {
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		String[] before = rows(settings);
		// Row 3 is the multiplier; the dialog's negative button must close it without writing
		// anything.
		tapRow(settings, 3).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertArrayEquals(before, rows(settings));

		AlertDialog cylinders = tapRow(settings, 2);
		// Four cylinders sits at position 3 and position 9 gives 12, so a position is not always
		// the cylinder count minus one.
		assertEquals(3, cylinders.getListView().getCheckedItemPosition());
		pick(cylinders, 9);
		assertEquals("Preset: User defined", rows(settings)[0]);
		assertEquals("Cylinders: 12", rows(settings)[2]);
		assertEquals(12, SettingsUtils.getCylinders(app));

		// Engine cycle item 1 is two stroke, minimum item 7 is 10000, maximum item 0 is 2500 and
		// multiplier item 3 is 4. The expected rows keep a minimum above the maximum, so each pick
		// is stored as given.
		pick(tapRow(settings, 1), 1);
		pick(tapRow(settings, 4), 7);
		pick(tapRow(settings, 5), 0);
		pick(tapRow(settings, 3), 3);
		assertArrayEquals(new String[] {"Preset: User defined", "Engine cycle: Two stroke",
				"Cylinders: 12", "Multiplier: 4", "Minimum RPM: 10000", "Maximum RPM: 2500"}, rows(settings));
	}

	@Test
	public void backOnTheGaugeTheNewEngineIsShownAndUsed() throws Exception {
		Phone.hearTone(50);
		ActivityController<Main> main = Phone.launch(true);
		assertEquals("1493", Phone.waitForRpm(main.get(), "1493"));

		shadowOf(main.get()).clickMenuItem(R.id.settings);
		// The lifecycle calls follow Android's order when one activity covers another. Main
		// pauses, Settings is set up, then Main stops. On the way back, Settings pauses before
		// Main restarts and resumes, and only then is Settings stopped and destroyed.
		main.pause();
		ActivityController<Settings> settings = Robolectric
				.buildActivity(Settings.class, shadowOf(main.get()).getNextStartedActivity()).setup();
		main.stop();
		// Picks two stroke from the engine cycle dialog.
		pick(tapRow(settings.get(), 1), 1);
		shadowOf(settings.get()).clickMenuItem(android.R.id.home);
		assertTrue(settings.get().isFinishing());
		settings.pause();
		main.restart().resume();
		settings.stop().destroy();

		// Main must reread the settings on its way back to the front: the label changes, and the
		// same 50 Hz tone now reads half as many RPM.
		assertEquals("2 stroke", Phone.text(main.get(), R.id.EngineCycleText));
		assertEquals("746", Phone.waitForRpm(main.get(), "746"));
		assertEquals("20 rpm", Phone.text(main.get(), R.id.ResolutionText));
		main.pause().stop().destroy();
	}

	@Test
	public void settingsOutlastARestartAndUnsetOnesReadAsDefaults() throws Exception {
		// Right after restartApp nothing is stored, so each getter returns its default and the
		// preset reads as TYPICAL_4_CYLINDERS_CAR.
		assertEquals(SettingsUtils.FOUR_STROKE, SettingsUtils.getEngineCycle(app));
		assertEquals(4, SettingsUtils.getCylinders(app));
		assertEquals(1, SettingsUtils.getMultiplier(app));
		assertEquals(500, SettingsUtils.getMinRPM(app));
		assertEquals(8000, SettingsUtils.getMaxRPM(app));
		assertEquals(2, SettingsUtils.getCandidatesNumber(app));
		assertEquals(SettingsUtils.TYPICAL_4_CYLINDERS_CAR, SettingsUtils.getPreset(app));

		SettingsUtils.setCylinders(app, 6);
		SettingsUtils.setMinRPM(app, 1000);
		// Clears the cache, so the reads below come from the preferences file named settings,
		// which holds the cylinder count under the key cylinders.
		Phone.restartApp();

		SharedPreferences stored = app.getSharedPreferences("settings", Context.MODE_PRIVATE);
		assertEquals(6, stored.getInt("cylinders", 0));
		assertEquals(6, SettingsUtils.getCylinders(app));
		assertEquals(1000, SettingsUtils.getMinRPM(app));
		// Values set one by one leave the preset USER_DEFINED after the restart, while the
		// untouched maximum keeps its default of 8000.
		assertEquals(SettingsUtils.USER_DEFINED, SettingsUtils.getPreset(app));
		assertEquals(8000, SettingsUtils.getMaxRPM(app));
	}

	@Test
	public void aPresetIsStoredAfterItsValuesAndTheCandidatesLeaveItAlone() throws Exception {
		SettingsUtils.setPreset(app, SettingsUtils.FORMULA1_2014_2018);
		// The candidates number is stored beside the preset without changing it, as the reads
		// after the restart show.
		SettingsUtils.setCandidatesNumber(app, 5);
		Phone.restartApp();

		assertEquals(SettingsUtils.FORMULA1_2014_2018, SettingsUtils.getPreset(app));
		assertEquals(5, SettingsUtils.getCandidatesNumber(app));
		// FORMULA1_2014_2018 brings 6 cylinders, multiplier 2 and a maximum of 19000, and all
		// three read back after the cache is cleared.
		assertEquals(6, SettingsUtils.getCylinders(app));
		assertEquals(2, SettingsUtils.getMultiplier(app));
		assertEquals(19000, SettingsUtils.getMaxRPM(app));

		// Editing an engine value after a preset turns the preset back to USER_DEFINED, unlike the
		// candidates number.
		SettingsUtils.setMultiplier(app, 3);
		assertEquals(SettingsUtils.USER_DEFINED, SettingsUtils.getPreset(app));
	}
}
