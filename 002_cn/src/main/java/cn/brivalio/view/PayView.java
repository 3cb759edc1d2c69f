/*
 * Builds a recharge panel in code: a translucent background with a close icon, a left column of
 * five payment-channel buttons, and a right column that starts with instructions. Clicking a
 * channel button records the matching PayChannelType, clears the right column and refills it with
 * either a card form (card number, password, a 30/50/100 amount choice) or a single amount field.
 * The card form submits through OpenApiService.payWithCard. The amount form calls a doPayMent
 * method on the hosting context by reflection. The constructor must run initResource before
 * createBody, because createBody places the buttons that initResource creates.
 */
package cn.brivalio.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.brivalio.common.app.BrivaLioApplication;
import cn.brivalio.event.ButtonTouchListener;
import cn.brivalio.common.model.Devices;
import com.dorrevik.smartng.common.type.PayChannelType;
import cn.brivalio.common.service.OpenApiService;
import cn.brivalio.common.util.BaseHelper;
import cn.brivalio.common.util.ClientUtil;
import cn.brivalio.common.util.CommonUtil;
import cn.brivalio.common.view.BaseViewGroup;
import cn.brivalio.common.widget.YunEditText;
import cn.brivalio.common.widget.YunTextView;

import java.lang.reflect.Method;

