/*
 * Application class that, when created, records itself as the shared context, writes the default
 * player settings once, and starts watching network connectivity. The defaults are written on a
 * background thread, and a stored flag skips this work on later starts. Network changes arrive
 * through a broadcast receiver below API 21 and through a ConnectivityManager callback otherwise,
 * and both post on RxBus.
 */
package com.selrano.android.amazeplayer

import android.annotation.TargetApi
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.multidex.MultiDexApplication
import com.selrano.android.player.PlayerSettings
import common.utils.core.app.getApplication
import common.utils.core.app.setContext
import kotlin.concurrent.thread

class MyApplication : MultiDexApplication() {

    companion object {
        fun getInstance(): MyApplication {
            // Throws ClassCastException if getApplication returns an object of another type.
            return getApplication() as MyApplication
        }
    }

    /**
     * The receiver is built on first use, which happens only on the pre-Lollipop path of
     * registerNetworkMonitor.
     */
    private val networkReceiver by lazy(NetworkReceiverFactory)


    private fun initDefaultPreferences() {
        val initializedKey = PlayerSettings.PrefKey("playerDefaultSettingInitialized")
        if (PlayerSettings.INSTANCE.getBoolean(initializedKey, false)) {
            return
        }

        // The flag is written only after all the defaults, so a run that is cut short repeats the
        // whole copy on the next start.
        thread {
            PlayerSettings.INSTANCE.defaults.keys.forEach {
                // Keys whose default is null are skipped rather than stored.
                val value = PlayerSettings.INSTANCE.defaults[it] ?: return@forEach
                PlayerSettings.INSTANCE.put(value, it)
            }
            PlayerSettings.INSTANCE.put(true, initializedKey)
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun registerNetworkMonitor() {
        val isAndroid5OrAbove = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP

        if (!isAndroid5OrAbove) {
            val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
            registerReceiver(networkReceiver, filter)
            return
        }

        val networkRequest = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .build()

        ContextCompat.getSystemService(this, ConnectivityManager::class.java)
            ?.registerNetworkCallback(networkRequest, NetworkChangeCallback())
    }

    override fun onCreate() {
        super.onCreate()
        setContext(this)
        initDefaultPreferences()
        registerNetworkMonitor()
    }
}
