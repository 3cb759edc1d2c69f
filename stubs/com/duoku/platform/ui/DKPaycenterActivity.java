package com.duoku.platform.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duoku.platform.DkPlatform;

/**
 * Stand-in for the Duoku platform SDK's pay centre (billing service, not rebuilt): shows the
 * order it was handed and answers unpaid, whatever the user does.
 */
public class DKPaycenterActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView order = new TextView(this);
		order.setText("多酷支付中心\n订单号：" + extras.getString("cp_order_id") + "\n金额：" + extras.getString("cp_amount")
				+ "元\n兑换：1元=" + extras.getString("cp_exchange_ratio") + extras.getString("cp_gamebi_name"));
		final TextView status = new TextView(this);
		Button pay = new Button(this);
		pay.setText("支付");
		pay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				status.setText("支付未完成：未付款");
				answerUnpaid();
			}
		});
		layout.addView(order);
		layout.addView(status);
		layout.addView(pay);
		setContentView(layout);
	}

	private void answerUnpaid() {
		DkPlatform.respond("{\"state_code\":" + DkPlatform.STATE_PAY_UNPAID + ",\"message\":\"未付款\"}");
	}

	@Override
	public void onBackPressed() {
		answerUnpaid();
		finish();
	}
}
