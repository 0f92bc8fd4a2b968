/*
 * Loads a user's profile from the URI in the launching intent, then fills the text fields and two
 * image grids once the CALLBACK_USERINFO response arrives. Text edits happen in child screens
 * started for result, and their values are written back into views and fields. Those values then
 * go to the server in one update request, built from the current view text plus the cached fields.
 * Image add, delete and main-image changes come through the parent's picker hooks, and each sends
 * its own request. Every response comes back to dataLoaded, keyed by callback id; it sets mEdit,
 * and mEdit decides whether going back reports RESULT_OK to the TabGroup.
 */
package com.brivedor.meal.ui;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.app.TabGroup;
import com.brivedor.meal.R;
import com.brivedor.meal.activity.BigImageActivity;
import com.brivedor.meal.api.Img;
import com.brivedor.meal.api.JsonDataFactory;
import com.brivedor.meal.api.Location_P;
import com.brivedor.meal.api.Location_S;
import com.brivedor.meal.api.RootData;
import com.brivedor.meal.api.User;
import com.brivedor.meal.db.CityManager;
import com.brivedor.meal.ui.adapter.ApiDataAdapter;
import com.brivedor.meal.ui.view.CircleImageView;
import com.brivedor.meal.utility.DebugUtil;
import com.brivedor.meal.utility.FileUtil;
import com.brivedor.meal.utility.Utils;
import com.selnotro.cache.CacheManager;
import com.selnotro.cache.CacheParams;
import com.selnotro.cache.ICacheInfo;
import com.selnotro.cache.NetworkPath;
import com.selnotro.cache.network.FilePair;
import com.selnotro.cache.network.Netpath;
import com.selnotro.cache.network.ParamPair;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息编辑
 */
