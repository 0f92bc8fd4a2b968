/*
 * Binds meal-invitation records to rows of an Android list, one row per item, reusing inflated
 * rows through a ViewHolder kept in each row's tag. getView reads the item's invitation_state
 * ("0", "1" or "2") to pick the agree button's text and colours. It writes click_position back
 * into the item, and item_position too for state "0". The Context, which doubles as the click
 * listener, can then tell what a tap on a row means. setInvatorPhone lets that listener store a
 * new state and phone number for an item, and getAgreeFlag reports whether a row in state "1" has
 * been bound.
 */
package com.brivedor.meal.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivedor.meal.Constants;
import com.brivedor.meal.R;
import com.brivedor.meal.api.InvateMeal;
import com.brivedor.meal.utility.Utils;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 约饭邀请列表
 */
public class InvateMealAdapter<AbsApiData> extends BasicArrayAdapter<AbsApiData> implements Constants {
    private static final String TAG = "InvateMealAdapter";

    private Context appContext;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mImgOptions;
    LayoutInflater inflater;
    private int mPosition;
    private int selectedPosition;

    private String total;
    private String phone;
    private boolean phoneFlag = false;

    /**
     * Starts at 0 and becomes 2 once getView binds an item in state "1"; nothing shown sets it
     * back.
     */
    private int agreeFlag = 0;

    /**
     * The context must implement View.OnClickListener, because getView casts it to one for the
     * phone, chat and agree views.
     */
    public InvateMealAdapter(Context context,String total) {
        super(context);
        this.appContext = context;
        this.total = total;
        inflater = LayoutInflater.from(appContext);
        initDisplayOptions(context);
    }

