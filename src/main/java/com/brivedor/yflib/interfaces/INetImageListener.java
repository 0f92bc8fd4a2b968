/*
 * Callback that receives a decoded network image along with the id of the request that asked for
 * it.
 */
package com.brivedor.yflib.interfaces;

import android.graphics.Bitmap;

/** 
 * 	网络图片请求回调
 */
public interface INetImageListener {
	public  void dealImage(int id,Bitmap imageBitmap);
}
