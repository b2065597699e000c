/*
 * A zero-argument function holding a native player handle; invoking it destroys that player and
 * then releases the shared EventDispatcher instance.
 */
package com.selrano.android.player;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class DestroyPlayerAction extends Lambda implements Function0 {
    /**
     * This handle is passed unchanged to PlayerLib.destroy.
     */
    final long handle;

    DestroyPlayerAction(long handle) {
        super(0);
        this.handle = handle;
    }

    @Override
    public Object invoke() {
        destroyPlayer();
        return Unit.INSTANCE;
    }

    public final void destroyPlayer() {
        PlayerLib.destroy(handle);
        EventDispatcher.Companion.getInstance().release();
    }
}
