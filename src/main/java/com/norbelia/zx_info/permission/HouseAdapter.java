/*
 * Lists houses for selection and gives the house at the selected position a distinct background
 * colour. selectPosition starts at 0 and changes only when a row is tapped while a listener is
 * set. A tap calls the listener first, then updates the selection and redraws. getCurrentItemList
 * returns the child door list of the selected house, which callers pass to the door list.
 */
package com.norbelia.zx_info.permission;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norbelia.zx_info.R;
import com.norbelia.zx_info.entry.bean.AuthUserBean;

import java.util.List;

public class HouseAdapter extends RecyclerView.Adapter<HouseAdapter.HouseHolder> {
    private Context mContext;
    private List<AuthUserBean> mList;
    private OnHouseItemClickListener listener;
    /**
     * Index into mList of the highlighted house; refresh does not adjust it when the list is
     * replaced.
     */
    private int selectPosition = 0;

    public HouseAdapter(Context context, List<AuthUserBean> list) {
        this.mContext = context;
        this.mList = list;
    }


    /**
     * A null list clears the previous list object in place before it is replaced.
     */
    public void refresh(List<AuthUserBean> list) {
        if (list == null && mList != null) {
            mList.clear();
        }
        mList = list;
        notifyDataSetChanged();
    }


    public List<AuthUserBean> getList() {
        return mList;
    }

    public List<AuthUserBean> getCurrentItemList() {
        // Returns null when there is no list or when selectPosition is past its end, for example a
        // selection of 3 with two houses.
        if (mList != null && mList.size() > selectPosition) {
            return mList.get(selectPosition).getList();
        }
        return null;
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    public void setListener(OnHouseItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public HouseHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.zx_item_permission_house, parent, false);
        return new HouseHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull HouseHolder holder, final int position) {
        if (mList != null && mList.get(position) != null) {
            AuthUserBean bean = mList.get(position);
            holder.tvHouse.setText(bean.getName());
            holder.itemView.setBackgroundColor(mContext.getResources().getColor(selectPosition == position ? R.color.rx_permission_selected_color : R.color.rx_permission_normal_color));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The listener is called before selectPosition changes, so
                        // getSelectPosition inside the callback still returns the previous
                        // selection.
                        listener.onItemClick(holder.getAdapterPosition());
                        selectPosition = position;
                        HouseAdapter.this.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * Holds the house name view and the select icon found in each row.
     */
    class HouseHolder extends RecyclerView.ViewHolder {
        TextView tvHouse;
        ImageView ivSelect;

        public HouseHolder(@NonNull View itemView) {
            super(itemView);
            tvHouse = itemView.findViewById(R.id.tv_house);
            ivSelect = itemView.findViewById(R.id.iv_select);
        }
    }

    public interface OnHouseItemClickListener {
        void onItemClick(int position);
    }
}
