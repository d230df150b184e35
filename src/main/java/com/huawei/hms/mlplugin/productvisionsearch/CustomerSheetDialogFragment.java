/*
 * Shows a child fragment inside a full-height bottom sheet dialog with a divider, a close button
 * and an error panel that can be toggled. onCreateDialog builds the CustomerSheetDialog;
 * onCreateView inflates the layout, adds fragment as a child and swaps window flags, so fragment
 * must be set before the view is created. onStart waits one layout pass, then takes the sheet's
 * BottomSheetBehavior, sets its peek height and the dialog's touch split line, and installs a
 * callback. That callback tracks state, keeps the split line following the sheet, and on hide
 * dismisses and shows the activity's productDialog.
 */
package com.huawei.hms.mlplugin.productvisionsearch;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.Objects;

/**
 * CustomerSheetDialogFragment
 */
public class CustomerSheetDialogFragment extends BottomSheetDialogFragment {

    /**
     * behavior
     */

    public BottomSheetBehavior behavior;

    /**
     * ActivityHost
     */
    public ActivityHost host;

    /**
     * contentHeight
     */
    public int contentHeight;

    /**
     * Last state reported by the sheet callback; its start value 0 differs from STATE_HIDDEN, so
     * the first start peeks at half the content height.
     */
    public int sheetState = 0;

    /**
     * contentView
     */
    public View contentView;

    public View dividerLine;

    public ImageView closeButton;

    /**
     * Used as the fragment tag when the activity's productDialog is shown after this sheet hides.
     */
    public String tag;

    /**
     * fragment
     */
    public Fragment fragment;

    /**
     * dialog
     */
    public CustomerSheetDialog dialog;

    public FragmentManager childFragmentManager;

    public FragmentTransaction transaction;

    public RelativeLayout errorLayout;

    /**
     * Holds the requested visibility so a call made before the view exists is applied in
     * onCreateView.
     */
    public boolean errorVisible = false;

    /**
     * Cleared in onStart; onDismiss undoes the window flag swap only while it is true.
     */
    public boolean restoreWindow = false;

    /**
     * The callback that onStart last added, removed before the next start adds a new one.
     */
    public BottomSheetBehavior.BottomSheetCallback sheetCallback;

