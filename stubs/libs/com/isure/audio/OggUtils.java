/* Stand-in for the isure audio library's OggUtils, written for this project. */
package com.isure.audio;

/** Reads the little-endian numbers of Ogg pages and the header packet of a Speex stream. */
public class OggUtils {
    public static int readInt(byte[] data, int offset) {
        return (data[offset] & 0xff)
                | ((data[offset + 1] & 0xff) << 8)
                | ((data[offset + 2] & 0xff) << 16)
                | (data[offset + 3] << 24);
    }

    public static long readLong(byte[] data, int offset) {
        return (readInt(data, offset) & 0xffffffffL) | ((long) readInt(data, offset + 4) << 32);
    }

    /**
     * Tells whether the bytes at offset are a Speex header packet: 80 bytes starting with
     * "Speex   ". When verbose, its mode, sample rate and channel count are printed.
     */
    public static boolean readSpeexHeader(byte[] packet, int offset, int bytes, boolean verbose) {
        if (bytes != 80 || !"Speex   ".equals(new String(packet, offset, 8))) {
            return false;
        }
        if (verbose) {
            System.out.println("speex header: mode " + readInt(packet, offset + 40)
                    + ", sample rate " + readInt(packet, offset + 36)
                    + ", channels " + readInt(packet, offset + 48));
        }
        return true;
    }
}
