/*
 * Shows a list of play records, one row each with its title and URL, and reports taps and long
 * presses on a row to a RecordListener. setRecords copies the given records into the adapter's own
 * list and refreshes every row. The view holder looks up the record at its current adapter
 * position when clicked, so a click always reports the record that sits at that row now.
 */
package com.selrano.android.amazeplayer.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

import com.selrano.android.amazeplayer.R;
import com.selrano.android.amazeplayer.ViewIds;
import com.selrano.android.amazeplayer.item.PlayRecord;

import java.util.ArrayList;
import java.util.List;

public final class RecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private RecordListener listener;
    /**
     * The adapter's own list, changed only by clearing and refilling it in setRecords, so later
     * changes to the caller's list do not reach it.
     */
    private ArrayList<PlayRecord> records = new ArrayList<>();

    @Override
    public int getItemCount() {
        return this.records.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Intrinsics.checkNotNullParameter(viewHolder, "holder");
        // The cast holds because every holder comes from onCreateViewHolder, which only builds
        // RecordViewHolder.
        bindRecord((RecordViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        // Inflated with attachToRoot false, because RecyclerView adds the row view itself.
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_web_record, viewGroup, false);
        Intrinsics.checkNotNullExpressionValue((Object) inflate, "view");
        return new RecordViewHolder(inflate);
    }

    /**
     * Looks up the title and URL views on every bind instead of caching them in the holder.
     */
    private final void bindRecord(RecordViewHolder recordViewHolder, int position) {
        View view = recordViewHolder.itemView;
        Intrinsics.checkNotNullExpressionValue((Object) view, "holder.itemView");
        TextView textView = (TextView) view.findViewById(ViewIds.tvRecordTitle);
        Intrinsics.checkNotNullExpressionValue((Object) textView, "holder.itemView.tvRecordTitle");
        textView.setText(this.records.get(position).getTitle());
        View view2 = recordViewHolder.itemView;
        Intrinsics.checkNotNullExpressionValue((Object) view2, "holder.itemView");
        TextView textView2 = (TextView) view2.findViewById(ViewIds.tvRecordUrl);
        Intrinsics.checkNotNullExpressionValue((Object) textView2, "holder.itemView.tvRecordUrl");
        textView2.setText(this.records.get(position).getUrl());
    }

    public final void setListener(RecordListener recordListener) {
        Intrinsics.checkNotNullParameter(recordListener, "l");
        this.listener = recordListener;
    }

    public final void setRecords(List<PlayRecord> list) {
        Intrinsics.checkNotNullParameter(list, "data");
        this.records.clear();
        this.records.addAll(list);
        notifyDataSetChanged();
    }

    public final class RecordViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        @Override
        public void onClick(View view) {
            int adapterPosition = getAdapterPosition();
            // A position of -1 (no current position) is ignored, and so is a click with no
            // listener set.
            if (adapterPosition > -1) {
                RecordListener listener = RecordAdapter.this.listener;
                if (listener != null) {
                    Object obj = RecordAdapter.this.records.get(adapterPosition);
                    Intrinsics.checkNotNullExpressionValue(obj, "mList[pos]");
                    listener.onRecordClick((PlayRecord) obj);
                }
            }
        }

        @Override
        public boolean onLongClick(View view) {
            int adapterPosition = getAdapterPosition();
            if (adapterPosition > -1) {
                RecordListener listener = RecordAdapter.this.listener;
                if (listener != null) {
                    Object obj = RecordAdapter.this.records.get(adapterPosition);
                    Intrinsics.checkNotNullExpressionValue(obj, "mList[pos]");
                    listener.onRecordLongClick((PlayRecord) obj);
                }
            }
            // Returning true consumes the long press, so no click follows it, even when no
            // listener is set.
            return true;
        }

        public RecordViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "itemView");
            // The holder listens to its own row view, so every row reports clicks without extra
            // wiring at bind time.
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }
    }
}
