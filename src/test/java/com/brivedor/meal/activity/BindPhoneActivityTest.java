package com.brivedor.meal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.brivedor.meal.R;
import com.brivedor.meal.TestApp;
import com.brivedor.meal.utils.AppAttrAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import stubserver.MealServer;

@RunWith(RobolectricTestRunner.class)
public class BindPhoneActivityTest {
	private static final String PHONE = "13912345678";
	private MealServer server;
	private BindPhoneActivity bind;

	@Before
	public void setUp() throws Exception {
		server = TestApp.server();
		TestApp.signIn(server, "wx-bind", "Bind", null);
		bind = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
		((EditText) bind.findViewById(R.id.binduserphone_input_userphone)).setText(PHONE);
		bind.findViewById(R.id.binduserphone_reqauthcode_toreqauthcode).performClick();
		assertTrue(TestApp.await(() -> server.codeFor(PHONE) != null));
	}

	@After
	public void tearDown() throws InterruptedException {
		// the code button's countdown thread outlives the screen and would tick into later tests: end it here
		ReflectionHelpers.setField(bind, "timenum", 0);
		Thread countdown = ReflectionHelpers.getField(bind, "numDownThread");
		countdown.interrupt();
		countdown.join();
		server.stop();
	}

	@Test
	public void twelfthDigitIsDropped() {
		EditText phone = bind.findViewById(R.id.binduserphone_input_userphone);
		phone.setSelection(PHONE.length());
		phone.getText().append("9");
		assertEquals(PHONE, phone.getText().toString());
		assertEquals(PHONE.length(), phone.getSelectionStart());
	}

	/** An SMS-DELIVER PDU (UCS-2) from 10690000 with body. */
	private static byte[] pdu(String body) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
		out.writeBytes(new byte[] { 0, 4, 8, (byte) 0x81, 0x01, (byte) 0x96, 0, 0, 0, 8, 0x52, 0x10, 0x10, 0, 0, 0, 0, (byte) text.length });
		out.writeBytes(text);
		return out.toByteArray();
	}

	@Test
	public void codeFromSmsBindsPhone() throws Exception {
		bind.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("format", "3gpp")
				.putExtra("pdus", new Object[] { pdu(AppAttrAPI.GETCODE + "验证码 " + server.codeFor(PHONE) + "，请勿告诉他人") }));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		EditText code = bind.findViewById(R.id.binduserphone_reqauthcode_inputcode);
		assertEquals(server.codeFor(PHONE), code.getText().toString());

		bind.findViewById(R.id.binduserphone_tostartmeal).performClick();
		assertTrue(TestApp.await(() -> shadowOf(bind).peekNextStartedActivity() != null));
		Intent next = shadowOf(bind).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertNull(server.codeFor(PHONE));
	}

	@Test
	public void wrongCodeShowsServersMessage() throws Exception {
		String wrong = server.codeFor(PHONE).equals("1111") ? "2222" : "1111";
		((EditText) bind.findViewById(R.id.binduserphone_reqauthcode_inputcode)).setText(wrong);
		bind.findViewById(R.id.binduserphone_tostartmeal).performClick();
		assertTrue(TestApp.await(() -> ShadowToast.getTextOfLatestToast() != null));
		assertEquals("验证码错误，请重新输入", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(bind).getNextStartedActivity());
	}
}
