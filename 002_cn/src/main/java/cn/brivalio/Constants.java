/*
 * Fixed SDK identifiers plus Jackson TypeReference tokens for decoding ResponseTO replies with a
 * UserTO, String or Boolean payload. Only the environment type is read from settings, at each
 * call.
 */
package cn.brivalio;

import cn.brivalio.common.model.ResponseTO;
import cn.brivalio.common.model.UserTO;
import cn.brivalio.common.util.ClientUtil;

import org.codehaus.jackson.type.TypeReference;

/**
 * SDK常量
 */
public interface Constants {

	String CP_ID_VALUE = "1001";

	String GAME_SEQNUM = "1";

	String PROMPT_CHANNEL = "168";

	/**
	 * The anonymous subclass keeps the full generic type, which Jackson needs to build
	 * ResponseTO<UserTO> rather than a raw ResponseTO.
	 */
	TypeReference<ResponseTO<UserTO>> USERTO_REF = new TypeReference<ResponseTO<UserTO>>() {};

	TypeReference<ResponseTO<String>> STRING_REF = new TypeReference<ResponseTO<String>>() {};

	TypeReference<ResponseTO<Boolean>> BOOLEAN_REF = new TypeReference<ResponseTO<Boolean>>() {};

	/**
	 * 运行环境，取自配置文件
	 */
	static String getEnvironmentType() {
		return ClientUtil.getSetting("environment");
	}
}
