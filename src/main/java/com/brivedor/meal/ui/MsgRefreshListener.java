/*
 * Extends PushMsgReceiver.IMsgRefreshListener with refreshMsg, the method MsgReceiver invokes when
 * a broadcast arrives.
 */
package com.brivedor.meal.ui;

import com.brivedor.meal.receiver.PushMsgReceiver;

/** 与新版 PushMsgReceiver.IMsgRefreshListener 同一回调; 实现者: activity.MainActivity */
public interface MsgRefreshListener extends PushMsgReceiver.IMsgRefreshListener {

    public void refreshMsg();
}
