/*
 * Turns API data objects into list rows: an Actor becomes an applicant row, a Meal a meal
 * invitation card, a Businesses object a restaurant row and an Img a picture tile. getView picks a
 * type from the item's class and maps it to a layout. It inflates a row once and stores the row's
 * child views in a SparseArray tag, then fillItemView binds the item into those cached views on
 * every call. Meal rows share one MediaPlayer, the music-stream volume fields and a static
 * AnimationDrawable, and the handler starts or stops the speaker animation on the adapter's
 * thread. Other clicks go through one listener that reads each clicked view's tag.
 */
package com.brivedor.meal.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.brivedor.meal.Constants;
import com.brivedor.meal.app.MealApplication;
import com.brivedor.meal.R;
import com.brivedor.meal.api.Actor;
import com.brivedor.meal.api.Businesses;
import com.brivedor.meal.api.Deals;
import com.brivedor.meal.api.Img;
import com.brivedor.meal.api.Meal;
import com.brivedor.meal.ui.AdapterListener;
import com.brivedor.meal.ui.RestaurantNSendActivity;
import com.brivedor.meal.utility.DateUtil;
import com.brivedor.meal.utility.DebugUtil;
import com.brivedor.meal.utility.ToastUtils;
import com.brivedor.meal.utility.Utils;
import com.selnotro.cache.utility.ImageCacheManager;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.DecimalFormat;
import java.util.List;

/**
 * The type parameter is named AbsApiData, so inside this class that name is an unbounded type
 * variable, and items are told apart only by instanceof checks.
 */
public class ApiDataAdapter<AbsApiData> extends BasicArrayAdapter<AbsApiData> implements Constants {
    /**
     * Internal row-type codes returned by getItemViewType; getViewResId maps each to a layout, and
     * -1 (no match) falls back to the development view.
     */
    private final static int VIEWTYPE_USER = 1;
    private final static int VIEWTYPE_MEAL = 2;
    private final static int VIEWTYPE_FOOD = 3;
    private final static int VIEWTYPE_IMG = 4;
    private final static int VIEWTYPE_IMG_WHITE = 5;

    /**
     * Supplies cached drawables, with a named default, for avatars, shop pictures and applicant
     * icons; every constructor except the one taking only a Context sets it.
     */
    private ImageCacheManager mImageCacheManager;

    /**
     * Passed to each ImageCacheManager.getImage call; it stays null unless a constructor taking an
     * ImageLoadHandler is used.
     */
    private ImageCacheManager.ImageLoadHandler mHandler;

    private List<AbsApiData> mSelectData;
    /**
     * Two-decimal pattern, e.g. 1.2 formats as "1.20"; the bind code builds local formats with the
     * same pattern.
     */
    public static final DecimalFormat df = new DecimalFormat("0.00");
    private GeoPoint mpoint;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mImgOptions;
    /**
     * Created lazily on the first meal-row bind and shared by every meal row of this adapter
     * instance.
     */
    private MediaPlayer mediaPlayer;
    private AudioManager audioMgr = null;
    /**
     * Static, so one animation reference is shared by every adapter instance; after a voice click
     * it holds the animation of the last voice area clicked, and before any click the initial
     * empty animation.
     */
    public static AnimationDrawable animationDrawable = new AnimationDrawable();
    /**
     * Overwritten with the stream maximum on each meal bind; curVolume holds the level saved
     * before playback raised it.
     */
    private int maxVolume = 100;
    private int curVolume = 1;
    /**
     * True from a voice click until completion or a failed load; it keeps a second click during
     * playback from saving the already raised volume as curVolume.
     */
    private boolean isPlaying = false;
    /**
     * Options for user avatars loaded through the shared ImageLoader: default_user shows while
     * loading and on failure, images are cached in memory and on disk, scaled exactly and drawn
     * with rounded corners of radius 360.
     */
    private DisplayImageOptions mImgTgOptions;


    /**
     * Only sets display options; mImageCacheManager, mHandler and mImgOptions stay null, so rows
     * that use them need another constructor.
     */
    public ApiDataAdapter(Context context) {
        super(context);
        initDisplayOptions(context);
    }

