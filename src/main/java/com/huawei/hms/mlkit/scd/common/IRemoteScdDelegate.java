/*
 * Declares the initialize, detect and destroy calls of a scene detector behind an Android binder
 * interface. The Stub base returns itself as its binder, so a local implementation is used
 * directly, with no proxy.
 */
package com.huawei.hms.mlkit.scd.common;

import android.os.IInterface;
import android.os.RemoteException;

import com.huawei.hms.feature.dynamic.IObjectWrapper;

import java.util.List;

/**
 * Remote scene detection delegate: initialize, detect, destroy.
 */
public interface IRemoteScdDelegate extends IInterface {
    long initialize(IObjectWrapper wrappedContext, ScdOptionsParcel options) throws RemoteException;

    List<ScdParcel> detect(ScdFrameParcel frame, ScdOptionsParcel options) throws RemoteException;

    void destroy() throws RemoteException;

    /**
     * Local base for implementations.
     */
    public abstract static class Stub extends android.os.Binder implements IRemoteScdDelegate {
        @Override
        public android.os.IBinder asBinder() {
            // The object is its own binder, so calls on it stay in-process.
            return this;
        }
    }
}
