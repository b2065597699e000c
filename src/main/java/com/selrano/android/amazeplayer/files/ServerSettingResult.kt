package com.selrano.android.amazeplayer.files

import com.selrano.android.amazeplayer.model.server.ShareServer

/**
 * Payload of the "server_settings_update" event, posted when the server settings screen closes:
 * the server it edited (null if none was built), whether it was saved, and whether it was deleted.
 */
data class ServerSettingResult(val server: ShareServer?, val saved: Boolean, val removed: Boolean)
