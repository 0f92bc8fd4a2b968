/*
 * Shows a read-only preview of a meal invitation and, for a saved wedding draft, submits it to the
 * server as a chain of asynchronous requests. The mealtype intent extra picks the source: 0 takes
 * content rows and a title from the intent and hides the submit button, 1 loads the locally saved
 * wedding draft. Submitting uploads each image row one at a time, posts the resulting content JSON
 * to get a content key, uploads the cover image, then creates the wedding meal and opens its page.
 * dealData forwards each successful response to the handler by request flag, and mealCreateFlag,
 * imgPosition and mealContent carry state between the steps.
 */
package com.brivedor.meal.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivedor.meal.R;
import com.brivedor.meal.app.MealApplication;
import com.brivedor.meal.bean.JsonPaser;
import com.brivedor.meal.bean.MealContent;
import com.brivedor.meal.bean.MealEditWedding;
import com.brivedor.meal.interfaces.IResultDataListener;
import com.brivedor.meal.nativedata.MealNativeData;
import com.brivedor.meal.utils.AppAttrAPI;
import com.brivedor.meal.utils.AsynDealUtil;
import com.brivedor.meal.utils.DataCleanManager;
import com.brivedor.meal.utils.DateUtils;
import com.brivedor.meal.utils.ImageUtils;
import com.brivedor.meal.utils.Utils;
import com.brivedor.meal.view.ScreenInfo;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 普通的预览Activity
 * 
 */
public class NormaoMealPreViewActivity extends BaseActivity implements IResultDataListener {
	private EditText mealtheme_title;
	private LinearLayout addContent;
	private List<MealContent> mealContents;
	private String editTitle;
	/**
	 * Local paths of every image row decoded in addEditContent; a non-empty list makes submission
	 * upload images first, and clearMealThemeData deletes these files afterwards.
	 */
	private ArrayList<String> editImgs;
	/**
	 * Key returned by the content request (flag 10010014), kept until the cover upload finishes
	 * and the wedding request needs it.
	 */
	private String mealContentKey;
	/**
	 * Tells the handler what an upload response (flag 111) belongs to: false while content images
	 * are uploading, true once the content key is known and the cover image is uploading.
	 */
	private boolean mealCreateFlag;
	/**
	 * Index in mealContents of the image row being uploaded; the handler replaces that element and
	 * moves on from it.
	 */
	private int imgPosition;
	private Uri mFileLoadUri;
	/**
	 * Row being processed; syncProcess sets it to the current element, and the upload handler
	 * replaces it with a new row that holds the server URL.
	 */
	private MealContent mealContent;
	/**
	 * Wedding draft parsed in nativeData; its fields are sent with the create request, and its
	 * cover header is overwritten with the uploaded URL.
	 */
	private MealEditWedding mealedit_weddingobj;
	/** 婚礼头像地址 */
	private String mMealCoverHeader;
	/** 新郎名字 */
	private String mBrideGroomName;
	/** 新娘名字 */
	private String mBrideName;
	/** 预览新郎新娘名字 */
	private TextView and_name;
	/** 预览婚礼举行时间 */
	private TextView wedding_time;
	/** 预览婚礼举行地点 */
	private TextView wedding_addr;
	/** 婚礼的时间 */
	private long mMealTime;
	private ImageView wedding_addphoto;
	/** 婚礼举行地点 */
	private String mMealAddr;
	/**
	 * Progress dialog shown on submit; it is dismissed on a non-zero status, a failed request, an
	 * upload exception or completion.
	 */
	private Dialog dialogToast;

