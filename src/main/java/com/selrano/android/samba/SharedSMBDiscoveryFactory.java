package com.selrano.android.samba;

import c.z.c.a_2;
import c.z.d.k;

/**
 * Singleton factory backing SMBDiscovery's lazy shared instance; each invoke builds a new object.
 */
final class SharedSMBDiscoveryFactory extends k<SMBDiscovery> implements a_2<SMBDiscovery> {
    public static final SharedSMBDiscoveryFactory INSTANCE = new SharedSMBDiscoveryFactory();

    @Override
    public final SMBDiscovery invoke() {
        return new SMBDiscovery();
    }

    SharedSMBDiscoveryFactory() {
        super(0);
    }
}
