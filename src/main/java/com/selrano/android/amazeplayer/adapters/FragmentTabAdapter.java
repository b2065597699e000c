/*
 * Feeds a ViewPager with a replaceable list of FileListFragment pages and titles each tab with the
 * identifier of its fragment's manager. setFragments swaps the list and notifies the pager, which
 * then rebuilds its pages from the new list.
 */
package com.selrano.android.amazeplayer.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import com.selrano.android.amazeplayer.files.FileListFragment;

import java.util.List;

public final class FragmentTabAdapter extends FragmentPagerAdapter {
    /**
     * Starts empty, so the pager shows no pages until setFragments is called.
     */
    private List<? extends FileListFragment> fragments = CollectionsKt.emptyList();

    @Override
    public int getCount() {
        return this.fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // FragmentPagerAdapter tags each fragment in the FragmentManager by this id, so a new
        // fragment object usually gets a new id and is added fresh rather than matched to an old
        // tag.
        return (long) this.fragments.get(position).hashCode();
    }

    @Override
    public int getItemPosition(Object obj) {
        Intrinsics.checkNotNullParameter(obj, "obj");
        // Every page is treated as gone after notifyDataSetChanged, so a new
        // fragment list always rebuilds the pages.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.fragments.get(position).getManager().getIdentifier();
    }

    public final void setFragments(List<? extends FileListFragment> list) {
        Intrinsics.checkNotNullParameter(list, "fragments");
        this.fragments = list;
        notifyDataSetChanged();
    }

    public FragmentTabAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
        Intrinsics.checkNotNullParameter(fragmentManager, "fm");
    }
}
