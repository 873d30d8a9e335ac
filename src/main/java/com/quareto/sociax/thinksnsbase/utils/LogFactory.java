/*
 * Binds a tag once so callers write debug and error lines without repeating it; each createLog
 * call makes a new instance.
 */
package com.quareto.sociax.thinksnsbase.utils;

import android.util.Log;

/** Writes log lines under a tag: LogFactory.createLog(tag).d(line). */
public class LogFactory {
    private final String tag;

    private LogFactory(String tag) {
        this.tag = tag;
    }

    public static LogFactory createLog(String tag) {
        return new LogFactory(tag);
    }

    public void d(String message) {
        Log.d(tag, message);
    }

    public void e(String message) {
        Log.e(tag, message);
    }
}
