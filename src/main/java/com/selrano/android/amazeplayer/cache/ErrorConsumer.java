package com.selrano.android.amazeplayer.cache;

/**
 * Handles errors from the account-name load by dropping them.
 */
final class ErrorConsumer implements b.b.p.d_2<Throwable> {
    public static final ErrorConsumer instance = new ErrorConsumer();

    // Errors are ignored
    @Override
    public final void accept(Throwable error) {

    }
}
