/*
 * Shows a list of areas in a RecyclerView, each row with the area's name and a check mark on the
 * row that matched the current area when the adapter was built. Clicks on a row go to a single
 * listener set through setOnItemClickListener, along with the row's view and its Area. With no
 * listener set, clicks do nothing.
 */
package com.obbefen.iot.access.area;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obbefen.iot.access.R;

import java.util.List;

public class AreaAdapter extends RecyclerView.Adapter<AreaAdapter.AreaViewHolder> {
    private Context context ;
    private List<Area> areas ;
    private OnItemClickListener2 clickListener ;
    /**
     * A value of -1 means no row is checked. It stays -1 when currentArea is null or when no area
     * in the list has its id.
     */
    private  int selectedPosition = -1;
    private Area currentArea ;

    public AreaAdapter(Context context, List<Area> areas, Area currentArea) {
        this.context = context ;
        this.areas = areas ;
        this.currentArea = currentArea ;
        if (currentArea != null) {
            // Areas are matched by id rather than by reference, and the first match wins. For
            // example, ids [3, 7, 7] with a current id of 7 give selectedPosition 1.
            for (int i = 0; i < areas.size(); i++) {
                if (areas.get(i).getId() == currentArea.getId()) {
                    selectedPosition = i ;
                    break;
                }
            }
        }
    }

    @NonNull
    @Override
    public AreaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.obbefen_item_area, parent, false);
        return new AreaViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AreaViewHolder holder, int position) {
        Area area =  areas.get(position);
        holder.nameView.setText(area.getName());
        if (selectedPosition == position) {
            holder.checkedView.setImageResource(R.drawable.obbefen_ic_checked);
        } else {
            // Clearing the image is needed because holders are recycled. A holder that last showed
            // the checked row would otherwise keep its mark on an unrelated area.
            holder.checkedView.setImageDrawable(null);
        }
        // The listener captures this position's Area, so a recycled holder reports the area it was
        // last bound to.
        holder.itemView.setOnClickListener(v -> onItemClick(holder, area, v));
    }

    private void onItemClick(AreaViewHolder holder, Area area, View v) {
        if (clickListener != null) {
            clickListener.onItemClick(holder.itemView, area);
        }

    }


    @Override
    public int getItemCount() {
        return areas.size();
    }

    public void setOnItemClickListener(OnItemClickListener2 listener) {
        this.clickListener = listener ;
    }

    public interface  OnItemClickListener2 {
        void onItemClick(View view,  Area area) ;
    }

    static class AreaViewHolder extends RecyclerView.ViewHolder {
        TextView nameView ;
        ImageView checkedView ;
        public AreaViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.area_name) ;
            checkedView = itemView.findViewById(R.id.checked) ;
        }
    }
}
