/*
 * Shows a WAP payment page for the Alipay or Tenpay mobile channel, with a title bar and a back
 * button above a WebView. A Handler created while the view is built is the single place that
 * drives the spinner dialog and the exit. Message 0 shows the spinner, 1 hides it, and 2 dismisses
 * it and finishes the Activity with code 1000. The constructor calls createView before loadurl,
 * because loadurl relies on the handler, the spinner and the WebView that createView assigns.
 * Loading runs as a background thread that sends message 0 and then posts the WebView load back to
 * the handler's thread, and the chrome client hides the spinner two seconds after progress reaches
 * 100.
 */
package cn.brivalio.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import cn.brivalio.common.util.CommonUtil;
import cn.brivalio.common.app.BrivaLioApplication;

import com.dorrevik.smartng.common.type.PayChannelType;

/**
 * <p>
 * WAP支付选取方式画面
 * </p>
 */
public class WapPayView extends View {
	/** 上下文 */
	private Context ctx;
	/** 消息交换处理器 */
	private Handler handler;
	/** 进程对话框 */
	private ProgressDialog pd;
	/** URL */
    private String url;
    
    /**
     * The layout returned by getView; callers add this rather than the WapPayView instance itself.
     */
    private View view;
    
    private Intent intent;
    /** 消息对象 */
    private Bundle bundle;
    
    /**
     * Assigned in createView and loaded by the constructor's loadurl call, so it is non-null from
     * then on.
     */
    private WebView webview;
    
    private PayChannelType payChannel;
    
    /**
     * <p>
     * 构造函数。
     * </p>
     * @param ctx 上下文
     * @param url url
     * @param payChannel 支付渠道
     */
    public WapPayView(Context ctx,String url, PayChannelType payChannel){
    	super(ctx);
    	this.ctx = ctx;
    	this.url = url;
    	this.payChannel = payChannel;
    	// The context must be an Activity; its launching intent, with an empty Bundle if it had no
    	// extras, carries the result back.
    	intent = ((Activity)this.ctx).getIntent();
		bundle = intent.getExtras();
		if (bundle == null) {
			bundle = new Bundle();
		}
    	view = createView();
    	loadurl(webview,url);
    }
    
    /**
	 * <p>
	 * 获取View。
	 * </p>
	 */
	public View getView() {
		return this.view;
	}
	
