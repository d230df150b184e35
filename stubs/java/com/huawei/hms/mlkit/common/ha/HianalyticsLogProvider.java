/* Stand-in for com.huawei.hms.mlkit.common.ha.HianalyticsLogProvider: a small working replacement written for this project (see README). */
package com.huawei.hms.mlkit.common.ha;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Analytics stand-in: only writes to the log, sends nothing.
 */
public final class HianalyticsLogProvider {
    private static final String TAG = "HianalyticsLogProvider";

    private static final HianalyticsLogProvider INSTANCE = new HianalyticsLogProvider();

    private HianalyticsLogProvider() {
    }

    public static HianalyticsLogProvider getInstance() {
        return INSTANCE;
    }

    public void initTimer(String name) {
        Log.d(TAG, "initTimer " + name);
    }

    public void reportAndCancelTimer(String name) {
        Log.d(TAG, "reportAndCancelTimer " + name);
    }

    public HianalyticsLog logBegin(Context context, Bundle bundle) {
        Log.d(TAG, "logBegin" + (bundle == null ? "" : " " + bundle.keySet()));
        return new HianalyticsLog();
    }

    public void logEnd(HianalyticsLog log) {
        if (log != null) {
            Log.d(TAG, "logEnd " + log.apiName + "/" + log.moduleName + " " + log.apkVersion + " "
                + (System.currentTimeMillis() - log.beginTime) + "ms");
        }
    }
}
