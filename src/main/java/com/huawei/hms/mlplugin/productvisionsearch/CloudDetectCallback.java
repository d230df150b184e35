/*
 * Runs a cloud product search on a frame off the main thread and routes the outcome back to the
 * take-photo screen. detect converts the analyzer's results through the fragment, and the task
 * then calls onSuccess or onFailure on this same object. Both callbacks stop the scanner and set
 * the activity's has-callback flag (true on failure, false on success). They touch the UI only
 * while the activity is not destroyed and its result view is not GONE. fragment and listener are
 * assigned from outside before detect; a null listener is treated as a cancelled search and the
 * outcome is only logged.
 */
package com.huawei.hms.mlplugin.productvisionsearch;

import android.view.View;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Tasks;
import com.huawei.hms.mlplugin.productvisionsearch.activity.TakePhotoActivity;
import com.huawei.hms.mlplugin.productvisionsearch.activity.TakePhotoActivity.TakePhotoListener;
import com.huawei.hms.mlsdk.common.MLFrame;
import com.huawei.hms.mlsdk.productvisionsearch.cloud.MLRemoteProductVisionSearchAnalyzer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class CloudDetectCallback implements OnSuccessListener, OnFailureListener {

    /**
     * When null, detect skips the analyzer and yields an empty list, which reaches onSuccess.
     */
    public MLProductVisionSearchCapture.AbstractProductFragment fragment;
    /**
     * Both callbacks cast this to TakePhotoListener, so any other non-null implementation raises
     * ClassCastException there.
     */
    public DetectionListener listener;

    @Override
    public void onFailure(Exception e) {
        LogUtils.logInfo("ML_PRODUCT_VISUAL_SEARCH_PULGIN_SDK_DetectorOnLine", "OM Cloud Detect Error:" + e.toString());
        if(this.listener != null) {

            TakePhotoListener l = (TakePhotoListener) this.listener;

            TakePhotoActivity.setHasCallback(l.activity, true);
            LogUtils.logInfo("ML_PRODUCT_VISUAL_SEARCH_PULGIN_SDK_TakePhotoActivity", "OM Cloud Detect Error:" + e.toString());
            TakePhotoActivity.stopScanner(l.activity);
            if (!l.activity.isDestroyed() && TakePhotoActivity.getProductResultView(l.activity).getVisibility() != View.GONE) {
                l.activity.onDetectEnd();
                if(l.activity.fragment != null && l.activity.productDialog != null) {
                    // The fragment's answer decides the error view: onError returning true hides
                    // it, and returning false shows it.
                    l.activity.productDialog.setErrorVisible(!l.activity.fragment.onError(e));
                }
            }
        } else {
            LogUtils.logInfo("ML_PRODUCT_VISUAL_SEARCH_PULGIN_SDK_DetectorOnLine", "OM Cloud Detect Cancel onFailure");
        }
    }

    @Override
    public void onSuccess(Object object) {
        // From detect this is either the fragment's converted list or the empty list built when no
        // fragment is set.
        List products = (List) object;
        if(this.listener != null) {
            TakePhotoListener l = (TakePhotoListener) this.listener;

            TakePhotoActivity.setHasCallback(l.activity, false);

            LogUtils.logInfo("ML_PRODUCT_VISUAL_SEARCH_PULGIN_SDK_TakePhotoActivity", "OM Cloud Detect Result:" + products);
            TakePhotoActivity.stopScanner(l.activity);
            if (!l.activity.isDestroyed() && TakePhotoActivity.getProductResultView(l.activity).getVisibility() != View.GONE) {
                // Clears any error view before the results are shown.
                if(l.activity.productDialog != null) {
                    l.activity.productDialog.setErrorVisible(false);
                }

                l.activity.onDetectSuc(products);
            }
        } else {
            LogUtils.logInfo("ML_PRODUCT_VISUAL_SEARCH_PULGIN_SDK_DetectorOnLine", "OM Cloud Detect Cancel--success");
        }
    }

    /**
     * Runs cloud detection on the frame in the background.
     * @param frame Set {@link MLFrame}.
     */
    public void detect(final MLRemoteProductVisionSearchAnalyzer analyzer, final MLFrame frame) {
        // analyseFrame is a blocking call, so it runs inside this background Callable rather than
        // on the caller's thread.
        Tasks.callInBackground(new Callable() {
            public List call() throws Exception {
                List result;
                if (fragment == null) {
                    result = new ArrayList<>();
                } else {
                    try {
                        result = fragment.getProductList(analyzer.analyseFrame(frame));
                        // The preview bitmap is recycled once the results are converted, so the
                        // frame's bitmap must not be used after detect.
                        frame.getPreviewBitmap().recycle();
                    } catch (Error e) {
                        // Fails the task, so onFailure runs on the main thread and onSuccess does not.
                        throw new Exception(e.toString());
                    }
                }
                return result;
            }
        }).addOnFailureListener(this).addOnSuccessListener(this);
    }

    public interface DetectionListener {
    }
}
