/*
 * Connects a WebView page to native screens, sharing and payment. Requests reach it two ways: the
 * page calls the @JavascriptInterface methods directly, or the caller hands parsed intercept
 * parameters to interceptAction, which dispatches on the action name. Results go back to the page
 * by loading a javascript: URL, built by js2AppResult, that calls appBridge.appCallBackHandler
 * with a callId and a JSON string. The location, time-picker and share-result replies all take
 * their callId from the interceptParams field. A newer interceptAction call therefore changes
 * where a pending reply is delivered. Replies from ChatApiManager arrive in onSucceed and drive
 * the group-chat and payment flows.
 */
package com.brivedor.meal.manager.handle;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import com.brivedor.meal.activity.EnableFriendsActivity;
import com.brivedor.meal.activity.FriendListActivity;
import com.brivedor.meal.activity.HeaderBigImageActivity;
import com.brivedor.meal.activity.JoinGroupChatActivity;
import com.brivedor.meal.activity.LocationActivity;
import com.brivedor.meal.activity.MainActivity;
import com.brivedor.meal.activity.MealThemeActivity;
import com.brivedor.meal.bean.AppLocation;
import com.brivedor.meal.bean.EMGroup;
import com.brivedor.meal.bean.JsonPaser;
import com.brivedor.meal.bean.LocationBean;
import com.brivedor.meal.bean.PickerDate;
import com.brivedor.meal.bean.WXShare;
import com.brivedor.meal.bean.WebInterceptParams;
import com.brivedor.meal.manager.api.ChatApiManager;
import com.brivedor.meal.utils.ApiClient;
import com.brivedor.meal.service.MyWebViewClient;
import com.brivedor.meal.utils.CommonUtils;
import com.brivedor.meal.utils.Constants;
import com.brivedor.meal.utils.FileUtil;
import com.brivedor.meal.utils.MealSelectedTime;
import com.brivedor.meal.utils.Utils;
import com.brivedor.meal.view.ScreenInfo;
import com.google.gson.Gson;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*
* 主要处理网页JS的交互
* */
public class JS2AppHandler implements Constants,ObtainLocationHandler.SaveLocationListener,PlatformActionListener,ChatApiManager.IChatModuleListener {
    private Activity activity;
    private WebView webView;
    /**
     * Holds the URL-decoded, trimmed argument of the latest intercepted action. Share type 7
     * overwrites it with its own JSON.
     */
    String argument;
    /**
     * Holds the latest intercepted request; its callId addresses every asynchronous reply to the
     * page, and replies are skipped while it is null.
     */
    private WebInterceptParams interceptParams;
    //--微信分享
    private int wXScene;
    private String webpageUrl;
    private String msgTitle;
    private String shareDescription;
    //--

    //群聊
    EMGroup hXGroup;
    private String mHXGroupId;
    private ChatApiManager chatApiManager;

    /**
     * Registers itself as the chat listener so that replies to reqIsGroupMember and reqMealPay
     * come back through onSucceed and onFailed.
     */
    public JS2AppHandler(Activity activity, WebView webView){
        this.webView=webView;
        this.activity=activity;
        chatApiManager=new ChatApiManager(activity);
        chatApiManager.setIChatModuleListener(this);
    }

    @JavascriptInterface
    public String getUserAccount(){
       return Utils.getAccountInfo(activity);
    }

    /**
     * Forwards the page's result to the registered ReturnShareResult. setReturnShareResult has to
     * be called before the page invokes this or showShareList.
     */
    @JavascriptInterface
    public void returnResult(String result){
        Log.i("menulist-result",result);
        mReturnShareResult.returnResult(result);
    }
//    微信增加frends分享方法
    @JavascriptInterface
    public void  showShareList(String result){
        mReturnShareResult.showShareList(result);
    }
    ReturnShareResult mReturnShareResult;
    public void setReturnShareResult(ReturnShareResult returnShareResult){
        mReturnShareResult=returnShareResult;
    }

    public interface ReturnShareResult{
        public void returnResult(String result);
        public void showShareList(String result);
    }

