/*
 * Runs the mobile attendance clock-in screen: it shows the user's position on a map, marks the
 * time machines within 1000 m, and submits a clock-in to the nearest one once the user is within
 * 50 m of it. onCreate registers the orientation sensor, builds the map, starts the time-machine
 * download, then creates the location client, so the machine list and the first position fix may
 * arrive in either order. The location listener writes mLatitude/mLongitude, which
 * getOneKmTimeMachines and getLatestTimeMachine use to fill oneKmList and mTimeMachine for the
 * sign-in button. Background results reach the screen through handler messages 2 (error text) and
 * 3 (success).
 */
package jeez.pms.mobilesys.attendance;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jeez.pms.asynctask.AddMobileKaoQinAsync;
import jeez.pms.asynctask.GetTimeMachineAsync;
import jeez.pms.bean.TimeMachine;
import jeez.pms.bean.TimeMachines;
import jeez.pms.chat.utils.CommonUtils;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.MyEventListener;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.R;

/**
 * 考勤类
 */
public class AttendanceActivity extends BaseActivity implements SensorEventListener {

	/**
	 * The activity itself, set in onCreate; used for dialogs, layout inflation and the async
	 * tasks.
	 */
	private Context cxt;
	private ImageButton bt_back;
	private TextView title;
	private Button bt_tlist;
	private TextView tv_lixian;
	
	private LinearLayout ll_sign;
	private LinearLayout ll_map;
	private Button btn_signin;
	
	private LocationClient mLocationClient;
	private MyLocationListener mMyLocationListener;
	
	private BaiduMap mBaiduMap;
	private MapView mMapView;
	private float mCurrentDirection;//当前方向
	/**
	 * Rounded to six decimals by the location listener; both stay 0 until the first fix, and
	 * getOneKmTimeMachines treats 0 as no position yet.
	 */
	private double mLatitude;
	private double mLongitude;
	private Marker mMarkerLocation;
	private Overlay circleOverlay;
	
