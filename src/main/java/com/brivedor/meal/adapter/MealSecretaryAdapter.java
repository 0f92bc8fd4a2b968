/*
 * Shows MealNotice items, each with a title, content, link text and formatted creation time. Each
 * notice's messageUrl is stored as the tag of its clickable block. A tap reads that URL back and
 * starts WebLoadActivity with it as the "url" extra. The context is cast to both BaseActivity and
 * MealSecretaryActivity there, so the adapter must be built with a MealSecretaryActivity.
 */
package com.brivedor.meal.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivedor.meal.R;
import com.brivedor.meal.activity.BaseActivity;
import com.brivedor.meal.activity.MealSecretaryActivity;
import com.brivedor.meal.activity.WebLoadActivity;
import com.brivedor.meal.bean.MealNotice;
import com.brivedor.meal.utils.DateUtils;

import java.text.ParseException;
import java.util.List;

public class MealSecretaryAdapter extends BaseAdapter {

    private Context context;
    private List<MealNotice> notices;

    public MealSecretaryAdapter(Context context, List<MealNotice> notices){
        this.context = context;
        this.notices = notices;
    }

    @Override
    public int getCount() {
        return notices.size();
    }

    @Override
    public Object getItem(int i) {
        return notices.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        if(null == convertView){

            convertView = LayoutInflater.from(context).inflate(R.layout.mealsecretaryitem,null);

            holder = new ViewHolder();

            holder.mealtime = (TextView) convertView.findViewById(R.id.mealsecretaryitem_noticetime);
            holder.mealtitle = (TextView) convertView.findViewById(R.id.mealsecretaryitem_title);
            holder.mealcontent = (TextView) convertView.findViewById(R.id.mealsecretaryitem_content);
            holder.mealinfoll = (RelativeLayout) convertView.findViewById(R.id.mealsecretaryitem_mealinfoll);
            holder.urltext = (TextView) convertView.findViewById(R.id.mealsecretaryitem_urltext);

            convertView.setTag(holder);

        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A ParseException from formatting the date is only printed. Text set before it keeps its
        // new value, but the time label keeps whatever the recycled view last held.
        try {
            holder.urltext.setText(notices.get(position).messageUrlText);

            holder.mealtitle.setText(notices.get(position).messageTitle);
            holder.mealcontent.setText(notices.get(position).messageContent);
            holder.mealinfoll.setOnClickListener(mealinfoOclick);
            holder.mealinfoll.setTag(notices.get(position).messageUrl);
            // A creation time of 0 or less leaves the label empty; a positive one becomes
            // "yyyy-MM-dd HH:mm:ss" text, which DateUtils.format then turns into the displayed
            // string.
            if(notices.get(position).messageCreateTime > 0)
                holder.mealtime.setText(DateUtils.format(DateUtils.longToString(notices.get(position).messageCreateTime, "yyyy-MM-dd HH:mm:ss")));
            else
                holder.mealtime.setText("");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    private class ViewHolder{

        private TextView mealtitle;

        private TextView mealcontent;

        private TextView mealtime;

        private RelativeLayout mealinfoll;

        private TextView urltext;

    }

    /**
     * One shared listener serves every row, since the target URL comes from the tapped view's tag
     * rather than from a captured position.
     */
    private View.OnClickListener mealinfoOclick = new View.OnClickListener(){

        public void onClick(View v) {
            String mealurl = (String)v.getTag();
            // Throws ClassCastException unless the context is a BaseActivity, and again at the
            // MealSecretaryActivity cast below.
            Intent menuIntent = new Intent((BaseActivity)context, WebLoadActivity.class);
            menuIntent.putExtra("url", mealurl);
            Log.i("mealurl", mealurl);
            ((MealSecretaryActivity) context).startActivity(menuIntent);
        }
    };
}
