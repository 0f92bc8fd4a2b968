package com.brivedor.meal.service;

import android.app.Activity;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.brivedor.meal.activity.EnableFriendsActivity;
import com.brivedor.meal.bean.ContactPhones;
import com.brivedor.meal.manager.api.ChatApiManager;
import com.brivedor.meal.utils.ScreenInfo;
import com.brivedor.meal.utils.Utils;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 读取手机通讯录并上传，用于发现好友
 */
public class UpLoadContacts implements ChatApiManager.IChatModuleListener {

	/** 第一次上传成功后为 true，消息页据此打开饭友页 */
	public static boolean isFristOpen;

	private Activity mActivity;
	private int mType;

	public UpLoadContacts(Activity activity) {
		mActivity = activity;
	}

	/**
	 * @param type 1：用户开启通讯录；0：7天后重新上传
	 */
	public void updateContacts(int type) {
		mType = type;
		List<ContactPhones> contacts = readContacts();
		if (contacts == null) {
			// 没有通讯录权限
			Utils.saveUpLoadContactTime(mActivity, 101);
			if (type == 1) {
				ScreenInfo.showContentDialog(mActivity, "需要通讯录权限~");
			}
			return;
		}
		ChatApiManager chatApiManager = new ChatApiManager(mActivity);
		chatApiManager.setIChatModuleListener(this);
		chatApiManager.upContactPhones(new Gson().toJson(contacts));
	}

	/**
	 * 按姓名归并手机号；无权限时返回 null
	 */
	private List<ContactPhones> readContacts() {
		Cursor cursor;
		try {
			cursor = mActivity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
					null, null, null);
		} catch (SecurityException e) {
			return null;
		}
		if (cursor == null) {
			return null;
		}
		LinkedHashMap<String, ContactPhones> contacts = new LinkedHashMap<String, ContactPhones>();
		while (cursor.moveToNext()) {
			String name = cursor.getString(0);
			String number = cursor.getString(1) == null ? "" : cursor.getString(1).replaceAll("\\D", "");
			if (number.length() == 0 || number.length() > 18) {
				continue;
			}
			ContactPhones contact = contacts.get(name);
			if (contact == null) {
				contact = new ContactPhones();
				contact.setName(name);
				contacts.put(name, contact);
			}
			contact.setPhoneList(Long.parseLong(number));
		}
		cursor.close();
		return new ArrayList<ContactPhones>(contacts.values());
	}

	@Override
	public void onSucceed(int id, JSONObject resultData) {
		if (id != 10010020) {
			return;
		}
		Utils.saveUpLoadContactTime(mActivity, System.currentTimeMillis());
		if (mType == 1 && !Utils.getOpenContacts(mActivity)) {
			isFristOpen = true;
		}
		Utils.saveOpenContacts(mActivity, true);
		// 从开启页上传成功后回到消息页（饭友）
		if (mActivity instanceof EnableFriendsActivity) {
			mActivity.finish();
		}
	}

	@Override
	public void onFailed(int id, int statusCode) {
	}
}
