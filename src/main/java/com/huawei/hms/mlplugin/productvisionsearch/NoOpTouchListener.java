/*
 * Touch listener that returns false for every event, leaving all handling to the view.
 */
package com.huawei.hms.mlplugin.productvisionsearch;

import android.view.MotionEvent;
import android.view.View;

public class NoOpTouchListener implements View.OnTouchListener {
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;

    }
}
