/*
 * Shows one row per chat conversation, built from that conversation's last message: the other
 * party's avatar and name, a timestamp, a preview line and an unread badge. The constructor sets
 * rounded-avatar options and configures the shared ImageLoader singleton before any row is drawn.
 * getView chooses whose attributes to show by comparing the sender with the signed-in user.
 * getLastMsg turns the message into preview text, passing text bodies through showBiaoqingtxt so
 * emoticon codes appear as bracketed labels.
 */
package com.brivedor.meal.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivedor.meal.R;
import com.brivedor.meal.utility.DateUtils;
import com.brivedor.meal.utility.Utils;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.Date;
import java.util.List;

public class ContactMsgAdapter extends BaseAdapter {

	private List<EMConversation> conversations ;
	private LayoutInflater inflater = null;
	private ViewHolder holder = null;
	private Context mContext;
	private ImageLoader mImageLoader;
	private DisplayImageOptions userOptions;
	private static final String TAG = ContactMsgAdapter.class.getSimpleName();
	
	/**
	 * This array holds the emoticon codes f000 to f050, 51 entries in all. Each code is matched by
	 * index to a label in newbiaoqingtxt, so both arrays must keep the same order and length.
	 */
	String[] oldbiaoqingtxt = {"f000","f001","f002","f003","f004","f005","f006","f007","f008","f009","f010",
			"f011","f012","f013","f014","f015","f016","f017","f018","f019","f020","f021","f022","f023","f024",
			"f025","f026","f027","f028","f029","f030","f031","f032","f033","f034","f035","f036","f037","f038",
			"f039","f040","f041","f042","f043","f044","f045","f046","f047","f048","f049","f050"};
			
			String[] newbiaoqingtxt = {"[微笑]","[勉强]","[色]","[无表情]","[约吗]","[大哭]","[羞涩]","[太棒]","[困]","[喜泪]","[尴尬]",
			"[大怒]","[棒棒哒]","[呲牙]","[吃惊]","[不高兴]","[无聊]","[滴汗]","[抓狂]","[吐晕]","[偷笑]","[害羞]","[鄙视]","[得意]",
			"[喜欢]","[极困]","[惊讶]","[微妙]","[哈哈]","[感到]","[感到]","[咬牙]","[疑问]","[默泪]","[鄙视你]","[打击]","[笑泪]",
			"[中指]","[摇扇]","[88]","[诶哟]","[挖鼻孔]","[仰慕]","[期盼]","[嘿嘿]","[解脱]","[飞吻]","[亲吻]","[真无聊]","[吐]","[生气]",};
	/**
	 * The conversation list is kept by reference, so changes the caller makes appear on the next
	 * refresh.
	 */
	public ContactMsgAdapter(Context context,List<EMConversation> conversations){
		
		mContext = context;
		this.conversations = conversations;
		
		initDisplayOptions(mContext);
		
		inflater = LayoutInflater.from(context);
		
		
	}
	
	@Override
	public int getCount() {
		
		return conversations.size();
	}

	@Override
	public Object getItem(int arg0) {
		
		return conversations.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		
		return arg0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.contacts_contactmsg_list_item, null);
			holder.icon = (ImageView) view.findViewById(R.id.contacts_contactmsg_lv_item_icon);
			holder.name = (TextView) view.findViewById(R.id.contacts_contactmsg_lv_item_name);
			holder.time = (TextView) view.findViewById(R.id.contacts_contactmsg_lv_item_timeanddistance);
			holder.msg = (TextView) view.findViewById(R.id.contacts_contactmsg_lv_item_msg);
			holder.notice = (TextView) view.findViewById(R.id.contacts_contactmsg_lv_item_notice);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		// If a conversation's last message is null, the call to getFrom throws
		// NullPointerException.
		EMMessage lastMsg = conversations.get(position).getLastMessage();
		String uid = lastMsg.getFrom();
		// When the current user sent the last message, the row shows the other party from the
		// tager* attributes. Otherwise it uses the sender's User* attributes. A missing attribute
		// yields "".
		if (uid.equals(Utils.getUserId(mContext))) {
			String imgsrc = lastMsg.getStringAttribute("tagerHeadUrl", "");
			mImageLoader.displayImage(imgsrc, holder.icon, userOptions);
			String name = lastMsg.getStringAttribute("tagerName", "");
			holder.name.setText(name);
		}else{
			String imgsrc = lastMsg.getStringAttribute("UserHeadUrl", "");
			mImageLoader.displayImage(imgsrc, holder.icon, userOptions);
			String name = lastMsg.getStringAttribute("UserName", "");
			holder.name.setText(name);
		}
		// The message time in milliseconds becomes a Date, is rendered by Utils.DateToStr and then
		// passed through DateUtils.format. Any exception is printed, and the time text is left as
		// it was.
		try {
			holder.time.setText(DateUtils.format(Utils.DateToStr(new Date(conversations.get(position).getLastMessage().getMsgTime()))));
		} catch (Exception e) {
			e.printStackTrace();
		}
		holder.msg.setText(getLastMsg(conversations.get(position).getLastMessage()));
		int msgs = conversations.get(position).getUnreadMsgCount();
		Log.e(TAG, conversations.get(position).getUserName()+",未读消息数:"+msgs);
		// The badge shows the count only when it is positive. INVISIBLE rather than GONE keeps the
		// badge's space, so the row layout does not shift.
		if(msgs>0){
			holder.notice.setText(msgs+"");
			holder.notice.setVisibility(View.VISIBLE);
		}
		else{
			holder.notice.setVisibility(View.INVISIBLE);
		}
				
		return view;
	}

	private class ViewHolder{
		public ImageView icon;
		public TextView name;
		public TextView msg;
		public TextView time;
		public TextView notice;
		public String uid;
	}
	
	
	/**
	 * Text messages are previewed with their emoticon codes replaced. Image, location and voice
	 * messages each get a fixed bracketed tag, and any other type yields an empty string.
	 */
	private String getLastMsg(EMMessage emMessage){
		String lastMsg = "";
		
		switch (emMessage.getType()) {
		case TXT:
			 lastMsg = showBiaoqingtxt(((TextMessageBody) emMessage.getBody()).getMessage());
			break;
		case IMAGE:
			lastMsg = "[图片]";
			break;
		case LOCATION:
			lastMsg = "[地理位置]";
			break;

		case VOICE:
			lastMsg = "[语音]";
			break;
		default:
			break;
		}
		
		return lastMsg;
		
	}
	
	private String showBiaoqingtxt(String str) {
		// Runs all 51 replacements in order over the whole string, replacing every occurrence. For
		// example, "hi f003 f003" ends with both codes swapped for the label at index 3. The bound
		// 51 equals the length of both arrays.
		for (int i = 0; i < 51; i++) {
			str = str.replace(oldbiaoqingtxt[i], newbiaoqingtxt[i]);
		}
		return str;
	}
	
	private void initDisplayOptions(Context mContext) {
		
		// Avatars show default_user while loading or after a failure. They are cached in memory,
		// scaled exactly to the view and drawn with a 360 corner radius.
		userOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_user)
				.showImageOnFail(R.drawable.default_user)
				.cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new RoundedBitmapDisplayer(360)).build();

		// This config uses an LRU memory cache of 2 * 1024 * 1024 bytes and four loader threads.
		// ImageLoader.getInstance returns one process-wide instance, and ContactsAdapter also
		// calls init on it.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				mContext)
				.memoryCache(
						new LruMemoryCache(2 * 1024 * 1024))
				.threadPoolSize(4).build();
		mImageLoader = ImageLoader.getInstance();
		mImageLoader.init(config);
	}
}
