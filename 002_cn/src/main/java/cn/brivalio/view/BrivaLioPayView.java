/*
 * Builds a recharge screen inside the host Activity: a left column of six channel buttons, a right
 * panel rebuilt for whichever channel is clicked, and a close button. Clicking a channel sets
 * payChannel and builds one of two forms. Five channels get a prepaid-card form whose amount check
 * boxes feed checkAmount. The Alipay button gets an amount form that creates an order and hands it
 * to MobileSecurePayer. Card submissions call payWithCard in a Loading.LoadTast background task,
 * while order payments report back through mHandler. Every outcome reaches the caller by writing a
 * "code" entry into bundle, copying it into the launching Intent, and calling setResult before
 * finish.
 */
package cn.brivalio.view;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.brivalio.R;
import cn.brivalio.alipay.MobileSecurePayHelper;
import cn.brivalio.alipay.MobileSecurePayer;
import cn.brivalio.alipay.ResultChecker;
import cn.brivalio.common.model.Devices;
import cn.brivalio.common.widget.YunEditText;
import cn.brivalio.common.widget.YunTextView;
import cn.brivalio.common.util.BaseHelper;
import cn.brivalio.common.util.ClientUtil;
import cn.brivalio.common.util.CommonUtil;
import cn.brivalio.util.Loading;
import cn.brivalio.common.app.BrivaLioApplication;

import cn.brivalio.common.model.ResponseTO;
import com.dorrevik.smartng.common.type.PayChannelType;

/** 
 * 描述：        云游充值页面
 *
 */ 

public class BrivaLioPayView extends BaseViewGroup {
    
    /** 应用 spid，提交充值卡或创建订单时从配置中重新读取 **/
    private static String spid = "986";
    /**
     * Log tag used when mHandler logs the raw result string it receives.
     */
    private static final String TAG = "YunTag";
    /** 充值渠道 **/
    private PayChannelType payChannel;
    /** 充值金额  **/
    private int checkAmount = 0;
    /** 移动充值按钮 **/
    private Button szxBtn;
    /** 联通充值按钮 **/
    private Button ltBtn;
    /** 电信充值按钮 **/
    private Button dxBtn;
    /** 支付宝充值按钮 **/
    private Button zfbBtn;
    /**　网易充值按钮 **/
    private Button wyBtn;
    /** 骏网充值按钮 **/
    private Button jwBtn;

    /** 提交按钮按钮 **/
    private Button submitBtn;
    /** 金额区按钮 **/
    private ImageView amount_10;
    /**
     * Five amount images, recreated by createAmountImage on every card-form build; each tag holds
     * its amount in yuan, and CheckBoxClick reads that tag back into checkAmount.
     */
    private ImageView amount_20;
    private ImageView amount_30;
    private ImageView amount_50;
    private ImageView amount_100;
    /** 显示比例 **/
    private double Scale ; 
    /**充值卡卡号**/
   
    private EditText cardNOTxt;
    /**充值卡密码**/
    
    private EditText passwordTxt;
   
	/**
	 * Unchecked and checked images swapped by getAmountLayout and CheckBoxClick to show the single
	 * selected amount; jiao_btn is the submit button background in both forms.
	 */
	private Drawable checkbox;
	private Drawable checkebox_checked; 
	private Drawable jiao_btn; 
	/**
	 * Right-hand panel built in createBody and then emptied and refilled on every channel click.
	 */
	private LinearLayout rightLayout;
  
	/**
	 * Exchange-rate text shown under the submit button in both forms; initUi may replace it from
	 * the config.
	 */
	private String description = "1人民币=10个游戏元宝";
	
    public BrivaLioPayView(Context context) {
        super(context);
         
        // The field initializers have already run, so bundle holds the launching Intent's extras
        // or null when there were none; every result path writes into it, so an empty Bundle is
        // made here.
        if(bundle == null){
        	bundle = new Bundle();
        	}
        // initUi must come first, because createBody adds the buttons it creates to the left
        // column.
        initUi();
        createBody();
    }

