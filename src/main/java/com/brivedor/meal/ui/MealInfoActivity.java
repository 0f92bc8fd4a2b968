package com.brivedor.meal.ui;

import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;
import android.widget.TextView;

import com.brivedor.meal.Constants;
import com.brivedor.meal.R;
import com.brivedor.meal.api.JsonDataFactory;
import com.brivedor.meal.api.Meal;
import com.brivedor.meal.api.NEWComment;
import com.brivedor.meal.api.RootData;
import com.brivedor.meal.app.MealApplication;
import com.brivedor.meal.ui.adapter.CommentAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.selnotro.cache.CacheManager;
import com.selnotro.cache.CacheParams;
import com.selnotro.cache.ICacheInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 饭局详情(extra cookid)：饭局(Cookv2/cookById)和它的评论(Cook/getComment，CommentAdapter)；
 * 长按评论删除(Cookv2/delComment，服务器只许评论人或饭局发起人删)，删后重取评论。
 */
public class MealInfoActivity extends RootActivity implements CacheManager.Callback, Constants {

	/** 本次打开看过的饭局id：ApiDataNewAdapter把自己排在这些饭局浏览者的最前面 */
	public static List<String> addLookList = new ArrayList<String>();

	private static final int CALLBACK_MEAL = 1;
	private static final int CALLBACK_COMMENTS = 2;
	private static final int CALLBACK_DELCOMMENT = 3;

	private String mCookid;
	private CommentAdapter mCommentAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("饭局详情");
		initBackBtn();
		mCookid = getIntent().getStringExtra("cookid");
		DisplayImageOptions userOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_user).showImageOnFail(R.drawable.default_user)
				.cacheInMemory(true).build();
		// 点评论行发来的(回复谁)消息：本界面没有评论输入框，不处理
		mCommentAdapter = new CommentAdapter(this, MealApplication.getInstance().getImageLoader(),
				userOptions, null, new Handler());
		((ListView) findViewById(R.id.mealinfo_comments)).setAdapter(mCommentAdapter);
		loadAsUser(CALLBACK_MEAL, URL_COOK_BY_ID_V2, this, "cookid", mCookid);
		loadAsUser(CALLBACK_COMMENTS, URL_GETCOMMENTS, this, "cookid", mCookid);
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_mealinfo;
	}

	/** CommentAdapter长按评论时调用 */
	public void deletComment(String commentId) {
		loadAsUser(CALLBACK_DELCOMMENT, URL_DELCOMMENT, this, "commentid", commentId);
	}

	@Override
	public void dataLoaded(int id, CacheParams params, ICacheInfo result) {
		if (!ActivityUtils.prehandleNetworkData(this, this, id, params, result, true)) {
			return;
		}
		JSONObject json = ((RootData) result.getData()).mJson;
		try {
			switch (id) {
			case CALLBACK_MEAL:
				Meal meal = JsonDataFactory.getData(Meal.class, json.getJSONObject("data"));
				if (!addLookList.contains(meal.id)) {
					addLookList.add(meal.id);
				}
				((TextView) findViewById(R.id.mealinfo_meal)).setText(meal.name + " 发起的饭局\n" + meal.title
						+ "\n" + meal.time + "\n" + meal.address + "\n人均" + meal.price + "元  " + meal.goal
						+ "\n" + meal.description);
				break;
			case CALLBACK_COMMENTS:
				mCommentAdapter.clear();
				CommentAdapter.comments.addAll(JsonDataFactory.getDataArray(NEWComment.class,
						json.getJSONArray("data")));
				mCommentAdapter.notifyDataSetChanged();
				break;
			case CALLBACK_DELCOMMENT:
				loadAsUser(CALLBACK_COMMENTS, URL_GETCOMMENTS, this, "cookid", mCookid);
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
