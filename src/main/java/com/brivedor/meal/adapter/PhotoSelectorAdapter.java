/*
 * Supplies square PhotoItem cells for a three-column photo grid, using the context and models list
 * kept by MBaseAdapter. The public constructor sizes the cells before any getView call, because
 * new items take itemLayoutParams. In header mode, set through setIsHeader, checkboxes are hidden
 * and tapping a photo opens ClipPictureActivity for cropping. Otherwise, selection goes through
 * the PhotoItem checked listener.
 */
package com.brivedor.meal.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.brivedor.meal.activity.ClipPictureActivity;
import com.brivedor.meal.bean.PhotoModel;
import com.brivedor.meal.view.PhotoItem;

import java.util.ArrayList;

public class PhotoSelectorAdapter extends MBaseAdapter<PhotoModel>{
	private int horizentalNum = 3;
	private AbsListView.LayoutParams itemLayoutParams;
	
	boolean mIsHander ;
	private int itemWidth;
	private Activity mActivity;
	private PhotoItem.onPhotoItemCheckedListener listener;
	
	private PhotoSelectorAdapter(Activity act, ArrayList<PhotoModel> models) {
		super(act, models);
		mActivity  = act;
	}
	
	public PhotoSelectorAdapter(Activity act, ArrayList<PhotoModel> models, int width,
			PhotoItem.onPhotoItemCheckedListener listener_, View.OnClickListener cliskListener) {
		this(act, models);
		setItemWidth(width);
		listener = listener_;
		mActivity  = act;
	}
	
	public void setItemWidth(int width) {
		// The gaps between columns, 2 units each, are subtracted and the rest is split evenly. For
		// example, a width of 720 gives (720 - 2*2) / 3 = 238, with integer division dropping the
		// remainder.
		itemWidth = (width - (horizentalNum - 1) * 2) / horizentalNum;
		itemLayoutParams = new AbsListView.LayoutParams(itemWidth, itemWidth);
	}
	
	public void setIsHeader (boolean isHeader){
		this.mIsHander  = isHeader;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PhotoItem item;
		// Only a PhotoItem is reused, so any other recycled view is replaced by a new item.
		if (convertView != null && convertView instanceof PhotoItem) {
			item = (PhotoItem)convertView;
		} else {
			item = new PhotoItem(context, listener);
			item.setLayoutParams(itemLayoutParams);
			
			convertView = item;
		}
		item.setImageDrawable(models.get(position));
		item.setSelected(models.get(position).isChecked());
		if (mIsHander) {
			item.cbPhoto.setVisibility(View.GONE);
			item.setOnClickListener (headerCropClick);
			// The original path goes into the tag, where headerCropClick reads it back.
			item.setTag(models.get(position).getOriginalPath());
		}else {
			item.cbPhoto.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}
	
	private View.OnClickListener headerCropClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String sorPath  = (String) v.getTag();
			Log.i("sorPath", "sorPath:"+sorPath);
			Intent toClip = new Intent (mActivity, ClipPictureActivity.class);
			Bundle bundle = new Bundle ();
			bundle.putString("sor", sorPath);
			toClip.putExtras(bundle);
			// The path travels under the key "sor", and the result comes back to mActivity under
			// request code 10005.
			mActivity.startActivityForResult(toClip, 10005);
		}
	};
}