    /*app内部操作点击*/
    public void interceptAction(WebInterceptParams interceptParams) throws Exception {
        this.interceptParams=interceptParams;
        argument=URLDecoder.decode(interceptParams.getArgumengt(),"utf-8");//传过来的数据一定先转码在使用

        Gson usergson = new Gson();
        argument=argument.trim();//去除首尾空白

        // Stores the parsed share in the wxShare field as well as passing its parts on, because
        // share type 0 reads the field rather than the parameters.
        if ("shareUrl".equals(interceptParams.getActionFun())) {//微信分享
            wxShare=new WXShare();//用新的对象了，重复加载
            wxShare = usergson.fromJson(argument.trim().toString(), WXShare.class);
            sharedWebpageToWX(wxShare.shareType, wxShare.shareUrl, wxShare.shareTitle, wxShare.shareDescription, wxShare.shareIcoUrl);
        } else if("editMeal".equals(interceptParams.getActionFun())){//编辑饭局
            Intent intent = new Intent(activity, MealThemeActivity.class);
            intent.putExtra("callId",interceptParams.getCallId());
            // Round-trips the argument through JSONObject, so malformed JSON throws here before
            // the edit screen opens. Request code 10012 identifies the result.
            JSONObject themeJson = new JSONObject(argument);//提取JSON字符串传递
            intent.putExtra("mealEditHandler", themeJson.toString());
            activity.startActivityForResult(intent, 10012);

        }else if ("doGetTime".equals(interceptParams.getActionFun())){//时间选择器
            MealSelectedTime mealSelectedTime = new JsonPaser<MealSelectedTime>().paserJsonObject(argument.trim().toString(), MealSelectedTime.class);
            PickerTimeHandler pts = new PickerTimeHandler(activity);

            if(mealSelectedTime!=null) {
                List<PickerDate.TimeObj> somesTime = pts.convertPickerTime(mealSelectedTime);//拼出要显示的数据
                List<Long> timeMillisList = PickerTimeHandler.getOneMonthDate(30);//拼出时间戳以时间来区分比较好
                pts.getPickeredTime(timeMillisList, somesTime, mealSelectedTime.defaultTime, new PickerTimeHandler.DialogClickListener() {
                    @Override
                    public void confirm(long result) {
                        if(result==0){//取消时候，返回0
                            selectedTimeCallBack(result, 1);
                        }else {
                            selectedTimeCallBack(result, 0);
                        }
                    }
                }, true);
            }


        }else if ("singleChat".equals(interceptParams.getActionFun())) {
            // Uses the raw, undecoded argument with every space removed, including spaces inside
            // string values. It returns silently when yuefanId equals the current user's id.
            String chattoJson = interceptParams.getArgumengt().replaceAll(" ", "");
            JSONObject chatJson=new JSONObject(chattoJson);
            if(Utils.getUserId(activity)==chatJson.getLong("yuefanId")){//自己不能跟自己聊天
               return;
            }
            Intent ticketIntent = new Intent(activity, HeaderBigImageActivity.class);
            ticketIntent.putExtra("chatto", chattoJson);
            activity.startActivity(ticketIntent);
            // When already inside a chat screen, that screen is closed so the new one replaces it.
            if (activity instanceof ChatActivity) {
                activity.finish();
            }

        }else  if ("groupChat".equals(interceptParams.getActionFun())) {
            Log.i("groupChat","argument:"+argument.trim().toString());
            hXGroup = usergson.fromJson(argument.trim().toString(), EMGroup.class);//从一个json字符串生成一个对象
            mHXGroupId = hXGroup.hxGroupId;
            // The membership answer arrives asynchronously in onSucceed under id 10010030.
            chatApiManager.reqIsGroupMember(mHXGroupId);

        }else if("appPay".equals(interceptParams.getActionFun())) {
           // When MyWebViewClient.userPay is set, the flag is cleared and the WebView steps back
           // instead of starting a payment.
           if(MyWebViewClient.userPay){//哪里开始点击的跳转回哪里
               MyWebViewClient.userPay=false;
               webView.goBack();
               return;
            }
            // Payment proceeds only when the WeChat package is installed. The callId is saved
            // first, and the charge reply arrives in onSucceed under id 10018.
            if(Utils.isAvilible(activity,"com.tencent.mm")){
                Utils.savecallId(activity,interceptParams.getCallId());
                JSONObject payJson = new JSONObject(argument);//提取JSON字符串传递
                Log.i("chargeKey","chargeKey:"+payJson.getString("chargeKey"));
                chatApiManager.reqMealPay(payJson.getString("chargeKey"));
            }else {
                ScreenInfo.showContentDialog(activity, activity.getString(R.string.wx_uninstall_notice));
            }

        }else if ("getAppLocation".equals(interceptParams.getActionFun())) {
            // The located position comes back through saveLocation, which answers the page using
            // this request's callId.
            new ObtainLocationHandler(activity,activity,this).startLocate(true);
        }else if ("goAppLocation".equals(interceptParams.getActionFun())) {
            AppLocation appLocation = usergson.fromJson(argument.trim().toString(), AppLocation.class);//从一个json字符串生成一个对象
            // Opens the map screen with the page's coordinates, address, name and scale, passing
            // type 1.
            Intent location_intent = new Intent(activity, LocationActivity.class);
            Bundle contentBundle = new Bundle();
            contentBundle.putDouble("lat",appLocation.latitude);
            contentBundle.putString("address", appLocation.address);
            contentBundle.putString("name",appLocation.name);
            contentBundle.putInt("scale",appLocation.scale);
            contentBundle.putInt("type",1);
            contentBundle.putDouble("lon",appLocation.longitude);
            location_intent.putExtras(contentBundle);
            activity.startActivity(location_intent);

        }else {
            Log.i("interceptParams","没有这个参数~");
        }
    }


