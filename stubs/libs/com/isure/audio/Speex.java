/* Stand-in for the isure audio library's Speex, written for this project; JSpeex decodes. */
package com.isure.audio;

import org.xiph.speex.SpeexDecoder;

import java.io.StreamCorruptedException;

/** Decodes the narrowband (8 kHz mono) Speex packets that SpeexEncoder writes. */
public class Speex {
    private SpeexDecoder decoder;

    public void init() {
        decoder = new SpeexDecoder();
        decoder.init(0, 8000, 1, false);
    }

    /**
     * Decodes the packet at the start of encoded (read within its first size bytes) into lin and
     * returns the number of samples.
     */
    public int decode(byte[] encoded, short[] lin, int size) throws StreamCorruptedException {
        decoder.processData(encoded, 0, size);
        return decoder.getProcessedData(lin, 0);
    }
}
