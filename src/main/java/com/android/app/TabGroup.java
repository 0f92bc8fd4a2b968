package com.android.app;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.view.Window;

import java.util.ArrayList;

/**
 * 标签页中的一组界面: 子界面一层层打开, 返回时回到上一层. 子界面的结果 (setResult) 交给上一层 (ITabGroupChild)
 */
public class TabGroup extends ActivityGroup {

	private final ArrayList<String> mIds = new ArrayList<String>();

	/** 在本组内打开一层子界面 */
	public void startChildActivity(String id, Intent intent) {
		Window window = getLocalActivityManager().startActivity(id, intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		mIds.remove(id);
		mIds.add(id);
		setContentView(window.getDecorView());
	}

	/** 当前是否是第一层 */
	public boolean isCurentFirst() {
		return mIds.size() <= 1;
	}

	/** 子界面关闭时回到上一层 */
	@Override
	public void finishFromChild(Activity child) {
		if (isCurentFirst()) {
			finish();
			return;
		}
		String id = mIds.remove(mIds.size() - 1);
		getLocalActivityManager().destroyActivity(id, true);
		String last = mIds.get(mIds.size() - 1);
		setContentView(getLocalActivityManager().getActivity(last).getWindow().getDecorView());
	}

	/**
	 * child在TabGroup中时把结果交给它的上一层 (实现 ITabGroupChild 时), 否则就是 child.setResult
	 */
	public static void setResult(Activity child, int resultCode, Intent data) {
		Activity parent = child.getParent();
		if (!(parent instanceof TabGroup)) {
			child.setResult(resultCode, data);
			return;
		}
		TabGroup group = (TabGroup) parent;
		if (group.mIds.size() > 1) {
			Activity previous = group.getLocalActivityManager().getActivity(group.mIds.get(group.mIds.size() - 2));
			if (previous instanceof ITabGroupChild) {
				((ITabGroupChild) previous).onActivityResult(0, resultCode, data);
			}
		}
	}
}
