package com.huawei.hms.mlkit.scd.common;

import android.graphics.Bitmap;

/**
 * One frame to detect. format 1 is NV21 (bytes hold the frame); otherwise bitmap is used.
 */
public class ScdFrameParcel {
    public byte[] bytes;

    public int width;

    public int height;

    public long timeStamp;

    public int format;

    public int rotation;

    public Bitmap bitmap;
}
