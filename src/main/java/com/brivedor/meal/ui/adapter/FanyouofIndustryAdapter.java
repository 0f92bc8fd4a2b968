/*
 * Renders Fanyou items for an industry listing with avatar, name, industry text plus a
 * one-character badge, distance and time, and an invite button. getView reuses rows through a
 * ViewHolder and stores the current holder in the viewHolder field. setInvateState then styles
 * that row's invite button from the item's invite_state. Invite clicks go to the hosting context
 * as a View.OnClickListener, with the row position in the button's tag, and setClickposition lets
 * the host write back a new invite state before the list redraws.
 */
package com.brivedor.meal.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivedor.meal.Constants;
import com.brivedor.meal.R;
import com.brivedor.meal.api.Fanyou;
import com.brivedor.meal.utility.Utils;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.DecimalFormat;

public class FanyouofIndustryAdapter<AbsApiData> extends BasicArrayAdapter<AbsApiData> implements
		Constants {
	private static final String TAG = "FanyouofIndustryAdapter";
	public static final DecimalFormat df = new DecimalFormat("0.00");

	private DisplayImageOptions userOptions;
	private ImageLoader mImageLoader;
	private Context appContext;
	private DisplayImageOptions visitorOptions;
	private DisplayImageOptions foodOptions;
	LayoutInflater inflater;
	
	public FanyouofIndustryAdapter(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
		initDisplayOptions(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final String id = ((Fanyou) getItem(position)).id;
		if (convertView == null) {
			// Assigns the shared viewHolder field rather than a local, because setInvateState
			// reads that field at the end of this call.
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.fanyou_industry_list_item, null);

			viewHolder.icon = (ImageView) convertView.findViewById(R.id.fanyou_lv_item_icon);
			viewHolder.name = (TextView) convertView.findViewById(R.id.fanyou_lv_item_name);
			viewHolder.want = (TextView) convertView.findViewById(R.id.fanyou_lv_item_evaluation);
			viewHolder.distance = (TextView) convertView.findViewById(R.id.fanyou_item_distance);
			viewHolder.yaoyue = (TextView) convertView.findViewById(R.id.fanyou_item_yaoyue);
			viewHolder.industryMark = (TextView)convertView.findViewById(R.id.fanyou_lv_item_industry_mark);

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// mContext must implement View.OnClickListener, or this cast throws as soon as a row is
		// bound.
		viewHolder.yaoyue.setOnClickListener((View.OnClickListener)mContext);
		viewHolder.icon.setOnClickListener(mClickListener);
		viewHolder.yaoyue.setTag(position);
		viewHolder.name.setText(((Fanyou) getItem(position)).name);
		mImageLoader.displayImage(
				((Fanyou) getItem(position)).img, viewHolder.icon, userOptions);
		// The user id kept in this tag is what mClickListener passes to Utils.enterUserView.
		viewHolder.icon.setTag(((Fanyou) getItem(position)).id);
		viewHolder.want.setText(((Fanyou) getItem(position)).industry);

		// Formats distance to two decimals, so "0.5" becomes "0.50km | " followed by exp_time.
		viewHolder.distance
				.setText(df.format(Double.valueOf(((Fanyou) getItem(position)).distance))
						+ "km" + " | " + ((Fanyou) getItem(position)).exp_time);
		
		// Takes the first character of industry, so industry must be non-null and non-empty here,
		// or substring throws.
		viewHolder.industryMark.setText(((Fanyou) getItem(position)).industry.substring(0, 1));
		
		Fanyou item = (Fanyou) getItem(position);
		// Static field on Fanyou, overwritten by each bind, so it holds the last position bound.
		Fanyou.item_position = position;
		// Must come after the holder is assigned above, because it styles the row just bound.
		setInvateState((Fanyou) getItem(position));
		return convertView;
	}

	/**
	 * Same write-back as in FanyouAdapter: setClickposition(0, 0) returns item 0 to invite_state
	 * "0", shown as the invite action once the list is refreshed.
	 */
	public void setClickposition(int position, int clickposition) {
		Fanyou fanyou = (Fanyou)mObjects.get(position);
		fanyou.click_position = clickposition;
		fanyou.invite_state = new StringBuilder().append(clickposition).toString();
		mObjects.set(position, (AbsApiData) fanyou);
	}

	
	/**
	 * Styles the invite button through the viewHolder field, so it only applies to the item
	 * getView is binding at that moment. "0" gives the invite look and "1" the invited look, and
	 * click_position is synced to match.
	 */
	private void setInvateState(Fanyou fanyou) {
		Log.i(TAG, "invite_state:" + fanyou.invite_state);
		String invate_state = fanyou.invite_state;
		if ("0".equals(invate_state)) {
			fanyou.click_position = 0;
			viewHolder.yaoyue
					.setBackgroundResource(R.drawable.rounded_bg_mycontacks_yaoyue);
			viewHolder.yaoyue.setText("邀约");
			viewHolder.yaoyue.setTextSize(14);
		} else if ("1".equals(invate_state)) {
			fanyou.click_position = 1;
			viewHolder.yaoyue
					.setBackgroundResource(R.drawable.rounded_bg_mycontacks_invated);
			viewHolder.yaoyue.setText("已邀约");
			viewHolder.yaoyue.setTextSize(13);
		}

	}

	private static class ViewHolder {
		public TextView name;
		public ImageView icon;
		public TextView want;
		public TextView distance;
		public TextView yaoyue;
		public TextView industryMark;
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.fanyou_lv_item_icon:
				// Stores "0" through Utils.saveMealInvateAgreeId, then opens the profile whose id
				// was put in the avatar's tag.
				Utils.saveMealInvateAgreeId(mContext, "0");
				String uid = (String) v.getTag();
				Utils.enterUserView(mContext, uid);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Holds the holder of the row currently inside getView; it is overwritten on each bind.
	 */
	ViewHolder viewHolder = null;
	
	private void initDisplayOptions(final Context context) {
		 // Avatars use default_user while loading and on failure, memory and disk caching, EXIF
		 // orientation and a 360-pixel corner radius.
		 userOptions = new DisplayImageOptions.Builder()
         .showImageOnLoading(R.drawable.default_user)
         .showImageOnFail(R.drawable.default_user)
         .cacheInMemory(true)
         .cacheOnDisc(true)
         .considerExifParams(true)
         .displayer(new RoundedBitmapDisplayer(360))
         .build();
 // Sets a 2 MB LRU memory cache, a 50 MB disk cache and four threads on the process-wide
 // ImageLoader singleton.
 ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)
         .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
         .writeDebugLogs()
         .discCacheSize(50 * 1024 * 1024)
         .threadPoolSize(4)
         .build();
 mImageLoader = ImageLoader.getInstance();
 mImageLoader.init(config);
	}
	
}
