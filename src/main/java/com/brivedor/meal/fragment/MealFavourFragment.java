/*
 * Shows a list of meal offers fetched through HomeApiManager and decoded from JSON with Gson into
 * a list shared with the adapter. On creation, with a network, the first request goes out after 2
 * seconds. Pull-to-refresh first runs a location lookup, and the retry button requests the list at
 * once behind a progress dialog. Results return through onMealFavour or onFailed. These callbacks
 * fill the list or show the failure panel, and they end any pull that is still running.
 */
package com.brivedor.meal.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivedor.meal.R;
import com.brivedor.meal.adapter.MealsFavourAdapter;
import com.brivedor.meal.bean.LocationBean;
import com.brivedor.meal.bean.MealFavour;
import com.brivedor.meal.manager.api.HomeApiManager;
import com.brivedor.meal.manager.handle.ObtainLocationHandler;
import com.brivedor.meal.utils.Constants;
import com.brivedor.meal.utils.NetworkHelper;
import com.brivedor.meal.view.ScreenInfo;
import com.brivedor.yflib.utils.YFLibCommonUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.jallania.pulltorefresh.pullableview.PullToRefreshLayout;
import org.jallania.pulltorefresh.pullableview.PullableListView;
import org.jallania.pulltorefresh.pullableview.PullableView;