public class SelfEditNewActivity extends PicturePickerActivity implements
		CacheManager.Callback,
		AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	private static final String TAG = "SelfEditNewActivity";
	/**
	 * Ids passed to the cache manager with each request; dataLoaded and notifyView switch on them
	 * to tell the responses apart.
	 */
	private static final int CALLBACK_USER_UPDATE = 1;
	private static final int CALLBACK_IMAGE = 2;
	private static final int CALLBACK_IMAGE_DELETE = 3;
	private static final int CALLBACK_IMAGE_UPATE = 4;
	private static final int CALLBACK_USERINFO = 5;
	/**
	 * Selectors for editinfo, chosen in onClick by which edit button was tapped.
	 */
	private static final int EDIT_SIGNATURE = 1;
	private static final int EDIT_JOB = 2;
	private static final int EDIT_BASIC = 3;
	/**
	 * Request codes for startActivityForResult; onActivityResult matches them, while codes 4002 to
	 * 4004 go to the parent instead.
	 */
	private static final int REQUEST_SIGNATURE = 5001;
	private static final int REQUEST_JOB = 5002;
	private static final int REQUEST_BASIC = 5003;
	// Dialog
	private static final int DLG_USER_XINGZUO = 3001;
	private static final int DLG_USER_CIRCLE = 3002;
	private static final int DLG_USER_SALARY = 3003;
	private static final int DLG_USER_WEIGHT = 3004;
	private static final int DLG_USER_HEIGHT = 3005;
	/**
	 * Date parts shown by updateDisplay when the user has no usable birth value; mMonth is stored
	 * one-based.
	 */
	private int mDay;
	private int mMonth;
	private int mYear;
	private TextView yuefanidTv;
	private TextView nameTv;
	private TextView jobTv;
	private TextView wantTv;
	private TextView positionTv;
	private TextView salaryTv;
	private TextView heightTv;
	private TextView birthTv;
	private TextView companyTv;
	private TextView cityTv;
	private TextView schoolTv;
	private TextView homeTv;
	private CircleImageView mIcon;
	private CacheManager mCacheManager;
	private ImageView btnedit_job;
	private ImageView btnedit_basic;
	private ImageView btnedit_signature;
	/**
	 * Profile content and progress views, swapped by initData and by the CALLBACK_USERINFO branch.
	 */
	private View mUserView;
	private View mWaitView;
	/**
	 * Set whenever any response passes prehandleNetworkData; the back button and back key then
	 * report RESULT_OK before finishing.
	 */
	public boolean mEdit;
	List<Location_P> Location_sheng = new ArrayList<Location_P>();
	List<Location_S> Location_shi = new ArrayList<Location_S>();

	/**
	 * Master image list, which holds at most one placeholder whose obj is null. mOneAdapter and
	 * mTwoAdapter are rebuilt from it on every refreshGridView.
	 */
	private ApiDataAdapter<Img> mImgAdapter;
	private ApiDataAdapter<Img> mOneAdapter;
	private ApiDataAdapter<Img> mTwoAdapter;
	private ImageLoader mImageLoader;
	private DisplayImageOptions userOptions;
	private DisplayImageOptions iconOptions;
	private GridView mOneGridView;
	private GridView mTwoGridView;
	/**
	 * Kept so a successful upload can reload the whole profile through initData.
	 */
	private Uri mUri;
	/**
	 * Image last tapped or long-pressed and its index in the master list; deleteImage, setImage
	 * and the delete and main-image responses act on these.
	 */
	private Img mImg;
	private int mPosition;
	private User mUser;

	/**
	 * Profile values kept outside the TextViews. doSubmit sends mXingZuo, mSalary, mHeight,
	 * mIndustry_id and mJob. mIndustry_id and mJob start empty and are set only from the job
	 * editor's result.
	 */
	private String mSex = "";
	private String mXingZuo = "";
	private String mSalary = "";
	private String mHeight = "";
	private String mIndustry = "";
	private String mIndustry_id = "";
	private String mJob = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initBackBtn();

		// Must be set before initData, which issues the first load.
		mCacheManager = getCacheManager();

		// Builds the image options and initializes the shared ImageLoader before any grid or icon
		// is displayed.
		initDisplayOptions(this);

		mUserView = findViewById(R.id.user_view);
		mWaitView = findViewById(R.id.progress);
		
		// The intent's data URI is the profile endpoint; initData loads it as given.
		Uri uri = getIntent().getData();
		setTitle("个人信息");
		initData(uri);
	}

	@Override
	public void finish() {
		// Cancels requests made with this activity as callback, then finishes.
		if (mCacheManager != null) {
			mCacheManager.cancel(this);
		}
		super.finish();
	}

	/**
	 * Hides the profile and shows progress until the CALLBACK_USERINFO response arrives. It is
	 * also reused after an upload, so views and adapters get rebuilt from fresh data.
	 */
	private void initData(Uri uri) {
		mUri = uri;
		mUserView.setVisibility(View.GONE);
		showProgress(mWaitView, true);
		NetworkPath path = new Netpath(uri.toString());
		CacheParams params = new CacheParams(path);
		mCacheManager.load(CALLBACK_USERINFO, params, this);
	}

	/**
	 * Binds views and fills them from the user. This runs on every profile load, so click
	 * listeners and image adapters are attached again each time.
	 */
	private void initView(User user) {
		mUser = user;
		mIcon = (CircleImageView) findViewById(R.id.userimg_selected);
		mIcon.setBorderColor(Color.WHITE);
		mIcon.setBorderWidth(8);
		btnedit_job = (ImageView) findViewById(R.id.jobinfo_edit);
		btnedit_job.setOnClickListener(this);
		btnedit_basic = (ImageView) findViewById(R.id.basicinfo_edit);
		btnedit_basic.setOnClickListener(this);
		btnedit_signature = (ImageView) findViewById(R.id.signature_edit);
		btnedit_signature.setOnClickListener(this);
		nameTv = (TextView) findViewById(R.id.et_name);
		birthTv = (TextView) findViewById(R.id.et_birth);
		wantTv = (TextView) findViewById(R.id.et_want);
		jobTv = (TextView) findViewById(R.id.et_job);
		positionTv = (TextView) findViewById(R.id.et_position);
		schoolTv = (TextView) findViewById(R.id.et_school);
		cityTv = (TextView) findViewById(R.id.et_city);
		companyTv = (TextView) findViewById(R.id.et_company);
		homeTv = (TextView) findViewById(R.id.et_hometown);
		salaryTv = (TextView) findViewById(R.id.et_salary);
		heightTv = (TextView) findViewById(R.id.et_height);
		yuefanidTv = (TextView) findViewById(R.id.et_yuefanid);

		setTitle(user.name);
		nameTv.setText(user.name);
		wantTv.setText(user.want);
		jobTv.setText(user.industry);
		positionTv.setText(user.position);
		schoolTv.setText(user.school);
		// City comes from Utils.getCity, not the user record; doSubmit later maps this text to an
		// id through CityManager.
		cityTv.setText(Utils.getCity(this));
		homeTv.setText(user.hometown);
		companyTv.setText(user.company);
		salaryTv.setText(user.salary);
		heightTv.setText(user.height);
		// displayed id is the user id offset by 10000
		try
		{
			// For example, id "25" displays 10025; a null or non-numeric id lands in the catch.
			yuefanidTv.setText(String.valueOf(Integer.parseInt(user.id) + 10000));
		}catch (Exception e){
			yuefanidTv.setText("00000");
		}
		// birth is preferred, then age, but only when the value contains a slash. Otherwise
		// today's date is shown, with Calendar's zero-based month raised by one, so March shows as
		// 3.
		if (null != user.birth && user.birth.contains("/")) {
			birthTv.setText(user.birth);
		} else if (null != user.age && user.age.contains("/")) {
			birthTv.setText(user.age);
		} else {
			Calendar c = Calendar.getInstance();
			mYear = c.get(Calendar.YEAR);
			mMonth = c.get(Calendar.MONTH) + 1;
			mDay = c.get(Calendar.DAY_OF_MONTH);
			updateDisplay();
		}

		mSex = user.sex;

		mSalary = user.salary;

		mHeight = user.height;

		mIndustry = user.industry;
		// Kept as an empty string rather than null because it is sent as the constar query
		// parameter.
		mXingZuo = TextUtils.isEmpty(user.constar) ? "" : user.constar;

		// 头像
		initImgList(user);
	}

	/**
	 * Uploads the copied file as a field named name, with id and token as form values. A
	 * successful CALLBACK_IMAGE response reloads the whole profile.
	 */
	private void submitImg(File file) {
		showDialog(10007);
		List<NameValuePair> postValues = new ArrayList<NameValuePair>();
		postValues.add(new ParamPair("id", Utils.getUserId(this)));
		postValues.add(new ParamPair("token", Utils.getToken(this)));
		FilePair filePair = new FilePair("name", file);
		NetworkPath path = new Netpath("http://app2.example/index.php/AvatarImg/upload", postValues,
				filePair);
		CacheParams params = new CacheParams(path);
		mCacheManager.load(CALLBACK_IMAGE, params, this);
	}

	/**
	 * Recreates both display adapters on each call, then sets every Img.position to its index in
	 * the master list. That lets a click in either grid map back to the master list. For example,
	 * 6 entries put indices 0 to 3 in the first grid and 4 to 5 in the visible second grid. With 3
	 * entries, all go to the first grid and the second is hidden.
	 */
	private void refreshGridView() {
		mImgAdapter.notifyDataSetChanged();

		mOneAdapter = new ApiDataAdapter<Img>(SelfEditNewActivity.this,
				mImageLoader, userOptions);
		mTwoAdapter = new ApiDataAdapter<Img>(SelfEditNewActivity.this,
				mImageLoader, userOptions);
		mOneGridView.setAdapter(mOneAdapter);
		mTwoGridView.setAdapter(mTwoAdapter);
		List<Img> imgList = mImgAdapter.getmObjects();
		for (int i = 0; i < imgList.size(); i++) {
			Img img = imgList.get(i);
			img.position = i;
		}
		// first four images go to the first grid, the rest to the second
		if (imgList.size() > 4) {
			mTwoGridView.setVisibility(View.VISIBLE);
			List<Img> tmpList = new ArrayList<Img>();
			tmpList.addAll(imgList.subList(4, imgList.size()));
			mTwoAdapter.add(tmpList);
			mOneAdapter.add(imgList.subList(0, 4));
		} else {
			mTwoGridView.setVisibility(View.GONE);
			mOneAdapter.add(imgList);
		}
	}

	/**
	 * Builds the master list from the user's images. Each image has s_ replaced by m_ and goes
	 * through Utils.generaImgUrl. The entry at index imgid is flagged mainicon, and obj holds the
	 * URL string so a click opens it. With fewer than 8 images a placeholder Img(true) is
	 * appended; with 8 or more none is.
	 */
	private void initImgList(User user) {
		List<Img> imgs = user.getArrayData(Img.class);
		DebugUtil.debug(TAG, "img size:" + imgs.size());

		mImgAdapter = new ApiDataAdapter<Img>(this, mImageLoader, userOptions);
		mOneGridView = (GridView) findViewById(R.id.gridview);
		mTwoGridView = (GridView) findViewById(R.id.gridview_two);

		List<Img> tmpList = new ArrayList<Img>();
		// id stays -1 when imgid is empty, so no entry is flagged main and the header icon is not
		// loaded. A non-numeric imgid throws here.
		int id = -1;
		if (!TextUtils.isEmpty(user.imgid)) {
			id = Integer.parseInt(user.imgid);
		}
		if (imgs != null && imgs.size() >= 8) {
			for (int i = 0; i < imgs.size(); i++) {
				Img img = imgs.get(i);
				String url = Utils.generaImgUrl(img.imgsrc.replace("s_", "m_"));
				img.imgsrc = url;
				if (id == i) {
					img.mainicon = true;
				}
				img.obj = img.imgsrc;
			}
			tmpList.addAll(imgs);
		} else {
			if (imgs != null) {
				tmpList.addAll(imgs);
				for (int i = 0; i < tmpList.size(); i++) {
					Img img = tmpList.get(i);
					String url = Utils.generaImgUrl(img.imgsrc.replace("s_",
							"m_"));
					img.imgsrc = url;
					if (id == i) {
						img.mainicon = true;
					}
					img.obj = img.imgsrc;
				}
			}
			// placeholder entry for adding a new image
			Img img = new Img(true);
			tmpList.add(img);
		}

		// The bounds check skips the header icon when imgid is past the list, for example 5 with
		// only 3 entries.
		if (id >= 0 && id < tmpList.size()) {
			mImageLoader.displayImage(tmpList.get(id).imgsrc, mIcon, iconOptions);
		}
		mImgAdapter.add(tmpList);
		refreshGridView();

		// Both grids share these handlers, which resolve the item through Img.position rather than
		// the grid's own position.
		mOneGridView.setOnItemClickListener(this);
		mOneGridView.setOnItemLongClickListener(this);
		mTwoGridView.setOnItemClickListener(this);
		mTwoGridView.setOnItemLongClickListener(this);
	}

	@Override
	protected void deleteImage() {
		showDialog(10005);
		Uri uri = Uri.parse("http://app2.example/index.php/AvatarImg/deleteImage").buildUpon()
				.appendQueryParameter("id", Utils.getUserId(this))
				.appendQueryParameter("token", Utils.getToken(this))
				.appendQueryParameter("imgid", String.valueOf(mPosition))
				.build();
		NetworkPath path = new Netpath(uri.toString());
		CacheParams params = new CacheParams(path);
		mCacheManager.load(CALLBACK_IMAGE_DELETE, params, this);
	}

	@Override
	protected void setImage() {
		showDialog(10005);
		Uri uri = Uri.parse("http://app.example/index.php/User/imageChange").buildUpon()
				.appendQueryParameter("id", Utils.getUserId(this))
				.appendQueryParameter("token", Utils.getToken(this))
				.appendQueryParameter("imgid", String.valueOf(mPosition))
				.build();
		NetworkPath path = new Netpath(uri.toString());
		CacheParams params = new CacheParams(path);
		mCacheManager.load(CALLBACK_IMAGE_UPATE, params, this);
	}

	@Override
	protected void setImage(Bitmap bmp, Uri fileUri) {
		if (bmp != null) {
			if (fileUri != null) {
				File file = FileUtil.getTempFile(this,
						Utils.getKey32ImageName(this));
				ContentResolver cr = getContentResolver();
				if (FileUtil.copy(cr, fileUri, file)) {
					Drawable drawable = new BitmapDrawable(bmp);
					// 如果有临时数据，清空
					List<Img> imgs = mImgAdapter.getmObjects();
					// This local shadows the mImg field, so the selection used by the delete and
					// main-image actions stays untouched.
					Img mImg = null;
					// If several entries have a null obj, the last one found is the one removed.
					for (Img img : imgs) {
						if (img.obj == null) {
							mImg = img;
						}
					}
					if (mImg != null) {
						mImgAdapter.remove(mImg);
					}

					Img img = new Img();
					img.obj = file;
					img.drawable = drawable;
					// 加图片后是否包括加号
					mImgAdapter.add(img);
					// For example, 6 images plus a placeholder become 7 after the swap, and 7 < 8
					// adds the placeholder back. With 7 images, the new one makes 8 and no
					// placeholder is added.
					if (mImgAdapter.getCount() < 8) {
						mImgAdapter.add(new Img(true));
					}
					refreshGridView();

					submitImg(file);
				} else {
					if (!bmp.isRecycled()) {
						bmp.recycle();
					}
					Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show();
				}
			} else {
				if (!bmp.isRecycled()) {
					bmp.recycle();
				}
			}
		}
	}

	/**
	 * Opens the matching edit screen with current values as extras; results come back to
	 * onActivityResult under its request code. Unknown ids do nothing.
	 */
	public void editinfo(int id) {
		Intent intent;
		Bundle bundle;
		switch (id) {
		case EDIT_SIGNATURE: {
			intent = new Intent(SelfEditNewActivity.this,
					SignatureEditActivity.class);
			bundle = new Bundle();
			bundle.putString("signature", wantTv.getText().toString());
			intent.putExtras(bundle);
			startActivityForResult(intent, REQUEST_SIGNATURE);
		}
			break;
		case EDIT_JOB: {
			intent = new Intent(SelfEditNewActivity.this,
					JobEditActivity.class);
			bundle = new Bundle();
			// The job editor gets the mIndustry and mJob fields rather than jobTv, because after
			// an edit jobTv shows both joined with a slash.
			bundle.putString("industry", mIndustry);
			bundle.putString("job", mJob);
			bundle.putString("company", companyTv.getText().toString());
			bundle.putString("position", positionTv.getText().toString());
			bundle.putString("school", schoolTv.getText().toString());
			intent.putExtras(bundle);
			startActivityForResult(intent, REQUEST_JOB);
		}
			break;
		case EDIT_BASIC: {
			intent = new Intent(SelfEditNewActivity.this,
					BasicEditActivity.class);
			bundle = new Bundle();
			bundle.putString("name", nameTv.getText().toString());
			bundle.putString("birth", birthTv.getText().toString());
			bundle.putString("height", heightTv.getText().toString());
			bundle.putString("salary", salaryTv.getText().toString());
			bundle.putString("hometown", homeTv.getText().toString());
			intent.putExtras(bundle);
			startActivityForResult(intent, REQUEST_BASIC);
		}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Back reports RESULT_OK only after some response has set mEdit; the right button submits
		// the current fields. super.onClick runs for every click afterwards, including back.
		switch (v.getId()) {
		case R.id.btn_back:
			if (mEdit) {
				TabGroup.setResult(this, RESULT_OK, new Intent());
			}
			this.finish();
			break;
		case R.id.btn_right:
			doSubmit();
			break;
		case R.id.signature_edit: {
			editinfo(EDIT_SIGNATURE);
		}
			break;
		case R.id.jobinfo_edit: {
			editinfo(EDIT_JOB);
		}
			break;
		case R.id.basicinfo_edit: {
			editinfo(EDIT_BASIC);
		}
			break;
		}
		super.onClick(v);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Mirrors the back button. Returning true consumes the key so the default back handling
		// doesn't run as well.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mEdit) {
				TabGroup.setResult(this, RESULT_OK, new Intent());
			}
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		boolean isUpdate = false;
		switch (requestCode) {
		case 4002:
		case 4003:
		case 4004:
			// picture picking results are handled by the parent
			super.onActivityResult(requestCode, resultCode, data);
			break;
		case REQUEST_SIGNATURE: {
			// Only result code 1001 is treated as a save; any other code leaves the views
			// unchanged.
			if (resultCode == 1001) {
				String signature = data.getStringExtra("signature");
				// A submit goes out only when the signature text actually changed.
				if (!wantTv.getText().toString().equals(signature)) {
					wantTv.setText(signature);
					isUpdate = true;
				}
				if (isUpdate) {
					doSubmit();
				}
			}
		}
			break;
		case REQUEST_JOB: {
			if (resultCode == 1001) {
				String industry = data.getStringExtra("industry");
				String industry_id = data.getStringExtra("industry_id");
				String job = data.getStringExtra("job");
				String position = data.getStringExtra("position");
				String company = data.getStringExtra("company");
				String school = data.getStringExtra("school");
				// Returns early without submitting when every returned value equals the current
				// state.
				if (mIndustry.equals(industry) && mJob.equals(job) && positionTv.getText().toString().equals(position)
						&& companyTv.getText().toString().equals(company)
						&& schoolTv.getText().toString().equals(school)) {
					return;
				}
				// For example, industry IT with job Engineer displays as IT/Engineer.
				jobTv.setText(industry + "/" + job);
				mIndustry = industry;
                mIndustry_id = industry_id;
				mJob = job;
				positionTv.setText(position);
				companyTv.setText(company);
				schoolTv.setText(school);
				doSubmit();
			}

		}
			break;
		case REQUEST_BASIC: {
			if (resultCode == 1001) {
				String name = data.getStringExtra("name");
				String birth = data.getStringExtra("birth");
				String height = data.getStringExtra("height");
				String salary = data.getStringExtra("salary");
				String hometown = data.getStringExtra("hometown");
				String xingzuo = data.getStringExtra("xingzuo");
				// Only these five fields are compared, so xingzuo is applied and sent only when at
				// least one of them changed.
				if (nameTv.getText().toString().equals(name) && birthTv.getText().toString().equals(birth)
						&& heightTv.getText().toString().equals(height)
						&& salaryTv.getText().toString().equals(salary)
						&& homeTv.getText().toString().equals(hometown)) {
					return;
				}
				nameTv.setText(name);
				birthTv.setText(birth);
				heightTv.setText(height);
				// Height and salary are copied into fields because doSubmit reads mHeight and
				// mSalary rather than the TextViews.
				mHeight = height;
				salaryTv.setText(salary);
				mSalary = salary;
				homeTv.setText(hometown);
				mXingZuo = xingzuo;
				doSubmit();
			}
		}
			break;
		}
	}

	/**
	 * Sends the whole profile in one request, each value as an encoded query parameter. Most
	 * values come from the TextViews, and city becomes an id via CityManager from the displayed
	 * name. Salary, height, constar and industry_id come from fields, and evaluation and weight
	 * are always sent empty.
	 */
	private void doSubmit() {

		String name = nameTv.getText().toString();
		String birth = birthTv.getText().toString();
		String want = wantTv.getText().toString();
		String school = schoolTv.getText().toString();
		String company = companyTv.getText().toString();
		String city = CityManager.getCityId(this, cityTv.getText().toString());
		String homeTowm = homeTv.getText().toString();
		String position = positionTv.getText().toString();
		String industry_id = mIndustry_id;
		String mJob = this.mJob;
		
		Uri uri = Uri
				.parse("http://app2.example/index.php/User/update")
				.buildUpon()
				.appendQueryParameter("id", Utils.getUserId(this))
				.appendQueryParameter("token", Utils.getToken(this))
				.appendQueryParameter("name", name)
				.appendQueryParameter("want", want)
				.appendQueryParameter("industry_id", industry_id)
				.appendQueryParameter("position", position)
				.appendQueryParameter("constar", mXingZuo)
				.appendQueryParameter("city", city)
				.appendQueryParameter("hometown", homeTowm)
				.appendQueryParameter("company", company)
				.appendQueryParameter("salary", mSalary)
				.appendQueryParameter("evaluation", "")
				.appendQueryParameter("height", mHeight)
				.appendQueryParameter("weight", "")
				.appendQueryParameter("birth", birth)
				.appendQueryParameter("school", school).build();
		// The dialog is shown before the load so that dataLoaded's dismiss applies to it.
		showDialog(10005);

		NetworkPath path = new Netpath(uri.toString());
		CacheParams params = new CacheParams(path);
		mCacheManager.load(CALLBACK_USER_UPDATE, params, this);
	}

	@Override
	protected void notifyView() {
		switch (mCallbackId) {
		case CALLBACK_USER_UPDATE:
			showDialog(10005);
			break;
		case CALLBACK_IMAGE:
			showDialog(10007);
			break;
		default:
			break;
		}
	}

	 @Override       
	 public Dialog onCreateDialog(final int id) {        
	        ActivityUtils.getRootActivity(this);        
	        return super.onCreateDialog(id);
	    }
	 

	@Override
	protected int getContentViewId() {
		return R.layout.self_edit_kakao;
	}

	@Override
	public void dataLoaded(int id, CacheParams params, ICacheInfo result) {
		dismisDialog(10005);
		dismisDialog(10007);
		boolean safe = ActivityUtils.prehandleNetworkData(this, this, id, params, result, true);
		if (safe) {
			mEdit = true;
			switch (id) {
			case CALLBACK_USER_UPDATE:
				Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
				JSONObject totd;
				try {
					// The update response carries data.complete, which is saved through
					// Utils.savecompleted. A missing key throws JSONException, which is printed,
					// and RESULT_OK is still set below.
					totd = ((RootData)result.getData()).getJson().getJSONObject("data");
					Utils.savecompleted(this,totd.getInt("complete"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				TabGroup.setResult(this, RESULT_OK, new Intent());
				break;
			case CALLBACK_IMAGE:
				Toast.makeText(this, "图片上传成功", Toast.LENGTH_SHORT).show();
				// Rebuilds the grid from the server's image list, which replaces the local File
				// entry added before the upload.
				initData(mUri);
				// clear the temporary upload files
				File f = new File("/sdcard/appdata/temp");
				// Only plain files are deleted; subdirectories are left in place.
				if (f.exists()) {
					for (File file : f.listFiles()) {
						if (file.isFile()) {
							file.delete();
						}
					}
				}
				break;
			case CALLBACK_IMAGE_DELETE: {
				Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();
				// Removes the selected entry locally and adds a placeholder back if none remains.
				// For example, deleting from 8 images leaves 7 with no null obj, so the add slot
				// returns.
				mImgAdapter.remove(mImg);
				boolean add = false;
				List<Img> imgs = mImgAdapter.getmObjects();
				for (Img img : imgs) {
					if (img.obj == null) {
						add = true;
					}
				}
				if (!add) {
					mImgAdapter.add(new Img(true));
				}

				refreshGridView();
			}
				break;
			case CALLBACK_IMAGE_UPATE: {
				// Clears mainicon on every entry, then sets it on the selected one, so exactly one
				// entry is marked main.
				Iterator<Img> iterator = mImgAdapter.getmObjects().iterator();
				while (iterator.hasNext()) {
					Img img = iterator.next();
					img.mainicon = false;
				}
				mImg.mainicon = true;
				mImageLoader.displayImage(mImg.imgsrc.replace("s_", "m_"),
						mIcon, iconOptions);

				mImgAdapter.notifyDataSetChanged();

				refreshGridView();
				Toast.makeText(this, "设置成功", Toast.LENGTH_SHORT).show();
			}
				break;
			case CALLBACK_USERINFO:
				// Content is shown before parsing. If parsing or initView fails, the content is
				// hidden again and a toast appears, with progress already gone.
				mUserView.setVisibility(View.VISIBLE);
				mWaitView.setVisibility(View.GONE);
				RootData rootData = (RootData) result.getData();
				try {
					User user = JsonDataFactory.getData(User.class,
							rootData.getJson().getJSONObject("data"));
					initView(user);
				} catch (Exception e) {
					e.printStackTrace();
					mUserView.setVisibility(View.GONE);
					Toast.makeText(this, "加载失败", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		// A long press on a real image shows dialog 100004 only when the master list holds more
		// than 2 entries. One image plus the placeholder makes 2, so no dialog appears. A long
		// press on the placeholder shows 100002. Returning true consumes the press so onItemClick
		// doesn't also fire.
		Object obj = adapterView.getItemAtPosition(position);
		if (obj instanceof Img) {
			mImg = (Img) obj;
			mPosition = mImg.position;
			if (mImg.obj != null) {
				if (mImgAdapter.getCount() > 2) {
					showDialog(100004);
				}
			}
			else {
				showDialog(100002);
			}
		}
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		Object object = adapterView.getItemAtPosition(position);
		if (object instanceof Img) {
			mImg = (Img) object;
			mPosition = mImg.position;
			
			Object obj = mImg.obj;
			if(obj == null) {
				showDialog(100002);
			} else if (obj instanceof File) {
				File file = (File)obj;
 				Intent intent = new Intent(getApplicationContext(), BigImageActivity.class);
 				intent.putExtra("bigimgsrc", "file://" + file.getAbsolutePath());
 				startActivity(intent);
			} else if (obj instanceof String) {
				String url = (String)obj;
 				Intent intent = new Intent(getApplicationContext(), BigImageActivity.class);
 				intent.putExtra("bigimgsrc", url);
 				startActivity(intent);
			}
		}
	}

	/**
	 * Writes year/month/day plus a trailing space into et_birth, the same view birthTv refers to.
	 */
	private void updateDisplay() {
		((TextView) findViewById(R.id.et_birth)).setText(new StringBuilder()
				.append(mYear).append("/").append(mMonth).append("/")
				.append(mDay).append(" "));
	}

	/**
	 * Grid images use rounded corners of radius 10 with default_user_icon while loading or on
	 * failure; the header icon uses default_user without rounding. The loader is configured with a
	 * 2 MB LRU memory cache (2*1024*1024 bytes), a 50 MB disk cache and 4 threads.
	 */
	private void initDisplayOptions(Context context) {
		// 初始化头像参数
		userOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_user_icon)
				.showImageOnFail(R.drawable.default_user_icon)
				.cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY).displayer(new RoundedBitmapDisplayer(10)).build();
		// 初始化主推头像参数
		iconOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_user)
				.showImageOnFail(R.drawable.default_user).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
				.build();

		// 初始化ImageLoader
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.diskCacheSize(50 * 1024 * 1024).threadPoolSize(4).build();
		mImageLoader = ImageLoader.getInstance();
		mImageLoader.init(config);
	}
}
