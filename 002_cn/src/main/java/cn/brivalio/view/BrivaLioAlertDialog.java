/*
 * Shows a modal dialog with a title text and one confirm button on a drawable background, using
 * the platform Theme_Dialog style. onCreate builds the content through getLayout, then sizes the
 * window to 220 by 140 dip at 0.8 alpha over a transparent background. The title and listener are
 * read only when that content is built, so they must be set before the dialog is first shown. With
 * no listener, the button just dismisses the dialog.
 */
package cn.brivalio.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.brivalio.common.widget.YunTextView;
import cn.brivalio.common.util.BaseHelper;
import cn.brivalio.common.util.CommonUtil;
import cn.brivalio.common.app.BrivaLioApplication;

/**
 * The modal alert dialog
 * @see Dialog
 */
public class BrivaLioAlertDialog extends Dialog{
	
	private Context ctx;
	
	private String title;
	
	/**
	 * Optional; when null, the confirm button dismisses the dialog instead.
	 */
	private View.OnClickListener listener;
	
	public BrivaLioAlertDialog(Context context) {
		super(context, android.R.style.Theme_Dialog);
		ctx = context;
	}
	
	public BrivaLioAlertDialog(Context context,View.OnClickListener listener) {
		super(context, android.R.style.Theme_Dialog);
		ctx = context;
		this.listener = listener;
	}
	
	/**
	 * This overloads Dialog's setTitle(CharSequence) rather than overriding it. A String title is
	 * only kept for the text view and is not shown in the window's title bar.
	 */
	public void setTitle(String title){
		this.title = title;
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayout());
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = BaseHelper.getRawSizeDip(220); // width of dialog
		lp.height = BaseHelper.getRawSizeDip(140);// height of dialog
		lp.alpha = 0.8f; // set transparency
		// A transparent window background lets the tj_bg drawable from getLayout show without the
		// theme's own frame.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); 
	}
	
	/**
	 * get the linearlayout
	 * @return The layout that is used to display modal dialogs
	 */
	public LinearLayout getLayout(){
		// Both drawables are looked up by key in the application's resource map each time the
		// layout is built.
		Drawable tj_bg = CommonUtil.getConvertDrawable(BrivaLioApplication.getResourceMap().get("tj_bg"));
		Drawable jiao_btn = CommonUtil.getConvertDrawable(BrivaLioApplication.getResourceMap().get("ti-jiao_btn"));
		LinearLayout layout = new LinearLayout(ctx);
		layout.setBackgroundDrawable(tj_bg);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		// The content asks for 180 by 130 dip, a little smaller than the 220 by 140 dip window set
		// in onCreate.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(BaseHelper.getRawSizeDip(180), BaseHelper.getRawSizeDip(130));
		layout.setLayoutParams(layoutParams);
		
		TextView ts = new YunTextView(ctx);
		ts.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		ts.setPadding(0, BaseHelper.getRawSizeDip(10), 0, BaseHelper.getRawSizeDip(15));
		ts.setTextColor(Color.WHITE);
		// title stays null unless setTitle ran before onCreate; a null text shows as empty.
		ts.setText(title);
		layout.addView(ts);
		
		Button qdBtn = new Button(ctx);
		qdBtn.setText("确定");
		qdBtn.setWidth(BaseHelper.getRawSizeDip(46));
		qdBtn.setHeight(BaseHelper.getRawSizeDip(27));
		qdBtn.setTextSize(11);
		qdBtn.setPadding(0, 0, 0, BaseHelper.getRawSizeDip(3));
		RelativeLayout.LayoutParams qlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		qlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		qlp.topMargin = BaseHelper.getRawSizeDip(10);
		qlp.bottomMargin = BaseHelper.getRawSizeDip(10);
		qdBtn.setLayoutParams(qlp);
		qdBtn.setTextColor(Color.WHITE);
		qdBtn.setBackgroundDrawable(jiao_btn);
		layout.addView(qdBtn);
		// A listener from the caller replaces dismissal entirely, so it must close the dialog
		// itself if the dialog should close.
		if (listener == null) {
			qdBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					BrivaLioAlertDialog.this.dismiss();
				}
			});
		}else{
			qdBtn.setOnClickListener(listener);
		}
		
		return layout;
	}

}
