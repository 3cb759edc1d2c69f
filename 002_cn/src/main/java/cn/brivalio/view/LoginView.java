/*
 * Builds a login and registration form in code, sized from the screen, and sends the entered
 * credentials to a remote service. The constructor runs initResource, which works out pixel sizes
 * and creates the buttons and text fields, and then createBody, which nests them into layouts and
 * fills the fields from the saved account and encrypted password in editor. The login and register
 * slots in the button row are shared by both modes: register swaps in submit and return, and
 * return swaps login and register back. Login and submit each post a what=1 message to the
 * inherited handler and check the fields; if they pass, they call OpenApiService, whose callback
 * posts what=3 after storing the ticket and user id in the intent bundle, or what=2 if it fails.
 */
package cn.brivalio.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.brivalio.common.YunCallbackException;
import cn.brivalio.common.YunCallbackHandler;
import cn.brivalio.common.app.BrivaLioApplication;
import cn.brivalio.event.ButtonTouchListener;
import cn.brivalio.common.model.ResponseTO;
import cn.brivalio.common.model.UserTO;
import cn.brivalio.common.service.OpenApiService;
import cn.brivalio.common.util.AccountUtil;
import cn.brivalio.common.util.BaseHelper;
import cn.brivalio.common.util.CommonUtil;
import cn.brivalio.common.util.JsonUtil;
import cn.brivalio.common.util.PasswordCipher;
import cn.brivalio.common.view.BaseViewGroup;
import cn.brivalio.common.widget.YunEditText;

import org.codehaus.jackson.type.TypeReference;

public class LoginView extends BaseViewGroup {
    /**
     * The four buttons are created once and never rebuilt; mode switches only move them in and out
     * of leftBtnLayout and rightBtnLayout.
     */
    private ImageButton loginBtn;
    private ImageButton regBtn;
    private ImageButton returnBtn;
    private ImageButton submitBtn;
    private EditText accountTxt;
    private EditText passwordTxt;
    private ImageView yunyoyologo;
    private ImageView inputtag;
    /**
     * These two slots sit side by side in the button row, and the click listeners swap their
     * single child to change the form's mode.
     */
    private RelativeLayout leftBtnLayout;
    private RelativeLayout rightBtnLayout;

    /**
     * Each button has a pair of drawables: the plain one is its first background, and both are
     * handed to its ButtonTouchListener.
     */
    private Drawable login_view_bg;
    private Drawable dl_btn;
    private Drawable dl_btn2;
    private Drawable zc_btn;
    private Drawable zc_btn2;
    private Drawable return_btn;
    private Drawable return_btn2;
    private Drawable submit_btn;
    private Drawable submit_btn2;
    private Drawable inputres;
    private Drawable yunyoyologores;

    /**
     * Pixel sizes computed once in initResource from the screen size and read by createBody; every
     * later size is derived from loginLayoutWith and loginLayoutHeight.
     */
    private int loginLayoutWith;
    private int loginLayoutHeight;
    private int yunlogowidth;
    private int yunlogoheight;
    private int inputWith;
    private int inputHeight;
    private int buttonWith;
    private int buttonHeight;

    public LoginView(Context context) {
        super(context);

        // initResource must run first because createBody reads the sizes, buttons and text fields
        // that it creates.
        initResource();
        createBody();
    }

