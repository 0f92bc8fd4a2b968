/*
 * Handles login and app-update requests. reqLoginApi posts OAuth fields, a channel id and the
 * stored config id with id 10010036, and reqAppUpdateLoader posts an empty parameter set with id
 * 10010037. Replies go through dealData to dealCallBackData, where status 0 reaches a Handler that
 * passes the reply's "data" object to IUserLoginListener.onUserLogin together with the request id.
 * Other statuses and transport failures call onFailed, and 40052 starts LoginActivity and finishes
 * the current activity. One listener serves both requests and tells them apart by the first
 * argument.
 */
package com.brivedor.meal.manager.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆相关业务类
 */
public class LoginApiManager implements Constants, IResultDataListener {

    private Activity mActivity;

    private Dialog dialogToast; //dialog提示

    /**
     * *************** 登陆联网 ***********
     */

    public LoginApiManager(Activity activity) {
        // The activity supplies the package manager, request URLs and dialog context, and it is
        // finished when the login expires.
        mActivity = activity;
    }

    /***
     * 用户登录
     */
    private IUserLoginListener mIUserLoginListener;
    /**
     * type is the request id (10010036 or 10010037); in onFailed, code is either the server status
     * or the transport status code.
     */
    public interface IUserLoginListener {
        void onUserLogin(int type, JSONObject callBackData);
        void onFailed(int type, int code);
    }
    public void setIUserLoginListener(IUserLoginListener iUserLoginListener) {
        mIUserLoginListener = iUserLoginListener;
    }

    /**
     * id_type is sent as "oauthType", and NameNotFoundException reaches the caller, unlike
     * reqAppUpdateLoader, which catches it.
     */
    public void reqLoginApi(int id_type, String oauthId, String oauthToken, String oauthExtra,
                            String channelId) throws PackageManager.NameNotFoundException {

        String userUri = AppAttrAPI.from(mActivity).REQLOGINAPI;
        RequestParams params = new RequestParams();
        params.put("oauthType", id_type);
        params.put("oauthId", oauthId);
        params.put("oauthToken", oauthToken);
        params.put("oauthExtra", oauthExtra);
        params.put("channelId", channelId);
        params.put("myConfigId", Utils.getMyConfigId(mActivity));

        AsynDealUtil.byAsyncHttpClientPost(mActivity,
                userUri, params, 10010036, this);
    }

    /***
     * 应用升级
     */
    public void reqAppUpdateLoader() {
        try {

            PackageManager manager = mActivity.getPackageManager();
            PackageInfo info = manager.getPackageInfo(mActivity.getPackageName(), 0);
            String versionName = info.versionName;

            // The update request carries no parameters, so the server's reply alone decides what
            // onUserLogin receives.
            String userUri = AppAttrAPI.from(mActivity).REQAPPUPDATE;
            RequestParams params = new RequestParams();

            AsynDealUtil.byAsyncHttpClientPost(mActivity,
                    userUri, params,
                    10010037, this);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dealData(int id, JSONObject resultData) {

        switch (id) {

            case 10010036: //登陆
            case 10010037: //应用升级
                dealCallBackData(id, resultData);
                break;

            default:
                break;

        }

    }

    /**
     * 后台错误信息处理
     */
    private void dealCallBackData(int id, JSONObject resultData) {
        try {

            // The dialog is dismissed before the status is read, so every parsed reply closes it.
            if (dialogToast != null) {
                dialogToast.dismiss();
            }

            Log.i("resultData", "resultData:" + resultData.toString());
            int status = resultData.getInt("status");
            Message msg = Message.obtain();
            msg.obj = resultData.toString();
            msg.what = id;
            switch (status) {

                case 0: // 正常数据返回
                    handler.sendMessage(msg);
                    break;

                case 40000: //程序出错,参数不正确,有误
                    Log.i("datatost", "参数有误");
                    if (mIUserLoginListener != null) {
                        mIUserLoginListener.onFailed(id, status);
                    }
                    break;

                // Unlike HomeApiManager, this also finishes the current activity after starting
                // LoginActivity.
                case 40052: // 用户登录过期
                    ScreenInfo.showContentDialog(mActivity, resultData.getString("message"));
                    Intent intent = new Intent(mActivity, LoginActivity.class);
                    mActivity.startActivity(intent);
                    mActivity.finish();
                    break;

                // Any other non-zero status, for example 50000, calls onFailed(id, 50000) and then
                // shows the server message.
                default:

                    if (mIUserLoginListener != null) {
                        mIUserLoginListener.onFailed(id, status);
                    }

                    ScreenInfo.showContentDialog(mActivity, resultData.getString("message"));
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /***
     * 访问agent错误信息处理
     */
    @Override
    public void failedRequest(int id, int statusCode) {

        if (dialogToast != null) {
            dialogToast.dismiss();
        }

        // Both login and update failures go to the same onFailed, so the listener uses the id to
        // tell which request failed.
        switch (id) {

            case 10010036: //登陆
            case 10010037: //应用升级
                if (mIUserLoginListener != null) {
                    mIUserLoginListener.onFailed(id, statusCode);
                }
                break;

            default:
                break;
        }

    }

    /**
     * ******************* Handler处理消息 *********************
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            try {

                String resultHandlerObj = (String) msg.obj;
                JSONObject mealJsonStr;

                // "data" is extracted before the switch, so every status-0 reply must contain a
                // "data" object; otherwise JSONException ends handling and the listener is not
                // called.
                JSONObject jsonObject = new JSONObject(resultHandlerObj);
                mealJsonStr = jsonObject.getJSONObject("data");

                switch (msg.what) {

                    case 10010036: //登陆

                        // The listener is called without a null check, so it has to be set before
                        // a successful reply arrives.
                        mIUserLoginListener.onUserLogin(10010036, mealJsonStr);

                        break;

                    case 10010037: //应用升级

                        mIUserLoginListener.onUserLogin(10010037, mealJsonStr);

                        break;

                    default:
                        break;

                }


            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    };
}
