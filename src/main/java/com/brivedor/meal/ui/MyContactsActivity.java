package com.brivedor.meal.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.brivedor.meal.Constants;
import com.brivedor.meal.R;
import com.brivedor.meal.api.JsonDataFactory;
import com.brivedor.meal.api.NEWContacts;
import com.brivedor.meal.api.RootData;
import com.brivedor.meal.ui.adapter.NEWContactsAdapter;
import com.selnotro.cache.CacheManager;
import com.selnotro.cache.CacheParams;
import com.selnotro.cache.ICacheInfo;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * 我的联系人：好友(互相关注)、关注、粉丝三张表(Relation/friends、followed、fans)，由NEWContactsAdapter显示，点一行和他单聊。
 */
public class MyContactsActivity extends RootActivity implements CacheManager.Callback, Constants {

	private static final int[] TABS = { R.id.mycontacts_friends, R.id.mycontacts_followed, R.id.mycontacts_fans };
	private static final String[] URLS = { URL_USER_FRIENDS, URL_USER_FOLLOWED, URL_USER_FANS };

	private NEWContactsAdapter mAdapter;
	private int mTab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("我的联系人");
		initBackBtn();
		for (int tab : TABS) {
			findViewById(tab).setOnClickListener(this);
		}
		mAdapter = new NEWContactsAdapter(this, new ArrayList<NEWContacts>());
		((ListView) findViewById(R.id.mycontacts_lv)).setAdapter(mAdapter);
		load(0);
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_mycontacts;
	}

	private void load(int tab) {
		mTab = tab;
		for (int i = 0; i < TABS.length; i++) {
			findViewById(TABS[i]).setSelected(i == tab);
		}
		loadAsUser(tab, URLS[tab], this);
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < TABS.length; i++) {
			if (v.getId() == TABS[i]) {
				load(i);
				return;
			}
		}
		super.onClick(v);
	}

	@Override
	public void dataLoaded(int id, CacheParams params, ICacheInfo result) {
		// 只显示当前选中的表(先点的表可能后到)
		if (!ActivityUtils.prehandleNetworkData(this, this, id, params, result, true) || id != mTab) {
			return;
		}
		try {
			RootData rootData = (RootData) result.getData();
			mAdapter.setContacts(JsonDataFactory.getDataArray(NEWContacts.class, rootData.mJson.getJSONArray("data")));
			mAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
