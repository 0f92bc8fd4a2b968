/*
 * Reads and writes one string, the group chat users info, in a SharedPreferences file opened in
 * multi-process mode; the file and key share the name groupchatusersinfo. Reading returns an empty
 * string when nothing was saved, and the save uses commit, which writes before returning.
 */
package com.brivedor.meal.nativedata;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 聊天相关的数据
 */
public class ChatNativeData {
    public static String getGroupChatUsersInfo(Context mActivity) {
        return mActivity.getSharedPreferences("groupchatusersinfo", mActivity.MODE_MULTI_PROCESS).getString("groupchatusersinfo", "");
    }
    public static void saveGroupChatUsersInfo(Context mActivity,String groupchat_usersinfo) {
        SharedPreferences preferences = mActivity.getSharedPreferences("groupchatusersinfo", mActivity.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("groupchatusersinfo", groupchat_usersinfo);
        editor.commit();
    }

}
