/*
 * Binds SearchUser search results into list rows with avatar, name, position and company, a
 * one-character industry badge, and a follow toggle. getView reuses rows through a ViewHolder kept
 * in the view tag and loads avatars with the loader that initDisplayOptions configures. Each bind
 * wires three click paths: follow, unfollow and opening the user's profile. A follow click calls
 * into the hosting ContactsSearchActivity, flips the item's follow flag in place, and calls
 * notifyDataSetChanged so the row redraws with the other label.
 */
package com.brivedor.meal.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivedor.meal.Constants;
import com.brivedor.meal.R;
import com.brivedor.meal.api.SearchUser;
import com.brivedor.meal.ui.ContactsSearchActivity;
import com.brivedor.meal.utility.Utils;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ContactsSearchAdapter<AbsApiData> extends BasicArrayAdapter<AbsApiData> implements
		Constants {
	private static final String TAG = "ContactsSearchAdapter";
	public static final DecimalFormat df = new DecimalFormat("0.00");

	private ImageLoader mImageLoader;
	private DisplayImageOptions userOptions;
    LayoutInflater inflater;
	
	public ContactsSearchAdapter(final Context context,
			ArrayList<AbsApiData> objects) {
		super(context);
		setmObjects(objects);
		inflater = LayoutInflater.from(context);
		// Must run in the constructor, because getView uses mImageLoader and userOptions on every
		// call.
		initDisplayOptions(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final String id = ((SearchUser) getItem(position)).id;
		ViewHolder viewHolder;
		// A null convertView means there is no recycled row, so the layout is inflated and its
		// children cached in a ViewHolder. Otherwise the cached holder is reused, and every field
		// below is rebound.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.contacts_search_list_item,
					null);

			viewHolder.icon = (ImageView) convertView.findViewById(R.id.contacts_search_lv_item_icon);
			viewHolder.name = (TextView) convertView.findViewById(R.id.contacts_search__lv_item_name);
			viewHolder.position = (TextView) convertView.findViewById(R.id.contacts_search_lv_item_position);
			viewHolder.guanzhu = (TextView) convertView.findViewById(R.id.contacts_search_lv_item_guanzhu);
			viewHolder.industryMark = (TextView)convertView.findViewById(R.id.contacts_search_lv_item_industry_mark);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.name.setText(((SearchUser) getItem(position)).name);
		mImageLoader.displayImage(
				((SearchUser) getItem(position)).imgsrc, viewHolder.icon,
				userOptions);
		// Shows the first character of industry as a badge. INVISIBLE rather than GONE keeps the
		// badge's space in the layout when there is no industry.
		if(!TextUtils.isEmpty(((SearchUser) getItem(position)).industry)){
			viewHolder.industryMark.setVisibility(View.VISIBLE);
			viewHolder.industryMark.setText(((SearchUser) getItem(position)).industry.substring(0, 1));
		}else{
			viewHolder.industryMark.setVisibility(View.INVISIBLE);
		}
		viewHolder.position.setText(((SearchUser) getItem(position)).position + " " + ((SearchUser) getItem(position)).company);
		
		
		
		// follow 0 renders the follow action and 1 the followed state. Each case installs its own
		// listener, replacing the one a recycled row carried.
		switch(((SearchUser) getItem(position)).follow){
		case 0:
			 viewHolder.guanzhu.setText("关注");
			 viewHolder.guanzhu.setTextSize(14);
			 // mContext must be a ContactsSearchActivity, or the cast throws on click. After
			 // guanzhu returns, follow is set to 1, and notifyDataSetChanged re-runs getView so
			 // this row moves to case 1.
			 viewHolder.guanzhu.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						  //关注的函数
						((ContactsSearchActivity)mContext).guanzhu(((SearchUser) getItem(position)).id);
						((SearchUser) getItem(position)).follow = 1;
						notifyDataSetChanged();
					}
			    });
			break;
		case 1:
			viewHolder.guanzhu.setText("已关注");
			viewHolder.guanzhu.setTextSize(13);
			// Mirror of case 0: qxguanzhu is called, follow goes back to 0, and the redraw shows
			// the follow label again.
			viewHolder.guanzhu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					//取消关注的函数
					 ((ContactsSearchActivity)mContext).qxguanzhu(((SearchUser) getItem(position)).id);
					 ((SearchUser) getItem(position)).follow = 0;
					 notifyDataSetChanged();
				}
		    });
			break;
			default:break;
		}
		
		
		
		
		
		
		// A click elsewhere on the row opens the profile of the item bound here. The listener is
		// replaced on each rebind, so a recycled row opens the user it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.enterUserView(mContext,
						((SearchUser)getItem(position)).id);
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		public TextView name;
		public ImageView icon;
		public TextView position;
		public TextView guanzhu;
		public TextView industryMark;
	}
	
	
	private void initDisplayOptions(final Context context) {
		// Avatars show default_user while loading and on failure, are cached in memory and on
		// disk, honour EXIF orientation, and are drawn with a 360-pixel corner radius.
		userOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_user)
				.showImageOnFail(R.drawable.default_user).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(360)).build();
		// Uses a 2 MB (2 * 1024 * 1024 bytes) LRU memory cache, a 50 MB disk cache and four
		// loading threads. getInstance returns the library's process-wide singleton, so this init
		// targets the loader shared by every adapter.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				mContext).memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.writeDebugLogs().discCacheSize(50 * 1024 * 1024)
				.threadPoolSize(4).build();
		mImageLoader = ImageLoader.getInstance();
		mImageLoader.init(config);
	}
}
