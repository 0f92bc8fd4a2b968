/*
 * Bridges a WebView page to native screens. Some methods are exposed to page JavaScript directly,
 * while interceptAction takes an action name and a URL-encoded JSON argument from a
 * WebInterceptParams and dispatches them to sharing, chat, payment, time-picking and location
 * flows. Answers go back to the page by loading a javascript: URL built by js2AppResult, addressed
 * with the call id of the most recent intercepted request. Results that arrive later read state
 * stored by the request that started them, such as interceptParams, lastShareType and the group
 * fields; these results are network responses through dealData, share outcomes through the
 * ShareSDK listener and a Handler, and positions through saveLocation. interceptAction must
 * therefore run before these callbacks can answer, and a newer request replaces the call id that
 * an older pending callback will use.
 */
package com.brivedor.meal.bean;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.brivedor.meal.R;
import com.brivedor.meal.activity.ChatActivity;
import com.brivedor.meal.activity.FriendListActivity;
import com.brivedor.meal.activity.HeaderBigImageActivity;
import com.brivedor.meal.activity.JoinGroupChatActivity;
import com.brivedor.meal.activity.LocationActivity;
import com.brivedor.meal.activity.MainActivity;
import com.brivedor.meal.activity.MealThemeActivity;
import com.brivedor.meal.activity.PicturePickerActivity;
import com.brivedor.meal.event.ObtainLocationEvent;
import com.brivedor.meal.interfaces.IResultDataListener;
import com.brivedor.meal.service.PickerTimeService;
import com.brivedor.meal.utils.ApiClient;
import com.brivedor.meal.utils.AppAttrAPI;
import com.brivedor.meal.utils.AsynDealUtil;
import com.brivedor.meal.utils.CommonUtils;
import com.brivedor.meal.utils.Constants;
import com.brivedor.meal.utils.FileUtil;
import com.brivedor.meal.utils.MealSelectedTime;
import com.brivedor.meal.utils.ScreenInfo;
import com.brivedor.meal.utils.Utils;
import com.brivedor.meal.view.MyDialog;
import com.brivedor.meal.view.PublicDialogView;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JS调用本地App的方法，通过暴露API分解任务，使代码更清晰
 */
public class JS2AppInterface implements Constants,IResultDataListener, ObtainLocationEvent.SaveLocationListener, PlatformActionListener {
    private Activity activity;
    private WebView webView;
    /**
     * Last request passed to interceptAction; each callback that answers the page uses its call
     * id, and none answers while it is still null.
     */
    private WebInterceptParams interceptParams;
    /**
     * URL-decoded, trimmed argument of the last intercepted request; share type 7 overwrites it
     * with the JSON it builds.
     */
    String argument;
    private String webpageUrl;
    private String msgTitle;
    private String shareDescription;
    /**
     * Share data parsed by the shareUrl action; share type 0 reads it instead of the method
     * parameters.
     */
    private WXShare wxShare;
    /**
     * Share type of the latest sharedWebpageToWX call, echoed in the result sent when ShareSDK
     * reports back.
     */
    private int lastShareType;
    ReturnShareResult mReturnShareResult;
    /**
     * Group parsed by the groupChat action, kept with its id until the membership response arrives
     * in dealData.
     */
    EMGroup hXGroup;
    private String mHXGroupId;

    /**
     * Host callbacks for the page's returnResult and showShareList calls; one must be set through
     * setReturnShareResult before the page calls either.
     */
    public interface ReturnShareResult{
    	public void returnResult(String argument);
    	public void showShareList(String argument);
	}
    public JS2AppInterface(Activity activity,WebView webView){
        this.webView = webView;
        this.activity = activity;
    }

