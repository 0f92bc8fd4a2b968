/*
 * Runs the startup version check and the login that follows it. reqAppUpdateLoader posts the
 * installed versionName, and the reply to request 2001 is saved. If the app is current, a login
 * with the saved token and channel id follows, but only when the host is MainActivity; if it is
 * outdated, a forced or optional update dialog appears instead. Declining the optional dialog also
 * logs in. Confirming installs a finished download or starts a new one. The login reply saves
 * account data and chat config and opens phone binding when no phone is stored; both replies share
 * the same error statuses.
 */
package com.brivedor.meal.service;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.brivedor.meal.activity.BindPhoneActivity;
import com.brivedor.meal.activity.LoginActivity;
import com.brivedor.meal.activity.MainActivity;
import com.brivedor.meal.app.UpdateManager;
import com.brivedor.meal.bean.AppConfig;
import com.brivedor.meal.bean.AppConfigContentModel;
import com.brivedor.meal.bean.JsonPaser;
import com.brivedor.meal.bean.Update;
import com.brivedor.meal.interfaces.IResultDataListener;
import com.brivedor.meal.interfaces.IUpdateVersionListener;
import com.brivedor.meal.utils.AppAttrAPI;
import com.brivedor.meal.utils.AsynDealUtil;
import com.brivedor.meal.utils.ScreenInfo;
import com.brivedor.meal.utils.Utils;
import com.brivedor.meal.view.MyDialog;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.openapi.IWXAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class AppLaunchCheck implements IResultDataListener{
    /**
     * Receives the download URL and is asked to check when the user confirms an update that is not
     * yet downloaded.
     */
    private UpdateManager updateManager;
    private Activity mActivity;
    IUpdateVersionListener mIUpdateVersionListener;
    /**
     * Request id for login replies, distinct from 2001 for the update check, so dealData can tell
     * the two apart.
     */
    private static final int DEALDATA_REQLOGIN = 1; //登录
    public static IWXAPI mWXAPI;

    public AppLaunchCheck(Activity activity) {
        updateManager = new UpdateManager(activity);
        mActivity = activity;
    }

    /**
     * update supplies the title, description and download URL; the other arguments go unchanged to
     * MyDialog.showRadioDialog.
     */
    public void showAppUpdateLoaderDialog(final String leftBtn, final int cancelColor, String rightBtn, final Update update, final int btnNum) {

            MyDialog.showRadioDialog(mActivity, cancelColor, leftBtn, rightBtn, update.updateTitle, update.updateDescription, new MyDialog.DialogClickListener() {
                @Override
                public void confirm() {
                    // When an earlier download has finished, the stored update state is cleared
                    // and the saved file installed, so nothing is downloaded again.
                    if (Utils.getUpdateIsDownLoaded(mActivity)) { //已经下载好新版本了
                        Utils.saveUpdateManager(mActivity, "", false);
                        UpdateManager.installApk(Utils.getUpdateSavePath(mActivity), mActivity);
                    } else {
                        Log.i("downloadUrl", "downloadUrl:" + update.downloadUrl);
                        updateManager.setApkUrl(update.downloadUrl);
                        updateManager.checkUpdate();
                    }
                }
                @Override
                public void cancel() {
                    // Declining still sends the login request with the stored token and channel
                    // id; any exception there is only printed.
                    try {
                        reqLoginApi(0, Utils.getToken(mActivity), "", "", Utils.getBDChannelId(mActivity));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, false, btnNum);

    }

    // 请求更新
    public void reqAppUpdateLoader() {
        PackageManager manager;
        try {
            manager = mActivity.getPackageManager();
            PackageInfo info = manager.getPackageInfo(mActivity.getPackageName(), 0);
            String versionName = info.versionName;
            String userUri = AppAttrAPI.from(mActivity).REQAPPUPDATE;
            RequestParams params = new RequestParams();
            params.put("appVersion", versionName);
            // The reply comes back to dealData under id 2001.
            AsynDealUtil.byAsyncHttpClientPost(mActivity, userUri, params, 2001, this); //更新请求
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
    public void setOnUpdateVersion(IUpdateVersionListener iUpdateVersionListener) {
        this.mIUpdateVersionListener = iUpdateVersionListener;
    }
    /**
     *  登录的api
     * @param type 登录类型
     * @param oauthId 登录标示
     * @param oauthToken 授权
     * @param oauthExtra 附加信息
     * @throws PackageManager.NameNotFoundException
     */
    private void reqLoginApi(int type, final String oauthId, String oauthToken, String oauthExtra, String channelId) throws PackageManager.NameNotFoundException {
        String userUri = AppAttrAPI.from(mActivity).REQLOGINAPI;
        RequestParams params = new RequestParams();
        params.put("oauthType", type); //登录类型
        params.put("oauthId", oauthId);
        params.put("oauthToken", oauthToken);
        params.put("oauthExtra", oauthExtra);
        params.put("channelId", channelId);

        // Sends the stored config id, which a successful login reply overwrites through
        // saveMyConfigId when it carries appConfig.
        params.put("myConfigId", Utils.getMyConfigId(mActivity));
        Log.i("myConfigId", "myConfigId:" + Utils.getMyConfigId(mActivity));

        AsynDealUtil.byAsyncHttpClientPost(mActivity, userUri, params, DEALDATA_REQLOGIN, this); // 登录
    }

    @Override
    public void dealData(int id, JSONObject resultData) {
        // id is the value passed to byAsyncHttpClientPost: 2001 from reqAppUpdateLoader,
        // DEALDATA_REQLOGIN from reqLoginApi; any other id is ignored.
        switch (id){
            case 2001:
                try {
                    // A missing status throws JSONException, so the whole reply is skipped after
                    // the exception is printed.
                    int status = resultData.getInt("status");
                    // Statuses not listed below are ignored.
                    switch (status) {
                        case 0:
                            Log.i("updateManager",resultData.toString());
                            Gson updateGson = new Gson();
                            // The data object is parsed with Gson into Update and also saved as
                            // its raw string.
                            Update mUpdate = updateGson.fromJson(resultData.getString("data").toString(), Update.class); //传递需要转换成的类
                            Utils.saveUpdateObj(mActivity, resultData.getString("data").toString());
                            Log.i("mUpdate", "mUpdate:" + resultData.getString("data").toString());
                            Log.i("forcedUpdate", "forcedUpdate:" + mUpdate.forcedUpadate);
                            // An intenttype extra of 1 on the host activity's intent adds a toast
                            // when already current; the default 0 stays silent.
                            int intentType = mActivity.getIntent().getIntExtra("intenttype", 0);
                            if (mUpdate.isLatestVersion) {
                                //显示提示已经是最新版本了~~
                                if (intentType == 1) {
                                    Toast.makeText(mActivity, "已是最新版本了~", Toast.LENGTH_SHORT).show();
                                }
                                // The login follows only when the host activity is MainActivity;
                                // anywhere else the check ends here.
                                if (mActivity instanceof MainActivity) {
                                    try {
                                        reqLoginApi(0, Utils.getToken(mActivity), "", "", Utils.getBDChannelId(mActivity));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                // Forced updates pass an empty left label, dark gray and btnNum 2;
                                // optional ones pass 稍后再说, light gray and btnNum 3.
                                if (mUpdate.forcedUpadate) { // 必须更新
                                    showAppUpdateLoaderDialog("", Color.parseColor("#555454"), "立即更新", mUpdate, 2);
                                } else { //可以不更新
                                    showAppUpdateLoaderDialog("稍后再说", Color.parseColor("#d1d1d1"), "下载", mUpdate, 3);
                                }
                            }
                            break;
                        // 40000 is only logged.
                        case 40000:
                            Log.i("datatost", "参数有误");
                            break;
                        // 40051 and 40052 show the server message, open LoginActivity and finish
                        // the host activity; login replies get the same handling.
                        case 40051:
                        case 40052:
                            ScreenInfo.showContentDialog(mActivity, resultData.getString("message"));
                            Intent intent = new Intent(mActivity, LoginActivity.class);
                            mActivity.startActivity(intent);
                            mActivity.finish();
                            break;
                        // 50000 and 50099 only show the server message.
                        case 50000:
                        case 50099:
                            ScreenInfo.showContentDialog(mActivity, resultData.getString("message"));
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case DEALDATA_REQLOGIN: //登录
                Log.i("login",resultData.toString());
                try {
                    int status = resultData.getInt("status");
                    switch (status) {
                        case 0:
                            // 保存账号信息
                            JSONObject userInfoJSON = resultData.getJSONObject("data");
                            Utils.saveAccountInfo(mActivity, userInfoJSON.toString());
                            AppConfig h5userinfo;
                            AppConfigContentModel configContent = new AppConfigContentModel();
                            h5userinfo = Utils.getAccountObj(mActivity).appConfig;
                            // Without appConfig, the chat config and config id are not saved here.
                            if (h5userinfo != null) {
                                configContent = h5userinfo.configContent;
                                // configContent is turned back into a JSON string for
                                // saveChatConfig.
                                String configContentJson = new JsonPaser<AppConfigContentModel>().paserToJsonString(configContent);
                                Utils.saveChatConfig(mActivity,configContentJson); // 聊天内容保存
                                Utils.saveMyConfigId(mActivity,h5userinfo.configId); // 保存配置Id
                            }

                            // An empty stored phone opens BindPhoneActivity on top, without
                            // finishing the host activity.
                            if (TextUtils.isEmpty(Utils.getUserPhone(mActivity))){
                                Intent intent = new Intent(mActivity, BindPhoneActivity.class);
                                mActivity.startActivity(intent);
                            }
                            break;
                        case 40000:
                            Log.i("datatost", "参数有误");
                            break;
                        case 40051:
                        case 40052:
                            ScreenInfo.showContentDialog(mActivity, resultData.getString("message"));
                            Intent intent = new Intent(mActivity, LoginActivity.class);
                            mActivity.startActivity(intent);
                            mActivity.finish();
                            break;
                        case 50000:
                        case 50099:
                            ScreenInfo.showContentDialog(mActivity, resultData.getString("message"));
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void failedRequest(int id, int statusCode) {

    }
}
