/*
 * Loads the user's recent visitors from a server through the cache manager and lists them.
 * initView builds the request with the stored user id and token and starts the load. dataLoaded
 * reads the "visitors" array into the visitors list that the adapter shares. It then either
 * refreshes the list or shows a no-data layout.
 */
package com.brivedor.meal.ui;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.brivedor.meal.R;
import com.brivedor.meal.api.NewVisitor;
import com.brivedor.meal.api.RootData;
import com.brivedor.meal.ui.adapter.RecentVisitorAdapter;
import com.brivedor.meal.utility.Utils;
import com.selnotro.cache.CacheManager;
import com.selnotro.cache.CacheParams;
import com.selnotro.cache.ICacheInfo;
import com.selnotro.cache.NetworkPath;
import com.selnotro.cache.network.Netpath;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 最近访客
 */
public class MyRecentActivity extends RootActivity implements CacheManager.Callback {
	private static final String TAG = "MyRecentActivity";
	/**
	 * The same instance is handed to the adapter, so anything added in dataLoaded appears once the
	 * adapter is notified.
	 */
	private List<NewVisitor> visitors = new ArrayList<NewVisitor>();
	private ListView myrecentLv;
	private RecentVisitorAdapter recentAdapter;
	private LinearLayout loadingLl,nodataLl;

	private static final int CALLBACK_USER_VISITORS = 0x01;


	// 网络存储
	private CacheManager mCacheManager;
	private ImageLoader mImageLoader;
	private DisplayImageOptions userOptions, foodOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCacheManager = getCacheManager();

		// Created before initView starts the load, so the adapter is ready when dataLoaded uses
		// it.
		recentAdapter = new RecentVisitorAdapter(this, visitors);
		initView();
		myrecentLv = (ListView) findViewById(R.id.myrecent_lv);

		myrecentLv.setAdapter(recentAdapter);
	}

	public void initView() {
		setTitle("最近访客");
		initBackBtn();
		loadingLl = (LinearLayout) findViewById(R.id.myrecent_loading);
		nodataLl = (LinearLayout) findViewById(R.id.myrecent_nodata);
		Uri uri = Uri.parse("https://api.example/index.php/User/myvisitors")
				.buildUpon()
				.appendQueryParameter("uid", Utils.getUserId(this))
				.appendQueryParameter("token", Utils.getToken(this)).build();
		initData(uri);
	}

	private void initData(Uri uri) {
		NetworkPath networkPath = new Netpath(uri.toString());
		CacheParams cacheParams = new CacheParams(networkPath);
		mCacheManager.load(CALLBACK_USER_VISITORS, cacheParams, this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// A click on the left button is consumed here. Any other id goes to RootActivity.onClick.
		case R.id.btn_left:
			break;
		default:
			super.onClick(v);
			break;
		}

	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_myrecent;
	}

	@Override
	public void dataLoaded(int dataId, CacheParams cacheParams,
			ICacheInfo cacheInfo) {
		// When the shared pre-check returns false, nothing is parsed and the loading view stays
		// visible.
		boolean flag = ActivityUtils.prehandleNetworkData(this, this, dataId,
				cacheParams, cacheInfo, true);
		if (!flag)
			return;
		JSONArray jsonArray =null;
		switch (dataId) {
		case CALLBACK_USER_VISITORS:
			loadingLl.setVisibility(View.GONE);
			RootData root = (RootData) cacheInfo.getData();
			try {
				// A missing "visitors" key throws and is caught below. Control still reaches the
				// size check, which then shows the no-data layout.
				jsonArray = root.mJson.getJSONArray("visitors");
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						try {
						NewVisitor visitor = new NewVisitor();
						JSONObject tempJson = jsonArray.getJSONObject(i);
						// Each visitor needs uid, name, signature and img. One missing key throws
						// and skips that visitor; the others are still listed.
						visitor.uid = tempJson.getInt("uid");
						visitor.name = tempJson.getString("name");
						visitor.signature = tempJson.getString("signature");
						visitor.img = tempJson.getString("img");
						visitors.add(visitor);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The no-data layout appears whenever no visitor parsed, whether the array was empty,
			// missing, or every item failed.
			if(visitors.size() > 0){
				recentAdapter.notifyDataSetChanged();
			}else{
				nodataLl.setVisibility(View.VISIBLE);
			}
		}
	}

}
