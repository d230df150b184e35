/*
 * Serves scene detection as a remote delegate. initialize unwraps the caller's Context, copies the
 * bundled model asset into the app's files directory, and hands that file's path to the native
 * wrapper, which creates and returns a handle. detect turns a frame into ImageData, lets the
 * native call fill a preallocated result holder, and wraps that holder in a parcel list. destroy
 * reports analytics and frees the native instance. The context used by detect is the one stored by
 * initialize, and the analytics fields written by startLog are read by detect's logEnd.
 */
package com.huawei.hms.mlkit.scd;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import com.huawei.hms.feature.dynamic.IObjectWrapper;
import com.huawei.hms.feature.dynamic.ObjectWrapper;
import com.huawei.hms.ml.common.utils.SmartLog;
import com.huawei.hms.mlkit.common.ha.HianalyticsLog;
import com.huawei.hms.mlkit.common.ha.HianalyticsLogProvider;
import com.huawei.hms.mlkit.scd.common.IRemoteScdDelegate;
import com.huawei.hms.mlkit.scd.common.ScdFrameParcel;
import com.huawei.hms.mlkit.scd.common.ScdOptionsParcel;
import com.huawei.hms.mlkit.scd.common.ScdParcel;
import com.huawei.hms.mlkit.scd.data.ImageData;
import com.huawei.hms.mlkit.scd.data.MLSceneDetection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Remote SceneDetection Api Implementation
 */
public class SceneDetectionImpl extends IRemoteScdDelegate.Stub {
    /**
     * tag Name
     */
    public static final String TAG = SceneDetectionImpl.class.getSimpleName();

    /**
     * Appended to cachePath in initialize to form the model path passed to native init; it uses
     * File.separator, while copyAsset joins with "/".
     */
    private static final String MODEL_SUFFIX = File.separator + "SceneRecognition_v2_new.om";

    private Context context = null;

    private SceneDetectionJNI jni = null;

    private String cachePath;

    private HianalyticsLogProvider hianalyticsProvider = null;

    private HianalyticsLog hianalyticsLog = null;

    /**
     * The holder class is initialized on the first getInstance call, so the single instance and
     * its native library load happen lazily, once, under JVM class-initialization locking.
     */
    private static final class InstanceHolder {
        private static SceneDetectionImpl instance = new SceneDetectionImpl();
    }

    /**
     * Get instance of object SceneDetectionImpl
     *
     * @return SceneDetectionImpl
     */
    public static SceneDetectionImpl getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * loadLibrary logs an UnsatisfiedLinkError instead of throwing, so construction completes even
     * when the library is absent.
     */
    private SceneDetectionImpl() {
        jni = new SceneDetectionJNI();
        jni.loadLibrary();
    }

    /**
     * destroy scene detector
     */
    @Override
    public void destroy() throws RemoteException {
        // Stops the analytics timer that initialize started under the same name, then frees the
        // native handle, which the JNI wrapper resets to 0.
        HianalyticsLogProvider.getInstance().reportAndCancelTimer("MLKitSceneDetection");
        SmartLog.i(TAG, "destroyInstance...");
        jni.destroyInstance();
    }

    /**
     * detect scene
     *
     * @param frame image frame to detect
     * @param options detection options
     * @return list of scene detection results
     */
    @Override
    public List<ScdParcel> detect(ScdFrameParcel frame, ScdOptionsParcel options) {
        SmartLog.d(TAG, "detect|Enter!");
        if (frame == null) {
            SmartLog.e(TAG, "detect|frame is null");
            return null;
        }
        // A frame is rejected here only when bytes is null and format is 1; with any other format,
        // null bytes pass on together with the frame's bitmap.
        if (frame.bytes == null && frame.format == 1) {
            SmartLog.e(TAG, "detect|frame.bytes is null or frame.format is NV21");
            return null;
        }

        ImageData imageData = ImageData.createFromFrame(frame.bytes, frame.width, frame.height, frame.timeStamp,
            frame.format, frame.width, frame.rotation, frame.bitmap);

        // Starts a fresh analytics log on every call, replacing the shared field, so the logEnd
        // after the native call times this detection alone.
        startLog(this.context, options.bundle);

        // Native detect writes into this holder; the parcel copies every entry of getSceneInfo,
        // not only the first sceneCount, so unwritten slots keep their (null, 0) defaults.
        MLSceneDetection.SceneInfo[] sceneInfos = new MLSceneDetection.SceneInfo[5];
        for (int i = 0; i < sceneInfos.length; i++) {
            sceneInfos[i] = new MLSceneDetection.SceneInfo(null, 0);
        }
        MLSceneDetection mlSceneDetection = new MLSceneDetection(0, sceneInfos);

        int result = jni.detect(imageData, mlSceneDetection);
        SmartLog.e(TAG, "detect|result!");
        hianalyticsProvider.logEnd(hianalyticsLog);
        int sceneCount = mlSceneDetection.getSceneCount();
        MLSceneDetection.SceneInfo[] sceneInfo = mlSceneDetection.getSceneInfo();
        ScdParcel.SceneInfo[] parcelSceneInfo = new ScdParcel.SceneInfo[sceneInfo.length];
        for (int i = 0; i < sceneInfo.length; i++) {
            parcelSceneInfo[i] = new ScdParcel.SceneInfo(sceneInfo[i].getResult(), sceneInfo[i].getConfidence());
        }
        List<ScdParcel> list = new ArrayList<>();
        // The list always has exactly one element, carrying the count, the infos and the native
        // return code.
        list.add(new ScdParcel(sceneCount, parcelSceneInfo, result));
        return list;
    }

