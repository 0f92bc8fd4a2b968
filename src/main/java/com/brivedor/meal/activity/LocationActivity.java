/*
 * Shows a map point and lets the user send a location back. onCreate reads lat, lon, address, name
 * and scale from the intent extras. When lat and lon are positive and an address is present, it
 * converts the point and places a marker at that zoom. Otherwise startLocation starts a
 * LocationClient whose listener converts the first fix, places the marker at zoom 15 and adds a
 * send button. That button requests a map snapshot, which onSnapshotReady passes to cutPic; cutPic
 * saves a centered crop as a PNG and returns its path with the converted coordinates as the
 * activity result. The fields mLat, mLon and address are shared by these steps.
 */
package com.brivedor.meal.activity;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.brivedor.meal.R;
import com.brivedor.meal.app.MealApplication;
import com.brivedor.meal.utils.FileUtil;
import com.brivedor.meal.utils.ScreenInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class LocationActivity extends BaseActivity implements BaiduMap.SnapshotReadyCallback{
	private static final String TAG = "LocationActivity";
	private MapView mMapView = null;
	private String imgPath = null;
	private LocationClientOption option;
	/**
	 * Uses two decimals with US symbols so the separator is always a dot; doubleFormat feeds this
	 * text to Double.parseDouble, which would fail on a comma separator.
	 */
	public static final DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
	BaiduMap mBaiduMap;
	/**
	 * Boxed so that null means no coordinates were passed; after Convert_GCJ02_To_BD09 runs, mLat
	 * and mLon hold the converted values that cutPic returns.
	 */
	private Double mLat;
	private Double mLon;
	private String address;
	String name;
	int scale;
	public LocationClient mLocClient = null;
	/**
	 * Set by startLocation and cleared on the first handled fix, so the title, send button and
	 * marker are set up once even if the client reports again.
	 */
	public boolean locationFlag;
	/**
	 * Used only as the multiplier inside the sine and cosine correction terms of
	 * Convert_GCJ02_To_BD09.
	 */
	private static double x_pi = 52.35987755982988;
	public MyLocationListener myListener = new MyLocationListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_chat_location);
		MealApplication.getInstance().addActivity(this);
		
		setLeftImgBtn(R.drawable.m_backbutton);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mLat = bundle.getDouble("lat");
			mLon = bundle.getDouble("lon");
			address = bundle.getString("address");
			name = bundle.getString("name");
			scale = bundle.getInt("scale");
		}
		// 初始化地图
		mMapView = (MapView) findViewById(R.id.chat_location_map);
		mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL); 
		
        // Bundle.getDouble gives 0.0 for a missing key, so the > 0 checks also reject absent
        // values. A negative lat or lon also falls through to device location.
        if(mLat != null && mLon != null && mLat > 0 && mLon > 0 && address != null){
			setContentTitle(name, TITLE_COLOR);
			// The conversion overwrites the mLat and mLon fields, and the next call reads those
			// updated fields.
			Convert_GCJ02_To_BD09(mLat, mLon);
			loadLocation(mLat, mLon, scale);			
		} else {
			startLocation();
		}
	}
	
	/**
	 * Treats (lng, lat) as a plane point, turns it into radius z and angle theta, nudges each by a
	 * tiny sine or cosine term, converts back and adds 0.0065 to longitude and 0.006 to latitude.
	 * The result is written to the fields and not returned. For example, lng 116.40 and lat 39.90
	 * come out near 116.4065 and 39.906, plus the small polar terms.
	 */
	public void Convert_GCJ02_To_BD09(double lat, double lng){
		double x = lng, y = lat;  
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);  
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi);  
        mLon = z * Math.cos(theta) + 0.0065;  
        mLat = z * Math.sin(theta) + 0.006;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_title_btnleftll:
			finish();
			break;
		// The right title button is set up by the location listener, so this snapshot path follows
		// a device fix.
		case R.id.base_title_btnrightll:
			mMapView.getKeepScreenOn();
			ScreenInfo.showProgressToast(this, "正在准备位置信息...");
			// The SDK delivers the bitmap later, through onSnapshotReady.
			mBaiduMap.snapshot(this);
			break;
		default:
			break;
		}
	}
	
	/**
	 * A marker tap shows the stored address; returning true marks the tap as handled.
	 */
	BaiduMap.OnMarkerClickListener listener = new BaiduMap.OnMarkerClickListener() {
		public boolean onMarkerClick(Marker marker) {
			ScreenInfo.showContentDialog(LocationActivity.this, address);
			return true;
		}
	};
	
	/**
	 * The parameters shadow the fields. scale comes straight from the extras, so an intent without
	 * "scale" passes zoom 0.
	 */
	private void loadLocation(Double mLat, Double mLon, int scale){
		LatLng point = new LatLng(mLat, mLon);
		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.activity_location);
		OverlayOptions option = new MarkerOptions().position(point).icon(bitmap).zIndex(18).draggable(true);
		mBaiduMap.addOverlay(option);
		mBaiduMap.setOnMarkerClickListener(listener);
		MapStatus.Builder builder = new MapStatus.Builder();
		builder.target(point).zoom(scale);
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder
				.build()));
		// The drag callbacks are empty. Dragging moves the marker on screen, but mLat and mLon
		// keep the original point.
		mBaiduMap.setOnMarkerDragListener(new BaiduMap.OnMarkerDragListener() {
			@Override
			public void onMarkerDrag(Marker marker) { // 拖拽中  
            }  
            @Override  
            public void onMarkerDragEnd(Marker marker) { // 拖拽结束  
            }  
            @Override  
            public void onMarkerDragStart(Marker marker) { // 拖拽开始  
            }  
		});
	}
	
	private void startLocation(){
		locationFlag = true;
		option = new LocationClientOption();
		option.setOpenGps(true);
		// Asks for gcj02 coordinates, which is the input the conversion method takes.
		option.setCoorType("gcj02");
		option.setAddrType("all");
		mLocClient = new LocationClient(LocationActivity.this);
		mLocClient.registerLocationListener(myListener);
		mLocClient.setLocOption(option);
		Log.e(TAG, "开始定位coor:" + mLocClient.getLocOption().getCoorType());
		mLocClient.start();
		// Asks for a fix right away after start.
		mLocClient.requestLocation();
	}

	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// onDestroy nulls mMapView, so a fix that arrives afterwards only shows the failure
			// toast.
			if (location == null || mMapView == null) {
				Toast.makeText(getApplicationContext(), "定位失败~",
						Toast.LENGTH_SHORT).show();
				return;
			} else {

				double mLat = location.getLatitude();

				double mLon = location.getLongitude();

				// Rounds to two decimals before converting. For example, 39.9087 becomes 39.91, so
				// the point can move by up to about 0.005 degrees.
				mLat = doubleFormat(mLat);
				mLon = doubleFormat(mLon);
				
				if (locationFlag) {
					
					locationFlag = false;
					
					address = location.getAddrStr();
					setContentTitle(address, TITLE_COLOR);
					setRightTextBtn("发送", TITLE_COLOR);
					Convert_GCJ02_To_BD09(mLat, mLon);
					// Reads the outer fields because the conversion wrote its result there, not
					// into these locals.
					loadLocation(LocationActivity.this.mLat, LocationActivity.this.mLon, 15);
					
				}
			}
		}
	}
	
	/**
	 * Rounds through text: 3.14159 is formatted as "3.14" and parsed back as 3.14.
	 */
	public static double doubleFormat(double d) {
		return Double.parseDouble(df.format(d));
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mLocClient != null)
			mLocClient.stop();
		// Nulling the view lets the location listener notice that the activity is gone.
		mMapView.onDestroy();
		mMapView = null;
	}
	
	
	/**
	 * Crops a 300×200 area centered on the snapshot, so the snapshot must be at least that large
	 * for Bitmap.createBitmap. For a 1080×1920 snapshot the crop starts at (390, 860).
	 */
	private void cutPic(Bitmap bm){
		Log.e(TAG, "mLat" + mLat);
		Log.e(TAG, "mLon" + mLon);
		Toast.makeText(getApplicationContext(), "截取图片！", Toast.LENGTH_SHORT).show();
		Log.e(TAG, "截取图片");
		File file = null;
		try {
			// If the file can't be created, the activity finishes without setting a result.
			file = FileUtil.createFile(LocationActivity.this, "temp/map");
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "截取图片失败！", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		try {
			FileOutputStream out = new FileOutputStream(file);
			Rect frame = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			Log.e(TAG, "bitmap:width:" + bm.getWidth());
			Log.e(TAG, "bitmap:height:" + bm.getHeight());
			Bitmap b = Bitmap.createBitmap(bm, bm.getWidth() / 2 - 150, bm.getHeight() / 2 - 100,
					300, 200);
			if (b.compress(Bitmap.CompressFormat.PNG, 100, out)) {
				out.flush();
				out.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		imgPath = file.getAbsolutePath();
		Bundle b = new Bundle();
		b.putString("imgpath", imgPath);
		b.putDouble("mLat", mLat);
		b.putDouble("mLon", mLon);
		// The result uses the keys "imgpath", "mLat" and "mLon", which differ from the "lat" and
		// "lon" keys in takeScreenShot.
		setResult(RESULT_OK, getIntent().putExtras(b));
		finish();
	}

	/**
	 * 地图截图，调用view的getdrawingcache方法实现
	 * 
	 * @param view
	 */
	public void takeScreenShot(View view) {
		// Captures the whole view from its drawing cache, saves it as PNG at quality 90 and
		// returns the path with "lat" and "lon" extras.
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap bitmap = view.getDrawingCache();
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
	    bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h);  
		File file = null;

		try {
			file = FileUtil.createFile(LocationActivity.this, "temp/map");
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "截取图片失败！", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		Log.e(TAG, "file path:" + file.getAbsolutePath());
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			if (fos != null) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
				fos.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		imgPath = file.getAbsolutePath();

		Bundle b = new Bundle();
		b.putString("imgpath", imgPath);
		b.putDouble("lat", mLat);
		b.putDouble("lon", mLon);
		setResult(RESULT_OK, getIntent().putExtras(b));
		finish();
	}

	@Override
	public void onSnapshotReady(Bitmap snapshot) {
		// A null snapshot ends the activity with a toast and no result.
		if (null != snapshot) {
			cutPic(snapshot);
		} else {
			Toast.makeText(getApplicationContext(), "无法获取图层信息！", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

}
