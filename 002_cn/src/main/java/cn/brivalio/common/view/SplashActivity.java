/*
 * Shows the SDK logo centred on a white full-screen layout, then finishes itself two seconds later
 * through a main-looper post. The logo is converted from the resource map's entry under the given
 * key, so the map needs that entry when onCreate runs.
 */
package cn.brivalio.common.view;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.brivalio.activity.BaseActivity;
import cn.brivalio.common.app.BrivaLioApplication;
import cn.brivalio.common.util.CommonUtil;

/**
 * 显示SDK标志，片刻后自动关闭
 */
public class SplashActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setGravity(Gravity.CENTER);
		layout.setBackgroundColor(Color.WHITE);
		ImageView logo = new ImageView(this);
		logo.setImageDrawable(CommonUtil.getConvertDrawable(BrivaLioApplication.getResourceMap().get("yunyou")));
		layout.addView(logo);
		setContentView(layout);
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			public void run() {
				finish();
			}
		}, 2000);
	}
}
