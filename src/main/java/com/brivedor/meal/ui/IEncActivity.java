package com.brivedor.meal.ui;

import android.view.View;

import com.brivedor.meal.app.MealApplication;
import com.selnotro.cache.CacheManager;
import com.selnotro.cache.CacheParams;

/**
 * 旧版界面的公共接口 (RootActivity 实现): 临时数据、出错信息和出错后重新加载
 */
public interface IEncActivity extends View.OnClickListener {

	MealApplication getAppliction();

	<T> T getTempData(String key, boolean remove);

	void addTempData(String key, Object data);

	/** 记下出错信息, 出错对话框 (10001) 显示它 */
	void errorData(com.brivedor.meal.api.Error error);

	/** 记下最近一次加载, 出错对话框的"重试"按它重新加载 */
	void notifyReloadByErrDlg(int id, CacheParams params, CacheManager.Callback callback);

	void showDialog(int id);
}
