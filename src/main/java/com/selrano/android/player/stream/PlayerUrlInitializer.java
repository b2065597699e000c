/*
 * Zero-argument function that passes its data source to PlayerLib.generate_uri and parses the
 * returned string into a Uri.
 */
package com.selrano.android.player.stream;

import android.net.Uri;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import com.selrano.android.player.PlayerLib;

final class PlayerUrlInitializer extends Lambda<Uri> implements Function0<Uri> {
    final AndroidMediaDataSource dataSource;

    @Override
    public final Uri invoke() {
        // Runs through the lazy delegate in AndroidMediaDataSource, so it runs once per source.
        return Uri.parse(PlayerLib.generate_uri(this.dataSource));
    }

    PlayerUrlInitializer(AndroidMediaDataSource source) {
        // Arity 0 matches Function0.
        super(0);
        this.dataSource = source;
    }
}
