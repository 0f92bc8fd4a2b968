/*
 * Builds the user's profile screen: an avatar and name header plus two icon grids, a main menu and
 * a secondary menu, each backed by a MyselfMenuAdapter and opening other screens or the QR scanner
 * on tap. onCreate registers two broadcast receivers, then builds the grids; onResume reloads the
 * avatar and name and refreshes the menu badges. The receivers, newMsgNotice and onResume all
 * update the red-dot flags and then post message 0 to the handler. The handler pushes the flags
 * into the secondary-menu adapter and redraws it. A scanned QR result comes back through
 * onActivityResult and is opened in-app, handed to the system, or rejected.
 */
package com.brivedor.meal.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivedor.meal.R;
import com.brivedor.meal.adapter.MyselfMenuAdapter;
import com.brivedor.meal.app.MealApplication;
import com.brivedor.meal.db.NoticeManager;
import com.brivedor.meal.interfaces.IResultDataListener;
import com.brivedor.meal.interfaces.NoticeMsgRed;
import com.brivedor.meal.utils.AppAttrAPI;
import com.brivedor.meal.utils.ImageUtils;
import com.brivedor.meal.utils.ScreenInfo;
import com.brivedor.meal.utils.Utils;
import com.brivedor.zxinglib.CaptureActivity;
import com.easemob.chat.EMConversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MySelfActivity extends BaseActivity implements IResultDataListener, NoticeMsgRed {
    private TextView userName;
    private ImageView userHeader;

    private GridView mainMenuView;
    private GridView lesserMenuView;
    private LinearLayout mainMenuLayout;
    private LinearLayout lesserMenuLayout;
    MyselfMenuAdapter mainMenuAdapter, lesserMenuAdapter;
    List<Map<String, Object>> listems;
    /**
     * Parallel to main_menuicons: setMyselfMenus reads icon i for name i, so both arrays must keep
     * the same length and order. The click switch in mainMenuitemClickEvent relies on that same
     * order.
     */
    private String[] main_menunames = new String[]{"约饭券", "我的饭局", "我的收藏"};
    private int[] main_menuicons = new int[]{R.drawable.activity_myself_ticket, R.drawable.activity_myself_mymeal, R.drawable.activity_myself_myfavorite};

    /**
     * Parallel to lesser_menuicons, and its order fixes the positions used by
     * lesserMenuitemClickEvent and by the badge indexes set in the handler.
     */
    private String[] lesser_menunames = new String[]{"饭局提现", "聊天", "饭局通知", "联系约饭", "设置", "扫一扫"};
    private int[] lesser_menuicons = new int[]{R.drawable.activity_myself_getmoney, R.drawable.activity_myself_chat, R.drawable.activity_myself_notice
            , R.drawable.activity_myself_contacts, R.drawable.activity_myself_setting, R.drawable.activity_myself_scan};

    private NoticeManager noticeManager;
    private List<EMConversation> conversations;

    private SecNoticeReceiver secNoticeReceiver;
    private NoticeReceiver noticeReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myself);
        MealApplication.getInstance().addActivity(this);
        initView();
        // Receivers are registered before the adapters exist, but their handler messages run on
        // the main looper only after onCreate returns, so lesserMenuAdapter is set by then.
        initNotice();
        initData();
    }

    private void initView() {
        userHeader = (ImageView) findViewById(R.id.activity_myself_userheader);
        userName = (TextView) findViewById(R.id.activity_myself_niciname);
        mainMenuLayout = (LinearLayout) findViewById(R.id.activity_myself_mainlayout);
        lesserMenuLayout = (LinearLayout) findViewById(R.id.activity_myself_lesserlayout);
    }

    private void initData() {
        listems = new ArrayList<Map<String, Object>>();
        noticeManager = new NoticeManager(this);
        conversations = new ArrayList<>();
        mainMenuAdapter = new MyselfMenuAdapter(this);
        lesserMenuAdapter = new MyselfMenuAdapter(this);
        mainMenuView = setMyselfMenus(3, 95, main_menunames, main_menuicons, mainMenuAdapter);
        lesserMenuView = setMyselfMenus(3, 95, lesser_menunames, lesser_menuicons, lesserMenuAdapter);
        mainMenuLayout.addView(mainMenuView);
        lesserMenuLayout.addView(lesserMenuView);
        userName.setOnClickListener(this);
        mainMenuView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                mainMenuitemClickEvent(position);
            }
        });

        lesserMenuView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                lesserMenuitemClickEvent(position);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The display options are shared through MealApplication, so they are reset here before
        // displayImage reads them back with getDisplayOptions.
        MealApplication.getInstance().initDisplayOptions(R.drawable.activity_myself_defaultheader, R.drawable.activity_myself_defaultheader, 360);
        // Avatar and name are reloaded on every resume so that changes made in other screens show
        // when the user returns.
        MealApplication.getInstance().getImageLoader().displayImage(Utils.getUserHeader(this), userHeader, MealApplication.getInstance().getDisplayOptions(), new ImageUtils(this).imageLoadingListener);
        userName.setText(Utils.getUserName(this));
        getContactList(conversations);
        conversationUnreadCount(conversations, noticeManager);
        // Redraws the badges after the conversation lists above are refreshed.
        handler.sendEmptyMessage(0);
    }

    @Override
    protected void onDestroy() {
        // Both receivers come from initNotice in onCreate, so each registration has a matching
        // unregistration here.
        unregisterReceiver(secNoticeReceiver);
        unregisterReceiver(noticeReceiver);
        super.onDestroy();
    }

    private void mainMenuitemClickEvent(int position) {
        switch (position) {
            // Positions follow main_menunames: 0 codes screen, 1 and 2 web pages loaded from
            // AppAttrAPI URLs.
            case 0:// 约饭券
                Intent ticketIntent = new Intent(this, MyselfCodesActivity.class);
                startActivity(ticketIntent);
                break;
            case 1:// 我的饭局
                Intent mealIntent = new Intent(this, WebLoadActivity.class);
                mealIntent.putExtra("login_url", "login_url");
                mealIntent.putExtra("url", AppAttrAPI.from(this).MYSELFMEALS);
                startActivity(mealIntent);
                break;
            case 2:// 我的收藏
                Intent favoriteIntent = new Intent(this, WebLoadActivity.class);
                favoriteIntent.putExtra("login_url", "login_url");
                favoriteIntent.putExtra("url", AppAttrAPI.from(this).MYSELFFAVORITES);
                startActivity(favoriteIntent);
                break;
            default:
                break;
        }
    }

    private void lesserMenuitemClickEvent(int position) {
        switch (position) {
            case 0:// 饭局提现
                Intent getMoneyIntent = new Intent(this, WebLoadActivity.class);
                getMoneyIntent.putExtra("login_url", "login_url");
                getMoneyIntent.putExtra("url", AppAttrAPI.from(this).MYSELFPAGE);
                startActivity(getMoneyIntent);
                break;
            case 1:// 聊天
                Intent mealIntent = new Intent(this, MsgMainActivity.class);
                startActivity(mealIntent);
                break;
            case 2:// 饭局通知
                Intent secretaryIntent = new Intent(this, MealSecretaryActivity.class);
                startActivity(secretaryIntent);
                break;
            case 3:// 联系约饭
                Intent contactsIntent = new Intent(this, ContactUSActivity.class);
                startActivity(contactsIntent);
                break;
            case 4:// 设置
                Intent settingIntent = new Intent(this, SettingActivity.class);
                settingIntent.putExtra("intenttype", 1);
                startActivity(settingIntent);
                break;
            // The request code 10012 must match the check in onActivityResult, which is the only
            // place the scan result is read.
            case 5:// 扫一扫
                Intent scanIntent = new Intent(this, CaptureActivity.class);
                scanIntent.putExtra("rawbeep", R.raw.beep);
                scanIntent.putExtra("scanLightLine", R.drawable.scan_light);
                startActivityForResult(scanIntent, 10012);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.base_title_btnleftll:
                finish();
                break;
            case R.id.activity_myself_niciname:
                Intent infoIntent = new Intent(this, AccuntInfoActivity.class);
                startActivity(infoIntent);
                break;
            default:
                break;
        }
    }

    /**
     * Turns parallel name and icon arrays into a list of maps with keys "name" and "icon", hands
     * it to the adapter, and sizes the grid to fit every row with no scrolling. For example, with
     * 6 names in 3 columns, the grid gets 2 rows of 85dp and a width of 3 × 95dp.
     */
    private GridView setMyselfMenus(int numColumn, int columnWidth,
                                    String[] myselfMenuNames, int[] myselfMenuicons, MyselfMenuAdapter adapter) {
        GridView gridView = new GridView(this);
        LinearLayout.LayoutParams gridParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        gridParams.gravity = Gravity.CENTER;
        gridView.setLayoutParams(gridParams);
        gridView.setNumColumns(numColumn);
        gridView.setNumColumns(3);
        gridView.setColumnWidth(ScreenInfo.dip2px(this, columnWidth));
        gridView.setGravity(Gravity.CENTER);
        gridView.setSelector(R.drawable.m_gridview_selector);
        gridView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        List<Map<String, Object>> listems = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < myselfMenuNames.length; i++) {
            Map<String, Object> listem = new HashMap<String, Object>();
            listem.put("name", myselfMenuNames[i]);
            listem.put("icon", myselfMenuicons[i]);
            listems.add(listem);
        }
        adapter.setData(listems);
        gridView.setAdapter(adapter);
        // Row height and cell width are fixed at 85dp and 95dp here, whatever columnWidth is
        // passed in.
        setGridViewHeightBasedOnChildren(gridView, ScreenInfo.dip2px(this, 95.0f), ScreenInfo.dip2px(this, 85.0f),
                myselfMenuNames.length, numColumn);
        return gridView;
    }

    /**
     * Sets an explicit size rather than letting the grid measure itself. Height is rows × height
     * plus vertical padding plus the current measured height; width is width × numColumn.
     * numColumn must be above zero, or the division throws ArithmeticException.
     */
    public void setGridViewHeightBasedOnChildren(GridView gridView, int width,
                                                 int height, int count, int numColumn) {
        // 新建gridView的布局参数
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // 最后一行的行号，不足一行按一行计算
        int lastRowIndex = (count - 1) / numColumn;
        // Integer division rounds a partial row up. With count 4 and 3 columns, (4-1)/3 = 1, so
        // row = 2. With count 3, (3-1)/3 = 0, so row = 1. With count 0, (-1)/3 is 0 in Java, so
        // one row is still reserved.
        int row = lastRowIndex + 1;

        params.gravity = Gravity.CENTER;
        params.height = (height * row) + gridView.getPaddingTop()
                + gridView.getPaddingBottom() + gridView.getMeasuredHeight();
        params.width = width * numColumn;
        gridView.setLayoutParams(params);
    }

    @Override
    public void dealData(int id, JSONObject result) {
        switch (id) {

            // Only responses tagged 1008 are handled. Status 40000 is just logged, 50000 and 50099
            // show the server's message, and 40052 shows it and then opens the login screen. A
            // missing key throws JSONException, which is only printed.
            case 1008:
                try {
                    Log.i("reqcreatemeal", result.toString());
                    int status = result.getInt("status");
                    switch (status) {
                        case 40000:
                            Log.i("datatost", "参数有误");
                            break;
                        case 50000:
                            ScreenInfo.showContentDialog(this, result.getString("message"));
                            break;
                        case 50099:
                            ScreenInfo.showContentDialog(this, result.getString("message"));
                            break;

                        case 40052:
                            ScreenInfo.showContentDialog(this, result.getString("message"));
                            Intent intent = new Intent(this, LoginActivity.class);
                            startActivity(intent);
                            break;
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    private void initNotice() {
        secNoticeReceiver = new SecNoticeReceiver();
        IntentFilter intentSecretaryFilter = new IntentFilter();
        intentSecretaryFilter.addAction("secretary.notice");
        // Both filters use the same priority, and neither receiver aborts the broadcast, so other
        // receivers still get it.
        intentSecretaryFilter.setPriority(5);
        registerReceiver(secNoticeReceiver, intentSecretaryFilter);

        noticeReceiver = new NoticeReceiver();
        IntentFilter intentMaincontentFilter = new IntentFilter();
        intentMaincontentFilter.addAction("emchat.newmsg");
        intentMaincontentFilter.setPriority(5);
        registerReceiver(noticeReceiver, intentMaincontentFilter);
    }

    private class SecNoticeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context mcontext, Intent intent) {
            String noticeType = intent.getStringExtra("noticetype");
            if ("newnotice".equals(noticeType)) {
                mSecNoticeRedFlag = true;
            } else if ("nonenotice".equals(noticeType)) {
                mSecNoticeRedFlag = false;
            }
            handler.sendEmptyMessage(0);
        }
    }

    private class NoticeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context mcontext, Intent intent) {
            // Any "emchat.newmsg" broadcast raises the chat flag, whatever its extras.
            mHxNoticeRedFlag = true;
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Created during construction on the main thread, so its messages run on the UI thread, where
     * adapter updates are allowed. Message 0 is the only one acted on.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Log.i("--RedFlag", "mHxNoticeRedFlag:" + mHxNoticeRedFlag + " mSecNoticeRedFlag:" + mSecNoticeRedFlag);
                    // Index 2 is the "饭局通知" entry in lesser_menunames, so reordering that array
                    // means changing this index too.
                    lesserMenuAdapter.setSecretaryRedFlag(2, mSecNoticeRedFlag);
                    lesserMenuAdapter.setHxNoticeRedFlag(0, mHxNoticeRedFlag);
                    lesserMenuAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void failedRequest(int id, int statusCode) {
    }

    @Override
    public void setNoticeRedFlag(boolean mHxNoticeRedFlag, boolean mSecNoticeRedFlag) {
    }

    @Override
    public void newMsgNotice(EMConversation conversation) {
        // Same effect as NoticeReceiver, but reached through the NoticeMsgRed callback instead of
        // a broadcast.
        mHxNoticeRedFlag = true;
        handler.sendEmptyMessage(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the scan launched with code 10012 are handled, and only when the
        // scanner finished with RESULT_OK and returned data.
        if (requestCode == 10012 && resultCode == RESULT_OK && data != null) {
            String content = data.getStringExtra("codedContent");
            Bitmap bitmap = data.getParcelableExtra("codedBitmap");
            Log.i("content", "content:" + content);
            // The "http" prefix also matches "https". A URL under the app's own host opens in
            // WebLoadActivity; any other URL is sent to ACTION_VIEW, so the system picks the app.
            // The success toast shows in both cases.
            if (content.startsWith("http")) {
                if (content.startsWith(Utils.getUrlHost(this))) {
                    Intent webIntent = new Intent(this, WebLoadActivity.class);
                    webIntent.putExtra("url", content);
                    startActivity(webIntent);
                } else {
                    Intent webIntent = new Intent();
                    webIntent.setAction(Intent.ACTION_VIEW);
                    webIntent.setData(Uri.parse(content));
                    startActivity(webIntent);
                }
                Toast.makeText(this, "扫描成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "抱歉，暂时不支持此类型~", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
