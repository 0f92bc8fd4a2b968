/*
 * Wraps the Baidu LocationClient to get a single position fix and hand it to a
 * SaveLocationListener. The constructor configures the client and registers MMLocationListener;
 * startLocate then optionally checks that GPS is on, sets locationFlag and starts a request. The
 * first GPS or network result received while the flag is set is rounded to six decimals, stored in
 * the static locationStartBean and passed to the listener, and the client is stopped. Error
 * results show a dialog instead.
 */
package com.brivedor.meal.event;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.brivedor.meal.bean.LocationBean;
import com.brivedor.meal.utils.ScreenInfo;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/*
 * @func:获取定位信息类*/

public class ObtainLocationEvent {
    private LocationClient mLocationClient = null;
    private BDLocationListener myListener;
    private LocationBean locationBean;
    /** 最近一次定位结果，供请求接口时读取 */
    public static LocationBean locationStartBean;
    private LocationClientOption option;
    /**
     * Six fixed decimals with Locale.US symbols, so the output always uses a dot and
     * Double.parseDouble can read it back; 31.2304567 becomes 31.230457.
     */
    private final DecimalFormat df = new DecimalFormat("0.000000", new DecimalFormatSymbols(Locale.US));
    private Context context;
    /**
     * True from a startLocate call until the first accepted fix, so each request delivers at most
     * one LocationBean even if the client reports again.
     */
    private boolean locationFlag;
    private SaveLocationListener saveLocationListener;
    private Activity activity;
    public interface SaveLocationListener{
        void saveLocation(LocationBean locationBean);
    }

    public ObtainLocationEvent(Context context,Activity activity,SaveLocationListener saveLocationListener) {
        this.context = context;
        this.saveLocationListener = saveLocationListener;
        this.activity = activity;
        init();
    }

    private void init() {
        option = new LocationClientOption();
        // Requests coordinates in the gcj02 system together with full address data, which fills
        // getCity, getProvince, getAddrStr and getDistrict on results.
        option.setCoorType("gcj02");
        option.setAddrType("all");
        option.setIgnoreKillProcess(false);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setOpenGps(true);
        mLocationClient = new LocationClient(context);
        myListener = new MMLocationListener();
        mLocationClient.setLocOption(option);
        mLocationClient.registerLocationListener(myListener);
    }

    private boolean isGpsEnable() {
        LocationManager lm = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public void startLocate() {
        startLocate(true);
    }

    /**
     * @param checkGps true 时需打开GPS才定位；false 时不检查，直接定位（可用网络定位）
     */
    public void startLocate(boolean checkGps) {
        // When GPS is required but off, no request is made; the user sees a dialog and is sent to
        // the system location settings, and the result comes back to the given activity with
        // request code 0.
        if (!checkGps || isGpsEnable()) {
            locationFlag = true;
            mLocationClient.start();
            mLocationClient.requestLocation();
        } else {
            ScreenInfo.showContentDialog(context, "请打开定位服务~");
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            activity.startActivityForResult(intent, 0);
        }
    }

    public class MMLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Only GPS and network results produce a LocationBean; offline results are ignored and
            // leave the client running.
            if (location.getLocType() == BDLocation.TypeGpsLocation) {
                // GPS定位结果
                double lat, lng;
                lat = location.getLatitude();
                lng = location.getLongitude();
                if (locationFlag) {
                    locationFlag = false;
                    locationBean = new LocationBean(doubleFormat(lat), doubleFormat(lng), location.getCity(),
                            location.getRadius(), location.getProvince(), location.getAddrStr(),
                            location.getDistrict());
                    locationStartBean = locationBean;
                    saveLocationListener.saveLocation(locationBean);
                }
                // The client is stopped even when locationFlag was already false, so another fix
                // needs a new startLocate call.
                mLocationClient.stop();
            } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
                // 网络定位结果
                double lat, lng;
                lat = location.getLatitude();
                lng = location.getLongitude();
                if (locationFlag) {
                    locationFlag = false;
                    locationBean = new LocationBean(doubleFormat(lat), doubleFormat(lng), location.getCity(),
                            location.getRadius(), location.getProvince(), location.getAddrStr(),
                            location.getDistrict());
                    locationStartBean = locationBean;
                    saveLocationListener.saveLocation(locationBean);
                }
                mLocationClient.stop();
            } else if (location.getLocType() == BDLocation.TypeOffLineLocation) {
                // 离线定位结果
            } else if (location.getLocType() == BDLocation.TypeServerError) {
                // Error results only show a dialog: the client is not stopped and locationFlag
                // stays set, so a later successful result can still be delivered.
                ScreenInfo
                        .showContentDialog(context,
                                "服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
            } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
                ScreenInfo
                        .showContentDialog(context,
                                "网络不畅导致定位失败，请检查网络是否通畅");
            } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
                ScreenInfo
                        .showContentDialog(context,
                                "无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");

            }
        }
    }

    /**
     * Rounds to six decimals by formatting the value with df and parsing the text back.
     */
    private double doubleFormat(double db) {
        return Double.parseDouble(df.format(db));
    }
}
