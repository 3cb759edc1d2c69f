package cn.galtalix.pocketbaby;

import android.app.Activity;
import android.content.Intent;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.brivalio.common.YunOpParams;
import cn.brivalio.middleware.platform.YunPlatform;
import cn.galtalix.FC_UpdateApplications;

/**
 * Stand-in for the game (a whole game, not rebuilt): shows what the launcher handed it, and asks
 * YunPlatform for login and pay as the game does.
 */
public class FC_PocketBabyApplications implements Fc_Applications {

	private static FC_PocketBabyApplications instance;

	private Activity activity;
	private TextView info;
	private String appPath;
	private String server;
	private String channel;
	private String userId;
	private boolean loggedIn;
	private String state = "未启动";
	private int shakes;

	public static FC_PocketBabyApplications getInstance() {
		if (instance == null) {
			instance = new FC_PocketBabyApplications();
		}
		return instance;
	}

	public void SetAppPath(String path) {
		appPath = path;
	}

	public void setLoginIpAndPort(String ip, Integer port) {
		server = ip + ":" + port;
	}

	public void StartApplications(Activity activity, boolean isNewStart) {
		this.activity = activity;
		state = "运行中";
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		info = new TextView(activity);
		layout.addView(info);
		layout.addView(button("登录", "action_login_view"));
		layout.addView(button("支付", "action_pay_view"));
		activity.setContentView(layout);
		show();
	}

	private Button button(String text, final String action) {
		Button button = new Button(activity);
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				YunOpParams params = new YunOpParams();
				params.add("action", action);
				params.add("serverSeq", "1");
				params.add("extinfo", "pocketbaby");
				YunPlatform.getInstance().executeAction(params, activity, new Intent());
			}
		});
		return button;
	}

	public void setSDKInfo(String value, int type) {
		if (type == 0) {
			channel = value;
		} else if (type == 1) {
			userId = value;
		}
		show();
	}

	public void platformOp(int op) {
		loggedIn = op == 0;
		show();
	}

	public void onShakeEvent() {
		shakes++;
		Vibrator vibrator = FC_UpdateApplications.getInstance().getVibrator();
		if (vibrator != null) {
			vibrator.vibrate(100);
		}
		show();
	}

	public void onResume() {
		state = "运行中";
		show();
	}

	public void onPause() {
		state = "已暂停";
		show();
	}

	public void onDestroy() {
		state = "已结束";
		show();
	}

	private void show() {
		if (info != null) {
			info.setText("数据目录：" + appPath + "\n游戏服务器：" + server + "\n渠道：" + channel + "\n用户：" + userId
					+ (loggedIn ? "（已登录）" : "（未登录）") + "\n状态：" + state + "\n摇一摇：" + shakes + "次");
		}
	}
}
