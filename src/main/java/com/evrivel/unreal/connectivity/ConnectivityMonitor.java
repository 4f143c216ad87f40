package com.evrivel.unreal.connectivity;

import android.content.Context;

// Monitor internet connectivity to notify app when there are changes in status.
public interface ConnectivityMonitor {
    // Network transport of the active connection.
    enum TransportType {
        WIFI,
        VPN,
        ETHERNET,
        CELLULAR,
        BLUETOOTH,
        /**
         * Reported when there is no active network or none of the listed transports matches.
         */
        UNKNOWN,
    }

    void start(Context context);

    // Adds a listener for connectivity reports.
    void addListener(Listener listener);

    // Callbacks reporting the status of connectivity.
    interface Listener {
        // Called when there is a connection and the type of connection is available.
        void onConnectionAvailable(TransportType via);

        // Called when there is no connection.
        void onConnectionLost();
    }
}
