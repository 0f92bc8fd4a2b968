package com.brivedor.meal.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 饭局内容的一项：type 1 文字，2 图片(value为图片路径或地址)
 * 服务器字段 mealContent 为 [{type,value}]
 */
public class MealContent implements Parcelable, Serializable {
	private int type;
	private String value;

	public MealContent() {
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeString(value);
	}

	public static final Parcelable.Creator<MealContent> CREATOR = new Parcelable.Creator<MealContent>() {
		@Override
		public MealContent createFromParcel(Parcel source) {
			MealContent mealContent = new MealContent();
			mealContent.type = source.readInt();
			mealContent.value = source.readString();
			return mealContent;
		}

		@Override
		public MealContent[] newArray(int size) {
			return new MealContent[size];
		}
	};
}
