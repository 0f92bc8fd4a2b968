/*
 * Hosts the main screen: a title bar with an image title and a city button, and a WebViewFragment
 * that loads the meal list address in the content area. Tapping the city button starts
 * CityActivity for a result. A returned city is shown on the button, saved with Utils.saveCityName
 * and announced through a single statically held IChangeCity listener. The right title button,
 * when shown, opens a dialog with the update log text. Resume and pause are reported to the Baidu
 * StatService analytics.
 */
package com.brivedor.meal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.brivedor.meal.R;
import com.brivedor.meal.app.MealApplication;
import com.brivedor.meal.fragment.WebViewFragment;
import com.brivedor.meal.utils.AppAttrAPI;
import com.brivedor.meal.utils.Constants;
import com.brivedor.meal.utils.ScreenInfo;
import com.brivedor.meal.utils.Utils;

/**
 * 应用主界面
 */
public class HomeActivity extends FragmentActivity implements View.OnClickListener,Constants {

	public LinearLayout homepage_contentll;
	/**
	 * 切换城市监听接口
	 */
	private static IChangeCity mIChangeCity;
	
	public interface IChangeCity{

		public void changeCity();
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		MealApplication.getInstance().addActivity(this);
		initData();
	}	
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

    /**
     * 初始化界面数据
     */
	private void initData() {
		
		setContentImgTitle(R.drawable.activity_home_title);
		
		// The button starts with the city last stored by Utils, shown beside the city icon at text
		// size 15.
		setLeftTextBtn(Utils.getCityName(this),R.drawable.activity_homecity,TITLE_COLOR,15);
		Bundle anonymityBundle= new Bundle();
		WebViewFragment webviewfragment = new WebViewFragment();
		// The fragment reads its page address from the "url" argument.
		anonymityBundle.putString("url", AppAttrAPI.from(this).MEALLISTS);
		webviewfragment.setArguments(anonymityBundle);
		replaceFragment(R.id.homeactivity_restaurant, webviewfragment);
	}
	
	public static void setChangedCity(IChangeCity iChangeCity) {
		mIChangeCity = iChangeCity;
	}

	/**
	 * Returning false without calling the superclass skips Activity's default key handling, so
	 * keys such as back do not close this screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 10015:
			// CityActivity must answer with result code 10016 and a "city" extra; other result
			// codes leave the city unchanged. setChangedCity must have registered a listener
			// before this result arrives.
			if(resultCode == 10016) {
				String city = data.getStringExtra("city");
				setLeftTextBtn(city,R.drawable.activity_homecity,TITLE_COLOR,15);
				Utils.saveCityName(HomeActivity.this, city);
				mIChangeCity.changeCity();
			}
				break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_title_btnleftll:
			//选择不同的城市
			Intent cityIntent = new Intent(HomeActivity.this,CityActivity.class);
			startActivityForResult(cityIntent,10015);
			break;
		case R.id.base_title_btnrightll:
			//显示更新日志
			String textUpdateLog = getString(R.string.soft_updating_testlog);
			ScreenInfo.showContentDialog(HomeActivity.this, textUpdateLog);
			break;

		}
	}
	
	/**
	 * 设置titlebar中的图片title
	 * @param resId 图片资源ID
	 */
	public void setContentImgTitle(int resId) {
		LinearLayout nameLayout = (LinearLayout) findViewById(R.id.base_title_titlenamell);
		nameLayout.setVisibility(View.VISIBLE);
		ImageView sub_title = (ImageView) findViewById(R.id.base_title_titleimg);
		sub_title.setVisibility(View.VISIBLE);
		sub_title.setImageResource(resId);
	}
	
	/**
     * 设置左边文字按钮
     * @param leftname
     */
	public void setLeftTextBtn(String leftname,int resId,int color,int size) {
		// Clicks on the whole left layout are routed to onClick, where base_title_btnleftll opens
		// the city picker.
		LinearLayout leftLayout = (LinearLayout) findViewById(R.id.base_title_btnleftll);
		TextView leftName = (TextView) findViewById(R.id.base_title_leftname);
		ImageView leftImg = (ImageView) findViewById(R.id.base_title_leftimg);
		leftLayout.setVisibility(View.VISIBLE);
		leftName.setVisibility(View.VISIBLE);
		leftImg.setVisibility(View.VISIBLE);
		leftImg.setImageResource(resId);
		leftName.setText(leftname);
		leftName.setTextColor(color);
		leftName.setTextSize(size);
		leftLayout.setOnClickListener(this);
	}
	
	/**
	 * 设置右边文字按钮
	 */
	public void setRightTextBtn(String rightname,int color) {
		LinearLayout rightLayout = (LinearLayout) findViewById(R.id.base_title_btnrightll);
		TextView rightName = (TextView) findViewById(R.id.base_title_rightbtn_first);
		rightLayout.setVisibility(View.VISIBLE);
		rightName.setVisibility(View.VISIBLE);
		rightName.setText(rightname);
		rightName.setTextColor(color);
		rightLayout.setOnClickListener(this);
	}
	
	/**
	 * Commits at once without adding the transaction to the back stack, so the replaced fragment
	 * is not brought back by back navigation.
	 */
	public void replaceFragment(int layoutRes,Fragment tagFragment) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(layoutRes, tagFragment);
		fragmentTransaction.commit();
	}
}
