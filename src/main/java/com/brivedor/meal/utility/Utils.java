package com.brivedor.meal.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.text.TextUtils;

import com.brivedor.meal.bean.LocationBean;
import com.brivedor.meal.event.ObtainLocationEvent;
import com.brivedor.meal.ui.TabSelfActivity_kakao;
import com.brivedor.meal.utils.FileUtil;
import com.brivedor.meal.utils.MD5;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 旧版界面用的工具: 账号信息读取新版登录的账号 (utils.Utils), 其余状态存在 SharedPreferences "meal_older" 中
 */
public class Utils {

	/** 旧版状态的 SharedPreferences 文件名 */
	public static final String PREFS = "meal_older";

	/** 个人主页接口, enterUserView 以它作为 TabSelfActivity_kakao 的 data */
	public static final String URL_USER = "http://api.meal.example/index.php/User";

	/** 图片地址不带主机时加上的主机 */
	public static final String IMG_HOST = "http://api.example/";

	private static final String[] MY_NAME_KEYS = { "my_name", "my_company", "my_position" };
	private static final String[] PERSON_KEYS = { "person_name", "person_img", "person_id", "person_flag" };
	private static final String[] INVATE_OBJ_KEYS = { "invate_obj_title", "invate_obj_time", "invate_obj_choose" };

	private static boolean showtoComplete;

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static String getString(Context context, String key) {
		return prefs(context).getString(key, "");
	}

	private static void putString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	// keys[i] 存 values[i]
	private static void putStrings(Context context, String[] keys, String... values) {
		SharedPreferences.Editor editor = prefs(context).edit();
		for (int i = 0; i < keys.length; i++) {
			editor.putString(keys[i], values[i]);
		}
		editor.commit();
	}

	private static String[] getStrings(Context context, String[] keys) {
		String[] values = new String[keys.length];
		for (int i = 0; i < keys.length; i++) {
			values[i] = getString(context, keys[i]);
		}
		return values;
	}

	private static void putBoolean(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}

	// ---------------- 账号 (新版登录的账号) ----------------

	/** 用户id, 未登录时为 "" */
	public static String getUserId(Context context) {
		long id = com.brivedor.meal.utils.Utils.getUserId(context);
		return id == 0 ? "" : String.valueOf(id);
	}

	public static String getToken(Context context) {
		return com.brivedor.meal.utils.Utils.getToken(context);
	}

	public static String getUserName(Context context) {
		return com.brivedor.meal.utils.Utils.getUserName(context);
	}

	public static String getUserImageUrl(Context context) {
		return com.brivedor.meal.utils.Utils.getUserHeader(context);
	}

	public static boolean isLogin(Context context) {
		return com.brivedor.meal.utils.Utils.isLogin(context);
	}

	/** 没有自己的账号 (公共身份浏览) */
	public static boolean isPublicId(Context context) {
		return TextUtils.isEmpty(getUserId(context));
	}

	/** 性别 2 为女 */
	public static boolean isGirl(Context context) {
		return com.brivedor.meal.utils.Utils.getUserSex(context) == 2;
	}

	/** 当前城市 (新版定位保存的城市) */
	public static String getCity(Context context) {
		return com.brivedor.meal.utils.Utils.getCityName(context);
	}

	/** [0] 纬度, [1] 经度; 还没有定位时为 "" */
	public static String[] getLocationData(Context context) {
		LocationBean bean = ObtainLocationEvent.locationStartBean;
		return bean == null ? new String[] { "", "" }
				: new String[] { String.valueOf(bean.latitude), String.valueOf(bean.longitude) };
	}

