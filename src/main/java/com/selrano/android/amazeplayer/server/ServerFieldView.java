/*
 * Binds one server form row (a title TextView and a value EditText in itemView) to a ServerField.
 * The constructor sets the label, the input type, the enabled look, the hint and the starting text
 * in one pass. getValue later reads the edited text back from the same view.
 */
package com.selrano.android.amazeplayer.server;

import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;

import common.utils.core.app.AppContextHolder;

import com.selrano.android.amazeplayer.R;
import com.selrano.android.amazeplayer.ViewIds;

public final class ServerFieldView {
    /**
     * The row's root view; both the constructor and getValue look the EditText up by id inside it.
     */
    private final View itemView;
    private final ServerField type;

    public final ServerField getType() {
        return this.type;
    }

    /**
     * A blank value returns null, so "   " gives null. Other text is returned untrimmed, so " a "
     * stays " a ".
     */
    public final String getValue() {
        EditText valueView = (EditText)this.itemView.findViewById(ViewIds.etValue);
        Intrinsics.checkNotNullExpressionValue(valueView, "this.itemView.etValue");
        String value = valueView.getText().toString();
        return StringsKt.isBlank((CharSequence)value) ? null : value;
    }

    public ServerFieldView(View itemView, ServerField type, String value, String hint, boolean enabled) {
        Intrinsics.checkNotNullParameter(itemView, "itemView");
        Intrinsics.checkNotNullParameter(type, "type");
        this.itemView = itemView;
        this.type = type;

        TextView titleView = (TextView)itemView.findViewById(ViewIds.tvTitle);
        Intrinsics.checkNotNullExpressionValue(titleView, "itemView.tvTitle");
        titleView.setText(this.type.getLabel());
        EditText valueView = (EditText)itemView.findViewById(ViewIds.etValue);
        Intrinsics.checkNotNullExpressionValue(valueView, "itemView.etValue");
        // The original input type is saved before any change, so the password branch can combine
        // it with the password variation.
        int inputType = valueView.getInputType();
        if (this.type == ServerField.port) {
            valueView = (EditText)itemView.findViewById(ViewIds.etValue);
            Intrinsics.checkNotNullExpressionValue(valueView, "itemView.etValue");
            // Port accepts digits only. Since no type is both port and password, the two branches
            // never both apply.
            valueView.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        if (this.type == ServerField.password) {
            valueView = (EditText)itemView.findViewById(ViewIds.etValue);
            Intrinsics.checkNotNullExpressionValue(valueView, "itemView.etValue");
            // The password variation is OR-ed onto the original type, keeping its class bits.
            valueView.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | inputType);
        }

        valueView = (EditText)itemView.findViewById(ViewIds.etValue);
        Intrinsics.checkNotNullExpressionValue(valueView, "itemView.etValue");
        // A disabled row is drawn at half opacity.
        valueView.setAlpha(enabled ? 1.0F : 0.5F);

        valueView = (EditText)itemView.findViewById(ViewIds.etValue);
        Intrinsics.checkNotNullExpressionValue(valueView, "itemView.etValue");
        // The protol field stays read-only even when the row is enabled, though it still shows
        // full opacity.
        valueView.setEnabled(enabled && this.type != ServerField.protol);

        valueView = (EditText)itemView.findViewById(ViewIds.etValue);
        Intrinsics.checkNotNullExpressionValue(valueView, "itemView.etValue");
        // With no hint given, the field shows the localized "optional" string.
        valueView.setHint(hint == null ? AppContextHolder.getApp(this).getString(R.string.optional) : hint);

        ((EditText)itemView.findViewById(ViewIds.etValue)).setText(value);
    }
}
