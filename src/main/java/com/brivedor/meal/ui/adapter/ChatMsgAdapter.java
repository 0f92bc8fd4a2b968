/*
 * Shows one chat conversation as a list of message rows, reading the count and each message live
 * from the conversation fetched for the peer id given to the constructor. For each position,
 * getView picks a left layout for received messages or a right one for sent ones, then fills it by
 * message type (text, image, location or voice). A fresh ViewHolder per row records only the views
 * that type's layout has, and initViewHolder and addListener test those fields for null to decide
 * what to bind. Avatars and images load through the shared ImageLoader that the constructor
 * configures, and tapping a row opens a profile, a full-size image or a map, or copies text.
 */
package com.brivedor.meal.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivedor.emchat.utils.ImageUtils;
import com.brivedor.meal.R;
import com.brivedor.meal.ui.BigImageActivity;
import com.brivedor.meal.ui.ChatActivity;
import com.brivedor.meal.ui.LocationActivity;
import com.brivedor.meal.utility.DateUtils;
import com.brivedor.meal.utility.ExpressionUtil;
import com.brivedor.meal.utility.Utils;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.LocationMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ChatMsgAdapter extends BaseAdapter {

	private static final String TAG = "ChatMsgAdapter";

	/**
	 * Fetched once in the constructor, so getCount and getItem always read its current state and a
	 * data-set change shows newly added messages.
	 */
	private EMConversation conversation = null;
	private Context mContext;
	private Activity activity;
	private LayoutInflater inflater = null;
	private ViewHolder holder = null;
	private String emchatto;
	/**
	 * Peer avatar URL, used for any message whose sender is not the current user.
	 */
	private String toImgsrc;
	/**
	 * Current user's avatar URL, looked up once at construction.
	 */
	private String myImgsrc;

	private Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

	private ImageLoader mImageLoader;

	// 默认用户icon
	private DisplayImageOptions userOptions;
	// 默认图片bg
	private DisplayImageOptions imgOptions;
	// 默认地址bg
	private DisplayImageOptions locationOptions;

	/**
	 * Builds the row for a received message. Only TXT, IMAGE, LOCATION and VOICE are handled; any
	 * other type returns null.
	 */
	private View initLeftView(EMMessage msg, ViewHolder holder, ViewGroup parent) {
		View view = null;
		switch (msg.getType()) {
		case TXT:
			view = inflater.inflate(R.layout.chat_list_item_left_text, parent, false);
			holder.icon = (ImageView) view.findViewById(R.id.chat_lv_item_icon);
			holder.msg = (TextView) view.findViewById(R.id.chat_lv_item_text);
			holder.time = (TextView) view.findViewById(R.id.chat_lv_item_time);
			holder.chatsendfailed = (ImageView) view.findViewById(R.id.chatsendfailed);
			view.setTag(holder);
			break;

		case IMAGE:
			view = inflater.inflate(R.layout.chat_list_item_left_img, parent, false);
			holder.icon = (ImageView) view.findViewById(R.id.chat_lv_item_icon);
			holder.img = (ImageView) view.findViewById(R.id.chat_lv_item_img);
			holder.time = (TextView) view.findViewById(R.id.chat_lv_item_time);
			holder.chatsendfailed = (ImageView) view.findViewById(R.id.chatsendfailed);
			view.setTag(holder);
			break;

		case LOCATION:
			view = inflater.inflate(R.layout.chat_list_item_left_location,
					parent, false);
			holder.icon = (ImageView) view.findViewById(R.id.chat_lv_item_icon);
			holder.location = (ImageView) view
					.findViewById(R.id.chat_lv_item_location);
			holder.time = (TextView) view.findViewById(R.id.chat_lv_item_time);
			holder.chatsendfailed = (ImageView) view.findViewById(R.id.chatsendfailed);

			view.setTag(holder);
			break;

		case VOICE:
			view = inflater.inflate(R.layout.chat_list_item_left_voice,
					parent, false);
			holder.icon = (ImageView) view.findViewById(R.id.chat_lv_item_icon);
			holder.voice = (ImageView) view.findViewById(R.id.chat_lv_item_voice);
			holder.status = (ImageView) view.findViewById(R.id.chat_lv_item_status);
			holder.length = (TextView) view.findViewById(R.id.chat_lv_item_length);
			holder.time = (TextView) view.findViewById(R.id.chat_lv_item_time);
			holder.chatsendfailed = (ImageView) view.findViewById(R.id.chatsendfailed);

			view.setTag(holder);
			break;
		default:
			break;
		}
		return view;
	}

	@SuppressWarnings("deprecation")
	public ChatMsgAdapter(Context mContext, String emchatto, String toImgsrc) {
		this.mContext = mContext;
		// The context must be an Activity, and initViewHolder later casts it to ChatActivity, so
		// constructing this adapter from any other context fails with a ClassCastException.
		this.activity =(Activity) mContext;
		this.emchatto = emchatto;
		conversation = EMChatManager.getInstance().getConversation(emchatto);
		
		//初始化一些相关参数
		initDisplayOptions(mContext);
		
		// initDisplayOptions runs first so mImageLoader and the three option sets exist before any
		// row is bound.
		inflater = LayoutInflater.from(mContext);
		this.toImgsrc = toImgsrc;
		myImgsrc = Utils.getUserImageUrl(mContext);
	}

	@Override
	public int getCount() {
		return conversation.getMsgCount();
	}

	@Override
	public EMMessage getItem(int position) {
		return conversation.getMessage(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they shift when messages are inserted above a row.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EMMessage message = getItem(position);
		// Every call makes a new holder and inflates a new row; convertView is overwritten, not
		// recycled, so fields left over from another message type can never leak into this row.
		holder = new ViewHolder();
		convertView = getChatView(message, holder, parent);
		// getChatView yields null for message types it has no layout for; an empty View is
		// returned so the ListView still gets a row for that position.
		if (convertView == null) {
			return new View(mContext);
		}
		convertView.setTag(holder);
		initViewHolder(holder, message);
		addListener(holder, message);
		return convertView;
	}

	private void initViewHolder(ViewHolder holder, EMMessage msg) {
		// Hidden first and shown again only by the FAIL case at the end of this method.
		holder.chatsendfailed.setVisibility(View.GONE);
		
		// User Icon
		if (holder.icon != null) {
			// Own messages show the current user's avatar and all others show the peer's.
			if (msg.getFrom().equals(Utils.getUserId(mContext))){
				mImageLoader.displayImage(myImgsrc, holder.icon, userOptions);
			}
			else{
				mImageLoader.displayImage(toImgsrc, holder.icon, userOptions);
			}
		}
		// Text Msg
		if (holder.msg != null) {
			String str = ((TextMessageBody) msg.getBody()).getMessage();
			// Matches expression codes f000 to f099 and f100 to f107, which ExpressionUtil swaps
			// for images sized by the activity's expressionSize.
			String zhengze = "f0[0-9]{2}|f10[0-7]";
			try {
				SpannableString spannableString = ExpressionUtil.getExpressionString(mContext, str, zhengze,((ChatActivity) mContext).expressionSize);                                                        
				holder.msg.setText(spannableString);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		// Image Msg
		if (holder.img != null) {
			if(msg.getFrom().equals(Utils.getUserId(mContext))){
				String filePath = ((ImageMessageBody) msg.getBody()).getLocalUrl();
				mImageLoader.displayImage("file://" + filePath, holder.img, imgOptions);
			}else{
				String thumbRemoteUrl = ((ImageMessageBody) msg.getBody()).getThumbnailUrl();
				ImageUtils.getThumbnailImagePath(thumbRemoteUrl);
				mImageLoader.displayImage(thumbRemoteUrl, holder.img, imgOptions);
				holder.img.setClickable(true);
			}
			
		}
		// Voice Msg
		if (holder.voice != null) {
			VoiceMessageBody voiceBody = ((VoiceMessageBody) msg.getBody());
			// The length gets a trailing double-quote mark, so a length of 5 shows as 5".
			holder.length.setText(voiceBody.getLength() + "\"");
			// The voice click listener is attached here, not in addListener, and receives this
			// adapter and the activity along with the icon and status views it updates.
			holder.voice.setOnClickListener(new VoicePlayClickListener(msg,holder.voice, holder.status, this, activity, emchatto));

			// For received voice messages the status indicator stays visible until the message is
			// acked; for sent ones its visibility is left as the layout sets it.
			if (msg.direct == EMMessage.Direct.RECEIVE) {
				if (msg.isAcked) {
					holder.status.setVisibility(View.INVISIBLE);
				} else {
					holder.status.setVisibility(View.VISIBLE);
				}

			}
		}

		// Location Msg
		if (holder.location != null) {
			if (msg.getFrom().equals(Utils.getUserId(mContext))){
				try {
					// Sent locations read a local snapshot path from the LocalLocationImg
					// attribute; received ones read a URL from LocationImg.
					mImageLoader.displayImage("file://" + msg.getStringAttribute("LocalLocationImg"), holder.location, locationOptions);
				} catch (EaseMobException e) {
					e.printStackTrace();
					// When the attribute can't be read, a null URI is passed with the same
					// options, so the location placeholder is used for this row.
					mImageLoader.displayImage(null, holder.location, locationOptions);
				}
			}
			else{
				try {
					mImageLoader.displayImage(msg.getStringAttribute("LocationImg"), holder.location, locationOptions);
				} catch (EaseMobException e) {
					e.printStackTrace();
					mImageLoader.displayImage(null, holder.location, locationOptions);
				}
			}
		}

		// 时间
		try {
			// Message time in milliseconds becomes a Date, then a string through Utils.DateToStr,
			// which DateUtils.format re-parses; a ParseException leaves the time text unset.
			holder.time.setText(DateUtils.format((Utils.DateToStr(new Date(msg.getMsgTime())))));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		switch (msg.status) {
		case FAIL:
			holder.chatsendfailed.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	public View getChatView(EMMessage msg, ViewHolder holder, ViewGroup parent) {
		// Only RECEIVE picks the left layouts; every other direction falls through to the
		// right-hand ones.
		if(msg.direct == EMMessage.Direct.RECEIVE)
			return initLeftView(msg, holder, parent);
		else
			return initRightView(msg, holder, parent);
	}

	/**
	 * Mirrors initLeftView with the right-hand layouts, filling the same holder fields per type
	 * and returning null for any other type.
	 */
	private View initRightView(EMMessage msg, ViewHolder holder, ViewGroup parent) {
		View view = null;
		switch (msg.getType()) {
		case TXT:
			view = inflater.inflate(R.layout.chat_list_item_right_text, parent, false);
			holder.icon = (ImageView) view.findViewById(R.id.chat_lv_item_icon);
			holder.msg = (TextView) view.findViewById(R.id.chat_lv_item_text);
			holder.time = (TextView) view.findViewById(R.id.chat_lv_item_time);
			holder.chatsendfailed = (ImageView) view.findViewById(R.id.chatsendfailed);
			view.setTag(holder);
			break;

		case IMAGE:
			view = inflater.inflate(R.layout.chat_list_item_right_img, parent, false);
			holder.icon = (ImageView) view.findViewById(R.id.chat_lv_item_icon);
			holder.img = (ImageView) view.findViewById(R.id.chat_lv_item_img);
			holder.time = (TextView) view.findViewById(R.id.chat_lv_item_time);
			holder.chatsendfailed = (ImageView) view.findViewById(R.id.chatsendfailed);
			view.setTag(holder);
			break;

		case LOCATION:
			view = inflater.inflate(R.layout.chat_list_item_right_location, parent, false);
			holder.icon = (ImageView) view.findViewById(R.id.chat_lv_item_icon);
			holder.location = (ImageView) view.findViewById(R.id.chat_lv_item_location);
			holder.time = (TextView) view.findViewById(R.id.chat_lv_item_time);
			holder.chatsendfailed = (ImageView) view.findViewById(R.id.chatsendfailed);
			view.setTag(holder);
			break;

		case VOICE:
			view = inflater.inflate(R.layout.chat_list_item_right_voice, parent, false);
			holder.icon = (ImageView) view.findViewById(R.id.chat_lv_item_icon);
			holder.voice = (ImageView) view.findViewById(R.id.chat_lv_item_voice);
			holder.length = (TextView) view.findViewById(R.id.chat_lv_item_length);
			holder.status = (ImageView) view.findViewById(R.id.chat_lv_item_status);
			holder.time = (TextView) view.findViewById(R.id.chat_lv_item_time);
			holder.chatsendfailed = (ImageView) view.findViewById(R.id.chatsendfailed);
			view.setTag(holder);
			break;
		default:
			break;
		}
		return view;
	}
	
	/**
	 * Listeners are attached only to views the holder actually found, so each row type gets just
	 * its own handlers; each listener keeps the message it was created for.
	 */
	private void addListener(ViewHolder holder, EMMessage msg){
		//User Icon
		if (holder.icon != null) {
			holder.icon.setOnClickListener(new IconClickListener(msg));
		}
		// Text Msg
		if (holder.msg != null) {
			holder.msg.setOnClickListener(new MsgClickListener(msg));
			holder.msg.setOnLongClickListener(new MsgLongClickListener(msg));
		}
		// Image Msg
		if (holder.img != null) {
			holder.img.setOnClickListener(new ImgClickListener(msg));
		}
		// Location Msg
		if (holder.location != null) {
			holder.location.setOnClickListener(new LocationClickListener(msg));
		}
	}
	
	/**
	 * Every field stays null unless the inflated layout for the row's type contains that view, and
	 * the binding code relies on those nulls to tell row types apart.
	 */
	private class ViewHolder {
		public TextView time;
		public ImageView icon;
		public ImageView chatsendfailed;

		public TextView msg;
		public ImageView img;
		public ImageView location;
		
		public ImageView voice;
		public ImageView status;
		public TextView length;
	}
	
	
	private void initDisplayOptions(Context mContext){
		// Avatar, message-image and location options share in-memory caching and exact scaling
		// with their own placeholder for loading and failure; avatars use corner radius 360 while
		// the other two use 10.
		userOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_user)
				.showImageOnFail(R.drawable.default_user)
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new RoundedBitmapDisplayer(360)).build();
		imgOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_img_g)
				.showImageOnFail(R.drawable.default_img_g)
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new RoundedBitmapDisplayer(10)).build();
		locationOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_location)
				.showImageOnFail(R.drawable.default_location)
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new RoundedBitmapDisplayer(10)).build();
		// A 2 * 1024 * 1024 = 2,097,152-byte LRU memory cache with four loader threads, applied to
		// the ImageLoader singleton that every image in the rows goes through.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)
				.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.threadPoolSize(4).build();
		mImageLoader = ImageLoader.getInstance();
		mImageLoader.init(config);
		
	}
	
	private class IconClickListener implements View.OnClickListener{
		private EMMessage msg;
		public IconClickListener(EMMessage msg){
			this.msg = msg;
		}
		
		@Override
		public void onClick(View v) {
			// Opens the sender's profile, whichever side of the conversation the tapped avatar is
			// on.
			Utils.enterUserView(mContext, msg.getFrom());
		}
	}
	
	private class MsgClickListener implements View.OnClickListener{
		private EMMessage msg;
		public MsgClickListener(EMMessage msg){
			this.msg = msg;
		}
		
		@Override
		public void onClick(View v) {
			// A plain tap only shows a toast hint; copying happens on long press.
			Toast.makeText(mContext, "长按复制消息", Toast.LENGTH_SHORT).show();
		}
	}
	
	private class MsgLongClickListener implements View.OnLongClickListener{
		private EMMessage msg;
		public MsgLongClickListener(EMMessage msg){
			this.msg = msg;
		}
		
		@SuppressLint("NewApi")
		@Override
		public boolean onLongClick(View v) {
			// Copies the raw message text, before expression codes are turned into images, as an
			// unlabeled plain-text clip.
			ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
			
			ClipData clip = ClipData.newPlainText(null, ((TextMessageBody) msg.getBody()).getMessage());
			clipboard.setPrimaryClip(clip);
			
			Toast.makeText(mContext, "复制成功", Toast.LENGTH_SHORT).show();
			// Returning true consumes the long press so no click toast follows it.
			return true;
		}
	}
	
	private class ImgClickListener implements View.OnClickListener{
		private EMMessage msg;
		public ImgClickListener(EMMessage msg){
			this.msg = msg;
		}
		
		@Override
		public void onClick(View v) {
			// 进入大图页面
			Bundle bundle = new Bundle();
			// Direct.RECEIVE-left,Direct.SEND-right
			if (msg.direct == EMMessage.Direct.RECEIVE) {
				bundle.putString("bigimgsrc", ((ImageMessageBody) msg.getBody()).getRemoteUrl());
			} else {
				bundle.putString("bigimgsrc", "file://" + ((ImageMessageBody) msg.getBody()).getLocalUrl());
			}
			Intent intent = new Intent(mContext, BigImageActivity.class);
			intent.putExtras(bundle);
			mContext.startActivity(intent);
		}
	}
	
	private class LocationClickListener implements View.OnClickListener{
		private EMMessage msg;
		public LocationClickListener(EMMessage msg){
			this.msg = msg;
		}
		
		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			// BigImageActivity reads bigimgsrc, while LocationActivity reads coordinates as the
			// doubles lat and lon taken from the location body.
			bundle.putDouble("lat", ((LocationMessageBody) msg.getBody()).getLatitude());
			bundle.putDouble("lon", ((LocationMessageBody) msg.getBody()).getLongitude());
			Intent intent = new Intent(mContext, LocationActivity.class);
			intent.putExtras(bundle);
			mContext.startActivity(intent);
		}
	}
	
}
