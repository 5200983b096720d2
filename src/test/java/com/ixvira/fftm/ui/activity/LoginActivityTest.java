/*
 * Drives the login screen, opened from the Mine tab, through password login, SMS-code login,
 * registration, password recovery and the third-party buttons against the test server, and ends
 * each path with the same logged-in check. openLogin builds the main activity once per test and
 * starts a fresh LoginActivity from the intent its login button fires. toast and assertLoggedIn
 * poll instead of asserting at once, because results arrive after network replies. The click,
 * type, waitFor and prefs helpers come from AppTestBase, and next, giveBack and openMine come from
 * MineFragmentTest.
 */
package com.ixvira.fftm.ui.activity;

import static com.ixvira.fftm.ui.fragment.MineFragmentTest.giveBack;
import static com.ixvira.fftm.ui.fragment.MineFragmentTest.next;
import static com.ixvira.fftm.ui.fragment.MineFragmentTest.openMine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.ixvira.fftm.AppTestBase;
import com.ixvira.fftm.R;
import com.ixvira.fftm.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The logins, register and find password, each ending logged in. */
public class LoginActivityTest extends AppTestBase {

	/**
	 * Built on the first openLogin call and then reused, so the third-party loop can hand each
	 * login result back to the same activity and read the nickname it shows.
	 */
	private MainActivity main;

	private ActivityController<LoginActivity> openLogin() {
		if (main == null) main = openMine();
		click(main, R.id.btn_mine_go_login);
		// Builds the login activity from the intent that main actually started, so a wrong target
		// or missing extras show up here.
		return Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup();
	}

