package com.selrano.android.samba

/**
 * Share listing and credentials over the samba4j natives.
 */
object SMBCore {

    /**
     * Lists the entries under an smb:// URL. Native errors are thrown to the caller; no answer at
     * all gives an empty list.
     */
    fun listSMBFiles(url: String): List<SMBItem> {
        // A null array from native code becomes an empty list, so callers never get null.
        return SambaLib.list_smb_files(url, null)?.toList() ?: emptyList()
    }

    /**
     * Stores the credentials native code uses for the given smb:// URL. The native call takes them
     * in the order name, login, password, domain.
     */
    fun updateAuthInfo(url: String, workgroup: String, user: String, password: String) {
        // The workgroup goes last, as the domain, although it comes first in this method's
        // parameters.
        SambaLib.update_auth_info(url, user, password, workgroup)
    }
}
