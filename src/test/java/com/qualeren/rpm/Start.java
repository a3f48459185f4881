package com.qualeren.rpm;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

/**
 * The app's start under Robolectric, the phone's stand-in: Main launched as a user launches it,
 * with microphone access granted, and a WAV file (16-bit mono PCM, 44100 Hz) heard by the
 * microphone, again and again at the pace of a real one. After a few buffers it prints what the
 * gauge screen shows and ends the activity.
 *
 * mvn -q test -Dtest=Start -Dwav=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	private static final int BUFFERS = 3;

	@Test
	public void start() throws Exception {
		final short[] samples = readWav(System.getProperty("wav"));
		final AtomicInteger buffers = new AtomicInteger();
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			private int next = 0;

			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				for (int i = 0; i < size; i++, next = (next + 1) % samples.length) {
					data[offset + i] = samples[next];
				}
				try {
					Thread.sleep(size * 1000L / 44100);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				buffers.incrementAndGet();
				return size;
			}
		});

		ActivityController<Main> main = Phone.launch(true);
		Phone.runUntil(() -> buffers.get() >= BUFFERS);
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();

		ViewGroup gauge = (ViewGroup) main.get().findViewById(R.id.MainUITag);
		for (int i = 0; i < gauge.getChildCount(); i++) {
			View view = gauge.getChildAt(i);
			System.out.println(view.getResources().getResourceEntryName(view.getId()) + ": "
					+ ((TextView) view).getText());
		}
		main.pause().stop().destroy();
	}

	/** The samples of the data chunk of a 16-bit mono PCM WAV file. */
	private static short[] readWav(String path) throws Exception {
		ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(Paths.get(path))).order(ByteOrder.LITTLE_ENDIAN);
		wav.position(12);
		while (wav.remaining() >= 8) {
			byte[] id = new byte[4];
			wav.get(id);
			int size = wav.getInt();
			if (new String(id, "US-ASCII").equals("data")) {
				short[] samples = new short[Math.min(size, wav.remaining()) / 2];
				wav.asShortBuffer().get(samples);
				return samples;
			}
			wav.position(wav.position() + size + (size & 1));
		}
		throw new IllegalArgumentException(path + ": no data chunk");
	}
}
