package com.selrano.android.samba;

import c.c0.g_2;
import c.e_2;
import c.f_2;
import c.r;
import c.z.c.c_2;
import c.z.d.j;
import c.z.d.m;
import c.z.d.q;

/**
 * Relays native discovery events to a Kotlin-style handler; one handler at a time, and start
 * replaces any earlier one.
 */
public final class SMBDiscovery implements SMBDeviceHandler{
    private c_2<? super SMBDevice, ? super Boolean, r> handler = null;

    @Override
    public void onDeviceChanged(SMBDevice device, boolean online) {
        c_2<? super SMBDevice, ? super Boolean, r> handler;
        j.b(device, "device");
        handler = this.handler;
        // Events arriving after stop() find a null handler and are dropped.
        if (handler != null) {
            handler.invoke(device, online);
        }
    }

    /**
     * The handler is stored before native discovery starts, so the first callback already has a
     * target.
     */
    public final void start(c_2<? super SMBDevice, ? super Boolean, r> handler){
        j.b(handler, "handler");
        this.handler = handler;
        SambaLib.smb_start_discovery(this);
    }

    public final void stop(){
        this.handler = null;
        SambaLib.smb_stop_discovery();
    }

    public static final class Companion {
        static final g_2[] $$delegatedProperties;

        static {
            m sharedProperty = new m(q.a(Companion.class), "shared", "getShared()Lcom/selrano/android/samba/SMBDiscovery;");
            q.a(sharedProperty);
            $$delegatedProperties = new g_2[]{sharedProperty};
        }

        private Companion() {
        }

        public Companion(c.z.d.g_2 marker) {
            this();
        }

        /**
         * Returns the process-wide instance, created on first access.
         */
        public final SMBDiscovery getShared() {
            e_2 lazy = SMBDiscovery.shared$delegate;
            Companion companion = SMBDiscovery.Companion;
            g_2 property = $$delegatedProperties[0];
            return (SMBDiscovery)lazy.getValue();
        }
    }

    public static final Companion Companion;

    private static final e_2 shared$delegate;

    static {
        Companion = new Companion(null);
        shared$delegate = f_2.a(SharedSMBDiscoveryFactory.INSTANCE);
    }
}
