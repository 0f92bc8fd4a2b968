/*
 * Feeds a grid of city entries, each a map holding a drawable id under "icon" and a string under
 * "name". setData must be called before the grid asks for getCount, since the list field starts
 * out null. The last entry's name is drawn in a fixed color, and every other entry keeps the text
 * color the label had when first inflated.
 */
package com.brivedor.meal.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivedor.meal.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 城市列表-热门城市适配器
 *
 */
public class CityHotAdapter extends BaseAdapter {

	List<Map<String, Object>> listems;
	private Context context;
	ViewHolder holder=null;

	public CityHotAdapter(Context cxt) {
		this.context = cxt;
	}

	@Override
	public int getCount() {
		return listems.size();
	}

	@Override
	public Object getItem(int position) {
		return listems.get(position);
	}
	
	public void setData(List<Map<String, Object>> listems){
		this.listems=listems;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		// Requires the caller to pass HashMap instances; any other Map type throws
		// ClassCastException here.
		HashMap<String, Object> listItem = (HashMap<String, Object>) getItem(position);
		if(view==null){
			view = LayoutInflater.from(context).inflate(R.layout.griddata_choose_bigitem, null);
			holder=new ViewHolder();
			holder.smallbig_icon = (ImageView) view.findViewById(R.id.cityschoose_hot_icon);
			holder.menuname = (TextView) view.findViewById(R.id.cityschoose_hot_name);
			// Saved once per inflated view so a recycled view that last showed the final entry can
			// get its original color back.
			holder.defaultColor = holder.menuname.getCurrentTextColor();
			view.setTag(holder);
		}else{
			holder=(ViewHolder) view.getTag();
		}
		// Both branches set the color because views are reused: with 9 entries, position 8 gets
		// the fixed color, and that same view reused for position 3 is reset.
		if(position==listems.size()-1){
			holder.menuname.setTextColor(Color.parseColor("#b7b7b7"));
		}else{
			holder.menuname.setTextColor(holder.defaultColor);
		}
		holder.smallbig_icon.setImageResource((Integer) listItem.get("icon"));
		holder.menuname.setText((String) listItem.get("name"));
		return view;
	}

	private class ViewHolder{
		ImageView smallbig_icon;	//小的图标
		TextView menuname;//名称
		int defaultColor;
	}
}
