/*
 * Lists secretary messages: each row shows a time, a text of "@" plus the sender's name plus the
 * content, whose "@name" part is a clickable span opening the sender's page, and an info button
 * whose action depends on the message state. AbsApiData here is a type parameter, and getView
 * casts each item to MsgSecretary. getView sets viewHolder and a fresh buffer in fields, then
 * getClickableSpan calls getMsg, which fills the buffer, sets the time and stores the name length
 * in nameSize that the span is sized from, so this order must hold. add places new items ahead of
 * the existing ones.
 */
package com.brivedor.meal.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.brivedor.meal.Constants;
import com.brivedor.meal.R;
import com.brivedor.meal.api.MsgSecretary;
import com.brivedor.meal.ui.InvatedMealActivity;
import com.brivedor.meal.ui.MealInfoActivity;
import com.brivedor.meal.ui.TabContactsActivity;
import com.brivedor.meal.utility.DateUtils;
import com.brivedor.meal.utility.Utils;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 消息秘书
 * 
 */
public class MsgSecretaryAdapter<AbsApiData> extends BasicArrayAdapter<AbsApiData> implements Constants {

	private static final String TAG = "MsgSecretaryAdapter";
	/**
	 * Fields rather than locals: they hold the row currently being bound and are read by getMsg
	 * during that bind.
	 */
	ViewHolder viewHolder = null;
	StringBuffer buffer = null;
	int nameSize;

	private Context appContext;
	LayoutInflater inflater; // 创建布局渲染器

	public MsgSecretaryAdapter(Context context) {
		super(context);
		appContext = context;
		inflater = LayoutInflater.from(appContext);
	}

	@Override
	public int getCount() {
		return super.getCount();
	}

	@Override
	public AbsApiData getItem(int position) {
		return super.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as id, so an item's id changes when add puts items in front of it.
		return position;
	}

	/**
	 * 当ListView要显示每一项的时候就会调用这个adapter的getView方法，adapter从你指定的布局文件用
	 * inflater来实例化一个View对象，然后设置内容，最后返回对象交由listView显示 优化 减少renderView次数
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (null == convertView) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.activity_msg_secretary_item, null);

			viewHolder.mMsgTime = (TextView) convertView.findViewById(R.id.activity_msg_secretary_time);
			viewHolder.mMsgName = (TextView) convertView.findViewById(R.id.activity_msg_secretary_itusername);
			viewHolder.infoclick = (TextView) convertView.findViewById(R.id.activity_msg_secretary_infoclick);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// A new buffer per bind keeps getMsg from appending to the previous row's text.
		buffer = new StringBuffer();
		// Reset because getMsg hides the button for state 14, and a recycled row would otherwise
		// stay hidden.
		viewHolder.infoclick.setVisibility(View.VISIBLE);
		viewHolder.mMsgName.setText(getClickableSpan((MsgSecretary) getItem(position)));
		// Without LinkMovementMethod the ClickableSpan would not receive taps.
		viewHolder.mMsgName.setMovementMethod(LinkMovementMethod.getInstance());
		viewHolder.infoclick.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The item is looked up when tapped, so it is whatever sits at this position then.
				infoClick((MsgSecretary) getItem(position));
			}
		});

		// Binding row 0 saves the name and content of the item at getCount() - 1 through
		// saveSecretaryNearContent.
		if (position == 0) {
			Utils.saveSecretaryNearContent(
					mContext,
					(((MsgSecretary) getItem(getCount() - 1)).name + ((MsgSecretary) getItem(getCount() - 1)).content));
		}

		return convertView;
	}

	private SpannableString getClickableSpan(final MsgSecretary msgSecretary) {
		SpannableString spanableInfo = null;
		if (msgSecretary != null) {

			View.OnClickListener l = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					infoNameClick(msgSecretary, v);
				}
			};

			spanableInfo = new SpannableString(getMsg(msgSecretary));

			if (nameSize > 0 && nameSize + 1 <= spanableInfo.length()) {

				final int start = 0;// 一定是 0
				// 包含名字前的 "@"
				int end = nameSize + 1;
				spanableInfo.setSpan(new Clickable(l), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spanableInfo;
	}

	/**
	 * Incoming items go first: existing [A, B] plus [C] becomes [C, A, B]. The list is replaced
	 * even for an empty collection, but only a non-empty one triggers notifyDataSetChanged.
	 */
	@Override
	public void add(Collection<AbsApiData> objects) {
		ArrayList<AbsApiData> result = new ArrayList<AbsApiData>();
		ArrayList<AbsApiData> mObjects = getmObjects();
		result.addAll(objects);
		result.addAll(mObjects);
		setmObjects(result);

		if (objects.size() > 0 && (result.size() > mObjects.size())) {
			notifyDataSetChanged();
		}
	}

