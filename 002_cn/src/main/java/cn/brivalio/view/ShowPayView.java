/*
 * Builds a payment dialog in code for a host Activity: a centered, slightly see-through panel with
 * a close button, a grid of amount buttons two per row, an optional amount entry field and a
 * submit button. The constructor runs initResource, then createBody, which calls setView. That
 * order matters because setView fills btnArr, which createBody sizes from the count that
 * initResource reads. Picking an amount writes its value into the entry field, submit passes that
 * field to the host's doPayMent(String) by reflection, and close returns code 1000 and finishes
 * the Activity.
 */
package cn.brivalio.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.brivalio.common.app.BrivaLioApplication;
import cn.brivalio.common.model.Devices;
import cn.brivalio.common.util.BaseHelper;
import cn.brivalio.common.util.CommonUtil;
import cn.brivalio.common.util.Logger;
import cn.brivalio.common.view.BaseViewGroup;
import cn.brivalio.common.widget.YunEditText;
import cn.brivalio.common.widget.YunTextView;

import java.lang.reflect.Method;

/**
 * Draws into the inherited layout and uses the inherited bundle and intent. The close listener
 * casts ctx to Activity, so the view must be created with an Activity context.
 */
public class ShowPayView extends BaseViewGroup {
	private Drawable chongzhi_btn;
	private Drawable qd_btn;  // 确定充值按钮图片
	private Button submitBtn;  // 确定充值按钮
	/**
	 * The amount button picked last; setView starts it at the first button and the selection
	 * listener replaces it.
	 */
	private Button currentBtn;
	private Context ctx;
	private String string_amount_btn;
	int count1 = 0, count2 = 0;
	private EditText cardNOTxt;
	/**
	 * Holds amount_btn buttons in resource order, filled by setView; the selection listener walks
	 * it to recolor every button.
	 */
	private Button[] btnArr;
	private int amount_btn; // 充值按钮个数
	/**
	 * When false, setView hides the amount label and entry field.
	 */
	private boolean isEdittextShow;
	private LinearLayout topLayout;
	private TextView tx_name, tx_trade;

	/**
	 * initResource must run before createBody, since createBody sizes btnArr from amount_btn.
	 */
	public ShowPayView(Context context) {
		super(context);
		this.ctx = context;
		initResource();
		createBody();
	}

	@Override
	protected void initResource() {
		chongzhi_btn = CommonUtil.getConvertDrawable(BrivaLioApplication
				.getResourceMap().get("chongzhi_btn"));
		// 获取充值方式个数
		string_amount_btn = ctx.getString(CommonUtil.getResourceId(ctx,
				"string", "amount_btn"));
		// Integer.parseInt throws NumberFormatException if the "amount_btn" string is not a plain
		// integer. The value must be at least 1, because setView reads btnArr[0].
		amount_btn = Integer.parseInt(string_amount_btn);
		// Boolean.valueOf gives true only for "true" in any letter case; any other text, "yes"
		// included, hides the entry field.
		isEdittextShow =Boolean.valueOf(ctx.getString(CommonUtil.getResourceId(
				ctx, "string", "iseditshow")));
		qd_btn = CommonUtil.getConvertDrawable(BrivaLioApplication
				.getResourceMap().get("submit_pay_btn"));
		// 确定充值参数
		LinearLayout.LayoutParams btnLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		btnLp.bottomMargin = BaseHelper.getRawSizeDip(8);

	}

