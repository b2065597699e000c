package com.selrano.android.amazeplayer.files

import com.selrano.android.amazeplayer.manager.share.ftp.FTPServer
import com.selrano.android.amazeplayer.manager.share.samba.SMBFileServer
import com.selrano.android.amazeplayer.manager.share.webdav.WebDavDevice
import com.selrano.android.amazeplayer.model.server.ShareServer

/**
 * The values of the server form. protocol holds a lower-cased Protocol name ("smb", "ftp",
 * "webdav").
 */
class ServerConfigBuilder {
    var alias: String? = null
    var protocol: String? = null
    var host: String? = null
    var port: String? = null
    var username: String? = null
    var password: String? = null
    var path: String? = null

    /**
     * Creates a server of the class that matches the protocol, with this host, port and path; an
     * unknown protocol gives an SMB server, the form's default. The alias and credentials are left
     * to the caller.
     */
    fun build(): ShareServer {
        val host = host.orEmpty()
        // protocol is matched against the enum names exactly, so it must already be lower-cased
        // like the constants; null or any other spelling falls through to SMB.
        return when (protocol) {
            Protocol.ftp.name -> FTPServer(host, port, path)
            Protocol.webdav.name -> WebDavDevice(host, port, path)
            else -> SMBFileServer(host, null, null).also {
                it.port = port
                it.path = path
            }
        }
    }
}
