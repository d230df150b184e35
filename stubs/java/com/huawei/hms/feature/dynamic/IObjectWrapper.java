/* Stand-in for com.huawei.hms.feature.dynamic.IObjectWrapper: a small working replacement written for this project (see README). */
package com.huawei.hms.feature.dynamic;

import android.os.IInterface;

/**
 * An object passed across the dynamic module boundary.
 */
public interface IObjectWrapper extends IInterface {
}
