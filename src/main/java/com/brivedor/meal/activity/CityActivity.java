package com.brivedor.meal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivedor.meal.R;
import com.brivedor.meal.adapter.CityHotAdapter;
import com.brivedor.meal.bean.Location_S;
import com.brivedor.meal.app.MealApplication;
import com.brivedor.meal.db.CityManager;
import com.brivedor.meal.utils.CharacterParser;
import com.brivedor.meal.view.ClearEditText;
import com.brivedor.meal.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择城市：热门城市 + 按拼音首字母排序的城市列表，结果码 10016，extra "city"
 */
public class CityActivity extends BaseActivity {
	private String[] hotNames = new String[]{"北京", "上海", "广州", "深圳", "杭州", "南京", "成都", "重庆", "天津", "其他"};
	private int[] hotIcons = new int[]{R.drawable.cityschoose_beijing, R.drawable.cityschoose_shanghai,
			R.drawable.cityschoose_guangzhou, R.drawable.cityschoose_shenzhen, R.drawable.cityschoose_hangzhou,
			R.drawable.cityschoose_nanjing, R.drawable.cityschoose_chengdu, R.drawable.cityschoose_chongqing,
			R.drawable.cityschoose_tianjin, R.drawable.cityschoose_qita};

	private CharacterParser characterParser;
	/** 全部城市，每项 {名称, 拼音, 首字母} */
	private List<String[]> allCities = new ArrayList<String[]>();
	private List<String[]> showCities = new ArrayList<String[]>();
	private ListView cityListView;
	private CityAdapter cityAdapter;
	private TextView noneCity;
	private TextView catalogTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choosecity);
		MealApplication.getInstance().addActivity(this);
		setContentTitle("选择城市", TITLE_COLOR);
		setLeftImgBtn(R.drawable.m_backbutton);
		characterParser = CharacterParser.getInstance();
		initHotCity();
		initCitys();
	}

	private void initHotCity() {
		List<Map<String, Object>> listems = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < hotNames.length; i++) {
			HashMap<String, Object> listem = new HashMap<String, Object>();
			listem.put("name", hotNames[i]);
			listem.put("icon", hotIcons[i]);
			listems.add(listem);
		}
		CityHotAdapter hotAdapter = new CityHotAdapter(this);
		hotAdapter.setData(listems);
		GridView hotGrid = (GridView) findViewById(R.id.activity_choosecity_hot);
		hotGrid.setAdapter(hotAdapter);
		hotGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 最后一项"其他"在下方列表中选择
				if (position < hotNames.length - 1) {
					chooseCity(hotNames[position]);
				}
			}
		});
	}

	private void initCitys() {
		List<Location_S> citys = CityManager.getAllCity(this);
		if (citys != null) {
			for (Location_S city : citys) {
				String pinyin = characterParser.getSelling(city.getName()).toUpperCase();
				String letter = pinyin.length() > 0 && pinyin.charAt(0) >= 'A' && pinyin.charAt(0) <= 'Z'
						? pinyin.substring(0, 1) : "#";
				allCities.add(new String[]{city.getName(), pinyin, letter});
			}
		}
		Collections.sort(allCities, new Comparator<String[]>() {
			@Override
			public int compare(String[] o1, String[] o2) {
				if (!o1[2].equals(o2[2])) {
					return "#".equals(o1[2]) ? 1 : "#".equals(o2[2]) ? -1 : o1[2].compareTo(o2[2]);
				}
				return o1[1].compareTo(o2[1]);
			}
		});
		showCities.addAll(allCities);

		noneCity = (TextView) findViewById(R.id.title_layout_no_friends);
		catalogTitle = (TextView) findViewById(R.id.title_layout_catalog);
		cityListView = (ListView) findViewById(R.id.country_lvcountry);
		cityAdapter = new CityAdapter();
		cityListView.setAdapter(cityAdapter);
		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				chooseCity(showCities.get(position)[0]);
			}
		});
		// 顶部悬浮的字母标题
		cityListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (firstVisibleItem < showCities.size()) {
					catalogTitle.setText(showCities.get(firstVisibleItem)[2]);
				}
			}
		});

		SideBar sideBar = (SideBar) findViewById(R.id.sidrbar);
		sideBar.setTextView((TextView) findViewById(R.id.dialog));
		// 按住的字母变化时，列表跳到该字母处
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String letter) {
				int position = cityAdapter.getPositionForSection(letter);
				if (position != -1) {
					cityListView.setSelection(position);
				}
			}
		});

		ClearEditText filterEdit = (ClearEditText) findViewById(R.id.filter_edit);
		filterEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * 名称包含输入，或拼音以输入开头
	 */
	private void filterData(String filterStr) {
		showCities.clear();
		String upper = filterStr.toUpperCase();
		for (String[] city : allCities) {
			if (city[0].contains(filterStr) || city[1].startsWith(upper)) {
				showCities.add(city);
			}
		}
		noneCity.setVisibility(showCities.isEmpty() ? View.VISIBLE : View.GONE);
		cityAdapter.notifyDataSetChanged();
	}

	private void chooseCity(String city) {
		Intent intent = new Intent();
		intent.putExtra("city", city);
		setResult(10016, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_title_btnleftll:
			finish();
			break;
		default:
			break;
		}
	}

	private class CityAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return showCities.size();
		}

		@Override
		public Object getItem(int position) {
			return showCities.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/** 首字母第一次出现的位置，没有返回 -1 */
		public int getPositionForSection(String letter) {
			for (int i = 0; i < showCities.size(); i++) {
				if (showCities.get(i)[2].equals(letter)) {
					return i;
				}
			}
			return -1;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = LayoutInflater.from(CityActivity.this).inflate(R.layout.activity_city_item, null);
			}
			String[] city = showCities.get(position);
			TextView catalog = (TextView) view.findViewById(R.id.catalog);
			// 每组第一项显示字母
			if (getPositionForSection(city[2]) == position) {
				catalog.setVisibility(View.VISIBLE);
				catalog.setText(city[2]);
			} else {
				catalog.setVisibility(View.GONE);
			}
			((TextView) view.findViewById(R.id.title)).setText(city[0]);
			return view;
		}
	}
}