    /*选择图片*/
    @JavascriptInterface
    public String showFileChooser(){

        // The option labels are the digits 0 to 2, so confirm can parse the chosen label straight
        // into the switch.
        String[] selectPics = new String[] { "0", "1", "2" };
        MyDialog.showListDialog(activity, "选取图片类型", selectPics,
                new MyDialog.DialogItemClickListener(){
                    @Override
                    public void confirm(String bottonName) {
                        // 0 turns compression and cropping off, 1 turns both on, and 2 compresses
                        // without cropping; the host must be a PicturePickerActivity for these
                        // casts.
                        int type = Integer.parseInt(bottonName);
                        switch (type) {
                            case 0:
                                ((PicturePickerActivity) activity).isCompress=false;
                                ((PicturePickerActivity) activity).isCrop=false;
                                break;
                            case 1:
                                ((PicturePickerActivity) activity).isCompress=true;
                                ((PicturePickerActivity) activity).isCrop=true;
                                break;
                            case 2:
                                ((PicturePickerActivity) activity).isCompress=true;
                                ((PicturePickerActivity) activity).isCrop=false;
                                break;
                        }
                        // For every option, dialog 100002 is opened on the host only after the
                        // flags are set.
                        activity.showDialog(100002);
                    }
                }, Gravity.CENTER, true);

        // Returns an empty string at once; the picking itself continues through the dialog and the
        // host activity.
        return "";
    }
    @JavascriptInterface
    public String getUserAccount(){
    return Utils.getAccountInfo(activity);
	}
	
	@JavascriptInterface
	public void returnResult(String argument) {
		Log.i("menulist-result", argument);
		mReturnShareResult.returnResult(argument);
	}
	
	@JavascriptInterface
	public void showShareList(String argument) {
			mReturnShareResult.showShareList(argument);
	}
	
	public void setReturnShareResult(ReturnShareResult returnShareResult){
		this.mReturnShareResult = returnShareResult;
	}
    /**
     * Decodes the argument as UTF-8, trims it and picks a branch by action name; decoding or JSON
     * errors are thrown to the caller, and an unknown name is only logged.
     */
    public void interceptAction(WebInterceptParams interceptParams) throws Exception {
        this.interceptParams = interceptParams;
        argument = URLDecoder.decode(interceptParams.getArgumengt(), "utf-8");
        Gson usergson=new Gson();
        argument=argument.trim();
        if("shareUrl".equals(interceptParams.getActionFun())){
        	// The fresh WXShare is replaced by the parsed one, whose fields become the share
        	// parameters; it stays in wxShare for share type 0.
        	wxShare = new WXShare();
        	wxShare =  usergson.fromJson(argument.trim().toString(), WXShare.class);
        	sharedWebpageToWX(wxShare.shareType,wxShare.shareUrl, wxShare.shareTitle, wxShare.shareDescription, wxShare.shareIcoUrl);
        }else if("editMeal".equals(interceptParams.getActionFun())){
        	// Passes the call id and the JSON's mealTopic as extras and starts the editor with
        	// request code 10012; getString throws if mealTopic is absent.
        	Intent intent = new Intent(activity, MealThemeActivity.class);
        	intent.putExtra("callId", interceptParams.getCallId());
        	JSONObject themeJson = new JSONObject(argument);
        	intent.putExtra("deftheme", themeJson.getString("mealTopic"));
        	activity.startActivityForResult(intent, 10012);
        }
        else if("doGetTime".equals(interceptParams.getActionFun())){
        	MealSelectedTime mealSelectedTime = new JsonPaser<MealSelectedTime>().paserJsonObject(argument.trim().toString(), MealSelectedTime.class);
            PickerTimeService pts = new PickerTimeService(activity);
            // A null parse result skips the picker, so the page gets no answer.
            if(mealSelectedTime != null){
                // The allowed times from the request are converted to picker form, and the picker
                // offers the dates from getOneMonthDate with defaultTime preselected.
                List<PickerDate.TimeObj> somesTime = pts.convertPickerTime(mealSelectedTime);

                List<Long> timeMillisList = PickerTimeService.getOneMonthDate();
                pts.getPickeredTime(timeMillisList,somesTime, mealSelectedTime.defaultTime, new PickerTimeService.DialogClickListener() {
                    @Override
                    public void confirm(long selectedTime) {
                        // A selected time of 0 is reported with status 1 and any other time with
                        // status 0; for example, 0 yields {"status":1,"data":0}.
                        if(selectedTime == 0){
                            selectedTimeCallBack(selectedTime,1);
                        }else{
                            selectedTimeCallBack(selectedTime,0);
                        }

                    }
                },true);
            }
        }
        else if("singleChat".equals(interceptParams.getActionFun())){
        	// Unlike the other branches, this one reads the raw argument instead of the
        	// URL-decoded one and strips every space before parsing.
        	String chattoJson = interceptParams.getArgumengt().replaceAll(" ", "");//Json去空格
        	JSONObject chatJson = new JSONObject(chattoJson);
        	// Only an id other than the signed-in user's opens the profile screen; the user's own
        	// id does nothing. When launched from ChatActivity, that screen is finished so the new
        	// one replaces it.
        	if(Utils.getUserId(activity) != chatJson.getLong("yuefanId")){
            	Intent ticketIntent = new Intent(activity,HeaderBigImageActivity.class);
            	ticketIntent.putExtra("chatto", chattoJson);
            	activity.startActivity(ticketIntent);
            	if(activity instanceof ChatActivity){
            		activity.finish();
            	}
        	}

        }
        else if("groupChat".equals(interceptParams.getActionFun())){
            Log.i("groupChat","argument:"+argument.trim().toString());
            // The group and its id are kept in fields because the membership answer arrives later
            // in dealData under request code 1027 and needs them.
            hXGroup =  usergson.fromJson(argument.trim().toString(), EMGroup.class);
            mHXGroupId = hXGroup.hxGroupId;
            String userUri = AppAttrAPI.from(activity).REQISGROUPMEMBER;
            RequestParams params = new RequestParams();
            params.put("hxGroupId", mHXGroupId);
            params.put("yuefanToken", Utils.getToken(activity));
            AsynDealUtil.byAsyncHttpClientPost(activity,userUri, params, 1027, this);
        }
        else if("appPay".equals(interceptParams.getActionFun())){
            // Payment needs the WeChat package; without it, only a notice dialog is shown.
            if (Utils.isAvilible(activity, "com.tencent.mm")) {
            // The call id is saved through Utils.savecallId before the request; js2AppResult later
            // overwrites it with an empty string.
            Utils.savecallId(activity, interceptParams.getCallId());
            JSONObject payJson = new JSONObject(argument);
            Log.i("chargeKey", "chargeKey:"+payJson.getString("chargeKey"));
            String userUri = AppAttrAPI.from(activity).MEALPAY;
            RequestParams params = new RequestParams();
            params.put("chargeKey", payJson.getString("chargeKey"));
            // The server's answer goes to dealData under request code 10018.
            AsynDealUtil.byAsyncHttpClientPost(activity,userUri, params, 10018, this);
            }else{
                ScreenInfo.showContentDialog(activity, activity.getString(R.string.wx_uninstall_notice));
            }
        }
        else if("getAppLocation".equals(interceptParams.getActionFun())){
        	// The locator reports back through saveLocation, which answers the page.
        	new ObtainLocationEvent(activity,activity,this).startLocate();
        }
        else if("goAppLocation".equals(interceptParams.getActionFun())){
        	// Copies the parsed location into a Bundle for LocationActivity; numeric fields absent
        	// from the JSON arrive as 0 from Gson.
        	AppLocation appLocation = usergson.fromJson(argument.trim().toString(), AppLocation.class);
            Intent location_intent = new Intent(activity, LocationActivity.class);
            Bundle contentBundle = new Bundle();
            contentBundle.putDouble("lat", appLocation.latitude);
            contentBundle.putString("address", appLocation.address);
            contentBundle.putString("name", appLocation.name);
            contentBundle.putInt("scale", appLocation.scale);
            contentBundle.putDouble("lon", appLocation.longitude);
            location_intent.putExtras(contentBundle);
            activity.startActivity(location_intent);
        }else{
            Log.i("interceptParams","没有这个参数~");
        }

    }

