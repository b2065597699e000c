package com.selrano.android.amazeplayer.files;

/**
 * Callback for choosing an entry in a FileListFragment, or for cancelling the choice. A change of
 * the shown folder is reported too; by default nothing is done with it.
 */
public interface SelectionListener {

    void onSelected(FileListFragment fragment,int selectedCount, int selectedVideoCount);

    void onCancelled();

    default void onFolderChanged() {
    }
}
