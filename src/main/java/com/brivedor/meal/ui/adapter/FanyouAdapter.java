/*
 * Renders Fanyou items as list rows with avatar, name, a context-dependent description line,
 * distance and time, an invite button and an edit button. The image loader and display options
 * come from the hosting FanyouActivity. Invite clicks also go to that activity, which reads the
 * row position from the button's tag and can call setClickposition to record the new invite state.
 * The static type field, shared by all instances, picks what the description line shows, and
 * getView restyles the invite button from invite_state on every bind.
 */
package com.brivedor.meal.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivedor.meal.Constants;
import com.brivedor.meal.R;
import com.brivedor.meal.api.Fanyou;
import com.brivedor.meal.ui.BlinddateEditActivity;
import com.brivedor.meal.ui.FanyouActivity;
import com.brivedor.meal.utility.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;

public class FanyouAdapter<AbsApiData> extends BasicArrayAdapter<AbsApiData>
		implements Constants {
	private static final String TAG = "FanyouAdapter";
	public static final DecimalFormat df = new DecimalFormat("0.00");

	private DisplayImageOptions userOptions;
	private ImageLoader mImageLoader;
	/**
	 * Picks the description line in getView: 1 shows hometown, 2 a mutual-friend count, 3 a [有空]
	 * tag plus ntext, 4 a [相亲] tag plus ntext, and any other value shows want. Being static, one
	 * value applies to every instance.
	 */
	public static int type = 0;
	LayoutInflater inflater;

	public FanyouAdapter(Context context) {
		super(context);
		mContext = context;

		inflater = LayoutInflater.from(context);
		// mContext must be a FanyouActivity whose userOptions and mImageLoader are already set,
		// since both are read here only once.
		userOptions = ((FanyouActivity) mContext).userOptions;
		mImageLoader = ((FanyouActivity) mContext).mImageLoader;
	}

	/**
	 * Stores clickposition both as click_position and as its decimal string in invite_state. For
	 * example, setClickposition(2, 1) gives item 2 invite_state "1", so its next bind shows the
	 * invited style. Nothing is redrawn here; the caller must refresh the list.
	 */
	public void setClickposition(int position, int clickposition) {
		Fanyou fanyou = (Fanyou) mObjects.get(position);
		fanyou.click_position = clickposition;
		fanyou.invite_state = new StringBuilder().append(clickposition)
				.toString();
		mObjects.set(position, (AbsApiData) fanyou);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final String id = ((Fanyou) getItem(position)).id;
		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.fanyou_list_item, null);

			viewHolder.icon = (ImageView) convertView
					.findViewById(R.id.fanyou_lv_item_icon);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.fanyou_lv_item_name);
			viewHolder.want = (TextView) convertView
					.findViewById(R.id.fanyou_lv_item_evaluation);

			viewHolder.distance = (TextView) convertView
					.findViewById(R.id.fanyou_item_distance);
			viewHolder.yaoyue = (TextView) convertView
					.findViewById(R.id.fanyou_item_yaoyue);
			viewHolder.edit = (ImageView) convertView.findViewById(R.id.edit);

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The host activity handles invite clicks and uses the position placed in the button's tag
		// below to find the item.
		viewHolder.yaoyue.setOnClickListener((View.OnClickListener) mContext);
		Fanyou item = (Fanyou) getItem(position);
		// Keeps the position of the most recently bound row in a static field of Fanyou, so it
		// follows binding order, not clicks.
		Fanyou.item_position = position;

		viewHolder.yaoyue.setTag(position);
		// Reset on every bind so a recycled row that showed the edit button under case 4 does not
		// keep it.
		viewHolder.yaoyue.setVisibility(View.VISIBLE);
		viewHolder.edit.setVisibility(View.GONE);
		viewHolder.name.setText(((Fanyou) getItem(position)).name);
		mImageLoader.displayImage(((Fanyou) getItem(position)).img,
				viewHolder.icon, userOptions);
		viewHolder.icon.setOnClickListener(mClickListener);
		viewHolder.icon.setTag(((Fanyou) getItem(position)).id);

		// invite_state "0" shows the invite action and "1" the already-invited style.
		// click_position is synced to the same number.
		if ("0".equals(((Fanyou) getItem(position)).invite_state)) {
			((Fanyou) getItem(position)).click_position = 0;
			viewHolder.yaoyue
					.setBackgroundResource(R.drawable.rounded_bg_mycontacks_yaoyue);
			viewHolder.yaoyue.setText("邀约");
			viewHolder.yaoyue.setTextSize(14);
		} else if ("1".equals(((Fanyou) getItem(position)).invite_state)) {
			((Fanyou) getItem(position)).click_position = 1;
			viewHolder.yaoyue
					.setBackgroundResource(R.drawable.rounded_bg_mycontacks_invated);
			viewHolder.yaoyue.setText("已邀约");
			viewHolder.yaoyue.setTextSize(13);
		}

		switch (type) {
		case 3:
			viewHolder.want.setText(Html.fromHtml("<font color='#e78170' size='5'>[有空] </font>"
					+ ((Fanyou) getItem(position)).ntext));
			break;
		case 4:
			 // Only the current user's own entry swaps the invite button for the edit button.
			 if (Utils.getUserId(mContext).equals(((Fanyou) getItem(position)).id)) {
				viewHolder.yaoyue.setVisibility(View.GONE);
				viewHolder.edit.setVisibility(View.VISIBLE);
			}
			viewHolder.want.setText(Html.fromHtml("<font color='#e78170' size='5'>[相亲] </font>"
			        + ((Fanyou) getItem(position)).ntext));
		     break;
		     
			
		case 1:
			viewHolder.want.setText(((Fanyou) getItem(position)).hometown);
			break;
		case 2:
			viewHolder.want.setText(((Fanyou) getItem(position)).count_user_info
					+ "等" + ((Fanyou) getItem(position)).count_total + "位共同好友");
			break;
		default:
			viewHolder.want.setText(((Fanyou) getItem(position)).want);
		}

		// distance is a numeric string shown with two decimals: "3.14159" becomes "3.14km  |  "
		// followed by exp_time. A non-numeric string makes Double.valueOf throw.
		viewHolder.distance.setText(df.format(Double
				.valueOf(((Fanyou) getItem(position)).distance))
				+ "km"
				+ "  |  "
				+ ((Fanyou) getItem(position)).exp_time);
		
		// Captured for the edit listener below, which is replaced on each bind together with this
		// value.
		final String blinddate_text = ((Fanyou) getItem(position)).ntext;
		viewHolder.edit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Opens the editor with the row's text; the result comes back to FanyouActivity
				// under request code 2003.
				Intent i = new Intent(mContext, BlinddateEditActivity.class);
				i.putExtra("blinddate_text", blinddate_text);
				((FanyouActivity)mContext).startActivityForResult(i, 2003);
			}
		});

		return convertView;
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.fanyou_lv_item_icon:
				// Stores "0" through Utils.saveMealInvateAgreeId, then opens the profile whose id
				// getView put in the avatar's tag.
				Utils.saveMealInvateAgreeId(mContext, "0");
				String uid = (String) v.getTag();
				Utils.enterUserView(mContext, uid);
				break;
			default:
				break;
			}
		}
	};

	private static class ViewHolder {
		public TextView name;
		public ImageView icon;
		public TextView want;
		public TextView distance;
		public TextView yaoyue;
		public ImageView edit;
	}
	
	private Context mContext;
}
