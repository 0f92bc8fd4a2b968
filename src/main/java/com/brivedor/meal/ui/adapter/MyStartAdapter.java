/*
 * Shows each MyStart record as a list row with its user, shop, visitor icons and counts, and plays
 * the row's voice clip when its voice control is tapped. getView recycles rows through a
 * ViewHolder, and updateHolder rebinds every view and listener from the record. A single
 * MediaPlayer, a single animation handler and the saved volume are shared by all rows, so only one
 * clip plays at a time. Tapping raises the music stream to its maximum and prepares the clip
 * asynchronously. Finishing or failing puts the saved level back and rewinds the icon's animation.
 */
package com.brivedor.meal.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivedor.meal.R;
import com.brivedor.meal.api.MyStart;
import com.brivedor.meal.api.NewVisitor;
import com.brivedor.meal.utility.ToastUtils;
import com.brivedor.meal.utility.Utils;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class MyStartAdapter extends BaseAdapter{
	private static final String TAG = "MyStartAdapter";
	private Context mContext;
	/**
	 * Records shown in order; getCount, getItem and updateHolder index it by position.
	 */
	private List<MyStart> myStarts;
	private ImageLoader mImageLoader;
	private DisplayImageOptions userOptions,foodOptions;
	
	/**
	 * Shared across rows; each tap resets it, which cuts off any clip another row started.
	 */
	private MediaPlayer mediaPlayer;
	private AudioManager audioMgr= null;    
	private int maxVolume=100;     
	/**
	 * Level restored once playback ends or setup fails.
	 */
	private int curVolume=1;
	private boolean isHere=false;
	/**
	 * Set on tap, cleared on completion or failure; the tap handler checks it so a second tap
	 * during playback keeps the original saved level.
	 */
	private boolean isPlaying = false;
	/**
	 * Animation of the row currently owning the player; stopped by the next tap or by completion.
	 */
	private AnimationDrawable curAnimationdDrawable;
	private MyStart myStart = null;
	private int windowWidth;
	
	private LayoutInflater inflater = null;
	private ViewHolder holder = null;
	
	/**
	 * context must be an Activity, because the constructor casts it to read the display width.
	 */
	public MyStartAdapter(Context context,
			List<MyStart> myStarts) {
		this.mContext = context;
		this.myStarts = myStarts;
		mediaPlayer = new MediaPlayer();
		audioMgr = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
		windowWidth = ((Activity)mContext).getWindowManager().getDefaultDisplay().getWidth();
		
		inflater = LayoutInflater.from(mContext);
		
		initDisplayOptions(context);
	 }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Inflate and look up views only for a fresh row; a recycled row brings its ViewHolder in
		// the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.activity_mystart_item, null);
			initHolder(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		updateHolder(holder, position);
		return convertView;
	}

	/**
	 * Rebinds every view and listener of a row, since recycled rows still hold the previous
	 * record's content and callbacks.
	 */
	private void updateHolder(final ViewHolder holder, int position) {
		myStart = myStarts.get(position);
		// 当前行的数据，供语音点击时使用
		final MyStart currentStart = myStart;
		// 用户头像
		mImageLoader.displayImage(myStart.userImg, holder.userIv, userOptions);
		// 餐厅照片
		mImageLoader.displayImage(myStart.shopUrl,	holder.shopIv, foodOptions);
		// 用户名
		holder.unameTv.setText(new StringBuilder().append(myStart.userName)
				.toString());
		
		// Tag read by mClickListener as the user id to open.
		holder.userIv.setTag(myStart.userId);
		holder.userIv.setOnClickListener(mClickListener);
		
		// Cast requires the voice icon's background to be an AnimationDrawable.
		final AnimationDrawable animationDrawable=(AnimationDrawable)holder.voiceIv.getBackground();    
		// Max volume is read at bind time; curVolume, read when a clip starts from silence, is the
		// value restored after playback ends or loading fails.
		maxVolume=audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		
		// Replaced on every bind; it depends only on shared fields, so the latest bind's copy is
		// correct for any row.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer arg0) {
				// Restore volume, reset the player and rewind the current row's animation through
				// the handler.
				audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, curVolume, AudioManager.FLAG_PLAY_SOUND); 
				mediaPlayer.reset();
				isPlaying = false;
				
				Message msg = new Message();
				msg.what = 1;
				msg.obj = curAnimationdDrawable;
				handler.sendMessage(msg);
				
			}
		});
		
		// prepareAsync() below returns at once; playback itself starts from this callback.
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				mediaPlayer.start();
			}
		});
		// Uses the final currentStart, because the myStart field points at the last bound row by
		// the time of the tap.
		holder.voiceLl.setOnClickListener(new  View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					Uri uri = Uri.parse(currentStart.mp3Url);
					// Stop and rewind the previous row's animation before this row takes the
					// player.
					if (curAnimationdDrawable != null)
						handler.obtainMessage(1, curAnimationdDrawable).sendToTarget();
					curAnimationdDrawable = animationDrawable;
					// Worked example: at a user level of 5, the first tap saves 5 and raises the
					// stream to the maximum, say 15; a tap on another row during playback skips
					// this read, so completion still restores 5.
					if (!isPlaying)
						curVolume = audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
					isPlaying = true;
					mediaPlayer.reset();
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, AudioManager.FLAG_PLAY_SOUND); 
					mediaPlayer.setDataSource(mContext, uri);
					mediaPlayer.prepareAsync();
					
					Message msg = new Message();
					msg.what = 0;
					msg.obj = animationDrawable;
					handler.sendMessage(msg);
					
				} catch (Exception e) {
					// Any setup failure shows a toast, rewinds this row's animation, restores the
					// saved level and resets the player, so the next tap starts from a clean
					// state.
					ToastUtils.show(mContext, "加载失败");
					Message msg = new Message();
					msg.what = 1;
					msg.obj = animationDrawable;
					handler.sendMessage(msg);
					audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, curVolume, AudioManager.FLAG_PLAY_SOUND); 
					mediaPlayer.reset();
					isPlaying = false;
				}
			}
		});
		
		// A null or empty clip URL hides the voice control.
		if(TextUtils.isEmpty(myStart.mp3Url))
			holder.voiceLl.setVisibility(View.GONE);
		else
			holder.voiceLl.setVisibility(View.VISIBLE);
		
		// Remove icons left from the record this row showed before.
		holder.visitLayout.removeAllViews();
		int MAX_NEW_VISITUSER_SIZE = 4;
		// Shows at most four visitors: 7 give 4 icons, 3 give 3, and an empty list gives none.
		for(int i=0, count = Math.min(myStart.visitors.size(), MAX_NEW_VISITUSER_SIZE); i<count; i++){
			final NewVisitor visitor = myStart.visitors.get(i);
			View newVisitor = inflater.inflate(R.layout.smail_icon, null);
			// Visitor icons share the user_icon id, so taps on them reach the same profile branch
			// as the avatar.
			ImageView imageView = (ImageView) newVisitor.findViewById(R.id.user_icon);
			imageView.setOnClickListener(mClickListener);
			imageView.setTag(String.valueOf(visitor.uid));
			mImageLoader.displayImage(visitor.img, imageView, userOptions);
			holder.visitLayout.addView(newVisitor);
		}
		
		// 店名
		holder.snameTv.setText(new StringBuilder().append(myStart.shopName.split("/")[0]).toString());
		// 区域
		holder.sregionTv.setText(myStart.shopName.split("/").length == 1 ? "" : new StringBuilder().append(myStart.shopName.split("/")[1]).toString());
		// 人数
		holder.ssexTv.setText(new StringBuilder().append(myStart.invites).toString());
		// 时间
		holder.stimeTv.setText(new StringBuilder().append(myStart.time).toString());
		// 目标
		holder.swantTv.setText(TextUtils.isEmpty(myStart.goal) ? "约饭" : new StringBuilder().append(myStart.goal.toString()).toString());
		// 人均消费
		holder.priceTv.setText(new StringBuilder().append(myStart.choose).toString());
		// 浏览次数
		holder.applyCountTv.setText(new StringBuilder().append(myStart.visitorCount).append("人看过").toString());
		// 回复条数
		holder.msgCountTv.setText(new StringBuilder().append(myStart.comments).toString());
		
	}
	
	/**
	 * Cached child views of one row, set once by initHolder.
	 */
	private class ViewHolder{
		public TextView unameTv, snameTv, sregionTv, srangeTv, ssexTv, stimeTv, swantTv, priceTv, applyCountTv, msgCountTv;
		public ImageView userIv, shopIv, voiceIv;
		public LinearLayout voiceLl, visitLayout;
	}
	
	/**
	 * Finds the views of activity_mystart_item; the count views use ids specific to this layout.
	 */
	private void initHolder(ViewHolder holder, View convertView){
		holder.userIv = (ImageView) convertView.findViewById(R.id.user_icon);
		holder.unameTv = (TextView) convertView.findViewById(R.id.user_name);
		holder.voiceLl = (LinearLayout) convertView.findViewById(R.id.user_voice);
		holder.voiceIv = (ImageView) convertView.findViewById(R.id.user_voice_img);
		
		holder.snameTv = (TextView) convertView.findViewById(R.id.shop_name);
		holder.sregionTv = (TextView) convertView.findViewById(R.id.shop_region);
		holder.srangeTv = (TextView) convertView.findViewById(R.id.shop_range);
		holder.shopIv = (ImageView) convertView.findViewById(R.id.shop_icon);
		holder.ssexTv = (TextView) convertView.findViewById(R.id.shop_person);
		holder.stimeTv = (TextView) convertView.findViewById(R.id.shop_time);
		holder.swantTv = (TextView) convertView.findViewById(R.id.shop_mudi);
		holder.priceTv = (TextView) convertView.findViewById(R.id.shop_price);
		
		holder.visitLayout = (LinearLayout) convertView.findViewById(R.id.lookedlayout);
		holder.applyCountTv = (TextView) convertView.findViewById(R.id.myself_start_apply_count);
		holder.msgCountTv = (TextView) convertView.findViewById(R.id.myself_start_msg_count);
	}
	
	/**
	 * Handles animation on the adapter's creating thread: what 0 starts the drawable, and other
	 * values stop it and show frame 0.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			if(msg.what == 0){
				((AnimationDrawable)msg.obj).start();
			}else{
				AnimationDrawable animationDrawable = (AnimationDrawable)msg.obj;
				animationDrawable.stop();
				animationDrawable.selectDrawable(0);
			}
		};
	};
	
	/**
	 * Creates the avatar and shop-photo styles and configures the shared ImageLoader singleton
	 * used for every image in the rows.
	 */
	private void initDisplayOptions(Context context) {
		userOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_user)
			.showImageOnFail(R.drawable.default_user)
			.cacheInMemory(true)
			.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
			.displayer(new RoundedBitmapDisplayer(20)).build();

		foodOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_food_s)
			.showImageOnFail(R.drawable.default_food_s)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.displayer(new RoundedBitmapDisplayer(360))
			.build();

		// 2 MB memory cache (2 * 1024 * 1024 bytes), 50 MB disk cache and four download threads.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)
			.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
			.diskCacheSize(50 * 1024 * 1024)
			.threadPoolSize(4)
			.build();

		mImageLoader = ImageLoader.getInstance();
		mImageLoader.init(config);
	}
	
	@Override
	public int getCount() {
		return myStarts.size();
	}

	@Override
	public Object getItem(int pos) {
		return myStarts.get(pos);
	}

	/**
	 * The position serves as the id, so ids are not stable across list changes.
	 */
	@Override
	public long getItemId(int pos) {
		return pos;
	}
	
	/**
	 * Opens a user profile for taps on views with the user_view or user_icon id, using the view's
	 * tag as the id; other ids do nothing.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.user_view:
			case R.id.user_icon:
				String uid = String.valueOf(view.getTag());
				Utils.enterUserView(mContext, uid);
				break;

			default:
				break;
			}
		}
	};

}
