/*
 * Flattens a sectioned data source into one RecyclerView list and adds section headers and row
 * click handling around it. Every count, view type and bind goes through the DataSource, and
 * getIndexPathForPosition turns each flat position into a section and an index inside it. When
 * attached, the adapter installs a lazily built HeaderDecoration and an ItemTouchHandler and keeps
 * the RecyclerView, which the row click listener needs to find the clicked holder. Detaching
 * removes both and clears that reference. The dataSource must be assigned before the RecyclerView
 * asks for counts or views, because every accessor throws while it is unset.
 */
package com.selrano.android.amazeplayer.adapters;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import common.utils.core.app.AppContextHolder;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import java.util.List;

public class GroupedAdapter<GroupedViewHolder extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<GroupedViewHolder> {
    /**
     * Bind and view-type calls take an IndexPath, so an implementation works in sections and rows
     * and never sees the flat adapter position.
     */
    public interface DataSource<GroupedViewHolder> {
        GroupedViewHolder createViewHolder(int viewType, ViewGroup viewGroup);

        void bindViewHolder(GroupedViewHolder holder, IndexPath indexPath, List<Object> payloads);

        int getSectionCount();

        int getItemCountInSection(int section);

        /**
         * Read both when reserving space and when drawing; zero or less means the section gets no
         * header space and no header view.
         */
        int getHeaderHeight(int section, RecyclerView recyclerView);

        /**
         * Called each time offsets are computed for a section's first row; a null return leaves no
         * new header view cached for that section.
         */
        View createHeaderView(int section, RecyclerView recyclerView);

        int getItemViewType(IndexPath indexPath);

        /**
         * Static fallbacks an implementation can delegate to: a single section, and view type 0
         * for every row.
         */
        final class DataSourceDefaults {
            public static <GroupedViewHolder> int getDefaultSectionCount(DataSource<GroupedViewHolder> dataSource) {
                return 1;
            }

            public static <GroupedViewHolder> int getDefaultItemViewType(DataSource<GroupedViewHolder> dataSource, IndexPath indexPath) {
                Intrinsics.checkNotNullParameter(indexPath, "indexPath");
                return 0;
            }
        }
    }

    /**
     * Throws while no data source has been assigned, so HeaderDecoration can only use it after
     * setup.
     */
    public final DataSource<GroupedViewHolder> getDataSource() {
        DataSource<GroupedViewHolder> dataSource = this.dataSource;
        if (dataSource != null) {
            return dataSource;
        }
        Intrinsics.throwUninitializedPropertyAccessException("dataSource");
        throw null;
    }

    public final void setDataSource(DataSource<GroupedViewHolder> dataSource) {
        Intrinsics.checkNotNullParameter(dataSource, "<set-?>");
        this.dataSource = dataSource;
    }

    public interface OnItemClickListener {
        void onItemClick(IndexPath indexPath, RecyclerView.ViewHolder viewHolder);
    }

    public final OnItemClickListener getItemClickListener() {
        return this.itemClickListener;
    }

    /**
     * A null listener is allowed; row clicks are then dropped.
     */
    public final void setItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    /**
     * View types come from the data source per IndexPath, so different sections can use different
     * row layouts.
     */
    @Override
    public int getItemViewType(int position) {
        DataSource<GroupedViewHolder> dataSource = this.dataSource;
        if (dataSource != null) {
            return dataSource.getItemViewType(getIndexPathForPosition(position));
        }
        Intrinsics.throwUninitializedPropertyAccessException("dataSource");
        throw null;
    }

    /**
     * Sums getItemCountInSection over all sections; for example, sections of 3, 0 and 2 rows give
     * 5.
     */
    @Override
    public int getItemCount() {
        DataSource<GroupedViewHolder> dataSource = this.dataSource;
        if (dataSource != null) {
            int sectionCount = dataSource.getSectionCount();
            int total = 0;
            for (int section = 0; section < sectionCount; section++) {
                DataSource<GroupedViewHolder> dataSource2 = this.dataSource;
                if (dataSource2 != null) {
                    total += dataSource2.getItemCountInSection(section);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("dataSource");
                    throw null;
                }
            }
            // An empty data source still reports a single item
            if (total == 0) {
                return 1;
            }
            return total;
        }
        Intrinsics.throwUninitializedPropertyAccessException("dataSource");
        throw null;
    }