    @Override
    public long initialize(IObjectWrapper iWrappedContext, ScdOptionsParcel options) {
        HianalyticsLogProvider.getInstance().initTimer("MLKitSceneDetection");
        this.context = (Context) ObjectWrapper.unwrap(iWrappedContext);
        // If getCanonicalPath throws, cachePath keeps its null value and initialization still
        // continues; every failure below is only logged.
        File fd = new File(this.context.getFilesDir().getAbsolutePath());
        try {
            this.cachePath = fd.getCanonicalPath();
        } catch (IOException e) {
            SmartLog.e(TAG, "create|getCanonical failed, Initial failed.");
        }

        // Copy models
        if (!copyAsset(this.context, "SceneRecognition_v2_new.om", this.cachePath, "SceneRecognition_v2_new.om")) {
            SmartLog.e(TAG, "create|copy failed, Initial failed.");
        }

        // Only initialize checks the bundle for null; detect calls startLog without that check.
        if (options.bundle != null) {
            startLog(this.context, options.bundle);
        }
        SmartLog.i(TAG, "initialize|[huawei_module_mlkit_scenedetection]|[30700303]");
        long scdHandle = 0;
        try {
            // scdHandle stays 0 when init throws, so a 0 return covers both a native failure and
            // an exception.
            scdHandle = jni.init(this.cachePath + MODEL_SUFFIX);
        } catch (IOException e) {
            SmartLog.e(TAG, "e=" + e.getMessage());
        }
        SmartLog.e(TAG, "mNativeObject=" + scdHandle);
        if (scdHandle == 0) {
            SmartLog.e(TAG, "initialize fail!");
        }
        return scdHandle;
    }

    /**
     * Overwrites the shared provider and log fields read later by detect.
     */
    private void startLog(Context context, Bundle options) {
        hianalyticsProvider = HianalyticsLogProvider.getInstance();
        hianalyticsLog = hianalyticsProvider.logBegin(context, options).setApiName("MLKitSceneDetection")
                .setModuleName("MLKitSceneDetection").setApkVersion("3.7.0.303");
    }

    /**
     * Creates localPath with mkdir, which makes one level only, and skips the copy when the target
     * file already exists; it returns true in that case, and false on a directory or copy failure.
     */
    private static boolean copyAsset(Context context, String assetName, String localPath, String outName) {
        InputStream myInput = null;
        OutputStream myOutput = null;
        boolean result = true;
        String outFileName = localPath + "/" + outName;
        File file = new File(localPath);
        if (!file.exists()) {
            if (!file.mkdir()) {
                SmartLog.i(TAG, "create file fail");
                return false;
            }
        }
        try {
            file = new File(outFileName);
            if (!file.exists()) {
                myInput = context.getResources().getAssets().open(assetName);
                myOutput = new FileOutputStream(outFileName);

                byte[] buffer = new byte[7168];
                // read returns -1 at end of stream and the loop also stops on 0; a 10000-byte
                // asset is written as 7168 then 2832 bytes.
                int length = myInput.read(buffer);
                while (length > 0) {
                    myOutput.write(buffer, 0, length);
                    length = myInput.read(buffer);
                }
            }
            SmartLog.i(TAG, "copy right");
        } catch (IOException ex) {
            result = false;
            SmartLog.i(TAG, "IOException error :" + ex.getMessage());
        } catch (Exception e) {
            result = false;
            SmartLog.i(TAG, "copy error :" + e.getMessage());
        } finally {
            // The nested finally closes the output stream even when closing the input stream
            // throws.
            try {
                if (myInput != null) {
                    myInput.close();
                }
            } catch (IOException e) {
                SmartLog.i(TAG, "close fail");
            } finally {
                try {
                    if (myOutput != null) {
                        myOutput.close();
                    }
                } catch (IOException e) {
                    SmartLog.i(TAG, "close fail");
                }
            }
        }
        return result;
    }
}
