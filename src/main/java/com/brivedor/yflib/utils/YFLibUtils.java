/*
 * Shared constants and small static helpers. They check a phone number against a pattern, save and
 * read a URL host in the multi-process "urlHost" preferences, and copy and paste plain text
 * through the system clipboard.
 */
package com.brivedor.yflib.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 
 * 	工具封装
 */
public class YFLibUtils {
	
	/**
	 * These constants are request and result codes that pair up screens: a caller sends the
	 * REQUEST value and checks the RECODE value it gets back.
	 */
	public static final int REQUEST_CALL_CROP_IMAGE = 100011;
	public static final int RECODE_CALL_CROP_IMAGE = 100014;
	
	public static final int REQUEST_CALL_SELECOTRPHOTO = 100013;
	public static final int RECODE_CALL_SELECOTRPHOTO = 100012;
	
	public static final int REQUEST_CALL_SELECTORADDR = 100015;
	public static final int RECODE_CALL_SELECTORADDR = 100016;
	

	/**
	 * Matches one or more ASCII letters or digits and nothing else, so an empty string or any
	 * symbol fails.
	 */
	public final static String passWordFormat = "^([A-Za-z]|[0-9])+$";
	
	/**
	 * Parsed once when the class loads.
	 */
	public static final int TITLE_COLOR = Color.parseColor("#693d2e"); //标题颜色值
    
	
	
	/**
	 * Accepts exactly 11 digits beginning with 13, 14, 15, 17 or 18. For example, "13812345678"
	 * matches and "16012345678" does not. The pattern is compiled again on every call.
	 */
	public static boolean isPhoneNum(String phoneNum){
    	Pattern p = Pattern
                .compile("^((13[0-9])|(15[0-9])|(14[0-9])|(18[0-9])|(17[0-9]))\\d{8}$");
	        Matcher m = p.matcher(phoneNum);
	        return m.matches();
    }
	
	
	/**
	 * Both keys are written in one commit, which runs synchronously and replaces any earlier
	 * values.
	 */
	public static void saveUrlHost(Context context,String urlHost,String upPicUrl){
		SharedPreferences preferences = context.getSharedPreferences("urlHost", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("urlHost", urlHost);
		editor.putString("upPicUrl", upPicUrl);
		editor.commit();
	}
	/**
	 * Returns "" when no host has been saved yet.
	 */
	public static String getUrlHost(Context context){
		SharedPreferences preferences = context.getSharedPreferences("urlHost", Context.MODE_MULTI_PROCESS);
		return preferences.getString("urlHost", "");
	}
	
	public static void copy(String content,Context context){
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText(null, content);
		clipboard.setPrimaryClip(clip);
	}
	
	//获得剪切板的内容   

	   public static String paste(Context context) {
		  ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		   // An empty clipboard returns "", and any other content is trimmed of surrounding
		   // whitespace.
		   CharSequence text = cmb.getText();
		   // 剪切板为空时返回空字符串
		   return text == null ? "" : text.toString().trim();
	   }
	   
}
