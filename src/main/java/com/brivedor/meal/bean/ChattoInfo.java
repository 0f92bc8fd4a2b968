/*
 * Describes a chat partner; two instances are equal exactly when their yuefanId matches, so sets
 * and maps treat them as one contact.
 */
package com.brivedor.meal.bean;

import java.io.Serializable;
import java.util.List;

/**
 *
 * 描述：和我对话的信息
 */
public class ChattoInfo implements Serializable {
	public String nickname;
	public String avatarUrl;
	public long yuefanId;
	public int userSex;
	public List<ChattoInfo> friendList;
	public String contactName;
	public boolean friendSeleted;

	@Override
	public boolean equals(Object o) {
		if (o != null && getClass() == o.getClass()) {
			ChattoInfo user = (ChattoInfo) o;
			return this.yuefanId == user.yuefanId;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into 32 bits by XOR of its halves; an id of 5 hashes to 5.
		return (int) (yuefanId ^ (yuefanId >>> 32));
	}
}
