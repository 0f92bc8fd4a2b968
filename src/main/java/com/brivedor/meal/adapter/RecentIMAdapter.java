package com.brivedor.meal.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivedor.meal.R;
import com.brivedor.meal.app.MealApplication;
import com.brivedor.meal.bean.ChattoInfo;
import com.brivedor.meal.utils.ApiClient;
import com.brivedor.meal.utils.DateUtils;
import com.brivedor.meal.utils.ImageUtils;
import com.brivedor.meal.utils.Utils;
import com.brivedor.meal.view.CustomSwipeListView;
import com.brivedor.meal.view.SwipeItemView;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Recent chat list. Each row is a SwipeItemView that slides open to reveal a delete button, and
 * shows the last message, unread count and time.
 */
public class RecentIMAdapter extends BaseAdapter{

	private static final String TAG = "ContactMsgAdapter";
	private Context mContext;
	private List<EMConversation> conversations;
	/**
	 * Account ids whose conversations are stuck to the top; empty until setStickTopAccunts is
	 * called.
	 */
	private List<Long> mStickTopAccunts;

	public RecentIMAdapter(Context c, List<EMConversation> users) {
		super();
        mContext = c;
        this.conversations = users;
        mStickTopAccunts = new ArrayList<Long>();
        inflater = LayoutInflater.from(c);
	}

	private LayoutInflater inflater = null;

	/**
	 * getView sets this shared holder, and the private getView(EMConversation) and setSex then
	 * write through it. Binding must therefore stay on one thread and in this order.
	 */
	private ViewHolder holder = null;

	@Override
	public int getCount() {
		return conversations.size();
	}

