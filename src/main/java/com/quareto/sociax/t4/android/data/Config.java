/*
 * Holds fixed fallback values, as static constants, for settings the server's config may leave
 * out.
 */
package com.quareto.sociax.t4.android.data;

/** Settings the app falls back on when the server's app config has none. */
public class Config {

    public static class AppConfig {
        /** Words a post's comment may have when the app config gives no limit. */
        public static final int DEFAULT_MAX_CONTENT_COUNT = 140;
    }
}
