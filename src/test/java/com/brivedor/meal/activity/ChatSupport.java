package com.brivedor.meal.activity;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.brivedor.meal.TestApp;
import com.brivedor.meal.service.UpLoadContacts;
import com.brivedor.meal.utils.Utils;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

import stubserver.MealServer;

/** Chat tests' set-up: one server stand-in for the run (so account ids differ between tests), accounts, waiting. */
final class ChatSupport {
	static MealServer server;
	private static int n;

	private ChatSupport() {
	}

	/** Points the app at the server and signs in a new account named Me; returns its id. */
	static String signIn() throws Exception {
		if (server == null)
			server = MealServer.start();
		Utils.saveUrlHost(TestApp.context(), server.host(), server.host() + "api/imageupload");
		UpLoadContacts.isFristOpen = false;
		return String.valueOf(TestApp.signIn(server, "me" + ++n, "Me", phone("Me")));
	}

	static String phone(String name) {
		return "13" + Math.abs(name.hashCode() % 1000) + String.format("%06d", n);
	}

	/** Another account with a bound phone; returns its id. */
	static String user(String name) throws Exception {
		return String.valueOf(TestApp.account(server, name, phone(name)));
	}

	/** Puts the named people into the phone's contacts. */
	static void contacts(final String... names) {
		ShadowContentResolver.registerProviderInternal("com.android.contacts", new ContentProvider() {
			public boolean onCreate() {
				return true;
			}

			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				MatrixCursor c = new MatrixCursor(projection);
				for (String name : names)
					c.addRow(new Object[] { name, phone(name) });
				return c;
			}

			public String getType(Uri uri) {
				return null;
			}

			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			public int delete(Uri uri, String selection, String[] args) {
				return 0;
			}

			public int update(Uri uri, ContentValues values, String selection, String[] args) {
				return 0;
			}
		});
	}

	/** Uploads the phone's contacts as the app does, so that those with accounts become friends. */
	static void befriend(String... names) throws Exception {
		contacts(names);
		new UpLoadContacts(Robolectric.buildActivity(EnableFriendsActivity.class).create().get()).updateContacts(0);
		TestApp.until(() -> Utils.getOpenContacts(TestApp.context()));
	}

	/** Sends a text as another user, named Bob (to a group named Dinner). */
	static void send(String from, String to, boolean group, String text) throws Exception {
		EMMessage m = EMMessage.createSendMessage(EMMessage.Type.TXT);
		m.setFrom(from);
		m.setReceipt(to);
		m.setChatType(group ? EMMessage.ChatType.GroupChat : EMMessage.ChatType.Chat);
		m.addBody(new TextMessageBody(text));
		m.setAttribute("UserName", "Bob");
		if (group)
			m.setAttribute("groupName", "Dinner");
		EMChatManager.getInstance().sendMessage(m);
		shadowOf(getMainLooper()).idle();
	}

	static ChatActivity chatWith(String user, String name) {
		return Robolectric.buildActivity(ChatActivity.class, new Intent(TestApp.context(), ChatActivity.class).putExtra("entrychat", 2)
				.putExtra("chatto", "{\"yuefanId\":" + user + ",\"nickname\":\"" + name + "\",\"avatarUrl\":\"\"}")).setup().get();
	}

	static EMMessage last(String user, String with) {
		return EMChatManager.getInstance().getConversation(user, with).getLastMessage();
	}
}
