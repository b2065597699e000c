package com.selrano.android.player;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Destroys the native player and then releases the shared event dispatcher.
 */
final class DestroyPlayerAction extends Lambda implements Function0 {
    final long object;

    DestroyPlayerAction(long object) {
        super(0);
        this.object = object;
    }

    @Override
    public Object invoke() {
        destroyPlayer();
        return Unit.INSTANCE;
    }

    /**
     * Destroy runs before the dispatcher is released. The handle is invalid after this call.
     */
    public final void destroyPlayer() {
        PlayerLib.destroy(object);
        EventDispatcher.Companion.getInstance().release();
    }
}
