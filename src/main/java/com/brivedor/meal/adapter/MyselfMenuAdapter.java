/*
 * Feeds a menu grid from a list of maps, where each row takes a drawable resource id under "icon"
 * and a label under "name", and shows a red notice badge on two fixed cells. Callers supply the
 * list with setData and toggle the badges through the two flag setters. getView reads the flags on
 * every bind, so a changed flag appears once the grid rebinds those cells.
 */
package com.brivedor.meal.adapter;

import android.content.Context;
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

public class MyselfMenuAdapter extends  BaseAdapter{

	private Context context;
	List<Map<String, Object>> listems;
	ViewHolder holder = null;
	// 消息提示标识
	boolean SecNoticeRedFlag;
	boolean hxNoticeRedFlag;
	int secPosition;
	int hxPosition;
	public MyselfMenuAdapter(Context context) {
		super();
		this.context = context;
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
		this.listems = listems;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast requires every item to be a HashMap; any other Map implementation throws
		// ClassCastException here.
		HashMap<String, Object> listItem = (HashMap<String, Object>) getItem(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.griddata_chooseitem_smallbig, null);
			holder = new ViewHolder();
			holder.smallbig_icon = (ImageView) convertView.findViewById(R.id.griddata_chooseitem_smallbig_icon);
			holder.noticered = (TextView) convertView.findViewById(R.id.maincontent_mealnotices_notice);
			holder.menuname = (TextView) convertView.findViewById(R.id.griddata_chooseitem_smallbig_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		//消息提示是的样式
		// 判断红色提示左上角的条件
		
		if(SecNoticeRedFlag && position == 2|| hxNoticeRedFlag && position == 1 )
			holder.noticered.setVisibility(View.VISIBLE);
		else
			holder.noticered.setVisibility(View.GONE);
		
		// The unboxing throws NullPointerException if a map has no "icon" entry.
		holder.smallbig_icon.setImageResource((Integer)listItem.get("icon"));
		holder.menuname.setText((String)listItem.get("name"));
		return convertView;
	}
	private class ViewHolder
	{
		ImageView smallbig_icon;
		TextView  noticered;
		TextView menuname;
	}
	
	/**
	 * In getView, SecNoticeRedFlag shows the badge at position 2, and hxNoticeRedFlag shows it at
	 * position 1.
	 */
	public void setSecretaryRedFlag(int position,boolean SecNoticeRedFlag){
		this.SecNoticeRedFlag = SecNoticeRedFlag;
		this.secPosition = position;
	}
	public void setHxNoticeRedFlag(int position,boolean hxNoticeRedFlag){
		this.hxNoticeRedFlag = hxNoticeRedFlag;
		this.hxPosition = position;
	}
}
