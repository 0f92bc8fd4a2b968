/*
 * Shows a near full-screen dialog with a grid of meal types and opens the screen that matches a
 * tapped type. `initDialogMealEdit` must be called first; it builds the dialog. It then uses the
 * cached type list if that list was saved less than seven days earlier, and otherwise requests the
 * list from the server. Both paths end in `initData`, which fills the grid and is the only place
 * the dialog is shown. `dealData` handles the server reply, caches it with the server's time and
 * then calls `initData`. `onItemClick` reads the `click_url` of the tapped cell and routes it to
 * one of three branches.
 */
package com.brivedor.meal.manager.handle;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brivedor.meal.R;
import com.brivedor.meal.activity.EditWeddingMealActivity;
import com.brivedor.meal.activity.PhotoPreViewActivity;
import com.brivedor.meal.activity.WebLoadActivity;
import com.brivedor.meal.adapter.GridViewDataAdapter;
import com.brivedor.meal.bean.MealTypes;
import com.brivedor.meal.interfaces.IResultDataListener;
import com.brivedor.meal.nativedata.MealNativeData;
import com.brivedor.meal.utils.AppAttrAPI;
import com.brivedor.meal.utils.AsynDealUtil;
import com.brivedor.meal.view.MyDialog;
import com.brivedor.meal.view.ScreenInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EntryMealEditHandler implements AdapterView.OnItemClickListener,IResultDataListener,View.OnClickListener{
	private Activity mActivity;
	
	private Dialog dialog;
	
	private GridView mealedit_type;
	
	private LinearLayout editEntryView;
	
	private ImageView edit_close;
	private List<MealTypes> mealTypes;
	 /**
	  * Image URIs passed to `PhotoPreViewActivity` as the "photos" extra.
	  */
	 ArrayList<String> selectedPhotos;
	 
	 /**
	  * The preview screen receives these four image URIs in this order.
	  */
	 String[] noticePhotos = {"drawable://2130837824", "drawable://2130837825", "drawable://2130837826","drawable://2130837752"};
	
	/**
	 * Stores only the activity; no view or dialog exists until `initDialogMealEdit` runs.
	 */
	public EntryMealEditHandler(Activity activity) {
		this.mActivity = activity;
	}
	
	public void initDialogMealEdit() {
		dialog = new Dialog(mActivity, R.style.DialogStyle);
		dialog.setCancelable(true);
		editEntryView = (LinearLayout)LayoutInflater.from(mActivity).inflate(R.layout.activity_entrymealedit, null);
		dialog.setContentView(editEntryView);
		
		// `initView` must come before `initData`, because `initData` configures the grid found
		// here.
		initView();
		
		mealTypes = new ArrayList<MealTypes>();
		boolean isUpLoad = true;
		
		long perMealTypeTime = MealNativeData.getReqMealTypeTime(mActivity);
		Long currentTime = System.currentTimeMillis();
		// The window is 7*24*60*60*1000 = 604,800,000 ms, which fits in an int. Example: a cache
		// saved three days ago is reused and no request is sent.
		if(currentTime - perMealTypeTime < 7*24*60*60*1000){
			isUpLoad = false;
		}
		
		if(isUpLoad){
			reqMealType();
		}else{
			String reqMealTypes = MealNativeData.getReqMealType(mActivity);
			 Gson noticesgson = new Gson();
			 Type listType = new TypeToken<List<MealTypes>>(){}.getType();
			 // Parses the cached JSON array back into `MealTypes` with the same `TypeToken` that
			 // `dealData` uses.
			 mealTypes  = noticesgson.fromJson(reqMealTypes, listType); 
			 initData(mealTypes);
		}
	}

	private void initView() {
		edit_close = (ImageView)editEntryView.findViewById(R.id.activity_entrymealedit_close);
		mealedit_type = (GridView)editEntryView.findViewById(R.id.activity_entrymealedit_type);
		
		mealedit_type.setOnItemClickListener(this);
		edit_close.setOnClickListener(this);
	}
	
	private void initData(List<MealTypes> mealTypes){
		// Uses one column per type up to three; two types give two columns, while five types give
		// three columns over two rows.
		if(mealTypes.size()<3){
			mealedit_type.setNumColumns(mealTypes.size());
		}else{
			mealedit_type.setNumColumns(3);
		}
		selectedPhotos = new ArrayList<String>();
		mealedit_type.setColumnWidth(ScreenInfo.dip2px(mActivity, 76));
		mealedit_type.setGravity(Gravity.CENTER);
		// Each cell map carries "name", "icon" and "click_url"; `onItemClick` reads the same map
		// back by position.
		List<Map<String,Object>> listems = new ArrayList<Map<String,Object>>();
		for (int i = 0; i < mealTypes.size(); i++) {
				Map<String, Object> listem = new HashMap<String,Object>();
				listem.put("name", mealTypes.get(i).menuName);
				listem.put("icon",mealTypes.get(i).menuImageUrl);
				listem.put("click_url", mealTypes.get(i).menuClickUrl);
				listems.add(listem);
		}
		GridViewDataAdapter adapter = new GridViewDataAdapter(mActivity);
		adapter.setData(listems);
		adapter.setDataType(1);
		mealedit_type.setAdapter(adapter);
		
		Window mWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = mWindow.getAttributes();
		lp.width = MyDialog.getScreenWidth(mActivity);
		// Full screen width, and the screen height minus 20 dp.
		lp.height = MyDialog.getScreenHeight(mActivity) - ScreenInfo.dip2px(mActivity, 20);
		mWindow.setAttributes(lp);
		// The only `show()` call, so the dialog appears only after the type list has loaded.
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_entrymealedit_close:
			dialog.dismiss();
			break;
		}
	}
	
	
	
	private void reqMealType(){
		try {
			String userUri = AppAttrAPI.from(mActivity).REQMEALTYPES;
			RequestParams params = new RequestParams();
			// Request id 10010032 is the id matched in `dealData`; the POST carries no parameters.
			AsynDealUtil.byAsyncHttpClientPost(mActivity, userUri, params, 10010032, this);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The cast holds because the adapter's items are the `HashMap` cells built in `initData`.
		HashMap<String, Object> map = (HashMap<String, Object>)mealedit_type.getItemAtPosition(position);
		String click_url = (String)map.get("click_url");
		String  weddingClick= "/p/new/meal/wedding";
		String  commonClick= "/p/new/meal/common";
		if(weddingClick.equals(click_url)){ 
			if(dialog!=null){
				dialog.dismiss();
			}
			
			// When `isFirst` returns false, the four notice images are shown with a "wedding"
			// marker starting at index 0, and the method returns without opening
			// `EditWeddingMealActivity`.
			if(!MealNativeData.isFirst(mActivity)){
				selectedPhotos = new ArrayList<String>();
				selectedPhotos.clear();
				for(int i=0;i<noticePhotos.length;i++){
					selectedPhotos.add(noticePhotos[i]);			
				}
				
				Intent preViewIntent = new Intent(mActivity, PhotoPreViewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("photos", selectedPhotos);

				bundle.putString("wedding","wedding");
				bundle.putInt("currentItem", 0);
				preViewIntent.putExtras(bundle);
				mActivity.startActivity(preViewIntent);
				
				
				return;
			}
			
			Intent weddingMealIntent = new Intent(mActivity, EditWeddingMealActivity.class);
			mActivity.startActivity(weddingMealIntent);
		}else if(commonClick.equals(click_url)){	
			if(dialog!=null){
			  dialog.dismiss();		
			}
			String  loadUrl  = (String)map.get("click_url");
			Log.i("loadUrl", "loadUrl:"+loadUrl);
			Intent  simpleMealIntent = new Intent(mActivity,WebLoadActivity.class);
			// This branch sends `AppAttrAPI.hostUrl` as the page; the cell's own `click_url` is
			// only logged.
			simpleMealIntent.putExtra("url", AppAttrAPI.hostUrl);
			simpleMealIntent.putExtra("login_url", "login_url");
			mActivity.startActivity(simpleMealIntent);		
		}else{
			if(dialog!=null){
				dialog.dismiss();
			}
			String  loadUrl  = (String)map.get("click_url");
			Log.i("loadUrl", "loadUrl:"+loadUrl);
			Intent  simpleMealIntent = new Intent(mActivity,WebLoadActivity.class);
			// Any other type opens its `click_url` as the page in `WebLoadActivity`.
			simpleMealIntent.putExtra("url", loadUrl);
			simpleMealIntent.putExtra("login_url", "login_url");
			mActivity.startActivity(simpleMealIntent);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void dealData(int id, final JSONObject resultData) {
		switch (id) {
		case 10010032:
			  try {
				  Log.i("resultData--entrymeal", resultData.toString());
			        int status = resultData.getInt("status");
			        // Status 0 is success. Status 40000 is only logged, and the 4005x and
			        // 50000/50099 codes show the server's message; in none of these cases is the
			        // dialog shown.
			        switch (status) {
			            case 0:
			            	JSONArray noticesJson = resultData.getJSONObject("data").getJSONArray("items");
							 Gson noticesgson = new Gson();
							 Type listType = new TypeToken<List<MealTypes>>(){}.getType();
							 mealTypes  = noticesgson.fromJson(noticesJson.toString(), listType); 
							 long mealTypeTime = resultData.getLong("time");
							 // Saving with the server's `time` makes the next call within seven
							 // days reuse this list.
							 MealNativeData.saveReqMealType(mActivity, noticesJson.toString(),mealTypeTime);
							 initData(mealTypes);
							 break;
			            case 40000:
			            	Log.i("datatost", "参数有误");
			            	break;
			            case 40051:
			            case 40052:
			            case 40053:
							ScreenInfo.showContentDialog(mActivity, resultData.getString("message"));
							break;
						case 50000:
						case 50099:
							ScreenInfo.showContentDialog(mActivity, resultData.getString("message"));
							break;
			        }
				} catch (JSONException e) {
					// A malformed reply is only printed, so the dialog stays hidden.
					e.printStackTrace();
				}
			break;
		}
		
	}

	@Override
	public void failedRequest(int id, int statusCode) {
		
	}

	
	
}
