/*
 * Robolectric tests drive YunPlatform's init, executeAction, unInstall and splashLogo against a
 * local SDK server started for each test. They check what the SDK leaves behind: preferences,
 * extracted resources, database files, started activities with their request codes, shown dialogs
 * and what the callback handler receives. Init does background work, so tests poll with waitFor
 * while idling the main looper. setUp resets the static isStart flag so collection can start
 * again, and tearDown restores the server answers that single tests change.
 */
package cn.brivalio;

import static cn.brivalio.TestSupport.dialogSaying;
import static cn.brivalio.TestSupport.shownDialogs;
import static cn.brivalio.TestSupport.texts;
import static cn.brivalio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.brivalio.common.YunCallbackException;
import cn.brivalio.common.YunCallbackHandler;
import cn.brivalio.common.YunOpParams;
import cn.brivalio.common.app.BrivaLioApplication;
import cn.brivalio.common.service.OpenApiService;
import cn.brivalio.common.util.Base64;
import cn.brivalio.common.util.ClientUtil;
import cn.brivalio.common.util.SharePreferencesEditor;
import cn.brivalio.common.view.SplashActivity;
import cn.brivalio.db.DatabaseUtil;
import cn.brivalio.middleware.activity.BrivaLioMiddleWareActivity;
import cn.brivalio.middleware.platform.YunPlatform;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import sdkserver.SdkServer;

/**
 * The SDK's init, actions and its server calls, through YunPlatform as a caller uses it.
 */
@RunWith(RobolectricTestRunner.class)
public class BrivalioTest {

	private SdkServer server;
	private Activity host;
	private SharePreferencesEditor prefs;
	/**
	 * One-slot holder the anonymous handler writes its last outcome into; it stays null until a
	 * callback fires.
	 */
	private String[] results = new String[1];

	@Before
	public void setUp() throws Exception {
		// Marks external storage mounted, clears ticket and config, installs the key store and
		// starts the server before any SDK call reads them.
		server = TestSupport.startDevice();
		host = Robolectric.buildActivity(Activity.class).setup().get();
		prefs = new SharePreferencesEditor(host);
		// Brivalio keeps isStart in a static field that outlives one test; setting it false lets
		// this test's init start collection afresh.
		Field started = Brivalio.class.getDeclaredField("isStart");
		started.setAccessible(true);
		started.set(null, false);
	}

	@After
	public void tearDown() {
		// Defaults that single tests overwrite; restoring them keeps one test's update or repair
		// answer from leaking into the next.
		server.promptChannel = "0,2.0.0,";
		server.repairStatus = "1";
		server.repairContent = "";
	}

	private static YunOpParams action(String action) {
		YunOpParams params = new YunOpParams();
		params.add("action", action);
		return params;
	}

	/**
	 * Both callbacks assert they run on the main looper, so a handler called from a worker thread
	 * fails the test. Success is recorded as status:content and failure as failure:message.
	 */
	private YunCallbackHandler recorder() {
		return new YunCallbackHandler() {
			public void onSuccess(String rspContent, int statusCode) {
				assertEquals(Looper.getMainLooper(), Looper.myLooper());
				results[0] = statusCode + ":" + rspContent;
			}

			public void onFailure(YunCallbackException exp) {
				assertEquals(Looper.getMainLooper(), Looper.myLooper());
				results[0] = "failure:" + exp.getErrorMessage();
			}
		};
	}

	/**
	 * Waits for the three effects of a networked init: isZip becomes 1, the server receives an app
	 * collection, and channelInfo is stored. The sleep and final idle let dialogs posted after
	 * those steps appear before the test inspects them.
	 */
	private void initAndWait() throws Exception {
		YunPlatform.getInstance().init(action("action_init_sdk"), host, new Intent(), recorder());
		waitFor("channel status", () -> prefs.get("isZip", 0) == 1);
		waitFor("app collection", () -> !server.collected.isEmpty());
		waitFor("channel info", () -> prefs.get("channelInfo", null) != null);
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
	}


	@Test
	public void initWithNetworkPreparesChannelResourcesAndPlatform() throws Exception {
		// Counts earlier collections, so the check below reads the one this init sent and not an
		// older one.
		int collectedBefore = server.collected.size();
		initAndWait();
		waitFor("this init's collection", () -> server.collected.size() > collectedBefore);
		// proid is stored Base64-encoded, so the expected value is encoded the same way.
		assertEquals(Base64.encode("986".getBytes()), prefs.get("proid", ""));
		String dlButton = BrivaLioApplication.getResourceMap().get("dl_btn");
		assertTrue(new File(dlButton).isFile());
		// 25 is the entry count after a fresh extraction; secondInitExtractsAgainAndLeavesTheTable
		// expects 24 once a row is gone.
		assertEquals(25, BrivaLioApplication.getResourceMap().size());
		assertEquals("0,2.0.0,", prefs.get("channelInfo", null));
		assertTrue(server.collected.get(collectedBefore).get("apps").length() > 0);
		assertEquals("1:多酷平台初始化完成", results[0]);
		// The config map reports cpId 1001 although the params set only the action.
		assertEquals("1001", ClientUtil.getConfigMap().getValue("cpId"));
		// With the default server answers, a networked init shows neither an update nor a repair
		// dialog.
		assertTrue(shownDialogs().isEmpty());
	}

