/*
 * Fetches the user's secretary messages from a server one page at a time through the cache
 * manager, sorts each page by ctime from early to late, and appends it to the adapter behind a
 * pull-to-refresh list. onCreate stores the cache manager and wires the views, then onResume
 * requests page 1. dataLoaded consumes each result and advances page. Pulling to refresh posts a
 * message to handler, which asks for the next page unless flagRefresh says none remain. The scroll
 * listener and dataLoaded share the static mInLoading and canRefresh flags and push them into the
 * list view.
 */
package com.brivedor.meal.ui;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.brivedor.meal.R;
import com.brivedor.meal.api.JsonDataFactory;
import com.brivedor.meal.api.MsgSecretary;
import com.brivedor.meal.api.RootData;
import com.brivedor.meal.ui.adapter.MsgSecretaryAdapter;
import com.brivedor.meal.ui.view.PullToRefreshListView;
import com.brivedor.meal.utility.DebugUtil;
import com.brivedor.meal.utility.Utils;
import com.selnotro.cache.CacheManager;
import com.selnotro.cache.CacheParams;
import com.selnotro.cache.ICacheInfo;
import com.selnotro.cache.NetworkPath;
import com.selnotro.cache.network.Netpath;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息小秘书
 */
public class MsgSecretaryActivity extends RootActivity implements CacheManager.Callback {
	private static final String TAG = "MsgSecretaryActivity";
	private static final int CALLBACK_MSGSECRETARY = 1001;
	/**
	 * Static, so the value is shared by every instance of this activity and outlives any one of
	 * them; the list view only sees it through setInLoading.
	 */
	public static boolean mInLoading = false; // 是否进入加载界面
	public static boolean canRefresh = true; // 是否可以刷新
	private MsgSecretaryAdapter<MsgSecretary> msaAdapter;
	private PullToRefreshListView mMsgLists;// 自定义的刷新控件

	private LinearLayout mWaitViewHeader; // 加载头部布

