/*
 * Backs a single-choice list of Industry names, where each row has a text label, a RadioButton and
 * a background that highlights the selected row. Two positions are tracked: selectedPosition, set
 * from outside through setSelectedPosition, and temp, updated whenever a row's button becomes
 * checked. getView applies temp first and selectedPosition second, so each row's final checked
 * state and highlight follow selectedPosition.
 */
package com.brivedor.meal.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brivedor.meal.R;
import com.brivedor.meal.api.Industry;

import java.util.List;

public class IndustryAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Industry> industry;
	private Context context;
	/**
	 * Defaults to 0, so the first row is highlighted until setSelectedPosition is called.
	 */
	private int selectedPosition;// 选中的位置
	/**
	 * -1 means no button has been checked yet.
	 */
	private int temp = -1;

	public IndustryAdapter(Context context, List<Industry> industry) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.industry = industry;
	}

	@Override
	public int getCount() {
		return industry.size();
	}

	@Override
	public Object getItem(int i) {
		return industry.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Positions double as item ids.
		return i;
	}

	@Override
	public View getView(final int position, View view, final ViewGroup viewgroup) {
		ViewHolder viewHolder;
		if (view == null) {
			view = inflater.inflate(R.layout.restaurant_select_item, null);
			viewHolder = new ViewHolder();
			viewHolder.ll = (LinearLayout) view.findViewById(R.id.ll_restaurant_select);
			viewHolder.textView = (TextView) view.findViewById(R.id.txt_restaurant_select);
			viewHolder.img_selected = (RadioButton) view.findViewById(R.id.app_listitem_selected);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// Remembers the checked row's position in temp and unchecks the previous row's button
		// by looking it up among the list's visible children.
		viewHolder.img_selected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					if (temp != -1 && temp != position && viewgroup instanceof AdapterView) {
						// 获取上一个被选择的RadioButton
						AdapterView<?> list = (AdapterView<?>) viewgroup;
						// Turns the adapter position into an index among visible children: temp 7
						// with first visible 5 gives child 2. An off-screen row yields null and is
						// skipped.
						View tempView = list.getChildAt(temp - list.getFirstVisiblePosition());
						if (tempView != null && tempView.getTag() instanceof ViewHolder){
							((ViewHolder) tempView.getTag()).img_selected.setChecked(false);
						}
					}
					temp = position;
				}
			}
		});

		// 若当前位置等于临时变量的值,则将此选项设为true
		if (position == temp) {
			// The listener installed above runs for these setChecked calls, so checking this row
			// sets temp to position. Installing it first keeps a recycled button's old listener,
			// with its stale position, from firing.
			viewHolder.img_selected.setChecked(true);
		} else {
			viewHolder.img_selected.setChecked(false);
		}
		// 如果当前的位置等于被选中的位置,改变背景色和RadioButton的状态
		if (selectedPosition == position) {
			// Overrides the check applied just above, so selectedPosition decides the final state.
			viewHolder.img_selected.setChecked(true);
			viewHolder.ll.setBackgroundColor(context.getResources().getColor(R.color.bg1));
		} else {
			viewHolder.img_selected.setChecked(false);
			viewHolder.ll.setBackgroundColor(Color.WHITE);
		}

		viewHolder.textView.setText(industry.get(position).name);

		return view;
	}

	/**
	 * Applies from the next getView on; callers must refresh the list to see it.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	private static class ViewHolder {
		TextView textView;
		RadioButton img_selected;
		LinearLayout ll;
	}

}
