/*
 * Shows another user's profile and lets the viewer follow them, chat with them, report them or
 * send a meal invitation. A logged-in onCreate builds the views and requests the user's JSON from
 * the intent's data URI through the CacheManager; each response comes back to dataLoaded with its
 * request id (profile, follow, unfollow, report, and invitation results 11101 and 11104), which
 * updates the screen or starts the next activity. initView(User) fills in the photos, the visitor
 * avatars and the text fields and sets mUser; clicks are routed through onClick's switch. finish
 * cancels pending loads on both callbacks, and onDestroy calls it.
 */
package com.brivedor.meal.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.brivedor.meal.R;
import com.brivedor.meal.activity.ChatActivity;
import com.brivedor.meal.activity.LoginActivity;
import com.brivedor.meal.activity.SettingActivity;
import com.brivedor.meal.activity.BigImageActivity;
import com.brivedor.meal.activity.PhotoPreViewActivity;
import com.brivedor.meal.api.Img;
import com.brivedor.meal.api.JsonDataFactory;
import com.brivedor.meal.api.RootData;
import com.brivedor.meal.api.User;
import com.brivedor.meal.api.Visitor;
import com.brivedor.meal.ui.adapter.ApiDataAdapter;
import com.brivedor.meal.ui.view.CircleImageView;
import com.brivedor.meal.utility.DebugUtil;
import com.brivedor.meal.utility.ToastUtils;
import com.brivedor.meal.utility.Utils;
import com.selnotro.cache.CacheManager;
import com.selnotro.cache.CacheParams;
import com.selnotro.cache.ICacheInfo;
import com.selnotro.cache.NetworkPath;
import com.selnotro.cache.network.Netpath;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.AccessTokenKeeper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点击头像看别人的详细信息页面
 * */
public class TabSelfActivity_kakao extends InvateFanYou implements CacheManager.Callback, AdapterView.OnItemClickListener{
    
    /**
     * Log tag for the invitation and chat logging below; the DebugUtil calls pass the same text
     * themselves.
     */
    private final static String TAG = "TabSelfActivity";
    
    /**
     * Profile content container, hidden while the profile request is pending and shown once
     * CALLBACK_USERINFO is handled.
     */
    private View mUserView;

    private TextView talkView;
    private TextView invateMeal;
    /**
     * URI of the profile request, kept so a successful REQUEST_EDIT result can reload the same
     * user through initData.
     */
    private Uri mUri;

    /**
     * Progress view shown while loading; its retry button is wired to this activity's onClick in
     * initView().
     */
    private View mWaitView;

    private CircleImageView mIcon;
    /**
     * Image URL to target view. initUserImageView replaces it with a fresh map and visitor avatars
     * are added afterwards, so a repeated URL keeps only the last view.
     */
    private Map<String, ImageView> mImageMap = new HashMap<String, ImageView>();
    private ImageLoader mImageLoader;
    private DisplayImageOptions mIconOptions;
    private DisplayImageOptions visitorsOptions;
    private ImageView mGuanzhu;

    /**
     * Activity request codes; only REQUEST_SETTING is started from this class, while the other
     * codes are matched in onActivityResult or handed to other activities.
     */
    private static final int REQUEST_EDIT = 2001;
    private static final int REQUEST_SETTING = 2002;
    private static final int REQUESTCODE_REFRESH = 2004;
    private static final int CALLBACK_REPORT = 2;

    /**
     * Dialog ids handled by onCreateDialog; DLG_OTHER yields no dialog there.
     */
    public static final int DLG_OTHER = 3001;
    public static final int DLG_REPORT_ALERT = 3002;

    /**
     * Ids passed to mCacheManager.load and matched again in dataLoaded to tell the responses
     * apart.
     */
    private static final int CALLBACK_USERINFO = 1;
    private static final int CALLBACK_FOLLOW = 101;
    private static final int CALLBACK_UNFOLLOW = 102;

    /**
     * Medium-size URLs of the user's photos, in the same order as the photo list, used by the
     * photo preview, the chat avatar and the invitation. It stays null when the user has no photos
     * or imgid points past the list.
     */
    private String[] img_Icons;

    private boolean mOwner;

    private CacheManager mCacheManager;

    /**
     * Set in initView(User) only after the profile parses; the follow and unfollow responses
     * update its follow field.
     */
    private User mUser;
    ApiDataAdapter<Img> mImgAdapter;

    private DisplayMetrics metric;
    /**
     * Screen width in pixels, read in initView() and used to size the photo grid columns.
     */
    private int width;
    /**
     * Static, so it is shared by every instance; the invite button sets it to 1 when an invitation
     * is refused as a repeat.
     */
    public static int yaoyueinfoFlag;

    private SimpleAdapter gengduoAdapter;
    private ListView lv_group;
    /**
     * Width divided by the density after truncating that density to an int; for example 1080 px at
     * density 3.0 gives 360.
     */
    private int windowWidthByDp;
    /**
     * Created the first time showWindow runs and reused after that, together with its inflated
     * content in view.
     */
    private PopupWindow popupWindow;
    private View view;

    /**
     * Same value as CALLBACK_USERINFO, but its response goes to mWeiboCallback and not to this
     * activity, so the two do not clash.
     */
    private static final int CALLBACK_WEIBO = 1;

    private Oauth2AccessToken mAccessToken;
    private WeiboAuth mWeiboAuth;
    /**
     * The access token is parsed in AuthListener, and onActivityResult forwards unmatched results
     * to mSsoHandler when it is set.
     */
    private SsoHandler mSsoHandler;

