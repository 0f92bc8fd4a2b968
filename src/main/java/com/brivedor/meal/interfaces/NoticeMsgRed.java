/*
 * Callbacks that set a red notice flag and report a new EMConversation message.
 */
package com.brivedor.meal.interfaces;

import com.easemob.chat.EMConversation;

public interface NoticeMsgRed {
    void setNoticeRedFlag(boolean redFlag,boolean isScan);
    void newMsgNotice(EMConversation conversation);
}