	private MyLocationConfiguration.LocationMode mCurrentMode;
	private SensorManager sensorManager = null;//方向传感器
	private Sensor gyroSensor = null;//方向传感器
	private BitmapDescriptor currentPoint=null;//地图当前标注点
	private BitmapDescriptor endPoint=null;//地图到达点标注点
	/**
	 * Reassigned for every marker drawn, so it only holds the most recent marker bitmap.
	 */
	private BitmapDescriptor locationPoint=null;//地图位置点标注点
	private Timer timer;
	/**
	 * True until the first non-null fix: that fix centres the map and filters machines, while
	 * later fixes only move the location dot.
	 */
	private boolean firstIn = true;
	/**
	 * Refreshed by invalate from getLastKnownLocation; submitData reads its coordinates, so it
	 * must only run after invalate returned true.
	 */
	private BDLocation mLocation;
	/**
	 * Chosen by getLatestTimeMachine; stays null until oneKmList has at least one entry.
	 */
	private TimeMachine mTimeMachine;//最新的考勤机
	private List<TimeMachine> list = new ArrayList<TimeMachine>();;//所有的考勤机数据
	/**
	 * Rebuilt by getOneKmTimeMachines; whether it is empty decides if the sign-in button tries to
	 * clock in at all.
	 */
	private List<TimeMachine> oneKmList = new ArrayList<TimeMachine>();;//一公里内的考勤机数据
	/**
	 * ID of the machine whose circle and marker are drawn; starting at 0 means the first nearest
	 * machine with any other ID gets drawn.
	 */
	private int currentTimeMachineID = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, otherwise Android
		// throws.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_attendance);
		cxt = this;
		CommonHelper.initSystemBar(this);
		sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);//方向传感器
		gyroSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		// Keeps mCurrentDirection current for the location icon; unregistered in onDestroy.
		sensorManager.registerListener(this, gyroSensor, SensorManager.SENSOR_DELAY_NORMAL);
		CommonHelper.openGPS(cxt);//打开GPS
		//1.定位
		//在使用SDK各组件之前初始化context信息，传入ApplicationContext
		SDKInitializer.initialize(getApplicationContext());
		currentPoint=BitmapDescriptorFactory.fromResource(R.drawable.ic_location);
        mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		initView();
		setListener();
		initData();
		mLocationClient = CommonHelper.baiduLocation(this,1000);
		mMyLocationListener = new MyLocationListener();
		// Registered after initView, so location callbacks always find mBaiduMap set.
		mLocationClient.registerLocationListener(mMyLocationListener);//注册监听函数
	}
	
	private void initView() {
		//左上角关闭按钮，标题
		title = $(TextView.class, R.id.titlestring);
		title.setText("移动考勤");
		//回退按钮
		bt_back = $(ImageButton.class, R.id.bt_back);
		bt_back.setImageResource(R.drawable.imageback);
		bt_back.setBackgroundResource(R.drawable.btn_back_bg);
		bt_tlist = $(Button.class, R.id.bt_tlist);
		bt_tlist.setVisibility(View.GONE);
		tv_lixian = $(TextView.class, R.id.tv_cehui);
		tv_lixian.setVisibility(View.GONE);
		
		//签到区域
		ll_sign = $(LinearLayout.class, R.id.ll_sign);
		btn_signin = $(Button.class, R.id.btn_signin);
		//地图区域
		ll_map = $(LinearLayout.class, R.id.ll_map);
		BaiduMapOptions mapOption = new BaiduMapOptions();
		mapOption.scaleControlEnabled(false);//不显示比例尺控件
        mapOption.zoomControlsEnabled(false);//不显示缩放按钮
		// The MapView is built in code so the options can hide the scale and zoom controls, then
		// attached to ll_map.
		mMapView = new MapView(cxt, mapOption);
		ll_map.addView(mMapView);
		//获取地图控制器
		mBaiduMap = mMapView.getMap();
		//关闭地图的俯视图
		mBaiduMap.setBuildingsEnabled(false);
		//设置地图的默认缩放级别
		MapStatusUpdate mapStatusUpdate=MapStatusUpdateFactory.zoomTo(19.0f);
		// Default zoom until the first fix or a machine selection moves the camera to zoom 20.
		mBaiduMap.setMapStatus(mapStatusUpdate);
		
		//打开图层功能
		mBaiduMap.setMyLocationEnabled(true);
		//设置当前地图定位图标的配置，传入参数依次为：显示模式、是否允许旋转图标、图标资源
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
                mCurrentMode, true, null, 0, 0));
	}

	private void setListener() {
		bt_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//返回
				finish();
			}
		});
		// The order matters: recompute the nearest machine, validate the distance, and only then
		// show the loading bar, which handler message 2 or 3 closes.
		btn_signin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//打卡
				if(oneKmList != null && oneKmList.size() > 0){//设置一公里范围内的打卡机
					//获取最近距离的打卡机
					getLatestTimeMachine();
					if(invalate()){
						loading(cxt, "正在打卡");
						submitData();//提交打卡数据
					}
				}else{
					alert("1000米范围内无可用的考勤机");
				}
			}
		});
		
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int i) {
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
            	
            }
        });
	}
	
	/**
	 * Precondition: invalate returned true, so mTimeMachine and mLocation are non-null. The
	 * unrounded coordinates of mLocation are sent, not the six-decimal fields.
	 */
	private void submitData() {
		int timeMachineID = mTimeMachine.getTimeMachineID();
		String cardNumber = mTimeMachine.getCardNumber();
		double lng = mLocation.getLongitude();
		double lat = mLocation.getLatitude();
		//调用接口与服务器交互
		AddMobileKaoQinAsync asyc = new AddMobileKaoQinAsync(cxt, timeMachineID, cardNumber, lng, lat);
		asyc.OkListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object sender, Object msg) {
				handler.sendEmptyMessage(3);//关闭进度条，提示打卡成功
			}
		});
		asyc.FailedListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object sender, Object msg) {
				// A null failure payload posts no message.
				if (msg != null) {
					Message message = handler.obtainMessage();
					//在线验证
					message.what = 2;
					message.obj = msg;
					handler.sendMessage(message);
				}
			}
		});
		asyc.execute();
	}

	/**
	 * Created on the main thread, so handleMessage runs there and may touch views; what values
	 * other than 2 and 3 are ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2://在线验证
				hideLoadingBar();
				if (msg.obj != null) {
					alert(msg.obj.toString(), true);
				}
				break;
			case 3://打卡成功
				hideLoadingBar();
				alert("打卡成功");
				break;
			}
		}
	};
	
	/**
	 * Checks the last known fix and the chosen machine, then requires the distance to be at most
	 * 50 inclusive: 50.0 passes, 50.1 shows the range alert. It also stores the fix in mLocation
	 * for submitData.
	 */
	private boolean invalate() {
		mLocation = mLocationClient.getLastKnownLocation();
        if(mLocation == null) {
            alert("无法获取到您的位置信息,请检查您的定位设置");
            return false;
        }
		if(mTimeMachine != null){
			//判断是否在考勤机附近50米范围内
			double distance = CommonHelper.getDistance(mTimeMachine.getLongitude(), mTimeMachine.getLatitude(), mLocation.getLongitude(), mLocation.getLatitude());
			if(distance <= 50){
				return true;
			}else{
				alert("请在考勤机50米范围内打卡");
				return false;
			}
		}else{
			alert("无法获取到有效的考勤机信息");
			return false;
		}
	}
	
	/**
	* @Description: 在线加载网络数据
	*/
	private void initData(){
		// The loading bar is hidden directly only when machines arrive; the empty and failure
		// paths close it through handler message 2, and a parse exception is only printed.
		loading(cxt, "正在初始化信息");
		GetTimeMachineAsync asyc = new GetTimeMachineAsync(cxt);
		asyc.OkListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object sender, Object msg) {
				if(msg != null){
					try{
						TimeMachines t = XmlHelper.deTimeMachinesSerialize(msg.toString());
						if (t != null){
							list = t.getList();
							if (list != null && list.size() > 0){								
								hideLoadingBar();
								getOneKmTimeMachines();
								//设置定时器，每隔10s钟获取距离最新的打卡机
								timer = new Timer();
								// The task runs on the Timer's own thread and posts its work to the
								// UI thread. The first run is after 100 ms, then every 10 000 ms it
								// picks the nearest machine again from the latest position.
								timer.schedule(timerTask, 100, 10000);
							}else{
								Message message = handler.obtainMessage();
								// 在线验证
								message.what = 2;
								message.obj = "没有获取到有效的考勤机信息";
								handler.sendMessage(message);
							}
						}else{
							Message message = handler.obtainMessage();
							// 在线验证
							message.what = 2;
							message.obj = "没有获取到有效的考勤机信息";
							handler.sendMessage(message);
						}
					}catch(Exception e){
						e.printStackTrace();
					} 
				}	
			}
		});
		asyc.FailedListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object sender, Object msg) {
				Message message = handler.obtainMessage();
				//在线验证
                message.what = 2;
                message.obj = msg;
                handler.sendMessage(message);
			}
		});
		asyc.execute();	
	}

	/**
	* @Description: 显示1km内的考勤机
	*/
	private void getOneKmTimeMachines() {
		// Each machine with a non-zero latitude, within 1000 m inclusive of a known (non-zero)
		// user position, gets a name marker and joins oneKmList; with no fix yet the list stays
		// empty. Example: user still at 0,0 gives an empty list, and the first fix runs this
		// again.
		oneKmList.clear();
		if(list != null && list.size() > 0){
			for(TimeMachine t : list){
				double lat = t.getLatitude();
				double lng = t.getLongitude();
				// getDistance takes longitude before latitude for both points.
				double distance = CommonHelper.getDistance(lng, lat, mLongitude, mLatitude);//距离
				if(lat != 0 && lat != 0 && mLongitude != 0 && mLatitude != 0 && distance <= 1000){
					LatLng point = new LatLng(lat, lng);
			  		View inflate = View.inflate(cxt, R.layout.info_window_view, null);
					TextView tv_name = (TextView)inflate.findViewById(R.id.tv_name);//显示考勤机名
					tv_name.setText(t.getTimeMachineName());
					locationPoint=BitmapDescriptorFactory.fromView(inflate);
					OverlayOptions locationOverlay = new MarkerOptions().position(point)
					        .icon(locationPoint).zIndex(20).draggable(true);
					mBaiduMap.addOverlay(locationOverlay);
					oneKmList.add(t);
				}
			}
		}
	}
	
	/**
	* @Description: 寻找一公里内最近的考勤机
	*/
	private void getLatestTimeMachine(){
		// Distances are recomputed from the latest rounded position on every call, so the timer
		// follows the user as they move.
		if(oneKmList.size() > 0){
			//1.获取到距离
			for(TimeMachine t : oneKmList){
				t.setDistance(CommonHelper.getDistance(t.getLongitude(), t.getLatitude(), mLongitude, mLatitude));
			}
			//2.选择最接近的一个打卡机
			if(oneKmList.size() > 1){
				mTimeMachine = oneKmList.get(0);
				for(TimeMachine t : oneKmList){
					if(mTimeMachine.getDistance() > t.getDistance()){
						mTimeMachine = t;
					}
				}
			}else{
				mTimeMachine = oneKmList.get(0);
			}
			
			// 3.设置标注
			if (mTimeMachine.getTimeMachineID() != currentTimeMachineID) {
				if (circleOverlay != null) {
					circleOverlay.remove();
				}
				LatLng point = new LatLng(mTimeMachine.getLatitude(), mTimeMachine.getLongitude());
				OverlayOptions circle = new CircleOptions().fillColor(0x330000FF)
						.center(point).radius(50).stroke(new Stroke(1, 0x550000FF));// 绘制圆
				if (circle != null) {
					circleOverlay = mBaiduMap.addOverlay(circle);
				}
				View inflate = View.inflate(cxt, R.layout.info_window_view, null);
				TextView tv_name = (TextView) inflate.findViewById(R.id.tv_name);
				tv_name.setText(mTimeMachine.getTimeMachineName());
				locationPoint = BitmapDescriptorFactory.fromView(inflate);
				OverlayOptions locationOverlay = new MarkerOptions().position(point)
						.icon(locationPoint).zIndex(20).draggable(true);
				mBaiduMap.addOverlay(locationOverlay);
				// Centres the camera on the newly chosen machine at zoom 20.
				MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder()
						.target(point).zoom(20.0f).build());
				// 改变地图状态
				mBaiduMap.setMapStatus(u);
				currentTimeMachineID = mTimeMachine.getTimeMachineID();
			}
		}
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// For TYPE_ORIENTATION, values[0] is the azimuth in degrees.
		mCurrentDirection = event.values[0];
	}
	
	//返回手机当前位置
	public class MyLocationListener extends BDAbstractLocationListener {
		@Override
        public void onReceiveLocation(BDLocation location){
            // A null fix leaves firstIn set, so the next fix is still treated as the first.
            if (location == null) {
            	return;
            }
            try {
				// Six-decimal rounding feeds every distance calculation in this class.
				mLatitude = CommonUtils.getRemainSixDecimal(location.getLatitude());
				mLongitude = CommonUtils.getRemainSixDecimal(location.getLongitude());
				Log.i("attendance", "mLatitude = " + mLatitude + ",mLongitude = " + mLongitude);
				LatLng position = new LatLng(mLatitude, mLongitude);
				if (firstIn) {
					// The filter runs here only if the machine list did not already produce a
					// result; firstIn is cleared either way.
					if(oneKmList.size() == 0){
						MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder()
								.target(position).zoom(20.0f).build());
						// 改变地图状态
						mBaiduMap.setMapStatus(u);
						getOneKmTimeMachines();
					}
					firstIn = false;
				}else{		
					//构造定位数据
		            MyLocationData locData = new MyLocationData.Builder()
		                .direction(mCurrentDirection)
		                .latitude(location.getLatitude())
		                .longitude(location.getLongitude())
		                .build();
		            // 设置定位数据
		            mBaiduMap.setMyLocationData(locData);
				}				 
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * Runs on the Timer's thread, so the map work is posted to the UI thread.
	 */
	private TimerTask timerTask = new TimerTask() {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					getLatestTimeMachine();
				}
			});
		}
	};
	
	@Override
	protected void onDestroy() {
		// Teardown stops the sensor and location updates, disables the location layer, destroys
		// the map, then cancels the timer.
		super.onDestroy();
		sensorManager.unregisterListener(this);
		if(mLocationClient != null){
			//退出时销毁定位
			mLocationClient.unRegisterLocationListener(mMyLocationListener);
			mLocationClient.stop();
		}
		if(mBaiduMap != null){
			mBaiduMap.setMyLocationEnabled(false);
		}
		mMapView.onDestroy();
		// Both are null-checked because the timer only exists once a machine list was loaded.
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

}
