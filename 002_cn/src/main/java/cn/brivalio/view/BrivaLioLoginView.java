/*
 * Builds a login screen by hand inside the host activity and returns the signed-in user to the
 * caller through the activity result. The constructor keeps the caller's intent and its extras,
 * then initUi creates the widgets and createBody places them and prefills any saved account. The
 * two button slots are shared state: the register and return listeners swap which pair of buttons
 * they hold and reuse the same two text fields. Login and submit read the fields, validate and
 * call the server through ngLoginOrRegister in a task, and finish the activity with RESULT_OK only
 * when that method returns "1".
 */
package cn.brivalio.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.brivalio.event.ButtonTouchListener;
import cn.brivalio.common.thread.CollectAppsThread;
import cn.brivalio.common.model.Devices;
import cn.brivalio.common.widget.YunEditText;
import cn.brivalio.common.widget.YunTextView;
import cn.brivalio.common.util.BaseHelper;
import cn.brivalio.common.util.ClientUtil;
import cn.brivalio.common.util.CommonUtil;
import cn.brivalio.util.Loading;
import cn.brivalio.util.SafeProgressDialog;
import cn.brivalio.common.app.BrivaLioApplication;

import cn.brivalio.common.model.ResponseTO;
import cn.brivalio.common.model.UserTO;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * Cp接入时调用的登陆页面，成功后将结果返回给调用方
 * 
 * 
 */
public class BrivaLioLoginView extends BaseViewGroup {

	private static final String TAG = "BrivaLioLoginView";
	private EditText accountTxt;
	private EditText passwordTxt;
	/**
	 * Each field pair holds a normal and a second drawable for one button, both handed to that
	 * button's touch listener.
	 */
	private Drawable return_btn, return_btn2;
	private Drawable submit_btn, submit_btn2;
	private Drawable dl_btn, dl_btn2;
	private Drawable zc_btn, zc_btn2;
	private Drawable login_view_bg;
	private ImageButton regBtn;
	private ImageButton loginBtn;
	private ImageButton returnBtn;
	private ImageButton submitBtn;
	private double scale;
	/**
	 * The caller's intent, kept so a successful login can write the user data into it and pass it
	 * back through setResult.
	 */
	private Intent intent;
	/**
	 * Extras of the caller's intent; when it is null, login still succeeds but no user data is
	 * added to the result.
	 */
	private Bundle bundle;
	private SafeProgressDialog progressDialog;
	private String access_token;
	private Devices devices;
	private Context ctx;
	/**
	 * The two slot containers whose content the register and return listeners replace, switching
	 * between the login/register pair and the submit/return pair.
	 */
	private LinearLayout leftBtnLayout;
	private LinearLayout rightBtnLayout;
	private TextView titleView;

	public BrivaLioLoginView(Context ctx) {
		super(ctx);
		// ctx must be an Activity, since the intent, the window size and setResult all come from
		// that cast.
		this.intent = ((Activity) ctx).getIntent();
		this.bundle = intent.getExtras();
		this.ctx = ctx;
		// initUi must run before createBody, because createBody adds the buttons, title and fields
		// that initUi creates.
		this.initUi();
		this.createBody();
	}

