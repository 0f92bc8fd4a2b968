/*
 * Lists the restaurant categories from a string resource array, highlights the one passed in the
 * category extra, and returns the tapped position to the caller with result code 1003. The top
 * close button and finishOnClick end the screen without setting a result.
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

public class RestaurantCategoryActivity extends RootActivity {
	@Override
	protected int getContentViewId() {
		return R.layout.restaurant_sort;
	}

	RestaurantAdapter sortAdapter;
	ListView sortListview;
	int category;
	String categoryString[];

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is added, so this call comes ahead
		// of super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Defaults to 0, the first category, when the caller passes none.
		category = getIntent().getIntExtra("category", 0);
		categoryString = getResources().getStringArray(
				R.array.restaurant_category);
		init();
	}

	private void init() {
		sortListview = (ListView) findViewById(R.id.restaurant_sort_list);
		sortAdapter = new RestaurantAdapter(RestaurantCategoryActivity.this,
				categoryString);
		sortAdapter.setSelectedPosition(category);
		sortListview.setAdapter(sortAdapter);
		sortListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				categoryselected(position);

			}
		});
		findViewById(R.id.btn_topfinish).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
	}

	/**
	 * The parameter is the tapped list position, an index into categoryString, and it shadows the
	 * field of the same name.
	 */
	private void categoryselected(int category) {
		Intent intent = new Intent();
		intent.putExtra("category", category);
		setResult(1003, intent);
		finish();
	}

	public void finishOnClick(View view) {
		finish();
	}
}