    /**
     * Set only by the shareUrl action; share type 0 reads it to build its choice dialog.
     */
    private WXShare  wxShare;
    /**
     * Remembered so the asynchronous share outcome can report which channel was used.
     */
    private int lastShareType;
    @JavascriptInterface
    public void sharedWebpageToWX(int shareType, String webpageUrl, String msgTitle, String shareDescription, String shareImageUrl) {
        lastShareType=shareType;
        String wxAppId="";
        if(!shareImageUrl.startsWith("http")){
            shareImageUrl="http:"+shareImageUrl;
        }
        switch (shareType){
            case 0:
                // Type 0 shows a dialog of share targets built from the stored wxShare.
                MealActionShareHandler dialog=new MealActionShareHandler(activity,webView);
                dialog.initDialogShared(wxShare);
                break;
            case 1:
                HashMap<String,Object> hashMapWechat=  ApiClient.initShareSDK("3");
                ApiClient.WXShare(wxAppId, Wechat.NAME, webpageUrl, msgTitle, shareDescription,shareImageUrl,hashMapWechat,JS2AppHandler.this);
                break;
            case 2:
                HashMap<String,Object> hashMapMoments=  ApiClient.initShareSDK("4");
                ApiClient.WXShare(wxAppId, WechatMoments.NAME, webpageUrl, msgTitle, shareDescription,shareImageUrl,hashMapMoments,JS2AppHandler.this);
                break;
            case 3:
                if(Utils.isAvilible(activity,"com.tencent.mm")) {
                    HashMap<String, Object> hashMapQQ = ApiClient.initShareSDK("5");
                    ApiClient.QQShare("YOUR_QQ_APP_ID", QQ.NAME, webpageUrl, msgTitle, shareDescription, shareImageUrl, hashMapQQ, this);
                }else {
                    ScreenInfo.showContentDialog(activity, activity.getString(R.string.wx_uninstall_notice));
                }
                break;
            case 4:
                if(Utils.isAvilible(activity,"com.tencent.mm")) {
                    HashMap<String, Object> hashMapQZone = ApiClient.initShareSDK("6");
                    ApiClient.QQShare("YOUR_QQ_APP_ID", QZone.NAME, webpageUrl, msgTitle, shareDescription, shareImageUrl, hashMapQZone, this);
                }else {
                    ScreenInfo.showContentDialog(activity, activity.getString(R.string.wx_uninstall_notice));
                }
                break;
            case 5:
                // Type 5 hands the page URL to FileUtil.copy and confirms with a toast.
                FileUtil.copy(webpageUrl,activity);
                Toast.makeText(activity,"复制成功，可以分享给朋友们了...",Toast.LENGTH_SHORT).show();
                break;
            case 6:
                HashMap<String,Object> hashMapSina=   ApiClient.initShareSDK("8");
                // Type 6 passes only the title and image; the URL and description are not used.
                ApiClient.sinaWeiboShare(msgTitle, shareImageUrl, hashMapSina, this);
                break;
            case 7:
                // Type 7 shares to in-app friends. When contacts are not enabled, it opens the
                // screen that enables them instead.
                WXShare wx_share = new WXShare();
                wx_share.shareUrl = webpageUrl;
                wx_share.shareTitle = msgTitle;
                wx_share.shareDescription = shareDescription;
                wx_share.shareIcoUrl = shareImageUrl;
                argument = new JsonPaser<WXShare>().paserToJsonString(wx_share);
                Log.i("myConfigId","myConfigId:"+Utils.getOpenContacts(activity));
                if(Utils.getOpenContacts(activity)){//可以进入
                    Intent shareToFriendsIntent=new Intent(activity,FriendListActivity.class);
                    shareToFriendsIntent.putExtra("richText",argument);
                    activity.startActivity(shareToFriendsIntent);
                }else {//不能进入，开启相应功能我通讯录
                    Toast.makeText(activity,"您还没有开启通讯录，开启后就可以分享给约饭好友了~",Toast.LENGTH_SHORT).show();
                    Intent settingIntent=new Intent(activity,EnableFriendsActivity.class);
                    activity.startActivity(settingIntent);
                }
                break;
            default:
                break;
        }

    }

