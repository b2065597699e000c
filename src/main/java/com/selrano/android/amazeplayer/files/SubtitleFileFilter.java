/*
 * FileFilter singleton used to list a folder for the subtitle picker: hidden entries are dropped,
 * every visible directory is kept so the user can descend into it, and plain files pass only when
 * ViewUtils.isSubtitleFile accepts their name.
 */
package com.selrano.android.amazeplayer.files;

import com.selrano.android.amazeplayer.util.ViewUtils;

import java.io.File;
import java.io.FileFilter;

import kotlin.jvm.internal.Intrinsics;

final class SubtitleFileFilter implements FileFilter {
    public static final SubtitleFileFilter INSTANCE = new SubtitleFileFilter();

    SubtitleFileFilter() {
    }

    @Override
    public final boolean accept(File file) {
        Intrinsics.checkExpressionValueIsNotNull(file, "subFile");
        if (file.isHidden()) {
            return false;
        }
        if (file.isDirectory()) {
            return true;
        }
        String name = file.getName();
        Intrinsics.checkExpressionValueIsNotNull(name, "subFile.name");
        return ViewUtils.isSubtitleFile(name);
    }
}
