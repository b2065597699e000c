/*
 * Callback that receives an SMB device and whether it came online or went offline.
 */
package com.selrano.android.samba;

public interface SMBDeviceHandler {

    void onDeviceChanged(SMBDevice device, boolean online);
}
