package com.brivedor.meal.bean;

public class MealNotice {
	public long messageId; // 消息id
	public String messageTitle; // 消息标题
	public String messageUrlText; // 消息链接标题
	public String messageContent; // 消息内容
	public String messageUrl; // 消息url
	public String messageType; // 消息类型
	/**
	 * Boxed Long, so it may be null; MealNoticeManager binds it to the time column as is.
	 */
	public Long messageCreateTime; // 消息创建时间
}
