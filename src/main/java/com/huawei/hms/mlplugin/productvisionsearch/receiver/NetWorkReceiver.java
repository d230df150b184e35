/*
 * Turns connectivity-change broadcasts into calls on a ConnectionListener. For each
 * CONNECTIVITY_ACTION intent it classifies the active network as Wi-Fi, mobile or unknown. It
 * calls onConnected only when the type is known and the active network is connected or connecting,
 * and it calls onDisconnected otherwise. Other intents produce no call. The listener given to the
 * constructor is used as is, so it must be non-null once a matching broadcast arrives.
 */
package com.huawei.hms.mlplugin.productvisionsearch.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.util.Locale;

public class NetWorkReceiver extends BroadcastReceiver {
    public ConnectionListener connectionListener;

    public NetWorkReceiver(ConnectionListener connectionListener) {
        this.connectionListener = connectionListener;
    }

    public void onReceive(Context context, Intent intent) {
        // A null intent, a null action or any other action ends here with no callback.
        if (intent != null && intent.getAction() != null && intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            // Starts true and turns false only through the connected check below.
            boolean netAvailable = true;
            boolean isCmnet = false;
            byte connectType;
            if (info != null) {
                int networkType = info.getType();
                // connectType is 0 for unknown or no network, 1 for Wi-Fi, 2 for mobile, and 3 for
                // mobile whose extra info equals "cmnet". Mobile with empty extra info stays 0.
                if (networkType == ConnectivityManager.TYPE_MOBILE) {
                    String extraInfo = info.getExtraInfo();
                    if (!TextUtils.isEmpty(extraInfo)) {
                        // Example: extra info "CMNET" lowercases to "cmnet" and gives 3, while any
                        // other non-empty text gives 2; both count only as "known" below.
                        if (extraInfo.toLowerCase(Locale.getDefault()).equals("cmnet")) {
                            isCmnet = true;
                        }

                        connectType = (byte)(isCmnet ? 3 : 2);
                    } else {
                        connectType = 0;
                    }
                } else if (networkType == ConnectivityManager.TYPE_WIFI) {
                    connectType = 1;
                } else {
                    connectType = 0;
                }
            } else {
                connectType = 0;
            }

            // Only Wi-Fi and mobile with extra info reach the connected check; for example, an
            // active Wi-Fi network that is neither connected nor connecting falls through to
            // onDisconnected.
            if (connectType > 0) {
                // The active network is queried again here, so a change after the first query is
                // the one that decides.
                NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
                    netAvailable = false;
                }

                if (netAvailable) {
                    this.connectionListener.onConnected();
                    return;
                }
            }

            // Reached for type 0, and for a known type that is not connected or connecting.
            this.connectionListener.onDisconnected();
        }

    }

    public interface ConnectionListener {
        void onConnected();

        void onDisconnected();
    }
}
