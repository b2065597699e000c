package com.selrano.android.amazeplayer.network

import java.net.Inet4Address
import java.net.NetworkInterface

object NetworkUtils {

    /**
     * This device's IPv4 address on the first interface that is up and not a loopback, e.g.
     * "192.168.1.23"; null when there is none (no network) or the interfaces cannot be read.
     */
    val localIpAddress: String?
        get() {
            val interfaces = try {
                NetworkInterface.getNetworkInterfaces()
            } catch (e: Throwable) {
                // A SocketException or any other failure here is treated as having no network.
                null
            } ?: return null
            for (networkInterface in interfaces) {
                // An interface whose state cannot be read is skipped instead of ending the search.
                val usable = try {
                    networkInterface.isUp && !networkInterface.isLoopback
                } catch (e: Throwable) {
                    false
                }
                if (!usable) continue
                for (address in networkInterface.inetAddresses) {
                    // IPv6 addresses are skipped; the first IPv4 address of the first usable
                    // interface wins, in the order the system lists them.
                    if (address is Inet4Address && !address.isLoopbackAddress) {
                        return address.hostAddress
                    }
                }
            }
            return null
        }
}
