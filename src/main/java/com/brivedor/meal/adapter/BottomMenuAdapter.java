/*
 * Supplies one image cell per drawable id in the array given to the constructor, for a bottom menu
 * bar. Callers store the chosen index with setItemPosition and two badge flags with
 * setNoticeRedFlag, and the next getView pass reads them to mark that cell selected and to show or
 * hide the badge on index 2. Each image's clicks go to the hosting context, which getView casts to
 * MainActivity, and the image carries its index in its tag.
 */
package com.brivedor.meal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brivedor.meal.R;
import com.brivedor.meal.activity.MainActivity;

/***
 * 底部菜单
 */
public class BottomMenuAdapter extends BaseAdapter {
	private int[] meun_sources;
	private Context context;
	/**
	 * Starts at 0, so the first cell is marked selected until setItemPosition is called.
	 */
	int selecte_position;
	boolean hxNoticeRedFlag ;
	boolean SecNoticeRedFlag;
	ViewHolder holder=null;
	
	public BottomMenuAdapter(Context cxt, int[] meun_sources) {
		this.context = cxt;
		this.meun_sources = meun_sources;

	}

	@Override
	public int getCount() {
		return meun_sources.length;
	}

	@Override
	public Object getItem(int position) {
		return meun_sources[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		if(view==null){
			view = LayoutInflater.from(context).inflate(R.layout.bottom_menuitem, null);
			holder=new ViewHolder();
			holder.bottom_meunitem = (ImageView) view.findViewById(R.id.bottom_menuitemimg);
			holder.noticered = (ImageView) view.findViewById(R.id.bottom_msgnotice);
			view.setTag(holder);
		}else{
			holder=(ViewHolder) view.getTag();
		}
		holder.bottom_meunitem.setImageResource((Integer) getItem(position));
		// The cast throws ClassCastException unless the adapter was built with a MainActivity; the
		// listener can read the cell index from the tag set on the next line.
		holder.bottom_meunitem.setOnClickListener((MainActivity) context);
		holder.bottom_meunitem.setTag(position);
		
		if(selecte_position==position){
			holder.bottom_meunitem.setSelected(true);
		}else{
			holder.bottom_meunitem.setSelected(false);
		}
		// Only position 2 can show the badge, and either flag being true is enough; both branches
		// run because cells are reused.
		if((hxNoticeRedFlag||SecNoticeRedFlag)&&position==2){
			holder.noticered.setVisibility(View.VISIBLE);
		}else{
			holder.noticered.setVisibility(View.GONE);
		}
		
		return view;
	}
	
	
	/**
	 * Only stores the index; the selection shows once the list rebinds its views, for example
	 * after notifyDataSetChanged.
	 */
	public void setItemPosition(int select_position) {
		this.selecte_position = select_position;
	}
	
	public void setNoticeRedFlag(boolean hxNoticeRedFlag,boolean SecNoticeRedFlag){
		this.hxNoticeRedFlag=hxNoticeRedFlag;
		this.SecNoticeRedFlag=SecNoticeRedFlag;
	}
	
	private class ViewHolder{
		ImageView bottom_meunitem;
		ImageView noticered;
	}

}