	/**
	 * 初始化按钮Ui
	 */
	private void initUi() {
		// Every image is looked up by key in the application's resource map and converted; an
		// absent key gives whatever getConvertDrawable returns for a null entry.
		this.login_view_bg = CommonUtil
				.getConvertDrawable(BrivaLioApplication.getResourceMap().get(
						"login_view_bg"));
		this.dl_btn = CommonUtil.getConvertDrawable(BrivaLioApplication
				.getResourceMap().get("dl_btn"));
		this.dl_btn2 = CommonUtil.getConvertDrawable(BrivaLioApplication
				.getResourceMap().get("dl_btn2"));
		this.zc_btn = CommonUtil.getConvertDrawable(BrivaLioApplication
				.getResourceMap().get("zc_btn"));
		this.zc_btn2 = CommonUtil.getConvertDrawable(BrivaLioApplication
				.getResourceMap().get("zc_btn2"));

		this.return_btn = CommonUtil.getConvertDrawable(BrivaLioApplication
				.getResourceMap().get("return_btn"));
		this.return_btn2 = CommonUtil.getConvertDrawable(BrivaLioApplication
				.getResourceMap().get("return_btn2"));

		this.submit_btn = CommonUtil.getConvertDrawable(BrivaLioApplication
				.getResourceMap().get("submit_btn"));
		this.submit_btn2 = CommonUtil.getConvertDrawable(BrivaLioApplication
				.getResourceMap().get("submit_btn2"));

		int buttonWith = BaseHelper.getRawSizeDip(74);
		int buttonHeight = BaseHelper.getRawSizeDip(36);
		// One LayoutParams object is shared by all four buttons, so they all get the same 74 by 36
		// dip size.
		ViewGroup.LayoutParams blp = new ViewGroup.LayoutParams(buttonWith, buttonHeight);

		this.loginBtn = new ImageButton(ctx);
		loginBtn.setLayoutParams(blp);
		loginBtn.setBackgroundDrawable(this.dl_btn);
		loginBtn.setOnClickListener(new LoginOnClickListener());
		// Each button gets its own touch listener given both drawables of its pair.
		loginBtn.setOnTouchListener(new ButtonTouchListener().setImage(
				this.dl_btn, this.dl_btn2).getBtnTouchListener());

		this.regBtn = new ImageButton(ctx);
		regBtn.setLayoutParams(blp);
		regBtn.setBackgroundDrawable(this.zc_btn);
		regBtn.setOnClickListener(new RegisterOnClickListener());
		regBtn.setOnTouchListener(new ButtonTouchListener().setImage(
				this.zc_btn, this.zc_btn2).getBtnTouchListener());

		this.returnBtn = new ImageButton(ctx);
		returnBtn.setLayoutParams(blp);
		returnBtn.setBackgroundDrawable(this.return_btn);
		returnBtn.setOnClickListener(new ReturnOnClickListener());
		returnBtn.setOnTouchListener(new ButtonTouchListener().setImage(
				this.return_btn, this.return_btn2).getBtnTouchListener());

		this.submitBtn = new ImageButton(ctx);
		submitBtn.setLayoutParams(blp);
		submitBtn.setBackgroundDrawable(this.submit_btn);
		submitBtn.setOnClickListener(new SubmitOnClickListener());
		submitBtn.setOnTouchListener(new ButtonTouchListener().setImage(
				this.submit_btn, this.submit_btn2).getBtnTouchListener());

		this.titleView = new YunTextView(ctx);
		this.titleView.setText("登陆多酷账号");
		this.titleView.getPaint().setFakeBoldText(true);
		this.titleView.setTextColor(Color.parseColor("#CEF3FF"));

		// The length filter caps typed input at 32 characters, but isDuokuAvailableUsername later
		// accepts only 4 to 14.
		this.accountTxt = new YunEditText(ctx);
		this.accountTxt.setTextColor(Color.parseColor("#D68E08"));
		this.accountTxt.getPaint().setFakeBoldText(true);
		this.accountTxt.setSingleLine();
		this.accountTxt.setHint("4-14位字母或数字");
		InputFilter[] filters = { new InputFilter.LengthFilter(32) };
		this.accountTxt.setFilters(filters);
		// edittext去掉边框
		this.accountTxt.setBackgroundDrawable(null);

		// Password input type hides the typed characters; the filter caps input at 20, while
		// validation accepts 6 to 16.
		this.passwordTxt = new YunEditText(ctx);
		this.passwordTxt.setTextColor(Color.parseColor("#D68E08"));
		this.passwordTxt.setSingleLine();
		this.passwordTxt
				.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		this.passwordTxt.getPaint().setFakeBoldText(true);
		InputFilter[] filters2 = { new InputFilter.LengthFilter(20) };
		this.passwordTxt.setFilters(filters2);
		this.passwordTxt.setHint("6-16位字母或数字    ");
		// edittext去掉边框
		this.passwordTxt.setBackgroundDrawable(null);
		// Obtained from SafeProgressDialog.getInstance with this context.
		progressDialog = SafeProgressDialog.getInstance(ctx);
	}

	/**
	 * Reads the default display size in pixels from the activity's window manager; the layout
	 * margins below scale from it.
	 */
	private int getScreenWidth() {
		return ((Activity) ctx).getWindowManager().getDefaultDisplay()
				.getWidth();
	}

	private int getScreenHeight() {
		return ((Activity) ctx).getWindowManager().getDefaultDisplay()
				.getHeight();
	}

