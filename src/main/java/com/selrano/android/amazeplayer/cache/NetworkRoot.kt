/*
 * Keeps the network servers shown under a single shared root: devices saved on disk, loaded off
 * the caller's thread at construction and keyed by diskCacheName, and devices found by UPnP and
 * Samba discovery, keyed by buildCacheKey. Both maps are guarded by one lock, and every change
 * rebuilds subItems and calls notifyLoadComplete. Fetching the root itself restarts discovery and
 * returns the current devices. Fetching a share lists its files, filters them, and converts them
 * into item types that depend on the protocol.
 */
package com.selrano.android.amazeplayer.cache

import common.utils.core.app.app
import com.selrano.android.amazeplayer.R
import com.selrano.android.amazeplayer.item.FtpMediaItem
import com.selrano.android.amazeplayer.item.MediaItem
import com.selrano.android.amazeplayer.item.ShareFileItem
import com.selrano.android.amazeplayer.item.ShareItem
import com.selrano.android.amazeplayer.item.SmbItem
import com.selrano.android.amazeplayer.item.UpnpItem
import com.selrano.android.amazeplayer.manager.share.ftp.FtpFileEntry
import com.selrano.android.amazeplayer.manager.share.samba.SMBFile
import com.selrano.android.amazeplayer.manager.share.samba.SMBFileServer
import com.selrano.android.amazeplayer.manager.share.upnp.UPnPFile
import com.selrano.android.amazeplayer.manager.share.upnp.UPnPDiscovery
import com.selrano.android.amazeplayer.manager.share.webdav.WebDavFile
import com.selrano.android.amazeplayer.model.server.ServerFile
import com.selrano.android.amazeplayer.model.server.ShareServer
import com.selrano.android.amazeplayer.util.ObservableUtil
import com.selrano.android.samba.SMBDiscovery
import java.util.Calendar

class NetworkRoot : BaseFileItem() {
 companion object {
  val shared = NetworkRoot()
 }

 /**
  * Makes startDiscovery do nothing until stopDiscovery clears it.
  */
 private var started = false
 /**
  * Saved devices, keyed by diskCacheName.
  */
 private var devices: HashMap<String, ShareServer> = hashMapOf()
 /**
  * Devices seen only by discovery, keyed by buildCacheKey.
  */
 private var discoveredDevices: HashMap<String, ShareServer> = hashMapOf()
 /**
  * Used only as the monitor for both device maps.
  */
 private val lock = byteArrayOf()

 init {
  loadCachedDevices()
 }

 private fun convertFiles(files: List<Any?>?, parent: ShareItem): List<MediaItem>? {
  if (files.isNullOrEmpty()) return null
  // The last element's type picks one converter for the whole list. An unrecognized type gives
  // null, which fetch turns into an empty list.
  return when (val firstFile = files.last()) {
   is SMBFile -> toSambaItems(files as List<SMBFile>, parent)
   is FtpFileEntry -> toFtpItems(files as List<FtpFileEntry>, parent)
   is UPnPFile -> toUPnPItems(files as List<UPnPFile>, parent)
   is WebDavFile -> toWebDavItems(files as List<WebDavFile>, parent)
   else -> null
  }
 }

 private fun toSambaItems(files: List<SMBFile>?, parent: ShareItem) =
  files?.map { SmbItem(it, parent) }

 private fun toFtpItems(files: List<FtpFileEntry>, parent: ShareItem) =
  files.map { FtpMediaItem(it, parent) }

 private fun toUPnPItems(files: List<UPnPFile>, parent: ShareItem) =
  files.map { UpnpItem(it, parent) }

 private fun toWebDavItems(files: List<WebDavFile>?, parent: ShareItem) =
  files?.map { ShareFileItem(it, parent) }

 private fun containsDevice(device: ShareServer): Boolean {
  for (cachedDevice in devices.values) {
   // Compares cache keys because this map is keyed by diskCacheName, not by cache key.
   if (CacheKeyKt.buildCacheKey(cachedDevice) == CacheKeyKt.buildCacheKey(device)) {
    return true
   }
  }
  return false
 }

 private fun addDiscovered(device: ShareServer) {
  synchronized(lock) {
   // Skips devices already discovered or already saved, so produceTime records the first sighting.
   if (discoveredDevices[CacheKeyKt.buildCacheKey(device)] == null
    && !containsDevice(device)
   ) {
    val now = Calendar.getInstance()
    device.produceTime = now.timeInMillis
    discoveredDevices[CacheKeyKt.buildCacheKey(device)] = device
   }
  }
  updateSubItems()
 }