	public int myPosition = 0;
	/**
	 * Starts at 1 and grows by one after each non-empty page. While it is 1, onResume reloads, and
	 * dataLoaded clears the adapter and scrolls to the last row.
	 */
	private int page = 1;// 获取页码
	private Boolean isLoadSuccess = true;
	/**
	 * 移动到列表最后一项
	 */
	private Handler selectionhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Reached through a message, so the selection runs after the dataLoaded call that
			// posted it has returned.
			mMsgLists.setSelection(msaAdapter.getCount() - 1);
		}
	};
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// The only code onRefresh posts. Once flagRefresh is set, a pull shows a toast and
			// sends no request.
			case 0:
				if (flagRefresh) {
					Toast.makeText(MsgSecretaryActivity.this, "没有更多消息...",
							Toast.LENGTH_SHORT).show();
					Log.e(TAG, "message:没有消息...");
				} else {
					initData();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must be set here because onResume, which runs after onCreate, calls initData, and
		// initData uses it.
		cacheManager = getCacheManager();
		setTitle("小秘书");
		initBackBtn();
		initView();
	}

	private CacheManager cacheManager;

	/**
	 * 加载数据
	 */
	private void initData() {
		// page is read when the request is built, so each call asks for whatever page dataLoaded
		// last advanced to.
		Uri uri = Uri.parse("https://api2.example/index.php/Secretary/index")
				.buildUpon()
				.appendQueryParameter("userid", Utils.getUserId(this))
				.appendQueryParameter("page", "" + page)
				.appendQueryParameter("token", Utils.getToken(this)).build();
		NetworkPath networkPath = new Netpath(uri.toString());
		CacheParams cacheParams = new CacheParams(networkPath);
		// The result comes back to dataLoaded under CALLBACK_MSGSECRETARY, with this activity as
		// the callback.
		cacheManager.load(CALLBACK_MSGSECRETARY, cacheParams, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on first start, and on a return only while the first page has not been loaded.
		if (page == 1) {
			initData();
		}
	}

	private void initView() {
		msaAdapter = new MsgSecretaryAdapter<MsgSecretary>(this);
		mWaitViewHeader = (LinearLayout) findViewById(R.id.activity_msg_secretary_load);
		mMsgLists = (PullToRefreshListView) findViewById(R.id.activity_msg_secretary_lists);
		mMsgLists.setAdapter(msaAdapter);
		mMsgLists.setInLoading(mInLoading);
		mMsgLists.setSecretaryRefresh(false);
		mMsgLists.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public boolean onRefresh() {
				DebugUtil.debug(TAG, "开始刷新");
				if (canRefresh && !mInLoading) {
					DebugUtil.debug(TAG, "开始加载数据");
					mInLoading = true;
					mMsgLists.setInLoading(mInLoading);
					Log.e(TAG, "page:" + page + "flagRefresh:" + flagRefresh);
				}
				// Sent whether or not the guard above passed, so every pull either requests a page
				// or shows the no-more toast.
				handler.sendEmptyMessage(0);
				return isLoadSuccess;
			}
		});
		mMsgLists.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// At the top of the list, refresh is allowed only while more pages may remain.
				// Anywhere else it is blocked. Both flags are pushed to the view on every scroll
				// event.
				if (mMsgLists.getFirstVisiblePosition() == 0) {
					if (flagRefresh) {
						canRefresh = false;
						mInLoading = true;
					} else {
						canRefresh = true;
						mInLoading = false;
					}
				} else {
					canRefresh = false;
					mInLoading = true;
				}
				mMsgLists.setInLoading(mInLoading);
				mMsgLists.setCanRefresh(canRefresh);
				mMsgLists.setSecretaryRefresh(false);
			}
		});
	}

	List<MsgSecretary> msgSecretarys;
	private int firstItem;
	private int listSize;

	boolean flagRefresh = false;

	@Override
	public void dataLoaded(int dataId, CacheParams cacheParams,
			ICacheInfo cacheInfo) {
		switch (dataId) {
		case CALLBACK_MSGSECRETARY:
			if (mWaitViewHeader.getVisibility() != View.GONE) {
				mWaitViewHeader.setVisibility(View.GONE);
			}
			// Clearing on page 1 lets a reload from onResume replace the rows instead of adding
			// them twice.
			if (page == 1) {
				DebugUtil.debug(TAG, "page:" + page);
				msaAdapter.clear();
			}
			try {
				RootData root = (RootData) cacheInfo.getData();
				Log.e(TAG, "rootdata:" + root.getJson());
				Class<MsgSecretary> claz = MsgSecretary.class;
				JSONObject json = root.mJson;
				JSONArray jsondata = json.getJSONArray("data");
				msgSecretarys = JsonDataFactory
						.getDataArray(claz, jsondata);
				if (msgSecretarys != null && !msgSecretarys.isEmpty()) {
					if (msgSecretarys.size() > 1) {
						// 按时间从早到晚排序
						Collections.sort(msgSecretarys,
								new Comparator<MsgSecretary>() {

									@Override
									public int compare(MsgSecretary arg0,
											MsgSecretary arg1) {
										// Both ctime strings are parsed with Utils.StrToDate. A
										// later time returns 1, so the list ends with the newest
										// message.
										if (Utils.StrToDate(arg0.ctime).after(
												Utils.StrToDate(arg1.ctime))) {
											return 1;
										} else {
											return -1;
										}
									}
								});
					}
					msaAdapter.add(msgSecretarys);
					msaAdapter.notifyDataSetChanged();
					listSize = msaAdapter.getCount();
					if (page == 1) {
						selectionhandler.sendEmptyMessage(0);
					}
					// 每页不足10条时视为没有更多数据
					if (listSize / page < 10) {
						flagRefresh = true;
					}
					// Advanced only here, so an empty page or a parse failure asks for the same
					// page again next time.
					page++;
					mInLoading = false;
					mMsgLists.setInLoading(mInLoading);
				} else {
					mInLoading = false;
					mMsgLists.setInLoading(mInLoading);
					DebugUtil.debug(TAG, "最后无数据");
					Toast.makeText(this, "没有消息...", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				// Any parse failure is logged and reported, and page and flagRefresh keep their
				// earlier values.
				e.printStackTrace();
				mInLoading = false;
				mMsgLists.setInLoading(mInLoading);
				Toast.makeText(this, "加载失败...", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void finish() {
		// Cancels the loads this activity registered for, so no result is delivered once it is
		// finishing.
		if (cacheManager != null) {
			cacheManager.cancel(this);
		}
		super.finish();
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_msg_secretary;
	}
}
