/*
 * Renders each route item as a row with top and bottom connector lines, a status icon and a locate
 * button, reading straight from the list object it is given. The current item ID is fixed at
 * construction, so the icon highlight changes only when a new adapter is built. Tapping locate
 * sends message 1 with the row position to the supplied handler, and the owning activity runs the
 * location request from there.
 */
package jeez.pms.mobilesys.inspection;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jeez.pms.bean.PointItemViewModel;
import jeez.pms.mobilesys.R;

/**
 * 巡检线路界面的适配器
 */
public class InspectionLineShowAdapter extends BaseAdapter {
    private List<PointItemViewModel> pivmList;
    private Context context;
    /**
     * ID of the item shown with the red "current" icon; items already checked stay green even if
     * their ID matches.
     */
    private int currentID = 0;
    private Handler handler;
    private static final String tag = InspectionLineShowAdapter.class
            .getSimpleName();

    /**
     * Keeps the caller's list reference rather than a copy, so changes the caller makes in place
     * appear after notifyDataSetChanged.
     */
    public InspectionLineShowAdapter(Context context, List<PointItemViewModel> pivmList, int currentID, Handler handler) {
        this.context = context;
        this.pivmList = pivmList;
        this.currentID = currentID;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return pivmList.size();
    }

    @Override
    public Object getItem(int position) {
        return pivmList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the ID; the item's own ID is not used here.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled views keep their old state, so every visibility, icon, text and enabled flag
        // below is set on both branches.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.jz_item_inspection_line, null);
        }
        TextView tvPoiName = (TextView) convertView.findViewById(R.id.tvPoiName);

        ImageView ivPoiType = (ImageView) convertView.findViewById(R.id.ivPoiType);
        View layLineTop = convertView.findViewById(R.id.layLineTop);
        View layLineBottom = convertView.findViewById(R.id.layLineBottom);
        Button bt_loction = (Button) convertView.findViewById(R.id.bt_location);
        // The top connector is hidden for the first row and the bottom one for the last; a
        // single-item list hides both.
        if (position == 0) {
            layLineTop.setVisibility(View.INVISIBLE);
        } else {
            layLineTop.setVisibility(View.VISIBLE);
        }

        if (position == pivmList.size() - 1) {
            layLineBottom.setVisibility(View.INVISIBLE);
        } else {
            layLineBottom.setVisibility(View.VISIBLE);
        }
        PointItemViewModel model = pivmList.get(position);

        if (!TextUtils.isEmpty(model.getGoalName())) {
            tvPoiName.setText(model.getGoalName());
        } else {
            tvPoiName.setText("");
        }
        int itemID = model.getID();


        // Icon rule, applied to device (PointTY 0) and other points with separate image sets:
        // checked is green, otherwise red when the ID equals currentID, otherwise yellow.
        Log.e(tag,"currentID = " + currentID +"itemID = "+ itemID);
        // 判断设备点
        if (model.getPointTY() == 0) {
            // 1、判断巡检过不过
            if (model.getIsChecked() == 1) {
                ivPoiType.setImageResource(R.drawable.ic_xunjian_point_device_green);
            } else {
                // 2、判断是不是当前巡检点
                if (currentID == itemID) {
                    ivPoiType.setImageResource(R.drawable.ic_xunjian_point_device_red);
                } else {
                    ivPoiType.setImageResource(R.drawable.ic_xunjian_point_device_yellow);
                }

            }
        } else {
            // 1、判断巡检过不过
            if (model.getIsChecked() == 1) {
                ivPoiType.setImageResource(R.drawable.ic_xunjian_point_green);
            } else {
                // 2、判断是不是当前巡检点
                if (currentID == itemID) {
                    ivPoiType.setImageResource(R.drawable.ic_xunjian_point_red);
                } else {
                    ivPoiType.setImageResource(R.drawable.ic_xunjian_point_yellow);
                }

            }
        }
        // The button is enabled only when longitude and latitude are both 0; a point with just one
        // zero coordinate counts as located.
        if (model.getLongitude()==0 && model.getLatitude() == 0){
            bt_loction.setBackgroundResource(R.drawable.location_bg_seletor);
            bt_loction.setText("定位");
            bt_loction.setTextColor(context.getResources().getColor(R.color.bluemenu));
            bt_loction.setEnabled(true);
        }else{
            bt_loction.setBackgroundResource(R.drawable.shape_gray_stroke);
            bt_loction.setText("已定位");
            bt_loction.setTextColor(context.getResources().getColor(R.color.tgray));
            bt_loction.setEnabled(false);
        }
        // A new listener is attached on every bind so it captures this row's position rather than
        // the position the recycled view had before.
        bt_loction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message i = handler.obtainMessage();
                i.what = 1;
                i.obj = position;
                handler.sendMessage(i);
            }
        });
        return convertView;
    }

}
