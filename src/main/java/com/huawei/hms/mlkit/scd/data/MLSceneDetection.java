package com.huawei.hms.mlkit.scd.data;

/**
 * Scene detection output; the native side writes sceneCount and each slot's result and confidence.
 */
public class MLSceneDetection {
    public int sceneCount;

    public SceneInfo[] sceneInfo;

    public MLSceneDetection(int sceneCount, SceneInfo[] sceneInfo) {
        this.sceneCount = sceneCount;
        this.sceneInfo = sceneInfo;
    }

    public int getSceneCount() {
        return sceneCount;
    }

    public SceneInfo[] getSceneInfo() {
        return sceneInfo;
    }

    /**
     * One scene label with its confidence.
     */
    public static class SceneInfo {
        public String result;

        public float confidence;

        public SceneInfo(String result, float confidence) {
            this.result = result;
            this.confidence = confidence;
        }

        public String getResult() {
            return result;
        }

        public float getConfidence() {
            return confidence;
        }
    }
}
