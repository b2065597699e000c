/*
 * Shared no-op error handler that DropboxSource passes to RxJava subscribe when loading the
 * account name.
 */
package com.selrano.android.amazeplayer.cache;

final class ErrorConsumer implements io.reactivex.functions.Consumer<Throwable> {
    public static final ErrorConsumer instance = new ErrorConsumer();

    // Errors are ignored
    @Override
    public final void accept(Throwable error) {

    }
}