	/**
	 * The lists are created before initView because initView runs initData, which fills them and
	 * builds the rows.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mealpreview);
		MealApplication.getInstance().addActivity(this);
		editImgs = new ArrayList<String>();
		mealContents = new ArrayList<MealContent>();
		initView();

	}

	private void initView() {
		setContentTitle("预览", TITLE_COLOR);
		setLeftImgBtn(R.drawable.m_backbutton);
		mealtheme_title = (EditText) findViewById(R.id.activity_preview_title);
		addContent = (LinearLayout) findViewById(R.id.activity_preview_addcontent);
		// 婚宴
		wedding_addphoto = (ImageView) findViewById(R.id.activity_editwedding_coverheader);
		and_name = (TextView) findViewById(R.id.activity_editwedding_andname);
		wedding_time = (TextView) findViewById(R.id.activity_editwedding_mealtime);
		wedding_addr = (TextView) findViewById(R.id.activity_editwedding_mealaddr);
		// The wedding preview block starts hidden; nativeData shows it only when a saved draft
		// exists, so mealtype 0 never shows it.
		findViewById(R.id.activity_editwedding_previewlayout).setVisibility(View.GONE);
		initData();
	}

	/**
	 * 加载本地保存的婚宴数据
	 * 
	 * @throws ParseException
	 */
	private void nativeData() throws ParseException {
		// 读取本地保存的婚宴内容
		String nativeMealEditContent = MealNativeData.getWeddingMealType(this);
		// 如果加载不为空
		if (!TextUtils.isEmpty(nativeMealEditContent)) {
			findViewById(R.id.activity_editwedding_previewlayout).setVisibility(View.VISIBLE);
			// The draft replaces mealContents, so the rows that initData builds come from the
			// draft and not from the intent.
			mealedit_weddingobj = new JsonPaser<MealEditWedding>().paserJsonObject(
					nativeMealEditContent, MealEditWedding.class);
			mBrideGroomName = mealedit_weddingobj.getBrideGroomName();
			mBrideName = mealedit_weddingobj.getBrideName();
			mMealAddr = mealedit_weddingobj.getMealAddr();
			mMealCoverHeader = mealedit_weddingobj.getMealCoverHeader();
			mMealTime = mealedit_weddingobj.getMealTime();
			mealContents = mealedit_weddingobj.getMealContents();
			Log.i("mMealCoverHeader", "mMealCoverHeader:" + mMealCoverHeader);
			if (mMealCoverHeader != null) {
				MealApplication.getInstance().initDisplayOptions(R.drawable.imageloader_default_user_r,
						R.drawable.imageloader_default_user_r, 0);
				MealApplication.getInstance().getImageLoader()
						.displayImage("file://" + mMealCoverHeader, wedding_addphoto, MealApplication.getInstance().getDisplayOptions());
			}
			if (!TextUtils.isEmpty(mBrideGroomName) && !TextUtils.isEmpty(mBrideName)) {
				and_name.setText(mBrideGroomName + " & " + mBrideName);
				// editTitle is set here only when both names are present.
				editTitle = mBrideGroomName + " & " + mBrideName+" 邀请您参加他们的婚礼盛宴";
			}
			if (!TextUtils.isEmpty(mMealAddr)) {
				wedding_addr.setText("地点:" + mMealAddr);
			}
			// Zero means no time was chosen; the pattern shows the date, the weekday and
			// hour:minute.
			if (mMealTime != 0L) {
				// 显示婚礼的时间
				String showed_pickerdate = DateUtils.longToString(mMealTime, "yyyy-MM-dd E HH:mm");
				wedding_time.setText(showed_pickerdate);
			}
			// The submit button appears only when all five fields are present; for example, a
			// draft with no address shows no 完成 button.
			if (mMealTime != 0L && !TextUtils.isEmpty(mMealAddr) && !TextUtils.isEmpty(mBrideGroomName) &&
					!TextUtils.isEmpty(mMealCoverHeader) && !TextUtils.isEmpty(mBrideName)) {
				setRightTextBtn("完成", TITLE_COLOR, 14);
			}
		}
	}

