/*
 * A dialog that lets the user pick an installed map app to navigate to the destination `loc_end`.
 * The constructor asks `MapNavigateHandler` for map apps and keeps at most three. It builds the
 * icon grid only when at least one app is found. `show()` either displays that grid at 85% of the
 * screen width or, with no apps, skips the dialog and opens the URL from
 * `MapNavigateHandler.getWebUrl_Baidu` in a browser. Tapping an icon routes by package name to a
 * `MapNavigateHandler` start method and then dismisses. `setPoiName` and `setAppName` write static
 * fields on `MapNavigateHandler`, so they affect every later caller of that class.
 */
package com.brivedor.meal.manager.handle;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivedor.meal.R;
import com.brivedor.meal.bean.AppInfo;
import com.brivedor.meal.bean.LocationBean;

import java.util.LinkedList;
import java.util.List;

/**
 * 此类管理地图应用
 */
public class AddressNavigateHandler extends Dialog {
	
	/**
	 * Destination handed to every `MapNavigateHandler` launch or URL call made by this dialog.
	 */
	private LocationBean loc_end;
	/**
	 * Null or empty means no map app was found; `show()` then takes the browser path instead of
	 * displaying the dialog.
	 */
	private List<AppInfo> apps;
	
	private TextView title;
	private TextView negativeButton;
	private TextView positiveButton;
	private EditText editText;
	private LinearLayout lay_apps;
	
	private String msg = "选择您需要打开的应用";
	
	private String msg_default = "您的手机中没有安装地图导航工具，我们将打开浏览器进行web导航，我们建议您下载百度或高德地图进行导航";
	
	private String positiveStr="继续导航";
	
	private String negativeStr="取消";

	private Context context;
	
	View mView;


	public AddressNavigateHandler(Context context,LocationBean loc_end) {
		super(context, R.style.DialogStyle);
		this.context = context;
		this.loc_end = loc_end;
		// `initApps` must run first because `setMsgDialog` reads `apps` to decide whether to build
		// any view.
		initApps();
		setMsgDialog();
	}
	private void initApps(){
		apps = MapNavigateHandler.getMapApps(context); //获取可用应用
		// Caps the list at three entries, so five found apps become the first three; `subList`
		// returns a view backed by the original list.
		if(apps != null && apps.size() > 3){
			apps = apps.subList(0, 3);
		}
	}
	private void setMsgDialog() {
		// With no apps, no content view is set at all; this is harmless because `show()` never
		// calls `super.show()` in that case.
		if(apps == null || apps.size() == 0){
			return;
			
		}
		
		mView = LayoutInflater.from(getContext()).inflate(
				R.layout.dialog_native, null);
		this.title = (TextView) mView.findViewById(R.id.title);
		this.negativeButton = (TextView) mView.findViewById(R.id.negativeButton);
		if (this.title != null) {
			this.title.setText(msg);
		}
		if(this.negativeButton != null){
			this.negativeButton.setText(negativeStr);
		}
		if(this.negativeButton != null){
			this.negativeButton.setOnClickListener(deflistener);
		}
		
		// Buffers the icons for the current row; the row is flushed when it holds three or when
		// the last app is reached.
		LinkedList<TextView> views = new LinkedList<TextView>();
		
		lay_apps = (LinearLayout)mView.findViewById(R.id.lay_apps);
		lay_apps.setOrientation(LinearLayout.VERTICAL);
		for(int i=0;i<apps.size();i++){
			AppInfo app = apps.get(i);
			LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			para.setMargins(15, 0, 15, 0);
			para.gravity = Gravity.CENTER;
			TextView textView = new TextView(context);
			textView.setCompoundDrawablesWithIntrinsicBounds(null, app.getAppIcon(), null, null);
			textView.setText(app.getAppName());
			textView.setTextAppearance(context, R.style.text_small_dark);
			textView.setLayoutParams(para);
			textView.setGravity(android.view.Gravity.CENTER_HORIZONTAL);
			textView.setSingleLine(true);
			textView.setEllipsize(TextUtils.TruncateAt.END);
			textView.setMaxEms(6);
			// The package name stored as the tag is what `applistener` reads back to choose which
			// app to launch.
			textView.setTag(app.getPackageName());
			textView.setOnClickListener(applistener);
			views.add(textView);
			// Example: two apps give `i == 1` as the last index, so both icons go into one centred
			// row; the three-app cap means there is only ever one row.
			if(views.size()==3 || i==apps.size()-1){
				LinearLayout.LayoutParams para_lay = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				para_lay.setMargins(0, 30, 0, 0);
				para_lay.gravity = Gravity.CENTER;
				LinearLayout row = new LinearLayout(context);
				row.setOrientation(LinearLayout.HORIZONTAL);
				row.setGravity(Gravity.CENTER_HORIZONTAL);
				row.setLayoutParams(para_lay);
				for(TextView view:views){
					row.addView(view);
				}
				lay_apps.addView(row);
				views.clear();
			}
		}

		// `super` is needed because this class overrides every public `setContentView` with an
		// empty body.
		super.setContentView(mView);
	}
	
