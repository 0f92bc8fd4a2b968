/*
 * Binds a list of string-keyed maps to grid cells, each showing a name and an icon. The caller
 * passes the list through setData and a display mode through setDataType before the grid queries
 * the adapter, because getCount and getItem read the list directly. getView inflates a cell or
 * reuses a recycled one through its ViewHolder tag, stores that holder in a shared field, then
 * calls setDataStyle, which reads that field. The mode decides where the icon comes from and which
 * text colour the name gets.
 */
package com.brivedor.meal.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivedor.meal.R;
import com.brivedor.meal.app.MealApplication;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GridViewDataAdapter extends BaseAdapter {

    private Context context;
    List<Map<String, Object>> listems;// 数据集合
    /**
     * Shared by getView and setDataStyle; getView must assign it for the current cell before
     * setDataStyle runs.
     */
    ViewHolder holder = null;
    /**
     * 0 means "icon" holds a drawable resource id, 1 means it holds an image URL, 2 sets only the
     * name, and any other value sets only grey text; it stays 0 until setDataType is called.
     */
    private int mDataType;

    public GridViewDataAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return listems.size();
    }

    @Override
    public Object getItem(int position) {
        return listems.get(position);
    }

    public void setData(List<Map<String, Object>> listems) {
        this.listems = listems;
    }

    public void setDataType(int dataType) {
        this.mDataType = dataType;
    }

    private void setDataStyle(int position) {
        // Items must be HashMap instances, not just any Map, or this cast throws
        // ClassCastException.
        HashMap<String, Object> listItem = (HashMap<String, Object>) getItem(position);
        holder.menuname.setText((String) listItem.get("name"));
        switch (mDataType) {
            case 0:
                holder.smallbig_icon.setImageResource((Integer) listItem.get("icon"));
                holder.menuname.setTextColor(Color.parseColor("#555454"));
                break;
            case 1:
                // In mode 1 the last cell gets grey text and every other cell gets white, so a
                // recycled cell always gets a colour; with 5 items, position 4 is grey and
                // positions 0 to 3 are white.
                if (position == listems.size() - 1) {
                    holder.menuname.setTextColor(Color.parseColor("#b7b7b7"));
                }
                // Display options are reset before every load, so the user placeholder is used
                // while loading and on failure.
                MealApplication.getInstance().initDisplayOptions
                        (R.drawable.imageloader_default_user_c, R.drawable.imageloader_default_user_c, 0);
                MealApplication.getInstance().getImageLoader().displayImage((String) listItem.get("icon"),
                        holder.smallbig_icon,
                        MealApplication.getInstance().getDisplayOptions());
                if (position != listems.size() - 1) {
                    holder.menuname.setTextColor(Color.parseColor("#ffffff"));
                }
                break;
            case 2:
                break;
            default:
                holder.menuname.setTextColor(Color.parseColor("#555454"));
                break;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // Inflated with a null parent, so the grid lays out the cell itself.
            view = LayoutInflater.from(context).inflate(R.layout.griddata_choose_bigitem, null);
            holder = new ViewHolder();
            holder.hotlayout = (LinearLayout) view.findViewById(R.id.cityschoose_hotlayout);
            holder.smallbig_icon = (ImageView) view.findViewById(R.id.cityschoose_hot_icon);
            holder.menuname = (TextView) view.findViewById(R.id.cityschoose_hot_name);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        setDataStyle(position);
        return view;
    }

    private class ViewHolder {
        private LinearLayout hotlayout;
        private ImageView smallbig_icon;
        private TextView menuname;
    }

}
