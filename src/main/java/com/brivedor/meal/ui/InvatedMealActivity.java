/*
 * Shows a paged list of meal invitations the user has received, loaded through the cache manager,
 * and lets the user accept one, call the inviter or open a chat. Pull-to-refresh and scrolling to
 * the bottom post messages 0 and 1 to the handler, which call initData with page 1 or the current
 * page. dataLoaded then parses the JSON reply, fills the adapter and moves the page counter on.
 * The static flags mInLoading and canRefresh are shared with the list view to gate refreshes, and
 * the flag kept through Utils.setBooleanFlag records that the last page was reached. Accepting
 * takes two taps: the agree button stores the item's ids, then the dialog's confirm button sends
 * the request.
 */
package com.brivedor.meal.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.brivedor.meal.R;
import com.brivedor.meal.activity.ChatActivity;
import com.brivedor.meal.api.InvateMeal;
import com.brivedor.meal.api.JsonDataFactory;
import com.brivedor.meal.api.RootData;
import com.brivedor.meal.ui.adapter.InvateMealAdapter;
import com.brivedor.meal.ui.view.PullToRefreshListView;
import com.brivedor.meal.utility.DebugUtil;
import com.brivedor.meal.utility.ToastUtils;
import com.brivedor.meal.utility.Utils;
import com.selnotro.cache.CacheManager;
import com.selnotro.cache.CacheParams;
import com.selnotro.cache.ICacheInfo;
import com.selnotro.cache.NetworkPath;
import com.selnotro.cache.network.Netpath;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 饭局应邀列表
 */
