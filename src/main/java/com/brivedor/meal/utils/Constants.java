package com.brivedor.meal.utils;

import com.brivedor.yflib.utils.YFLibUtils;

/**
 * 新版界面共用的常量
 */
public interface Constants {

	int TITLE_COLOR = YFLibUtils.TITLE_COLOR; //标题颜色值

}
