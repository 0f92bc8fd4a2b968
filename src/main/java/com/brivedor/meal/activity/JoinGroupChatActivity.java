/*
 * Lets the user apply to join a group chat described by the "hXGroupJsonStr" extra. The extra is
 * parsed into an EMGroup, whose name is shown next to the current user's avatar. The join button
 * posts the group's hxGroupId and the stored token to the apply-join address, and the reply
 * arrives in dealData under request id 1026. A true "data" flag opens ChatActivity for that group
 * and closes this screen; any other reply leaves it open.
 */
package com.brivedor.meal.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivedor.meal.R;
import com.brivedor.meal.app.MealApplication;
import com.brivedor.meal.bean.EMGroup;
import com.brivedor.meal.bean.JsonPaser;
import com.brivedor.meal.interfaces.IResultDataListener;
import com.brivedor.meal.utils.AppAttrAPI;
import com.brivedor.meal.utils.AsynDealUtil;
import com.brivedor.meal.utils.CommonUtils;
import com.brivedor.meal.utils.Utils;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请加入群聊
 */
public class JoinGroupChatActivity extends BaseActivity implements IResultDataListener{

	private ImageView groupchat_header;
	
	private TextView groupname;
	
	private TextView groupchat_tojoin;
	
	/**
	 * 群聊信息
	 */
	private EMGroup hXGroup;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_joingroupchat);
		
		MealApplication.getInstance().addActivity(this);
		
		initView();
	}

	private void initView() {
	
		groupchat_header = (ImageView) findViewById(R.id.activity_joingroupchat_header);
		groupname = (TextView) findViewById(R.id.activity_joingroupchat_groupname);
		groupchat_tojoin = (TextView) findViewById(R.id.activity_joingroupchat_tojoin);
		findViewById(R.id.titlebar_line).setVisibility(View.GONE);
		
		// Sets the shared display options before initData reads them with getDisplayOptions, so
		// this call must come first.
		MealApplication.getInstance().
		initDisplayOptions(R.drawable.imageloader_default_user_c, 
				R.drawable.imageloader_default_user_c, 360);
		
		groupchat_tojoin.setOnClickListener(this);
		
		initData();
	}

	private void initData() {
		setLeftImgBtn(R.drawable.m_backbutton);
		String hXGroupJsonStr = getIntent().getStringExtra("hXGroupJsonStr");
		JsonPaser<EMGroup> paser = new JsonPaser<EMGroup>();
		//解析传递的群聊信息
		hXGroup = paser.paserJsonObject(hXGroupJsonStr, EMGroup.class);
		groupname.setText(hXGroup.groupName);
		
		//获取用户的头像
		String userHeaderSrc = Utils.getUserHeader(JoinGroupChatActivity.this);
		MealApplication.getInstance().getImageLoader().displayImage(userHeaderSrc, groupchat_header,
				MealApplication.getInstance().getDisplayOptions());
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
        case R.id.activity_joingroupchat_tojoin:
			try {
				// AppAttrAPI.from can throw NameNotFoundException, in which case the request is
				// not sent.
				String userUri = AppAttrAPI.from(this).REQAPPLYJOINGROUP;
				RequestParams params = new RequestParams();
				params.put("hxGroupId",hXGroup.hxGroupId);
				params.put("yuefanToken", Utils.getToken(JoinGroupChatActivity.this));
				//参加群聊的申请
				AsynDealUtil.byAsyncHttpClientPost(this, userUri, params,1026,this);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
        	break;
     case R.id.base_title_btnleftll:
        	this.finish();
        	break;
		}
	}

	/**
	 * 处理返回的数据
	 * @param resultData 返回的json数据
	 */
	@Override
	public void dealData(int id,JSONObject resultData) {
		switch (id) {
		case 1026:
			Log.i("reqapplejoingroup", resultData.toString());
			try{
				// The value is discarded, but an absent or non-numeric status throws and skips to
				// the catch, so no navigation happens.
				resultData.getInt("status");
				//是否申请参与成功
				boolean isApplySuccess = resultData.getBoolean("data");
				if(isApplySuccess) {
					//跳转到聊天界面
					Bundle bundle = new Bundle();
					bundle.putString("groupChatId", hXGroup.hxGroupId);
					// Passes groupChatId with entrychat 1, unlike HeaderBigImageActivity, which
					// sends chatto with 2.
					bundle.putInt("entrychat", 1);
					CommonUtils.launchActivity(JoinGroupChatActivity.this, ChatActivity.class, bundle);
					finish();
				}
				
			}catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void failedRequest(int id,int statusCode) {
	
	}
}