	@Override
	protected void createBody() {
		// The array is only allocated here; setView fills each slot.
		btnArr = new Button[amount_btn];
		// 充值Layout
		Drawable chongzhi_bg = CommonUtil.getConvertDrawable(BrivaLioApplication
				.getResourceMap().get("chongzhi_bg"));
		final Drawable close = CommonUtil.getConvertDrawable(BrivaLioApplication
				.getResourceMap().get("close2"));
		final Drawable close2 = CommonUtil.getConvertDrawable(BrivaLioApplication
				.getResourceMap().get("close"));
		int screenWith = Devices.getInstance(ctx).getWidth();
		int bgWith = BaseHelper.getRawSizeDip(440);
		int bgHeight = BaseHelper.getRawSizeDip(280);
		// Left padding that centers the background horizontally, e.g. a width of 800 and a bgWith
		// of 660 give (800 - 660) / 2 = 70.
		int marginLeft = (screenWith - bgWith) / 2;
		int marginTop = BaseHelper.getRawSizeDip(12);
		layout.setPadding(marginLeft, marginTop, 0, 0);
		RelativeLayout bodyLayout = new RelativeLayout(ctx);
		bodyLayout.setGravity(Gravity.CENTER);
		// The body is 23 and 45 larger than the background image, which leaves free space around
		// it inside the RelativeLayout.
		RelativeLayout.LayoutParams bodyLayoutParams = new RelativeLayout.LayoutParams(
				bgWith + BaseHelper.getRawSizeDip(23), bgHeight
						+ BaseHelper.getRawSizeDip(45));
		bodyLayout.setLayoutParams(bodyLayoutParams);
		ImageView backimg = new ImageView(ctx);
		backimg.setBackgroundDrawable(chongzhi_bg);
		backimg.setLayoutParams(new LinearLayout.LayoutParams(bgWith, bgHeight));
		// An alpha from 0.9 to 0.9 with zero duration and fillAfter leaves the whole panel at 90%
		// opacity for good.
		AlphaAnimation alpha = new AlphaAnimation(0.9f, 0.9f);
        alpha.setDuration(0); // Make animation instant
        alpha.setFillAfter(true); // Tell it to persist after the animation ends
        // And then on your layout
        bodyLayout.startAnimation(alpha);
        
		bodyLayout.addView(backimg);
		// 关闭按钮
		RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
				BaseHelper.getRawSizeDip(50), BaseHelper.getRawSizeDip(50));
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// The negative top margin lifts the close button 20 above the panel's top edge.
		closeParams.topMargin = BaseHelper.getRawSizeDip(-20);
		closeParams.rightMargin = BaseHelper.getRawSizeDip(5);
		final ImageView closeImg = new ImageView(ctx);
		closeImg.setLayoutParams(closeParams);
		closeImg.setBackgroundDrawable(close);
		closeImg.setOnTouchListener(new View.OnTouchListener() {

			// Swaps in the pressed image on ACTION_DOWN and restores it on UP or CANCEL. Returning
			// false lets the event go on, so the click listener below still fires.
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					closeImg.setBackgroundDrawable(close2);
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					closeImg.setBackgroundDrawable(close);	
				}
				return false;
			}
		});
		closeImg.setOnClickListener(new ClickToFinishListener());
		bodyLayout.addView(closeImg);
		// 主要内容部分参数
	
		topLayout = new LinearLayout(ctx);
		topLayout.setPadding(BaseHelper.getRawSizeDip(60),
				BaseHelper.getRawSizeDip(20), 0, 0);
		topLayout.setOrientation(LinearLayout.VERTICAL);
		topLayout.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams topLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		topLayout.setLayoutParams(topLayoutParams);
		// Fills topLayout with the title, buttons and input rows before it is attached to
		// bodyLayout.
		setView();
		bodyLayout.addView(topLayout);
		layout.addView(bodyLayout);
	}

	/**
	 * 添加充值标题、金额按钮、输入区和确定按钮
	 * 
	 */
	public void setView() {
		LinearLayout titleLayout = new LinearLayout(ctx);
		titleLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		TextView title = new TextView(ctx);
		title.setPadding(0, 0, 0, 10);
		title.setText(ctx.getString(CommonUtil.getResourceId(ctx, "string",
				"pay_view_title")));
		title.setTextSize(16);
		titleLayout.addView(title);
		topLayout.addView(titleLayout);
		// 动态添加按钮
		LinearLayout.LayoutParams btnLp = new LinearLayout.LayoutParams(
				BaseHelper.getRawSizeDip(150), BaseHelper.getRawSizeDip(33));
		btnLp.leftMargin = 15;
		/*
		 * 装载容器
		 */
		LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		rowLayoutParams.setMargins(0, 3, 3, 3);
		LinearLayout tmpLayout = new LinearLayout(ctx);
		tmpLayout.setOrientation(LinearLayout.HORIZONTAL);
		tmpLayout.setGravity(Gravity.CENTER_HORIZONTAL);		
		tmpLayout.setLayoutParams(rowLayoutParams);
		// Starts a new row before each even index except 0, and adds the finished row first. With
		// 5 options the rows are [0,1], [2,3] and [4]; the last row is added after the loop.
		for (int i = 0; i < btnArr.length; i++) {
			if (i % 2 == 0&&i!=0) {
				topLayout.addView(tmpLayout);
				tmpLayout = new LinearLayout(ctx);
				tmpLayout.setOrientation(LinearLayout.HORIZONTAL);
				tmpLayout.setGravity(Gravity.CENTER_HORIZONTAL);
				tmpLayout.setLayoutParams(rowLayoutParams);
			}
			int resId = CommonUtil.getResourceId(ctx, "string",
					"amount_option_" + (i + 1));
			String amountOption = ctx.getString(resId);
			// Each amount_option_N string must be "label#value": arr[0] is the button text and
			// arr[1] the tag that selection copies into the field. A string without '#' throws
			// ArrayIndexOutOfBoundsException.
			String[] arr = amountOption.split("#");
			Button btn = new Button(ctx);
			btn.setTag(arr[1]);
			btn.setGravity(Gravity.CENTER);			
			btn.setPadding(0, 2, BaseHelper.getRawSizeDip(2), BaseHelper
					.getRawSizeDip(3));
			btn.setLayoutParams(btnLp);
			btn.setTextSize(12);
			btn.setText(arr[0]);
			btn.setTextColor(Color.parseColor("#FFFFFF"));
			btn.setBackgroundDrawable(chongzhi_btn);
			btn.setOnClickListener(new PayButtonSelectListener());
			tmpLayout.addView(btn);		
			btnArr[i] =btn;
		}		
		// The first option starts out as the current selection, but its text is not written into
		// the entry field.
		currentBtn = btnArr[0];
		btnArr[0].setTextColor(Color.WHITE); // 默认第一个元被选中
		topLayout.addView(tmpLayout);
		// An empty row whose only job is the row margins, which add vertical space before the
		// input row.
		LinearLayout spacerLayout = new LinearLayout(ctx);
		spacerLayout.setOrientation(LinearLayout.HORIZONTAL);
		spacerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		spacerLayout.setLayoutParams(rowLayoutParams);
		topLayout.addView(spacerLayout);
		
		/**
		 * 确定充值按钮参数
		 */
		int submitWidth = BaseHelper.getRawSizeDip(70);
		int submitHeight = BaseHelper.getRawSizeDip(35);	
		
		LinearLayout.LayoutParams inputLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		inputLayoutParams.setMargins(20, 0, 5, 0);
		
		LinearLayout inputLayout = new LinearLayout(ctx);
		inputLayout.setOrientation(LinearLayout.HORIZONTAL);
		inputLayout.setLayoutParams(inputLayoutParams);
		Drawable pay_input= CommonUtil.getConvertDrawable(BrivaLioApplication.getResourceMap().get("pay_input"));
		tx_name= new YunTextView(ctx);
		tx_name.setTextSize(13);
		tx_name.setId(138);
		tx_name.setTextColor(Color.parseColor("#E68E08"));
		tx_name.setText(ctx.getString(CommonUtil.getResourceId(ctx,
				"string", "paytext_1")));
		tx_name.setInputType(InputType.TYPE_CLASS_NUMBER);
		cardNOTxt = new YunEditText(ctx);
		cardNOTxt.setTextSize(11);
		String intText= ctx.getString(CommonUtil.getResourceId(ctx,
				"string", "amount_hint"));
		cardNOTxt.setHint(" "+intText);
		cardNOTxt.setPadding(BaseHelper.getRawSizeDip(5), BaseHelper
				.getRawSizeDip(1), 0, 0);
		cardNOTxt.setTextColor(Color.parseColor("#FFFFFF"));		
		cardNOTxt.setBackgroundDrawable(pay_input);	   
		cardNOTxt.setSingleLine();
		// Limits the typed amount to 30 characters.
		InputFilter[] filter={new InputFilter.LengthFilter(30)};	    
		cardNOTxt.setFilters(filter);
		
		LinearLayout.LayoutParams cardLp = new LinearLayout.LayoutParams(
				BaseHelper.getRawSizeDip(120),BaseHelper.getRawSizeDip(28));
		cardNOTxt.setLayoutParams(cardLp);
		cardNOTxt.setInputType(InputType.TYPE_CLASS_NUMBER);   
	     
		tx_trade = new YunTextView(ctx);
		tx_trade.setTextSize(11);
		tx_trade.setTextColor(Color.parseColor("#E68E08"));
		tx_trade.setText("1人民币=100M币" );
		tx_trade.setInputType(InputType.TYPE_CLASS_NUMBER);
		// GONE takes both views out of the layout, so tx_trade moves to the start of the row.
		// cardNOTxt still holds text, so picking an amount still fills it and submit still reads
		// it.
		if(!isEdittextShow){
			tx_name.setVisibility(View.GONE);
			cardNOTxt.setVisibility(View.GONE);
		}	
		inputLayout.addView(tx_name);
		inputLayout.addView(cardNOTxt);
		inputLayout.addView(tx_trade);

		LinearLayout.LayoutParams submitLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The negative left margin shifts the submit row 30 to the left of topLayout's padding.
		submitLayoutParams.setMargins(-30, 5, 0, 0);
		LinearLayout submitLayout = new LinearLayout(ctx);
		submitLayout.setOrientation(LinearLayout.HORIZONTAL);
		submitLayout.setGravity(Gravity.CENTER);
		submitLayout.setLayoutParams(submitLayoutParams);
		
		LinearLayout.LayoutParams submitBtnLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		submitBtnLp.leftMargin = BaseHelper.getRawSizeDip(40);
		submitBtn = new Button(ctx);
		submitBtn.setWidth(submitWidth);
		submitBtn.setHeight(submitHeight);
		submitBtn.setLayoutParams(submitBtnLp);
		submitBtn.setBackgroundDrawable(qd_btn);
		submitBtn.setGravity(Gravity.CENTER);
		submitBtn.setBackgroundDrawable(qd_btn);
		submitBtn.setOnClickListener(new SubmitPayButtonListener());
		submitLayout.addView(submitBtn);
		topLayout.addView(inputLayout);
		topLayout.addView(submitLayout);
	}

	/**
	 * 充值金额选择按钮监听
	 */
	class PayButtonSelectListener implements View.OnClickListener {
		public void onClick(View v) {
			// Buttons are matched by tag text, not identity. The clicked button turns orange and
			// any button with a different tag turns white. Another button with the same tag keeps
			// whatever color it had.
			for (Button btn : btnArr) {
				if (v.getTag().toString().equals(btn.getTag().toString())) {
					((Button) v).setTextColor(Color.parseColor("#E68E08"));
					currentBtn = (Button) v;
					// The leading space is removed again by trim() when submit reads the field.
					cardNOTxt.setText(" "+currentBtn.getTag().toString());
					Logger.debug("currentBtn.getTag().toString()---------"+currentBtn.getTag().toString());
				} else {
					btn.setTextColor(Color.parseColor("#FFFFFF"));
				}
			}

		}
	}

	/**
	 * 充值关闭按钮监听
	 */
	class ClickToFinishListener implements View.OnClickListener {
		public void onClick(View v) {
			// bundle and intent come from BaseViewGroup; the host reads "code" = 1000 from the
			// RESULT_OK result.
			bundle.putInt("code", 1000);
			  intent.putExtras(bundle);
			// 设置结果，并进行传送
			((Activity)ctx).setResult(Activity.RESULT_OK,intent);
			((Activity)ctx).finish();
		}
	}

	/**
	 * 确定提交支付监听
	 */
	 class SubmitPayButtonListener implements View.OnClickListener {
		    public void onClick(View v) {		    	
		    	submitBtn.setBackgroundDrawable(qd_btn);
		    		// trim() drops the space that selection adds; an empty field is sent as "0",
		    		// so submit always passes a non-empty string.
		    		String amount =cardNOTxt.getText().toString().trim();
		    		if(TextUtils.isEmpty(amount))
		    		{
		    			amount="0"; 
	    			}
	    			try {
	    				// 通过反射调用宿主Activity的doPayMent方法
	    				Class[] args = {String.class};
	    				// getDeclaredMethod finds only a doPayMent(String) declared on ctx's own
	    				// runtime class, not one it inherits. setAccessible is never called, so
	    				// the method must be reachable from this class. Any failure, including a
	    				// missing method or an exception thrown inside doPayMent, is printed and
	    				// swallowed, and the dialog stays open.
	    				final Method method = ctx.getClass().getDeclaredMethod("doPayMent", args);
	    				method.invoke(ctx,amount);
	    			} catch (Exception e) {
	    				e.printStackTrace();
	    			}			    				    			
			}
	}
}
