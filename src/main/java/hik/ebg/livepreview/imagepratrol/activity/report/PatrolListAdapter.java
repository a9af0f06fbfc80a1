/*
 * Binds patrol records to rows showing a status label, report name, patrol time and person names.
 * setData replaces the list or, for later pages, appends to it. getData hands the same list back
 * to PatrolListFragment, which uses it for load-more counting and item clicks.
 */
package hik.ebg.livepreview.imagepratrol.activity.report;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import hik.ebg.livepreview.R;
import hik.ebg.livepreview.imagepratrol.data.PatrolListResponse;

import java.util.List;

/**
 * 巡查记录列表
 */
public class PatrolListAdapter extends RecyclerView.Adapter<PatrolListAdapter.ViewHolder> {

    /**
     * Holds the caller's list itself, not a copy, so appended pages go into that list; null until
     * the first setData.
     */
    private List<PatrolListResponse.ListBean> mData;

    /**
     * With add true and a list present, the new rows are appended; otherwise the given list
     * replaces the current one. Example: 20 rows followed by an add of 20 more gives 40 rows and a
     * full redraw.
     */
    public void setData(List<PatrolListResponse.ListBean> data, boolean add) {
        if (add && mData != null) {
            mData.addAll(data);
        } else {
            mData = data;
        }
        notifyDataSetChanged();
    }

    public List<PatrolListResponse.ListBean> getData() {
        return mData;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rx_patrol_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PatrolListResponse.ListBean bean = mData.get(position);
        // Statuses 1, 2 and 3 match the tabs' handle statuses; any other value shows an empty
        // label in the neutral color.
        if (bean.getHandleStatus() == 1) {
            holder.handleState.setText("未处理");
            holder.handleState.setTextColor(ContextCompat.getColor(holder.handleState.getContext(), com.norbelia.rx_base.R.color.rx_color_ff6969));
        } else if (bean.getHandleStatus() == 2) {
            holder.handleState.setText("处理中");
            holder.handleState.setTextColor(ContextCompat.getColor(holder.handleState.getContext(), com.norbelia.rx_base.R.color.rx_color_67c23b));
        } else if (bean.getHandleStatus() == 3) {
            holder.handleState.setText("已处理");
            holder.handleState.setTextColor(ContextCompat.getColor(holder.handleState.getContext(), com.norbelia.rx_base.R.color.rx_color_3c3b3a));
        } else {
            holder.handleState.setText("");
            holder.handleState.setTextColor(ContextCompat.getColor(holder.handleState.getContext(), com.norbelia.rx_base.R.color.rx_color_3c3b3a));
        }
        // Every hyphen becomes a slash, so a yyyy-MM-dd date shows as yyyy/MM/dd; a null time
        // shows as empty.
        holder.handleTime.setText(bean.getPatrolTime() == null ? "" : bean.getPatrolTime().replace("-", "/"));
        holder.handlePerson.setText(bean.getPersonNames() == null ? "" : bean.getPersonNames());
        holder.title.setText(bean.getReportName() == null ? "" : bean.getReportName());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no row is bound before setData.
        return mData == null ? 0 : mData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView handleState;
        private final TextView title;
        private final TextView handleTime;
        private final TextView handlePerson;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            handleState = itemView.findViewById(R.id.patrol_state);
            title = itemView.findViewById(R.id.patrol_title);
            handleTime = itemView.findViewById(R.id.patrol_time);
            handlePerson = itemView.findViewById(R.id.patrol_person);
        }
    }
}
