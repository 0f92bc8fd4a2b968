/*
 * Shows the signed-in user's own "mycooks" entries in a list. initView builds the request URL with
 * the stored user id and token and hands it to the CacheManager under CALLBACK_USER_START. When
 * the load finishes, dataLoaded parses each JSON entry into a MyStart and appends it to myStarts,
 * the same list object the adapter was built on, then calls notifyDataSetChanged so the ListView
 * redraws. The loading and no-data views found in initView are toggled from that callback, so
 * initView must run before any result arrives.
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
import com.brivedor.meal.api.MyStart;
import com.brivedor.meal.api.NewVisitor;
import com.brivedor.meal.api.RootData;
import com.brivedor.meal.ui.adapter.MyStartAdapter;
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
 * Registers itself as the CacheManager callback, so load results come back through dataLoaded with
 * the request id passed to load.
 */
public class MyStartActivity extends RootActivity implements CacheManager.Callback {
	
	private static final String TAG = "MyStartActivity";
	
	/**
	 * Request id passed to load and matched in dataLoaded's switch; any other id reaching
	 * dataLoaded is ignored.
	 */
	private static final int CALLBACK_USER_START = 1;

	private CacheManager mCacheManager;
	
	private ListView mystartLv;		//列表
	/**
	 * Shared with MyStartAdapter by reference, so entries added here show up in the list after
	 * notifyDataSetChanged.
	 */
	private List<MyStart> myStarts = new ArrayList<MyStart>();
	
	private ImageLoader mImageLoader;
	
	private DisplayImageOptions userOptions;		//用户头像显示选项
	private DisplayImageOptions foodOptions;		//菜品显示选项
	private MyStartAdapter startAdapter;
	