    /**
     * Takes the image cache from the application object, so the application context must be a
     * MealApplication or the cast throws ClassCastException.
     */
    public ApiDataAdapter(Context context, ImageCacheManager.ImageLoadHandler handler) {
        super(context);
        MealApplication jempApp = (MealApplication) context.getApplicationContext();
        mImageCacheManager = jempApp.getImageCacheManager();
        mHandler = handler;
        initDisplayOptions(context);
    }

    /**
     * The loader passed here is assigned first, but initDisplayOptions runs afterwards and sets
     * mImageLoader to ImageLoader.getInstance(); mImgOptions is what Img rows use for remote
     * pictures.
     */
    public ApiDataAdapter(Context context, ImageLoader imageLoader, DisplayImageOptions options) {
        super(context);
        MealApplication jempApp = (MealApplication) context.getApplicationContext();
        mImageCacheManager = jempApp.getImageCacheManager();
        mImgOptions = options;
        mImageLoader = imageLoader;
        initDisplayOptions(context);
    }

    /**
     * Called by every constructor as its last step; it builds the avatar options and configures
     * the process-wide ImageLoader singleton.
     */
    @SuppressWarnings("deprecation")
    private void initDisplayOptions(Context context) {
        mImgTgOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_user)
                .showImageOnFail(R.drawable.default_user)
                .cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY).displayer(new RoundedBitmapDisplayer(360))
                .build();
        // Memory cache of 2 * 1024 * 1024 = 2,097,152 bytes, disk cache of 50 * 1024 * 1024 =
        // 52,428,800 bytes, and four loader threads.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .diskCacheSize(50 * 1024 * 1024)
                .threadPoolSize(4)
                .build();
        mImageLoader = ImageLoader.getInstance();
        mImageLoader.init(config);
    }

    public void setPoint(GeoPoint mpoint) {
        this.mpoint = mpoint;
    }

    /**
     * Reuses convertView when given and inflates only otherwise; a reused view must have been
     * built by getItemView for the same layout, because fillItemView reads its SparseArray tag by
     * that layout's ids.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        AbsApiData data = getItem(position);
        int viewType = getItemViewType(data);
        View view = null;
        if (convertView == null)
            view = getItemView(parent, viewType, true);
        else
            view = convertView;
        // Binding runs on every call, for new and recycled rows alike, so every value a row shows
        // must be set during binding, not only at inflation.
        fillItemView(view, viewType, data, position);
        return view;
    }

    /**
     * Builds a standalone row for one item outside any list: no parent is passed to inflation and
     * position 0 is used.
     */
    public View getItemView(AbsApiData data) {
        int viewType = getItemViewType(data);
        View view = getItemView(null, viewType, true);
        fillItemView(view, viewType, data, 0);
        return view;
    }

    /**
     * Binds one item into a row whose tag is the view map from getItemView; the layout id from
     * getViewResId selects the branch, and the item is cast to the class that matched in
     * getItemViewType.
     */
    @SuppressWarnings("static-access")
    private void fillItemView(View view, int type, AbsApiData data, int position) {
        SparseArray<View> viewMap = (SparseArray<View>) view.getTag();
        switch (getViewResId(type)) {
            default:
                break;
            // Applicant row. The icon tag is read by mClickListener as a String user id, and the
            // agree button carries the whole Actor for the AdapterListener.
            case R.layout.user_kakao:
                Actor user = (Actor) data;
                ImageView imgIcon = (ImageView) viewMap.get(R.id.user_icon);
                imgIcon.setTag(user.actorid);
                // The cached drawable is set first, then the ImageLoader call takes over the same
                // view with the rounded avatar options and their default_user placeholder.
                Drawable drawable = mImageCacheManager.getImage(user.userimg, mHandler,
                        "DEFAULT_USER");
                imgIcon.setImageDrawable(drawable);
                mImageLoader.displayImage(user.userimg, imgIcon, mImgTgOptions);

                TextView user_name = (TextView) viewMap.get(R.id.user_name);
                user_name.setText(user.name);

                TextView user_kakao_tongguo_position = (TextView) viewMap
                        .get(R.id.user_kakao_tongguo_position);

                user_kakao_tongguo_position.setText(DateUtil.dateFormat(user.time) + ","
                        + "报名约饭");

                TextView user_kakao_tongguo_distance = (TextView) viewMap
                        .get(R.id.user_kakao_tongguo_distance);

                user_kakao_tongguo_distance.setText(user.distance);
                View btn_agree = viewMap.get(R.id.btn_agree);
                btn_agree.setTag(user);
                break;
            // Restaurant row; the send button carries the Businesses object so mClickListener can
            // serialize it for the next screen.
            case R.layout.businesses_kakao:
                Businesses buinesses = (Businesses) data;
                View btn_send_buinesses = viewMap.get(R.id.btn_send_buinesses);
                btn_send_buinesses.setTag(buinesses);
                ImageView shop_icon = (ImageView) viewMap.get(R.id.shop_icon);
                Drawable drawable_shop = mImageCacheManager.getImage(buinesses.s_photo_url,
                        mHandler, "DEFAULT_ITEM");
                // Requires getImage to return a BitmapDrawable, default included; any other
                // Drawable makes this cast throw ClassCastException.
                Bitmap bmp_shop = ((BitmapDrawable) drawable_shop).getBitmap();
                shop_icon.setImageBitmap(Utils.getRoundedCornerBitmap(bmp_shop));

                TextView shop_distance = (TextView) viewMap.get(R.id.shop_distance);

                TextView shop_name = (TextView) viewMap.get(R.id.shop_name);
                TextView shop_desc = (TextView) viewMap.get(R.id.shop_desc);
                TextView shop_address = (TextView) viewMap.get(R.id.shop_address);
                TextView shop_price = (TextView) viewMap.get(R.id.shop_price);

                shop_name.setText(buinesses.name);
                shop_address.setText(buinesses.address);
                DecimalFormat f = new DecimalFormat("0.00");
                DebugUtil.debug("经纬度2", buinesses.latitude + "       " + buinesses.longitude);
                // Distance gets two decimals and a km suffix, e.g. 1.2 becomes "1.20km".
                shop_distance.setText(f.format(buinesses.distance) + "km");
                shop_price.setText("人均" + buinesses.avg_price + "元");
                // The coupon description wins when present; otherwise non-empty deal descriptions
                // are joined, each followed by a period, e.g. deals "A", "" and "B" give "A.B.".
                // With no deals the original coupon text is shown unchanged.
                String coup = buinesses.coupon_description;
                if (TextUtils.isEmpty(coup)) {
                    List<Deals> deal = buinesses.getArrayData(Deals.class);
                    if (deal != null && !deal.isEmpty()) {
                        coup = "";
                        for (Deals de : deal) {
                            if (!TextUtils.isEmpty(de.description)) {
                                coup += de.description + ".";
                            }
                        }
                    }
                }
                shop_desc.setText(coup);
                break;
            // Meal card. user_view carries the host user id for mClickListener, and the voice area
            // plays meal.mp3 through the shared player.
            case R.layout.meal_item:
                final Meal meal = (Meal) data;
                ImageView iconMealImg = (ImageView) viewMap.get(R.id.user_icon);
                ImageView iconMealShop = (ImageView) viewMap.get(R.id.shop_icon);
                viewMap.get(R.id.user_view).setTag(meal.userid);
                Drawable drawable_user = mImageCacheManager.getImage(meal.userimg, mHandler,
                        "DEFAULT_USER");
                iconMealImg.setImageDrawable(drawable_user);

                Drawable drawable_item = mImageCacheManager.getImage(meal.imgsrc, mHandler,
                        "DEFAULT_ITEM");
                // Same BitmapDrawable requirement as the shop icon: the meal picture or its
                // default must be a bitmap drawable for the rounded-corner conversion.
                Bitmap bmp = ((BitmapDrawable) drawable_item).getBitmap();
                iconMealShop.setImageBitmap(Utils.getRoundedCornerBitmap(bmp));
                TextView userName = (TextView) viewMap.get(R.id.user_name);

                TextView userJob = (TextView) viewMap.get(R.id.user_job);

                TextView userDesc = (TextView) viewMap.get(R.id.user_desc);
                TextView shopName = (TextView) viewMap.get(R.id.shop_name);

                TextView shopTime = (TextView) viewMap.get(R.id.shop_time);

                TextView shopAddress = (TextView) viewMap.get(R.id.shop_address);
                TextView shopRange = (TextView) viewMap.get(R.id.shop_range);
                TextView shopPrice = (TextView) viewMap.get(R.id.shop_price);
                TextView mealMudi = (TextView) viewMap.get(R.id.meal_mudi);
                final LinearLayout voice_ll = (LinearLayout) viewMap.get(R.id.user_voice);
                final ImageView voice_img = (ImageView) viewMap.get(R.id.user_voice_img);
                // Visibility is set both ways because a recycled row may come from a meal that had
                // a clip.
                if (TextUtils.isEmpty(meal.mp3)) {
                    voice_ll.setVisibility(View.GONE);
                } else {
                    voice_ll.setVisibility(View.VISIBLE);
                }
                // One player is made on the first meal-row bind and reused after that. The
                // listeners below read the mediaPlayer field, not a local, and each bind sets them
                // again on that shared player.
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                }
                audioMgr = (AudioManager) mContext.getSystemService(mContext.AUDIO_SERVICE);
                // The maximum is read at bind time and the current volume on a click while no clip
                // plays. A click raises the music stream to maxVolume, and completion or a failed
                // load restores curVolume.
                maxVolume = audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

                // On completion the saved volume comes back, the player is reset for the next clip
                // and a what == 1 message stops the current animation.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, curVolume,
                                AudioManager.FLAG_PLAY_SOUND);
                        mediaPlayer.reset();
                        isPlaying = false;
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = animationDrawable;
                        handler.sendMessage(msg);
                    }
                });
                // prepareAsync in the click handler returns at once; playback begins only here,
                // once preparation finishes.
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer mp) {

                        mediaPlayer.start();
                    }
                });

                voice_ll.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Order matters: reset returns the player to the idle state where
                        // setDataSource is allowed, then the volume is saved and raised, then
                        // preparation starts asynchronously. A parse, state or I/O failure jumps
                        // to the catch, which stops the animation, restores the volume and resets
                        // the player.
                        try {
                            Uri uri = Uri.parse(meal.mp3);
                            mediaPlayer.reset();
                            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            // Saves the user's level only when nothing plays, so a click during
                            // playback keeps the level from before the first click.
                            if (!isPlaying)
                                curVolume = audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
                            isPlaying = true;
                            audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume,
                                    AudioManager.FLAG_PLAY_SOUND);

                            mediaPlayer.setDataSource(mContext, uri);
                            mediaPlayer.prepareAsync();
                            // The voice image's drawable must be an AnimationDrawable. It is kept
                            // in the static field so the completion callback can stop the same
                            // animation. The previous row's animation is stopped first.
                            handler.obtainMessage(1, animationDrawable).sendToTarget();
                            animationDrawable = (AnimationDrawable) voice_img.getDrawable();
                            Message msg = new Message();
                            msg.what = 0;
                            msg.obj = animationDrawable;
                            handler.sendMessage(msg);
                        } catch (Exception e) {
                            ToastUtils.show(mContext, "加载失败");
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = animationDrawable;
                            handler.sendMessage(msg);
                            audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, curVolume,
                                    AudioManager.FLAG_PLAY_SOUND);

                            mediaPlayer.reset();
                            isPlaying = false;
                        }

                    }
                });

                userName.setText(meal.name);

                // A non-empty job is shown with a leading slash; null or empty shows the
                // placeholder text.
                userJob.setText(meal.job != null && !meal.job.equals("") ? "/" + meal.job : "暂无");
                userDesc.setText(meal.purpose);
                shopName.setText(meal.title);

                shopTime.setText(meal.invites);

                shopAddress.setText(meal.address);
                DecimalFormat df = new DecimalFormat("0.00");

                // Formats the distance to two decimals plus "km ", e.g. 3 gives "3.00km ".
                shopRange.setText(df.format(Double.valueOf(meal.distance)) + "km ");

                shopPrice.setText(meal.choose);

                mealMudi.setText("标签：" + meal.purpose);
                // Up to five applicant icons fit, or four when the screen is narrower than 500
                // pixels.
                int t_width = 5;
                LinearLayout shenqinglayout = (LinearLayout) viewMap.get(R.id.shenqinglayout);
                // The row may be recycled, so icons from the previous meal are removed before new
                // ones are added.
                shenqinglayout.removeAllViews();
                List<Actor> meallist = meal.getArrayData(Actor.class);
                int size = 0;
                int width = mContext.getResources().getDisplayMetrics().widthPixels;
                if (width < 500) {
                    t_width = 4;
                }
                if (meallist != null) {
                    size = meallist.size();

                    // Example: seven applicants on a 480-pixel-wide screen give four icons, while
                    // the count text still reads "7人报名".
                    int count = Math.min(meallist.size(), t_width);
                    for (int i = 0; i < count; i++) {
                        Actor actor = meallist.get(i);
                        View itemView = mInflater.inflate(R.layout.smail_icon, null);
                        ImageView img = (ImageView) itemView.findViewById(R.id.user_icon);
                        img.setOnClickListener(mClickListener);
                        // Tagged as a String so the user_icon branch of mClickListener can cast it
                        // and open that user.
                        img.setTag(String.valueOf(actor.id));
                        Drawable smail = mImageCacheManager.getImage(actor.imgsrc, mHandler,
                                "DEFAULT_USER");
                        img.setImageDrawable(smail);
                        shenqinglayout.addView(itemView);
                    }
                }
                TextView baomingrenshu = (TextView) viewMap.get(R.id.baomingrenshu);
                baomingrenshu.setText(size + "人报名");

                TextView btn_baoming = (TextView) viewMap.get(R.id.tv_baoming);
                // The signup button follows meal.state only when Utils.isFreeNoTip holds;
                // otherwise it is disabled with a fixed label.
                if (Utils.isFreeNoTip(mContext)) {
                    switch (meal.state) {
                        case 0:
                            btn_baoming.setText("报名约饭");
                            btn_baoming.setEnabled(true);
                            break;
                        case 1:
                            btn_baoming.setText("已申请");
                            btn_baoming.setEnabled(false);
                            break;
                        case 2:
                            btn_baoming.setText("我的约饭");
                            btn_baoming.setEnabled(false);
                            break;
                        case 3:
                            btn_baoming.setText("已结束");
                            btn_baoming.setEnabled(false);
                            break;
                        // Unknown states disable the button but leave whatever text the row
                        // already had.
                        default:
                            btn_baoming.setEnabled(false);
                            break;
                    }
                } else {
                    btn_baoming.setText("您已有约");
                    btn_baoming.setEnabled(false);
                }
                break;

            // Both image layouts share this binding; Img.white alone decides which layout was
            // inflated.
            case R.layout.img:
            case R.layout.img_white:
                Img img = (Img) data;
                ImageView imgview = (ImageView) viewMap.get(R.id.img);
                View gridIcon = viewMap.get(R.id.icon);
                gridIcon.setVisibility(img.mainicon ? View.VISIBLE : View.GONE);
                // Priority: a local drawable is shown rounded with radius 10; failing that, an add
                // tile or an empty source shows the img_add picture; only a non-empty remote
                // source goes to ImageLoader with mImgOptions.
                if (img.drawable != null || img.add || TextUtils.isEmpty(img.imgsrc)) {
                    if (img.drawable != null) {
                        // The local drawable must be a BitmapDrawable or this cast throws
                        // ClassCastException.
                        BitmapDrawable d = (BitmapDrawable) img.drawable;
                        Bitmap mBitmap = d.getBitmap();
                        BitmapDrawable mDrawable = new BitmapDrawable(
                                Utils.getRoundedBitmap(mBitmap, 10));
                        imgview.setImageDrawable(mDrawable);
                        if (!mBitmap.isRecycled()) {
                        }
                    } else {
                        imgview.setImageResource(R.drawable.img_add);
                    }
                } else {
                    mImageLoader.displayImage(img.imgsrc, imgview, mImgOptions);
                }
                break;
        }
    }

    /**
     * Inflates the layout for a type against the parent without attaching it, records the child
     * views the binder needs, and sets click listeners once here instead of on every bind.
     */
    private View getItemView(ViewGroup parent, int type, boolean visible) {
        int viewRes = getViewResId(type);
        View view = mInflater.inflate(viewRes, parent, false);
        // Cache the child views of the row, keyed by their ids
        SparseArray<View> viewMap = new SparseArray<View>();
        switch (viewRes) {
            case R.layout.img:
            case R.layout.img_white:
                putViewMap(viewMap, view, R.id.img);
                putViewMap(viewMap, view, R.id.icon);
                break;
            case R.layout.meal_item:
                putViewMap(viewMap, view, R.id.user_icon);
                // Only views that need mClickListener get it; the tags set during binding tell the
                // listener what to open.
                putViewMap(viewMap, view, R.id.user_view).setOnClickListener(mClickListener);
                putViewMap(viewMap, view, R.id.user_name);
                putViewMap(viewMap, view, R.id.user_job);
                putViewMap(viewMap, view, R.id.send_time);
                putViewMap(viewMap, view, R.id.user_desc);
                putViewMap(viewMap, view, R.id.shop_icon);
                putViewMap(viewMap, view, R.id.shop_name);
                putViewMap(viewMap, view, R.id.shop_time);
                putViewMap(viewMap, view, R.id.shop_address);
                putViewMap(viewMap, view, R.id.shop_range);
                putViewMap(viewMap, view, R.id.shop_price);
                putViewMap(viewMap, view, R.id.meal_mudi);
                putViewMap(viewMap, view, R.id.shenqinglayout);
                putViewMap(viewMap, view, R.id.baomingrenshu);
                putViewMap(viewMap, view, R.id.tv_baoming);
                putViewMap(viewMap, view, R.id.user_voice);
                putViewMap(viewMap, view, R.id.user_voice_img);
                break;
            case R.layout.businesses_kakao:
                putViewMap(viewMap, view, R.id.shop_icon);
                putViewMap(viewMap, view, R.id.shop_distance);
                putViewMap(viewMap, view, R.id.shop_name);
                putViewMap(viewMap, view, R.id.shop_desc);
                putViewMap(viewMap, view, R.id.shop_address);
                putViewMap(viewMap, view, R.id.shop_price);
                putViewMap(viewMap, view, R.id.btn_send_buinesses).setOnClickListener(mClickListener);
                break;
            case R.layout.user_kakao:
                putViewMap(viewMap, view, R.id.user_icon).setOnClickListener(mClickListener);
                putViewMap(viewMap, view, R.id.user_name);
                putViewMap(viewMap, view, R.id.user_kakao_tongguo_position);
                putViewMap(viewMap, view, R.id.user_kakao_tongguo_distance);
                putViewMap(viewMap, view, R.id.btn_agree).setOnClickListener(mClickListener);
                break;
            default:
                break;
        }
        // fillItemView casts this tag back to SparseArray<View>, so the tag must not be replaced
        // by any other object.
        view.setTag(viewMap);
        return view;
    }

    /**
     * Returns the found view so callers can chain setOnClickListener; an id absent from the layout
     * yields null, which a chained call turns into a NullPointerException.
     */
    private View putViewMap(SparseArray<View> viewMap, View view, int id) {
        View v = view.findViewById(id);
        viewMap.put(id, v);
        return v;
    }

    /**
     * Checks the item's class in the order Actor, Meal, Businesses, Img; anything else gives -1.
     */
    private int getItemViewType(AbsApiData data) {
        int type = -1;
        if (data instanceof Actor) {
            type = VIEWTYPE_USER;
        } else if (data instanceof Meal) {
            type = VIEWTYPE_MEAL;
        } else if (data instanceof Businesses) {
            type = VIEWTYPE_FOOD;
        } else if (data instanceof Img) {
            Img img = (Img) data;
            // The white flag selects the alternate image layout.
            if (img.white) {
                type = VIEWTYPE_IMG_WHITE;
            } else {
                type = VIEWTYPE_IMG;
            }
        }
        return type;
    }

    /**
     * Unknown types, including -1, map to development_view, into which fillItemView binds nothing.
     */
    private int getViewResId(int type) {
        int viewRes = R.layout.development_view;
        switch (type) {
            case VIEWTYPE_USER:
                viewRes = R.layout.user_kakao;
                break;
            case VIEWTYPE_MEAL:
                viewRes = R.layout.meal_item;
                break;
            case VIEWTYPE_FOOD:
                viewRes = R.layout.businesses_kakao;
                break;
            case VIEWTYPE_IMG:
                viewRes = R.layout.img;
                break;
            case VIEWTYPE_IMG_WHITE:
                viewRes = R.layout.img_white;
                break;
            default:
                break;

        }
        return viewRes;
    }

    // what == 0 starts the voice animation, anything else stops it and resets to the first frame
    private Handler handler = new Handler() {

        // Built with the no-argument Handler constructor, so messages run on the looper of the
        // thread that created the adapter; the media callbacks and click handler post here to
        // touch the animation.
        @Override
        public void handleMessage(Message msg) {

            // msg.obj must be an AnimationDrawable; stopping also selects frame 0 so the icon
            // rests on its first frame rather than mid-cycle.
            if (msg.what == 0) {
                ((AnimationDrawable) msg.obj).start();
            } else {
                AnimationDrawable animationDrawable = ((AnimationDrawable) msg.obj);
                animationDrawable.stop();
                animationDrawable.selectDrawable(0);
            }
        }
    };

    public List<AbsApiData> getSelectData() {
        return mSelectData;
    }

    /**
     * Receives agree and unagree clicks; only the constructor taking an AdapterListener sets it.
     */
    private AdapterListener mAdapterListener;

    /**
     * One listener for all rows; each branch depends on the tag the binder or getItemView put on
     * the clicked view.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.user_view:
                case R.id.user_icon:
                    // The tag must be a String: user_view carries meal.userid, applicant icons
                    // carry String.valueOf(actor.id), and applicant-row icons carry user.actorid.
                    String id = (String) v.getTag();
                    Utils.enterUserView(mContext, id);
                    break;
                case R.id.btn_send_buinesses:
                    Businesses businesses = (Businesses) v.getTag();
                    // The restaurant's JSON travels as a string extra named "json".
                    Intent intent = new Intent(mContext, RestaurantNSendActivity.class);
                    intent.putExtra("json", businesses.getJson().toString());
                    // Starts for a result when the context is an Activity, since only an Activity
                    // can receive one; any other context just starts the screen.
                    if (mContext instanceof Activity) {
                        ((Activity) mContext).startActivityForResult(intent, 3001);
                    } else {
                        mContext.startActivity(intent);
                    }
                    // In the meal-sending state the current screen closes after launching; this
                    // cast requires mContext to be an Activity.
                    if (Utils.isMealSendState(mContext)) {
                        ((Activity) mContext).finish();
                    }
                    break;
                // Forwarded with the clicked view; for btn_agree its tag holds the Actor set
                // during binding.
                case R.id.btn_agree:
                case R.id.btn_unagree:
                    mAdapterListener.onAdapterClick(v);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Chains to the image-handler constructor, which already runs initDisplayOptions, then stores
     * the listener.
     */
    public ApiDataAdapter(Context context, ImageCacheManager.ImageLoadHandler handle,
                          AdapterListener inter) {
        this(context, handle);
        mAdapterListener = inter;
    }

}
