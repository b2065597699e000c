/*
 * Holds one int constant, iso639, which callers read as a static field.
 */
package com.selrano.android.player;

public final class LanguageRes {
    public static final int iso639 = 2131623936;
}