	/**
	 * Lays out a vertical group holding the background panel with title and two fields, then a row
	 * with the two button slots, and finally prefills the fields from saved login info.
	 */
	@Override
	protected void createBody() {

		// 设置联网登陆背景

		Drawable login_bg = CommonUtil
				.getConvertDrawable(BrivaLioApplication.getResourceMap().get(
						"login_bg"));
		layout.setBackgroundDrawable(login_bg);

		// 注册竖布局
		LinearLayout loginGroupLayout = new LinearLayout(ctx);
		loginGroupLayout.setId(100);
		loginGroupLayout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout.LayoutParams loginGroupParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		loginGroupParams.gravity = Gravity.CENTER_HORIZONTAL;
        // 固定top的marginTop
		loginGroupParams.topMargin = (int) (getScreenHeight() * 0.42);
		// Left offset is 2 percent of the width, truncated: a 480 px wide screen gives (int)9.6 =
		// 9 px.
		loginGroupParams.leftMargin = (int) (getScreenWidth() * 0.02);
		loginGroupLayout.setLayoutParams(loginGroupParams);

		// 定义注册层view的大小
		int loginLayoutWith = BaseHelper.getRawSizeDip(250);
		// Panel size of 250 by 130 dip holds the title and the two input rows.
		int loginLayoutHeight = BaseHelper.getRawSizeDip(130);

		LinearLayout loginLayout = new LinearLayout(ctx);
		loginLayout.setId(110);
		loginLayout.setOrientation(LinearLayout.VERTICAL);
		loginLayout.setBackgroundDrawable(login_view_bg);
		loginLayout.setGravity(Gravity.CENTER_HORIZONTAL);

		LinearLayout.LayoutParams loginParams = new LinearLayout.LayoutParams(
				loginLayoutWith, loginLayoutHeight);
		loginParams.gravity = Gravity.CENTER;
		loginParams.bottomMargin = BaseHelper.getRawSizeDip(8);

		loginLayout.setLayoutParams(loginParams);
		loginGroupLayout.addView(loginLayout);

		// ///////////////设置标题位置///////////////////////
		LinearLayout titleLayout = new LinearLayout(ctx);

		// The title container is half the panel width; its gravity is set after setLayoutParams
		// but on the same params object, so it still applies.
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
				loginLayoutWith / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
		titleLayout.setLayoutParams(titleParams);
		titleParams.gravity = Gravity.LEFT;

		titleLayout.addView(titleView);
		loginLayout.addView(titleLayout);
		// ////////////////////////////////////////////////
		int inputWith = BaseHelper.getRawSizeDip(153);
		// Both inputs share this width, and each input row is half of this height.
		int inputHeight = BaseHelper.getRawSizeDip(70);

		// 注册界面的主要内容布局容器
		LinearLayout centerLayout = new LinearLayout(ctx);
		centerLayout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout.LayoutParams centerParams = new LinearLayout.LayoutParams(
				inputWith, inputHeight);
		centerLayout.setLayoutParams(centerParams);
		// 注册内容垂直水平位置
		centerParams.leftMargin = BaseHelper.getRawSizeDip(12);
		centerParams.topMargin = BaseHelper.getRawSizeDip(12);
		loginLayout.addView(centerLayout);

		accountTxt.setWidth(inputWith);
		// Sets the view's own height; the LayoutParams set below give the height the parent uses.
		accountTxt.setHeight(inputHeight / 3 + 2);

		accountTxt.setId(111);
		// Row height rounds half up: if inputHeight converts to 105 px, (int)(52.5 + 0.5) = 53 px.
		LinearLayout.LayoutParams accountParams = new LinearLayout.LayoutParams(
				inputWith, (int) ((inputHeight * 0.5) + 0.5));
		accountParams.setMargins(BaseHelper.getRawSizeDip(-6),
				BaseHelper.getRawSizeDip(2), 0, 0);
		accountTxt.setLayoutParams(accountParams);
		centerLayout.addView(accountTxt);

		passwordTxt.setWidth(inputWith);

		passwordTxt.setHeight(inputHeight / 3 + 28);

		LinearLayout.LayoutParams pwdParams = new LinearLayout.LayoutParams(
				inputWith, (int) ((inputHeight * 0.5) + 0.5));

		pwdParams.setMargins(BaseHelper.getRawSizeDip(-6),
				BaseHelper.getRawSizeDip(8), 0, 0);

		passwordTxt.setLayoutParams(pwdParams);
		centerLayout.addView(passwordTxt);

		// --------------------登陆按钮布局-----------------------
		LinearLayout line3 = new LinearLayout(ctx);
		line3.setId(120);
		line3.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams lineParams3 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lineParams3.addRule(RelativeLayout.BELOW, loginLayout.getId());
		line3.setLayoutParams(lineParams3);

		leftBtnLayout = new LinearLayout(ctx);
		leftBtnLayout.setId(121);
		// Both slots weigh 0.5, so the row is split evenly, with the left slot aligning its button
		// left and the right slot aligning right.
		LinearLayout.LayoutParams loginBtnParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.5f);
		leftBtnLayout.setGravity(Gravity.LEFT);
		leftBtnLayout.addView(loginBtn);
		leftBtnLayout.setLayoutParams(loginBtnParams);
		line3.addView(leftBtnLayout);