    @Override
    protected void initResource() {
        this.layout.setOrientation(LinearLayout.VERTICAL);
        this.editor = getEditor();

        // Integer division runs before the multiply, so results round down in steps. On a
        // 1080x1920 screen: width 1080/5*2 = 432, height 1920/4 = 480, logo 258x96, input height
        // 288, and each button 172x192.
        this.loginLayoutWith = getScreenWidth() / 5 * 2;
        this.loginLayoutHeight = getScreenHeight() / 4 * 1;
        this.yunlogowidth = loginLayoutWith / 5 * 3;
        this.yunlogoheight = loginLayoutHeight / 5 * 1;
        this.inputWith = loginLayoutWith;
        this.inputHeight = loginLayoutHeight / 5 * 3;
        this.buttonWith = loginLayoutWith / 5 * 2;
        this.buttonHeight = loginLayoutHeight / 5 * 2;

        // 加载图片
        this.login_view_bg = CommonUtil.getConvertDrawable(BrivaLioApplication.getResourceMap().get("login_view_bg"));

        this.dl_btn = CommonUtil.getConvertDrawable(BrivaLioApplication.getResourceMap().get("dl_btn"));
        this.dl_btn2 = CommonUtil.getConvertDrawable(BrivaLioApplication.getResourceMap().get("dl_btn2"));
        this.zc_btn = CommonUtil.getConvertDrawable(BrivaLioApplication.getResourceMap().get("zc_btn"));
        this.zc_btn2 = CommonUtil.getConvertDrawable(BrivaLioApplication.getResourceMap().get("zc_btn2"));
        this.return_btn = CommonUtil.getConvertDrawable(BrivaLioApplication.getResourceMap().get("return_btn"));
        this.return_btn2 = CommonUtil.getConvertDrawable(BrivaLioApplication.getResourceMap().get("return_btn2"));
        this.submit_btn = CommonUtil.getConvertDrawable(BrivaLioApplication.getResourceMap().get("submit_btn"));
        this.submit_btn2 = CommonUtil.getConvertDrawable(BrivaLioApplication.getResourceMap().get("submit_btn2"));
        this.yunyoyologores = CommonUtil.getConvertDrawable(BrivaLioApplication.getResourceMap().get("yunyou"));
        this.inputres = CommonUtil.getConvertDrawable(BrivaLioApplication.getResourceMap().get("srk_login"));

        // 自定义登录按钮
        ViewGroup.LayoutParams blp = new ViewGroup.LayoutParams(buttonWith, buttonHeight);
        loginBtn = new ImageButton(ctx);
        loginBtn.setLayoutParams(blp);
        loginBtn.setBackgroundDrawable(dl_btn);
        loginBtn.setOnClickListener(new LoginOnClickListener());
        // The touch listener gets the normal and alternate drawable for the login button; the
        // click listener handles the action itself.
        loginBtn.setOnTouchListener(new ButtonTouchListener().setImage(dl_btn, dl_btn2).getBtnTouchListener());

        // 自定义注册按钮
        regBtn = new ImageButton(ctx);
        regBtn.setLayoutParams(blp);
        regBtn.setBackgroundDrawable(zc_btn);
        regBtn.setOnClickListener(new RegisterOnClickListener());
        regBtn.setOnTouchListener(new ButtonTouchListener().setImage(zc_btn, zc_btn2).getBtnTouchListener());

        // 返回按钮
        returnBtn = new ImageButton(ctx);
        returnBtn.setLayoutParams(blp);
        returnBtn.setBackgroundDrawable(return_btn);
        returnBtn.setOnClickListener(new ReturnOnClickListener());
        returnBtn.setOnTouchListener(new ButtonTouchListener().setImage(return_btn, return_btn2).getBtnTouchListener());

        // 提交按钮
        submitBtn = new ImageButton(ctx);
        submitBtn.setLayoutParams(blp);
        submitBtn.setBackgroundDrawable(submit_btn);
        submitBtn.setOnClickListener(new SubmitOnClickListener());
        submitBtn.setOnTouchListener(new ButtonTouchListener().setImage(submit_btn, submit_btn2).getBtnTouchListener());

        this.yunyoyologo = new ImageView(ctx);
        yunyoyologo.setBackgroundDrawable(yunyoyologores);
        this.inputtag = new ImageView(ctx);
        inputtag.setBackgroundDrawable(inputres);

        // 初始化用户名输入框
        accountTxt = new YunEditText(ctx);
        accountTxt.setTextColor(Color.parseColor("#D68E08"));
        accountTxt.getPaint().setFakeBoldText(true);
        String accountString = ctx.getString(CommonUtil.getResourceId(ctx, "string", "login_username_input_tip"));
        accountTxt.setHint(accountString);
        InputFilter[] accountFilters = {new InputFilter.LengthFilter(32)};
        accountTxt.setFilters(accountFilters);

        // 初始化密码输入框
        passwordTxt = new YunEditText(ctx, true);
        passwordTxt.setTextColor(Color.parseColor("#D68E08"));
        passwordTxt.getPaint().setFakeBoldText(true);
        String pwdString = ctx.getString(CommonUtil.getResourceId(ctx, "string", "login_password_input_tip"));
        passwordTxt.setHint(pwdString);
        InputFilter[] pwdFilters = {new InputFilter.LengthFilter(20)};
        passwordTxt.setFilters(pwdFilters);
    }

