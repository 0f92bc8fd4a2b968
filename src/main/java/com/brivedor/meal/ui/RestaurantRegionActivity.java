/*
 * Shows a two-level region picker and returns the user's choice to the caller. The starting
 * selection indices and a JSON array string of regions come in through the intent. The JSON is
 * parsed into Region objects, and each one gets its "neighborhoods" array. The left list shows the
 * regions. The right list shows the JSONArray that the region adapter returns for the selected
 * row. Choosing a row on the right sends both indices and that row's text back as result code 1002
 * and closes the window.
 */
package com.brivedor.meal.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brivedor.meal.R;
import com.brivedor.meal.api.JsonDataFactory;
import com.brivedor.meal.api.Region;
import com.brivedor.meal.ui.adapter.RestaurantBusinessAdapter;
import com.brivedor.meal.ui.adapter.RestaurantRegionAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class RestaurantRegionActivity extends Activity{
	
	private final static String TAG = "RestaurantRegionActivity";
	
	/**
	 * Raw JSON array text from the "regions" extra; it is parsed once in onCreate and not read
	 * again.
	 */
	String regionJson;
	/**
	 * Starts as an empty list so the adapter still gets a list if parsing throws before
	 * getDataArray returns.
	 */
	List<Region> regions;
	
	ListView region1Listview;
	ListView region2Listview;
	
	RestaurantRegionAdapter region1Adapter;
	RestaurantBusinessAdapter region2Adapter;
    
    /**
     * Selected row in each list. Both default to 0 when the caller passes no extra, and both are
     * sent back unchanged so the caller can reopen the picker on the same selection.
     */
    int region1;
    int region2;
    
    @SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState) {
    	// Must run before setContentView, because window features cannot be requested after
    	// content has been added.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	super.onCreate(savedInstanceState);
    	
    	setContentView(R.layout.restaurant_region);
    	setFinishOnTouchOutside(true);
    	
    	region1 = getIntent().getIntExtra("region1", 0);
    	region2 = getIntent().getIntExtra("region2", 0);
    	regionJson = getIntent().getStringExtra("regions");
    	regions = new ArrayList<Region>();
        try {
        	@SuppressWarnings("rawtypes")
    		Class c = Region.class;
        	// A missing "regions" extra or malformed JSON throws here, and the catch below logs it
        	// and leaves regions empty.
        	JSONArray jsonArrayRegion = new JSONArray(regionJson);
        	regions = JsonDataFactory.getDataArray(c, jsonArrayRegion);
        	for (int i = 0; i < regions.size(); i++) {
        		// getJSONArray throws if a region has no "neighborhoods" key, which stops the
        		// loop, so later regions keep their default value.
        		regions.get(i).neighborhoods = regions.get(i).mJson.getJSONArray("neighborhoods");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    	// Runs whether or not parsing succeeded.
    	init();
	}
	
	/**
	 * The second-level array currently shown in the right list; it is replaced whenever a
	 * different region is tapped.
	 */
	JSONArray busuness;
	private void init(){
		region1Listview = (ListView) findViewById(R.id.restaurant_region_list);
		region2Listview = (ListView) findViewById(R.id.restaurant_business_list);
		region1Adapter = new RestaurantRegionAdapter(this, regions);
		region1Adapter.setSelectedPosition(region1);
		region1Listview.setAdapter(region1Adapter);
		region1Listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
          @Override
          public void onItemClick(AdapterView<?> parent, View view,
        		  int position, long id) {
        	  // The right list is refilled from the tapped region before it is redrawn, and its
        	  // selection is reset to row 0 so an old index cannot point past a shorter list.
        	  busuness = (JSONArray) region1Adapter.getItem(position);
        	  region2Adapter.toList(busuness);
        	  region2Adapter.setSelectedPosition(0);
        	  region2 = 0;
        	  region1Adapter.setSelectedPosition(position);
        	  region1 = position;
        	  // The left list is invalidated so its highlight moves to the new row.
        	  region1Adapter.notifyDataSetInvalidated();
        	  region2Adapter.notifyDataSetChanged();
          }
    		
    	  });
		// The right adapter is built after the click listener above is attached; that is fine
		// because the listener only reads region2Adapter when a tap happens, not when it is
		// registered.
		busuness = (JSONArray) region1Adapter.getItem(region1);
		region2Adapter = new RestaurantBusinessAdapter(this, busuness);
		region2Adapter.setSelectedPosition(region2);
		region2Listview.setAdapter(region2Adapter);
		region2Listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
	          @Override
	          public void onItemClick(AdapterView<?> parent, View view,
	        		  int position, long id) {
	        	  // Records the tapped row first, because businessselected reads region2 to build
	        	  // the result.
	        	  region2 = position;
	        	  businessselected();
	          }
		});
		
		findViewById(R.id.btn_topfinish).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View paramView) {
				finish();
			}});
	}
	
	private void businessselected() {
		Intent intent = new Intent();
		// The caller receives the toString of the chosen item together with both indices; result
		// code 1002 tells it which picker answered.
		intent.putExtra("regionString", region2Adapter.getItem(region2).toString());
		intent.putExtra("region1", region1);
		intent.putExtra("region2", region2);
		setResult(1002, intent);
		finish();
	}
}
