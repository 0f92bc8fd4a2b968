/*
 * Shows the signed-in user's meal codes in a pull-to-refresh list, using the locally stored copy
 * first and downloading only when that copy is empty or the user pulls down. The download posts
 * the user token with request id 1028 and this activity as listener, so the reply comes back
 * through dealData or failedRequest. On a status 0 reply the stored copy is replaced by the
 * downloaded items and the list is redrawn; other statuses show the server message or open the
 * login screen.
 */
package com.brivedor.meal.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.brivedor.meal.R;
import com.brivedor.meal.adapter.MyselfMealCodesAdapter;
import com.brivedor.meal.app.MealApplication;
import com.brivedor.meal.bean.MealCode;
import com.brivedor.meal.interfaces.IResultDataListener;
import com.brivedor.meal.nativedata.MealNativeData;
import com.brivedor.meal.utils.AppAttrAPI;
import com.brivedor.meal.utils.AsynDealUtil;
import com.brivedor.meal.utils.NativeDataApi;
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

/**
 * 我的约饭券模块
 */
public class MyselfCodesActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener,IResultDataListener{

	/**
	 * Set only by onPullToRefresh, so it stays null for the download started from initData and the
	 * refresh-finishing calls are skipped for that first load.
	 */
	private PullToRefreshLayout pullToRefreshLayout;
	private PullableView 	mealCodesList;
	private TextView mealcodes_none;
	private PullableListView mealCodesView;
	private MyselfMealCodesAdapter myselfMealCodesAdapter;
	private List<MealCode> mealCodes;
	
	private long messageId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myself_mealcodes);
		setContentTitle("约饭券", TITLE_COLOR);
		MealApplication.getInstance().addActivity(this);
		setLeftImgBtn(R.drawable.m_backbutton);
		
		initView();
		initData();
	}

	private void initView() {
		mealCodesList = (PullableView)findViewById(R.id.activity_myself_mealcodeslist);
		mealcodes_none = (TextView)findViewById(R.id.activity_myself_mealcodes_none);
		mealCodesView = mealCodesList.getListView();
		mealCodesList.getPullableView().setOnRefreshListener(this);
		mealCodesView.setLimitPullLoad(true);
		mealCodesView.setLimitPullRefresh(false);
		mealCodesView.setSelector(R.drawable.m_gridview_selector);
		mealCodesView.setDivider(null);
	}

	private void initData() {
		mealCodes = new ArrayList<MealCode>();
		// Codes kept in the local store; when there are any they are shown and no request is made
		// until the user pulls.
		mealCodes = NativeDataApi.getMealCodesInfo(this);
		myselfMealCodesAdapter = new MyselfMealCodesAdapter(this);
		if(mealCodes.size()>0){
			myselfMealCodesAdapter.setData(mealCodes);
			mealCodesView.setAdapter(myselfMealCodesAdapter);
			// Scrolls to the last entry: with 3 codes the selection is index 2.
			mealCodesView.setSelection(myselfMealCodesAdapter.getCount()-1);
		}else{
			//下载最新数据
			reqGetNotices();
		}
	}
	
	// 下载我的约饭券
	private void reqGetNotices(){
		// If AppAttrAPI cannot resolve the package info the request is never sent, so neither
		// dealData nor failedRequest runs and refreshFinish is not called for an active pull.
		try {
			String userUri = AppAttrAPI.from(this).REQMYSELFCODES;
			RequestParams params = new RequestParams();
			params.put("yuefanToken", Utils.getToken(this));
			AsynDealUtil.byAsyncHttpClientPost(this, userUri, params, 1028,this);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPullToRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Kept so the reply handlers can end this pull's refresh state.
		this.pullToRefreshLayout = pullToRefreshLayout;
		reqGetNotices();
	}

	/**
	 * Pulling up to load more does nothing here.
	 */
	@Override
	public void onPullToLoad(PullToRefreshLayout pullToRefreshLayout) {
	}
	
	@Override
	public void dealData(int id, JSONObject resultData) {
		switch (id) {
		case 1028:

			try {
				Log.i("req-myselfmealcodes", resultData.toString());
				// status picks the branch; a code not listed below only reaches the
				// refreshFinish(1) call after the switch.
				int status = resultData.getInt("status");
				switch (status) {
				case 0:
					Gson noticesgson = new Gson();
					Type listType = new TypeToken<List<MealCode>>() {}.getType();
					JSONArray noticesJson = resultData.getJSONObject("data").getJSONArray("items");
					//将JsonArray转为MealCode列表
					List<MealCode> mealCodes = noticesgson.fromJson(noticesJson.toString(), listType);
					// The store is cleared before the size check, so an empty items array also
					// leaves it empty, while a non-empty one is written back item by item below.
					// The parsed list is local, so the mealCodes field still holds what initData
					// loaded.
					MealNativeData.delNativeData(this, "myself_mealcodesinfo");
					
					
					if(mealCodes.size()>0){
						mealcodes_none.setVisibility(View.GONE);
						mealCodesList.setVisibility(View.VISIBLE);
						myselfMealCodesAdapter.setData(mealCodes);
						mealCodesView.setAdapter(myselfMealCodesAdapter);
						mealCodesView.setSelection(myselfMealCodesAdapter.getCount()-1);
						// Finishes with 0 on the success path, and only when a pull started this
						// request.
						if (pullToRefreshLayout != null) {
					        pullToRefreshLayout.setPullLoadData(true);
					        pullToRefreshLayout.refreshFinish(0);
				        }
						for (MealCode mealCode : mealCodes) {
							//将数据存至本地数据库
							NativeDataApi.addMealCodeInfo(this,mealCode);
						}
						
					}else{
						mealCodesList.setVisibility(View.GONE);
						mealcodes_none.setVisibility(View.VISIBLE);
						// The dialog and refreshFinish(1) apply only to a pull; the first
						// automatic load just switches to the empty-state text.
						if (pullToRefreshLayout != null) {
							ScreenInfo.showContentDialog(this, "没有约饭券哦~");
					        pullToRefreshLayout.setPullLoadData(false);
					        pullToRefreshLayout.refreshFinish(1);
				        }
					}
					
					break;
				case 40051:
				case 40052:
					//重新登录
					ScreenInfo.showContentDialog(this, resultData.getString("message"));
					//跳转至登录界面
					Intent intent = new Intent(this, LoginActivity.class);
					// The login screen is opened on top; this activity is not finished.
					startActivity(intent);
					break;
				case 50000:
				case 50099:
					//请求出错
					ScreenInfo.showContentDialog(this, resultData.getString("message"));
					break;
				case 40000:
					Log.i("datatost", "参数有误");
					break;
				}
				// Status 0 already finished the refresh inside its branch, so this covers every
				// other status, including unlisted ones.
				if (status != 0 && pullToRefreshLayout != null) {
					pullToRefreshLayout.refreshFinish(1);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A reply missing status, data or items ends the pull as a failure and leaves the
				// views as they were.
				if (pullToRefreshLayout != null) {
					pullToRefreshLayout.refreshFinish(1);
				}
			}
			
			
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The title bar's left button closes this screen.
			case R.id.base_title_btnleftll:
				finish();
				break;
		}
	}

	@Override
	public void failedRequest(int id, int statusCode) {
		// Any failed request, whatever its id, switches to the empty-state text even when stored
		// codes were on screen.
		mealCodesList.setVisibility(View.GONE);
		mealcodes_none.setVisibility(View.VISIBLE);
		if (pullToRefreshLayout != null) {
			pullToRefreshLayout.refreshFinish(1);
		}
	}

}
