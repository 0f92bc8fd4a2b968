/*
 * Adapts a mixed list to an Android list view by choosing one of five row layouts from each item's
 * runtime class (Actor, Meal, Businesses, or Img split by its white flag) and binding the item's
 * fields. getView inflates a row only when no recycled view is given; getItemView and putViewMap
 * cache the row's child views in a SparseArray kept as the row's tag, and fillItemView reads that
 * cache to fill the row. Img and Actor rows load pictures through the cache manager with a
 * caller-supplied handler, while meal and business rows use the shared image loader set up in
 * initDisplayOptions. Meal rows share one MediaPlayer and a Handler that start and rewind the
 * voice-icon animations, with playPosition and isPlaying recording which row is playing. Clicks on
 * row buttons all go to one listener that routes by view id.
 */
package com.brivedor.meal.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivedor.meal.Constants;
import com.brivedor.meal.app.MealApplication;
import com.brivedor.meal.R;
import com.brivedor.meal.api.Actor;
import com.brivedor.meal.api.Businesses;
import com.brivedor.meal.api.CookVisitor;
import com.brivedor.meal.api.Deals;
import com.brivedor.meal.api.Img;
import com.brivedor.meal.api.Meal;
import com.brivedor.meal.ui.AdapterListener;
import com.brivedor.meal.ui.MealInfoActivity;
import com.brivedor.meal.ui.RestaurantNSendActivity;
import com.brivedor.meal.utility.DebugUtil;
import com.brivedor.meal.utility.ToastUtils;
import com.brivedor.meal.utility.Utils;
import com.selnotro.cache.utility.ImageCacheManager;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ApiDataNewAdapter<T> extends BasicArrayAdapter<T> implements
		Constants {
	private final static String TAG = "ApiDataNewAdapter";
	/**
	 * The view types count up from 1; getItemViewType returns -1 for any other class, and
	 * getViewResId maps that to development_view.
	 */
	private static final int VIEWTYPE_USER = 1;
	private static final int VIEWTYPE_MEAL = VIEWTYPE_USER + 1;
	private static final int VIEWTYPE_FOOD = VIEWTYPE_MEAL + 1;
	private static final int VIEWTYPE_IMG = VIEWTYPE_FOOD + 1;
	private static final int VIEWTYPE_IMG_WHITE = VIEWTYPE_IMG + 1;
	private List<T> mSelectData;
	/**
	 * Only the handler constructors set the cache manager, handler, player, audio manager and
	 * appContext, so Img, user and meal rows need one of those constructors.
	 */
	private ImageCacheManager mImageCacheManager;
	private ImageCacheManager.ImageLoadHandler mHandler;
	private MediaPlayer mediaPlayer;
	private AudioManager audioMgr = null;
	private Context appContext;
	/**
	 * maxVolume is re-read from the music stream on each meal bind. curVolume is the level
	 * restored after playback, and it is captured only while nothing plays, so the raised maximum
	 * is not saved as the level to restore.
	 */
	private int maxVolume = 100, curVolume = 1;

	private boolean isHere = false;
	private boolean isPlaying = false;
	private int playPosition = 10000;
	/**
	 * Maps each bound meal item, by its equals and hashCode, to the voice-icon animation of the
	 * row it was last bound to, so a rebind and the stop message can find running animations.
	 */
	private Map<Object, AnimationDrawable> mealAniMap = new HashMap<Object, AnimationDrawable>();
	private AnimationDrawable curAnimationdDrawable;
	private int windowWidth;
	/**
	 * Message 0 marks playback and starts the animation in obj. Any other value clears isPlaying,
	 * rewinds that animation to frame 0, and then stops every running animation in mealAniMap, so
	 * at most the next started icon animates.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			DebugUtil.debug(TAG, "msg.what=" + msg.what);
			if (msg.what == 0) {
				isPlaying = true;
				((AnimationDrawable) msg.obj).start();
			} else {
				isPlaying = false;
				AnimationDrawable a = (AnimationDrawable) msg.obj;
				a.stop();
				a.selectDrawable(0);
				// The whole map is scanned because a recycled row may have left an animation
				// running under another item's key.
				Set<Object> key = mealAniMap.keySet();
				Iterator<Object> it = key.iterator();
				while (it.hasNext()) {
					AnimationDrawable temp = mealAniMap.get(it.next());
					if (temp.isRunning()) {
						temp.stop();
						temp.selectDrawable(0);
					}
				}
			}
		}

	};

	private ImageLoader mImageLoader;
	private DisplayImageOptions userOptions;
	private DisplayImageOptions foodOptions;
	private DisplayImageOptions visitorOptions;

	/**
	 * Only prepares the image loader options; the fields used by Img, user and meal rows stay null
	 * with this constructor.
	 */
	public ApiDataNewAdapter(Context context) {
		super(context);
		initDisplayOptions(context);
	}

	/**
	 * The context must be an Activity, because it is cast to read the window width, and its
	 * application must be MealApplication. A single MediaPlayer is created here and shared by
	 * every meal row.
	 */
	public ApiDataNewAdapter(Context context, ImageCacheManager.ImageLoadHandler handler) {
		super(context);
		MealApplication jCangeApplication = (MealApplication) context
				.getApplicationContext();
		mImageCacheManager = jCangeApplication.getImageCacheManager();
		mHandler = handler;
		appContext = context;
		mediaPlayer = new MediaPlayer();
		audioMgr = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		windowWidth = ((Activity) context).getWindowManager()
				.getDefaultDisplay().getWidth();
		initDisplayOptions(context);
	}

	/**
	 * convertView is reused as it is, so it must have been built for the same layout, because
	 * fillItemView looks up children in its tag map by this type's ids.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		T data = getItem(position);
		int viewType = getItemViewType(data);
		View view;
		if (convertView == null) {
			view = getItemView(parent, viewType, true);
		} else {
			view = convertView;
		}
		fillItemView(view, viewType, data, position);
		return view;
	}

	/**
	 * Builds a standalone row for one item with no parent. Position 0 is passed, and for a meal it
	 * is compared with playPosition.
	 */
	public View getItemView(T data) {
		int viewType = getItemViewType(data);
		View view = getItemView(null, viewType, true);
		fillItemView(view, viewType, data, 0);
		return view;
	}

	/**
	 * Dispatches on the layout resource from getViewResId and expects the view's tag to be the
	 * SparseArray that getItemView stored.
	 */
	@SuppressLint("NewApi")
	private void fillItemView(View view, int type, T data, final int position) {
		@SuppressWarnings("unchecked")
		SparseArray<View> viewMap = (SparseArray<View>) view.getTag();
		int id = getViewResId(type);
		switch (id) {
		case R.layout.img_white: {
			Img img = (Img) data;
			ImageView userIv = (ImageView) viewMap.get(R.id.img);
			View icon = viewMap.get(R.id.icon);
			icon.setVisibility(img.mainicon ? View.VISIBLE : View.GONE);
			// A remote image is requested only when there is no local drawable, the add flag is
			// off and a URL exists. The cache manager gets mHandler and the "DEFAULT_USER" key,
			// and its returned drawable is shown at once.
			if (img.drawable == null && !img.add
					&& !TextUtils.isEmpty(img.imgsrc)) {

				Drawable userDrawable = mImageCacheManager.getImage(img.imgsrc,
						mHandler, "DEFAULT_USER");
				userIv.setImageDrawable(userDrawable);
			} else if (img.drawable != null) {
				userIv.setImageDrawable(img.drawable);
			} else {
				// Reached when the add flag is set, or when there is neither a URL nor a drawable,
				// so the add image is shown.
				userIv.setImageResource(R.drawable.img_add);
			}
			break;
		}
		case R.layout.img: {
			Img img = (Img) data;
			ImageView userIv = (ImageView) viewMap.get(R.id.img);
			View icon = viewMap.get(R.id.icon);
			icon.setVisibility(img.mainicon ? View.VISIBLE : View.GONE);
			if (img.drawable == null && !img.add
					&& !TextUtils.isEmpty(img.imgsrc)) {
				// Same steps as the white layout, but with the "DEFAULT_USER_LARGE" key.
				Drawable userDrawable = mImageCacheManager.getImage(img.imgsrc,
						mHandler, "DEFAULT_USER_LARGE");
				userIv.setImageDrawable(userDrawable);
			} else if (img.drawable != null) {
				userIv.setImageDrawable(img.drawable);
			} else {
				userIv.setImageResource(R.drawable.img_add);
			}
			break;
		}
		case R.layout.user: {
			Actor actor = (Actor) data;
			ImageView userIv = (ImageView) viewMap.get(R.id.user_icon);
			// mClickListener reads this tag as a String user id when the icon is tapped.
			userIv.setTag(actor.actorid);
			Drawable userDrawable = mImageCacheManager.getImage(actor.userimg,
					mHandler, "DEFAULT_USER");
			userIv.setImageDrawable(userDrawable);

			TextView unameTv = (TextView) viewMap.get(R.id.user_name);
			TextView udescTv = (TextView) viewMap.get(R.id.user_desc);
			TextView timeTv = (TextView) viewMap.get(R.id.actor_time);
			TextView messageTv = (TextView) viewMap.get(R.id.actor_message);
			unameTv.setText(actor.name);
			udescTv.setText("#" + actor.want + "#");
			timeTv.setText(actor.name + "想请你吃饭");
			messageTv.setText("留言：" + actor.message);

			// Both buttons carry the whole Actor, so the AdapterListener can get it back from the
			// clicked view.
			viewMap.get(R.id.btn_agree).setTag(actor);
			viewMap.get(R.id.btn_unagree).setTag(actor);

			break;
		}
		case R.layout.meal_item_kakao: {

			final Meal meal = (Meal) data;
			LinearLayout ll = (LinearLayout) viewMap.get(R.id.ll_meal_item);
			// Concatenating with "" turns any value, null included, into text, so the row is
			// highlighted with bg2 when either field prints as "1", and otherwise it is white.
			if ("1".equals("" + meal.different)
					|| "1".equals("" + meal.highcolor)) {
				ll.setBackgroundColor(mContext.getResources().getColor(
						R.color.bg2));
			} else {
				ll.setBackgroundColor(Color.WHITE);
			}
			ImageView sexIv = (ImageView) viewMap.get(R.id.user_sex);
			ImageView userIv = (ImageView) viewMap.get(R.id.user_icon);
			ImageView shopIv = (ImageView) viewMap.get(R.id.shop_icon);
			viewMap.get(R.id.user_view).setTag(meal.userid);
			mImageLoader.displayImage(meal.userimg, userIv, userOptions,
					animateFirstListener);
			mImageLoader.displayImage(meal.imgsrc, shopIv, foodOptions);
			TextView unameTv = (TextView) viewMap.get(R.id.user_name);
			TextView positionTv = (TextView) viewMap.get(R.id.user_position);
			TextView ujobTv = (TextView) viewMap.get(R.id.user_job);
			TextView udescTv = (TextView) viewMap.get(R.id.user_desc);
			TextView iconWantMealTv = (TextView) viewMap
					.get(R.id.icon_want_meal);
			TextView snameTv = (TextView) viewMap.get(R.id.shop_name);
			TextView sregionTv = (TextView) viewMap.get(R.id.shop_region);
			TextView ssexTv = (TextView) viewMap.get(R.id.shop_sex);
			TextView stimeTv = (TextView) viewMap.get(R.id.shop_time);
			TextView saddressTv = (TextView) viewMap.get(R.id.shop_address);
			TextView srangeTv = (TextView) viewMap.get(R.id.shop_range);
			TextView priceTv = (TextView) viewMap.get(R.id.shop_price);
			TextView mudiTv = (TextView) viewMap.get(R.id.meal_mudi);

			TextView visitors_num = (TextView) viewMap.get(R.id.num_visitor);
			TextView commentsize = (TextView) viewMap.get(R.id.num_comment);

			final TextView profession1 = (TextView) viewMap
					.get(R.id.user_profession1);
			final TextView profession2 = (TextView) viewMap
					.get(R.id.user_profession2);
			final TextView profession3 = (TextView) viewMap
					.get(R.id.user_profession3);
			final TextView profession4 = (TextView) viewMap
					.get(R.id.user_profession4);
			// All four profession tags are hidden first so a recycled row keeps none from an
			// earlier meal; the industry split below shows only as many as needed.
			profession1.setVisibility(View.GONE);
			profession2.setVisibility(View.GONE);
			profession3.setVisibility(View.GONE);
			profession4.setVisibility(View.GONE);
			// meal.sex must not be null. A value other than "男" or "女" leaves the icon and tag
			// backgrounds from the row's previous binding.
			if (meal.sex.equals("男")) {
				if (Build.VERSION.SDK_INT < 16) {
					sexIv.setImageResource(R.drawable.icon_man);
				} else {
					sexIv.setImageResource(R.drawable.icon_man);
				}
				profession1.setBackgroundResource(R.drawable.background_blue);
				profession2.setBackgroundResource(R.drawable.background_blue);
				profession3.setBackgroundResource(R.drawable.background_blue);
				profession4.setBackgroundResource(R.drawable.background_blue);

			}
			if (meal.sex.equals("女")) {
				if (Build.VERSION.SDK_INT < 16) {
					sexIv.setImageResource(R.drawable.icon_women);
				} else {
					sexIv.setImageResource(R.drawable.icon_women);
				}
				profession1.setBackgroundResource(R.drawable.background_red);
				profession2.setBackgroundResource(R.drawable.background_red);
				profession3.setBackgroundResource(R.drawable.background_red);
				profession4.setBackgroundResource(R.drawable.background_red);

			}

			LinearLayout voiceLl = (LinearLayout) viewMap.get(R.id.user_voice);
			ImageView voiceIv = (ImageView) viewMap.get(R.id.user_voice_img);
			AnimationDrawable animationDrawable;
			// If this is the playing row, the animation stored for the item is synced to
			// isPlaying. Otherwise this row's own icon animation is rewound and stored for the
			// item. For example, when row 3 is rebound while playPosition is 3 and isPlaying is
			// true, its animation restarts.
			if (playPosition == position) {
				animationDrawable = mealAniMap.get(data);
				if (isPlaying) {
					animationDrawable.start();

				} else {
					animationDrawable.stop();
					animationDrawable.selectDrawable(0);
				}
			} else {
				// The voice image's background must be an AnimationDrawable, or this cast fails.
				animationDrawable = (AnimationDrawable) voiceIv.getBackground();
				animationDrawable.stop();
				animationDrawable.selectDrawable(0);
				mealAniMap.put(data, animationDrawable);
			}
			if (TextUtils.isEmpty(meal.mp3)) {
				voiceLl.setVisibility(View.GONE);
			} else {
				voiceLl.setVisibility(View.VISIBLE);
			}
			maxVolume = audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			if (!isPlaying) {
				curVolume = audioMgr
						.getStreamVolume(AudioManager.STREAM_MUSIC);
			}
			// Captured for the listeners below. Because each bind replaces the listeners on the
			// shared player, the completion callback refers to the animation of the most recently
			// bound meal row.
			final AnimationDrawable drawable = animationDrawable;
			mediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							DebugUtil.debug(TAG, "播放完成");
							// On completion the saved volume is restored. reset returns the player
							// to idle so the next click can set a new source, and message 1 stops
							// the animations.
							audioMgr.setStreamVolume(
									AudioManager.STREAM_MUSIC, curVolume,
									AudioManager.FLAG_PLAY_SOUND);
							mediaPlayer.reset();
							Message msg = new Message();
							msg.what = 1;
							msg.obj = drawable;
							handler.sendMessage(msg);
						}
					});
			mediaPlayer
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							mediaPlayer.start();
						}
					});
			// A click resets the player, raises the music stream to maximum, sets the source and
			// prepares asynchronously; onPrepared then starts playback. Message 0 starts the
			// animation before the audio is ready. On any exception the code shows a toast, stops
			// the animation, restores the volume and resets the player.
			voiceLl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						DebugUtil.debug(TAG, "voice click");
						Uri uri = Uri.parse(meal.mp3);
						// reset comes first because the shared player may be in any state from an
						// earlier clip, and setDataSource needs it idle.
						mediaPlayer.reset();
						mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
						audioMgr.setStreamVolume(
								AudioManager.STREAM_MUSIC, maxVolume,
								AudioManager.FLAG_PLAY_SOUND);
						mediaPlayer.setDataSource(mContext, uri);
						mediaPlayer.prepareAsync();
						Message msg = new Message();
						msg.what = 0;
						msg.obj = drawable;
						handler.sendMessage(msg);
					} catch (Exception e) {
						ToastUtils.show(mContext, "加载失败");
						Message msg = new Message();
						msg.what = 1;
						msg.obj = drawable;
						handler.sendMessage(msg);
						audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC,
								curVolume, AudioManager.FLAG_PLAY_SOUND);
						mediaPlayer.reset();
					}
				}
			});
			unameTv.setText(meal.name);
			positionTv.setText(meal.company + meal.position);
			// With an empty birth, the line joins job and constar with "、" and shows "暂无" for a
			// null or blank value. When birth contains "/", characters 2 to 3 plus "年" go in
			// front, so "1990/05/01" gives "90年、…". Any other birth leaves the previous text.
			if (TextUtils.isEmpty(meal.birth)) {
				ujobTv.setText(
						((meal.job == null || meal.job.replace(" ", "").equals(
								"")) ? "暂无" : meal.job)
								+ "、"
								+ ((meal.constar == null || meal.constar
										.replace(" ", "").equals("")) ? "暂无"
										: meal.constar));
			} else if (meal.birth.contains("/")) {
				// substring(2, 4) requires birth to have at least four characters.
				ujobTv.setText(meal.birth.substring(2, 4)
						+ "年、"
						+ ((meal.job == null || meal.job.replace(" ", "")
								.equals("")) ? "暂无" : meal.job)
						+ "、"
						+ ((meal.constar == null || meal.constar
								.replace(" ", "").equals("")) ? "暂无"
								: meal.constar));
			}

			if (!TextUtils.isEmpty(meal.goal)) {
				udescTv.setText(meal.goal);
			} else {
				udescTv.setText("");
			}

			// The title is split on "/": the first part is the name and the second is the region,
			// or "" when there is no second part. For example, "Cafe/Downtown" gives "Cafe" and
			// "Downtown". split drops trailing empties, so "Cafe/" also gives region "".
			snameTv.setText(meal.title.split("/")[0]);
			sregionTv.setText(meal.title.split("/").length == 1 ? ""
					: meal.title.split("/")[1]);
			ssexTv.setText(meal.invites);
			stimeTv.setText(meal.time);
			saddressTv.setText(meal.address);
			DecimalFormat df = new DecimalFormat("0.00");
			// Formats to two decimals plus "km", so 1.5 gives "1.50km".
			srangeTv.setText(df.format(Double.valueOf(meal.distance)) + "km");
			srangeTv.setTextColor(appContext.getResources().getColor(
					R.color.white_8));

			priceTv.setText(meal.choose);
			mudiTv.setText("说明：" + meal.purpose);

			// The cases fall through from the highest count down, so "a/b/c" shows profession3 =
			// c, profession2 = b and profession1 = a. More than four parts matches the default
			// case and shows no tags.
			if (!TextUtils.isEmpty(meal.industry)) {
				String[] industrys = meal.industry.split("/");
				switch (industrys.length) {
				case 4:
					profession4.setVisibility(View.VISIBLE);
					profession4.setText(industrys[3]);
				case 3:
					profession3.setVisibility(View.VISIBLE);
					profession3.setText(industrys[2]);
				case 2:
					profession2.setVisibility(View.VISIBLE);
					profession2.setText(industrys[1]);
				case 1:
					profession1.setVisibility(View.VISIBLE);
					profession1.setText(industrys[0]);
					break;
				default:
					break;
				}
			}

			LinearLayout layout = (LinearLayout) viewMap
					.get(R.id.lookedlayout);
			// Old avatars are cleared first because the row may be recycled from another meal.
			layout.removeAllViews();
			List<CookVisitor> visitors = meal
					.getArrayData(CookVisitor.class);

			List<Actor> actors = meal.getArrayData(Actor.class);
			DebugUtil.debug(TAG, "查看visitor的数目:" + visitors.size());
			// When this meal id is in MealInfoActivity.addLookList, the current user is placed
			// first among the visitors. If the user is already present, by CookVisitor.equals, the
			// user is moved to the front and the others keep their order; otherwise the user is
			// prepended. An empty list just receives the user.
			if (MealInfoActivity.addLookList.contains(meal.id)) {
				DebugUtil.debug(TAG, "visitor:包含");
				CookVisitor tempCookVisitor = new CookVisitor(
						Utils.getUserId(appContext),
						Utils.getUserImageUrl(appContext));
				DebugUtil.debug(TAG, " v size:" + visitors.size());
				if (visitors.size() != 0) {
					if (visitors.contains(tempCookVisitor)) {
						DebugUtil.debug(TAG, "原已包含，调整顺序");
						List<CookVisitor> temp = new ArrayList<CookVisitor>();
						temp.add(tempCookVisitor);
						for (int i = 0; i < visitors.size(); i++) {
							if (!visitors.get(i).equals(tempCookVisitor)) {
								DebugUtil.debug(TAG, "加入原来");
								temp.add(visitors.get(i));
							}
						}
						DebugUtil.debug(TAG, "size:" + temp.size());
						visitors.clear();
						for (int j = 0; j < temp.size(); j++) {
							visitors.add(temp.get(j));
						}
					} else {
						List<CookVisitor> temp = new ArrayList<CookVisitor>();
						temp.add(tempCookVisitor);
						for (int i = 0; i < visitors.size(); i++) {
							temp.add(visitors.get(i));
						}
						visitors.clear();
						for (int j = 0; j < temp.size(); j++) {
							visitors.add(temp.get(j));
						}
					}
				} else {
					visitors.add(tempCookVisitor);
				}
			} else {
				DebugUtil.debug(TAG, "visitor:不包含");
			}
			// Shows at most 4 visitor avatars, or 3 when the screen is narrower than 500 pixels.
			int mmax = 4;
			int width=mContext.getResources().getDisplayMetrics().widthPixels;
			if (width<500) {
				mmax=3;
			}
			if (visitors != null) {
				int min = Math.min(visitors.size(), mmax);
				for (int i = 0; i < min; i++) {
					final CookVisitor visitor = visitors.get(i);
					View itemView = mInflater.inflate(R.layout.smail_icon,
							null);
					ImageView img = (ImageView) itemView
							.findViewById(R.id.user_icon);
					img.setOnClickListener(mClickListener);
					// The tag is the visitor id as a String, which the user_icon case of
					// mClickListener passes on to open that user.
					img.setTag(String.valueOf(visitor.id));
					mImageLoader.displayImage(visitor.imgsrc, img,
							visitorOptions);
					layout.addView(itemView);
				}
			}

			TextView lookednumTv = (TextView) viewMap.get(R.id.lookednum);
			// Shows the meal's own visitor count, which can be larger than the number of avatars
			// drawn.
			lookednumTv.setText(meal.visitorcount+"");

			visitors_num.setText(String.valueOf(actors.size()));
			Log.e(TAG, "评论条数：");
			commentsize.setText(String.valueOf(meal.commentSize));
			Log.e(TAG, "评论条数：" + meal.commentSize);

			break;
		}
		case R.layout.businesses: {
			final Businesses businesses = (Businesses) data;
			viewMap.get(R.id.btn_send_buinesses).setTag(businesses);
			ImageView shopIv = (ImageView) viewMap.get(R.id.shop_icon);
			mImageLoader.displayImage(businesses.s_photo_url, shopIv,
					foodOptions);
			TextView snameTv = (TextView) viewMap.get(R.id.shop_name);
			TextView descTv = (TextView) viewMap.get(R.id.shop_desc);
			TextView saddressTv = (TextView) viewMap.get(R.id.shop_address);
			TextView priceTv = (TextView) viewMap.get(R.id.shop_price);
			snameTv.setText(businesses.name);
			saddressTv.setText(businesses.address);
			priceTv.setText(businesses.avg_price + "元");
			String desc = businesses.coupon_description;

			// When the coupon text is empty, the non-empty descriptions of the deals are joined,
			// each followed by ".", so "A" and "B" give "A.B.". With no deals, desc keeps its
			// empty value.
			if (TextUtils.isEmpty(desc)) {
				List<Deals> deals = businesses.getArrayData(Deals.class);
				if (deals != null && !deals.isEmpty()) {
					desc = "";
					for (Deals d : deals) {
						if (!TextUtils.isEmpty(d.description)) {
							desc = desc + d.description + ".";
						}
					}
				}
			}
			descTv.setText(desc);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Fades an image in over 500 ms only the first time its URI finishes loading. The static
	 * synchronized list is shared by all adapters and keeps every distinct URI, so later displays
	 * of the same URI appear without the fade.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedBitmap) {
			if (loadedBitmap != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * Used only for the meal rows' user avatars.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	public List<T> getSelectData() {
		return mSelectData;
	}

	private AdapterListener mAdapterListener;

	/**
	 * Also sets the listener that agree and unagree clicks call; the other constructors leave it
	 * null, so rows with those buttons need this one.
	 */
	public ApiDataNewAdapter(Context context, ImageCacheManager.ImageLoadHandler handler,
			AdapterListener listener) {
		this(context, handler);
		mAdapterListener = listener;
	}

	/**
	 * Inflates against the parent without attaching, because the list attaches the row itself.
	 * Click listeners are wired once here, so recycled rows keep them. An unknown type inflates
	 * development_view with an empty map.
	 */
	private View getItemView(ViewGroup parent, int type, boolean firstItem) {
		int id = getViewResId(type);
		View view = mInflater.inflate(id, parent, false);
		@SuppressLint("UseSparseArrays")
		SparseArray<View> viewMap = new SparseArray<View>();
		switch (id) {

		case R.layout.businesses: {
			putViewMap(viewMap, view, R.id.shop_icon);
			putViewMap(viewMap, view, R.id.shop_name);
			putViewMap(viewMap, view, R.id.shop_desc);
			putViewMap(viewMap, view, R.id.shop_address);
			putViewMap(viewMap, view, R.id.shop_price);
			putViewMap(viewMap, view, R.id.btn_send_buinesses)
					.setOnClickListener(mClickListener);
			break;
		}
		case R.layout.img: {
			putViewMap(viewMap, view, R.id.img);
			putViewMap(viewMap, view, R.id.icon);
			break;
		}
		case R.layout.img_white: {
			putViewMap(viewMap, view, R.id.img);
			putViewMap(viewMap, view, R.id.icon);
			break;
		}
		case R.layout.user: {
			putViewMap(viewMap, view, R.id.user_icon).setOnClickListener(mClickListener);
			putViewMap(viewMap, view, R.id.user_name);
			putViewMap(viewMap, view, R.id.user_desc);
			putViewMap(viewMap, view, R.id.actor_time);
			putViewMap(viewMap, view, R.id.actor_message);
			putViewMap(viewMap, view, R.id.btn_agree).setOnClickListener(mClickListener);
			putViewMap(viewMap, view, R.id.btn_unagree).setOnClickListener(mClickListener);
			break;
		}
		case R.layout.meal_item_kakao: {

			putViewMap(viewMap, view, R.id.ll_meal_item);

			putViewMap(viewMap, view, R.id.user_icon);
			putViewMap(viewMap, view, R.id.user_name);
			putViewMap(viewMap, view, R.id.user_view).setOnClickListener(mClickListener);;
			putViewMap(viewMap, view, R.id.user_sex);
			putViewMap(viewMap, view, R.id.send_time);
			putViewMap(viewMap, view, R.id.user_position);
			putViewMap(viewMap, view, R.id.user_job);
			putViewMap(viewMap, view, R.id.user_desc);

			putViewMap(viewMap, view, R.id.shop_icon);
			putViewMap(viewMap, view, R.id.shop_name);
			putViewMap(viewMap, view, R.id.shop_region);
			putViewMap(viewMap, view, R.id.shop_time);
			putViewMap(viewMap, view, R.id.shop_address);
			putViewMap(viewMap, view, R.id.shop_range);
			putViewMap(viewMap, view, R.id.shop_price);
			putViewMap(viewMap, view, R.id.shop_sex);
			putViewMap(viewMap, view, R.id.meal_mudi);

			putViewMap(viewMap, view, R.id.shenqinglayout);
			putViewMap(viewMap, view, R.id.baomingrenshu);
			putViewMap(viewMap, view, R.id.lookedlayout);
			putViewMap(viewMap, view, R.id.lookednum);
			putViewMap(viewMap, view, R.id.tv_baoming);

			putViewMap(viewMap, view, R.id.user_voice);
			putViewMap(viewMap, view, R.id.user_voice_img);
			putViewMap(viewMap, view, R.id.num_visitor);
			putViewMap(viewMap, view, R.id.num_comment);
			putViewMap(viewMap, view, R.id.user_profession1);
			putViewMap(viewMap, view, R.id.user_profession2);
			putViewMap(viewMap, view, R.id.user_profession3);
			putViewMap(viewMap, view, R.id.user_profession4);
			putViewMap(viewMap, view, R.id.item_goal);
			break;
		}
		}
		view.setTag(viewMap);
		return view;
	}

	/**
	 * The result of findViewById is stored and returned as is, so a chained setOnClickListener
	 * needs the id to exist in the layout.
	 */
	private View putViewMap(SparseArray<View> viewMap, View v, int id) {
		View iv = v.findViewById(id);
		viewMap.put(id, iv);
		return iv;
	}

	/**
	 * Checks run Actor, Meal, Businesses, then Img, and the first match wins; Img is then split by
	 * its white flag.
	 */
	private int getItemViewType(T data) {
		int result = -1;
		if (data instanceof Actor) {
			result = VIEWTYPE_USER;
		} else if (data instanceof Meal) {
			result = VIEWTYPE_MEAL;
		} else if (data instanceof Businesses) {
			result = VIEWTYPE_FOOD;
		} else if (data instanceof Img) {
			Img img = (Img) data;
			if (img.white) {
				result = VIEWTYPE_IMG_WHITE;
			} else {
				result = VIEWTYPE_IMG;
			}
		}
		return result;
	}

	private int getViewResId(int viewType) {
		int result = R.layout.development_view;
		switch (viewType) {
		case VIEWTYPE_USER:
			result = R.layout.user;
			break;
		case VIEWTYPE_MEAL:
			result = R.layout.meal_item_kakao;
			break;
		case VIEWTYPE_FOOD:
			result = R.layout.businesses;
			break;
		case VIEWTYPE_IMG:
			result = R.layout.img;
			break;
		case VIEWTYPE_IMG_WHITE:
			result = R.layout.img_white;
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * Routes by view id. Agree and unagree go to the AdapterListener, the user icon and user view
	 * open the user page from their String tag, and the send button opens RestaurantNSendActivity.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_agree:
			case R.id.btn_unagree: {
				mAdapterListener.onAdapterClick(v);

			}
				break;
			case R.id.user_icon:
			case R.id.user_view: {
				String uid = (String) v.getTag();
				Utils.enterUserView(mContext, uid);
				break;
			}
			case R.id.btn_send_buinesses:
			{
				final Businesses businesses = (Businesses) v.getTag();
				Intent intent = new Intent(mContext,
						RestaurantNSendActivity.class);
				// The business is passed as a JSON string in the "json" extra. The result returns
				// to the host activity only when mContext is an Activity.
				intent.putExtra("json", businesses.getJson().toString());

				if (mContext instanceof Activity) {
					((Activity) mContext).startActivityForResult(intent, 3001);
				} else {
					mContext.startActivity(intent);
				}

			}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The user and visitor options are the same: the default user icon while loading and on
	 * failure, memory and disk caching, EXIF orientation, and a corner radius of 10. Food images
	 * use their own default and a radius of 360.
	 */
	private void initDisplayOptions(Context context) {
		userOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_user_icon)
				.showImageOnFail(R.drawable.default_user_icon)
				.cacheInMemory(true).cacheOnDisc(true)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(10)).build();
		visitorOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_user_icon)
				.showImageOnFail(R.drawable.default_user_icon)
				.cacheInMemory(true).cacheOnDisc(true)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(10)).build();
		foodOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_food_s)
				.showImageOnFail(R.drawable.default_food_s).cacheInMemory(true)
				.cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(360))
				.build();

		// 单例化
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				mContext).memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.writeDebugLogs().discCacheSize(50 * 1024 * 1024)
				.threadPoolSize(4).build();

		// ImageLoader is a process-wide singleton, so every adapter shares one configuration: a 2
		// MB LRU memory cache, a 50 MB disk cache and 4 loader threads.
		mImageLoader = ImageLoader.getInstance();
		mImageLoader.init(config);
	}

}