	@Test
	public void collectionThreadStartsOncePerProcess() throws Exception {
		initAndWait();
		// Snapshot after the first init's collection; a second init in the same process must not
		// add to it.
		int collected = server.collected.size();
		YunPlatform.getInstance().init(action("action_init_sdk"), host, new Intent());
		// A fixed sleep, because waiting for something that must not happen can only be bounded by
		// time.
		Thread.sleep(300);
		assertEquals(collected, server.collected.size());
	}

	@Test
	public void secondInitExtractsAgainAndLeavesTheTable() throws Exception {
		initAndWait();
		File dlButton = new File(BrivaLioApplication.getResourceMap().get("dl_btn"));
		// Removes resource row 1 and the dl_btn file. After the second init the file is back, but
		// the map shows one entry fewer, 24 instead of 25.
		DatabaseUtil db = new DatabaseUtil(host).open();
		db.deleteResourceById(1);
		db.close();
		dlButton.delete();
		YunPlatform.getInstance().init(action("action_init_sdk"), host, new Intent());
		waitFor("re-extracted image", () -> dlButton.isFile());
		assertEquals(24, BrivaLioApplication.getResourceMap().size());
	}

	@Test
	public void newerSdkVersionAsksToUpdate() throws Exception {
		// The answer reads flag,version,url. Flag 1 with 2.1.0 is newer than 2.0.0, which
		// sameSdkVersionAsksNothing shows counts as current, so an update dialog is expected.
		server.promptChannel = "1,2.1.0,http://127.0.0.1:18080/sdk.apk";
		initAndWait();
		AlertDialog dialog = (AlertDialog) dialogSaying("发现新版本2.1.0，是否立即更新？");
		assertNotNull(dialog);
		assertTrue(texts(dialog).contains("版本更新"));
	}

	@Test
	public void sameSdkVersionAsksNothing() throws Exception {
		// Same flag but version 2.0.0 gives no dialog, so the version decides and not the flag
		// alone.
		server.promptChannel = "1,2.0.0,http://127.0.0.1:18080/sdk.apk";
		initAndWait();
		assertNull(dialogSaying("版本更新"));
	}

	@Test
	public void repairStatusZeroShowsItsContent() throws Exception {
		// Repair status 0 makes init show the server's repair content to the user.
		server.repairStatus = "0";
		server.repairContent = "服务器维护中";
		initAndWait();
		// Polled, since the repair dialog can appear after initAndWait returns.
		waitFor("repair dialog", () -> dialogSaying("服务器维护中") != null);
	}

	@Test
	public void repairStatusOneShowsNothing() throws Exception {
		// The content is set but the status keeps its default 1, so the status and not the content
		// decides whether anything is shown.
		server.repairContent = "服务器维护中";
		initAndWait();
		assertNull(dialogSaying("服务器维护中"));
	}

