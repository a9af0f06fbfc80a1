/*
 * Lists the areas from IOTManager and lets the user pick one. initViews builds the list from the
 * manager's areas and current area, and the click listener sends the choice to onAreaSelected.
 * That method asks the manager to switch when switching is allowed, then closes the screen with
 * the finishing slide animation.
 */
package com.obbefen.iot.access.area;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obbefen.iot.access.BaseActivity;
import com.obbefen.iot.access.IOTManager;
import com.obbefen.iot.access.R;
import com.obbefen.iot.access.common.ActivitySwitcher;
import com.obbefen.iot.access.common.ToastUtils2;
import com.obbefen.iot.access.widget.RVItemDecoration;

public class AreaManagementActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarTextColor(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.obbefen_activity_area_management;
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitleText(R.string.area_management);
        setBackClick(v -> onBackClick(v));
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        AreaAdapter adapter = new AreaAdapter(this, IOTManager.getInstance().getAreas(), IOTManager.getInstance().getCurrentArea());
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new RVItemDecoration(5, 5));
        adapter.setOnItemClickListener((view, area) -> onAreaSelected(view, area));
    }

    private void onBackClick(View v) {
        ActivitySwitcher.finishActivity(this);
    }

    private void onAreaSelected(View view, Area area) {
        IOTManager iotManager = IOTManager.getInstance();
        // When switching is not supported, the screen shows a toast and stays open, so the user
        // can still leave with the back button.
        if (iotManager.isSupportUserSwitchingArea()==false) {
            ToastUtils2.showToast(this, "不支持切换社区") ;
            return ;
        }
        // switchArea is called only when no area is current or the picked id differs. Picking the
        // area that is already current just closes the screen without switching.
        if (iotManager.getCurrentArea() == null || iotManager.getCurrentArea().getId() != area.getId()) {
            iotManager.switchArea(area);
        }
        ActivitySwitcher.finishActivity(this);
    }

    @Override
    protected int[] getTitleBarIds() {
        return new int[]{R.id.title_bar_back, R.id.title_bar_title, R.id.title_bar_content};
    }

    @Override
    protected int getStatusBarResId() {
        return R.color.obbefen_title_bar_color;
    }
}
