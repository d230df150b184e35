/*
 * Shows a loading dialog as a separate activity with no open or close animation, a transparent
 * status bar and no action bar. On creation it reads the "tag" string extra from its launch intent
 * and passes itself and that tag to attach on the LoadingDialogManager instance. Without a
 * non-empty tag it finishes at once. When a TouchTarget is set, each touch is first given to it
 * with raw screen coordinates and then dispatched as usual. When a BackPressTarget is set, back
 * presses go only to that target.
 */
package com.huawei.hms.mlplugin.productvisionsearch.activity;

import android.os.Bundle;
import android.view.MotionEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.huawei.hms.mlplugin.productvisionsearch.ActivityUtils;
import com.huawei.hms.mlplugin.productvisionsearch.LogUtils;
import com.huawei.hms.mlplugin.productvisionsearch.LoadingDialogManager;
import com.huawei.hms.mlplugin.productvisionsearch.R;

public class LoadingDialogActivity extends AppCompatActivity {
    /**
     * When set, gets every touch before the activity's own dispatch; a null value turns forwarding
     * off.
     */
    public TouchTarget touchTarget;
    public BackPressTarget backPressTarget;

    public LoadingDialogActivity() {
    }

    public void setTouchTarget(TouchTarget touchTarget) {
        this.touchTarget = touchTarget;
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (this.touchTarget != null) {
            // Forward the touch with screen coordinates to the activity behind the dialog
            ev.setLocation(ev.getRawX(), ev.getRawY());
            // The same event object then goes to the normal dispatch below, so the activity also
            // sees the raw coordinates set here.
            this.touchTarget.dispatchTouchEvent(ev);
        }

        return super.dispatchTouchEvent(ev);
    }

    public void finish() {
        super.finish();
        // Zero resource ids turn off the closing animation; the call has to follow finish.
        this.overridePendingTransition(0, 0);
    }

    public void onBackPressed() {
        // A set target replaces the default handling, so back does not close this activity unless
        // the target does so.
        if (this.backPressTarget != null) {
            this.backPressTarget.onBackPressed();
        } else {
            super.onBackPressed();
        }

    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.overridePendingTransition(0, 0);
        ActivityUtils.setTransparentStatusBar(this);
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().hide();
        }

        this.setContentView(R.layout.ml_pvs_activity_dialog_loading);

        try {
            // A missing intent, a missing extra or an empty tag ends the activity before attach is
            // reached.
            if (this.getIntent() == null || this.getIntent().getStringExtra("tag") == null || this.getIntent().getStringExtra("tag").isEmpty()) {
                LogUtils.logWarning("ML_PRODUCT_VISUAL_SEARCH_PULGIN_SDK_LoadingDialogActivity", "Loading's Tag Is Null, Loading Dialog Show Failed");
                this.finish();
                return;
            }

            LoadingDialogManager.InstanceHolder.instance.attach(this, this.getIntent().getStringExtra("tag"));
        } catch (RuntimeException exception) {
            LogUtils.logError("ML_PRODUCT_VISUAL_SEARCH_PULGIN_SDK_LoadingDialogActivity", "LoadingDialog get tag failed.");
            throw new NullPointerException(exception.getMessage());
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void setBackPressTarget(BackPressTarget backPressTarget) {
        this.backPressTarget = backPressTarget;
    }

    public interface BackPressTarget {
        void onBackPressed();
    }

    public interface TouchTarget {
        void dispatchTouchEvent(MotionEvent event);
    }
}
