/*
 * Shows a list of NEWContacts as rows with a round avatar, a name, an optional title line and a
 * mark icon. Tapping a row opens ChatActivity for that contact. The constructor configures the
 * shared image loader before the list asks for any row. getView then fills a row, either newly
 * inflated or recycled through a ViewHolder tag, and reads the contact from the current list at
 * the row's position.
 */
package com.brivedor.meal.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivedor.meal.R;
import com.brivedor.meal.api.NEWContacts;
import com.brivedor.meal.activity.ChatActivity;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class NEWContactsAdapter extends BaseAdapter {
	private static final String TAG = "NEWContactsAdapter";
	/**
	 * Formats a number with exactly two decimal places, for example 3.14159 becomes "3.14".
	 */
	public static final DecimalFormat df = new DecimalFormat("0.00");

	public List<NEWContacts> contacts = new ArrayList<NEWContacts>();
	private LayoutInflater inflater = null;
	/**
	 * Holds whichever row getView bound last; each getView call reassigns it, so it is only
	 * meaningful during that call.
	 */
	private ViewHolder holder = null;

	private Context mContext;

	private ImageLoader mImageLoader;
	private DisplayImageOptions userOptions;

	/**
	 * Keeps the caller's list by reference rather than copying it. Changes the caller makes to
	 * that list appear once notifyDataSetChanged runs.
	 */
	public NEWContactsAdapter(Context context, List<NEWContacts> contacts) {
		mContext = context;
		this.contacts = contacts;

		initDisplayOptions(context);

		inflater = LayoutInflater.from(context);
	}

	/**
	 * Only swaps the reference. The caller must call notifyDataSetChanged so the list view redraws
	 * with the new data.
	 */
	public void setContacts(List<NEWContacts> contacts) {
		this.contacts = contacts;
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A null convertView means nothing can be recycled, so the layout is inflated and its
		// child views are looked up once and stored as the tag. Recycled rows reuse that tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.newcontacts_list_item, null);

			holder.icon = (ImageView) convertView.findViewById(R.id.contacts_lv_item_icon);
			holder.name = (TextView) convertView.findViewById(R.id.contacts_lv_item_name);
			holder.title = (TextView) convertView.findViewById(R.id.contacts_title);
			holder.mark = (ImageView) convertView.findViewById(R.id.contacts_mark);

			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();
		}
		
		// Concatenating with "" turns a null name into the text "null" instead of throwing.
		holder.name.setText(contacts.get(position).name + "");
		
		if (TextUtils.isEmpty(contacts.get(position).title)) {
			holder.title.setVisibility(View.GONE);
		} else {
			holder.title.setVisibility(View.VISIBLE);
			holder.title.setText(contacts.get(position).title);
		}		
				
		mImageLoader.displayImage(contacts.get(position).img, holder.icon, userOptions);

		// Marks "1", "2" and "3" each choose a drawable. Any other mark leaves whatever image the
		// recycled row last showed. A null mark throws NullPointerException, as a switch on a
		// String does.
		switch (contacts.get(position).mark) {
		case "1":
			holder.mark.setImageResource(R.drawable.activity_contacts_guanz);
			break;
		case "2":
			holder.mark.setImageResource(R.drawable.activity_contacts_fensi);
			break;
		case "3":
			holder.mark.setImageResource(R.drawable.activity_contacts_hufen);
			break;
		}

		// The listener looks up contacts.get(position) at click time, so it reads whatever list is
		// current when the tap happens.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				Intent intent = new Intent(mContext, ChatActivity.class);
				Bundle bundle= new Bundle();
				bundle.putString("uid", contacts.get(position).targetuid);
				bundle.putString("name", contacts.get(position).name);
				bundle.putString("imgsrc", contacts.get(position).img);
				// The bundle holding uid, name and imgsrc passes through ChatActivity.singleChat,
				// and the returned bundle becomes the intent's extras.
				intent.putExtras(ChatActivity.singleChat(bundle));
				
			    mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	private class ViewHolder {
		public ImageView icon;
		public TextView name;
		public TextView title;
		public ImageView mark;
	}
	
	private void initDisplayOptions(Context context) {
		// While an avatar loads, or when it fails to load, default_user is shown. Loaded bitmaps
		// are cached in memory and scaled exactly to the ImageView before being drawn with rounded
		// corners of radius 360.
		userOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_user)
				.showImageOnFail(R.drawable.default_user)
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new RoundedBitmapDisplayer(360)).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.threadPoolSize(4).build();
		// getInstance returns the process-wide loader, so this configuration applies to the same
		// object every adapter here uses: a 2 MiB (2,097,152-byte) LRU memory cache and 4 loading
		// threads.
		mImageLoader = ImageLoader.getInstance();
		mImageLoader.init(config);
	}


	
}
