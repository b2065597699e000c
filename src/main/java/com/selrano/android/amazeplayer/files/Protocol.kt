/*
 * Lists the network protocols, with a flag for a secure variant, that variant's label and a
 * display name; only smb has no secure variant.
 */
package com.selrano.android.amazeplayer.files

enum class Protocol {
    smb, ftp, webdav;

    val isSecure: Boolean
        get() = this != smb

    val secureLabel: String?
        get() {
            return when (this) {
                smb -> null
                ftp -> "FTPS"
                webdav -> "HTTPS"
            }
        }

    val displayName: String
        get() = when (this) {
            smb -> name.uppercase()
            ftp -> name.uppercase()
            webdav -> "WebDav"
        }
}
