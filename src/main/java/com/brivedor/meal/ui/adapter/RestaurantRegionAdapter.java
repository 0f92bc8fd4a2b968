/*
 * Backs a single-choice list of regions. Each row shows a region's district name next to a radio
 * button. The row at selectedPosition is checked and tinted with the bg1 color, and every other
 * row is unchecked on white. getView reads selectedPosition each time it binds a row, so
 * setSelectedPosition moves the highlight on the next redraw.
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
import com.brivedor.meal.api.Region;

import java.util.List;

public class RestaurantRegionAdapter extends BaseAdapter {
	
	LayoutInflater inflater;
	private List<Region> regions;
	private Context context;
	/**
	 * Index of the highlighted row. It starts at 0, so the first region shows as selected before
	 * any call to setSelectedPosition.
	 */
	private int selectedPosition = 0;  

	public RestaurantRegionAdapter(Context mContext, List<Region> regions) {
		this.context = mContext;
		this.regions = regions;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return regions.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the region's neighborhoods rather than the Region itself; getItemName gives the
		// district name for the same position.
		return regions.get(position).neighborhoods;
	}

	public Object getItemName(int position) {
		return regions.get(position).district_name;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A row is inflated only when no recycled view is offered. Its three child views are
		// cached in a ViewHolder tag, so recycled rows skip the findViewById lookups.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.restaurant_select_item,null);
			viewHolder = new ViewHolder();
			viewHolder.ll = (LinearLayout)convertView.findViewById(R.id.ll_restaurant_select);
			viewHolder.textView = (TextView) convertView.findViewById(R.id.txt_restaurant_select);
			viewHolder.img_selected = (RadioButton) convertView.findViewById(R.id.app_listitem_selected);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Both branches set the checked state and the background, because a recycled row may still
		// carry another row's highlight.
		if (selectedPosition == position) {  
			viewHolder.img_selected.setChecked(true);
			viewHolder.ll.setBackgroundColor(context.getResources().getColor(R.color.bg1));
        } else {  
        	viewHolder.img_selected.setChecked(false);
        	viewHolder.ll.setBackgroundColor(Color.WHITE);
        }  
		viewHolder.textView.setText(regions.get(position).district_name);
		
		return convertView;
	}

	private static class ViewHolder {
		TextView textView;
		RadioButton img_selected;
		LinearLayout ll;
	}
	
	public void setSelectedPosition(int position) {  
        selectedPosition = position;  
       
    }  
}
