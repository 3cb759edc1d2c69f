/*
 * Renders one activity headlessly and reports what ends up on screen. After launching, it takes 60
 * steps of 100 ms; each step idles the main looper and follows any activity the current one has
 * started. The final screen is whatever the chain reaches after roughly six seconds. The decor
 * view is then drawn into a bitmap with any showing dialogs centred on top, and their texts and
 * the latest toast are printed.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import androidkeystore.DeviceKeyStore;

import sdkserver.SdkServer;

/**
 * Starts one of the app's programs as a device would: the SDK server stand-in runs, the SD card is
 * mounted, the key store stand-in is installed, the activity named by -Dstart.activity is launched
 * (and the activities it starts are followed) while the main looper runs for a few seconds; then
 * every text on screen is printed and the window is saved as target/start-&lt;activity&gt;.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w720dp-h405dp-land")
public class Start {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		// These run before the activity is built, because setup() drives it through onCreate,
		// onStart and onResume straight away.
		SdkServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DeviceKeyStore.install();
		String name = System.getProperty("start.activity", "cn.galtalix.WelcomeActivity");
		Activity activity = Robolectric.buildActivity((Class<Activity>) Class.forName(name)).setup().get();
		// The real sleep gives background threads time to run, while idleFor moves the main
		// looper's clock by the same 100 ms and runs the work that has come due.
		for (int i = 0; i < 60; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// getNextStartedActivity takes the recorded intent off the queue, so each started
			// activity is followed once, and only intents naming a component are followed.
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				// Building with the intent lets the new activity read its extras.
				activity = Robolectric.buildActivity((Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
			}
		}
		System.out.println("== " + activity.getClass().getName());
		View root = activity.getWindow().getDecorView();
		printTexts(root);
		// The bitmap takes the laid-out size of the decor view, and the black fill covers areas
		// the view leaves undrawn.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.BLACK);
		root.draw(canvas);
		// getShownDialogs also lists dialogs already dismissed, so the isShowing check skips them.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				System.out.println("== dialog");
				View dialogRoot = dialog.getWindow().getDecorView();
				printTexts(dialogRoot);
				canvas.save();
				// Centres the dialog: with a root 1280 pixels wide and a dialog 800 wide, the
				// shift is (1280 - 800) / 2 = 240 pixels.
				canvas.translate((root.getWidth() - dialogRoot.getWidth()) / 2f, (root.getHeight() - dialogRoot.getHeight()) / 2f);
				dialogRoot.draw(canvas);
				canvas.restore();
			}
		}
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		}
		String png = "target/start-" + activity.getClass().getSimpleName() + ".png";
		// FileOutputStream does not create folders, so the target directory must already exist.
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("== saved " + png);
	}

	/**
	 * Walks the tree depth first and skips any view that is not VISIBLE along with its whole
	 * subtree; an empty EditText hinted "name" prints as "EditText:  [name]".
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String hint = view instanceof EditText && text.getHint() != null ? " [" + text.getHint() + "]" : "";
			System.out.println(view.getClass().getSimpleName() + ": " + text.getText() + hint);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
