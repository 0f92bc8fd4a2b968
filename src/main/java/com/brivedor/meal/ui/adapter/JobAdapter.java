package com.brivedor.meal.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brivedor.meal.R;
import com.brivedor.meal.api.JobofIndustry;

import java.util.List;

/**
 * 单选的职位列表 (某行业下的职位), 选中的一行高亮 (与 IndustryAdapter 相同的行布局)
 */
public class JobAdapter extends BaseAdapter {
	private final Context context;
	private final LayoutInflater inflater;
	private List<JobofIndustry> jobs;
	private int selectedPosition;

	public JobAdapter(Context context, List<JobofIndustry> jobs) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.jobs = jobs;
	}

	/** 换成另一个行业的职位, 之后调用 notifyDataSetChanged */
	public void setData(List<JobofIndustry> jobs) {
		this.jobs = jobs;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@Override
	public int getCount() {
		return jobs == null ? 0 : jobs.size();
	}

	@Override
	public Object getItem(int i) {
		return jobs.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewgroup) {
		if (view == null) {
			view = inflater.inflate(R.layout.restaurant_select_item, null);
		}
		boolean selected = position == selectedPosition;
		((TextView) view.findViewById(R.id.txt_restaurant_select)).setText(jobs.get(position).name);
		((RadioButton) view.findViewById(R.id.app_listitem_selected)).setChecked(selected);
		view.findViewById(R.id.ll_restaurant_select).setBackgroundColor(
				selected ? context.getResources().getColor(R.color.bg1) : Color.WHITE);
		return view;
	}
}
