/*
 * Backs a chat list with the messages of one chat SDK conversation and builds each row when asked.
 * getView calls getChatView, which inflates a layout chosen by message kind and direction and
 * fills a ViewHolder with only that layout's views. The kinds are a group-status notice, or a
 * text, rich share, image, location or voice message. initViewHolder then binds the data, treating
 * null holder fields as views the layout lacks, and addListener wires taps that open other
 * screens. Images go through the application-wide image loader, whose display options are shared
 * and are reset before each load. The Context passed in must be a ChatActivity, because it is cast
 * to Activity here and later to ChatActivity to read the emoticon size.
 */
package com.brivedor.meal.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivedor.meal.R;
import com.brivedor.meal.activity.BigImageActivity;
import com.brivedor.meal.activity.ChatActivity;
import com.brivedor.meal.activity.HeaderBigImageActivity;
import com.brivedor.meal.activity.LocationActivity;
import com.brivedor.meal.activity.WebLoadActivity;
import com.brivedor.meal.app.MealApplication;
import com.brivedor.meal.bean.ChattoInfo;
import com.brivedor.meal.bean.JsonPaser;
import com.brivedor.meal.service.VoicePlayClickListener;
import com.brivedor.meal.utils.ApiClient;
import com.brivedor.meal.utils.DateUtils;
import com.brivedor.meal.utils.ExpressionUtil;
import com.brivedor.meal.utils.FileUtil;
import com.brivedor.meal.utils.ImageUtils;
import com.brivedor.meal.utils.Utils;
import com.brivedor.meal.view.RoundedDrawable;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessage.Direct;
import com.easemob.chat.EMMessage.Type;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.LocationMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChatMsgAdapter extends BaseAdapter {
	/**
	 * Last row built by getView, kept only so getAdapterView can report its height.
	 */
	private View adapterView;
    private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Holder of the row being bound. getView reassigns it from the row's tag before initViewHolder
	 * runs, so setSex, which reads this field rather than a parameter, updates the same row.
	 */
	private ViewHolder holder;
	private Activity activity;
	/**
	 * Looked up once by emchatto in the constructor; the count, the items and the time gaps all
	 * read from it.
	 */
	private EMConversation conversation;
	private List<ChattoInfo> chatUsers;
	/**
	 * Chat partner id, used to fetch the conversation and passed on to the voice play listener.
	 */
	private String emchatto;

	public ChatMsgAdapter(Context mContext,String emchatto){
		this.mContext = mContext;
		chatUsers = new ArrayList<ChattoInfo>();
		// This cast throws ClassCastException unless the context is an Activity.
		this.activity= (Activity) (mContext);
		this.emchatto=emchatto;
		this.conversation = EMChatManager.getInstance().getConversation(emchatto);
		inflater = LayoutInflater.from(mContext);
	}

	
	@Override
	public int getCount() {
		// Count and items come straight from the conversation, so a position indexes its message
		// list in order.
		return conversation.getMsgCount();
	}

	@Override
	public EMMessage getItem(int position) {
		return conversation.getMessage(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		try {
			EMMessage message = getItem(position);
			// A fresh holder is filled by getChatView, which inflates a new row on every call, so
			// the incoming convertView is replaced rather than reused.
			holder = new ViewHolder();
			convertView = getChatView(message, holder, parent);
			// getChatView returns null for message types that have no layout here; an empty View
			// keeps the list from failing on them.
			if (convertView == null) {
				return new View(mContext);
			}
			holder = (ViewHolder) convertView.getTag();
			// Remembered so getAdapterView can measure the latest row.
			adapterView=convertView;
			initViewHolder(holder, message);
			long  getTime  = message.getMsgTime();
			try {
				// Formatting errors are caught here so one bad timestamp doesn't stop the rest of
				// the row from binding.
				holder.time.setText(DateUtils.format(Utils.DateToStr(new Date(getTime))));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// This is the same message as getItem(position); it is compared with the one before
			// it.
			EMMessage messageNext = conversation.getAllMessages().get(position);
			long msgTimeNext = messageNext.getMsgTime();
			// Row 0 has no predecessor, so its time label keeps the visibility the layout gives
			// it.
			if(position > 0){
				EMMessage messagePre = conversation.getAllMessages().get(position - 1);
				// Example: a previous message at 12:00:00 and this one at 12:06:00 differ by
				// 360000 ms, above the 300000 ms limit, so the label shows; a 4-minute gap hides
				// it.
				long msgTimePre = messagePre.getMsgTime();
				// show the time only when more than five minutes passed since the previous message
				if(msgTimeNext - msgTimePre > 5 * 60 * 1000){
					holder.time.setVisibility(View.VISIBLE);
				}else{
					holder.time.setVisibility(View.GONE);
				}
			}
			// Listeners are added after binding, and addListener only touches views the chosen
			// layout supplied.
			addListener(holder, message);
		} catch (EaseMobException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Height in pixels of the last row built, or 0 before any row exists; it also reads 0 if that
	 * row hasn't been laid out yet.
	 */
	public int getAdapterView() {
		return adapterView != null ? adapterView.getHeight() : 0;
	}

	/**
	 * Sets the avatar ring from the sex code: 1 picks circle_sex_man_shape and 2 picks
	 * circle_sex_woman_shape, while any other value leaves the layout's own image.
	 */
	private void setSex(int sex){
		switch (sex) {
		case 1:
			holder.iconbg.setImageResource(R.drawable.circle_sex_man_shape);
			break;
		case 2:
			holder.iconbg.setImageResource(R.drawable.circle_sex_woman_shape);
			break;
		default:
			break;
		}
	}

	/**
	 * Fills the holder's views from the message. The outer catch means a failure, such as a
	 * non-numeric sender id or a context that isn't a ChatActivity, leaves the row partly bound
	 * instead of crashing the list.
	 */
	private void initViewHolder(ViewHolder holder, EMMessage msg) {
		try {
			// Group status notices carry their text in the groupStatus attribute and skip avatar
			// and body binding.
			if(isgroupStatus(msg)&&msg.getType()==Type.TXT){
				String str=msg.getStringAttribute("groupStatus");
				holder.groupSatus.setText(str);
				long  getTime = msg.getMsgTime();
				holder.time.setText(DateUtils.format(Utils.DateToStr(new Date(getTime))));
			}else {
			
		if (holder.icon != null && holder.iconbg != null) {
			// Display options live on the application singleton, so each kind of image sets them
			// just before its own load; moving these calls would apply another kind's placeholder.
			MealApplication.getInstance().initDisplayOptions(
					R.drawable.imageloader_default_user_c,
					R.drawable.imageloader_default_user_c,360);
			// The sender id must parse as a long; the ChattoInfo returned here supplies the sex
			// code and the avatar URL.
			ChattoInfo chattoInfo = ApiClient.getChatInfoFromEmMessage(mContext, Long.parseLong(msg.getFrom()));
			int sex=chattoInfo.userSex;
			setSex(sex);
			String userHeader = chattoInfo.avatarUrl;
			// Only other people's avatars get a click listener; the sender is compared with the
			// current user's id as a string.
			if(!(msg.getFrom()).equals((new StringBuilder(String.valueOf(Utils.getUserId(mContext))).toString()))){
			holder.icon.setOnClickListener(new HeaderClickListener(msg));
			}
			// The tag holds the last avatar URL, so an unchanged URL skips a reload. On a new row
			// the tag is null, which concatenates to the text null, so a real URL loads.
			if (!userHeader.equals(""+ holder.icon.getTag())) {
				MealApplication.getInstance().getImageLoader()
						.displayImage(userHeader, holder.icon,
								MealApplication.getInstance().getDisplayOptions(),
								 new ImageUtils(mContext).imageLoadingListener);
				holder.icon.setTag(userHeader);
			}
		}

		if (holder.msg != null && msg.getType() == Type.TXT) {
			String str=((TextMessageBody) msg.getBody()).getMessage();
			// Matches emoticon codes f000 to f099 and f100 to f107. ExpressionUtil gets the text,
			// this pattern and the ChatActivity's expressionSize, and returns the styled text that
			// is shown.
			String zhengze = "f0[0-9]{2}|f10[0-7]";  
 		    SpannableString spannableString =ExpressionUtil.
 		    getExpressionString(mContext,str, zhengze,((ChatActivity)mContext).expressionSize);
			holder.msg.setText(spannableString);
		}
		
		if (holder.sharedes != null && msg.getType() == Type.TXT) {
			// Share fields default to empty strings. They are shown only when supportMessageType
			// returns 2, the same value that chose the rich-text layout in getChatView.
			int isSupportMessage= MealApplication.supportMessageType(msg);
			String shareUrl=msg.getStringAttribute("shareUrl", "");
			String shareIcoUrl=msg.getStringAttribute("shareIcoUrl", "");
			String shareDescription=msg.getStringAttribute("shareDescription", "");
			String shareTitle=msg.getStringAttribute("shareTitle", "");
			if(isSupportMessage==2){
			holder.sharedes.setText(shareDescription);
			MealApplication.getInstance().initDisplayOptions(
					R.drawable.imageloader_default_user_r,
					R.drawable.imageloader_default_user_r,0);
			MealApplication.getInstance().getImageLoader()
					.displayImage(shareIcoUrl, holder.shareicon,
							MealApplication.getInstance().getDisplayOptions(),
							 new ImageUtils(mContext).imageLoadingListener);
			holder.richTextLayout.setOnClickListener(shareIconOnClickListener);
			// The share URL is kept in the layout's tag so the shared click listener can read it.
			holder.richTextLayout.setTag(shareUrl);
			holder.sharetitle.setText(shareTitle);
			}
		}
		
		if (msg.getType() == Type.IMAGE) {
			MealApplication.getInstance().initDisplayOptions(
					R.drawable.chat_default_img_g,
					R.drawable.chat_default_img_g,48);
			// Own images load from the local file path and others show the thumbnail URL; both go
			// through simpleImageLoadingListener, which picks one of three image views by shape.
			if (msg.getFrom().equals((new StringBuilder(String.valueOf(Utils
					.getUserId(mContext))).toString()))) {
                
				String filePath = ((ImageMessageBody) msg.getBody()).getLocalUrl();
					MealApplication.getInstance().getImageLoader()
							.displayImage("file://" + filePath,
									holder.img,
									MealApplication.getInstance().getDisplayOptions(),
									simpleImageLoadingListener(holder));	
			} else {
				
				String thumbRemoteUrl = ((ImageMessageBody) msg.getBody()).getThumbnailUrl();
				MealApplication.getInstance().getImageLoader()
						.displayImage(thumbRemoteUrl, holder.img,
								MealApplication.getInstance().getDisplayOptions(),
							 simpleImageLoadingListener(holder));
				
			}
		}

		if (holder.voice != null && msg.getType() == Type.VOICE) {
			VoiceMessageBody voiceBody = (VoiceMessageBody) msg.getBody();
			// Length is shown with a trailing double quote, so 5 becomes 5".
			holder.length.setText(new StringBuilder(String.valueOf(voiceBody.getLength())).append("\"").toString());
			holder.voice.setOnClickListener(new VoicePlayClickListener(msg, holder.voice,holder.status, this, activity, emchatto));
			// For received clips the status marker is hidden once isAcked is set and shown
			// otherwise; sent clips leave it as the layout has it.
			if (msg.direct == Direct.RECEIVE) {
				if (msg.isAcked) {
					holder.status.setVisibility(View.INVISIBLE);
				} else {
					holder.status.setVisibility(View.VISIBLE);
				}
				
			}
		}
		if (holder.location != null && msg.getType() == Type.LOCATION) {
			MealApplication.getInstance().initDisplayOptions(
					R.drawable.chat_default_location,
					R.drawable.chat_default_location,360);
			// Own location messages load the local file named by LocalLocationImg, and others load
			// the LocationImg URL. A missing attribute throws, and the catch then loads null into
			// the same view with the same options.
			if (msg.getFrom().equals((new StringBuilder(String.valueOf(Utils
					.getUserId(mContext))).toString()))) {
				try {
					MealApplication.getInstance().getImageLoader()
							.displayImage("file://" + msg.getStringAttribute("LocalLocationImg"),
									holder.location,
									MealApplication.getInstance().getDisplayOptions(),
									new ImageUtils(mContext).imageLoadingListener);	
				} catch (EaseMobException e) {
					e.printStackTrace();
					MealApplication.getInstance().getImageLoader()
							.displayImage(null,
									holder.location,
									MealApplication.getInstance().getDisplayOptions(),
									new ImageUtils(mContext).imageLoadingListener);
				}
			} else {
				try {
					MealApplication.getInstance().getImageLoader()
							.displayImage(msg.getStringAttribute("LocationImg"),
									holder.location,
									MealApplication.getInstance().getDisplayOptions(),
									new ImageUtils(mContext).imageLoadingListener);
				} catch (EaseMobException e) {
					e.printStackTrace();
					MealApplication.getInstance().getImageLoader()
							.displayImage(null,
									holder.location,
									MealApplication.getInstance().getDisplayOptions(),
									 new ImageUtils(mContext).imageLoadingListener);
				}
			}
		}}}catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Returns a listener that, once the bitmap arrives, crops it by shape, rounds it with
	 * RoundedDrawable and shows it in one of img, horimg or verimg while hiding the other two.
	 */
	private SimpleImageLoadingListener simpleImageLoadingListener (final ViewHolder holder){
		return new SimpleImageLoadingListener() {
			@Override
			 public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	                 super.onLoadingComplete(imageUri, view, loadedImage);
	                 int height =loadedImage.getHeight();
	                 int width=loadedImage.getWidth();
	               
	                 // Wide example: a 400x300 bitmap is cropped from (100,75) to a 267x225
	                 // region, which ends at x 367 and y 300, inside the bitmap.
	                 if(width>height){       
	                	 loadedImage = Bitmap.createBitmap(loadedImage, width/4, height/4, width-width/3, height-height/4);
	          	   RoundedDrawable circleDrawable = new RoundedDrawable(loadedImage,48,
							0);
	                	 holder.horimg.setVisibility(View.VISIBLE);
						 holder.verimg.setVisibility(View.GONE);
						 holder.img.setVisibility(View.GONE);
	                	 holder.horimg.setImageDrawable(circleDrawable);
	                 }
	                 // Square images keep the whole bitmap and show in img.
	                 if(width==height){    
	                	 RoundedDrawable circleDrawable = new RoundedDrawable(loadedImage,
									48, 0);                    
	                 	 holder.img.setVisibility(View.VISIBLE);
						 holder.verimg.setVisibility(View.GONE);
						 holder.horimg.setVisibility(View.GONE);
						 holder.img.setImageDrawable(circleDrawable);
	                 }
	                 // Tall example: a 300x400 bitmap is cropped from (75,100) to a 225x267
	                 // region, which ends at x 300 and y 367.
	                 if(width<height){ 
	                	 loadedImage = Bitmap.createBitmap(loadedImage, width/4, height/4, width-width/4, height-height/3);
	          	   RoundedDrawable circleDrawable = new RoundedDrawable(loadedImage,48,
							0);
	                	 holder.verimg.setVisibility(View.VISIBLE);
						 holder.img.setVisibility(View.GONE);
						 holder.horimg.setVisibility(View.GONE);
	                	 holder.verimg.setImageDrawable(circleDrawable);
	                 }
	           
			 }
		 };
		}

	/**
	 * Returns true when the message has a groupStatus attribute. The lookup throws
	 * EaseMobException when the attribute is absent, and that is read as false.
	 */
	public static boolean isgroupStatus(EMMessage message){
		boolean groupStatusFlag=false;
		try {
			message.getStringAttribute("groupStatus");
			groupStatusFlag= true;
		} catch (EaseMobException e) {
			groupStatusFlag= false;
		}
		return groupStatusFlag;
	}
	
	/**
	 * Chooses and inflates the row layout and fills only the matching holder fields. Group status
	 * rows are checked first, then the direction picks left for received messages or right for
	 * sent ones.
	 */
	public View getChatView(EMMessage msg, ViewHolder holder, ViewGroup parent) throws EaseMobException{
		View view = null;
		if(isgroupStatus(msg)){
			view = inflater.inflate(R.layout.chat_item_groupstatus_update, parent, false);
			holder.groupSatus = (TextView) view.findViewById(R.id.chat_lv_item_groupstatus);
			holder.time = (TextView) view.findViewById(R.id.chat_lv_item_time);
			view.setTag(holder);
		} else {
			if (msg.direct == Direct.RECEIVE){
				view = initLeftView(msg, holder, parent);
			} else {
				view = initRightView(msg, holder, parent);
			}
		}
		return view;
	}
	
	/**
	 * Received-side layouts. Text messages split on supportMessageType: 2 selects the rich share
	 * layout, anything else plain text. Types not listed return null.
	 */
	private View initLeftView(EMMessage msg, ViewHolder holder, ViewGroup parent) throws EaseMobException{
		View view = null;
		int supportMessageType= MealApplication.supportMessageType(msg);
		switch (msg.getType()) {
		case TXT:
			if(supportMessageType==2){
			view = inflater.inflate(R.layout.chat_list_item_left_richtext, parent, false);
			holder.icon = (ImageView) view.findViewById(R.id.chat_lv_item_icon);
			holder.iconbg = (ImageView) view.findViewById(R.id.chat_lv_item_iconbg);
			holder.shareicon = (ImageView) view.findViewById(R.id.richtext_shareicon);
			holder.time = (TextView) view.findViewById(R.id.chat_lv_item_time);
			holder.sharedes = (TextView) view.findViewById(R.id.richtext_sharedes);
			holder.sharetitle = (TextView) view.findViewById(R.id.richtext_sharetitle);
			holder.richTextLayout = (RelativeLayout) view.findViewById(R.id.chat_lv_item_richtextlayout);
			holder.chatsendfailed=(ImageView) view.findViewById(R.id.chatsendfailed);
			view.setTag(holder);
			}else{
			view = inflater.inflate(R.layout.chat_list_item_left_text, parent, false);
			holder.icon = (ImageView) view.findViewById(R.id.chat_lv_item_icon);
			holder.iconbg = (ImageView) view.findViewById(R.id.chat_lv_item_iconbg);
			holder.msg = (TextView) view.findViewById(R.id.chat_lv_item_text);
			holder.time = (TextView) view.findViewById(R.id.chat_lv_item_time);
			holder.chatsendfailed=(ImageView) view.findViewById(R.id.chatsendfailed);
			view.setTag(holder);
			}
			break;
	
		case IMAGE:
			MealApplication.isSupportMessage(msg);
			view = inflater.inflate(R.layout.chat_list_item_left_img, parent, false);
			holder.icon = (ImageView) view.findViewById(R.id.chat_lv_item_icon);
			holder.iconbg = (ImageView) view.findViewById(R.id.chat_lv_item_iconbg);
			holder.horimg=(ImageView) view.findViewById(R.id.chat_lv_item_horizontalimg);
			holder.verimg=(ImageView) view.findViewById(R.id.chat_lv_item_verticalimg);
			holder.img = (ImageView) view.findViewById(R.id.chat_lv_item_img);
			holder.time = (TextView) view.findViewById(R.id.chat_lv_item_time);
			holder.chatsendfailed=(ImageView) view.findViewById(R.id.chatsendfailed);
			view.setTag(holder);
			break;
			
		
		case LOCATION:
			view = inflater.inflate(R.layout.chat_list_item_left_location, parent, false);
			holder.icon = (ImageView) view.findViewById(R.id.chat_lv_item_icon);
			holder.iconbg = (ImageView) view.findViewById(R.id.chat_lv_item_iconbg);
			holder.location = (ImageView) view.findViewById(R.id.chat_lv_item_location);	
			holder.time = (TextView) view.findViewById(R.id.chat_lv_item_time);
			holder.chatsendfailed=(ImageView) view.findViewById(R.id.chatsendfailed);
			view.setTag(holder);
			break;
			
		
		case VOICE:
			view = inflater.inflate(R.layout.chat_list_item_left_voice, parent, false);
			holder.icon = (ImageView) view.findViewById(R.id.chat_lv_item_icon);
			holder.iconbg = (ImageView) view.findViewById(R.id.chat_lv_item_iconbg);
			holder.voice = (ImageView) view.findViewById(R.id.chat_lv_item_voice);
			holder.status=(ImageView) view.findViewById(R.id.chat_lv_item_status);
			holder.length = (TextView) view.findViewById(R.id.chat_lv_item_length);	
			holder.time = (TextView) view.findViewById(R.id.chat_lv_item_time);
			holder.chatsendfailed=(ImageView) view.findViewById(R.id.chatsendfailed);
			view.setTag(holder);
			break;
			
			
		default:
			break;
		}	
		return view;
	}
	
	/**
	 * Mirrors initLeftView with the sent-side layouts and the same view ids, so initViewHolder
	 * binds both sides alike.
	 */
	private View initRightView(EMMessage msg, ViewHolder holder, ViewGroup parent) throws EaseMobException{
		View view = null;
		int isSupportMessage= MealApplication.supportMessageType(msg);
		switch (msg.getType()) {
		case TXT:
			if(isSupportMessage==2){
				view = inflater.inflate(R.layout.chat_list_item_right_richtext, parent, false);
				holder.icon = (ImageView) view.findViewById(R.id.chat_lv_item_icon);
				holder.iconbg = (ImageView) view.findViewById(R.id.chat_lv_item_iconbg);
				holder.shareicon = (ImageView) view.findViewById(R.id.richtext_shareicon);
				holder.time = (TextView) view.findViewById(R.id.chat_lv_item_time);
				holder.sharedes = (TextView) view.findViewById(R.id.richtext_sharedes);
				holder.richTextLayout = (RelativeLayout) view.findViewById(R.id.chat_lv_item_richtextlayout);
				holder.sharetitle = (TextView) view.findViewById(R.id.richtext_sharetitle);
				holder.chatsendfailed=(ImageView) view.findViewById(R.id.chatsendfailed);
				view.setTag(holder);
				}else{
			view = inflater.inflate(R.layout.chat_list_item_right_text, parent, false);
			holder.icon = (ImageView) view.findViewById(R.id.chat_lv_item_icon);
			holder.iconbg = (ImageView) view.findViewById(R.id.chat_lv_item_iconbg);
			holder.msg = (TextView) view.findViewById(R.id.chat_lv_item_text);
			holder.time = (TextView) view.findViewById(R.id.chat_lv_item_time);
			holder.chatsendfailed=(ImageView) view.findViewById(R.id.chatsendfailed);
			view.setTag(holder);
				}
			break;
			
		case IMAGE:
			view = inflater.inflate(R.layout.chat_list_item_right_img, parent, false);
			holder.icon = (ImageView) view.findViewById(R.id.chat_lv_item_icon);
			holder.iconbg = (ImageView) view.findViewById(R.id.chat_lv_item_iconbg);
			holder.horimg=(ImageView) view.findViewById(R.id.chat_lv_item_horizontalimg);
			holder.verimg=(ImageView) view.findViewById(R.id.chat_lv_item_verticalimg);
			holder.img = (ImageView) view.findViewById(R.id.chat_lv_item_img);
			holder.time = (TextView) view.findViewById(R.id.chat_lv_item_time);
			holder.chatsendfailed=(ImageView) view.findViewById(R.id.chatsendfailed);
			view.setTag(holder);
			break;
			
	
		case LOCATION:
			view = inflater.inflate(R.layout.chat_list_item_right_location, parent, false);
			holder.icon = (ImageView) view.findViewById(R.id.chat_lv_item_icon);
			holder.iconbg = (ImageView) view.findViewById(R.id.chat_lv_item_iconbg);
			holder.location = (ImageView) view.findViewById(R.id.chat_lv_item_location);
			holder.time = (TextView) view.findViewById(R.id.chat_lv_item_time);
			holder.chatsendfailed=(ImageView) view.findViewById(R.id.chatsendfailed);
			view.setTag(holder);
			break;
			
			
		case VOICE:
			view = inflater.inflate(R.layout.chat_list_item_right_voice, parent, false);
			holder.icon = (ImageView) view.findViewById(R.id.chat_lv_item_icon);
			holder.iconbg = (ImageView) view.findViewById(R.id.chat_lv_item_iconbg);
			holder.voice = (ImageView) view.findViewById(R.id.chat_lv_item_voice);
			holder.length = (TextView) view.findViewById(R.id.chat_lv_item_length);
            holder.status=(ImageView) view.findViewById(R.id.chat_lv_item_status);
			holder.time = (TextView) view.findViewById(R.id.chat_lv_item_time);
			holder.chatsendfailed=(ImageView) view.findViewById(R.id.chatsendfailed);
			view.setTag(holder);
			break;
			
			
		default:
			break;
		}
		
		return view;
	}
	
	/**
	 * Wires taps only on views the layout provided, and each listener keeps its own message.
	 */
	private void addListener(ViewHolder holder, EMMessage msg){
        if(holder.msg != null){
        	holder.msg.setOnClickListener(new MsgClickListener(msg));
        	holder.msg.setOnLongClickListener(new MsgLongClickListener(msg));
        }
        if(holder.horimg != null){
        	holder.horimg.setOnClickListener(new ImgClickListener(msg));
        }
        if(holder.verimg != null){
        	holder.verimg.setOnClickListener(new ImgClickListener(msg));
        }
        if(holder.img != null){
        	holder.img.setOnClickListener(new ImgClickListener(msg));
        }
        if(holder.location != null){
        	holder.location.setOnClickListener(new LocationClickListener(msg));
        }
	}
	
	/**
	 * Opens BigImageActivity with bigimgsrc set to the remote URL for received images or the local
	 * file URI for sent ones.
	 */
	private class ImgClickListener implements OnClickListener{
		private EMMessage msg;
		
		public ImgClickListener(EMMessage msg){
			this.msg = msg;
		}

		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			if(msg.direct == Direct.RECEIVE){
			bundle.putString("bigimgsrc", ((ImageMessageBody)msg.getBody()).getRemoteUrl()); 
			}else{
			bundle.putString("bigimgsrc", "file://" + ((ImageMessageBody)msg.getBody()).getLocalUrl());
			}
			Intent intent = new Intent(mContext, BigImageActivity.class);
			intent.putExtras(bundle);
			mContext.startActivity(intent);
		}
		
	}
	
	/**
	 * Opens LocationActivity with the message's latitude, longitude and address under lat, lon and
	 * address.
	 */
	private class LocationClickListener implements OnClickListener{
		private EMMessage msg;
		
		public LocationClickListener(EMMessage msg){
			this.msg = msg;
		}

		@Override
		public void onClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putDouble("lat", ((LocationMessageBody)msg.getBody()).getLatitude());
            bundle.putDouble("lon", ((LocationMessageBody)msg.getBody()).getLongitude());
            bundle.putString("address", ((LocationMessageBody)msg.getBody()).getAddress());
			Intent intent = new Intent(mContext, LocationActivity.class);
			intent.putExtras(bundle);
			mContext.startActivity(intent);
			
		}
		
	}
	
	/**
	 * A tap only shows a hint toast; copying happens on a long press.
	 */
	private class MsgClickListener implements OnClickListener{

		private EMMessage msg;
		
		public MsgClickListener(EMMessage msg){
			this.msg = msg;
		}
		
		@Override
		public void onClick(View v) {
			Toast.makeText(mContext, "长按复制消息", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	/**
	 * A long press copies the text through FileUtil.copy and shows a toast. It returns true, which
	 * consumes the long press so no tap follows it.
	 */
	private class MsgLongClickListener implements OnLongClickListener{
		private EMMessage msg;
		
		public MsgLongClickListener(EMMessage msg){
			this.msg = msg;
		}

		@SuppressLint("NewApi")
		@Override
		public boolean onLongClick(View v) {
			FileUtil.copy(((TextMessageBody)msg.getBody()).getMessage(), mContext);
			Toast.makeText(mContext, "复制成功", Toast.LENGTH_SHORT).show();
			return true;
		}
		
	}
	

	
	/**
	 * Shared by every rich-text row. It reads the share URL from the tag set in initViewHolder and
	 * ignores the tap when the URL is empty.
	 */
	private OnClickListener shareIconOnClickListener = new OnClickListener() {	
		@Override
		public void onClick(View v) {
			String webpageUrl=(String) v.getTag();
			if(!TextUtils.isEmpty(webpageUrl)){
				Intent menuIntent=new Intent(mContext,WebLoadActivity.class);
				menuIntent.putExtra("url", webpageUrl);
				mContext.startActivity(menuIntent);
			}

		}
	};
	
	
	/**
	 * Builds a ChattoInfo from the message's UserHeadUrl, UserName and UserSex attributes, using
	 * empty strings and 0 when they are absent, plus the sender id. It then serializes it with
	 * JsonPaser and passes it to HeaderBigImageActivity as the chatto extra.
	 */
	private class HeaderClickListener implements OnClickListener{
		EMMessage mEMMessage;
		public HeaderClickListener(EMMessage msg){
			mEMMessage=msg;
		}
		
		@Override
		public void onClick(View arg0) {
			JsonPaser<ChattoInfo> paser=new JsonPaser<ChattoInfo>();
			ChattoInfo chattoInfo=new ChattoInfo();
			chattoInfo.avatarUrl=mEMMessage.getStringAttribute("UserHeadUrl", "");
			chattoInfo.nickname=mEMMessage.getStringAttribute("UserName", "");
		    chattoInfo.userSex=mEMMessage.getIntAttribute("UserSex", 0);
			// The sender id must be numeric, or parseLong throws here.
			chattoInfo.yuefanId=Long.parseLong(mEMMessage.getFrom());
			String chatto_info = paser.paserToJsonString(chattoInfo);
			Intent ticketIntent = new Intent(activity, HeaderBigImageActivity.class);   
			ticketIntent.putExtra("chatto",  chatto_info);
			mContext.startActivity(ticketIntent);
		}
		
	}


	/**
	 * Fields stay null unless the chosen layout has that view; initViewHolder and addListener use
	 * those nulls to decide what to bind.
	 */
	private class ViewHolder { 
		public ImageView icon;
		public ImageView iconbg;
		public TextView  msg;
		public TextView time; 
		public ImageView img;
		public ImageView horimg;
		public ImageView verimg;
		public TextView groupSatus;
		public ImageView location;
		public ImageView voice;
		public TextView length;
		public ImageView status;
		public ImageView shareicon;
		public TextView sharedes;
		public TextView sharetitle;
		public RelativeLayout richTextLayout;
		public ImageView chatsendfailed;
	}
    
}
