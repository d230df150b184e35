package com.huawei.hms.mlplugin.productvisionsearch;

import com.huawei.hms.mlplugin.productvisionsearch.activity.TakePhotoActivity;

/**
 * Holds the activity for ResultViewController and declares no methods of its own.
 */
public class ActivityCallback implements ResultViewController.ResultListener {
    public final TakePhotoActivity activity;

    public ActivityCallback(TakePhotoActivity activity) {
        this.activity = activity;
    }

}
