package com.brivedor.meal.utils;

import android.content.Context;
import android.text.TextUtils;

import com.brivedor.meal.bean.MealCode;
import com.brivedor.meal.nativedata.MealNativeData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地缓存的我的约饭券(存于 MealNativeData 的 myself_mealcodesinfo)
 */
public class NativeDataApi {

	/** 缓存的约饭券，没有时为空列表 */
	public static List<MealCode> getMealCodesInfo(Context context) {
		String json = MealNativeData.getMealCodesInfo(context);
		List<MealCode> mealCodes = null;
		if (!TextUtils.isEmpty(json)) {
			mealCodes = new Gson().fromJson(json, new TypeToken<List<MealCode>>() {}.getType());
		}
		return mealCodes == null ? new ArrayList<MealCode>() : mealCodes;
	}

	/** 在缓存末尾加一张约饭券 */
	public static void addMealCodeInfo(Context context, MealCode mealCode) {
		List<MealCode> mealCodes = getMealCodesInfo(context);
		mealCodes.add(mealCode);
		MealNativeData.saveMealCodesInfo(context, new Gson().toJson(mealCodes));
	}
}
