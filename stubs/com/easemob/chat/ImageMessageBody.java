// Stand-in for the EaseMob chat SDK (not served): image body. Nothing is uploaded, so the
// remote and thumbnail URLs point at the local file, which the receiver in this process can read.
package com.easemob.chat;

import java.io.File;

public class ImageMessageBody extends MessageBody {
	private String localUrl;

	public ImageMessageBody(File imageFile) {
		localUrl = imageFile.getAbsolutePath();
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public String getRemoteUrl() {
		return "file://" + localUrl;
	}

	public String getThumbnailUrl() {
		return getRemoteUrl();
	}

	@Override
	public String toString() {
		return "image:\"" + new File(localUrl).getName() + "\"";
	}
}
