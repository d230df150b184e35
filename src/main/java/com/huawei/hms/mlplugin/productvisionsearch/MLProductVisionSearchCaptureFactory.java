/*
 * Singleton that wraps a config in a new MLProductVisionSearchCapture; the private constructor and
 * holder class give one shared factory instance.
 */
package com.huawei.hms.mlplugin.productvisionsearch;

public final class MLProductVisionSearchCaptureFactory {
    private MLProductVisionSearchCaptureFactory() {
    }

    public static MLProductVisionSearchCaptureFactory getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The config is not checked here; a null is rejected only by startCapture.
     */
    public MLProductVisionSearchCapture create(MLProductVisionSearchCaptureConfig config) {

        return new MLProductVisionSearchCapture(config);
    }

    public static final class InstanceHolder {
        public static final MLProductVisionSearchCaptureFactory INSTANCE = new MLProductVisionSearchCaptureFactory();
    }
}
