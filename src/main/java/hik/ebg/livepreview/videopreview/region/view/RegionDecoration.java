package hik.ebg.livepreview.videopreview.region.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SizeUtils;

import hik.ebg.livepreview.entry.bean.RegionBean;
import hik.ebg.livepreview.videopreview.region.RegionListAdapter;

/**
 * Spaces the region grid: a small gap around every cell and a larger one above each item that
 * starts a new group (shouldWrap).
 */
public class RegionDecoration extends RecyclerView.ItemDecoration {
    private final int gap;
    private final int groupGap;
    private final RecyclerView recyclerView;

    public RegionDecoration(Context context, RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.gap = SizeUtils.dp2px(5);
        this.groupGap = SizeUtils.dp2px(20);
    }

    /**
     * Called before a new list is bound; offsets are recomputed on the next layout.
     */
    public void reset() {
        recyclerView.invalidateItemDecorations();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(gap, gap, gap, gap);
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (position <= 0 || !(adapter instanceof RegionListAdapter)) {
            return;
        }
        RegionBean bean = ((RegionListAdapter) adapter).getItemData(position);
        if (bean != null && bean.isShouldWrap()) {
            outRect.top = groupGap;
        }
    }
}
