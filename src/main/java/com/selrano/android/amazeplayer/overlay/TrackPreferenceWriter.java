/*
 * Puts one fixed key and value into whatever ContentValues it is given. StreamListPanel builds one
 * per track choice and passes it to PlayerDao.updateVideo to fill the values for that update.
 */
package com.selrano.android.amazeplayer.overlay;

import android.content.ContentValues;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class TrackPreferenceWriter extends Lambda implements Function1 {
    final String key;
    final String value;

    TrackPreferenceWriter(String str, String str2) {
        super(1);
        this.key = str;
        this.value = str2;
    }

    public final void putValue(@NotNull ContentValues contentValues) {
        Intrinsics.checkParameterIsNotNull(contentValues, "it");
        contentValues.put(this.key, this.value);
    }

    /**
     * Returning Unit satisfies the Function1 contract.
     */
    public Object invoke(Object obj) {
        putValue((ContentValues) obj);
        return Unit.INSTANCE;
    }
}
