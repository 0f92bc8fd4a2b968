/*
 * Renders discounted combo deals as cards showing the business name, combo name, distance, branch
 * info, prices, sold-out state and a cover image. The constructor sets up the image loader and
 * builds one layout-params object sized from the cover width. setData must supply the list before
 * the list view queries the adapter. getView reuses cards through a ViewHolder tag and binds all
 * fields inside one try block, so an exception is logged and the card is returned as bound so far.
 * Each card's info layout carries its MealFavour as a tag. A shared click listener reads that tag,
 * builds a detail URL and opens it in WebLoadActivity through the context, which must be a
 * HomeActivity.
 */
package com.brivedor.meal.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivedor.meal.R;
import com.brivedor.meal.activity.HomeActivity;
import com.brivedor.meal.activity.WebLoadActivity;
import com.brivedor.meal.bean.MealFavour;
import com.brivedor.meal.utils.AppAttrAPI;
import com.brivedor.meal.utils.DataFormat;
import com.brivedor.yflib.utils.YFLibImageUtils;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.DecimalFormat;
import java.util.List;

public class MealsFavourAdapter extends BaseAdapter {

    private Context context;
    private List<MealFavour> mMealCodes;
    /**
     * One instance is shared by every card's cover and sold-out overlay, so both always have the
     * same size.
     */
    private FrameLayout.LayoutParams params;
    public final DecimalFormat df = new DecimalFormat("0.00");

    public MealsFavourAdapter(Context context, int coverWith) {
        this.context = context;

        YFLibImageUtils.initImageLoader(this.context, true);
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        params.width = coverWith;
        // Height is two thirds of the width using integer division: a width of 300 gives 200, and
        // 301 gives 602 / 3 = 200.
        params.height = coverWith * 2 / 3;
        params.gravity = Gravity.CENTER;
    }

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

    public void setData(List<MealFavour> mGoodsInfos) {
        this.mMealCodes = mGoodsInfos;
    }

    private class ViewHolder {
        private ImageView mealCover;
        private TextView mealName;
        private TextView mealTitle;
        private TextView mealBranchs;
        private TextView mealDistance;
        private TextView mealGroupPrice;
        private TextView mealOriginalPrice;
        private TextView mealReducePrice;
        private TextView mealFavourPrice;
        private LinearLayout saleOut;
        private RelativeLayout mealinfoll;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.home_mealfavour_item, null);
            holder = new ViewHolder();

            holder.mealinfoll = (RelativeLayout) convertView.findViewById(R.id.home_mealfavour_itemlayout);
            holder.mealCover = (ImageView) convertView.findViewById(R.id.home_mealfavour_cover);
            holder.saleOut = (LinearLayout) convertView.findViewById(R.id.home_mealfavour_saleoutlayout);
            holder.mealName = (TextView) convertView.findViewById(R.id.home_mealfavour_name);
            holder.mealTitle = (TextView) convertView.findViewById(R.id.home_mealfavour_title);
            holder.mealBranchs = (TextView) convertView.findViewById(R.id.home_mealfavour_branchs);
            holder.mealDistance = (TextView) convertView.findViewById(R.id.home_mealfavour_distance);
            holder.mealGroupPrice = (TextView) convertView.findViewById(R.id.home_mealfavour_groupprice);
            holder.mealOriginalPrice = (TextView) convertView.findViewById(R.id.home_mealfavour_originalprice);
            holder.mealReducePrice = (TextView) convertView.findViewById(R.id.home_mealfavour_reduceprice);
            holder.mealFavourPrice = (TextView) convertView.findViewById(R.id.home_mealfavour_favourprice);

