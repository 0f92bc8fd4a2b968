package com.brivedor.meal.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brivedor.meal.R;
import com.brivedor.meal.api.Businesses;
import com.brivedor.meal.api.JsonDataFactory;
import com.brivedor.meal.api.Regions;
import com.brivedor.meal.api.RootData;
import com.brivedor.meal.bean.LocationBean;
import com.brivedor.meal.event.ObtainLocationEvent;
import com.brivedor.meal.ui.adapter.ApiDataAdapter;
import com.brivedor.meal.utility.Utils;
import com.selnotro.cache.CacheManager;
import com.selnotro.cache.CacheParams;
import com.selnotro.cache.ICacheInfo;
import com.selnotro.cache.network.Netpath;
import com.selnotro.cache.utility.ImageCacheManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发起饭局先选餐厅：附近的餐厅(点评式搜索find_businesses)，可按排序(1001)、商区(1002)、分类(1003)筛选；
 * 行上的发起按钮(ApiDataAdapter)带着餐厅json进RestaurantNSendActivity。还没有定位时先定位再搜。
 */
public class RestaurantListActivity extends RootActivity implements CacheManager.Callback,
		ImageCacheManager.ImageLoadHandler, ObtainLocationEvent.SaveLocationListener {

	/** 编辑已有饭局时的饭局id和标记：RestaurantNSendActivity读，发完后清isEdit */
	public static String cookid;
	public static boolean isEdit;

	private static final String SEARCH_HOST = "http://api.dianping.example/v1/";
	private static final int CALLBACK_BUSINESSES = 1;
	private static final int CALLBACK_REGIONS = 2;

	private ApiDataAdapter<Businesses> mAdapter;
	private JSONArray mDistricts;
	private int mSort, mCategory, mRegion1, mRegion2;
	/** 选中的商区(区或商圈名)，null为全部 */
	private String mRegion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("选择餐厅");
		initBackBtn();
		findViewById(R.id.restaurant_list_sort).setOnClickListener(this);
		findViewById(R.id.restaurant_list_region).setOnClickListener(this);
		findViewById(R.id.restaurant_list_category).setOnClickListener(this);
		mAdapter = new ApiDataAdapter<Businesses>(this, this);
		((ListView) findViewById(R.id.restaurant_list_lv)).setAdapter(mAdapter);
		load(CALLBACK_REGIONS, Uri.parse(SEARCH_HOST + "metadata/get_regions_with_businesses").buildUpon());
		loadBusinesses();
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_restaurantlist;
	}

	private void loadBusinesses() {
		String[] location = Utils.getLocationData(this);
		if (TextUtils.isEmpty(location[0])) {
			new ObtainLocationEvent(this, this, this).startLocate(false);
			return;
		}
		Uri.Builder builder = Uri.parse(SEARCH_HOST + "business/find_businesses").buildUpon()
				.appendQueryParameter("latitude", location[0]).appendQueryParameter("longitude", location[1])
				.appendQueryParameter("sort", String.valueOf(mSort + 1));
		// 分类第0项是全部，不筛
		if (mCategory > 0) {
			builder.appendQueryParameter("category", getResources().getStringArray(R.array.restaurant_category)[mCategory]);
		}
		if (mRegion != null) {
			builder.appendQueryParameter("region", mRegion);
		}
		load(CALLBACK_BUSINESSES, builder);
	}

	@Override
	public void saveLocation(LocationBean locationBean) {
		loadBusinesses();
	}

	private void load(int id, Uri.Builder builder) {
		getCacheManager().load(id, new CacheParams(new Netpath(builder.build().toString())), this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.restaurant_list_sort:
			startActivityForResult(new Intent(this, RestaurantSortActivity.class).putExtra("sort", mSort), 1001);
			break;
		case R.id.restaurant_list_category:
			startActivityForResult(new Intent(this, RestaurantCategoryActivity.class).putExtra("category", mCategory), 1003);
			break;
		case R.id.restaurant_list_region:
			// 商区表还没取到时不开
			if (mDistricts != null) {
				startActivityForResult(new Intent(this, RestaurantRegionActivity.class).putExtra("regions", mDistricts.toString())
						.putExtra("region1", mRegion1).putExtra("region2", mRegion2), 1002);
			}
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case 1001:
			mSort = data.getIntExtra("sort", 0);
			((TextView) findViewById(R.id.restaurant_list_sort)).setText(getResources().getStringArray(R.array.restaurant_sort)[mSort]);
			break;
		case 1003:
			mCategory = data.getIntExtra("category", 0);
			((TextView) findViewById(R.id.restaurant_list_category)).setText(getResources().getStringArray(R.array.restaurant_category)[mCategory]);
			break;
		case 1002:
			mRegion1 = data.getIntExtra("region1", 0);
			mRegion2 = data.getIntExtra("region2", 0);
			// 商圈第0项是"全部商圈"：按整个区筛
			mRegion = mRegion2 > 0 ? data.getStringExtra("regionString")
					: mDistricts.optJSONObject(mRegion1).optString("district_name");
			((TextView) findViewById(R.id.restaurant_list_region)).setText(mRegion);
			break;
		default:
			return;
		}
		loadBusinesses();
	}

	@Override
	public void dataLoaded(int id, CacheParams params, ICacheInfo result) {
		if (!ActivityUtils.prehandleDianpingNetworkData(this, this, id, params, result, true)) {
			return;
		}
		JSONObject json = ((RootData) result.getData()).mJson;
		try {
			if (id == CALLBACK_REGIONS) {
				mDistricts = JsonDataFactory.getData(Regions.class, json.getJSONArray("cities").getJSONObject(0)).districts;
			} else {
				mAdapter.clear();
				mAdapter.add(JsonDataFactory.getDataArray(Businesses.class, json.getJSONArray("businesses")));
				mAdapter.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onImageLoaded(String base, Drawable d) {
		mAdapter.notifyDataSetChanged();
	}
}
