/*
 * Adapts a Gson JsonObject into a two-argument Kotlin function, so encoders can write each string
 * property with one invoke call.
 */
package com.selrano.android.amazeplayer.manager.share.samba;

import com.google.gson.JsonObject;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

// Writes a string property to the coder, storing null for null or blank values
final class CoderWriter extends Lambda<Unit> implements Function2<String, String, Unit> {

    final JsonObject coder;

    CoderWriter(JsonObject coder) {
        super(2);
        this.coder = coder;
    }

    public final void write(String keyPath, String jsonValue) {
        // Blank means empty or whitespace only, so "  " is stored the same way as null. Gson's
        // addProperty stores a null value as JsonNull.
        this.coder.addProperty(keyPath, jsonValue == null || StringsKt.isBlank((CharSequence) jsonValue) ? null : jsonValue);
    }

    @Override
    public Unit invoke(String key, String value) {
        write(key, value);
        return Unit.INSTANCE;
    }
}
