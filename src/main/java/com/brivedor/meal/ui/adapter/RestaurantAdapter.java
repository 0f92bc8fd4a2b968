/*
 * Shows a String array as single-choice rows, each with a radio button and a background. The row
 * at selectedPosition is checked and tinted with bg1, and every other row is unchecked and white.
 * Both setters only store values, so the caller must call notifyDataSetChanged afterwards.
 */
package com.brivedor.meal.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brivedor.meal.R;

public class RestaurantAdapter extends BaseAdapter {

	private Context context;
	private String[] data;
	LayoutInflater inflater;

	/**
	 * Starts at 0, so the first row appears selected before any choice is made.
	 */
	private int selectedPosition = 0;
	private int temp = -1;

	public RestaurantAdapter(Context context, String[] data) {
		this.context = context;
		this.data = data;
		inflater = LayoutInflater.from(context);

	}
	
	/**
	 * The array must not be null, because getCount reads its length.
	 */
	public void setData(String[] data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.length;
	}

	@Override
	public Object getItem(int arg0) {
		return data[arg0];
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
		// Both the checked state and the background are set on every call, so a recycled row
		// cannot keep the previous row's highlight.
		if (this.selectedPosition == position) {
			viewHolder.img_selected.setChecked(true);
			viewHolder.ll.setBackgroundColor(context.getResources().getColor(
					R.color.bg1));
		} else {
			viewHolder.img_selected.setChecked(false);
			viewHolder.ll.setBackgroundColor(Color.WHITE);
		}
		viewHolder.textView.setText(data[position]);
		return convertView;
	}

	/**
	 * Takes the same index getView receives. A value outside 0..length-1 leaves no row selected.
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
