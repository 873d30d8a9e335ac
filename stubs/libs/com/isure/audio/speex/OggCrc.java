/* Stand-in for the isure audio library's OggCrc, written for this project; JSpeex computes it. */
package com.isure.audio.speex;

/** The CRC that Ogg pages carry. */
public class OggCrc {
    /** Continues crc over length bytes of data from offset; start a page with 0. */
    public static int checksum(int crc, byte[] data, int offset, int length) {
        return org.xiph.speex.OggCrc.checksum(crc, data, offset, length);
    }
}