    @JavascriptInterface
    public void sharedWebpageToWX(int shareType,String webpageUrl,String msgTitle,String shareDescription,String shareImageUrl){
    	String wxAppId="";
    	lastShareType = shareType;
			switch (shareType) {
			case 0:
				// Type 0 builds its dialog from the wxShare field rather than from the parameters,
				// so it relies on an earlier shareUrl action.
				PublicDialogView dialogView = new PublicDialogView(activity, webView);
				dialogView.initDialogShared(wxShare);
				break;
			case 1:
				HashMap<String, Object> hashMapWechat = ApiClient.initShareSDK("3");
				ApiClient.WXShare(wxAppId,Wechat.NAME,webpageUrl,msgTitle,shareDescription,shareImageUrl, hashMapWechat,this);
				break;
			case 2:
				HashMap<String, Object> hashMapMoments = ApiClient.initShareSDK("4");
				ApiClient.WXShare(wxAppId,WechatMoments.NAME,webpageUrl,msgTitle,shareDescription,shareImageUrl, hashMapMoments,this);
				break;
			case 3:
				if(Utils.isAvilible(activity, "com.tencent.mm")){
					HashMap<String, Object> hashMapQQ = ApiClient.initShareSDK("5");
					ApiClient.QQShare("YOUR_QQ_APP_ID", QQ.NAME, webpageUrl,msgTitle,shareDescription,shareImageUrl, hashMapQQ,this);
				}else{
					ScreenInfo.showContentDialog(activity, activity.getString(R.string.wx_uninstall_notice));
				}
				break;
			case 4:
				if(Utils.isAvilible(activity, "com.tencent.mm")){
					HashMap<String, Object> hashMapQZone = ApiClient.initShareSDK("6");
					ApiClient.QQShare("YOUR_QQ_APP_ID", QZone.NAME,webpageUrl,msgTitle,shareDescription,shareImageUrl, hashMapQZone,this);
				}else{
					ScreenInfo.showContentDialog(activity, activity.getString(R.string.wx_uninstall_notice));
				}
				break;
			case 5:
				// Type 5 passes only the URL to FileUtil.copy and then shows a toast.
				FileUtil.copy(webpageUrl, activity);
				Toast.makeText(activity, "复制成功，可以分享给朋友们了...", Toast.LENGTH_SHORT).show();
				break;
			case 6:
				HashMap<String, Object> hashMapSina = ApiClient.initShareSDK("8");
				// Type 6 passes only the title and the image to the Weibo share.
				ApiClient.sinaWeiboShare(msgTitle, shareImageUrl, hashMapSina,this);
				break;
			case 7:
				/*将响应的图文推送给聊天列表中对象*/
				WXShare wx_share = new WXShare();
				wx_share.shareUrl = webpageUrl;
				wx_share.shareTitle = msgTitle;
				wx_share.shareDescription = shareDescription;
				wx_share.shareIcoUrl = shareImageUrl;
				// The page fields are gathered into a WXShare, serialized to JSON, stored in
				// argument and handed to FriendListActivity as the richText extra.
				argument =new JsonPaser<WXShare>().paserToJsonString(wx_share);
				Intent shareToFriendsIntent = new Intent(activity, FriendListActivity.class);
				shareToFriendsIntent.putExtra("richText", argument);
				activity.startActivity(shareToFriendsIntent);
				break;
			}

    }
    
    
    @Override
	public void saveLocation(LocationBean locationBean) {
		// Builds the answer by hand; for example, longitude 113.2 and latitude 23.1 give
		// {"lng":113.2,"lat":23.1}.
		StringBuffer resultBuff = new StringBuffer();
		resultBuff.append("{").append("\"lng\":").append(locationBean.longitude).append(",\"lat\":").append(locationBean.latitude).append("}");
		Log.i("locationBean---", "longitude:"+locationBean.longitude+"  latitude:"+locationBean.latitude);
		// Without a WebView or an earlier intercepted request there is no call id to answer, so
		// the location is dropped.
		if(webView != null && interceptParams!=null){
	            webView.loadUrl(js2AppResult(resultBuff.toString(),interceptParams.getCallId()));
	        }
	}
    
