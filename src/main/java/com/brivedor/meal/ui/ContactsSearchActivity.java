/*
 * Searches users by keyword and lists them. Typing switches between a tappable search row that
 * shows the query and the no-data hint. Tapping that row, or pressing send or Enter, shows
 * progress dialog 10002 and requests the search URL through the CacheManager with id 1001.
 * dataLoaded closes the dialog and lets ActivityUtils.prehandleNetworkData vet the reply. For id
 * 1001 with state 1, it parses the data array into SearchUser items and either fills the adapter
 * or shows the hint. guanzhu and qxguanzhu send follow and unfollow requests with ids 1002 and
 * 1003, whose replies only go through that prehandling.
 */
package com.brivedor.meal.ui;

import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brivedor.meal.R;
import com.brivedor.meal.api.JsonDataFactory;
import com.brivedor.meal.api.RootData;
import com.brivedor.meal.api.SearchUser;
import com.brivedor.meal.ui.adapter.ContactsSearchAdapter;
import com.brivedor.meal.utility.Utils;
import com.selnotro.cache.CacheManager;
import com.selnotro.cache.CacheParams;
import com.selnotro.cache.ICacheInfo;
import com.selnotro.cache.NetworkPath;
import com.selnotro.cache.network.Netpath;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 
 * 通讯录搜索<br>
 */
public class ContactsSearchActivity extends RootActivity implements CacheManager.Callback{
	private static final String TAG = "ContactsSearchActivity";
	
