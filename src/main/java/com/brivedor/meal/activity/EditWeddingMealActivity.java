/*
 * Lets the user edit a draft wedding-meal page: groom name, bride name, address, time, a cover
 * image, and an ordered list of text and image blocks. On start the draft is read as JSON from
 * MealNativeData and rebuilt into views. Each field is edited in a child activity, and the results
 * are routed back by request and result codes in onActivityResult. Each content block is an
 * inflated child of addcontent_layout, and its position is carried in view tags that setViewEvent
 * refreshes. setMealContent reads the blocks back into mealContents, and saveWeddingMealData
 * serializes and stores the whole draft.
 */
package com.brivedor.meal.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivedor.meal.R;
import com.brivedor.meal.app.MealApplication;
import com.brivedor.meal.bean.JsonPaser;
import com.brivedor.meal.bean.MealContent;
import com.brivedor.meal.bean.MealEditWedding;
import com.brivedor.meal.bean.PickerDate;
import com.brivedor.meal.manager.handle.PickerTimeHandler;
import com.brivedor.meal.nativedata.MealNativeData;
import com.brivedor.meal.utils.DataCleanManager;
import com.brivedor.meal.utils.DateUtils;
import com.brivedor.meal.utils.ImageUtils;
import com.brivedor.meal.utils.MealSelectedTime;
import com.brivedor.meal.view.ElasticScrollView;
import com.brivedor.meal.view.ScreenInfo;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * The base PicturePickerActivity delivers picked bitmaps through setImage, and every clickable
 * view here uses this activity as its listener.
 */
public class EditWeddingMealActivity extends PicturePickerActivity{
	private TextView wedding_addimage;
	private TextView wedding_addtext;
	private ImageView wedding_addphoto;
	
	private MealEditWedding mealEditWedding;
	/**
	 * Mirrors the content blocks in view order only after setMealContent runs. Between runs it can
	 * lag behind the views.
	 */
	private ArrayList<MealContent> mealContents;
	/**
	 * Scratch holder reused by setMealContent for each entry it builds.
	 */
	private MealContent mealContent;
	
	private String mBrideGroomName;//新郎
	private String mBrideName;     //新娘
	private String mMealAddr;      //婚宴地址
	private String mMealCoverHeader;//婚宴封面图片地址
	/**
	 * Zero means no time has been picked. nativeData then shows no time, and preViewMeal refuses
	 * to continue.
	 */
	private long mMealTime;         //婚宴时间
	
	private List<String> editContents; //编辑新人信息
	private TextView bridegroomname; //新郎名字
	private TextView bridename;//新娘名字
	private TextView wedding_addr;//婚宴地址
	private TextView wedding_time;//婚宴时间
	
	private LinearLayout addcontent_layout;
	private RelativeLayout bridegroomname_layout;
	private RelativeLayout bridename_layout;
	private RelativeLayout wedding_addr_layout;
	private RelativeLayout wedding_time_layout;
	
	
	/**
	 * Position in addcontent_layout where the next block is inserted. It starts at 0 (the top) and
	 * is replaced by the tag of a block's add button, so a block added from block i lands at i+1.
	 */
	private int index; //编辑新人信息的索引
	
	private LinearLayout wedding_preview_layout;
	private LinearLayout addphoto_layout;
	
	private ElasticScrollView scrollview;   //弹性ScrollView
	private InputMethodManager imm;
	private Dialog dialogToast;
	
	/**
	 * Path of the last image passed to setImage, inserted by handler message 0.
	 */
	private String fileUpUrl;
	/**
	 * Paths returned by the photo selector, inserted in order by handler message 1.
	 */
	private ArrayList<String> photos;
	
