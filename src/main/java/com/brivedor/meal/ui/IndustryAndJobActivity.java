/*
 * Loads a list of industries, each with its own nested job list, through the cache manager and
 * shows them as two side-by-side lists. onCreate calls initData, which queues one request;
 * dataLoaded parses the response and hands the industries to initView. Picking an industry refills
 * the job list. Picking a job calls selected, which returns the chosen names and id to the caller
 * and closes the screen. The two position fields are the state shared between the click handlers
 * and selected.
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
import android.widget.Toast;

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

/**
 * 行业&职业列表
 *
 */
@SuppressWarnings("deprecation")
public class IndustryAndJobActivity extends RootActivity implements CacheManager.Callback {

    private static final String TAG = "RestaurantRegionActivity";
    /**
     * Request id passed to cacheManager.load and matched again in the switch of dataLoaded.
     */
    private static final int CALLBACK_INDUSTRY = 0x7d1;

    IndustryAdapter industryAdapter;
    JobAdapter jobAdapter;
    ListView industryListview;
    ListView jobListview;
    /**
     * Index of the highlighted industry; it stays 0 until an industry is clicked, which matches
     * the initial highlight set in initView.
     */
    int industry_position;
    /**
     * Set by the job click handler immediately before selected() reads it.
     */
    int job_position;

    private CacheManager cacheManager;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate, because Android only accepts window features before any
        // content view is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setTitle("行业&职业");
        // Has to be assigned before initData, which calls load on it.
        cacheManager = getCacheManager();
        initData();
        initBackBtn();
    }

    private void initData() {
        Uri uri_Customer = Uri.parse("http://api.example/index.php/User/getIndustry").buildUpon()
                .appendQueryParameter("id", "0").build();

        NetworkPath networkPath_Customer = new Netpath(uri_Customer.toString());
        CacheParams params = new CacheParams(networkPath_Customer);
        cacheManager.load(CALLBACK_INDUSTRY, params, this);
    }

    /**
     * 初始化视图
     *
     * @param industry 行业列表
     */
    private void initView(List<Industry> industry) {
        // The spinner is hidden and the list container shown only once parsed data exists; on a
        // parse failure only the spinner is hidden.
        findViewById(R.id.progress).setVisibility(View.GONE);
        findViewById(R.id.ll_list).setVisibility(View.VISIBLE);
        industryListview = (ListView) findViewById(R.id.restaurant_region_list);
        jobListview = (ListView) findViewById(R.id.restaurant_business_list);
        industryAdapter = new IndustryAdapter(this, industry);
        // The first industry is highlighted to match the job list built from industry.get(0)
        // below.
        industryAdapter.setSelectedPosition(0);
        industryListview.setAdapter(industryAdapter);
        industryListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener captures the method parameter, so it indexes the same list the
                // adapter shows; switching industry resets the job highlight to the first entry.
                jobAdapter.setData(industry.get(position).jobofIndustry);
                industryAdapter.setSelectedPosition(position);
                jobAdapter.setSelectedPosition(0);
                industry_position = position;
                // Invalidating redraws every industry row so the old highlight disappears.
                industryAdapter.notifyDataSetInvalidated();
                jobAdapter.notifyDataSetChanged();
            }
        });

        // If the server sends an empty "data" array, get(0) throws IndexOutOfBoundsException,
        // which the JSONException handler in dataLoaded does not catch.
        jobAdapter = new JobAdapter(this, industry.get(0).jobofIndustry);
        jobAdapter.setSelectedPosition(0);
        jobListview.setAdapter(jobAdapter);
        jobListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                job_position = position;
                // selected() combines this job index with the last clicked industry index, or 0 if
                // no industry was clicked.
                selected();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    private void selected() {
        Intent intent = new Intent();
        // The industry name comes from the industry adapter, while both the job name and the job
        // id (under the key "industry_id") come from the job adapter.
        intent.putExtra("industry", ((Industry) industryAdapter.getItem(industry_position)).name);
        intent.putExtra("job", ((JobofIndustry) jobAdapter.getItem(job_position)).name);
        intent.putExtra("industry_id", ((JobofIndustry) jobAdapter.getItem(job_position)).id);
        // Result code 1001 with these extras goes to the starting activity's onActivityResult once
        // finish runs.
        setResult(1001, intent);
        finish();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_industryandjob;
    }

    @Override
    public void dataLoaded(int id, CacheParams args, ICacheInfo cache) {
        boolean reloadData = true;
        // If the shared pre-check reports the response unusable, nothing is parsed.
        boolean safe = ActivityUtils.prehandleNetworkData(this, this, id, args, cache, reloadData);
        if (!safe) {
            return;
        }

        switch (id) {
            case CALLBACK_INDUSTRY:
                try {
                    RootData rootData = (RootData) cache.getData();
                    Log.e(TAG, "rootdata:" + rootData.getJson());
                    Class c = Industry.class;
                    // Expects a response shaped like {"data":[{..., "son":[...]}]}.
                    JSONArray jsonList_father = rootData.mJson.getJSONArray("data");
                    List<Industry> list_father = JsonDataFactory.getDataArray(c, jsonList_father);
                    for (int i = 0; i < list_father.size(); i++) {
                        // Each industry's raw "son" array is kept and also converted into
                        // JobofIndustry objects; a missing "son" key throws JSONException and ends
                        // in the catch below.
                        list_father.get(i).son = list_father.get(i).mJson.getJSONArray("son");
                        list_father.get(i).jobofIndustry = JsonDataFactory.getDataArray(JobofIndustry.class,
                                list_father.get(i).son);
                    }
                    initView(list_father);
                } catch (JSONException e) {
                    e.printStackTrace();
                    findViewById(R.id.progress).setVisibility(View.GONE);
                    Toast.makeText(this, "数据加载失败", Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }

    }

}
