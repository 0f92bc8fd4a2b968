package com.brivedor.meal.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.ListView;

import com.brivedor.meal.Constants;
import com.brivedor.meal.R;
import com.brivedor.meal.api.AbsApiData;
import com.brivedor.meal.api.JsonDataFactory;
import com.brivedor.meal.api.NEWContactsInApp;
import com.brivedor.meal.api.NEWContactsInPhone;
import com.brivedor.meal.api.RootData;
import com.brivedor.meal.ui.adapter.NEWTelContactsAdapter;
import com.brivedor.meal.utility.Utils;
import com.selnotro.cache.CacheManager;
import com.selnotro.cache.CacheParams;
import com.selnotro.cache.ICacheInfo;
import com.selnotro.cache.network.Netpath;
import com.selnotro.cache.network.ParamPair;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.json.JSONException;

/**
 * 手机通讯录：把通讯录里的号码交给服务器(Contacts/telList)，已注册的人在前(可关注/取消关注)，
 * 其余的号码在后(可发短信邀请)，由NEWTelContactsAdapter显示。
 */
public class PhoneContactsActivity extends RootActivity implements CacheManager.Callback, Constants {

	private static final int CALLBACK_TELLIST = 1;
	private static final int CALLBACK_FOLLOW = 2;

	private NEWTelContactsAdapter mAdapter;
	private List<NEWContactsInPhone> mPhones = new ArrayList<NEWContactsInPhone>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("手机通讯录");
		initBackBtn();
		mAdapter = new NEWTelContactsAdapter(this, new ArrayList<AbsApiData>());
		((ListView) findViewById(R.id.phonecontacts_lv)).setAdapter(mAdapter);

		StringBuilder tels = new StringBuilder();
		Cursor cursor = getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, null);
		while (cursor != null && cursor.moveToNext()) {
			NEWContactsInPhone phone = new NEWContactsInPhone();
			phone.name = cursor.getString(0);
			phone.telphone = String.valueOf(cursor.getString(1)).replaceAll("\\D", "");
			if (phone.telphone.length() == 0) {
				continue;
			}
			mPhones.add(phone);
			tels.append(tels.length() > 0 ? "," : "").append(phone.telphone);
		}
		if (cursor != null) {
			cursor.close();
		}
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		form.add(new ParamPair(PARAM_USERID, Utils.getUserId(this)));
		form.add(new ParamPair("token", Utils.getToken(this)));
		form.add(new ParamPair("tels", tels.toString()));
		getCacheManager().load(CALLBACK_TELLIST, new CacheParams(new Netpath(NEWURL_CONTACTS_TEL, form)), this);
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_phonecontacts;
	}

	/** NEWTelContactsAdapter点"关注" */
	public void guanzhu(String id) {
		relation(URL_RELATION_FOLLOW, id);
	}

	/** NEWTelContactsAdapter点"已关注" */
	public void qxguanzhu(String id) {
		relation(URL_RELATION_UNFOLLOW, id);
	}

	private void relation(String url, String id) {
		loadAsUser(CALLBACK_FOLLOW, url, this, "fid", id);
	}

	@Override
	public void dataLoaded(int id, CacheParams params, ICacheInfo result) {
		if (!ActivityUtils.prehandleNetworkData(this, this, id, params, result, true) || id != CALLBACK_TELLIST) {
			return;
		}
		try {
			RootData rootData = (RootData) result.getData();
			List<NEWContactsInApp> inApp = JsonDataFactory.getDataArray(NEWContactsInApp.class,
					rootData.mJson.getJSONArray("data"));
			List<AbsApiData> rows = new ArrayList<AbsApiData>(inApp);
			Set<String> registered = new HashSet<String>();
			for (NEWContactsInApp user : inApp) {
				registered.add(user.mJson.optString("telphone"));
			}
			for (NEWContactsInPhone phone : mPhones) {
				if (!registered.contains(phone.telphone)) {
					rows.add(phone);
				}
			}
			mAdapter.setContacts(rows);
			mAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