	private Uri mFileLoadUri;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editweddingmeal);
		// initView must run before initData, because nativeData writes into the views it finds.
		MealApplication.getInstance().addActivity(this);

		setContentTitle("编辑新人信息", TITLE_COLOR);
		setLeftImgBtn(R.drawable.m_backbutton);
		initView();
		initData();
		
	}
	private void initView(){
		imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		scrollview = (ElasticScrollView) findViewById(R.id.activity_editwedding_scrollview);
		addphoto_layout = (LinearLayout) findViewById(R.id.activity_editwedding_addphotolayout);
		addcontent_layout =(LinearLayout) findViewById(R.id.activity_editwedding_addcontent);
		wedding_preview_layout = (LinearLayout) findViewById(R.id.activity_editwedding_previewlayout);
		
		bridegroomname_layout = (RelativeLayout) findViewById(R.id.activity_editwedding_bridegroomname_layout);
		bridename_layout = (RelativeLayout) findViewById(R.id.activity_editwedding_bridename_layout);
		wedding_addr_layout = (RelativeLayout) findViewById(R.id.activity_activity_editwedding_addrlayout);
		wedding_time_layout = (RelativeLayout) findViewById(R.id.activity_activity_editwedding_timelalyout);
		
		
		wedding_addtext = (TextView) findViewById(R.id.activity_editwedding_addtext);
		wedding_addimage = (TextView) findViewById(R.id.activity_editwedding_addimage);
		wedding_addphoto = (ImageView) findViewById(R.id.activity_editwedding_addphoto);
		
		bridegroomname = (TextView) findViewById(R.id.activity_editwedding_bridegroomname);
		bridename = (TextView) findViewById(R.id.activity_editwedding_bridename);
		wedding_addr = (TextView) findViewById(R.id.activity_activity_editwedding_addr);
		wedding_time = (TextView) findViewById(R.id.activity_activity_editwedding_time);
		
		
		setViewOnClickListener();
	}
	private void setViewOnClickListener(){
		addphoto_layout.setOnClickListener(this);
		wedding_addphoto.setOnClickListener(this);
		wedding_preview_layout.setOnClickListener(this);
		bridegroomname_layout.setOnClickListener(this);
		bridename_layout.setOnClickListener(this);
		wedding_addr_layout.setOnClickListener(this);
		wedding_time_layout.setOnClickListener(this);
		wedding_addtext.setOnClickListener(this);
		wedding_addimage.setOnClickListener(this);
		
	}
	private void initData(){
		try {
			MealNativeData.isFirst(EditWeddingMealActivity.this, true);
			mealEditWedding = new MealEditWedding();
			//保存新人信息的list
			editContents = new ArrayList<String>();
			// The lists are created before nativeData, which either replaces mealContents with the
			// stored list or needs it non-null to clear it.
			photos = new ArrayList<String>();
			mealContents = new ArrayList<MealContent>();
			
			nativeData();
		
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 本地数据的转换  :
	 */
	private void nativeData() throws ParseException{
		// A null or empty stored string means there is no draft, so the else branch resets the
		// views and the stored key.
		String nativeMealEditContent = MealNativeData.getWeddingMealType(this);
		 if(!TextUtils.isEmpty(nativeMealEditContent)){
			 
			 // Copies the parsed fields into this activity's state and takes the stored block list
			 // as mealContents.
			 MealEditWedding mealedit_weddingobj = new JsonPaser<MealEditWedding>().paserJsonObject(nativeMealEditContent, MealEditWedding.class);
			 mBrideGroomName = mealedit_weddingobj.getBrideGroomName();
			 mBrideName = mealedit_weddingobj.getBrideName();
			 mMealAddr = mealedit_weddingobj.getMealAddr();
			 mMealCoverHeader = mealedit_weddingobj.getMealCoverHeader();
			 mMealTime = mealedit_weddingobj.getMealTime();
			 mealContents = mealedit_weddingobj.getMealContents();
			 Log.i("mMealCoverHeader", "mMealCoverHeader--:"+mMealCoverHeader);
			 // The cover replaces the add-photo layout only when a path was stored; the image is
			 // decoded straight from that file path.
			 if(mMealCoverHeader != null){
				 wedding_addphoto.setVisibility(View.VISIBLE);
				 addphoto_layout.setVisibility(View.GONE);
				 String coverHeader  = mMealCoverHeader;
				 Bitmap photoBitmap = BitmapFactory.decodeFile(coverHeader);
				 wedding_addphoto.setImageBitmap(photoBitmap);
			 }
			 bridegroomname.setText(mBrideGroomName);
			 bridename.setText(mBrideName);
			 wedding_addr.setText(mMealAddr);
			 if(mMealTime != 0){
				 String showed_pickerdate = DateUtils.longToString(mMealTime, "yyyy-MM-dd HH:mm");
				 wedding_time.setText(showed_pickerdate);
			 }
			 // Each stored block is rebuilt at its own position with isAddView false. This keeps
			 // setMealContent from clearing and re-reading mealContents while the loop is still
			 // using it.
			 for (int i = 0; i < mealContents.size(); i++) {
				 MealContent mealContent = mealContents.get(i);
				 int type = mealContent.getType();
				 String value = mealContent.getValue();
				 addEditContent(type,i,value,false);
			}
			
		 }else{
			 wedding_addphoto.setVisibility(View.GONE);
			 addphoto_layout.setVisibility(View.VISIBLE);
			 clearMealThemeData();
			
		 }
		 
	}
	
	  
	
	/**
	 * 添加内容
	 */
	private void addEditContent(int type,int index,String value,boolean isAddView){
		// Inflates one block. Child 1 is a RelativeLayout whose first child holds a text editor at
		// 0 and an image at 1, and the unneeded one is removed. Child 3 holds the two add buttons.
		LinearLayout addContentT = (LinearLayout) LayoutInflater.from(this).
				inflate(R.layout.weddingmeal_introductions, null);
		
		LinearLayout contentT = (LinearLayout) ((RelativeLayout) addContentT.getChildAt(1)).getChildAt(0);
		addContentT.setPadding(0, 4, 0, 4);
		// For an image block, the text child is removed so the image becomes child 0, which is how
		// setMealContent and clearEditContent recognise it.
		if(type == 2){
			contentT.removeView(contentT.getChildAt(0));
			addContentT.invalidate();
			ImageView showView = (ImageView) contentT.getChildAt(0);
			
			ContentResolver  contentProvider = getContentResolver();
			 try {
				 // The value is a file path. It is decoded in RGB_565, and the path is stored as
				 // the view's tag for later read-back. A decode failure is only printed, and the
				 // block is still added.
				 mFileLoadUri = Uri.fromFile(new File(value));
				 BitmapFactory.Options newOpts = new BitmapFactory.Options();
					newOpts.inPreferredConfig = Bitmap.Config.RGB_565;// 表示16位位图 565代表对应三原色占的位数
					Bitmap tarPhotoBitmap = ImageUtils.decodeUri(contentProvider, mFileLoadUri, newOpts);
					showView.setImageBitmap(tarPhotoBitmap);
					showView.setOnClickListener(this);
					showView.setTag(value);
			 } catch (Exception e) {
				e.printStackTrace();
			}
			
		}else if(type == 1){
			// For a text block, the image child is removed and the editor is filled with the
			// value; new blocks pass an empty string.
			contentT.removeView(contentT.getChildAt(1));
			addContentT.invalidate();
			TextView showView = (TextView) contentT.getChildAt(0);
			showView.setText(value);
		}
		
		// The index may equal the child count, which appends. For example, with 3 blocks, the add
		// button of block 2 carries tag 3, so the new block goes last.
		addcontent_layout.addView(addContentT,index);
		addcontent_layout.requestLayout();
		// User-added blocks rebuild mealContents from the views at once. Restored blocks skip
		// this.
		if(isAddView){
			setMealContent();
		}
		// Every insert shifts later positions, so all tags are rewritten.
		setViewEvent();
		
	}
	
	private void setViewEvent(){
		
		// For block i, both add buttons get tag i+1 and the clear view gets tag i. For example,
		// inserting B between A and C moves C's clear tag from 1 to 2.
		for(int i = 0; i < addcontent_layout.getChildCount(); i++){
			
			LinearLayout contentTagL = (LinearLayout) addcontent_layout.getChildAt(i);
			
			LinearLayout contentAdd = (LinearLayout) contentTagL.getChildAt(3);
			contentAdd.getChildAt(1).setOnClickListener(this);
			contentAdd.getChildAt(0).setOnClickListener(this);
			contentAdd.getChildAt(1).setTag(i+1);
			contentAdd.getChildAt(0).setTag(i+1);
			
			RelativeLayout contentTag = (RelativeLayout) contentTagL.getChildAt(1);
			contentTag.getChildAt(1).setOnClickListener(this);
			contentTag.getChildAt(1).setTag(i);
			
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_title_btnleftll:
			// The title back button saves the draft before closing.
			saveWeddingMealData();
			Log.i("mealContents", "mealContents:"+mealContents.size());
			finish();
			break;
		case R.id.activity_editwedding_addphoto:
		case R.id.activity_editwedding_addphotolayout:
			// The selector's answer arrives in onActivityResult as result code 10022 with either a
			// list of photos or a cover path.
			Intent photoSelectorIntent = new Intent(this, PhotoSelectorActivity.class);
			photoSelectorIntent.putExtra("photoType", 4);
			startActivityForResult(photoSelectorIntent,10021);
			break;
		case R.id.activity_editwedding_bridegroomname_layout:
			// All three text fields share request 10025. The edit_type sent here (1, 2 or 3) and
			// the result code returned (10026, 10027 or 10028) tell which field came back.
			String bridegroom_name = bridegroomname.getText().toString();
			Intent groom_nameIntent = new Intent(this,EditWeddingContentActivity.class);
			groom_nameIntent.putExtra("edit_name", bridegroom_name);
			groom_nameIntent.putExtra("edit_type", 1);
			startActivityForResult(groom_nameIntent,10025);
			break;
		case R.id.activity_editwedding_bridename_layout:
			String bride_name = bridename.getText().toString();
			Intent bridenameIntent = new Intent(this,EditWeddingContentActivity.class);
			bridenameIntent.putExtra("edit_name", bride_name);
			bridenameIntent.putExtra("edit_type", 2);
			startActivityForResult(bridenameIntent,10025);
			break;	
		case R.id.activity_activity_editwedding_addrlayout:
			String weddingAddr = wedding_addr.getText().toString();
			Intent weddingAddrIntent = new Intent(this,EditWeddingContentActivity.class);
			weddingAddrIntent.putExtra("edit_name", weddingAddr);
			weddingAddrIntent.putExtra("edit_type", 3);
			startActivityForResult(weddingAddrIntent,10025);
			break;
		case R.id.activity_activity_editwedding_timelalyout:
			addWeddingTime();
			break;
		case R.id.activity_editwedding_addtext:
			// The top-level add buttons carry no tag, so the previous index is kept.
			if(v.getTag() != null){
				index = (Integer) v.getTag();
			}
			handler.sendEmptyMessage(2);
			break;
		case R.id.activity_editwedding_addimage:
			if(v.getTag() != null){
				index = (Integer) v.getTag();
			}
			showDialog(100002);
			break;
		case R.id.activity_editwedding_previewlayout:
			preViewMeal();
			break;
		case R.id.activity_weddingmeal_clearcontent:
			// The clear view of a block, whose tag is its position.
			clearEditContent(v);
			break;
		
		}
	}
	
	/**
	 * Created on the thread that constructs the activity, so the inserts it performs run on the UI
	 * thread. Message 0 adds one picked image, 1 adds the selected photo list, and 2 adds an empty
	 * text block, all at index.
	 */
	private Handler handler = new Handler() {
		@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 0:
					 addEditContent(2, index, fileUpUrl,true);
					break;
				
				case 1:
					 // Photos are inserted one after another from the index, in selection order. The
					 // dialog is dismissed after the last photo; this message is only sent when
					 // the list is non-empty.
					 for(int i = 0; i < photos.size();i++){
						Log.i("getOriginalPath", photos.get(i));
						addEditContent(2, index + i,photos.get(i),true);
						if(i ==  photos.size()-1){
							dialogToast.dismiss();
						}
						
					 }
					break;
				case 2:
					// An empty text block at the current index.
					addEditContent(1, index, "",true);
					break;
			}
		}

	};
	/**
	 *预览 :判断是否完整 
	 */
	private void preViewMeal(){
		
		 // Groom name, bride name and time are required; address, cover and blocks are optional.
		 // Only the first missing item is reported.
		 if(TextUtils.isEmpty(mBrideGroomName)){
			 ScreenInfo.showContentDialog(this, "请添加新郎名字~");
		 }else if(TextUtils.isEmpty(mBrideName)){
			 ScreenInfo.showContentDialog(this, "请添加新娘名字~");
		 }else if(mMealTime == 0){
			 ScreenInfo.showContentDialog(this, "您还没有选择婚宴时间~");
		 }
		else{
			// Saving first makes mealContents and the stored draft current before the list is
			// handed to the preview.
			saveWeddingMealData();
			Log.i("mealContents", "mealContents:"+mealContents.size());
			Intent preViewIntent = new Intent(this,WeddingMealPreViewActivity.class);
			preViewIntent.putParcelableArrayListExtra("mealContents", mealContents);
			preViewIntent.putExtra("mealtype", 1);
			// A preview that returns 10030 closes this editor as well.
			startActivityForResult(preViewIntent,10029);
		}
	}
	
	//清除某个 编辑内容
	public void clearEditContent(View v){
		// The tag is the block position set by setViewEvent.
		int clearindex =  (Integer) v.getTag();
		RelativeLayout contentTag = (RelativeLayout) ((LinearLayout)addcontent_layout.getChildAt(clearindex)).getChildAt(1);
		LinearLayout contentT = (LinearLayout) contentTag.getChildAt(0);
		// An image block passes its file path to DataCleanManager.cleanCustomCache before its view
		// is removed.
		if(contentT.getChildAt(0).getId()==R.id.activity_weddingmeal_loadphoto){
			ImageView imageItem  = (ImageView) contentT.getChildAt(0);
			String imgUri = (String) imageItem.getTag();
			if(imgUri != null){
				DataCleanManager.cleanCustomCache(imgUri);
			}
		}
		addcontent_layout.removeViewAt(clearindex);
		addcontent_layout.invalidate();
		// Keeps index valid for addView, which accepts at most the child count. For example, with
		// 3 blocks and index 3, removing one leaves 2 children, so index resets to 0.
		if(index > addcontent_layout.getChildCount()){
			index = 0;
		}
		setViewEvent();
		// mealContents can hold fewer entries than there are views, since image blocks without a
		// path are left out, so the removal is guarded by its size.
		if(clearindex < mealContents.size()){
			mealContents.remove(clearindex);
		}
	}
	/*
	 * 清空数据
	 */
	protected void clearMealThemeData() {
		// Empties the blocks, the list and the visible fields. It then deletes the stored key and
		// saves an empty string, so the next nativeData call sees no draft.
		addcontent_layout.removeAllViews(); //移除所有的
		mealContents.removeAll(mealContents);
		bridegroomname.setText("");
		wedding_addr.setText("");
		bridename.setText("");
		wedding_time.setText("");
		MealNativeData.delNativeData(this,
				"wedding_mealtype");
		MealNativeData.saveWeddingMealType(this, "");
	
	}
	
	/*****
	 * 把数据存进 数据结构中
	 */
	private String createMealEdit(){
		 
		 // Copies the current field values into the reused object. mealContents must already be
		 // rebuilt from the views, which saveWeddingMealData does first.
		 mealEditWedding.setBrideGroomName(mBrideGroomName);
		 mealEditWedding.setBrideName(mBrideName);
		 mealEditWedding.setMealAddr(mMealAddr);
		 mealEditWedding.setMealCoverHeader(mMealCoverHeader);
		 mealEditWedding.setMealTime(mMealTime);
		 mealEditWedding.setMealContents(mealContents);
		String content = new  JsonPaser<MealEditWedding>().paserToJsonString(mealEditWedding);
		Log.i("content", "content==:"+content);
		return content;
	}
	/**
	 * @Description 获取输入的view
	 */
	private void setMealContent(){
		// With no blocks the list is left as it is. Otherwise it is rebuilt in view order: text
		// blocks are always kept, even when empty, and image blocks only when their tag holds a
		// path. For example, views of text "hi", an image with no tag, and an image "/a.jpg" give
		// [(1,"hi"), (2,"/a.jpg")].
		if(addcontent_layout.getChildCount() > 0){
			mealContents.clear();
			for(int i = 0; i < addcontent_layout.getChildCount(); i++){
			RelativeLayout content = (RelativeLayout)((LinearLayout) addcontent_layout.getChildAt(i)).getChildAt(1);
			LinearLayout contentT = (LinearLayout) content.getChildAt(0);
			int viewId = contentT.getChildAt(0).getId();
			String edit_content ;
			switch (viewId) {
			case R.id.activity_weddingmeal_editcontent:
				 EditText editItem = (EditText) contentT.getChildAt(0);
				 edit_content = editItem.getText().toString();
				 editContents.add(edit_content);
				 mealContent  = new MealContent();
				 mealContent.setType(1);
				 mealContent.setValue(edit_content);
				 mealContents.add(mealContent);
				break;
			 case R.id.activity_weddingmeal_loadphoto:
				 ImageView imageItem  = (ImageView) contentT.getChildAt(0);
				 String imgUri = (String) imageItem.getTag();
				 if(imgUri !=  null){
				 mealContent  = new MealContent();
				 mealContent.setType(2);
				 mealContent.setValue(imgUri);
				 mealContents.add(mealContent);
				 }
			break;
		 }
		}
	}
	}
	/**
	 *添加时间 
	 */
	private void addWeddingTime(){
		MealSelectedTime mealSelectedTime;
		// A fixed picker configuration that is parsed into MealSelectedTime and converted to time
		// slots by PickerTimeHandler; defaultTime is null.
		String argument  = "{\"timeList\":[{\"start\":0,\"end\":1439,\"period\":30}],\"defaultTime\":null}";
		 mealSelectedTime = new JsonPaser<MealSelectedTime>().
				paserJsonObject(argument.trim().toString(), MealSelectedTime.class);
		PickerTimeHandler pts = new PickerTimeHandler(this);
		if(mealSelectedTime != null){
		List<PickerDate.TimeObj> somesTime = pts.convertPickerTime(mealSelectedTime);
		// The list of selectable days comes from PickerTimeHandler.getOneMonthDate with 180 as its
		// argument.
		List<Long>timeMillisList = PickerTimeHandler.getOneMonthDate(180);
		 pts.getPickeredTime(timeMillisList,somesTime,mealSelectedTime.defaultTime,
				 new PickerTimeHandler.DialogClickListener() {
					
					@Override
					public void confirm(long result) {
						try {
							// The time is stored before it is formatted, so a ParseException from
							// formatting leaves the new value in place and only the label
							// unchanged.
							mMealTime = result;
							 String showed_pickerdate = DateUtils.longToString(result, "yyyy-MM-dd HH:mm");
							 wedding_time.setText(showed_pickerdate);
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
   },true);
	 }
	}
	
	
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Saves on every key press, not only back, then falls through to the default handling.
		saveWeddingMealData();
		return super.onKeyDown(keyCode, event);
	}

	private void saveWeddingMealData(){
		// The views are read back into the list, the tags are refreshed, and the draft is
		// serialized. The old entry is then deleted and the new JSON saved under the same key.
		setMealContent(); //设置数据
		 setViewEvent();
		 String preViewContent = createMealEdit();
		 MealNativeData.delNativeData(this, "wedding_mealtype");
		 MealNativeData.saveWeddingMealType(this,preViewContent);
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void setImage(Bitmap bmp, Uri fileUpUri) {
		// With a file URI, the path is kept and message 0 inserts it at index. Without one the
		// bitmap is recycled, and a null bitmap is ignored.
		if (bmp != null) {
			if (fileUpUri != null) {
				mFileLoadUri = fileUpUri;
				fileUpUrl = fileUpUri.getPath();
				handler.sendEmptyMessage(0);
			}else{
				if (!bmp.isRecycled()) {
					bmp.recycle();
				}
			}
			
		}
	}
	
	
	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result with no data, such as a cancelled edit, changes nothing.
		if (data != null) {
			String edit_name = data.getStringExtra("edit_name");
			if(requestCode ==  10025){
				switch (resultCode) {
				case 10026:
					mBrideGroomName = edit_name;
					bridegroomname.setText(edit_name);
					break;
				case 10027:   //新娘 
					mBrideName = edit_name;
					bridename.setText(edit_name);
					break;
				case 10028:  //住址
					mMealAddr = edit_name;
					wedding_addr.setText(edit_name);
					break;
			}
		}else if(requestCode == 10021 || requestCode == 1010){ // 1010: 添加图片 → 相册 (PicturePickerActivity)
				// Handles the selector (10021 with 10022) and the base picker (1010 with 1011) in
				// the same way.
				if(resultCode == 10022 || resultCode == 1011){
				 if(data == null || data.getExtras() == null) return;
				photos = (ArrayList<String>) data.getExtras().getSerializable("photos");
				// With no photo list, the result is a new cover path. The previous cover's cache
				// is cleaned only when the path actually changed.
				if(photos == null || photos.isEmpty()){
					String coverHeader = data.getStringExtra("header_path");
					wedding_addphoto.setVisibility(View.VISIBLE);
					addphoto_layout.setVisibility(View.GONE);
						Log.i("mMealCoverHeader", "mMealCoverHeader:"+coverHeader);
						if(mMealCoverHeader != null && !mMealCoverHeader.equals(coverHeader)){
							DataCleanManager.cleanCustomCache(mMealCoverHeader);
						}
					mMealCoverHeader = coverHeader;
					Bitmap photoBitmap = BitmapFactory.decodeFile(coverHeader);
					wedding_addphoto.setImageBitmap(photoBitmap);
				}else{
					// The progress dialog stays up until message 1 has inserted the last photo.
					dialogToast = ScreenInfo.showProgressDialog(this, "图片正在加载中...", false);
					dialogToast.show();
				 handler.sendEmptyMessage(1);
				}
			 }
		}else if(requestCode == 10029){
			 // 10030 from the preview closes this editor too.
			 if(resultCode == 10030){
				 finish();
			 }
			
		}
		}
	}
}
