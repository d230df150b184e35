/*
 * Launches the capture screen for a prepared config. startCapture validates its input and requires
 * every listed permission to be granted already. It then stores the config in ConfigStore under a
 * fresh string key and passes only that key to TakePhotoActivity through an intent extra.
 * AbstractProductFragment is the contract a caller implements to turn SDK search results into its
 * own item type and to handle errors.
 */
package com.huawei.hms.mlplugin.productvisionsearch;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.huawei.hms.mlplugin.productvisionsearch.activity.TakePhotoActivity;
import com.huawei.hms.mlsdk.productvisionsearch.MLProductVisionSearch;

import java.security.SecureRandom;
import java.util.List;

public final class MLProductVisionSearchCapture {

    /**
     * May be null at construction; it is only rejected when startCapture runs.
     */
    public MLProductVisionSearchCaptureConfig config;

    public MLProductVisionSearchCapture(MLProductVisionSearchCaptureConfig config) {

        this.config = config;
    }

    public void startCapture(Activity activity) {

        if (activity == null) {
            throw new IllegalArgumentException("activity can't be null");
        }
        if (config == null) {
            throw new IllegalArgumentException("config can't be null");
        }
        final String[] permissions = new String[]{Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.INTERNET};

        PackageManager packageManager = activity.getPackageManager();
        String packageName = activity.getPackageName();
        boolean hasAll = true;
        // Stops at the first denied permission; nothing is requested at runtime, so with camera
        // denied the user only sees the toast and no activity starts.
        for (String permission : permissions) {
            if (packageManager.checkPermission(permission, packageName) == PackageManager.PERMISSION_DENIED) {
                hasAll = false;
                break;
            }
        }

        if (!hasAll) {
            Toast.makeText(activity, R.string.ml_pvs_permission_tip, Toast.LENGTH_LONG).show();
            return;
        }

        // Key under which the config is stored for TakePhotoActivity to pick up
        String configKey = "T" + SystemClock.elapsedRealtime() + "-" + "R" + new SecureRandom().nextDouble();
        // With elapsedRealtime 5000 and a random 0.25, the key is "T5000-R0.25"; the activity
        // receives this key, not the config object.
        ConfigStore.SingletonHolder.INSTANCE.register(configKey, config);
        Intent intent = new Intent(activity, TakePhotoActivity.class);
        intent.putExtra("mlkit.productvisionsearch.config", configKey);
        activity.startActivity(intent);
        String msg = "configKey = " + configKey;
        LogUtils.logInfo("ML_PRODUCT_VISUAL_SEARCH_PULGIN_SDK_MLProductVisionSearchCapture", msg);
    }

    public abstract static class AbstractProductFragment<T> extends Fragment {

        /**
         * CloudDetectCallback uses the return value to hide the error view when true and show it
         * when false.
         */
        public abstract boolean onError(Exception e);

        /**
         * Called on a background thread from CloudDetectCallback.detect; a thrown exception fails
         * the task and leads to onFailure.
         */
        public abstract List<T> getProductList(List<MLProductVisionSearch> productVisionSearchList) throws Exception;

        public abstract void onResult(List<T> results);
    }

}
