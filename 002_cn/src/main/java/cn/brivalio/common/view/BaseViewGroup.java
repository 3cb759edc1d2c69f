/*
 * Base for SDK screens that live inside an Activity, whose launch intent is also the result handed
 * back. The handler runs on the main looper, so background work can drive the UI by message
 * number: 1 shows the loading dialog, 2 closes it, and 3 closes it, sets RESULT_OK with that
 * intent and finishes the Activity. Whatever is put into the intent before posting 3 therefore
 * reaches the caller. The remaining helpers wrap preferences, screen size, the ticket and the
 * result listener.
 */
package cn.brivalio.common.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.brivalio.common.model.Devices;
import cn.brivalio.common.util.ClientUtil;
import cn.brivalio.common.util.CommonUtil;
import cn.brivalio.common.util.SharePreferencesEditor;
import cn.brivalio.platform.BrivaLioCallbackListener;
import cn.brivalio.view.BrivaLioAlertDialog;

/**
 * SDK界面的基类：结果经宿主Activity的intent返回
 */
public abstract class BaseViewGroup extends cn.brivalio.view.BaseViewGroup {

	protected Intent intent;

	protected Bundle bundle;

	protected SharePreferencesEditor editor;

	/**
	 * 1 显示加载框，2 关闭加载框，3 成功：返回结果并关闭界面
	 */
	protected Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				CommonUtil.showLoadingDialog(ctx);
				break;
			case 2:
				CommonUtil.closeLodingDialog();
				break;
			case 3:
				CommonUtil.closeLodingDialog();
				((Activity) ctx).setResult(Activity.RESULT_OK, intent);
				((Activity) ctx).finish();
				break;
			}
		}
	};

	/**
	 * The context must be an Activity, or the cast throws.
	 */
	public BaseViewGroup(Context context) {
		super(context);
		intent = ((Activity) context).getIntent();
		bundle = intent.getExtras();
		// No extras gives null here; the empty bundle spares subclasses a null check.
		if (bundle == null) {
			bundle = new Bundle();
		}
	}

	protected abstract void initResource();

	protected SharePreferencesEditor getEditor() {
		if (editor == null) {
			editor = new SharePreferencesEditor(ctx);
		}
		return editor;
	}

	protected int getScreenWidth() {
		return Devices.getInstance(ctx).getWidth();
	}

	protected int getScreenHeight() {
		return Devices.getInstance(ctx).getHeight();
	}

	/**
	 * 提示，并在已发出的加载消息之后关闭加载框
	 */
	protected void showDialogTip(String msg) {
		handler.sendEmptyMessage(2);
		BrivaLioAlertDialog dialog = new BrivaLioAlertDialog(ctx);
		dialog.setTitle(msg);
		dialog.show();
	}

	protected void setTicket(String ticket) {
		ClientUtil.setTicket(ticket);
	}

	/**
	 * 注册成功后通知结果监听器
	 */
	protected void registerCallback(String userId) {
		BrivaLioCallbackListener.resultCallback(1, userId);
	}
}
