/*
 * Click handler for a close button that routes the click to the host activity's back-press
 * handling.
 */
package com.huawei.hms.mlplugin.productvisionsearch;

import android.view.View;

/**
 * CloseClickListener
 */
public class CloseClickListener implements View.OnClickListener {
    public final CustomerSheetDialogFragment dialog;

    /**
     * 构造方法
     */
    public CloseClickListener(CustomerSheetDialogFragment dialog) {
        this.dialog = dialog;
    }

    /**
     * onClick
     */
    @Override
    public void onClick(View v) {
        // The host is read at click time, so a click while the host is null does nothing.
        CustomerSheetDialogFragment.ActivityHost host = dialog.host;
        if (host != null) {
            ((ActivityCallback) host).activity.onBackPressed();
        }
    }
}
