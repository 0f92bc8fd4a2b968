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
 * location.district when set), or TypeCriteriaException when no position is set.
 */
public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option;
	private boolean started;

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
		started = true;
	}

	public void stop() {
		started = false;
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
		new Handler(Looper.getMainLooper()).post(new Runnable() {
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
