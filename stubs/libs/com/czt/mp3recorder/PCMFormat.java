/* Stand-in for the mp3recorder library's PCMFormat, written for this project. */
package com.czt.mp3recorder;

import android.media.AudioFormat;

/** A PCM sample format: how many bytes one sample takes, and AudioRecord's encoding for it. */
public enum PCMFormat {
    /**
     * Only the 16-bit format exists here; the library also offers PCM_8BIT.
     */
    PCM_16BIT(2, AudioFormat.ENCODING_PCM_16BIT);

    private final int bytesPerFrame;
    private final int audioFormat;

    PCMFormat(int bytesPerFrame, int audioFormat) {
        this.bytesPerFrame = bytesPerFrame;
        this.audioFormat = audioFormat;
    }

    public int getBytesPerFrame() {
        return bytesPerFrame;
    }

    public int getAudioFormat() {
        return audioFormat;
    }
}
