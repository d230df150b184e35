package com.huawei.hms.mlplugin.productvisionsearch.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.util.Locale;

public class NetWorkReceiver extends BroadcastReceiver {
    public NetWorkReceiver.ConnectionListener connectionListener;

    public NetWorkReceiver(NetWorkReceiver.ConnectionListener connectionListener) {
        this.connectionListener = connectionListener;
    }

    public void onReceive(Context context, Intent intent) {
        // Only connectivity-change broadcasts are handled; every other intent is ignored.
        if (intent != null && intent.getAction() != null && intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
            ConnectivityManager manager = (ConnectivityManager)context.getSystemService("connectivity");
            NetworkInfo info = manager.getActiveNetworkInfo();
            byte type = 0;
            boolean netAvailable = true;
            boolean isMobile = false;
            boolean isWifi = false;
            byte connectType;
            if (info != null) {
                int networkType = info.getType();
                // Type 0 is the mobile network and 1 is Wi-Fi. connectType is 0 for unknown or no
                // network, 1 for Wi-Fi, 2 for mobile, and 3 for mobile whose extra info equals
                // "cmnet". Mobile with empty extra info stays 0.
                if (networkType == 0) {
                    String info1 = info.getExtraInfo();
                    if (!TextUtils.isEmpty(info1)) {
                        if (info1.toLowerCase(Locale.getDefault()).equals("cmnet")) {
                            isMobile = true;
                        }

                        connectType = (byte)(isMobile ? 3 : 2);
                    } else {
                        connectType = 0;
                    }
                } else if (networkType == 1) {
                    isWifi = true;
                    connectType = (byte)(isWifi ? 1 : 0);
                } else {
                    connectType = 0;
                }
            } else {
                connectType = type;
            }

            if (connectType > 0) {
                // A known type is not enough. The active network is queried again and must be
                // connected or connecting, or the listener gets onDisconnected.
                NetworkInfo networkInfo = ((ConnectivityManager)context.getSystemService("connectivity")).getActiveNetworkInfo();
                if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
                    netAvailable = false;
                }

                if (netAvailable) {
                    // The listener is called without a null check, so the constructor must receive
                    // a non-null listener.
                    this.connectionListener.onConnected();
                    return;
                }
            }

            this.connectionListener.onDisconnected();
        }

    }

    public interface ConnectionListener {
        void onConnected();

        void onDisconnected();
    }
}
