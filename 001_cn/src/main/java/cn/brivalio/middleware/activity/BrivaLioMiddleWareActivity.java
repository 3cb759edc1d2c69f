/*
 * Picks its screen from the configured action: login goes straight to DuokuPlatform.executeAction
 * with 0, pay shows ShowPayView, and any other action finishes the activity at once. ShowPayView
 * later calls doPayMent with the chosen amount, which reaches the same executeAction entry point.
 */
package cn.brivalio.middleware.activity;

import android.os.Bundle;

import cn.brivalio.activity.BaseActivity;
import cn.brivalio.common.util.ClientUtil;
import cn.brivalio.middleware.platform.duoku.DuokuPlatform;
import cn.brivalio.view.ShowPayView;

/**
 * 中间件的界面：登录转到多酷平台，支付先显示金额选择
 */
public class BrivaLioMiddleWareActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String action = ClientUtil.getConfigMap().getValue("action");
		if ("action_login_view".equals(action)) {
			DuokuPlatform.getInstance(this, getIntent()).executeAction(0);
		} else if ("action_pay_view".equals(action)) {
			setContentView(new ShowPayView(this).getLayout());
		} else {
			finish();
		}
	}

	/**
	 * ShowPayView提交的金额
	 */
	public void doPayMent(String amount) {
		// The amount must be a whole number: "30" becomes 30, while "30.5" makes parseLong throw
		// NumberFormatException.
		DuokuPlatform.getInstance(this, getIntent()).executeAction(Long.parseLong(amount));
	}
}
