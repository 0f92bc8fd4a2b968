/*
 * Binds Meal items to list rows. getView inflates meal_item only for new rows and keeps each row's
 * child views by id in a SparseArray held by its ViewHolder. It points the shared viewMap field at
 * that map before fillItemView reads from it. fillItemView fills texts, loads images through the
 * Universal Image Loader singleton set up in the constructor, rebuilds the applicant avatar strip
 * and sets the sign-up button from the meal state. Voice clips play through one MediaPlayer shared
 * by all rows, and a Handler starts the clicked row's animation and stops the previous one.
 */
package com.brivedor.meal.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivedor.meal.R;
import com.brivedor.meal.api.Actor;
import com.brivedor.meal.api.Businesses;
import com.brivedor.meal.api.Meal;
import com.brivedor.meal.ui.AdapterListener;
import com.brivedor.meal.ui.RestaurantNSendActivity;
import com.brivedor.meal.utility.DebugUtil;
import com.brivedor.meal.utility.ToastUtils;
import com.brivedor.meal.utility.Utils;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

/**
 * 饭局列表
 * 
 */
public class MealAdapter extends BasicArrayAdapter<Meal> {

	private static final String TAG = "MealAdapter";
	/**
	 * Keyed by view id. Each putViewMap call overwrites the entry for that id. Each row keeps its
	 * own map in its holder, and getView points this field at the map of the row being bound.
	 * fillItemView reads its views from here, not from convertView.
	 */
	SparseArray<View> viewMap = new SparseArray<View>();
	
	private ImageLoader mImageLoader;
	private DisplayImageOptions userOptions;
	private DisplayImageOptions foodOptions;
	private AdapterListener mAdapterListener;
	
	private MediaPlayer mediaPlayer;
	private AudioManager audioMgr = null;
	/**
	 * These defaults are overwritten from AudioManager in fillItemView, which is also where the
	 * only play listener is set, so playback never uses them.
	 */
	private int maxVolume = 100;
	private int curVolume = 1;
	private boolean isPlaying = false;

	private LayoutInflater inflater = null;

	public MealAdapter(Context context) {
		super(context);
		DebugUtil.debug(TAG, "meal adapter");
		mContext = context;
		inflater = LayoutInflater.from(context);
		initDisplayOptions(context);
	}
	
	/**
	 * 初始化配置
	 * @param context
	 */
	private void initDisplayOptions(Context context){
		// Avatars show default_user while loading and on failure, with corner radius 0; food
		// images use default_food with radius 360. Both cache in memory and on disc.
		userOptions = new DisplayImageOptions.Builder()
		 .showImageOnLoading(R.drawable.default_user)
		 .showImageOnFail(R.drawable.default_user)
		 .cacheInMemory(true)  
		 .cacheOnDisc(true)
		 .displayer(new RoundedBitmapDisplayer(0))
		 .build();
		
		foodOptions = new DisplayImageOptions.Builder()
		 .showImageOnLoading(R.drawable.default_food)
		 .showImageOnFail(R.drawable.default_food)
		 .cacheInMemory(true)  
		 .cacheOnDisc(true)
		 .displayer(new RoundedBitmapDisplayer(360))
		 .build();
		
		// The memory cache holds up to 2 * 1024 * 1024 = 2,097,152 bytes in LRU order and the disc
		// cache up to 50 MB; denying multiple sizes keeps one decoded size per image in memory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.discCacheSize(50 * 1024 * 1024) // 50 Mb
				.denyCacheImageMultipleSizesInMemory()
				.build();
		
		mImageLoader = ImageLoader.getInstance();
		mImageLoader.init(config);
		
		File cacheDir = StorageUtils.getCacheDirectory(context);
		Log.e("MealAdapter", "cacheDir path=" + cacheDir.getAbsolutePath());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DebugUtil.debug(TAG, "meal getview");
		DebugUtil.debug(TAG, "位置：" + position);
		ViewHolder holder = null;

		Meal data = getItem(position);
		DebugUtil.debug(TAG, "data:" + data.imgsrc);
		// A new row gets a fresh map in the field before getItemView fills it, and the holder
		// keeps that same map; without the fresh map two rows would share one map and bind into
		// the same views.
		if (convertView == null) {
			DebugUtil.debug(TAG, "convertView = null");
			holder = new ViewHolder();
			viewMap = new SparseArray<View>();
			convertView = getItemView(parent, true);
			holder.views = viewMap;
			convertView.setTag(holder);
		} else {
			DebugUtil.debug(TAG, "convertView != null");
			// For a recycled row, pointing viewMap back at the holder's map is what makes
			// fillItemView write into this row instead of the row inflated last.
			holder = (ViewHolder) convertView.getTag();
			viewMap = holder.views;
		}
		Log.e(TAG, "用户名:" + data.name);
		fillItemView(holder, data);
		return convertView;
	}
	
