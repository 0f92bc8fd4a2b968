/*
 * Lists ChattoInfo contacts with avatar, nickname and contact name, in a mode fixed at
 * construction. With entry type 1, tapping a row serializes that contact to JSON and opens
 * ChatActivity with "entrychat" 2, plus any rich text stored through shareRichText. With entry
 * type 2, a radio button is shown and tapping a row toggles the contact in a selection list that
 * callers read through getSelectedFriends. Rows find their contact through the position that
 * getView writes into the row layout's tag on each bind. Selection is kept both in each contact's
 * friendSeleted flag and in that list.
 */
package com.brivedor.meal.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brivedor.meal.R;
import com.brivedor.meal.activity.ChatActivity;
import com.brivedor.meal.app.MealApplication;
import com.brivedor.meal.bean.ChattoInfo;
import com.brivedor.meal.bean.JsonPaser;
import com.brivedor.meal.utils.CharacterParser;
import com.brivedor.meal.utils.CommonUtils;
import com.brivedor.meal.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class FriendsAdapter extends BaseAdapter {
	private List<ChattoInfo> list;
	private String mRichText;
	private Context mContext;
	private CharacterParser characterParser;
	private int mEntryType;
	private String sortString;
	private String pinyin;
	private List<ChattoInfo> selectedFriends;
	/**
	 * Looks the contact up at click time, using the position tagged on the tapped row layout.
	 */
	private View.OnClickListener entrySingleChatClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			JsonPaser<ChattoInfo> paser = new JsonPaser<ChattoInfo>();
			Bundle bundle = new Bundle();
			ChattoInfo chattoInfo = list.get(position);
			bundle.putString("chatto", paser.paserToJsonString(chattoInfo));
			// The key is added only for non-empty text, so ChatActivity gets no "richText" entry
			// when the value is null or "".
			if (!TextUtils.isEmpty(mRichText)) {
				bundle.putString("richText", mRichText);
			}
			bundle.putInt("entrychat", 2);
			CommonUtils.launchActivity(mContext, ChatActivity.class, bundle);
		}
	};
	// 选择好友
	private View.OnClickListener seleteFriendsClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			int click_position = (Integer) v.getTag();
			seleteFriends((LinearLayout) v, click_position);
		}
	};

	public FriendsAdapter(Context mContext, List<ChattoInfo> list,
			int entryType) {
		this.mContext = mContext;
		this.list = list;
		mEntryType = entryType;
		characterParser = CharacterParser.getInstance();
		selectedFriends = new ArrayList<ChattoInfo>();
		// Sets the application's display options to the default user drawable before getView reads
		// them back through getDisplayOptions to load avatars.
		MealApplication.getInstance().initDisplayOptions(
				R.drawable.imageloader_default_user_c,
				R.drawable.imageloader_default_user_c, 360);
	}

	public void updateListView(List<ChattoInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		ViewHolder viewHolder = null;
		final ChattoInfo mContent = list.get(position);
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.yf_friends_list_item, null);
			viewHolder.itemlayout = (LinearLayout) view
					.findViewById(R.id.yf_friendslist_itemlayout);
			viewHolder.seletedFriend = (RadioButton) view
					.findViewById(R.id.yf_friendslist_selector);
			viewHolder.friendHeader = (ImageView) view
					.findViewById(R.id.yf_friendslist_item_icon);
			viewHolder.friendName = (TextView) view
					.findViewById(R.id.yf_friendslist_item_name);
			viewHolder.tvNotice = (TextView) view
					.findViewById(R.id.yf_friendslist_item_friendnotice);
			viewHolder.tvLetter = (TextView) view
					.findViewById(R.id.yf_friendslist_item_catalog);
			viewHolder.tvLetter.setVisibility(View.GONE);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// Other entry types attach no listener and leave the radio button's visibility as it was.
		if (mEntryType == 1) {
			viewHolder.itemlayout.setOnClickListener(entrySingleChatClickListener);
			viewHolder.itemlayout.setTag(position);
			viewHolder.seletedFriend.setVisibility(View.GONE);
		} else if (mEntryType == 2) {
			viewHolder.seletedFriend.setVisibility(View.VISIBLE);
			viewHolder.seletedFriend.setFocusable(false);
			viewHolder.itemlayout.setOnClickListener(seleteFriendsClickListener);
			viewHolder.itemlayout.setTag(position);
		}
		// 显示联系人备注
		viewHolder.tvNotice.setText(mContent.contactName);
		viewHolder.tvNotice.setTextColor(Color.parseColor("#8a8a8a"));
		
		// 选中状态
		if(mContent.friendSeleted) {
			viewHolder.seletedFriend.setChecked(true);
		} else {
			viewHolder.seletedFriend.setChecked(false);
		}

		viewHolder.friendName.setText(list.get(position).nickname);
		// The image view's tag holds the URL it last loaded, so a recycled view already showing
		// this avatar is not reloaded while scrolling.
		if (!list.get(position).avatarUrl
				.equals(viewHolder.friendHeader.getTag())) {
			MealApplication.getInstance()
					.getImageLoader()
					.displayImage(
							list.get(position).avatarUrl,
							viewHolder.friendHeader,
							MealApplication.getInstance().getDisplayOptions(),
							new ImageUtils(mContext).imageLoadingListener);
			viewHolder.friendHeader.setTag(list.get(position).avatarUrl);
		}
		return view;
	}

	/****
	 * ViewHolder 界面元素
	 */
	private class ViewHolder {
		LinearLayout itemlayout;
		TextView tvLetter;
		TextView tvNotice;
		RadioButton seletedFriend; //单选按钮
		ImageView friendHeader;
		TextView friendName;
	}
	
	// richtext 信息
	public void shareRichText(String richText) {
		mRichText = richText;
	}

	/**
	 * Flips the flag and updates the selection list together so the two agree. The same object is
	 * written back to its slot, and notifyDataSetInvalidated makes every row rebind and redraw its
	 * radio button.
	 */
	private void seleteFriends(LinearLayout view, int click_position) {
		final ChattoInfo selectContent = list.get(click_position);
		if(!selectContent.friendSeleted) {
			selectContent.friendSeleted = true;
			selectedFriends.add(selectContent);
		} else {
			selectContent.friendSeleted = false;
			selectedFriends.remove(selectContent);
		}
		list.set(click_position, selectContent);
		notifyDataSetInvalidated();
	}

	/**
	 * Returns the live list, so later toggles also show up in a reference a caller already holds.
	 */
	public List<ChattoInfo> getSelectedFriends() {
		return this.selectedFriends;
	}
}
