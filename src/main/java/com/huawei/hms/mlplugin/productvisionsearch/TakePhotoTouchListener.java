/*
 * On every touch event the view sees, asks the activity's camera manager to refocus, then returns
 * false so the view still handles the event.
 */
package com.huawei.hms.mlplugin.productvisionsearch;

import android.view.MotionEvent;
import android.view.View;

import com.huawei.hms.ml.camera.CameraManager;
import com.huawei.hms.mlplugin.productvisionsearch.activity.TakePhotoActivity;

public class TakePhotoTouchListener implements View.OnTouchListener {
    public final TakePhotoActivity activity;

    public TakePhotoTouchListener(TakePhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        CameraManager cameraManager = activity.cameraManager;
        // Skips the focus request when no camera manager is set.
        if (cameraManager != null) {
            cameraManager.requestFocus(1000);
        }
        return false;
    }
}
