package com.duoku.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

/**
 * Stand-in for the Duoku platform SDK (sign-in and billing service, not rebuilt). Its login
 * screen takes a user name, its floating window offers "switch account" (state 2005) after a
 * login, and its pay centre always answers unpaid.
 */
public class DkPlatform {

	public static final int STATE_LOGIN_OK = 1021;
	public static final int STATE_LOGIN_CANCEL = 1106;
	public static final int STATE_SWITCH_ACCOUNT = 2005;
	public static final int STATE_PAY_UNPAID = 3011;

	private static Activity gameActivity;
	private static IDKSDKCallBack screenCallback;
	private static View suspendWindow;

	public static void init(Activity activity, DkPlatformSettings settings) {
		gameActivity = activity;
		activity.setRequestedOrientation(settings.getOrient());
	}

	/**
	 * Opens a platform screen (function_code 1001 login, 2001 pay centre); it answers through
	 * the callback.
	 */
	public static void invokeActivity(Context ctx, Intent intent, IDKSDKCallBack callback) {
		screenCallback = callback;
		ctx.startActivity(intent);
	}

	/** Called by the platform screens when they answer. */
	public static void respond(String response) {
		IDKSDKCallBack callback = screenCallback;
		screenCallback = null;
		if (callback != null) {
			callback.onResponse(response);
		}
	}

	/** Shows the floating window over the game; its button answers state 2005. */
	public static void setDKSuspendWindowCallBack(final IDKSDKCallBack callback) {
		doDKUserLogout();
		if (gameActivity == null) {
			return;
		}
		Button button = new Button(gameActivity);
		button.setText("切换账号");
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				callback.onResponse("{\"state_code\":" + STATE_SWITCH_ACCOUNT + "}");
			}
		});
		((ViewGroup) gameActivity.getWindow().getDecorView()).addView(button,
				new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		suspendWindow = button;
	}

	public static void doDKUserLogout() {
		if (suspendWindow != null) {
			((ViewGroup) suspendWindow.getParent()).removeView(suspendWindow);
			suspendWindow = null;
		}
	}

	public static void destroy(Activity activity) {
		doDKUserLogout();
		gameActivity = null;
	}
}
