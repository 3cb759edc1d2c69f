package com.duoku.platform.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duoku.platform.DkPlatform;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Duoku platform SDK's login screen (sign-in service, not rebuilt): takes a user
 * name and answers state 1021 with that name and the platform's id for it; back answers 1106.
 */
public class DKContainerActivity extends Activity {

	private static final Map<String, Long> userIds = new HashMap<String, Long>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText("多酷账号登录");
		final EditText name = new EditText(this);
		name.setHint("多酷账号");
		Button login = new Button(this);
		login.setText("登录");
		login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String userName = name.getText().toString().trim();
				if (userName.length() == 0) {
					name.setError("请输入多酷账号");
					return;
				}
				Long userId = userIds.get(userName);
				if (userId == null) {
					userId = 80000L + userIds.size() + 1;
					userIds.put(userName, userId);
				}
				finish();
				DkPlatform.respond("{\"state_code\":" + DkPlatform.STATE_LOGIN_OK + ",\"user_name\":\"" + userName
						+ "\",\"user_id\":\"" + userId + "\"}");
			}
		});
		layout.addView(title);
		layout.addView(name);
		layout.addView(login);
		setContentView(layout);
	}

	@Override
	public void onBackPressed() {
		finish();
		DkPlatform.respond("{\"state_code\":" + DkPlatform.STATE_LOGIN_CANCEL + "}");
	}
}
