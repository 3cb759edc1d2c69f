/*
 * Builds a demo screen of four buttons in a scroll view, each calling YunPlatform to show the
 * splash logo, open the login view, open the pay view or log out. On creation it initializes the
 * platform with action_init_sdk and registers a callback through setHandler, which DuokuPlatform
 * keeps for later SDK events. Results come back through onActivityResult: request code 1010
 * carries code, userid and ticket, and reports a role to OpenApiService when a userid is present,
 * while 1011 only shows the code. The ctx field is the activity itself, passed as the context to
 * every platform call.
 */
package cn.brivalio.middleware.demo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import cn.brivalio.common.YunCallbackException;
import cn.brivalio.common.YunCallbackHandler;
import cn.brivalio.common.YunOpParams;
import cn.brivalio.common.service.OpenApiService;
import cn.brivalio.middleware.platform.YunPlatform;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends Activity {
	/**
	 * Set to this activity in onCreate so the inner listener classes can pass it to YunPlatform.
	 */
	private Context ctx;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.ctx = this;
		
		// Handed to init below with an empty bundle attached as its extras.
		Intent intent = new Intent();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);

		Button btn = new Button(this);
		btn.setText("");
		btn.setOnClickListener(new LoginListener());
		btn.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		Button btn2 = new Button(this);
		btn2.setText("");
		btn2.setOnClickListener(new PayListener());
		btn2.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		Button btn3 = new Button(this);
		btn3.setText("");
		btn3.setOnClickListener(new LoginOutListener());
		btn3.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		Button btn4 = new Button(this);
		btn4.setText("");
		btn4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				YunPlatform.getInstance().splashLogo(MainActivity.this);
			}
		});
		btn4.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		// btn4 is added first, so the splash-logo button sits at the top of the vertical layout.
		layout.addView(btn4);
		layout.addView(btn);
		layout.addView(btn2);
		layout.addView(btn3);
		
		// Wrapping the layout in a ScrollView keeps every button reachable on short screens.
		ScrollView scrollView = new ScrollView(this);
		scrollView.addView(layout);
		setContentView(scrollView);

		Bundle bundle = new Bundle();
		intent.putExtras(bundle);
		YunOpParams paramsMap = new YunOpParams();
		paramsMap.add("action", "action_init_sdk");
		// The init result is shown as "statusCode:rspContent", and failures are ignored.
		YunPlatform.getInstance().init(paramsMap, ctx, intent, new YunCallbackHandler() {
			@Override
 			public void onSuccess(String rspContent,int statusCode) {
 				Toast.makeText(MainActivity.this, statusCode+":"+rspContent, Toast.LENGTH_SHORT).show();
 			}
			@Override
 			public void onFailure(YunCallbackException exp) {
 			}
 		});
		
		// Uses the launching intent rather than the local one; DuokuPlatform stores this handler
		// and later calls it for the expired-login state 1004 and the suspend-window state 2005.
		YunPlatform.getInstance().setHandler(ctx, this.getIntent(), new YunCallbackHandler() {
			@Override
 			public void onSuccess(String rspContent,int statusCode) {
 				System.out.println("");
 			}
			@Override
 			public void onFailure(YunCallbackException exp) {
 			}
 		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result without data is ignored, and code is read from the extras for both request
		// codes.
		if (data != null) {
			Bundle bundle = data.getExtras();
			int code = bundle.getInt("code");
			switch(requestCode){
			case 1010:
				// userid and ticket are shown even when null; the role report below only runs when
				// userid is present.
				String userid = bundle.getString("userid");
				String ticket = bundle.getString("ticket");
				Toast.makeText(this,code+":"+userid+"\tticket:"+ticket, Toast.LENGTH_SHORT).show();
				if (userid != null) {
					try {
						Map<String, String> paramsMap = new HashMap<String, String>();
						paramsMap.put("roleId", "1001");
						paramsMap.put("roleName", "textName");
						paramsMap.put("roleGrade", "20");
						// Reports fixed role fields with 9000 as the first argument; any exception
						// is only printed.
						OpenApiService.getInstance(ctx).loginService(9000L, paramsMap);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			// Request code 1011 only shows the numeric code.
			case 1011:
				Toast.makeText(this,code+"", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
	/**
	 * Sends action_login_view through executeAction to open the platform login screen.
	 */
	class LoginListener implements OnClickListener {
		public void onClick(View v) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			intent.putExtras(bundle);
			YunOpParams paramsMap = new YunOpParams();
			paramsMap.add("action", "action_login_view");
			YunPlatform.getInstance().executeAction(paramsMap, ctx, intent);
		}
	}
	
	/**
	 * Passes a fresh intent with no extras; YunPlatform.logout forwards it to DuokuPlatform.
	 */
	class LoginOutListener implements OnClickListener {
		public void onClick(View v) {
			Intent intent = new Intent();
			YunPlatform.getInstance().logout(ctx, intent);
		}
	}
	/**
	 * serverSeq and extinfo match the keys DuokuPlatform.doPay reads from ClientUtil's config map,
	 * and serverSeq must stay numeric there.
	 */
	class PayListener implements OnClickListener {
		public void onClick(View v) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			intent.putExtras(bundle);
			YunOpParams paramsMap = new YunOpParams();
			paramsMap.add("action", "action_pay_view");
			paramsMap.add("serverSeq", "9000");
			paramsMap.add("extinfo", "test");
			YunPlatform.getInstance().executeAction(paramsMap, ctx, intent);
		}
	}
}
