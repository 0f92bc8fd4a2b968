package com.brivedor.meal.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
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
 * 长按评论删除(Cookv2/delComment，服务器只许评论人或饭局发起人删)，删后重取评论；
 * 评论框发评论(Cook/insertComment)，点评论行则下一条回复此人(touid)。
 */
public class MealInfoActivity extends RootActivity implements CacheManager.Callback, Constants {

	/** 本次打开看过的饭局id：ApiDataNewAdapter把自己排在这些饭局浏览者的最前面 */
	public static List<String> addLookList = new ArrayList<String>();

	private static final int CALLBACK_MEAL = 1;
	private static final int CALLBACK_COMMENTS = 2;
	private static final int CALLBACK_DELCOMMENT = 3;
	private static final int CALLBACK_SUBMITCOMMENT = 4;

	private String mCookid;
	private CommentAdapter mCommentAdapter;
	private EditText mCommentEdit;
	/** 被回复人的uid，不是回复时为null */
	private String mReplyUid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("饭局详情");
		initBackBtn();
		mCookid = getIntent().getStringExtra("cookid");
		DisplayImageOptions userOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_user).showImageOnFail(R.drawable.default_user)
				.cacheInMemory(true).build();
		mCommentEdit = (EditText) findViewById(R.id.mealinfo_comment);
		// 点评论行发来的(名字, uid)：下一条评论回复此人
		mCommentAdapter = new CommentAdapter(this, MealApplication.getInstance().getImageLoader(),
				userOptions, null, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						mReplyUid = String.valueOf(msg.arg1);
						mCommentEdit.setHint("回复" + msg.obj);
					}
				});
		((ListView) findViewById(R.id.mealinfo_comments)).setAdapter(mCommentAdapter);
		findViewById(R.id.mealinfo_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitComment();
			}
		});
		loadAsUser(CALLBACK_MEAL, URL_COOK_BY_ID_V2, this, "cookid", mCookid);
	}

	// 回来时(如另一饭局的详情关掉后)重取本饭局的评论：CommentAdapter.comments是共用的
	@Override
	protected void onResume() {
		super.onResume();
		loadAsUser(CALLBACK_COMMENTS, URL_GETCOMMENTS, this, "cookid", mCookid);
	}

	// 回复时评论前加"回复某某："并带被回复人touid
	private void submitComment() {
		showDialog(DLG_SUBMITCOMMENT);
		String comment = mCommentEdit.getText().toString();
		if (mReplyUid == null) {
			loadAsUser(CALLBACK_SUBMITCOMMENT, URL_SUBMITCOMMENT, this, "cookid", mCookid, "comment", comment);
		} else {
			loadAsUser(CALLBACK_SUBMITCOMMENT, URL_SUBMITCOMMENT, this, "cookid", mCookid, "comment",
					mCommentEdit.getHint() + "：" + comment, "touid", mReplyUid);
		}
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
		dismisDialog(DLG_SUBMITCOMMENT);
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
			case CALLBACK_SUBMITCOMMENT:
				mReplyUid = null;
				mCommentEdit.setText("");
				mCommentEdit.setHint("评论");
				// 与删后一样重取评论
			case CALLBACK_DELCOMMENT:
				loadAsUser(CALLBACK_COMMENTS, URL_GETCOMMENTS, this, "cookid", mCookid);
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
