package com.brivedor.meal.manager.handle;

import android.app.Activity;

import com.brivedor.meal.service.PickerTimeService;

/**
 * 日期时间选择弹窗（同 service/PickerTimeService，含 DialogClickListener 和 getOneMonthDate(int)）
 */
public class PickerTimeHandler extends PickerTimeService {

	public PickerTimeHandler(Activity activity) {
		super(activity);
	}
}
