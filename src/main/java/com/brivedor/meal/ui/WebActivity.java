/*
 * Shows the intent's data URI in a WebView with JavaScript and zoom enabled, and keeps every link
 * inside that WebView. The title comes from the "title" extra or a default, and page progress
 * updates then replace it with the page's own title while showing or hiding the progress view.
 */
package com.brivedor.meal.ui;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.brivedor.meal.R;

public class WebActivity extends RootActivity {
	public static final String EXTRA_DATA = "com.brivedor.DATA";
	public static final String TYPE = "com.brivedor.type";
	public static final String EXTRA_TITLE = "com.brivedor.title";
	public static final int TYPE_GOODS_ORDER = 0x01;// 商品订单
	public static final int TYPE_GOODS_SEARCH = 0x02;// 商品搜索
	private WebView mWebView;
	private View mProgressView;
	private TextView mProgressTv;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initBackBtn();
		Uri uri = getIntent().getData();
		String title=getIntent().getStringExtra("title");
		// A missing or empty "title" extra falls back to "微博主页", the title used for the Weibo page
		// opened from the profile screen.
		if(TextUtils.isEmpty(title))
		{
			title="微博主页";
		}
		setTitle(title);
		// The intent must carry a data URI.
		mWebView.loadUrl(uri.toString());
	};
	public void initView(){
		String title = getIntent().getStringExtra("title");
		setTitle(title);
		mProgressView=findViewById(R.id.progressBar);
		mProgressTv=(TextView) findViewById(R.id.progress_tv);
		mWebView = (WebView) findViewById(R.id.web_view);
		mWebView.getSettings().setJavaScriptEnabled(true);
		
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.requestFocus();
		mWebView.setVisibility(View.VISIBLE);
		mWebView.setWebViewClient(new WebViewClient() {
			// Returning true after loading the URL here keeps navigation inside this WebView
			// instead of handing it to another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

		});
		mWebView.setWebChromeClient(new WebChromeClient(){
			public void onProgressChanged(WebView view, int progress) {
				String title=view.getTitle();
				setTitle(title);
				mProgressTv.setText("跳转中");
				// The progress view is shown for any value below 100 and hidden once the page
				// reaches 100.
				int visibility=progress==100?View.GONE:View.VISIBLE;
				mProgressView.setVisibility(visibility);
			}
		});
	}


	@Override
	protected int getContentViewId() {
		return R.layout.web;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The right button is ignored here, and every other click goes to RootActivity.
		case R.id.btn_right:
			break;
		default:
			super.onClick(v);
			break;
		}
	}
}