	private CacheManager mCacheManager;
	private ListView resultsLv;
	private ContactsSearchAdapter<SearchUser> resultsAdapter;
	public ArrayList<SearchUser> results = new ArrayList<SearchUser>();
	private TextView contects_serch_input;
	private EditText contacts_search;
	/**
	 * Taken from the application context in onCreate; used to hide the soft keyboard when a search
	 * starts and again when results arrive.
	 */
	private InputMethodManager imm=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		mCacheManager = getCacheManager();
		imm=(InputMethodManager)getApplicationContext().getSystemService(INPUT_METHOD_SERVICE); 
		initView();

	}
	public void initView() {
		contects_serch_input = (TextView) findViewById(R.id.contects_serch_input);
		contects_serch_input.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				showDialog(10002);
				// The tag holds the same Editable that afterTextChanged received, so toString
				// gives the field's current text.
				loadSearchResullt(contects_serch_input.getTag().toString());
				imm.toggleSoftInput(0,InputMethodManager.HIDE_IMPLICIT_ONLY);
			}
		});
		resultsLv = (ListView)findViewById(R.id.contacts_search_lv);
		resultsAdapter = new ContactsSearchAdapter<SearchUser>(this, results);
		resultsLv.setAdapter(resultsAdapter);
		//----关闭按钮----
		findViewById(R.id.contects_serch_close).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		//-----搜索----
		contacts_search = (EditText) findViewById(R.id.contacts_search);
		contacts_search.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Non-empty text shows the search row with the query in quotes and hides the hint
				// and no-data views. For example, ab shows 搜索"ab". Empty text restores the hint
				// and no-data views.
				if(s.length() > 0){
					contects_serch_input.setVisibility(View.VISIBLE);
					findViewById(R.id.contects_serch_text).setVisibility(View.GONE);
					findViewById(R.id.notice_nodata).setVisibility(View.GONE);
					contects_serch_input.setText("搜索"+"\""+s+"\"");
					contects_serch_input.setTag(s);
				}else{
					findViewById(R.id.notice_nodata).setVisibility(View.VISIBLE);
					findViewById(R.id.contects_serch_text).setVisibility(View.VISIBLE);
					contects_serch_input.setVisibility(View.GONE);
				}
			}
		});
		contacts_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Searches only for non-empty text, on the send action or an Enter key event;
				// returning false otherwise lets the editor apply its default action.
				if( !TextUtils.isEmpty (contacts_search.getText().toString()) && 
						(actionId==EditorInfo.IME_ACTION_SEND || (event!=null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))){
					showDialog(10002);
					loadSearchResullt(contacts_search.getText().toString());
					imm.toggleSoftInput(0,InputMethodManager.HIDE_IMPLICIT_ONLY);
					return true; 
				}
				return false;
			}
		});
	}
	private void loadSearchResullt(String key)
	{
		Uri.Builder builder = Uri.parse("http://api.meal.example/index.php/User/search").buildUpon();
		builder.appendQueryParameter("id", Utils.getUserId(this));
		builder.appendQueryParameter("token", Utils.getToken(this));
		// appendQueryParameter percent-encodes the keyword, so spaces and Chinese characters are
		// encoded for the URL.
		builder.appendQueryParameter("keyword", key);
		NetworkPath unfollowpath = new com.selnotro.cache.network.Netpath(builder.build().toString());
		CacheParams params=new CacheParams(unfollowpath);
		mCacheManager.load(1001,params,this);
		
	}
	
	/**
	 * Unfollows the user whose id is given as fid; the reply comes back to dataLoaded with id
	 * 1003.
	 */
	public void qxguanzhu(String id)
	{
		Uri.Builder unfollorbuil = Uri.parse("http://api.meal.example/index.php/Relation/defriending").buildUpon();
		unfollorbuil.appendQueryParameter("userid", Utils.getUserId(this));
		unfollorbuil.appendQueryParameter("token", Utils.getToken(this));
		unfollorbuil.appendQueryParameter("fid", id);
		NetworkPath unfollowpath = new com.selnotro.cache.network.Netpath(unfollorbuil.build().toString());
		CacheParams params=new CacheParams(unfollowpath);
		
		mCacheManager.load(1003,params,this);
	}
	
	/**
	 * Follows the user whose id is given as fid; the reply comes back to dataLoaded with id 1002.
	 */
	public void guanzhu(String id)
	{
		Uri.Builder followbuil = Uri.parse("http://api.meal.example/index.php/Relation/attention").buildUpon();
		followbuil.appendQueryParameter("userid", Utils.getUserId(this));
		followbuil.appendQueryParameter("token", Utils.getToken(this));
		followbuil.appendQueryParameter("fid", id);
		NetworkPath followpath = new com.selnotro.cache.network.Netpath (followbuil.build().toString());
		CacheParams params=new CacheParams(followpath);
		
		mCacheManager.load(1002,params,this);
	}
	@Override
	protected int getContentViewId() {
		return R.layout.activity_contacts_search;
	}
	
	@Override
	public void dataLoaded(int id, CacheParams params, ICacheInfo result) {
		// Dismissed first so the progress dialog closes on every reply, including replies that
		// prehandleNetworkData rejects.
		dismisDialog(10002);
		boolean safe = ActivityUtils.prehandleNetworkData(this, this, id, params, result, true);
		
		if(safe){
		switch (id) {
			case 1001:
				imm.hideSoftInputFromWindow(contacts_search.getWindowToken(), 0);
				RootData rootdata = (RootData)result.getData();
				// Only state 1 touches the list; any other state leaves the previous results on
				// screen.
				if(rootdata.state==1)
				{
					resultsAdapter.clear();
					try {
						Class c = SearchUser.class;
						JSONArray jsonarray = rootdata.mJson.getJSONArray("data");	
						// The class literal tells getDataArray which item type to build from each
						// array entry; a null or empty list shows the no-data hint instead.
						results = (ArrayList<SearchUser>)JsonDataFactory.getDataArray(c,jsonarray);
						if(results == null || results.isEmpty()){
							findViewById(R.id.notice_nodata).setVisibility(View.VISIBLE);
							contects_serch_input.setVisibility(View.GONE);
						}else{
							findViewById(R.id.notice_nodata).setVisibility(View.GONE);
							contects_serch_input.setVisibility(View.GONE);
							resultsAdapter.add(results);
							resultsAdapter.notifyDataSetChanged();
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
						findViewById(R.id.notice_nodata).setVisibility(View.VISIBLE);
						contects_serch_input.setVisibility(View.GONE);
					}
				}
				break;
			default:
				break;
		}
		}
	}

}