public class PayView extends BaseViewGroup{
	// 充值方式按钮
	private Button zfbBtn, szxBtn, ltBtn, dxBtn, cftBtn;
	/**
	 * Normal and pressed images for the submit button, plus the shared background for all five
	 * channel buttons; loaded once in initResource and reused each time a form is rebuilt.
	 */
	private Drawable chongzhi_btn,submit_btn,submit_btn2;
	/**
	 * Size of the submit button, which is btnWidth / 3 * 2 wide; set to 105 and 45 dip in
	 * initResource and never changed, because the locals of the same names there shadow these
	 * fields.
	 */
	private int btnWidth, btnHeight;
	/**
	 * Stays null until a channel button is clicked; each submit handler reads it.
	 */
	private PayChannelType payChannel;
	/**
	 * Recreated every time a form is built, so they always point at the fields of the form
	 * currently in rightLayout.
	 */
	private EditText cardNOTxt, passwordTxt;
	private ImageButton submitBtn;
	private LinearLayout rightLayout;
	/**
	 * Shown as a footer under the submit button in both forms.
	 */
	private String description;
	private ImageView amount_30, amount_50, amount_100;
	private Drawable checkebox_checked, checkbox;
	/**
	 * Amount passed to payWithCard. It starts at 30 and goes back to 30 on every channel click,
	 * matching amount_30 being drawn checked when the card form is built.
	 */
	private int checkAmount = 30;
	/**
	 * Uses the Context as an Activity in the close and submit handlers, so the context passed here
	 * must be an Activity for those handlers to work.
	 */
	public PayView(Context ctx) {
		super(ctx);
		this.ctx = ctx;
		initResource();
		createBody();
	}
	/**
	 * Loads the drawables this view needs from the application resource map and creates the five
	 * channel buttons. It only builds them; createBody adds them to the layout.
	 */
	@Override
	protected void initResource() {
		description = "1人民币=100M币";
		btnWidth = BaseHelper.getRawSizeDip(105);
		btnHeight = BaseHelper.getRawSizeDip(45);
		chongzhi_btn = CommonUtil.getConvertDrawable(BrivaLioApplication.getResourceMap().get("chongzhi_btn"));
		checkbox = CommonUtil.getConvertDrawable(BrivaLioApplication.getResourceMap().get("checkbox"));
		checkebox_checked = CommonUtil.getConvertDrawable(BrivaLioApplication.getResourceMap().get("checkebox_checked"));
		submit_btn = CommonUtil.getConvertDrawable(BrivaLioApplication.getResourceMap().get("submit_pay_btn"));
		submit_btn2 = CommonUtil.getConvertDrawable(BrivaLioApplication.getResourceMap().get("submit_pay_btn2"));

		// One params object is shared by all five buttons, so changing its bottom margin changes
		// the spacing of the whole column.
		LinearLayout.LayoutParams btnLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		btnLp.bottomMargin = BaseHelper.getRawSizeDip(15);
		// These locals hide the btnWidth and btnHeight fields, so the channel buttons are 115 by
		// 30 dip while the fields keep 105 and 45 for the submit button.
		int btnWidth = BaseHelper.getRawSizeDip(115);
		int btnHeight = BaseHelper.getRawSizeDip(30);
		szxBtn = new Button(ctx);
		szxBtn.setPadding(0, 0, 0, BaseHelper.getRawSizeDip(3));
		szxBtn.setWidth(btnWidth);
		szxBtn.setHeight(btnHeight);
		szxBtn.setTextSize(13);
		szxBtn.setText("移动充值卡");
		// The ids 100 to 104 are what ShowPayOnClickListener compares against to pick a channel,
		// so each button must keep an id that is unique among the five.
		szxBtn.setId(100);
		szxBtn.setLayoutParams(btnLp);
		szxBtn.setTextColor(Color.parseColor("#ffffff"));
		szxBtn.setBackgroundDrawable(chongzhi_btn);
		szxBtn.setOnClickListener(new ShowPayOnClickListener());

		ltBtn = new Button(ctx);
		ltBtn.setPadding(0, 0, 0, BaseHelper.getRawSizeDip(3));
		ltBtn.setWidth(btnWidth);
		ltBtn.setHeight(btnHeight);
		ltBtn.setTextSize(12);
		ltBtn.setText("联通充值卡");
		ltBtn.setId(101);
		ltBtn.setLayoutParams(btnLp);
		ltBtn.setTextColor(Color.parseColor("#ffffff"));
		ltBtn.setBackgroundDrawable(chongzhi_btn);
		ltBtn.setOnClickListener(new ShowPayOnClickListener());

		dxBtn = new Button(ctx);
		dxBtn.setPadding(0, 0, 0, BaseHelper.getRawSizeDip(3));
		dxBtn.setWidth(btnWidth);
		dxBtn.setHeight(btnHeight);
		dxBtn.setTextSize(12);
		dxBtn.setText("电信充值卡");
		dxBtn.setId(102);
		dxBtn.setLayoutParams(btnLp);
		dxBtn.setTextColor(Color.parseColor("#ffffff"));
		dxBtn.setBackgroundDrawable(chongzhi_btn);
		dxBtn.setOnClickListener(new ShowPayOnClickListener());

		zfbBtn = new Button(ctx);
		zfbBtn.setPadding(0, 0, 0, BaseHelper.getRawSizeDip(3));
		zfbBtn.setWidth(btnWidth);
		zfbBtn.setHeight(btnHeight);
		zfbBtn.setTextSize(12);
		zfbBtn.setId(103);
		zfbBtn.setLayoutParams(btnLp);
		zfbBtn.setText("支付宝充值");
		zfbBtn.setTextColor(Color.parseColor("#ffffff"));
		zfbBtn.setBackgroundDrawable(chongzhi_btn);
		zfbBtn.setOnClickListener(new ShowPayOnClickListener());

		cftBtn = new Button(ctx);
		cftBtn.setPadding(0, 0, 0, BaseHelper.getRawSizeDip(3));
		cftBtn.setWidth(btnWidth);
		cftBtn.setHeight(btnHeight);
		cftBtn.setTextSize(12);
		cftBtn.setId(104);
		cftBtn.setLayoutParams(btnLp);
		cftBtn.setText("财付通充值");
		cftBtn.setTextColor(Color.parseColor("#ffffff"));
		cftBtn.setBackgroundDrawable(chongzhi_btn);
		cftBtn.setOnClickListener(new ShowPayOnClickListener());

	}

