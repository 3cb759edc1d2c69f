/*
 * Adapts the Brivalio base to the DkPlatform SDK as a lazily created singleton that initializes
 * DuokuPlatform, names the middleware activity class, and forwards logout and handler
 * registration. Every call goes through DuokuPlatform.getInstance, which rebinds the shared
 * DuokuPlatform to the caller's context and intent first.
 */
package cn.brivalio.middleware.platform;

import android.content.Context;
import android.content.Intent;

import cn.brivalio.Brivalio;
import cn.brivalio.common.YunCallbackHandler;
import cn.brivalio.middleware.activity.BrivaLioMiddleWareActivity;
import cn.brivalio.middleware.platform.duoku.DuokuPlatform;

public class YunPlatform extends Brivalio {
	private static YunPlatform instance;

	public static YunPlatform getInstance() {
		if (instance == null) {
			instance = new YunPlatform();
		}
		return instance;
	}

	@Override
	public void initPlatformSdk(Context ctx, Intent intent, YunCallbackHandler handler) {
		// The handler is optional; when given it gets a fixed message with status 1 right after
		// init returns.
		DuokuPlatform.getInstance(ctx, intent).init();
		if (handler != null)
			handler.onSuccess("多酷平台初始化完成", 1);
	}

	@Override
	public Class<?> getActivityClass() {
		return BrivaLioMiddleWareActivity.class;
	}
	
	@Override
	public void logout(Context ctx, Intent intent) {
		// The base logout runs before the SDK logout and destroy.
		super.logout(ctx, intent);
		DuokuPlatform.getInstance(ctx, intent).logout();
	}
	public void setHandler(Context ctx, Intent intent, YunCallbackHandler h) {
		DuokuPlatform.getInstance(ctx, intent).setHandler(h);
	}
}
