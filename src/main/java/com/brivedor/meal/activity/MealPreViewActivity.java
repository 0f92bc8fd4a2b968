package com.brivedor.meal.activity;

/**
 * 饭局预览（MealThemeActivity 的 "mealContents" + "editTitle"），即 NormaoMealPreViewActivity 的 mealtype 0 流程
 */
public class MealPreViewActivity extends NormaoMealPreViewActivity {
}
