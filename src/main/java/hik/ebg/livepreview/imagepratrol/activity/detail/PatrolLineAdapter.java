/*
 * Lists the projects of one route as selectable cards and tracks which card is highlighted.
 * setData either replaces the list, moving the highlight back to the first card, or appends to it.
 * A tap on another card moves the highlight and reports the position to the listener, which the
 * activity uses to switch projects.
 */
package hik.ebg.livepreview.imagepratrol.activity.detail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import hik.ebg.livepreview.R;
import hik.ebg.livepreview.imagepratrol.data.PatrolLineResponse;

import java.util.List;

public class PatrolLineAdapter extends RecyclerView.Adapter<PatrolLineAdapter.ViewHolder> {

    /**
     * The caller's list is stored as given, so an append through setData with isMore also adds to
     * that list.
     */
    private List<PatrolLineResponse.PatrolReportPathDetail> mData;
    /**
     * Position of the highlighted card; starts at 0 and goes back to 0 on every replacing setData,
     * but not on appends.
     */
    private int selectIndex = 0;
    private OnItemClickListener mItemClickListener;

    public PatrolLineAdapter() {
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setData(List<PatrolLineResponse.PatrolReportPathDetail> data, boolean isMore) {
        // Appending needs a list already in place; with none yet, even an isMore call replaces.
        if (isMore && mData != null) {
            mData.addAll(data);
        } else {
            this.selectIndex = 0;
            mData = data;
        }
        notifyDataSetChanged();
    }

    public List<PatrolLineResponse.PatrolReportPathDetail> getData() {
        return mData;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rx_patrol_detail_line_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PatrolLineResponse.PatrolReportPathDetail dataBean = mData.get(position);
        holder.name.setText(dataBean.getProjectName() == null ? "" : dataBean.getProjectName());
        // Shows waiting over total, e.g. 3 waiting of 10 gives "3/10 张".
        String num = dataBean.getPatrolWaitCount() + "/" + dataBean.getPatrolCount() + " 张";
        holder.num.setText(num);
        holder.errorNum.setText(dataBean.getAbnormalNum() + "张");
        int colorRes = com.norbelia.rx_base.R.color.rx_color_ff6969;
        // The abnormal count and its label use rx_color_999999 when the count is 0 and
        // rx_color_ff6969 otherwise.
        if (dataBean.getAbnormalNum() == 0) {
            colorRes = com.norbelia.rx_base.R.color.rx_color_999999;
        }
        holder.errorNum.setTextColor(ContextCompat.getColor(holder.errorNum.getContext(), colorRes));
        holder.errorNumLeft.setTextColor(ContextCompat.getColor(holder.errorNumLeft.getContext(), colorRes));
        // The highlight is drawn through the container's selected state.
        holder.container.setSelected(position == selectIndex);
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured at bind time; a tap on the highlighted card does
                // nothing.
                if (selectIndex == position) {
                    return;
                }
                int lastSelect = selectIndex;
                selectIndex = position;
                // Both the old and new rows are rebound so the old highlight clears and the new
                // one appears.
                notifyItemChanged(lastSelect);
                notifyItemChanged(selectIndex);
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView name;
        private final TextView num;
        private final TextView errorNum;
        private final View container;
        private final TextView errorNumLeft;

        public ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            num = itemView.findViewById(R.id.task_num);
            errorNum = itemView.findViewById(R.id.task_error_num);
            container = itemView.findViewById(R.id.container);
            errorNumLeft = itemView.findViewById(R.id.task_error_num_left);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
