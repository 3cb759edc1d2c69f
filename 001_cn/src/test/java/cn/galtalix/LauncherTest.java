/*
 * Robolectric tests of the launcher's start-up chain (version check, export of packaged data,
 * patch download and unpack, game start), plus the welcome screen, error dialogs, back key,
 * shortcut, and shake and lifecycle forwarding. setUp points the test server's updateDir at a
 * fresh temporary folder, resets curVer, serverVer and FC_Launcher.myApp, and deletes DATA_PATH;
 * tearDown puts the old updateDir back. Helpers write verinfo.txt and patch tars on the server
 * side and verinfo.txt in the data directory before launch. Tests then wait for myApp to be set or
 * for an error dialog.
 */
package cn.galtalix;

import static cn.brivalio.TestSupport.click;
import static cn.brivalio.TestSupport.dialogSaying;
import static cn.brivalio.TestSupport.texts;
import static cn.brivalio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.brivalio.TestSupport;
import cn.brivalio.common.util.BaseHelper;
import cn.brivalio.common.util.ClientUtil;
import cn.brivalio.common.util.FileUtil;
import cn.lanvoNo.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.List;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensorManager;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Returned by startDevice; its updateDir holds the server-side verinfo.txt and patch tars
	 * these tests write.
	 */
	private SdkServer server;
	/**
	 * Kept so tearDown can restore the shared server's directory for later test classes.
	 */
	private File oldUpdateDir;
	private File data;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startDevice();
		oldUpdateDir = server.updateDir;
		server.updateDir = folder.newFolder("update");
		FC_UpdateApplications.getInstance().serverVer = null;
		// Baseline current version: isNewer("1.0.0", "0") is true because 1 > 0.
		FC_UpdateApplications.getInstance().curVer = "0";
		FC_Launcher.myApp = null;
		data = new File(FC_UpdateApplications.DATA_PATH);
		// With the data directory gone, each test starts as a first install unless it calls
		// sdVersion.
		FileUtil.delete(data);
	}

	@After
	public void tearDown() {
		server.updateDir = oldUpdateDir;
	}

	private void serverVersion(String ver) throws Exception {
		// The trailing \r\n is removed by checkVerFileTask's trim, so a stored version reads
		// "1.0.0" without it.
		Files.write(new File(server.updateDir, "verinfo.txt").toPath(), (ver + "\r\n").getBytes("UTF-8"));
	}

	private void patch(String fromVer, String name, String content) throws Exception {
		// The file is named after the version being upgraded from, e.g. patch_1.0.0.tar for data
		// at 1.0.0; name is a path relative to the data directory.
		TarArchiveOutputStream tar = new TarArchiveOutputStream(new FileOutputStream(new File(server.updateDir, "patch_" + fromVer + ".tar")));
		byte[] bytes = content.getBytes("UTF-8");
		TarArchiveEntry entry = new TarArchiveEntry(name);
		// The header needs the size before the body is written; writing more bytes than declared
		// would throw.
		entry.setSize(bytes.length);
		tar.putArchiveEntry(entry);
		tar.write(bytes);
		tar.closeArchiveEntry();
		tar.close();
	}

	private void sdVersion(String ver) throws Exception {
		data.mkdirs();
		// The data-side version file is written without a newline, matching how the launcher's own
		// copy is compared in read().
		FileWriter writer = new FileWriter(new File(data, "verinfo.txt"));
		writer.write(ver);
		writer.close();
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private ActivityController<FC_Launcher> launch() {
		return Robolectric.buildActivity(FC_Launcher.class).setup();
	}


	private static void waitForDialog(final String message) throws Exception {
		// Polls until a dialog with exactly this message is showing.
		waitFor("dialog " + message, () -> dialogSaying(message) != null);
	}

	private static void waitForGame() throws Exception {
		waitFor("the game", () -> FC_Launcher.myApp != null);
	}

	private static String gameScreen(FC_Launcher launcher) {
		return texts(launcher.getWindow().getDecorView());
	}

	@Test
	public void welcomeShowsLogoThenOpensLauncher() throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		ViewGroup content = welcome.findViewById(android.R.id.content);
		ImageView logo = (ImageView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		assertNotNull(logo.getDrawable());
		assertEquals(ImageView.ScaleType.CENTER_CROP, logo.getScaleType());
		assertFalse(welcome.isFinishing());
		// The welcome screen stays up at first and finishes on its own; the next started activity
		// must then be FC_Launcher.
		waitFor("welcome to finish", () -> welcome.isFinishing());
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(FC_Launcher.class.getName(), next.getComponent().getClassName());
	}

	private static void logIn() throws Exception {
		// Registers a fresh account named "g" plus up to 8 digits of nanoTime so accounts differ
		// between tests; storing its ticket marks the client as logged in.
		ClientUtil.setTicket(BaseHelper.getServiceInstance().register("g" + System.nanoTime() % 100000000, "secret12", "secret12", null).getTicket());
	}

	@Test
	public void withoutSdCardTheErrorDialogLogsOutAndCloses() throws Exception {
		// With no SD card, confirming the error closes the launcher, logs out, and nothing is
		// exported to patch.jet.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		logIn();
		FC_Launcher launcher = launch().get();
		AlertDialog dialog = (AlertDialog) dialogSaying(string(R.string.error_NO_SDCard));
		assertNotNull(dialog);
		click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(launcher.isFinishing());
		waitFor("logout", () -> !ClientUtil.isLogin());
		assertFalse(new File(data, "patch.jet").exists());
	}

	@Test
	public void withoutNetworkTheErrorDialogShows() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the launcher sees no network.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		FC_Launcher launcher = launch().get();
		AlertDialog dialog = (AlertDialog) dialogSaying(string(R.string.error_NO_Network));
		assertNotNull(dialog);
		click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void firstStartExportsAndUnpacksThePackagedData() throws Exception {
		serverVersion("1.0.0");
		FC_Launcher launcher = launch().get();
		waitForGame();
		// First start exports the packaged data and unpacks it: verinfo.txt becomes 1.0.0 and
		// mxm/version.txt holds the packaged "1.0.0\n".
		assertEquals("1.0.0", read(new File(data, "verinfo.txt")));
		assertEquals("1.0.0\n", read(new File(data, "mxm/version.txt")));
		assertTrue(new File(data, "patch.jet").exists());
		// A successful unpack leaves no updating.mxm marker behind.
		assertFalse(new File(data, "updating.mxm").exists());
		assertTrue(gameScreen(launcher).contains("状态：运行中"));
	}

	@Test
	public void olderSdDataIsExportedAgain() throws Exception {
		// Data at 0.9.9 is older than the packaged data, so it is exported again and verinfo.txt
		// ends at 1.0.0.
		sdVersion("0.9.9");
		serverVersion("1.0.0");
		launch();
		waitForGame();
		assertEquals("1.0.0", read(new File(data, "verinfo.txt")));
	}

	@Test
	public void shorterSdVersionIsExportedAgain() throws Exception {
		// Part by part 1.0 equals 1.0.0, yet this test expects a fresh export, with verinfo.txt at
		// 1.0.0 and mxm/version.txt present.
		sdVersion("1.0");
		serverVersion("1.0");
		launch();
		waitForGame();
		assertEquals("1.0.0", read(new File(data, "verinfo.txt")));
		assertTrue(new File(data, "mxm/version.txt").exists());
	}

	@Test
	public void newerServerVersionIsDownloadedUnpackedAndStarted() throws Exception {
		sdVersion("1.0.0");
		serverVersion("1.0.1");
		// The patch from 1.0.0 carries only mxm/version.txt; after it is applied, verinfo.txt,
		// that file and curVer all read 1.0.1.
		patch("1.0.0", "mxm/version.txt", "1.0.1");
		launch();
		waitForGame();
		assertEquals("1.0.1", read(new File(data, "verinfo.txt")));
		assertEquals("1.0.1", read(new File(data, "mxm/version.txt")));
		assertEquals("1.0.1", FC_UpdateApplications.getInstance().curVer);
	}

	@Test
	public void sameServerVersionStartsTheGameWithoutDownload() throws Exception {
		sdVersion("1.2.0");
		serverVersion("1.2.0");
		launch();
		waitForGame();
		// Equal versions start the game with no download and no export, so patch.jet is never
		// written.
		assertFalse(new File(data, "patch.jet").exists());
		assertEquals("1.2.0", read(new File(data, "verinfo.txt")));
	}

	@Test
	public void missingPatchShowsDownloadError() throws Exception {
		sdVersion("1.0.0");
		// No patch_1.0.0.tar is on the server, so every download attempt fails and the game is
		// never started.
		serverVersion("1.1.0");
		launch();
		waitForDialog(string(R.string.error_downloadFailed));
		assertNull(FC_Launcher.myApp);
	}

	@Test
	public void corruptPatchKeepsTheUpdatingMarkAndShowsUnpackError() throws Exception {
		sdVersion("1.0.0");
		serverVersion("1.0.1");
		// 64 copies of a text line, which is not a tar header, so unpacking fails after the marker
		// is created.
		Files.write(new File(server.updateDir, "patch_1.0.0.tar").toPath(), new String(new char[64]).replace("\0", "not a tar archive\n").getBytes("UTF-8"));
		launch();
		waitForDialog(string(R.string.error_exportUpdateFailed));
		assertTrue(new File(data, "updating.mxm").exists());
		// The failed unpack keeps the marker and leaves the data version at 1.0.0.
		assertEquals("1.0.0", read(new File(data, "verinfo.txt")));
	}

	@Test
	public void unreadableServerVersionShowsCheckingError() throws Exception {
		sdVersion("1.0.0");
		// No server verinfo.txt is written, so the version check yields null and shows the
		// checking error.
		launch();
		waitForDialog(string(R.string.error_checkingVer));
		assertNull(FC_Launcher.myApp);
	}

	@Test
	public void startGameHandsServerAndChannelAndAddsShortcutOnce() throws Exception {
		sdVersion("1.0.0");
		serverVersion("1.0.0");
		FC_Launcher launcher = launch().get();
		waitForGame();
		String screen = gameScreen(launcher);
		assertTrue(screen, screen.contains("数据目录：mxm"));
		// The game screen must show the data directory, server address and channel; 168 matches
		// Constants.PROMPT_CHANNEL.
		assertTrue(screen, screen.contains("游戏服务器：127.0.0.1:10007"));
		assertTrue(screen, screen.contains("渠道：168"));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(launcher).getBoolean("mxm_shortCut", false));
		// A second startGame must not add another shortcut: only one install-shortcut broadcast
		// may appear, and mxm_shortCut is already true from the first start.
		FC_Launcher.startGame();
		List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		int shortcuts = 0;
		for (Intent intent : broadcasts) {
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())) {
				shortcuts++;
				assertEquals("怪物x联盟", intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
				Intent shortcut = intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
				// The shortcut's intent has to resolve back to FC_Launcher.
				assertEquals(FC_Launcher.class.getName(), launcher.getPackageManager().resolveActivity(shortcut, 0).activityInfo.name);
			}
		}
		assertEquals(1, shortcuts);
	}

	@Test
	public void backKeyAsksBeforeQuitting() throws Exception {
		logIn();
		FC_Launcher launcher = launch().get();
		// The first back press, answered No, keeps the launcher open and logged in; the second,
		// answered Yes, finishes it and logs out.
		launcher.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = (AlertDialog) dialogSaying(string(R.string.quit_tip));
		assertEquals(string(R.string.strNo), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		click(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
		assertFalse(launcher.isFinishing());
		assertTrue(ClientUtil.isLogin());
		launcher.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog = (AlertDialog) dialogSaying(string(R.string.quit_tip));
		assertEquals(string(R.string.strYes), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(launcher.isFinishing());
		waitFor("logout", () -> !ClientUtil.isLogin());
	}

	@Test
	public void shakeRestartAndLifecycleReachTheGame() throws Exception {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager shadowSensors = Shadow.extract(sensors);
		// The accelerometer is registered before launch so the launcher has a sensor to listen to.
		shadowSensors.addSensor(accelerometer());
		sdVersion("1.0.0");
		serverVersion("1.0.0");
		ActivityController<FC_Launcher> controller = launch();
		FC_Launcher launcher = controller.get();
		waitForGame();
		assertTrue(shadowSensors.hasListener(launcher));
		// A y of 3 leaves the shake count at 0 and a y of 15 raises it to 1, so the launcher's
		// shake threshold lies between these readings.
		shadowSensors.sendSensorEventToListeners(shake(0, 3, 9));
		assertTrue(gameScreen(launcher).contains("摇一摇：0次"));
		shadowSensors.sendSensorEventToListeners(shake(0, 15, 9));
		assertTrue(gameScreen(launcher).contains("摇一摇：1次"));

		controller.pause();
		assertTrue(gameScreen(launcher).contains("状态：已暂停"));
		Intent restart = new Intent(launcher, FC_Launcher.class);
		restart.putExtra("type", "restartGame");
		// An intent whose type extra is restartGame brings the paused game back to running.
		controller.newIntent(restart);
		assertTrue(gameScreen(launcher).contains("状态：运行中"));
		// Full teardown must reach the game's onDestroy and unregister the sensor listener.
		controller.pause().stop().destroy();
		assertTrue(gameScreen(launcher).contains("状态：已结束"));
		assertFalse(shadowSensors.hasListener(launcher));
	}

	private static Sensor accelerometer() {
		return org.robolectric.shadows.ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	}

	private static SensorEvent shake(float x, float y, float z) {
		return SensorEventBuilder.newBuilder(accelerometer(), new float[] { x, y, z }).build();
	}
}
