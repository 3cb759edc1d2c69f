/*
 * Shows LoginView or PayView according to the configured action. PayView calls doPayMent, which
 * resolves the pay channel, decodes the stored product id, asks the service for an order page in
 * the background and, on success, replaces the screen with WapPayView on that page.
 */
package cn.brivalio.activity;

import android.os.Bundle;

import cn.brivalio.common.util.Base64;
import cn.brivalio.common.util.BaseHelper;
import cn.brivalio.common.util.ClientUtil;
import cn.brivalio.common.util.SharePreferencesEditor;
import cn.brivalio.util.Loading;
import cn.brivalio.view.LoginView;
import cn.brivalio.view.PayView;
import cn.brivalio.view.WapPayView;

import com.dorrevik.smartng.common.type.PayChannelType;

/**
 * SDK登录、支付界面的宿主，按配置中的action显示
 */
public class StartupActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any action other than the two below leaves the activity with no content view.
		String action = ClientUtil.getElementValue("action");
		if ("action_login_view".equals(action)) {
			setContentView(new LoginView(this).getLayout());
		} else if ("action_pay_view".equals(action)) {
			setContentView(new PayView(this).getLayout());
		}
	}

	/**
	 * 支付宝、财付通充值：向服务器取订单的支付页面并打开
	 */
	public void doPayMent(final Integer amount, Integer channelId) {
		final PayChannelType payChannel = PayChannelType.getById(channelId);
		// proid is kept Base64-encoded in preferences and decoded here before being sent with the
		// order.
		final String spid = new String(Base64.decode(new SharePreferencesEditor(this).get("proid", "")));
		// A one-element array lets the background method hand the URL to onPostExecute, because
		// the anonymous class can only capture final locals.
		final String[] url = new String[1];
		new Loading.LoadTast(this) {
			@Override
			protected String doInBackground(Integer... params) {
				try {
					String serverSeq = ClientUtil.getElementValue("serverSeq");
					url[0] = BaseHelper.getServiceInstance().getOrderInfo(payChannel, spid, amount,
							serverSeq == null ? null : Long.valueOf(serverSeq), ClientUtil.getElementValue("extinfo"));
					// "1" marks success; on failure the exception's message becomes the result
					// instead, so only an exact "1" opens the pay page.
					return "1";
				} catch (Exception e) {
					return e.getMessage();
				}
			}

			@Override
			public void onPostExecute(String result) {
				super.onPostExecute(result);
				if ("1".equals(result)) {
					setContentView(new WapPayView(StartupActivity.this, url[0], payChannel).getView());
				}
			}
		}.execute();
	}
}
