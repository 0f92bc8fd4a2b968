/*
 * Serves a string-array resource to the wheel as a fixed list of items, and reports zero as the
 * maximum length.
 */
package com.brivedor.meal.ui.wheelview;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

/**
 * The simple Array wheel adapter
 */
public class ShiWheelAdapter implements WheelAdapter {

	private List<String> items_c;

	public ShiWheelAdapter(Context context, int ArrayId) {
		items_c = Arrays.asList(context.getResources().getStringArray(ArrayId));
	}

	@Override
	public int getItemsCount() {
		return items_c == null ? 0 : items_c.size();
	}

	@Override
	public String getItem(int index) {
		// An index past the end is clamped to the last item, so index 9 on 5 items returns item 4.
		final int realIndex = (index >= items_c.size()) ? items_c.size() - 1
				: index;
		return items_c.get(realIndex);
	}

	@Override
	public int getMaximumLength() {
		return 0;
	}

}
