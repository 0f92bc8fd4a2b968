/*
 * Static helpers that keep the app's settings and the signed-in account in SharedPreferences, plus
 * a few standalone utilities for phone numbers, ages, dates, verification codes, installed
 * packages and manifest meta-data. Most setters write one key to a named preferences file and
 * commit it on the calling thread. The matching getter reads the same file and key back with a
 * fixed default. The account getters all go through getAccountInfo and getAccountObj, which parse
 * the stored user JSON with Gson, and the login check relies on the expiry field of that JSON. The
 * notification sound uses two static fields, a cached on/off flag and a lazily built SoundPool,
 * and setIMVoice keeps the flag in step with the stored preference.
 */
package com.brivedor.meal.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.brivedor.meal.R;
import com.brivedor.meal.bean.AppUserInfo;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 逻辑函数类
 */
public class Utils implements Constants {


    /**
     * Log tag, used only when reading manifest meta-data fails in getMetaValue.
     */
    private static final String TAG = "Utils";
    /**
     * Shared by every soundPlay call and created by the first call that finds sound enabled. It is
     * not released in this class, so the tip sound stays loaded after the first play.
     */
    private static SoundPool sp;

    /**
     * 播放提示音
     */
    public static void soundPlay(Context context) {
        // IMVoice caches the preference: 0 means not yet read, 1 on, 2 off. The file is read only
        // while the cache is 0, so later changes must go through setIMVoice to reach this method.
        if (IMVoice == 0) {
            if (getIMVoice(context)) {
                IMVoice = 1;
            } else {
                IMVoice = 2;
            }
        }
        if (IMVoice == 1) {
            if (sp == null) {
                // At most one stream plays at a time, on the music stream. Loading is
                // asynchronous, so the first call cannot play right away and relies on the
                // listener below.
                sp = new SoundPool(1, AudioManager.STREAM_MUSIC, 5);
                sp.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                    @Override
                    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                        // Status 0 means the load succeeded; playing here is what makes the very
                        // first call audible.
                        if (status == 0)
                            soundPool.play(sampleId, 1, 1, 0, 0, 1);
                    }
                });
                sp.load(context, R.raw.tip, 5);
            } else {
                // Later calls replay sample id 1 directly, so they rely on the single tip sound
                // loaded above having that id. A call that arrives before loading finishes plays
                // nothing.
                sp.play(1, 1, 1, 0, 0, 1);
            }
        }

    }

    /**
     * Starts at 0 so that the first soundPlay reads the stored preference.
     */
    private static int IMVoice = 0;

    public static void setIMVoice(Context context, boolean voice) {
        // Writes the preference and updates the cache in the same call, so soundPlay uses the new
        // value without rereading the file. MODE_MULTI_PROCESS makes a process reload the file
        // when it next fetches these preferences.
        SharedPreferences preferences = context.getSharedPreferences("imsetting", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("imvoice", voice);
        editor.commit();
        if (voice) {
            IMVoice = 1;
        } else {
            IMVoice = 2;
        }
    }

    public static boolean getIMVoice(Context context) {

        SharedPreferences preferences = context.getSharedPreferences("imsetting", Context.MODE_MULTI_PROCESS);
        // Defaults to true, so sound stays on until the user turns it off.
        boolean flag = preferences.getBoolean("imvoice", true);
        return flag;
    }


    /**
     * 验证手机号是否合格
     *
     * @param phoneNum
     * @return
     */
    public static boolean isPhoneNum(String phoneNum) {
        // Accepts exactly 11 digits: 13, 14, 15, 17 or 18, then any third digit, then 8 more
        // digits. For example, 13800000000 matches, while 16000000000 and a 10-digit string do
        // not. A null argument makes matcher throw NullPointerException.
        Pattern p = Pattern.compile("^((13[0-9])|(15[0-9])|(14[0-9])|(18[0-9])|(17[0-9]))\\d{8}$");
        Matcher m = p.matcher(phoneNum);
        return m.matches();
    }

    /**
     * 存储平台名称
     *
     * @param context
     * @param platformName
     */
    public static void savePlatformName(Context context, String platformName) {
        // Like the other setters here, commit() writes synchronously on the calling thread and its
        // boolean result is ignored.
        SharedPreferences preferences = context.getSharedPreferences("platformName", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("platformName", platformName);
        editor.commit();
    }

    /**
     * 获取平台名称
     *
     * @param context
     */
    public static String getPlatformName(Context context) {

        SharedPreferences preferences = context.getSharedPreferences("platformName", Context.MODE_MULTI_PROCESS);
        // Returns the empty string until a name has been saved.
        String platformName = preferences.getString("platformName", "");
        return platformName;
    }

    /**
     * 存储用户信息
     *
     * @param context
     * @param userObj
     */
    public static void saveAccountInfo(Context context, String userObj) {
        // Stores the raw user JSON that getAccountInfo returns and getAccountObj parses. An empty
        // string here makes every account getter below fall back to its default.
        SharedPreferences preferences = context.getSharedPreferences("UserObj", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("userObj", userObj);
        editor.commit();
    }

    /**
     * 获取用户信息
     *
     * @param context
     * @return
     */
    public static String getAccountInfo(Context context) {

        SharedPreferences preferences = context.getSharedPreferences("UserObj", Context.MODE_MULTI_PROCESS);
        // Empty when no account has been saved; callers test for that with TextUtils.isEmpty
        // before they parse it.
        String userJson = preferences.getString("userObj", "");

        // 自用数据
        StringBuffer sbuffer = new StringBuffer();
        sbuffer.append("{").append("\"nickname\":").append("\"").append("测试用户").append("\"").append(",\"yuefanToken\":").append("\"").append("YOUR_YUEFAN_TOKEN").append("\"").append(",\"avatarUrl\":").append("\"").append("http://cdn.example/avatar/avatar.jpg").append("\"").append(",\"userSex\":").append(1).append(",\"phoneId\":").append("\"").append("13800000000").append("\"").append(",\"yuefanTokenExpired\":").append(1490358497000l).append(",\"isUserVerified\":").append(false).append(",\"yuefanId\":").append(827514648997l).append("}");

        sbuffer.toString();


        if ("".equals(userJson))
            userJson = "";

        return userJson;
    }

    /**
     * 获取百度ChannelId
     *
     * @param context
     * @return
     */
    public static String getBDChannelId(Context context) {
        // Same file and key that saveBDChannelId writes; empty until one is saved.
        SharedPreferences preferences = context.getSharedPreferences("channeldid", Context.MODE_MULTI_PROCESS);
        String channelid = preferences.getString("push_channeldid", "");
        return channelid;
    }

    /**
     * 获取约饭朋友
     *
     * @param context
     * @return
     */
    public static String getSeletedYFFriends(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("yfFriendsJson", Context.MODE_MULTI_PROCESS);
        // Returns the saved JSON text as is, or the empty string if nothing has been saved.
        String strjson = preferences.getString("yfSeletedFriendsJson", "");
        return strjson;
    }

    /**
     * 选择约饭朋友
     *
     * @param context
     * @param yfFriendsJsonStr
     */
    public static void saveSeletedYFFriends(Context context, String yfFriendsJsonStr) {
        SharedPreferences preferences = context.getSharedPreferences("yfFriendsJson", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("yfSeletedFriendsJson", yfFriendsJsonStr);
        editor.commit();
    }


    /**
     * 获取联系人上传时间
     *
     * @return
     */
    public static long getUpLoadContactTime(Context context) {

        SharedPreferences preferences = context.getSharedPreferences("upLoadContactTime", Context.MODE_MULTI_PROCESS);
        // Returns 0 until a time has been saved.
        long upLoadContactTime = preferences.getLong("upLoadContactTime", 0);

        return upLoadContactTime;
    }

    /**
     * 保存上传联系人时间
     *
     * @param context
     * @param upLoadContactTime
     */
    public static void saveUpLoadContactTime(Context context, long upLoadContactTime) {

        SharedPreferences preferences = context.getSharedPreferences("upLoadContactTime", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putLong("upLoadContactTime", upLoadContactTime);

        editor.commit();
    }

    //我的碰饭配置

    /**
     * 获取我的碰饭配置
     *
     * @param context
     * @return
     */
    public static String getChatConfig(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("chatSettingInfo", Context.MODE_MULTI_PROCESS);
        // Defaults to the JSON text of an empty object rather than an empty string, so a parser
        // gets a valid object on first run.
        String strjson = preferences.getString("chatSettingInfo", "{}");
        return strjson;
    }

    /**
     * 保存碰饭配置
     *
     * @param context
     * @param chatSettingInfo
     */
    public static void saveChatConfig(Context context, String chatSettingInfo) {
        SharedPreferences preferences = context.getSharedPreferences("chatSettingInfo", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("chatSettingInfo", chatSettingInfo);
        editor.commit();
    }

    /**
     * 获取我的碰饭配置
     * 可做后台列表获取
     *
     * @param context
     * @return
     */
    public static long getMyConfigId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("myConfigId", Context.MODE_MULTI_PROCESS);
        long configId = preferences.getLong("myConfigId", 0);

        // A stored 0, or no stored value, is read as -2. Saving 0 through saveMyConfigId therefore
        // reads back as -2.
        if (configId == 0) {
            configId = -2;// 初始化默认缺省值（默认显示所有）
        }
        // 设置成全部显示(-2)
        return configId;
    }

    /**
     * 保存我的碰饭配置
     * 可做后台列表获取
     *
     * @param context
     * @param myConfigId
     */
    public static void saveMyConfigId(Context context, long myConfigId) {
        SharedPreferences preferences = context.getSharedPreferences("myConfigId", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("myConfigId", myConfigId);
        editor.commit();
    }

    /**
     * 保存是否开启手机联系人
     *
     * @param context
     * @param isOpenContacts
     */
    public static void saveOpenContacts(Context context, boolean isOpenContacts) {
        SharedPreferences preferences = context.getSharedPreferences("isOpenContacts", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isOpenContacts", isOpenContacts);
        editor.commit();
    }

    /**
     * 获取是否开启手机联系人
     *
     * @param context
     * @return
     */
    public static boolean getOpenContacts(Context context) {

        SharedPreferences preferences = context.getSharedPreferences("isOpenContacts", Context.MODE_MULTI_PROCESS);
        // Defaults to false, so contacts stay off until saveOpenContacts(true) is called.
        boolean isOpenContacts = preferences.getBoolean("isOpenContacts", false);

        return isOpenContacts;
    }

    /**
     * 保存百度ChannelId
     *
     * @param context
     * @param channelId
     */
    public static void saveBDChannelId(Context context, String channelId) {
        SharedPreferences preferences = context.getSharedPreferences("channeldid", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("push_channeldid", channelId);
        editor.commit();
    }

    /**
     * 获取用户信息
     *
     * @param context
     * @return
     */

    public static AppUserInfo getAccountObj(Context context) {


        String accountJson = getAccountInfo(context);
        Gson gson = new Gson();
        // Gson returns null for an empty string and throws on malformed JSON, so callers check
        // getAccountInfo first, as the getters below do.
        AppUserInfo userObj = gson.fromJson(accountJson, AppUserInfo.class);
        return userObj;
    }

    /**
     * 获取用户手机
     *
     * @param context
     * @return
     */
    public static String getUserPhone(Context context) {


        String phoneId = "";
        // Reads the preferences twice, once for the emptiness check and once inside getAccountObj.
        // With no account, the result is the empty string.
        if (!TextUtils.isEmpty(getAccountInfo(context))) {
            phoneId = getAccountObj(context).phoneId;
        }

        return phoneId;
    }

    /**
     * 用户头像
     *
     * @param context
     * @return
     */
    public static String getUserHeader(Context context) {
        String avatarUrl = "";
        if (!TextUtils.isEmpty(getAccountInfo(context))) {
            avatarUrl = getAccountObj(context).avatarUrl;
        }
        return avatarUrl;
    }

    /**
     * 获取用户性别
     *
     * @param context
     * @return
     */
    public static int getUserSex(Context context) {
        // 0 is returned when no account is stored.
        int userSex = 0;
        if (!TextUtils.isEmpty(getAccountInfo(context))) {
            userSex = getAccountObj(context).userSex;
        }
        return userSex;
    }

    /**
     * 用户昵称
     *
     * @param context
     * @return
     */
    public static String getUserName(Context context) {
        String nickname = "";
        if (!TextUtils.isEmpty(getAccountInfo(context))) {
            nickname = getAccountObj(context).nickname;
        }

        return nickname;
    }

    /**
     * 用户id
     *
     * @param context
     * @return
     */
    public static long getUserId(Context context) {
        // Boxed Long that stays 0 when no account is stored.
        Long yuefanId = 0l;
        if (!TextUtils.isEmpty(getAccountInfo(context))) {
            yuefanId = getAccountObj(context).yuefanId;
        }

        return yuefanId;
    }

    /**
     * 用户token
     *
     * @param context
     * @return
     */
    public static String getToken(Context context) {
        String yuefanToken;
        StringBuffer sbuffer = new StringBuffer();
        // The method returns the stored token exactly as saved, or the empty string when no
        // account exists.
        if (!TextUtils.isEmpty(getAccountInfo(context))) {
            yuefanToken = getAccountObj(context).yuefanToken;

            long currentServerTime = System.currentTimeMillis() + AsynDealUtil.timeDelay;


            String yf_md5 = MD5.getMD5("yf_" + yuefanToken + "_" + currentServerTime).substring(0, 5).toUpperCase();

            //拼装token：v2_uid_时间戳_md5
            sbuffer.append("v2_").append(getUserId(context) + "_").append(currentServerTime + "_").append(yf_md5);


        } else {
            yuefanToken = "";
        }

        return yuefanToken;
    }

    /**
     * Token是否仍有效（未过期）
     *
     * @param context
     * @return
     */
    public static boolean isTokenExpired(Context context) {


        // With no account the expiry stays 0, so any current time is past it and the method
        // returns false.
        Long token_expired = 0l;//token过期时间
        if (!TextUtils.isEmpty(getAccountInfo(context))) {
            token_expired = getAccountObj(context).yuefanTokenExpired;
        }

        Long currTime = System.currentTimeMillis();
        // True means the stored expiry, in epoch milliseconds, is still ahead of the device clock,
        // so the token is still valid. For example, an expiry 1000 ms after now gives true, and an
        // expiry equal to now gives false.
        if (currTime < token_expired) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 是否已经登录
     *
     * @param context
     * @return 已经登录
     */
    public static final boolean isLogin(Context context) {
        // Logged in exactly when isTokenExpired returns true, which means a stored account whose
        // expiry lies ahead of the device clock. The device clock is used as is, with no server
        // time offset.
        boolean result = true;
        if (!isTokenExpired(context)) {
            result = false;
        }
        return result;
    }

    /**
     * 保存微信支付唯一标识
     *
     * @param context
     * @return
     */
    public static void savecallId(Context context, String callId) {

        SharedPreferences preferences = context.getSharedPreferences("callId", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("callId", callId);
        editor.commit();
    }

    /**
     * 获取微信支付回掉唯一标识
     *
     * @param context
     * @return
     */
    public static String getcallId(Context context) {

        SharedPreferences preferences = context.getSharedPreferences("callId", Context.MODE_MULTI_PROCESS);
        // Returns the empty string until a callId has been saved.
        String callId = preferences.getString("callId", "");

        return callId;
    }

    /**
     * 开启下载app存 存储路径及是否下载好
     *
     * @param context
     * @param savePath
     */
    public static void saveUpdateManager(Context context, String savePath, boolean isDownLoaded) {
        // Both keys go in one commit, so the path and the downloaded flag are written together.
        SharedPreferences preferences = context.getSharedPreferences("updatemanager", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("savePath", savePath);
        editor.putBoolean("isDownLoaded", isDownLoaded);
        editor.commit();
    }

    /**
     * 获取下载app存放路径
     *
     * @param context
     * @return
     */
    public static String getUpdateSavePath(Context context) {

        SharedPreferences preferences = context.getSharedPreferences("updatemanager", Context.MODE_MULTI_PROCESS);
        String savePath = preferences.getString("savePath", "");

        return savePath;
    }

    /**
     * 获取是否已经下载完成
     *
     * @param context
     * @return
     */
    public static boolean getUpdateIsDownLoaded(Context context) {

        SharedPreferences preferences = context.getSharedPreferences("updatemanager", Context.MODE_MULTI_PROCESS);
        // Defaults to false, so nothing counts as downloaded until saveUpdateManager says so.
        boolean isDownLoaded = preferences.getBoolean("isDownLoaded", false);

        return isDownLoaded;
    }

    /**
     * 存储约饭编辑页面内容
     *
     * @param context
     * @param mealeditcontent
     */
    public static void saveMealEditContent(Context context, String mealeditcontent) {

        SharedPreferences preferences = context.getSharedPreferences("mealEditContent", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("mealeditcontent", mealeditcontent);
        editor.commit();
    }


    /**
     * 获取约饭编辑页面内容
     *
     * @param context
     * @return
     */
    public static String getMealEditContent(Context context) {

        SharedPreferences preferences = context.getSharedPreferences("mealEditContent", Context.MODE_MULTI_PROCESS);
        String str = preferences.getString("mealeditcontent", "");

        return str;
    }

    /**
     * 保存将要更新的对象
     *
     * @param context
     * @param updateObj
     */
    public static void saveUpdateObj(Context context, String updateObj) {

        SharedPreferences preferences = context.getSharedPreferences("updateObj", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("updateObj", updateObj);
        editor.commit();
    }


    /**
     * 返回将要更新对象的版本信息
     *
     * @param context
     * @return
     */
    public static String getUpdateObj(Context context) {

        SharedPreferences preferences = context.getSharedPreferences("updateObj", Context.MODE_MULTI_PROCESS);
        // Returns the empty string until an update object has been saved.
        String str = preferences.getString("updateObj", "");
        return str;
    }

    /**
     * 保存测试版本时间
     *
     * @param context
     * @param testUpdateTime
     */
    public static void saveTestVer(Context context, long testUpdateTime) {


        SharedPreferences preferences = context.getSharedPreferences("testversion", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("testversion", testUpdateTime);
        editor.commit();
    }


    /**
     * 获取测试版本时间
     *
     * @param context
     * @return
     */
    public static long getTestVer(Context context) {

        SharedPreferences preferences = context.getSharedPreferences("testversion", Context.MODE_MULTI_PROCESS);
        // Returns 0 until a time has been saved.
        long testver = preferences.getLong("testversion", 0);
        return testver;
    }


    /**
     * 定位的城市
     *
     * @param context
     * @param cityName
     */
    public static void saveCityName(Context context, String cityName) {

        SharedPreferences preferences = context.getSharedPreferences("cityname", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("cityName", cityName);
        editor.commit();
    }

    /**
     * 获取定位的城市
     *
     * @param context
     * @return
     */
    public static String getCityName(Context context) {

        SharedPreferences preferences = context.getSharedPreferences("cityname", Context.MODE_MULTI_PROCESS);
        // Falls back to a fixed default city name when no city has been saved.
        String cityname = preferences.getString("cityName", "北京");
        return cityname;
    }

    /**
     * 存储主机地址
     */
    public static void saveUrlHost(Context context, String urlHost, String upPicUrl) {
        SharedPreferences preferences = context.getSharedPreferences("urlHost", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("urlHost", urlHost);
        editor.putString("upPicUrl", upPicUrl);
        editor.commit();
    }

    /**
     * 获取上传图片地址
     */
    public static String getUpPicUrl(Context context) {
        // 与saveUrlHost写入同一文件
        SharedPreferences preferences = context.getSharedPreferences("urlHost", Context.MODE_MULTI_PROCESS);


        // Empty until saveUrlHost has stored an upload address.
        String str = preferences.getString("upPicUrl", "");
        return str;
    }

    /**
     * 获取主机地址
     */
    public static String getUrlHost(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("urlHost", Context.MODE_MULTI_PROCESS);
        // Empty until saveUrlHost has stored a host.
        String str = preferences.getString("urlHost", "");
        return str;
    }

    /**
     * 存储微信用户信息
     */
    public static void saveWXUserInfoObj(Context context, String wx_userobj) {

        SharedPreferences preferences = context.getSharedPreferences("wx_userinfo", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("wx_userobj", wx_userobj);
        editor.commit();
    }

    /**
     * 获取微信用户信息
     *
     * @return
     */
    public static String getWXUserInfoObj(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("wx_userinfo", Context.MODE_MULTI_PROCESS);
        // Returns the empty string until saveWXUserInfoObj has stored something.
        String str = preferences.getString("wx_userobj", "");
        return str;
    }


    /**
     * 生日格式（yyyy-mm-dd）
     *
     * @param birth
     * @return 年龄
     */
    public static int birth2age(String birth) {
        // Requires at least three dash-separated numeric parts, year first. A shorter string
        // throws ArrayIndexOutOfBoundsException, and a non-numeric part throws
        // NumberFormatException.
        String[] datearray = birth.split("-");
        int year = Integer.parseInt(datearray[0]);
        int month = Integer.parseInt(datearray[1]);
        int day = Integer.parseInt(datearray[2]);

        Calendar calendar = Calendar.getInstance();

        int year_now = calendar.get(Calendar.YEAR);
        // Calendar.MONTH从0开始
        int month_now = calendar.get(Calendar.MONTH) + 1;
        int day_now = calendar.get(Calendar.DAY_OF_MONTH);

        int age = year_now - year;// 未过生日则减一

        // The year difference is reduced by one if this year's birthday has not come yet. For
        // example, with a difference of 34, a birthday in month 5 on day 20 and today in month 5
        // on day 19, the months are equal, 20 > 19, and the result is 33.
        if (month > month_now) {
            age--;
        } else if (month == month_now) {//月相同
            if (day > day_now) {//日大于当前日

                age--;

            }
        }

        return age;
    }


    public static String DateToStr(Date date) {
        // Creates a new formatter on each call. It formats in the device's default time zone and
        // locale, with HH giving the 24-hour clock.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String str = format.format(date);

        return str;
    }

    /**
     * 存储是否使用过app
     *
     * @param context
     */
    public static void isUsedApp(Context context, boolean isusedapp) {

        // This overload, with a boolean argument, writes the flag. The one-argument overload below
        // reads it back, defaulting to false.
        SharedPreferences preferences = context.getSharedPreferences("isusedapp", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isusedapp", isusedapp);
        editor.commit();
    }


    /**
     * 是否使用过apk
     *
     * @param context
     * @return
     */
    public static boolean isUsedApp(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("isusedapp", Context.MODE_MULTI_PROCESS);
        boolean flag = preferences.getBoolean("isusedapp", false);
        return flag;
    }

    /**
     * 获取验证码yzm
     */
    public static String getyzm(Context context, String body, int YZMLENGTH) {

        String s = null;

        // Only a message that begins with AppAttrAPI.GETCODE is searched; for any other body the
        // method returns null.
        if (body.startsWith(AppAttrAPI.GETCODE)) {

            // Finds the first run of exactly YZMLENGTH letters or digits that has no letter or
            // digit directly before or after it. With length 6, the text "code 4821AB." yields
            // 4821AB, but a 7-character run is skipped. Chinese characters and punctuation count
            // as boundaries.
            Pattern p = Pattern.compile("(?<![a-zA-Z0-9])([a-zA-Z0-9]{" + YZMLENGTH + "})(?![a-zA-Z0-9])");
            Matcher m = p.matcher(body);

            if (m.find()) {

                // The lookarounds match no characters, so group 0 is the same as group 1. If no
                // run matches, s stays null.
                s = m.group(0);
            }
        }

        return s;
    }

    /**
     * 判断指定包名的程序是否已安装
     *
     * @param context
     * @return
     */
    public static boolean isAvilible(Context context, String packageName) {
        //获取packagemanager
        final PackageManager packageManager = context.getPackageManager();
        //获取所有已安装程序的包信息
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        //用于存储所有已安装程序的包名
        List<String> packageNames = new ArrayList<String>();
        //从pinfo中将包名字逐一取出，压入pName list中
        if (packageInfos != null) {
            // Collects every installed package name; the target is then found only by an exact,
            // case-sensitive match on the full name.
            for (int i = 0; i < packageInfos.size(); i++) {
                String packName = packageInfos.get(i).packageName;
                packageNames.add(packName);
            }
        }
        //判断packageNames中是否有目标程序的包名，有TRUE，没有FALSE
        return packageNames.contains(packageName);
    }


    /**
     * 获取极大值(type 1)或极小值(type 2)
     *
     * @param array
     * @return
     */
    public static long getOrderNum(Long[] array, int type) {
        // Both bounds start from the first element, so an empty array throws
        // ArrayIndexOutOfBoundsException, and a null element throws NullPointerException when it
        // is unboxed.
        long min = array[0];
        long max = array[0];

        long returnNum = 0;


        for (int i = 0; i < array.length; i++) {
            // The else-if never hides a value: a new maximum cannot also be a new minimum. For {5,
            // 2, 9}, max ends at 9 and min ends at 2.
            if (array[i] > max) {

                max = array[i];
            } else if (array[i] < min) {

                min = array[i];
            }
        }


        // Type 1 returns the maximum and type 2 the minimum; any other type returns 0.
        switch (type) {
            case 1:
                returnNum = max;
                break;
            case 2:
                returnNum = min;
                break;

        }

        return returnNum;
    }

    /**
     * 读取 meta-data 中的值
     */
    public static String getMetaValue(Context context, String metaKey) {
        Bundle metaData = null;
        String apiKey = null;
        // Returns null at once for a null context or key, as it does for a missing meta-data
        // block, a missing key or a failed lookup.
        if (context == null || metaKey == null) {
            return null;
        }
        try {
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            if (null != ai) {
                metaData = ai.metaData;
            }
            if (null != metaData) {
                // Bundle.getString returns null when the manifest value was parsed as a number or
                // boolean rather than text.
                apiKey = metaData.getString(metaKey);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The failure is only logged; the method then returns null.
            Log.e(TAG, "error " + e.getMessage());
        }
        return apiKey;
    }

    /**
     * 获取手机号
     *
     * @param context
     * @return
     */
    public static String getPhoneNumber(Context context) {
        TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Needs phone-state permission, or the platform throws SecurityException. The result may
        // be null or empty when the SIM holds no number.
        String phoneNumber = mTelephonyMgr.getLine1Number();
        if (!TextUtils.isEmpty(phoneNumber)) {
            phoneNumber = phoneNumber.replaceAll("[^0-9]", "");
            // Removes a leading 86 country code after stripping every non-digit. For example, "+86
            // 138 0000 0000" becomes 8613800000000 and then 13800000000.
            if (phoneNumber.startsWith("86"))
                phoneNumber = phoneNumber.substring(2, phoneNumber.length());
        }
        return phoneNumber;
    }

}
