/*
 * Measures text length in halves, counting each ASCII character as one half.
 */
package com.quareto.sociax.thinksnsbase.utils;

/** Text measures. */
public class ByteUtils {

    /**
     * The length of a text in Chinese characters: each Chinese (non-ASCII) character counts 1 and
     * each ASCII character half, rounded up. "ab中" has length 2.
     */
    public static int getTextLength(String text) {
        int halves = 0;
        for (int i = 0; i < text.length(); i++) {
            halves += text.charAt(i) < 128 ? 1 : 2;
        }
        // Adds one before halving to round up: "ab中" gives 1+1+2 = 4 halves and (4+1)/2 = 2, "a"
        // gives (1+1)/2 = 1, empty text gives 0.
        return (halves + 1) / 2;
    }
}
