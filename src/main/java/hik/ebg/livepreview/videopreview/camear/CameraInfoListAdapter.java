/*
 * Binds camera beans into grid cells that show a name and a Glide-loaded cover, and highlights the
 * camera that is currently playing. The playing camera is read from the VideoPlayingInfoInstance
 * singleton on every bind and compared with equals, so setPlaying only has to redraw all rows
 * after that singleton changes.
 */
package hik.ebg.livepreview.videopreview.camear;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.norbelia.rx_base.recyclerview.CommonAdapter;

import hik.ebg.livepreview.R;
import hik.ebg.livepreview.entry.bean.CameraInfoBean;
import hik.ebg.livepreview.videopreview.video.VideoPlayingInfoInstance;

public class CameraInfoListAdapter extends CommonAdapter<CameraInfoBean> {
    private CameraInfoBean mPlayingCameraInfo;

    public CameraInfoListAdapter(Context context) {
        super(context);
    }

    @Override
    public int bindItemView(int position) {
        return R.layout.rx_preview_camera_item;
    }

    @Override
    public void onBindView(CommonAdapter.CommonViewHolder viewHolder, final CameraInfoBean item, final int position) {
        viewHolder.setText(R.id.item_name, item.getName());
        // Relies on CameraInfoBean.equals, so which row is highlighted depends on how that class
        // defines equality.
        boolean isPlaying = item.equals(VideoPlayingInfoInstance.getInstance().getPlayingCameraInfo());
        viewHolder.setVisible(R.id.item_playing_layout, isPlaying);
        viewHolder.setImageResource(R.id.item_tip_icon, isPlaying
                ? R.mipmap.rx_video_preview_qiuji_select : R.mipmap.rx_video_preview_qiuji_normal);
        viewHolder.setTextColor(R.id.item_name, isPlaying
                ? R.color.rx_camera_list_title_select : R.color.rx_camera_list_title_normal);
        // The default cover shows while the picture loads and again if loading fails.
        Glide.with(mContext).load(item.getPictureURL()).centerCrop()
                .error(R.mipmap.rx_preview_default_video_cover)
                .placeholder(R.mipmap.rx_preview_default_video_cover)
                .into(viewHolder.getImageView(R.id.item_cover));

    }


    public void setPlaying(CameraInfoBean cameraInfo) {
        mPlayingCameraInfo = cameraInfo;
        // Redraws every row, because the highlight is worked out per row during binding.
        notifyDataSetChanged();
    }
}
