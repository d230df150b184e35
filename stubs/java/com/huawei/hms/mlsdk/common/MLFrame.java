/* Stand-in for com.huawei.hms.mlsdk.common.MLFrame: a small working replacement written for this project (see README). */
package com.huawei.hms.mlsdk.common;

import android.graphics.Bitmap;

/** An image handed to an analyzer. */
public class MLFrame {
    private final Bitmap bitmap;

    private MLFrame(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static MLFrame fromBitmap(Bitmap bitmap) {
        return new MLFrame(bitmap);
    }

    public Bitmap getPreviewBitmap() {
        return bitmap;
    }

    /** Builds a frame from a bitmap. */
    public static class Creator {
        private Bitmap bitmap;

        public Creator setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public MLFrame create() {
            return new MLFrame(bitmap);
        }
    }
}
