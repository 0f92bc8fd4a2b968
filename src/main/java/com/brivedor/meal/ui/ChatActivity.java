/*
 * Runs a one-to-one chat screen with the user whose id, avatar and name arrive in the launching
 * intent. It sends text, face-image, picture, location and voice messages through EMChatManager
 * and adds them to the EMConversation kept for that id. Input widgets switch between text,
 * hold-to-talk, face-grid and more-options panels, and each send path sets the same four name and
 * avatar attributes on its EMMessage before the list is refreshed and scrolled to its end. Photos
 * come back through onActivityResult; a chosen location's map image is first uploaded through the
 * CacheManager, and dataLoaded finishes that send once the server returns the image's address,
 * carried between the two calls in tempLocMsg. Receivers registered in onCreate and removed in
 * onDestroy refresh the list on new messages for this chat and on delivery acks, and scrolling to
 * the top pages older messages in from the local store.
 */
package com.brivedor.meal.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.brivedor.meal.R;
import com.brivedor.meal.api.ChatMessage;
import com.brivedor.meal.api.ChatMsg;
import com.brivedor.meal.api.ContactMsg;
import com.brivedor.meal.api.RootData;
import com.brivedor.meal.ui.adapter.ChatMsgAdapter;
import com.brivedor.meal.ui.adapter.ExpressionPagerAdapter;
import com.brivedor.meal.ui.adapter.VoicePlayClickListener;
import com.brivedor.meal.utility.ChatClient;
import com.brivedor.meal.utility.DebugUtil;
import com.brivedor.meal.utility.NewCacheParams;
import com.brivedor.meal.utility.Utils;
import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessage.ChatType;
import com.easemob.chat.EMMessage.Type;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.LocationMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.util.VoiceRecorder;
import com.selnotro.cache.CacheManager;
import com.selnotro.cache.CacheParams;
import com.selnotro.cache.ICacheInfo;
import com.selnotro.cache.NetworkPath;
import com.selnotro.cache.network.FilePair;
import com.selnotro.cache.network.Netpath;
import com.selnotro.cache.network.ParamPair;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements CacheManager.Callback so that network loads started with mCacheManager report back to
 * dataLoaded, keyed by the CALLBACK_ ids declared below.
 */
public class ChatActivity extends RootActivity implements CacheManager.Callback {
	// onclick的跳转标记
	public static final int REQUEST_CODE_FROM_ALBUM = 100;// 从相册选取图片
	public static final int REQUEST_CODE_FROM_CAMERA = 101;// 拍照
	public static final int REQUEST_CODE_FROM_LOCATION = 102;// 位置

	private ChatMsgAdapter adapter;
	/**
	 * toUid is both the receiver of every outgoing message and the conversation id; it, toImgsrc
	 * and toName are read from the intent extras in onCreate.
	 */
	private String toUid, toImgsrc, myName, myUid, toName;
	/**
	 * Default text sent automatically in onCreate when the flagonce extra is true; the send button
	 * later overwrites it with whatever was typed.
	 */
	private String msgContent = "我刚刚报了你的饭局，求通过哦～～";
	private ListView chatLv;
	private boolean flagOnce;
	private TextView chatRecord, chatKeyboardTv, chatInputExpressionTv,
			chatInputMore, chatInputSendTv, chatMoreCameraTv,
			chatMoreAlbumTv, chatMoreLoactionTv, chatMoreExit;
	private TextView chat_voiceTv;
	private EditText chatInputMsgEt;
	private Dialog builder;
	private LinearLayout chatInputLL, chatMoreLL, ll_expression;
	private LinearLayout chatMsgll;
	private ProgressBar loadmorePB;		//下拉加载数据
	private int currPage = 0;
	private List<ChatMsg> chatMsgs = new ArrayList<ChatMsg>();
	/**
	 * Holds the pending location message between onActivityResult, which fills in the sender, the
	 * coordinates and the local map image, and dataLoaded, which adds the uploaded image address
	 * and sends it; a second location picked before the upload returns writes into the same
	 * object.
	 */
	private ChatMsg tempLocMsg = new ChatMsg(); // 临时聊天消息
	private SoundPool sp;
	private ViewPager expressionViewpager;
	private CacheManager mCacheManager;

	final private static String TAG = "ChatActivity";
	/**
	 * Ids passed to mCacheManager.load and compared in dataLoaded to tell a location-upload reply
	 * from a push reply.
	 */
	final private static int CALLBACK_UPLOAD_LOCATION = 1002; // 上传地理位置的回调
	final private static int CALLBACK_PUSH_IOS = 1011; // 将消息推送给ios的回调
	ChatMessage chatMsg = null;
	InputMethodManager imm = null;// 软键盘管理类

	ChatMsg newMsg = null;
	ChatMsg picMsg = null;		//发送的图片消息
	ChatMsg camMsg = null;
	ChatMsg locMsg = null;
	private Uri imageFromCameraUri = null;		//相机保存URI