public class InvatedMealActivity extends RootActivity implements CacheManager.Callback,
		View.OnClickListener {
	private static final String TAG = "InvatedMealActivity";

	/**
	 * Request ids passed to cacheManager.load and matched in dataLoaded to tell list replies from
	 * accept replies.
	 */
	private static final int CALLBACK_INVATEDMEAL_LIST = 11111;
	private static final int CALLBACK_INVATEDMEAL_AGREE = 11112;

	public int myPosition = 0;// tap栏标识

	/**
	 * Next page to request when scrolling reaches the bottom; reset to 1 on refresh and moved on
	 * in dataLoaded. Example: with a total of 25 it becomes 2 after the first load and 3 after the
	 * second, and then the end flag is set.
	 */
	private int page = 1;

	// 定位相关
	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = null;
	public String mLat;// 纬度
	public String mLon;// 经度
	/**
	 * Static, so shared by every instance; both the scroll listener and the handler write it, and
	 * it is pushed into the list view after each change.
	 */
	public static boolean mInLoading = false;// 是否正在刷新或加载，默认false
	public static boolean canRefresh = true;// 是否可以刷新数据，默认true

	private Boolean isLoadSuccess = true;// 加载是否成功

	/**
	 * Invitation count as the server sends it, kept as a string; it stays "0" until the first
	 * reply.
	 */
	private String total = "0";
	private LinearLayout moreData;// 加载页面
	boolean flagRefresh = false;

	private Handler selectionhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
		}

	};

	/**
	 * Message 0 (pull-to-refresh) reloads from page 1 only when refreshing is allowed and no load
	 * is running. Message 1 (bottom reached) loads the current page unless the end flag is set, in
	 * which case it only shows a toast.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				DebugUtil.debug(TAG, "开始刷新");
				if (canRefresh && !mInLoading) {
					DebugUtil.debug(TAG, "开始加载数据");
					mInLoading = true;
					mMealLists.setInLoading(mInLoading);
					page = 1;
					initData(1);
				}
				break;
			case 1:

				if (Utils.isBooleanFlag(InvatedMealActivity.this)) {
					Toast.makeText(InvatedMealActivity.this,
							"亲，已经是全部的邀约了~~", Toast.LENGTH_SHORT).show();
				} else {
					initData(page);
				}
				break;
			default:
				break;
			}
		}
	};

	protected boolean mLoading = false;
	private PullToRefreshListView mMealLists;
	private InvateMealAdapter<InvateMeal> invateMealAdapter;
	private CacheManager cacheManager;
	/**
	 * Last visible position, compared with listSize to detect that the bottom of the list is
	 * showing.
	 */
	private int lastItem;
	private int listSize;
	/**
	 * Tells dataLoaded how to move page on: 0 for the first load from onCreate (the field
	 * default), 1 once the list has settled at its top, 2 for a load-more at the bottom.
	 */
	private int dataLoad;
	private LinearLayout moreDatall;

	/**
	 * id and invateid carry the tapped item's ids from the agree tap to the dialog confirm;
	 * position_phone is the adapter item whose phone is filled in on success.
	 */
	private String id = "0";
	private String invateid = "0";
	private int position_phone;
	private LinearLayout mWaitViewHeader;

	/**
	 * The cache manager and the views must exist before initData, because the request uses
	 * cacheManager and dataLoaded touches the views. The stored coordinates are read first because
	 * they become query parameters.
	 */
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cacheManager = getCacheManager();
		initBackBtn();
		initView();
		mLat = Utils.getLocationData(InvatedMealActivity.this)[0];// 纬度
		mLon = Utils.getLocationData(InvatedMealActivity.this)[1];// 经度

		initData(1);
	};

	/**
	 * Locale.US symbols force a dot as decimal separator, so Double.parseDouble can read the
	 * result in any locale.
	 */
	public static final DecimalFormat df = new DecimalFormat("0.000000", new DecimalFormatSymbols(Locale.US));

	/**
	 * Rounds to six decimal places by formatting and parsing again, e.g. 39.9042156 becomes
	 * 39.904216.
	 */
	public static double doubleFormat(double value) {
		String v = df.format(value);// 保留6位小数
		return Double.parseDouble(v);
	}

	/**
	 * 初始化定位
	 */
	private void initLocation() {
		myListener = new MMLocationListener();
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(myListener);

		LocationClientOption option = new LocationClientOption();
		option.setScanSpan(5 * 60 * 1000); // 5分钟刷新一次坐标
		option.setCoorType("gcj02"); // 设置坐标类型
		option.setAddrType("all");
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	/**
	 * 定义定位监听器
	 */
	class MMLocationListener implements BDLocationListener {

		@Override
		public void onReceivePoi(BDLocation arg0) {

		}

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				double lat = location.getLatitude();// 纬度
				double lon = location.getLongitude();// 经度
				if (!TextUtils.isEmpty(mLat) && !mLat.equals("0")
						&& !TextUtils.isEmpty(mLon) && !mLon.equals("0")) {
					mLat = (String.valueOf(InvatedMealActivity
							.doubleFormat(lat)));// 纬度
					mLon = (String.valueOf(InvatedMealActivity
							.doubleFormat(lon)));// 经度
				}
			}

		}

	}

	/**
	 * 加载邀约列表
	 * 
	 * @param page 页码
	 */
	private void initData(int page) {
		Uri uri = Uri
				.parse(
						"http://api.example/index.php/CookInvitation/invitationList").buildUpon()
				.appendQueryParameter("userid", Utils.getUserId(this))
				.appendQueryParameter("page", page + "")
				.appendQueryParameter("longitude", mLon).appendQueryParameter("latitude", mLat)
				.appendQueryParameter("token", Utils.getToken(this)).build();

		NetworkPath path = new Netpath(uri.toString());
		CacheParams params = new CacheParams(path);

		Log.i(TAG, "uri:" + uri.toString());

		cacheManager.load(CALLBACK_INVATEDMEAL_LIST, params, this);
	}

	/**
	 * Shows the waiting header and sends the accept request; the reply in dataLoaded hides the
	 * header again.
	 */
	private void invateMealAgree(String id, String invateid) {
		mWaitViewHeader.setVisibility(View.VISIBLE);
		Uri uri = Uri
				.parse(
						"http://api.example/index.php/CookInvitation/invitationAgree").buildUpon()
				.appendQueryParameter("userid", Utils.getUserId(this))
				.appendQueryParameter("invitationuid", invateid)
				.appendQueryParameter("id", id)
				.appendQueryParameter("token", Utils.getToken(this)).build();

		NetworkPath path = new Netpath(uri.toString());
		CacheParams params = new CacheParams(path);

		cacheManager.load(CALLBACK_INVATEDMEAL_AGREE, params, this);
	}

	protected void onResume() {
		super.onResume();
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_invatemeals;
	}

	private void initView() {
		moreData = (LinearLayout) findViewById(R.id.more_new_ll);

		invateMealAdapter = new InvateMealAdapter<InvateMeal>(
				InvatedMealActivity.this, total);

		mWaitViewHeader = (LinearLayout) findViewById(R.id.activity_invatemeal_load);
		mMealLists = (PullToRefreshListView) findViewById(R.id.activity_invatemeal_lists);
		mMealLists.setAdapter(invateMealAdapter);
		mMealLists.setInLoading(mInLoading);
		mMealLists.setSecretaryRefresh(false);
		mMealLists.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public boolean onRefresh() {
				handler.sendEmptyMessage(0);
				return isLoadSuccess;
			}
		});

		mMealLists.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// 判断最上面item的位置，true为可以加载和刷新，false为不可以加载和刷新
				if (mMealLists.getFirstVisiblePosition() == 0) {
					dataLoad = 1;
					InvatedMealActivity.canRefresh = true;
					InvatedMealActivity.mInLoading = false;

				} else {
					InvatedMealActivity.canRefresh = false;
					InvatedMealActivity.mInLoading = true;

				}

				// mLoading blocks a second load-more until dataLoaded or the end-flag check below
				// clears it.
				if (mLoading) {
					DebugUtil.debug(TAG, "正在加载，返回");
					return;
				}
				// 当状态为停止滚动并且最后一行是可见行时
				if (scrollState == 0 && lastItem == listSize) {
					mLoading = true;
					dataLoad = 2;
					handler.sendEmptyMessage(1);

					moreData.setVisibility(View.VISIBLE);

					// With the end flag already set, the handler only shows a toast, so the footer
					// is hidden and mLoading released at once.
					if (Utils.isBooleanFlag(InvatedMealActivity.this)) {
						moreData.setVisibility(View.GONE);
						mLoading = false;
					}
				}

				mMealLists.setInLoading(InvatedMealActivity.mInLoading);
				mMealLists.setCanRefresh(InvatedMealActivity.canRefresh);
				mMealLists.setSecretaryRefresh(false);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Updated on every scroll, so onScrollStateChanged compares the final position
				// once scrolling stops.
				lastItem = mMealLists.getLastVisiblePosition();
			}
		});
	}

	@Override
	public void dataLoaded(int id, CacheParams params, ICacheInfo result) {
		switch (id) {
		// The adapter is cleared only for page 1, so later pages append. The count is read from
		// "totlal" and the items from "listInfo". Any exception, such as a missing key or a
		// non-numeric count, resets the loading flags and shows a failure toast.
		case CALLBACK_INVATEDMEAL_LIST:
			moreData.setVisibility(View.GONE);
			mWaitViewHeader.setVisibility(View.GONE);
			if (mWaitViewHeader.getVisibility() != View.GONE) {
				mWaitViewHeader.setVisibility(View.GONE);
				moreData.setVisibility(View.GONE);
			}
			try {
				RootData rootData = (RootData) result.getData();
				Log.e(TAG, "rootdata:" + rootData.getJson());
				JSONObject invateInfoJson = rootData.mJson.getJSONObject("data");
				if (page == 1) {
					DebugUtil.debug(TAG, "page:" + page);
					invateMealAdapter.clear();
				}
				total = invateInfoJson.getString("totlal");
				InvateMeal.setToatl(total);
				setTitle("饭局邀约" + total);
				// An empty reply is recognised only when the count is "0" and listInfo is null; in
				// other cases a missing listInfo makes getJSONArray throw, which lands in the
				// catch.
				if ("0".equals(total) && invateInfoJson.isNull("listInfo")) {
					Toast.makeText(InvatedMealActivity.this, "亲，已经是全部的邀约了~~",
							Toast.LENGTH_SHORT).show();
				} else {
					Class c = InvateMeal.class;
					JSONArray jsonArray = invateInfoJson.getJSONArray("listInfo");
					List<InvateMeal> invateMeals = JsonDataFactory.getDataArray(c,
							jsonArray);
					if (invateMeals != null && !invateMeals.isEmpty()) {
						invateMealAdapter.add(invateMeals);
						invateMealAdapter.notifyDataSetChanged();

						listSize = invateMealAdapter.getCount();

						Log.i(TAG, "total:" + total + " listsize:" + listSize);

						// Page steps assume ten items per page. After a first load or a refresh, a
						// total above 10 sets page to 2 and clears the end flag.
						int adapterTotal = Integer.parseInt(total);
						if (dataLoad == 1) {
							if (10 < adapterTotal) {
								page = 2;
								Utils
										.setBooleanFlag(InvatedMealActivity.this,
												false);
							} else {
								page = 1;
							}
							Toast.makeText(InvatedMealActivity.this, "刷新成功~~",
									Toast.LENGTH_SHORT).show();
						} else if (dataLoad == 2) {
							// Example: total 25 on page 2 gives 25 > 20, so page becomes 3. On the
							// next reply 25 > 30 fails and the end flag is set, so later bottom
							// scrolls only show a toast.
							if (adapterTotal > page * 10) {
								invateMeals.clear();
								++page;
							} else {
								Utils
										.setBooleanFlag(InvatedMealActivity.this,
												true);
							}
						} else if (dataLoad == 0) {
							if (10 < adapterTotal) {
								page = 2;
								Utils
										.setBooleanFlag(InvatedMealActivity.this,
												false);
							} else {
								page = 1;
							}
						}
						mLoading = false;
						mInLoading = false;
						mMealLists.setInLoading(InvatedMealActivity.mInLoading);
					} else {
						mInLoading = false;
						mMealLists.setInLoading(InvatedMealActivity.mInLoading);
						DebugUtil.debug(TAG, "加载失败...");
						Toast.makeText(InvatedMealActivity.this,
								"亲，已经是全部的邀约了~~", Toast.LENGTH_SHORT).show();

					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				mLoading = false;
				mInLoading = false;
				mMealLists.setInLoading(InvatedMealActivity.mInLoading);
				Toast.makeText(InvatedMealActivity.this, "请求失败~~",
						Toast.LENGTH_SHORT).show();
			}
			break;
		// On state 1 the returned phone number is written into the item at position_phone and the
		// list is redrawn; other states show a failure toast.
		case CALLBACK_INVATEDMEAL_AGREE:
			mWaitViewHeader.setVisibility(View.GONE);
			RootData rootData = (RootData) result.getData();
			try {
				Log.i(TAG, "jsoninvateagree:" + rootData.mJson);
				if (rootData.mJson.getInt("state") == 1) {
					String phone = rootData.mJson.getString("telphone");
					invateMealAdapter.setInvatorPhone(position_phone, "1", phone);
					invateMealAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(InvatedMealActivity.this, "请求失败~~",
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void finish() {
		// Cancels the loads registered with this callback before closing, so that replies stop
		// reaching dataLoaded.
		if (cacheManager != null) {
			cacheManager.cancel(this);
		}
		super.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.invitation_meal_phone:
			InvateMeal invateMeal = (InvateMeal) v.getTag();
			int agree = invateMeal.click_position;
			String userphone = invateMeal.telphone;
			String username = invateMeal.name;
			if (agree != 1) {
				ToastUtils.afterInvateMealAgreed(this,
						findViewById(R.id.activity_invatemeals), userphone,
						username);
			}
			break;
		case R.id.invitation_meal_chat:
			Intent intent = new Intent(this, ChatActivity.class);
			InvateMeal invateMeal_chat = (InvateMeal) v.getTag();
			Bundle data = new Bundle();
			data.putString("uid", invateMeal_chat.invitationuid + "");
			data.putString("name", invateMeal_chat.name);
			data.putString("imgsrc", invateMeal_chat.userImgSrc);
			intent.putExtras(ChatActivity.singleChat(data));
			startActivity(intent);
			break;
		case R.id.invitation_meal_agree:
			InvateMeal invateMeal_agree = (InvateMeal) v.getTag();
			int agree_agree = invateMeal_agree.click_position;
			position_phone = invateMeal_agree.item_position;
			id = invateMeal_agree.id;
			invateid = invateMeal_agree.invitationuid;
			if (agree_agree == 1) {
				ToastUtils.showMealSendDialog(this, 11101);
			}

			break;
		case R.id.main_dialog_cancel:
			ToastUtils.closeMealSendToast();
			break;
		case R.id.main_dialog_confirm:
			ToastUtils.closeMealSendToast();
			invateMealAgree(id, invateid);
			break;
		default:
			super.onClick(v);
			break;
		}
	}
}