    @Override
    protected void createBody() {
        // create login layout begin
        LinearLayout loginGroupLayout = new LinearLayout(ctx);
        // Fixed ids let RelativeLayout rules refer to views; lineParams3 below refers to
        // loginLayout's id 110.
        loginGroupLayout.setId(100);
        loginGroupLayout.setPadding(BaseHelper.getRawSizeDip(10), BaseHelper.getRawSizeDip(10), BaseHelper
            .getRawSizeDip(10), BaseHelper.getRawSizeDip(10));
        loginGroupLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams loginGroupParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
        loginGroupParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
        // The form starts halfway down the screen and 8% in from the left; on 1080x1920 that is a
        // 960 px top margin and (int)86.4 = 86 px left margin.
        loginGroupParams.topMargin = (int) (getScreenHeight() * 0.5);
        loginGroupParams.leftMargin = (int) (getScreenWidth() * 0.08);
        loginGroupLayout.setLayoutParams(loginGroupParams);
        LinearLayout loginLayout = new LinearLayout(ctx);
        loginLayout.setId(110);
        loginLayout.setOrientation(LinearLayout.VERTICAL);
        loginLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // loginLayout has a fixed size of loginLayoutWith by loginLayoutHeight, for example
        // 432x480, and centres its rows horizontally.
        LinearLayout.LayoutParams loginParams = new LinearLayout.LayoutParams(loginLayoutWith, loginLayoutHeight);
        loginParams.gravity = Gravity.LEFT;
        loginLayout.setLayoutParams(loginParams);

        loginGroupLayout.addView(loginLayout);

        // create title layout begin
        LinearLayout titleLayout = new LinearLayout(ctx);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
        titleLayout.setLayoutParams(titleParams);
        titleParams.gravity = Gravity.LEFT;
        // create title layout end

        LinearLayout yunyoyologoLayout = new LinearLayout(ctx);
        // These params end up on the logo ImageView itself: width yunlogowidth/2 + 40, so 258/2 +
        // 40 = 169 px, and height yunlogoheight, 96 px on 1080x1920.
        LinearLayout.LayoutParams yunyoyologoParams = new LinearLayout.LayoutParams(yunlogowidth / 2 + 40,
            yunlogoheight);
        yunyoyologoLayout.setLayoutParams(yunyoyologoParams);
        yunyoyologoParams.gravity = Gravity.LEFT;
        yunyoyologoParams.leftMargin = ((int) (getScreenWidth() * 0.03));
        yunyoyologo.setLayoutParams(yunyoyologoParams);
        titleLayout.addView(yunyoyologo);

        loginLayout.addView(titleLayout);

        // 申明一个中间内容布局
        LinearLayout centerLayout = new LinearLayout(ctx);
        centerLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams centerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
        centerLayout.setLayoutParams(centerParams);

        // The negative top margin pulls the input fields 2 dip up toward the logo row; it takes
        // effect even though it is set after setLayoutParams because it changes the same params
        // object.
        centerParams.topMargin = BaseHelper.getRawSizeDip(-2);
        loginLayout.addView(centerLayout);

        // 用户名输入框
        accountTxt.setId(111);
        accountTxt.setPadding(BaseHelper.getRawSizeDip(15), 0, 0, 0);
        // inputHeight/2 is integer division, so adding 0.5f does not round: 287 gives 143. The
        // password row computes inputHeight*0.5 + 0.5 in floating point, so 287 gives 144 there,
        // and the two rows can differ by one pixel when inputHeight is odd.
        LinearLayout.LayoutParams accountParams = new LinearLayout.LayoutParams(inputWith,
            (int) (inputHeight / 2 + 0.5f));// 控制输入框大小
        accountParams.setMargins(0, 0, 0, 0);
        accountTxt.setLayoutParams(accountParams);
        accountTxt.setBackgroundDrawable(inputres);
        centerLayout.addView(accountTxt);

        // These size calls use pixels rather than dip, like the LayoutParams values below.
        passwordTxt.setWidth(inputWith); // 使用像素单位
        passwordTxt.setPadding(BaseHelper.getRawSizeDip(15), 0, 0, 0);
        passwordTxt.setHeight(inputHeight / 3 + 40); // 使用像素单位
        LinearLayout.LayoutParams pwdParams = new LinearLayout.LayoutParams(inputWith,
            (int) (inputHeight * 0.5 + 0.5));// 控制输入框大小
        // The password row keeps a 10 dip gap below the account row.
        pwdParams.setMargins(0, BaseHelper.getRawSizeDip(10), 0, 0);
        passwordTxt.setLayoutParams(pwdParams);
        passwordTxt.setBackgroundDrawable(inputres);
        centerLayout.addView(passwordTxt);

        // 创建按钮布局
        LinearLayout line3 = new LinearLayout(ctx);
        line3.setId(120);
        line3.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams lineParams3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);
        lineParams3.addRule(RelativeLayout.BELOW, loginLayout.getId());
        line3.setLayoutParams(lineParams3);

