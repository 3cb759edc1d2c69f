/*
 * Robolectric tests that drive the middleware through its screens. Each test starts the test
 * device with TestSupport.startDevice, opens the demo MainActivity and waits for its init, then
 * clicks demo buttons and works the DKContainerActivity or DKPaycenterActivity screen the
 * middleware opens. Results flow back through returnResult, and assertions read toasts, result
 * intents, ClientUtil login state and on-screen text. The last test logs in through FC_Launcher
 * instead of the demo.
 */
package cn.brivalio.middleware;

import static cn.brivalio.TestSupport.click;
import static cn.brivalio.TestSupport.find;
import static cn.brivalio.TestSupport.openStarted;
import static cn.brivalio.TestSupport.returnResult;
import static cn.brivalio.TestSupport.dialogSaying;
import static cn.brivalio.TestSupport.texts;
import static cn.brivalio.TestSupport.waitFor;
import static cn.brivalio.TestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.brivalio.TestSupport;
import cn.brivalio.common.util.ClientUtil;
import cn.brivalio.common.util.SharePreferencesEditor;
import cn.brivalio.common.view.SplashActivity;
import cn.brivalio.middleware.activity.BrivaLioMiddleWareActivity;
import cn.brivalio.middleware.demo.MainActivity;
import cn.galtalix.FC_Launcher;
import cn.galtalix.FC_UpdateApplications;

import com.duoku.platform.ui.DKContainerActivity;
import com.duoku.platform.ui.DKPaycenterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Login, pay, switch account and logout through the Duoku middleware, from the middleware demo's
 * buttons and from the launcher's game.
 */
@RunWith(RobolectricTestRunner.class)
public class MiddlewareTest {

	/**
	 * Set by openDemo; demoButton and demoLogin read it, so openDemo has to run first in each
	 * test.
	 */
	private MainActivity demo;

	@Before
	public void setUp() throws Exception {
		TestSupport.startDevice();
	}

	private MainActivity openDemo() throws Exception {
		demo = Robolectric.buildActivity(MainActivity.class).setup().get();
		final SharePreferencesEditor prefs = new SharePreferencesEditor(demo);
		// Init counts as done once the demo's preferences hold isZip as 1, and nothing is clicked
		// before that.
		waitFor("init", () -> prefs.get("isZip", 0) == 1);
		return demo;
	}

	/** The demo's buttons in screen order: splash, login, pay, logout. */
	private Button demoButton(int index) {
		// Walks content, then its first child, then that child's first child, whose children are
		// the buttons; a change to the demo layout breaks this index path.
		ViewGroup scroll = (ViewGroup) ((ViewGroup) demo.findViewById(android.R.id.content)).getChildAt(0);
		return (Button) ((ViewGroup) scroll.getChildAt(0)).getChildAt(index);
	}

	private static View root(Activity activity) {
		return activity.getWindow().getDecorView();
	}

