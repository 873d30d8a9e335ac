/*
 * Callback that ProgressHttpEntity calls with its running byte count.
 */
package com.quareto.sociax.t4.android.upload;

/** Told how many bytes of an upload have been written so far. */
public interface ProgressListener {
    void onProgress(long bytesWritten);
}