	/**
	 * Holds the animation of the voice icon clicked last. It is static, so all adapter instances
	 * share it, and its initial empty drawable gives the first stop message something to act on.
	 */
	public static AnimationDrawable animationDrawable = new AnimationDrawable();  
	
	/**
	 * what 0 starts the drawable in obj; any other value stops it and selects frame 0, returning
	 * the icon to its first frame. The no-argument Handler runs these on the Looper of the thread
	 * that created the adapter.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				((AnimationDrawable)msg.obj).start();
			} else {
				AnimationDrawable anim = ((AnimationDrawable)msg.obj);
				anim.stop();
				anim.selectDrawable(0);
			}
		}
	};

	/**
	 * attachToRoot is false so the ListView adds the row itself. Only user_view gets
	 * mClickListener here; applicant avatars get it in fillItemView.
	 */
	private View getItemView(ViewGroup parent, boolean visible) {
		View view = inflater.inflate(R.layout.meal_item, parent, false);
		// 用户头像
		putViewMap(viewMap, view, R.id.user_icon);
		putViewMap(viewMap, view, R.id.user_view).setOnClickListener(mClickListener);
		// 用户名
		putViewMap(viewMap, view, R.id.user_name);
		// 用户职务
		putViewMap(viewMap, view, R.id.user_job);
		// 发布时间
		putViewMap(viewMap, view, R.id.send_time);
		// 饭局说明信息
		putViewMap(viewMap, view, R.id.user_desc);

		// 商家图片
		putViewMap(viewMap, view, R.id.shop_icon);
		// 商家名称
		putViewMap(viewMap, view, R.id.shop_name);
		// 用餐时间
		putViewMap(viewMap, view, R.id.shop_time);
		// 商家地址
		putViewMap(viewMap, view, R.id.shop_address);
		// 商家距离
		putViewMap(viewMap, view, R.id.shop_range);
		// 店铺价格
		putViewMap(viewMap, view, R.id.shop_price);
		// 饭局目的标签
		putViewMap(viewMap, view, R.id.meal_mudi);
		// 申请列表
		putViewMap(viewMap, view, R.id.shenqinglayout);
		// 报名人数
		putViewMap(viewMap, view, R.id.baomingrenshu);
		// 报名按钮
		putViewMap(viewMap, view, R.id.tv_baoming);
		// 语音布局
		putViewMap(viewMap, view, R.id.user_voice);
		// 语音小图标
		putViewMap(viewMap, view, R.id.user_voice_img);
		return view;
	}

	/**
	 * Returns the found view so a call can be chained, as with the listener on user_view. An id
	 * absent from the layout stores null.
	 */
	private View putViewMap(SparseArray<View> viewMap, View view, int id) {
		View v = view.findViewById(id);
		viewMap.put(id, v);
		return v;
	}

	/**
	 * views is set once per inflated row; the typed fields are reassigned from it on every bind
	 * rather than kept from inflation.
	 */
	public class ViewHolder {
		ImageView userIv;
		TextView unameTv;
		TextView ujobTv;
		TextView udescTv;

		ImageView shopIv;
		TextView snameTv;
		TextView stimeTv;
		TextView saddressTv;
		TextView srangeTv;
		TextView priceTv;
		TextView mudiTv;
		LinearLayout voiceLl;
		ImageView voiceIv;
		TextView sendTv;

