/*
 * Binds each Device2 in a list shared with its owner to a grid item that shows the device name and
 * a state label. Devices in state 1 use the primary text colour and all others use the secondary
 * one. The label comes from the same key/value state arrays that the activity uses. Taps are
 * passed on, together with the device, to the optional listener set through
 * setOnItemClickListener.
 */
package com.obbefen.iot.access.device;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obbefen.iot.access.R;

import java.util.List;

class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.DeviceViewHolder> {

    private final int[] stateKeys;
    private final String[] stateValues;
    private Context context;


    /**
     * The owner's list is kept without copying, so binding and getItemCount always read its
     * current contents and the owner must notify after changes.
     */
    private List<Device2> devices;
    private OnItemClickListener2 onItemClickListener;
    private Resources resources;

    public DeviceAdapter(Context context, List<Device2> devices) {
        this.context = context;
        this.devices = devices;
        this.resources = context.getResources();
        stateKeys = resources.getIntArray(R.array.obbefen_device_state_keys);
        stateValues = resources.getStringArray(R.array.obbefen_device_state_values);
    }

    @NonNull
    @Override
    public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.obbefen_item_access_device, parent, false);
        return new DeviceViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceViewHolder holder, int position) {

        Device2 device = devices.get(position);
        String name = device.getName();
        int state = device.getState();

        holder.nameView.setText(name);
        // State 1 is the same state the activity treats as unlockable.
        int color = state == 1 ? resources.getColor(R.color.obbefen_primary_text_color)
                : resources.getColor(R.color.obbefen_secondary_text_color);
        holder.nameView.setTextColor(color);
        setStateText(holder.stateView, state);
        // A new listener is set on every bind and captures this position's device, so a recycled
        // holder reports the device it currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so one set after binding still receives
                // clicks.
                if (null != onItemClickListener) {
                    onItemClickListener.onItemClick(holder.itemView, device);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    public void setOnItemClickListener(OnItemClickListener2 onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    static class DeviceViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        TextView stateView;

        public DeviceViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.access_device_name);
            stateView = itemView.findViewById(R.id.access_device_state);
        }
    }


    /**
     * Finds the first index whose key equals the state; for example, with keys [1, 2, 3] and state
     * 2, index 1 selects stateValues[1].
     */
    private void setStateText(TextView stateView, int state) {
        int index = -1;
        for (int i = 0; i < stateKeys.length; i++) {
            if (stateKeys[i] == state) {
                index = i;
                break;
            }
        }
        // Unknown states clear the text
        if (index == -1) {
            stateView.setText("");
            return;
        }
        stateView.setText(stateValues[index]);
    }

    public interface OnItemClickListener2 {
        void onItemClick(View v, Device2 device);
    }
}
