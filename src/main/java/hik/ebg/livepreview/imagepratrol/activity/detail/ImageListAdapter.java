/*
 * Binds image patrol records to list rows. Each row shows the capture image, the camera name and a
 * status label whose text, background and text color follow the record's patrol status. The
 * adapter keeps only a reference to the list it is given. ImagePatrolListFragment hands it the
 * merged list after each successful load, and getData returns that same list so the fragment can
 * compare its size with the server total.
 */
package hik.ebg.livepreview.imagepratrol.activity.detail;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import hik.ebg.livepreview.R;
import hik.ebg.livepreview.imagepratrol.Constants;
import hik.ebg.livepreview.imagepratrol.data.ImageListResponse.ListBean;

import java.util.List;

/**
 * @describe : 巡检项
 */
public class ImageListAdapter extends RecyclerView.Adapter<ImageListAdapter.ViewHolder> {


    private List<ListBean> mData;

    /**
     * When more is true and a list is already held, the new rows are appended into the held list
     * itself, which is the list object the caller passed earlier. Otherwise the passed list
     * becomes the data, so null empties the adapter. In both cases the whole list is redrawn.
     */
    public void setData(List<ListBean> data, boolean more) {
        if (more && this.mData != null) {
            this.mData.addAll(data);
        } else {
            this.mData = data;
        }
        notifyDataSetChanged();
    }

    public List<ListBean> getData() {
        return mData;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.rx_patrol_deal_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageListAdapter.ViewHolder holder, int position) {
        // getItemCount returns 0 while mData is null, so rows are only bound after a list has been
        // set.
        ListBean mItemData = mData.get(position);
        // A record with no capture URL shows the load-failed image directly. A record with a URL
        // uses that same image as both the placeholder and the error fallback.
        if (!TextUtils.isEmpty(mItemData.getCapUrl())) {
            Glide.with(holder.image).load(mItemData.getCapUrl()).
                    error(R.mipmap.image_load_failed).placeholder(R.mipmap.image_load_failed).into(holder.image);
        } else {
            Glide.with(holder.image).load(R.mipmap.image_load_failed).into(holder.image);
        }
        holder.cameraName.setText(mItemData.getCameraName() == null ? "" : mItemData.getCameraName());
        // Status codes 1 to 4 each pick a label and a background. The first three use white text,
        // and capture failure uses its own color resource. A code outside 1 to 4 matches no
        // branch, so a recycled row keeps the label it showed before.
        if (mItemData.getPatrolStatus() == Constants.PATROL_WAIT) {
            holder.state.setText("待巡查");
            holder.state.setBackground(ContextCompat.getDrawable(holder.state.getContext(), R.drawable.rx_imagel_state_wait_bg));
            holder.state.setTextColor(ContextCompat.getColor(holder.state.getContext(), com.norbelia.rx_base.R.color.rx_color_white));
        } else if (mItemData.getPatrolStatus() == Constants.PATROL_NORMAL) {
            holder.state.setText("正常");
            holder.state.setBackground(ContextCompat.getDrawable(holder.state.getContext(), R.drawable.rx_imagel_state_normal_bg));
            holder.state.setTextColor(ContextCompat.getColor(holder.state.getContext(), com.norbelia.rx_base.R.color.rx_color_white));
        } else if (mItemData.getPatrolStatus() == Constants.PATROL_ERROR) {
            holder.state.setText("异常");
            holder.state.setBackground(ContextCompat.getDrawable(holder.state.getContext(), R.drawable.rx_imagel_state_error_bg));
            holder.state.setTextColor(ContextCompat.getColor(holder.state.getContext(), com.norbelia.rx_base.R.color.rx_color_white));
        } else if (mItemData.getPatrolStatus() == Constants.PATROL_CAPTURE_FAILED) {
            holder.state.setText("抓拍失败");
            holder.state.setTextColor(ContextCompat.getColor(holder.state.getContext(), com.norbelia.rx_base.R.color.rx_color_ff6969));
            holder.state.setBackground(ContextCompat.getDrawable(holder.state.getContext(), R.drawable.rx_imagel_state_failed_bg));
        }

    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView cameraName;
        private final ImageView image;
        private final TextView state;

        public ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.patrol_image);
            state = view.findViewById(R.id.patrol_state);
            cameraName = view.findViewById(R.id.camera_name);
        }
    }
}
