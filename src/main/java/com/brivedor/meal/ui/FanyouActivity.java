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
import com.brivedor.meal.bean.LocationBean;
import com.brivedor.meal.event.ObtainLocationEvent;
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
import org.json.JSONObject;

/**
 * 附近的饭友(Contacts/nearbyContacter，按自己的位置)，由FanyouAdapter显示。
 * 点"邀约"进入这个人的主页去邀约；已邀约过的人由yaoyueCrossFlag告诉主页，回到列表时重新取邀约状态。
 * FanyouIndustryActivity(结果1001)选了行业时只列这个行业的人，由FanyouofIndustryAdapter显示。
 * FanyouSexActivity、FanyouOtherActivity都答1002：按性别、同乡、共同好友、今天有空、相亲重新取列表。
 * 还没有定位时先定位再取。
 */
public class FanyouActivity extends RootActivity implements CacheManager.Callback, Constants,
		ObtainLocationEvent.SaveLocationListener {

	/** 3：InvateMealMsgSendActivity刚邀约成功(TabSelfActivity_kakao读后清零) */
	public static int yaoyueFlag;
	/** 1：从本列表点"邀约"进入的人已经被邀约过 */
	public static int yaoyueCrossFlag;

	private static final int CALLBACK_NEARBY = 1;
	private static final int CALLBACK_STATE = 2;
	private static final int REQUEST_BLINDDATE = 2003;

	public DisplayImageOptions userOptions;
	public ImageLoader mImageLoader;
	private FanyouAdapter<Fanyou> mAdapter;
	private boolean mInviting;
	private String mIndustry;
	/** FanyouOtherActivity上次答的位置(0未选)；性别：0全部，1男，2女 */
	private int mOtherId;
	private String mSex = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("附近的饭友");
		initBackBtn();
		mImageLoader = MealApplication.getInstance().getImageLoader();
		userOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_user)
				.showImageOnFail(R.drawable.default_user).cacheInMemory(true).build();
		findViewById(R.id.fanyou_filter_sex).setOnClickListener(this);
		findViewById(R.id.fanyou_filter_industry).setOnClickListener(this);
		findViewById(R.id.fanyou_filter_other).setOnClickListener(this);
		FanyouAdapter.type = 0;
		mAdapter = new FanyouAdapter<Fanyou>(this);
		((ListView) findViewById(R.id.fanyou_lv)).setAdapter(mAdapter);
		loadAsUser(CALLBACK_STATE, NEWURL_BLINDDATEANDFREE_STATE, this);
		loadNearby();
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_fanyou;
	}

	private void loadNearby() {
		String[] location = Utils.getLocationData(this);
		if (TextUtils.isEmpty(location[0])) {
			new ObtainLocationEvent(this, this, this).startLocate(false);
			return;
		}
		loadAsUser(CALLBACK_NEARBY, URL_NEARBYFANYOU, this, "latitude", location[0], "longitude", location[1],
				"sex", mSex, "type", String.valueOf(FanyouAdapter.type));
	}

	@Override
	public void saveLocation(LocationBean locationBean) {
		loadNearby();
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
		switch (v.getId()) {
		case R.id.fanyou_filter_sex:
			startActivityForResult(new Intent(this, FanyouSexActivity.class), 1002);
			break;
		case R.id.fanyou_filter_industry:
			startActivityForResult(new Intent(this, FanyouIndustryActivity.class), 1001);
			break;
		case R.id.fanyou_filter_other:
			startActivityForResult(new Intent(this, FanyouOtherActivity.class).putExtra("other_id", mOtherId), 1002);
			break;
		default:
			super.onClick(v);
			break;
		}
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
		} else if (resultCode == 1002) {
			// FanyouOtherActivity答id(1附近异性…5相亲，即FanyouAdapter.type 0…4)和附近异性的sex；FanyouSexActivity答sexid
			mOtherId = data.getIntExtra("id", 0);
			FanyouAdapter.type = Math.max(mOtherId - 1, 0);
			mSex = data.getExtras().getString(data.hasExtra("sexid") ? "sexid" : "sex", "0");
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
			if (id == CALLBACK_STATE) {
				JSONObject data = rootData.mJson.getJSONObject("data");
				FanyouOtherActivity.switchfreeState = data.getString("today_free_mark");
				FanyouOtherActivity.switchblinddateState = data.getString("mother_marray_mark");
				return;
			}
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
