/*
 * Loads the current user's applications from a server through the cache manager and shows them in
 * a list. initView builds the request from the stored user id and token and starts the load.
 * dataLoaded turns each item of the "myapplys" array into a MyApply, including its nested
 * visitors. The parsed items go into myApplies, the same list the adapter displays.
 * initDisplayOptions builds two image display styles and initializes the shared ImageLoader.
 */
package com.brivedor.meal.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.brivedor.meal.R;
import com.brivedor.meal.api.MyApply;
import com.brivedor.meal.api.NewVisitor;
import com.brivedor.meal.api.RootData;
import com.brivedor.meal.ui.adapter.MyApplyAdapter;
import com.brivedor.meal.utility.Utils;
import com.selnotro.cache.CacheManager;
import com.selnotro.cache.CacheParams;
import com.selnotro.cache.ICacheInfo;
import com.selnotro.cache.NetworkPath;
import com.selnotro.cache.network.Netpath;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我申请的
 */
public class MyApplyActivity extends RootActivity implements CacheManager.Callback {
	private static final String TAG = "MyApplyActivity";

	private ListView myapplyLv;
	private MyApplyAdapter applyAdapter;
	/**
	 * This same instance is given to the adapter in onCreate. dataLoaded appends to it and then
	 * notifies the adapter.
	 */
	private List<MyApply> myApplies = new ArrayList<MyApply>();
	private LinearLayout loadingLl,nodataLl;
	/**
	 * Passed to load and matched again in dataLoaded to route the result.
	 */
	private static final int CALLBACK_USER_APPLY = 0x01;

	// 图片加载
	private ImageLoader mImageLoader;
	private DisplayImageOptions userOptions, foodOptions;

	private CacheManager mCacheManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCacheManager = getCacheManager();
		// The adapter is created before initView starts the load, so it exists whenever dataLoaded
		// notifies it.
		applyAdapter = new MyApplyAdapter(this, myApplies);
		initView();
		myapplyLv = (ListView) findViewById(R.id.myapply_lv);

		myapplyLv.setAdapter(applyAdapter);
	}

	public void initView() {
		setTitle("我申请的");
		initBackBtn();
		loadingLl = (LinearLayout) findViewById(R.id.myapply_loading);
		nodataLl = (LinearLayout) findViewById(R.id.myapply_nodata);
		Uri uri = Uri.parse("https://api.example/index.php/User/myapplys")
				.buildUpon()
				.appendQueryParameter("uid", Utils.getUserId(this))
				.appendQueryParameter("token", Utils.getToken(this)).build();
		initData(uri);
	}

	private void initData(Uri uri) {
		NetworkPath networkPath = new Netpath(uri.toString());
		CacheParams cacheParams = new CacheParams(networkPath);
		mCacheManager.load(CALLBACK_USER_APPLY, cacheParams, this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// A click on the left button is consumed here and not passed to super. A click on the
		// right button does nothing. Any other id goes to RootActivity.onClick.
		case R.id.btn_left:
			break;
		case R.id.btn_right:

			break;
		default:
			super.onClick(v);
			break;
		}
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_myapply;
	}

	@Override
	public void dataLoaded(int dataId, CacheParams cacheParams,
			ICacheInfo cacheInfo) {
		// When the shared pre-check returns false, the method leaves without touching any view.
		boolean flag = ActivityUtils.prehandleNetworkData(this, this, dataId,
				cacheParams, cacheInfo, true);
		if (!flag)
			return;
		JSONArray myapplies = null;
		switch (dataId) {
		case CALLBACK_USER_APPLY:
			loadingLl.setVisibility(View.GONE);
			RootData root = (RootData) cacheInfo.getData();
			Log.e(TAG, "rootdata:" + root.getJson());
			JSONObject json = null;
			try {
				// Builds a new JSONObject from the string form of the root JSON rather than using
				// it directly.
				json = new JSONObject(root.getJson().toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				// If "myapplys" is missing, the outer catch runs. The adapter is not notified and
				// the no-data view stays hidden.
				myapplies = json.getJSONArray("myapplys");
				
				Log.e(TAG, myapplies.toString());
				// An empty array shows the no-data layout. The adapter is still notified below.
				if (myapplies != null && myapplies.length() > 0) {
					for (int i = 0; i < myapplies.length(); i++) {
						try {
						JSONObject tmpapply = myapplies.getJSONObject(i);
						MyApply myapply = new MyApply();
						// Every key read here must be present with a matching type. One missing
						// key throws JSONException and skips that item. The remaining items are
						// still read, and the adapter is notified afterwards.
						myapply.userId = tmpapply.getInt("userid");
						myapply.userName = tmpapply.getString("name");
						myapply.time = tmpapply.getString("time");
						myapply.goal = tmpapply.getString("goal");
						myapply.userImg = tmpapply.getString("userimg");
						myapply.shopName = tmpapply.getString("title");
						myapply.businesUrl = tmpapply.getString("business_url");
						myapply.shopUrl = tmpapply.getString("imgsrc");
						myapply.choose = tmpapply.getString("choose");
						myapply.invites = tmpapply.getString("invites");
						myapply.mp3Url = tmpapply.getString("mp3");
						myapply.comments = tmpapply.getInt("comments");
						myapply.visitorCount = tmpapply.getInt("visitorcount");

						// Each nested visitor needs "imgsrc" and "uid". A failure here drops the
						// whole application item.
						JSONArray vss = tmpapply.getJSONArray("visitors");
						if (vss != null) {
							myapply.visitors = new ArrayList<NewVisitor>();
							for (int j = 0; j < vss.length(); j++) {
								JSONObject vs = vss.getJSONObject(j);
								NewVisitor vss1 = new NewVisitor();
								vss1.img = vs.getString("imgsrc");
								vss1.uid = vs.getInt("uid");
								myapply.visitors.add(vss1);
							}
						}
						// Added only after every field and every visitor parsed, so the list never
						// holds a half-filled item.
						myApplies.add(myapply);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else {
					nodataLl.setVisibility(View.VISIBLE);
				}

				applyAdapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void initDisplayOptions(Context context) {
		// User images use exact scaling and a corner radius of 20. Both option sets show the same
		// placeholder while loading and on failure.
		userOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_user)
				.showImageOnFail(R.drawable.default_user).cacheInMemory(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new RoundedBitmapDisplayer(20)).build();

		foodOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_food_s)
				.showImageOnFail(R.drawable.default_food_s).cacheInMemory(true)
				.cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(360))
				.build();

		// The memory cache is 2 * 1024 * 1024 bytes (2 MiB) and the disk cache is 50 MiB, with 4
		// loader threads.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.discCacheSize(50 * 1024 * 1024).threadPoolSize(4)
				.denyCacheImageMultipleSizesInMemory().build();

		mImageLoader = ImageLoader.getInstance();
		// Initializes the process-wide ImageLoader singleton with this configuration.
		mImageLoader.init(config);
	}
}
