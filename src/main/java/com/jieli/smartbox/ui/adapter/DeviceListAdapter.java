/*
 * Shows Bluetooth devices by name in a RecyclerView and tracks one selected index for
 * highlighting. Clicks are reported through OnItemClickListener, while the owner decides the
 * selection through setSelect. getSelectDevice reads the device at that index with bounds checks.
 */
package com.jieli.smartbox.ui.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jieli.smartbox.R;

import java.util.List;

public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.Holder> {
    private OnItemClickListener onItemClickListener;
    private List<BluetoothDevice> devices;
    private LayoutInflater inflater;
    /**
     * Starts at 0, so the first device is highlighted until setSelect changes it. The index is not
     * reset when setDevices swaps the list.
     */
    private int select = 0;

    public DeviceListAdapter(List<BluetoothDevice> list, Context context) {
        this.devices = list;
        inflater = LayoutInflater.from(context);
    }

    public void setSelect(int index) {
        select = index;
        // Redraws every row, because both the old and the new selected row must change state.
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.item_device, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        holder.name.setText(devices.get(position).getName());
        // The selected row's TextView gets the selected state, which its layout can style.
        holder.name.setSelected(position == select);
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The listener receives the position captured at bind time together with that
                    // device.
                    onItemClickListener.onItemClick(position, devices.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setDevices(List<BluetoothDevice> devices) {
        this.devices = devices;
        notifyDataSetChanged();
    }

    public BluetoothDevice getSelectDevice() {
        // Returns null for a null or empty list, or an index outside it. For example, select 3
        // with two devices gives null.
        return
                devices != null && devices.size() > 0
                        && select < devices.size()
                        && select > -1
                        ? devices.get(select)
                        : null;
    }

    static class Holder extends RecyclerView.ViewHolder {
        TextView name;

        public Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_device_name);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, BluetoothDevice device);
    }
}
