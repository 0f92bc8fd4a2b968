/*
 * Binds a list of MealCode records to rows showing the site name, address, verification code and a
 * QR image loaded through the application's image loader. setData must supply the list before the
 * adapter is attached, because getCount and getView read it directly. Each row stores its data in
 * view tags. Three shared click listeners read those tags back to open the share page, the dialer
 * or the location screen. The hosting Context must be a MyselfCodesActivity, because the page
 * listener casts it to one.
 */
package com.brivedor.meal.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivedor.meal.R;
import com.brivedor.meal.activity.BaseActivity;
import com.brivedor.meal.activity.LocationActivity;
import com.brivedor.meal.activity.MyselfCodesActivity;
import com.brivedor.meal.activity.WebLoadActivity;
import com.brivedor.meal.app.MealApplication;
import com.brivedor.meal.bean.MealCode;

import java.util.List;

public class MyselfMealCodesAdapter extends BaseAdapter{
	private Context context;
	
	public MyselfMealCodesAdapter(Context context) {
		super();
		this.context = context;
	}

	/**
	 * The list is kept as the caller passed it to setData, and getCount reads its size, so it must
	 * be non-null whenever the list view queries the adapter.
	 */
	private List<MealCode> mMealCodes;
	
    @Override
    public int getCount() {
        return mMealCodes.size();
    }

    @Override
    public Object getItem(int position) {
        return mMealCodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

	public void setData(List<MealCode> mealCodes){
		mMealCodes = mealCodes;
	}
	
	 @Override
	public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A row is inflated only when no recycled view is offered, and its ViewHolder is stored as
        // the tag so later binds skip the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.myself_mealcodes_item, null);
            holder = new ViewHolder();
            holder.mealName = (TextView) convertView.findViewById(R.id.mealcode_item_mealname);
            holder.mealAddr = (TextView) convertView.findViewById(R.id.mealcode_item_addr);
            holder.mealCall = (TextView) convertView.findViewById(R.id.mealcode_item_call);
            holder.mealinfoll = (RelativeLayout) convertView.findViewById(R.id.mealcode_itemlayout);
            holder.mealGPS = (TextView) convertView.findViewById(R.id.mealcode_item_mealgps);
            holder.mealCodeNum = (TextView) convertView.findViewById(R.id.mealcode_item_numcode);
            holder.mealCodeQrcode = (ImageView) convertView.findViewById(R.id.mealcode_item_qrcode);
            
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Any exception while binding, such as a record without simpleSiteInfo, falls into the
        // catch. The catch removes all three listeners so the row does not act on tags left over
        // from the record a recycled view showed before.
        try {
        	holder.mealName.setText(mMealCodes.get(position).simpleSiteInfo.siteName);
        	holder.mealAddr.setText("地址:"+mMealCodes.get(position).simpleSiteInfo.siteAddress);
        	holder.mealCodeNum.setText(mMealCodes.get(position).verifyCode+"");
        	// Display options are reset on the application singleton before each load, so the
        	// displayImage call that follows uses the placeholder drawable set here rather than
        	// whatever options were configured last.
        	MealApplication
			.getInstance()
			.initDisplayOptions(R.drawable.imageloader_default_user_r,R.drawable.imageloader_default_user_r,10);
        	MealApplication
    		.getInstance()
    		.getImageLoader()
    		.displayImage(mMealCodes.get(position).codeUrl, holder.mealCodeQrcode, 
    				MealApplication.getInstance().getDisplayOptions());
        	// One listener instance serves every row; the tag set next to it carries that row's
        	// share URL, contact number or whole MealCode, which the listener casts back on click.
        	holder.mealinfoll.setOnClickListener(mealinfoOnclick);
        	holder.mealinfoll.setTag(mMealCodes.get(position).shareUrl);
        	holder.mealCall.setOnClickListener(mealinfoCallOnclick);
        	holder.mealCall.setTag(mMealCodes.get(position).simpleSiteInfo.siteContact);
        	holder.mealGPS.setOnClickListener(mealinfoGPSOnclick);
        	holder.mealGPS.setTag(mMealCodes.get(position));
        	
        } catch (Exception e) {
            e.printStackTrace();
            holder.mealinfoll.setOnClickListener(null);
            holder.mealCall.setOnClickListener(null);
            holder.mealGPS.setOnClickListener(null);
        }

        return convertView;
    }
	 
	 private class ViewHolder {
		 TextView mealName;
		 TextView mealAddr;
		 TextView mealCall;
		 RelativeLayout mealinfoll;
	     TextView mealGPS;
	     TextView mealCodeNum;
		 ImageView mealCodeQrcode;
	 }
	 
		// 资讯条目单机事件
	private View.OnClickListener mealinfoOnclick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String mealurl = (String)v.getTag();	
				// Both casts require the adapter's context to be a MyselfCodesActivity; any other
				// context throws ClassCastException when a row is tapped.
				Intent menuIntent = new Intent((BaseActivity)context, WebLoadActivity.class);
				menuIntent.putExtra("url", mealurl);
				((MyselfCodesActivity)context).startActivity(menuIntent);
			}
		};	
		// 资讯条目来电单机事件
		private View.OnClickListener mealinfoCallOnclick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone_number = (String)v.getTag();	
				// ACTION_DIAL opens the dialer with the number filled in, without placing the
				// call; for example, a contact of 12345 becomes the URI tel:12345.
				Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+phone_number));
				context.startActivity(intent);
			}
		};
		// 资讯条目GPS单机事件
		private View.OnClickListener mealinfoGPSOnclick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MealCode mealCode = (MealCode)v.getTag();
				Intent location_intent = new Intent(context,LocationActivity.class);
				// LocationActivity receives the site coordinates, address and name under the keys
				// lat, lon, address and name, plus a fixed scale of 20.
				Bundle contentBundle = new Bundle();
				contentBundle.putDouble("lat",mealCode.simpleSiteInfo.latitude);
				contentBundle.putString("address",mealCode.simpleSiteInfo.siteAddress);
				contentBundle.putString("name", mealCode.simpleSiteInfo.siteName);
				contentBundle.putInt("scale", 20);
				contentBundle.putDouble("lon", mealCode.simpleSiteInfo.longitude);
				location_intent.putExtras(contentBundle);
				context.startActivity(location_intent);
			}
		};
}