    /**
     * setErrorVisible
     */
    public void setErrorVisible(boolean visible) {
        // The flag is stored first so it still takes effect if the layout has not been inflated
        // yet.
        errorVisible = visible;
        if (errorLayout != null) {
            errorLayout.setVisibility(errorVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 构造方法
     */
    public CustomerSheetDialogFragment(String tag) {
        this.tag = tag;
    }

    /**
     * onCreateDialog
     */
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // requireNonNull throws if the fragment is not attached to an activity when the dialog is
        // built.
        dialog = new CustomerSheetDialog(Objects.requireNonNull(getActivity()));
        dialog.ownerActivity = getActivity();
        // Zero dim leaves the activity behind the sheet fully visible, matching the touch
        // forwarding in CustomerSheetDialog.
        Objects.requireNonNull(dialog.getWindow()).setDimAmount(0);
        return dialog;
    }

    /**
     * onCreateView
     */
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        contentView = View.inflate(getContext(), R.layout.ml_pvs_dialog_bottom_sheet, null);
        // 初始化控件对象
        dividerLine = contentView.findViewById(R.id.ml_pvs_v_line);
        closeButton = contentView.findViewById(R.id.ml_pvs_close);
        errorLayout = contentView.findViewById(R.id.ml_pvs_rl_error);
        // Applies any visibility set through setErrorVisible before the view existed.
        errorLayout.setVisibility(errorVisible ? View.VISIBLE : View.GONE);
        childFragmentManager = getChildFragmentManager();
        transaction = childFragmentManager.beginTransaction();
        // The child fragment goes into the dialog_fragment container of the layout just inflated.
        transaction.add(R.id.dialog_fragment, fragment);
        transaction.commit();
        closeButton.setOnClickListener(new CloseClickListener(this));
        // 设置状态栏
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        return contentView;
    }

    /**
     * onDismiss
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (restoreWindow) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    /**
     * onStart
     */
    @Override
    public void onStart() {
        restoreWindow = false;
        super.onStart();
        // dialog is null only if onCreateDialog has not run, and then there is no sheet to
        // configure.
        if (dialog == null) {
            return;
        }
        View bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
        // A MATCH_PARENT height lets the sheet expand to the full window instead of wrapping its
        // content.
        bottomSheet.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        final View root = getView();
        assert root != null;
        // Posting defers the work until after layout, so root has a measured height and its parent
        // carries the sheet behavior.
        root.post(
                new Runnable() {
                    @Override
                    public void run() {
                        View parent = (View) root.getParent();
                        CoordinatorLayout.LayoutParams p =
                                (CoordinatorLayout.LayoutParams) parent.getLayoutParams();
                        BottomSheetBehavior behavior = (BottomSheetBehavior) p.getBehavior();
                        CustomerSheetDialogFragment.this.behavior = behavior;
                        contentHeight = root.getHeight();
                        int peekHeight;
                        // After a hide the sheet peeks 107 dp; otherwise it peeks half the
                        // content, for example 1000 px for a 2000 px root.
                        if (sheetState == BottomSheetBehavior.STATE_HIDDEN) {
                            peekHeight = NotchUtils.dpToPx(107f);
                        } else {
                            peekHeight = contentHeight / 2;
                        }
                        CustomerSheetDialogFragment.this.behavior.setPeekHeight(peekHeight);
                        CustomerSheetDialog dialog = CustomerSheetDialogFragment.this.dialog;
                        if (dialog == null) {
                            return;
                        }
                        // Touches above this line go to the activity: with a 2000 px root, a 1000
                        // px peek and 47 dp equal to 141 px, the line sits at y 1141.
                        int contentTop = root.getHeight() - peekHeight + NotchUtils.dpToPx(47f);
                        dialog.contentTop = contentTop;
                        dialog.setCanceledOnTouchOutside(false);
                        // The 00 alpha byte makes the sheet's parent fully transparent.
                        parent.setBackgroundColor(Color.parseColor("#00FAFFED"));
                        CustomerSheetDialogFragment.this.behavior.setFitToContents(true);
                        // The callback from an earlier start is removed first so repeated starts
                        // do not stack callbacks on the same behavior.
                        CustomerSheetDialogFragment.this.behavior.removeBottomSheetCallback(sheetCallback);
                        CustomerSheetDialogFragment.this.behavior.addBottomSheetCallback(
                                sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
                                    @Override
                                    public void onStateChanged(@NonNull View bottomSheet, int newState) {
                                        LogUtils.logInfo(
                                                "ML_PRODUCT_VISUAL_SEARCH_PULGIN_SDK_CustomerSheetDialogFragment",
                                                "onStateChanged--" + newState);
                                        // Any state change resets the peek to half the content, so
                                        // the 107 dp peek lasts only until the sheet next changes
                                        // state.
                                        sheetState = newState;
                                        CustomerSheetDialogFragment
                                                .this
                                                .behavior
                                                .setPeekHeight(contentHeight / 2);
                                        // Hiding dismisses this sheet and, when a host exists,
                                        // shows the activity's productDialog under the same tag.
                                        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                                            dismiss();
                                            if (host != null) {
                                                ((ActivityCallback) host)
                                                        .activity.productDialog.show(
                                                                ((ActivityCallback) host).activity.getSupportFragmentManager(),
                                                                tag);
                                            }
                                        }
                                        // The divider shows a down icon while expanded and a plain
                                        // line in every other state.
                                        dividerLine.setBackgroundResource(
                                                newState == BottomSheetBehavior.STATE_EXPANDED
                                                        ? R.drawable.ml_pvs_icon_down
                                                        : R.drawable.ml_pvs_icon_line);
                                    }

                                    @Override
                                    public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                                        CustomerSheetDialog dialog = CustomerSheetDialogFragment.this.dialog;
                                        if (dialog != null) {
                                            // The split line follows the sheet while dragging: the
                                            // sheet's top plus the content view's offset plus 47
                                            // dp.
                                            int top = bottomSheet.getTop();
                                            int contentTop = contentView.getTop() + top;
                                            dialog.contentTop = NotchUtils.dpToPx(47f) + contentTop;
                                        }
                                    }
                                });
                    }
                });
    }

    /**
     * Activity 宿主类
     */
    public interface ActivityHost {
    }
}