	@Override
	public Object getItem(int position) {
		return conversations.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 1 and 2 pick the man or woman ring. Any other value leaves whatever ring the recycled row
	 * already had.
	 */
	private void setSex(int sex) {
		switch (sex) {
			case 1:
				holder.iconbg.setImageResource (R.drawable.circle_sex_man_shape);
				break;
			case 2:
				holder.iconbg.setImageResource (R.drawable.circle_sex_woman_shape);

				break;

			default:
				break;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 普通Item View
		SwipeItemView slideView = (SwipeItemView) convertView;
		// 判断该view是否填充
		if (slideView == null) {
			holder = new ViewHolder();
			View itemView = inflater.inflate(R.layout.contacts_contactmsg_list_item, null);
			slideView = new SwipeItemView(mContext);
			slideView.setContentView(itemView);

			holder.icon = (ImageView) slideView.findViewById(R.id.contacts_contactmsg_lv_item_icon);
			holder.name = (TextView) slideView.findViewById(R.id.contacts_contactmsg_lv_item_name);
			holder.time = (TextView) slideView.findViewById(R.id.contacts_contactmsg_lv_item_timeanddistance);
			holder.msg = (TextView) slideView.findViewById(R.id.contacts_contactmsg_lv_item_msg);
			holder.delete = (TextView) slideView.findViewById(R.id.contacts_contactmsg_lv_item_delete);
			holder.notice = (TextView) slideView.findViewById(R.id.contacts_contactmsg_lv_item_notice);
			holder.iconbg = (ImageView)slideView.findViewById(R.id.contacts_contactmsg_lv_item_iconbg);
			holder.msg_itemlayout = (RelativeLayout) slideView.findViewById(R.id.contacts_contactmsg_lv_item_ll);
			holder.deleteHolder = (ViewGroup)slideView.findViewById(R.id.delete_layout);
			// Keeps at most one row slid open, because opening another shrinks the previous one.
			// The listener is attached only at creation, so it follows the view through recycling.
			slideView.setOnSlideListener(new SwipeItemView.OnSlideListener() {
				@Override
				public void onSlide(View view, int status) {
					if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
						mLastSlideViewWithStatusOn.shrink();
					}
					
					// 2: slid open
					if (status == 2) {
						mLastSlideViewWithStatusOn = (SwipeItemView) view;
					}
				}
			});
			slideView.setTag(holder);
		} else {
			holder = (ViewHolder) slideView.getTag();
		}
		// 判断是否置顶
		String noDisturbs = ((EMConversation) getItem(position)).getUserName();
		// Conversation user names must be numeric ids, or Long.parseLong throws here, outside any
		// catch. Stuck rows get a transparent background and others get white.
		if (mStickTopAccunts.contains(Long.parseLong(noDisturbs))) {
			holder.msg_itemlayout.setBackgroundColor(Color.parseColor("#00ffffff"));
		}else {
			holder.msg_itemlayout.setBackgroundColor(Color.parseColor("#ffffff"));
		}
		
		// Any focused swipe row is closed whenever a row is bound.
		if (CustomSwipeListView.mFocusedItemView != null) {
			CustomSwipeListView.mFocusedItemView.shrink();
		}
		// The context must implement View.OnClickListener; it receives delete taps with the row
		// position in the tag.
		holder.deleteHolder.setOnClickListener((View.OnClickListener)mContext);
		holder.deleteHolder.setTag(position);

		getView((EMConversation) getItem(position));
		return slideView;
	}
	
	private SwipeItemView mLastSlideViewWithStatusOn;

	/**
	 * Fills the row through holder. Any failure is printed and leaves the row partly bound.
	 */
	private void getView(EMConversation conversation) {
		try {
			EMMessage msg = conversation.getLastMessage();
			if (conversation.isGroup()) {
				

				MealApplication
				.getInstance()
				.initDisplayOptions(R.drawable.imageloader_default_user_c,R.drawable.imageloader_default_user_c,360);
				String defaultHeader = "drawable://2130837553";
				 
				// The icon's tag remembers the last URI loaded into it, so a recycled row already
				// showing this image is not reloaded.
				if (!defaultHeader.equals(holder.icon.getTag())) {
					MealApplication
						.getInstance()
						.getImageLoader()
						.displayImage(defaultHeader, holder.icon, 
								MealApplication.getInstance().getDisplayOptions(), 
								new ImageUtils(mContext).imageLoadingListener);
					 holder.icon.setTag(defaultHeader);
				}

				holder.name.setText(msg.getStringAttribute("groupName",""));

				// Group status messages show the status text alone. Other group messages are
				// prefixed with the sender's UserName attribute.
				if (ChatMsgAdapter.isgroupStatus(msg)) {
					String str = msg.getStringAttribute("groupStatus");
					holder.msg.setText(str);
				} else {
					holder.msg.setText(msg.getStringAttribute("UserName","")+":"+getLastMsg(msg));
				}

				holder.iconbg.setVisibility(View.GONE);

			} else {
				holder.iconbg.setVisibility(View.VISIBLE);
				// In a one-to-one chat the last message's user name is parsed as a numeric id to
				// look up nickname, sex and avatar.
				long userFrom = Long.parseLong(msg.getUserName());
				ChattoInfo chattoInfo = ApiClient.getChatInfoFromEmMessage(mContext, userFrom);
				holder.name.setText(chattoInfo.nickname);
				setSex(chattoInfo.userSex);

				MealApplication
				.getInstance()
				.initDisplayOptions(R.drawable.imageloader_default_user_c,R.drawable.imageloader_default_user_c,360);
				// ""+ turns a fresh row's null tag into "null", so the first bind loads the
				// avatar.
				if(!(chattoInfo.avatarUrl).equals(""+holder.icon.getTag()))
				{
					MealApplication
						.getInstance()
						.getImageLoader()
						.displayImage(chattoInfo.avatarUrl, holder.icon, 
								MealApplication.getInstance().getDisplayOptions(), 
								new ImageUtils(mContext).imageLoadingListener);
					 holder.icon.setTag(chattoInfo.avatarUrl);
				}
				holder.msg.setText(getLastMsg(msg));
			}
			int unreadMsgCount = conversation.getUnreadMsgCount();
			Log.e(TAG, conversation.getUserName() +",未读消息数:"+ unreadMsgCount);
			// INVISIBLE rather than GONE keeps the badge's space, so the row layout does not shift
			// when the count drops to zero.
			if (unreadMsgCount > 0) {
				holder.notice.setText(unreadMsgCount + "");
				holder.notice.setVisibility(View.VISIBLE);
			} else {
				holder.notice.setVisibility(View.INVISIBLE);
			}
			holder.time.setText(DateUtils.format(Utils.DateToStr(new Date(msg.getMsgTime()))));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setStickTopAccunts (List<Long> stickTopAccunts) {
		mStickTopAccunts = stickTopAccunts;
	}
	
	private String getLastMsg(EMMessage msg) {
		String txt = "";
		int UnSupport = MealApplication.supportMessageType(msg);
		switch (msg.getType()) {
			case TXT :
				// 2: shared content
				if (UnSupport == 2) {
					txt = "[分享]";
				} else {
					txt = showBiaoqingtxt(((TextMessageBody)msg.getBody()).getMessage());
				}
				break;
			case IMAGE : {
				MealApplication.isSupportMessage(msg);
				
				txt = "[图片]";
				break;
			}
			case LOCATION : 
				txt = "[地理位置]";
				break;
			case VOICE : 
				txt = "[语音]";
				break;
			default :
				break;
		}
		return txt;
	}
	
	/**
	 * Paired by index: code oldbiaoqingtxt[i] is shown as newbiaoqingtxt[i]. Both arrays hold 51
	 * entries and must keep the same length and order.
	 */
	String[] oldbiaoqingtxt = { "f000", "f001", "f002", "f003", "f004", "f005",
			"f006", "f007", "f008", "f009", "f010", "f011", "f012", "f013",
			"f014", "f015", "f016", "f017", "f018", "f019", "f020", "f021",
			"f022", "f023", "f024", "f025", "f026", "f027", "f028", "f029",
			"f030", "f031", "f032", "f033", "f034", "f035", "f036", "f037",
			"f038", "f039", "f040", "f041", "f042", "f043", "f044", "f045",
			"f046", "f047", "f048", "f049", "f050" };
	String[] newbiaoqingtxt = { "[微笑]", "[勉强]", "[色]", "[无表情]", "[约吗]",
			"[大哭]", "[羞涩]", "[太棒]", "[困]", "[喜泪]", "[尴尬]", "[大怒]",
			"[棒棒哒]", "[呲牙]", "[吃惊]", "[不高兴]", "[无聊]", "[滴汗]",
			"[抓狂]", "[吐晕]", "[偷笑]", "[害羞]", "[鄙视]", "[得意]", "[喜欢]",
			"[极困]", "[惊讶]", "[微妙]", "[哈哈]", "[感到]", "[感到]", "[咬牙]",
			"[疑问]", "[默泪]", "[鄙视你]", "[打击]", "[笑泪]", "[中指]",
			"[摇扇]", "[88]", "[诶哟]", "[挖鼻孔]", "[仰慕]", "[期盼]", "[嘿嘿]",
			"[解脱]", "[飞吻]", "[亲吻]", "[真无聊]", "[吐]", "[生气]" };

	/**
	 * Replaces every occurrence of each code in turn. For example, "hi f000" becomes "hi [微笑]".
	 * None of the bracketed labels contains a code, so a replacement never feeds a later one.
	 */
	private String showBiaoqingtxt(String txt) {
		for (int i = 0; i < oldbiaoqingtxt.length; i++) {
			txt = txt.replace(oldbiaoqingtxt[i], newbiaoqingtxt[i]);
		}
		return txt;
	}
	public class ViewHolder
	{
		public ImageView icon;

		public ImageView iconbg;

		public TextView name;

		public TextView msg;

		public TextView time;

		public TextView delete;

		public TextView notice;
		
		public RelativeLayout msg_itemlayout ;
		
		public ViewGroup deleteHolder ;

	}
}
