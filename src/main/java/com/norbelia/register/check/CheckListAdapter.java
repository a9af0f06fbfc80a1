/*
 * Binds visitor review records to list rows, each showing the visitor name, the planned time span,
 * the reason, the phone and a coloured status label. Records are held in one list:
 * CheckListActivity replaces it through setData for page 1 and appends to it for later pages. The
 * activity reads the list back through getData to find the tapped record.
 */
package com.norbelia.register.check;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.norbelia.register.R;
import com.norbelia.register.check.filter.VisitReasonManager;
import com.norbelia.register.entry.response.VisitorCheckListResponse;
import com.norbelia.register.entry.response.VisitorCheckListResponse.CheckListBean;

import java.util.List;

public class CheckListAdapter extends RecyclerView.Adapter<CheckListAdapter.ViewHolder> {

    private List<VisitorCheckListResponse.CheckListBean> mData;
    /**
     * When isLoadMore is false, the given list becomes the data. When it is true, the new rows are
     * added to the list already held, or the given list is adopted if there is none yet. The whole
     * list is then redrawn.
     */
    public void setData(List<CheckListBean> mData, boolean isLoadMore) {
        if (!isLoadMore) {
            this.mData = mData;
        } else if (this.mData != null) {
            this.mData.addAll(mData);
        } else {
            this.mData = mData;
        }
        notifyDataSetChanged();
    }

    public List<CheckListBean> getData() {
        return mData;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.zx_check_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CheckListBean bean = mData.get(position);
        // A null record is skipped, and no row fields are set for it.
        if (bean == null) {
            return;
        }
        holder.name.setText(TextUtils.isEmpty(bean.getVisitorName()) ? "" : bean.getVisitorName());
        String time = getTime(bean.getPlanStartTime()) + "至" + getTime(bean.getPlanEndTime());
        holder.time.setText(time);
        // Uses the record's own reason name if present, and otherwise looks up its numeric reason,
        // as a string, in the cached reason list that the activity loads before the first page.
        holder.reason.setText(TextUtils.isEmpty(bean.getVisitReasonName()) ? VisitReasonManager.getInstance().getVisitorReasonName(String.valueOf(bean.getVisitReason())) : bean.getVisitReasonName());
        holder.phone.setText(!TextUtils.isEmpty(bean.getPhone()) ? bean.getPhone() : "");
        // Each status is matched against the presenter's constants to choose the label text and
        // colour; a status matching none leaves the label as it was.
        if (CheckListPresenter.CHECKING.equals(bean.getVisitStatus())) {
            holder.state.setText("审核中");
            holder.state.setTextColor(ContextCompat.getColor(holder.state.getContext(), com.norbelia.rx_base.R.color.rx_color_108ee9));
        } else if (CheckListPresenter.CHECK_PASS.equals(bean.getVisitStatus())) {
            holder.state.setText("审核通过");
            holder.state.setTextColor(ContextCompat.getColor(holder.state.getContext(), com.norbelia.rx_base.R.color.rx_color_67c23b));
        } else if (CheckListPresenter.CHECK_CANCEL.equals(bean.getVisitStatus())) {
            holder.state.setText("已取消");
            holder.state.setTextColor(ContextCompat.getColor(holder.state.getContext(), com.norbelia.rx_base.R.color.rx_color_999999));
        } else if (CheckListPresenter.CHECK_REFUSE.equals(bean.getVisitStatus())) {
            holder.state.setText("未通过");
            holder.state.setTextColor(ContextCompat.getColor(holder.state.getContext(), com.norbelia.rx_base.R.color.rx_color_e95252));
        } else if (CheckListPresenter.CHECK_OUT_OF_DATE.equals(bean.getVisitStatus())) {
            holder.state.setText("审核通过");
            holder.state.setTextColor(ContextCompat.getColor(holder.state.getContext(), com.norbelia.rx_base.R.color.rx_color_67c23b));
        }
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    /**
     * Drops the seconds and replaces dashes with slashes, so "YYYY-MM-DD hh:mm:ss" becomes
     * "YYYY/MM/DD hh:mm". Text without a space or a colon keeps its full form with dashes
     * replaced, and empty or null text gives "".
     */
    private String getTime (String text) {
        if (!TextUtils.isEmpty(text)) {
            String[] arr = text.split(" ");
            if (arr.length >= 2) {
                String[] arr2 = arr[1].split(":");
                if (arr2.length >= 2) {
                    String time = arr[0] + " " + arr2[0] + ":" + arr2[1];
                    return time.replace("-", "/");
                }
            }
        }
        return TextUtils.isEmpty(text) ? "" : text.replace("-", "/");
    }
    /**
     * Looks up the five row text views once per inflated row, so binding only sets their text and
     * colour.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView state;
        private final TextView name;
        private final TextView time;
        private final TextView reason;
        private final TextView phone;

        public ViewHolder(View view) {
            super(view);
            state = view.findViewById(R.id.check_state);
            name = view.findViewById(R.id.check_name);
            time = view.findViewById(R.id.check_item_time);
            reason = view.findViewById(R.id.check_item_reason);
            phone = view.findViewById(R.id.check_item_phone);
        }
    }
}
