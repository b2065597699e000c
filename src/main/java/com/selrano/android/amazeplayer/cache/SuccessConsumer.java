package com.selrano.android.amazeplayer.cache;

import c.r;

/**
 * Handles success from the account-name load; it does nothing.
 */
final class SuccessConsumer implements b.b.p.d_2<r> {
    public static final SuccessConsumer instance = new SuccessConsumer();

    // The emitted value is ignored
    @Override
    public final void accept(r unit) {

    }
}
