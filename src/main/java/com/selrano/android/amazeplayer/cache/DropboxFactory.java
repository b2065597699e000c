/*
 * Creates the one DropboxSource that DropboxSource's lazy shared field hands out on first access.
 */
package com.selrano.android.amazeplayer.cache;

final class DropboxFactory implements kotlin.jvm.functions.Function0<DropboxSource> {
    public static final DropboxFactory INSTANCE = new DropboxFactory();

    DropboxFactory() {
    }

    @Override
    public final DropboxSource invoke() {
        return new DropboxSource();
    }
}
