/*
 * Creates threads named "-homie-thread-" plus a running count; each thread drops itself to
 * Android's background priority when it starts, then runs the given task.
 */
package com.quareto.sociax.t4.homie.verify;

import android.os.Process;

import java.util.concurrent.ThreadFactory;

public class HomieThreadFactory implements ThreadFactory {
    int threadCount = 0;

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = new Thread(r, "-homie-thread-" + threadCount) {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                super.run();
            }
        };
        threadCount++;
        return thread;
    }
}
