package hik.ebg.livepreview.videopreview.video;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qmuiteam.qmui.widget.QMUIEmptyView;

import hik.ebg.livepreview.R;

/**
 * Shows a player's state overlay: an icon above a text, e.g. "视频加载中..." or a retry hint. The
 * loading icon also turns on the overlay's spinner.
 */
public class VideoCommon {
    private static final String ICON_TAG = "video_common_icon";

    public static void showQmui(QMUIEmptyView emptyView, String text, int iconRes) {
        showQmui(emptyView, text, iconRes, 0, 0, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * iconMarginTop, iconMarginBottom, iconWidth and iconHeight are in pixels (sizes may be a
     * LayoutParams constant).
     */
    public static void showQmui(QMUIEmptyView emptyView, String text, int iconRes, int iconMarginTop, int iconMarginBottom,
                                int iconWidth, int iconHeight) {
        if (emptyView == null) {
            return;
        }
        ImageView icon = emptyView.findViewWithTag(ICON_TAG);
        if (icon == null) {
            icon = new ImageView(emptyView.getContext());
            icon.setTag(ICON_TAG);
            emptyView.addView(icon, 0);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(iconWidth, iconHeight);
        params.topMargin = iconMarginTop;
        params.bottomMargin = iconMarginBottom;
        icon.setLayoutParams(params);
        icon.setImageResource(iconRes);
        emptyView.show(iconRes == R.mipmap.livepreview_loading_icon, text, null, null, null);
        // the overlay lies on the black player: white text reads there
        emptyView.setTitleColor(Color.WHITE);
        emptyView.setVisibility(View.VISIBLE);
    }
}
