/*
 * A bottom sheet dialog that also forwards touches above the line contentTop to its owner
 * activity, so the screen above the sheet stays usable. Every event still goes to the dialog's own
 * handling afterwards, and back presses reach both the activity and the dialog.
 */
package com.huawei.hms.mlplugin.productvisionsearch;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * CustomerSheetDialog
 */
public class CustomerSheetDialog extends BottomSheetDialog {
    public Activity ownerActivity;

    public int contentTop;

    /**
     * 构造方法
     */
    public CustomerSheetDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * dispatchTouchEvent
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // contentTop is a y position in the dialog window, kept up to date by the owning fragment
        // as the sheet moves.
        if (contentTop > event.getY()) {
            LogUtils.logInfo(
                    "ML_PRODUCT_VISUAL_SEARCH_PULGIN_SDK_CustomerSheetDialog",
                    "Click Position : outside ");
            // The activity expects screen coordinates, so the location is rewritten to raw values;
            // the same event object is then passed on to the dialog's own handling.
            event.setLocation(event.getRawX(), event.getRawY());
            if (ownerActivity != null) {
                ownerActivity.dispatchTouchEvent(event);
            }
        } else {
            LogUtils.logInfo(
                    "ML_PRODUCT_VISUAL_SEARCH_PULGIN_SDK_CustomerSheetDialog",
                    "Click Position : inside ");
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * onBackPressed
     */
    @Override
    public void onBackPressed() {
        // The activity handles the back press first, then the dialog's own back handling runs.
        if (ownerActivity != null) {
            ownerActivity.onBackPressed();
        }
        super.onBackPressed();
    }

    /**
     * onCreate
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