	private void toast(String text) throws Exception {
		// Only the latest toast is compared, so a matching toast that a later one has replaced no
		// longer satisfies the wait.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * A finished login must end with result code 16386, a positive user id and a non-empty session
	 * id, both mirrored in the preferences, and value stored under key. REGIST is polled rather
	 * than read, so it may turn true after the activity has finished.
	 */
	private void assertLoggedIn(Activity login, String key, String value) throws Exception {
		waitFor(login::isFinishing);
		assertEquals(16386, shadowOf(login).getResultCode());
		assertTrue(app.userId > 0);
		assertEquals(app.userId, prefs().getLong("LOGIN_USER_ID", -1));
		assertEquals(app.sid, prefs().getString("LOGIN_SESSION_ID", null));
		assertTrue(app.sid.length() > 0);
		assertEquals(value, prefs().getString(key, null));
		waitFor(() -> prefs().getBoolean("REGIST", false));
	}

	@Test
	public void passwordLogin() throws Exception {
		// The account must exist on the server so that the later steps can tell an unregistered
		// number apart from a wrong password.
		registerOnServer("13500000001");
		LoginActivity login = openLogin().get();
		click(login, R.id.rbt_login_account);
		// Ten digits, one short of the eleven-digit numbers used elsewhere, so the first click
		// must fail the local format check before any request is sent.
		type(login, R.id.et_login_telphone, "1350000000");
		type(login, R.id.et_login_passwd, "abc123");
		click(login, R.id.btn_login);
		toast("请输入正确的手机号");
		type(login, R.id.et_login_telphone, "13500000002");
		click(login, R.id.btn_login);
		toast("该手机号尚未注册，请注册");
		type(login, R.id.et_login_telphone, "13500000001");
		type(login, R.id.et_login_passwd, "abc456");
		click(login, R.id.btn_login);
		toast("密码错误，请重新输入");
		type(login, R.id.et_login_passwd, "abc123");
		click(login, R.id.btn_login);
		assertLoggedIn(login, "LOGIN_USER_PHONE", "13500000001");
	}

	@Test
	public void smsQuickLogin() throws Exception {
		LoginActivity login = openLogin().get();
		type(login, R.id.et_login_vcode_phone, "13500000003");
		click(login, R.id.btn_login_get_vcode);
		toast("验证码发送成功");
		// A successful send starts a countdown that reads 60 and disables the button. Advancing
		// the main looper by one second must drop the text to 59.
		assertEquals("60秒后重新获取", text(login, R.id.btn_login_get_vcode));
		assertFalse(login.findViewById(R.id.btn_login_get_vcode).isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("59秒后重新获取", text(login, R.id.btn_login_get_vcode));
		// Confirming before typing a code must be refused locally.
		click(login, R.id.btn_confirm);
		toast("验证码不可为空");
		// lastCode returns the code that the test server issued for this number, so the test types
		// the code a user would have received.
		type(login, R.id.et_login_vcode, server.lastCode("13500000003"));
		click(login, R.id.btn_confirm);
		assertLoggedIn(login, "LOGIN_USER_PHONE", "13500000003");
	}

	@Test
	public void registerLogsIn() throws Exception {
		LoginActivity login = openLogin().get();
		click(login, R.id.go_reg_btn);
		// A mismatched repeat password must be rejected before the matching one is accepted.
		RegisterActivity reg = next(login, RegisterActivity.class);
		type(reg, R.id.et_reg_telphone, "13500000004");
		click(reg, R.id.btn_get_vcode);
		toast("验证码发送成功");
		type(reg, R.id.et_check_code, server.lastCode("13500000004"));
		type(reg, R.id.et_reg_passwd, "abc123");
		type(reg, R.id.et_reg_pwd_rep, "abc124");
		click(reg, R.id.btn_regist_confirm);
		toast("两次输入密码不一致，请重新输入");
		type(reg, R.id.et_reg_pwd_rep, "abc123");
		click(reg, R.id.btn_regist_confirm);
		waitFor(reg::isFinishing);
		// Registration finishes RegisterActivity, and giveBack passes its result to the login
		// screen, which must then finish logged in as well.
		giveBack(login, reg);
		assertLoggedIn(login, "LOGIN_USER_PHONE", "13500000004");
	}

	@Test
	public void findPasswordLogsIn() throws Exception {
		registerOnServer("13500000005");
		LoginActivity login = openLogin().get();
		click(login, R.id.rbt_login_account);
		click(login, R.id.go_forget_pwd_btn);
		FindPwdActivity find = next(login, FindPwdActivity.class);
		// This number was never registered, so the code request is refused and confirm stays
		// disabled. Only a successful send enables confirm.
		type(find, R.id.et_reg_telphone, "13500000009");
		click(find, R.id.btn_get_vcode);
		toast("该手机尚未注册，无法进行找回操作 ");
		assertFalse(find.findViewById(R.id.btn_regist_confirm).isEnabled());
		type(find, R.id.et_reg_telphone, "13500000005");
		click(find, R.id.btn_get_vcode);
		toast("验证码发送成功");
		assertTrue(find.findViewById(R.id.btn_regist_confirm).isEnabled());
		type(find, R.id.et_reg_passwd, "new456");
		type(find, R.id.et_reg_pwd_rep, "new456");
		// The passwords are filled but the code is empty, so confirm is refused.
		click(find, R.id.btn_regist_confirm);
		toast("验证码不可为空");
		type(find, R.id.et_check_code, server.lastCode("13500000005"));
		click(find, R.id.btn_regist_confirm);
		waitFor(find::isFinishing);
		giveBack(login, find);
		assertLoggedIn(login, "LOGIN_USER_PHONE", "13500000005");
		// Logging in straight against the server with the new password must answer with a success
		// marker, which shows that recovery changed the password there. The \A delimiter makes
		// Scanner read the whole body as one token.
		InputStream in = new URL("http://127.0.0.1:" + server.getHttpPort() + "/ice/user/v2/login?phone=13500000005&passwd=new456").openStream();
		assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("\"success\""));
	}

	@Test
	public void weChatQqAndTaobaoLogins() throws Exception {
		// The callback activity is built on its own and given a response with errCode -4; the
		// toast text must come from that code.
		WXEntryActivity denied = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.errCode = -4;
		denied.onResp(resp);
		assertEquals("授权出错，错误代码：授权被拒绝", ShadowToast.getTextOfLatestToast());

		// The "third_part_auth/qq" path answers 500 with an empty body. The loading dialog shown
		// on the click must close once the request-error toast appears.
		server.reply("third_part_auth/qq", 500, "");
		try {
			click(openLogin().get(), R.id.btn_qqlogin);
			Dialog fetching = ShadowDialog.getLatestDialog();
			assertTrue(fetching.isShowing());
			toast(app.getString(R.string.request_error));
			assertFalse(fetching.isShowing());
		} finally {
			// Runs even when an assertion above fails, so the 500 reply set above is cleared
			// before the loop below.
			server.reply(null, 0, null);
		}

		// Buttons and expected nickname prefixes are paired by index. Each round opens a new login
		// screen, hands the result to main, checks the nickname shown there and logs out, so the
		// next round starts logged out.
		int[] buttons = { R.id.btn_wxlogin, R.id.btn_qqlogin, R.id.btn_tblogin };
		String[] nicks = { "wx_YOUR_WX_APP_ID_wechat_sdk_demo_test", "qq_YOUR_QQ_APP_ID_openid", "淘宝用户" };
		for (int i = 0; i < 3; i++) {
			ActivityController<LoginActivity> c = openLogin();
			click(c.get(), buttons[i]);
			// The first button starts the callback activity instead of answering at once. Building
			// it from that intent must finish it immediately, and the login screen is cycled
			// through pause and resume before the wait.
			if (i == 0) {
				Intent answer = shadowOf(app).getNextStartedActivity();
				assertTrue(Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get().isFinishing());
				c.pause().resume();
			}
			waitFor(c.get()::isFinishing);
			String nick = prefs().getString("LOGIN_NICKNAME", "");
			// The nickname is passed as the failure message so that a failed prefix check shows
			// the actual value.
			assertTrue(nick, nick.startsWith(nicks[i]));
			assertLoggedIn(c.get(), "LOGIN_NICKNAME", nick);
			giveBack(main, c.get());
			assertEquals(nick, text(main, R.id.tv_user_nickname));
			click(main, R.id.btn_mine_go_logout);
		}
	}
}