    /**
     * 初始化UI按钮
     */
    private void initUi(){
    	 // A non-empty description element from the config replaces the default text with a
    	 // "1人民币=" prefix; e.g. a value of "10个游戏元宝" gives the same text as the default.
    	 String desc = ClientUtil.getElementValue("description");
    	 if(desc != null && desc.length() >0){
    		 description = "1人民币="+desc;
    	 }
    	 // One chongzhi_btn drawable object is set as the background of all six channel buttons.
    	 Drawable chongzhi_btn = CommonUtil.getConvertDrawable(BrivaLioApplication.getResourceMap().get("chongzhi_btn"));
    	 jiao_btn = CommonUtil.getConvertDrawable(BrivaLioApplication.getResourceMap().get("ti-jiao_btn"));
    	 checkbox = CommonUtil.getConvertDrawable(BrivaLioApplication.getResourceMap().get("checkbox"));
    	 checkebox_checked = CommonUtil.getConvertDrawable(BrivaLioApplication.getResourceMap().get("checkebox_checked"));
 
         // All six buttons share this single LayoutParams object, with a bottom margin of 5
         // between them.
         LinearLayout.LayoutParams btnLp = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
         btnLp.bottomMargin = 5;
 		int btnWidth = 115;
 		int btnHeight = 38;
     	szxBtn = new Button(ctx);
     	szxBtn.setWidth(btnWidth);
    	szxBtn.setHeight(btnHeight);
    	szxBtn.setText("移动充值卡");
    	szxBtn.setPadding(0, 0, 0, 3);
    	// The channel IDs are 100, 101, 102, 103, 105 and 106, and 104 is used by the submit
    	// button. getAmountLayout picks amounts by these exact numbers, so changing an ID here
    	// changes which amounts appear.
    	szxBtn.setId(100);
    	 szxBtn.setLayoutParams(btnLp);	
    	szxBtn.setTextColor(Color.parseColor("#ffffff"));
    	szxBtn.setBackgroundDrawable(chongzhi_btn);
    	// Each button gets its own ShowPayOnClickListener, which tells the buttons apart only by
    	// getId().
    	szxBtn.setOnClickListener(new ShowPayOnClickListener());
    	
    	ltBtn = new Button(ctx);
    	ltBtn.setWidth(btnWidth);
    	ltBtn.setHeight(btnHeight);
    	ltBtn.setText("联通充值卡");
    	
    	ltBtn.setPadding(0, 0, 0, 3);
    	ltBtn.setId(101);
    	ltBtn.setLayoutParams(btnLp);	
    	ltBtn.setTextColor(Color.parseColor("#ffffff"));
    	ltBtn.setBackgroundDrawable(chongzhi_btn);
    	ltBtn.setOnClickListener(new ShowPayOnClickListener());
    	
    	dxBtn = new Button(ctx);
    	dxBtn.setPadding(0, 0, 0, 3);
    	dxBtn.setWidth(btnWidth);
    	dxBtn.setHeight(btnHeight);
    	dxBtn.setText("电信充值卡");
    	dxBtn.setId(102);
    	dxBtn.setLayoutParams(btnLp);	
    	dxBtn.setTextColor(Color.parseColor("#ffffff"));
    	dxBtn.setBackgroundDrawable(chongzhi_btn);
    	dxBtn.setOnClickListener(new ShowPayOnClickListener());
    	
    	zfbBtn = new Button(ctx);
    	zfbBtn.setPadding(0, 0, 0, 3);
    	zfbBtn.setWidth(btnWidth);
    	zfbBtn.setHeight(btnHeight);
    	zfbBtn.setId(103);
    	zfbBtn.setLayoutParams(btnLp);	
    	zfbBtn.setText("支付宝充值");
    	zfbBtn.setTextColor(Color.parseColor("#ffffff"));
    	zfbBtn.setBackgroundDrawable(chongzhi_btn);
    	zfbBtn.setOnClickListener(new ShowPayOnClickListener());
    	
    	jwBtn = new Button(ctx);
    	jwBtn.setPadding(0, 0, 0, 3);
    	jwBtn.setWidth(btnWidth);
    	jwBtn.setHeight(btnHeight);
    	jwBtn.setText("骏网充值卡");
    	jwBtn.setId(105);
    	jwBtn.setLayoutParams(btnLp);	
    	jwBtn.setTextColor(Color.parseColor("#ffffff"));
    	jwBtn.setBackgroundDrawable(chongzhi_btn);
    	jwBtn.setOnClickListener(new ShowPayOnClickListener());
    	
    	wyBtn = new Button(ctx);
    	wyBtn.setPadding(0, 0, 0, 3);
    	wyBtn.setWidth(btnWidth);
    	wyBtn.setHeight(btnHeight);
    	wyBtn.setId(106);
    	wyBtn.setLayoutParams(btnLp);	
    	wyBtn.setText("网易充值卡");
    	wyBtn.setTextColor(Color.parseColor("#ffffff"));
    	wyBtn.setBackgroundDrawable(chongzhi_btn);
    	wyBtn.setOnClickListener(new ShowPayOnClickListener());
    }
    
    
    /**
     * Makes five new ImageViews whose tags are their amounts in yuan. It runs on every card-form
     * build, so images from an earlier build, which may still have a parent, are never reused.
     */
    private void createAmountImage(){
     	 amount_10 = new ImageView(ctx);
     	 amount_10.setTag(10);
    	 amount_20 = new ImageView(ctx);
    	 amount_20.setTag(20);
    	 amount_30 = new ImageView(ctx);
    	 amount_30.setTag(30);
    	 amount_50 = new ImageView(ctx);
    	 amount_50.setTag(50);
    	 amount_100 = new ImageView(ctx);
    	 amount_100.setTag(100);
     }