    /**
     * The shared clickListener is set on every holder's item view here, which replaces any click
     * listener the data source put on itemView.
     */
    @Override
    public GroupedViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        DataSource<GroupedViewHolder> dataSource = this.dataSource;
        if (dataSource != null) {
            GroupedViewHolder createViewHolder = dataSource.createViewHolder(viewType, viewGroup);
            createViewHolder.itemView.setOnClickListener(this.clickListener);
            return createViewHolder;
        }
        Intrinsics.throwUninitializedPropertyAccessException("dataSource");
        throw null;
    }

    /**
     * RecyclerView binds through this payload overload and passes an empty list for a full rebind;
     * the data source receives the list unchanged.
     */
    @Override
    public void onBindViewHolder(GroupedViewHolder holder, int position, List<Object> list) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        Intrinsics.checkNotNullParameter(list, "payloads");
        DataSource<GroupedViewHolder> dataSource = this.dataSource;
        if (dataSource != null) {
            dataSource.bindViewHolder(holder, getIndexPathForPosition(position), list);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("dataSource");
            throw null;
        }
    }

    /**
     * The decoration comes from the lazy delegate and is the same single instance each time, so
     * onDetachedFromRecyclerView can remove exactly what is added here.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
        super.onAttachedToRecyclerView(recyclerView);
        recyclerView.addItemDecoration(getHeaderDecoration());
        recyclerView.addOnItemTouchListener(this.touchHandler);
        // Kept for the row click listener, which resolves clicked views through
        // getChildViewHolder.
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
        super.onDetachedFromRecyclerView(recyclerView);
        recyclerView.removeItemDecoration(getHeaderDecoration());
        recyclerView.removeOnItemTouchListener(this.touchHandler);
        // With the reference cleared, later row clicks do nothing.
        this.recyclerView = null;
    }

    /**
     * This form passes null payloads, so bindViewHolder must handle a null list as well as an
     * empty one.
     */
    @Override
    public void onBindViewHolder(GroupedViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        DataSource<GroupedViewHolder> dataSource = this.dataSource;
        if (dataSource != null) {
            dataSource.bindViewHolder(holder, getIndexPathForPosition(position), (List) null);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("dataSource");
            throw null;
        }
    }

    // Walks the sections to turn a flat adapter position into a section and an index inside it
    public final IndexPath getIndexPathForPosition(int position) {
        DataSource<GroupedViewHolder> dataSource = this.dataSource;
        if (dataSource != null) {
            int sectionCount = dataSource.getSectionCount();
            int index = position;
            int section = 0;
            for (int sectionIndex = 0; sectionIndex < sectionCount; sectionIndex++) {
                DataSource<GroupedViewHolder> dataSource2 = this.dataSource;
                if (dataSource2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("dataSource");
                    throw null;
                }
                int itemCount = dataSource2.getItemCountInSection(sectionIndex);
                // Example with sections of 3 and 2 rows: position 4 fails in section 0 (4 >= 3, so
                // index becomes 1), then stops in section 1 and gives IndexPath(1, 1, 4).
                if (index < itemCount) {
                    return new IndexPath(sectionIndex, index, position);
                } else {
                    index -= itemCount;
                    section = sectionIndex;
                }
            }
            // Reached when the position lies past every row. The result keeps the last section and
            // the leftover index, so the placeholder row of an empty source maps to
            // IndexPath(sectionCount - 1, 0, 0), or to (0, 0, 0) when there are no sections.
            return new IndexPath(section, index, position);
        }
        Intrinsics.throwUninitializedPropertyAccessException("dataSource");
        throw null;
    }

    /**
     * Returns the one HeaderDecoration instance, which is built on first use.
     */
    private final HeaderDecoration getHeaderDecoration() {
        KProperty property = $$delegatedProperties[0];
        return (HeaderDecoration) this.headerDecoration.getValue();
    }

    /**
     * Builds the lazy decoration factory, the touch handler and the shared row click listener;
     * none of them read the data source until layout or touch events arrive.
     */
    public GroupedAdapter() {
        final class HeaderDecorationFactory extends Lambda<HeaderDecoration> implements Function0<HeaderDecoration> {
            HeaderDecorationFactory() {
                super(0);
            }

            @Override
            public final HeaderDecoration invoke() {
                return new HeaderDecoration(GroupedAdapter.this);
            }
        }
        this.headerDecoration = LazyKt.lazy(new HeaderDecorationFactory());
        this.touchHandler = new ItemTouchHandler();
        this.clickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                RecyclerView recyclerView = GroupedAdapter.this.recyclerView;
                if (recyclerView != null) {
                    RecyclerView.ViewHolder childViewHolder = recyclerView.getChildViewHolder(view);
                    if (childViewHolder != null) {
                        int adapterPosition = childViewHolder.getAdapterPosition();
                        // -1 means the holder has no current adapter position, as during pending
                        // adapter updates or removal, and such clicks are dropped.
                        if (adapterPosition != -1) {
                            IndexPath indexPathForPosition = GroupedAdapter.this.getIndexPathForPosition(adapterPosition);
                            OnItemClickListener itemClickListener = GroupedAdapter.this.getItemClickListener();
                            if (itemClickListener != null) {
                                itemClickListener.onItemClick(indexPathForPosition, childViewHolder);
                            }
                        }
                    }
                }
            }
        };
    }

    /**
     * Lets taps reach the headers. Headers are only drawn onto the canvas, not added as child
     * views, so they cannot receive touches themselves.
     */
    private final class ItemTouchHandler extends RecyclerView.SimpleOnItemTouchListener {
        /**
         * A single tap on a drawn header rectangle calls performClick on that section's cached
         * header view and consumes the tap.
         */
        private final GestureDetector gestureDetector = new GestureDetector(AppContextHolder.getApp(this), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {
                Intrinsics.checkNotNullParameter(motionEvent, "e");
                View findHeaderViewAt = ItemTouchHandler.this.getHeaderDecoration().findHeaderViewAt(motionEvent);
                if (findHeaderViewAt != null) {
                    findHeaderViewAt.performClick();
                    return true;
                }
                return false;
            }
        });

        private final HeaderDecoration getHeaderDecoration() {
            return GroupedAdapter.this.getHeaderDecoration();
        }

        public ItemTouchHandler() {
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
            Intrinsics.checkNotNullParameter(recyclerView, "view");
            Intrinsics.checkNotNullParameter(motionEvent, "e");
            if (this.gestureDetector.onTouchEvent(motionEvent)) {
                return true;
            }
            IndexPath indexPath = null;
            if (motionEvent.getAction() != 0) {
                return false;
            }
            IndexPath findIndexPathAt = getHeaderDecoration().findIndexPathAt((int) motionEvent.getX(), (int) motionEvent.getY());
            if (!(findIndexPathAt == null || findIndexPathAt.getPosition() == -1)) {
                indexPath = findIndexPathAt;
            }
            if (indexPath != null) {
                return true;
            }
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
            // The rest of an intercepted gesture comes here, so its tap-up reaches the header.
            this.gestureDetector.onTouchEvent(motionEvent);
        }
    }

    private RecyclerView recyclerView;
    static final KProperty[] $$delegatedProperties;
    private final View.OnClickListener clickListener;
    /**
     * Public, and also reachable through getDataSource and setDataSource; it has to be set before
     * the adapter is used.
     */
    public DataSource<GroupedViewHolder> dataSource;
    /**
     * Holds the HeaderDecoration delegate until its first access.
     */
    private final Lazy headerDecoration;
    private OnItemClickListener itemClickListener;
    private final GroupedAdapter<GroupedViewHolder>.ItemTouchHandler touchHandler;

    static {
        PropertyReference1Impl property = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(GroupedAdapter.class), "mHeaderDecoration", "getMHeaderDecoration()Lcom/selrano/android/amazeplayer/adapters/GroupedHeaderDecoration;");
        Reflection.property1(property);
        $$delegatedProperties = new KProperty[]{property};
    }

}
