/*
 * Tests MainActivity's Mine tab for a user who logs in from it and then logs out, plus its
 * feedback entry. Three static helpers carry the round trips between screens. openMine builds main
 * and switches to the tab, next builds the screen main started from that intent, and giveBack
 * returns a finished screen's result to main. The login part needs an account created with
 * registerOnServer before the form is filled in.
 */
package com.ixvira.fftm.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.ixvira.fftm.AppTestBase;
import com.ixvira.fftm.R;
import com.ixvira.fftm.mall.activity.MyOrderActivity;
import com.ixvira.fftm.ui.activity.CheckActivity;
import com.ixvira.fftm.ui.activity.CommonWebViewActivity;
import com.ixvira.fftm.ui.activity.LoginActivity;
import com.ixvira.fftm.ui.activity.MainActivity;
import com.ixvira.fftm.ui.activity.MineSettingActivity;
import com.ixvira.fftm.ui.activity.MyCollectionActivity;
import com.ixvira.fftm.ui.activity.PointsListActivity;
import com.ixvira.fftm.ui.activity.PointsMallGoodsActivity;
import com.ixvira.fftm.ui.activity.UmengShareActivity;
import com.taobao.tae.sdk.TaeSDK;
import com.umeng.fb.FeedbackAgent;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The Mine tab, its entries, logout and feedback. */
public class MineFragmentTest extends AppTestBase {

	public static MainActivity openMine() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_bootom_mine).performClick();
		// Idling the main looper lets the work posted by the tab switch run before the caller
		// looks up the tab's views.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	public static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		// Building from the started intent keeps its extras, and it lets giveBack use getIntent as
		// the request intent.
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/** Hands the finished screen's result to the screen that started it. */
	public static void giveBack(Activity caller, Activity child) {
		// A result is handed back only from a screen that has finished.
		assertTrue(child.isFinishing());
		// child.getIntent is the intent the caller started, which receiveResult matches to find
		// the request code.
		shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void loggedOutAndInViewsPointsEntriesAndLogout() throws Exception {
		registerOnServer("13500000801");
		MainActivity main = openMine();
		assertEquals(View.VISIBLE, main.findViewById(R.id.go_login_layout).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.logout_layout).getVisibility());
		// Tapping points while logged out opens the login screen instead.
		click(main, R.id.rl_my_points);
		LoginActivity login = next(main, LoginActivity.class);
		click(login, R.id.rbt_login_account);
		type(login, R.id.et_login_telphone, "13500000801");
		type(login, R.id.et_login_passwd, "abc123");
		click(login, R.id.btn_login);
		waitFor(login::isFinishing);
		waitFor(() -> prefs().getBoolean("REGIST", false));
		giveBack(main, login);
		// After login, the entry that was tapped before it goes on to its own screen.
		assertEquals(PointsListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals("13500000801", text(main, R.id.tv_user_nickname));
		assertEquals(View.VISIBLE, main.findViewById(R.id.third_user_info_layout).getVisibility());
		// The points label fills in later than the nickname, so the test waits for it.
		waitFor(() -> text(main, R.id.tv_user_points).equals("我的积分：20"));

		// The two arrays are paired by index, eight entries each: the k-th view must open the k-th
		// screen, so both must keep the same length and order.
		int[] ids = { R.id.rl_my_order, R.id.rl_my_points, R.id.rl_my_collection, R.id.rl_more_share_friend, R.id.rl_more_about_us,
				R.id.mine_setting_btn, R.id.btn_mine_sign, R.id.btn_mine_point_goods };
		Class<?>[] screens = { MyOrderActivity.class, PointsListActivity.class, MyCollectionActivity.class, UmengShareActivity.class,
				CommonWebViewActivity.class, MineSettingActivity.class, CheckActivity.class, PointsMallGoodsActivity.class };
		for (int i = 0; i < ids.length; i++) {
			click(main, ids[i]);
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		// The list of opened pages is static and shared across tests, so it is emptied first; the
		// two taps must then add cart, then logistics.
		TaeSDK.pages.clear();
		click(main, R.id.rl_my_taobao_cart);
		click(main, R.id.rl_my_taobao_logi);
		assertEquals("[cart, logistics]", TaeSDK.pages.toString());

		click(main, R.id.btn_mine_go_logout);
		assertEquals(View.VISIBLE, main.findViewById(R.id.go_login_layout).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.logout_layout).getVisibility());
		assertEquals(-1, app.userId);
		// The default here is also -1, so this passes whether the stored id was removed or set to
		// -1.
		assertEquals(-1, prefs().getLong("LOGIN_USER_ID", -1));
		// Once logged out, the order entry leads to login again.
		click(main, R.id.rl_my_order);
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void feedbackEntryOpensFeedback() {
		// The count is static and may already include starts from other tests, so only the rise by
		// one is checked.
		int started = FeedbackAgent.started;
		click(openMine(), R.id.rl_more_question_back);
		assertEquals(started + 1, FeedbackAgent.started);
	}
}
