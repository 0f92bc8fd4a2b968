/*
 * Supplies one row per title string and highlights the row chosen by setSelection with the focus
 * text color and background; every other row gets the default pair. initMTAdapger must run before
 * any row is built, because getView inflates rows with the stored context and also reads the
 * colors and text size set there. Rows reuse a ViewHolder kept in the view tag, and the divider is
 * hidden only on the last row.
 */
package org.jallania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.jallania.viewswitching.R;

public class MyTitlesAdapter extends BaseAdapter {

	private List<String> titles = new ArrayList<String>();
	private Context mContext;
	private int size;
	private int focusBgColor;
	private int defaultBgColor;
	private int focusColor;
	private int defaultColor;
	/**
	 * This starts at 0, so the first row is highlighted until setSelection is called.
	 */
	private int itemId;

	public MyTitlesAdapter(List<String> ts) {
		titles = ts;
	}

	public void initMTAdapger(Context mContext, int defaultColor,
			int focusColor, int defaultBgColor, int focusBgColor, int size) {
		this.defaultColor = defaultColor;
		this.focusColor = focusColor;
		this.defaultBgColor = defaultBgColor;
		this.focusBgColor = focusBgColor;
		this.mContext = mContext;
		this.size = size;
	}

	@Override
	public int getCount() {
		return titles.size();
	}

	/**
	 * This only records the position. Rows already on screen keep their old colors until the list
	 * redraws them.
	 */
	public void setSelection(int position) {
		itemId = position;
	}

	@Override
	public Object getItem(int position) {
		return titles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup p) {
		ViewHolder holder;
		if (v == null) {
			v = LayoutInflater.from(mContext).inflate(
					R.layout.fragment_titleitem, null);
			holder = new ViewHolder();
			holder.textTitle = (TextView) v
					.findViewById(R.id.fragment_itemparent);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		holder.textTitle.setText(titles.get(position));
		holder.textTitle.setTextSize(size);
		if (position == itemId) {
			holder.textTitle.setTextColor(focusColor);
			// The background values go to setBackgroundResource, so focusBgColor and
			// defaultBgColor must be resource ids, not raw color ints.
			holder.textTitle.setBackgroundResource(focusBgColor);
		} else {
			holder.textTitle.setTextColor(defaultColor);
			holder.textTitle.setBackgroundResource(defaultBgColor);
		}
		// Both branches set the divider's visibility. A recycled view may arrive with its divider
		// still GONE from being the last row earlier.
		if (position == titles.size() - 1) {
			v.findViewById(R.id.fragment_itemdivider).setVisibility(
					View.GONE);
		} else {
			v.findViewById(R.id.fragment_itemdivider).setVisibility(
					View.VISIBLE);
		}
		return v;
	}

	class ViewHolder {
		TextView textTitle;
	}
}
