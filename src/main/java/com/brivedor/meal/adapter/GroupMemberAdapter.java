/*
 * Shows group members in the grid cell layout, each taken from a map whose "name" and "icon"
 * values become the label text and an image URL. updateListView swaps in a whole new list and
 * redraws. The constructor sets the shared avatar display options that each bind uses.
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
import com.brivedor.meal.app.MealApplication;
import com.brivedor.meal.utils.ImageUtils;

import java.util.List;
import java.util.Map;

/**
 * 群列表成员适配器
 */
public class GroupMemberAdapter extends BaseAdapter {
	private List<Map<String, Object>> mListems;
	private Context mContext;

	public GroupMemberAdapter(Context cxt,  List<Map<String, Object>> listems) {
		this.mContext = cxt;
		this.mListems = listems;
		// Puts the default user drawable into the application's display options, which getView
		// reads when loading each icon.
		MealApplication.getInstance().initDisplayOptions(
				R.drawable.imageloader_default_user_c,
				R.drawable.imageloader_default_user_c, 360);
	}

	public void updateListView(List<Map<String, Object>> listems) {
		this.mListems = listems;
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.mListems.size();
	}

	public Object getItem(int position) {
		return mListems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		Map<String, Object> listItem = mListems.get(position);
		ViewHolder viewHolder = null;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.griddata_choose_bigitem, null);
			viewHolder.friendHeader = (ImageView) view
					.findViewById(R.id.cityschoose_hot_icon);
			viewHolder.friendName = (TextView) view
					.findViewById(R.id.cityschoose_hot_name);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		
		// Concatenating with "" turns any value into text; a missing key shows as "null".
		viewHolder.friendName.setText(listItem.get("name") + "");
		
		// The image is requested on every bind with no check against what the view already shows,
		// so recycled cells start loading again each time.
		MealApplication.getInstance().getImageLoader()
				.displayImage(listItem.get("icon") + "", viewHolder.friendHeader,
						MealApplication.getInstance().getDisplayOptions(), new ImageUtils(mContext).imageLoadingListener);
		
		return view;
	}

	/****
	 * ViewHolder 界面元素
	 */
	private class ViewHolder {
		ImageView friendHeader;
		TextView friendName;
	}

}
