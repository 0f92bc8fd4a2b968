/*
 * Shows a mixed list of AbsApiData in which app users and phone-book entries take different row
 * shapes. Each row is chosen by instanceof. NEWContactsInApp rows show an avatar and a toggle that
 * calls guanzhu or qxguanzhu on the hosting PhoneContactsActivity. NEWContactsInPhone rows show a
 * phone number, an optional title and a button that opens an SMS composer. Because rows are
 * recycled, every branch sets the visibility of each view it touches. getPositionForSection finds
 * the first phone entry whose title matches a given section.
 */
package com.brivedor.meal.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivedor.meal.R;
import com.brivedor.meal.api.AbsApiData;
import com.brivedor.meal.api.NEWContactsInApp;
import com.brivedor.meal.api.NEWContactsInPhone;
import com.brivedor.meal.ui.PhoneContactsActivity;
import com.brivedor.meal.utility.Utils;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class NEWTelContactsAdapter extends BaseAdapter {
	private static final String TAG = "NEWContactsAdapter";
	public static final DecimalFormat df = new DecimalFormat("0.00");

	public List<AbsApiData> contacts = new ArrayList<AbsApiData>();
	private LayoutInflater inflater = null;
	private ViewHolder holder = null;

	private Context mContext;

	private ImageLoader mImageLoader;
	private DisplayImageOptions userOptions;

	public NEWTelContactsAdapter(Context context, List<AbsApiData> contacts) {
		mContext = context;
		this.contacts = contacts;

		initDisplayOptions(context);

		inflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces the list reference only. The caller must call notifyDataSetChanged afterwards.
	 */
	public void setContacts(List<AbsApiData> contacts) {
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


		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.newtelcontacts_list_item,
					null);

			holder.icon = (ImageView) convertView
					.findViewById(R.id.contacts_lv_item_icon);
			holder.name = (TextView) convertView
					.findViewById(R.id.contacts_lv_item_name);
			holder.telephone = (TextView) convertView
					.findViewById(R.id.contacts_lv_item_tel);
			holder.title = (TextView) convertView
					.findViewById(R.id.contacts_title);
			holder.yaoqing = (TextView) convertView
					.findViewById(R.id.contacts_yaoqing);
			holder.guanzhu = (TextView) convertView
					.findViewById(R.id.contacts_guanzhu);

			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		// Hidden by default so a recycled row never keeps a title. Only the phone branch can show
		// it again.
		holder.title.setVisibility(View.GONE);
		
		// An item of neither type falls through both branches, and its recycled row keeps whatever
		// the previous item set.
		if (contacts.get(position) instanceof NEWContactsInApp) {
			
			holder.yaoqing.setVisibility(View.GONE);
			holder.guanzhu.setVisibility(View.VISIBLE);
			holder.icon.setVisibility(View.VISIBLE);
			holder.telephone.setVisibility(View.GONE);
			
			holder.name.setText(((NEWContactsInApp) contacts.get(position)).name + "");

			mImageLoader.displayImage(((NEWContactsInApp) contacts.get(position)).img, holder.icon, userOptions);
			
			// Follow "0" shows the first label at 14sp, and a click calls guanzhu and sets follow
			// to "1". Follow "1" shows the second label at 13sp, and a click calls qxguanzhu and
			// sets follow back to "0". Any other value leaves the recycled button's text and
			// listener unchanged. The cast to PhoneContactsActivity requires the adapter's Context
			// to be that activity.
			switch (((NEWContactsInApp) contacts.get(position)).follow) {
			case "0":
				holder.guanzhu.setText("关注");
				holder.guanzhu.setTextSize(14);
				holder.guanzhu.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((PhoneContactsActivity) mContext).guanzhu(((NEWContactsInApp) contacts.get(position)).id);
						((NEWContactsInApp) contacts.get(position)).follow = "1";
						// Redrawing rebinds the row, so the button moves to the other case right
						// away without waiting for a server reply.
						notifyDataSetChanged();
					}
				});
				break;
			case "1":
				holder.guanzhu.setText("已关注");
				holder.guanzhu.setTextSize(13);
				holder.guanzhu.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((PhoneContactsActivity) mContext).qxguanzhu(((NEWContactsInApp) contacts.get(position)).id);
						((NEWContactsInApp) contacts.get(position)).follow = "0";
						notifyDataSetChanged();
					}
				});
				break;
			}
			
			// Setting a listener also makes the row clickable again after a phone-entry row has
			// turned clicking off.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Utils.enterUserView(mContext, ((NEWContactsInApp) contacts.get(position)).id);
				}
			});
			
		} else if (contacts.get(position) instanceof NEWContactsInPhone) {
			
			holder.icon.setVisibility(View.GONE);
			holder.guanzhu.setVisibility(View.GONE);
			holder.yaoqing.setVisibility(View.VISIBLE);
			holder.telephone.setVisibility(View.VISIBLE);
			// The order matters: setOnClickListener(null) leaves the view clickable, so
			// setClickable(false) must come after it to stop taps.
			convertView.setOnClickListener(null);
			convertView.setClickable(false);
					
			holder.name.setText(((NEWContactsInPhone) contacts.get(position)).name + "");


			// An empty or null title hides the title view. Otherwise the title is shown with its
			// text.
			if (TextUtils.isEmpty(((NEWContactsInPhone) contacts.get(position)).title)) {
				holder.title.setVisibility(View.GONE);
			} else {
				holder.title.setVisibility(View.VISIBLE);
				holder.title.setText(((NEWContactsInPhone) contacts.get(position)).title);
			}

			holder.telephone.setText(((NEWContactsInPhone) contacts.get(position)).telphone);
			
			
			holder.yaoqing.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// ACTION_SENDTO with an smsto: URI opens a messaging app addressed to this
					// number, and the sms_body extra pre-fills the message text.
					Uri smsToUri = Uri.parse("smsto:" + ((NEWContactsInPhone) contacts.get(position)).telphone); 
					Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri); 
					mIntent.putExtra("sms_body", "【吃饭社交】下载约饭APP，一起组饭局！http://meal-app.example");  
					mContext.startActivity(mIntent);
				}
			});
		}
		
		

		return convertView;
	}

	private class ViewHolder {
		public ImageView icon;
		public TextView name;
		public TextView telephone;
		public TextView title;
		public TextView yaoqing;
		public TextView guanzhu;
		
	}

	private void initDisplayOptions(Context context) {
		userOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_user)
				.showImageOnFail(R.drawable.default_user).cacheInMemory(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new RoundedBitmapDisplayer(360)).build();
		// Configures the process-wide loader with a 2 MiB LRU memory cache and 4 loading threads.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.threadPoolSize(4).build();
		mImageLoader = ImageLoader.getInstance();
		mImageLoader.init(config);
	}

	/**
	 * Scans from the top and skips app users, so only phone-entry titles are compared. For
	 * example, with [app user, phone "A", phone "A", phone "B"] and section "B", the result is 3.
	 * The section must not be null, because equals is called on it.
	 */
	public int getPositionForSection(String section) {
		for (int i = 0; i < getCount(); i++) {
			if (contacts.get(i) instanceof NEWContactsInPhone) {
				String sortStr = ((NEWContactsInPhone) contacts.get(i)).title;
				if (section.equals(sortStr)) {
					return i;
				}
			}
		}

		// Returned when no phone entry has a matching title, including when the list is empty.
		return -1;
	}
}
