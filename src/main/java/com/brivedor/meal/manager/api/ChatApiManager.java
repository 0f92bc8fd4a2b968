/*
 * Sends six kinds of server requests (contact upload, friend list, payment, group membership
 * check, QR code creation and chat group creation), each tagged with a fixed numeric id and passed
 * to AsynDealUtil with this object as the result listener. Responses reach dealData, which reads
 * the JSON "status". A status of 0 is posted through a Handler and delivered as onSucceed with the
 * same id, 40052 shows the server message and opens LoginActivity, and other statuses go to
 * onFailed. Transport failures arrive in failedRequest and also go to onFailed. handleMessage and
 * failedRequest call the listener without a null check, so setIChatModuleListener has to be called
 * before requests are sent.
 */
package com.brivedor.meal.manager.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.brivedor.meal.activity.LoginActivity;
import com.brivedor.meal.interfaces.IResultDataListener;
import com.brivedor.meal.utils.AppAttrAPI;
import com.brivedor.meal.utils.AsynDealUtil;
import com.brivedor.meal.utils.Constants;
import com.brivedor.meal.utils.Utils;
import com.brivedor.meal.view.ScreenInfo;
import com.loopj.android.http.RequestParams;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与环信聊天相关的功能
 */
public class ChatApiManager implements Constants, IResultDataListener {

    private Activity mActivity;
    private Dialog dialogToast;
    private IChatModuleListener mIChatModuleListener;

    /**
     * Both callbacks receive the request id given to AsynDealUtil, so a single listener can tell
     * the calls apart.
     */
    public interface IChatModuleListener {
        void onSucceed(int id, JSONObject resultData);
        void onFailed(int id, int statusCode);
    }

    public ChatApiManager(Activity activity) {
        mActivity = activity;
    }

