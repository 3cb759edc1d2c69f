/*
 * Wraps the DkPlatform SDK for init, login, payment and logout. One static instance is rebound on
 * every getInstance call to the latest context, intent and extras bundle, and the login flow
 * writes its result into that bundle. Login opens the SDK login screen, trades the SDK user for a
 * server user through OpenApiService, stores the ticket and account, then returns the bundle to
 * the calling activity via setResult. Payment first creates a server order, then opens the SDK pay
 * center with its order id. Both flows end by calling exit on BrivaLioApplication.
 */
package cn.brivalio.middleware.platform.duoku;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import cn.brivalio.common.YunCallbackException;
import cn.brivalio.common.YunCallbackHandler;
import cn.brivalio.common.app.BrivaLioApplication;
import cn.brivalio.common.model.OtherOrderTO;
import cn.brivalio.common.model.ResponseTO;
import cn.brivalio.common.model.UserTO;
import cn.brivalio.common.service.OpenApiService;
import cn.brivalio.common.util.Base64;
import cn.brivalio.common.util.ClientUtil;
import cn.brivalio.common.util.CommonUtil;
import cn.brivalio.common.util.JsonUtil;
import cn.brivalio.common.util.Logger;
import cn.brivalio.common.util.SharePreferencesEditor;
import cn.brivalio.middleware.platform.YunPlatform;

import com.duoku.platform.DkPlatform;
import com.duoku.platform.DkPlatformSettings;
import com.duoku.platform.IDKSDKCallBack;
import com.duoku.platform.ui.DKContainerActivity;
import com.duoku.platform.ui.DKPaycenterActivity;

import org.codehaus.jackson.type.TypeReference;
import org.json.JSONException;
import org.json.JSONObject;

public class DuokuPlatform {
	private Context ctx;
	private Intent intent;
	/**
	 * Extras of the latest intent, or a new Bundle when it had none; intentGame puts it back on
	 * the intent as the activity result.
	 */
	private Bundle bundle;
	private static DuokuPlatform platform;
	private YunCallbackHandler handler;
	/**
	 * Static and recreated on each getInstance call, so it always wraps the most recent context.
	 */
	private static SharePreferencesEditor editor;

	public static DuokuPlatform getInstance(Context ctx, Intent intent) {
		if (platform == null) {
			platform = new DuokuPlatform();
		}
		// getInstance must run before any other method, since ctx, intent and bundle are set only
		// here.
		editor = new SharePreferencesEditor(ctx);
		platform.ctx = ctx;
		platform.intent = intent;
		platform.bundle = intent.getExtras();
		if (platform.bundle == null) {
			platform.bundle = new Bundle();
		}
		return platform;
	}