    /**
     * Shared by every getView call; it holds the holder of the row being bound and is replaced on
     * each call.
     */
    ViewHolder viewHolder = null;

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
        return position;
    }

    /**
     * Rounds to two decimals by formatting and parsing back, e.g. 3.456 becomes "3.46" and then
     * 3.46, while 1.5 becomes "1.50" and then 1.5, so the row shows "1.5km".
     */
    public static double doubleFormat(double set)
    {
        return Double.parseDouble(df.format(set));
    }

    /**
     * 保留两位小数
     */
    public static final DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Child views are looked up once per inflated row and cached in its tag; recycled rows
        // reuse the cached holder.
        if (convertView == null) {
            new InvateMeal();
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.activity_invatemeals_item, null);
            viewHolder.invateHreder = (LinearLayout) convertView.findViewById(R.id.invatehreder_layout);
            viewHolder.invatorHeader = (ImageView) convertView.findViewById(R.id.invitation_meal_header);
            viewHolder.invatorName = (TextView) convertView.findViewById(R.id.invitation_meal_username);
            viewHolder.invatorPosition = (TextView) convertView.findViewById(R.id.invitation_meal_vocation);
            viewHolder.invatedValidTime = (TextView) convertView.findViewById(R.id.invitation_meal_time);
            viewHolder.invatorMessage = (TextView) convertView.findViewById(R.id.invitation_meal_message);
            viewHolder.invatorDistance = (TextView) convertView.findViewById(R.id.invitation_meal_distance);
            viewHolder.invatorTitle = (TextView) convertView.findViewById(R.id.invitation_meal_cooktitle);
            viewHolder.invatorCookName = (TextView) convertView.findViewById(R.id.invitation_meal_cookname);
            viewHolder.invatorMealTime = (TextView) convertView.findViewById(R.id.invitation_meal_add_time);
            viewHolder.invatorChoose = (TextView) convertView.findViewById(R.id.invitation_meal_expenses);
            viewHolder.invatorPhone = (TextView) convertView.findViewById(R.id.invitation_meal_phone);
            viewHolder.invatorAgree = (TextView) convertView.findViewById(R.id.invitation_meal_agree);
            viewHolder.invatornumsex = (TextView) convertView.findViewById(R.id.invitation_meal_sexnum);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        mPosition = position;
        // Tags are set on every bind, not only at inflation, because a recycled row would
        // otherwise still carry the item it showed before.
        viewHolder.invatorPhone.setTag((InvateMeal) getItem(position));
        viewHolder.invatorPhone.setOnClickListener((View.OnClickListener) appContext);

        convertView.findViewById(R.id.invitation_meal_chat).setOnClickListener((View.OnClickListener) appContext);
        convertView.findViewById(R.id.invitation_meal_chat).setTag((InvateMeal) getItem(position));

        Log.i(TAG, "invitation_state:" + ((InvateMeal) getItem(position)).invitation_state);
        // Each branch sets every colour and background, since a recycled row keeps the styling of
        // its previous item. A state other than "0", "1" or "2" leaves that styling as it was.
        if ("0".equals(((InvateMeal) getItem(position)).invitation_state)) {
            // State "0" is pending: the button reads "同意" (agree), gets a click listener, and the
            // item records click_position 1 and its own row index for the listener.
            viewHolder.invatorAgree.setText("同意");
            ((InvateMeal) getItem(position)).click_position = 1;
            ((InvateMeal) getItem(position)).item_position = position;
            viewHolder.invatorAgree.setTag((InvateMeal) getItem(position));
            viewHolder.invatorAgree.setOnClickListener((View.OnClickListener) appContext);
            viewHolder.invatorAgree.setBackgroundColor(Color.parseColor("#ffee5a"));
            viewHolder.invatorAgree.setTextColor(Color.parseColor("#7e773b"));

            viewHolder.invateHreder.setBackgroundResource(R.drawable.fanju_invitation);
            viewHolder.invatorMessage.setBackgroundResource(R.drawable.invatemeal_msgnotdateout);
            viewHolder.invatedValidTime.setTextColor(Color.parseColor("#c4b520"));
            viewHolder.invatorPosition.setTextColor(Color.parseColor("#c4b520"));
            viewHolder.invatorPhone.setTextColor(Color.parseColor("#939393"));

        } else if ("1".equals(((InvateMeal) getItem(position)).invitation_state)) {
            // State "1" is accepted: the button reads "已同意", the item gets click_position 2, and
            // agreeFlag is raised.
            viewHolder.invatorAgree.setBackgroundColor(Color.parseColor("#eeeeee"));
            viewHolder.invatorAgree.setTextColor(Color.parseColor("#606060"));
            ((InvateMeal) getItem(position)).click_position = 2;
            viewHolder.invatorAgree.setTag((InvateMeal) getItem(position));
            viewHolder.invatorAgree.setText("已同意");
            viewHolder.invateHreder.setBackgroundResource(R.drawable.fanju_invitation);
            viewHolder.invatorMessage.setBackgroundResource(R.drawable.invatemeal_msgnotdateout);
            viewHolder.invatedValidTime.setTextColor(Color.parseColor("#c4b520"));
            viewHolder.invatorPosition.setTextColor(Color.parseColor("#c4b520"));
            viewHolder.invatorPhone.setTextColor(Color.parseColor("#22c8b3"));
            agreeFlag = 2;
        } else if ("2".equals(((InvateMeal) getItem(position)).invitation_state)) {
            // State "2" is expired: the button reads "已过期", the header and message use the expired
            // backgrounds, and the item gets click_position 3.
            viewHolder.invatorAgree.setText("已过期");

            viewHolder.invateHreder.setBackgroundResource(R.drawable.invatemeal_headerbj);
            viewHolder.invatorMessage.setBackgroundResource(R.drawable.invatemeal_msgdateout);

            viewHolder.invatorAgree.setBackgroundColor(Color.parseColor("#eeeeee"));
            viewHolder.invatorAgree.setTextColor(Color.parseColor("#606060"));

            viewHolder.invatedValidTime.setTextColor(Color.parseColor("#606060"));
            viewHolder.invatorPosition.setTextColor(Color.parseColor("#606060"));

            ((InvateMeal) getItem(position)).click_position = 3;
            viewHolder.invatorAgree.setTag((InvateMeal) getItem(position));
            viewHolder.invatorPhone.setTextColor(Color.parseColor("#939393"));
        }
        // Loads the avatar through the shared loader, which shows the default user icon while
        // loading and on failure.
        mImageLoader.displayImage(((InvateMeal) getItem(position)).userImgSrc, viewHolder.invatorHeader, mImgOptions);
        viewHolder.invatorName.setText(((InvateMeal) getItem(position)).name);
        viewHolder.invatorPosition.setText(((InvateMeal) getItem(position)).company + " " + ((InvateMeal) getItem(position)).position);
        viewHolder.invatedValidTime.setText(((InvateMeal) getItem(position)).add_time);
        viewHolder.invatorMessage.setText(((InvateMeal) getItem(position)).message);
        // Distance is taken in whatever unit the item holds and given a "km" suffix after
        // rounding.
        viewHolder.invatorDistance.setText(doubleFormat(((InvateMeal) getItem(position)).distance) + "km");

        // Entry 0 of the stored data must contain a "/". For "A/B", the cook-name view gets "A"
        // and the title view gets "B". Without a slash, split gives one element and title[1]
        // throws ArrayIndexOutOfBoundsException.
        Utils.saveMealInvateObjData(appContext, ((InvateMeal) getItem(position)).title, ((InvateMeal) getItem(position)).time, ((InvateMeal) getItem(position)).choose);
        String[] title = Utils.getMealInvateObjData(appContext)[0].split("\\/");
        viewHolder.invatorTitle.setText(title[1]);
        viewHolder.invatorCookName.setText(title[0]);
        viewHolder.invatorMealTime.setText(Utils.getMealInvateObjData(appContext)[1]);
        viewHolder.invatorChoose.setText(Utils.getMealInvateObjData(appContext)[2]);
        // Numbers count down from the total. With a total of 5, row 0 shows 5 and row 4 shows 1.
        viewHolder.invatornumsex.setText(InvateMeal.getTotal() - position + "");
        // Any sex value other than these two leaves the badge background from the row's previous
        // item.
        if ("女".equals(((InvateMeal) getItem(position)).sex)) {
            viewHolder.invatornumsex.setBackgroundResource(R.drawable.invatemeal_grilnum);
        } else if ("男".equals(((InvateMeal) getItem(position)).sex)) {
            viewHolder.invatornumsex.setBackgroundResource(R.drawable.invatemeal_boynum);
        }
        viewHolder.invatorPhone.setText(((InvateMeal) getItem(position)).telphone);
        return convertView;
    }

    /**
     * Caches a row's child views so that getView skips findViewById on recycled rows.
     */
    private static class ViewHolder {
        ImageView invatorHeader;
        TextView invatorName;
        TextView invatorPosition;
        TextView invatedValidTime;
        TextView invatorMessage;
        TextView invatorDistance;
        TextView invatorTitle;
        TextView invatorMealTime;
        TextView invatorChoose;
        ImageView invatornumseximg;
        TextView invatornumsex;
        TextView invatorAgree;
        TextView invatorPhone;
        TextView invatorCookName;
        LinearLayout invateHreder;
    }

    /**
     * Configures the ImageLoader singleton with a 2 MB LRU memory cache, a 50 MB disk cache and
     * four loading threads; images are cached in memory and on disk and scaled exactly to the
     * view.
     */
    private void initDisplayOptions(Context context) {
        mImgOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_user_icon)
                .showImageOnFail(R.drawable.default_user_icon)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .diskCacheSize(50 * 1024 * 1024)
                .threadPoolSize(4).build();
        mImageLoader = ImageLoader.getInstance();
        mImageLoader.init(config);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    /**
     * Changes the item in place and stores it back at the same position. The row shows the new
     * state only when getView next binds it. A null phone becomes the text "null" through
     * String.valueOf.
     */
    public void setInvatorPhone(int position, String invate_state, String phone) {
        InvateMeal invatemeal = (InvateMeal) getItem(position);
        invatemeal.invitation_state = invate_state;
        invatemeal.telphone = String.valueOf(phone);
        mObjects.set(position, (AbsApiData) invatemeal);
    }

    /**
     * Returns 2 if any row in state "1" has been bound so far, otherwise 0.
     */
    public int getAgreeFlag() {
        return agreeFlag;
    }
}
