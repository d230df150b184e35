/*
 * Orders detected objects by border area, largest first: with areas 200 and 50,
 * Integer.compare(50, 200) is negative, so the 200 object sorts first. If either border is null,
 * the pair compares equal.
 */
package com.huawei.hms.mlplugin.productvisionsearch;

import com.huawei.hms.mlsdk.objects.MLObject;

import java.util.Comparator;

public final class BorderComparator implements Comparator<MLObject> {
    @Override
    public int compare(MLObject o1, MLObject o2) {
        if(o1.getBorder() != null && o2.getBorder() != null) {
            return Integer.compare(ActivityUtils.getArea(o2.getBorder()), ActivityUtils.getArea(o1.getBorder()));
        } else {
            return 0;
        }
    }
}
