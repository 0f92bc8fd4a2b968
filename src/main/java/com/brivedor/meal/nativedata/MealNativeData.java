package com.brivedor.meal.nativedata;

import android.content.Context;
import android.content.SharedPreferences;

public class MealNativeData {
    // 获取我的饭票
    public static String getMealCodesInfo(Context mActivity) {
        // Returns "" if nothing is stored; the file is "myself_mealcodesinfo" but the key is
        // "myself_mealcodes".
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
        // Clears every key in the named file, not one entry.
        SharedPreferences dataBase = mActivity.getSharedPreferences(name, mActivity.MODE_MULTI_PROCESS);
        dataBase.edit().clear().commit();
    }
}
