/*
 * Binds each RegionBean to one grid cell that shows its space name. The cell whose space id equals
 * the stored selection gets a pressed background and white text. Changing either the selection or
 * the list rebinds every row.
 */
package hik.ebg.livepreview.videopreview.region;

import android.content.Context;
import android.view.View;

import com.norbelia.rx_base.recyclerview.CommonAdapter;
import com.norbelia.rx_base.utils.StringUtils;

import hik.ebg.livepreview.R;
import hik.ebg.livepreview.entry.bean.RegionBean;

import java.util.List;

/**
 * @Description:空间列表
 */
public class RegionListAdapter extends CommonAdapter<RegionBean> {
    private static final String TAG = "RegionListAdapter";
    /**
     * Compared against each item's space id in onBindView.
     */
    private String selectedId;

    public RegionListAdapter(Context context) {
        super(context);
    }

    /**
     * 设置数据
     *
     * @param dataList
     */
    public void setDataList(List<RegionBean> dataList, String selectId) {
        // Sets the selection and the list together, with one full refresh.
        this.selectedId = selectId;
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    /**
     * 选择项目
     *
     * @param id
     */
    public void setSelectName(String id) {
        // Any change of selection redraws every row, not just the old and new ones.
        selectedId = id;
        notifyDataSetChanged();
    }

    @Override
    public void onBindView(CommonViewHolder holder, RegionBean data, int position) {
        View tvName = holder.getView(R.id.item_name);
        holder.setText(R.id.item_name, data.getSpaceName());
        // Decides both the background and the text colour below.
        boolean isSelect = StringUtils.equals(selectedId, data.getSpaceId());
        tvName.setBackgroundResource(isSelect ? R.drawable.livepreview_press_region_zx : R.drawable.livepreview_normal_region);
        holder.setTextColor(R.id.item_name, isSelect ? android.R.color.white : com.norbelia.rx_base.R.color.rx_title_color);
    }

    @Override
    public int bindItemView(int position) {
        // All positions share one item layout.
        return R.layout.rx_preview_region_item;
    }


}