        leftBtnLayout = new RelativeLayout(ctx);
        leftBtnLayout.setId(121);
        // Both slots have weight 0.1f; equal weights split any extra width in the row evenly
        // between the login slot and the register slot.
        LinearLayout.LayoutParams loginBtnParams = new LinearLayout.LayoutParams(
            buttonWith, buttonHeight, 0.1f);
        leftBtnLayout.setGravity(Gravity.LEFT);
        leftBtnLayout.addView(loginBtn);
        leftBtnLayout.setPadding(0, 0, 0, 0);
        leftBtnLayout.setLayoutParams(loginBtnParams);
        line3.addView(leftBtnLayout);

        rightBtnLayout = new RelativeLayout(ctx);
        rightBtnLayout.setId(122);
        LinearLayout.LayoutParams regBtnParams = new LinearLayout.LayoutParams(
            buttonWith, buttonHeight, 0.1f);
        rightBtnLayout.setGravity(Gravity.RIGHT);
        rightBtnLayout.setPadding(0, 0, 0, 0);
        rightBtnLayout.addView(regBtn);
        rightBtnLayout.setLayoutParams(regBtnParams);
        line3.addView(rightBtnLayout);

        loginGroupLayout.addView(line3);
        layout.addView(loginGroupLayout);
        layout.setBackgroundDrawable(login_view_bg);

        // 获取记住的用户名
        String account = editor.get("account", "");
        String password = editor.get("password", "");

        if (account.length() > 0) {
            accountTxt.setText(account);
        }