            // The overlay gets the same params as the cover, so it sits exactly over the image.
            holder.mealCover.setLayoutParams(params);
            holder.saleOut.setLayoutParams(params);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {

            holder.mealName.setText(((MealFavour) getItem(position)).businessName);
            holder.mealTitle.setText(((MealFavour) getItem(position)).comboListInfo.comboName);

            // Metres are converted to kilometres for the comparison; at or below 1 the raw double
            // is shown in metres, so 800 m gives 0.8 and displays "800.0m", and 1000 m also
            // displays "1000.0m".
            double distance = DataFormat.doubleFormat(((MealFavour) getItem(position)).closestBranchDistance / 1000,"0.0");
            if (distance > 1)
                holder.mealDistance.setText(distance + "km");
            else
                holder.mealDistance.setText(((MealFavour) getItem(position)).closestBranchDistance + "m");

            // The strike-through flag is set on every bind, so recycled views keep it too.
            holder.mealOriginalPrice.getPaint()
                    .setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

            // The exclusive price is the group price minus the coupon, for example 198 - 20 = 178,
            // shown as "约饭专享178元".
            int favourPrice =((MealFavour) getItem(position)).comboListInfo.presentPrice
                    - ((MealFavour) getItem(position)).presentCouponPrice;
            // Any count above zero counts as in stock. Zero or less shows the sold-out text and
            // overlay. Both branches set the background and the visibility, so a recycled card
            // never keeps the other state.
            if (((MealFavour) getItem(position)).comboNumberLeft > 0) {
                holder.saleOut.setVisibility(View.GONE);
                holder.mealFavourPrice.setBackgroundResource(R.drawable.shape_mealfavour_favour);
                holder.mealFavourPrice.setText("约饭专享" + favourPrice + "元");
            } else {
                holder.mealFavourPrice.setText("已抢光");
                holder.mealFavourPrice.setBackgroundResource(R.drawable.shape_mealfavour_saleout);
                holder.saleOut.setVisibility(View.VISIBLE);
            }

            // With more than one branch the card shows the chain count, for example "3家连锁店通用";
            // otherwise it shows the nearest branch's region.
            if(((MealFavour)getItem(position)).supportBranchNumber > 1) {
                holder.mealBranchs.setText(((MealFavour) getItem(position)).supportBranchNumber + "家连锁店通用");
            } else {
                holder.mealBranchs.setText(((MealFavour)getItem(position)).closestBranchRegion);
            }

            holder.mealOriginalPrice.setText(
                    ((MealFavour) getItem(position)).comboListInfo.originalPrice + "元");
            holder.mealReducePrice.setText(
                    "再减" + ((MealFavour) getItem(position)).presentCouponPrice + "元");

            // Builds text such as "198元/4人" from the group price and the number of people.
            String groupPrice = ((MealFavour) getItem(position)).comboListInfo.presentPrice + "元/"
                    + ((MealFavour) getItem(position)).comboListInfo.comboPeople + "人";
            holder.mealGroupPrice.setText("团购价:" + groupPrice);

            String comboCover = ((MealFavour) getItem(position)).comboListInfo.comboCover;

            // Options are reset before each load, so the chat placeholder image is used without
            // scaling.
            YFLibImageUtils.initDisplayOptions(R.drawable.chat_default_img_g,
                    R.drawable.chat_default_img_g, 0, ImageScaleType.NONE, false, true);
            // The cover's tag holds the URL last loaded into it, so an unchanged URL is not
            // reloaded on rebind. A null comboCover is always passed to the loader.
            if (comboCover == null || !comboCover.equals((String) holder.mealCover.getTag())) {
                YFLibImageUtils.getImageLoader().displayImage(comboCover,
                        holder.mealCover, YFLibImageUtils.getDisplayOptions());
                holder.mealCover.setTag(comboCover);
            }

            // One listener serves all cards; it learns which deal was tapped only from the tag set
            // next.
            holder.mealinfoll.setOnClickListener(mealinfoOnclick);
            holder.mealinfoll.setTag((MealFavour) getItem(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    private View.OnClickListener mealinfoOnclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MealFavour mealFavour = (MealFavour) v.getTag();
            // String.replace swaps every literal "comboId" in the configured link for the numeric
            // id.
            String mealFavourInfoLink = AppAttrAPI.from(context).MEALFAVOURLINK.replace
                    ("comboId", mealFavour.comboListInfo.comboId + "");

            // The context is cast to HomeActivity, so this adapter throws ClassCastException if
            // built with any other context.
            Intent intent = new Intent((HomeActivity) context, WebLoadActivity.class);
            intent.putExtra("url", mealFavourInfoLink);
            ((HomeActivity) context).startActivity(intent);

        }
    };

}
