/*
 * Bridges native SMB discovery to a Kotlin function. start stores the handler and registers this
 * object with SambaLib; native code then reports devices to onDeviceChanged, which forwards them
 * to the stored handler. stop clears the handler before stopping native discovery, so events that
 * arrive in between are dropped. Companion.getShared returns one lazily created instance built by
 * SharedSMBDiscoveryFactory, though the implicit public constructor still allows other instances.
 */
package com.selrano.android.samba;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class SMBDiscovery implements SMBDeviceHandler{
    private Function2<? super SMBDevice, ? super Boolean, Unit> handler = null;

    @Override
    public void onDeviceChanged(SMBDevice device, boolean online) {
        Function2<? super SMBDevice, ? super Boolean, Unit> handler;
        Intrinsics.checkNotNullParameter(device, "device");
        handler = this.handler;
        // Before start or after stop the handler is null and the event is ignored.
        if (handler != null) {
            handler.invoke(device, online);
        }
    }

    public final void start(Function2<? super SMBDevice, ? super Boolean, Unit> handler){
        Intrinsics.checkNotNullParameter(handler, "handler");
        // The handler is set before native discovery starts, so the first event already has a
        // target; a second start replaces the earlier handler.
        this.handler = handler;
        SambaLib.smb_start_discovery(this);
    }

    public final void stop(){
        // Cleared first so no event reaches the old handler while native discovery shuts down.
        this.handler = null;
        SambaLib.smb_stop_discovery();
    }

    public static final class Companion {
        static final KProperty[] $$delegatedProperties;

        static {
            PropertyReference1Impl sharedProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(Companion.class), "shared", "getShared()Lcom/selrano/android/samba/SMBDiscovery;");
            Reflection.property1(sharedProperty);
            $$delegatedProperties = new KProperty[]{sharedProperty};
        }

        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        public static final SMBDiscovery getShared() {
            Lazy lazy = SMBDiscovery.shared$delegate;
            Companion companion = SMBDiscovery.Companion;
            KProperty property = $$delegatedProperties[0];
            // LazyKt.lazy without a mode is synchronized, so concurrent first calls still share
            // one instance.
            return (SMBDiscovery)lazy.getValue();
        }
    }

    public static final Companion Companion;

    private static final Lazy shared$delegate;

    static {
        Companion = new Companion(null);
        shared$delegate = LazyKt.lazy(SharedSMBDiscoveryFactory.INSTANCE);
    }
}
