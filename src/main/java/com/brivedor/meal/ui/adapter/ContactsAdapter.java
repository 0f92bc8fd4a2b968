/*
 * Lists contacts with avatar, name, signature and distance, and opens a one-to-one chat when a row
 * is tapped. The constructor builds rounded-avatar options and configures the shared ImageLoader
 * singleton, and setContacts swaps the backing list. getView recycles rows through a ViewHolder
 * tag and rebinds the text, the image and the listeners each time.
 */
package com.brivedor.meal.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivedor.meal.R;
import com.brivedor.meal.api.Contacts;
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

public class ContactsAdapter extends BaseAdapter {
	
	private ImageLoader mImageLoader;
	private DisplayImageOptions userOptions;
	private static final String TAG = ContactsAdapter.class.getSimpleName();
	public static final DecimalFormat df = new DecimalFormat("0.00");
	public List<Contacts> contacts = new ArrayList<Contacts>();
	private LayoutInflater inflater = null;
	private ViewHolder holder = null;
	private Context mContext;
	
	/**
	 * The given list is used by reference, so the caller's later edits appear on the next refresh.
	 */
	public ContactsAdapter(Context context,List<Contacts> contacts){
		this.mContext = context;
		this.contacts = contacts;
		
		initDisplayOptions(mContext);
		
		inflater = LayoutInflater.from(context);
	}
	
	
	/**
	 * The previously held list is dropped rather than emptied, so a list the caller still holds
	 * keeps its contents, even when it is passed again. The adapter is not notified
	 * here, so the caller must refresh it.
	 */
	public void setContacts(List<Contacts> contacts) {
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
	public View getView(final int position, View view, ViewGroup arg2) {
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.contacts_list_item, null);
			holder.icon = (ImageView) view.findViewById(R.id.contacts_lv_item_icon);
			holder.name = (TextView) view.findViewById(R.id.contacts_lv_item_name);
			holder.distance = (TextView) view.findViewById(R.id.fanyou_item_distance);
			holder.evaluation = (TextView) view.findViewById(R.id.contacts_lv_item_evaluation);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Each field is concatenated with "", so a null name or signature appears as the literal
		// text null. A non-string distance is converted through its string form.
		holder.name.setText(contacts.get(position).name+"");
		holder.evaluation.setText(contacts.get(position).signature+"");
		mImageLoader.displayImage(contacts.get(position).userimg, holder.icon, userOptions);
		holder.distance.setText(contacts.get(position).distance+"");
		// Giving the icon a listener makes it clickable, so taps on the avatar are consumed there
		// and do not reach the row's chat-opening listener.
		holder.icon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The contact's id, name and avatar URL go into a Bundle under uid, name and
				// imgsrc. ChatActivity.singleChat's result becomes the Intent extras. The position
				// is read when the tap happens, not when the row was bound.
				Intent intent = new Intent(mContext, ChatActivity.class);
				
				Bundle bundle = new Bundle();
				bundle.putString("uid", contacts.get(position).id);
				bundle.putString("name", contacts.get(position).name);
				bundle.putString("imgsrc", contacts.get(position).userimg);
				intent.putExtras(ChatActivity.singleChat(bundle));
				mContext.startActivity(intent);
			}
		});
		return view;
	}
	
	/**
	 * Uses the same settings as ContactMsgAdapter apart from the default_user_icon placeholder:
	 * in-memory caching, exact scaling, 360 rounding, a 2 * 1024 * 1024 byte LRU cache and four
	 * threads. Every adapter built calls init on the one shared ImageLoader instance.
	 */
	private void initDisplayOptions(Context mContext) {
		
		userOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_user_icon)
				.showImageOnFail(R.drawable.default_user_icon)
				.cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new RoundedBitmapDisplayer(360)).build();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				mContext)
				.memoryCache(
						new LruMemoryCache(2 * 1024 * 1024))
				.threadPoolSize(4).build();
		mImageLoader = ImageLoader.getInstance();
		mImageLoader.init(config);
	}

	private class ViewHolder {
		public ImageView icon;
		public TextView name;
		public TextView evaluation;
		public TextView distance;
	}
	
}
