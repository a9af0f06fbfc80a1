/*
 * Feeds a grid of square building tiles for dispatching and marks as selected the tile whose ID
 * matches the building stored in DispatchHelper's shared dispatch entity. The tile size is
 * computed once in the constructor from the screen width, and tiles are recycled through a tag
 * holder.
 */
package jeez.pms.adapter;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import jeez.pms.bean.Building;
import jeez.pms.chat.utils.CommonUtils;
import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.dispatch.DispatchHelper;

/**
 * 派单楼栋item的适配器
 */
public class DispatchBuildingAdapter extends BaseAdapter {

    private Context context;
    private List<Building> list;
    private int itemWidth;

    public DispatchBuildingAdapter(Context context, List<Building> list) {
        this.context = context;
        this.list = list;
        // 屏幕宽度减去50dp后分成4份作为item的宽度
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        Point point = new Point();
        d.getRealSize(point);
        // Worked example: a screen 1080px wide where 50dp converts to 150px gives (1080 - 150) / 4
        // = 232, because integer division drops the remainder.
        itemWidth = (point.x - CommonUtils.dip2px(context, 50)) / 4;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getView is never asked for a row and its unguarded
        // list.get is not reached.
        return list == null ? 0 : list.size();
    }

    @Override
    public Building getItem(int position) {
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_dispatch_building,
                    null);
            holder.tv_name = (TextView) convertView
                    .findViewById(R.id.tv_name_building);
            LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.ll_building_item);
            // The square size is applied only when a tile is inflated; recycled tiles keep the
            // size they already have.
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(itemWidth, itemWidth);
            layout.setLayoutParams(layoutParams);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Building entity = list.get(position);
        holder.tv_name.setText(entity.getName());

        // 判断DispatchHelper中存的楼栋ID与当前item的ID是否一致，是则选择状态
        if (DispatchHelper.dispatchEntity != null) {
            int buildID = DispatchHelper.dispatchEntity.getBuildingID();
            // An ID of 0 means no building is chosen, so no tile is selected even if a building's
            // own ID is 0.
            if (buildID != 0 && entity.getID() == buildID) {
                // The selection state is set on every bind, because a recycled tile may still be
                // selected from an earlier building.
                convertView.setSelected(true);
            } else {
                convertView.setSelected(false);
            }
        } else {
            convertView.setSelected(false);
        }
        return convertView;
    }

    static class ViewHolder {
        TextView tv_name;
    }
}
