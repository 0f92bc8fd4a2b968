/*
 * Describes one chat message as public fields: type takes one of the three message-type constants,
 * read takes one of the two status constants, and text, image and location fields sit side by side
 * for the different kinds.
 */
package com.brivedor.meal.bean;

/**
 * 聊天内容可以有 图片，文件，语音等描述
 * 
 */
public class ChatContent {
    /** 文本消息 */
    public static final String MESSAGE_TEXT = "text";
    /** 图片消息 */
    public static final String MESSAGE_IMG = "image";
    /** 位置消息*/
    public static final String MESSAGE_LOCATION = "location";
	/** 消息未读状态  */
	public static final int MESSAGE_NOTREADED = 0;
	/** 消息已读状态 */
	public static final int MESSAGE_READED = 1;

	public String from;
	public String to;
	public String type;
	public String text;//文本消息内容
	public String img;//图片消息内容
	public String imgb;//大图
	public String imgs;//缩略图
	public String flag;//系统消息标记
	public String location;//位置消息
	public String imgsrc;
	public double lat;
	public double lon;
	public String msg;
	public String time;
	/**
	 * Holds 0 for unread or 1 for read, matching the constants above.
	 */
	public int read;
	public String name;
	public String localLocationImg;
	}
