/*
 * Shows a list of sort options from the restaurant_sort string array and returns the one the user
 * taps. It builds on RootActivity. The parent's onCreate sets the layout named by getContentViewId
 * and wires the shared title-bar views, so the window feature must be requested before calling
 * super. The incoming "sort" extra marks the current option. A tap returns its index as result
 * code 1001 and closes the window. The close button closes it without setting a result.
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

public class RestaurantSortActivity extends RootActivity{
	
	String[] sortString;
	ListView sortListview;
	RestaurantAdapter sortAdapter;
	
    /**
     * Index of the highlighted option; 0 when the caller passes no "sort" extra.
     */
    int sort;
    
    @SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState) {
    	// Has to come before super.onCreate, because RootActivity.onCreate calls setContentView
    	// and features cannot be requested after that.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	super.onCreate(savedInstanceState);
    	
    	sort = getIntent().getIntExtra("sort", 0);
    	sortString = getResources().getStringArray(R.array.restaurant_sort);
    	
    	// Runs after super.onCreate, so the list and the close button are already in the view tree
    	// when findViewById is called.
    	init();
	}
	
	private void init(){
		sortListview = (ListView) findViewById(R.id.restaurant_sort_list);
		sortAdapter = new RestaurantAdapter(this, sortString);
		sortAdapter.setSelectedPosition(sort);
		sortListview.setAdapter(sortAdapter);
		sortListview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
	          @Override
	          public void onItemClick(AdapterView<?> parent, View view,
	        		  int position, long id) {
	        	  sortselected(position);
	          }
		});
		
		
		findViewById(R.id.btn_topfinish).setOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View paramView) {
			finish();
		}});
	}
	
	private void sortselected(int position){
		Intent intent = new Intent();
		// The position is the index into sortString, so the caller must read it against the same
		// string-array resource.
		intent.putExtra("sort", position);
		setResult(1001, intent);
		finish();
	}


	@Override
	protected int getContentViewId() {
		return R.layout.restaurant_sort;
	}

	/**
	 * Closes without calling setResult.
	 */
	public void finishOnClick(View v) {
		finish();
	}	
}
