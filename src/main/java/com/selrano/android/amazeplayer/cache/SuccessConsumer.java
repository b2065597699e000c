/*
 * Shared no-op success handler, paired with ErrorConsumer in DropboxSource's account-name
 * subscription.
 */
package com.selrano.android.amazeplayer.cache;

import kotlin.Unit;

final class SuccessConsumer implements io.reactivex.functions.Consumer<Unit> {
    public static final SuccessConsumer instance = new SuccessConsumer();

    // The emitted value is ignored
    @Override
    public final void accept(Unit unit) {

    }
}
