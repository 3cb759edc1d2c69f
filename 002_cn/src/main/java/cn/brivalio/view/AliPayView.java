/*
 * Shows a full-screen payment page made of a title bar with a back button and a WebView that loads
 * the given URL. The page reports its outcome through a JavaScript bridge, and the back button
 * goes through a confirmation dialog. Both paths end the same way: they put an integer "code" into
 * the launching Activity's intent extras, set RESULT_OK and finish the Activity. Code 1 means the
 * page reported success and 1000 means the user chose to quit. The context must be an Activity,
 * because the constructor and every exit path cast it.
 */
package cn.brivalio.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.brivalio.common.util.BaseHelper;
import cn.brivalio.common.util.CommonUtil;
import cn.brivalio.common.app.BrivaLioApplication;

public class AliPayView {
	private View view;
	private Context ctx;
	private Intent intent;
	private Bundle bundle;
	private String url;
	
	public AliPayView(Context ctx,String url) {
		this.ctx = ctx;
		this.url = url;
		// The caller's own intent is reused to carry the result back, so any extras it arrived
		// with are returned along with "code"; an empty Bundle stands in when it had none.
		this.intent = ((Activity)this.ctx).getIntent();
		this.bundle = intent.getExtras();
		if (this.bundle == null) {
			this.bundle = new Bundle();
		}
		// The layout is built once here, and getView returns that same instance every time.
		this.view = createView();
	}
	
	public View getView() {
		return this.view;
	}
	


	private View  createView(){
		// The display width in pixels sizes the right half of the title bar and the title's left
		// padding below.
		int screenWidth = ((Activity)ctx).getWindowManager().getDefaultDisplay().getWidth();
		//初始化View
		Drawable navBg = CommonUtil.getConvertDrawable(BrivaLioApplication.getResourceMap().get("alipay_nav_bg"));
		Drawable returnBtn = CommonUtil.getConvertDrawable(BrivaLioApplication.getResourceMap().get("alipay_nav_return"));
		Drawable returnBtn2 = CommonUtil.getConvertDrawable(BrivaLioApplication.getResourceMap().get("alipay_nav_return2"));
		
		LinearLayout layout = new LinearLayout(ctx);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		LinearLayout titlebar = new LinearLayout(ctx);
		titlebar.setOrientation(LinearLayout.HORIZONTAL);
		titlebar.setGravity(Gravity.CENTER);
		titlebar.setBackgroundDrawable(navBg);
		// LayoutParams sizes are raw pixels, so the bar is 60 px tall whatever the screen density.
		titlebar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 60));
		
		LinearLayout left = new LinearLayout(ctx);
		left.setOrientation(LinearLayout.HORIZONTAL);
		left.setGravity(Gravity.CENTER);
		LinearLayout right = new LinearLayout(ctx);
		right.setOrientation(LinearLayout.HORIZONTAL);
		right.setGravity(Gravity.CENTER);
		
		final Button retBtn = new Button(ctx);
		retBtn.setText("返回");
		retBtn.setTextSize(12);
		retBtn.setTextColor(Color.WHITE);
		retBtn.setBackgroundDrawable(returnBtn);
		retBtn.setWidth(59);
		retBtn.setHeight(33);
		retBtn.setPadding(10, 0, 0, 0);
		// Swaps in the pressed background on ACTION_DOWN and restores it on UP or CANCEL;
		// returning false lets the click listener still receive the tap.
		retBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					retBtn.setBackgroundDrawable(returnBtn2);
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					retBtn.setBackgroundDrawable(returnBtn);
				}
				return false;
			}
		});
		retBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back button never closes the page directly; leaving always goes through the
				// confirmation dialog.
				showDialog();
			}
		});
		
		left.setLayoutParams(new ViewGroup.LayoutParams(100,60));
		left.setGravity(Gravity.CENTER);
		left.addView(retBtn);
		
		TextView title = new TextView(ctx);
		title.setText("支付宝支付中心");
		title.setTextSize(16);
		title.setTextColor(Color.WHITE);
		right.addView(title);
		// The right block takes what is left of the width after the 100 px left block, for example
		// 980 px on a 1080 px screen.
		right.setLayoutParams(new ViewGroup.LayoutParams(screenWidth-100,60));
		// The left padding roughly centres the title; on a 1080 px screen it is 540 - 380 = 160
		// px, and the top padding is half the TextView's default.
		title.setPadding(screenWidth/2-380, title.getPaddingTop()/2, title.getPaddingRight(), title.getPaddingBottom());
		
		titlebar.addView(left);
		titlebar.addView(right);
		layout.addView(titlebar);
		
		final WebView webview = new WebView(ctx);
		LinearLayout viewLayout = new LinearLayout(ctx);
		viewLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		WebSettings mWebSettings = webview.getSettings();  
        mWebSettings.setJavaScriptEnabled(true);  
        // 页面通过 demo.startMap 通知支付结果
        webview.addJavascriptInterface(new Object(){
        	@SuppressWarnings("unused")
			public void startMap(String val) {
                // Only the exact string "1" counts as success and finishes the Activity with code
                // 1; null or any other value opens the quit confirmation instead.
                if(val != null && "1".equals(val)) {
                	bundle.putInt("code", 1);
                	intent.putExtras(bundle);
				    ((Activity) ctx).setResult(Activity.RESULT_OK, intent);
				    ((Activity) ctx).finish();
                } else {
                	showDialog();
                }
            };
        },"demo");
        webview.loadUrl(url); 
        webview.setWebViewClient(new WebViewClient(){
        	// Returning true after loading the link in this same WebView keeps every navigation
        	// inside the page instead of handing it to another app.
        	public boolean shouldOverrideUrlLoading(WebView view, String url) {
        		  view.loadUrl(url);
        		  return true;
        	}
        } );
        
		viewLayout.addView(webview);
		layout.addView(viewLayout);
		
		return layout;
	}
	
	/**
	 * Hides the shared loading indicator on every progress callback, not only when the page
	 * reaches 100.
	 */
	class MyWebChromeClient extends WebChromeClient {
		@Override
        public void onProgressChanged(WebView view, int newProgress) {      
            super.onProgressChanged(view, newProgress);
            BaseHelper.hideLoading();
         }
	}
	
	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
    	builder.setTitle("您确定退出吗？这样您将无法完成本次交易")
    	.setPositiveButton("确定",new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    			dialog.dismiss();
    			// Code 1000 marks a user-confirmed quit, which lets the caller tell it apart from
    			// code 1 for success.
    			bundle.putInt("code", 1000);
				intent.putExtras(bundle);
			    ((Activity) ctx).setResult(Activity.RESULT_OK, intent);
			    ((Activity) ctx).finish();
    		}
    	}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alertDialog = builder.create();
		// The dialog cannot be dismissed by touching outside it or pressing Back, and the Search
		// key is consumed, so only the two buttons close it.
		alertDialog.setCancelable(false);
		alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				}
				return false;
			}
		});
		alertDialog.show();
	}
}
