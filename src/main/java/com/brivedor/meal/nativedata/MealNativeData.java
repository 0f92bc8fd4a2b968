/*
 * Static helpers over several SharedPreferences files, each opened in MODE_MULTI_PROCESS. They
 * hold the meal codes, a wedding meal draft, a first-open flag, and meal types together with a
 * server time. Each getter falls back to an empty string, false or 0 when nothing is stored, and
 * each save uses commit, which writes before returning.
 */
package com.brivedor.meal.nativedata;

import android.content.Context;
import android.content.SharedPreferences;

public class MealNativeData {
    // 获取我的饭票
    public static String getMealCodesInfo(Context mActivity) {
        return mActivity.getSharedPreferences("myself_mealcodesinfo", mActivity.MODE_MULTI_PROCESS).getString("myself_mealcodes", "");
    }

    // 保存我的饭票
    public static void saveMealCodesInfo(Context mActivity,String mealcodes) {
        SharedPreferences preferences = mActivity.getSharedPreferences("myself_mealcodesinfo", mActivity.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("myself_mealcodes", mealcodes);
        editor.commit();
    }
    /**
     * 只清native数据
     * @param mActivity
     * @param name
     */
    public static void delNativeData(Context mActivity,String name) {
        // Removes every key in the named file, so passing req_mealtype drops both the types and
        // their time.
        SharedPreferences dataBase = mActivity.getSharedPreferences(name, mActivity.MODE_MULTI_PROCESS);
        dataBase.edit().clear().commit();
    }

    // 婚礼饭局编辑草稿(MealEditWedding的JSON)
    public static String getWeddingMealType(Context mActivity) {
        return mActivity.getSharedPreferences("wedding_mealtype", mActivity.MODE_MULTI_PROCESS).getString("wedding_mealtype", "");
    }

    public static void saveWeddingMealType(Context mActivity,String weddingMeal) {
        mActivity.getSharedPreferences("wedding_mealtype", mActivity.MODE_MULTI_PROCESS).edit().putString("wedding_mealtype", weddingMeal).commit();
    }

    // 是否已打开过婚礼饭局编辑(没打开过时先看介绍)
    public static boolean isFirst(Context mActivity) {
        // Returns false until the two-argument isFirst has stored a value.
        return mActivity.getSharedPreferences("wedding_isfirst", mActivity.MODE_MULTI_PROCESS).getBoolean("wedding_isfirst", false);
    }

    /**
     * Overload of isFirst that stores the flag instead of reading it.
     */
    public static void isFirst(Context mActivity,boolean opened) {
        mActivity.getSharedPreferences("wedding_isfirst", mActivity.MODE_MULTI_PROCESS).edit().putBoolean("wedding_isfirst", opened).commit();
    }

    // 饭局类型(REQMEALTYPES的items)及其服务器时间
    public static String getReqMealType(Context mActivity) {
        return mActivity.getSharedPreferences("req_mealtype", mActivity.MODE_MULTI_PROCESS).getString("req_mealtype", "");
    }

    public static long getReqMealTypeTime(Context mActivity) {
        return mActivity.getSharedPreferences("req_mealtype", mActivity.MODE_MULTI_PROCESS).getLong("req_mealtype_time", 0);
    }

    public static void saveReqMealType(Context mActivity,String mealTypes,long time) {
        // Types and time are written to the same file in one commit, so they are saved together.
        mActivity.getSharedPreferences("req_mealtype", mActivity.MODE_MULTI_PROCESS).edit().putString("req_mealtype", mealTypes).putLong("req_mealtype_time", time).commit();
    }
}