public class MealFavourFragment extends Fragment implements
        PullToRefreshLayout.OnRefreshListener, View.OnClickListener, Constants,HomeApiManager.IMealFavourListener, ObtainLocationHandler.SaveLocationListener {
    private View mView;
    private PullableView mealFavoursList;
    private PullableListView mealFavoursView;
    private MealsFavourAdapter mealsFavourAdapter;
    private List<MealFavour> mMealFavours;
    private HomeApiManager homeManagerService;
    private TextView mealfavours_none,failedNotice;
    private LinearLayout pageload_failed;
    private ImageView failedIcon;
    /**
     * Set by the first pull and kept afterwards, so later loads also finish it.
     */
    private PullToRefreshLayout pullToRefreshLayout;
    private Dialog dialogToast;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is cached; it is detached from its old parent so it can be returned
        // again, and setup runs only on the first call.
        if (mView != null) {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        } else {
            mView = inflater.inflate(R.layout.fragment_home_mealfavour, null);

                initView();
                initData();
        }
        return mView;
    }

    private void initView() {
        pageload_failed = (LinearLayout) mView.findViewById(R.id.pageload_failedll);
        failedIcon = (ImageView) pageload_failed.findViewById(R.id.pageload_failedicon);
        failedNotice = (TextView) pageload_failed.findViewById(R.id.pageload_failednotice);
        mealFavoursList = (PullableView) mView.findViewById(R.id.fragment_home_mealfavour_list);
        mealfavours_none = (TextView) mView.findViewById(R.id.fragment_home_mealfavour_none);
        mealFavoursView = mealFavoursList.getListView();
        mealFavoursList.getPullableView().setOnRefreshListener(this);
        mealFavoursView.setLimitPullLoad(true);
        mealFavoursView.setLimitPullRefresh(false);
        mealFavoursView.setSelector(R.drawable.m_gridview_selector);
        mealFavoursView.setDivider(null);
        mealFavoursView.setVerticalScrollBarEnabled(false);
        mView.findViewById(R.id.pageload_failed_toreload).setOnClickListener(this);

    }

    private void initData() {
        // The cover width passed to the adapter is the screen width in pixels minus the pixel size
        // that dip2px gives for 20.
        int coverWith = YFLibCommonUtils.getWidthPixels(getActivity())
                - YFLibCommonUtils.dip2px(getActivity(), 20);
        // 网络加载接口
        homeManagerService = new HomeApiManager(getActivity());
        homeManagerService.setIMealFavourListener(this);
        // This same list instance is given to the adapter and is later cleared and refilled by
        // loadMealFavourData.
        mMealFavours = new ArrayList<MealFavour>();
        mealsFavourAdapter = new MealsFavourAdapter(getActivity(), coverWith);
        mealsFavourAdapter.setData(mMealFavours);
        mealFavoursView.setAdapter(mealsFavourAdapter);
        mealFavoursView.setSelection(mealsFavourAdapter.getCount() - 1);
        if (!NetworkHelper.isNetworkAvailable(getActivity())) { //无网络连接
            pageload_failed.setVisibility(View.VISIBLE);
        } else {
            pageload_failed.setVisibility(View.GONE);
            // Without a network only the failure panel is shown and no request is made. Otherwise
            // the request waits 2 seconds on a Handler created here.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    homeManagerService.reqMealFavour();
                }
            }, 2000);

        }

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private void loadMealFavourData(String mealJsonStr) {
        Gson gson = new Gson();
        // Old items are dropped first, so each response replaces the list instead of adding to it.
        mMealFavours.clear();
        // 解析json字符
        Type listType = new TypeToken<List<MealFavour>>() {
        }.getType();
        List<MealFavour> mealCodes = gson.fromJson(mealJsonStr, listType);
        if (mealCodes.size() > 0) {
            // 判断加入数据有无重复
            if (!mMealFavours.containsAll(mealCodes)) {
                // Because the list was just cleared, containsAll is false for any non-empty
                // result, so the parsed items are always added.
                mMealFavours.addAll(mealCodes);
            }
            mealfavours_none.setVisibility(View.GONE);
            mealFavoursList.setVisibility(View.VISIBLE);
            if(pullToRefreshLayout!=null) {
                pullToRefreshLayout.setPullLoadData(true);
                pullToRefreshLayout.refreshFinish(0);
            }
            // The adapter gets the same list again and is told to redraw.
            mealsFavourAdapter.setData(mMealFavours);
            mealsFavourAdapter.notifyDataSetChanged();
        } else {
            mealFavoursList.setVisibility(View.GONE);
            mealfavours_none.setVisibility(View.VISIBLE);
            // The dialog and failure status appear only once a pull has stored the layout. After
            // that they apply to every empty result, including the first load's and retry loads.
            if(pullToRefreshLayout!=null){
                ScreenInfo.showContentDialog(getActivity(), "没有最新的特惠饭局哦~");
                pullToRefreshLayout.setPullLoadData(false);
                pullToRefreshLayout.refreshFinish(1);
            }
        }
    }

    @Override
    public void onPullToRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        // The layout is kept so that loadMealFavourData or onFailed can end this refresh later.
        this.pullToRefreshLayout = pullToRefreshLayout;
        if (!NetworkHelper.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), "网络有问题了,请设置网络后再使用...", Toast.LENGTH_SHORT).show();
            pullToRefreshLayout.setPullLoadData(false);
            pullToRefreshLayout.refreshFinish(1);
        } else {
            // The request itself goes out from saveLocation once the location is saved.
            new ObtainLocationHandler(getActivity(), getActivity(),this).startLocate(false);
        }
    }

    @Override
    public void onPullToLoad(final PullToRefreshLayout pullToRefreshLayout) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pageload_failed_toreload:
                if (NetworkHelper.isNetworkAvailable(getActivity())) {
                    // Each retry builds a new dialog and skips the location lookup; onMealFavour
                    // or onFailed dismisses the dialog.
                    dialogToast = ScreenInfo.showProgressDialog(getActivity(), "加载中...",false);
                    dialogToast.show();
                    // 获取网络数据接口
                    homeManagerService.reqMealFavour();
                } else {
                    Toast.makeText(getActivity(), "网络有问题，请稍后重试...", Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onMealFavour(String mealJsonStr) {
        // The dialog is null until the retry button has been pressed once.
        if (dialogToast != null)
            dialogToast.dismiss();
        pageload_failed.setVisibility(View.GONE);
        loadMealFavourData(mealJsonStr);
    }

    @Override
    public void onFailed(final int id, int statusCode) {
        if (dialogToast != null)
            dialogToast.dismiss();
        pageload_failed.setVisibility(View.VISIBLE);
        // A failed request ends any pull with status 1 and leaves pull-loading as it was.
        if (pullToRefreshLayout != null)
            pullToRefreshLayout.refreshFinish(1);
        // Status code 0 is shown as a missing connection with the wifi icon. Any other value, for
        // example 500, shows the service-unavailable icon and text.
        switch (statusCode) {
            case 0:
                failedIcon.setImageResource(R.drawable.pageload_failedll_wifi_icon);
                failedNotice.setText(getString(R.string.text_web_connection));
                break;
            default:
                failedIcon.setImageResource(R.drawable.page_loading_failed);
                failedNotice.setText(getString(R.string.text_service_unconnection));
                break;
        }
    }

    @Override
    public void saveLocation(LocationBean locationStartBean) {
        // The request goes out 800 ms after the location is saved. The refresh is ended when
        // the data arrives in loadMealFavourData or when the request fails in onFailed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                homeManagerService.reqMealFavour();
            }
        },800);
    }
}
