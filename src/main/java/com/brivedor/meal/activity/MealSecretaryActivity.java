/*
 * Shows meal notices, first from local storage and then from the server. initData marks messages
 * read and loads stored notices into notices. fillData then either binds them to the list or, when
 * there are none, posts a request and shows the empty text. Each pull-to-refresh posts the same
 * request. dealData handles the reply for DEALDATA_REQNOTICES: it drops the stored copies,
 * rewrites both local stores from the merged list and refreshes the adapter.
 */
package com.brivedor.meal.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.brivedor.meal.R;
import com.brivedor.meal.adapter.MealSecretaryAdapter;
import com.brivedor.meal.app.MealApplication;
import com.brivedor.meal.bean.MealNotice;
import com.brivedor.meal.db.MealNoticeManager;
import com.brivedor.meal.db.NoticeManager;
import com.brivedor.meal.interfaces.IResultDataListener;
import com.brivedor.meal.utils.AppAttrAPI;
import com.brivedor.meal.utils.AsynDealUtil;
import com.brivedor.meal.utils.ScreenInfo;
import com.brivedor.meal.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jallania.pulltorefresh.pullableview.PullToRefreshLayout;
import org.jallania.pulltorefresh.pullableview.PullableListView;
import org.jallania.pulltorefresh.pullableview.PullableView;

