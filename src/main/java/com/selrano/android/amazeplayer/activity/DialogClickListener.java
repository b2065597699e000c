/*
 * Adapts a Kotlin two-argument function into a dialog click listener, passing the dialog and the
 * boxed index of the clicked button.
 */
package com.selrano.android.amazeplayer.activity;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function2;

final class DialogClickListener
        implements DialogInterface.OnClickListener {

    private final Function2 callback;

    DialogClickListener(Function2 callback) {
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.callback.invoke(dialogInterface, Integer.valueOf(which));
    }
}
