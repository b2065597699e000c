/*
 * Posts a network_connection_changed event with the value "true" on RxBus when a network that
 * matches the registered request becomes available and AppInfo.FileSharer reports connectivity.
 * Losing a network posts nothing.
 */
package com.selrano.android.amazeplayer

import android.net.ConnectivityManager
import android.net.Network
import com.selrano.android.amazeplayer.p.AppInfo
import com.hwangjr.rxbus.RxBus
import common.utils.core.app.app

class NetworkChangeCallback : ConnectivityManager.NetworkCallback() {


    override fun onAvailable(network: Network) {
        if (AppInfo.FileSharer.isNetworkAvailable(app)) {
            val eventBus = RxBus.get()
            eventBus.post("network_connection_changed", "true")
        }
    }

    override fun onLost(network: Network?) {

    }

}
