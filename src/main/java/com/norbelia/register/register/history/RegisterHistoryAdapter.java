/*
 * Binds registration history rows to a RecyclerView: date, purpose, visitor name and phone, host
 * name, and a room name split into community and house number. refreshData swaps the whole list
 * and redraws every row. getPurpose turns purpose codes into labels.
 */
package com.norbelia.register.register.history;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norbelia.register.R;
import com.norbelia.register.entry.response.VisitorRegistorHistoryResponseList;
import com.norbelia.rx_base.utils.StringUtils;

import java.util.List;

public class RegisterHistoryAdapter extends RecyclerView.Adapter<RegisterHistoryAdapter.RegisterHistoryHolder> {
    /**
     * Null until refreshData first runs; getItemCount treats null as zero rows.
     */
    private List<VisitorRegistorHistoryResponseList> mData;

    @Override
    public RegisterHistoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.zx_item_register_history, parent, false);
        return new RegisterHistoryHolder(view);
    }

    @Override
    public void onBindViewHolder(RegisterHistoryHolder holder, int position) {
        holder.date.setText(mData.get(position).getRegistTime());
        holder.purpose.setText(getPurpose(mData.get(position).getReason()));
        holder.visitorName.setText(mData.get(position).getVisitorName());
        holder.visitorPhone.setText(mData.get(position).getPhone());
        holder.ownerName.setText(mData.get(position).getReceptionistName());
        if (!StringUtils.isEmptyStr(mData.get(position).getVisitRoomName())) {
            // Splits on the first dash only, so "A-3-201" gives community "A" and house "3-201".
            // With no dash the whole name becomes the community and the house is blank.
            String[] temp = mData.get(position).getVisitRoomName().split("-", 2);
            if(temp.length>1){
                holder.houseNum.setText(temp[1]);
            } else {
                holder.houseNum.setText("");
            }
            holder.community.setText(temp[0]);
        } else {
            // Both fields are cleared when the room name is empty, so a recycled row shows no
            // stale values.
            holder.houseNum.setText("");
            holder.community.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    public void refreshData(List<VisitorRegistorHistoryResponseList> data) {
        // Keeps the caller's list itself, so later changes to it appear on the next bind.
        // notifyDataSetChanged redraws all rows.
        mData = data;
        notifyDataSetChanged();
    }


    /**
     * 0访客 1送货 2家政 3装修 4看房 其余为其他
     */
    private String getPurpose(int purpose) {
        String p = "";
        switch (purpose) {
            case 0:
                p = "访客";
                break;
            case 1:
                p = "送货";
                break;
            case 2:
                p = "家政";
                break;
            case 3:
                p = "装修";
                break;
            case 4:
                p = "看房";
                break;
            default:
                p = "其他";
                break;
        }

        return p;
    }

    /**
     * Looks up each row's text views once, so binding does not search the view tree again.
     */
    class RegisterHistoryHolder extends RecyclerView.ViewHolder {
        private TextView date;
        private TextView purpose;
        private TextView ownerName;
        private TextView houseNum;
        private TextView visitorName;
        private TextView visitorPhone;
        private TextView community;

        public RegisterHistoryHolder(View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.register_history_owner_date);
            ownerName = itemView.findViewById(R.id.register_history_owner_name);
            houseNum = itemView.findViewById(R.id.register_history_owner_house_num);
            purpose = itemView.findViewById(R.id.register_history_owner_purpose);
            visitorName = itemView.findViewById(R.id.register_history_visitor_name);
            visitorPhone = itemView.findViewById(R.id.register_history_visitor_phone);
            community = itemView.findViewById(R.id.register_history_community);
        }
    }
}