    private DisplayImageOptions userOptions;
    GridView mGridView;
    ApiDataAdapter<Img> mImgTwoAdapter;
    private boolean invate_success_flag = false;
    private Dialog otherDialog;
    private Dialog reportDialog;
    /**
     * Text typed in the report dialog; the confirm button stores it here and doReport posts it.
     */
    private String reportContent = "";
    private static final int CALLBACK_MEAL_BY_ID = 103;

    /**
     * Photo list after initUserImageView rewrote each entry's imgsrc to a full medium-size URL.
     */
    private List<Img> mImgList;

    /**
     * Logged-out users get only the login/register panel and no request is sent. Logged-in users
     * get the cache manager and image options first, because the loader must exist before any
     * response arrives. The views are bound before initData, because initData hides mUserView and
     * shows mWaitView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!Utils.isLogin(this)) {
            findViewById(R.id.choose).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_login).setOnClickListener(this);
            findViewById(R.id.btn_register).setOnClickListener(this);
        } else {

            findViewById(R.id.choose).setVisibility(View.GONE);
            mCacheManager = getCacheManager();
            initDisplayOptions(this);

            // The launching intent must carry a data URI: initData calls toString on it, so a
            // missing URI throws there.
            Uri uri = getIntent().getData();

            // Placeholder title; initView(User) replaces it with the user's name once the profile
            // loads.
            setTitle("个人信息");
            findViewById(R.id.img_guanzhu).setVisibility(View.VISIBLE);
            initBackBtn();

            initView();
            initData(uri);
        }
    }

    /**
     * Cancels both callback registrations so that no response is delivered to a closing activity,
     * and clears the meal-send state. mCacheManager is null when onCreate took the logged-out
     * path.
     */
    @Override
    public void finish() {
        if (mCacheManager != null) {
            mCacheManager.cancel(this);
            mCacheManager.cancel(mWeiboCallback);
        }
        Utils.setMealSendState(this, false);
        super.finish();
    }

    /**
     * Checks the session again on every resume and also shows the login panel for a public id.
     * onCreate checks only isLogin, so a public-id session loads the profile but then gets the
     * panel on top.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (Utils.isLogin(this) && !Utils.isPublicId(this)) {
            findViewById(R.id.choose).setVisibility(View.GONE);
        } else {
            findViewById(R.id.choose).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_login).setOnClickListener(this);
            findViewById(R.id.btn_register).setOnClickListener(this);
        }
    }

    /**
     * Hides the content and shows progress, then loads the URI. The result reaches dataLoaded
     * under CALLBACK_USERINFO, which shows the content again or reports the failure.
     */
    private void initData(Uri uri) {
        mUri = uri;
        mUserView.setVisibility(View.GONE);
        showProgress(mWaitView, true);

        NetworkPath path = new Netpath(uri.toString());
        CacheParams params = new CacheParams(path);
        mCacheManager.load(CALLBACK_USERINFO, params, this);
    }

    /**
     * The density is cast to int before dividing. All buttons bound here use this activity as
     * listener, so their clicks go through onClick's switch.
     */
    private void initView() {
        metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        width = metric.widthPixels;
        int density = (int) metric.density;
        windowWidthByDp = width / density;

        talkView = (TextView) findViewById(R.id.btn_talk);
        invateMeal = (TextView) findViewById(R.id.btn_invitemeal);
        mUserView = findViewById(R.id.user_view);
        mWaitView = findViewById(R.id.progress);
        mWaitView.findViewById(R.id.btn_retry).setOnClickListener(this);
        mIcon = (CircleImageView) findViewById(R.id.img_icon);
        mGuanzhu = (ImageView) findViewById(R.id.img_guanzhu);
        mGuanzhu.setOnClickListener(this);
        talkView.setOnClickListener(this);
        invateMeal.setOnClickListener(this);

    }

    /**
     * Builds the avatar, the preview URL array and the single-row photo grid from the user's photo
     * list. A non-numeric imgid makes Integer.parseInt throw; the exception leaves initView(User)
     * and is caught in dataLoaded, which hides the profile and shows the load-failure toast.
     */
    @SuppressLint("NewApi")
    private void initUserImageView(User user) {
        List<Img> imgs = user.getArrayData(Img.class);

        // 头像序号为空时使用第一张图片
        int imgid = imgs.size() > 0 && !TextUtils.isEmpty(user.imgid) ? Integer.parseInt(user.imgid) : 0;
        // The avatar index must fall inside the list. With imgid "5" and three photos, the whole
        // block is skipped, so the avatar keeps its default and the grid, img_Icons and mImageMap
        // stay as they were.
        if (imgs.size() > 0 && imgid < imgs.size()) {
            Img iconImg = imgs.get(imgid);
            // Every "s_" in the stored path becomes "m_" before Utils.generaImgUrl builds the URL,
            // so a path "s_1.jpg" becomes "m_1.jpg".
            String url = Utils.generaImgUrl(iconImg.imgsrc.replace("s_", "m_"));
            img_Icons = new String[imgs.size()];
            // The loop stops at the first null photo, and the later array slots stay null.
            for (int i = 0; i < imgs.size(); i++) {
                if (imgs.get(i) != null) {
                    img_Icons[i] = Utils.generaImgUrl(imgs.get(i).imgsrc.replace("s_", "m_"));
                } else {
                    break;
                }
            }

            // A fresh map holding the avatar first; initView(User) adds the visitor avatars after
            // this method returns.
            mImageMap = new HashMap<String, ImageView>();
            mImageMap.put(url, mIcon);
            mIcon.setBorderColor(Color.WHITE);
            mIcon.setBorderWidth(8);

            mImageLoader.displayImage(url, mIcon, mIconOptions);
            // The avatar tap always opens the preview at index 0, whichever photo imgid chose as
            // the avatar.
            mIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(TabSelfActivity_kakao.this, PhotoPreViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("photos", new ArrayList<String>(Arrays.asList(img_Icons)));
                    bundle.putInt("currentItem", 0);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });

            // Four columns' worth of screen width, for example (1080 - 20) / 4 = 265 px. The grid
            // then gets one column per photo and a total width of photos × 265, so six photos ask
            // for 1590 px, wider than the screen.
            int columuWidth = (width - 20) / 4;
            mImgAdapter = new ApiDataAdapter<Img>(this, mImageLoader, userOptions);
            mGridView = (GridView) findViewById(R.id.gridview);
            mGridView.setColumnWidth(columuWidth);
            mGridView.setAdapter(mImgAdapter);
            mGridView.setNumColumns(imgs.size());
            // Grid taps open the preview at the tapped position, which matches the index in
            // img_Icons because both follow the photo list order.
            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int ponsition, long arg3) {

                    Intent intent = new Intent(TabSelfActivity_kakao.this, PhotoPreViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("photos", new ArrayList<String>(Arrays.asList(img_Icons)));
                    bundle.putInt("currentItem", ponsition);

                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });

