package com.brivedor.meal.utils;

import android.content.Context;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.brivedor.meal.bean.AppConfigContentModel;
import com.brivedor.meal.bean.ChattoInfo;
import com.brivedor.meal.bean.JsonPaser;
import com.brivedor.meal.nativedata.ChatNativeData;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 聊天设置(置顶/免打扰)、聊天对象信息缓存、环信退出和ShareSDK分享
 */
public class ApiClient {
	/** 本地保存的聊天设置(Utils.getChatConfig) */
	private AppConfigContentModel chatSetting;

	public ApiClient(Context context) {
		chatSetting = new JsonPaser<AppConfigContentModel>().paserJsonObject(Utils.getChatConfig(context), AppConfigContentModel.class);
		if (chatSetting == null) {
			chatSetting = new AppConfigContentModel();
		}
		if (chatSetting.topUserList == null) {
			chatSetting.topUserList = new ArrayList<Long>();
		}
		if (chatSetting.ignoreUserList == null) {
			chatSetting.ignoreUserList = new ArrayList<Long>();
		}
	}

	/**
	 * @param type 1 置顶的会话，2 免打扰的会话
	 */
	public List<Long> getChatSetting(int type) {
		return type == 1 ? chatSetting.topUserList : chatSetting.ignoreUserList;
	}

	/** 加入置顶(1)/免打扰(2)，返回改后的设置(由调用者保存并同步) */
	public AppConfigContentModel addChatSettingSync(long id, int type) {
		if (!getChatSetting(type).contains(id)) {
			getChatSetting(type).add(id);
		}
		return chatSetting;
	}

	/** 移出置顶(1)/免打扰(2)，返回改后的设置 */
	public AppConfigContentModel removeChatSettingAccunt(long id, int type) {
		getChatSetting(type).remove(Long.valueOf(id));
		return chatSetting;
	}

	/** 退出环信 */
	public static void logout() {
		EMChatManager.getInstance().logout();
	}

	/** 本地缓存的聊天对象信息(ChatNativeData) */
	private static List<ChattoInfo> getChatInfos(Context context) {
		String json = ChatNativeData.getGroupChatUsersInfo(context);
		List<ChattoInfo> chatInfos = null;
		if (!TextUtils.isEmpty(json)) {
			chatInfos = new Gson().fromJson(json, new TypeToken<List<ChattoInfo>>() {}.getType());
		}
		return chatInfos == null ? new ArrayList<ChattoInfo>() : chatInfos;
	}

	/**
	 * 缓存中yuefanId的昵称、头像、性别；没有缓存时只有yuefanId(昵称、头像为"")
	 */
	public static ChattoInfo getChatInfoFromEmMessage(Context context, long yuefanId) {
		for (ChattoInfo chatInfo : getChatInfos(context)) {
			if (chatInfo.yuefanId == yuefanId) {
				return chatInfo;
			}
		}
		ChattoInfo chatInfo = new ChattoInfo();
		chatInfo.yuefanId = yuefanId;
		chatInfo.nickname = "";
		chatInfo.avatarUrl = "";
		return chatInfo;
	}

	/**
	 * 把消息附带的用户信息并入缓存并返回整个缓存(由调用者保存)：
	 * 收到的消息带发送者的 UserName/UserSex/UserHeadUrl，发出的单聊消息带对方的 tagerName/tagerSex/tagerHeadUrl
	 */
	public static List<ChattoInfo> getChatInfosFromEmMessage(Context context, long yuefanId, EMMessage message, boolean isReceive) {
		List<ChattoInfo> chatInfos = getChatInfos(context);
		ChattoInfo chatInfo = new ChattoInfo();
		chatInfo.yuefanId = yuefanId;
		chatInfo.nickname = message.getStringAttribute(isReceive ? "UserName" : "tagerName", "");
		chatInfo.userSex = message.getIntAttribute(isReceive ? "UserSex" : "tagerSex", 0);
		chatInfo.avatarUrl = message.getStringAttribute(isReceive ? "UserHeadUrl" : "tagerHeadUrl", "");
		chatInfos.remove(chatInfo); // 同一yuefanId只留最新的
		chatInfos.add(chatInfo);
		return chatInfos;
	}

	/**
	 * ShareSDK平台配置：1 微信登录，3 微信好友，4 微信朋友圈，5 QQ，6 QQ空间，8 新浪微博
	 */
	public static HashMap<String, Object> initShareSDK(String sortId) {
		HashMap<String, Object> devInfo = new HashMap<String, Object>();
		devInfo.put("Id", sortId);
		devInfo.put("SortId", sortId);
		devInfo.put("Enable", "true");
		devInfo.put("ShareByAppClient", "true");
		return devInfo;
	}

	/** 分享网页到微信好友/朋友圈 */
	public static void WXShare(String appId, String platformName, String url, String title, String desc, String imageUrl,
			HashMap<String, Object> devInfo, PlatformActionListener listener) {
		devInfo.put("AppId", TextUtils.isEmpty(appId) ? AppAttrAPI.WEIXIN_APPID : appId);
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setUrl(url);
		sp.setTitle(title);
		sp.setText(desc);
		sp.setImageUrl(imageUrl);
		share(platformName, devInfo, sp, listener);
	}

	/** 分享网页到QQ/QQ空间 */
	public static void QQShare(String appId, String platformName, String url, String title, String desc, String imageUrl,
			HashMap<String, Object> devInfo, PlatformActionListener listener) {
		devInfo.put("AppId", appId);
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitleUrl(url);
		sp.setTitle(title);
		sp.setText(desc);
		sp.setImageUrl(imageUrl);
		share(platformName, devInfo, sp, listener);
	}

	/** 分享到新浪微博 */
	public static void sinaWeiboShare(String title, String imageUrl, HashMap<String, Object> devInfo, PlatformActionListener listener) {
		devInfo.put("AppKey", com.brivedor.meal.Constants.WEIBO_APP_KEY);
		devInfo.put("AppSecret", com.brivedor.meal.Constants.WEIBO_APP_SECRET);
		devInfo.put("RedirectUrl", com.brivedor.meal.Constants.REDIRECT_URL);
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setText(title);
		sp.setImageUrl(imageUrl);
		share(SinaWeibo.NAME, devInfo, sp, listener);
	}

	private static void share(String platformName, HashMap<String, Object> devInfo, Platform.ShareParams sp, PlatformActionListener listener) {
		ShareSDK.setPlatformDevInfo(platformName, devInfo);
		Platform platform = ShareSDK.getPlatform(platformName);
		platform.setPlatformActionListener(listener);
		platform.share(sp);
	}
}
