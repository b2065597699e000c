/*
 * Holds a subtitle's file name, size, download link and language name as an immutable value.
 * equals, hashCode and toString all cover all four fields, so two instances with matching fields
 * act as the same key in hash-based collections.
 */
package com.selrano.android.amazeplayer.files;

import kotlin.jvm.internal.Intrinsics;

public final class SubtitleData {
    private final String downloadLink;
    private final String fileName;
    private final String languageName;
    private final long size;

    /**
     * Kotlin's parameter checks throw on a null file name, link or language before any field is
     * set, so a constructed instance never holds a null string.
     */
    public SubtitleData(String fileName, long size, String downloadLink, String languageName) {
        Intrinsics.checkParameterIsNotNull(fileName, "fileName");
        Intrinsics.checkParameterIsNotNull(downloadLink, "downloadLink");
        Intrinsics.checkParameterIsNotNull(languageName, "languageName");
        this.fileName = fileName;
        this.size = size;
        this.downloadLink = downloadLink;
        this.languageName = languageName;
    }

    public final String getDownloadLink() {
        return this.downloadLink;
    }

    public final String getFileName() {
        return this.fileName;
    }

    public final String getLanguageName() {
        return this.languageName;
    }

    public final long getSize() {
        return this.size;
    }

    @Override
    public boolean equals(Object obj) {
        // The same reference returns true at once; otherwise the other object must be a
        // SubtitleData whose name, size, link and language all match.
        if (this != obj) {
            if (obj instanceof SubtitleData) {
                SubtitleData subtitleData = (SubtitleData) obj;
                if (Intrinsics.areEqual((Object) this.fileName, (Object) subtitleData.fileName)) {
                    boolean sameSize = this.size == subtitleData.size;
                    if (sameSize && Intrinsics.areEqual((Object) this.downloadLink, (Object) subtitleData.downloadLink) && Intrinsics.areEqual((Object) this.languageName, (Object) subtitleData.languageName)) {
                        return true;
                    }
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        String name = this.fileName;
        int languageHash = 0;
        long length = this.size;
        // Fields are folded in order with multiplier 31, and the long size is reduced to an int by
        // XORing its high and low halves. For example, size 5 contributes 5, so a name hash h
        // gives (h*31+5)*31 before the link hash is added.
        int result = (((name != null ? name.hashCode() : 0) * 31) + (int) (length ^ (length >>> 32))) * 31;
        String link = this.downloadLink;
        int withLink = (result + (link != null ? link.hashCode() : 0)) * 31;
        String language = this.languageName;
        if (language != null) {
            languageHash = language.hashCode();
        }
        return withLink + languageHash;
    }

    @Override
    public String toString() {
        return "SubtitleData(fileName=" + this.fileName + ", size=" + this.size + ", downloadLink=" + this.downloadLink + ", languageName=" + this.languageName + ")";
    }
}
