/*
 * Estimates engine speed from microphone sound on its own thread. Each pass reads one block of
 * 16-bit mono samples and runs an FFT over it. It keeps the strongest bins in the rpm range as
 * candidates, picks the one nearest to the previous pass's pick, and converts that bin's frequency
 * to rpm using the engine cycle, cylinder count and multiplier. Results are posted to the UI
 * thread into the given view. stopAnalisis ends the loop, after which the recorder is stopped and
 * released; setEngine, setActivity and setView replace parameters and targets while the thread
 * runs.
 */
package com.qualeren.rpm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Process;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.qualeren.rpm.fft.FFT;

public class RPMAnalytic extends Thread {

    // Engine types
    public static final int DIESEL = 2;

    /**
     * TWO_CYCLE and DIESEL share the value 2.
     */
    public static final int TWO_CYCLE = 2;

    private static final String TAG = "RPMGauge";
    public static final int FOUR_CYCLE = 1;
    public static final int MILLIS_IN_SECOND = 1000;
    private static final int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Used as the sample count for each read and for the FFT, and as the byte size passed to
     * AudioRecord.
     */
    private static final int bufferSize = 32768;
    private static final int channelConfig = AudioFormat.CHANNEL_IN_MONO;
    /**
     * A float, so the rpm/Hz conversions divide in floating point.
     */
    private static final float SECONDS_IN_MINUTE = 60;
    /**
     * Reused on every pass as FFT input; its length equals bufferSize, so every sample read fits.
     */
    float[] floatBuffer = new float[bufferSize];
    private int sampleRate;

    // Params
    private int cylinders;
    private int multiplier;
    private int audioSource;
    private Activity uiActivity;
    private View view;
    private int minHz;
    private int maxHz;
    private int candidatesNumber;
    /**
     * 2 for four-stroke and 1 for two-stroke, the crankshaft revolutions per firing of one
     * cylinder.
     */
    private int motorTypeFactor;

    // Audio
    private volatile boolean stopped = false;
    private int minBufferSize;
    private int currentRPMs;
    private int timeSample;
    private int timeSampleWait;
    private FFT fft;
    private int old1RPMs = 0;
    private int old2RPMs = 0;
    /**
     * The bin chosen on the previous pass. It starts at 0, so the first pass picks the lowest
     * candidate bin.
     */
    private int old1Index = 0;
    /**
     * Slot and value of the weakest kept candidate; both are reset at the start of each pass.
     */
    private int minCandidatePos = 0;
    private float minCandidateValue = 0;
    /**
     * The rpm step that one FFT band stands for, shown next to the reading.
     */
    private int resolution;
    private boolean audioStart = false;//If audio rec starts or not



    public RPMAnalytic(int audioSource, int sampleRate, Activity uiActivity, View view,
                       int motorType, int cylinders, int multiplier, int minRPM, int maxRPM, int candidatesNumber) {

        super();

        this.audioSource = audioSource;
        this.sampleRate = sampleRate;
        this.uiActivity = uiActivity;
        this.view = view;
        this.cylinders = cylinders;
        this.multiplier = multiplier;

        // The motor factor is needed by RPM2Hz
        setMotorFactor(motorType);

        this.minHz = RPM2Hz(minRPM);
        this.maxHz = RPM2Hz(maxRPM);
        this.candidatesNumber = candidatesNumber;


        // Calculate Buffer Size
        minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);