 private fun removeDiscovered(device: ShareServer) {
  // An unknown device returns early, so listeners are not notified.
  if (discoveredDevices[CacheKeyKt.buildCacheKey(device)] == null) return
  synchronized(lock) {
   discoveredDevices.remove(CacheKeyKt.buildCacheKey(device))
  }
  updateSubItems()
 }

 private fun getAllDevices(): List<ShareServer> {
  val newDevices = mutableListOf<ShareServer>()
  synchronized(lock) {
   // Saved devices come first, then discovered ones, each group sorted by the ShareServer
   // comparator.
   newDevices.addAll(devices.values.sortedWith(ShareServer.Companion.getComparator()))
   newDevices.addAll(discoveredDevices.values.sortedWith(ShareServer.Companion.getComparator()))
  }
  return newDevices
 }

 private fun loadCachedDevices() {
  ObservableUtil.INSTANCE.createObservable<Unit>({
   synchronized(lock) {
    val cachedDevices = ShareServer.Companion.listServers()
    // A null or empty stored list leaves devices as is and sends no notification.
    if (cachedDevices.isNullOrEmpty()) return@createObservable
    val newDevices = hashMapOf<String, ShareServer>()
    for (cachedDevice in cachedDevices) {
     newDevices[cachedDevice.diskCacheName!!] = cachedDevice
    }
    // Replaces the map as a whole rather than merging into it.
    this.devices = newDevices
    updateSubItems()
   }
  }, true).subscribe()
 }

 private fun updateSubItems() {
  // A failed or impossible cast leaves subItems null instead of throwing, so listeners still get
  // notifyLoadComplete.
  setSubItems(runCatching { getAllDevices() as? List<MediaItem> }.getOrNull())
  notifyLoadComplete(this, null)
 }

 fun addDevice(device: ShareServer) {
  // The device is written to disk and then moved from the discovered map to the saved one, so it
  // is listed only once.
  device.saveOnDisk()
  val diskCacheName = device.diskCacheName!!
  synchronized(lock) {
   devices[diskCacheName] = device
   discoveredDevices.remove(CacheKeyKt.buildCacheKey(device))
  }
  updateSubItems()
 }

 fun removeDevice(device: ShareServer) {
  // A device without diskCacheName is neither removed nor announced.
  val cacheName = device.diskCacheName ?: return
  device.removeOnDisk()
  synchronized(lock) {
   devices.remove(cacheName)
  }
  updateSubItems()
 }

 override fun getIdentifier(): String {
  return app.getString(R.string.network)
 }

 fun stopDiscovery(reset: Boolean = true) {
  UPnPDiscovery.shared.stop()
  SMBDiscovery.Companion.getShared().stop()
  started = false
 }

 fun startDiscovery() {
  if (started) return
  started = true

  // scan for UPnP devices
  UPnPDiscovery.shared.start { serverDevice, alive ->
   if (alive) {
    this.addDiscovered(serverDevice)
   } else {
    this.removeDiscovered(serverDevice)
   }
  }

  // scan for Samba shares
  SMBDiscovery.Companion.getShared().start { smbDevice, alive ->
   val fileServer = SMBFileServer(smbDevice)
   // Each callback wraps the device in a new SMBFileServer, so add and remove match by cache key
   // rather than by identity.
   if (alive) {
    this.addDiscovered(fileServer)
   } else {
    this.removeDiscovered(fileServer)
   }
  }
 }

 override fun fetch(
  parent: MediaItem,
  onCompletion: (List<MediaItem>, Throwable?) -> Unit
 ) {
  // Any parent that is not a share is treated as the root. Discovery is restarted from an empty
  // discovered map.
  val parent = (parent as? ShareItem) ?: run {
   stopDiscovery(false)
   synchronized(lock) {
    discoveredDevices.clear()
   }
   startDiscovery()
   // Returns what is known now. Later finds arrive through addDiscovered and notifyLoadComplete.
   onCompletion.invoke(getAllDevices() as List<MediaItem>, null)
   return
  }

  // get sub items from share
  parent.listFiles { subItems, e ->
   val files = subItems?.let {
    val files = arrayListOf<Any?>()
    for (item in it) {
     when (item) {
      is ServerFile -> {
       // Hidden names are skipped.
       if (item.name.startsWith(".")) continue
       // Keeps directories, and keeps files only if they are non-empty and are video or subtitle
       // files. Items that are not ServerFile are dropped.
       if (item.isDirectory || item.size > 0 && BaseFileItem.isVideoOrSubFile(item.name)) {
        files.add(item)
       }
      }
     }
    }
    files
   }
   // convert to MediaItems
   val items = convertFiles(files, parent)
   onCompletion.invoke(items ?: listOf(), e)
  }
 }
}
