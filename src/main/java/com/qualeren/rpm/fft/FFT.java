package com.qualeren.rpm.fft;

/**
 * Minim's FFT, with the window picked by number as RPMAnalytic does: 0 none, 1 Hamming.
 */
public class FFT extends ddf.minim.analysis.FFT {

    public FFT(int timeSize, float sampleRate) {
        super(timeSize, sampleRate);
    }

    public void window(int which) {
        window(which == 1 ? HAMMING : NONE);
    }
}
