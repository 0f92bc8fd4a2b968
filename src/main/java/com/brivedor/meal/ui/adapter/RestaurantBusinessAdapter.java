/*
 * Shows a JSONArray of business entries as single-choice rows, with an extra leading row for the
 * whole set. The constructor copies the array into a String list through toList, and every later
 * lookup reads that list with indexes shifted by one. Selection styling works like the restaurant
 * list: the selected row is checked and tinted with bg1, and the others are white.
 */
package com.brivedor.meal.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brivedor.meal.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class RestaurantBusinessAdapter extends BaseAdapter {

	private Context context;
	public JSONArray business;
	LayoutInflater inflater;

	private int selectedPosition = 0;
	private int temp = -1;

	private List<String> businesses;

	public RestaurantBusinessAdapter(Context context, JSONArray business) {
		this.context = context;
		this.business = business;
		toList(business);
		inflater = LayoutInflater.from(context);

	}

	/**
	 * Converts each element with toString, so numbers and nested JSON become their text.
	 * Reassigning the public business field does not rebuild this list; toList must be called
	 * again.
	 */
	public void toList(JSONArray business) {
		List<String> businesses = new ArrayList<String>();
		for (int i = 0; i < business.length(); i++) {
			businesses.add(business.opt(i).toString());
		}

		this.businesses = businesses;
	}

	@Override
	public int getCount() {
		// The extra row is at position 0. For example, ["A","B"] gives a count of 3, and position
		// 2 maps to "B".
		return businesses.size() + 1;
	}

	@Override
	public Object getItem(int arg0) {

		// Position 0 returns a fixed string rather than a JSON entry, and higher positions are
		// shifted down by one.
		return arg0 < 1 ? "全部商圈" : businesses.get(arg0 - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.restaurant_select_item,
					null);
			viewHolder = new ViewHolder();
			viewHolder.ll = (LinearLayout) convertView
					.findViewById(R.id.ll_restaurant_select);
			viewHolder.textView = (TextView) convertView
					.findViewById(R.id.txt_restaurant_select);
			viewHolder.img_selected = (RadioButton) convertView
					.findViewById(R.id.app_listitem_selected);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.img_selected.setVisibility(View.VISIBLE);

		// Position 0, the leading row, is selected by default.
		if (this.selectedPosition == position) {
			viewHolder.img_selected.setChecked(true);
			viewHolder.ll.setBackgroundColor(context.getResources().getColor(
					R.color.bg1));
		} else {
			viewHolder.img_selected.setChecked(false);
			viewHolder.ll.setBackgroundColor(context.getResources().getColor(R.color.white));
		}
		
		// The leading row draws its own fixed label, while the other rows show business entries at
		// position minus one.
		if (position < 1) {
			viewHolder.textView.setText("全部");
		} else {
			viewHolder.textView.setText(businesses.get(position - 1));
		}
		return convertView;
	}

	/**
	 * Uses list positions that include the leading row, so entry i of the JSON array is position i
	 * + 1.
	 */
	public void setSelectedPosition(int selectedPosition) {

		this.selectedPosition = selectedPosition;
	}

	private static class ViewHolder {
		RadioButton img_selected;
		TextView textView;
		LinearLayout ll;
	}

}
