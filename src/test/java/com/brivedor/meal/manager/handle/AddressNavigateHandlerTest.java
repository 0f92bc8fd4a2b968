package com.brivedor.meal.manager.handle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivedor.meal.R;
import com.brivedor.meal.bean.LocationBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddressNavigateHandlerTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final LocationBean restaurant = new LocationBean(39.9, 116.4, "北京", 0, "北京", "东城区", "东城区");

	@Test
	public void navigatesWithAnInstalledMapApp() {
		PackageInfo baidu = new PackageInfo();
		baidu.packageName = "com.baidu.BaiduMap";
		baidu.applicationInfo = new ApplicationInfo();
		baidu.applicationInfo.packageName = baidu.packageName;
		baidu.applicationInfo.nonLocalizedLabel = "百度地图";
		shadowOf(activity.getPackageManager()).installPackage(baidu);
		AddressNavigateHandler chooser = new AddressNavigateHandler(activity, restaurant);
		chooser.setPoiName("Restaurant");
		chooser.show();
		TextView app = (TextView) ((ViewGroup) ((ViewGroup) chooser.findViewById(R.id.lay_apps)).getChildAt(0)).getChildAt(0);
		assertEquals("百度地图", app.getText().toString());
		app.performClick();
		Intent go = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.baidu.BaiduMap", go.getPackage());
		assertEquals("baidumap://map/direction?destination=latlng:39.9,116.4|name:Restaurant&coord_type=gcj02&mode=driving&src=", go.getDataString());
	}

	@Test
	public void withoutMapAppsOpensTheWebMap() {
		new AddressNavigateHandler(activity, restaurant).show();
		Intent go = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, go.getAction());
		assertEquals("api.map.baidu.com", go.getData().getHost());
		assertEquals("39.9,116.4", go.getData().getQueryParameter("location"));
	}
}