    /**
     * Wraps a result in a javascript: URL that calls appBridge.appCallBackHandler with the call id
     * and the result as single-quoted strings. For call id c1 and result {"status":0} it returns
     * javascript:appBridge.appCallBackHandler('c1','{"status":0}'). Each call also saves an empty
     * call id through Utils.savecallId, overwriting what appPay stored.
     */
    public String js2AppResult(String result,String callId) {
    	Log.i("js2AppResult", result);
    	Log.i("getCallId---", callId);
    	StringBuffer resultBuff = new StringBuffer();
        resultBuff.append("javascript:appBridge.appCallBackHandler('").append(callId).append("','").append(result).append("')");
        Utils.savecallId(activity, "");
		return resultBuff.toString();
	}
    
    /**
     * Formats the share outcome; for example, status 1 with share type 2 gives
     * {"status":1,"shareType":2}.
     */
    private String shareResult(int status, int shareType) {
    	StringBuffer resultBuff = new StringBuffer();
    	resultBuff.append("{").append("\"status\":").append(status).append(",\"shareType\":").append(shareType).append("}");
    	Log.i("shareresult----", resultBuff.toString());
		return resultBuff.toString();
	}


    @Override
    public void dealData(int requestCode, JSONObject resultData) {
        switch (requestCode){
            case 1027:
                try {
                    Log.i("reqisgroupmember",resultData.toString());
                    int status = resultData.getInt("status");
                    switch (status) {
                        case 0:
                            // On success, data is a boolean that chooses between opening the group
                            // chat and showing the join screen.
                            boolean isApplySuccess = resultData.getBoolean("data");
                            iIsGroupMember(isApplySuccess);
                            break;
                        case 40000:
                            Log.i("datatost", "参数有误");
                            break;
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 10018:
                try {
                    int status = resultData.getInt("status");
                    Log.i("status----",status+"");
                    switch (status) {
                        case 0:
                            Log.i("mealpay----", resultData.toString());
                            Intent intent = new Intent();
                            String packageName = activity.getPackageName();
                            // Starts the app's own WXPayEntryActivity, addressed by package name,
                            // with the charge string from data and request code 10017.
                            ComponentName componentName = new ComponentName(activity, packageName + ".wxapi.WXPayEntryActivity");
                            intent.setComponent(componentName);
                            intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", resultData.getString("data"));
                            activity.startActivityForResult(intent, 10017);
                            break;
                        case 40060:
                            ScreenInfo.showContentDialog(activity, "chargeId无效或已过期");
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

    /**
     * true opens the group chat for the stored group id with entrychat set to 1, and false opens
     * JoinGroupChatActivity with the stored group serialized back to JSON. Either way, the host is
     * finished unless it is MainActivity, so the new screen replaces it.
     */
    private void iIsGroupMember(boolean flag) {
        if (flag) {
            Log.i("mHXGroupId","mHXGroupId:"+mHXGroupId);
            Bundle bundle = new Bundle();
            bundle.putString("groupChatId", mHXGroupId);
            bundle.putInt("entrychat", 1);
            CommonUtils.launchActivity(activity, ChatActivity.class, bundle);
            if(!(activity instanceof MainActivity))  {
                activity.finish();
            }
        } else {
            String hXGroupJsonStr = new JsonPaser<EMGroup>().paserToJsonString(hXGroup);
        	Bundle bundle = new Bundle();
        	bundle.putString("hXGroupJsonStr", hXGroupJsonStr);
            CommonUtils.launchActivity(activity, JoinGroupChatActivity.class, bundle);
            if(!(activity instanceof MainActivity))  {
                activity.finish();
            }
        }
    }


    @Override
    public void failedRequest(int requestCode, int errorCode) {

    }

	/**
	 * Cancel and error both send message 0 and completion sends message 1; the Handler turns these
	 * into share statuses 1 and 0.
	 */
	@Override
	public void onCancel(Platform platform, int action) {
		handler.sendEmptyMessage(0);
		
	}

	@Override
	public void onComplete(Platform platform, int arg1,
			HashMap<String, Object> res) {
		handler.sendEmptyMessage(1);
	}

    @Override
    public void onError(Platform platform, int arg1, Throwable arg2) {
        Log.i("onError","error:授权操作遇到错误，请阅读Logcat输出");
        handler.sendEmptyMessage(0);
    }
    
    /**
     * Created with the default constructor while this object is built, so it delivers on the
     * looper of the constructing thread; the share callbacks post here before touching the
     * WebView.
     */
    private Handler handler = new Handler(){

        public void handleMessage(Message msg){//不能在非UI线程中完成对UI的操作
        	// Message 0, from cancel or error, answers status 1, and message 1, from completion,
        	// answers status 0, both with lastShareType; ShareSDK is then stopped.
        	switch (msg.what) {
			case 0:
				if(webView != null && interceptParams!=null){
		            webView.loadUrl(js2AppResult(shareResult(1, lastShareType),interceptParams.getCallId()));
		        }
				ShareSDK.stopSDK();
				break;
			case 1:
				if(webView != null && interceptParams!=null){
		            webView.loadUrl(js2AppResult(shareResult(0, lastShareType),interceptParams.getCallId()));
		        }
				ShareSDK.stopSDK();
				break;

			default:
				break;
			}
        }

    };

    /**
     * Sends the picked time as {"status":s,"data":t}; for example, status 0 with time 1500 gives
     * {"status":0,"data":1500}. Nothing is sent without a WebView or an earlier request.
     */
    private void selectedTimeCallBack(long selectedTime,int status) {
        StringBuffer resultBuff = new StringBuffer();
        resultBuff.append("{").append("\"status\":").append(status).append(",\"data\":").append(selectedTime).append("}");
        if(webView != null && interceptParams!=null){
            webView.loadUrl(js2AppResult(resultBuff.toString(),interceptParams.getCallId()));
        }
    }
}
