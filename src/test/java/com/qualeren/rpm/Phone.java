package com.qualeren.rpm;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

/**
 * What the phone does around the app in tests and in the start: the microphone, the launch and
 * waiting for the main thread.
 */
public class Phone {

	/** The microphone hears a sine tone of the given frequency, at 44100 Hz. */
	public static void hearTone(final double hz) {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			private long sample = 0;

			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				for (int i = 0; i < size; i++, sample++) {
					data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * hz * sample / 44100));
				}
				return size;
			}
		});
	}

	/** Launches Main from the launcher, with or without microphone access. */
	public static ActivityController<Main> launch(boolean microphoneGranted) {
		if (microphoneGranted) {
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		}
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), Main.class);
		return Robolectric.buildActivity(Main.class, intent).setup();
	}

	/** Runs the main thread until the condition holds, for at most 20 seconds. */
	public static void runUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Runs the main thread until the gauge reads the given RPM, and returns what it reads. */
	public static String waitForRpm(Activity main, String expected) throws InterruptedException {
		TextView rpm = main.findViewById(R.id.rpmText);
		runUntil(() -> rpm.getText().toString().equals(expected));
		return rpm.getText().toString();
	}

	public static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Text of a view of the gauge or settings screen. */
	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * A new process: SettingsUtils forgets what it read and the preferences it opened, as when the
	 * app is started again.
	 */
	public static void restartApp() throws ReflectiveOperationException {
		for (Field field : SettingsUtils.class.getDeclaredFields()) {
			if (!java.lang.reflect.Modifier.isFinal(field.getModifiers())) {
				field.setAccessible(true);
				field.set(null, field.getType() == int.class ? 0 : null);
			}
		}
		Field minRPM = SettingsUtils.class.getDeclaredField("currentMinRPM");
		minRPM.setAccessible(true);
		minRPM.set(null, -1);
	}
}
