package com.brivedor.meal.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * push消息广播接收器
 */
public class PushMsgReceiver extends BroadcastReceiver {
    public IMsgRefreshListener mRefreshListener;

    public interface IMsgRefreshListener {
        public void refreshMsg();
    }

    /**
     * Any broadcast triggers one refresh, whatever its content; without a listener it is ignored.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (mRefreshListener != null)
            mRefreshListener.refreshMsg();
    }

    public void setRefreshListener(IMsgRefreshListener mRefreshListener) {
        this.mRefreshListener = mRefreshListener;
    }
}
