package com.huawei.hms.mlkit.scd.common;

import android.os.Bundle;

/**
 * Detection options, carried in a Bundle.
 */
public class ScdOptionsParcel {
    public Bundle bundle;

    public ScdOptionsParcel(Bundle bundle) {
        this.bundle = bundle;
    }
}