    /*保存当前用户位置*/
    @Override
    public void saveLocation(LocationBean locationBean) {
        StringBuffer resultBuff=new StringBuffer();
        resultBuff.append("{").append("\"lng\":").append(locationBean.longitude).append(",\"lat\":").append(locationBean.latitude).append("}");
        Log.i("locationBean---","longitude:"+locationBean.longitude+"  latitude:"+locationBean.latitude);
        if(webView!=null&&interceptParams!=null){
            webView.loadUrl(js2AppResult(resultBuff.toString(),interceptParams.getCallId()));
        }
    }

    /*通过拼接参数回调h5*/
    public String js2AppResult(String result,String callId){
        Log.i("js2AppResult",result);
        Log.i("getCallId---",callId);
        StringBuffer resultBuff=new StringBuffer();
        resultBuff.append("javascript:appBridge.appCallBackHandler('").append(escapeJsString(callId)).append("','").append(escapeJsString(result)).append("')");
        Utils.savecallId(activity,"");
        return resultBuff.toString();
    }

    /*转义为JS单引号字符串内容*/
    private static String escapeJsString(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    /*通过拼接参数回调h5*/
    private String shareResult(int status,int shareType){
        StringBuffer resultBuff=new StringBuffer();
        resultBuff.append("{").append("\"status\":").append(status).append(",\"shareType\":").append(shareType).append("}");

        Log.i("shareresult----",resultBuff.toString());
        return resultBuff.toString();
    }


    /*判断上一步是否已经成功加入环信群聊*/
    private void iIsGroupMember(boolean isGroupMember){
        if (isGroupMember){
            Log.i("mHXGroupId","mHXGroupId:"+mHXGroupId);
            Bundle bundle=new Bundle();
            bundle.putString("groupChatId",mHXGroupId);
            bundle.putInt("entrychat",1);
            CommonUtils.launchActivity(activity,ChatActivity.class,bundle);
            if(!(this.activity  instanceof  MainActivity)){
                this.activity.finish();
            }
        }else{
          String hXGroupJsonStr=new JsonPaser<EMGroup>().paserToJsonString(hXGroup);
          Bundle bundle=new Bundle();
          bundle.putString("hXGroupJsonStr",hXGroupJsonStr);
          CommonUtils.launchActivity(activity,JoinGroupChatActivity.class,bundle);
            if(!(this.activity  instanceof  MainActivity)){
                this.activity.finish();
            }
        }
    }

    /*分享微信*/
    @Override
    public void onCancel(Platform platform, int i) {
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        handler.sendEmptyMessage(1);

    }

    /**
     * An error is reported to the page exactly like a cancel, with status 1.
     */
    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        Log.i("onError","error:授权操作遇到错误，请阅读Logcat输出");
        handler.sendEmptyMessage(0);

    }



    private void selectedTimeCallBack(long result,int status){
        StringBuffer resultBuff=new StringBuffer();
        resultBuff.append("{").append("\"status\":").append(status).append(",\"data\":").append(result).append("}");
        if(webView!=null&&interceptParams!=null){
            webView.loadUrl(js2AppResult(resultBuff.toString(),interceptParams.getCallId()));
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this object. Each
     * outcome answers the page and then calls ShareSDK.stopSDK.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what){
                case 0://cancel
                    if(webView!=null&&interceptParams!=null){
                        webView.loadUrl(js2AppResult(shareResult(1,lastShareType),interceptParams.getCallId()));
                    }

                    ShareSDK.stopSDK();
                    break;
                case 1://complete
                    if(webView!=null&&interceptParams!=null){
                        webView.loadUrl(js2AppResult(shareResult(0,lastShareType),interceptParams.getCallId()));
                    }


                    ShareSDK.stopSDK();
                    break;
            }
        }
    };

    @Override
    public void onSucceed(int id, JSONObject reponse) {
        switch (id){
            case 10010030:
                try {
                    boolean isApplySuccess=reponse.getBoolean("data");
                    iIsGroupMember(isApplySuccess);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 10018://微信支付
                try {
                    Intent intent = new Intent();
                    String packageName = activity.getPackageName();
                    ComponentName componentName = new ComponentName(activity, packageName + ".wxapi.WXPayEntryActivity");
                    intent.setComponent(componentName);
                    intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", reponse.getString("data"));
                    activity.startActivityForResult(intent, 10017);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onFailed(int id, int result) {

    }
}
