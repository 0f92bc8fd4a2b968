/*
 * Feeds comments into a list view, binding each row's name, text and avatar and turning touches
 * into actions on the hosting screen. Every instance reads rows from one static list, so callers
 * fill or clear it before refreshing. getView reuses rows through a ViewHolder tag and rebinds
 * three listeners each time. A tap on the avatar opens the user's page, a tap on the row posts the
 * commenter to the supplied Handler, and a long press asks the activity to delete that comment.
 */
package com.brivedor.meal.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivedor.meal.Constants;
import com.brivedor.meal.R;
import com.brivedor.meal.api.NEWComment;
import com.brivedor.meal.ui.MealInfoActivity;
import com.brivedor.meal.utility.Utils;
import com.selnotro.cache.CacheManager;
import com.selnotro.cache.utility.ImageCacheManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends BaseAdapter implements Constants {

	/**
	 * Because this list is static, every CommentAdapter reads it and clear() empties it for all of
	 * them. The click handlers look entries up by position at the moment they run.
	 */
	public static List<NEWComment> comments = new ArrayList<NEWComment>();
	
	private final static String TAG = CommentAdapter.class.getSimpleName();
	
	private MealInfoActivity mealInfoActivity;
	
	private ViewHolder holder = null;
	
	/**
	 * This is set by the constructor and belongs to this adapter instance.
	 */
	private Context context;//上下文
	
	private LayoutInflater inflater = null;
	
	private CacheManager mCacheManager;
	
    private Handler commentHandler;
	
	private ImageLoader imageLoader;

	private DisplayImageOptions  userOptions;
	
	private ImageCacheManager.ImageLoadHandler imgLoadhandler;
	
	/**
	 * The context must be a MealInfoActivity, or the cast throws ClassCastException. That activity
	 * receives long-press deletions, and commentHandler receives tap messages.
	 */
	public CommentAdapter(Context c,ImageLoader imageLoader,DisplayImageOptions  userOptions,ImageCacheManager.ImageLoadHandler mHandler,Handler commentHandler){
		context = c;
		mealInfoActivity = (MealInfoActivity) c;
		this.imageLoader = imageLoader;
		this.imgLoadhandler = mHandler;
		this.userOptions = userOptions;
		this.commentHandler = commentHandler;
		inflater = LayoutInflater.from(c);
	}
	
	public int getCount() {
		return comments.size();
	}

	public Object getItem(int position) {
		return comments.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// A row is inflated and its views are cached in the tag only when no recycled view is
		// offered. Otherwise the cached holder is reused and findViewById is skipped.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.comment_list_item, null);
			holder.comment = (TextView) convertView.findViewById(R.id.comment_message_tv);
			holder.time = (TextView) convertView.findViewById(R.id.comment_time_tv);
			holder.name = (TextView) convertView.findViewById(R.id.comment_name_tv);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.comment_icon_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
			holder.name.setText(comments.get(position).name);
			holder.comment.setText(comments.get(position).comment);
			imageLoader.displayImage(comments.get(position).imgsrc, holder.icon,userOptions);
		// Listeners are replaced on every bind, so a recycled row acts on its current position,
		// not the one it showed before.
		holder.icon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String uid = comments.get(position).userid;
				Utils.enterUserView(context, uid);
			}
		});
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Message msgMessage = new Message();
					msgMessage.obj = comments.get(position).name;
					// The user id string must parse as an int. A non-numeric or out-of-range id
					// makes parseInt throw NumberFormatException inside the click.
					msgMessage.arg1 = Integer.parseInt(comments.get(position).userid);
					commentHandler.sendMessage(msgMessage);
				}
			});
			
			
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					mealInfoActivity.deletComment(comments.get(position).id);
					// Returning true consumes the long press, so the row's ordinary click listener
					// does not also fire.
					return true;
				}
			});
		return convertView;
	}

	private class ViewHolder {
		public ImageView icon;
		public TextView name;
		public TextView time;
		public TextView comment;
	}
	
	/**
	 * Empties the shared static list without calling notifyDataSetChanged, so the caller must
	 * refresh the view.
	 */
	public void clear(){
		comments.clear();
	}
	
	public static class myTextView extends TextView{
		public myTextView(Context context) {
			super(context);
		}

		public myTextView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}

		public myTextView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}
		
		/**
		 * After the normal measure builds the layout, the measured width is kept and the height is
		 * replaced by line count times font height plus the compound top and bottom padding. With
		 * no layout, the normal measurement stands. For example, ascent -15 and descent 5 give 20
		 * per line, so three lines with 4 and 4 padding measure 68.
		 */
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			Layout layout = getLayout();
			if (layout != null) {
				int height = (int) FloatMath.ceil(getMaxLineHeight(getText().toString())) + getCompoundPaddingTop() + getCompoundPaddingBottom();
				int width = getMeasuredWidth();
				setMeasuredDimension(width, height);
			}
		}
		
		private float getMaxLineHeight(String str) {
			// The line count is taken from the layout built by super.onMeasure, so line breaks
			// and word wrapping are counted.
			int line = getLayout().getLineCount();
			return (getPaint().getFontMetrics().descent - getPaint().getFontMetrics().ascent) * line;
		}
		

	}

}
