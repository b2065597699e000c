package com.selrano.android.amazeplayer.cache;

/**
 * Supplies the lazy singleton for DropboxSource.shared.
 */
final class DropboxFactory implements c.z.c.a_2<DropboxSource> {
    public static final DropboxFactory INSTANCE = new DropboxFactory();

    DropboxFactory() {
    }

    @Override
    public final DropboxSource invoke() {
        return new DropboxSource();
    }
}