		List<Actor> actors;
		LinearLayout layout;
		TextView renshuTv;
		TextView baomingTv;
		SparseArray<View> views;
	}

	private void fillItemView(ViewHolder holder, Meal data) {
		DebugUtil.debug(TAG, "fillItemView");
		final Meal meal = data;
				
		holder.userIv = (ImageView) viewMap.get(R.id.user_icon);
		holder.shopIv = (ImageView) viewMap.get(R.id.shop_icon);
		
		// mClickListener reads this tag as the user id when user_view is tapped.
		viewMap.get(R.id.user_view).setTag(meal.userid);
		
		mImageLoader.displayImage(meal.userimg, holder.userIv, userOptions);
		mImageLoader.displayImage(meal.imgsrc, holder.shopIv, foodOptions);

		holder.unameTv = (TextView) viewMap.get(R.id.user_name);
		holder.ujobTv = (TextView) viewMap.get(R.id.user_job);
		holder.udescTv = (TextView) viewMap.get(R.id.user_desc);

		holder.snameTv = (TextView) viewMap.get(R.id.shop_name);
		holder.stimeTv = (TextView) viewMap.get(R.id.shop_time);
		holder.saddressTv = (TextView) viewMap.get(R.id.shop_address);
		holder.srangeTv = (TextView) viewMap.get(R.id.shop_range);
		holder.priceTv = (TextView) viewMap.get(R.id.shop_price);
		holder.mudiTv = (TextView) viewMap.get(R.id.meal_mudi);

		holder.voiceLl = (LinearLayout) viewMap.get(R.id.user_voice);
		holder.voiceIv = (ImageView) viewMap.get(R.id.user_voice_img);
		// Rows without a clip hide the voice layout; the click listener below is still set.
		if (TextUtils.isEmpty(meal.mp3)) {
			holder.voiceLl.setVisibility(View.GONE);
		} else {
			holder.voiceLl.setVisibility(View.VISIBLE);
		}
		
		// One shared player is created on first use, and the current music volumes are taken for
		// each filled row while no clip plays. curVolume is what completion and failure restore
		// after playback forced the volume to maximum.
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		}
		audioMgr = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		maxVolume = audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);	
		if (!isPlaying)
			curVolume = audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		
		// These listeners are replaced on every bind, but they only use adapter fields, so the
		// last one set acts for any row. Completion restores the saved volume, resets the player
		// and posts a stop for the current animation.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, curVolume, AudioManager.FLAG_PLAY_SOUND);
				mediaPlayer.reset();
				isPlaying = false;
				Message msg = new Message();
				msg.what = 1;
				msg.obj = animationDrawable;
				handler.sendMessage(msg);
			}
		});

		// Playback starts only once preparation finishes, since prepareAsync returns before the
		// source is ready.
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				mediaPlayer.start();
			}
		});
		
		// The music stream is raised to maxVolume before preparing. prepareAsync() returns at once,
		// and playback starts when the source is ready. Any exception shows a toast, stops the
		// animation, restores the volume and resets the player.
		holder.voiceLl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Uri uri = Uri.parse(meal.mp3);
					mediaPlayer.reset();
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume,	AudioManager.FLAG_PLAY_SOUND);
					isPlaying = true;
					mediaPlayer.setDataSource(mContext, uri);
					mediaPlayer.prepareAsync();
					// The stop message targets the previous row's drawable, still in the static
					// field, and is queued before the start for this row's drawable, so clicking
					// the same row twice stops and then restarts its animation.
					handler.obtainMessage(1, animationDrawable).sendToTarget();
					animationDrawable = (AnimationDrawable) holder.voiceIv.getDrawable();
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

		holder.unameTv.setText(meal.name);
		// A null or empty job shows 暂无; otherwise it gets a leading slash, so "chef" shows as
		// "/chef".
		holder.ujobTv
				.setText(meal.job == null || meal.job.equals("") ? "暂无"
						: "/" + meal.job);
		holder.udescTv.setText(meal.purpose);

		holder.snameTv.setText(meal.title);
		holder.stimeTv.setText(meal.invites);
		holder.saddressTv.setText(meal.address);
		DecimalFormat df = new DecimalFormat("0.00");
		// Two decimals and a trailing space: a distance of 1.234 shows as "1.23km ".
		holder.srangeTv.setText(df.format(Double.valueOf(meal.distance)) + "km ");
		holder.priceTv.setText(meal.choose);
		holder.mudiTv.setText("标签：" + meal.purpose);

		// 申请列表
		holder.layout = (LinearLayout) viewMap.get(R.id.shenqinglayout);
		// Cleared first because a recycled row still holds the previous meal's avatars.
		holder.layout.removeAllViews();
		List<Actor> actors = meal.getArrayData(Actor.class);
		// count keeps the full number of applicants while only max avatars are shown: 7 applicants
		// on a wide screen give 5 avatars and "7人报名". A null list gives no avatars and "0人报名".
		int max = 5;
		int count = 0;
		// 窄屏少显示一个头像
		if (mContext.getResources().getDisplayMetrics().widthPixels < 500) {
			max = 4;
		}

		if (actors != null) {
			count = actors.size();
			int size = Math.min(actors.size(), max);
			for (int i = 0; i < size; i++) {
				final Actor actor = actors.get(i);
				View itemView = inflater.inflate(R.layout.smail_icon, null);
				ImageView img = (ImageView) itemView
						.findViewById(R.id.user_icon);
				img.setOnClickListener(mClickListener);
				// The id is stored as a String because mClickListener casts the tag to String; the
				// icon's id user_icon routes the tap to the user page case.
				img.setTag(String.valueOf(actor.id));
				mImageLoader.displayImage(actor.imgsrc, img, userOptions);
				holder.layout.addView(itemView);
			}
		}

		holder.renshuTv = (TextView) viewMap.get(R.id.baomingrenshu);
		holder.renshuTv.setText(count + "人报名");

		holder.baomingTv = (TextView) viewMap.get(R.id.tv_baoming);
		// When isFreeNoTip is false the button reads 您已有约 and is disabled whatever the state.
		// Otherwise state 0 enables sign-up, states 1 to 3 set their labels and disable it, and
		// any other non-zero state disables it but keeps the text left from the recycled row.
		if (Utils.isFreeNoTip(mContext)) {
			int state = meal.state;
			if (state != 0) {
				switch (state) {
				case 1:
					holder.baomingTv.setText("已申请");
					break;
				case 2:
					holder.baomingTv.setText("我的约饭");
					break;
				case 3:
					holder.baomingTv.setText("已结束");
					break;
				default:
					break;
				}
				holder.baomingTv.setEnabled(false);
			} else {
				holder.baomingTv.setText("报名约饭");
				holder.baomingTv.setEnabled(true);
			}
		} else {
			holder.baomingTv.setText("您已有约");
			holder.baomingTv.setEnabled(false);
		}
	}
	
	
	/**
	 * Dispatches on the tapped view's id. user_icon and user_view expect a String user id tag.
	 * btn_send_buinesses expects a Businesses tag and sends its JSON to RestaurantNSendActivity,
	 * with request code 3001 when the context is an Activity so the result returns there.
	 * btn_agree and btn_unagree go to mAdapterListener.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.user_icon:
			case R.id.user_view:
				String uid = (String) v.getTag();
				Utils.enterUserView(mContext, uid);
				break;
			case R.id.btn_send_buinesses:
				Businesses businesses = (Businesses)v.getTag();
				Intent intent = new Intent(mContext, RestaurantNSendActivity.class);
				intent.putExtra("json", businesses.getJson().toString());
				if (mContext instanceof Activity) {
					((Activity)mContext).startActivityForResult(intent, 3001);
				} else {
					mContext.startActivity(intent);
				}
				break;

			case R.id.btn_agree:
			case R.id.btn_unagree:
				mAdapterListener.onAdapterClick(v);
				break;
				
			default:
				break;
			}
			
		}
	};

	private Context mContext;
}
