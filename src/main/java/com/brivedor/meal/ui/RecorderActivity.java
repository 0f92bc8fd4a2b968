/*
 * Records a short voice message to an MP3 file on external storage while a button is held, then
 * returns the file path and length to the calling screen. Pressing the record button deletes the
 * previous file and creates a new temp file and recorder. It also starts a one-second Timer for
 * the elapsed-seconds label and a 200 ms loop that swaps the microphone image. Releasing the
 * button cancels the timer, switches the layout to its finished state and stops the recorder. The
 * fields voice, mp3Recorder, totalTime and updataTimer are shared by all these handlers, so the
 * finish, preview and play buttons read whatever the last press left behind.
 */
package com.brivedor.meal.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivedor.meal.R;
import com.brivedor.meal.utility.ToastUtils;
import com.kubility.demo.MP3Recorder;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 这就是编辑语音的Activity
 * 
 */
public class RecorderActivity extends Activity {
	private ImageView recordvoiceview;
	/**
	 * Created on each press and cancelled on release or in onStop; a cancelled Timer cannot be
	 * rescheduled, so each recording needs a new one.
	 */
	private Timer updataTimer;
	private long startTime = 0;
	/**
	 * Whole seconds since startTime, rounded down, and set only by handler on each tick; it can
	 * lag real time by up to a second and keeps its last value once the timer is cancelled.
	 */
	private long totalTime = 0;
	private Button btnUpload;// 上传到服务器
	private Button btnplay;// 播放
	private TextView text;
	private Button voiceBtn;// 留言内容

	private File SDPathDir; // SD卡目录
	private boolean isSDCardExit;// SD卡是否存在

