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

/**
 * Client-side calls for account, payment and game-server operations. Every method except heartBeat
 * declares throws Exception, so callers must catch or propagate it.
 */
public interface Service {

	ResponseTO<String> payWithCard(PayChannelType cardType, String cardName,
			String cardNumber, Integer amount, String cardPassword,
			String serialNumber, Long serverId, String extInfo)
			throws Exception;

	boolean payUseePurse(String account, String pid, Integer amount,
			Long serverId, String extInfo)throws Exception;

	String getOrderInfo(PayChannelType payChannel,String serialNumber, Integer amount, Long serverId,String extInfo) throws Exception;

	List<PayChannelTO> getPayChannels(Integer type) throws Exception;

	List<SDKResourceTO> getSDKResources() throws Exception;

	 /**
	  * Takes an array of tickets and returns an array of strings.
	  */
	 String[] batchUpdateTickets(String[] tickets) throws Exception;

	boolean checkOnlineUser(Long uid) throws Exception;

	GameServerTO loginServer(Long id) throws Exception;

	void logoutServer() throws Exception;

	/**
	 * The only method that declares no checked exception, so it can be called without a try block.
	 */
	void heartBeat();

	/**
	 * Returns the user wrapped in a ResponseTO rather than bare, like getMyInfo and register.
	 */
	ResponseTO<UserTO> login(String account, String password, String osIdentifier, String osName) throws Exception;

	ResponseTO<UserTO> getMyInfo() throws Exception;

	ResponseTO<Map<String, String>> duokuLogin(String appKey, String sessionKey, String osIdentifier, String osName ) throws Exception;

	/**
	 * Declares throws Exception, unlike heartBeat, so logging out can fail with a checked
	 * exception.
	 */
	void logout()throws Exception;

	ResponseTO<UserTO> register(String account, String password, String email, String mobile)
			throws Exception;

	String sendCodeToMail(String account, String email) throws Exception;

	String sendCodeToNum(String account, String mobile) throws Exception;

	String resetPasswordByAccount(String account, String newPassword,String sign, String randomNumber) throws Exception;

	String resetPasswordByQuestion(String account, String question,
			String answer, String newPassword, String sign) throws Exception;

	List<String> getPwdQuestion(String account) throws Exception;

	boolean changeSecurity(String account, String password, String bindTo,
			String email) throws Exception;

	void changePassword(String account, String oldPwd, String newPwd)
			throws Exception;

	boolean checkAccount(String account) throws Exception;

	void bindingAccount(String account, String password) throws Exception;
	
	List<GameServerTO> getGameServers() throws Exception;

	List<SDKResourceTO> getSDKLibrarys() throws Exception;

	List<AreaTO> getAreaList(Long gameId) throws Exception;
}