	public void init() {
		Logger.sysLog("duoku init version=v1.3.1");
		DkPlatformSettings appInfo = new DkPlatformSettings();
		appInfo.setGameCategory(DkPlatformSettings.GameCategory.ONLINE_Game);
		appInfo.setAppid("");
		appInfo.setAppkey("");
		appInfo.setOrient(DkPlatformSettings.SCREEN_ORIENTATION_LANDSCAPE);
		// ctx must be an Activity here, or the cast throws ClassCastException.
		DkPlatform.init((Activity)ctx, appInfo);
	}
	/**
	 * The action is read from ClientUtil's config map, not passed in; any other action does
	 * nothing. amount is turned into text and parsed as int, so a value outside int range throws
	 * NumberFormatException.
	 */
	public void executeAction(long amount) {
		String action = ClientUtil.getConfigMap().getValue("action");
		if("action_login_view".equals(action)){
			login();
		}else if("action_pay_view".equals(action)){
			doPay(Integer.parseInt(amount+""));
		}
	}
	private Intent getLoginIntent() {
		Bundle mBundle = new Bundle();
		// Function code 1001 is the extra DKContainerActivity receives for the login request.
		mBundle.putInt("function_code", 1001);
		Intent mIntent = new Intent(ctx, DKContainerActivity.class);
		mIntent.putExtras(mBundle);
		return mIntent;
	}
	private void login(){
		DkPlatform.invokeActivity(ctx, getLoginIntent(), new IDKSDKCallBack(){
			public void onResponse(String response) {
				try {
					JSONObject jsonObj = new JSONObject(response);
					// State 1021 leads to server login, 1106 returns code 1000, 1004 goes to the
					// stored handler, and other states do nothing; a JSON error is only printed.
					int loginState = jsonObj.getInt("state_code");
					if (1021 == loginState) {
						final String dkUsername=jsonObj.getString("user_name");
						final String dkUserid=jsonObj.getString("user_id");
						
						OpenApiService.getInstance(ctx).duokuLogin(dkUserid,dkUsername, new YunCallbackHandler(){
							@Override
				 			public void onSuccess(String rspContent,int statusCode) {
								// The server reply's business result is the server user id as a
								// string.
								ResponseTO<String> result=JsonUtil.Json2Object(rspContent, new TypeReference<ResponseTO<String>>() {
								});
								
								if(result.isSuccess() ){
									String userId=result.getBusinessResult();
									ClientUtil.setTicket(result.getTicket());

									UserTO user = new UserTO();
									// Long.valueOf throws NumberFormatException if the server id
									// is not numeric.
									user.setId(Long.valueOf(userId));
									user.setName(dkUserid);
									OpenApiService.getInstance(ctx).updateCollectionApp(user);
									// code, ticket and userid are the keys MainActivity's result
									// handler reads for request 1010.
									bundle.putInt("code",1);
									bundle.putString("ticket", result.getTicket());
									bundle.putString("userid", String.valueOf(user.getId()));
									
									editor.put("account", String.format("", dkUserid,userId));
									editor.put("password", Base64.encode("".getBytes()));
									// The suspend-window callback is registered only after a
									// successful server login.
									setDkSuspendWindowCallBack();
								}
								// Runs on both success and failure, so the caller always gets a
								// result before exit.
								intentGame();
				 			}
							@Override
				 			public void onFailure(YunCallbackException exp) {
								intentGame();
				 			}
				 		});
					} else if(1106==loginState){
						bundle.putInt("code",1000);
						intentGame();
					} else if(1004==loginState) {
						// The handler must already be set through setHandler, or this call fails.
						handler.onSuccess("用户登录状态失效", 1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		});
	}
	private void setDkSuspendWindowCallBack() {
		DkPlatform.setDKSuspendWindowCallBack(new IDKSDKCallBack() {

			public void onResponse(String response) {
				// Stays 0 when parsing fails, so no handler call follows.
				int stateCode = 0;
				try {
					JSONObject jsonObject = new JSONObject(response);
					stateCode = jsonObject.getInt("state_code");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (2005 == stateCode) {
					handler.onSuccess("", 1);
				}
			}
		});
	}
	public void setHandler(YunCallbackHandler h) {
		handler = h;
	}
	/**
	 * This local bundle shadows the field, so pay extras never mix into the login result.
	 */
	private Intent getRechargeIntent(int amount, int exchangeRatio, String strGamebiName, String strOrderId, String strPayDesc) {
		Bundle bundle = new Bundle();
		bundle.putInt("function_code", 2001);
		bundle.putString("cp_amount", amount+"");
		bundle.putString("cp_exchange_ratio", exchangeRatio+"");
		bundle.putString("cp_order_id", strOrderId);
		bundle.putString("cp_pay_desc", strPayDesc);
		bundle.putString("cp_gamebi_name", strGamebiName);
		
		Intent intent = new Intent(ctx, DKPaycenterActivity.class);
		intent.putExtras(bundle);
		return intent;
	}
	private void doPay(final int amount) {
		CommonUtil.showLoadingDialog(ctx);
		
		// The stored "proid" is kept Base64-encoded; after decoding it is parsed as a long and
		// throws if not numeric.
		String spId=editor.get("proid",  Base64.encode("".getBytes()));
		String decodedSpId=new String(Base64.decode(spId));
		// serverSeq must be present and numeric, or parseLong throws before any order is sent.
		String serverId = ClientUtil.getConfigMap().getValue("serverSeq");
		String extInfo = ClientUtil.getConfigMap().getValue("extinfo");
		
		OtherOrderTO order =new OtherOrderTO();
		order.setGameServerId(Long.parseLong(serverId));
		order.setExtInfo(extInfo);
		order.setSpId(Long.parseLong(decodedSpId));
		OpenApiService.getInstance(ctx).duokuCreateOtherOrder( order, new YunCallbackHandler(){
			@Override
 			public void onSuccess(String rspContent,int statusCode) {
				ResponseTO<OtherOrderTO> response=JsonUtil.Json2Object(rspContent, new TypeReference<ResponseTO<OtherOrderTO>>() {} );
				if(response.isSuccess()){
					OtherOrderTO result = response.getBusinessResult();
					String description = ClientUtil.getConfigMap().getValue("description");
					// Splits at the last "0": "100gold" gives lastIndexOf 2, so exchangeRatio
					// "100" and gamebi_name "gold"; "10gems" gives "10" and "gems".
					String exchangeRatio = description.substring(0, description.lastIndexOf("0") + 1);
					String gamebi_name = description.substring(exchangeRatio.length());
					// The pay center starts from YunPlatform's game context rather than ctx, the
					// order id doubles as the pay description, and the SDK response is ignored.
					DkPlatform.invokeActivity(YunPlatform.getInstance().getGameContext(), getRechargeIntent(
							amount, Integer.parseInt(exchangeRatio), gamebi_name,
							result.getOrderId(), result.getOrderId()),new IDKSDKCallBack(){
						@Override
						public void onResponse(String response) {
						}
					});
					// The loading dialog from the start is closed on every path, each followed by
					// exit.
					CommonUtil.closeLodingDialog();
					BrivaLioApplication.getInstance().exit();
				}else{
					CommonUtil.closeLodingDialog();
					Toast.makeText(ctx, "", Toast.LENGTH_SHORT).show();
					BrivaLioApplication.getInstance().exit();
				}
 			}
			@Override
 			public void onFailure(YunCallbackException exp) {
				CommonUtil.closeLodingDialog();
				BrivaLioApplication.getInstance().exit();
 			}
 		});
	}
	
	public void logout() {
		DkPlatform.doDKUserLogout();
		// destroy casts ctx to Activity, so logout needs an Activity context.
		DkPlatform.destroy((Activity)ctx);
	}
	private void intentGame() {
		// Attaches the bundle filled during login to the stored intent and sets it as RESULT_OK on
		// ctx before exit.
		intent.putExtras(bundle);
		((Activity) ctx).setResult(Activity.RESULT_OK, intent);
		BrivaLioApplication.getInstance().exit();
	}
}
