/*
 * Runs any task that a thread pool rejects on a new, started thread named with a random suffix
 * from 0 to 9.
 */
package com.quareto.sociax.t4.homie.verify;

import java.util.Random;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

public class RejectedTaskThreadHandler implements RejectedExecutionHandler {


    @Override
    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
        new Thread(r, "新线程 " + new Random().nextInt(10)).start();
    }
}
