// Stand-in for the EaseMob chat SDK (not served): voice body (audio file + length in seconds).
package com.easemob.chat;

import java.io.File;

public class VoiceMessageBody extends MessageBody {
	private String localUrl;
	private int length;

	public VoiceMessageBody(File voiceFile, int length) {
		this.localUrl = voiceFile.getAbsolutePath();
		this.length = length;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public int getLength() {
		return length;
	}

	@Override
	public String toString() {
		return "voice:\"" + new File(localUrl).getName() + "\"";
	}
}
