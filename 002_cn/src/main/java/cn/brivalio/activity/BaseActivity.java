/*
 * Base activity that hides the title bar and registers each instance with the application object
 * from onCreate until onDestroy. It also offers short toasts and a modal loading dialog. The
 * dialog lives in one static field, so loading, hideLoading and onDestroy across all subclasses
 * act on the same shared instance.
 */
package cn.brivalio.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import cn.brivalio.common.app.BrivaLioApplication;
import cn.brivalio.common.util.BaseHelper;

public class BaseActivity extends Activity {

	private String TAG = "BaseActivity";
	/**
	 * Static, so a dialog opened by one activity can be dismissed by another activity's
	 * hideLoading or onDestroy.
	 */
	private static ProgressDialog progressDialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Title features must be requested before content is set, so subclasses call
		// super.onCreate before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);			
		BrivaLioApplication.getInstance().addActivity(this);
	}	
	
	protected void showToast(String msg) {
		
		// Null or empty messages show nothing.
		if (msg != null && msg.length() > 0)
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	
	protected void loading(Context ctx) {
		// Shows an indeterminate dialog that the user cannot cancel, and stores it in the shared
		// field.
		progressDialog = ProgressDialog.show(ctx, "",	"加载中..", true, false);
		progressDialog.getWindow().getDecorView();
	}
	/**
	 * Walks the view tree depth first and sets the text size of every TextView it reaches.
	 */
	private void setDialogText(View v,Context ctx){
		if(v instanceof ViewGroup){
			ViewGroup grp=(ViewGroup)v;
			int cnt=grp.getChildCount();
			for(int i=0;i<cnt;++i){
				View child=grp.getChildAt(i);
				setDialogText(child,ctx);
			}
		}else if((v instanceof TextView)){
				((TextView)v).setTextSize(BaseHelper.px2dip(ctx,18));
		}
	}
	protected void hideLoading() {
		// Any exception from dismiss is ignored, and the field keeps its reference until onDestroy
		// clears it.
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BrivaLioApplication.getInstance().removeActivity(this);
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	//根据屏幕分辨率设置字体大小
	public int adjustFontSize(int screenWidth,int screenHeight)
	{
        // Scales from a 320-pixel width with a floor of 16: a width of 480 gives 7 and is raised
        // to 16, while 1280 gives 20.
        int fontScale=(int)(5.0F*screenWidth/320.0F);
        if(fontScale<16)
        {
            fontScale=16;
        }
        return fontScale;
	}

}
