/*
 * Plain frame holder whose createFromFrame stores each argument in the field of the same name.
 * Unlike ScdFrameParcel, it also carries a stride.
 */
package com.huawei.hms.mlkit.scd.data;

import android.graphics.Bitmap;

/**
 * Frame handed to the native side, which reads these fields by name.
 */
public class ImageData {
    public byte[] bytes;

    public int width;

    public int height;

    public long timeStamp;

    public int format;

    public int stride;

    public int rotation;

    public Bitmap bitmap;

    /**
     * Arguments are stored as given, so the byte array and the bitmap stay shared with the caller.
     */
    public static ImageData createFromFrame(byte[] bytes, int width, int height, long timeStamp, int format,
        int stride, int rotation, Bitmap bitmap) {
        ImageData data = new ImageData();
        data.bytes = bytes;
        data.width = width;
        data.height = height;
        data.timeStamp = timeStamp;
        data.format = format;
        data.stride = stride;
        data.rotation = rotation;
        data.bitmap = bitmap;
        return data;
    }
}
