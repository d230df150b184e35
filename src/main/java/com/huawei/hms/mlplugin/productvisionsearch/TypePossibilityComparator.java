/*
 * Orders detected objects by type possibility, highest first; if either possibility is null, the
 * pair compares as equal.
 */
package com.huawei.hms.mlplugin.productvisionsearch;

import com.huawei.hms.mlsdk.objects.MLObject;

import java.util.Comparator;

public final class TypePossibilityComparator implements Comparator<MLObject> {
    @Override
    public int compare(MLObject o1, MLObject o2) {
        if(o1.getTypePossibility() != null && o2.getTypePossibility() != null) {
            return Float.compare(o2.getTypePossibility(), o1.getTypePossibility());
        } else {
            return 0;
        }
    }
}
