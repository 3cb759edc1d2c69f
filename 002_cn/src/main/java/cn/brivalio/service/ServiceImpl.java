/*
 * Wraps each account, game-server and payment operation as a call to ClientUtil.getResponseTO,
 * which takes a parameter map, an endpoint constant from ClientUtil and a Jackson TypeReference
 * that says what type the response should be bound to. Most methods check their input locally
 * first and throw an Exception carrying a ready-to-show message, so invalid input never reaches
 * ClientUtil. Each value is wrapped as a one-element String array, except batchUpdateTickets,
 * which passes a whole array. An unsuccessful ResponseTO is turned into an Exception with its
 * error code's message; heartBeat and logout are the two methods that do not do this.
 */
package cn.brivalio.service;

import cn.brivalio.Constants;
import cn.brivalio.common.util.ClientUtil;

import com.dorrevik.smartng.common.to.AreaTO;
import com.dorrevik.smartng.common.to.GameServerTO;
import com.dorrevik.smartng.common.to.PayChannelTO;
import cn.brivalio.common.model.ResponseTO;
import com.dorrevik.smartng.common.to.SDKResourceTO;
import cn.brivalio.common.model.UserTO;
import com.dorrevik.smartng.common.type.AccountType;
import com.dorrevik.smartng.common.type.PayChannelType;
import cn.brivalio.common.util.AccountUtil;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

/**
 * Implementing Constants makes USERTO_REF, STRING_REF and BOOLEAN_REF usable without a prefix;
 * these are the shared response types for user, string and boolean results.
 */
public class ServiceImpl implements Service, Constants {
	
	private final static SimpleDateFormat LONG_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Returns the whole ResponseTO rather than only its business result, so callers can read more
	 * than the UserTO from it.
	 */
	public ResponseTO<UserTO> login(String account, String password, String ua, String ip) throws Exception {
		// A null account type means AccountUtil did not recognise the account format, so the call
		// is refused before any parameters are built.
		AccountType type = AccountUtil.getAccountType(account);
		if(type == null) throw new Exception("请输入正确的账号！");
		if(!AccountUtil.isAvailablePassword(password)) throw new Exception("请输入正确的密码！");
		Map<String, String[]> params = new HashMap<String, String[]>();
		params.put("account", new String[] { account });
		params.put("password", new String[] { password});
		// ua and ip are sent only when non-empty; a null or empty value leaves the key out of the
		// map instead of sending an empty value.
		if(ua != null && ua.length() > 0)
		params.put("ua", new String[] { ua });
		
		if(ip != null && ip.length() > 0)
		params.put("ip", new String[] { ip });
		ResponseTO<UserTO> responseTO = ClientUtil.getResponseTO(params, ClientUtil.LOGIN_INTERFACR_URL, USERTO_REF);
		// Because failure always throws here, a returned response is always a successful one.
		if(!responseTO.isSuccess())
			throw new Exception(responseTO.getErrorCode().getMsg());
		return responseTO;
	}

	/**
	 * ClientUtil.logout runs only after a successful response. An unsuccessful response is ignored
	 * without an exception, and any exception thrown by getResponseTO passes straight to the
	 * caller.
	 */
	public void logout() throws Exception {
		ResponseTO<String> responseTO = ClientUtil.getResponseTO(null, ClientUtil.LOGOUT_URL, STRING_REF);
		if(responseTO.isSuccess()) ClientUtil.logout();
	}

