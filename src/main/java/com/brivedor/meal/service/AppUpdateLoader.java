/*
 * Checks with the server whether a newer app version exists, then either shows an update dialog or
 * moves on to login or the main screen. reqAppUpdateLoader posts the installed version name with
 * request code 2001, and the HTTP helper calls back into dealData or failedRequest on this object.
 * dealData parses the returned "data" into an Update, stores the raw JSON, and picks between
 * continuing, a forced update dialog and an optional one. An up-to-date result, a parse error, a
 * failed request and cancelling the dialog all end in CheckLogin, which starts the next activity
 * and finishes the current one.
 */
package com.brivedor.meal.service;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.util.Log;
import android.widget.Toast;

import com.brivedor.meal.activity.LoginActivity;
import com.brivedor.meal.activity.MainActivity;
import com.brivedor.meal.app.UpdateManager;
import com.brivedor.meal.bean.Update;
import com.brivedor.meal.interfaces.IResultDataListener;
import com.brivedor.meal.utils.AppAttrAPI;
import com.brivedor.meal.utils.AsynDealUtil;
import com.brivedor.meal.utils.Utils;
import com.brivedor.meal.view.MyDialog;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 应用更新的业务类
 */
public class AppUpdateLoader implements IResultDataListener {


    /**
     * Built from the same activity and used only when the user confirms an update that Utils does
     * not report as downloaded.
     */
    private UpdateManager updateManager;   //APP更新下载类
    private Activity mActivity;

    public AppUpdateLoader(Activity activity) {
        updateManager = new UpdateManager(activity);
        this.mActivity = activity;
    }


    /**
     * 更新弹窗
     *
     * @param leftBtn
     * @param cancelColor
     * @param rightBtn
     * @param update
     */
    public void showAppUpdateLoaderDialog(String leftBtn, int cancelColor, String rightBtn, final Update update, int btnNum) {
        MyDialog.showRadioDialog(mActivity, cancelColor, leftBtn, rightBtn, update.updateTitle,
                update.updateDescription, new MyDialog.DialogClickListener() {
                    @Override
                    public void confirm() {
                        // If Utils reports the update as downloaded, the saved state is reset to
                        // an empty path and false, and the APK at the saved path is installed;
                        // otherwise the download URL goes to updateManager and checkUpdate starts
                        // the download.
                        if (Utils.getUpdateIsDownLoaded(mActivity)) {
                            //是否已经点击升级按钮并下载apk  当前点击界面为升级缓冲界面   一般当升级进度弹窗消失后，用户点击升级的前一步
                            Utils.saveUpdateManager(mActivity, "", false);
                            UpdateManager.installApk(Utils.getUpdateSavePath(mActivity), mActivity); //安装apk
                        } else {
                            //点击开始更新
                            Log.i("downloadUrl", "downloadUrl:" + update.downloadUrl);
                            updateManager.setApkUrl(update.downloadUrl);
                            updateManager.checkUpdate();//开始更新
                        }
                    }

                    @Override
                    public void cancel() {
                        // Cancelling skips the update and continues to login or the main screen.
                        CheckLogin(mActivity);
                    }
                }, false, btnNum);
    }


    /**
     * 请求更新交互
     */
    public void reqAppUpdateLoader() throws PackageManager.NameNotFoundException {
        // NameNotFoundException is passed to the caller. The version name and platform value 3 are
        // sent, and 2001 is the request code that dealData and failedRequest match on.
        PackageManager manager = mActivity.getPackageManager();
        PackageInfo info = manager.getPackageInfo(mActivity.getPackageName(), 0);
        String version = info.versionName;
        final String userUri = AppAttrAPI.from(mActivity).REQAPPUPDATE;
        RequestParams params = new RequestParams();
        params.put("appVersion", version);
        params.put("appPlatform", 3);
        AsynDealUtil.loginByAsyncHttpClientPost(userUri, params, 2001, this);
    }



    public void CheckLogin(Activity activity) {

        Intent intent;

        // A user who is not logged in goes to LoginActivity, otherwise to MainActivity with
        // msgType 1; the calling activity is finished either way.
        if (!Utils.isLogin(activity)) {
            intent = new Intent(activity, LoginActivity.class);
        } else {
            intent = new Intent(activity, MainActivity.class);

            intent.putExtra("msgType", 1);
        }
        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    public void dealData(int whichDeal, org.json.JSONObject resultData) {

        switch (whichDeal) {
            case 2001:
                //解析得到app版本更新的数据
                try {
                    Log.i("updateManager", resultData.toString());
                    Gson updateGson = new Gson();
                    // The "data" field is parsed into Update and also stored as raw JSON; a
                    // missing field or bad JSON throws into the catch, which continues as if no
                    // update were needed.
                    Update mUpdate = updateGson.fromJson(resultData.getString("data").toString(), Update.class);
                    Utils.saveUpdateObj(mActivity, resultData.getString("data").toString());
                    Log.i("mUpdate", "mUpdate:" + resultData.getString("data").toString());
                    Log.i("forcedUpdate", "forcedUpdate:" + mUpdate.forcedUpadate);

                    // The "latest version" toast is shown only when the launching intent carries
                    // intenttype 1; otherwise the app continues silently.
                    int intentType = mActivity.getIntent().getIntExtra("intenttype", 0);
                    if (mUpdate.isLatestVersion) {    //最新状态
                        if (intentType == 1) {
                            Toast.makeText(mActivity, "已是最新版本了~", Toast.LENGTH_SHORT).show();
                        }
                        CheckLogin(mActivity);
                    } else if (mUpdate.forcedUpadate) { //强制升级
                        // A forced update passes an empty left label and 2 as the button count,
                        // while the optional case below passes "稍后再说" and 3.
                        showAppUpdateLoaderDialog("", Color.parseColor("#555454"), "立即更新", mUpdate, 2);
                    } else {
                        showAppUpdateLoaderDialog("稍后再说", Color.parseColor("#d1d1d1"), "下载", mUpdate, 3);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    CheckLogin(mActivity);
                }

                break;

            default:
                break;
        }
    }

    @Override
    public void failedRequest(int whichDeal, int statusCode) {
        // 检查更新失败时照常进入
        if (whichDeal == 2001) {
            CheckLogin(mActivity);
        }
    }

}
