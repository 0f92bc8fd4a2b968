// Stand-in for the EaseMob chat SDK (not served): chat options; the values are only kept (the
// stand-in shows no notifications of its own).
package com.easemob.chat;

public class EMChatOptions {
	private boolean notificationEnable;
	private boolean showNotificationInBackground;
	private boolean acceptInvitationAlways;
	private boolean noticeBySound;
	private boolean noticedByVibrate;
	private boolean useSpeaker;
	private OnMessageNotifyListener notifyListener;

	public void setNotificationEnable(boolean enable) {
		notificationEnable = enable;
	}

	public void setShowNotificationInBackgroud(boolean show) {
		showNotificationInBackground = show;
	}

	public void setAcceptInvitationAlways(boolean accept) {
		acceptInvitationAlways = accept;
	}

	public void setNoticeBySound(boolean sound) {
		noticeBySound = sound;
	}

	public void setNoticedByVibrate(boolean vibrate) {
		noticedByVibrate = vibrate;
	}

	public void setUseSpeaker(boolean speaker) {
		useSpeaker = speaker;
	}

	public void setNotifyText(OnMessageNotifyListener listener) {
		notifyListener = listener;
	}
}
