/*
 * Sends chat-group and config requests as form POSTs through AsynDealUtil, each tagged with a
 * numeric id that comes back with the reply to dealData or failedRequest. The request methods
 * store the value that a success will report later (group name, member names or group id) in
 * fields, so the handler reads whatever the most recent call of that kind wrote. dealCallBackData
 * reads the reply's status: status 0 is posted to the handler, which shows a toast, sends a
 * "groupstatus.notice" or "emchat.newmsg" broadcast, navigates and finishes activities. Other
 * statuses show the server message, open LoginActivity or are only logged.
 */
package com.brivedor.meal.manager.api;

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
import com.brivedor.meal.utils.Utils;
import com.brivedor.meal.view.ScreenInfo;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息聊天设置相关业务类
 */
public class ChatSettingApiManager implements Constants, IResultDataListener {

    /**
     * Used to build URLs and read the token, and as the context for dialogs, toasts, broadcasts
     * and activity starts; several success paths finish it.
     */
    private Activity mActivity;
    /**
     * Written by reqExitGroupChat and reqRemoveGroupChat and read later by the handler, so it
     * holds the id from whichever of those two calls ran last.
     */
    private String mHxGroupId; //环信组ID
    /**
     * Holds the memberNames argument, not the memberList sent to the server; it becomes the
     * "groupstatus" extra of the add or remove broadcast.
     */
    private String mMembers; //成员名称
    /**
     * Set by reqUpdateGroupName before its request goes out, so the rename broadcast carries the
     * name from the latest call.
     */
    private String mGroupName; //群组名称
    /**
     * Set only by the add and remove member requests, and dismissed in their status 0 branches
     * of the handler or when those requests fail.
     */
    private Dialog dialogToast;

    /**
     * Every later request, dialog and navigation uses this activity, so results are applied to it
     * even though they arrive asynchronously.
     */
    public ChatSettingApiManager(Activity activity) {
        mActivity = activity;
    }

