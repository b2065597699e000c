/*
 * Supplies the broadcast receiver for connectivity changes. Because it is a function object, it
 * can be passed straight to lazy, which calls invoke once to build the receiver.
 */
package com.selrano.android.amazeplayer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import com.selrano.android.amazeplayer.p.AppInfo
import com.hwangjr.rxbus.RxBus

object NetworkReceiverFactory : () -> NetworkReceiverFactory.ConnectivityReceiver {

    /**
     * 监听网络连接变化
     */
    class ConnectivityReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (action != ConnectivityManager.CONNECTIVITY_ACTION) {
                return
            }

            intent.getStringExtra(ConnectivityManager.EXTRA_EXTRA_INFO)

            // Only a gain in connection is posted, as the string "true"; a lost connection
            // produces no event.
            if (AppInfo.FileSharer.isNetworkAvailable(context)) {
                val eventBus = RxBus.get()
                eventBus.post("network_connection_changed", "true")
            }
        }
    }

    override fun invoke(): ConnectivityReceiver {
        return ConnectivityReceiver()
    }
}