	private void initData() {
		try {
			// A missing extra defaults to 0, the intent-supplied preview.
			int mealType = getIntent().getIntExtra("mealtype", 0);
			switch (mealType) {
			case 0:
				// 获取集合
				mealContents = getIntent().getParcelableArrayListExtra(
						"mealContents");
				editTitle = getIntent().getStringExtra("editTitle");
				// Hiding the right title button leaves this mode without a submit action.
				findViewById(R.id.base_title_btnrightll).setVisibility(View.GONE);
				break;
			case 1:
				nativeData();
				break;
			default:
				break;
			}
			mealtheme_title.setText(editTitle);
			// 生成内容视图
			for (int i = 0; i < mealContents.size(); i++) {
				int type = mealContents.get(i).getType();
				String value = mealContents.get(i).getValue();
				addEditContent(type, i, value);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 添加编辑内容
	 */
	private void addEditContent(int flag, int i, String content) {
		// The inflated row holds a text view at child 0 and an image container at child 1, and
		// each branch removes the part it doesn't need. Flag 2 is an image row whose content is a
		// local path, and flag 1 is a text row. Any other flag adds the row with both parts left
		// in place.
		LinearLayout addContentLL = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.addpreview_textlayout, null);
		if (flag == 2) {
			// 删除文字
			addContentLL.removeView(addContentLL.getChildAt(0));
			// 重新布局
			addContentLL.invalidate();
			// With the text view removed, the image container has moved to index 0.
			LinearLayout showViewParent = (LinearLayout) addContentLL.getChildAt(0);
			ImageView showView = (ImageView) showViewParent.getChildAt(0);
			ContentResolver contentProvider = this.getContentResolver();
			try {
				mFileLoadUri = Uri.fromFile(new File(content));
				BitmapFactory.Options newOpts = new BitmapFactory.Options();
				// RGB_565 uses two bytes per pixel instead of four, which halves the memory of the
				// preview bitmaps.
				newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
				newOpts.inPurgeable = true;
				newOpts.inInputShareable = true;
				Bitmap photo = ImageUtils.decodeUri(contentProvider, mFileLoadUri, newOpts);
				showView.setImageBitmap(photo);
				// 将文件地址保存到集合中，方便添加删除操作
				editImgs.add(content);
			} catch (FileNotFoundException e) {
				// If the file can't be opened, the row is still added, but it has no bitmap and
				// its path is not recorded in editImgs.
				e.printStackTrace();
			}
		} else if (flag == 1) {
			// 删除图片
			addContentLL.removeView(addContentLL.getChildAt(1));
			// 重新布局
			addContentLL.invalidate();
			TextView showView = (TextView) addContentLL.getChildAt(0);
			showView.setText(content);
		}
		addContent.addView(addContentLL, i);
		addContent.invalidate();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.base_title_btnleftll:
			finish();
			break;
		case R.id.base_title_btnrightll:
			dialogToast = ScreenInfo.showProgressDialog(this, "正在生成饭局...",
					false);
			dialogToast.show();
			// There are three submit paths. With no rows, an empty JSON array is sent at once.
			// Rows without images are serialized as they are. Rows with images first have each
			// image uploaded through syncProcess.
			if (mealContents.size() <= 0) {
				mealCreateFlag = true;
				String mealContent = "[]";
				reqMealKey(mealContent);
			} else {
				// 判断集合是否为空
				if (editImgs.size() <= 0) {
					String content = new JsonPaser<MealContent>().paserToJsonArray(mealContents);
					reqMealKey(content);
				} else {
					imgPosition = 0;
					// False makes the next upload response count as a content image rather than
					// the cover.
					mealCreateFlag = false;
					syncProcess(imgPosition, mealContents.size(), mealContents);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 完成后清除数据信息
	 */

	protected void clearMealThemeData() {
		// Runs after the wedding meal is created. It empties the rows and texts, deletes the image
		// files recorded in editImgs, and clears the stored draft so it is not loaded again.
		addContent.removeAllViews();
		mealContents.removeAll(mealContents);
		// 删除聚餐和婚宴的内容
		mealtheme_title.setText("");
		wedding_addr.setText("");
		and_name.setText("");
		and_name.setText("");
		wedding_time.setText("");
		// The title reset value comes from the deftheme extra.
		editTitle = getIntent().getStringExtra("deftheme");
		// 压缩后图片存在地址
		for (int i = 0; i < editImgs.size(); i++) {
			DataCleanManager.cleanCustomCache(editImgs.get(i));
		}
		// The stored draft is both deleted and overwritten with an empty string.
		MealNativeData.delNativeData(this, "wedding_mealtype");
		MealNativeData.saveWeddingMealType(this, "");

	}

	/**
	 * 获取饭局密钥的请求
	 * 
	 * @param mealContent
	 */
	private void reqMealKey(String mealContent) {
		// The response reaches dealData with flag 10010014; the handler then stores the key and
		// starts the cover upload.
		try {
			String userUri = AppAttrAPI.from(this).REQCREATEMEAL;
			RequestParams params = new RequestParams();
			params.put("mealContent", mealContent);
			params.put("yuefanToken", Utils.getToken(this));
			AsynDealUtil.byAsyncHttpClientPost(this, userUri, params, 10010014, this);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 生成婚宴请求
	 * 
	 * @param mealedit_weddingobj
	 * @param mealContentKey
	 */
	private void reqCreateWeddingMeal(MealEditWedding mealedit_weddingobj, String mealContentKey) {
		try {
			// Final request of the submit chain. By now the cover is the uploaded URL, because the
			// handler replaces the draft's local path before calling this. The response flag is
			// 10010033.
			String userUri = AppAttrAPI.from(this).REQCREATEWEDDINGMEAL;
			RequestParams params = new RequestParams();
			params.put("yuefanToken", Utils.getToken(this));
			params.put("weddingCover", mealedit_weddingobj.getMealCoverHeader());
			params.put("groom", mealedit_weddingobj.getBrideGroomName());
			params.put("bride", mealedit_weddingobj.getBrideName());
			params.put("address", mealedit_weddingobj.getMealAddr());
			params.put("mealTime", mealedit_weddingobj.getMealTime());
			params.put("mealContentKey", mealContentKey);
			AsynDealUtil.byAsyncHttpClientPost(this, userUri, params, 10010033, this);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 文件上传
	 * 
	 * @param headimgfile
	 */
	private void reqFileUpload(File headimgfile) {
		try {
			// Flag 111 is shared by content image uploads and cover uploads; mealCreateFlag tells
			// the handler which one finished.
			String userUri = AppAttrAPI.from(this).IMAGEUPLOAD;
			RequestParams params = new RequestParams();
			// 开始请求上传地址
			params.put("uploadFile", headimgfile);
			params.put("yuefanToken", Utils.getToken(this));
			AsynDealUtil.byAsyncHttpClientPost(this, userUri, params, 111, this);
		} catch (Exception e) {
			// An exception here, such as a missing file, hides the dialog and ends the chain,
			// since no response will arrive.
			e.printStackTrace();
			if (dialogToast!=null) {
				dialogToast.dismiss();
			}
		}

	}

	/**
	 * 同步处理数据
	 * 
	 * @param i
	 *            当前的位置
	 * @param size
	 *            集合的总长度
	 * @param mealContents
	 *            内容集合
	 */
	public void syncProcess(int i, int size, List<MealContent> mealContents) {
		// Non-image rows are skipped by recursing synchronously, and the walk stops at the first
		// image row; that row's upload response later resumes the walk through handler case 3. For
		// example, with rows [text, image, text], row 1 is uploaded, then case 3 calls
		// syncProcess(2, ...), which recurses to 3 and requests the key.
		if (i >= size) {
			// 如果集合赋值完毕之后，进行数据上传操作
			String content = new JsonPaser<MealContent>().paserToJsonArray(mealContents);
			reqMealKey(content);
		} else {
			// 此时获取的集合地址都是本地地址
			mealContent = mealContents.get(i);
			imgPosition = i;
			if (mealContent.getType() == 2) {
				reqFileUpload(new File(mealContent.getValue()));
			} else {
				syncProcess(i + 1, size, mealContents);
			}
		}

	}

	/**
	 * 关闭界面
	 */
	private void onFinish() {
		// Result code 10030 reports the created meal to the caller; the intent carries no extras.
		Intent intent = new Intent();
		setResult(10030, intent);
		finish();
	}

	/**
	 * A successful response is repackaged as a message whose what is the request flag and whose
	 * obj is the JSON as a string, so processing continues on the handler's thread. Any non-zero
	 * status dismisses the dialog and ends the chain; 40052 also opens the login screen.
	 */
	@Override
	public void dealData(int flag, JSONObject resultData) {
		try {
			int status = resultData.getInt("status");
			Message msg = Message.obtain();
			msg.obj = resultData.toString();
			msg.what = flag;
			if (status != 0 && dialogToast != null) {
				dialogToast.dismiss();
			}
			switch (status) {
			case 0:
				handler.sendMessage(msg);
				break;
			case 40000:
				Log.i("datatost", "参数有误");
				break;
			case 40052:
				ScreenInfo.showContentDialog(this, resultData.getString("message"));
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				break;
			case 50000:
			case 50099:
				ScreenInfo.showContentDialog(this, resultData.getString("message"));
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created without a looper argument, so it binds to the main thread where the activity is
	 * constructed; every step of the submit chain runs here.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 111:
					// 图片上传成功
					String headimgUrl = new JSONObject((String) msg.obj).getString("data");
					// With mealCreateFlag true this is the cover upload: the URL replaces the
					// local cover path, and the wedding request follows.
					if (mealCreateFlag) {
						mealedit_weddingobj.mealCoverHeader = headimgUrl;
						reqCreateWeddingMeal(mealedit_weddingobj, mealContentKey);
					} else {
						// 文件上传成功之后创建新的对象
						mealContent = new MealContent();
						mealContent.setType(2);
						mealContent.setValue(headimgUrl);
						new AsynDealUtil().new Asyn() {
							@Override
							public void onSuccess() {
								handler.sendEmptyMessage(3);
							}
						}.start();

					}
					break;
				case 3:
					// 数据同步完成
					mealContents.set(imgPosition, mealContent);
					imgPosition++;
					if (imgPosition < mealContents.size()) {
						syncProcess(imgPosition, mealContents.size(), mealContents);
					} else {
						// 如果集合赋值完毕之后，进行数据上传操作
						String content = new JsonPaser<MealContent>().paserToJsonArray(mealContents);
						reqMealKey(content);
					}
					break;
				case 10010014:
					JSONObject reqGetMealKeyData = new JSONObject((String) msg.obj);
					mealContentKey = reqGetMealKeyData.getString("data");
					// From here on, an upload response means the cover.
					mealCreateFlag = true;
					Log.i("mealContentKey--", "mealContentKey--:" + mealContentKey);
					// mMealCoverHeader is still the local path read from the draft.
					reqFileUpload(new File(mMealCoverHeader));
					break;
				case 10010033:
					JSONObject reqWeddingMealData = new JSONObject((String) msg.obj);
					if (dialogToast!=null) {
						dialogToast.dismiss();
					}
					// data holds the new meal id, which is appended to the MEALWEDDING base to
					// form the page URL.
					long mealId = reqWeddingMealData.getLong("data");
					// 饭局生成完毕后清除原有数据信息
					clearMealThemeData();
					String weddingMeal = AppAttrAPI.from(NormaoMealPreViewActivity.this).MEALWEDDING
							+ mealId;
					Intent loadWeddingMealIntent = new Intent(NormaoMealPreViewActivity.this,
							WebLoadActivity.class);
					loadWeddingMealIntent.putExtra("url", weddingMeal);
					startActivity(loadWeddingMealIntent);
					onFinish();
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * A failed request only hides the dialog; imgPosition and mealCreateFlag keep their values,
	 * and a new submit starts again from onClick.
	 */
	@Override
	public void failedRequest(int flag, int statusCode) {
		if (dialogToast!=null) {
			dialogToast.dismiss();
		}
	}

}
