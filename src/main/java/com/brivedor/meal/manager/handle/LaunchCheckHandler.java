/*
 * Runs the launch-time version check and then the automatic token login. reqAppUpdateLoader asks
 * the server, and its reply reaches onUserLogin under id 10010037 and then appVersionCheck. If the
 * app is current, or the user declines an optional update, a token login is requested. The login
 * reply comes back under id 10010036 to autoLogin, which stores the account and config. When no
 * phone number is stored, autoLogin opens BindPhoneActivity.
 */
package com.brivedor.meal.manager.handle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.brivedor.meal.activity.BindPhoneActivity;
import com.brivedor.meal.activity.MainActivity;
import com.brivedor.meal.app.UpdateManager;
import com.brivedor.meal.bean.AppConfig;
import com.brivedor.meal.bean.AppConfigContentModel;
import com.brivedor.meal.bean.JsonPaser;
import com.brivedor.meal.bean.Update;
import com.brivedor.meal.manager.api.LoginApiManager;
import com.brivedor.meal.utils.Constants;
import com.brivedor.meal.utils.Utils;
import com.brivedor.meal.view.MyDialog;
import com.google.gson.Gson;
import com.tencent.mm.sdk.openapi.IWXAPI;

import org.json.JSONObject;

/**
 * 检查自动登录、更新、渠道等;
 */
public class LaunchCheckHandler implements Constants,LoginApiManager.IUserLoginListener {
    private UpdateManager updateManager;
    private Activity mActivity;
    private LoginApiManager loginApiManager;
    public static IWXAPI mWXAPI;
    public LaunchCheckHandler(Activity mActivity){
        updateManager=new UpdateManager(mActivity);
        this.mActivity=mActivity;
        loginApiManager=new LoginApiManager(this.mActivity);
        loginApiManager.setIUserLoginListener(this);
    }

    /**
     * btnNum 2 with an empty left label is the forced variant, and 3 is the optional one. Confirm
     * installs an already downloaded package after clearing its saved flag; otherwise it sets the
     * download URL and starts updateManager. Cancel continues to the token login on any activity.
     */
    public void showAppUpdateLoaderDialog(String leftBtn, int cancelColor, String rightBtn, final Update update, int btnNum){
        MyDialog.showRadioDialog(mActivity, cancelColor, leftBtn, rightBtn, update.updateTitle, update.updateDescription, new MyDialog.DialogClickListener() {
            @Override
            public void confirm() {
                if(Utils.getUpdateIsDownLoaded(mActivity)){
                    Utils.saveUpdateManager(mActivity, "", false);
                    UpdateManager.installApk(Utils.getUpdateSavePath(mActivity), mActivity);
                }else {
                    Log.i("downloadUrl", "downloadUrl:" + update.downloadUrl);
                    updateManager.setApkUrl(update.downloadUrl);
                    updateManager.checkUpdate();
                }
            }

            @Override
            public void cancel() {
                try {
                    loginApiManager.reqLoginApi(0, Utils.getToken(mActivity), "", "", Utils.getBDChannelId(mActivity));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, false, btnNum);
    }

    public void reqAppUpdateLoader(){
        loginApiManager.reqAppUpdateLoader();
    }

    /**
     * The raw reply is stored before any decision is made. An intenttype extra of 1 marks a
     * user-initiated check, which shows a toast when the app is already current. In that case the
     * login is requested only on MainActivity.
     */
    private void appVersionCheck(String content){
        Gson updateGson=new Gson();
        Update mUpdate=updateGson.fromJson(content, Update.class);
        Utils.saveUpdateObj(mActivity, content);
        Log.i("mUpdate","mUpdate:"+content);
        Log.i("forcedUpdate", "forcedUpdate:" + mUpdate.forcedUpadate);
        int intentType=mActivity.getIntent().getIntExtra("intenttype",0);
        if(mUpdate.isLatestVersion){//如果是最新版本
            if (intentType==1){//如果提示最新版本
                Toast.makeText(mActivity, "已是最新版本了~", Toast.LENGTH_SHORT).show();
            }

            if(mActivity instanceof MainActivity ){
                try {
                    loginApiManager.reqLoginApi(0, Utils.getToken(mActivity), "", "", Utils.getBDChannelId(mActivity));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }else{//不是最新版本，提示更新
            //强制更新
            if(mUpdate.forcedUpadate) {
                this.showAppUpdateLoaderDialog("", Color.parseColor("#555454"), "立即更新", mUpdate, 2);
            }else {
                this.showAppUpdateLoaderDialog("稍后再说", Color.parseColor("#d1d1d1"), "下载", mUpdate, 3);
            }
        }
    }

    @Override
    public void onUserLogin(int id, JSONObject reponse) {
        switch (id){
            case 10010036://自动登录
                autoLogin(reponse);
                break;
            case 10010037://版本更新
                appVersionCheck(reponse.toString());
                break;
        }
    }

    /**
     * The response is saved before getAccountObj is called, because that call reads the stored
     * account back. Chat config and config id are saved only when appConfig is present.
     */
    private void autoLogin(JSONObject reponse){
        Utils.saveAccountInfo(mActivity,reponse.toString());
        AppConfigContentModel appConfigContent=new AppConfigContentModel();
        AppConfig appConfig=Utils.getAccountObj(mActivity).appConfig;
        if(appConfig!=null){
            appConfigContent=appConfig.configContent;
            String appConfigContentJson=new JsonPaser<AppConfigContentModel>().paserToJsonString(appConfigContent);
            Utils.saveChatConfig(mActivity, appConfigContentJson);
            Utils.saveMyConfigId(mActivity,appConfig.configId);
        }

        if(TextUtils.isEmpty(Utils.getUserPhone(mActivity))){
            Intent intent=new Intent(mActivity,BindPhoneActivity.class);
            mActivity.startActivity(intent);
        }
    }

    @Override
    public void onFailed(int i, int result) {

    }
}
