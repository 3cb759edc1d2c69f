/*
 * Robolectric tests click through the demo's MainActivity into StartupActivity's login and pay
 * screens, with the local server answering register, login and pay requests. Views are found by
 * their text, hint, numeric id or position. Results travel back in the screen's own intent and
 * through the SDK's result listener, and returnResult hands them to the demo. Tests that register
 * use a new account name, so accounts from earlier runs on the server do not collide with them.
 */
package cn.brivalio.activity;

import static cn.brivalio.TestSupport.all;
import static cn.brivalio.TestSupport.click;
import static cn.brivalio.TestSupport.dialogSaying;
import static cn.brivalio.TestSupport.find;
import static cn.brivalio.TestSupport.openStarted;
import static cn.brivalio.TestSupport.returnResult;
import static cn.brivalio.TestSupport.shownDialogs;
import static cn.brivalio.TestSupport.texts;
import static cn.brivalio.TestSupport.waitFor;
import static cn.brivalio.TestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import cn.brivalio.TestSupport;
import cn.brivalio.common.YunOpParams;
import cn.brivalio.common.util.Base64;
import cn.brivalio.common.util.ClientUtil;
import cn.brivalio.common.util.SharePreferencesEditor;
import cn.brivalio.middleware.platform.YunPlatform;
import cn.brivalio.platform.BrivaLioCallbackListener;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * The old demo's two buttons and the SDK's own login and pay screens behind StartupActivity. The
 * SDK is initialised first, as the app's launcher does at start, so the screens have their images.
 */
@RunWith(RobolectricTestRunner.class)
public class OldDemoTest {

	private MainActivity demo;

