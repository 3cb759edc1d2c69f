package cn.brivalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.brivalio.common.util.ClientUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import androidkeystore.DeviceKeyStore;

import sdkserver.SdkServer;

/**
 * What the device does for the tests: the SDK server stand-in, the SD card, the key store, the main
 * looper and the activities an activity starts.
 */
public final class TestSupport {

	public static SdkServer startDevice() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ClientUtil.setTicket(null);
		ClientUtil.setCongifXML("");
		DeviceKeyStore.install();
		return SdkServer.start();
	}

	/** Runs the main looper until the condition holds (background work takes real time). */
	public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	/** Clicks the view and lets the main looper deliver what the click posted. */
	public static void click(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the activity the app started last, as the system would. */
	public static <T extends Activity> T openStarted(Class<T> type) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Hands the finished activity's result to the activity that started it for a result. */
	public static void returnResult(Activity caller, Activity finished) {
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	public static List<Dialog> shownDialogs() {
		List<Dialog> shown = new ArrayList<Dialog>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				shown.add(dialog);
			}
		}
		return shown;
	}

	/** The showing dialog whose texts contain this one, or null. */
	public static Dialog dialogSaying(String text) {
		for (Dialog dialog : shownDialogs()) {
			if (texts(dialog).contains(text)) {
				return dialog;
			}
		}
		return null;
	}

	/** Every text under the view, one per line. */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	public static String texts(Dialog dialog) {
		return texts(dialog.getWindow().getDecorView());
	}

	private static void collect(View view, StringBuilder out) {
		if (view instanceof TextView) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** Every view under root (root included) that matches. */
	public static List<View> all(View root, Predicate<View> match) {
		List<View> found = new ArrayList<View>();
		if (match.test(root)) {
			found.add(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(all(((ViewGroup) root).getChildAt(i), match));
			}
		}
		return found;
	}

	/** The first view under root that matches, or null. */
	@SuppressWarnings("unchecked")
	public static <T extends View> T find(View root, Predicate<View> match) {
		List<View> found = all(root, match);
		return found.isEmpty() ? null : (T) found.get(0);
	}

	/** The first view under root showing this text. */
	public static TextView withText(View root, String text) {
		return find(root, view -> view instanceof TextView && text.contentEquals(((TextView) view).getText()));
	}
}
