/*
 * Wraps another entity and, while that entity writes itself, counts every byte passing through a
 * FilterOutputStream and reports the running total to the listener.
 */
package com.quareto.sociax.t4.android.upload;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** An entity that tells its listener the bytes written so far while it is sent. */
public class ProgressHttpEntity extends HttpEntityWrapper {
    private final ProgressListener listener;

    public ProgressHttpEntity(HttpEntity entity, ProgressListener listener) {
        super(entity);
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        // A new stream is built on every writeTo, so the count restarts at 0 each time the entity
        // is sent.
        super.writeTo(new FilterOutputStream(out) {
            private long written;

            // FilterOutputStream's own array write goes byte by byte through write(int).
            // Overriding it passes each block on in one write and reports once per block.
            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                out.write(b, off, len);
                written += len;
                listener.onProgress(written);
            }

            @Override
            public void write(int b) throws IOException {
                out.write(b);
                listener.onProgress(++written);
            }
        });
    }
}
