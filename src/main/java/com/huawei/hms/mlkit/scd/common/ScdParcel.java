package com.huawei.hms.mlkit.scd.common;

/**
 * Result of one detect call: sceneCount of the sceneInfos hold results; result is the native code (0 = ok).
 */
public class ScdParcel {
    public final int sceneCount;

    public final SceneInfo[] sceneInfos;

    public final int result;

    public ScdParcel(int sceneCount, SceneInfo[] sceneInfos, int result) {
        this.sceneCount = sceneCount;
        this.sceneInfos = sceneInfos;
        this.result = result;
    }

    /**
     * One scene label with its confidence.
     */
    public static class SceneInfo {
        public final String result;

        public final float confidence;

        public SceneInfo(String result, float confidence) {
            this.result = result;
            this.confidence = confidence;
        }
    }
}
