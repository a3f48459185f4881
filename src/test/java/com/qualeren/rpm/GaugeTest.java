/*
 * Drives Main through Robolectric with a simulated microphone to check the gauge end to end. A 50
 * Hz sine from Phone.hearTone must settle on a fixed RPM reading, with the default engine shown
 * beside it. A two-stroke setting must halve that reading. The permission prompt must close the
 * app on denial and relaunch it on grant, and a failed read must surface as an error dialog.
 * Settings are written before launch so the new activity already sees them, and each test starts
 * from cleared SettingsUtils statics.
 */
package com.qualeren.rpm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class GaugeTest {

	/**
	 * Every controller launched in a test, so close can tear each one down; the permission test
	 * launches three.
	 */
	private final List<ActivityController<Main>> mains = new ArrayList<>();

	@Before
	public void newProcess() throws ReflectiveOperationException {
		// SettingsUtils caches values in static fields, which outlive the per-test application;
		// clearing them makes each test read the preferences afresh.
		Phone.restartApp();
	}

	@After
	public void close() {
		for (ActivityController<Main> main : mains) {
			// Walks each activity through the rest of its lifecycle so nothing launched outlives
			// its test.
			main.pause().stop().destroy();
		}
	}

	private Main launch(boolean microphoneGranted) {
		ActivityController<Main> main = Phone.launch(microphoneGranted);
		mains.add(main);
		return main.get();
	}

	@Test
	public void aToneReadsAsRpmBesideTheEngine() throws Exception {
		Phone.hearTone(50);
		Main main = launch(true);

		// waitForRpm polls for at most 20 seconds and returns whatever is shown then, so a wrong
		// or missing reading fails here with the actual text.
		assertEquals("1493", Phone.waitForRpm(main, "1493"));
		assertEquals("40 rpm", Phone.text(main, R.id.ResolutionText));
		assertEquals("4 stroke", Phone.text(main, R.id.EngineCycleText));
		assertEquals("4", Phone.text(main, R.id.CylindersText));
		assertEquals("1", Phone.text(main, R.id.MultiplierText));
		assertEquals("500", Phone.text(main, R.id.Minimum_RPMText));
		assertEquals("8000", Phone.text(main, R.id.Maximum_RPMText));
		// The screen must be kept on while the gauge is up.
		assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		// With RECORD_AUDIO granted before launch, Main must not ask for anything.
		assertTrue(shadowOf(main).getLastRequestedPermission() == null);
	}

	@Test
	public void aTwoStrokeEngineFiresOnceARevolution() throws Exception {
		// Written before launch so the new activity sees the two-stroke cycle; the @Before step
		// has already cleared any cached value.
		SettingsUtils.setEngineCycle(RuntimeEnvironment.getApplication(), SettingsUtils.TWO_STROKE);
		Phone.hearTone(50);
		Main main = launch(true);

		// The same tone now reads 746 rather than 1493, and the resolution is 20 rather than 40
		// rpm, so both halve against the four-stroke case.
		assertEquals("746", Phone.waitForRpm(main, "746"));
		assertEquals("20 rpm", Phone.text(main, R.id.ResolutionText));
		assertEquals("2 stroke", Phone.text(main, R.id.EngineCycleText));
	}

	@Test
	public void withoutTheMicrophoneItAsksADenialClosesAGrantRestarts() {
		Main denied = launch(false);
		// The request from this first launch is reused for the next two, because each fresh Main
		// is expected to ask with the same code and permission.
		ShadowActivity.PermissionsRequest request = shadowOf(denied).getLastRequestedPermission();
		assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);
		answer(denied, request, new int[] {PackageManager.PERMISSION_DENIED});
		assertTrue(denied.isFinishing());
		assertNull(shadowOf(denied).getNextStartedActivity());

		Main dismissed = launch(false);
		// An empty result array, as when the prompt is dismissed, must count as a denial.
		answer(dismissed, request, new int[0]);
		assertTrue(dismissed.isFinishing());
		assertNull(shadowOf(dismissed).getNextStartedActivity());

		Main granted = launch(false);
		answer(granted, request, new int[] {PackageManager.PERMISSION_GRANTED});
		assertTrue(granted.isFinishing());
		Intent restart = shadowOf(granted).getNextStartedActivity();
		// filterEquals compares action, data, type, class and categories, so the restart must
		// relaunch Main as the launcher does, not merely start some activity.
		assertTrue(restart.filterEquals(granted.getIntent()));
		assertTrue(restart.hasCategory(Intent.CATEGORY_LAUNCHER));
	}

	/** The user answers the permission prompt, which the request started as an activity. */
	private static void answer(Main main, ShadowActivity.PermissionsRequest request, int[] results) {
		// Consumes the prompt's intent from the started-activity queue, so the later
		// getNextStartedActivity checks see only what Main starts after the answer.
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
				shadowOf(main).getNextStartedActivity().getAction());
		main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
	}

	@Test
	public void aFailedRecordingShowsTheAudioError() throws Exception {
		// Every read throws, so recording fails on its first buffer.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				throw new IllegalStateException("the microphone is taken");
			}
		});
		launch(true);
		// runUntil idles the main looper until a dialog exists or 20 seconds have passed.
		Phone.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(error.isShowing());
		assertEquals("Audio error", shadowOf(error).getTitle());
		assertEquals(Phone.string(R.string.audio_error), ((TextView) shadowOf(error).getView()).getText());
		assertEquals("OK", error.getButton(AlertDialog.BUTTON_POSITIVE).getText());
	}
}
