package com.selrano.android.amazeplayer.files;

/**
 * Callback for choosing an entry in a FileListFragment, or for cancelling the choice.
 */
public interface SelectionListener {

    void onSelected(FileListFragment fragment,int idx, int type);

    void onCancelled();
}
