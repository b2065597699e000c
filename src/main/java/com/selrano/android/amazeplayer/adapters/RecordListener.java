/*
 * Receives the play record whose row was tapped or long-pressed.
 */
package com.selrano.android.amazeplayer.adapters;

import com.selrano.android.amazeplayer.item.PlayRecord;

public interface RecordListener {
    void onRecordClick(PlayRecord playRecord);

    void onRecordLongClick(PlayRecord playRecord);
}
