package com.huawei.hms.mlplugin.productvisionsearch;

import com.huawei.hms.mlplugin.productvisionsearch.activity.TakePhotoActivity;

/**
 * Holds the activity for CustomerSheetDialogFragment and declares no methods of its own.
 */
public class ActivityCallback implements CustomerSheetDialogFragment.ActivityHost {
    public final TakePhotoActivity activity;

    public ActivityCallback(TakePhotoActivity activity) {
        this.activity = activity;
    }

}