            setGridViewWidth(mGridView, imgs.size() * columuWidth);
            if (imgs != null && !imgs.isEmpty()) {
                // Rewrites each Img in place: imgsrc becomes the full medium URL, and the index
                // and display flag are set before the list goes to the adapter.
                for (int i = 0; i < imgs.size(); i++) {
                    Img img = imgs.get(i);
                    String imgurl = Utils.generaImgUrl(img.imgsrc.replace("s_", "m_"));
                    img.imgsrc = imgurl;
                    img.position = i;
                    img.white = true;// 显示图片标识
                }
            }
            mImgAdapter.add(imgs);
            mImgList = imgs;
        }
    }

    /**
     * 设置GridView的水平间距和宽度
     * @param gView
     */
    public static void setGridViewWidth(GridView gView, int width) {
        gView.setHorizontalSpacing(8);
        ViewGroup.LayoutParams params = gView.getLayoutParams();
        params.width = width;
        gView.setLayoutParams(params);
    }

    /**
     * Fills the whole profile from a parsed User. initUserImageView runs first because it replaces
     * mImageMap, and the visitor entries added further down would otherwise be lost. Any runtime
     * exception thrown here reaches dataLoaded's catch.
     */
    private void initView(User user) {
        setTitle(user.name);

        initUserImageView(user);

        TextView timesTv = (TextView) findViewById(R.id.user_times);
        // Only the exact values "ANDROID" and "IOS" set a device icon; any other value leaves the
        // layout default.
        if (!TextUtils.isEmpty(user.system_info)) {
            if (user.system_info.equals("ANDROID")) {
                findViewById(R.id.img_dev).setBackgroundResource(R.drawable.icon_android);
            } else if (user.system_info.equals("IOS")) {
                findViewById(R.id.img_dev).setBackgroundResource(R.drawable.icon_ios);
            }
        }

        String breakTimeText = "";
        // A count of "3" shows "3次不靠谱记录", while "0" or an empty value clears the text. A
        // non-numeric value throws and is caught by dataLoaded.
        if (!TextUtils.isEmpty(user.breaktime)) {
            int time = Integer.parseInt(user.breaktime);
            if (time != 0) {
                breakTimeText = time + "次不靠谱记录";
            }
        }
        timesTv.setText(breakTimeText);

        // mUser is set only after the photos and break-time steps have run without throwing, so
        // handlers that check mUser for null are skipped when parsing failed early.
        mUser = user;

        if (!mOwner) {
            initInfoRightBtn();
        }

        ImageView sexImg = (ImageView) findViewById(R.id.user_sex);
        TextView ageTv = (TextView) findViewById(R.id.user_age);
        TextView birthTv = (TextView) findViewById(R.id.et_birth);
        // A birth value containing "/" is turned into an age and also shown as the birth date.
        // Otherwise the server's age text is shown and the birth field is left untouched.
        if (user.birth.contains("/")) {
            DebugUtil.debug("TabSelfActivity", "转换为数字年龄");
            ageTv.setText(Utils.stringToAge(user.birth) + "");
            birthTv.setText(user.birth);
        } else {
            DebugUtil.debug("TabSelfActivity", "数字年龄");
            ageTv.setText(user.age);
        }
        // Any sex value other than "男", including an empty one, shows the women icon.
        if (user.sex.equals("男")) {
            sexImg.setBackgroundResource(R.drawable.icon_man);
        } else {
            sexImg.setBackgroundResource(R.drawable.icon_women);
        }

        TextView userDistance = (TextView) findViewById(R.id.user_distance);
        DecimalFormat df = new DecimalFormat("0.00");

        // Two decimals with the km suffix, so "3.456" shows "3.46km" and an empty value shows
        // "0km". Non-numeric text throws NumberFormatException.
        userDistance.setText(TextUtils.isEmpty(user.distance) ? "0km" : df.format(Double
                .valueOf(user.distance)) + "km");

        // On one's own profile the distance text and its icon are hidden.
        if (user.id.equals(Utils.getUserId(this))) {
            userDistance.setVisibility(View.GONE);
            findViewById(R.id.img_distance).setVisibility(View.GONE);
        }

        // start == 1 reveals the label that opens MealInfoActivity for this user's cookid.
        if (user.start == 1) {

            findViewById(R.id.txt_isyuefan).setVisibility(View.VISIBLE);
        }

        TextView tv_isyuefan = (TextView) findViewById(R.id.txt_isyuefan);
        tv_isyuefan.setOnClickListener(this);

        ImageView img_guanzhu = (ImageView) findViewById(R.id.img_guanzhu);
        // The follow icon mirrors user.follow, which onClick reads to choose between a follow and
        // an unfollow request.
        if (user.follow == 1) {
            img_guanzhu.setImageDrawable(getResources().getDrawable(R.drawable.guanzhu_on));
        } else {
            img_guanzhu.setImageDrawable(getResources().getDrawable(R.drawable.guanzhu_off));
        }

        TextView user_xingzuo = (TextView) findViewById(R.id.user_xingzuo);

        user_xingzuo.setText(user.constar);

        TextView tv_name = (TextView) findViewById(R.id.et_name);
        TextView tv_mealid = (TextView) findViewById(R.id.et_yuefanid);
        TextView tv_want = (TextView) findViewById(R.id.et_want);
        TextView tv_job = (TextView) findViewById(R.id.et_job);
        TextView tv_position = (TextView) findViewById(R.id.et_position);
        TextView tv_school = (TextView) findViewById(R.id.et_school);
        TextView tv_location = (TextView) findViewById(R.id.et_city);
        TextView tv_company = (TextView) findViewById(R.id.et_company);
        TextView tv_salary = (TextView) findViewById(R.id.et_salary);
        TextView tv_hometown = (TextView) findViewById(R.id.et_hometown);
        TextView tv_height = (TextView) findViewById(R.id.et_height);

        // The displayed id is 10000 plus the numeric user id, so id "25" shows "10025". A
        // non-numeric id is shown unchanged because the parse failure is swallowed.
        int mealId = 10000;

        String uid = user.id;
        if (!TextUtils.isEmpty(user.id)) {
            try {
                mealId += Integer.parseInt(user.id);
                uid = mealId + "";
            } catch (Exception e) {
            }
        }

        tv_name.setText(user.name);
        tv_position.setText(user.position);
        tv_mealid.setText(uid);
        tv_want.setText(user.want);
        tv_hometown.setText(user.hometown);
        tv_job.setText(user.industry);
        tv_school.setText(user.school);
        tv_location.setText(user.city);
        tv_company.setText(user.company);
        tv_salary.setText(user.salary);
        tv_height.setText(user.height);

        // Shows at most 14 visitors in rows of seven. A row is inflated when i is 0 or 7, so nine
        // visitors fill row one and the first two slots of row two. removeAllViews first keeps a
        // reload from stacking extra rows.
        List<Visitor> visitors = user.getArrayData(Visitor.class);

        if (visitors != null && !visitors.isEmpty()) {

            LinearLayout visitorLayout = (LinearLayout) findViewById(R.id.visitors);
            visitorLayout.removeAllViews();
            LayoutInflater inflater = getLayoutInflater();
            List<ImageView> imgList = null;
            for (int i = 0; i < 14 && i < visitors.size(); i++) {
                if (i % 7 == 0) {
                    View temView = inflater.inflate(R.layout.visitor_layout, null);
                    visitorLayout.addView(temView);
                    imgList = new ArrayList<ImageView>();
                    imgList.add((ImageView) temView.findViewById(R.id.item1));
                    imgList.add((ImageView) temView.findViewById(R.id.item2));
                    imgList.add((ImageView) temView.findViewById(R.id.item3));
                    imgList.add((ImageView) temView.findViewById(R.id.item4));
                    imgList.add((ImageView) temView.findViewById(R.id.item5));
                    imgList.add((ImageView) temView.findViewById(R.id.item6));
                    imgList.add((ImageView) temView.findViewById(R.id.item7));
                }

                ImageView img = imgList.get(i % 7);
                Visitor visitor = visitors.get(i);
                // The visitor's userid is stored in the tag; onClick's item1–item7 case reads it
                // back to open that user's page.
                img.setTag(visitor.userid);
                img.setOnClickListener(this);
                // Appending the visitor id gives each visitor a separate key in mImageMap, even
                // when two share the same imgsrc.
                String url = visitor.imgsrc + "?id=" + visitor.userid;
                mImageMap.put(url, img);
                mImageLoader.displayImage(url, img, visitorsOptions);
            }
        }
    }

    /**
     * Override of the base hook; it only shows the progress view.
     */
    @Override
    protected void notifyView() {
        showProgress(mWaitView, true);
    }

    /**
     * A single dispatcher for every view bound to this activity. Ids that are not listed fall
     * through to the base class.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Login and register both open LoginActivity and close this page.
            case R.id.btn_login:
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.btn_register:
                intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.btn_weibo: {
                // The tag holds a Weibo user id, which is opened as that user's page in
                // WebActivity; without a tag nothing happens.
                Object obj = v.getTag();
                if (obj != null) {
                    String weiboId = (String) obj;
                    Uri uri = Uri.parse("http://weibo.com/u/" + weiboId);
                    intent = new Intent(this, WebActivity.class);
                    intent.setData(uri);
                    startActivity(intent);
                }
            }
                break;
            case R.id.btn_setting:
                intent = new Intent(this, SettingActivity.class);
                startActivityForResult(intent, REQUEST_SETTING);
                break;
            case R.id.btn_retry:
                retryLoadData();
                break;
            case R.id.item1:
            case R.id.item2:
            case R.id.item3:
            case R.id.item4:
            case R.id.item5:
            case R.id.item6:
            case R.id.item7:
                // The tag was set to the visitor's userid in initView(User).
                String userid = (String) v.getTag();
                Utils.enterUserView(this, userid);
                break;
            case R.id.img_guanzhu:
                Uri uri = null;
                // Nothing happens until the profile has loaded.
                if (mUser == null) {
                    break;
                }
                // The icon switches at once, but mUser.follow changes only when dataLoaded
                // receives CALLBACK_FOLLOW or CALLBACK_UNFOLLOW, so the next tap reads the old
                // value until then.
                if (mUser.follow == 1) {
                    mGuanzhu.setImageDrawable(getResources().getDrawable(R.drawable.guanzhu_off));
                    uri = Uri
                            .parse("http://api2.meal.example/index.php/Relation/defriending")
                            .buildUpon()
                            .appendQueryParameter("userid", Utils.getUserId(this))
                            .appendQueryParameter("token", Utils.getToken(this))
                            .appendQueryParameter("fid", mUser.id).build();

                    NetworkPath path = new Netpath(uri.toString());
                    CacheParams params = new CacheParams(path);
                    mCacheManager.load(CALLBACK_UNFOLLOW, params, this);
                } else {
                    mGuanzhu.setImageDrawable(getResources().getDrawable(R.drawable.guanzhu_on));
                    uri = Uri.parse("http://api2.meal.example/index.php/Relation/attention")
                            .buildUpon().appendQueryParameter("userid", Utils.getUserId(this))
                            .appendQueryParameter("token", Utils.getToken(this))
                            .appendQueryParameter("fid", mUser.id).build();

                    NetworkPath path = new Netpath(uri.toString());
                    CacheParams params = new CacheParams(path);
                    mCacheManager.load(CALLBACK_FOLLOW, params, this);
                }
                break;
            case R.id.txt_isyuefan:
                Intent intent_MealInfo = new Intent(this, MealInfoActivity.class);
                // Uses mUser directly, with no null check.
                intent_MealInfo.putExtra("cookid", mUser.cookid);
                startActivityForResult(intent_MealInfo, REQUESTCODE_REFRESH);
                break;
            case R.id.btn_invitemeal:
                // Static flags on FanyouActivity mark this person as already invited. The refusal
                // resets yaoyueFlag to 0, so the next tap gets past this check unless
                // yaoyueCrossFlag is still 1.
                if (FanyouActivity.yaoyueFlag == 3 || FanyouActivity.yaoyueCrossFlag == 1) {
                    Toast.makeText(this, "你已经邀约过这个人", Toast.LENGTH_SHORT).show();
                    yaoyueinfoFlag = 1;
                    FanyouActivity.yaoyueFlag = 0;
                } else {
                    if (mUser == null || mUser.id == null || mUser.name == null) {
                        return;
                    }
                    Utils.saveEnterPersonInfoData(this, mUser.id, "from_this");
                    // Icon index: imgid when both it and img_Icons are present, otherwise 0. An
                    // index past the array gives an empty URL; with imgid "2" and three icons,
                    // img_Icons[2] is used.
                    int iconIndex = img_Icons == null || TextUtils.isEmpty(mUser.imgid) ? 0
                            : Integer.parseInt(mUser.imgid);
                    String iconUrl = img_Icons != null && iconIndex < img_Icons.length
                            ? img_Icons[iconIndex] : "";
                    // Stores name, icon URL and id; onActivityResult's 1004 branch reads indices
                    // 0, 1 and 2 of getPersonalName as name, avatar and uid.
                    Utils.savePersonalName(this, mUser.name,
                            iconUrl, mUser.id, "1");
                    Log.i(TAG, "name:" + mUser.name + " img:"
                            + iconUrl + " id:" + mUser.id);
                    // isReSetInfo is inherited. Value 1 makes dataLoaded's 11104 branch and
                    // stateMealSend case 4 save the invite info in mode 1.
                    isReSetInfo = 1; //标记是否需要更新所邀约人的个人信息
                    mealSendInvate();
                }
                break;
            case R.id.btn_talk:
                if (mUser == null || mUser.id == null || mUser.name == null) {
                    return;
                }
                Intent chatIntent = new Intent(this, ChatActivity.class);

                Bundle data = new Bundle();
                data.putString("uid", mUser.id);
                data.putString("name", mUser.name);
                // The chat gets an avatar only when imgid parses and falls inside img_Icons;
                // otherwise ChatActivity receives no imgsrc.
                if (img_Icons != null && !TextUtils.isEmpty(mUser.imgid)
                        && img_Icons.length > Integer.parseInt(mUser.imgid)) {
                    data.putString("imgsrc", img_Icons[Integer.parseInt(mUser.imgid)]);
                }
                chatIntent.putExtras(ChatActivity.singleChat(data));

                startActivity(chatIntent);
                break;
            case R.id.btn_other:
                showWindow(v);
                break;
            default:
                super.onClick(v);
                break;
        }

    }

    /**
     * Asks the Weibo users/show endpoint for this uid with the access token. The result goes to
     * mWeiboCallback and not to this activity.
     */
    private void getWeiboUserInfo(String token, String uid) {
        Toast.makeText(this, "获取个性域名", Toast.LENGTH_SHORT).show();

        String url = "https://api.weibo.com/2/users/show.json";
        Uri uri = Uri.parse(url).buildUpon().appendQueryParameter("uid", uid)
                .appendQueryParameter("access_token", token).build();
        NetworkPath path = new Netpath(uri.toString());
        CacheParams params = new CacheParams(path);
        mCacheManager.load(CALLBACK_WEIBO, params, mWeiboCallback);
    }

    private void bindWeibo(String weiboKey) {
    }

    /**
     * Reads "domain" from the Weibo response and passes it to bindWeibo. A null result, null data
     * or a missing key all end in the failure toast.
     */
    private CacheManager.Callback mWeiboCallback = new CacheManager.Callback() {

        @Override
        public void dataLoaded(int id, CacheParams params, ICacheInfo result) {
            dismisDialog(10002);
            boolean success = false;
            if (result != null) {
                RootData rootData = (RootData) result.getData();
                if (rootData != null) {
                    JSONObject json = rootData.getJson();
                    if (json != null) {
                        try {
                            String domain = json.getString("domain");
                            success = true;
                            bindWeibo(domain);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            if (!success) {
                Toast.makeText(getApplicationContext(), "获取个性域名失败", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Two separate switches: the first reacts to resultCode 1004 whatever the request was, and the
     * second to the request code. Both can run for the same result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case 1004: {

                Intent chatIntent = new Intent(this, ChatActivity.class);
                Bundle bundledata = new Bundle();
                // Opens a chat with the person stored by Utils.savePersonalName during the invite,
                // using index 2 as uid, 0 as name and 1 as avatar.
                bundledata.putString("uid", Utils.getPersonalName(this)[2]);
                bundledata.putString("name", Utils.getPersonalName(this)[0]);
                bundledata.putString("imgsrc", Utils.getPersonalName(this)[1]);
                chatIntent.putExtras(ChatActivity.singleChat(bundledata));
                startActivity(chatIntent);
            }
                break;

            default:

                break;
        }

        switch (requestCode) {
            case REQUEST_EDIT:
                if (resultCode == RESULT_OK) {
                    initData(mUri);
                }
                break;
            case REQUEST_SETTING:
                if (resultCode == RESULT_OK) {
                    // Settings returning OK logs out: it opens login, closes this page and closes
                    // the parent too when hosted inside another activity.
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                    if (getParent() != null) {
                        getParent().finish();
                    }
                }
                break;
            // Other request codes, REQUESTCODE_REFRESH among them, go to the base class and then
            // to the Weibo SSO handler when one is set.
            default:
                super.onActivityResult(requestCode, resultCode, data);
                if (mSsoHandler != null) {
                    mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Runs finish's cancellations on destroy too, so pending loads do not call back into a
        // destroyed activity.
        finish();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected int getContentViewId() {
        return R.layout.personalinfo_kakao;
    }

    @Override
    public void dataLoaded(int id, CacheParams params, ICacheInfo result) {
        // The prehandle step handles failed or unusable responses itself; only when it returns
        // true is the result parsed here.
        boolean safe = ActivityUtils.prehandleNetworkData(this, this, id, params, result, true);
        if (!safe) {
            return;
        }

        switch (id) {
        // 获取用户信息
            case CALLBACK_USERINFO: {
                // Content is shown before parsing; a parse or view exception hides it again and
                // shows the load-failure toast, while the progress view stays hidden.
                mUserView.setVisibility(View.VISIBLE);
                mWaitView.setVisibility(View.GONE);
                RootData rootData = (RootData) result.getData();
                try {
                    User user = JsonDataFactory
                            .getData(User.class, rootData.getJson().getJSONObject("data"));

                    initView(user);
                } catch (Exception e) {
                    e.printStackTrace();
                    mUserView.setVisibility(View.GONE);
                    Toast.makeText(this, "加载失败", Toast.LENGTH_SHORT).show();
                }
            }
                break;
            case CALLBACK_REPORT: {
                dismisDialog(10002);
                Toast.makeText(this, "举报成功", Toast.LENGTH_SHORT).show();
            }
                break;
            case CALLBACK_FOLLOW:
                Toast.makeText(this, "关注成功", Toast.LENGTH_SHORT).show();
                // Recording the new follow state makes the next tap on the icon send the opposite
                // request.
                mUser.follow = 1;
                break;
            case CALLBACK_UNFOLLOW:
                Toast.makeText(this, "已取消关注", Toast.LENGTH_SHORT).show();
                mUser.follow = 0;
                break;

            // Invitation result. State 1 clears the stored invite info, then saves the viewer's
            // own name, company and position and stores the meal title and invitee in mode 1.
            // State 2 records share_state. A missing key throws before stateMealSend, so no
            // follow-up screen appears.
            case 11101: {
                RootData rootData = (RootData) result.getData();
                try {
                    int state = rootData.mJson.getInt("state");
                    Log.e(TAG, "state:" + state);
                    if (state == 1) {
                        Utils.saveMealInvateInfo(TabSelfActivity_kakao.this, 0, "", "");
                        JSONObject invatemealJson = rootData.mJson.getJSONObject("data");
                        cook_title = invatemealJson.getString("cook_title");
                        invate_name = invatemealJson.getString("name");
                        String company = invatemealJson.getString("company");
                        String position = invatemealJson.getString("position");
                        Utils.saveMySelfPersonalName(TabSelfActivity_kakao.this, invate_name,
                                company, position);
                        Utils.saveMealInvateInfo(TabSelfActivity_kakao.this, 1, cook_title,
                                invate_name);
                        Log.e(TAG, "cook_title:" + cook_title + " invate_name:" + invate_name);
                    } else if (state == 2) {
                        JSONObject jsonObject = rootData.mJson.getJSONObject("data");
                        share_state = jsonObject.getString("share_state");
                        Log.e(TAG, "share_state:" + share_state + " ");
                    }
                    stateMealSend(state);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
                break;
            // Meal-end result. Only outer state 1 acts. An inner state "0" stores invite info in
            // the mode chosen by isReSetInfo, marks meal sending and opens the restaurant list.
            // "1" opens the message screen with the stored title and invitee. Other inner values
            // do nothing beyond the toast.
            case 11104: {
                RootData rootData = (RootData) result.getData();
                try {
                    int state = rootData.mJson.getInt("state");
                    if (state == 1) {
                        Toast.makeText(this, "饭局结束", Toast.LENGTH_LONG).show();
                        JSONObject sharejsonObject = rootData.mJson.getJSONObject("data");
                        String over_state = sharejsonObject.getString("state");
                        if ("0".equals(over_state)) {
                            if (isReSetInfo == 1) {
                                Utils.saveMealInvateInfo(TabSelfActivity_kakao.this, 1, "", "");
                            } else if (isReSetInfo == 2) {
                                Utils.saveMealInvateInfo(TabSelfActivity_kakao.this, 2, "", "");
                            }
                            Log.i(TAG, "ifyisReSetInfo:" + isReSetInfo);
                            Intent intentRestaurantList = new Intent(
                                    TabSelfActivity_kakao.this,
                                    RestaurantListActivity.class);
                            Utils.setMealSendState(TabSelfActivity_kakao.this, true);
                            startActivity(intentRestaurantList);
                        } else if ("1".equals(over_state)) {
                            Log.e(TAG,
                                    "over_state:"
                                            + over_state
                                            + " cook_title:"
                                            + (String) Utils
                                                    .getMealInvateInfo(TabSelfActivity_kakao.this)[1]
                                            + " invate_name:"
                                            + (String) Utils
                                                    .getMealInvateInfo(TabSelfActivity_kakao.this)[2]);
                            Intent intentMsgSend = new Intent(TabSelfActivity_kakao.this,
                                    InvateMealMsgSendActivity.class);
                            intentMsgSend.putExtra("cook_title",
                                    (String) Utils.getMealInvateInfo(TabSelfActivity_kakao.this)[1]);
                            intentMsgSend.putExtra("invate_name",
                                    (String) Utils.getMealInvateInfo(TabSelfActivity_kakao.this)[2]);
                            startActivity(intentMsgSend);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
                break;
        }
    }

    /**
     * Maps the invitation state to the next step. States 1 and 4 read back what saveMealInvateInfo
     * stored, index 1 as cook_title and 2 as invate_name, and state 2 depends on share_state set
     * in dataLoaded just before. Any state outside 0–4 does nothing.
     */
    protected void stateMealSend(int state) {
        switch (state) {
            case 0: {
                Toast.makeText(TabSelfActivity_kakao.this, "表示操作失败", Toast.LENGTH_SHORT).show();
            }
                break;
            case 1: {

                Intent msgIntent = new Intent(TabSelfActivity_kakao.this,
                        InvateMealMsgSendActivity.class);
                msgIntent.putExtra("cook_title",
                        (String) Utils.getMealInvateInfo(TabSelfActivity_kakao.this)[1]);
                msgIntent.putExtra("invate_name",
                        (String) Utils.getMealInvateInfo(TabSelfActivity_kakao.this)[2]);
                // Started with 1004 as the request code; onActivityResult's first switch reacts to
                // resultCode 1004.
                startActivityForResult(msgIntent, 1004);
            }
                break;
            case 2: { // share_state=1 今天邀约已达上限
                // share_state "1" means today's invitation limit is reached; "0" shows dialog
                // 11001, and any other value does nothing.
                if ("1".equals(share_state)) {
                    Toast.makeText(this, "今天邀约已达上限，请明天再来分享邀约~~", Toast.LENGTH_SHORT).show();
                } else if ("0".equals(share_state)) {
                    showDialog(11001);
                }
            }
                break;

            case 3: {
                stateMealSendFlag = 3;
                ToastUtils.showMealSendDialog(TabSelfActivity_kakao.this, state);
            }
                break;
            case 4: {
                Intent intent_four = new Intent(TabSelfActivity_kakao.this,
                        RestaurantListActivity.class);
                Utils.setMealSendState(TabSelfActivity_kakao.this, true);
                if (isReSetInfo == 1) {
                    Utils.saveMealInvateInfo(TabSelfActivity_kakao.this, 1, "", "");
                } else if (isReSetInfo == 2) {
                    Utils.saveMealInvateInfo(TabSelfActivity_kakao.this, 2, "", "");
                }
                startActivity(intent_four);
                // Clears the flag that case 3 sets.
                stateMealSendFlag = 0;
            }
                break;
        }
    }

    /**
     * Opens the full-size viewer only for Img items, passing their imgsrc; other adapter items are
     * ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View arg1, int position, long arg3) {
        Object obj = adapterView.getItemAtPosition(position);

        if (obj instanceof Img) {
            Img img = (Img) obj;
            Intent intent = new Intent(getApplicationContext(), BigImageActivity.class);
            intent.putExtra("bigimgsrc", img.imgsrc);

            startActivity(intent);
        }
    }

    /**
     * Builds the more-options popup on first use and then only re-shows it. The x offset is half
     * the screen width minus half the popup's stored width, measured from the anchor's left edge
     * by showAsDropDown.
     */
    private void showWindow(View parent) {
        if (popupWindow == null) {

            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.personinfo_gengduo_click, null);
            View btn_jvbao = view.findViewById(R.id.btn_persioninfo_itemreport_layout);
            View btn_lahei = view.findViewById(R.id.btn_persioninfo_itemlahei_layout);

            // The block button only closes the popup; the report button opens the report dialog
            // first.
            btn_lahei.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
            btn_jvbao.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showDialog(DLG_REPORT_ALERT);
                    popupWindow.dismiss();
                }
            });

            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }

        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        // A non-null background is what lets outside touches and the back key dismiss a
        // PopupWindow on older Android versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        int xPos = windowManager.getDefaultDisplay().getWidth() / 2
                - popupWindow.getWidth() / 2;

        popupWindow.showAsDropDown(parent, xPos, 0);
    }

    /**
     * The report case builds, shows and keeps its own Dialog and returns null. The framework
     * therefore keeps nothing for that id, and every showDialog(DLG_REPORT_ALERT) builds a new one
     * here.
     */
    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(int id) {
        Dialog resultDialog = null;

        switch (id) {
        case DLG_OTHER:
            break;
        case DLG_REPORT_ALERT:
            DebugUtil.debug("TabSelfActivity", "dlg_report_alert");
            View reportView = LayoutInflater.from(this).inflate(R.layout.report_alert_dialog,
                    null);
            final EditText ContentEt = (EditText) reportView.findViewById(R.id.et_report_content);
            Button closeBtn = (Button) reportView.findViewById(R.id.btn_report_close);
            Button confirmBtn = (Button) reportView.findViewById(R.id.btn_report_confirm);

            reportDialog = new Dialog(this, R.style.Dialog);

            reportDialog.setContentView(reportView);

            closeBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    reportDialog.dismiss();
                }
            });

            confirmBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // More than 50 characters keeps the dialog open with a warning; any shorter
                    // text, empty included, is sent.
                    reportContent = ContentEt.getText().toString();
                    if (reportContent.length() > 50) {
                        ToastUtils.show(TabSelfActivity_kakao.this, "字数太多哦！");
                    } else {
                        doReport();
                    }
                }
            });

            reportDialog.show();
            reportDialog.setOwnerActivity(TabSelfActivity_kakao.this);
            break;

        default:
            resultDialog = super.onCreateDialog(id);
            break;
        }

        return resultDialog;
    }

    /**
     * Closes the report dialog, shows progress dialog 10005 and posts the viewer's id and token
     * with the target id and text. The CALLBACK_REPORT response shows the success toast.
     */
    private void doReport() {
        reportDialog.dismiss();
        dismisDialog(DLG_REPORT_ALERT);
        showDialog(10005);

        Uri uri = Uri.parse("http://api.meal.example/index.php/Message/report").buildUpon()
                .build();

        List<NameValuePair> postValues = new ArrayList<NameValuePair>();

        postValues.add(new BasicNameValuePair("id", Utils.getUserId(this)));
        postValues.add(new BasicNameValuePair("token", Utils.getToken(this)));
        // Uses mUser directly; the popup that leads here is reached only after the profile has
        // loaded.
        postValues.add(new BasicNameValuePair("tarid", mUser.id));
        postValues.add(new BasicNameValuePair("content", reportContent));

        NetworkPath path = new Netpath(uri.toString(), postValues);
        CacheParams params = new CacheParams(path);
        mCacheManager.load(CALLBACK_REPORT, params, this);
    }

    /**
     * Three display styles: a plain avatar, photos with 10-px rounded corners and visitors with
     * 20-px corners, each using its own placeholder. The loader gets a 2 MB LRU memory cache, a 50
     * MB disk cache and four threads.
     */
    @SuppressWarnings("deprecation")
    private void initDisplayOptions(Context context) {
        mIconOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_user).showImageOnFail(R.drawable.default_user)
                .cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).build();

        userOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_user_icon)
                .showImageOnFail(R.drawable.default_user_icon).cacheInMemory(true)
                .cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
                .displayer(new RoundedBitmapDisplayer(10)).build();

        visitorsOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_user_icon)
                .showImageOnFail(R.drawable.default_user_icon).cacheInMemory(true)
                .cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
                .displayer(new RoundedBitmapDisplayer(20)).build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024)).diskCacheSize(50 * 1024 * 1024)
                .threadPoolSize(4).build();
        // ImageLoader is a process-wide singleton; Universal Image Loader keeps the first
        // configuration and ignores later init calls.
        mImageLoader = ImageLoader.getInstance();
        mImageLoader.init(config);
    }

    /**
     * Weibo OAuth listener. A valid session marks the account as bound, requests the user's domain
     * and saves the token. Otherwise it shows the failure text plus any returned code.
     */
    class AuthListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);

            // A parsed but invalid token (no session) falls to the else branch, which reads the
            // "code" value from the same bundle.
            if (mAccessToken.isSessionValid()) {
                ((TextView) findViewById(R.id.weibo_token)).setText("已绑定");

                String token = mAccessToken.getToken();
                String uid = mAccessToken.getUid();

                getWeiboUserInfo(token, uid);

                // 保存 Token
                AccessTokenKeeper.writeAccessToken(getApplicationContext(), mAccessToken);
                // The token is written through AccessTokenKeeper before this success toast; the
                // domain request started just above finishes later in mWeiboCallback.
                Toast.makeText(getApplicationContext(), R.string.weibosdk_demo_toast_auth_success,
                        Toast.LENGTH_SHORT).show();

            } else {
                String code = values.getString("code");
                String message = getString(R.string.weibosdk_demo_toast_auth_failed);
                if (!TextUtils.isEmpty(code)) {
                    message = message + "\nObtained the code: " + code;
                }
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onCancel() {
            Toast.makeText(getApplicationContext(), R.string.weibosdk_demo_toast_auth_canceled,
                    Toast.LENGTH_LONG).show();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            // The exception message is appended to the toast text as it is.
            Toast.makeText(getApplicationContext(), "Auth exception : " + e.getMessage(),
                    Toast.LENGTH_LONG).show();
        }
    }
}
