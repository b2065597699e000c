/*
 * Adapts a two-argument Kotlin listener into a typed callback for FTP directory listings. invoke
 * passes the file list and any error unchanged to the stored completion and returns Unit. The
 * arity of 2 is passed to Lambda's constructor.
 */
package com.selrano.android.amazeplayer.item;

import com.selrano.android.amazeplayer.model.server.ServerFile;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

import java.util.List;

final class FtpListCallback extends Lambda<Unit> implements Function2<List<? extends ServerFile>, Throwable, Unit> {
    final Function2 completion;

    FtpListCallback(Function2 completion) {
        super(2);
        this.completion = completion;
    }

    @Override
    public Unit invoke(List<? extends ServerFile> list, Throwable t) {
        onResult(list, t);
        return Unit.INSTANCE;
    }

    public final void onResult(List<? extends ServerFile> result, Throwable failure) {
        completion.invoke(result, failure);
    }
}