public class MealSecretaryActivity extends BaseActivity implements
		PullToRefreshLayout.OnRefreshListener, IResultDataListener {
	/**
	 * Request id passed to AsynDealUtil and matched in dealData to route the reply.
	 */
	private static final int DEALDATA_REQNOTICES = 1;
	private TextView nonenotice;
	private PullableView loadNoticesll;
	private PullableListView loadNotices;
	private MealSecretaryAdapter mealSecAdapter;
	private MealNoticeManager noticeManager;
	private NoticeManager msgManager;
	private List<MealNotice> notices;
	/**
	 * Notices read from MealNoticeManager at start; dealData removes these from notices before
	 * adding server items.
	 */
	private List<MealNotice> dbnotices;
	private long messageId;
	/**
	 * Set only by onPullToRefresh, so the reply to the request sent from fillData finds it null
	 * and skips the refresh-finish calls.
	 */
	private PullToRefreshLayout pullToRefreshLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mealsecretary);
		setContentTitle("约饭小秘书", TITLE_COLOR);
		// Registers this screen with the application-wide instance.
		MealApplication.getInstance().addActivity(this);
		setLeftImgBtn(R.drawable.m_backbutton);
		initView();
		initData();
	}

	private void initView() {
		loadNoticesll = (PullableView) findViewById(R.id.activity_mealsecretary_mealnotices);
		nonenotice = (TextView) findViewById(R.id.activity_mealsecretary_nonenotice);
		loadNotices = loadNoticesll.getListView();
		loadNoticesll.getPullableView().setOnRefreshListener(this);
		loadNotices.setLimitPullLoad(true);
		loadNotices.setLimitPullRefresh(false);
		loadNotices.setDivider(null);
	}

	private void initData() {
		notices = new ArrayList<MealNotice>();
		dbnotices = new ArrayList<MealNotice>();
		noticeManager = new MealNoticeManager(this);
		msgManager = new NoticeManager(this);
		// Marks NoticeManager messages as read on entry, before any stored notices are loaded.
		msgManager.updateMsgToReaded();
		int count = noticeManager.getNoticesCount();
		if (count > 0) {
			dbnotices = noticeManager.getMealNotices();
			// Inserts at index 0, so stored notices come ahead of anything already in the list.
			notices.addAll(0, dbnotices);
		}
		fillData();
	}

	private void fillData() {
		if (notices.size() > 0) {
			mealSecAdapter = new MealSecretaryAdapter(this, notices);
			loadNotices.setAdapter(mealSecAdapter);
			// Selects the last row so the newest end of the list is in view.
			loadNotices.setSelection(mealSecAdapter.getCount() - 1);
			nonenotice.setVisibility(View.GONE);
			loadNoticesll.setVisibility(View.VISIBLE);
		} else {
			// notices is empty in this branch, so getMessageId returns 0 and the request is sent
			// with lastMessageId 0.
			messageId = getMessageId(notices);
			reqGetNotices(messageId);
			loadNoticesll.setVisibility(View.GONE);
			nonenotice.setVisibility(View.VISIBLE);
			nonenotice.setText(R.string.notice_none);
		}
	}

	/**
	 * Copies each notice's messageId into an array and delegates to Utils.getOrderNum with 2; an
	 * empty list gives 0 without calling it.
	 */
	private long getMessageId(List<MealNotice> newNotices) {
		if (newNotices.size() > 0) {
			Long[] minIdA = new Long[newNotices.size()];
			for (int i = 0; i < newNotices.size(); i++) {
				minIdA[i] = newNotices.get(i).messageId;
			}

			return Utils.getOrderNum(minIdA, 2);
		}
		return 0;

	}

	private void reqGetNotices(long messageId) {
		try {
			String userUri = AppAttrAPI.from(this).REQNOTICES;
			RequestParams params = new RequestParams();
			params.put("yuefanToken", Utils.getToken(this));
			params.put("channelId", Utils.getBDChannelId(this));
			params.put("lastMessageId", messageId);
			// The reply arrives later through dealData or failedRequest on this listener, with
			// DEALDATA_REQNOTICES as the id.
			AsynDealUtil.byAsyncHttpClientPost(this, userUri, params,
					DEALDATA_REQNOTICES, this);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPullToRefresh(PullToRefreshLayout pullToRefreshLayout) {
		messageId = getMessageId(notices);
		reqGetNotices(messageId);
		// Stored after the request is posted, so dealData can end this pull when the reply comes.
		this.pullToRefreshLayout = pullToRefreshLayout;
	}

	@Override
	public void onPullToLoad(PullToRefreshLayout pullToRefreshLayout) {
	}

	@Override
	public void failedRequest(int id, int statusCode) {

	}

	@Override
	public void dealData(int id, JSONObject resultData) {
		switch (id) {
		case DEALDATA_REQNOTICES:
			try {
				Log.i("noticemessage", resultData.toString());
				int status = resultData.getInt("status");
				switch (status) {
				case 0:
					// Clears both local stores before saving the merged list, so no saved notice
					// is written twice.
					notices.removeAll(dbnotices);
					noticeManager.deleMealNotices();
					msgManager.deleMealNotices();
					Gson noticesgson = new Gson();
					Type listType = new TypeToken<List<MealNotice>>() {
					}.getType();
					JSONArray noticesJson = resultData.getJSONObject("data")
							.getJSONArray("items");
					List<MealNotice> newNotices = noticesgson.fromJson(
							noticesJson.toString(), listType);
					// Server items are inserted ahead of the remaining notices.
					notices.addAll(0, newNotices);
					if (notices.size() > 0) {
						nonenotice.setVisibility(View.GONE);
						loadNoticesll.setVisibility(View.VISIBLE);
					}
					// Only the last five notices are kept in the local stores
					if (notices.size() > 5) {
						// With 8 notices, i runs from 3 to 7, saving the last five to both stores;
						// NoticeManager gets title, create time and 1.
						for (int i = notices.size() - 5; i < notices.size(); i++) {
							noticeManager.saveMealNotice(notices.get(i));
							msgManager.saveMealNotice(
									notices.get(i).messageTitle,
									notices.get(i).messageCreateTime,
									1);
						}
					} else {
						for (int i = 0; i < notices.size(); i++) {
							noticeManager.saveMealNotice(notices.get(i));
							msgManager.saveMealNotice(
									notices.get(i).messageTitle,
									notices.get(i).messageCreateTime,
									1);
						}
					}
					// Takes a new messageId only when the server returned items.
					if (newNotices.size() > 0) {
						messageId = getMessageId(newNotices);
						// The adapter is missing when the screen started with no stored notices,
						// so it is built here; otherwise the shared notices list has already
						// changed and a notify is enough.
						if (mealSecAdapter == null) {
							Log.i("mealSecAdapter--", "" + mealSecAdapter);
							mealSecAdapter = new MealSecretaryAdapter(this,
									notices);
							loadNotices.setAdapter(mealSecAdapter);
							loadNotices
									.setSelection(mealSecAdapter.getCount() - 1);
						} else {
							Log.i("mealSecAdapter==", "" + mealSecAdapter);
							mealSecAdapter.notifyDataSetChanged();
						}
						if (pullToRefreshLayout != null) {
							pullToRefreshLayout.setPullLoadData(true);
							pullToRefreshLayout
									.refreshFinish(0);
						}
					} else {
						// An empty reply shows a dialog and turns off pull-loading, but only when
						// a pull started the request.
						if (pullToRefreshLayout != null) {
							ScreenInfo.showContentDialog(this, "没有饭局消息了~~");
							pullToRefreshLayout.setPullLoadData(false);
							pullToRefreshLayout
									.refreshFinish(1);
						}
					}
					break;
				case 40000:
					Log.i("datatost", "参数有误");
					break;
				// Both codes show the server message and open LoginActivity.
				case 40051:
				case 40052:
					ScreenInfo.showContentDialog(this,
							resultData.getString("message"));
					Intent intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
					break;
				case 50000:
				case 50099:
					ScreenInfo.showContentDialog(this,
							resultData.getString("message"));
					break;
				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The title's left button closes the screen.
		case R.id.base_title_btnleftll:
			finish();
			break;
		}
	}

}
