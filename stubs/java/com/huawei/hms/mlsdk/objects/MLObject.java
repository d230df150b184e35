/* Stand-in for com.huawei.hms.mlsdk.objects.MLObject: a small working replacement written for this project (see README). */
package com.huawei.hms.mlsdk.objects;

import android.graphics.Rect;

/** One object found in a frame: its box, type and how sure the finder is. */
public class MLObject {
    public static final int TYPE_OTHER = 0;
    public static final int TYPE_GOODS = 1;
    public static final int TYPE_FOOD = 2;
    public static final int TYPE_FURNITURE = 3;
    public static final int TYPE_PLANT = 4;
    public static final int TYPE_PLACE = 5;
    public static final int TYPE_FACE = 6;

    private final Rect border;
    private final int typeIdentity;
    private final Float typePossibility;

    public MLObject(Rect border, int typeIdentity, Float typePossibility) {
        this.border = border;
        this.typeIdentity = typeIdentity;
        this.typePossibility = typePossibility;
    }

    public Rect getBorder() {
        return border;
    }

    public int getTypeIdentity() {
        return typeIdentity;
    }

    public Float getTypePossibility() {
        return typePossibility;
    }
}
