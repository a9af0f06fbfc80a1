/*
 * Displays the doors of one house as a RecyclerView list. Tapping a door toggles its checked flag,
 * redraws the list and reports the position to a listener. A single mode value, set through
 * refresh, is the view type of every row and picks between a plain door layout and a scene layout.
 * In scene mode each row also lists the names from its space tree as child text views separated by
 * thin lines. Doors whose scene value is 1 are drawn without the check icon or brand colour and
 * ignore taps.
 */
package com.norbelia.zx_info.permission;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norbelia.rx_base.widget.calendar.utils.ColorUtils;
import com.norbelia.zx_info.R;
import com.norbelia.zx_info.entry.bean.AuthUserBean;
import com.norbelia.zx_info.entry.bean.CheckedRegionBean;

import java.util.List;

public class DoorAdapter extends RecyclerView.Adapter<DoorAdapter.DoorHolder> {
    /**
     * View type value that selects the scene row layout and the space-tree child list.
     */
    public static final int SCENE_TYPE_10 = 10;

    private Context mContext;
    /**
     * Shared view type for all rows; it stays 0 until refresh sets it.
     */
    private int mType = 0;
    private List<AuthUserBean> mList;
    private OnDoorItemClickListener listener;

    /**
     * Created on first use and then reused for every child view added in scene mode.
     */
    private LinearLayout.LayoutParams tvParams;
    private LinearLayout.LayoutParams lineParams;

    public DoorAdapter(Context context, List<AuthUserBean> list) {
        this.mContext = context;
        this.mList = list;
    }


    /**
     * When list is null, the previous list object is cleared in place before it is dropped, so any
     * other holder of that same list object sees it emptied.
     */
    public void refresh(List<AuthUserBean> list, int type) {
        this.mType = type;
        if (list == null && mList != null) {
            mList.clear();
        }
        mList = list;
        notifyDataSetChanged();
    }


    public List<AuthUserBean> getList() {
        return mList;
    }

    public void setListener(OnDoorItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public DoorHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // getItemViewType ignores its argument and returns mType, so the inflated layout depends
        // only on the current mode.
        int type = getItemViewType(viewType);
        if (type == SCENE_TYPE_10) {
            return new DoorHolder(LayoutInflater.from(mContext).inflate(R.layout.zx_item_permission_door_scenario, parent, false));
        } else {
            return new DoorHolder(LayoutInflater.from(mContext).inflate(R.layout.zx_item_permission_door, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull DoorHolder holder, final int position) {
        int type = getItemViewType(position);
        if (mList != null && mList.get(position) != null) {
            final AuthUserBean bean = mList.get(position);
            holder.tvDoor.setText(bean.getName());
            // Scene doors keep their stored checked flag but are shown unchecked and cannot be
            // toggled.
            final Boolean isScene = bean.getScene() == 1;
            holder.tvDoor.setTextColor(bean.isHasChecked() && !isScene ? ColorUtils.getBrand(mContext) : mContext.getResources().getColor(com.norbelia.rx_base.R.color.rx_title_color));
            holder.ivSelect.setVisibility(bean.isHasChecked() && !isScene ? View.VISIBLE : View.GONE);
            holder.itemView.setClickable(!isScene);

            // Only the plain layout's scenario label is updated; in scene mode it is left as
            // inflated.
            if (type != SCENE_TYPE_10) {
                holder.scenarioPermission.setVisibility(isScene ? View.VISIBLE : View.GONE);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isScene) {
                        return;
                    }
                    // The tap flips the flag on the bean itself, so the change lands in the list
                    // passed to refresh. The listener runs after the redraw.
                    bean.setHasChecked(!bean.isHasChecked());
                    DoorAdapter.this.notifyDataSetChanged();
                    if (listener != null) {
                        listener.onItemClick(position);
                    }
                }
            });

            List<CheckedRegionBean> spaceTree = mList.get(position).getSpaceTree();
            // Holders are recycled, so child views left from an earlier row are removed before new
            // ones are added.
            if (holder.subDoorList != null && holder.subDoorList.getChildCount() > 0) {
                holder.subDoorList.removeAllViews();
            }
            if (type == SCENE_TYPE_10) {
                if (spaceTree != null) {
                    for (int i = 0; i < spaceTree.size(); i++) {
                        Log.d("spaceTree", spaceTree.get(i).toString());
                        if (tvParams == null) {
                            // Height is 46dp converted to pixels; the left margin of 40 is in raw
                            // pixels.
                            tvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp2Px(46f));
                            tvParams.leftMargin = 40;
                        }
                        if (lineParams == null) {
                            lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                        }
                        // Each space-tree entry adds two children, a name and a 1px line, so n
                        // entries give 2n children.
                        holder.subDoorList.addView(getSubDoorView(spaceTree.get(i).getName()), tvParams);
                        holder.subDoorList.addView(getItemLine(), lineParams);
                    }
                }
            }
        }
    }

    /**
     * Rounds to the nearest pixel: 46dp at density 3.0 gives 46 * 3 + 0.5 = 138.5, which is cast
     * to 138.
     */
    public int dp2Px(float dpValue) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public int getItemViewType(int position) {
        return mType;
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * Looks up the row views once per holder; a field whose id is absent from the inflated layout
     * stays null.
     */
    class DoorHolder extends RecyclerView.ViewHolder {
        TextView tvDoor;
        ImageView ivSelect;
        LinearLayout subDoorList;
        View itemLine;
        TextView scenarioPermission;

        public DoorHolder(@NonNull View itemView) {
            super(itemView);
            tvDoor = itemView.findViewById(R.id.tv_door);
            ivSelect = itemView.findViewById(R.id.iv_select);
            itemLine = itemView.findViewById(R.id.item_line);
            subDoorList = itemView.findViewById(R.id.tv_subdoor_list);
            scenarioPermission = itemView.findViewById(R.id.tv_scenario_permission);
        }
    }

    public interface OnDoorItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Builds one child row that shows a space-tree name in vertically centred 14sp text.
     */
    private TextView getSubDoorView(String sub) {
        TextView tvSubDoor = new TextView(mContext);
        tvSubDoor.setText(sub);
        tvSubDoor.setTextSize(14f);
        tvSubDoor.setTextColor(mContext.getResources().getColor(R.color.rx_color_black_40));
        tvSubDoor.setGravity(Gravity.CENTER_VERTICAL);
        return tvSubDoor;
    }

    /**
     * Divider whose size comes from lineParams: full width and 1px high.
     */
    private View getItemLine() {
        View view = new View(mContext);
        view.setBackgroundColor(mContext.getResources().getColor(R.color.rx_permission_line));
        return view;
    }
}