	/**
	 * States 11 to 16 all append "@" + name + content and set the formatted ctime; 14 also hides
	 * the info button. Any other state appends nothing and leaves the time from the recycled row.
	 * nameSize is set before the state check for every non-null message.
	 */
	private String getMsg(MsgSecretary msgSecretary) {
		if (msgSecretary != null) {
			nameSize = msgSecretary.name.length();
			String stateflag = msgSecretary.state;
			try {
				if ("11".equals(stateflag)) {
					buffer.append("@" + msgSecretary.name + msgSecretary.content);
					viewHolder.mMsgTime.setText(DateUtils.format(msgSecretary.ctime));
				} else if ("12".equals(stateflag)) {
					buffer.append("@" + msgSecretary.name + msgSecretary.content);
					viewHolder.mMsgTime.setText(DateUtils.format(msgSecretary.ctime));
				} else if ("13".equals(stateflag)) {

					buffer.append("@" + msgSecretary.name + msgSecretary.content);
					viewHolder.mMsgTime.setText(DateUtils.format(msgSecretary.ctime));
				} else if ("16".equals(stateflag)) {
					buffer.append("@" + msgSecretary.name + msgSecretary.content);
					viewHolder.mMsgTime.setText(DateUtils.format(msgSecretary.ctime));

				} else if ("15".equals(stateflag)) {
					buffer.append("@" + msgSecretary.name + msgSecretary.content);
					viewHolder.mMsgTime.setText(DateUtils.format(msgSecretary.ctime));

				} else if ("14".equals(stateflag)) {
					buffer.append("@" + msgSecretary.name + msgSecretary.content);
					viewHolder.mMsgTime.setText(DateUtils.format(msgSecretary.ctime));
					viewHolder.infoclick.setVisibility(View.GONE);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return buffer.toString();
	}

	/**
	 * Each of states 11 to 16 opens the sender's page by nameid; any other state does nothing.
	 */
	private void infoNameClick(MsgSecretary msgSecretary, View v) {
		if (msgSecretary != null) {
			String stateflag = msgSecretary.state;
			if ("11".equals(stateflag)) {
				Utils.enterUserView(mContext, msgSecretary.nameid + "");
			} else if ("12".equals(stateflag)) {
				Utils.enterUserView(mContext, msgSecretary.nameid + "");
			} else if ("13".equals(stateflag)) {
				Utils.enterUserView(mContext, msgSecretary.nameid + "");

			} else if ("14".equals(stateflag)) {
				Utils.enterUserView(mContext, msgSecretary.nameid + "");

			} else if ("16".equals(stateflag)) {
				Utils.enterUserView(mContext, msgSecretary.nameid + "");

			} else if ("15".equals(stateflag)) {
				Utils.enterUserView(mContext, msgSecretary.nameid + "");

			}
		}

	}

	/**
	 * States 11 and 16 open TabContactsActivity only when the stored agree id is "3" or "4"
	 * respectively, then store "5", so a second click shows the toast instead. State 12 opens the
	 * meal by otherid, 13 opens the user's page, 15 opens InvatedMealActivity, and 14 does
	 * nothing.
	 */
	private void infoClick(MsgSecretary msgSecretary) {
		if (msgSecretary != null) {
			String stateflag = msgSecretary.state;
			if ("11".equals(stateflag)) {
				if ("3".equals(Utils.getMealInvateAgreeId(mContext))) {
					Intent intent = new Intent();
					intent.setClass(mContext, TabContactsActivity.class);
					mContext.startActivity(intent);
					Utils.saveMealInvateAgreeId(mContext, "5");
				} else {
					Toast.makeText(mContext, "饭局已取消~~", Toast.LENGTH_SHORT).show();
				}
			} else if ("12".equals(stateflag)) {
				Intent intent = new Intent();
				intent.putExtra("cookid", msgSecretary.otherid);
				intent.setClass(mContext, MealInfoActivity.class);
				mContext.startActivity(intent);
			} else if ("13".equals(stateflag)) {
				Utils.enterUserView(mContext, msgSecretary.nameid + "");

			} else if ("14".equals(stateflag)) {
				// 不处理
			} else if ("16".equals(stateflag)) {
				if ("4".equals(Utils.getMealInvateAgreeId(mContext))) {
					Intent intent = new Intent();
					intent.setClass(mContext, TabContactsActivity.class);
					mContext.startActivity(intent);
					Utils.saveMealInvateAgreeId(mContext, "5");
				} else {
					Toast.makeText(mContext, "该饭局已结束，请柬取消~~", Toast.LENGTH_SHORT).show();
				}

			} else if ("15".equals(stateflag)) {
				Intent intent = new Intent();
				intent.setClass(mContext, InvatedMealActivity.class);
				mContext.startActivity(intent);
			}
		}

	}

	/**
	 * Forwards span taps to the wrapped listener; updateDrawState draws the span in #3DCCBE
	 * without underline.
	 */
	class Clickable extends ClickableSpan implements View.OnClickListener {

		private final View.OnClickListener mListener;

		public Clickable(View.OnClickListener l) {
			mListener = l;
		}

		@Override
		public void onClick(View v) {
			mListener.onClick(v);
		}

		@Override
		public void updateDrawState(TextPaint ds) {// 设置链接文字样式
			ds.setColor(Color.parseColor("#3DCCBE"));
			ds.setUnderlineText(false);
		}

	}

	/**
	 * One per inflated row, stored as its tag; static, so it holds no reference to the adapter.
	 */
	private static class ViewHolder {
		TextView mMsgName;
		TextView mMsgTime;
		TextView infoclick;

	}

}