	private View.OnClickListener deflistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dismiss();
		}
	};
	
	/**
	 * 本地地图导航响应事件
	 */
	private View.OnClickListener applistener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Reads the package name set as the tag when the icons were built.
			String pak = (String)v.getTag();
			
			// The first two recognised packages each launch their own `MapNavigateHandler` start
			// method; the third package and any other tag launch nothing.
			if("com.baidu.BaiduMap".equals(pak)){
				//跳转到百度地图
				MapNavigateHandler.startNative_Baidu(context, loc_end);
			}else if("com.autonavi.minimap".equals(pak)){
				//跳转到高德地图
				MapNavigateHandler.startNative_Gaode(context, loc_end);
			}else if("com.tencent.map".equals(pak)){
				//腾讯地图不做处理
			}
			// Dismisses after every tap, including taps that started no app.
			dismiss();
		}
	};
	
	/**
	 * 网页地图导航响应事件
	 */
	private View.OnClickListener weblistener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String url = MapNavigateHandler.getWebUrl_Baidu(loc_end);
			
			//用浏览器打开网页
			Intent it = new Intent(Intent.ACTION_VIEW);  
			it.setData(Uri.parse(url));  
			context.startActivity(it);   
			dismiss();
		}
	};
	
	
	@Override
	public void show(){
		// Width is applied after `super.show()` so that it changes the attributes of the window
		// now on screen; example: a 1080 px wide screen gives a dialog 918 px wide.
		if(apps != null && apps.size() != 0){
			super.show();
			Window dialogWindow = getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			
			DisplayMetrics dm = new DisplayMetrics();
			WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(dm);
			int screenWidth = dm.widthPixels;
			lp.width = (int) (screenWidth * 0.85);
			dialogWindow.setAttributes(lp);
		}else{
			//调用浏览器导航
			String url = MapNavigateHandler.getWebUrl_Baidu(loc_end);
			
			//用浏览器打开网页
			Intent it = new Intent(Intent.ACTION_VIEW);  
			// Browser fallback: an `ACTION_VIEW` intent lets the system pick an app for the
			// navigation URL.
			it.setData(Uri.parse(url));  
			context.startActivity(it);   
			dismiss();
		}

	}

	public View getEditText() {
		return this.editText;
	}

	/**
	 * The public content setters do nothing, so callers cannot replace the layout built in
	 * `setMsgDialog`.
	 */
	@Override
	public void setContentView(View view) {
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
	}

	@Override
	public void setContentView(int layoutResID) {
	}

	public void setOnNegativeListener(
			View.OnClickListener onNegativeClickListener) {
		this.negativeButton.setOnClickListener(onNegativeClickListener);
	}

	public void setPoiName(String poiName) {
		// Writes a static field, so the value is shared by every instance and stays set after this
		// dialog is gone.
		MapNavigateHandler.poiName=poiName;
	}
	
	public void setAppName(String appName) {
		MapNavigateHandler.appName=appName;
	}
	
}