	/** 打开uid的个人主页 */
	public static void enterUserView(Context context, String uid) {
		Uri uri = Uri.parse(URL_USER).buildUpon().appendQueryParameter("userid", uid)
				.appendQueryParameter("visitorid", getUserId(context))
				.appendQueryParameter("token", getToken(context)).build();
		Intent intent = new Intent(context, TabSelfActivity_kakao.class);
		intent.setData(uri);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	// ---------------- 资料 ----------------

	public static void savecompleted(Context context, int completed) {
		prefs(context).edit().putInt("completed", completed).commit();
	}

	/** 资料完成度, 10 为完成 */
	public static int getcompleted(Context context) {
		return prefs(context).getInt("completed", 0);
	}

	public static void setShowtoComplete(boolean show) {
		showtoComplete = show;
	}

	/** 首页数据 */
	public static void saveIndex(Context context, String json) {
		putString(context, "index", json);
	}

	public static void clearIndex(Context context) {
		prefs(context).edit().remove("index").commit();
	}

	/** 自己的 姓名/公司/职位 */
	public static void saveMySelfPersonalName(Context context, String name, String company, String position) {
		putStrings(context, MY_NAME_KEYS, name, company, position);
	}

	public static String[] getMySelfPersonalName(Context context) {
		return getStrings(context, MY_NAME_KEYS);
	}

	/** 推送绑定 */
	public static void saveUserBindData(Context context, String userId, String channelId) {
		prefs(context).edit().putString("bind_user", userId).putString("bind_channel", channelId).commit();
	}

	/** 没有绑定时为 null, 否则 [userId, channelId] */
	public static Object getUserBindData(Context context) {
		SharedPreferences sp = prefs(context);
		return sp.contains("bind_user") ? new String[] { sp.getString("bind_user", ""), sp.getString("bind_channel", "") }
				: null;
	}

	public static void saveUserBindState(Context context, String state) {
		putString(context, "bind_state", state);
	}

	public static void saveNoticeTip(Context context, boolean tip) {
		putBoolean(context, "notice_tip", tip);
	}

	public static void setsharetoopen(Context context, boolean open) {
		putBoolean(context, "sharetoopen", open);
	}

	// ---------------- 邀约 ----------------

	/** [0] 来源 (Integer), [1] 饭局标题, [2] 邀约人 */
	public static void saveMealInvateInfo(Context context, int from, String title, String name) {
		prefs(context).edit().putInt("invate_from", from).putString("invate_title", title)
				.putString("invate_name", name).commit();
	}

	public static Object[] getMealInvateInfo(Context context) {
		return new Object[] { prefs(context).getInt("invate_from", 0), getString(context, "invate_title"),
				getString(context, "invate_name") };
	}

	/** 进入的个人页: [0] uid, [1] 来源 */
	public static void saveEnterPersonInfoData(Context context, String uid, String from) {
		prefs(context).edit().putString("enter_uid", uid).putString("enter_from", from).commit();
	}

	public static Object[] getEnterPersonInfoData(Context context) {
		return new Object[] { getString(context, "enter_uid"), getString(context, "enter_from") };
	}

	/** 邀约对象: [0] 名字, [1] 头像, [2] uid, [3] 标记 */
	public static void savePersonalName(Context context, String name, String img, String id, String flag) {
		putStrings(context, PERSON_KEYS, name, img, id, flag);
	}

	public static String[] getPersonalName(Context context) {
		return getStrings(context, PERSON_KEYS);
	}

	public static void setMealSendState(Context context, boolean state) {
		putBoolean(context, "meal_send", state);
	}

	public static boolean isMealSendState(Context context) {
		return prefs(context).getBoolean("meal_send", false);
	}

	public static void saveMealInvateAgreeId(Context context, String id) {
		putString(context, "invate_agree", id);
	}

	public static String getMealInvateAgreeId(Context context) {
		return getString(context, "invate_agree");
	}

	/** 收到的邀约: [0] 标题, [1] 时间, [2] 选择 */
	public static void saveMealInvateObjData(Context context, String title, String time, String choose) {
		putStrings(context, INVATE_OBJ_KEYS, title, time, choose);
	}

	public static String[] getMealInvateObjData(Context context) {
		return getStrings(context, INVATE_OBJ_KEYS);
	}

	// ---------------- 发起饭局 ----------------

	public static String getMealTime(Context context) {
		return getString(context, "meal_time");
	}

	public static String getMealMudi(Context context) {
		return getString(context, "meal_mudi");
	}

	public static String getMealType(Context context) {
		return getString(context, "meal_type");
	}

	public static String getMealInvite(Context context) {
		return getString(context, "meal_invite");
	}

	public static void clearMealInfo(Context context) {
		prefs(context).edit().remove("meal_time").remove("meal_mudi").remove("meal_type").remove("meal_invite")
				.commit();
	}

	/** 饭局志向 (JSON数组) */
	public static void savePurpose(Context context, String jsonArray) {
		putString(context, "purpose", jsonArray);
	}

	public static String getPurpose(Context context) {
		return getString(context, "purpose");
	}

	/** 是否有空 (没有进行中的饭局) */
	public static void setFree(Context context, boolean free) {
		putBoolean(context, "free", free);
	}

	public static boolean isFreeNoTip(Context context) {
		return prefs(context).getBoolean("free", true);
	}

	public static void saveMealListUpdateState(Context context, boolean update) {
		putBoolean(context, "meal_list_update", update);
	}

	/** 列表已全部加载 */
	public static void setBooleanFlag(Context context, boolean flag) {
		putBoolean(context, "list_end", flag);
	}

	public static boolean isBooleanFlag(Context context) {
		return prefs(context).getBoolean("list_end", false);
	}

	public static void saveSecretaryNearContent(Context context, String content) {
		putString(context, "secretary_near", content);
	}

	public static String getSecretaryNearContent(Context context) {
		return getString(context, "secretary_near");
	}

	// ---------------- 文件, 图片 ----------------

	public static File createTempFile(Context context) throws IOException {
		return FileUtil.createFile(context, "temp");
	}

	/** 32位的图片文件名 */
	public static String getKey32ImageName(Context context) {
		return MD5.getMD5(getUserId(context) + System.nanoTime()) + ".jpg";
	}

	/** imgsrc 转为完整的图片地址 */
	public static String generaImgUrl(String imgsrc) {
		if (imgsrc == null || imgsrc.startsWith("http://") || imgsrc.startsWith("https://")) {
			return imgsrc;
		}
		return IMG_HOST + (imgsrc.startsWith("/") ? imgsrc.substring(1) : imgsrc);
	}

	/** 在当前线程下载图片, 失败时为 null */
	public static Bitmap getUserImage(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
				conn.disconnect();
			}
		} catch (IOException e) {
			return null;
		}
	}

	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		if (needRecycle) {
			bmp.recycle();
		}
		return out.toByteArray();
	}

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		return getRoundedBitmap(bitmap, 12);
	}

	/** 圆角为radius像素的图片 */
	public static Bitmap getRoundedBitmap(Bitmap bitmap, int radius) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	// ---------------- 日期 ----------------

	public static String DateToStr(Date date) {
		return com.brivedor.meal.utils.Utils.DateToStr(date);
	}

	/** "yyyy-MM-dd HH:mm:ss" 转为日期, 格式不对时为 1970 年 */
	public static Date StrToDate(String str) {
		if (str == null) {
			return new Date(0);
		}
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(str);
		} catch (ParseException e) {
			return new Date(0);
		}
	}

	/** 星座, month 从0开始 */
	public static String date2Constellation(int month, int day) {
		int[] firstDays = { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 };
		String[] names = { "摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座",
				"天蝎座", "射手座", "摩羯座" };
		return day < firstDays[month] ? names[month] : names[month + 1];
	}

	/** 生日 (yyyy-MM-dd 或 yyyy/M/d) 转为年龄, 无法解析时为 0 */
	public static int stringToAge(String birth) {
		try {
			return com.brivedor.meal.utils.Utils.birth2age(birth.replace('/', '-'));
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
