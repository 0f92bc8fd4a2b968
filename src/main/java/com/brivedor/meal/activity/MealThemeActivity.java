/*
 * Lets the user write a meal theme as an ordered list of text and image rows, restore and save it
 * as a draft, and submit it to the server. Rows live as views in addContent, and setMealContent
 * rebuilds mealContents from them before each save, preview or submit. On submit, syncProcess
 * walks the list and uploads each image, one at a time. Each upload reply (dealData id 111) goes
 * through handler message 3, which swaps in the uploaded URL and moves on. After the last row,
 * reqCreateMeal posts the JSON, and the 1008 reply returns the result through setResult and
 * finishes.
 */
package com.brivedor.meal.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivedor.meal.R;
import com.brivedor.meal.app.MealApplication;
import com.brivedor.meal.bean.JsonPaser;
import com.brivedor.meal.bean.MealContent;
import com.brivedor.meal.bean.MealEditTheme;
import com.brivedor.meal.interfaces.IResultDataListener;
import com.brivedor.meal.service.DrapGestureListener;
import com.brivedor.meal.utils.AppAttrAPI;
import com.brivedor.meal.utils.AsynDealUtil;
import com.brivedor.meal.utils.CommonUtils;
import com.brivedor.meal.utils.DataCleanManager;
import com.brivedor.meal.utils.ImageUtils;
import com.brivedor.meal.utils.ScreenInfo;
import com.brivedor.meal.utils.Utils;
import com.brivedor.meal.view.ElasticScrollView;
import com.brivedor.meal.view.MyDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MealThemeActivity extends PicturePickerActivity implements
		IResultDataListener, ElasticScrollView.ScrollViewListener {
	private Uri mFileLoadUri;

	private List<String> editContents;
	/**
	 * Shared scratch item: syncProcess points it at the current row, and a successful upload
	 * replaces it with the uploaded URL, which handler message 3 then writes back at imgPosition.
	 */
	private MealContent mealContent;
	private ArrayList<MealContent> mealContents;
	private ArrayList<String> photos;
	private ArrayList<String> editImgs;

	private boolean preViewFlag;
	/**
	 * index is the position in addContent where the next text or image row is inserted, taken from
	 * the tag of the button pressed; imgPosition is the mealContents position of the image being
	 * uploaded.
	 */
	private int index, imgPosition;
	private String fileUpUrl, editTitle;

	private Dialog dialogToast;

	private MealEditTheme mealEdit;
	/**
	 * Holds the opposite of what the privacy indicator shows, because openSecretState flips it
	 * after drawing; createMealEdit therefore stores !mOpenFlag as the public flag.
	 */
	private boolean mOpenFlag=true;

	private ElasticScrollView mealtheme_layout;
	private ImageView mealtheme_addtext, mealtheme_addimage,
			open_secret_state;
	private TextView open_secret_statetoast, mealtheme_create;
	private EditText mealtheme_title;
	private LinearLayout addContent;

	private DrapGestureListener drapGesture;

	private InputMethodManager imm;

	private GestureDetector mGestureDetector;

	private View mDrapView;

	List<MealContent> imgsContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_mealtheme);

		MealApplication.getInstance().addActivity(this);

		mealEdit = new MealEditTheme();

		mealContents = new ArrayList<MealContent>();
		editContents = new ArrayList<String>();
		photos = new ArrayList<String>();
		editImgs = new ArrayList<String>();
		imgsContent = new ArrayList<MealContent>();

		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		// initView must run first because initData writes the restored title and rows into the
		// views it looks up.
		try {
			initView();
			initData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Restores a stored draft from its "isMealPublic", "mealTopic" and "mealContent" keys; an
	 * empty stored string leaves the editor blank, and a malformed one throws to onCreate's catch.
	 */
	private void initData() throws JSONException {
		String nativeMealEditContent = Utils.getMealEditContent(this);
		if (!TextUtils.isEmpty(nativeMealEditContent)) {
			JSONObject mealEditContentJson = new JSONObject(nativeMealEditContent);

			mOpenFlag = mealEditContentJson.getBoolean("isMealPublic");
			String nativeEditTitle = mealEditContentJson.getString("mealTopic");
			String mealContenesJsonStr = mealEditContentJson.getString("mealContent");

			Gson mealContentsGson = new Gson();
			Type listType = new TypeToken<List<MealContent>>() {
			}.getType();
			mealContents = mealContentsGson.fromJson(mealContenesJsonStr, listType);
			// Passing the saved public flag draws it and leaves mOpenFlag as its inverse, so a
			// draft saved with true is saved again as true by createMealEdit.
			openSecretState(mOpenFlag);
			// A saved title equal to the default theme is not written into the field, so the field
			// stays empty and shows the same text as its hint.
			if(!nativeEditTitle.equals(editTitle)) {
				mealtheme_title.setText(nativeEditTitle);
			}

			// Inserting each row at its own list position i keeps the saved order.
			for(int i = 0 ; i < mealContents.size(); i++) {
				MealContent mealContent = mealContents.get(i);
				int type = mealContent.getType();
				String value = mealContent.getValue();
				addEditContent(type, i, value);
			}
		}
	}

	private void initView() {
		setRightTextBtn("清除", "预览", TITLE_COLOR, 14);
		setLeftImgBtn(R.drawable.m_backbutton);

		mealtheme_layout = (ElasticScrollView) findViewById(R.id.activity_mealtheme_scrollview);

		drapGesture = new DrapGestureListener();
		mGestureDetector = new GestureDetector(this, drapGesture);

		mealtheme_addtext = (ImageView) findViewById(R.id.activity_mealtheme_addtext);
		mealtheme_addimage = (ImageView) findViewById(R.id.activity_mealtheme_addimage);

		open_secret_statetoast = (TextView) findViewById(R.id.activity_mealtheme_open_secret_statetoast);
		open_secret_state = (ImageView) findViewById(R.id.activity_mealtheme_open_secret_state);
		mealtheme_create = (TextView) findViewById(R.id.activity_mealtheme_create);

		mealtheme_title = (EditText) findViewById(R.id.activity_mealtheme_title);

		addContent = (LinearLayout) findViewById(R.id.activity_mealtheme_addcontent);

		open_secret_state.setOnClickListener(this);
		mealtheme_create.setOnClickListener(this);
		mealtheme_addimage.setOnClickListener(this);
		mealtheme_addtext.setOnClickListener(this);

		mealtheme_layout.setScrollViewListener(this);

		mealtheme_create.setTag(0);
		mealtheme_addimage.setTag(0);
		mealtheme_addtext.setTag(0);

		editTitle = getIntent().getStringExtra("deftheme");

		mealtheme_title.setHint(editTitle);
		mealtheme_title.setHintTextColor(Color.parseColor("#b7b7b7"));
	}

	/**
	 * Inflates one row and keeps only the text view or only the image view in its content holder,
	 * so the kept view becomes child 0, which setMealContent and clearEditContent rely on.
	 */
	private void addEditContent(int type, int index, String value) {
		LinearLayout addContentT = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.addtheme_textlayout, null);

		RelativeLayout content = (RelativeLayout) addContentT.getChildAt(1);

		addContentT.setPadding(0, 4, 0, 4);

		// Type 2 is an image whose value is a local file path; type 1 is text.
		if (type == 2) {
			content.removeView(content.getChildAt(0));
			addContentT.invalidate();

			ImageView showView = (ImageView) content.getChildAt(0);

			ContentResolver contentProvider = this.getContentResolver();

			try {
				mFileLoadUri = Uri.fromFile(new File(value));

				BitmapFactory.Options newOpts = new BitmapFactory.Options();
				newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
				newOpts.inPurgeable = true;
				newOpts.inInputShareable = true;
				// RGB_565 uses two bytes per pixel, half the memory of ARGB_8888, for the preview.
				Bitmap tarPhotoBitmap = ImageUtils.decodeUri(contentProvider, mFileLoadUri, newOpts);

				showView.setImageBitmap(tarPhotoBitmap);
				showView.setOnClickListener(this);
				showView.setTag(value);

				// editImgs records every image decoded here; createMeal uses its emptiness to skip
				// the upload queue, and clearMealThemeData cleans each path.
				editImgs.add(value);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (type == 1) {
			content.removeView(content.getChildAt(1));
			addContentT.invalidate();

			TextView showView = (TextView) content.getChildAt(0);
			showView.setText(value);

		}

		addContent.addView(addContentT, index);
		addContent.requestLayout();
		
		// Inserting a row shifts every later row, so all tags are rebuilt after each insert.
		setViewEvent();
	}

	@SuppressLint("NewApi")
	private void setViewEvent() {
		// Row i gets tag i on its delete button, read by clearEditContent, and tag i+1 on both
		// insert buttons, so pressing insert on row 0 adds the new row at position 1, directly
		// below it.
		for (int i = 0; i < addContent.getChildCount(); i++) {
			LinearLayout contentTagL = (LinearLayout) addContent.getChildAt(i);

			RelativeLayout contentTag = (RelativeLayout) contentTagL
					.getChildAt(1);

			LinearLayout contentAdd = (LinearLayout) contentTagL.getChildAt(3);

			contentAdd.getChildAt(1).setOnClickListener(this);
			contentAdd.getChildAt(0).setOnClickListener(this);

			contentTag.getChildAt(1).setOnClickListener(this);

			contentTag.getChildAt(1).setTag(i);

			contentAdd.getChildAt(1).setTag(i + 1);
			contentAdd.getChildAt(0).setTag(i + 1);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saves the current rows as a draft with status 0 each time the screen is left, so
		// initData can restore it.
		setMealContent();

		String contentJsonStr = new JsonPaser<MealContent>().paserToJsonArray(mealContents);
		String mealEditContent = createMealEdit(contentJsonStr, 0);
		Utils.saveMealEditContent(this, mealEditContent);
	}

	@Override
	public void onClick(View v) {
		// Copying the typed title first means every branch below sees the latest title; an empty
		// field keeps the previous value, initially the "deftheme" extra.
		String edit_title = mealtheme_title.getText().toString();
		if (edit_title.length() > 0) {
			editTitle = edit_title;
		}
		switch (v.getId()) {
		case R.id.activity_mealtheme_addtext:
			if (v.getTag() != null) {
				index = (Integer) v.getTag();
			}
			handler.sendEmptyMessage(2);
			break;
		case R.id.activity_mealtheme_addimage:
			if (v.getTag() != null) {
				index = (Integer) v.getTag();
			}
			// Flags read by PicturePickerActivity: the picked image is compressed but not cropped
			// before setImage is called.
			isCompress = true;
			isCrop = false;
			this.showDialog(100002);
			break;
		case R.id.activity_mealtheme_open_secret_state:
			openSecretState(mOpenFlag);
			break;
		case R.id.activity_mealtheme_create:
			createMeal();
			break;
		case R.id.activity_mealtheme_loadphoto:
			// The image view's tag holds the local file path set in addEditContent.
			String photoPath = (String) v.getTag();
			Bundle bundle = new Bundle();
			bundle.putSerializable("bigimgsrc", "file://" + photoPath);

			CommonUtils.launchActivity(this, BigImageActivity.class, bundle);

			break;
		case R.id.activity_mealtheme_clearcontent:
			clearEditContent(v);
			break;
		case R.id.base_title_btnleftll:
			finish();
			break;
		case R.id.base_title_rightbtn_first:
			MyDialog.showRadioDialog(this, "确定", "是否清除数据?",
					new MyDialog.DialogClickListener() {
						@Override
						public void confirm() {
							clearMealThemeData();
						}
						@Override
						public void cancel() {

						}
					}, true);
			break;
		case R.id.base_title_rightbtn_next:
			// Rebuilds the list from the views so the preview shows unsaved edits.
			setMealContent();
			Intent preViewIntent = new Intent(this, MealPreViewActivity.class);
			preViewIntent.putParcelableArrayListExtra("mealContents",
					mealContents);
			preViewIntent.putExtra("editTitle", editTitle);

			startActivity(preViewIntent);
			break;
		default:
			break;
		}

	}

	/**
	 * 清除到初始状态
	 */
	protected void clearMealThemeData() {
		addContent.removeAllViews();
		// Removing the list from itself empties it.
		mealContents.removeAll(mealContents);
		mealtheme_title.setText("");
		editTitle = getIntent().getStringExtra("deftheme");
		// Passing false shows the private state and leaves mOpenFlag true.
		mOpenFlag = false;
		for (int i = 0; i < editImgs.size(); i++) {
			DataCleanManager.cleanCustomCache(editImgs.get(i));
		}
		openSecretState(mOpenFlag);

		// Storing an empty draft makes initData skip restoring on the next launch.
		Utils.saveMealEditContent(getApplicationContext(), "");
	}

	/**
	 * 设置隐私状态
	 */
	private void openSecretState(boolean openFlag) {
		if (openFlag) {
			open_secret_state.setImageResource(R.drawable.m_open_secret_on);
			open_secret_statetoast.setTextColor(Color.parseColor("#b39851"));
			open_secret_statetoast.setText("公开饭局");
			mOpenFlag = false;
		} else {
			open_secret_state.setImageResource(R.drawable.m_open_secret_off);
			open_secret_statetoast.setTextColor(Color.parseColor("#b7b7b7"));
			open_secret_statetoast.setText("私密饭局");
			mOpenFlag = true;
		}
	}

	/**
	 * 删除一条图片或文字内容
	 */
	public void clearEditContent(View v) {
		// The tag is the row position assigned by setViewEvent.
		int clearindex = (Integer) v.getTag();
		RelativeLayout contentTag = (RelativeLayout) ((LinearLayout) addContent
				.getChildAt(clearindex)).getChildAt(1);

		if (contentTag.getChildAt(0).getId() == R.id.activity_mealtheme_loadphoto) {
			ImageView imageItem = (ImageView) contentTag.getChildAt(0);
			String imgUri = (String) imageItem.getTag();

			if (imgUri != null) {
				DataCleanManager.cleanCustomCache(imgUri);
			}
		}

		addContent.removeViewAt(clearindex);
		addContent.invalidate();

		// The bound check skips list removal when the row was never copied into mealContents;
		// setMealContent then rebuilds the list from the remaining views anyway.
		if(clearindex < mealContents.size()){
			mealContents.remove(clearindex);
		}
		setMealContent();
		setViewEvent();
	}

	/**
	 * 创建饭局
	 */
	private void createMeal() {
		if (editTitle.length() == 0) {
			ScreenInfo.showContentDialog(this, "您还没输入主题~~");
		} else {
			dialogToast = ScreenInfo.showProgressDialog(this, "正在生成饭局...",
					false);
			dialogToast.show();

			setMealContent();
			// With no rows an empty JSON array is sent; with rows but no recorded images, the JSON
			// is sent at once, so the upload queue is skipped.
			if (mealContents.size() <= 0) {
				reqCreateMeal("[]");
			} else {
				if (editImgs.size() <= 0) {
					String content = new JsonPaser<MealContent>().paserToJsonArray(mealContents);
					reqCreateMeal(content);
				} else {
					imgPosition = 0;
					syncProcess(imgPosition, mealContents.size(), mealContents);
				}
			}
		}
	}

	/**
	 * 将所有编辑内容按顺序写入到一个集合
	 */
	private void setMealContent() {
		// With no rows the list is left as it was, so a save or preview after the last row is gone
		// still uses the previous contents.
		if (addContent.getChildCount() > 0) {
			mealContents.clear();
			for(int i = 0 ; i < addContent.getChildCount(); i++) {
				RelativeLayout content = (RelativeLayout) ((LinearLayout) addContent
						.getChildAt(i)).getChildAt(1);
				// Rows are told apart by the id of the content holder's first child, which
				// addEditContent leaves as the text or image view.
				int viewId = content.getChildAt(0).getId();
				switch (viewId) {
					case R.id.activity_mealtheme_editcontent:
						EditText editItem = (EditText) content.getChildAt(0);
						editItem.setOnFocusChangeListener(editFocusChangeListener);
						String edit_content = editItem.getText().toString();
						editContents.add(edit_content);
						mealContent = new MealContent();
						mealContent.setType(1);
						mealContent.setValue(edit_content);
						mealContents.add(mealContent);
						break;
					case R.id.activity_mealtheme_loadphoto:
						ImageView imageItem = (ImageView) content.getChildAt(0);
						String imgUri = (String) imageItem.getTag();
						// Images without a path tag are left out, so list positions can differ
						// from row positions.
						if (imgUri != null) {
							mealContent = new MealContent();
							mealContent.setType(2);
							mealContent.setValue(imgUri);
							mealContents.add(mealContent);
						}
						break;
					default:
						break;
				}
			}
		}
	}

	@Override
	protected void setImage(Bitmap bmp, Uri fileUpUri) {
		// A bitmap with a file URI is inserted at index through handler message 0; a bitmap
		// without one is only recycled to free its memory.
		if (bmp != null) {
			if (fileUpUri != null) {
				mFileLoadUri = fileUpUri;

				fileUpUrl = fileUpUri.getPath();
				handler.sendEmptyMessage(0);
			} else {
				if (!bmp.isRecycled()) {
					bmp.recycle();
				}
			}
		}
	}

	private View.OnFocusChangeListener editFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
		}
	};

	/**
	 * Routes touches on a view to the gesture detector after telling the gesture listener which
	 * view to drag.
	 */
	private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			mDrapView = v;
			drapGesture.setDrapView(mDrapView);
			return mGestureDetector.onTouchEvent(event);
		}
	};

	int prevYPosition;
	int nowYPosition;

	/**
	 * Reorders rows by drag and drop and asks the handler to scroll when the pointer has moved far
	 * enough.
	 */
	private View.OnDragListener mOnDragListener = new View.OnDragListener() {

		@Override
		public boolean onDrag(View v, DragEvent event) {
			switch (event.getAction()) {
				case DragEvent.ACTION_DRAG_STARTED:
					Log.i("scroll--", "000");
					prevYPosition = (int) event.getY();
					Log.i("scroll--", "prevYPosition=:" + prevYPosition);
					break;
				case DragEvent.ACTION_DRAG_LOCATION:
					prevYPosition = (int) event.getY();
					Log.i("scroll--", "prevYPosition=:" + prevYPosition);
					break;
				case DragEvent.ACTION_DRAG_EXITED:
					v.setAlpha(1);
					break;
				case DragEvent.ACTION_DROP:
					// On drop, the dragged view is moved to the position of the row it was dropped
					// on.
					View view = (View) event.getLocalState(); //获取拖动的View
					int childCount = addContent.getChildCount();
					for (int i = 0; i < childCount; i++) {
						if (addContent.getChildAt(i) == v) {
							addContent.removeView(view);
							addContent.addView(view, i);
							break;
						}
					}
					break;
				case DragEvent.ACTION_DRAG_ENDED:
					v.setAlpha(1);
					break;
				case DragEvent.ACTION_DRAG_ENTERED:
					v.setAlpha((float) 0.5);
					nowYPosition = (int) event.getY();
					Log.i("scroll--", "prevYPosition:" + prevYPosition + "  nowYPosition:" + nowYPosition);

					Log.i("scroll--", "--222");
					Message msg = Message.obtain();

					// For example prevYPosition 100 and nowYPosition 300 give -200, so arg1 is
					// -150; a gap within 150 either way leaves arg1 at 0, and handler message 4
					// then scrolls to the top.
					if (prevYPosition - nowYPosition < -150) {
						msg.arg1 = -150;
						Log.i("scroll--", "0---");

					} else if (prevYPosition - nowYPosition > 150) {
						msg.arg1 = 150;
						Log.i("scroll--", "0===");
					}
					msg.what = 4;
					handler.sendMessage(msg);
					break;
				default:
					break;
			}
			return true;
		}
	};

	/**
	 * Message 0 inserts one picked image, 1 inserts the gallery list, 2 inserts an empty text row,
	 * 3 advances the upload queue and 4 sets the scroll position.
	 */
	private Handler handler = new Handler() {
		@Override
		@TargetApi(14)
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					addEditContent(2, index, fileUpUrl);
					break;
				case 1:
					for (int i = 0; i < photos.size(); i++) {
						Log.i("getOriginalPath", photos.get(i));
						// Inserting at index + i keeps the photos in their returned order below
						// the insertion point.
						addEditContent(2, index + i, photos.get(i));
						if (i == photos.size() - 1) {
							dialogToast.dismiss();
						}
					}
					break;
				case 2:
					addEditContent(1, index, "");
					break;
				case 3:
					// Replaces the uploaded row's local path with the server URL from dealData,
					// then continues with the next row or sends the finished list.
					mealContents.set(imgPosition, mealContent);
					imgPosition++;
					if (imgPosition < mealContents.size()) {
						syncProcess(imgPosition, mealContents.size(), mealContents);
					} else {
						String content = new JsonPaser<MealContent>().paserToJsonArray(mealContents);

						reqCreateMeal(content);
					}
					break;
				case 4:
					mealtheme_layout.setScrollY(msg.arg1);
				default:
					break;
			}
		}
	};

	private Thread scrollThread = new Thread(){
		@Override
		public void run() {
		}

	};

	/**
	 * 重写keydown
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// While preViewFlag is set, one back press is consumed and only clears the flag, so the
		// screen stays open.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && preViewFlag) {
			preViewFlag = false;
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * 获取到上个界面传回来的数据
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent result) {
		super.onActivityResult(requestCode, resultCode, result);
		switch (requestCode) {
			case 1010:
				// Only result code 1011 with a non-empty "photos" list inserts images, in order
				// from the current index.
				if (resultCode == 1011) {
					if ((result != null) && (result.getExtras() != null)) {
						photos = (ArrayList<String>) result.getExtras().getSerializable("photos");
						if (photos == null || photos.isEmpty()) {
							ScreenInfo.showContentDialog(this, "没有图片哦~~");
						} else {
							if (photos != null) {
								dialogToast = ScreenInfo.showProgressDialog(this, "图片正在加载中...", false);
								dialogToast.show();
								handler.sendEmptyMessage(1);
							}
						}
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 图片或饭图片的路径上传
	 */
	private void reqFileUpload(File headimgfile) {
		try {
			String userUri = AppAttrAPI.from(this).IMAGEUPLOAD;
			RequestParams params = new RequestParams();

			params.put("uploadFile", headimgfile);
			params.put("yuefanToken", Utils.getToken(this));

			// Request id 111 routes the reply to the upload branch of dealData; a setup failure
			// reports through failedRequest with the same id.
			AsynDealUtil.byAsyncHttpClientPost(this, userUri, params, 111, this);

		} catch (Exception e) {
			e.printStackTrace();
			failedRequest(111, 0);
		}
	}

	/****
	 * 创建饭局主题上传
	 * *
	 */
	private void reqCreateMeal(String mealContent) {
		try {
			String userUri = AppAttrAPI.from(this).REQCREATEMEAL;
			RequestParams params = new RequestParams();

			params.put("mealContent", mealContent);
			params.put("yuefanToken", Utils.getToken(this));

			// Request id 1008 routes the reply to the create branch of dealData.
			AsynDealUtil.byAsyncHttpClientPost(this, userUri, params, 1008, this);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 当所有编辑内容中有图片添加，进行队列一个一个上传
	 */
	public void syncProcess(int index, int length, List<MealContent> mealContents) {
		// For rows [text, image, text], the call at 0 recurses to 1 and starts an upload; after
		// the reply, message 3 calls with 2, which recurses to 3 and, being past the end, sends
		// the list.
		if (index >= length) {
			String content = new JsonPaser<MealContent>().paserToJsonArray(mealContents);
			reqCreateMeal(content);
			return;
		}
		mealContent = mealContents.get(index);
		imgPosition = index;
		// Only image rows start an upload, and the chain waits for its reply; text rows are
		// skipped by recursion.
		if (mealContent.getType() == 2) {
			reqFileUpload(new File(mealContent.getValue()));
		} else {
			syncProcess(index + 1, length, mealContents);
		}
	}

	@Override
	public void dealData(int id, JSONObject resultData) {
		switch (id) {
			case 111:
				try {
					int status = resultData.getInt("status");
					// Any non-zero status closes the progress dialog; status 0 keeps it open while
					// the queue goes on.
					if (status != 0 && dialogToast != null) {
						dialogToast.dismiss();
					}
					switch (status) {
						case 0:
							try {
								String headimgUrl = resultData.getString("data");
								mealContent = new MealContent();
								mealContent.setType(2);
								mealContent.setValue(headimgUrl);
								// The reply is turned into handler message 3 from the Asyn
								// callback, so the list update and the next upload run through the
								// handler.
								new AsynDealUtil().new Asyn() {

									@Override
									public void onSuccess() {
										MealThemeActivity.this.handler.sendEmptyMessage(3);
									}
								}.start();
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
						case 40000:
							Log.i("datatost", "参数有误");

							break;
						case 50000:
						case 50099:
							ScreenInfo.showContentDialog(this, resultData.getString("message"));
							break;
						// Status 40052 shows the server message and opens the login screen.
						case 40052:
							ScreenInfo.showContentDialog(this, resultData.getString("message"));
							Intent intent = new Intent(this, LoginActivity.class);
							this.startActivity(intent);
							break;
						default:
							break;

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 1008:
				try {
					Log.i("reqcreatemeal", resultData.toString());
					int status = resultData.getInt("status");
					if (status != 0 && dialogToast != null) {
						dialogToast.dismiss();
					}
					switch (status) {
						case 0:
							String mealContentKey = resultData.getString("data");
							// Success returns the server's key for the content to the caller
							// through createEdit.
							createEdit(mealContentKey, 0);
							break;
						case 40000:
							Log.i("datatost", "参数有误");
							break;
						case 50000:
						case 50099:
							ScreenInfo.showContentDialog(this, resultData.getString("message"));
							break;
						case 40052:
							ScreenInfo.showContentDialog(this, resultData.getString("message"));
							Intent intent = new Intent(this, LoginActivity.class);
							this.startActivity(intent);
							break;
						default:
							break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
		}
	}

	private void createEdit(String mealContentKey, int status) {
		if(dialogToast != null) {
			dialogToast.dismiss();
		}
		String content = createMealEdit(mealContentKey, status);
		// The regular expression matches a backslash followed by n, and the replacement doubles
		// the backslash, so each escaped newline gains one more level of escaping.
		content = content.replaceAll("\\\\n", "\\\\\\\\n");
		Intent editMealIntent = new Intent();
		editMealIntent.putExtra("callId", getIntent().getStringExtra("callId"));
		editMealIntent.putExtra("mealEdit", content);

		// Result code 10013 carries the theme JSON and the "callId" extra received on launch back
		// to the calling screen.
		setResult(10013, editMealIntent);
		finish();
	}

	/**
	 * Builds the theme JSON from the title, the given status and the content, which is the content
	 * key after submitting or the content array for a draft.
	 */
	private String createMealEdit(String mealContentKey, int status) {
		String edit_title = mealtheme_title.getText().toString();
		if (edit_title.length() > 0) {
			editTitle = edit_title;
		}
		mealEdit.setMealTopic(editTitle);
		mealEdit.setStatus(status);
		mealEdit.setMealContent(mealContentKey);
		// Negated because mOpenFlag holds the inverse of the indicator shown.
		mealEdit.setMealPublic(!mOpenFlag);
		String content = new JsonPaser<MealEditTheme>().paserToJsonString(mealEdit);
		return content;
	}

	@Override
	public void onScrollChanged(ElasticScrollView scrollView, int x, int y, int oldx, int oldy) {
		mealtheme_layout.scrollTo(x, y);
	}

	@Override
	public void failedRequest(int id, int statusCode) {
		// Every failed request shows the same retry message and closes any open progress dialog.
		Toast.makeText(this, "请求失败，请重试~", Toast.LENGTH_SHORT).show();
		if(dialogToast != null) {
			dialogToast.dismiss();
		}
	}



}
