package com.huawei.hms.mlkit.scd;

import com.huawei.hms.ml.common.utils.SmartLog;
import com.huawei.hms.mlkit.scd.data.ImageData;
import com.huawei.hms.mlkit.scd.data.MLSceneDetection;

import java.io.IOException;

/**
 * SceneDetectionJNI
 */
public class SceneDetectionJNI {
    /**
     * TAG Name
     */
    private static final String TAG = SceneDetectionJNI.class.getSimpleName();

    /**
     * it use to record current object
     */
    private long mNativeObject;

    /**
     * Load jni detect library
     */
    public void loadLibrary() {
        try {
            // Failure is only logged. Later native calls then throw UnsatisfiedLinkError.
            System.loadLibrary("detectjni");
        } catch (UnsatisfiedLinkError error) {
            SmartLog.e(TAG, "loadLibrary failed. UnsatisfiedLinkError e: " + error);
        }
    }

    /**
     * to init scene detection and create handle
     *
     * @param cachePath to get cache path
     * @return long
     * @throws IOException if any input output exception is occure
     */
    public long init(String cachePath) throws IOException {
        long handleAddress = create(cachePath);
        // This is kept for detect and destroyInstance, which pass it as the key. It is 0 until
        // init runs and again after destroyInstance.
        mNativeObject = handleAddress;
        return handleAddress;
    }

    /**
     * detect scene and return object
     *
     * @param frame to get image data frame
     * @param mlSceneDetection to get Scene detection object
     * @return Integer
     */
    public int detect(ImageData frame, MLSceneDetection mlSceneDetection) {
        return processData(this.mNativeObject, frame, mlSceneDetection);
    }

    /**
     * destroy current instance
     */
    public void destroyInstance() {
        destroy(this.mNativeObject);
        // Reset so that a later detect or destroy passes 0 and never the freed handle.
        this.mNativeObject = 0;
    }

    /**
     * create and destroy are static and take the handle explicitly. processData is an instance
     * method but also receives the key.
     */
    private static native long create(String cachePath) throws IllegalArgumentException, IOException;

    private native int processData(long key, ImageData imageData, MLSceneDetection mlSceneDetection);

    private static native void destroy(long key);
}
