/*
 * Shows recent visitors as rows with a round avatar, a name and a signature line. Tapping the name
 * or the avatar opens that visitor's profile through Utils.enterUserView. The image loader is
 * configured in the constructor, and getView reuses recycled rows through a ViewHolder tag.
 */
package com.brivedor.meal.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivedor.meal.R;
import com.brivedor.meal.api.NewVisitor;
import com.brivedor.meal.utility.Utils;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class RecentVisitorAdapter extends BaseAdapter {
	private static final String TAG = "RecentVisitorAdapter";

	public List<NewVisitor> visitors = new ArrayList<NewVisitor>();
	private LayoutInflater inflater = null;
	private ViewHolder holder = null;

	private Context mContext;

	private ImageLoader mImageLoader;
	private DisplayImageOptions userOptions;

	/**
	 * Holds the caller's list by reference. setVisitors later clears that same object.
	 */
	public RecentVisitorAdapter(Context context, List<NewVisitor> visitors) {
		mContext = context;
		this.visitors = visitors;

		initDisplayOptions(context);

		inflater = LayoutInflater.from(context);
	}

	/**
	 * Clears the held list in place before switching references, so the caller's previous list
	 * object is emptied too. Passing the list that is already held therefore leaves it empty. The
	 * caller must call notifyDataSetChanged afterwards.
	 */
	public void setVisitors(List<NewVisitor> visitors) {
		if (this.visitors.size() > 0) {
			this.visitors.clear();
		}
		this.visitors = visitors;
	}

	@Override
	public int getCount() {
		return visitors.size();
	}

	@Override
	public Object getItem(int position) {
		return visitors.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.activity_myrecent_item,
					null);

			holder.icon = (ImageView) convertView
					.findViewById(R.id.myrecent_lv_item_icon);
			holder.name = (TextView) convertView
					.findViewById(R.id.myrecent_lv_item_name);
			holder.evaluation = (TextView) convertView
					.findViewById(R.id.myrecent_lv_item_evaluation);

			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		// A null name is shown as the text "null".
		holder.name.setText(visitors.get(position).name + "");

		// An empty or null signature is replaced by a fixed placeholder string.
		holder.evaluation.setText(TextUtils.isEmpty(visitors.get(position).signature) ? "木有签名~"
				: visitors.get(position).signature);

		mImageLoader.displayImage(visitors.get(position).img, holder.icon,
				userOptions);

		// The name and the avatar get identical listeners, while the rest of the row is not made
		// clickable. Appending "" converts uid to the String that enterUserView takes.
		holder.name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.enterUserView(mContext, visitors.get(position).uid + "");
			}
		});
		holder.icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.enterUserView(mContext, visitors.get(position).uid + "");
			}
		});
		return convertView;
	}

	private class ViewHolder {
		public ImageView icon;
		public TextView name;
		public TextView evaluation;
	}

	private void initDisplayOptions(Context context) {
		userOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_user)
				.showImageOnFail(R.drawable.default_user).cacheInMemory(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new RoundedBitmapDisplayer(360)).build();
		// Applies a 2 MiB LRU memory cache and 4 loading threads to the shared ImageLoader
		// instance.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.threadPoolSize(4).build();
		mImageLoader = ImageLoader.getInstance();
		mImageLoader.init(config);
	}
}
