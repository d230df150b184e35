/* Stand-in for com.huawei.hms.feature.dynamic.ObjectWrapper: a small working replacement written for this project (see README). */
package com.huawei.hms.feature.dynamic;

import android.os.IBinder;

/**
 * Wraps any object; unwrap gives it back (null for null).
 */
public final class ObjectWrapper implements IObjectWrapper {
    private final Object wrapped;

    private ObjectWrapper(Object wrapped) {
        this.wrapped = wrapped;
    }

    public static IObjectWrapper wrap(Object object) {
        return new ObjectWrapper(object);
    }

    public static Object unwrap(IObjectWrapper wrapper) {
        return wrapper instanceof ObjectWrapper ? ((ObjectWrapper) wrapper).wrapped : null;
    }

    @Override
    public IBinder asBinder() {
        return null;
    }
}