    /**
     * Lays out the fixed part of the page into layout: background, close button, channel column
     * and the hint panel. It only adds the buttons made by initUi, so initUi has to run before it.
     */
    @Override
    protected void createBody() {
    	Drawable chongzhi_bg = CommonUtil.getConvertDrawable(BrivaLioApplication.getResourceMap().get("chongzhi_bg"));
      	 final  Drawable close = CommonUtil.getConvertDrawable(BrivaLioApplication.getResourceMap().get("close2"));
      	final  Drawable close2 = CommonUtil.getConvertDrawable(BrivaLioApplication.getResourceMap().get("close"));
        	
        // Centers the 470x310 background. On an 800x480 screen, marginLeft = (800-470)/2 = 165 and
        // marginTop = (480-310)/2-10 = 75. A screen narrower than 470 or shorter than 310 gives a
        // negative padding.
        int screenWith = Devices.getInstance(ctx).getWidth();
        int screenHeight = Devices.getInstance(ctx).getHeight();
        int bgWith = 470;
        int bgHeight = 310;
        
        int marginLeft = (screenWith-bgWith)/2;
        int marginTop = (screenHeight-bgHeight)/2-10;
        layout.setPadding(marginLeft, marginTop, 0, 0);
        
        RelativeLayout bodyLayout = new RelativeLayout(ctx);
        bodyLayout.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams bodyLayoutParams = new RelativeLayout.LayoutParams(500,355);
        bodyLayout.setLayoutParams(bodyLayoutParams);
        //设置背景
        ImageView backimg = new ImageView(ctx);
        backimg.setBackgroundDrawable(chongzhi_bg);
        backimg.setLayoutParams(new LinearLayout.LayoutParams(470,310));
        
        // A zero-length animation from 0.9 to 0.9 with fillAfter keeps the whole body panel drawn
        // at 90% opacity.
        AlphaAnimation alpha = new AlphaAnimation(0.9f,0.9f);
        alpha.setDuration(0);
    	alpha.setFillAfter(true);
    	bodyLayout.startAnimation(alpha);
    	bodyLayout.addView(backimg);
    	
    	RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(45,45);
		lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp2.topMargin = -14;
		lp2.rightMargin = 14;
		final ImageView closeImg = new ImageView(ctx);
		closeImg.setLayoutParams(lp2);
		closeImg.setBackgroundDrawable(close);
		// Shows the close2 image while the finger is down and switches back to close on release or
		// cancel. Returning false leaves the event unconsumed, so the click listener below still
		// fires.
		closeImg.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					closeImg.setBackgroundDrawable(close2);
				}else if(event.getAction()==MotionEvent.ACTION_UP||event.getAction()==MotionEvent.ACTION_CANCEL){
					closeImg.setBackgroundDrawable(close);
				}
				return false;
			}
		});
		
		closeImg.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// 1000：用户取消
				bundle.putInt("code", 1000);
				// putExtras copies the bundle entries into the Intent. RESULT_OK is sent even
				// here, so callers must read the code extra to tell 1000 apart from the code 1
				// written on success.
				intent.putExtras(bundle);
				((Activity)ctx).setResult(Activity.RESULT_OK, intent);
				((Activity) ctx).finish();
				
			}
		});
        bodyLayout.addView(closeImg);
        
        //左边按钮
         LinearLayout leftLayout = new LinearLayout(ctx);
         // ID 110 lets rightLayout's RIGHT_OF rule place the panel beside this column.
         leftLayout.setId(110);
         leftLayout.setPadding(23, 24, 0, 0);
         leftLayout.setOrientation(LinearLayout.VERTICAL);
         leftLayout.setGravity(Gravity.CENTER_VERTICAL);
         LinearLayout.LayoutParams leftLp = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
         leftLayout.setLayoutParams(leftLp);
         leftLayout.addView(szxBtn);
         leftLayout.addView(ltBtn);
         leftLayout.addView(dxBtn);
         leftLayout.addView(zfbBtn);
         leftLayout.addView(jwBtn);
         leftLayout.addView(wyBtn);
         bodyLayout.addView(leftLayout);
         
        rightLayout = new LinearLayout(ctx);
        rightLayout.setPadding(0, 23, 0, 0);
        rightLayout.setOrientation(LinearLayout.VERTICAL);
        // The panel has a fixed height of 320 and a left margin of 10. It starts with the five
        // hint lines below, which the first channel click removes.
        RelativeLayout.LayoutParams rightLp = new RelativeLayout.LayoutParams(WRAP_CONTENT, 320);
        rightLp.leftMargin = 10;
        rightLp.addRule(RelativeLayout.RIGHT_OF, leftLayout.getId());
        rightLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rightLayout.setLayoutParams(rightLp);
        TextView tx = new YunTextView(ctx);
        tx.setPadding(10, 8, 0, 0);
        tx.setText("请点击左侧按钮选择充值方式");
        rightLayout.addView(tx);
        
        TextView tx1 = new YunTextView(ctx);
        tx1.setPadding(10, 8, 0, 0);
        tx1.setText("充值对应当前角色");
        rightLayout.addView(tx1);
        
        TextView tx2 = new YunTextView(ctx);
        tx2.setPadding(10, 8, 0, 0);
        tx2.setText("充值到账会有1-10分钟的延时");
        rightLayout.addView(tx2);
        
        TextView tx3 = new YunTextView(ctx);
        tx3.setPadding(10, 8, 0, 0);
        tx3.setText("示例客服电话：400-000-0000");
        rightLayout.addView(tx3);
        
        TextView tx4 = new YunTextView(ctx);
        tx4.setPadding(10, 8, 0, 0);
        tx4.setText("充值卡为全国卡,不支持地方卡");
        rightLayout.addView(tx4);
        
        bodyLayout.addView(rightLayout);
        layout.addView(bodyLayout);

    }
    /**
     * Builds the card form into rightLayout: card number and password fields, amount check boxes
     * chosen by the clicked button v, a submit button and the rate text. It only appends views, so
     * it relies on ShowPayOnClickListener having emptied rightLayout first.
     */
    private void getCardPayLayout(View view){
    	createAmountImage();
    	
    	//右边提交账号密码界面
    	 Drawable pay_input = CommonUtil.getConvertDrawable(BrivaLioApplication.getResourceMap().get("pay_input"));
         
         // New field objects on each build, so text typed under a previously chosen channel is
         // discarded.
         cardNOTxt = new YunEditText(ctx);
         cardNOTxt.setTextSize(11f);
         cardNOTxt.setPadding(5, 3, 0, 0);
         cardNOTxt.setTextColor(Color.parseColor("#E68E08"));
         
         cardNOTxt.setBackgroundDrawable(pay_input);
         RelativeLayout.LayoutParams cardLp = new RelativeLayout.LayoutParams(212, 30);
         cardNOTxt.setLayoutParams(cardLp);
         cardNOTxt.setInputType(InputType.TYPE_CLASS_NUMBER);
         
         passwordTxt = new YunEditText(ctx);
         passwordTxt.setTextSize(11f);
         passwordTxt.setPadding(5, 3, 0, 0);
         passwordTxt.setTextColor(Color.parseColor("#E68E08"));
         passwordTxt.setBackgroundDrawable(pay_input);
         passwordTxt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
         passwordTxt.setLayoutParams(cardLp);
         passwordTxt.setInputType(InputType.TYPE_CLASS_NUMBER);
         
         LinearLayout cardlayout = new LinearLayout(ctx);
         cardlayout.setPadding(10,0, 0, 0);
         cardlayout.setId(130);
         cardlayout.setOrientation(LinearLayout.HORIZONTAL);
         cardlayout.setGravity(Gravity.CENTER_VERTICAL);
         TextView tx = new YunTextView(ctx);
         tx.setTextColor(Color.parseColor("#E68E08"));
         tx.setText("卡号："); 
         
         cardlayout.addView(tx);
         cardlayout.addView(cardNOTxt);
         
         LinearLayout pwdlayout = new LinearLayout(ctx);
         pwdlayout.setId(131);
         pwdlayout.setPadding(10, 10, 0, 0);
         pwdlayout.setOrientation(LinearLayout.HORIZONTAL);
         pwdlayout.setGravity(Gravity.CENTER_VERTICAL);
         RelativeLayout.LayoutParams pwdLp = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
         pwdLp.addRule(RelativeLayout.BELOW, cardlayout.getId());
         pwdlayout.setLayoutParams(pwdLp);
         TextView tx1 = new YunTextView(ctx);
         tx1.setTextColor(Color.parseColor("#E68E08"));
         tx1.setText("密码："); 
        
         
         pwdlayout.addView(tx1);
          
         pwdlayout.addView(passwordTxt);
         
         RelativeLayout amountLayout = new RelativeLayout(ctx);
         RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
         lp1.topMargin = 10;
         lp1.addRule(RelativeLayout.BELOW, pwdlayout.getId());
        amountLayout.setLayoutParams(lp1);
         LinearLayout amountyout = new LinearLayout(ctx);
         amountyout.setId(132);
         amountyout.setPadding(10, 10, 0, 0);
         TextView tx2 = new YunTextView(ctx);
         tx2.setTextColor(Color.parseColor("#E68E08"));
         tx2.setText("面额："); 
         RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        
         lp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
         lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
         amountyout.addView(tx2);
         amountyout.setLayoutParams(lp2);
         amountLayout.addView(amountyout);
         // Adds the amount rows and resets checkAmount to the clicked channel's default before the
         // panel is shown.
         getAmountLayout(view,amountLayout);
         
         rightLayout.addView(cardlayout);
         rightLayout.addView(pwdlayout);
         rightLayout.addView(amountLayout);
         
         LinearLayout submitLayout = new LinearLayout(ctx);
         submitLayout.setOrientation(LinearLayout.VERTICAL);
         submitLayout.setPadding(40, 8, 0, 0);
         RelativeLayout.LayoutParams submitParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
         submitLayout.setLayoutParams(submitParams);
         
         submitBtn = new Button(ctx);
         submitBtn.setId(104);
         submitBtn.setText("提交");
         submitBtn.setPadding(0, 0, 0, 3);
         submitBtn.setWidth(75);
    	submitBtn.setHeight(45);
    	submitBtn.setTextColor(Color.parseColor("#ffffff"));
    	submitBtn.setBackgroundDrawable(jiao_btn);
         
         RelativeLayout.LayoutParams llp3 = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
         llp3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
         llp3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);                
         submitBtn.setLayoutParams(llp3);
         submitLayout.addView(submitBtn);
        
         // Channel, card number, password and checkAmount are read when the background task runs,
         // not when this form is built, so the latest check-box choice is what gets sent.
         submitBtn.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {                      
                     final BrivaLioAlertDialog dialog = new BrivaLioAlertDialog(ctx);
                    
                     // With no config, no request is made; only the dialog saying the application
                     // parameters were not obtained is shown.
                     String config = ClientUtil.getCongifXML();
                     if(config!=null){
                    	new Loading.LoadTast(ctx) {
                     		@Override
                     		protected String doInBackground(Integer... params) {
                     			String msg;
                     			try {
                     				// Runs on the background thread. spid, serverSeq and extinfo
                     				// are re-read from the config on every submit, and the token
                     				// comes from shared preferences.
                     				String serverSeq = ClientUtil.getElementValue("serverSeq");
        	                 		String extinfo = ClientUtil.getElementValue("extinfo");
                     				spid = ClientUtil.getElementValue("spid");
                					String token = BaseHelper.getSharedPreferences(ctx, "token");
                					// Long.valueOf throws NumberFormatException when serverSeq is
                					// null or not numeric. The catch below turns any exception
                					// into msg = its message, so the task still returns a string,
                					// possibly null.
                					ResponseTO<String> responseTO = BaseHelper.getServiceInstance().payWithCard(payChannel,
                							spid, token, checkAmount, cardNOTxt.getText().toString(), passwordTxt.getText().toString(),Long.valueOf(serverSeq),extinfo);
                					//BusinessResult中存储的是实际业务数据
                					if (responseTO.isSuccess()) {
                						msg = responseTO.getBusinessResult();
                						// Code 1 is only staged in intent here. The Activity is
                						// finished later by ClickToFinishListener, which sends
                						// this intent.
                						if(bundle != null){
                			        		bundle.putInt("code", 1);
                			        		intent.putExtras(bundle);
                			        	}
                					} else {
                						// On failure the text comes from the response's error
                						// code, and no result code is written into bundle.
                						msg = responseTO.getErrorCode().getMsg();
                					}
                				} catch (Exception e) {
                					e.printStackTrace();
                					msg = e.getMessage();
                				}
                     			return msg;
                     		}
                     		@Override
                     		public void onPostExecute(String result) {
                     			// 结果以"1"开头时，点击确定后关闭充值页面
                     			if(result!=null&&result.substring(0, 1).equals("1")){
                     				// Only a result starting with "1" gets ClickToFinishListener.
                     				// Any other result, including null, leaves the page open after
                     				// the dialog.
                     				Loading.setListener(new ClickToFinishListener(dialog));
                     			}
                     			super.onPostExecute(result);
                     		}
                     	}.execute();
                     }else{
                    	 dialog.setTitle("未获取应用程序参数！");
                    	 dialog.show();
                     }                  
                     
                 }
             });
         RelativeLayout.LayoutParams llp4 = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
         llp4.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
         TextView tx5 = new YunTextView(ctx);
         tx5.setLayoutParams(llp4);
         tx5.setTextColor(Color.WHITE);
         
         tx5.setText(description); 
         submitLayout.addView(tx5); 
         
         rightLayout.addView(submitLayout);
    	 
    }
    /**
     * Builds the Alipay form: a numeric amount field, a unit hint, a submit button and the rate
     * text. Submitting creates an order for the typed amount and starts MobileSecurePayer, and the
     * outcome arrives later in mHandler.
     */
    private void getPlatformPayLayout(){
    	Drawable pay_input =CommonUtil.getConvertDrawable(BrivaLioApplication.getResourceMap().get("pay_input"));
         
         // cardNOTxt is reused here as the amount field, so in this layout it holds yuan, not a
         // card number.
         cardNOTxt = new YunEditText(ctx);
         cardNOTxt.setId(129);
         cardNOTxt.setPadding(5, 3, 0, 0);
         cardNOTxt.setTextColor(Color.parseColor("#E68E08"));
         
         cardNOTxt.setBackgroundDrawable(pay_input);
         RelativeLayout.LayoutParams cardLp = new RelativeLayout.LayoutParams(212, 30);
         cardNOTxt.setLayoutParams(cardLp);
         
         cardNOTxt.setInputType(InputType.TYPE_CLASS_NUMBER);
         
         LinearLayout cardlayout = new LinearLayout(ctx);
         cardlayout.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
         cardlayout.setId(130);
         cardlayout.setPadding(15,39, 0, 0);
         cardlayout.setOrientation(LinearLayout.HORIZONTAL);
         cardlayout.setGravity(Gravity.CENTER_VERTICAL);
         TextView tx = new YunTextView(ctx);
         tx.setId(138);
         tx.setTextColor(Color.parseColor("#E68E08"));
         tx.setText("金额："); 
         
         cardlayout.addView(tx);
         cardlayout.addView(cardNOTxt);

         rightLayout.addView(cardlayout);
         
         RelativeLayout.LayoutParams llp4 = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
         llp4.addRule(RelativeLayout.RIGHT_OF, tx.getId());
         llp4.addRule(RelativeLayout.BELOW, cardlayout.getId());                 
         llp4.topMargin = 12;
         TextView tx5 = new YunTextView(ctx);
         tx5.setLayoutParams(llp4);
         tx5.setTextColor(Color.WHITE);
         tx5.setText("单位为元"); 
         tx5.setPadding(75, 0, 0, 0);
         tx5.setTextColor(Color.parseColor("#00E673"));
         rightLayout.addView(tx5);
         
         LinearLayout submitLayout = new LinearLayout(ctx);
         submitLayout.setPadding(38, 86, 0, 0);
         submitLayout.setOrientation(LinearLayout.VERTICAL);
         RelativeLayout.LayoutParams submitParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
         submitLayout.setLayoutParams(submitParams);
         
         submitBtn = new Button(ctx);
         submitBtn.setId(104);
         submitBtn.setText("提交");
         submitBtn.setPadding(0, 0, 0, 3);
         submitBtn.setWidth(75);
    	submitBtn.setHeight(45);
    	submitBtn.setTextSize(13f);
    	submitBtn.setTextColor(Color.parseColor("#ffffff"));
    	submitBtn.setBackgroundDrawable(jiao_btn);
         RelativeLayout.LayoutParams llp3 = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
         llp3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
         llp3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);                
         submitBtn.setLayoutParams(llp3);
         submitLayout.addView(submitBtn);
        
         submitBtn.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                	 final BrivaLioAlertDialog dialog = new BrivaLioAlertDialog(ctx);
                	 // Only empty input is stopped here. Text such as "  " passes this check, then
                	 // fails Integer.valueOf after trim and ends in the catch below.
                	 if(cardNOTxt.getText().toString() == null || "".equals(cardNOTxt.getText().toString())){
                		 dialog.setTitle("请输入金额");
                    	 dialog.show();
                	 }
                	 else
                	 {
                		 try {
                			 // Integer.valueOf throws NumberFormatException for text that is not a
                			 // number or is above 2147483647. Like every exception in this block,
                			 // that ends in the order-failed dialog.
                			 int amount = Integer.valueOf(cardNOTxt.getText().toString().trim());
                			 String serverSeq = ClientUtil.getElementValue("serverSeq");
             	        	 String extinfo = ClientUtil.getElementValue("extinfo");
             	        	 spid = ClientUtil.getElementValue("spid");
							// Runs on the UI thread inside the click handler. A null or empty
							// reply shows the failure dialog instead of paying.
							String aliPayString = BaseHelper.getServiceInstance().getOrderInfo(payChannel, spid, amount, Long.valueOf(serverSeq), extinfo);
							
							if(aliPayString != null &&aliPayString.length()>0){
				     			   // 安全支付服务的辅助类
				     			    MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(ctx);
				     			    // 检测安全支付服务，存在时进行支付
				     			    boolean isMobile_spExist = mspHelper.detectMobile_sp();
				     			    // When detectMobile_sp reports false, this method does nothing
				     			    // more.
				     			    if (isMobile_spExist){
				     			         MobileSecurePayer msp = new MobileSecurePayer();
				     			         // pay receives the order text, mHandler and the number 1;
				     			         // mHandler acts only on messages whose what is 1.
				     			         msp.pay(aliPayString, mHandler, 1,(Activity)ctx);
				     			    }
								}else{
									BaseHelper.showDialog((Activity)ctx, "错误", "创建订单失败，无法支付！",
											android.R.drawable.ic_dialog_alert);}
						} catch (Exception e) {
							e.printStackTrace();
							BaseHelper.showDialog((Activity)ctx, "错误", "创建订单失败，无法支付！",
									android.R.drawable.ic_dialog_alert);
						}
                	 }
                 }
             });
         
         RelativeLayout.LayoutParams llp5 = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
         llp5.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
         llp5.addRule(RelativeLayout.BELOW, submitBtn.getId());  
          llp5.topMargin = BaseHelper.px2dip(ctx, 9);
         
         TextView tx6 = new YunTextView(ctx);
         tx6.setLayoutParams(llp5);
         tx6.setTextColor(Color.WHITE);
         
         tx6.setText(description); 
         
         submitLayout.addView(tx6); 
         
         rightLayout.addView(submitLayout);
    	
    }
    /**
     * Resets all six channel buttons to white, so only the button just clicked keeps the orange
     * highlight set right after.
     */
    private void setColor(){
    	szxBtn.setTextColor(Color.WHITE);
    	ltBtn.setTextColor(Color.WHITE);
    	dxBtn.setTextColor(Color.WHITE);
    	zfbBtn.setTextColor(Color.WHITE);
    	jwBtn.setTextColor(Color.WHITE);
    	wyBtn.setTextColor(Color.WHITE);
    	
    
    }
    /**
     * Click handler shared by the six channel buttons: it highlights the clicked button, records
     * its channel and swaps in the matching form.
     */
    class ShowPayOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			setColor();
			((Button) v).setTextColor(Color.parseColor("#E68E08"));
			int id =v.getId();
			// Maps the clicked button's ID to a channel. An ID matching none of the six would
			// leave payChannel unchanged, but every instance of this listener is attached to one
			// of these buttons.
			if(id == zfbBtn.getId()){
				payChannel = PayChannelType.ALIPAY_MOBILE;
			}else if(id == szxBtn.getId()){
				payChannel = PayChannelType.SZF_YD;
			}else if(id == ltBtn.getId()){
				payChannel = PayChannelType.SZF_LT;
			}else if(id == dxBtn.getId()){
				payChannel = PayChannelType.SZF_DX;
			}else if(id == jwBtn.getId()){
				payChannel = PayChannelType.YEEPAY_JW;
			}else if(id == wyBtn.getId()){
				payChannel = PayChannelType.WANGYI;
			}
			
			// Clears the previous form so switching channels starts fresh; the builders below
			// create new input fields and, for cards, new amount images.
			rightLayout.removeAllViews();
			// Only the Alipay button gets the free amount form. Every other channel gets the card
			// form, which receives v so its ID selects the amount choices.
			if(id == zfbBtn.getId()){
				getPlatformPayLayout();
			}else
				{
				getCardPayLayout(v);
			}
		}
    	
    } 
    
    
    // 关闭进度框
 	void closeProgress() {
 		// Dismisses and drops mProgress. An exception from dismiss is printed and ignored, so
 		// result handling in mHandler continues.
 		try {
 			if (mProgress != null) {
 				mProgress.dismiss();
 				mProgress = null;
 			}
 		} catch (Exception e) {
 			e.printStackTrace();
 		}
 	}
    private ProgressDialog mProgress = null;
    
    /**
     * Created when the view is constructed, so it is bound to that thread's Looper. It turns the
     * string in msg.obj into a dialog and possibly a finished Activity.
     */
    private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				String strRet = (String) msg.obj;

				// Only what == 1 is handled. A non-String msg.obj fails the cast above and is
				// swallowed by the outer catch.
				switch (msg.what) {
				case 1: {
					closeProgress();
					BaseHelper.log(TAG, strRet);
					//
					// 处理交易的状态
					//
					try {
						// Takes the text between "memo=" and ";result=". For example
						// "...memo={abc};result={x}" gives "{abc}", which is shown below as "abc".
						// If ";result=" is absent, imemoEnd is -1 and substring throws, so the raw
						// string is shown instead.
						String memo = "memo=";
						int imemoStart = strRet.indexOf("memo=");
						imemoStart += memo.length();
						int imemoEnd = strRet.indexOf(";result=");
						memo = strRet.substring(imemoStart, imemoEnd);

						// checkSign's value decides the outcome. A value of 1 shows the success
						// dialog and leaves the page open; any other value shows the memo text.
						ResultChecker resultChecker = new ResultChecker(strRet);
						int retVal = resultChecker.checkSign();
						if (retVal == 1) {
							 BaseHelper.showDialog((Activity) ctx, "提示", "充值成功", android.R.drawable.ic_dialog_alert);
						} else {
							//memo包含了status的值。一并显示出来
							BaseHelper.showDialog((Activity) ctx, "提示",memo.replace("{", "").replace("}", ""), R.drawable.infoicon);
							// Only retVal 2 closes the page from here, writing code 1 into the
							// returned intent first.
							if(retVal == 2){
					        		bundle.putInt("code", 1);
					        		intent.putExtras(bundle);
					        		((Activity)ctx).setResult(Activity.RESULT_OK, intent);
					        		((Activity) ctx).finish();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						BaseHelper.showDialog((Activity) ctx, "提示", strRet, R.drawable.infoicon);
					}
				}
					break;
				}

				// Reached after the switch for every message whose obj casts to String.
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	//返回给调用方的结果
	private Intent intent = ((Activity)ctx).getIntent();
	/**
	 * These initializers run after the super constructor returns and before the constructor body,
	 * so they rely on ctx already holding the Activity. getExtras returns null when the Intent
	 * carries no extras, which is the case the constructor fills in.
	 */
	private Bundle bundle = intent.getExtras();
	
	/**
	 * Holds the dialog it must dismiss. On click it returns intent with RESULT_OK and finishes, so
	 * the caller sees whatever code was last copied into intent.
	 */
	class ClickToFinishListener implements View.OnClickListener{
		private Dialog dialog;
		
		public ClickToFinishListener(Dialog dialog){
			this.dialog = dialog;
			
		}
		// 关闭支付页面
		@Override
		public void onClick(View v) {
			dialog.dismiss();
			((Activity)ctx).setResult(Activity.RESULT_OK, intent);
			((Activity) ctx).finish();
		}
		
	}
	
	/**
	 * Fills amountLayout with the amount rows offered for the clicked card button v and sets
	 * checkAmount to the checked default. It relies on createAmountImage having just made fresh
	 * images.
	 */
	private void getAmountLayout(View v,RelativeLayout amountLayout){
		LinearLayout.LayoutParams l1p = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams ckparams = new LinearLayout.LayoutParams(36,32);
		LinearLayout.LayoutParams ckparams1 = new LinearLayout.LayoutParams(36,32);
		ckparams1.leftMargin = 20;
		// The channel ID picks both the amounts offered and the default. 100 offers 10, 20, 30, 50
		// and 100 (default 10). 101 offers 20, 30, 50 and 100 (default 20). 102 offers 50 and 100
		// (default 50). 105 offers 10, 30, 50 and 100 (default 10). 106 offers 10, 20, 30 and 50
		// (default 10). Any other ID adds nothing and leaves checkAmount as it was.
		if(v.getId()==100){
			checkAmount = 10;
		//右边充值金额按钮
	    	 
	    	 LinearLayout layout_line1 = new LinearLayout(ctx);
	         layout_line1.setPadding(65, 13, 0, 0);
	         layout_line1.setOrientation(LinearLayout.HORIZONTAL);
	         
	         // The default amount's image starts checked to match checkAmount; the others start
	         // unchecked.
	         amount_10.setImageDrawable(checkebox_checked);
	    	 amount_10.setOnClickListener(new CheckBoxClick());
	    	 amount_10.setId(160);
         	 
         	 // The first image in a row uses ckparams, and the second uses ckparams1, whose left
         	 // margin of 20 spaces it from the first label.
         	 amount_10.setLayoutParams(ckparams);
         	 layout_line1.addView(amount_10);
         	 
         	 TextView am1 = new YunTextView(ctx);
         	 am1.setText("10元");
         	 am1.setTextSize(13f);
         	  am1.setTextColor(Color.parseColor("#00E673"));
         	 am1.setLayoutParams(l1p);
         	 layout_line1.addView(am1);
         	 
         	 amount_20.setImageDrawable(checkbox);
	    	 amount_20.setOnClickListener(new CheckBoxClick());
	    		amount_20.setId(161);
         	 
         	 amount_20.setLayoutParams(ckparams1);
         	 layout_line1.addView(amount_20);
         	 
         	 
         	 TextView am2 = new YunTextView(ctx);
         	 am2.setText("20元");
         	 am2.setTextSize(13f);
         	  am2.setTextColor(Color.parseColor("#00E673"));
         	 am2.setLayoutParams(l1p);
         	 layout_line1.addView(am2);
         	 
         	 amountLayout.addView(layout_line1);
         	 
         	 LinearLayout layout_line2 = new LinearLayout(ctx);
         	layout_line2.setPadding(65, 50, 0, 0);
         	layout_line2.setOrientation(LinearLayout.HORIZONTAL);
         	amount_30.setImageDrawable(checkbox);
	    	 amount_30.setOnClickListener(new CheckBoxClick());
	    	 amount_30.setId(162);
         	 
         	 amount_30.setLayoutParams(ckparams);
         	 layout_line2.addView(amount_30);
         	 TextView am3 = new YunTextView(ctx);
         	 am3.setText("30元");
         	 am3.setTextSize(13f);
         	  am3.setTextColor(Color.parseColor("#00E673"));
         	 am3.setLayoutParams(l1p);
         	 layout_line2.addView(am3);
         	 
         	 amount_50.setImageDrawable(checkbox);
	    	 amount_50.setOnClickListener(new CheckBoxClick());
	    	 amount_50.setId(163);
         	 
         	 amount_50.setLayoutParams(ckparams1);
         	 layout_line2.addView(amount_50);
         	 TextView am4 = new YunTextView(ctx);
         	 am4.setText("50元");
         	 am4.setTextSize(13f);
         	  am4.setTextColor(Color.parseColor("#00E673"));
         	 am4.setLayoutParams(l1p);
         	 layout_line2.addView(am4);
         	 
         	 amountLayout.addView(layout_line2);
         	 
         	LinearLayout layout_line3 = new LinearLayout(ctx);
         	layout_line3.setPadding(65, 87, 0, 0);
         	layout_line3.setOrientation(LinearLayout.HORIZONTAL);
         	amount_100.setImageDrawable(checkbox);
	    	 amount_100.setOnClickListener(new CheckBoxClick());
	    	 amount_100.setId(164);
         	 
         	 amount_100.setLayoutParams(ckparams);
         	 layout_line3.addView(amount_100);
         	 TextView am5 = new YunTextView(ctx);
         	 am5.setText("100元");
         	 am5.setTextSize(13f);
         	  am5.setTextColor(Color.parseColor("#00E673"));
         	 am5.setLayoutParams(l1p);
         	 layout_line3.addView(am5);
         	 
         	 amountLayout.addView(layout_line3);
		}else if(v.getId()==101){
			checkAmount = 20;
			
			LinearLayout layout_line1 = new LinearLayout(ctx);
	         layout_line1.setPadding(65, 13, 0, 0);
	         layout_line1.setOrientation(LinearLayout.HORIZONTAL);
	         amount_20.setImageDrawable(checkebox_checked);
	    	 amount_20.setOnClickListener(new CheckBoxClick());
	    	 // IDs 160 to 164 follow position in the grid, not amount, so the same image gets
	    	 // different IDs across channels. Selection is read from the tag instead.
	    	 amount_20.setId(160);
         	 
         	 amount_20.setLayoutParams(ckparams);
         	 layout_line1.addView(amount_20);
         	 
         	 TextView am1 = new YunTextView(ctx);
         	 am1.setText("20元");
         	 am1.setTextSize(13f);
         	  am1.setTextColor(Color.parseColor("#00E673"));
         	 am1.setLayoutParams(l1p);
         	 layout_line1.addView(am1);
         	 
         	 amount_30.setImageDrawable(checkbox);
	    	 amount_30.setOnClickListener(new CheckBoxClick());
	    		amount_30.setId(161);	
        	 amount_30.setLayoutParams(ckparams1);
        	 layout_line1.addView(amount_30);
        	 
        	 
        	 TextView am2 = new YunTextView(ctx);
        	 am2.setText("30元");
        	 am2.setTextSize(13f);
        	  am2.setTextColor(Color.parseColor("#00E673"));
        	 am2.setLayoutParams(l1p);
        	 layout_line1.addView(am2);
        	 
        	 amountLayout.addView(layout_line1);
        	 LinearLayout layout_line2 = new LinearLayout(ctx);
        	 layout_line2.setPadding(65, 50, 0, 0);
        	 layout_line2.setOrientation(LinearLayout.HORIZONTAL);
        	 amount_50.setImageDrawable(checkbox);
	    	 amount_50.setOnClickListener(new CheckBoxClick());
	    	 amount_50.setId(162);
        	 
        	 amount_50.setLayoutParams(ckparams);
        	 layout_line2.addView(amount_50);
        	 TextView am3 = new YunTextView(ctx);
        	 am3.setText("50元");
        	 am3.setTextSize(13f);
        	  am3.setTextColor(Color.parseColor("#00E673"));
        	 am3.setLayoutParams(l1p);
        	 layout_line2.addView(am3);
        	 
        	 amount_100.setImageDrawable(checkbox);
	    	 amount_100.setOnClickListener(new CheckBoxClick());
	    	 amount_100.setId(163);
        	 
        	 amount_100.setLayoutParams(ckparams1);
        	 layout_line2.addView(amount_100);
        	 TextView am4 = new YunTextView(ctx);
        	 am4.setText("100元");
        	 am4.setTextSize(13f);
        	  am4.setTextColor(Color.parseColor("#00E673"));
        	 am4.setLayoutParams(l1p);
        	 layout_line2.addView(am4);
        	 
        	 amountLayout.addView(layout_line2);     		
		}
		else if(v.getId()==102){
			// Button 102 gets a single row, so that row takes the first-row top padding of 13.
			checkAmount = 50;
		
	    	 	
	    	 LinearLayout layout_line2 = new LinearLayout(ctx);
	    	 layout_line2.setPadding(65, 13, 0, 0);
	    	 layout_line2.setOrientation(LinearLayout.HORIZONTAL);
	    	 amount_50.setImageDrawable(checkebox_checked);
	    	 amount_50.setOnClickListener(new CheckBoxClick());
	    	 amount_50.setId(162);
	    	 	 
	    	 amount_50.setLayoutParams(ckparams);
	    	 layout_line2.addView(amount_50);
	    	 TextView am3 = new YunTextView(ctx);
	    	 am3.setText("50元");
	    	 am3.setTextSize(13f);
	    	  am3.setTextColor(Color.parseColor("#00E673"));
	    	 am3.setLayoutParams(l1p);
	    	 layout_line2.addView(am3);
	    	 
	    	 amount_100.setImageDrawable(checkbox);
	   		 amount_100.setOnClickListener(new CheckBoxClick());
	   		 amount_100.setId(163);
	    	 	 
	    	 amount_100.setLayoutParams(ckparams1);
	    	 layout_line2.addView(amount_100);
	    	 TextView am4 = new YunTextView(ctx);
	    	 am4.setText("100元");
	    	 am4.setTextSize(13f);
	    	  am4.setTextColor(Color.parseColor("#00E673"));
	    	 am4.setLayoutParams(l1p);
	    	 layout_line2.addView(am4);
	    	 
	    	 amountLayout.addView(layout_line2);
		}else if(v.getId()==105){
			checkAmount = 10;	
	    	 
	    	 LinearLayout layout_line1 = new LinearLayout(ctx);
	         layout_line1.setPadding(65, 13, 0, 0);
	         layout_line1.setOrientation(LinearLayout.HORIZONTAL);
	         
	         amount_10.setImageDrawable(checkebox_checked);
	    	 amount_10.setOnClickListener(new CheckBoxClick());
	    	 amount_10.setId(160);
         	 
         	 amount_10.setLayoutParams(ckparams);
         	 layout_line1.addView(amount_10);
         	 
         	 TextView am1 = new YunTextView(ctx);
         	 am1.setText("10元");
         	 am1.setTextSize(13f);
         	  am1.setTextColor(Color.parseColor("#00E673"));
         	 am1.setLayoutParams(l1p);
         	 layout_line1.addView(am1);
         	 
         	 amount_30.setImageDrawable(checkbox);
	    	 amount_30.setOnClickListener(new CheckBoxClick());
	    	 amount_30.setId(161);
         	 
         	 amount_30.setLayoutParams(ckparams1);
         	 layout_line1.addView(amount_30);
         	 
         	 
         	 TextView am2 = new YunTextView(ctx);
         	 am2.setText("30元");
         	 am2.setTextSize(13f);
         	  am2.setTextColor(Color.parseColor("#00E673"));
         	 am2.setLayoutParams(l1p);
         	 layout_line1.addView(am2);
         	 
         	 amountLayout.addView(layout_line1);
         	 
         	 LinearLayout layout_line2 = new LinearLayout(ctx);
         	layout_line2.setPadding(65, 50, 0, 0);
         	layout_line2.setOrientation(LinearLayout.HORIZONTAL);
         	amount_50.setImageDrawable(checkbox);
	    	 amount_50.setOnClickListener(new CheckBoxClick());
	    	 amount_50.setId(162);
         	 
         	 amount_50.setLayoutParams(ckparams);
         	 layout_line2.addView(amount_50);
         	 TextView am3 = new YunTextView(ctx);
         	 am3.setText("50元");
         	 am3.setTextSize(13f);
         	  am3.setTextColor(Color.parseColor("#00E673"));
         	 am3.setLayoutParams(l1p);
         	 layout_line2.addView(am3);
         	 
         	 amount_100.setImageDrawable(checkbox);
	    	 amount_100.setOnClickListener(new CheckBoxClick());
	    	 amount_100.setId(163);
         	 
         	 amount_100.setLayoutParams(ckparams1);
         	 layout_line2.addView(amount_100);
         	 TextView am4 = new YunTextView(ctx);
         	 am4.setText("100元");
         	 am4.setTextSize(13f);
         	  am4.setTextColor(Color.parseColor("#00E673"));
         	 am4.setLayoutParams(l1p);
         	 layout_line2.addView(am4);
         	 
         	 amountLayout.addView(layout_line2);
		}else if(v.getId()==106){
			checkAmount = 10;	
	    	 
	    	 LinearLayout layout_line1 = new LinearLayout(ctx);
	         layout_line1.setPadding(65, 13, 0, 0);
	         layout_line1.setOrientation(LinearLayout.HORIZONTAL);
	         
	         amount_10.setImageDrawable(checkebox_checked);
	    	 amount_10.setOnClickListener(new CheckBoxClick());
	    	 amount_10.setId(160);
         	 
         	 amount_10.setLayoutParams(ckparams);
         	 layout_line1.addView(amount_10);
         	 
         	 TextView am1 = new YunTextView(ctx);
         	 am1.setText("10元");
         	 am1.setTextSize(13f);
        	 am1.setTextColor(Color.parseColor("#00E673"));
         	 am1.setLayoutParams(l1p);
         	 layout_line1.addView(am1);
         	 
         	 amount_20.setImageDrawable(checkbox);
	    	 amount_20.setOnClickListener(new CheckBoxClick());
	    	 amount_20.setId(161);
         	 
         	 amount_20.setLayoutParams(ckparams1);
         	 layout_line1.addView(amount_20);
         	 
         	 
         	 TextView am2 = new YunTextView(ctx);
         	 am2.setText("20元");
         	 am2.setTextSize(13f);
        	 am2.setTextColor(Color.parseColor("#00E673"));
         	 am2.setLayoutParams(l1p);
         	 layout_line1.addView(am2);
         	 
         	 amountLayout.addView(layout_line1);
         	 
         	 LinearLayout layout_line2 = new LinearLayout(ctx);
         	layout_line2.setPadding(65, 50, 0, 0);
         	layout_line2.setOrientation(LinearLayout.HORIZONTAL);
         	amount_30.setImageDrawable(checkbox);
	    	 amount_30.setOnClickListener(new CheckBoxClick());
	    	 amount_30.setId(162);
         	 
         	 amount_30.setLayoutParams(ckparams);
         	 layout_line2.addView(amount_30);
         	 TextView am3 = new YunTextView(ctx);
         	 am3.setText("30元");
         	 am3.setTextSize(13f);
        	 am3.setTextColor(Color.parseColor("#00E673"));
         	 am3.setLayoutParams(l1p);
         	 layout_line2.addView(am3);
         	 
         	 amount_50.setImageDrawable(checkbox);
	    	 amount_50.setOnClickListener(new CheckBoxClick());
	    	 amount_50.setId(163);
         	 
         	 amount_50.setLayoutParams(ckparams1);
         	 layout_line2.addView(amount_50);
         	 TextView am4 = new YunTextView(ctx);
         	 am4.setText("50元");
         	 am4.setTextSize(13f);
        	 am4.setTextColor(Color.parseColor("#00E673"));
         	 am4.setLayoutParams(l1p);
         	 layout_line2.addView(am4);
         	 
         	 amountLayout.addView(layout_line2);
		}
	
	}
	/**
	 * Makes the five amount images behave as a single choice. Each image gets its own instance,
	 * and all instances share the view's fields.
	 */
	class  CheckBoxClick implements View.OnClickListener {
	
		@Override
		public void onClick(View v) {
			 // All five images are cleared, including any not placed in the current layout, so
			 // exactly one shows the checked drawable afterwards.
			 amount_10.setImageDrawable(checkbox);
	    	 amount_20.setImageDrawable(checkbox);
	    	 amount_30.setImageDrawable(checkbox);
	    	 amount_50.setImageDrawable(checkbox);
	    	 amount_100.setImageDrawable(checkbox);
	    	 

	    		ImageView currentImageView  = (ImageView)v;
	    		currentImageView.setImageDrawable(checkebox_checked);
	    		// Tags were set in createAmountImage, so the tag text parses straight into the
	    		// amount; tapping amount_50, for example, sets checkAmount to 50.
	    		checkAmount = Integer.valueOf(currentImageView.getTag().toString());
	    	 
		}
		
	}

}
