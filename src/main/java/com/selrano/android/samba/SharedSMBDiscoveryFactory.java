/*
 * Zero-argument function that creates an SMBDiscovery; its INSTANCE feeds the lazy delegate behind
 * SMBDiscovery.Companion.getShared.
 */
package com.selrano.android.samba;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class SharedSMBDiscoveryFactory extends Lambda<SMBDiscovery> implements Function0<SMBDiscovery> {
    public static final SharedSMBDiscoveryFactory INSTANCE = new SharedSMBDiscoveryFactory();

    @Override
    public final SMBDiscovery invoke() {
        // Each call builds a new instance; the single shared one comes from the lazy delegate
        // calling this only once.
        return new SMBDiscovery();
    }

    SharedSMBDiscoveryFactory() {
        super(0);
    }
}