        fft = new FFT(bufferSize, sampleRate);
        fft.window(1);
    }

    private void setMotorFactor(int motorType) {
        // Reads the cycle from saved settings. A value other than 1 or 2 leaves the factor
        // unchanged, which is 0 before any assignment.
        switch (SettingsUtils.getEngineCycle(this.uiActivity)) {
            case RPMAnalytic.FOUR_CYCLE:
                motorTypeFactor = 2;
                break;
            case RPMAnalytic.TWO_CYCLE:
                motorTypeFactor = 1;
                break;
        }
    }

    public void run() {

        // Urgent-audio priority helps reads keep pace with recording.
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);


        //Create an AudioRecord
        final AudioRecord recorder = new AudioRecord(audioSource, // Audio source
                sampleRate, // Sample rate, hz
                channelConfig, // Channels, either mono or stereo
                audioFormat, // Audio format.
                bufferSize);// Buffer size in bytes

        // For example, at 44100 Hz: 1000*32768/(44100*2) = 371 ms, and the wait is (int)(371*1.1)
        // = 408 ms.
        timeSample = MILLIS_IN_SECOND * bufferSize / (sampleRate * 2); //in milliseconds.
        timeSampleWait = (int) (timeSample * 1.1);//in milliseconds.
        try{
            recorder.startRecording();


            // The flag is set only after startRecording succeeds, so finally stops only a
            // recorder that actually started; one that did not is only released.
            audioStart = true;
            while (!stopped) {
                long processStart = System.currentTimeMillis();

                //Read the data and process the frequency
                short[] audioData = new short[bufferSize];


                // Blocks until the array is filled or a shorter count or a negative error code is
                // returned; that result is logged and passed to refreshUI.
                int recordResult = recorder.read(audioData, 0, audioData.length);
                Log.v(TAG, "recordResult: " + recordResult);

                currentRPMs = Hz2RPMs(getMainFrequency(audioData));

                currentRPMs = filterRPMs(currentRPMs);

                long processEnd = System.currentTimeMillis();
                long processTime = processEnd - processStart;
                Log.v(TAG, "processTime: " + processTime);

                setResolution();

                refreshUI(recordResult);
            }
        } catch (IllegalStateException e) {
            showAudioError();
        } finally {
            if (audioStart) {
                close(recorder);
            } else {
                recorder.release();
            }
        }
    }

    private void setResolution() {
        // Converts the FFT band width with the same formula as the reading, giving the rpm gap
        // between neighbouring bins.
        resolution = Hz2RPMs(fft.getBandWidth());
    }

    private void showAudioError() {
        uiActivity.runOnUiThread(new Runnable() {//Show error
            public void run() {
                try{
                    AlertDialog errorDialog = TextDialogBuilder.create(uiActivity, uiActivity.getString(R.string.ErrorTitle), R.layout.audio_error);
                    errorDialog.show();
                } catch (PackageManager.NameNotFoundException nnfe) {
                    Log.e(TAG, "RPMAnalytic - showAudioError " + nnfe);
                }
            }
        });
    }

    // No filtering is applied; the value is returned unchanged.
    private int filterRPMs(int currentRPMs) {
        return currentRPMs;
    }

    private void close(AudioRecord recorder){
        Log.v(TAG, "close");
        recorder.stop();
        recorder.release();
    }

    private int Hz2RPMs(float Hz) {
        // Example: four-stroke (factor 2), 4 cylinders, multiplier 1, 50 Hz gives 50*2*60*1/4 =
        // 1500 rpm; the cast truncates any fraction.
        return (int)((Hz * motorTypeFactor * SECONDS_IN_MINUTE * multiplier)/cylinders);
    }

    private int RPM2Hz(int Rpm) {
        // The reverse of Hz2RPMs, truncated. With the same engine, 1500 rpm gives 4*1500/120 = 50
        // Hz and 500 rpm gives 16.67, stored as 16.
        return (int)((cylinders * Rpm)/(motorTypeFactor * SECONDS_IN_MINUTE * multiplier));
    }

    private void refreshUI(int recordResult) {
        if (view != null) {
            // The runnable reads currentRPMs and resolution when it runs, so it may show values
            // from a later pass; with no view set, nothing is posted.
            this.uiActivity.runOnUiThread(new Runnable() {
                public void run() {
                    TextView textView = (TextView) view.findViewById(R.id.rpmText);
                    textView.setText(Integer.toString(currentRPMs));

                    textView = (TextView) view.findViewById(R.id.ResolutionText);
                    textView.setText(Integer.toString(resolution) + " " + uiActivity.getResources().getString(R.string.rpm));
                }
            });
        }
    }

    private float getMainFrequency(short[] audioData) {
        long INIT = System.currentTimeMillis();
        float[] candidatesValues = new float[candidatesNumber];
        int[] candidatesIndex = new int[candidatesNumber];
        minCandidatePos = 0;
        minCandidateValue = 0;
        float maxFFT = 0;
        int i;
        // Candidate bins run from the minHz bin up to, but not including, the maxHz bin.
        int start = fft.freqToIndex(minHz);
        int stop = fft.freqToIndex(maxHz);

        for (i = 0; i < audioData.length; i++) {
            floatBuffer[i] = audioData[i];
        }

        fft.forward(floatBuffer);
        for (i = start; i < stop; i++) {
            tryCandidate(filter(fft, i), i, candidatesValues, candidatesIndex);//Keep the strongest bands as candidates

            if (fft.getBand(i) > maxFFT) {
                maxFFT = fft.getBand(i);
            }
        }

        long END = System.currentTimeMillis();
        Log.v(TAG, "getMainFrequency Time: " + (END - INIT));
        // Turns the chosen bin back into a frequency for Hz2RPMs.
        return fft.indexToFreq(getNearFreqIndex( old1Index, candidatesIndex));
    }

    private float filter(FFT fft, int i) {
        return fft.getBand(i);
    }

    /**
     * Picks the candidate bin nearest to the previous pick; on equal distance the earlier slot
     * wins because the comparisons are strict. The result is stored in old1Index for the next
     * pass.
     */
    private int getNearFreqIndex(int currentIndex, int[] peaksIndex) {
        int nearestIndex = 0;
        int nearestDiff = Integer.MAX_VALUE;
        int diff = 0;

        for (int i = 0; i < peaksIndex.length; i++) {
            diff = peaksIndex[i] - old1Index;
            if (diff >= 0 && diff < nearestDiff || diff < 0 && diff > -nearestDiff) {
                if (diff < 0) {
                    nearestDiff = -diff;
                } else {
                    nearestDiff = diff;
                }
                nearestIndex = peaksIndex[i];
            }
        }

        old1Index = nearestIndex;
        return nearestIndex;
    }

    private void tryCandidate(float FFTValue, int FFTPosition, float[] candidatesValues, int[] candidatesIndex) {
        // Only a strictly larger value replaces the weakest slot. For example, with 2 slots and
        // bands 3, 5, 4: 3 fills slot 0, 5 fills slot 1, then 4 beats 3 and the slots hold {4, 5}.
        if (FFTValue  > minCandidateValue) {
            candidatesValues[minCandidatePos] = FFTValue;
            candidatesIndex[minCandidatePos] = FFTPosition;

            setMinCandidate(FFTValue, FFTPosition, candidatesValues, candidatesIndex);
        }
    }

    private void setMinCandidate(float FFTValue, int FFTPosition, float[] candidatesValues, int[] candidatesIndex) {
        // Rescans every slot for the new weakest. Unfilled slots keep value 0 and stay weakest
        // until filled, and their bin index 0 can still be chosen later.
        minCandidateValue = Float.MAX_VALUE;
        for (int i = 0; i < candidatesValues.length; i++) {
            if (candidatesValues[i] < minCandidateValue) {
                minCandidateValue = candidatesValues[i];
                minCandidatePos = i;
            }
        }
    }

    public void stopAnalisis() {
        // The loop exits after the current read, analysis and UI post finish.
        stopped = true;
    }

    public void setActivity(Activity uiActivity) {
        this.uiActivity = uiActivity;
    }

    public void setView(View view) {
        this.view = view;
    }

    /**
     * The factor, cylinders and multiplier are set before the bounds, so RPM2Hz uses the new
     * values. The new candidate count takes effect when the next pass allocates its arrays.
     */
    public void setEngine(int motorType, int cylinders, int multiplier, int minRPM, int maxRPM, int candidatesNumber) {
        setMotorFactor(motorType);
        this.cylinders = cylinders;
        this.multiplier = multiplier;
        this.minHz = RPM2Hz(minRPM);
        this.maxHz = RPM2Hz(maxRPM);
        this.candidatesNumber = candidatesNumber;
    }

}
