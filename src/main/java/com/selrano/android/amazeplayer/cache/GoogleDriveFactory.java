/*
 * Supplies a new GoogleDriveSource to the lazy shared field, so only one instance is built on
 * first access.
 */
package com.selrano.android.amazeplayer.cache;

final class GoogleDriveFactory implements kotlin.jvm.functions.Function0<GoogleDriveSource> {
    public static final GoogleDriveFactory INSTANCE = new GoogleDriveFactory();

    GoogleDriveFactory() {
    }

    @Override
    public final GoogleDriveSource invoke() {
        return new GoogleDriveSource();
    }
}
