package com.brivedor.meal.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.brivedor.meal.Constants;
import com.brivedor.meal.R;
import com.brivedor.meal.api.Fanyou;
import com.brivedor.meal.api.JsonDataFactory;
import com.brivedor.meal.api.RootData;
import com.brivedor.meal.app.MealApplication;
import com.brivedor.meal.ui.adapter.BasicArrayAdapter;
import com.brivedor.meal.ui.adapter.FanyouAdapter;
import com.brivedor.meal.ui.adapter.FanyouofIndustryAdapter;
import com.brivedor.meal.utility.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selnotro.cache.CacheManager;
import com.selnotro.cache.CacheParams;
import com.selnotro.cache.ICacheInfo;

import org.json.JSONException;

/**
 * 附近的饭友(Contacts/nearbyContacter，按自己的位置)，由FanyouAdapter显示。
 * 点"邀约"进入这个人的主页去邀约；已邀约过的人由yaoyueCrossFlag告诉主页，回到列表时重新取邀约状态。
 * FanyouIndustryActivity(结果1001)选了行业时只列这个行业的人，由FanyouofIndustryAdapter显示。
 */
public class FanyouActivity extends RootActivity implements CacheManager.Callback, Constants {

	/** 3：InvateMealMsgSendActivity刚邀约成功(TabSelfActivity_kakao读后清零) */
	public static int yaoyueFlag;
	/** 1：从本列表点"邀约"进入的人已经被邀约过 */
	public static int yaoyueCrossFlag;

	private static final int CALLBACK_NEARBY = 1;
	private static final int REQUEST_BLINDDATE = 2003;

	public DisplayImageOptions userOptions;
	public ImageLoader mImageLoader;
	private FanyouAdapter<Fanyou> mAdapter;
	private boolean mInviting;
	private String mIndustry;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("附近的饭友");
		initBackBtn();
		mImageLoader = MealApplication.getInstance().getImageLoader();
		userOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_user)
				.showImageOnFail(R.drawable.default_user).cacheInMemory(true).build();
		mAdapter = new FanyouAdapter<Fanyou>(this);
		((ListView) findViewById(R.id.fanyou_lv)).setAdapter(mAdapter);
		loadNearby();
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_fanyou;
	}

	private void loadNearby() {
		String[] location = Utils.getLocationData(this);
		loadAsUser(CALLBACK_NEARBY, URL_NEARBYFANYOU, this, "latitude", location[0], "longitude", location[1]);
	}

	@Override
	protected void onResume() {
		super.onResume();
		yaoyueCrossFlag = 0;
		if (mInviting) {
			mInviting = false;
			loadNearby();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.fanyou_item_yaoyue) {
			Fanyou fanyou = (Fanyou) ((ListView) findViewById(R.id.fanyou_lv)).getAdapter().getItem((Integer) v.getTag());
			yaoyueCrossFlag = "1".equals(fanyou.invite_state) ? 1 : 0;
			mInviting = true;
			Utils.enterUserView(this, fanyou.id);
			return;
		}
		super.onClick(v);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 相亲宣言改好了(BlinddateEditActivity答1003)
		if (requestCode == REQUEST_BLINDDATE && resultCode == 1003) {
			loadNearby();
		} else if (resultCode == 1001) {
			mIndustry = data.getStringExtra("industry");
			loadNearby();
		}
	}

	@Override
	public void dataLoaded(int id, CacheParams params, ICacheInfo result) {
		if (!ActivityUtils.prehandleNetworkData(this, this, id, params, result, true)) {
			return;
		}
		try {
			RootData rootData = (RootData) result.getData();
			BasicArrayAdapter<Fanyou> adapter = TextUtils.isEmpty(mIndustry) ? mAdapter : new FanyouofIndustryAdapter<Fanyou>(this);
			adapter.clear();
			for (Fanyou fanyou : JsonDataFactory.getDataArray(Fanyou.class, rootData.mJson.getJSONArray("data")))
				if (TextUtils.isEmpty(mIndustry) || mIndustry.equals(fanyou.industry))
					adapter.add(fanyou);
			((ListView) findViewById(R.id.fanyou_lv)).setAdapter(adapter);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
