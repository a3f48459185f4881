package com.qualeren.rpm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.WindowManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GaugeTest {

	private ActivityController<Main> main;

	@Before
	public void newProcess() throws ReflectiveOperationException {
		Phone.restartApp();
	}

	@After
	public void close() {
		main.pause().stop().destroy();
	}

	@Test
	public void aToneReadsAsRpmBesideTheEngine() throws Exception {
		Phone.hearTone(50);
		main = Phone.launch(true);
		Main activity = main.get();

		assertEquals("1493", Phone.waitForRpm(activity));
		assertEquals("40 rpm", Phone.text(activity, R.id.ResolutionText));
		assertEquals("4 stroke", Phone.text(activity, R.id.EngineCycleText));
		assertEquals("4", Phone.text(activity, R.id.CylindersText));
		assertEquals("1", Phone.text(activity, R.id.MultiplierText));
		assertEquals("500", Phone.text(activity, R.id.Minimum_RPMText));
		assertEquals("8000", Phone.text(activity, R.id.Maximum_RPMText));
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
	}

	@Test
	public void aTwoStrokeEngineFiresOnceARevolution() throws Exception {
		SettingsUtils.setEngineCycle(org.robolectric.RuntimeEnvironment.getApplication(), SettingsUtils.TWO_STROKE);
		Phone.hearTone(50);
		main = Phone.launch(true);

		assertEquals("746", Phone.waitForRpm(main.get()));
		assertEquals("20 rpm", Phone.text(main.get(), R.id.ResolutionText));
		assertEquals("2 stroke", Phone.text(main.get(), R.id.EngineCycleText));
	}
}
