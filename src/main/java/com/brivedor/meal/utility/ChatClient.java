/*
 * Keeps one process-wide XMPP chat session through Smack, with the connection, context, database
 * managers and UI callbacks held in static fields that every caller shares. getInstance must run
 * first, because it sets the context and builds the sound pool and managers; then connectServer
 * opens the socket, login authenticates and attaches the incoming-chat listener, and sendMsg sends
 * only when both hold. Incoming JSON chat bodies go to a registered IMessageProcess, or are
 * otherwise stored with a tone, and then the view callbacks refresh.
 */
package com.brivedor.meal.utility;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.brivedor.meal.app.MealApplication;
import com.brivedor.meal.R;
import com.brivedor.meal.api.ChatMessage;
import com.brivedor.meal.api.ChatMsg;
import com.brivedor.meal.api.ContactMsg;
import com.brivedor.meal.db.ChatMsgManager;
import com.brivedor.meal.db.ContactMsgManager;
import com.brivedor.meal.ui.listener.IMessageProcess;
import com.brivedor.meal.ui.listener.IMsgReceivedUpdateView;

import java.util.Collection;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * chat接口的客户端类，主要实现了连接服务器，登录断开，重连，以及接收消息，存储消息等功能
 * 
 */
public class ChatClient {
	/**
	 * Both managers are created only in the constructor, so storing received messages needs
	 * getInstance to have run.
	 */
	private static ChatMsgManager chatMsgManager;
	private static ContactMsgManager contactMsgManager;
	private static final String TAG = "ChatClient";
	private static XMPPConnection connection = null; // XMPPConection类，连接服务器对象
	private static int PORT = 5222; // 端口
	static Context context;
	private static ChatClient client = null; // 单例
	// context的全局实例
	private static MealApplication application;
	// 消息类型 1:文本消息;2:媒体消息;3:位置发送
	private static final int MSG_TYPE_TEXT = 1;
	private static final int MSG_TYPE_IMG = 2;
	private static final int MSG_TYPE_LOCATION = 3;
	public static IMessageProcess messageProcess; // 回话消息接口，监听服务器消息
	public static IMsgReceivedUpdateView contactMsgUpdate; // 刷新消息界面接口，刷新消息会话列表界面
	public static IMsgReceivedUpdateView myselfUpdate; // 刷新消息界面接口，刷新消息会话详细界面
	/**
	 * One shared object is reused for every received message, and saveMsgIntoDB overwrites its
	 * fields before each store.
	 */
	private static ContactMsg recicontactMsg = new ContactMsg(); // 接收到的消息对象
	/**
	 * This is static so the chat listener is attached once per process, even when login runs again
	 * after a reconnect; a second listener would handle each message twice.
	 */
	private static boolean chatListenerAdded = false; // 消息监听器是否已添加

