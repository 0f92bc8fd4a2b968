package com.brivedor.meal.service;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brivedor.meal.R;
import com.easemob.chat.EMMessage;
import com.easemob.chat.VoiceMessageBody;

import java.io.File;

/**
 * 点击语音消息：用 MediaPlayer 播放语音文件，同一时间只播放一条；再次点击正在播放的一条则停止。
 * 收到的语音播放后记为已听（isAcked），未听标记隐藏。
 */
public class VoicePlayClickListener implements View.OnClickListener {
	public static boolean isPlaying = false;
	public static VoicePlayClickListener currentPlayListener = null;
	private EMMessage message;
	private ImageView voiceIconView;
	private ImageView iv_read_status;
	private BaseAdapter adapter;
	private MediaPlayer mediaPlayer;

	public VoicePlayClickListener(EMMessage message, ImageView voiceIconView, ImageView iv_read_status,
			BaseAdapter adapter, Activity activity, String chatTo) {
		this.message = message;
		this.voiceIconView = voiceIconView;
		this.iv_read_status = iv_read_status;
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		if (isPlaying && currentPlayListener != null) {
			boolean same = currentPlayListener == this;
			currentPlayListener.stopPlayVoice();
			if (same)
				return;
		}
		playVoice(((VoiceMessageBody) message.getBody()).getLocalUrl());
	}

	private void playVoice(String filePath) {
		if (!new File(filePath).exists())
			return;
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(filePath);
			mediaPlayer.prepare();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopPlayVoice();
				}
			});
			isPlaying = true;
			currentPlayListener = this;
			mediaPlayer.start();
			// 播放动画
			voiceIconView.setImageResource(message.direct == EMMessage.Direct.RECEIVE
					? R.anim.voice_from_icon : R.anim.voice_to_icon);
			if (voiceIconView.getDrawable() instanceof AnimationDrawable)
				((AnimationDrawable) voiceIconView.getDrawable()).start();
			if (message.direct == EMMessage.Direct.RECEIVE) {
				message.isAcked = true;
				if (iv_read_status != null)
					iv_read_status.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	public void stopPlayVoice() {
		if (voiceIconView.getDrawable() instanceof AnimationDrawable)
			((AnimationDrawable) voiceIconView.getDrawable()).stop();
		voiceIconView.setImageResource(message.direct == EMMessage.Direct.RECEIVE
				? R.drawable.chatfrom_voice_playing : R.drawable.chatto_voice_playing);
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		isPlaying = false;
		adapter.notifyDataSetChanged();
	}
}
