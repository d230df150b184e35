/* Stand-in for com.huawei.hms.ml.camera.CameraConfig: a small working replacement written for this project (see README). */
package com.huawei.hms.ml.camera;

import android.graphics.Point;

/** Camera options: the wished preview size, the recording hint and the display orientation. */
public class CameraConfig {
    final Point expectSize;
    final boolean recordingHint;
    final int orientation;

    private CameraConfig(Factory factory) {
        expectSize = factory.expectSize;
        recordingHint = factory.recordingHint;
        orientation = factory.orientation;
    }

    /** Builds a config. */
    public static class Factory {
        private Point expectSize = new Point(1920, 1080);
        private boolean recordingHint;
        private int orientation;

        public Factory setCameraExpectSize(Point expectSize) {
            this.expectSize = expectSize;
            return this;
        }

        public Factory setRecordingHint(boolean recordingHint) {
            this.recordingHint = recordingHint;
            return this;
        }

        public Factory setCameraOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public CameraConfig create() {
            return new CameraConfig(this);
        }
    }
}