	private LinearLayout loadingLl;
	private LinearLayout nodataLl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCacheManager = getCacheManager();
		// The adapter wraps the live myStarts list, so later additions need no new adapter, only a
		// change notification.
		startAdapter = new MyStartAdapter(this, myStarts);
		// initView also starts the network load, so the loading and no-data views it looks up must
		// be assigned before dataLoaded can touch them.
		initView();
		mystartLv = (ListView) findViewById(R.id.mystart_lv);
		mystartLv.setAdapter(startAdapter);
	}
	
	public void initView(){
		setTitle("我发起的");
		initBackBtn();
		
		loadingLl = (LinearLayout) findViewById(R.id.mystart_loading);
		nodataLl = (LinearLayout) findViewById(R.id.mystart_nodata);
		
		// The uid and token query parameters come from stored user data; appendQueryParameter
		// encodes them for the URL.
		Uri uri = Uri.parse("http://api.example/index.php/User/mycooks").buildUpon()
				.appendQueryParameter("uid", Utils.getUserId(this))
				.appendQueryParameter("token", Utils.getToken(this))
				.build();
		
		initData(uri);
	}

	private void initData(Uri uri){
		NetworkPath path = new Netpath(uri.toString());
		CacheParams params = new CacheParams(path);
		mCacheManager.load(CALLBACK_USER_START, params, MyStartActivity.this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
	
		case R.id.btn_left:     //返回
		// Clicks on either header button end here without reaching super.onClick, so the base
		// class never handles them in this screen.
		case R.id.btn_right:
			return;

		}
		super.onClick(v);
	}
	
	@Override
	protected int getContentViewId() {
		// Layout resource whose mystart_lv, mystart_loading and mystart_nodata views are looked up
		// with findViewById in this class.
		return R.layout.activity_mystart; 
	}

	@Override
	public void dataLoaded(int id, CacheParams params, ICacheInfo result) {
		// If the shared pre-check rejects the result, the method returns before the loading view
		// is hidden, so it stays on screen.
		boolean safe = ActivityUtils.prehandleNetworkData(this, this, id,
				params, result, true);
		if (!safe) {
			return;
		}
		switch (id) {
			case CALLBACK_USER_START: {
				// The spinner is hidden before parsing, so it disappears whether or not any
				// entries are found.
				loadingLl.setVisibility(View.GONE);
				RootData rootData = (RootData) result.getData();
				Log.e(TAG, "rootdata:" + rootData.getJson());
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(rootData.getJson().toString());
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				try {
					// getJSONArray throws when "mycooks" is missing or not an array; the outer
					// catch then skips both the no-data view and the adapter refresh.
					JSONArray startJson = jsonObject.getJSONArray("mycooks");
					Log.e(TAG,startJson.toString());
					if(startJson != null && startJson.length() > 0){
						for (int i = 0; i < startJson.length(); i++) {
							// Each entry is parsed in its own try, so one entry with a missing key
							// or wrong type is dropped while the rest are still added.
							try {
							JSONObject temp = startJson.getJSONObject(i);
							MyStart start = new MyStart();
							start.userId = temp.getInt("userid");
							start.userName = temp.getString("name");
							start.time = temp.getString("time");
							start.goal = temp.getString("goal");
							start.userImg = temp.getString("userimg");
							start.shopName = temp.getString("title");
							start.businesUrl = temp.getString("business_url");
							start.shopUrl = temp.getString("imgsrc");
							start.choose = temp.getString("choose");
							start.invites = temp.getString("invites");
							start.mp3Url = temp.getString("mp3");
							start.comments = temp.getInt("comments");
							start.visitorCount = temp.getInt("visitorcount");
							
							// A missing "visitors" key throws here and drops the whole entry,
							// including the fields already read above.
							JSONArray visitorArray = temp.getJSONArray("visitors");
							if(visitorArray != null){
								start.visitors = new ArrayList<NewVisitor>();
								for (int j = 0; j < visitorArray.length(); j++) {
									JSONObject tempVisitor = visitorArray.getJSONObject(j);
									NewVisitor visitor = new NewVisitor();
									visitor.img = tempVisitor.getString("imgsrc");
									visitor.uid = tempVisitor.getInt("uid");
									start.visitors.add(visitor);
								}
								
							}
							
							// Appends without clearing, so each successful callback adds its
							// entries after those already in the list.
							myStarts.add(start);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}else{
						// Only an empty array shows the no-data view; entries that all fail to
						// parse leave the list empty without it.
						nodataLl.setVisibility(View.VISIBLE);
					}
					
					startAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
		
	}
	
	/**
	 *  初始化可以操作图片的工具
	 * @param context
	 */
	private void initDisplayOptions(Context context) {
		// Avatar options: placeholder and failure image are the default user drawable, images
		// cached in memory and on disk, scaled EXACTLY, rounded corner radius 0.
		userOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_user) // 设置图片下载期间显示的图片
				.showImageOnFail(R.drawable.default_user) // 设置图片Uri为空或是错误的时候显示的图片
				.cacheInMemory(true) // 内存缓存
				.cacheOnDisc(true) // 外存储缓存
				.imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new RoundedBitmapDisplayer(0)) // 设置成圆角图片
				.build(); // 创建配置过得DisplayImageOption对象
		
		// Food image options use a corner radius of 360 and no explicit scale type.
		foodOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_food_s) // 设置图片下载期间显示的图片
		.showImageOnFail(R.drawable.default_food_s) // 设置图片Uri为空或是错误的时候显示的图片
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.displayer(new RoundedBitmapDisplayer(360))
		.build();
		
		// Memory cache is 2 * 1024 * 1024 = 2,097,152 bytes, disk cache 50 * 1024 * 1024 =
		// 52,428,800 bytes, with four loader threads.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.discCacheSize(50 * 1024 * 1024).threadPoolSize(4)
				.denyCacheImageMultipleSizesInMemory() // 当同一个Uri获取不同大小的图片，缓存到内存时，只缓存一个。默认会缓存多个不同的大小的相同图片
				.build();
		// ImageLoader is a process-wide singleton, so this configuration applies to every user of
		// getInstance.
		mImageLoader = ImageLoader.getInstance();
		mImageLoader.init(config);
	}
	
}
