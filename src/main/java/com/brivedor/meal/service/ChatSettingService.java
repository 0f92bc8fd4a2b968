/*
 * Sends group-chat and settings requests to the server and turns the replies into screen effects.
 * Each req method posts form fields plus the stored user token through AsynDealUtil, with a
 * numeric request id and this object as the listener. Replies come back through dealData or
 * failedRequest, keyed by that id. A status of 0 is passed to the Handler, which then finishes the
 * screen, sends broadcasts or opens MainActivity. The group name, member names and group id are
 * saved in fields when a request is sent and read back when its reply arrives, so overlapping
 * requests of one kind share them.
 */
package com.brivedor.meal.service;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.brivedor.meal.activity.LoginActivity;
import com.brivedor.meal.activity.MainActivity;
import com.brivedor.meal.app.MealApplication;
import com.brivedor.meal.interfaces.IResultDataListener;
import com.brivedor.meal.utils.AppAttrAPI;
import com.brivedor.meal.utils.AsynDealUtil;
import com.brivedor.meal.utils.Constants;
import com.brivedor.meal.utils.ScreenInfo;
import com.brivedor.meal.utils.Utils;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatSettingService implements Constants, IResultDataListener{

	/**
	 * Used for requests, dialogs, broadcasts and starting activities; the success handlers for ids
	 * 1012, 1019 and 1020 finish it.
	 */
	private Activity mActivity;
	/**
	 * Progress dialog shared by the add-member and remove-member flows; only ids 1019 and 1020
	 * ever dismiss it.
	 */
	private Dialog dialogToast;
	/**
	 * The new group name, kept from the rename request until the 1024 success branch broadcasts
	 * it.
	 */
	private String mGroupName;
	/**
	 * Group id kept for the 1021 and 1022 success broadcasts.
	 */
	private String mHxGroupId;
	/**
	 * Display names of the members, kept for the 1019 and 1020 success broadcasts.
	 */
	private String mMembers;

	public ChatSettingService(Activity activity){
		mActivity = activity;
	}

	// 手机同步服务器配置项
	public void reqConfigSync(String configContent) {
		try {

			String userUri = AppAttrAPI.from(mActivity).REQCONFIGUPDATE;
			RequestParams params = new RequestParams();
			params.put("lastConfigId", Utils.getMyConfigId(mActivity));
			params.put("configContent", configContent);
			params.put("yuefanToken", Utils.getToken(mActivity));
			// Id 1012 ties the reply to the handler branch that closes the activity on success.
			AsynDealUtil.byAsyncHttpClientPost(mActivity, userUri, params, 1012, ChatSettingService.this);


		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	//环信群聊修改群名称
	public void reqUpdateGroupName(String groupName , String hxGroupId) {
		try {
			// Saved before sending because the reply itself is not read for the name.
			mGroupName = groupName;
			String userUri = AppAttrAPI.from(mActivity).REQUPDATEGROUPNAME;
			RequestParams params = new RequestParams();
			params.put("hxGroupId", hxGroupId);
			params.put("groupName", groupName);
			params.put("yuefanToken", Utils.getToken(mActivity));
			AsynDealUtil.byAsyncHttpClientPost(mActivity, userUri, params, 1024, ChatSettingService.this);


		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	//举报用户
	public void reqReportAccunt(String accunt) throws PackageManager.NameNotFoundException {

		try {
			String userUri = "";
			RequestParams params = new RequestParams();
			params.put("accunt", accunt);
			params.put("yuefanToken", Utils.getToken(mActivity));
			// Id 1013 goes through the common status handling, but the handler has no 1013 branch,
			// so a success has no visible effect.
			AsynDealUtil.byAsyncHttpClientPost(mActivity, userUri, params, 1013, ChatSettingService.this);


		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	//添加群成员
	public void reqGroupAddMember(String memberNames ,String members , String hxGroupId) {
		try {
			// memberNames is kept for the status broadcast, while members is what the server
			// receives as memberList.
			mMembers = memberNames;

			// Shown before the request. It is closed either by the success handler or by
			// dismissMemberDialog on a non-zero status or a failed request.
			dialogToast = ScreenInfo.showProgressDialog(mActivity, "正在添加成员,请稍候...", false);
			dialogToast.show();

			String userUri = AppAttrAPI.from(mActivity).REQADDGROUPMEMBERS;
			RequestParams params = new RequestParams();
			params.put("memberList",members);
			params.put("hxGroupId", hxGroupId);
			params.put("yuefanToken", Utils.getToken(mActivity));
			AsynDealUtil.byAsyncHttpClientPost(mActivity, userUri, params, 1019, ChatSettingService.this);


		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	//将群成员移除群聊
	public void reqGroupRemoveMember(String memberNames ,String members , String hxGroupId) {
		try {
			// Same flow as adding, but id 1020 makes the success broadcast carry statustype 3
			// instead of 2.
			mMembers = memberNames;

			dialogToast = ScreenInfo.showProgressDialog(mActivity, "正在移除成员,请稍候...", false);
			dialogToast.show();

			String userUri = AppAttrAPI.from(mActivity).REQREMOVEGROUPMEMBERS;
			RequestParams params = new RequestParams();
			params.put("memberList",members);
			params.put("hxGroupId", hxGroupId);
			params.put("yuefanToken", Utils.getToken(mActivity));
			AsynDealUtil.byAsyncHttpClientPost(mActivity, userUri, params, 1020, ChatSettingService.this);


		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	//退出群聊
	public void reqExitGroupChat(String hxGroupId) throws PackageManager.NameNotFoundException{

		// Unlike the member requests, this one lets NameNotFoundException reach the caller instead
		// of printing it.
		mHxGroupId = hxGroupId;
		String userUri = AppAttrAPI.from(mActivity).REQEXITGROUP;
		RequestParams params = new RequestParams();
		params.put("hxGroupId", hxGroupId);
		params.put("yuefanToken", Utils.getToken(mActivity));
		AsynDealUtil.byAsyncHttpClientPost(mActivity, userUri, params, 1021, ChatSettingService.this);
	}

	//解散群聊
	public void reqRemoveGroupChat(String hxGroupId) throws PackageManager.NameNotFoundException{

		// Same as exiting, but with id 1022; both success branches broadcast the group id and
		// return to MainActivity.
		mHxGroupId = hxGroupId;
		String userUri = AppAttrAPI.from(mActivity).REQREMOVWGROUP;
		RequestParams params = new RequestParams();
		params.put("hxGroupId", hxGroupId);
		params.put("yuefanToken", Utils.getToken(mActivity));
		AsynDealUtil.byAsyncHttpClientPost(mActivity, userUri, params, 1022, ChatSettingService.this);
	}

	/**
	 * 处理返回请求的结果
	 */
	@Override
	public void dealData(int id, JSONObject resultData) {

		// Ids without a case are dropped with no effect.
		switch (id){

			case 1012:
				dealCallBackData(1012,resultData);
				break;
			case 1013 :
				dealCallBackData(1013, resultData);
				break;
			case 1019:
				dealCallBackData(1019,resultData);
				break;
			case 1020:
				dealCallBackData(1020,resultData);
				break;
			case 1021:
				dealCallBackData(1021,resultData);
				break;
			case 1022:
				dealCallBackData(1022,resultData);
				break;
			case 1023:
				dealCallBackData(1023,resultData);
				break;
			case 1024:
				dealCallBackData(1024,resultData);
				break;
		}
	}

	private void dealCallBackData(int id, JSONObject resultData) {
		try {
			// A reply without a status field throws JSONException, which is only printed, so no
			// dialog is closed and nothing else happens.
			int status = resultData.getInt("status") ;
			// Any non-zero status closes the member progress dialog first, whichever branch below
			// handles it; statuses without a case get only this.
			if (status != 0) {
				dismissMemberDialog(id);
			}
			// The message carries the reply as a string and the request id as what, which selects
			// the handler branch.
			Message msg = Message.obtain();
			msg.obj = resultData.toString();
			msg.what = id;
			switch (status) {

				case 0: // 请求成功
					handler.sendMessage(msg);
					break;

				case 40000:

					Log.i("datatost","参数有误");
					break;

				case 40052:

					ScreenInfo.showContentDialog(mActivity, resultData.getString("message"));
					// 提示框显示完后跳到登录页面
					Intent intent = new Intent(mActivity, LoginActivity.class);
					mActivity.startActivity(intent);
					break;
				case 50000:
				case 50099 :
					ScreenInfo.showContentDialog(mActivity, resultData.getString("message"));
					break;

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void failedRequest(int id, int statusCode) {
		// A network failure only closes the member dialog; no message is shown, and the other ids
		// end with no effect.
		dismissMemberDialog(id);
	}

	private void dismissMemberDialog(int id) {
		if ((id == 1019 || id == 1020) && dialogToast != null && dialogToast.isShowing()) {
			dialogToast.dismiss();
		}
	}


	/**
	 * Built with the no-argument constructor, so it runs on the Looper of the thread that created
	 * this service, and that thread must have one.
	 */
	private Handler  handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what){

				case 1012:

					mActivity.finish();
					break;

				case 1019:
					// statustype tells receivers what changed: 1 for a rename, 2 for members
					// added, 3 for members removed; groupstatus holds the names or the new group
					// name.
					Intent groupStatusIntent_add = new Intent("groupstatus.notice");
					groupStatusIntent_add.putExtra("groupstatus",mMembers);
					groupStatusIntent_add.putExtra("statustype",2);
					mActivity.sendBroadcast(groupStatusIntent_add);
					mActivity.finish();
					dialogToast.dismiss();
					break;
				case 1020:
					Intent groupStatusIntent_remove = new Intent("groupstatus.notice");
					groupStatusIntent_remove.putExtra("groupstatus",mMembers);
					groupStatusIntent_remove.putExtra("statustype",3);
					mActivity.sendBroadcast(groupStatusIntent_remove);
					mActivity.finish();
					dialogToast.dismiss();
					break;
				case 1021 :
					// Receivers of emchat.newmsg get the id of the group that was left;
					// MainActivity is then started with msgType 2.
					Intent emnewmsg = new Intent("emchat.newmsg");
					emnewmsg.putExtra("groupid",mHxGroupId);
					mActivity.sendBroadcast(emnewmsg);
					Intent intent = new Intent(mActivity, MainActivity.class);
					intent.putExtra("msgType",2);
					mActivity.startActivity(intent);
					MealApplication.getInstance().finishActivity(0);
					break;

				case 1022 :
					Intent emnewmsgRemove = new Intent("emchat.newmsg");
					emnewmsgRemove.putExtra("groupid",mHxGroupId);
					mActivity.sendBroadcast(emnewmsgRemove);
					Intent intent2 = new Intent(mActivity, MainActivity.class);
					intent2.putExtra("msgType",2);
					mActivity.startActivity(intent2);
					MealApplication.getInstance().finishActivity(0);
					break;
				case 1024 :
					// The rename branch only shows a toast and broadcasts; unlike the member and
					// settings branches, it leaves the activity open.
					Toast.makeText(mActivity, "群名称修改成功", Toast.LENGTH_SHORT).show();
					Intent groupStatusIntent = new Intent("groupstatus.notice");
					groupStatusIntent.putExtra("groupstatus",mGroupName);
					groupStatusIntent.putExtra("statustype",1);
					mActivity.sendBroadcast(groupStatusIntent);

					break;
			}

		}
	};
}
