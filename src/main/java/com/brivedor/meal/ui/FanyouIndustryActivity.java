/*
 * Loads the industry tree through the CacheManager, then shows industries in one list and the jobs
 * of the selected industry in the other. dataLoaded parses the response's "data" array into
 * Industry objects and each one's "son" array into its jobofIndustry list before initView builds
 * both adapters. Tapping an industry swaps the job list, and tapping a job returns its industry
 * name, job name and id under result code 1001. The top finish button returns jobid "0" under the
 * same code. The data panel stays hidden until the response has been handled.
 */
package com.brivedor.meal.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brivedor.meal.R;
import com.brivedor.meal.api.Industry;
import com.brivedor.meal.api.JobofIndustry;
import com.brivedor.meal.api.JsonDataFactory;
import com.brivedor.meal.api.RootData;
import com.brivedor.meal.ui.adapter.IndustryAdapter;
import com.brivedor.meal.ui.adapter.JobAdapter;
import com.selnotro.cache.CacheManager;
import com.selnotro.cache.CacheParams;
import com.selnotro.cache.ICacheInfo;
import com.selnotro.cache.NetworkPath;
import com.selnotro.cache.network.Netpath;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class FanyouIndustryActivity extends RootActivity implements CacheManager.Callback{
	/**
	 * Request id passed to load and matched again in dataLoaded.
	 */
	private static final int CALLBACK_INDUSTRY = 2001;
	private static final String TAG = "FanyouIndustryActivity";
	private CacheManager cacheManager;
	ListView industryListview,jobListview;
	IndustryAdapter industryAdapter;
	JobAdapter jobAdapter;
	/**
	 * Indexes into the adapters' current data, read by selected() once a job is tapped.
	 */
	int industry_position,job_position;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 去除自带标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// 设置点击外部界面退出界面
		setFinishOnTouchOutside(true);
		// 显示Progress界面
		findViewById(R.id.data_ll).setVisibility(View.GONE);
		findViewById(R.id.btn_topfinish).setOnClickListener(this);
		cacheManager = getCacheManager();
		initData();
		initBackBtn();
	}

	private void initData() {
		// 将请求添加到请求队列中
		Uri uri = Uri.parse("http://api.example/index.php/User/getIndustry")
				.buildUpon().appendQueryParameter("id", "0").build();
		// The response arrives later in dataLoaded under CALLBACK_INDUSTRY.
		NetworkPath path = new Netpath(uri.toString());
		CacheParams params = new CacheParams(path);
		this.cacheManager.load(CALLBACK_INDUSTRY, params, this);
	}

	/**
	 * Expects a non-empty list, since the job list starts with the jobs of industry 0; both lists
	 * start with their first row selected.
	 */
	private void initView(final List<Industry> industry) {
		industryListview=(ListView) findViewById(R.id.fanyou_industry_list);
		jobListview=(ListView) findViewById(R.id.fanyou_job_list);
		// 二级行业适配器
		industryAdapter=new IndustryAdapter(this, industry);
		industryAdapter.setSelectedPosition(0);
		industryListview.setAdapter(industryAdapter);
		industryListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// job_position is not reset here because selected() runs only after a job tap has
				// set it again.
				jobAdapter.setData(industry.get(position).jobofIndustry);
				industryAdapter.setSelectedPosition(position);
				jobAdapter.setSelectedPosition(0);
				industry_position=position;
				industryAdapter.notifyDataSetInvalidated();
				jobAdapter.notifyDataSetChanged();
			}
			
		});
		// 三级分销职位适配器
		jobAdapter=new JobAdapter(this, industry.get(0).jobofIndustry);
		jobAdapter.setSelectedPosition(0);
		jobListview.setAdapter(jobAdapter);
		jobListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				job_position=position;
				selected();
			}
			
		});
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_topfinish:
			// Returns jobid as the string "0" with no industry or job names, under the same code
			// 1001 as a real pick.
			this.selected(0);
			break;

		default:
			break;
		}
	}

	
	private void selected(int id){
		Intent intent = new Intent();
		intent.putExtra("jobid",id+"");
		FanyouIndustryActivity.this.setResult(1001, intent);
		finish();
	}
	
	
	private void selected(){
		Intent intent = new Intent();
		// The names come from the adapters, so they reflect whatever data setData loaded last.
		intent.putExtra("industry",((Industry)industryAdapter.getItem(industry_position)).name);
		intent.putExtra("job",((JobofIndustry)jobAdapter.getItem(job_position)).name);
		intent.putExtra("jobid",((JobofIndustry)jobAdapter.getItem(job_position)).id);
		FanyouIndustryActivity.this.setResult(1001, intent);
		finish();
	}
	
	@Override
	protected int getContentViewId() {
		return R.layout.fanyou_industry;
	}

	@Override
	public void dataLoaded(int id, CacheParams params, ICacheInfo result) {
		// When the pre-handling returns false this method does nothing more with the response.
		boolean safe = ActivityUtils.prehandleNetworkData(FanyouIndustryActivity.this, this, id, params, result, true);
		if (safe) {
			switch (id) {
			case CALLBACK_INDUSTRY:
				try {
					RootData rootData = (RootData) result.getData();
					Log.e(TAG, "rootdata:" + rootData.getJson());
					// 一级行业列表
					JSONArray jsonArray = rootData.mJson.getJSONArray("data");
					List<Industry> industry = JsonDataFactory.getDataArray(
							Industry.class, jsonArray);
					// 二级行业列表
					for(int i=0;i<industry.size();i++){
						// Each industry's "son" array becomes its job list; a missing "son" throws
						// JSONException, which stops parsing for all industries.
						industry.get(i).son=industry.get(i).mJson.getJSONArray("son");
						// 三级分销职位列表
						industry.get(i).jobofIndustry = JsonDataFactory.getDataArray(
								JobofIndustry.class, industry.get(i).son);
					}
					findViewById(R.id.data_ll).setVisibility(View.VISIBLE);
					findViewById(R.id.progress_fanyou).setVisibility(View.GONE);
					initView(industry);
				} catch (JSONException e1) {
					e1.printStackTrace();
					// After a parse failure the panel is shown but initView is never called, so
					// the lists get no adapters.
					findViewById(R.id.data_ll).setVisibility(View.VISIBLE);
					findViewById(R.id.progress_fanyou).setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
	}

}
