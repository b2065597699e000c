package com.selrano.android.amazeplayer.manager.share.upnp

/**
 * One `<service>` entry of a UPnP device description. The URLs are paths (with query) resolved
 * against the description's URL base, to be joined onto [UPnPDevice.getUrl]; eventSubUrl is null
 * when the service has no eventing.
 */
class ServiceInfo(
    val serviceType: String,
    val controlUrl: String,
    val eventSubUrl: String?
)
