// Stand-in for Baidu location's LocationClient (not served): a device whose position comes from system properties.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * After start(), requestLocation() posts one fix to the listeners on the main thread: a GPS fix at
 * location.lat / location.lon (address parts from location.addr, location.province, location.city,
 * location.district when set), or TypeCriteriaException when no position is set. With a scan span of
 * at least 1000 ms set in the option, start() itself posts a fix at once and then every span until stop().
 */
public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option;
	private boolean started;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable scan = new Runnable() {
		public void run() {
			requestLocation();
			handler.postDelayed(this, option.scanSpan);
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public LocationClientOption getLocOption() {
		return option;
	}

	public void start() {
		if (!started && option != null && option.scanSpan >= 1000) {
			handler.post(scan);
		}
		started = true;
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(scan);
	}

	public void requestLocation() {
		if (!started) {
			return;
		}
		final BDLocation location = new BDLocation();
		String lat = System.getProperty("location.lat"), lon = System.getProperty("location.lon");
		if (lat != null && lon != null) {
			location.locType = BDLocation.TypeGpsLocation;
			location.latitude = Double.parseDouble(lat);
			location.longitude = Double.parseDouble(lon);
			location.addrStr = System.getProperty("location.addr");
			location.province = System.getProperty("location.province");
			location.city = System.getProperty("location.city");
			location.district = System.getProperty("location.district");
		} else {
			location.locType = BDLocation.TypeCriteriaException;
		}
		handler.post(new Runnable() {
			public void run() {
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					if (started) {
						listener.onReceiveLocation(location);
					}
				}
			}
		});
	}
}
