/*
 * Chat message record, declared Parcelable, with type constants for text, image and location
 * messages and values for its read state. Sender, text, image and location details are held in
 * public fields.
 */
package com.brivedor.meal.api;

import android.os.Parcel;
import android.os.Parcelable;

public class ChatMsg implements Parcelable {
	public static final String MESSAGE_TEXT = "text";
	public static final String MESSAGE_IMG = "image";
	public static final String MESSAGE_LOCATION = "location";

	/**
	 * Values for the read field: 0 means unread and 1 means read.
	 */
	public static final int MESSAGE_NOTREADED = 0;
	public static final int MESSAGE_READED = 1;

	public String from;
	public String to;
	public String text;
	public String imgs;
	public String imgb;
	public String name;
	public String imgsrc;
	public String img;
	public String msg;
	public String type;
	public String flag;
	public String time;
	public String location;
	/**
	 * Numeric coordinates, kept alongside the location string.
	 */
	public double lon;
	public double lat;
	public String localLocationImg;

	public int read;

	public ChatMsg() {
		super();
	}

	/**
	 * Reports no special parcel contents, such as file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

}
