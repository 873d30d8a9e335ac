package com.quareto.sociax.constant;

import java.util.concurrent.TimeUnit;

/** Settings shared across the app. */
public class AppConstant {
    /** The unit of the keep-alive time of the app's worker pools' idle threads. */
    public static final TimeUnit KEEP_ALIVE_UNIT = TimeUnit.SECONDS;
}
