/*
 * Shows the signed-in user's personal QR code screen: name, sex and avatar come from local user
 * data, and the QR image URL is fetched from the server. initView shows a loading dialog, then
 * initData fills the profile fields and posts the request tagged 1025. The async helper reports
 * back to dealData or failedRequest on this activity. Both callbacks dismiss the dialog, and
 * dealData shows the returned image URL in myselfQRCode.
 */
package com.brivedor.meal.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivedor.meal.R;
import com.brivedor.meal.app.MealApplication;
import com.brivedor.meal.interfaces.IResultDataListener;
import com.brivedor.meal.utils.AppAttrAPI;
import com.brivedor.meal.utils.AsynDealUtil;
import com.brivedor.meal.utils.ImageUtils;
import com.brivedor.meal.utils.ScreenInfo;
import com.brivedor.meal.utils.Utils;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class MySelfQRCodeActivity extends BaseActivity implements IResultDataListener {
    /**
     * Shown as soon as the view is built, and kept open until a response or failure arrives.
     */
    private Dialog dialogToast;

    private ImageView myselfHeader;
    private TextView myselfName;
    private ImageView myselfQRCode;
    private TextView myselfsex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myselfqrcode);
        MealApplication.getInstance().addActivity(this);
        setContentTitle("个人二维码", TITLE_COLOR);
        setLeftImgBtn(R.drawable.m_backbutton);
        initView();
        initData();
    }

    private void initView() {
        findViewById(R.id.titlebar_line).setVisibility(View.GONE);
        dialogToast = ScreenInfo.showProgressDialog(this, "加载中...", false);
        dialogToast.show();
        myselfsex = (TextView) findViewById(R.id.activity_myselfqrcode_myselfsex);
        myselfName = (TextView) findViewById(R.id.activity_myselfqrcode_myselfname);
        myselfQRCode = (ImageView) findViewById(R.id.activity_myselfqrcode_parent);
        myselfHeader = (ImageView) findViewById(R.id.activity_myselfqrcode_myselfheader);
    }

    private void initData() {
        try {
            // The id is turned into a String because the request sends it as the linkId parameter.
            String myselfId = Utils.getUserId(this) + "";
            myselfName.setText(Utils.getUserName(this));
            int sexType = Utils.getUserSex(this);
            // 1 is shown as male and 2 as female. Any other value leaves the sex label as the
            // layout defines it.
            if (sexType == 1) {
                myselfsex.setText("性别:男");
            } else if (sexType == 2) {
                myselfsex.setText("性别:女");
            }
            MealApplication.getInstance().initDisplayOptions(R.drawable.imageloader_default_user_c, R.drawable.imageloader_default_user_c, 360);
            MealApplication.getInstance().getImageLoader().displayImage(Utils.getUserHeader(this), myselfHeader, MealApplication.getInstance().getDisplayOptions(), new ImageUtils(this).imageLoadingListener);
            // This is the only call that declares NameNotFoundException. If it is thrown, the
            // stack trace is printed and no request is made, so the loading dialog stays open.
            reqCreatemyselfQRCode(myselfId);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tag 1025 routes the response to dealData case 1025, with this activity as the listener.
     * linkType is sent as the fixed value 1.
     */
    public void reqCreatemyselfQRCode(String userId) throws PackageManager.NameNotFoundException {
        String userUri = AppAttrAPI.from(this).REQCREATEQRCODE;
        RequestParams params = new RequestParams();
        params.put("linkId", userId);
        params.put("linkType", 1);
        AsynDealUtil.byAsyncHttpClientPost(this, userUri, params, 1025, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.base_title_btnleftll:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void dealData(int id, JSONObject result) {
        switch (id) {
            case 1025:
                try {
                    Log.i("reqcreateqrcode", result.toString());
                    int status = result.getInt("status");
                    // The dialog is dismissed once the status has been read, whatever its value. A
                    // response without "status" throws first and leaves the dialog showing.
                    dialogToast.dismiss();
                    switch (status) {
                        case 0:
                            String qrCodeUrl = result.getString("data");
                            Log.i("qrCodeUrl:", qrCodeUrl);
                            // The display options are shared and were last set for the avatar in
                            // initData, so they are reset with a different placeholder before the
                            // QR image loads.
                            MealApplication.getInstance().initDisplayOptions(R.drawable.chat_default_img_g, R.drawable.chat_default_img_g, 10);
                            MealApplication.getInstance().getImageLoader().displayImage(qrCodeUrl, myselfQRCode, MealApplication.getInstance().getDisplayOptions());
                            break;
                        // Error statuses are handled the same way as in MySelfActivity: 40000 is
                        // logged, 50000 and 50099 show the message, and 40052 also opens the login
                        // screen.
                        case 40000:
                            Log.i("datatost", "参数有误");
                            break;
                        case 50000:
                            ScreenInfo.showContentDialog(this, result.getString("message"));
                            break;
                        case 50099:
                            ScreenInfo.showContentDialog(this, result.getString("message"));
                            break;

                        case 40052:
                            ScreenInfo.showContentDialog(this, result.getString("message"));
                            Intent intent = new Intent(this, LoginActivity.class);
                            startActivity(intent);
                            break;
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void failedRequest(int id, int statusCode) {
        // Checked for null because this callback only tears down the dialog, whatever the failed
        // request id or status.
        if (dialogToast != null)
            dialogToast.dismiss();
    }
}
