package com.brivedor.meal.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.brivedor.meal.R;
import com.brivedor.meal.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationActivityTest {

	private static BaiduMap map(Activity a) {
		return ((MapView) a.findViewById(R.id.chat_location_map)).getMap();
	}

	@Test
	public void showsAPlace() {
		Intent i = new Intent(TestApp.context(), LocationActivity.class).putExtra("lat", 39.9).putExtra("lon", 116.4)
				.putExtra("address", "Dongcheng").putExtra("name", "Restaurant").putExtra("scale", 16);
		Activity place = Robolectric.buildActivity(LocationActivity.class, i).setup().get();
		assertEquals("Restaurant", ((TextView) place.findViewById(R.id.base_title_subname)).getText().toString());
		MarkerOptions marker = (MarkerOptions) map(place).getOverlays().get(0);
		assertEquals(39.906, marker.getPosition().latitude, 0.001); // GCJ-02 to BD-09
		assertEquals(16, map(place).getMapStatus().zoom, 0);
	}

	@Test
	public void picksTheCurrentPlaceWithItsSnapshot() {
		System.setProperty("location.lat", "31.23");
		System.setProperty("location.lon", "121.47");
		System.setProperty("location.addr", "Huangpu, Shanghai");
		try {
			Activity pick = Robolectric.buildActivity(LocationActivity.class).setup().get();
			shadowOf(getMainLooper()).idle();
			assertEquals("Huangpu, Shanghai", ((TextView) pick.findViewById(R.id.base_title_subname)).getText().toString());
			pick.findViewById(R.id.base_title_btnrightll).performClick();
			assertTrue(pick.isFinishing());
			Intent result = shadowOf(pick).getResultIntent();
			assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
			assertEquals(31.236, result.getDoubleExtra("mLat", 0), 0.001);
			assertEquals(300, BitmapFactory.decodeFile(result.getStringExtra("imgpath")).getWidth());
		} finally {
			System.clearProperty("location.lat");
			System.clearProperty("location.lon");
			System.clearProperty("location.addr");
		}
	}
}