    /**
     * 给朋友推荐饭饭
     * @param contactValue
     */
    public void upContactPhones(String contactValue) {
        try {
            // Sent as a UTF-8 JSON body (application/json) rather than form parameters; any
            // exception is only printed and no callback follows.
            String userUri = AppAttrAPI.from(mActivity).REQUPLOADCONTACTPHONE;
            JSONObject upLoadJson = new JSONObject();
            upLoadJson.put("yuefanToken", Utils.getToken(mActivity));
            upLoadJson.put("contactValue", contactValue);
            StringEntity stringEntity = new StringEntity(upLoadJson.toString(), "utf-8");
            AsynDealUtil.byAsyncHttpClientPostBody(mActivity, userUri, "application/json", stringEntity, 10010020, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void reqFriendList() {
        try {
            String userUri = AppAttrAPI.from(mActivity).REQUPYFFRIENDS;
            RequestParams params = new RequestParams();
            params.put("yuefanToken", Utils.getToken(mActivity));
            AsynDealUtil.byAsyncHttpClientPost(mActivity, userUri, params, 10010021, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 饭饭支付
     * @param payJson
     */
    public void reqMealPay(String payJson) {
        try {
            String userUri = AppAttrAPI.from(mActivity).MEALPAY;
            RequestParams params = new RequestParams();
            // Only the payment JSON is sent, with no token, under id 10018.
            params.put("chargeKey", payJson);
            AsynDealUtil.byAsyncHttpClientPost(mActivity, userUri, params, 10018, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 判断当前会话中当前自己是否是环信群成员
     */
    public void reqIsGroupMember(String mHXGroupId) {
        try {
            String userUri = AppAttrAPI.from(mActivity).REQISGROUPMEMBER;
            RequestParams params = new RequestParams();
            params.put("hxGroupId", mHXGroupId);
            params.put("yuefanToken", Utils.getToken(mActivity));
            AsynDealUtil.byAsyncHttpClientPost(mActivity, userUri, params, 10010030, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 生成二维码
     *
     * @param linkId：对应的id
     * @param linkType：联接类型
     */
    public void reqCreateQRCode(String linkId, int linkType) throws PackageManager.NameNotFoundException {
        // Unlike the methods above, exceptions from here propagate to the caller instead of being
        // caught.
        String userUri = AppAttrAPI.from(mActivity).REQCREATEQRCODE;
        RequestParams params = new RequestParams();
        params.put("linkId", linkId);
        params.put("linkType", linkType);
        AsynDealUtil.byAsyncHttpClientPost(mActivity, userUri, params, 10010028, this);
    }

    /**
     * 创建聊天群
     *
     * @param groupName：      群名
     * @param userIdList：群用户Id
     */
    public void reqCreateChatGroup(String groupName, String userIdList) throws PackageManager.NameNotFoundException {
        String userUri = AppAttrAPI.from(mActivity).CREATECHATGROUP;
        RequestParams params = new RequestParams();
        params.put("groupName", groupName);
        params.put("userIdList", userIdList);
        params.put("yuefanToken", Utils.getToken(mActivity));
        AsynDealUtil.byAsyncHttpClientPost(mActivity, userUri, params, 10010019, this);
    }

    @Override
    public void dealData(int id, JSONObject resultData) {
        // Responses with other ids are ignored.
        switch (id) {
            case 10010019:
            case 10010028:
            case 10018:
            case 10010030:
            case 10010021:
            case 10010020:
                dealCallBackData(id, resultData);
                break;
        }
    }

    private void dealCallBackData(int id, JSONObject resultData) {
        try {
            if (dialogToast != null)
                dialogToast.dismiss();
            Log.i("resultData", "resultData:" + resultData.toString());
            // A response without "status" throws a JSONException, which is caught below, so the
            // listener gets no callback.
            int status = resultData.getInt("status");
            // Carries the response as a string in obj and the request id in what; handleMessage
            // parses it again.
            Message msg = Message.obtain();
            msg.obj = resultData.toString();
            msg.what = id;
            Intent intent;
            switch (status) {
                case 0:
                    // Posting defers onSucceed to the looper thread of the handler.
                    handler.sendMessage(msg);
                    break;
                // No listener callback here; the server message is shown and LoginActivity is
                // started.
                case 40052://登录失效
                    ScreenInfo.showContentDialog(mActivity, resultData.getString("message"));
                    intent = new Intent(mActivity, LoginActivity.class);
                    mActivity.startActivity(intent);
                    break;
                // Reported to the listener but, unlike the default case, without a dialog.
                case 40000://参数有误
                    Log.i("datatost", "参数有误");
                    if (mIChatModuleListener != null)
                        mIChatModuleListener.onFailed(id, status);
                    break;
                default:
                    if (mIChatModuleListener != null)
                        mIChatModuleListener.onFailed(id, status);
                    ScreenInfo.showContentDialog(mActivity, resultData.getString("message"));
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Created with no looper argument, so it binds to the looper of the thread that constructs
     * this manager.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                String resultHandlerObj = (String) msg.obj;
                JSONObject mealJsonStr = new JSONObject(resultHandlerObj);
                switch (msg.what) {
                    case 10010019://创建聊天群
                    case 10010028://生成二维码
                    case 10018://饭饭支付
                    case 10010030://判断当前会话中当前自己是否是环信群成员
                    case 10010021: // 查询我已有的朋友
                    case 10010020://给朋友推荐饭饭
                        mIChatModuleListener.onSucceed(msg.what, mealJsonStr);
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };


    @Override
    public void failedRequest(int id, int statusCode) {
        // statusCode here comes from the transport layer, not from the JSON "status" field.
        if (dialogToast != null)
            dialogToast.dismiss();
        switch (id) {
            case 10010019:
            case 10010028:
            case 10018:
            case 10010030:
            case 10010021:
            case 10010020:
                mIChatModuleListener.onFailed(id, statusCode);
                break;
        }
    }

    /**
     * Holds a single listener; a later call replaces the earlier one.
     */
    public void setIChatModuleListener(IChatModuleListener iChatModuleListener) {
        mIChatModuleListener = iChatModuleListener;
    }

}