	/** Logs in on the Duoku login stand-in opened by the middleware activity. */
	private static BrivaLioMiddleWareActivity loginAs(String name) throws Exception {
		// openStarted is called in start order: first the middleware, then the login screen it
		// opens. The name field is the second child of the login layout's root.
		final BrivaLioMiddleWareActivity middleware = openStarted(BrivaLioMiddleWareActivity.class);
		DKContainerActivity login = openStarted(DKContainerActivity.class);
		EditText field = (EditText) ((ViewGroup) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
		field.setText(name);
		click(withText(root(login), "登录"));
		// The middleware finishes once the login answer arrives, so its finishing is the signal to
		// continue.
		waitFor("login result", () -> middleware.isFinishing());
		return middleware;
	}

	private void demoLogin(String name) throws Exception {
		click(demoButton(1));
		// The middleware's result is handed to the demo as an activity result, which runs the
		// demo's login handling.
		returnResult(demo, loginAs(name));
	}

	@Test
	public void demoInitToastsAndSplashButtonShowsTheLogo() throws Exception {
		openDemo();
		waitFor("init toast", () -> "1:多酷平台初始化完成".equals(ShadowToast.getTextOfLatestToast()));
		click(demoButton(0));
		SplashActivity splash = openStarted(SplashActivity.class);
		assertFalse(splash.isFinishing());
	}

	@Test
	public void demoLoginReturnsUserAndTicket() throws Exception {
		openDemo();
		demoLogin("player1");
		String toast = ShadowToast.getTextOfLatestToast();
		// Expected toast shape is "1:<digits>\tticket:<ticket>", using the ticket ClientUtil holds
		// after login.
		assertTrue(toast, toast.matches("1:\\d+\tticket:" + ClientUtil.getTicket()));
		assertTrue(ClientUtil.isLogin());
		// The 切换账号 button appears only after the demo has processed the login.
		assertNotNull(withText(root(demo), "切换账号"));
	}

	@Test
	public void backOnDuokuLoginReturnsCode1000() throws Exception {
		openDemo();
		click(demoButton(1));
		final BrivaLioMiddleWareActivity middleware = openStarted(BrivaLioMiddleWareActivity.class);
		DKContainerActivity login = openStarted(DKContainerActivity.class);
		login.onBackPressed();
		assertTrue(middleware.isFinishing());
		// Backing out of login finishes the middleware with code 1000 in its result and leaves the
		// client logged out.
		assertEquals(1000, shadowOf(middleware).getResultIntent().getIntExtra("code", 0));
		assertFalse(ClientUtil.isLogin());
	}

	private BrivaLioMiddleWareActivity openPay() {
		click(demoButton(2));
		return openStarted(BrivaLioMiddleWareActivity.class);
	}

	private static Button submitButton(View view) {
		// The submit control is picked out as a Button with empty text.
		return find(view, v -> v instanceof Button && ((Button) v).getText().length() == 0);
	}

	@Test
	public void payPicksAnAmountAndOpensTheUnpaidPayCentre() throws Exception {
		openDemo();
		demoLogin("player2");
		final BrivaLioMiddleWareActivity pay = openPay();
		String screen = texts(root(pay));
		for (String option : new String[] { "1元", "5元", "10元", "30元", "50元", "100元" }) {
			// The trailing newline requires each option to end a line of the text dump, not just
			// appear inside other text.
			assertTrue(option, screen.contains(option + "\n"));
		}
		click(withText(root(pay), "30元"));
		click(submitButton(root(pay)));
		// The pay view finishes before the pay centre is started, so the centre is only looked for
		// afterwards.
		waitFor("pay centre", () -> pay.isFinishing());
		DKPaycenterActivity centre = openStarted(DKPaycenterActivity.class);
		Bundle order = centre.getIntent().getExtras();
		// The chosen 30元 arrives as cp_amount "30"; the ratio, currency name and "NO" order-id
		// prefix are fixed parts of every order this test checks.
		assertEquals("30", order.getString("cp_amount"));
		assertEquals("100", order.getString("cp_exchange_ratio"));
		assertEquals("M币", order.getString("cp_gamebi_name"));
		assertTrue(order.getString("cp_order_id").startsWith("NO"));
	}

	@Test
	public void orderRefusedWithoutLoginOpensNoPayCentre() throws Exception {
		openDemo();
		final BrivaLioMiddleWareActivity pay = openPay();
		click(withText(root(pay), "10元"));
		click(submitButton(root(pay)));
		waitFor("refusal", () -> pay.isFinishing());
		// Without login the pay view finishes but starts no activity at all.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void closingThePayViewReturnsCode1000() throws Exception {
		openDemo();
		BrivaLioMiddleWareActivity pay = openPay();
		ImageView close = closeButton(root(pay));
		click(close);
		assertTrue(pay.isFinishing());
		assertEquals(1000, shadowOf(pay).getResultIntent().getIntExtra("code", 0));
	}

	private static ImageView closeButton(View view) {
		// The close control is the ImageView that has a click listener.
		return find(view, v -> v instanceof ImageView && v.hasOnClickListeners());
	}

	@Test
	public void logoutClearsTicketConfigAndPlatformWindow() throws Exception {
		openDemo();
		demoLogin("player3");
		click(demoButton(3));
		waitFor("logout", () -> !ClientUtil.isLogin());
		// Logout empties the config map that BrivaLioMiddleWareActivity reads its action from.
		assertTrue(ClientUtil.getConfigMap().getParameters().isEmpty());
		assertNull(withText(root(demo), "切换账号"));
	}

	@Test
	public void gameLoginInTheLauncherThenSwitchAccountAsksToRestart() throws Exception {
		// Clears state left by other tests so waitFor sees this test's own game start.
		FC_UpdateApplications.getInstance().serverVer = null;
		FC_Launcher.myApp = null;
		final FC_Launcher launcher = Robolectric.buildActivity(FC_Launcher.class).setup().get();
		waitFor("the game", () -> FC_Launcher.myApp != null);
		// Drops activities queued during launcher start-up so loginAs finds the middleware started
		// by the click below.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		click(withText(root(launcher), "登录"));
		BrivaLioMiddleWareActivity middleware = loginAs("player4");
		returnResult(launcher, middleware);
		String userId = middleware.getIntent().getStringExtra("userid");
		// The user id from the middleware's intent has to show on the launcher as logged in.
		assertTrue(texts(root(launcher)), texts(root(launcher)).contains("用户：" + userId + "（已登录）"));
		assertEquals(ClientUtil.getTicket(), middleware.getIntent().getStringExtra("ticket"));
		click(withText(root(launcher), "切换账号"));
		// Switching account while the game runs asks for a restart instead of logging in again.
		assertNotNull(dialogSaying("需重启游戏!"));
	}
}
