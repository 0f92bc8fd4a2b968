/*
 * Static helpers send HTTP requests through a new AsyncHttpClient on each call and pass the
 * results to listener callbacks. Each method stores its listener, and sometimes a Context, in
 * static fields before building a handler. The handler copies those fields at construction, so
 * each response reaches the listener of the call that created it, even after later calls overwrite
 * the statics. A JSON response with status 200 goes to dealData and also updates timeDelay from
 * its "time" field; failures go to failedRequest.
 */
package com.brivedor.yflib.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import com.brivedor.yflib.interfaces.INetImageListener;
import com.brivedor.yflib.interfaces.IResultDataListener;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.AbstractHttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 	异步请求HttpClient
 */
public class YFLibAsynDealUtil {
	/**
	 * Holds the server "time" minus System.currentTimeMillis(), and stays 0 until a 200 response
	 * contains "time". For example, server 1000500 and local 1000000 give 500.
	 */
	public static long timeDelay = 0;
	/**
	 * These static slots are read only by the field initializers of the handlers, so they must be
	 * assigned before a handler is constructed.
	 */
	private static INetImageListener iNetImage;
	private static IResultDataListener iResultData; 
	private static Context mContext;
	
	
	/***
	 * 异步Post请求方法
	 * @param mc
	 * @param url
	 * @param params
	 * @param requstTag
	 * @param resultData
	 * @throws PackageManager.NameNotFoundException
	 */
	public static void byAsyncHttpClientPost(Context mc,String url, RequestParams params,int requstTag, IResultDataListener resultData) throws PackageManager.NameNotFoundException {
		// Sets the context before the handler is built, so that handler can show the network
		// toast. The get and loginBy methods do not set it, so their handlers take whatever
		// context an earlier call left, or null.
		mContext = mc;
		AsyncHttpClient client = new AsyncHttpClient();
		iResultData = resultData;
		// Params are serialized to JSON here only for the log line; the request itself sends the
		// RequestParams as given.
		String paramsJosn = new YFLibJSONPaser<Object>().paserToJsonString(params);
		Log.i("byAsyncHttpClientPost", "paramsJson:"+paramsJosn+" =o= \nurl:"+url);
		client.post(url, params, new MyAsyncHttpResponseHandler(requstTag));
	}
   
	/***
	 * get请求
	 * @param url
	 * @param params
	 * @param requstTag
	 * @param resultData
	 */
	public static void byAsyncHttpClientGet(String url, RequestParams params,int requstTag, IResultDataListener resultData) {
		// Reuses the static context left by the previous Post call, if there was one.
		AsyncHttpClient client = new AsyncHttpClient();
		iResultData = resultData;
		client.get(url, params, new MyAsyncHttpResponseHandler(requstTag));
	}

	/***
	 * 不带Context的Post请求
	 */
	public static void loginByAsyncHttpClientPost(String url, RequestParams params,int requstTag, IResultDataListener resultData) {
		AsyncHttpClient client = new AsyncHttpClient();
		iResultData = resultData;
		client.post(url, params, new MyAsyncHttpResponseHandler(requstTag));
	}

	/***
	 * Post请求，请求体为entity(如JSON)，类型为contentType
	 */
	public static void byAsyncHttpClientPostBody(Context mc,String url,String contentType,HttpEntity entity,int requstTag, IResultDataListener resultData) {
		mContext = mc;
		AsyncHttpClient client = new AsyncHttpClient();
		iResultData = resultData;
		// The content type is written onto the entity only when it is an AbstractHttpEntity; other
		// entities keep their own.
		if (entity instanceof AbstractHttpEntity) {
			((AbstractHttpEntity) entity).setContentType(contentType);
		}
		client.post(mc, url, entity, contentType, new MyAsyncHttpResponseHandler(requstTag));
	}

	@SuppressWarnings("static-access")
	public static void imageByAsyncHttpClient(String url,int requstTag, INetImageListener inetImage) {
		AsyncHttpClient client = new AsyncHttpClient();
		iNetImage = inetImage;
		client.get(url, new ImageAsyncHttpResponseHandler(requstTag));
	}
	

    /**
     * 延迟30毫秒后回调onSuccess
     */
    public   abstract class Asyn extends Thread{
		/**
		 * Sleeps 30 ms on this thread, then calls onSuccess on it. An interruption is printed and
		 * onSuccess still runs.
		 */
		public void run(){
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			onSuccess();
		}
    	public abstract void onSuccess();
	}

	/**
	 * 图片请求回调，将返回的数据解码为Bitmap
	 */
	private static class ImageAsyncHttpResponseHandler extends BinaryHttpResponseHandler {
		int id;
		/**
		 * Initialized at construction from the static field, which fixes the listener for this
		 * request.
		 */
		private INetImageListener iNetImage = YFLibAsynDealUtil.iNetImage; //各请求回调自己的监听

		public ImageAsyncHttpResponseHandler(int id) {
			this.id = id;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,byte[] binaryData) {
			// Success responses with any status other than 200 are ignored and reach no listener.
			if (statusCode == 200) { // success
				// decodeByteArray returns null for bytes it cannot decode, and that null is passed
				// to dealImage.
				Bitmap imageBit = BitmapFactory.decodeByteArray(binaryData, 0,binaryData.length);
				iNetImage.dealImage(id, imageBit);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,byte[] binaryData, Throwable error) {
			// Image failures are only printed; the listener is never told about them.
			error.printStackTrace();
		}
	}

	/**
	 * JSON请求回调，将结果转交给IResultDataListener
	 */
	private static class MyAsyncHttpResponseHandler extends JsonHttpResponseHandler {
		int id;
		/**
		 * Both fields copy the statics as they are at construction, so a later request cannot
		 * redirect this response.
		 */
		private IResultDataListener iResultData = YFLibAsynDealUtil.iResultData; //各请求回调自己的监听
		private Context mContext = YFLibAsynDealUtil.mContext;

		public MyAsyncHttpResponseHandler(int id) {
			this.id = id;
		}
        
		@Override
		public void onFailure( int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			Log.i("Response", 0+"");
			// A status of 0 means no HTTP status was received. Only in that case, and only when a
			// context is held, is a network-failure toast shown.
			if(statusCode == 0 && mContext != null){
				Toast.makeText(mContext, "数据请求失败，请查看网络是否正常...", Toast.LENGTH_SHORT).show();
			}
			// The listener hears about the failure before the superclass handler runs and the
			// stack trace is printed.
			iResultData.failedRequest(id, statusCode);
			super.onFailure(statusCode, headers, throwable, errorResponse);
			throwable.printStackTrace();
		}

		// 回复不是JSON时(如错误页面)同样交给failedRequest
		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			// Responses that arrive as text rather than JSON also reach failedRequest, but without
			// a toast or logging.
			iResultData.failedRequest(id, statusCode);
		}
		
		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject responseBody){
			super.onSuccess(statusCode, headers, responseBody);
			// Only status 200 is passed to dealData; other success codes are dropped without
			// notice.
			if (statusCode == 200) {
				Log.i("Response", 1+"");
				iResultData.dealData(id, responseBody);
				
				//本地时区和服务器时间同步差值
				try {
					// getLong throws JSONException when "time" is missing or not numeric.
					// timeDelay then keeps its old value, and dealData has already run.
					long requestServerTime = responseBody.getLong("time");
					long currentLocalTime = System.currentTimeMillis();
					timeDelay = requestServerTime - currentLocalTime;
				} catch (JSONException e) {
					e.printStackTrace();
				} 

			}
			
		}

	}
	
}
