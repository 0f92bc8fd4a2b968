package com.brivedor.meal.manager.handle;

import android.app.Activity;
import android.content.Context;

import com.brivedor.meal.event.ObtainLocationEvent;

/**
 * 获取定位信息（同 event/ObtainLocationEvent，含 SaveLocationListener、startLocate(boolean) 和 locationStartBean）
 */
public class ObtainLocationHandler extends ObtainLocationEvent {

	public ObtainLocationHandler(Context context, Activity activity, SaveLocationListener saveLocationListener) {
		super(context, activity, saveLocationListener);
	}
}
