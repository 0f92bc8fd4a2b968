/*
 * Fetches nearby food items for the home screen. reqMealFavour posts the coordinates held in
 * ObtainLocationHandler.locationStartBean with id 10010034, and dealCallBackData checks the
 * reply's status. Status 0 is posted to a Handler, which takes the array at data.items and gives
 * it as a string to IMealFavourListener.onMealFavour. Other statuses and transport failures call
 * onFailed, except 40052, which shows the server message and opens LoginActivity. The handler
 * calls the listener without a null check, so it has to be set before a successful reply arrives.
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
import com.brivedor.meal.manager.handle.ObtainLocationHandler;
import com.brivedor.meal.utils.AppAttrAPI;
import com.brivedor.meal.utils.AsynDealUtil;
import com.brivedor.meal.utils.Constants;
import com.brivedor.meal.view.ScreenInfo;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面Home联网
 */
public class HomeApiManager implements Constants, IResultDataListener {

    /**
     * Used to look up the request URL and as the context for dialogs and for starting
     * LoginActivity.
     */
    private Activity mActivity;

    private Dialog dialogToast; //dialog提示

    /***
     * 获取就近美食的接口监听
     */
    private IMealFavourListener mIMealFavourListener;
    /**
     * In onFailed, type receives the request id, and code receives either the server status or the
     * transport status code from failedRequest.
     */
    public interface IMealFavourListener {
        void onMealFavour(String mealJson);
        void onFailed(int type, int code);
    }
    public void setIMealFavourListener(IMealFavourListener iMealFavourListener) {
        mIMealFavourListener = iMealFavourListener;
    }

    public HomeApiManager(Activity activity) {
        mActivity = activity;
    }

    /***
     * 获取就近美食接口
     */
    public void reqMealFavour() {
        try {
            String userUri = AppAttrAPI.from(mActivity).REQHOMEMEALFAVOUR;
            RequestParams params = new RequestParams();
            // The coordinates are read from the static locationStartBean when this runs, so it
            // must already be non-null; each value goes through Double.valueOf before being added
            // as a parameter.
            params.put("latitude", Double.valueOf(ObtainLocationHandler.locationStartBean.getLatitude()));
            params.put("longitude", Double.valueOf(ObtainLocationHandler.locationStartBean.getLongitude()));
            AsynDealUtil.byAsyncHttpClientPost(mActivity,
                    userUri, params,
                    10010034, this);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /***
     * 联网回调处理
     */
    @Override
    public void dealData(int id, JSONObject resultData) {

        switch (id) {

            case 10010034: //获取就近美食接口
                dealCallBackData(id, resultData);
                break;

            default:
                break;

        }
    }

    /***
     * 后台错误信息处理
     */
    private void dealCallBackData(int id, JSONObject resultData) {
        try {

            // The dialog is closed before the reply is parsed, so it is dismissed whatever status
            // follows.
            if (dialogToast != null) {
                dialogToast.dismiss();
            }

            Log.i("resultData", "resultData:" + resultData.toString());
            int status = resultData.getInt("status");
            Message msg = Message.obtain();
            msg.obj = resultData.toString();
            msg.what = id;
            switch (status) {

                // On success the listener is called later, from the handler, not from this method.
                case 0: // 正常数据返回
                    handler.sendMessage(msg);
                    break;

                // 40000 reports only to the listener; the default branch also shows the server's
                // message.
                case 40000: //程序出错,参数不正确,有误
                    Log.i("datatost", "参数有误");
                    if (mIMealFavourListener != null) {
                        mIMealFavourListener.onFailed(id, status);
                    }
                    break;

                case 40052: // 用户登录过期
                    ScreenInfo.showContentDialog(mActivity, resultData.getString("message"));
                    Intent intent = new Intent(mActivity, LoginActivity.class);
                    mActivity.startActivity(intent);

                    break;

                // Covers every non-zero status other than 40000 and 40052, for example 50000:
                // onFailed(id, 50000) is called and the message dialog is shown.
                default:

                    if (mIMealFavourListener != null) {
                        mIMealFavourListener.onFailed(id, status);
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

        // Only the food request reports transport failures; other ids just have the dialog closed.
        switch (id) {

            case 10010034: //获取就近美食接口

                if (mIMealFavourListener != null) {
                    mIMealFavourListener.onFailed(id, statusCode);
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
                JSONArray mealJsonStr;
                String resultHandlerObj = (String) msg.obj;
                switch (msg.what) {

                    case 10010034: // 获取就近美食接口

                        // The reply string is parsed again; if "data" or "items" is missing, a
                        // JSONException ends handling in the catch, and the listener gets neither
                        // callback.
                        JSONObject jsonObject = new JSONObject(resultHandlerObj);
                        mealJsonStr = jsonObject.getJSONObject("data").getJSONArray("items");
                        mIMealFavourListener.onMealFavour(mealJsonStr.toString());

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
