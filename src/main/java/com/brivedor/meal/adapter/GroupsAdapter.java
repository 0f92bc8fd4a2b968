/*
 * Lists EMGroup entries in the friends row layout, with the letter, notice and radio views hidden,
 * so each row shows a group name and one fixed avatar. Tapping a row reads its position from the
 * row layout's tag, takes that group's hxGroupId and opens ChatActivity. The launch passes the id
 * as "groupChatId", sets "entrychat" to 1, and adds any rich text set through shareRichText.
 * updateListView replaces the list and redraws.
 */
package com.brivedor.meal.adapter;

import android.content.Context;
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
import com.brivedor.meal.bean.EMGroup;
import com.brivedor.meal.utils.CommonUtils;
import com.brivedor.meal.utils.ImageUtils;

import java.util.List;

/**
 * 群列表适配器
 */
public class GroupsAdapter extends BaseAdapter {
	private List<EMGroup> mGrouplist;
	private Context mContext;
	private String mRichText;
	/**
	 * Looks the group up at click time by the tagged position; "richText" is only added when the
	 * stored text is non-empty.
	 */
	private View.OnClickListener entryGroupChatClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			String sortStr = mGrouplist.get(position).hxGroupId;
			Bundle bundle = new Bundle();
			bundle.putString("groupChatId", sortStr);
			if (!TextUtils.isEmpty(mRichText)) {
				bundle.putString("richText", mRichText);
			}
			bundle.putInt("entrychat", 1);
			CommonUtils.launchActivity(mContext, ChatActivity.class, bundle);
		}
	};

	public GroupsAdapter(Context cxt, List<EMGroup> grouplist) {
		this.mContext = cxt;
		this.mGrouplist = grouplist;
		MealApplication.getInstance().initDisplayOptions(
				R.drawable.imageloader_default_user_c,
				R.drawable.imageloader_default_user_c, 360);
	}

	public void updateListView(List<EMGroup> grouplist) {
		this.mGrouplist = grouplist;
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.mGrouplist.size();
	}

	public Object getItem(int position) {
		return mGrouplist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		ViewHolder viewHolder = null;
		final EMGroup mContent = mGrouplist.get(position);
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
			// Hidden only at inflation; since getView never shows these views again, recycled rows
			// stay hidden as well.
			viewHolder.tvLetter.setVisibility(View.GONE);
			viewHolder.tvNotice.setVisibility(View.GONE);
			viewHolder.seletedFriend.setVisibility(View.GONE);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// The listener and tag are set on every bind so a recycled row opens the group now at its
		// position.
		viewHolder.itemlayout.setOnClickListener(entryGroupChatClickListener);
		viewHolder.itemlayout.setTag(position);
		// 显示群组名称
		if(null != mContent) {
			viewHolder.friendName.setText(mContent.groupName);
			// Every group row gets this same drawable URI rather than an image of its own.
			MealApplication.getInstance().getImageLoader()
					.displayImage("drawable://2130837553",
							viewHolder.friendHeader,
							MealApplication.getInstance().getDisplayOptions(),
							new ImageUtils(mContext).imageLoadingListener);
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
		RadioButton seletedFriend; // 单选按钮
		ImageView friendHeader;
		TextView friendName;
	}

	// richtext 信息
	public void shareRichText(String richText) {
		mRichText = richText;
	}
}