		rightBtnLayout = new LinearLayout(ctx);
		rightBtnLayout.setId(122);
		LinearLayout.LayoutParams regBtnParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.5f);
		rightBtnLayout.setGravity(Gravity.RIGHT);
		rightBtnLayout.addView(regBtn);

		rightBtnLayout.setLayoutParams(regBtnParams);
		line3.addView(rightBtnLayout);

		loginGroupLayout.addView(line3);
		layout.addView(loginGroupLayout);
		// 加载登陆信息
		Map<String, String> loginInfo = BaseHelper.getLoginInfo(ctx);
		// Saved info may be absent, in which case the fields keep their hints.
		if (loginInfo != null) {
			accountTxt.setText(loginInfo.get("account"));
			passwordTxt.setText(loginInfo.get("password"));
		}
	}

	/**
	 * 执行登陆或注册
	 * 需要先判断用户名和密码的格式是否正确，再执行登陆
	 * 成功返回"1"，否则返回错误信息
	 */
	private String ngLoginOrRegister(String action, String account, String password) {
		// Returns "1" on success, a fixed message when validation fails, the server's error
		// message, or the exception message (which may be null) when anything throws; the callers
		// treat every value other than "1" as failure.
		String msg = null;
		Log.v(TAG, "do login account=" + account);
		// Validation runs before any network call, so a bad account or password returns without
		// contacting the server.
		if (!isDuokuAvailableUsername(account)) {
			msg = "请输入正确的账号！";
			return msg;
		} else if (!isDuoKuAvailablePassword(password)) {
			msg = "请输入正确的密码！";
			return msg;
		} else {
			try {
				Log.v(TAG,"to server checking login");
				// The action string ("login" or "register") and the device model are sent along
				// with the credentials.
				ResponseTO<Map<String, String>> responseTO = BaseHelper
						.getServiceInstance().duokuLogin(account, password,
								action, Build.MODEL);
				Log.v(TAG,"complate serverr checking login");
				String access_token = null;
				if (responseTO.isSuccess()) {
					Log.v(TAG,"login success");
					msg = "1";// true
					// User data goes into the result only when the caller's intent carried extras.
					if (this.bundle != null) {
						Map<String, String> userMap = responseTO.getBusinessResult();
						String userid = userMap.get("userid");
						access_token = userMap.get("token");
						Log.v(TAG, "login userid=" + userid);
						UserTO user = new UserTO();
						// Long.valueOf throws when the server omits userid or sends a non-number;
						// the catch below turns that into a failure message, so the result is
						// never marked successful.
						user.setId(Long.valueOf(userid));
						user.setName(account);
						
						// The app collection runs on its own thread with the user and the
						// promptChannel value parsed as an integer; a non-numeric value throws
						// here, before the bundle is filled.
						Thread thread = new Thread(new CollectAppsThread(ctx, user,Integer.valueOf(ClientUtil.getElementValue("promptChannel"))));
						thread.start();//开启应用收集线程

						bundle.putInt("code", 1);
						bundle.putString("ticket", ClientUtil.getTicket());
						bundle.putString("userid", String.valueOf(userid));
						intent.putExtras(bundle);
						Log.v(TAG,"bundle data="+bundle.toString());
					}
					// Saves account, password and token for the next prefill; when bundle is null
					// the token is still null here.
					BaseHelper.saveLoginInfo(ctx, account, password,
							access_token);
				} else {
					// A failed response carries its message in the error code.
					msg=responseTO.getErrorCode().getMsg();
				}

			} catch (Exception e) {
				e.printStackTrace();
				// Any failure, including a missing userid or channel value, becomes the returned
				// message.
				msg = e.getMessage();
			}

			return msg;
		}

	}

	/**
	 * 正则验证多酷账号格式是否合法
	 * 
	 * @param username
	 * @return
	 */
	public static boolean isDuokuAvailableUsername(String username) {
		// First character is a letter or a digit 1 to 9, followed by 3 to 13 letters or digits, so
		// the total is 4 to 14; "a123" passes and "0abc" fails.
		String regEx = "^[A-Za-z1-9][A-Za-z0-9]{3,13}$";

		Pattern pattern = Pattern.compile(regEx);

		Matcher matcher = pattern.matcher(username);

		if (matcher.matches()) {
			// A name that passes but is 11 digits starting with 13, 15 (next digit not 4) or 18
			// (next digit 0 or 5 to 9) is rejected; "13812345678" matches this second pattern and
			// so returns false.
			Pattern p = Pattern
					.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
			Matcher m = p.matcher(username);
			if (!m.matches()) {
				return true;
			} else
				return false;
		} else {
			return false;
		}

	}

	/**
	 * 验证多酷密码格式是否合法
	 * 
	 * @param pwd
	 * @return
	 */
	public static boolean isDuoKuAvailablePassword(String pwd) {
		// Any 6 to 16 characters match; "." excludes line terminators, which the single-line field
		// does not produce.
		String regEx = ".{6,16}";

		Pattern pattern = Pattern.compile(regEx);

		Matcher matcher = pattern.matcher(pwd);

		return matcher.matches();
	}

	/**
	 * --------------------登陆/注册事件类-----------------------
	 */

	// 登陆按钮点击事件类
	class LoginOnClickListener implements View.OnClickListener {

		/**
		 * 登陆主要事件
		 */
		public void onClick(View v) {
			// 输入框在界面线程中读取
			final String account = accountTxt.getText().toString();
			// Both values are copied into finals here, before the task starts, so the task never
			// reads the widgets.
			final String password = passwordTxt.getText().toString();
			// doInBackground returns the login outcome, which onPostExecute receives as result.
			Loading.LoadTast loadTast = new Loading.LoadTast(ctx) {
				@Override
				protected String doInBackground(Integer... params) {
					return ngLoginOrRegister("login", account, password);
				}

				@Override
				public void onPostExecute(String result) {
					super.onPostExecute(result);
					// Only "1" closes the screen; failures leave it open, and what is shown for
					// them depends on Loading.LoadTast's onPostExecute.
					if(result!=null&&result.equals("1")){
						Log.v(TAG,"callback cp client");
						((Activity) ctx).setResult(Activity.RESULT_OK, intent);
						((Activity) ctx).finish();
					}
				}
			};

			loadTast.execute();
		}
	}

	// 注册按钮点击事件类
	class RegisterOnClickListener implements View.OnClickListener {
		/**
		 * 按注册按钮执行 注册面板显示，登陆面检将消失
		 */
		public void onClick(View v) {
			// Switches to register mode in place: same fields and panel, with submit and return
			// placed in the two slots and both fields cleared.
			titleView.setText("注册多酷账号");
			leftBtnLayout.removeAllViews();
			leftBtnLayout.addView(submitBtn);
			rightBtnLayout.removeAllViews();
			rightBtnLayout.addView(returnBtn);
			accountTxt.setText("");
			passwordTxt.setText("");

		}

	}

	// 返回按钮点击事件类
	class ReturnOnClickListener implements View.OnClickListener {

		/**
		 * 按返回按钮执行 注册面检消失，登陆面检显示
		 */
		public void onClick(View v) {
			// Restores login mode by putting the login and register buttons back into the slots,
			// again clearing both fields.
			titleView.setText("登陆多酷账号");
			leftBtnLayout.removeAllViews();
			leftBtnLayout.addView(loginBtn);
			rightBtnLayout.removeAllViews();
			rightBtnLayout.addView(regBtn);
			accountTxt.setText("");
			passwordTxt.setText("");

		}

	}

	// 注册动作点击事件类
	class SubmitOnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			// 输入框在界面线程中读取
			final String account = accountTxt.getText().toString();
			// Same flow as login but with the "register" action, so the server receives the new
			// account's credentials.
			final String password = passwordTxt.getText().toString();
			Loading.LoadTast loadTast = new Loading.LoadTast(ctx) {
				@Override
				protected String doInBackground(Integer... params) {
					return ngLoginOrRegister("register", account, password);
				}

				@Override
				public void onPostExecute(String result) {
					super.onPostExecute(result);
					// A successful registration also finishes with RESULT_OK and the caller's
					// intent, which was filled by ngLoginOrRegister.
					if(result!=null&&result.equals("1")){
						((Activity) ctx).setResult(Activity.RESULT_OK, intent);
						((Activity) ctx).finish();
					}
				}
			};

			loadTast.execute();

		}
	}

}