	/**
	 * Does nothing while ClientUtil.getTicket() is null. Any exception from the call is printed
	 * and swallowed, so this method never throws to its caller.
	 */
	public void heartBeat() {
		if(ClientUtil.getTicket() != null)
			try {
				ClientUtil.getResponseTO(null, ClientUtil.HEART_BEAT_URL, STRING_REF);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	public ResponseTO<UserTO> register(String account, String password, String repassword, String code) throws Exception {
		AccountType type = AccountUtil.getAccountType(account);
		if(type == null) throw new Exception("请输入正确的账号！");
		if(!AccountUtil.isAvailablePassword(password)) throw new Exception("请输入正确的密码！");
		if(!password.equals(repassword)) throw new Exception("两次输入的密码不一致，请核对！");
		// The inner if has no braces and belongs to this condition, so a verification code is
		// required only for account types other than USERNAME.
		if(type != AccountType.USERNAME)
		if(code == null || code.length() == 0) throw new Exception("请输入验证码！");
		
		Map<String, String[]> params = new HashMap<String, String[]>();
		params.put("account", new String[] { account });
		params.put("password", new String[] { password});
		params.put("repassword", new String[] { repassword});
		// code is always put, even when null for a USERNAME account; in that case the map holds
		// "code" -> {null}.
		params.put("code", new String[] { code});
		
		ResponseTO<UserTO> responseTO = ClientUtil.getResponseTO(params, ClientUtil.REGISTER_URL, USERTO_REF);
		if(!responseTO.isSuccess())
			throw new Exception(responseTO.getErrorCode().getMsg());
		return responseTO;
	}

	/**
	 * The map is created before validation, but an invalid email throws before anything is added
	 * or sent. type is passed through without checking.
	 */
	public String sendCodeToMail(String email, String type) throws Exception {
		Map<String, String[]> params = new HashMap<String, String[]>();
		if(!AccountUtil.isEmail(email)) throw new Exception("请输入正确的邮箱地址！");
		params.put("account", new String[] { email });
		params.put("type", new String[] { type });
		ResponseTO<String> responseTO = ClientUtil.getResponseTO(params, ClientUtil.SEND_MAIL_CODE_URL, STRING_REF);
		if(!responseTO.isSuccess()) throw new Exception(responseTO.getErrorCode().getMsg());
		return responseTO.getBusinessResult();
	}

	/**
	 * Same shape as sendCodeToMail but validated with isPhoneNum and sent to the SEND_NUM_CODE_URL
	 * endpoint.
	 */
	public String sendCodeToNum(String num, String type) throws Exception {
		Map<String, String[]> params = new HashMap<String, String[]>();
		if(!AccountUtil.isPhoneNum(num)) throw new Exception("请输入正确的手机号！");
		params.put("account", new String[] { num });
		params.put("type", new String[] { type });
		
		ResponseTO<String> responseTO = ClientUtil.getResponseTO(params, ClientUtil.SEND_NUM_CODE_URL, STRING_REF);
		if(!responseTO.isSuccess()) throw new Exception(responseTO.getErrorCode().getMsg());
		return responseTO.getBusinessResult();
	}

	/**
	 * Passes null instead of a parameter map because the request carries no arguments of its own.
	 */
	public ResponseTO<UserTO> getMyInfo() throws Exception {
		ResponseTO<UserTO> responseTO = ClientUtil.getResponseTO(null, ClientUtil.USER_INFO_URL, USERTO_REF);
		if(!responseTO.isSuccess())
			throw new Exception(responseTO.getErrorCode().getMsg());
		return responseTO;
	}
	
	public boolean checkAccount(String account) throws Exception{
		AccountType type = AccountUtil.getAccountType(account);
		if(type == null) throw new Exception("请输入正确的账号！");
		Map<String, String[]> params = new HashMap<String, String[]>();
		params.put("account", new String[] { account });
		// BOOLEAN_REF binds the business result as a Boolean, which is unboxed on return.
		ResponseTO<Boolean> responseTO = ClientUtil.getResponseTO(params, ClientUtil.CHECK_ACCOUNT_URL, BOOLEAN_REF);
		if(!responseTO.isSuccess())
			throw new Exception(responseTO.getErrorCode().getMsg());
		return responseTO.getBusinessResult();
	}
	
	/**
	 * Success is signalled only by the absence of an exception; the string result of the call is
	 * discarded.
	 */
	public void bindingAccount(String account, String code) throws Exception{
		AccountType type = AccountUtil.getAccountType(account);
		if(type == null) throw new Exception("请输入正确的账号！");
		if(code == null || code.length() == 0) throw new Exception("请输入验证码！");
		
		Map<String, String[]> params = new HashMap<String, String[]>();
		params.put("account", new String[] { account });
		params.put("code", new String[] { code });
		ResponseTO<String> responseTO = ClientUtil.getResponseTO(params, ClientUtil.BINDING_ACCOUNT_URL, STRING_REF);
		if(!responseTO.isSuccess())
			throw new Exception(responseTO.getErrorCode().getMsg());
	}
	
	/**
	 * The old password must pass the same isAvailablePassword rule as the new one. newpassword2 is
	 * used only for the local equality check and is not sent.
	 */
	public void changePassword(String oldpassword, String newpassword, String newpassword2) throws Exception{
		if(!AccountUtil.isAvailablePassword(oldpassword)) throw new Exception("请输入正确的旧密码！");
		if(!AccountUtil.isAvailablePassword(newpassword)) throw new Exception("请输入正确的新密码！");
		if(!newpassword.equals(newpassword2)) throw new Exception("两次输入的新密码不一致！");

		Map<String, String[]> params = new HashMap<String, String[]>();
		params.put("oldpassword", new String[] { oldpassword });
		params.put("newpassword", new String[] { newpassword });
		ResponseTO<String> responseTO = ClientUtil.getResponseTO(params, ClientUtil.CHANGE_PASSWORD_URL, STRING_REF);
		if(!responseTO.isSuccess())
			throw new Exception(responseTO.getErrorCode().getMsg());
	}
	
	/**
	 * Checks run in order: account, question, answer, new password and confirmation. The first one
	 * that fails sets the message the user sees.
	 */
	public String resetPasswordByQuestion(String account, String question, String answer, String newPassword, String repassword) throws Exception{
		AccountType type = AccountUtil.getAccountType(account);
		if(type == null) throw new Exception("请输入正确的账号！");
		if(question == null || question.length() == 0) throw new Exception("请选择密保问题！");
		if(answer == null || answer.length() == 0) throw new Exception("请填写密保答案！");
		if(!AccountUtil.isAvailablePassword(newPassword)) throw new Exception("请输入正确的新密码！");
		if(!newPassword.equals(repassword)) throw new Exception("两次输入的新密码不一致！");
		Map<String, String[]> params = new HashMap<String, String[]>();
		params.put("account", new String[] { account });
		params.put("question", new String[] { question });
		params.put("answer", new String[] { answer });
		// The new password is sent under the key "password", and the repeat is sent as well so the
		// other side can compare them again.
		params.put("password", new String[] { newPassword });
		params.put("repassword", new String[] { repassword });
		ResponseTO<String> responseTO = ClientUtil.getResponseTO(params, ClientUtil.RESET_PASSWORD_BY_QUESTION_URL, STRING_REF);
		if(!responseTO.isSuccess())
			throw new Exception(responseTO.getErrorCode().getMsg());
		return responseTO.getBusinessResult();
	}
	
	/**
	 * The code is checked last, so a password mismatch is reported before an empty code. For
	 * example, an empty code with mismatched passwords gives the mismatch message.
	 */
	public String resetPasswordByAccount(String account, String code, String newPassword, String repassword) throws Exception{
		AccountType type = AccountUtil.getAccountType(account);
		if(type == null) throw new Exception("请输入正确的账号！");
		if(!AccountUtil.isAvailablePassword(newPassword)) throw new Exception("请输入正确的密码！");
		if(!newPassword.equals(repassword)) throw new Exception("两次输入的新密码不一致！");
		if(code == null || code.length() == 0) throw new Exception("请输入验证码！");
		
		Map<String, String[]> params = new HashMap<String, String[]>();
		params.put("account", new String[] { account });
		params.put("code", new String[] { code });
		params.put("password", new String[] { newPassword });
		params.put("repassword", new String[] { repassword });
		ResponseTO<String> responseTO = ClientUtil.getResponseTO(params, ClientUtil.RESET_PASSWORD_BY_ACCOUNT_URL, STRING_REF);
		if(!responseTO.isSuccess())
			throw new Exception(responseTO.getErrorCode().getMsg());
		return responseTO.getBusinessResult();
	}
	
	/**
	 * With a null parentId the map stays empty but is still passed, not null. With parentId 12 the
	 * map is "parentid" -> {"12"}.
	 */
	public List<AreaTO> getAreaList(Long parentId) throws Exception {
			Map<String, String[]> params = new HashMap<String, String[]>();
			if(parentId != null)
			params.put("parentid", new String[] { String.valueOf(parentId) });
			
		    // The anonymous subclass keeps the full generic type ResponseTO<List<AreaTO>> at
		    // runtime, which a plain class literal cannot do.
		    final TypeReference<ResponseTO<List<AreaTO>>> AREA_LIST_REF = new TypeReference<ResponseTO<List<AreaTO>>>()  {};
			ResponseTO<List<AreaTO>> responseTO = ClientUtil.getResponseTO(params, ClientUtil.AREA_INFO, AREA_LIST_REF);
			if(!responseTO.isSuccess())
				throw new Exception(responseTO.getErrorCode().getMsg());
			return responseTO.getBusinessResult();
	}
	
	public List<GameServerTO> getGameServers() throws Exception {
		final TypeReference<ResponseTO<List<GameServerTO>>> GAME_SERVER_LIST_REF = new TypeReference<ResponseTO<List<GameServerTO>>>() {};
		// No parameters are sent; the server list comes back as the business result.
		ResponseTO<List<GameServerTO>> responseTO = ClientUtil.getResponseTO(null, ClientUtil.GAME_SERVERS, GAME_SERVER_LIST_REF);
		if(!responseTO.isSuccess())
			throw new Exception(responseTO.getErrorCode().getMsg());
		return responseTO.getBusinessResult();
	}
	
	public GameServerTO loginServer(Long gameServerSeqNum) throws Exception {
		Map<String, String[]> params = new HashMap<String, String[]>();
		// String.valueOf on a null Long returns the text "null", so a null id is sent as that
		// string rather than rejected.
		params.put("gameserverid", new String[] { String.valueOf(gameServerSeqNum) });
		final TypeReference<ResponseTO<GameServerTO>> GAME_SERVER_REF = new TypeReference<ResponseTO<GameServerTO>>() {};
		ResponseTO<GameServerTO> responseTO = ClientUtil.getResponseTO(params, ClientUtil.LOGIN_GAME_SERVER, GAME_SERVER_REF);
		if(!responseTO.isSuccess())
			throw new Exception(responseTO.getErrorCode().getMsg());
		return responseTO.getBusinessResult();
	}
	
	public void logoutServer() throws Exception {
		// Unlike logout, this throws when the response is unsuccessful.
		ResponseTO<String> responseTO = ClientUtil.getResponseTO(null, ClientUtil.LOGOUT_GAME_SERVER, STRING_REF);
		if(!responseTO.isSuccess())
			throw new Exception(responseTO.getErrorCode().getMsg());
	}
	
	/**
	 * Returns the whole ResponseTO. Apart from token, amount and card checks, spid is not
	 * validated and may be sent as {null}.
	 */
	public ResponseTO<String> payWithCard(PayChannelType payChannel, String spid, String token, Integer amount, String cardno, String cardpwd, Long serverid, String extinfo) throws Exception {
		Map<String, String[]> params = new HashMap<String, String[]>();
		// pid is read from payChannel before any validation, so payChannel is used even when a
		// later check rejects the call.
		params.put("pid", new String[] { String.valueOf(payChannel.getId()) });
		if(token == null || token.length() == 0) throw new Exception("用户尚未登录，请登录！");
		// amount must be at least 1; for example, 0 or null is rejected and 1 is accepted.
		if(amount == null || amount < 1) throw new Exception("请输入大于1元的金额！");
		// Card number and password must each be 1 to 30 characters long; for example, a
		// 31-character card number is rejected.
		if(cardno == null || cardno.length() == 0 || cardno.length() > 30) throw new Exception("请输入正确的充值卡卡号！"); 
		if(cardpwd == null || cardpwd.length() == 0 || cardpwd.length() > 30) throw new Exception("请输入正确的充值卡密码！");
		
		params.put("token", new String[] { token });
		params.put("spid", new String[] { spid });
		params.put("cardno", new String[] { cardno });
		params.put("cardpwd", new String[] { cardpwd });
		params.put("amount", new String[] { String.valueOf(amount) });
		// extinfo and serverid are optional and are left out of the map when empty or null.
		if(extinfo != null && extinfo.length() > 0)
		params.put("extinfo", new String[] { extinfo });
		if(serverid != null)
		params.put("serverid", new String[] { String.valueOf(serverid) });
		
		ResponseTO<String> responseTO = ClientUtil.getResponseTO(params, ClientUtil.DUOKU_CARDPAY_URL, STRING_REF);
		if(!responseTO.isSuccess())
			throw new Exception(responseTO.getErrorCode().getMsg());
		return responseTO;
	}
	
	/**
	 * Same pid, amount, extinfo and serverid handling as payWithCard, but there is no token or
	 * card data, and only the business result string is returned.
	 */
	public String getOrderInfo(PayChannelType payChannel, String spid, Integer amount, Long serverid, String extinfo) throws Exception {
		Map<String, String[]> params = new HashMap<String, String[]>();
		params.put("pid", new String[] { String.valueOf(payChannel.getId()) });
		if(amount == null || amount < 1) throw new Exception("请输入大于1元的金额！");
		params.put("amount", new String[] { String.valueOf(amount) });
		if(extinfo != null && extinfo.length() > 0)
		params.put("extinfo", new String[] { extinfo });
		params.put("spid", new String[] { spid });
		if(serverid != null)
		params.put("serverid", new String[] { String.valueOf(serverid) });
		
		ResponseTO<String> responseTO = ClientUtil.getResponseTO(params, ClientUtil.PAY_ALIPAY_URL, STRING_REF);
		if(!responseTO.isSuccess())
			throw new Exception(responseTO.getErrorCode().getMsg());
		return responseTO.getBusinessResult();
	}
	
	/**
	 * toAccount is left out only when null, so an empty string is still sent. phonenum is
	 * validated only when non-empty.
	 */
	public boolean payUseePurse(String toAccount, String phonenum, Integer amount, Long serverid, String extinfo) throws Exception {
		Map<String, String[]> params = new HashMap<String, String[]>();
		if(toAccount != null)
		params.put("to_account", new String[]{toAccount});
		
		if(phonenum != null && phonenum.length() > 0){
			if(!AccountUtil.isPhoneNum(phonenum)) throw new Exception("请输入正确的手机号！");
			params.put("phonenum", new String[]{phonenum});
		}
		
		// Checks are interleaved with puts, so an invalid phone number is reported before a bad
		// amount, and a bad amount before a missing server.
		if(amount == null || amount < 1) throw new Exception("请输入大于1元的金额！");
		params.put("amount", new String[] { String.valueOf(amount) });
		if(extinfo != null && extinfo.length() > 0)
		params.put("extinfo", new String[] { extinfo });
		// Unlike the two other payment methods, serverid is required here.
		if(serverid == null) throw new Exception("请选择要充值的游戏服务器！");
		params.put("serverid", new String[] { String.valueOf(serverid) });
		
		ResponseTO<Boolean> responseTO = ClientUtil.getResponseTO(params, ClientUtil.PAY_USE_PURSE, BOOLEAN_REF);
		if(!responseTO.isSuccess())
			throw new Exception(responseTO.getErrorCode().getMsg());
		return responseTO.getBusinessResult();
	}
	
	//检测指定用户是否在线
	public boolean checkOnlineUser(Long userId) throws Exception{
		// There is no local check; a null userId is sent as the string "null".
		Map<String, String[]> params = new HashMap<String, String[]>();
		params.put("userid", new String[] { String.valueOf(userId) });
		
		ResponseTO<Boolean> responseTO = ClientUtil.getResponseTO(params, ClientUtil.CHECK_ONLINE_USER, BOOLEAN_REF);
		if(!responseTO.isSuccess())
			throw new Exception(responseTO.getErrorCode().getMsg());
		return responseTO.getBusinessResult();
	}

	/*
	 * question1用户设置的密保问题1，answer1对应密保问题1的答案；
	 * question2用户设置的密保问题2，answer2对应密保问题2的答案；
	 * 
	 * */
	public boolean changeSecurity(String q1, String a1, String q2, String a2) throws Exception{
		// All four values are sent exactly as given, with no local validation. The result is
		// whatever Boolean the response carries.
		Map<String, String[]> params = new HashMap<String, String[]>();
		params.put("question1", new String[] { q1 });
		params.put("question2", new String[]{ q2 });
		params.put("answer1", new String[]{ a1 });
		params.put("answer2", new String[]{ a2 });
		
		ResponseTO<Boolean> responseTO = ClientUtil.getResponseTO(params, ClientUtil.CHANGE_SECURITY, BOOLEAN_REF);
		if(!responseTO.isSuccess())
			throw new Exception(responseTO.getErrorCode().getMsg());
		return responseTO.getBusinessResult();
	}
	
	public List<String> getPwdQuestion(String account) throws Exception{
		Map<String, String[]> params = new HashMap<String, String[]>();
		// account is sent without the AccountUtil format check the other account methods apply.
		params.put("account", new String[] { account });
		
		final TypeReference<ResponseTO<List<String>>> STRING_LIST_REF = new TypeReference<ResponseTO<List<String>>>() {};
		ResponseTO<List<String>> responseTO = ClientUtil.getResponseTO(params, ClientUtil.GET_PWD_QUEST, STRING_LIST_REF);
		if(!responseTO.isSuccess())
			throw new Exception(responseTO.getErrorCode().getMsg());
		return responseTO.getBusinessResult();
	}
	
	public String[] batchUpdateTickets(String[] tickets) throws Exception{
		Map<String, String[]> params = new HashMap<String, String[]>();
	
		// A null or zero-length array is refused before any request is made.
		if(tickets == null || tickets.length <= 0){
			throw new Exception("非法操作！");
		}

		// The caller's array becomes the multi-valued "tickets" parameter directly. Three tickets
		// give one key with three values, not three keys.
		params.put("tickets", tickets);
		
		// The response is bound as a String array in its business result.
		final TypeReference<ResponseTO<String[]>> STRING_ARRAY_REF = new TypeReference<ResponseTO<String[]>>() {};
		ResponseTO<String[]> responseTO = ClientUtil.getResponseTO(params, ClientUtil.BATCH_UPDATE_TICKETS, STRING_ARRAY_REF);
		if(!responseTO.isSuccess())
			throw new Exception(responseTO.getErrorCode().getMsg());
		return responseTO.getBusinessResult();
	}
	//获取支付渠道
	public List<PayChannelTO> getPayChannels(Integer type) throws Exception{
		
		Map<String, String[]> params = new HashMap<String, String[]>();
		// A null type is sent as the string "null" because of String.valueOf.
		params.put("type", new String[] { String.valueOf(type) });
		ResponseTO<List<PayChannelTO>> responseTO = ClientUtil.getResponseTO(params, ClientUtil.GET_PAY_CHANNEL, new TypeReference<ResponseTO<List<PayChannelTO>>>() {});
		if(!responseTO.isSuccess())
			throw new Exception(responseTO.getErrorCode().getMsg());
		return responseTO.getBusinessResult();
	}
	
	public List<SDKResourceTO> getSDKResources() throws Exception{
		// This call and getSDKLibrarys differ only in their endpoint constant; both bind a list of
		// SDKResourceTO.
		ResponseTO<List<SDKResourceTO>> responseTO = ClientUtil.getResponseTO(null, ClientUtil.GET_SDK_RESOURCES, new TypeReference<ResponseTO<List<SDKResourceTO>>>() {});
		if(!responseTO.isSuccess())
			throw new Exception(responseTO.getErrorCode().getMsg());
		return responseTO.getBusinessResult();
	}
	
	@Override
	public List<SDKResourceTO> getSDKLibrarys() throws Exception {
		ResponseTO<List<SDKResourceTO>> responseTO = ClientUtil.getResponseTO(null, ClientUtil.GET_SDK_LIBRARYS, new TypeReference<ResponseTO<List<SDKResourceTO>>>() {});
		if(!responseTO.isSuccess())
			throw new Exception(responseTO.getErrorCode().getMsg());
		return responseTO.getBusinessResult();
	}
	
	/**
	 * Sends the account under the key "user_name" with no local validation. The whole response,
	 * holding a String-to-String map, is returned once success is confirmed.
	 */
	public ResponseTO<Map<String, String>> duokuLogin(String account, String password, String action, String ua) throws Exception{
		Map<String, String[]> params = new HashMap<String, String[]>();
		params.put("user_name", new String[] { account });
		params.put("password", new String[] { password });
		params.put("action", new String[] { action });
		params.put("ua", new String[] { ua });
		
		ResponseTO<Map<String, String>> responseTO = ClientUtil.getResponseTO(params, ClientUtil.DUOKU_LOGIN_URL, new TypeReference<ResponseTO<Map<String, String>>>() {});
		
		if(!responseTO.isSuccess())
			throw new Exception(responseTO.getErrorCode().getMsg());
		return responseTO;
	}
}
