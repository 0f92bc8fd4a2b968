/*
 * Lists three sex filter options in a window that closes on an outside touch, and returns the
 * tapped option to the caller with result code 1002 before finishing. Touching outside the list or
 * either close control finishes without setting a result.
 */
package com.brivedor.meal.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brivedor.meal.R;
import com.brivedor.meal.ui.adapter.RestaurantAdapter;

public class FanyouSexActivity extends RootActivity{

	ListView sortListview;
	RestaurantAdapter sortAdapter;
	String[] sexString;

	@SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
 		super.onCreate(savedInstanceState);
		sexString = new String[] { "全部","男","女"};
		init();
		setFinishOnTouchOutside(true);
 	}

	private void init() {
		sortListview = (ListView) findViewById(R.id.fanyou_sex_list);
		sortAdapter = new RestaurantAdapter(FanyouSexActivity.this,sexString);
		// The first entry is marked selected on every open; an earlier choice is not restored.
		sortAdapter.setSelectedPosition(0);
		sortListview.setAdapter(sortAdapter);
		findViewById(R.id.fanyousex_clickfinish).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		sortListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selected(position);
			}
		});
		findViewById(R.id.btn_topfinish).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 记录选择的性别
	 */
	private void selected(int position) {
		Intent intent = new Intent();
		// Both the label and its index as a string go back; tapping the third row, for example,
		// returns its label and sexid "2".
		intent.putExtra("sex", sexString[position]);
		intent.putExtra("sexid", position+"");

		setResult(1002,intent);
		finish();
	}

	@Override
	protected int getContentViewId() {
		return R.layout.fanyou_sex;
	}
}
