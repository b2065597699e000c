/*
 * RecyclerView adapter listing UPnP devices by friendly name in simple text rows. Devices are
 * added or removed one at a time, and each change rebinds the whole list. Tapping a row posts that
 * device on RxBus under the tag cast_device_selected.
 */
package com.selrano.android.amazeplayer.cast;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.collections.CollectionsKt;

import com.selrano.android.amazeplayer.manager.share.upnp.UPnPDevice;
import com.hwangjr.rxbus.RxBus;

import java.util.ArrayList;

public final class DeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final ArrayList<UPnPDevice> devices = new ArrayList<>();

    public final void addDevice(UPnPDevice device) {
        // Duplicates are not checked, so adding the same device twice lists it twice.
        devices.add(device);
        notifyDataSetChanged();
    }

    public final void removeDevice(UPnPDevice device) {
        // Removes only the first equal entry; a device that is not listed changes nothing, but the
        // list is still redrawn.
        devices.remove(device);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView textView = holder.itemView.findViewById(android.R.id.text1);
        textView.setText(devices.get(position).getFriendlyName());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        return new DeviceViewHolder( view);
    }

    private final class DeviceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public DeviceViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is NO_POSITION (-1) when the row is no longer bound, so getOrNull
            // returns null and nothing is posted.
            UPnPDevice device = CollectionsKt.getOrNull(devices, this.getAdapterPosition());
            if (device != null) {
                RxBus.get().post("cast_device_selected", device);
            }
        }
    }
}
