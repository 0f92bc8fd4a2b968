// Stand-in for the EaseMob chat SDK (not served): voice recorder. There is no microphone: the
// recording is silence, written on stop as an AMR file as long as the time held.
package com.easemob.util;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class VoiceRecorder {
	private Handler handler;
	private boolean recording;
	private long startTime;
	private File voiceFile;

	/** handler 收到 msg.what = 话筒音量等级（0..13） */
	public VoiceRecorder(Handler handler) {
		this.handler = handler;
	}

	/** 开始录音，返回语音文件路径 */
	public String startRecording(String appKey, String toUser, Context context) {
		File dir = new File(context.getFilesDir(), "voice");
		dir.mkdirs();
		voiceFile = new File(dir, toUser + System.currentTimeMillis() + ".amr");
		startTime = SystemClock.elapsedRealtime();
		recording = true;
		handler.sendEmptyMessage(0); // 静音：最低音量
		return voiceFile.getAbsolutePath();
	}

	/** 停止录音并写出文件，返回秒数；不足 1 秒时不留文件，返回 0 */
	public int stopRecoding() throws IOException {
		if (!recording)
			return 0;
		recording = false;
		int seconds = (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
		if (seconds < 1) {
			voiceFile = null;
			return 0;
		}
		// AMR-NB：文件头后每 20ms 一帧，0x7C 为无数据（静音）帧
		byte[] frames = new byte[seconds * 50];
		Arrays.fill(frames, (byte) 0x7C);
		FileOutputStream out = new FileOutputStream(voiceFile);
		try {
			out.write("#!AMR\n".getBytes("US-ASCII"));
			out.write(frames);
		} finally {
			out.close();
		}
		return seconds;
	}

	public void discardRecording() {
		recording = false;
		if (voiceFile != null)
			voiceFile.delete();
		voiceFile = null;
	}

	public boolean isRecording() {
		return recording;
	}

	/** 最近一次录好的文件，没有则为 null */
	public String getVoiceFilePath() {
		return voiceFile == null ? null : voiceFile.getAbsolutePath();
	}

	/** 录好的文件名；还没有录音时按 toUser 起一个新名字 */
	public String getVoiceFileName(String toUser) {
		if (voiceFile != null)
			return voiceFile.getName();
		return toUser + System.currentTimeMillis() + ".amr";
	}
}
