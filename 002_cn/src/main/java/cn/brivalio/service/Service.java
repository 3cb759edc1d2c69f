/*
 * Declares the client-side operations for card and purse payments, order info, pay channels, SDK
 * resources, ticket refresh, login, registration, password and security-question changes, account
 * binding, and game server and area lookups. Results come back as ResponseTO wrappers, plain
 * strings, booleans, arrays or lists. Every method except heartBeat declares that it may throw
 * Exception, so callers must handle a failure on all other calls.
 */
package cn.brivalio.service;

import com.dorrevik.smartng.common.to.AreaTO;
import com.dorrevik.smartng.common.to.GameServerTO;
import com.dorrevik.smartng.common.to.PayChannelTO;
import cn.brivalio.common.model.ResponseTO;
import com.dorrevik.smartng.common.to.SDKResourceTO;
import cn.brivalio.common.model.UserTO;
import com.dorrevik.smartng.common.type.PayChannelType;

import java.util.List;
import java.util.Map;

public interface Service {

	/**
	 * Takes the card number and password together with the channel, amount and target server id,
	 * and wraps its String outcome in a ResponseTO.
	 */
	ResponseTO<String> payWithCard(PayChannelType payChannel, String spid,
			String token, Integer amount, String cardno,
			String cardpwd, Long serverid, String extinfo)
			throws Exception;

	boolean payUseePurse(String toAccount, String phonenum, Integer amount,
			Long serverid, String extinfo)throws Exception;

	String getOrderInfo(PayChannelType payChannel,String spid, Integer amount, Long serverid,String extinfo) throws Exception;

	List<PayChannelTO> getPayChannels(Integer type) throws Exception;

	List<SDKResourceTO> getSDKResources() throws Exception;

	 /**
	  * Takes a String array of tickets and returns a String array in its place.
	  */
	 String[] batchUpdateTickets(String[] tickets) throws Exception;

	boolean checkOnlineUser(Long userId) throws Exception;

	GameServerTO loginServer(Long gameServerSeqNum) throws Exception;

	void logoutServer() throws Exception;

	/**
	 * Declares no checked exception and returns nothing, so callers get no failure signal from it.
	 */
	void heartBeat();

	ResponseTO<UserTO> login(String account, String password, String ua, String ip) throws Exception;

	ResponseTO<UserTO> getMyInfo() throws Exception;

	ResponseTO<Map<String, String>> duokuLogin(String account, String password, String action, String ua) throws Exception;

	void logout()throws Exception;

	/**
	 * Takes the password twice plus a code, alongside the account, and wraps the resulting UserTO
	 * in a ResponseTO.
	 */
	ResponseTO<UserTO> register(String account, String password, String repassword, String code)
			throws Exception;

	String sendCodeToMail(String email, String type) throws Exception;

	String sendCodeToNum(String num, String type) throws Exception;

	String resetPasswordByAccount(String account, String code,String newPassword, String repassword) throws Exception;

	String resetPasswordByQuestion(String account, String question,
			String answer, String newPassword, String repassword) throws Exception;

	List<String> getPwdQuestion(String account) throws Exception;

	boolean changeSecurity(String q1, String a1, String q2,
			String a2) throws Exception;

	void changePassword(String oldpassword, String newpassword, String newpassword2)
			throws Exception;

	boolean checkAccount(String account) throws Exception;

	void bindingAccount(String account, String code) throws Exception;
	
	List<GameServerTO> getGameServers() throws Exception;

	List<SDKResourceTO> getSDKLibrarys() throws Exception;

	List<AreaTO> getAreaList(Long parentId) throws Exception;
}