    /***
     * 上传更改的配置信息
     */
    public void reqConfigSync(String configContent) {
        // A status-0 reply to this upload finishes the activity; if the URL or stored values throw
        // NameNotFoundException, the caller is told nothing and only a stack trace is printed.
        try {
            String userUri = AppAttrAPI.from(mActivity).REQCONFIGUPDATE;
            RequestParams params = new RequestParams();
            params.put("lastConfigId", Utils.getMyConfigId(mActivity));
            params.put("configContent", configContent);
            params.put("yuefanToken", Utils.getToken(mActivity));

            AsynDealUtil.byAsyncHttpClientPost(mActivity,
                    userUri, params,
                    10010016, this);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * ****************** 聊天界面 ***********************
     */

    /**
     * 更改群组名称
     */
    public void reqUpdateGroupName(String groupName, String hxGroupId) {

        try {
            // Stored before posting because the reply carries only a status and data, and the
            // handler needs the name to broadcast it.
            mGroupName = groupName;
            String userUri = AppAttrAPI.from(mActivity).REQUPDATEGROUPNAME;
            RequestParams params = new RequestParams();
            params.put("hxGroupId", hxGroupId);
            params.put("groupName", groupName);
            params.put("yuefanToken", Utils.getToken(mActivity));

            AsynDealUtil.byAsyncHttpClientPost(mActivity,
                    userUri, params,
                    10010027, this);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }


    /**
     * 举报
     */
    public void reqReportAccunt(String accunt) throws PackageManager.NameNotFoundException {

        try {

            String userUri = "";
            RequestParams params = new RequestParams();
            params.put("accunt", accunt);
            params.put("yuefanToken", Utils.getToken(mActivity));

            // Replies with id 10010017 go through dealCallBackData, but the handler has no case
            // for it, so a success produces no visible effect.
            AsynDealUtil.byAsyncHttpClientPost(mActivity,
                    userUri, params,
                    10010017, this);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 给群加成员
     */
    public void reqGroupAddMember(String memberNames, String members, String hxGroupId) {
        try {

            // memberNames is kept for the success broadcast, while members is what the server
            // receives as memberList.
            mMembers = memberNames;

            // Held in dialogToast so the reply or failure path can dismiss it; a later add or
            // remove call replaces the reference.
            dialogToast = ScreenInfo.showProgressDialog(mActivity,
                    "正在添加成员,请稍候...", false);
            dialogToast.show();

            String userUri = AppAttrAPI.from(mActivity).REQADDGROUPMEMBERS;
            RequestParams params = new RequestParams();
            params.put("memberList", members);
            params.put("hxGroupId", hxGroupId);
            params.put("yuefanToken", Utils.getToken(mActivity));

            AsynDealUtil.byAsyncHttpClientPost(mActivity, 
                    userUri, params, 
                    10010022, this);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 给群减成员
     */
    public void reqGroupRemoveMember(String memberNames, String members, String hxGroupId) {
        try {

            // Same split as for adding: display names are kept locally, and the members list is
            // posted.
            mMembers = memberNames;

            dialogToast = ScreenInfo.showProgressDialog(mActivity,
                    "正在移除成员,请稍候...", false);
            dialogToast.show();

            String userUri = AppAttrAPI.from(mActivity).REQREMOVEGROUPMEMBERS;
            RequestParams params = new RequestParams();
            params.put("memberList", members);
            params.put("hxGroupId", hxGroupId);
            params.put("yuefanToken", Utils.getToken(mActivity));

            AsynDealUtil.byAsyncHttpClientPost(mActivity,
                    userUri, params,
                    10010023, this);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 退出聊天群组
     */
    public void reqExitGroupChat(String hxGroupId) throws PackageManager.NameNotFoundException {

        // Unlike the methods above, this one lets NameNotFoundException reach the caller instead
        // of catching it.
        mHxGroupId = hxGroupId;
        String userUri = AppAttrAPI.from(mActivity).REQEXITGROUP;
        RequestParams params = new RequestParams();
        params.put("hxGroupId", hxGroupId);
        params.put("yuefanToken", Utils.getToken(mActivity));

        AsynDealUtil.byAsyncHttpClientPost(mActivity,
                userUri, params,
                10010024, this);

    }

    /**
     * 删除聊天群组记录
     */
    public void reqRemoveGroupChat(String hxGroupId) throws PackageManager.NameNotFoundException {

        // The stored id is later sent with "emchat.newmsg", the same way as for exiting, so exit
        // and remove share mHxGroupId.
        mHxGroupId = hxGroupId;
        String userUri = AppAttrAPI.from(mActivity).REQREMOVWGROUP;
        RequestParams params = new RequestParams();
        params.put("hxGroupId", hxGroupId);
        params.put("yuefanToken", Utils.getToken(mActivity));

        AsynDealUtil.byAsyncHttpClientPost(mActivity,
                userUri, params,
                10010025, this);

    }

    @Override
    public void dealData(int id, JSONObject resultData) {

        // Ids not listed here are ignored, so their replies have no effect.
        switch (id) {

            case 10010016: //上传更改的配置信息
            case 10010017: //举报接口
            case 10010022: //给群加成员
            case 10010023: //给群减成员
            case 10010024: //退出聊天群组
            case 10010025: //删除聊天群组记录
            case 10010026:
            case 10010027: //更改群组名称
                dealCallBackData(id, resultData);
                break;

            default:
                break;
        }

    }

    private void dealCallBackData(int id, JSONObject resultData) {
        try {

            // If the reply has no integer "status", getInt throws JSONException and the catch
            // below ends handling with only a stack trace.
            int status = resultData.getInt("status");
            // Non-zero statuses never reach the handler, where a successful add or remove
            // dismisses the dialog, so the dialog is closed here instead.
            if (status != 0 && dialogToast != null && (id == 10010022 || id == 10010023)) {
                dialogToast.dismiss();
            }
            // The reply travels as a string in obj and the request id in what, so the handler can
            // switch on the id and read the stored fields.
            Message msg = Message.obtain();
            msg.obj = resultData.toString();
            msg.what = id;
            switch (status) {

                case 0: //正常数据返回
                    // Only status 0 reaches the handler, so broadcasts and finishing happen only
                    // on success.
                    handler.sendMessage(msg);
                    break;

                case 40000: //参数不正确,有误
                    Log.i("datatost", "参数有误");
                    break;

                // Shows the server message and opens LoginActivity, but leaves the current
                // activity running.
                case 40052: //用户登录过期
                    ScreenInfo.showContentDialog(mActivity, resultData.getString("message"));
                    Intent intent = new Intent(mActivity, LoginActivity.class);
                    mActivity.startActivity(intent);
                    break;

                // Both codes show the server's message; any other non-zero status goes to default
                // and has no effect beyond the dialog dismissal above.
                case 50099:
                case 50000: //服务器异常
                    ScreenInfo.showContentDialog(mActivity,
                            resultData.getString("message"));
                    break;

                default:
                    break;

            } // end switch
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Transport failures show nothing; only the member request progress dialog is dismissed.
     */
    @Override
    public void failedRequest(int id, int statusCode) {
        if (dialogToast != null && (id == 10010022 || id == 10010023)) {
            dialogToast.dismiss();
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this manager, so
     * handleMessage runs there and its UI calls need that to be the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case 10010016: //上传更改的配置信息
                    // A successful config upload just closes the screen that sent it.
                    mActivity.finish();
                    break;

                case 10010027: //更改群组名称
                    Toast.makeText(mActivity, "群名称修改成功", Toast.LENGTH_SHORT).show();
                    // statustype tells the three "groupstatus.notice" broadcasts apart: 1 for a
                    // rename, 2 for an add and 3 for a remove, with groupstatus carrying the name
                    // or member names.
                    Intent intent = new Intent("groupstatus.notice");
                    intent.putExtra("groupstatus",mGroupName);
                    intent.putExtra("statustype",1);
                    mActivity.sendBroadcast(intent);

                    break;

                case 10010022: //给群加成员

                    Intent addGroupIntent = new Intent("groupstatus.notice");
                    addGroupIntent.putExtra("groupstatus",mMembers);
                    addGroupIntent.putExtra("statustype",2);
                    mActivity.sendBroadcast(addGroupIntent);
                    // Finishes the activity and then dismisses the progress dialog that
                    // reqGroupAddMember opened.
                    mActivity.finish();
                    dialogToast.dismiss();

                    break;

                case 10010023: //给群减成员

                    Intent removeGroupIntent = new Intent("groupstatus.notice");
                    removeGroupIntent.putExtra("groupstatus",mMembers);
                    removeGroupIntent.putExtra("statustype",3);
                    mActivity.sendBroadcast(removeGroupIntent);
                    mActivity.finish();
                    dialogToast.dismiss();


                    break;

                case 10010024: {//退出聊天群组

                    // On a successful exit, the group id is broadcast, MainActivity is started
                    // with msgType 2, and then MealApplication.finishActivity(0) is called.
                    Intent exitIntent = new Intent("emchat.newmsg");
                    exitIntent.putExtra("groupid", mHxGroupId);
                    //发送全局变量刷新消息列表
                    mActivity.sendBroadcast(exitIntent);

                    Intent intent1 = new Intent(mActivity, MainActivity.class);
                    intent1.putExtra("msgType", 2);
                    mActivity.startActivity(intent1);

                    MealApplication.getInstance().finishActivity(0);
                }
                break;

                case 10010025: {//删除聊天群组记录

                    // Follows the same path as the exit case, using mHxGroupId from the most
                    // recent exit or remove call.
                    Intent removeIntent = new Intent("emchat.newmsg");
                    removeIntent.putExtra("groupid", mHxGroupId);
                    //发送全局变量刷新消息列表
                    mActivity.sendBroadcast(removeIntent);

                    Intent intent1 = new Intent(mActivity, MainActivity.class);
                    intent1.putExtra("msgType", 2);
                    mActivity.startActivity(intent1);

                    MealApplication.getInstance().finishActivity(0);
                }

                    break;

                default:
                    break;

            }
        }
    };

}