	@Before
	public void setUp() throws Exception {
		TestSupport.startDevice();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		YunOpParams params = new YunOpParams();
		params.add("action", "action_init_sdk");
		YunPlatform.getInstance().init(params, host, new Intent());
		final SharePreferencesEditor prefs = new SharePreferencesEditor(host);
		// Init counts as done for these screens once isZip is 1 and a proid is stored; background
		// work writes both, hence the polling.
		waitFor("init", () -> prefs.get("isZip", 0) == 1 && prefs.get("proid", null) != null);
		demo = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static View root(Activity activity) {
		return activity.getWindow().getDecorView();
	}

	/**
	 * Clicks the demo's login text and opens the StartupActivity it started.
	 */
	private StartupActivity openLogin() {
		click(withText(root(demo), "云游游登录"));
		return openStarted(StartupActivity.class);
	}

	private static EditText field(View view, String hint) {
		// Fields are told apart by hint, the only text an empty EditText shows.
		return find(view, v -> v instanceof EditText && hint.contentEquals(((EditText) v).getHint()));
	}

	private static EditText account(Activity login) {
		return field(root(login), "请输入账号（4-14位字母或数字）");
	}

	private static EditText password(Activity login) {
		return field(root(login), "请输入密码（6-16位）");
	}

	/** LoginView's left (login / submit) and right (register / return) button. */
	private static ImageButton button(Activity login, int side) {
		// Ids 121 and 122 are the containers of the left and right buttons; each holds its
		// ImageButton as its first child.
		return (ImageButton) ((ViewGroup) login.findViewById(side == 0 ? 121 : 122)).getChildAt(0);
	}

	private static String newAccount() {
		// A u followed by up to eight digits taken from nanoTime, so names differ between runs.
		return "u" + (System.nanoTime() % 100000000);
	}

	/**
	 * Pressing the right button first switches the screen to registration, and the left button
	 * then submits it.
	 */
	private StartupActivity register(String name, String pwd) {
		StartupActivity login = openLogin();
		click(button(login, 1));
		account(login).setText(name);
		password(login).setText(pwd);
		click(button(login, 0));
		return login;
	}

	/**
	 * Joined texts of all showing dialogs, for checks that do not care which dialog says a thing.
	 */
	private static String dialogTexts() {
		StringBuilder all = new StringBuilder();
		for (Dialog dialog : shownDialogs()) {
			all.append(texts(dialog));
		}
		return all.toString();
	}

	/**
	 * A showing ProgressDialog means a loading dialog is still open.
	 */
	private static boolean loadingShown() {
		for (Dialog dialog : shownDialogs()) {
			if (dialog instanceof ProgressDialog) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void registerThenLoginReturnsUserToTheDemoAndRemembersTheAccount() throws Exception {
		final String[] registered = new String[1];
		// The SDK's result listener receives the user id on registration; the lambda keeps it for
		// the check below.
		BrivaLioCallbackListener.setResultListener((ticket, result) -> registered[0] = (String) result);
		String name = newAccount();
		final StartupActivity reg = register(name, "secret12");
		waitFor("register", () -> reg.isFinishing());
		// The result is read from the activity's own launch intent, where the SDK writes it before
		// finishing.
		String userId = reg.getIntent().getStringExtra("userid");
		assertEquals(userId, registered[0]);
		// Hands the result to the demo, which toasts it as code:userid.
		returnResult(demo, reg);
		assertEquals("1:" + userId, ShadowToast.getTextOfLatestToast());
		SharePreferencesEditor prefs = new SharePreferencesEditor(reg);
		assertSavedPasswordIsNotReadable(prefs.get("password", ""));

		// Clears the ticket left by registration before logging in.
		ClientUtil.setTicket(null);
		final StartupActivity login = openLogin();
		// Account and password from registration are filled in when the login screen opens.
		assertEquals(name, account(login).getText().toString());
		assertEquals("secret12", password(login).getText().toString());
		click(button(login, 0));
		waitFor("login", () -> login.isFinishing());
		assertFalse(loadingShown());
		// The login result carries code 1, the user id from registration and the ticket the client
		// now holds.
		assertEquals(1, login.getIntent().getIntExtra("code", 0));
		assertEquals(userId, login.getIntent().getStringExtra("userid"));
		assertEquals(ClientUtil.getTicket(), login.getIntent().getStringExtra("ticket"));
		assertSavedPasswordIsNotReadable(prefs.get("password", ""));
	}

	/**
	 * Comparing against the Base64 form rules out a stored password that is only encoded.
	 */
	private static void assertSavedPasswordIsNotReadable(String saved) {
		assertFalse(saved.isEmpty());
		assertNotEquals(Base64.encode("secret12".getBytes()), saved);
	}

	@Test
	public void loginScreenButtonsHaveTheirImagesAndPressedStates() throws Exception {
		StartupActivity login = openLogin();
		ImageButton loginButton = button(login, 0);
		assertNotNull(loginButton.getBackground());
		android.graphics.drawable.Drawable normal = loginButton.getBackground();
		long now = SystemClock.uptimeMillis();
		// Touch down swaps in the pressed drawable; up and cancel each restore the very same
		// normal instance, which assertSame checks.
		loginButton.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertNotSame(normal, loginButton.getBackground());
		loginButton.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		assertSame(normal, loginButton.getBackground());
		loginButton.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		loginButton.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 1, 1, 0));
		assertSame(normal, loginButton.getBackground());
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		String name = newAccount();
		final StartupActivity reg = register(name, "secret12");
		waitFor("register", () -> reg.isFinishing());
		final StartupActivity login = openLogin();
		// The account stays filled in from registration, so only the password changes.
		password(login).setText("secret99");
		click(button(login, 0));
		waitFor("refusal", () -> dialogTexts().contains("账号或密码错误！"));
		// A refused login leaves the screen open and the loading dialog closed.
		assertFalse(login.isFinishing());
		assertFalse(loadingShown());
	}

	@Test
	public void takenAccountCannotRegisterAgain() throws Exception {
		String name = newAccount();
		final StartupActivity reg = register(name, "secret12");
		waitFor("register", () -> reg.isFinishing());
		// Same name with a different password: the server refuses the name and the screen stays
		// open.
		final StartupActivity again = register(name, "secret34");
		waitFor("refusal", () -> dialogTexts().contains("该账号已被注册！"));
		assertFalse(again.isFinishing());
	}

	@Test
	public void badInputIsRefusedBeforeAnyRequest() throws Exception {
		StartupActivity login = openLogin();
		// Two letters break the 4-14 account rule and three digits the 6-16 password rule. Both
		// are refused locally, so no loading dialog appears.
		account(login).setText("ab");
		password(login).setText("secret12");
		click(button(login, 0));
		assertTrue(dialogTexts().contains("账号格式不正确，请输入4-14位字母或数字！"));
		account(login).setText("player");
		password(login).setText("123");
		click(button(login, 0));
		assertTrue(dialogTexts().contains("密码格式不正确，请输入6-16位密码！"));
		assertFalse(loadingShown());
	}

	private StartupActivity openPay() {
		click(withText(root(demo), "云游游支付"));
		return openStarted(StartupActivity.class);
	}

	private static ImageButton submit(Activity pay) {
		// The first ImageButton found under the pay screen is its submit button.
		return (ImageButton) all(root(pay), ImageButton.class::isInstance).get(0);
	}

	@Test
	public void eachChannelShowsItsForm() throws Exception {
		StartupActivity pay = openPay();
		// Card channels show number, password and amount choices including 30 and 100 yuan; the
		// two platform channels show only an amount in yuan.
		for (String card : new String[] { "移动充值卡", "联通充值卡", "电信充值卡" }) {
			click(withText(root(pay), card));
			String form = texts(root(pay));
			assertTrue(form, form.contains("卡号：") && form.contains("密码：") && form.contains("30元") && form.contains("100元"));
		}
		for (String platform : new String[] { "支付宝充值", "财付通充值" }) {
			click(withText(root(pay), platform));
			String form = texts(root(pay));
			assertTrue(form, form.contains("金额：") && form.contains("单位为元") && !form.contains("卡号："));
		}
	}

	@Test
	public void cardPayPicksAnAmountAndShowsTheUnpaidAnswer() throws Exception {
		final StartupActivity reg = register(newAccount(), "secret12");
		waitFor("register", () -> reg.isFinishing());
		StartupActivity pay = openPay();
		click(withText(root(pay), "移动充值卡"));
		// Ids 133 and 134 are the 30 and 50 yuan boxes. At first 30 is checked and 50 is not;
		// clicking 50元 moves the check, so box30 takes box50's former unchecked drawable.
		ImageView box30 = (ImageView) pay.findViewById(133);
		ImageView box50 = (ImageView) pay.findViewById(134);
		assertNotSame(box30.getDrawable(), box50.getDrawable());
		android.graphics.drawable.Drawable unchecked = box50.getDrawable();
		click(withText(root(pay), "50元"));
		assertSame(unchecked, box30.getDrawable());
		assertNotSame(unchecked, box50.getDrawable());
		// In view order the first EditText is the card number and the second the card password.
		EditText[] fields = all(root(pay), EditText.class::isInstance).toArray(new EditText[0]);
		fields[0].setText("1234567890");
		fields[1].setText("9876");
		click(submit(pay));
		// The server answers that the card is unpaid, and the screen shows this in a dialog.
		waitFor("answer", () -> dialogTexts().contains("充值卡支付未完成：未付款"));
	}

	@Test
	public void emptyAmountAsksForOne() throws Exception {
		StartupActivity pay = openPay();
		click(withText(root(pay), "支付宝充值"));
		// Submitting with no amount is refused with a prompt, before any request is made.
		click(submit(pay));
		assertTrue(dialogTexts().contains("请输入充值金额！"));
	}

	/** The platform's WebView, which refuses calls from any thread but the UI thread. */
	@Implements(WebView.class)
	public static class UiThreadWebView extends ShadowWebView {
		/**
		 * Only loadUrl is checked; other WebView calls behave as the default shadow does.
		 */
		@Implementation
		@Override
		protected void loadUrl(String url) {
			if (Looper.myLooper() != Looper.getMainLooper()) {
				throw new IllegalStateException("WebView called on thread " + Thread.currentThread().getName());
			}
			super.loadUrl(url);
		}
	}

	@Test
	@Config(shadows = UiThreadWebView.class)
	public void alipayAmountOpensTheServersPayPageAndReturnAsksFirst() throws Exception {
		final StartupActivity pay = openPay();
		click(withText(root(pay), "支付宝充值"));
		((EditText) all(root(pay), EditText.class::isInstance).get(0)).setText("20");
		// 20 yuan through the first platform channel makes the SDK show a page titled with that
		// pay center's name.
		click(submit(pay));
		waitFor("pay page", () -> withText(root(pay), "支付宝支付中心") != null);
		WebView page = (WebView) all(root(pay), WebView.class::isInstance).get(0);
		waitFor("page load", () -> shadowOf(page).getLastLoadedUrl() != null);
		// The loaded URL is the server's wap pay page with an order number of NO followed by
		// digits.
		assertTrue(shadowOf(page).getLastLoadedUrl().matches("http://127.0.0.1:18080/wap/pay\\?order=NO\\d+"));
		// Back asks for confirmation first; only the positive button finishes the screen, with
		// code 1000.
		click(withText(root(pay), "返回"));
		assertTrue(dialogTexts().contains("您确定退出吗？"));
		assertFalse(pay.isFinishing());
		click(((AlertDialog) dialogSaying("您确定退出吗？")).getButton(AlertDialog.BUTTON_POSITIVE));
		// The finish is not immediate, so advancing the looper 300 ms lets it run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertTrue(pay.isFinishing());
		assertEquals(1000, pay.getIntent().getIntExtra("code", 0));
	}

	@Test
	public void tenpayPageHasItsTitle() throws Exception {
		final StartupActivity pay = openPay();
		click(withText(root(pay), "财付通充值"));
		((EditText) all(root(pay), EditText.class::isInstance).get(0)).setText("5");
		click(submit(pay));
		// 5 yuan through the second platform channel reaches a page titled with that pay center's
		// name.
		waitFor("pay page", () -> withText(root(pay), "财付通支付中心") != null);
	}

	@Test
	public void closingThePayScreenReturnsCode1000() throws Exception {
		StartupActivity pay = openPay();
		// Every clickable ImageView that is not a button gets clicked, which closes the screen.
		// Here the code is read from the result intent.
		for (View view : all(root(pay), ImageView.class::isInstance)) {
			if (view.hasOnClickListeners() && !(view instanceof ImageButton)) {
				click(view);
			}
		}
		assertTrue(pay.isFinishing());
		assertEquals(1000, shadowOf(pay).getResultIntent().getIntExtra("code", 0));
	}
}
