package com.selrano.android.amazeplayer

import android.net.ConnectivityManager
import android.net.Network
import com.selrano.android.amazeplayer.p.AppInfo
import common.utils.core.context.appContext
import common.utils.core.event.EventBus

class NetworkChangeCallback : ConnectivityManager.NetworkCallback() {


    /**
     * Posts the same event as ConnectivityReceiver, and only if a network is usable. Losing a
     * network posts nothing.
     */
    override fun onAvailable(network: Network) {
        if (AppInfo.FileSharer.isNetworkAvailable(appContext)) {
            val eventBus = EventBus.getBus()
            eventBus.post("network_connection_changed", "true")
        }
    }

    override fun onLost(network: Network?) {

    }

}
