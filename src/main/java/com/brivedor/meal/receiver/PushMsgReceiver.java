/*
 * Routes push-service broadcasts by action: a bind reply saves the channel id through Utils, and a
 * message hands its text to BDPushHandler. Every call ends with the listener step.
 */
package com.brivedor.meal.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brivedor.meal.manager.handle.BDPushHandler;
import com.brivedor.meal.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * push消息广播接收器
 */
public class PushMsgReceiver extends BroadcastReceiver {
    public IMsgRefreshListener mRefreshListener;

    public interface IMsgRefreshListener {
        public void refreshMsg();
    }

    /**
     * 百度推送: 绑定结果存下 channel_id, 透传消息交给 BDPushHandler.
     * Any broadcast triggers one refresh, whatever its content; without a listener it is ignored.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Needs both the RECEIVE action and a method extra of method_bind; a RECEIVE broadcast
        // with any other method gets only the refresh.
        if ("com.baidu.android.pushservice.action.RECEIVE".equals(intent.getAction())
                && "method_bind".equals(intent.getStringExtra("method"))) {
            try {
                // The content bytes are decoded with the platform default charset and read as
                // response_params.channel_id; malformed JSON is only printed and nothing is saved.
                Utils.saveBDChannelId(context, new JSONObject(new String(intent.getByteArrayExtra("content")))
                        .getJSONObject("response_params").getString("channel_id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ("com.baidu.android.pushservice.action.MESSAGE".equals(intent.getAction())) {
            new BDPushHandler(context).pushEquals(intent.getStringExtra("message_string"));
        }
        if (mRefreshListener != null)
            mRefreshListener.refreshMsg();
    }

    public void setRefreshListener(IMsgRefreshListener mRefreshListener) {
        this.mRefreshListener = mRefreshListener;
    }
}
