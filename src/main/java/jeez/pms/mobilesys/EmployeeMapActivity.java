package jeez.pms.mobilesys;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import jeez.pms.asynctask.GetEmployeeLocatioinAsync;
import jeez.pms.common.MyEventListener;
import jeez.pms.common.XmlHelper;

/**
 * The track of an employee's trip or out-work (extras "OutID", "EmployeeID", "Type"): the positions
 * GetEmployeeLocation returns, joined on the map from first to last.
 */
public class EmployeeMapActivity extends BaseActivity {
    private MapView mMapView;
    private TextView tv_info;

    /** one stored position, as the locations are uploaded (CommonHelper.createEmployeeLocationListXml) */
    static class EmployeeLocation {
        private double Latitude;
        private double Longitude;
        private int EmployeeID;
    }

    static class EmployeeLocations {
        private List<EmployeeLocation> EmployeeLocations;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_employee_map);
        ((TextView) findViewById(R.id.titlestring)).setText("轨迹");
        findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mMapView = (MapView) findViewById(R.id.mapview);
        tv_info = (TextView) findViewById(R.id.tv_empty);
        loading(this, "正在获取轨迹...");
        GetEmployeeLocatioinAsync task = new GetEmployeeLocatioinAsync(this, getIntent().getIntExtra("OutID", 0));
        task.OkListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(Object sender, Object e) {
                hideLoadingBar();
                show(String.valueOf(e));
            }
        });
        task.FailedListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(Object sender, Object e) {
                hideLoadingBar();
                tv_info.setText(String.valueOf(e));
            }
        });
        task.execute();
    }

    private void show(String xml) {
        List<LatLng> points = new ArrayList<LatLng>();
        int employeeID = getIntent().getIntExtra("EmployeeID", 0);
        try {
            EmployeeLocations got = XmlHelper.read(xml, EmployeeLocations.class);
            if (got != null && got.EmployeeLocations != null) {
                for (EmployeeLocation l : got.EmployeeLocations) {
                    if (employeeID == 0 || l.EmployeeID == 0 || l.EmployeeID == employeeID) {
                        points.add(new LatLng(l.Latitude, l.Longitude));
                    }
                }
            }
        } catch (Exception e) {
            tv_info.setText("轨迹数据有误");
            return;
        }
        if (points.isEmpty()) {
            tv_info.setText("没有轨迹");
            return;
        }
        tv_info.setText("共" + points.size() + "个位置");
        BaiduMap map = mMapView.getMap();
        map.clear();
        if (points.size() > 1) {
            map.addOverlay(new PolylineOptions().points(points).width(8).color(Color.rgb(0x2E, 0x7C, 0xD2)));
        }
        map.addOverlay(new MarkerOptions().position(points.get(0))
                .icon(BitmapDescriptorFactory.fromResource(android.R.drawable.star_on)));
        map.addOverlay(new MarkerOptions().position(points.get(points.size() - 1))
                .icon(BitmapDescriptorFactory.fromResource(android.R.drawable.ic_menu_mylocation)));
        map.setMapStatus(MapStatusUpdateFactory.newLatLng(points.get(points.size() - 1)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mMapView.onDestroy();
        super.onDestroy();
    }
}
