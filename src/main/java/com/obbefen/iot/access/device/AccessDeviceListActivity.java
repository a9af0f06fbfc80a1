/*
 * Shows the current area's access devices in a two-column grid with pull-to-refresh, and unlocks a
 * device when it is tapped. Devices load in onCreate and on each refresh through
 * IOTManager.loadAccessDevices; on success, the shared devices list is replaced on the UI thread,
 * sorted by state, and the DeviceAdapter holding the same list is notified. A listener is
 * registered in onCreate and removed in onDestroy; on an area switch it updates the area label and
 * starts an automatic refresh. Tapping the area label opens area management, and tapping a device
 * either unlocks it (state 1) or shows its state text.
 */
package com.obbefen.iot.access.device;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obbefen.iot.access.BaseActivity;
import com.obbefen.iot.access.IOTListener;
import com.obbefen.iot.access.IOTManager;
import com.obbefen.iot.access.R;
import com.obbefen.iot.access.area.Area;
import com.obbefen.iot.access.area.AreaManagementActivity;
import com.obbefen.iot.access.callback.Callback;
import com.obbefen.iot.access.common.ActivitySwitcher;
import com.obbefen.iot.access.widget.RVItemDecoration;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AccessDeviceListActivity extends BaseActivity implements OnRefreshListener {

    /**
     * Orders devices by ascending numeric state; for example, states [3, 1, 2] sort to [1, 2, 3].
     */
    private static final Comparator<Device2> COMPARATOR = AccessDeviceListActivity::compareStates;
    /**
     * This same list instance is given to DeviceAdapter, so it is changed only on the UI thread
     * and then followed by notifyDataSetChanged.
     */
    private final ArrayList<Device2> devices = new ArrayList<>();
    private final IOTListener iotListener = new IOTListener() {
        @Override
        public void onAreaSwitch(Area area) {
            super.onAreaSwitch(area);
            refreshAreaName();
            autoRefreshList();
        }
    };
    private RecyclerView recyclerView;
    private DeviceAdapter adapter;
    private RefreshLayout refreshLayout;
    private TextView areaNameView;
    /**
     * Parallel arrays: stateValues[i] is the label for state code stateKeys[i].
     */
    private int[] stateKeys;
    private String[] stateValues;
    /**
     * Prevents overlapping loads; both callback branches clear it.
     */
    private boolean loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Resources resources = getResources();
        stateKeys = resources.getIntArray(R.array.obbefen_device_state_keys);
        stateValues = resources.getStringArray(R.array.obbefen_device_state_values);
        super.onCreate(savedInstanceState);
        setStatusBarTextColor(true);
        IOTManager.getInstance().addListener(iotListener);
        // Initial load; later loads come through onRefresh, either from a pull or from autoRefresh
        // after an area switch.
        loadDevices();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        IOTManager.getInstance().removeListener(iotListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.obbefen_activity_access_device_list;
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitleText(R.string.access_device_list);
        setBackClick(this::onBackClick);
        refreshLayout = findViewById(R.id.refresh_layout);
        // Pulling down calls this activity's onRefresh, which reloads the devices.
        refreshLayout.setOnRefreshListener(this);
        ClassicsHeader classicsHeader = new ClassicsHeader(this);
        classicsHeader.setEnableLastTime(false);
        refreshLayout.setRefreshHeader(classicsHeader);

        recyclerView = findViewById(R.id.recycler_view);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        RVItemDecoration itemDecoration = new RVItemDecoration(42, 42);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter reads the devices field directly, so refilling that list is enough for a
        // notify to show new data.
        adapter = new DeviceAdapter(this, devices);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(itemDecoration);
        adapter.setOnItemClickListener(this::onDeviceItemClick);
        areaNameView = findViewById(R.id.area_name);
        areaNameView.setOnClickListener(this::onAreaClick);
        refreshAreaName();
    }

    private void onBackClick(View view) {
        ActivitySwitcher.finishActivity(this);
    }

    private void onDeviceItemClick(View v, Device2 device) {
        handleDeviceClick(device);
    }

    private void onAreaClick(View view) {
        ActivitySwitcher.startActivity(this, AreaManagementActivity.class);
    }

    @Override
    protected int[] getTitleBarIds() {
        return new int[]{
                R.id.title_bar_back,
                R.id.title_bar_title,
                R.id.title_bar_content
        };
    }

    @Override
    protected int getStatusBarResId() {
        return R.color.obbefen_title_bar_color;
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        loadDevices();
    }

    private void loadDevices() {
        // A refresh that arrives while a load is pending returns here, and the pending load's
        // callback still closes the refresh header.
        if (loading) {
            return;
        }
        loading = true;

        Area currentArea = IOTManager.getInstance().getCurrentArea();
        IOTManager.getInstance().loadAccessDevices(currentArea, new Callback<List<Device2>>() {
            @Override
            public void onSuccess(List<Device2> list) {
                loading = false;
                finishRefreshing(true);
                // The shared list is changed and the adapter notified on the UI thread, as the
                // callback may arrive on another thread.
                runOnUiThread(() -> {
                    devices.clear();
                    // An empty result leaves the grid empty rather than showing stale devices.
                    if (!list.isEmpty()) {
                        // Sorts the list that was received in place before copying it into the
                        // shared list.
                        Collections.sort(list, COMPARATOR);
                        devices.addAll(list);
                    }
                    notifyAdapter();
                });
            }

            private void notifyAdapter() {
                if (null != adapter) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(int status, String msg) {
                // On error the current list is kept, and only the header is finished with a
                // failure state.
                loading = false;
                finishRefreshing(false);
            }
        });
    }

    private void handleDeviceClick(Device2 device) {
        int state = device.getState();
        // Only devices in state 1 can be unlocked; others show their state text
        if (state != 1) {
            String str = "";
            // Linear lookup of the state label; a state missing from stateKeys leaves the label
            // empty in the message.
            for (int i = 0; i < stateKeys.length; i++) {
                if (stateKeys[i] == state) {
                    str = stateValues[i];
                    break;
                }
            }
            showMessage(getString(R.string.device_state_format, str));
            return;
        }

        IOTManager.getInstance().unlock(device, new Callback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                // showMessage posts the toast to the UI thread, because this callback may run on
                // another thread.
                showMessage(getString(result ? R.string.unlock_success : R.string.unlock_failed));
            }

            @Override
            public void onError(int status, String msg) {
                showMessage(getString(R.string.unlock_failed));
            }
        });
    }

    private void autoRefreshList() {
        if (null != refreshLayout) {
            // autoRefresh shows the header and calls onRefresh, which reloads the devices of the
            // newly selected area.
            refreshLayout.autoRefresh();
        }
    }

    private void finishRefreshing(boolean success) {
        if (null != refreshLayout) {
            refreshLayout.finishRefresh(success);
        }
    }

    /**
     * Can be called from callback threads; the toast is always made on the UI thread.
     */
    private void showMessage(String message) {
        runOnUiThread(() -> showToast(message));
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    private static int compareStates(Device2 o1, Device2 o2) {
        return Integer.compare(o1.getState(), o2.getState());
    }

    private void refreshAreaName() {
        // Posted to the UI thread so the area-switch listener can call it as well as initViews.
        runOnUiThread(this::updateAreaName);
    }

    private void updateAreaName() {
        // If there is no current area, the label shows the choose-area prompt.
        String defaultName = getString(R.string.choose_area);
        String cn = defaultName;
        Area area = IOTManager.getInstance().getCurrentArea();
        if (null != area) {
            cn = area.getName();
        }
        areaNameView.setText(cn);
    }
}