        if (password.length() > 0) {
            // The stored password is encrypted when it is saved after a successful login or
            // registration, so it is decrypted before being shown.
            passwordTxt.setText(PasswordCipher.decrypt(password));
        }
    }

    private class LoginOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // what=1 is posted on every click, before doLogin checks the input, so it is posted
            // even when a tip dialog stops the request.
            Message message = Message.obtain();
            message.what = 1;
            handler.sendMessage(message);

            doLogin();
        }
    }

    private class SubmitOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Message message = Message.obtain();
            message.what = 1;
            handler.sendMessage(message);

            doRegister();
        }
    }

    /**
     * Puts the form back into login mode: it restores the login and register buttons and the logo
     * drawable, and fills in the saved credentials again.
     */
    class ReturnOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A view can have only one parent, so each slot is emptied first; this also detaches
            // submitBtn and returnBtn so they can be added again later.
            leftBtnLayout.removeAllViews();
            leftBtnLayout.addView(loginBtn);
            rightBtnLayout.removeAllViews();
            rightBtnLayout.addView(regBtn);
            yunyoyologo.setBackgroundDrawable(yunyoyologores);

            // 获取记住的用户名
            String account = editor.get("account", "");
            String password = editor.get("password", "");
            // If nothing was saved, the fields keep whatever was typed in registration mode
            // instead of being cleared.
            if (account.length() > 0) {
                accountTxt.setText(account);
            }
            if (password.length() > 0) {
                passwordTxt.setText(PasswordCipher.decrypt(password));
            }
        }
    }

    /**
     * Switches the form into registration mode by putting submit and return in the two slots and
     * clearing both fields.
     */
    private class RegisterOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            leftBtnLayout.removeAllViews();
            leftBtnLayout.addView(submitBtn);
            rightBtnLayout.removeAllViews();
            rightBtnLayout.addView(returnBtn);
            accountTxt.setText("");
            passwordTxt.setText("");
        }
    }

    private void doLogin() {
        // One Message per attempt, sent at most once by whichever callback branch runs; input
        // rejected here never sends it.
        final Message message = Message.obtain();
        final String account = accountTxt.getText().toString();
        final String password = passwordTxt.getText().toString();

        // The username is checked first, so when both fields are invalid only the username tip is
        // shown.
        boolean isUsername = AccountUtil.isAvailableUsername(account);
        if (!isUsername) {
            showDialogTip(ctx.getString(CommonUtil.getResourceId(ctx, "string", "error_username_tip")));
        } else if (!AccountUtil.isAvailablePassword(password)) {
            showDialogTip(ctx.getString(CommonUtil.getResourceId(ctx, "string", "error_password_tip")));
        } else {
            OpenApiService.getInstance(ctx).login(account, password, new YunCallbackHandler() {
                @Override
                public void onSuccess(String rspContent, int statusCode) {
                    // 分析JSON字符串
                    ResponseTO<UserTO> res = JsonUtil.Json2Object(rspContent,
                            new TypeReference<ResponseTO<UserTO>>() {
                            });

                    if (res.isSuccess()) {
                        UserTO user = res.getBusinessResult();
                        String ticket = res.getTicket();

                        // 存入ticket用于接口调用
                        setTicket(ticket);

                        // 存储登录结果
                        bundle.putInt("code", 1);
                        bundle.putString("ticket", ticket);
                        bundle.putString("userid", String.valueOf(user.getId()));
                        editor.put("account", account);
                        // Only the encrypted form of the password goes into editor, and createBody
                        // and the return button decrypt it.
                        editor.put("password", PasswordCipher.encrypt(password));
                        // The bundle carries code 1, the ticket and the user id as a string; it is
                        // attached to intent before what=3 is posted.
                        intent.putExtras(bundle);
                        message.what = 3;
                        handler.sendMessage(message);

                        // 需要将登录的用户信息添加到公共库
                        OpenApiService.getInstance(ctx).updateCollectionApp(user);
                    } else {
                        // On a server-side error the server's own message is shown and what=2 is
                        // posted; the fields and saved credentials are not changed.
                        showDialogTip(res.getErrorCode().getMsg());
                        message.what = 2;
                        handler.sendMessage(message);
                    }
                }

                @Override
                public void onFailure(YunCallbackException exp) {
                    // On a transport failure what=2 is posted before the tip is shown; this is the
                    // reverse of the order used in the server-error branch.
                    message.what = 2;
                    handler.sendMessage(message);
                    showDialogTip(exp.getErrorMessage());
                }
            });
        }
    }

    private void doRegister() {
        // Same flow as doLogin but calls register; the message is sent at most once and only after
        // a request has been made.
        final Message message = Message.obtain();
        final String account = accountTxt.getText().toString();
        final String password = passwordTxt.getText().toString();

        // 输入有错误则提示不发送请求
        boolean isUsername = AccountUtil.isAvailableUsername(account);
        if (!isUsername) {
            showDialogTip(ctx.getString(CommonUtil.getResourceId(ctx, "string", "error_username_tip")));
        } else if (!AccountUtil.isAvailablePassword(password)) {
            showDialogTip(ctx.getString(CommonUtil.getResourceId(ctx, "string", "error_password_tip")));
        } else {

            // The same password string is passed for both password arguments of register.
            OpenApiService.getInstance(ctx).register(account, password, password, new YunCallbackHandler() {
                @Override
                public void onSuccess(String rspContent, int statusCode) {
                    // 分析JSON字符串
                    ResponseTO<UserTO> res = JsonUtil.Json2Object(rspContent,
                            new TypeReference<ResponseTO<UserTO>>() {
                            });

                    if (res.isSuccess()) {
                        UserTO user = res.getBusinessResult();
                        String ticket = res.getTicket();

                        // 存入ticket用于接口调用
                        setTicket(ticket);

                        // registerCallback gets the new user's id before the bundle is filled and
                        // before what=3 is posted.
                        registerCallback(String.valueOf(user.getId()));

                        // 存储注册结果
                        bundle.putInt("code", 1);
                        bundle.putString("ticket", ticket);
                        bundle.putString("userid", String.valueOf(user.getId()));
                        // A successful registration saves the credentials in the same way as a
                        // login, so the next createBody or return click fills them in.
                        editor.put("account", account);
                        editor.put("password", PasswordCipher.encrypt(password));
                        intent.putExtras(bundle);
                        message.what = 3;
                        handler.sendMessage(message);

                        // 需要将登录的用户信息添加到公共库
                        OpenApiService.getInstance(ctx).updateCollectionApp(user);

                    } else {
                        showDialogTip(res.getErrorCode().getMsg());
                        message.what = 2;
                        handler.sendMessage(message);
                    }
                }

                @Override
                public void onFailure(YunCallbackException exp) {
                    message.what = 2;
                    handler.sendMessage(message);
                    showDialogTip(exp.getErrorMessage());
                }
            });
        }
    }
}