	static {

		try {
			// Loading this class runs its static initialization before any connection exists; a
			// load failure is only printed.
			Class.forName("org.jivesoftware.smack.ReconnectionManager");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private ChatClient(Context mContext) { // 单例模式的构造函数
		// 构造函数，初始化对象
		context = mContext;
		// One stream at a time on the ring stream; the one sample loaded here is the tone for
		// messages that arrive while no chat screen is listening.
		sp = new SoundPool(1, AudioManager.STREAM_RING, 5);
		sp.load(context, R.raw.tip, 5); // 加载提示音
		chatMsgManager = new ChatMsgManager(mContext); // DB连接
		contactMsgManager = new ContactMsgManager(mContext); // db连接
	}

	/**
	 * 获取唯一实例
	 * 
	 * @param mContext
	 * @return ChatClient实例
	 */
	public static ChatClient getInstance(Context mContext) {
		// The context is replaced on every call, even when the instance already exists, and all
		// static methods use the latest one.
		context = mContext;
		if (client == null) {
			client = new ChatClient(mContext);
		}
		application = MealApplication.getInstance();
		return client;
	}

	/** 连接服务器 */
	public static boolean connectServer() {
		boolean flag = false;
		if (NetworkHelper.isNetworkAvailable(context)) {
			ConnectionConfiguration configuration = new ConnectionConfiguration(
					"203.0.113.10", PORT);
			configuration.setDebuggerEnabled(false);
			configuration.setReconnectionAllowed(true); // 允许自动连接
			configuration.setSASLAuthenticationEnabled(false); // 不使用SASL验证
			configuration.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled); // 关闭安全模式
			// The configuration is rebuilt on each call but only takes effect when no connection
			// object exists yet; an existing connection keeps its first settings.
			if (connection != null) {
				Log.e(TAG, "chatclient isconnected:" + connection.isConnected());
				// An open socket counts as success without connecting again; authentication is not
				// checked here.
				if (connection.isConnected()) { // 已经连接
					flag = true;
					return flag;
				}
			} else {
				connection = new XMPPConnection(configuration);
			}
			try { // connect，连接服务器
				// This only opens the socket, so login must follow before isConnected reports
				// true. Any failure is printed and yields false.
				connection.connect();
				flag = true;
			} catch (XMPPException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return flag;
	}

	/** 如果登陆出错，重新连接服务器 */
	public static boolean reConnect() {
		boolean success = false;
		if (NetworkHelper.isNetworkAvailable(context)) {
			if (connection != null) {
				Log.e(TAG, "chatclient isconnected--1:"
						+ connection.isConnected());
				// This returns true for an open socket even when it is not authenticated, and does
				// not log in again in that case.
				if (connection.isConnected()) {
					return true;
				}
			}
			try { // 重连并重新登陆
				connection.connect();
				boolean flag = login(Utils.getUserId(context), // 重新登陆
						Utils.getToken(context));
				if (flag == true) {
					success = true;
				}
			} catch (XMPPException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return success;
	}

	/** 判断连接状态 */
	public static boolean isConnected() {
		boolean flag = false;
		if (NetworkHelper.isNetworkAvailable(context)) {
			Log.e(TAG, "检测聊天服务是否已经连接到服务器");
			if (connection != null) {
				Log.e(TAG, "chatclient isconnected:" + connection.isConnected());
				Log.e(TAG,
						"chatclient isauthenticated:"
								+ connection.isAuthenticated());
				// An open but unauthenticated session counts as disconnected, which sends sendMsg
				// into its reconnect path.
				if (connection.isConnected() && connection.isAuthenticated()) {
					flag = true;
				}
			}
		}
		return flag;
	}

	/** 用户登录 */
	public static boolean login(String account, String password) {
		boolean flag = false;
		if (NetworkHelper.isNetworkAvailable(context)) {
			try {
				// With no connection object this returns false, so connectServer must have created
				// one first.
				if (connection != null) { // connection
					// An already authenticated connection returns true without using the given
					// credentials.
					if (connection.isAuthenticated()) {
						flag = true;
					} else {
						connection.login(account, password);
						// 获取chatmanager对象
						ChatManager chatmanager = connection.getChatManager();
						// 消息监听
						if (!chatListenerAdded) {
							chatmanager.addChatListener(new MyChatManagerListener()); // 设置好监听器。
							chatListenerAdded = true;
						}
						flag = true;
					}
				}
			} catch (XMPPException e) {
				// A failed authentication is printed and returns false; other exception types
				// reach the caller.
				e.printStackTrace();
			}
		}
		return flag;
	}

	/** 关闭连接 */
	public static boolean closeConnection() {
		boolean flag = false;
		if (connection != null) {
			if (connection.isConnected()) {
				connection.disconnect(); // 断开连接
				flag = true;
			}
		}
		return flag;
	}

	/** 发送聊天文本消息 */
	public static boolean sendMsg(ChatMessage message) {
		boolean flag = false;
		if (isConnected()) {
			org.jivesoftware.smack.packet.Message msg = new org.jivesoftware.smack.packet.Message(
					message.to);
			msg.setBody(message.content);
			Log.e(TAG, "消息内容" + message.content);
			msg.setType(org.jivesoftware.smack.packet.Message.Type.chat);
			connection.sendPacket(msg);
			Log.e(TAG, "发送成功");
			flag = true;
		} else { // 未连接时，启动重连线程进行重连
			Log.e(TAG, "发送失败，进行重连");
			// The message is not queued or resent: a background reconnect starts and false is
			// returned, so callers retry themselves. The client is created if missing because
			// ReConnectThread is an inner class that needs an outer instance.
			if (client == null) {
				client = new ChatClient(context);
			}
			Thread thread = new Thread(client.new ReConnectThread());
			thread.start();
		}
		return flag;
	}

	/**
	 * While this callback is set, incoming chat messages go to it instead of the database; after
	 * clearing it, later messages are stored and the tone plays.
	 */
	static public void setMessageProcess(IMessageProcess mp) {
		Log.e(TAG, "setMessageProcess");
		messageProcess = mp;
	}

	static public void clearMessageProcess() {
		messageProcess = null;
	}

	/**
	 * Codes are 0 available, 1 free to chat, 2 do not disturb, 3 away, 4 invisible and 5 offline;
	 * any other code, or a missing connection, does nothing.
	 */
	static public void setPresence(int code) {
		if (connection != null) {
			Presence presence;
			switch (code) {
			case 0:
				presence = new Presence(Presence.Type.available);
				connection.sendPacket(presence);
				Log.v("state", "设置在线");
				break;
			case 1:
				presence = new Presence(Presence.Type.available);
				presence.setMode(Presence.Mode.chat);
				connection.sendPacket(presence);
				Log.v("state", "设置Q我吧");
				System.out.println(presence.toXML());
				break;
			case 2:
				presence = new Presence(Presence.Type.available);
				presence.setMode(Presence.Mode.dnd);
				connection.sendPacket(presence);
				Log.v("state", "设置忙碌");
				System.out.println(presence.toXML());
				break;
			case 3:
				presence = new Presence(Presence.Type.available);
				presence.setMode(Presence.Mode.away);
				connection.sendPacket(presence);
				Log.v("state", "设置离开");
				System.out.println(presence.toXML());
				break;
			case 4:
				// Invisibility is built from directed unavailable presences, one per roster
				// contact, rather than from a single broadcast.
				Roster roster = connection.getRoster();
				Collection<RosterEntry> entries = roster.getEntries();
				for (RosterEntry entry : entries) {
					presence = new Presence(Presence.Type.unavailable);
					presence.setPacketID(Packet.ID_NOT_AVAILABLE);
					presence.setFrom(connection.getUser());
					presence.setTo(entry.getUser());
					connection.sendPacket(presence);
					System.out.println(presence.toXML());
				}
				// 向同一用户的其他客户端发送隐身状态
				presence = new Presence(Presence.Type.unavailable);
				presence.setPacketID(Packet.ID_NOT_AVAILABLE);
				presence.setFrom(connection.getUser());
				presence.setTo(StringUtils.parseBareAddress(connection
						.getUser()));
				connection.sendPacket(presence);
				Log.v("state", "设置隐身");
				break;

			case 5:
				presence = new Presence(Presence.Type.unavailable);
				connection.sendPacket(presence);
				Log.v("state", "设置离线");
				break;
			default:
				break;
			}
		}
	}

	/** 重连线程 */
	class ReConnectThread implements Runnable {
		/**
		 * This runs reConnect off the calling thread, so sendMsg does not block on the network.
		 */
		public void run() {
			Log.e(TAG, "发送失败，开启重连线程");
			ChatClient.reConnect();
		}
	}

	/** 消息监听 */
	static class MyChatManagerListener implements ChatManagerListener {
		public void chatCreated(final Chat chat, boolean createdLocally) {
			chat.addMessageListener(new MessageListener() {

				public void processMessage(Chat chat,
						org.jivesoftware.smack.packet.Message message) {
					// Non-chat message types are only logged, and are neither stored nor shown.
					if (message.getType() == org.jivesoftware.smack.packet.Message.Type.chat) {
						ChatMessage recmsg = null;
						if (messageProcess != null) {
							Log.e(TAG, "messageProcess---------");
							Log.e(TAG,
									"收到聊天信息内容:"
											+ message.getBody().trim());
							recmsg = new ChatMessage();
							// The trimmed body is parsed only for the sender field, and content
							// keeps the untrimmed body. If parsing fails, content stays unset and
							// the message is still passed on.
							try {
								recmsg.from = new JSONObject(
										message.getBody().trim())
										.getString("from");
								recmsg.content = message.getBody();
							} catch (JSONException e) {
								e.printStackTrace();
							}

							messageProcess.onMessageReceived(recmsg);
						} else { // 未打开聊天界面，存储消息记录
							Log.e(TAG, "messageProcess++++++++++++++++++++++++");
							Log.e(TAG, "收到消息，未打开聊天界面，存储消息,播放提示音");
							// This plays the tone at full volume on both channels, with priority
							// 0, no loop and normal rate.
							ChatClient.sp.play(1, 1, 1, 0, 0, 1);

							try {
								/** 获取json对象 */
								JSONObject jsonObject = new JSONObject(message
										.getBody().trim());
								// 获取对象
								ChatMsg chatmsg = new ChatMsg();

								// Every listed key must exist; a missing key throws JSONException,
								// and the message is then neither stored nor shown.
								chatmsg.from = jsonObject.getString("from");
								chatmsg.to = jsonObject.getString("to");
								chatmsg.time = jsonObject.getString("time");
								chatmsg.type = jsonObject.getString("type");
								chatmsg.msg = jsonObject.getString("msg");
								chatmsg.name = jsonObject.getString("name");
								chatmsg.imgsrc = jsonObject.getString("imgsrc");
								chatmsg.read = 0;

								// The conversation key joins recipient and then sender, so to "u2"
								// and from "u1" give "u2u1".
								chatmsg.flag = chatmsg.to + chatmsg.from;

								saveMsgIntoDB(context, chatmsg); // 接收到消息存储消息

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						Log.e(TAG, "++++++++++++++++++++++++");
						// Both refresh callbacks run after either branch, whichever of them is
						// registered.
						if (myselfUpdate != null) {
							Log.e(TAG, "myselfUpdate---------");
							myselfUpdate.onUpdate(); // 更新
						}
						if (contactMsgUpdate != null) {
							Log.e(TAG, "contactMsgUpdate++++++++");
							contactMsgUpdate.onUpdate();
						}
					} else {
						Log.e(TAG,
								"ChatClient 收到服务器消息类型:"
										+ message.getType());
					}
				}
			});

		}
	}

	/**
	 * This stays null until the first getInstance call creates it in the constructor.
	 */
	static SoundPool sp;

	/**
	 * Turns a Smack message passed in msg.obj into a broadcast that carries the sender and body as
	 * a two-element string array.
	 */
	private static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			org.jivesoftware.smack.packet.Message message = new org.jivesoftware.smack.packet.Message();
			message = (org.jivesoftware.smack.packet.Message) msg.obj;
			Intent intent = new Intent("com.brivedor.meal.chat");
			String[] to = { message.getFrom(), message.getBody() };
			intent.putExtra("message", to);
			context.sendBroadcast(intent);
		}
	};

	/** 接收到消息存储消息，并更新联系人消息记录 */
	static void saveMsgIntoDB(Context context, ChatMsg msg) {
		// The raw message is stored first, and then the shared contact summary is filled from it
		// and saved or updated, so the contact list shows the latest time and a preview.
		chatMsgManager.saveChatMsg(msg); // 存消息
		recicontactMsg.name = msg.name;
		recicontactMsg.time = msg.time;
		recicontactMsg.uid = msg.from;
		recicontactMsg.imgsrc = msg.imgsrc;
		// 获取原始信息
		getOriginMsg(msg);
		contactMsgManager.saveOrUpdateOtherContactMsg(recicontactMsg);//存储消息时判断是否已经存在，不存在创建，否则更新。

	}

	public static void getOriginMsg(ChatMsg recMsg) {
		// 获取消息内容
		switch (getTypeId(recMsg.type)) {
		case MSG_TYPE_TEXT:
			processText(recMsg);
			// If processText could not parse the inner JSON, recMsg.text keeps whatever it held,
			// and that becomes the preview.
			recicontactMsg.msg = recMsg.text;
			break;
		case MSG_TYPE_IMG:
			recicontactMsg.msg = "[图片]";
			break;
		case MSG_TYPE_LOCATION:
			recicontactMsg.msg = "[地理位置]";
			break;
		default:
			recicontactMsg.msg = "";
			break;
		}
	}

	private static int getTypeId(String type) {
		// Maps "text" to 1, "location" to 3 and "image" to 2 by exact, case-sensitive match;
		// anything else gives 0.
		if (type.equals("text")) {
			return MSG_TYPE_TEXT;
		} else if (type.equals("location")) {
			return MSG_TYPE_LOCATION;
		} else if (type.equals("image")) {
			return MSG_TYPE_IMG;
		}
		return 0;
	}

	/** 处理文本消息 */
	private static void processText(ChatMsg recMsg) {
		JSONObject object = null;
		try {
			// The msg field is itself a JSON object whose "text" key holds the words, so
			// {"text":"hi"} gives "hi".
			object = new JSONObject(recMsg.msg);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			if (object != null) {
				recMsg.text = object.getString(TXT_KEY);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private static final String TXT_KEY = "text";

	/**
	 * Each set and clear pair assigns or nulls one static callback, and a null callback is skipped
	 * when a message arrives.
	 */
	public static void setContactMsgUpdate(IMsgReceivedUpdateView cm) {
		contactMsgUpdate = cm;
	}

	public static void clearContactMsgUpdate() {
		contactMsgUpdate = null;
	}

	public static void setMyselfUpdate(IMsgReceivedUpdateView mu) {
		myselfUpdate = mu;
	}

	public static void clearMyselfUpdate() {
		myselfUpdate = null;
	}

}
