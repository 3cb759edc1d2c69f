/*
 * Robolectric tests that run the real SDK classes. Each test first calls TestSupport.startDevice,
 * then builds a fresh Activity to serve as Context and dialog host, and takes the service from
 * BaseHelper. The service reports a refusal by throwing an exception whose message is the text
 * shown to the user. assertRefused compares that message exactly, so rewording a message in the
 * SDK breaks these tests. The server test sends real register, login and pay requests.
 */
package cn.brivalio.common;

import static cn.brivalio.TestSupport.click;
import static cn.brivalio.TestSupport.texts;
import static cn.brivalio.TestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.ContentValues;
import android.view.View;

import cn.brivalio.TestSupport;
import cn.brivalio.common.model.ResourceTO;
import cn.brivalio.common.model.ResponseTO;
import cn.brivalio.common.model.UserTO;
import cn.brivalio.common.util.BaseHelper;
import cn.brivalio.common.util.ClientUtil;
import cn.brivalio.db.DatabaseUtil;
import cn.brivalio.service.ServiceImpl;
import cn.brivalio.view.BrivaLioAlertDialog;

import com.dorrevik.smartng.common.type.PayChannelType;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Rules of the SDK parts that need Android: the resource table, the alert dialog, the service's
 * input checks and refusals, and the call configuration.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkLibraryTest {

	private Activity host;
	private ServiceImpl service;

	@Before
	public void setUp() throws Exception {
		TestSupport.startDevice();
		host = Robolectric.buildActivity(Activity.class).setup().get();
		service = BaseHelper.getServiceInstance();
	}

	/**
	 * Builds one row for the resource table; only id and name vary, and filePath is derived from
	 * name, so resource(7, "dl_btn") points at yyyres/dl_btn.png.
	 */
	private static ContentValues resource(int id, String name) {
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("type", 1);
		values.put("name", name);
		values.put("filePath", "yyyres/" + name + ".png");
		values.put("createdDate", 1L);
		values.put("version", "1.0");
		return values;
	}

	@Test
	public void resourceTableReplacesFetchesUpdatesAndDeletes() {
		DatabaseUtil db = new DatabaseUtil(host).open();
		// The second row with id 7 replaces the first instead of adding to it, so three inserts
		// leave two rows and id 7 holds the later name.
		db.createResource(resource(7, "dl_btn"));
		db.createResource(resource(7, "zc_btn"));
		db.createResource(resource(8, "close"));
		// fetchAllResources keys its map by the id as a string, hence get("7").
		Map<String, ResourceTO> all = db.fetchAllResources();
		assertEquals(2, all.size());
		assertEquals("zc_btn", all.get("7").getName());
		ContentValues update = new ContentValues();
		update.put("version", "2.0");
		// Update and delete report whether a row matched: id 8 exists and id 9 does not, and
		// fetchResourceById gives null once a row is gone.
		assertTrue(db.updateResourceById(8, update));
		assertFalse(db.updateResourceById(9, update));
		assertEquals("2.0", db.fetchResourceById(8).getVersion());
		assertTrue(db.deleteResourceById(8));
		assertNull(db.fetchResourceById(8));
		assertTrue(db.deleteAllResources());
		assertTrue(db.fetchAllResources().isEmpty());
		db.close();
	}

	@Test
	public void alertDialogShowsTitleAndItsButtonDismissesOrRunsTheListener() {
		BrivaLioAlertDialog plain = new BrivaLioAlertDialog(host);
		plain.setTitle("提示内容");
		plain.show();
		assertTrue(texts(plain).contains("提示内容"));
		// With no listener given, the 确定 button dismisses the dialog.
		click(withText(plain.getWindow().getDecorView(), "确定"));
		assertFalse(plain.isShowing());
		final boolean[] ran = new boolean[1];
		// A listener given here replaces the dismissal: the click runs it and the dialog stays
		// showing.
		BrivaLioAlertDialog custom = new BrivaLioAlertDialog(host, new View.OnClickListener() {
			public void onClick(View v) {
				ran[0] = true;
			}
		});
		custom.setTitle("另一个");
		custom.show();
		click(withText(custom.getWindow().getDecorView(), "确定"));
		assertTrue(ran[0]);
		assertTrue(custom.isShowing());
	}

	private static void assertRefused(String message, ThrowingCall call) {
		try {
			call.run();
			// fail() throws an AssertionError, which is an Error and not an Exception, so the
			// catch below cannot swallow a call that returned normally.
			fail("expected: " + message);
		} catch (Exception e) {
			assertEquals(message, e.getMessage());
		}
	}

	/**
	 * Lets lambdas that throw checked exceptions be passed to assertRefused, which Runnable would
	 * not allow.
	 */
	interface ThrowingCall {
		void run() throws Exception;
	}

	@Test
	public void serviceChecksInputBeforeAnyRequest() {
		// Each of these calls fails a local check: an account that fits no account type, a
		// 3-character password, a confirmation that differs, and an email registration with an
		// empty verification code.
		assertRefused("请输入正确的账号！", () -> service.login("p!", "secret12", null, null));
		assertRefused("请输入正确的密码！", () -> service.login("player1", "123", null, null));
		assertRefused("两次输入的密码不一致，请核对！", () -> service.register("player1", "secret12", "secret13", null));
		assertRefused("请输入验证码！", () -> service.register("player@example.com", "secret12", "secret12", ""));
		// payWithCard gives its own message for a null ticket (not logged in), an amount of 0 and
		// an empty card number.
		assertRefused("用户尚未登录，请登录！", () -> service.payWithCard(PayChannelType.SZF_YD, "986", null, 30, "1", "2", 1L, null));
		assertRefused("请输入大于1元的金额！", () -> service.payWithCard(PayChannelType.SZF_YD, "986", "t", 0, "1", "2", 1L, null));
		assertRefused("请输入正确的充值卡卡号！", () -> service.payWithCard(PayChannelType.SZF_YD, "986", "t", 30, "", "2", 1L, null));
		// An empty ticket array is refused outright.
		assertRefused("非法操作！", () -> service.batchUpdateTickets(new String[0]));
	}

	@Test
	public void serverRefusalBecomesTheServersMessage() throws Exception {
		// Derives the account name from the nanosecond clock, as "s" plus up to 8 digits, so each
		// run registers a fresh account.
		String account = "s" + System.nanoTime() % 100000000;
		ResponseTO<UserTO> registered = service.register(account, "secret12", "secret12", null);
		assertTrue(registered.isSuccess());
		assertEquals(account, registered.getBusinessResult().getName());
		assertEquals(registered.getBusinessResult().getId(), service.login(account, "secret12", null, null).getBusinessResult().getId());
		// A wrong password passes every local check, so this message comes back from the server.
		assertRefused("账号或密码错误！", () -> service.login(account, "secret13", null, null));
		// A well-formed card payment reaches the server, which reports it unpaid; the service
		// turns that answer into an exception carrying the server's text.
		assertRefused("充值卡支付未完成：未付款", () -> service.payWithCard(PayChannelType.SZF_YD, "986", registered.getTicket(), 30, "1", "2", 1L, null));
	}

	@Test
	public void xmlConfigParsesAndFallsBackToTheSettings() {
		ClientUtil.setCongifXML("<appInfo><action>action_pay_view</action><cpId>2002</cpId><description>10元宝</description></appInfo>");
		assertEquals("action_pay_view", ClientUtil.getElementValue("action"));
		assertEquals("2002", ClientUtil.getConfigMap().getValue("cpId"));
		assertEquals("10元宝", ClientUtil.getElementValue("description"));
		// promptChannel is absent from the XML yet gives 168, the value from the settings, whereas
		// serverSeq has no fallback and gives null.
		assertEquals("168", ClientUtil.getElementValue("promptChannel"));
		assertNull(ClientUtil.getElementValue("serverSeq"));
		// An empty XML drops the parsed elements, so action, read above, now gives null.
		ClientUtil.setCongifXML("");
		assertEquals("", ClientUtil.getCongifXML());
		assertNull(ClientUtil.getElementValue("action"));
		// YunOpParams has its own default for description, "100M币", and add overrides it.
		YunOpParams params = new YunOpParams();
		params.add("description", "1元宝");
		assertEquals("1元宝", params.getValue("description"));
		assertEquals("100M币", new YunOpParams().getValue("description"));
	}
}
