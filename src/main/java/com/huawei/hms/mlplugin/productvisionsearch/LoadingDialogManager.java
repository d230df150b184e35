/*
 * Tag-keyed registry of loading screens, each shown as its own LoadingDialogActivity. show records
 * a flag and the touch and back-press targets, then starts the activity with the tag as an extra.
 * attach binds a started activity to its tag and hands it the stored targets. dismiss finishes
 * bound activities and drops their entries. A dismiss that arrives before attach sets the flag
 * false, so the later attach finishes the activity at once.
 */
package com.huawei.hms.mlplugin.productvisionsearch;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.huawei.hms.mlplugin.productvisionsearch.activity.LoadingDialogActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * LoadingDialog对象管理类
 */
public class LoadingDialogManager {
    public Map<String, AppCompatActivity> activities = new HashMap<>();

    /**
     * True from show until dismiss; entries are set false but never removed.
     */
    public Map<String, Boolean> loadingFlags = new HashMap<>();

    public Map<String, LoadingDialogActivity.TouchTarget> touchTargets = new HashMap<>();

    public Map<String, LoadingDialogActivity.BackPressTarget> backPressTargets = new HashMap<>();

    public static class InstanceHolder {
        /**
         * Shared instance created when the holder class loads; the public constructor still allows
         * others.
         */
        public static LoadingDialogManager instance = new LoadingDialogManager();
    }

    /**
     * show
     */
    public void show(Context context, String tag, LoadingDialogActivity.TouchTarget touchTarget,
            LoadingDialogActivity.BackPressTarget backPressTarget) {
        // A null tag throws here; an empty one is refused.
        if (tag.isEmpty()) {
            LogUtils.logWarning(
                    "ML_PRODUCT_VISUAL_SEARCH_PULGIN_SDK_LoadingDialog",
                    "Loading's Tag Is Null, Loading Dialog Show Failed");
            return;
        }
        // Only attached tags count, so two shows before any attach start two activities and attach
        // finishes the second.
        if (activities.containsKey(tag)) {
            LogUtils.logWarning("ML_PRODUCT_VISUAL_SEARCH_PULGIN_SDK_LoadingDialog", "Already Have The Same Tag");
            return;
        }
        loadingFlags.put(tag, true);
        touchTargets.put(tag, touchTarget);
        backPressTargets.put(tag, backPressTarget);
        Intent intent = new Intent(context, LoadingDialogActivity.class);
        intent.putExtra("tag", tag);
        context.startActivity(intent);
    }

    /**
     * dismiss
     */
    public void dismiss(String tag) {
        // The flag is written before any lookup so an activity that has not attached yet is turned
        // away when it does.
        loadingFlags.put(tag, false);
        // A null or empty tag finishes every attached activity and clears both target maps, while
        // other tags' flags stay as they were.
        if (tag == null || tag.isEmpty()) {
            for (Map.Entry<String, AppCompatActivity> entry : activities.entrySet()) {
                entry.getValue().finish();
            }
            activities.clear();
            touchTargets.clear();
            backPressTargets.clear();
        } else {
            // The tag has no attached activity yet, so only the false flag is recorded.
            if (activities.get(tag) == null) {
                return;
            }
            activities.get(tag).finish();
            activities.remove(tag);
            touchTargets.remove(tag);
            backPressTargets.remove(tag);
        }
    }

    /**
     * 关联Activity
     */
    public void attach(AppCompatActivity activity, String tag) {
        // A tag that was never shown is logged and the activity is left running.
        if (loadingFlags.isEmpty() || loadingFlags.get(tag) == null) {
            LogUtils.logWarning("ML_PRODUCT_VISUAL_SEARCH_PULGIN_SDK_LoadingDialog", "Activity Add Failed");
            return;
        }
        // A dismissed tag, or one that already has an activity, finishes the newcomer.
        if (!loadingFlags.get(tag) || activities.containsKey(tag)) {
            activity.finish();
            return;
        }
        // Any other activity type is neither stored nor finished.
        if (activity instanceof LoadingDialogActivity) {
            activities.put(tag, activity);
            ((LoadingDialogActivity) activity).setTouchTarget(touchTargets.get(tag));
            ((LoadingDialogActivity) activity).setBackPressTarget(backPressTargets.get(tag));
        }
    }

    /**
     * 构造方法
     */
    public LoadingDialogManager() {

    }
}
