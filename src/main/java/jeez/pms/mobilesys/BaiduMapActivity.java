/*
 * Shows an employee's recorded track on a Baidu map. Out ID, employee ID and type travel in the
 * fragment arguments so they survive recreation. onCreateView reads them, sets up the map at zoom
 * 14 and starts GetEmployeeLocatioinAsync for the out ID. Both the task's success and failure
 * listeners post to handler. The handler parses a JSON array of latitude and longitude points and
 * draws a start marker, a polyline and an end marker. The MapView follows the fragment's
 * lifecycle.
 */
package jeez.pms.mobilesys;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import jeez.pms.asynctask.GetEmployeeLocatioinAsync;
import jeez.pms.common.MyEventListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaiduMapActivity extends Fragment {
	private MapView bMapView;
	private BaiduMap mBaiduMap;

	private double mLatitude;
	private double mLongitude;
	private int mOutId;
	private int mEmployeeId;
	private int mType;
	private Context mContext;
	/**
	 * Start and end marker icons are loaded once, when the fragment is created.
	 */
	private BitmapDescriptor startPoint = BitmapDescriptorFactory
			.fromResource(R.drawable.icon_st);
	private BitmapDescriptor endPoint = BitmapDescriptorFactory
			.fromResource(R.drawable.icon_en);

	/**
	 * Used by the system when it recreates the fragment; the inputs then come back from the
	 * arguments the other constructor set.
	 */
	public BaiduMapActivity() {
	}

	/**
	 * The fields set here are overwritten from the arguments in onCreateView; only the arguments
	 * reach a recreated fragment.
	 */
	public BaiduMapActivity(Context mContext, int outId, int employeeId, int type) {
		this.mContext = mContext;
		this.mOutId = outId;
		this.mEmployeeId = employeeId;
		this.mType = type;
		Bundle args = new Bundle();
		args.putInt("OutID", outId);
		args.putInt("EmployeeID", employeeId);
		args.putInt("Type", type);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_baidu_map, container,
				false);
		// The context is taken from the host activity, so a recreated fragment has one too.
		mContext = getActivity();
		mOutId = getArguments().getInt("OutID");
		mEmployeeId = getArguments().getInt("EmployeeID");
		mType = getArguments().getInt("Type");

		bMapView = (MapView) view.findViewById(R.id.bmapsView);
		mBaiduMap = bMapView.getMap();
		mBaiduMap.setBuildingsEnabled(false);
		// Starting zoom only; once a track arrives, localCenter zooms to 16 on its first point.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
		mBaiduMap.setMapStatus(msu);

		getEmployeeLocatioin();
		return view;
	}

	private void getEmployeeLocatioin() {
		GetEmployeeLocatioinAsync task = new GetEmployeeLocatioinAsync(
				mContext, mOutId);
		task.OkListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object trigger, Object e) {
				// Posting through handler moves drawing onto the handler's thread instead of the
				// listener's.
				Message msg = handler.obtainMessage();
				msg.obj = e;
				msg.what = 8;
				handler.sendMessage(msg);
			}

		});

		task.FailedListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object trigger, Object e) {
				// The handler ignores what, so a failure payload goes through the same parsing;
				// anything that is not a point array ends in the catch and draws nothing.
				Message msg = handler.obtainMessage();
				msg.obj = e;
				msg.what = 1;
				handler.sendMessage(msg);
			}

		});

		task.execute();

	}

	/**
	 * Adds a draggable marker at z-index 9 and recenters the map on that point at zoom 16.
	 */
	private void localCenter(LatLng point, BitmapDescriptor bitmap) {

		OverlayOptions option = new MarkerOptions().position(point)
				.icon(bitmap).zIndex(9).draggable(true);

		mBaiduMap.addOverlay(option);

		MapStatus mMapStatus = new MapStatus.Builder().target(point).zoom(16)
				.build();

		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(mMapStatus);

		mBaiduMap.setMapStatus(mMapStatusUpdate);

	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			try {
				List<LatLng> points = new ArrayList<LatLng>();
				if (msg.obj != null) {

					String content = msg.obj.toString();
					JSONArray array = new JSONArray(content);
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						LatLng ll = new LatLng(obj.getDouble("latitude"),
								obj.getDouble("longitude"));
						points.add(ll);
					}
				}

				// A line needs at least two points, and 10000 or more is also treated as no track.
				// Example: one point shows the toast and draws nothing.
				if (points.size() <= 1 || points.size() >= 10000) {
					Toast.makeText(mContext, "没有找到您的轨迹", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				// The first point gets the start marker and becomes the map centre.
				localCenter(points.get(0), startPoint);

				// The polyline is 10 wide and runs through the points in their received order.
				OverlayOptions ooPolyline = new PolylineOptions().width(10)
						.color(0xAAFF0000).points(points);
				mBaiduMap.addOverlay(ooPolyline);
				// The last point gets the end marker.
				OverlayOptions option = new MarkerOptions()
						.position(points.get(points.size() - 1))
						.icon(endPoint).zIndex(9).draggable(true);

				mBaiduMap.addOverlay(option);

			} catch (Exception ex) {

			}
		}
	};

	@Override
	public void onDestroy() {
		// The MapView gets each lifecycle call before the fragment's own handling.
		bMapView.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		bMapView.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		bMapView.onResume();
		super.onResume();
	}

}
