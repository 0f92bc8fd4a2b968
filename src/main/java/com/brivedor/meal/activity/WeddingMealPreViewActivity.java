/*
 * Shows a read-only preview of a wedding meal invitation and, when opened from a saved draft,
 * publishes it through a chain of server requests. onCreate builds the views, then initData takes
 * the content list either from the launching intent (mealtype 0, publish button hidden) or from
 * the locally stored draft JSON (mealtype 1), and inflates one row per item. Publishing uploads
 * each content image one at a time and swaps its local path for the returned URL, then uploads the
 * cover, posts the serialized content list to obtain a key, and creates the meal with that key.
 * Every server reply enters dealData, which forwards successful ones to the handler by request id,
 * while imgPosition, mealContent and mealCreateFlag carry state between the steps.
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

public class WeddingMealPreViewActivity extends BaseActivity implements IResultDataListener{
	
	private EditText mealtheme_title;
	private LinearLayout addContent;
	/**
	 * Paths are added only when an image row decodes without FileNotFoundException; an empty list
	 * makes publishing skip straight to the cover upload.
	 */
	private ArrayList<String> editImgs; // 客户端添加图片列表
	/**
	 * Index into mealContents of the item whose image upload is in flight; set by syncProcess and
	 * advanced in handler case 3.
	 */
	private int imgPosition; // 图片上传位置
	/**
	 * Routes each upload reply (id 111): true means the reply is for the cover and meal creation
	 * follows, false means it is a content image.
	 */
	private boolean mealCreateFlag; // 图片上传完毕
	private Uri mFileLoadUri;
	private List<MealContent> mealContents; // 保存所有添加的信息内容
	/**
	 * Holds the item being processed by syncProcess, then its replacement carrying the uploaded
	 * URL until case 3 stores it back.
	 */
	private MealContent mealContent;
	private MealEditWedding mealedit_weddingobj;
	private ImageView wedding_addphoto;
	private TextView wedding_time;
	private String mealContentKey, mMealCoverHeader;
	private String mBrideGroomName, mBrideName, mMealAddr, editTitle;
	private long mMealTime;
	private TextView and_name, wedding_addr;
	private Dialog dialogToast;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wedding_mealpreview);
		MealApplication.getInstance().addActivity(this);
		editImgs = new ArrayList<String>();
		mealContents = new ArrayList<MealContent>();
		initView();
	}
	
	private void initView() {
		setContentTitle("预览", TITLE_COLOR);
		setLeftImgBtn("继续编辑", R.drawable.m_backbutton, TITLE_COLOR);
		mealtheme_title = (EditText) findViewById(R.id.activity_preview_title);
		addContent = (LinearLayout) findViewById(R.id.activity_preview_addcontent);
		wedding_addphoto = (ImageView) findViewById(R.id.activity_editwedding_coverheader);
		and_name = (TextView) findViewById(R.id.activity_editwedding_andname);
		wedding_time = (TextView) findViewById(R.id.activity_editwedding_mealtime); 
		wedding_addr = (TextView) findViewById(R.id.activity_editwedding_mealaddr);
		findViewById(R.id.activity_editwedding_previewlayout).setVisibility(View.GONE);
		initData();
	}
	
	/**
	 * 获取编辑的数据内容
	 * */
	private void nativeData() throws ParseException{
		// An empty or missing draft leaves the header block hidden and the publish button unset.
		String nativeMealEditContent = MealNativeData.getWeddingMealType(this);
		if (TextUtils.isEmpty(nativeMealEditContent)) {
			return;
		}
		findViewById(R.id.activity_editwedding_previewlayout).setVisibility(View.VISIBLE);
		JsonPaser<MealEditWedding> jsonPaser = new JsonPaser<MealEditWedding>();
		this.mealedit_weddingobj = jsonPaser.paserJsonObject(nativeMealEditContent, MealEditWedding.class);
		this.mBrideGroomName = mealedit_weddingobj.getBrideGroomName();
		this.mBrideName = mealedit_weddingobj.getBrideName();
		this.mMealAddr = mealedit_weddingobj.getMealAddr();
		this.mMealCoverHeader = mealedit_weddingobj.getMealCoverHeader();
		this.mMealTime = mealedit_weddingobj.getMealTime();
		this.mealContents = mealedit_weddingobj.getMealContents();
		// With no cover path a bundled placeholder header image is shown instead.
		if (this.mMealCoverHeader!=null) {
			String mMealCoverHeader = this.mMealCoverHeader;
			Bitmap photo = BitmapFactory.decodeFile(mMealCoverHeader);
			wedding_addphoto.setImageBitmap(photo);
		}else{
			wedding_addphoto.setImageResource(R.drawable.activity_wedding_preview_header);
		}
		// The title is built only when both names are present; otherwise editTitle stays null and
		// the title field is set to null text.
		if (!TextUtils.isEmpty(mBrideGroomName)&&!TextUtils.isEmpty(mBrideName)) {
			and_name.setText(mBrideGroomName+" & "+mBrideName);
			this.editTitle = mBrideGroomName+" & "+mBrideName+" 邀请您参加他们的婚礼盛宴";
		}
		if (!TextUtils.isEmpty(mMealAddr)) {
			wedding_addr.setText(mMealAddr);
		}
		// A time of 0 is treated as unset, so the time field stays blank.
		if (mMealTime != 0) {
			String showed_pickerdate = DateUtils.longToString(mMealTime, "yyyy-MM-dd HH:mm");
			wedding_time.setText(showed_pickerdate);
		}
		// Publish is offered only when all five header fields are filled, because onClick and the
		// handler use the cover path and the server call sends every field.
		if (!TextUtils.isEmpty(mMealAddr)&&!TextUtils.isEmpty(mBrideGroomName)&&!TextUtils.isEmpty(mMealCoverHeader)&&!TextUtils.isEmpty(mBrideName)&&mMealTime!=0) {
			setRightTextBtn("发布", TITLE_COLOR, 14);
		}
	}
	
	private void initData() {
		try {
			// A missing extra defaults to 0, the intent-supplied preview without publishing.
			int mealtype = getIntent().getIntExtra("mealtype", 0);
			switch (mealtype) {
			case 0:
				mealContents = getIntent().getParcelableArrayListExtra("mealContents");
				editTitle = getIntent().getStringExtra("editTitle");
				findViewById(R.id.base_title_btnrightll).setVisibility(View.GONE);
				break;
			case 1:
				nativeData();
				break;
			}
			mealtheme_title.setText(editTitle);
			// Rows are added in list order; since index i always equals the current child count,
			// each row is appended at the end.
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
	 * Inflates a row template whose child 0 is a TextView and child 1 a LinearLayout wrapping an
	 * ImageView, and removes whichever child the item type does not use.
	 */
	private void addEditContent(int type, int textPosition,String value) {
		LinearLayout addContentLL = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.addpreview_textlayout, null);
		// 2: 图片内容, 1: 文字内容
		if (type == 2) {
			// Removing the TextView shifts the image wrapper to index 0, which is why the next
			// lines read child 0.
			addContentLL.removeView(addContentLL.getChildAt(0));
			addContentLL.invalidate();
			LinearLayout showViewParent = (LinearLayout) addContentLL.getChildAt(0);
			ImageView showView = (ImageView) showViewParent.getChildAt(0);//父布局中子布局下标
			ContentResolver contentProvider = getContentResolver();
			try {
				mFileLoadUri = Uri.fromFile(new File(value));
				BitmapFactory.Options newOpts = new BitmapFactory.Options();
				// RGB_565 stores 2 bytes per pixel instead of 4, so a 1000x1000 photo takes about
				// 2 MB rather than 4 MB.
				newOpts.inPreferredConfig = Bitmap.Config.RGB_565;//降低图片从ARGB888到RGB565  
				newOpts.inPurgeable = true; // 同时设置才会有效  
				newOpts.inInputShareable = true; // 当系统内存不够时候图片自动被回收  
				Bitmap photo = ImageUtils.decodeUri(contentProvider, mFileLoadUri, newOpts);
				showView.setImageBitmap(photo);
				editImgs.add(value);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}else if (type == 1) {
			// For text the image wrapper at index 1 is dropped, leaving the TextView as child 0.
			addContentLL.removeView(addContentLL.getChildAt(1));
			addContentLL.invalidate();
			TextView showView = (TextView) addContentLL.getChildAt(0);
			showView.setText(value);
		}
		addContent.addView(addContentLL,textPosition);
		addContent.invalidate();
	}
	
	@Override
	public void onClick(View v) {  
		switch (v.getId()) {
		case R.id.base_title_btnleftll://返回
			finish();
			break;
		case R.id.base_title_btnrightll://完成  
			dialogToast = ScreenInfo.showProgressDialog(this, "正在生成饭局...", false);
			dialogToast.show();
			// With no content items, or no images among them, only the cover must be uploaded, so
			// the flag is set to route its reply straight to meal creation.
			if (mealContents.size()<=0) {
				this.mealCreateFlag = true;
				reqFileUpload(new File(mMealCoverHeader));
			}else if (editImgs.size()<=0) {
				this.mealCreateFlag = true;
				reqFileUpload(new File(mMealCoverHeader));
			}else{
				this.imgPosition = 0;
				this.mealCreateFlag = false;
				// Otherwise images are uploaded first, starting the walk at index 0.
				syncProcess(imgPosition, mealContents.size(),mealContents);
			}
			break;
		}
	}
	
	/**
	 * Runs the publish steps on the main thread; each case receives the JSON reply string that
	 * dealData placed in msg.obj, and a JSONException stops the chain silently.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			try{
				switch (msg.what) {
				case 111: // 图片上传结果
					JSONObject reqFileUpload = new JSONObject((String) msg.obj);
					// The upload reply's data field is the server URL of the uploaded file.
					String headimgUrl = reqFileUpload.getString("data");
					if (mealCreateFlag) {
						mealedit_weddingobj.mealCoverHeader = headimgUrl;
						JsonPaser<MealContent> paser = new JsonPaser<MealContent>(); 
						// The serialized content list is stored first; its key creates the meal (10010014).
						String content = paser.paserToJsonArray(mealContents);
						reqMealKey(content);
					}else{
						// The uploaded image becomes a new item of type 2 whose value is the URL,
						// replacing the local path before the list is serialized.
						mealContent = new MealContent();
						mealContent.setType(2);
						mealContent.setValue(headimgUrl);
						AsynDealUtil asynDealUtil = new AsynDealUtil();
						AsynDealUtil.Asyn asyn = asynDealUtil.new Asyn() {  
							public void onSuccess() {
								handler.sendEmptyMessage(3);
							}
						};
						asyn.start();
					}
					break;
				case 10010014: // 饭局内容KEY
					reqCreateWeddingMeal(mealedit_weddingobj, new JSONObject((String) msg.obj).getString("data"));
					break;
				case 3: // 更新已上传的图片内容
					// Example with [text, image, image]: syncProcess skips index 0 and uploads
					// index 1; here index 1 is replaced and imgPosition becomes 2, so index 2 is
					// uploaded next; after its replacement imgPosition reaches 3, equal to the
					// size, and the cover upload starts.
					mealContents.set(imgPosition, mealContent);
					imgPosition++;
					if (imgPosition<mealContents.size()) {
						syncProcess(imgPosition, mealContents.size(),mealContents);
					}else{
						mealCreateFlag = true;
						reqFileUpload(new File(mMealCoverHeader));
					}
					break;
				case 10010033: // 婚礼饭局生成结果
					JSONObject reqWeddingMealData = new JSONObject((String) msg.obj);
					if (dialogToast!=null) {
						dialogToast.dismiss();
					}
					// The reply's data is the new meal id, appended to the wedding page base
					// address to form the URL opened in WebLoadActivity.
					long mealId = reqWeddingMealData.getLong("data");
					String weddingMeal = AppAttrAPI.from(WeddingMealPreViewActivity.this).MEALWEDDING+mealId;
					Intent loadWeddingMealIntent = new Intent(WeddingMealPreViewActivity.this, WebLoadActivity.class);
					loadWeddingMealIntent.putExtra("url", weddingMeal);
					startActivity(loadWeddingMealIntent);
					onFinish();
					break;
				}
			}catch (JSONException e) {
				e.printStackTrace();
			}
		};
	};
	
	/**
	 * Empties the preview rows and list, blanks the header fields, resets editTitle to the
	 * deftheme extra, clears cached files for every previewed image path, and wipes the stored
	 * draft both by deleting its key and saving an empty value.
	 */
	protected void clearMealThemeData() {
		addContent.removeAllViews();
		mealContents.removeAll(mealContents);
		mealtheme_title.setText("");
		this.wedding_addr.setText("");
		this.and_name.setText("");
		this.and_name.setText("");
		this.wedding_time.setText("");
		editTitle = getIntent().getStringExtra("deftheme");
		for (int i = 0; i < editImgs.size(); i++) {
			DataCleanManager.cleanCustomCache(editImgs.get(i));
		}
		MealNativeData.delNativeData(this, "wedding_mealtype");
		MealNativeData.saveWeddingMealType(this, "");
	}
	
	/**
	 * 生成饭局KEY
	 * */
	private void reqMealKey(String mealContent){
		try {
			// Reading the endpoint can throw NameNotFoundException, in which case no request is
			// sent and the progress dialog stays open.
			String userUri = AppAttrAPI.from(this).REQCREATEMEAL;
			RequestParams params = new RequestParams();
			params.put("mealContent", mealContent);
			params.put("yuefanToken",Utils.getToken(this));
			// The reply comes back to dealData with id 10010014, which the handler turns into
			// reqCreateWeddingMeal.
			AsynDealUtil.byAsyncHttpClientPost(this, userUri, params, 10010014, this);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 生成婚礼饭局
	 * */
	private void reqCreateWeddingMeal(MealEditWedding mealedit_weddingobj,String mealContentKey){
		try{
			String userUri = AppAttrAPI.from(this).REQCREATEWEDDINGMEAL;
			RequestParams params = new RequestParams();
			params.put("yuefanToken",Utils.getToken(this));
			// By this point the handler has replaced the cover path with the uploaded URL, so the
			// server receives the remote address.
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
	
	private void reqFileUpload(File headimgfile){
		try {
			String userUri = AppAttrAPI.from(this).IMAGEUPLOAD;
			RequestParams params = new RequestParams();
			params.put("uploadFile", headimgfile);
			params.put("yuefanToken",Utils.getToken(this));
			// Both cover and content images use id 111; mealCreateFlag tells the handler which one
			// the reply belongs to.
			AsynDealUtil.byAsyncHttpClientPost(this, userUri, params, 111, this);
		} catch (final Exception e) {
			e.printStackTrace();
			if (dialogToast!=null) {
				dialogToast.dismiss();
			}
		}
	}
	
	/**
	 * 异步添加饭局内容
	 * **/
	public void syncProcess(final int position, final int mealListSize, final List<MealContent> dealContents){
		// Past the end of the list every image has been uploaded, so the cover upload with the
		// flag set finishes the chain.
		if (position >= mealListSize ) {
			this.mealCreateFlag = true;
			reqFileUpload(new File(mMealCoverHeader));
			return;
		} else {
			mealContent = dealContents.get(position);
			this.imgPosition = position;
			if (mealContent.getType() == 2) {
				File imgFile = new File(mealContent.getValue());
				reqFileUpload(imgFile);
			}else{
				// Text items need no upload and are skipped by recursion; a run of text items
				// recurses once per item.
				syncProcess(position + 1, mealListSize,dealContents);
			}
		}
	}
	
	private void onFinish(){
		Intent intent = new Intent();
		// Returns result code 10030 with an empty intent so the caller can tell the meal was
		// published.
		setResult(10030, intent);
		finish();
	}
	
	@Override
	public void dealData(int id, JSONObject resultData) {
		try {
			// Only status 0 continues the chain; any other status dismisses the progress dialog
			// and stops it, and statuses not listed below get no further feedback.
			int status = resultData.getInt("status");
			Message msg = Message.obtain();
			msg.obj = resultData.toString();
			msg.what = id;
			// Copying the request id into what lets the handler pick the next step for that
			// request.
			if (status != 0 && dialogToast!=null) {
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
				ScreenInfo.showContentDialog(WeddingMealPreViewActivity.this,resultData.getString("message"));
				// 重新登录
				Intent intent = new Intent(WeddingMealPreViewActivity.this, LoginActivity.class);
				startActivity(intent);
				break;
			case 50000:
			case 50099:
				ScreenInfo.showContentDialog(WeddingMealPreViewActivity.this,resultData.getString("message"));
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void failedRequest(int id, int statusCode) {
		// A transport failure only dismisses the progress dialog; nothing is retried and the chain
		// stops.
		if (dialogToast!=null) {
			dialogToast.dismiss();
		}
	}
	
}