	/**
	 * 创建View
	 */
	private View  createView(){
		
		// The no-argument Handler binds to the Looper of the thread running the constructor, so pd
		// and the Activity are only touched on that thread.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					case 0:
						pd.show();
						break;
					case 1:
						pd.hide();
						break;
					case 2:
						// The exit path reached from the confirmation dialog: the spinner is
						// removed before the Activity finishes with code 1000 in its intent
						// extras.
						pd.dismiss();
						bundle.putInt("code", 1000);
						intent.putExtras(bundle);
					    ((Activity) ctx).setResult(Activity.RESULT_OK, intent);
					    ((Activity) ctx).finish();
						break;
					default:
						break;
					}
				}
				super.handleMessage(msg);
			}
		};
		
		final int screenWidth = ((Activity)ctx).getWindowManager().getDefaultDisplay().getWidth();
		//初始化View
		Drawable navBg = CommonUtil.getConvertDrawable(BrivaLioApplication.getResourceMap().get("alipay_nav_bg"));
		final Drawable returnBtn = CommonUtil.getConvertDrawable(BrivaLioApplication.getResourceMap().get("alipay_nav_return"));
		final Drawable returnBtn2 = CommonUtil.getConvertDrawable(BrivaLioApplication.getResourceMap().get("alipay_nav_return2"));
		
		
		LinearLayout layout = new LinearLayout(ctx);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		LinearLayout titlebar = new LinearLayout(ctx);
		titlebar.setOrientation(LinearLayout.HORIZONTAL);
		titlebar.setGravity(Gravity.CENTER);
		titlebar.setBackgroundDrawable(navBg);
		titlebar.setPadding(10, 0, 0, 0);
		titlebar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
		
		LinearLayout left = new LinearLayout(ctx);
		left.setOrientation(LinearLayout.HORIZONTAL);
		left.setGravity(Gravity.CENTER);
		LinearLayout right = new LinearLayout(ctx);
		right.setOrientation(LinearLayout.HORIZONTAL);
		// LEFT combined with CENTER keeps the title vertically centred but starts it at the left
		// edge, so the padding below decides its horizontal place.
		right.setGravity(Gravity.CENTER | Gravity.LEFT);
		
		final Button retBtn = new Button(ctx);
		retBtn.setText("返回");
		retBtn.setTextSize(13);
		retBtn.setTextColor(Color.WHITE);
		retBtn.setBackgroundDrawable(returnBtn);
		retBtn.setWidth(63);
		retBtn.setHeight(36);
		retBtn.setPadding(10, 0, 0, 0);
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
				showDialog();
			}
		});
		
		left.setLayoutParams(new ViewGroup.LayoutParams(100,50));
		left.setGravity(Gravity.CENTER);
		left.addView(retBtn);
		
		TextView title = new TextView(ctx);
		
		// The title text depends on the channel; any channel other than these two leaves the title
		// empty.
		if(payChannel == PayChannelType.ALIPAY_MOBILE) {
			title.setText("支付宝支付中心");
		} else if(payChannel == PayChannelType.TENPAY_MOBILE) {
			title.setText("财付通支付中心");
		}
		title.setTextSize(16);
		title.setTextColor(Color.WHITE);
		right.addView(title);
		right.setLayoutParams(new ViewGroup.LayoutParams(screenWidth-100,50));
		// On a 720 px wide screen the left padding is 360 - 180 = 180 px, and the top padding is
		// half the TextView's default.
		title.setPadding(screenWidth/2-180, title.getPaddingTop()/2, title.getPaddingRight(), title.getPaddingBottom());
		
		titlebar.addView(left);
		titlebar.addView(right);
		layout.addView(titlebar);
		

		this.webview = new WebView(ctx);
		this.webview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		LinearLayout viewLayout = new LinearLayout(ctx);
		viewLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		this.webview.requestFocus();
	    WebSettings settings = this.webview.getSettings();
	    // A scale of 100 shows the page at 100 percent on first load, and the user can still zoom
	    // because zoom support is turned on.
	    this.webview.setInitialScale(100);
	    settings.setSupportZoom(true);
	    settings.setJavaScriptEnabled(true);
	    this.webview.setWebViewClient(new WebViewClient(){
	    	public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    		  view.loadUrl(url);
	    		  return true;
	    	}
	    } );
	    this.webview.setWebChromeClient(new WebChromeClient(){
	    	public void onProgressChanged(WebView view, int progress) {
	    	    // Progress can reach 100 more than once, once per page or redirect, so this may
	    	    // queue several hide messages; the 2000 ms delay keeps the spinner up briefly
	    	    // after load.
	    	    if (progress == 100) {
	    	    	Message msg = new Message();
					msg.what = 1;
					handler.sendMessageDelayed(msg, 2000);
	    	    }
	    	    super.onProgressChanged(view, progress);
	    	}
	    });
	    // The spinner must exist before loadurl sends message 0, which is why it is created here
	    // in createView and not lazily.
	    pd = new ProgressDialog(ctx);
	    pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    pd.setMessage("支付请求中，请稍候...");
		
		viewLayout.addView(webview);
		layout.addView(viewLayout);
		
		return layout;
	}
	
	/**
	 * 退出确认
	 */
	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
    	builder.setTitle("您确定退出吗？")
    	.setPositiveButton("确定",new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    			dialog.dismiss();
    			// Exiting goes through message 2 on the handler after 200 ms, so the dialog is
    			// gone before the spinner is dismissed and the Activity finishes.
    			Message msg = new Message();
				msg.what = 2;
				handler.sendMessageDelayed(msg, 200);
    		}
    	}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.setCancelable(false);
		alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				}
				return false;
			}
		});
		alertDialog.show();
	}
	
	/**
	 * <p>
	 * 加载URL。
	 * </p>
	 * 
	 * @param view 加载页面的WebView
	 * @param url URL
	 */
	public void loadurl(final WebView view, final String url) {
		// The thread only queues work: message 0 shows the spinner first, then the load is posted
		// to the same handler, so both run in order on the handler's thread.
		new Thread(){
			public void run() {
				handler.sendEmptyMessage(0);
				// WebView只能在界面线程中调用
				handler.post(new Runnable() {
					public void run() {
						view.loadUrl(url);
					}
				});
			}
		}.start();
	}
}