	private EMConversation conversation;
	private VoiceRecorder voiceRecorder;
	private RelativeLayout recordingContainer;
	private ImageView micImage;
	private Drawable[] micImages;
	// handler
	private Handler micImageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 切换msg切换图片
			micImage.setImageDrawable(micImages[msg.what]);
		}
	};
	/**
	 * Screen-dim wake lock created in init and acquired when a recording starts.
	 */
	private PowerManager.WakeLock wakeLock;

	// 联系人信息
	ContactMsg receContactMsg = new ContactMsg();
	ContactMsg sendContactMsg = new ContactMsg();
	private ImageView chatTarIv = null; // 目标用户头像

	/**
	 * Filled from the "location" field of the upload reply; if that field is missing it keeps its
	 * previous value, which is null before any upload has succeeded.
	 */
	private String locPath = null; // 上传后位置图片的网络地址
	/**
	 * Number of older messages asked for on each scroll to the top; a page shorter than this ends
	 * paging.
	 */
	private final int pagesize = 20;

	/**
	 * Reads the chat partner from the intent extras, which must be present because data is
	 * dereferenced at once. It then resets the conversation's unread count, builds the views, and
	 * registers the receivers and the connection listener that onDestroy removes.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.e(TAG, "oncreate");
		super.onCreate(savedInstanceState);
		Bundle data = getIntent().getExtras();
		myUid = Utils.getUserId(this);
		myName = Utils.getUserName(this);
		Log.e(TAG, "myname" + myName);
		toUid = data.getString("uid");
		toImgsrc = data.getString("imgsrc");
		toName = data.getString("name");

		flagOnce = data.getBoolean("flagonce", false);

		// A single-stream sound pool with the tip sound preloaded; it is released in onDestroy.
		sp = new SoundPool(1, AudioManager.STREAM_MUSIC, 5);
		sp.load(this, R.raw.tip, 5);

		mCacheManager = getCacheManager();
		chatMsg = new ChatMessage();

		// The conversation is looked up by toUid, so every send method and the paging in
		// ListScrollListener work on the same local message store for this partner.
		conversation = EMChatManager.getInstance().getConversation(toUid);
		conversation.resetUnsetMsgCount();

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// 获取所有表情的尺寸
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int expressionAvailableSpace = metric.widthPixels;
		// Each face is drawn as a square one ninth of the screen width; on a screen 1080 pixels
		// wide that is 120 pixels.
		this.expressionSize = (int) expressionAvailableSpace / 9;

		// init must run before the automatic sends below, because setMsgContent uses the
		// chatInputMsgEt, adapter and chatLv that init looks up.
		init();

		// The automatic first message is sent only when the flagonce extra is true; the flag is
		// then cleared so this instance does not send it again.
		if (flagOnce == true && getIntent().getExtras().getBoolean("flagonce")) {
			setMsgContent(msgContent);
			flagOnce = false;
		}
		// A static flag on InvateFanYou triggers a single send of the "content" extra along with a
		// confirmation toast; the flag is reset so the chat does not repeat the send the next time
		// it opens.
		if (InvateFanYou.isToast) {
			String content = data.getString("content");
			Toast.makeText(this, "邀约已发送~~", Toast.LENGTH_LONG).show();
			setMsgContent(content);
			InvateFanYou.isToast = false;
		}

		// 注册接受消息广播
		receiver = new NewMessageBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance()
				.getNewMessageBroadcastAction());
		// Priority 5 lets this receiver see the ordered new-message broadcast ahead of
		// lower-priority receivers. This matters because it aborts the broadcast for messages
		// belonging to this chat.
		intentFilter.setPriority(5);
		registerReceiver(receiver, intentFilter);

		// 注册一个监听连接状态的listener
		connectionListener = new MyConnectionListener();
		// The listener only toggles the disconnect banner; it is removed in onDestroy so it does
		// not outlive the activity.
		EMChatManager.getInstance().addConnectionListener(
				connectionListener);
		// 注册一个ack回执消息的BroadcastReceiver
		IntentFilter ackMessageIntentFilter = new IntentFilter(
				EMChatManager.getInstance().getAckMessageBroadcastAction());
		ackMessageIntentFilter.setPriority(5);
		registerReceiver(ackMessageReceiver, ackMessageIntentFilter);
	}

	/**
	 * Invalidates the list on every return to the screen so the rows are rebuilt from the
	 * adapter's current data.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		adapter.notifyDataSetInvalidated();
	}

	/**
	 * 发送文字
	 * 
	 * @param msgContent
	 */
	private void setMsgContent(String msgContent) {
		// Builds the outgoing text message from the current user's id, name and avatar. Only a
		// successful send clears the input box and scrolls to the newest row; otherwise a toast
		// reports the failure and the text stays in the box for a retry.
		ChatMsg newMsg = new ChatMsg();
		newMsg.from = Utils.getUserId(this);
		newMsg.to = toUid;
		newMsg.name = myName;
		Log.e(TAG, "myname:" + myName);
		newMsg.text = msgContent;
		newMsg.imgsrc = Utils.getUserImageUrl(this);
		if (sendText(newMsg) == true) {
			chatInputMsgEt.setText("");
			adapter.notifyDataSetChanged();
			chatLv.setSelection(adapter.getCount() - 1); // 将ListView定位到最后一行。
		} else {
			Toast.makeText(this, "发送失败，网络连接失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 初始化聊天
	 */
	public void init() {
		// Looks up every view, wires the input-mode toggles, builds the three face pages and
		// attaches the recording and scroll listeners. ll_expression is looked up only near the
		// end, which works because the listeners above read it only when tapped, after init has
		// returned.
		setTitle(toName);

		initBackBtn(); // 标题栏返回

		wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
				.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "demo");
		loadmorePB = (ProgressBar) findViewById(R.id.pb_load_more);
		// The recorder reports the microphone level through micImageHandler, which swaps the
		// mic_image drawable.
		voiceRecorder = new VoiceRecorder(micImageHandler);
		// Indices 0 to 13 are the only msg.what values that micImageHandler can show without going
		// out of range.
		micImages = new Drawable[] {
				getResources().getDrawable(R.drawable.mc1),
				getResources().getDrawable(R.drawable.mc2),
				getResources().getDrawable(R.drawable.mc3),
				getResources().getDrawable(R.drawable.mc4),
				getResources().getDrawable(R.drawable.mc5),
				getResources().getDrawable(R.drawable.mc5),
				getResources().getDrawable(R.drawable.mc5),
				getResources().getDrawable(R.drawable.mc5),
				getResources().getDrawable(R.drawable.mc5),
				getResources().getDrawable(R.drawable.mc5),
				getResources().getDrawable(R.drawable.mc5),
				getResources().getDrawable(R.drawable.mc5),
				getResources().getDrawable(R.drawable.mc5),
				getResources().getDrawable(R.drawable.mc5), };
		micImage = (ImageView) findViewById(R.id.mic_image);

		chatTarIv = (ImageView) findViewById(R.id.chat_tar);
		chatTarIv.setVisibility(View.VISIBLE);
		chatMsgll = (LinearLayout) findViewById(R.id.ll_msg);

		// Tapping the partner's avatar opens that user's profile and closes the chat.
		chatTarIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.enterUserView(ChatActivity.this, toUid);
				finish();
			}
		});

		chatLv = (ListView) findViewById(R.id.chat_lv);
		chatLv.setOnScrollListener(new ListScrollListener());

		chatInputLL = (LinearLayout) findViewById(R.id.chat_input);
		chatInputMsgEt = (EditText) findViewById(R.id.chat_input_msg);

		chatInputSendTv = (TextView) findViewById(R.id.chat_input_send);

		chatInputMore = (TextView) findViewById(R.id.chat_input_more);
		chatMoreExit = (TextView) findViewById(R.id.chat_more_exit);
		chatMoreLL = (LinearLayout) findViewById(R.id.chat_more);
		chatKeyboardTv = (TextView) findViewById(R.id.chat_keyword); // 开启键盘
		chat_voiceTv = (TextView) findViewById(R.id.chat_voice); // 开启语音
		chatMoreCameraTv = (TextView) findViewById(R.id.chat_more_camera);
		chatMoreAlbumTv = (TextView) findViewById(R.id.chat_more_album);
		chatMoreLoactionTv = (TextView) findViewById(R.id.chat_more_location);
		chatRecord = (TextView) findViewById(R.id.chat_input_voice);
		recordingContainer = (RelativeLayout) findViewById(R.id.recording_container);

		adapter = new ChatMsgAdapter(this, toUid, toImgsrc);
		chatLv.setAdapter(adapter);
		chatLv.setSelection(adapter.getCount() - 1);

		chatInputSendTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only non-empty text is sent; the typed text becomes msgContent and goes through
				// the same setMsgContent path as the automatic messages.
				if (chatInputMsgEt.getText().toString() != null&& !chatInputMsgEt.getText().toString().equals("")) {
					msgContent = chatInputMsgEt.getText().toString();
					setMsgContent(msgContent);
				} else {
					Toast.makeText(ChatActivity.this, "消息不能为空",Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Opening the more panel hides the face grid and the keyboard and swaps the more button
		// for its exit button; chatMoreExit below reverses the swap.
		this.chatInputMore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ChatActivity.this.chatInputMore.setVisibility(View.GONE);
				ChatActivity.this.chatMoreExit.setVisibility(View.VISIBLE);
				ChatActivity.this.ll_expression.setVisibility(View.GONE);	//更多的时候不显示表情布局
				ChatActivity.this.chatMoreLL.setVisibility(View.VISIBLE);
				if (imm.isActive()) {
					// Flag value 2 is InputMethodManager.HIDE_NOT_ALWAYS.
					imm.hideSoftInputFromWindow(
							ChatActivity.this.chatInputMsgEt.getWindowToken(), 2);
				}
			}
		});

		this.chatMoreExit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ChatActivity.this.chatInputMore.setVisibility(View.VISIBLE);
				ChatActivity.this.chatMoreExit.setVisibility(View.GONE);
				ChatActivity.this.ll_expression.setVisibility(View.GONE);	//隐藏表情布局
				ChatActivity.this.chatMoreLL.setVisibility(View.GONE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(
							ChatActivity.this.chatInputMsgEt.getWindowToken(), 2);
				}
			}
		});

		// 输入框焦点变化时，隐藏表情和更多布局
		chatInputMsgEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				ll_expression.setVisibility(View.GONE);
				chatMoreLL.setVisibility(View.GONE);
				findViewById(R.id.chat_more).setVisibility(View.GONE);
				findViewById(R.id.chat_more_exit).setVisibility(View.GONE);

				// The more button comes back only while the send button is hidden, that is, while
				// the input box is empty, so the two buttons never show together.
				if (findViewById(R.id.chat_input_send).getVisibility() == View.GONE) {
					findViewById(R.id.chat_input_more).setVisibility(
							View.VISIBLE);
				}
			}
		});

		// 点击输入框时，隐藏表情和更多布局
		chatInputMsgEt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// This repeats the focus handler for taps on a box that already has focus, where
				// no focus change fires.
				ll_expression.setVisibility(View.GONE);
				chatMoreLL.setVisibility(View.GONE);
				findViewById(R.id.chat_more).setVisibility(View.GONE);
				findViewById(R.id.chat_more_exit).setVisibility(View.GONE);

				if (findViewById(R.id.chat_input_send).getVisibility() == View.GONE) {
					findViewById(R.id.chat_input_more).setVisibility(
							View.VISIBLE);
				}
			}
		});

		// 根据消息输入的变化，以显示相应的Button
		this.chatInputMsgEt.addTextChangedListener(new TextWatcher() {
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
				// Any text shows the send button in place of both the more and exit buttons. When
				// the box empties, the button that comes back depends on the more panel: exit
				// shows while the panel is open and more shows while it is closed.
				if (!"".equals(ChatActivity.this.chatInputMsgEt.getText()
						.toString())) {
					ChatActivity.this.chatMoreExit.setVisibility(View.GONE);
					ChatActivity.this.chatInputMore.setVisibility(View.GONE);
					ChatActivity.this.chatInputSendTv
							.setVisibility(View.VISIBLE);
				} else {
					if (ChatActivity.this.chatMoreLL.getVisibility() == View.GONE) {
						ChatActivity.this.chatMoreExit.setVisibility(View.GONE);
						ChatActivity.this.chatInputMore
								.setVisibility(View.VISIBLE);
					} else {
						ChatActivity.this.chatMoreExit
								.setVisibility(View.VISIBLE);
						ChatActivity.this.chatInputMore.setVisibility(View.GONE);
					}
					ChatActivity.this.chatInputSendTv.setVisibility(View.GONE);
				}
			}
		});


		// Toggles the face grid and always closes the more panel and the keyboard, restoring the
		// more button when the box is empty.
		findViewById(R.id.chat_expression).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (ll_expression.getVisibility() == View.GONE) {
							ll_expression.setVisibility(View.VISIBLE);
						} else {
							ll_expression.setVisibility(View.GONE);
						}
						findViewById(R.id.chat_more).setVisibility(View.GONE);
						findViewById(R.id.chat_more_exit).setVisibility(
								View.GONE);

						if (findViewById(R.id.chat_input_send).getVisibility() == View.GONE) {
							findViewById(R.id.chat_input_more).setVisibility(
									View.VISIBLE);
						}

						if (imm.isActive()) {
							imm.hideSoftInputFromWindow(
									chatInputMsgEt.getWindowToken(), 2);
						}
					}
				});

		// Returns from voice mode to text mode by showing the text row and the voice button and
		// hiding the hold-to-talk button.
		chatKeyboardTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ChatActivity.this.chatKeyboardTv.setVisibility(View.GONE);
				ChatActivity.this.chat_voiceTv.setVisibility(View.VISIBLE);
				ChatActivity.this.chatRecord.setVisibility(View.GONE);
				chatMsgll.setVisibility(View.VISIBLE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), 2);
				}
			}
		});

		// Switches to voice mode by closing both panels and the text row and showing the
		// hold-to-talk button chatRecord.
		chat_voiceTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ChatActivity.this.ll_expression.setVisibility(View.GONE);
				ChatActivity.this.chatMoreLL.setVisibility(View.GONE);
				ChatActivity.this.chatMoreExit.setVisibility(View.GONE);
				ChatActivity.this.chatInputMore.setVisibility(View.VISIBLE);

				ChatActivity.this.chatKeyboardTv.setVisibility(View.VISIBLE);
				ChatActivity.this.chat_voiceTv.setVisibility(View.GONE);
				ChatActivity.this.chatRecord.setVisibility(View.VISIBLE);
				chatMsgll.setVisibility(View.GONE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), 2);
				}
			}
		});

		// The camera writes its photo to a new temporary file whose URI is kept in
		// imageFromCameraUri for onActivityResult. If the file cannot be created, the field keeps
		// its earlier value, which is null on the first try.
		chatMoreCameraTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 存储拍照图片的定位
				try {
					File sorCamera = Utils.createTempFile(ChatActivity.this); // 创建临时文件
					imageFromCameraUri = Uri.fromFile(sorCamera);
				} catch (IOException e) {
					e.printStackTrace();
				}

				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageFromCameraUri);
				startActivityForResult(intent, REQUEST_CODE_FROM_CAMERA);
			}
		});
		// Asks any app that can open images to supply one; the chosen URI is turned into a file
		// path by uri2File in onActivityResult.
		chatMoreAlbumTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 选择图片
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");

				startActivityForResult(intent, REQUEST_CODE_FROM_ALBUM);
			}
		});
		// The REQUEST_CODE_FROM_LOCATION branch reads imgpath, lat and lon extras from the result
		// of LocationActivity.
		chatMoreLoactionTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChatActivity.this,
						LocationActivity.class);
				startActivityForResult(intent,
						REQUEST_CODE_FROM_LOCATION);
			}
		});

		// 初始化表情的ViewPager
		ll_expression = (LinearLayout) findViewById(R.id.chat_expression_keybord);
		// The three face pages are built in the order 1, 2, 3; createGridView explains why that
		// order matters for the shared imageIds array.
		List<View> views = new ArrayList<View>();
		views.add(createGridView(1));
		views.add(createGridView(2));
		views.add(createGridView(3));
		expressionViewpager = (ViewPager) findViewById(R.id.vPager);
		// Swaps the page indicator image to match the selected page; positions outside 0 to 2
		// leave it unchanged.
		expressionViewpager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						switch (position) {
						case 0:
							((ImageView) findViewById(R.id.viewpager_pager))
									.setImageResource(R.drawable.viewpager);
							break;
						case 1:
							((ImageView) findViewById(R.id.viewpager_pager))
									.setImageResource(R.drawable.viewpager1);
							break;
						case 2:
							((ImageView) findViewById(R.id.viewpager_pager))
									.setImageResource(R.drawable.viewpager2);
							break;
						default:
							break;
						}
					}

					@Override
					public void onPageScrolled(int position,
							float positionOffset, int positionOffsetPixels) {
					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}
				});
		expressionViewpager.setAdapter(new ExpressionPagerAdapter(views));

		// Hold-to-talk recording is driven entirely by touch events on chatRecord.
		chatRecord.setOnTouchListener(new PressToSpeakListen());
	}

	/**
	 * 发送文字消息
	 * 
	 * @param chatMsg
	 * @return
	 */
	private boolean sendText(ChatMsg chatMsg) {

		// Builds a TXT message addressed to chatMsg.to, with the sender and partner names and
		// avatars as extra attributes. The message is added to the conversation only after
		// sendMessage returns, so an exception leaves the local history unchanged and the method
		// returns false.
		EMMessage message = EMMessage.createSendMessage(Type.TXT);
		TextMessageBody txtBody = new TextMessageBody(chatMsg.text);
		message.addBody(txtBody);
		message.setReceipt(chatMsg.to);

		message.setAttribute("UserName", chatMsg.name); // 设置扩展属性
		message.setAttribute("UserHeadUrl", chatMsg.imgsrc); // 发送人头像
		message.setAttribute("targetName", toName);
		message.setAttribute("targetHeadUrl", toImgsrc); // 目标头像
		boolean sent = false;
		try {
			EMChatManager.getInstance().sendMessage(message);
			
			conversation.addMessage(message);
			sent = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sent;
	}

	/**
	 * 将消息推送给ios
	 */
	private void pushtoIos() {
		// Calls the push endpoint with the user id, token and partner id as query parameters; the
		// reply comes back to dataLoaded under CALLBACK_PUSH_IOS, which ignores it.
		Uri uri = Uri.parse("http://api.example/index.php/Chat/push")
				.buildUpon()
				.appendQueryParameter("uid", Utils.getUserId(this))
				.appendQueryParameter("token", Utils.getToken(this))
				.appendQueryParameter("to", toUid)
				.build();

		// 不带图片的网络路径，该路径用于加载文字的消息
		NetworkPath path = new Netpath(uri.toString());
		CacheParams params = new CacheParams(path);

		mCacheManager.load(CALLBACK_PUSH_IOS, params, this);
	}

	/**
	 * Side length in pixels of a face image, set in onCreate before init builds the pages.
	 */
	public int expressionSize;
	/**
	 * Resource ids of the faces, by index; the three pages write to slots 0 to 51 at most, within
	 * the 55 available.
	 */
	private int[] imageIds = new int[55];

	/**
	 * 每次增加一页表情
	 */
	private GridView createGridView(final int page) { // 1是0--19表情，2是20--39表情，3是40--50表情
		// Fills one page of a 7-column grid: page 1 covers face indices 0 to 19, page 2 covers 20
		// to 39 and page 3 covers 40 to 50, each followed by a delete cell. Pages 1 and 2
		// therefore hold 21 cells and page 3 holds 12; any other page number gives an empty range
		// with only the delete cell.
		final GridView view = new GridView(this);
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		Map<String, Object> listItem;
		int pagenumStart = 0;
		int pagenumEnd = 0;
		switch (page) {
		case 1:
			pagenumStart = 0;
			pagenumEnd = 20;
			break;
		case 2:
			pagenumStart = 20;
			pagenumEnd = 40;
			break;
		case 3:
			pagenumStart = 40;
			pagenumEnd = 51;
			break;
		}
		// Each id is found by reflection on R.drawable, using the index padded to three digits:
		// index 7 reads field f007 and index 25 reads f025. If the field is missing, the exception
		// is printed and the slot keeps its old value, which is 0 on first use.
		for (int i = pagenumStart; i < pagenumEnd; i++) {
			DebugUtil.error(TAG, "--------------------" + i);
			try {
				if (i < 10) {
					imageIds[i] = Integer.parseInt(R.drawable.class
							.getDeclaredField("f00" + i).get(null).toString());
				} else {
					if (i < 100) {
						imageIds[i] = Integer.parseInt(R.drawable.class
								.getDeclaredField("f0" + i).get(null)
								.toString());
					} else {
						imageIds[i] = Integer.parseInt(R.drawable.class
								.getDeclaredField("f" + i).get(null).toString());
					}
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}

			listItem = new HashMap<String, Object>();
			listItem.put("image", imageIds[i]);
			listItems.add(listItem);
		}
		// The delete cell's id is stored at imageIds[pagenumEnd], the first slot of the next page,
		// which that page then overwrites. The list item copies the value here, and clicks on the
		// delete cell never read the array, so building the pages in the order 1, 2, 3 keeps every
		// grid correct.
		listItem = new HashMap<String, Object>();
		DebugUtil.error(TAG, "pagenumEnd--------------------" + pagenumEnd);
		imageIds[pagenumEnd] = R.drawable.expression_del;
		listItem.put("image", imageIds[pagenumEnd]);
		listItems.add(listItem);

		view.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Position 20 is the delete cell on pages 1 and 2, and position 11 is the delete
				// cell on page 3; tapping it sends a DEL key event to the input box as if the
				// delete key were pressed.
				if (position == 20 || (page == 3 && position == 11)) {
					KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN,
							KeyEvent.KEYCODE_DEL);
					ChatActivity.this.chatInputMsgEt.onKeyDown(
							KeyEvent.KEYCODE_DEL, keyEventDown);
				} else {
					// A face is inserted as its four-character field name with an ImageSpan over
					// all four characters, so the text holds the name while the box shows the
					// picture. For example, page 2 position 5 gives index 25 and the text f025,
					// drawn as an expressionSize square.
					Drawable drawable = ChatActivity.this.getResources()
							.getDrawable(
									imageIds[(page - 1) * 20 + position]);
					drawable.setBounds(0, 0, expressionSize,
							expressionSize);
					ImageSpan imageSpan = new ImageSpan(drawable);
					String str = null;
					int imgid = position + (page - 1) * 20;
					if (imgid < 10) {
						str = "f00" + imgid;
					} else {
						if (imgid < 100) {
							str = "f0" + (imgid);
						} else {
							str = "f" + (imgid);
						}
					}
					SpannableString spannableString = new SpannableString(str);
					spannableString.setSpan(imageSpan, 0, 4,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					ChatActivity.this.chatInputMsgEt.append(spannableString);
				}
			}
		});
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, listItems,
				R.layout.team_layout_single_expression_cell,
				new String[] { "image" }, new int[] { R.id.image });
		view.setAdapter(simpleAdapter);
		view.setNumColumns(7);
		view.setBackgroundColor(Color.WHITE);
		view.setHorizontalSpacing(10);
		view.setVerticalSpacing(1);
		view.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		view.setGravity(Gravity.CENTER);
		return view;
	}

	/**
	 * Maps the image's EXIF orientation tag to a rotation of 90, 180 or 270 degrees; normal,
	 * missing, mirrored or unreadable orientations all give 0.
	 */
	private int getBitmapDegree(String path) {
		int degree = 0;
		try {
			// 从指定路径下读取图片，并获取其EXIF信息
			ExifInterface exifInterface = new ExifInterface(path);
			// 获取图片的旋转信息
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * Returns a copy rotated by degree, with filtering. If memory runs out, the original is
	 * returned. The original is recycled only when a new bitmap replaced it; with degree 0,
	 * Bitmap.createBitmap can return bm itself, and the identity check keeps that from being
	 * recycled. Callers must use the returned bitmap afterwards, not bm.
	 */
	public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
		Bitmap returnBm = null;

		// 根据旋转角度，生成旋转矩阵
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);

		try {
			// 将原始图片按照旋转矩阵进行旋转，并得到新的图片
			returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
					bm.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
		}

		if (returnBm == null) {
			returnBm = bm;
		}

		if (bm != returnBm) {
			bm.recycle();
		}

		return returnBm;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled, so a cancelled pick or capture does nothing; super
		// is called only in that case and is skipped when the location branch returns early.
		if (resultCode == RESULT_OK) {

			switch (requestCode) {
			case REQUEST_CODE_FROM_ALBUM:		//从相册选取图片
				// The picked URI is resolved to a file because the ImageMessageBody built in
				// sendPicture takes a File.
				Uri picUri = data.getData();

				// 使用系统接口获取图片的真实路径
				File imgFile = this.uri2File(this, picUri);

				ChatMsg tempAlbumMsg = new ChatMsg();

				tempAlbumMsg.from = Utils.getUserId(this);
				tempAlbumMsg.name = myName;
				tempAlbumMsg.to = toUid;

				// 设置图片路径
				tempAlbumMsg.img = imgFile.getAbsolutePath();
				tempAlbumMsg.imgsrc = Utils.getUserImageUrl(this); // 图片链接
				if (sendPicture(tempAlbumMsg)) {
					adapter.notifyDataSetChanged();
					chatLv.setSelection(adapter.getCount() - 1); // 将ListView定位到最后一行。
				} else {
					Toast.makeText(this, "发送失败，无法连接网络", Toast.LENGTH_SHORT)
							.show();
				}

				break;
			case REQUEST_CODE_FROM_CAMERA:		//拍照
				// The capture result carries no data of its own, so the photo is read from the
				// temporary file URI saved when the camera was started.
				if (imageFromCameraUri != null
						&& !imageFromCameraUri.equals("")) {
					File imgCameraFile = null;
					try {
						// java.net.URI converts the file Uri string into a File path.
						imgCameraFile = new File(
								new URI(imageFromCameraUri.toString()));
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}

					ChatMsg tempCamMsg = new ChatMsg();

					tempCamMsg.from = Utils.getUserId(this);
					tempCamMsg.name = myName;
					tempCamMsg.to = toUid;

					// 设置图片路径
					tempCamMsg.img = imgCameraFile.getAbsolutePath();
					tempCamMsg.imgsrc = Utils.getUserImageUrl(this); // 图片链接

					if (sendPicture(tempCamMsg)) {
						adapter.notifyDataSetChanged();
						chatLv.setSelection(adapter.getCount() - 1); // 将ListView定位到最后一行。
					} else {
						Toast.makeText(this, "发送失败，无法连接网络",
								Toast.LENGTH_SHORT).show();
					}
				}

				break;
			case REQUEST_CODE_FROM_LOCATION:
				 Bundle bundle = data.getExtras();
		         String  locImgPath = bundle.getString("imgpath"); //图片路径
		         int lat = bundle.getInt("lat");
				  int lon = bundle.getInt("lon");
				  
				  // lat and lon arrive as integers in millionths of a degree, so 39904200 becomes
				  // 39.9042 after the division. A zero on either axis, or a missing image path,
				  // counts as no selection.
				  if((lat!=0) && (lon!=0) && (locImgPath != null)){
					// 上传静态地图图片
						File locFile = new File(locImgPath);

						// The static map image is posted as the multipart field image along with
						// uid and token; the message itself is sent later from dataLoaded once the
						// server returns the image's address.
						Uri uriLoc = Uri.parse("http://api.example/index.php/Chat/location");

						List<NameValuePair> postValuesLoc = new ArrayList<NameValuePair>();
						postValuesLoc.add(new ParamPair("uid", Utils.getUserId(this)));
						postValuesLoc.add(new ParamPair("token", Utils.getToken(this)));

						FilePair filePairLoc = new FilePair("image", locFile);

						tempLocMsg.from = Utils.getUserId(this);
						tempLocMsg.to = toUid;
						tempLocMsg.name = myName;
						tempLocMsg.localLocationImg = locImgPath;
						tempLocMsg.lat = lat / 1e6;
						tempLocMsg.lon = lon / 1e6;
						tempLocMsg.imgsrc = Utils.getUserImageUrl(this); // 图片链接

						NetworkPath pathLoc = new Netpath(uriLoc.toString(), postValuesLoc, filePairLoc);
						// The file name goes in as the NewCacheParams key, which dataLoaded logs.
						NewCacheParams paramsLoc = new NewCacheParams(pathLoc, locFile.getName());

						mCacheManager.load(CALLBACK_UPLOAD_LOCATION, paramsLoc, this);
				  }else{
					  Toast.makeText(this, "未选择位置", Toast.LENGTH_SHORT).show();
					  return;
				  }
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	@Override
	public void onClick(View v) {
		// Only the right title button is swallowed; every other id, the back button included, goes
		// to RootActivity's handling.
		switch (v.getId()) {
		case R.id.btn_left:
			super.onClick(v);
			break;

		case R.id.btn_right:
			break;

		default:
			super.onClick(v);
			break;
		}
	}
	
	@Override
	protected int getContentViewId() {
		return R.layout.activity_chat;
	}
	
	@Override
	public void dataLoaded(int id, CacheParams params, ICacheInfo result) {
		// Replies to the push request are ignored. Other replies first go through
		// ActivityUtils.prehandleNetworkData and are acted on only when it returns true. The cast
		// to NewCacheParams relies on the caller having passed one, as the location upload does.
		if(id != CALLBACK_PUSH_IOS){
			Log.e(TAG, "回调标志" + ((NewCacheParams)params).key);
			boolean safe = ActivityUtils.prehandleNetworkData(this, this, id,params, result, true);
			if (safe) {
				switch (id) {
				case CALLBACK_UPLOAD_LOCATION:
					RootData locData = (RootData) result.getData();
					
					JSONObject json = locData.getJson();
					try {
						// If the reply has no location field, the exception is printed and the
						// previous locPath is used for the message.
						locPath = json.getString("location"); // 网络中的地址
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					tempLocMsg.location = locPath;
					if (sendLocationMsg(tempLocMsg)) {
						adapter.notifyDataSetChanged();
						chatLv.setSelection(adapter.getCount() - 1); // 将ListView定位到最后一行。
					} else {
						Toast.makeText(this, "发送失败，网络连接失败", Toast.LENGTH_SHORT).show();
					}
		
					break;
				}
			}
		}
	}

	/**
	 * 发送图片消息
	 * 
	 * @param picMsg
	 * @return
	 */
	private boolean sendPicture(ChatMsg picMsg) {
		// Unlike the text, location and voice paths, this adds the picture message to the
		// conversation before sending, so it stays in the local history even when sendMessage
		// throws and the method returns false.
		String to = picMsg.to;
		final EMMessage message = EMMessage.createSendMessage(Type.IMAGE);

		message.setReceipt(to);
		ImageMessageBody body = new ImageMessageBody(new File(picMsg.img));
		message.addBody(body);
		
		message.setAttribute("UserName", picMsg.name);	// 设置扩展属性
		message.setAttribute("UserHeadUrl", picMsg.imgsrc);	// 发送人头像
		message.setAttribute("targetName", toName);
		message.setAttribute("targetHeadUrl", toImgsrc);	// 目标头像
	
		conversation.addMessage(message);	//写入数据库
		boolean sent = false;
		try {
			// 将图片推送至环信的服务器或第三方服务器
			EMChatManager.getInstance().sendMessage(message);

			sent = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return sent;
	}

	/**
	 * 发送位置消息
	 * @param msg
	 * @return
	 */
	private boolean sendLocationMsg(ChatMsg msg){
		// Sends an empty address and the decimal coordinates, plus both the local and the uploaded
		// map image paths as attributes; the message joins the conversation only after a
		// successful send.
		EMMessage message = EMMessage.createSendMessage(Type.LOCATION);
        LocationMessageBody locBody = new LocationMessageBody("",msg.lat,msg.lon);
        message.addBody(locBody);
        message.setReceipt(msg.to);
        
        //设置扩展属性
        message.setAttribute("UserName", msg.name);
        message.setAttribute("UserHeadUrl", msg.imgsrc);
        message.setAttribute("targetName", toName);
        message.setAttribute("targetHeadUrl", toImgsrc);
        message.setAttribute("LocalLocationImg", msg.localLocationImg); // 地图的图片
        message.setAttribute("LocationImg", msg.location);	
        
        boolean sent = false;
        try {
			//将位置消息推送至环信的服务器
			EMChatManager.getInstance().sendMessage(message);
			conversation.addMessage(message);
			
			sent = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
        
		return sent;
	}
	
	/**
	 * 发送语音消息
	 * 
	 * @param filePath
	 * @param fileName
	 * @param length
	 * @param isResend
	 */
	private boolean sendVoice(String filePath, String fileName, String length,
			boolean isResend) {
		// A missing recording file returns false without sending. A length that is not a number
		// makes parseInt throw, which is caught and also returns false.
		boolean sent = false;
		if (!(new File(filePath).exists())) {
			return sent;
		}

		try {
			final EMMessage message = EMMessage.createSendMessage(Type.VOICE);
			message.setReceipt(toUid);
			int len = Integer.parseInt(length);
			VoiceMessageBody body = new VoiceMessageBody(new File(filePath),
					len);
			message.addBody(body);
			message.setAttribute("UserName", myName); // 设置扩展属性
			message.setAttribute("UserHeadUrl", Utils.getUserImageUrl(this)); // 发送人头像
			message.setAttribute("targetName", toName);
			message.setAttribute("targetHeadUrl", toImgsrc); // 目标头像
			
			EMChatManager.getInstance().sendMessage(message);
			conversation.addMessage(message);

			sent = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return sent;
	}

	/**
	 * Pages older history in when scrolling stops with the first row visible. Up to pagesize
	 * messages older than the adapter's first item are loaded from the database, and the list is
	 * then positioned at index messages.size() - 1. For example, 12 messages give selection 11 and
	 * end paging because 12 is fewer than 20; an empty result also ends paging, and a database
	 * error just hides the spinner.
	 */
	private class ListScrollListener implements OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_IDLE:
				if (view.getFirstVisiblePosition() == 0 && haveMoreData) {
					loadmorePB.setVisibility(View.VISIBLE);
					List<EMMessage> messages;
					try {
						// 获取更多messges，调用此方法的时候从db获取的messages
						 messages = 
						 conversation.loadMoreMsgFromDB(adapter.getItem(0).getMsgId(),
						 pagesize);
					} catch (Exception e1) {
						loadmorePB.setVisibility(View.GONE);
						e1.printStackTrace();
						return;
					}
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
					}

					if (messages.size() != 0) {
						adapter.notifyDataSetChanged();
						chatLv.setSelection(messages.size() - 1);
						if (messages.size() != pagesize) {
							haveMoreData = false;
						}
					} else {
						haveMoreData = false;
					}
					loadmorePB.setVisibility(View.GONE);
				}
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	}

	/**
	 * Cleared once a page comes back short or empty; nothing in this class sets it back, so paging
	 * stops for the life of the activity.
	 */
	private boolean haveMoreData = true;

	class LocationOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
		}
	}

	class CameraOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
		}
	}

	class AlbumOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
		}
	}

	/**
	 * Connects through ChatClient on the thread that runs it, and logs in with the user's id and
	 * token only if the connection succeeds.
	 */
	class ChatConnThread implements Runnable {
		@Override
		public void run() {
			Looper.prepare(); // 为当前线程创建消息队列
			if (ChatClient.connectServer()) {
				ChatClient.login(Utils.getUserId(ChatActivity.this),
						Utils.getToken(ChatActivity.this)); // 如果服务器连接成功，向服务器请求登录
			}
		}
	}

	private NewMessageBroadcastReceiver receiver;
	private MyConnectionListener connectionListener;

	/**
	 * Uri转File路径
	 * 
	 * @param context
	 * @param uri
	 * @return
	 */
	@SuppressLint("NewApi")
	private File uri2File(Context context, Uri uri) {
		// Resolves an image URI to a file path by reading the MediaStore DATA column. Below API 19
		// the URI is queried directly. From API 19, a document URI whose id contains a colon is
		// split, and the second colon-separated part is used as the _ID of an external image, so
		// image:1234 looks up row 1234; any other URI is queried directly. If the cursor has no
		// row, img_path keeps its initial value.
		String img_path = "";
		if (Integer.valueOf(Build.VERSION.SDK) < 19) {
			String[] projection = { MediaStore.Images.Media.DATA };
			Cursor cursor = context.getContentResolver().query(uri, projection,
					null, null, null);
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			if (cursor.moveToFirst()) {
				img_path = cursor.getString(column_index);
			}
			cursor.close();
		} else {
			if (DocumentsContract.isDocumentUri(context, uri)
					&& DocumentsContract.getDocumentId(uri).contains(":")) {
				String wholeID = DocumentsContract.getDocumentId(uri);

				// Split at colon, use second item in the array
				String id = wholeID.split(":")[1];

				String[] column = { MediaStore.Images.Media.DATA };

				// where id is equal to
				String sel = MediaStore.Images.Media._ID + "=?";

				Cursor cursor = context.getContentResolver().query(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column,
						sel, new String[] { id }, null);

				int columnIndex = cursor.getColumnIndex(column[0]);

				if (cursor.moveToFirst()) {
					img_path = cursor.getString(columnIndex);
				}

				cursor.close();
			} else {
				String[] projection = { MediaStore.Images.Media.DATA };
				Cursor cursor = context.getContentResolver().query(uri,
						projection, null, null, null);
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				if (cursor.moveToFirst()) {
					img_path = cursor.getString(column_index);
				}
				cursor.close();
			}
		}

		return new File(img_path);
	}

	/**
	 * Implements hold-to-talk: pressing starts a recording and lifting sends it, while lifting
	 * above the button or a cancelled gesture discards it. Returning true from the down event
	 * keeps the later move, up and cancel events coming to this listener.
	 */
	class PressToSpeakListen implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:
				// Without external storage the press is refused, and returning false stops further
				// events for this gesture.
				if (!Utils.isExitsSdcard()) {
					Toast.makeText(ChatActivity.this, "发送语音需要sdcard支持！",
							Toast.LENGTH_SHORT).show();
					return false;
				}
				try {
					v.setPressed(true);
					// The wake lock keeps the screen from sleeping while recording. It is released
					// on ACTION_UP or ACTION_CANCEL, when starting fails, and in onPause.
					wakeLock.acquire();
					// Any voice message that is playing is stopped first so playback does not
					// overlap the recording.
					if (VoicePlayClickListener.isPlaying)
						VoicePlayClickListener.currentPlayListener
								.stopPlayVoice();
					recordingContainer.setVisibility(View.VISIBLE);

					voiceRecorder.startRecording(null, toUid,
							getApplicationContext());
				} catch (Exception e) {
					e.printStackTrace();
					v.setPressed(false);
					if (wakeLock.isHeld())
						wakeLock.release();

					recordingContainer.setVisibility(View.INVISIBLE);

					return false;
				}

				return true;
			case MotionEvent.ACTION_MOVE: {
				return true;
			}
			case MotionEvent.ACTION_UP:
				v.setPressed(false);
				
				recordingContainer.setVisibility(View.INVISIBLE);
				if(wakeLock.isHeld())
					wakeLock.release();
				if (event.getY() < 0) { // 如果用户手指释放的海拔为负数，丢弃此次录音
					voiceRecorder.discardRecording();

				} else {

					// 松开手势时执行录制完成
					try {
						// stopRecoding returns the recorded length. A length of 0 or less shows a
						// too-short toast, and a positive length with no file path shows a
						// recording-failed toast.
						int length = voiceRecorder.stopRecoding();

						if (length > 0) {
							if (voiceRecorder.getVoiceFilePath() != null) {
								if (sendVoice(
										voiceRecorder.getVoiceFilePath(),
										voiceRecorder.getVoiceFileName(toUid),
										Integer.toString(length), false)) {
									adapter.notifyDataSetChanged();
									chatLv.setSelection(adapter.getCount() - 1); // 将ListView定位到最后一行。
								} else {
									Toast.makeText(ChatActivity.this,
											"发送失败，网络连接失败",
											Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(ChatActivity.this,
										"录音失败，请退出当前界面后重试",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(getApplicationContext(), "录音时间太短",
									Toast.LENGTH_SHORT).show();
						}

					} catch (Exception e) { // 如果遇到意外状况，提示发送失败
						e.printStackTrace();
						Toast.makeText(ChatActivity.this,
								"发送失败，请检测服务器是否连接", Toast.LENGTH_SHORT)
								.show();
					}

				}

				return true;
			// A cancelled gesture, for example when a parent view takes over the touch, discards
			// any recording in progress without sending it.
			case MotionEvent.ACTION_CANCEL:
				v.setPressed(false);
				recordingContainer.setVisibility(View.INVISIBLE);
				if (wakeLock.isHeld())
					wakeLock.release();
				if (voiceRecorder.isRecording())
					voiceRecorder.discardRecording();
				return true;
			default:
				return false;
			}
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	float y = 0; // 按下时的纵坐标

	/**
	 * Hides the keyboard when a touch that reaches the activity drags downward more than 10 pixels
	 * from where it started: pressing at y 100 and moving to 115 gives 15, which hides it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			y = event.getY();
			break;

		case MotionEvent.ACTION_UP:
			break;

		case MotionEvent.ACTION_MOVE:
			float yMove = event.getY();
			if (yMove - y > 10) {
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(
							this.chatInputMsgEt.getWindowToken(), 2);
				}
			}
			break;

		default:

			break;
		}

		return super.onTouchEvent(event);
	}

	@Override
	protected void onPause() {
		// Leaving the screen releases the wake lock, stops any playback and discards any recording
		// in progress rather than sending it, so none of them carries on while the activity is
		// paused.
		super.onPause();

		if (wakeLock.isHeld())
			wakeLock.release();
		if (VoicePlayClickListener.isPlaying && VoicePlayClickListener.currentPlayListener != null) {
			// 停止语音播放
			VoicePlayClickListener.currentPlayListener.stopPlayVoice();
		}

		try { // 停止录音
			if (voiceRecorder.isRecording()) {
				voiceRecorder.discardRecording();
				recordingContainer.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
		}
		chatInputLL.setFocusable(true);

	}

	@Override
	protected void onDestroy() {
		// Undoes the registrations made in onCreate; each unregister sits in its own try block so
		// that one failure does not skip the other.
		super.onDestroy();

		sp.release();
		EMChatManager.getInstance().removeConnectionListener(connectionListener);

		try {
			unregisterReceiver(receiver);
			receiver = null;
		} catch (Exception e) {
		}

		try {
			unregisterReceiver(ackMessageReceiver);
			ackMessageReceiver = null;
		} catch (Exception e) {
		}
	}

	/**
	 * 新消息广播接收者
	 *
	 */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		/**
		 * For group messages, the group id from getTo is used in place of the sender. Only
		 * messages whose id matches toUid refresh the list through handler, and only those
		 * broadcasts are aborted, so messages for other chats still reach lower-priority
		 * receivers.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// 消息发送者
			String username = intent.getStringExtra("from");
			DebugUtil.error(TAG, "touid=" + username);
			String msgId = intent.getStringExtra("msgid");
			EMMessage message = EMChatManager.getInstance().getMessage(msgId);
			// 如果是群聊消息，获取到group id
			if (message.getChatType() == ChatType.GroupChat) {
				username = message.getTo();
			}
			if (username.equals(toUid)) {
				Log.e(TAG, "添加消息列表中，更新适配器");
				handler.sendEmptyMessage(0);
				// 终止广播继续传递
				abortBroadcast();
			}

		}
	}

	/**
	 * Refreshes the list on the main thread and scrolls to the newest row.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.e(TAG, "更新消息列表");
			adapter.notifyDataSetChanged();
			DebugUtil.error(TAG, "---------聊天界面-------------");
			chatLv.setSelection(adapter.getCount() -1);
		}
	};

	// ack回执消息的BroadcastReceiver
	private BroadcastReceiver ackMessageReceiver = new BroadcastReceiver() {
		// Marks the acked message in the sender's conversation and refreshes the list. Unlike the
		// new-message receiver, it aborts every ack broadcast, whichever conversation it belongs
		// to.
		@Override
		public void onReceive(Context context, Intent intent) {
			String msgid = intent.getStringExtra("msgid");
			String from = intent.getStringExtra("from");
			EMConversation conversation = EMChatManager.getInstance().getConversation(from);
			// A null conversation or an unknown message id just skips the marking; the broadcast
			// is still aborted and the list still refreshed.
			if (conversation != null) {
				// 将消息标记为已回执
				EMMessage msg = conversation.getMessage(msgid);
				if (msg != null) {
					msg.isAcked = true;
				}
			}
			abortBroadcast();
			adapter.notifyDataSetChanged();
		}
	};

	/**
	 * Shows the txt_disconnect banner while the chat connection is down and hides it on reconnect;
	 * each change is posted with runOnUiThread because views must be touched on the UI thread.
	 */
	private class MyConnectionListener implements EMConnectionListener {

		@Override
		public void onConnected() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					findViewById(R.id.txt_disconnect).setVisibility(View.GONE);
				}
			});
		}

		@Override
		public void onDisconnected(final int error) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					findViewById(R.id.txt_disconnect)
							.setVisibility(View.VISIBLE);
				}
			});
		}
	}

}