	/**
	 * Current recording file; null before the first press and after a failed temp-file creation.
	 */
	private File voice;
	/**
	 * Timer ticks run on a background thread; sending a message here moves the label update onto
	 * the main thread, where views may be touched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			totalTime = (SystemClock.elapsedRealtime() - startTime) / 1000;
			// For a hold of 12.4 s the label shows 12/30 s.
			text.setText(totalTime % 60 + "/30 s");
		}
	};

	/**
	 * Non-null only between initRecorder and stopRecorder or onStop; updateMicStatus checks it to
	 * decide whether to reschedule itself.
	 */
	private MP3Recorder mp3Recorder;
	private final Handler mHandler = new Handler();
	private Runnable mUpdateMicStatusTimer = new Runnable() {
		public void run() {
			updateMicStatus();

		}
	};
	private int BASE = 600;
	/**
	 * Delay in milliseconds between microphone image changes.
	 */
	private int SPACE = 200;// 间隔取样时间

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.audio_new);
		setFinishOnTouchOutside(false);

		recordvoiceview = (ImageView) findViewById(R.id.record_voice);
		btnUpload = (Button) findViewById(R.id.btnUpload); // 上传按钮
		btnplay = (Button) findViewById(R.id.btnPlay); // 播放
		text = (TextView) findViewById(R.id.text);
		voiceBtn = (Button) findViewById(R.id.btn_record_voice);

		btnUpload.setEnabled(false);

		// 如果存在SD卡
		isSDCardExit = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		// Without mounted storage SDPathDir stays null, and the touch handler refuses to record.
		if (isSDCardExit) {
			// 在SD卡上建立一个目录：yuefan
			String SDPath = Environment.getExternalStorageDirectory().getPath()
					+ "/yuefan";
			SDPathDir = new File(SDPath);

			// 如果不存在该目录，则创建
			if (!SDPathDir.exists()) {
				SDPathDir.mkdirs();
			}
		} else {
			ToastUtils.show(RecorderActivity.this, "请插入SD卡！");
		}
		buttonListener();
	}

	/**
	 * 将活动录音页面状态设为录音完成状态。
	 */
	private void record_over() {
		findViewById(R.id.btn_record_voice).setVisibility(View.GONE);
		findViewById(R.id.record_over_ll).setVisibility(View.VISIBLE);
		findViewById(R.id.record_voice).setVisibility(View.GONE);
		findViewById(R.id.record_voice_test).setVisibility(View.VISIBLE);
		findViewById(R.id.ll).setBackgroundResource(R.drawable.recordbg2);
		findViewById(R.id.txt_record_shiting).setVisibility(View.VISIBLE);
	}

	/**
	 * 将录音页面状态设为可重复录音状态。
	 */
	private void record_again() {
		findViewById(R.id.record_over_ll).setVisibility(View.GONE);
		findViewById(R.id.btn_record_voice).setVisibility(View.VISIBLE);
		findViewById(R.id.record_voice_test).setVisibility(View.GONE);
		findViewById(R.id.record_voice).setVisibility(View.VISIBLE);
		findViewById(R.id.ll).setBackgroundResource(R.drawable.recordbg);
		findViewById(R.id.txt_record_shiting).setVisibility(View.INVISIBLE);
	}

	private void buttonListener() {
		findViewById(R.id.btn_record_again).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						record_again();
					}
				});

		// 留言
		findViewById(R.id.btn_record_over).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Only lengths of 3 to 30 seconds inclusive are returned; for example
						// totalTime 12 sends record_time "12", since % 60 leaves values under 60
						// unchanged.
						if (totalTime < 3) {
							ToastUtils.show(RecorderActivity.this,
									"留言太短了哦！请重新录音。");
						} else if (totalTime > 30) {
							ToastUtils.show(RecorderActivity.this,
									"留言太长,请重新录音。");
						} else {
							Intent intent = new Intent();
							if (voice != null) {
								intent.putExtra("voicepath", voice
										.getAbsolutePath());
								intent.putExtra("record_time",
										totalTime % 60 + "");
								// onFinishClick also returns code 0, so the caller tells the two
								// apart by whether voicepath is present.
								setResult(0, intent);
								finish();
							} else {
								ToastUtils.show(RecorderActivity.this,
										"您未留言，请留言！");
							}
						}
					}
				});
		// 试听监听
		findViewById(R.id.record_voice_test).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (voice == null) {
							ToastUtils.show(RecorderActivity.this,
									"您未留言，请留言！");
						} else {
							openFile(voice);
						}
					}
				});

		voiceBtn.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Removes the previous take before a new one starts; before the first
					// recording voice is null, and the exception this raises is caught inside
					// deleteFile.
					deleteFile();
					findViewById(R.id.ll).setBackgroundResource(
							R.drawable.recordbg1);
					if (isSDCardExit) {
						initRecorder();
						initTimer();
						startRecorder();
					} else {
						ToastUtils.show(RecorderActivity.this, "请插入SD卡！");
					}
					break;
				case MotionEvent.ACTION_UP:
					cancelTimer();
					record_over();
					// A release within the first second leaves totalTime at 0 from the immediate
					// first tick. The stop is then posted 1000 ms later with the button disabled,
					// so the recorder runs one more second and cannot be restarted meanwhile.
					if (totalTime < 1) {
						voiceBtn.setEnabled(false);
						mHandler.postDelayed(new Runnable() {
							public void run() {
								stopRecorder();
								voiceBtn.setEnabled(true);
							}
						}, 1000);
					} else {
						stopRecorder();
					}
					break;
				}
				// Consuming every event keeps the gesture with this listener, so the matching
				// ACTION_UP arrives here.
				return true;
			}
		});
		btnplay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (voice == null) {
					ToastUtils.show(RecorderActivity.this,
							"您未留言，请留言！");
				} else {
					openFile(voice);
				}
			}
		});
	}

	void cancelTimer() {
		// These toasts only warn; the finish button checks the same bounds again before returning
		// anything.
		if (totalTime < 3) {
			ToastUtils.show(RecorderActivity.this,
					"留言太短了哦！");
		}
		if (totalTime > 30) {
			ToastUtils.show(RecorderActivity.this,
					"留言太长了哦！");
		}
		if (updataTimer != null) {
			updataTimer.cancel();
		}
	}

	void initTimer() {
		startTime = SystemClock.elapsedRealtime();
		updataTimer = new Timer();
		// A zero initial delay makes the first tick immediate, which resets the label to 0/30 s.
		updataTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
			}
		}, 0, 1000);
	}

	private void openFile(File file) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		String type = getFileType(file);
		// 设置intent的data和Type属性。
		intent.setDataAndType(Uri.fromFile(file), type);
		// 跳转
		startActivity(intent);
	}

	private String getFileType(File file) {
		String fileName = file.getName();
		String type = fileName.substring(fileName.lastIndexOf(".") + 1,
				fileName.length());
		if (type.equals("mp3") || type.equals("aac") || type.equals("amr")
				|| type.equals("mpeg") || type.equals("mp4")
				|| type.equals("3gp")) {
			type = "audio";
		} else if (type.equals("jpg") || type.equals("gif") || type.equals("png")
				|| type.equals("jpeg")) {
			type = "image";
		} else {
			type = "*";
		}
		type += "/*";
		return type;
	}

	/**
	 * On failure voice and mp3Recorder are cleared; the exception startRecorder then gets from the
	 * null recorder is absorbed by its catch.
	 */
	private void initRecorder() {
		try {
			// 创建音频文件
			voice = File.createTempFile("voice", ".mp3", SDPathDir);
		} catch (IOException e) {
			e.printStackTrace();
			voice = null;
			mp3Recorder = null;
			ToastUtils.show(RecorderActivity.this, "无法创建录音文件！");
			return;
		}
		mp3Recorder = new MP3Recorder(voice.getAbsolutePath(), 8000);
	}

	private void startRecorder() {
		try {
			// 判断是否有外部存储设备sdcard
			if (isSDCardExit) {
				mp3Recorder.start();
				// Starts the self-rescheduling image loop, which ends once mp3Recorder is set to
				// null.
				updateMicStatus();
			} else {
				Toast.makeText(this, "请插入SD卡", Toast.LENGTH_LONG).show();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void stopRecorder() {
		try {
			if (mp3Recorder != null) {
				mp3Recorder.stop();
				mp3Recorder = null;
			}
		} catch (Exception e) {
		}

	}

	@Override
	protected void onStop() {
		// Leaving the screen mid-recording stops the recorder, keeps the partial file and shows
		// the finished layout for preview or re-recording.
		if (null != mp3Recorder) {
			mp3Recorder.stop();
			mp3Recorder = null;
			record_over();
		}
		if (updataTimer != null) {
			updataTimer.cancel();
		}
		super.onStop();
	}

	private void deleteFile() {
		try {
			voice.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateMicStatus() {
		if (mp3Recorder != null && recordvoiceview != null) {
			// Picks one of six images at random every SPACE ms; the choice does not depend on the
			// input level.
			switch ((int) (Math.random() * 6)) {
			case 0:
				recordvoiceview.setImageResource(R.drawable.mc0);
				break;
			case 1:
				recordvoiceview.setImageResource(R.drawable.mc1);
				break;
			case 2:
				recordvoiceview.setImageResource(R.drawable.mc2);
				break;
			case 3:
				recordvoiceview.setImageResource(R.drawable.mc3);
				break;
			case 4:
				recordvoiceview.setImageResource(R.drawable.mc4);
				break;
			case 5:
				recordvoiceview.setImageResource(R.drawable.mc5);
				break;
			default:
				recordvoiceview.setImageResource(R.drawable.mc0);
				break;
			}
			mHandler.postDelayed(mUpdateMicStatusTimer, SPACE);
		}
	}

	/** Called when the user clicks the Close button */
	public void onFinishClick(View view) {
		// Discards the recording and returns code 0 without data.
		deleteFile();
		setResult(0);
		finish();
	}
}
