/*
 * Watches internet-capable networks on API 24 and above and turns system callbacks into
 * edge-triggered connected and lost events for an UpdateCallback2. The connected flag lets
 * onNetworkConnected fire only on a change from disconnected, and onNetworkLost only after a
 * connected state. register and unregister pair up through the registered flag. On lower API
 * levels both do nothing, so no events arrive.
 */
package com.tencent.ysdk.shell.framework.selfupdate;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;

import com.tencent.ysdk.shell.Logger2;

public class NetworkMonitor {
    private ConnectivityManager connectivityManager;
    private UpdateCallback2 callback;
    private ConnectivityManager.NetworkCallback networkCallback;
    private boolean registered = false;
    /**
     * Starts false, so the first onAvailable after the first register reports a connection;
     * unregister does not reset it, so a later register starts from the last known value.
     */
    private boolean connected = false;

    public NetworkMonitor(Activity activity, UpdateCallback2 callback) {
        this.callback = callback;
        this.connectivityManager = (ConnectivityManager) activity.getSystemService(Activity.CONNECTIVITY_SERVICE);
    }

    public void register() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !registered) {
            NetworkRequest request = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build();
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    Logger2.debug("YSDK.NetworkMonitor", "onAvailable isConnected:" + connected);
                    // Several networks can be available at once; only the first onAvailable since
                    // the last loss is forwarded.
                    if (!connected) {
                        callback.onNetworkConnected();
                    }
                    connected = true;
                }

                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                    Logger2.debug("YSDK.NetworkMonitor", "onLost isConnected:" + connected);
                    // A loss while already marked disconnected is not forwarded, so onNetworkLost
                    // fires at most once per connected period.
                    if (connected) {
                        callback.onNetworkLost();
                    }
                    connected = false;
                }
            };
            // Guards against registering twice; the callback object is only built when not yet
            // registered.
            if (!registered) {
                connectivityManager.registerNetworkCallback(request, networkCallback);
                registered = true;
            }
        }
    }

    public void unregister() {
        // The registered flag is cleared after unregistering, so a later register() registers
        // again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && registered) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
            registered = false;
        }
    }
}
