/*
 * Plain RecyclerView holder that only wraps its view and binds nothing itself.
 */
package com.selrano.android.amazeplayer.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class ItemViewHolder extends RecyclerView.ViewHolder {

    public ItemViewHolder(View view) {
        super(view);
    }

}
