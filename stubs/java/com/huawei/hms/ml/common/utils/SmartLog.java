/* Stand-in for com.huawei.hms.ml.common.utils.SmartLog: a small working replacement written for this project (see README). */
package com.huawei.hms.ml.common.utils;

import android.util.Log;

/** Logging onto {@link android.util.Log}. */
public final class SmartLog {
    private SmartLog() {
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
