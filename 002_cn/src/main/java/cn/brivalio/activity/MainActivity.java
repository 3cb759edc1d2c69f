/*
 * Shows a vertical screen with two buttons. Each button builds an XML configuration string, hands
 * it to ClientUtil and launches StartupActivity. The login button starts that activity for a
 * result, which comes back through onActivityResult as a toast of the returned code and user id.
 * The pay button starts it without expecting a result and adds the ticket currently held by
 * ClientUtil to its XML.
 */
package cn.brivalio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.brivalio.Constants;
import cn.brivalio.common.util.ClientUtil;

import com.dorrevik.smartng.common.sdk.entry.AppInfo;

public class MainActivity extends Activity {
	/**
	 * Set to this activity in onCreate; both listeners use it as the launch context, so they rely
	 * on onCreate having run first.
	 */
	private Context ctx;
	private AppInfo appInfo = new AppInfo();
	/**
	 * Request code passed with the login launch; onActivityResult never compares against it and
	 * switches only on the result code.
	 */
	private int my_requestCode = 1550;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this;

		appInfo.setCpId(Constants.CP_ID_VALUE);
		appInfo.setGameSeq(Constants.GAME_SEQNUM);
		appInfo.setSecretKey("YOUR_SECRET_KEY");
		appInfo.setPromptChannel(Constants.PROMPT_CHANNEL);
		appInfo.setDescription("100金币");
		
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		Button loginBtn = new Button(this);
		loginBtn.setText("云游游登录");
		loginBtn.setOnClickListener(new BrivaLioLoginListener());
		loginBtn.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		
		Button payBtn = new Button(this);
		payBtn.setText("云游游支付");
		payBtn.setOnClickListener(new BrivaLioPayListener());
		payBtn.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		layout.addView(loginBtn);
		layout.addView(payBtn);

		setContentView(layout);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case Activity.RESULT_OK:
			// Only RESULT_OK reads the extras; any other result code, including a cancelled
			// launch, falls to the default branch and nothing is shown.
			Bundle bundle = data.getExtras();
			int code = bundle.getInt("code");
			String userid = bundle.getString("userid");
			Toast.makeText(this, code + ":" + userid, Toast.LENGTH_SHORT)
					.show();
			break;
		default:
			break;
		}
	}

	class BrivaLioLoginListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// This local builder shadows the appInfo field, so the object filled in onCreate is
			// not what gets sent here.
			StringBuilder appInfo = new StringBuilder();
			appInfo.append("<appInfo>");
			appInfo.append("<action>" + "action_login_view" + "</action>");
			appInfo.append("<cpId>" + Constants.CP_ID_VALUE + "</cpId>");
			appInfo.append("<gameSeq>" + Constants.GAME_SEQNUM + "</gameSeq>");
			appInfo.append("<promptChannel>" + Constants.PROMPT_CHANNEL
					+ "</promptChannel>");
			appInfo.append("<secretKey>YOUR_SECRET_KEY</secretKey>");
			appInfo.append("</appInfo>");
			String xml = appInfo.toString();
			ClientUtil.setCongifXML(xml);
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// The attached bundle is empty; all login settings travel through the XML set on
			// ClientUtil just above.
			intent.putExtras(bundle);
			intent.setClass(ctx, StartupActivity.class);
			((Activity) ctx).startActivityForResult(intent, my_requestCode);
		}
	}

	class BrivaLioPayListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The ticket is read at click time, so the XML carries whatever ClientUtil holds at
			// that moment, even if no login has completed yet.
			String ticket = "<ticket>" + ClientUtil.getTicket() + "</ticket>";
			String cpId = "<cpId>" + Constants.CP_ID_VALUE + "</cpId>";
			String gameSeq = "<gameSeq>" + Constants.GAME_SEQNUM + "</gameSeq>";
			String promptChannel = "<promptChannel>" + Constants.PROMPT_CHANNEL
					+ "</promptChannel>";
			String xml = "<appInfo><action>"
					+ "action_pay_view"
					+ "</action><serverSeq>3</serverSeq><extinfo>test</extinfo>"
					+ ticket + cpId + gameSeq
					+ "<description>10元宝</description>" + promptChannel
					+ "<secretKey>YOUR_SECRET_KEY</secretKey></appInfo>";
			ClientUtil.setCongifXML(xml);
			Intent intent = new Intent();
			intent.setClass(ctx, StartupActivity.class);
			// Plain startActivity, so unlike the login launch no result returns to
			// onActivityResult.
			ctx.startActivity(intent);
		}
	}
}