	@Test
	public void withoutNetworkInitOnlyOffersNetworkSettings() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes init show the network-settings dialog instead of doing its
		// networked work.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		YunPlatform.getInstance().init(action("action_init_sdk"), host, new Intent(), recorder());
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(dialogSaying("当前没有可用的网络"));
		// isZip still 0 and no callback show that no networked step ran and the handler was never
		// called.
		assertEquals(0, prefs.get("isZip", 0));
		assertNull(results[0]);
	}

	@Test
	public void initFailureReachesTheHandler() throws Exception {
		YunOpParams params = action("action_init_sdk");
		// An empty promptChannel param makes init fail at once; the failure reaches the recorder
		// synchronously, before any looper idling.
		params.add("promptChannel", "");
		YunPlatform.getInstance().init(params, host, new Intent(), recorder());
		assertTrue(results[0], String.valueOf(results[0]).startsWith("failure:初始化失败"));
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void xmlInitHandsItsHandlerOn() throws Exception {
		// The XML form passes the same handler on and reports success right away, before the
		// background steps finish.
		YunPlatform.getInstance().init("<appInfo><action>action_init_sdk</action></appInfo>", host, new Intent(), recorder());
		assertEquals("1:多酷平台初始化完成", results[0]);
		waitFor("channel status", () -> prefs.get("isZip", 0) == 1);
		waitFor("app collection", () -> !server.collected.isEmpty());
	}

	@Test
	public void xmlInitAndActionUseTheParsedConfig() throws Exception {
		YunPlatform.getInstance().init("<appInfo><action>action_init_sdk</action><cpId>2002</cpId></appInfo>", host, new Intent());
		assertEquals("2002", ClientUtil.getConfigMap().getValue("cpId"));
		// cpId comes from the XML, while gameSeq 1 is present although the XML sets none.
		assertEquals("1", ClientUtil.getConfigMap().getValue("gameSeq"));
		waitFor("channel status", () -> prefs.get("isZip", 0) == 1);
		// XML given to executeAction is parsed too: serverSeq 7 becomes readable through
		// getElementValue, and pay starts with request code 1011.
		YunPlatform.getInstance().executeAction("<appInfo><action>action_pay_view</action><serverSeq>7</serverSeq></appInfo>", host, new Intent());
		ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(1011, started.requestCode);
		assertEquals("7", ClientUtil.getElementValue("serverSeq"));
	}

	@Test
	public void actionsOpenThePlatformActivityWithTheirRequestCodes() throws Exception {
		String[] actions = { "action_init_sdk", "action_login_view", "action_pay_view" };
		// Request codes per action are init 1013, login 1010 and pay 1011; each one starts
		// BrivaLioMiddleWareActivity for a result.
		int[] codes = { 1013, 1010, 1011 };
		for (int i = 0; i < actions.length; i++) {
			YunPlatform.getInstance().executeAction(action(actions[i]), host, new Intent());
			ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
			assertEquals(actions[i], codes[i], started.requestCode);
			assertEquals(BrivaLioMiddleWareActivity.class.getName(), started.intent.getComponent().getClassName());
		}
		// With a ticket set, switching account starts login with code 1010 and logs out, so
		// isLogin is false afterwards.
		ClientUtil.setTicket("t1");
		YunPlatform.getInstance().executeAction(action("action_switch_account_view"), host, new Intent());
		assertEquals(1010, shadowOf(host).getNextStartedActivityForResult().requestCode);
		assertFalse(ClientUtil.isLogin());
		// The user-center action starts no activity for a result here.
		YunPlatform.getInstance().executeAction(action("action_user_center_view"), host, new Intent());
		assertNull(shadowOf(host).getNextStartedActivityForResult());
	}

	@Test
	public void loginByHandlerChecksTheBaseParameters() throws Exception {
		YunOpParams params = action("action_login_view");
		// An empty cpId fails the base-parameter check, and the missing name is shown in a toast.
		params.add("cpId", "");
		YunPlatform.getInstance().executeAction(params, host, recorder());
		assertEquals("缺少SDK参数：cpId", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unInstallDropsDatabaseFilesAndZipFlag() throws Exception {
		initAndWait();
		// The database exists only after init, so it is checked first. unInstall then removes it
		// along with the yyyres directory.
		assertTrue(host.getDatabasePath("brivalio_sdk").exists());
		YunPlatform.getInstance().unInstall(host);
		assertFalse(host.getDatabasePath("brivalio_sdk").exists());
		assertFalse(new File(host.getFilesDir(), "yyyres").exists());
		// The default of 1 means 0 can only come from a value unInstall stored.
		assertEquals(0, prefs.get("isZip", 1));
	}

	@Test
	public void splashShowsTheLogoAndCloses() throws Exception {
		initAndWait();
		YunPlatform.getInstance().splashLogo(host);
		// splashLogo starts SplashActivity, and openStarted builds it from that intent as the
		// system would.
		SplashActivity splash = TestSupport.openStarted(SplashActivity.class);
		// The content frame's first child is the layout SplashActivity builds, and that layout's
		// first child is the logo.
		LinearLayout layout = (LinearLayout) ((android.view.ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
		assertNotNull(((ImageView) layout.getChildAt(0)).getDrawable());
		assertFalse(splash.isFinishing());
		// Advancing the main looper by two seconds runs the delayed finish posted in onCreate.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void serverAnswersAndFailuresReachTheHandlerOnTheMainThread() throws Exception {
		// A direct service call: the server's default prompt channel arrives with status 200, on
		// the main looper.
		OpenApiService.getInstance(host).checkPromptChannel(recorder());
		waitFor("answer", () -> results[0] != null);
		assertEquals("200:0,2.0.0,", results[0]);
		results[0] = null;
		// settings is static, so pointing it at port 1 on localhost makes the connection fail, and
		// the finally block restores the address for later tests.
		Field field = ClientUtil.class.getDeclaredField("settings");
		field.setAccessible(true);
		Properties settings = (Properties) field.get(null);
		String address = settings.getProperty("server");
		settings.setProperty("server", "http://127.0.0.1:1/sdk/");
		try {
			OpenApiService.getInstance(host).checkRepair(recorder());
			waitFor("failure", () -> results[0] != null);
		} finally {
			settings.setProperty("server", address);
		}
		// Connection errors arrive through onFailure with the network-failure prefix, also on the
		// main looper.
		assertTrue(results[0], results[0].startsWith("failure:网络请求失败："));
	}
}