	/**
	 * Sizes and centres the background for the screen class, adds the close icon, places the
	 * channel column on the left and the instruction column to its right, then adds everything to
	 * the inherited layout.
	 */
	@Override
	protected void createBody() {

		Drawable  chongzhi_bg= CommonUtil.getConvertDrawable(BrivaLioApplication.getResourceMap()
				.get("chongzhi_bg"));
		final Drawable  close= CommonUtil.getConvertDrawable(BrivaLioApplication.getResourceMap()
				.get("close"));
		final Drawable  close2= CommonUtil.getConvertDrawable(BrivaLioApplication.getResourceMap()
				.get("close2"));
		
		// Horizontal centring below uses this width in pixels.
		final int screenWith = Devices.getInstance(ctx).getWidth();//屏宽
		int bgWith = BaseHelper.getRawSizeDip(445);//背景宽
		int bgHeight = BaseHelper.getRawSizeDip(287);//背景高
		// The two checks run in sequence, so a size above 9 passes both and ends at 520 by 380
		// dip. A size from 7 to 9 gets 500 by 350, and 6 or below keeps 445 by 287.
		if (Devices.getInstance(ctx).getScreenSize() > 6) {
			bgWith = BaseHelper.getRawSizeDip(500);
			bgHeight = BaseHelper.getRawSizeDip(350);
		}
		if (Devices.getInstance(ctx).getScreenSize() > 9) {
			bgWith = BaseHelper.getRawSizeDip(520);
			bgHeight = BaseHelper.getRawSizeDip(380);
		}
		// Centres the panel by padding the parent. For example, a 1280-pixel screen with a
		// 445-pixel background gives (1280 - 445) / 2 = 417 pixels of left padding.
		int marginLeft = (screenWith - bgWith) / 2;
		int marginTop = BaseHelper.getRawSizeDip(12);
		layout.setPadding(marginLeft, marginTop, 0, 0);
		
		RelativeLayout bodyLayout = new RelativeLayout(ctx);
		bodyLayout.setGravity(Gravity.CENTER);
		// The body is 23 dip wider and 45 dip taller than the background image, giving the close
		// icon room, since it sits 20 dip above the top edge through its negative margin.
		RelativeLayout.LayoutParams bodyLayoutParams = new RelativeLayout.LayoutParams(bgWith + BaseHelper.getRawSizeDip(23), bgHeight+ BaseHelper.getRawSizeDip(45));
		bodyLayout.setLayoutParams(bodyLayoutParams);
		ImageView backimg = new ImageView(ctx);
		backimg.setBackgroundDrawable(chongzhi_bg);
		backimg.setLayoutParams(new LinearLayout.LayoutParams(bgWith, bgHeight));
		// A zero-length animation from 0.9 to 0.9 with fillAfter keeps the whole body, children
		// included, at 90% opacity from the start.
		AlphaAnimation alpha = new AlphaAnimation(0.9f, 0.9f);
		alpha.setDuration(0); // Make animation instant
		alpha.setFillAfter(true); // Tell it to persist after the animation
									// ends
		bodyLayout.startAnimation(alpha);
		bodyLayout.addView(backimg);

		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(					//关闭按钮
				BaseHelper.getRawSizeDip(50), BaseHelper.getRawSizeDip(50));
		lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp2.topMargin = BaseHelper.getRawSizeDip(-20);
		lp2.rightMargin = BaseHelper.getRawSizeDip(5);
		final ImageView closeImg = new ImageView(ctx);
		closeImg.setLayoutParams(lp2);
		closeImg.setBackgroundDrawable(close);
		// Swaps the close image while the icon is pressed and restores it on release or cancel.
		closeImg.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					closeImg.setBackgroundDrawable(close2);
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					closeImg.setBackgroundDrawable(close);
				}
				// Returning false leaves the event unconsumed, so the view still handles it and
				// the click listener below can fire.
				return false;
			}
		});
		closeImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Result code 1000 goes back to the caller through the inherited intent and
				// bundle, and the activity then finishes with RESULT_OK.
				bundle.putInt("code", 1000);
				intent.putExtras(bundle);
				((Activity)ctx).setResult(Activity.RESULT_OK, intent);
				((Activity)ctx).finish();	
			}
		});
		bodyLayout.addView(closeImg);

		LinearLayout leftLayout = new LinearLayout(ctx);
		// The id is required so that rightLp can anchor rightLayout with RIGHT_OF this column.
		leftLayout.setId(110);
		leftLayout.setPadding(BaseHelper.getRawSizeDip(33), BaseHelper.getRawSizeDip(24), 0, 0);
		leftLayout.setOrientation(LinearLayout.VERTICAL);
		leftLayout.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams leftLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		leftLayout.setLayoutParams(leftLp);
		// The order in which the buttons are added sets their top-to-bottom order in the column.
		leftLayout.addView(cftBtn);
		leftLayout.addView(zfbBtn);
		leftLayout.addView(szxBtn);
		leftLayout.addView(ltBtn);
		leftLayout.addView(dxBtn);

		bodyLayout.addView(leftLayout);

		// The one container that ShowPayOnClickListener empties and refills; it must exist before
		// any channel button can be clicked.
		rightLayout = new LinearLayout(ctx);
		rightLayout.setPadding(0, BaseHelper.getRawSizeDip(15), 0, 0);
		rightLayout.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams rightLp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rightLp.leftMargin = BaseHelper.getRawSizeDip(10);
		rightLp.addRule(RelativeLayout.RIGHT_OF, leftLayout.getId());
		rightLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rightLayout.setLayoutParams(rightLp);

		TextView tx = new YunTextView(ctx);
		tx.setPadding(BaseHelper.getRawSizeDip(15), BaseHelper.getRawSizeDip(10), 0, 0);
		tx.setText("请点击左侧按钮选择充值方式");
		rightLayout.addView(tx);
		TextView tx1 = new YunTextView(ctx);
		tx1.setPadding(BaseHelper.getRawSizeDip(15), BaseHelper.getRawSizeDip(10), 0, 0);
		tx1.setText("充值对应当前角色");
		rightLayout.addView(tx1);
		TextView tx2 = new YunTextView(ctx);
		tx2.setPadding(BaseHelper.getRawSizeDip(15), BaseHelper.getRawSizeDip(10), 0, 0);
		tx2.setText("充值结果到账可能会有1-10分钟的延时");
		rightLayout.addView(tx2);
		bodyLayout.addView(rightLayout);

		this.layout.addView(bodyLayout);
	}

	/**
	 * Fills rightLayout with the card form: card number and password rows, an amount picker with
	 * three image checkboxes, and a submit button that sends the card payment. Each call makes new
	 * views and replaces the cardNOTxt, passwordTxt, amount and submitBtn fields.
	 */
	private void getCardPayLayout() {
		Drawable pay_input= CommonUtil.getConvertDrawable(BrivaLioApplication.getResourceMap()
				.get("pay_input"));
		cardNOTxt = new YunEditText(ctx);

		cardNOTxt.setTextSize(11f);
		cardNOTxt.setPadding(BaseHelper.getRawSizeDip(5), BaseHelper.getRawSizeDip(5), 0, 0);
		cardNOTxt.setTextColor(Color.parseColor("#E68E08"));
		cardNOTxt.setBackgroundDrawable(pay_input);

		RelativeLayout.LayoutParams cardLp = new RelativeLayout.LayoutParams(
				BaseHelper.getRawSizeDip(141), BaseHelper.getRawSizeDip(23));
		cardNOTxt.setLayoutParams(cardLp);

		// Limits the on-screen keyboard to digits for the card number.
		cardNOTxt.setInputType(InputType.TYPE_CLASS_NUMBER);

		passwordTxt = new YunEditText(ctx);
		passwordTxt.setTextSize(11f);
		passwordTxt.setPadding(BaseHelper.getRawSizeDip(5), BaseHelper.getRawSizeDip(3), 0, 0);
		passwordTxt.setTextColor(Color.parseColor("#E68E08"));
		passwordTxt.setBackgroundDrawable(pay_input);
		passwordTxt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

		passwordTxt.setLayoutParams(cardLp);
		passwordTxt.setInputType(InputType.TYPE_CLASS_NUMBER);

		LinearLayout cardlayout = new LinearLayout(ctx);
		cardlayout.setPadding(BaseHelper.getRawSizeDip(15), BaseHelper.getRawSizeDip(15), 0, 0);
		// Ids 130 to 135 and 140/142 are what the BELOW and RIGHT_OF rules in this method refer
		// to, so they must stay distinct within the form.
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
		pwdlayout.setPadding(BaseHelper.getRawSizeDip(15), BaseHelper.getRawSizeDip(10), 0, 0);
		pwdlayout.setOrientation(LinearLayout.HORIZONTAL);
		pwdlayout.setGravity(Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams pwdLp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		pwdLp.addRule(RelativeLayout.BELOW, cardlayout.getId());
		pwdlayout.setLayoutParams(pwdLp);

		TextView tx1 = new YunTextView(ctx);
		tx1.setTextColor(Color.parseColor("#E68E08"));
		tx1.setText("密码：");
		pwdlayout.addView(tx1);
		pwdlayout.addView(passwordTxt);

		RelativeLayout numberLayout = new RelativeLayout(ctx);
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// This margin is a raw pixel count, not converted with getRawSizeDip like most sizes here,
		// so it looks different on screens of different density.
		lp1.topMargin = 15;
		lp1.addRule(RelativeLayout.BELOW, pwdlayout.getId());
		numberLayout.setLayoutParams(lp1);

		LinearLayout amountyout = new LinearLayout(ctx);
		amountyout.setId(132);
		amountyout.setPadding(BaseHelper.getRawSizeDip(15), BaseHelper.getRawSizeDip(7), 0, 0);
		TextView tx2 = new YunTextView(ctx);
		
		tx2.setTextColor(Color.parseColor("#E68E08"));
		tx2.setText("面额：");
		RelativeLayout.LayoutParams lp2 = null;
		// Label width grows with screen size: 72 dip below 6, 82 dip from 6 to 9, 90 dip above 9.
		// lp2 is then used as it is by the addRule calls below.
		if (Devices.getInstance(ctx).getScreenSize() < 6) {
			lp2 = new RelativeLayout.LayoutParams(BaseHelper.getRawSizeDip(72), BaseHelper.getRawSizeDip(110));
		} else if (Devices.getInstance(ctx).getScreenSize() >= 6 
				&& Devices.getInstance(ctx).getScreenSize() <= 9) {
			lp2 = new RelativeLayout.LayoutParams(BaseHelper.getRawSizeDip(82), BaseHelper.getRawSizeDip(110));
		} else if (Devices.getInstance(ctx).getScreenSize() > 9) {
			 lp2 = new RelativeLayout.LayoutParams(BaseHelper.getRawSizeDip(90), BaseHelper.getRawSizeDip(110));
		}
		 
		
		lp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		amountyout.addView(tx2);
		amountyout.setLayoutParams(lp2);

		numberLayout.addView(amountyout);

		LinearLayout amount30Layout = new LinearLayout(ctx);
		// The 50-yuan row is placed BELOW this id, and the 100-yuan row below the 50-yuan row's id
		// 142, which stacks the three amount rows.
		amount30Layout.setId(140);
		amount30Layout.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams amount30Params = new RelativeLayout.LayoutParams(
				BaseHelper.getRawSizeDip(100), BaseHelper.getRawSizeDip(35));
		// All three amount rows sit RIGHT_OF the label block with id 132, so they line up to the
		// right of the label.
		amount30Params.addRule(RelativeLayout.RIGHT_OF, amountyout.getId());
		amount30Params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		amount30Params.topMargin = BaseHelper.getRawSizeDip(8);
		amount30Layout.setLayoutParams(amount30Params);
		amount_30 = new ImageView(ctx);
		// Starts checked, in step with checkAmount being 30 when this form is built.
		amount_30.setImageDrawable(checkebox_checked);
		amount_30.setOnClickListener(new CheckBoxClick());
		amount_30.setId(133);
		RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(
				BaseHelper.getRawSizeDip(23), BaseHelper.getRawSizeDip(30));
		amount_30.setLayoutParams(lp3);
		amount30Layout.addView(amount_30);

		TextView am1 = new YunTextView(ctx);
		am1.setText("30元");
		// Clicking the amount text forwards to the checkbox image, so CheckBoxClick handles both
		// ways of choosing.
		am1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				amount_30.performClick();
			}
		});
		am1.setTextColor(Color.parseColor("#00E673"));
		RelativeLayout.LayoutParams l1p = new RelativeLayout.LayoutParams(
				BaseHelper.getRawSizeDip(100), BaseHelper.getRawSizeDip(35));
		l1p.addRule(RelativeLayout.RIGHT_OF, amount_30.getId());
		am1.setLayoutParams(l1p);

		am1.setPadding(BaseHelper.getRawSizeDip(10), BaseHelper.getRawSizeDip(7), 0, 0);
		amount30Layout.addView(am1);

		numberLayout.addView(amount30Layout);

		LinearLayout amount50Layout = new LinearLayout(ctx);
		amount50Layout.setId(142);
		amount50Layout.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams amount50Params = new RelativeLayout.LayoutParams(
				BaseHelper.getRawSizeDip(100), BaseHelper.getRawSizeDip(25));
		amount50Params.addRule(RelativeLayout.RIGHT_OF, amountyout.getId());
		amount50Params.addRule(RelativeLayout.BELOW, amount30Layout.getId());
		amount50Params.topMargin = BaseHelper.getRawSizeDip(8);
		amount50Layout.setLayoutParams(amount50Params);
		amount_50 = new ImageView(ctx);
		amount_50.setImageDrawable(checkbox);
		amount_50.setOnClickListener(new CheckBoxClick());
		amount_50.setId(134);
		RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(
				BaseHelper.getRawSizeDip(23), BaseHelper.getRawSizeDip(20));
		amount_50.setLayoutParams(lp4);
		// Changed after setLayoutParams but on the same params object, so the margins still apply
		// at the next layout pass; rightMargin is in raw pixels.
		lp4.topMargin = BaseHelper.getRawSizeDip(8);
		lp4.rightMargin = 5;
		amount50Layout.addView(amount_50);
		TextView am2 = new YunTextView(ctx);
		am2.setText("50元");
		am2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				amount_50.performClick();
			}
		});
		am2.setPadding(BaseHelper.getRawSizeDip(10), BaseHelper.getRawSizeDip(1), 0, 0);
		am2.setTextColor(Color.parseColor("#00E673"));
		RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(
				BaseHelper.getRawSizeDip(100), BaseHelper.getRawSizeDip(25));
		llp.addRule(RelativeLayout.RIGHT_OF, amount_50.getId());
		am2.setLayoutParams(llp);
		amount50Layout.addView(am2);

		numberLayout.addView(amount50Layout);

		LinearLayout amount100Layout = new LinearLayout(ctx);
		amount100Layout.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams amount100Params = new RelativeLayout.LayoutParams(
				BaseHelper.getRawSizeDip(100), BaseHelper.getRawSizeDip(25));
		amount100Params.addRule(RelativeLayout.RIGHT_OF, amountyout.getId());
		amount100Params.addRule(RelativeLayout.BELOW, amount50Layout.getId());
		amount100Params.topMargin = BaseHelper.getRawSizeDip(8);
		amount100Layout.setLayoutParams(amount100Params);
		amount_100 = new ImageView(ctx);
		amount_100.setImageDrawable(checkbox);
		amount_100.setOnClickListener(new CheckBoxClick());
		amount_100.setId(135);
		RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams(
				BaseHelper.getRawSizeDip(23), BaseHelper.getRawSizeDip(20));
		amount_100.setLayoutParams(lp5);
		lp5.rightMargin = 5;
		lp5.topMargin = BaseHelper.getRawSizeDip(8);
		amount100Layout.addView(amount_100);
		TextView am3 = new YunTextView(ctx);
		am3.setText("100元");
		am3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				amount_100.performClick();
			}
		});
		am3.setPadding(BaseHelper.getRawSizeDip(10), BaseHelper.getRawSizeDip(1), 0, 0);
		am3.setTextColor(Color.parseColor("#00E673"));
		RelativeLayout.LayoutParams llp2 = new RelativeLayout.LayoutParams(
				BaseHelper.getRawSizeDip(100), BaseHelper.getRawSizeDip(25));
		llp2.addRule(RelativeLayout.RIGHT_OF, amount_100.getId());
		am3.setLayoutParams(llp2);
		amount100Layout.addView(am3);

		numberLayout.addView(amount100Layout);

		// Rows are added to rightLayout in the order card number, password, amounts, submit.
		rightLayout.addView(cardlayout);
		rightLayout.addView(pwdlayout);
		rightLayout.addView(numberLayout);

		LinearLayout submitLayout = new LinearLayout(ctx);
		submitLayout.setOrientation(LinearLayout.VERTICAL);
		submitLayout.setPadding(BaseHelper.getRawSizeDip(25), BaseHelper.getRawSizeDip(5), 0, 0);
		RelativeLayout.LayoutParams submitParams = new RelativeLayout.LayoutParams(
				BaseHelper.getRawSizeDip(212), BaseHelper.getRawSizeDip(80));
		submitLayout.setLayoutParams(submitParams);
		submitBtn = new ImageButton(ctx);
		submitBtn.setBackgroundDrawable(submit_btn);
		submitBtn.setOnTouchListener(new ButtonTouchListener().setImage(submit_btn, submit_btn2)
				.getBtnTouchListener());
		submitBtn.setId(104);
		// Integer division runs before the multiplication. For example, a btnWidth of 100 gives 33
		// * 2 = 66, while 101 also gives 66, not 67.
		RelativeLayout.LayoutParams llp3 = new RelativeLayout.LayoutParams(
				btnWidth / 3 * 2, btnHeight);
		llp3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		llp3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		submitBtn.setLayoutParams(llp3);
		submitLayout.addView(submitBtn);
		submitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// serverSeq is read from the client config map at click time and must hold a
				// decimal long, because Long.valueOf parses it into the server sequence argument.
				String serverSeq = ClientUtil.getConfigMap().getValue(
						"serverSeq");
				String extinfo = ClientUtil.getElementValue("extinfo");
				// Sends the channel chosen by the last button click, the amount picked by
				// CheckBoxClick, and the raw text of both fields.
				OpenApiService.getInstance(ctx).payWithCard(payChannel,
						checkAmount, cardNOTxt.getText().toString(), 
						passwordTxt.getText().toString(),
						Long.valueOf(serverSeq),extinfo);
			}
		});
		RelativeLayout.LayoutParams llp4 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		llp4.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		TextView tx5 = new YunTextView(ctx);
		tx5.setLayoutParams(llp4);
		tx5.setTextColor(Color.WHITE);
		tx5.setText(description);
		submitLayout.addView(tx5);
		rightLayout.addView(submitLayout);
	}

	/**
	 * Fills rightLayout with a single numeric amount field, a unit hint and a submit button. The
	 * button passes the typed amount and the channel id to the hosting context's doPayMent method.
	 */
	private void getPlatformPayLayout() {
		Drawable pay_input= CommonUtil.getConvertDrawable(BrivaLioApplication.getResourceMap()
				.get("pay_input"));
		cardNOTxt = new YunEditText(ctx);
		// Id 130 on the row and 138 on the label are what the hint's BELOW and RIGHT_OF rules
		// point at.
		cardNOTxt.setId(129);
		cardNOTxt.setPadding(BaseHelper.getRawSizeDip(5), BaseHelper.getRawSizeDip(3), 0, 0);
		cardNOTxt.setTextColor(Color.parseColor("#E68E08"));
		cardNOTxt.setBackgroundDrawable(pay_input);
		RelativeLayout.LayoutParams cardLp = new RelativeLayout.LayoutParams(
				BaseHelper.getRawSizeDip(141), BaseHelper.getRawSizeDip(23));
		cardNOTxt.setLayoutParams(cardLp);
		cardNOTxt.setInputType(InputType.TYPE_CLASS_NUMBER);

		LinearLayout cardlayout = new LinearLayout(ctx);
		cardlayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		cardlayout.setId(130);
		cardlayout.setPadding(BaseHelper.getRawSizeDip(15), BaseHelper.getRawSizeDip(39), 0, 0);

		cardlayout.setOrientation(LinearLayout.HORIZONTAL);
		cardlayout.setGravity(Gravity.CENTER_VERTICAL);
		TextView tx = new YunTextView(ctx);
		tx.setId(138);
		tx.setTextColor(Color.parseColor("#E68E08"));
		tx.setText("金额：");
		cardlayout.addView(tx);
		cardlayout.addView(cardNOTxt);
		rightLayout.addView(cardlayout);

		RelativeLayout.LayoutParams llp4 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		llp4.addRule(RelativeLayout.RIGHT_OF, tx.getId());
		llp4.addRule(RelativeLayout.BELOW, cardlayout.getId());
		llp4.topMargin = BaseHelper.getRawSizeDip(8);
		TextView tx5 = new YunTextView(ctx);
		tx5.setLayoutParams(llp4);
		tx5.setTextColor(Color.WHITE);
		tx5.setText("单位为元");
		tx5.setPadding(BaseHelper.getRawSizeDip(70), 0, 0, 0);
		tx5.setTextColor(Color.parseColor("#00E673"));
		rightLayout.addView(tx5);

		LinearLayout submitLayout = new LinearLayout(ctx);
		submitLayout.setOrientation(LinearLayout.VERTICAL);
		submitLayout.setPadding(BaseHelper.getRawSizeDip(25), BaseHelper.getRawSizeDip(5), 0, 0);
		RelativeLayout.LayoutParams submitParams = new RelativeLayout.LayoutParams(
				BaseHelper.getRawSizeDip(212), BaseHelper.getRawSizeDip(80));
		submitLayout.setLayoutParams(submitParams);
		submitBtn = new ImageButton(ctx);
		submitBtn.setBackgroundDrawable(submit_btn);
		submitBtn.setOnTouchListener(new ButtonTouchListener().setImage(submit_btn, submit_btn2)
				.getBtnTouchListener());
		submitBtn.setId(104);
		RelativeLayout.LayoutParams llp3 = new RelativeLayout.LayoutParams(
				btnWidth / 3 * 2, btnHeight);
		llp3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		llp3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		submitBtn.setLayoutParams(llp3);
		submitLayout.addView(submitBtn);
		submitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Text that is only whitespace is rejected here and shows the paytext_input alert
				// instead of attempting payment.
				if (!cardNOTxt.getText().equals(null)
						&& cardNOTxt.getText().toString().trim().length() > 0) {
					// the hosting activity performs the platform payment via its doPayMent method
					Class[] args = { Integer.class, Integer.class };
					Method method;
					try {
						// getDeclaredMethod searches only the context's own runtime class, not its
						// superclasses. The parameters must be declared as boxed Integer, not int,
						// or the lookup fails.
						method = ctx.getClass().getDeclaredMethod("doPayMent",
								args);
						// The trimmed text is parsed as an int. For example, 50 becomes 50, while
						// text that is not a number or is out of int range throws
						// NumberFormatException.
						method.invoke(
								ctx,
								Integer.parseInt(cardNOTxt.getText()
										.toString().trim()),
								payChannel.getId());
					} catch (Exception e) {
						// Every failure in lookup, parsing or the invoked method lands here and
						// shows the same paytext_input alert as empty input.
						e.printStackTrace();
						CommonUtil.showAlertDialog(ctx, ctx.getString(CommonUtil.getResourceId(ctx,
								"string", "paytext_input")));
					}
				} else {
					// Shown when the amount field is empty or only spaces.
					CommonUtil.showAlertDialog(ctx, ctx.getString(CommonUtil.getResourceId(ctx,
							"string", "paytext_input")));
				}
			}
		});
		RelativeLayout.LayoutParams llp5 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		llp5.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		llp5.addRule(RelativeLayout.BELOW, submitBtn.getId());
		llp5.topMargin = BaseHelper.getRawSizeDip(9);
		TextView tx6 = new YunTextView(ctx);
		tx6.setLayoutParams(llp5);
		tx6.setTextColor(Color.WHITE);
		tx6.setText(description);
		submitLayout.addView(tx6);
		rightLayout.addView(submitLayout);

	}

	/**
	 * Handles clicks on all five channel buttons: it resets the amount, highlights only the
	 * clicked button, maps its id to a PayChannelType and rebuilds the right column for that
	 * channel.
	 */
	class ShowPayOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Resets the amount before the new form is built, because the card form always starts
			// with 30 checked.
			checkAmount = 30;
			setColor();
			((Button) v).setTextColor(Color.parseColor("#E68E08"));
			// Comparing against each button's own id maps 103 to ALIPAY_MOBILE, 100 to SZF_YD, 101
			// to SZF_LT, 102 to SZF_DX and 104 to TENPAY_MOBILE.
			int id = v.getId();
			if (id == zfbBtn.getId()) {
				payChannel = PayChannelType.ALIPAY_MOBILE;
			} else if (id == szxBtn.getId()) {
				payChannel = PayChannelType.SZF_YD;
			} else if (id == ltBtn.getId()) {
				payChannel = PayChannelType.SZF_LT;
			} else if (id == dxBtn.getId()) {
				payChannel = PayChannelType.SZF_DX;
			} else if (id == cftBtn.getId()) {
				payChannel = PayChannelType.TENPAY_MOBILE;
			}
			// Clears the instructions or the previous form first, so only one form is ever shown.
			rightLayout.removeAllViews();
			// The two buttons whose ids are checked here get the single-amount form; the other
			// three get the card form.
			if (id == zfbBtn.getId() || id == cftBtn.getId()) {
				getPlatformPayLayout();
			} else {
				getCardPayLayout();
			}

		}

	}

	/**
	 * Acts like a radio group over the three amount images: it draws all three unchecked, checks
	 * the clicked one, and sets checkAmount from its id.
	 */
	class CheckBoxClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			amount_30.setImageDrawable(checkbox);
			amount_50.setImageDrawable(checkbox);
			amount_100.setImageDrawable(checkbox);
			ImageView currentImageView = (ImageView) v;
			currentImageView.setImageDrawable(checkebox_checked);
			// Ids 133, 134 and 135 stand for 30, 50 and 100. Any other id leaves checkAmount as it
			// was.
			if (currentImageView.getId() == 133) {
				checkAmount = 30;
			} else if (currentImageView.getId() == 134) {
				checkAmount = 50;
			} else if (currentImageView.getId() == 135) {
				checkAmount = 100;
			}
		}

	}

	/**
	 * Sets RESULT_OK with the inherited intent and finishes the activity, without adding the 1000
	 * code the close icon puts in the bundle.
	 */
	class ClickToFinishListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			((Activity)ctx).setResult(Activity.RESULT_OK, intent);
			((Activity)ctx).finish();
		}
	}

	/**
	 * Sets the text of all five channel buttons back to white, so the caller can then highlight
	 * just the selected one.
	 */
	private void setColor() {
		szxBtn.setTextColor(Color.WHITE);
		ltBtn.setTextColor(Color.WHITE);
		dxBtn.setTextColor(Color.WHITE);
		zfbBtn.setTextColor(Color.WHITE);
		cftBtn.setTextColor(Color.WHITE);

	}

}
