/*
 * Full-screen splash screen that shows a logo image, looked up by name through CommonUtil. A
 * background thread waits two seconds, then starts FC_Launcher and finishes the splash. onDestroy
 * interrupts that thread, so leaving the splash during the wait makes the sleep throw and the
 * launcher never opens.
 */
package cn.galtalix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.brivalio.common.util.CommonUtil;

public class WelcomeActivity extends Activity {

	/**
	 * Runs the two-second delay off the UI thread. onDestroy interrupts it.
	 */
	private Thread timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		//设置为全屏模式
		requestWindowFeature(Window.FEATURE_NO_TITLE);    
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		LinearLayout ll = new LinearLayout(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        ll.setLayoutParams(layoutParams);
        ll.setOrientation(LinearLayout.VERTICAL);
		
		ImageView mImageView = new ImageView(this);
		// The drawable is found by its resource name at runtime rather than through a generated R
		// field.
		mImageView.setImageResource(CommonUtil.getResourceId(this, "drawable", "logoimg_landscape"));
		mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ll.addView(mImageView);
		setContentView(ll);
		
		timer = new Thread()
		{
			@Override
			public void run() 
			{
				try 
				{
					// An interrupt during this sleep skips both startActivity and finish.
					Thread.sleep(2000);
					
					Intent intent = new Intent(WelcomeActivity.this, FC_Launcher.class);   
					startActivity(intent);   
					
					WelcomeActivity.this.finish();
				} 
				catch (InterruptedException e) 
				{
					e.printStackTrace();
				}
			}
		};
		timer.start();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		//旋转或返回时取消，不再打开启动器
		timer.interrupt();
	}
	

}
