package com.brivedor.meal.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.brivedor.meal.TestApp;
import com.brivedor.meal.bean.AppConfigContentModel;
import com.brivedor.meal.bean.ChattoInfo;
import com.brivedor.meal.bean.JsonPaser;
import com.brivedor.meal.nativedata.ChatNativeData;
import com.easemob.chat.EMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** ApiClient's chat settings (pinned 1, muted 2) and its cache of chat users' names, as the chat screens use them. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
	private final Context ctx = TestApp.context();

	@Test
	public void chatSettingsStartFromTheStoredConfig() {
		assertEquals(Collections.singletonList(7L), new ApiClient(ctx).addChatSettingSync(7, 1).topUserList); // nothing stored yet

		Utils.saveChatConfig(ctx, "{\"topUserList\":[5,100001],\"ignoreUserList\":[]}");
		ApiClient client = new ApiClient(ctx);
		assertEquals(Arrays.asList(5L, 100001L), client.getChatSetting(1));
		client.addChatSettingSync(9, 2);
		AppConfigContentModel model = client.addChatSettingSync(9, 2);
		assertEquals(Collections.singletonList(9L), model.ignoreUserList);
		model = client.removeChatSettingAccunt(5, 1);
		assertEquals(Collections.singletonList(100001L), model.topUserList);
		assertEquals("{\"topUserList\":[100001],\"ignoreUserList\":[9]}",
				new JsonPaser<AppConfigContentModel>().paserToJsonString(model));
	}

	@Test
	public void chatUserInfoComesFromMessagesAndIsCached() {
		assertEquals(42L, ApiClient.getChatInfoFromEmMessage(ctx, 42).yuefanId); // unknown: never null
		for (String name : new String[] { "Ann", "Anna" }) { // as MealApplication saves a received message's sender
			EMMessage msg = EMMessage.createSendMessage(EMMessage.Type.TXT);
			msg.setAttribute("UserName", name);
			msg.setAttribute("UserSex", 2);
			msg.setAttribute("UserHeadUrl", "http://h/" + name);
			List<ChattoInfo> infos = ApiClient.getChatInfosFromEmMessage(ctx, 42, msg, true);
			ChatNativeData.saveGroupChatUsersInfo(ctx, new JsonPaser<ChattoInfo>().paserToJsonArray(infos));
		}
		ChattoInfo info = ApiClient.getChatInfoFromEmMessage(ctx, 42);
		assertEquals("Anna", info.nickname);
		assertEquals(2, info.userSex);
		assertEquals("http://h/Anna", info.avatarUrl);
		assertEquals(1, ApiClient.getChatInfosFromEmMessage(ctx, 42, EMMessage.createSendMessage(EMMessage.Type.TXT), false).size());
	}
}
