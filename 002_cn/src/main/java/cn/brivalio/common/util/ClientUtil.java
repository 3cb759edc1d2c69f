package cn.brivalio.common.util;

import android.content.Context;
import android.util.Xml;

import cn.brivalio.common.YunOpParams;
import cn.brivalio.common.app.BrivaLioApplication;
import cn.brivalio.common.model.ResponseTO;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.codehaus.jackson.type.TypeReference;
import org.xmlpull.v1.XmlPullParser;

/**
 * 客户端会话：调用配置、票据、SDK配置文件和服务器接口
 */
public class ClientUtil {

	public static final String LOGIN_INTERFACR_URL = "user/login";
	public static final String REGISTER_URL = "user/register";
	public static final String LOGOUT_URL = "user/logout";
	public static final String HEART_BEAT_URL = "user/heartbeat";
	public static final String USER_INFO_URL = "user/info";
	public static final String CHECK_ACCOUNT_URL = "user/check";
	public static final String BINDING_ACCOUNT_URL = "user/binding";
	public static final String SEND_MAIL_CODE_URL = "user/mailcode";
	public static final String SEND_NUM_CODE_URL = "user/numcode";
	public static final String CHANGE_PASSWORD_URL = "user/password";
	public static final String RESET_PASSWORD_BY_QUESTION_URL = "user/resetbyquestion";
	public static final String RESET_PASSWORD_BY_ACCOUNT_URL = "user/resetbyaccount";
	public static final String CHANGE_SECURITY = "user/security";
	public static final String GET_PWD_QUEST = "user/question";
	public static final String CHECK_ONLINE_USER = "user/online";
	public static final String BATCH_UPDATE_TICKETS = "user/tickets";
	public static final String AREA_INFO = "game/areas";
	public static final String GAME_SERVERS = "game/servers";
	public static final String LOGIN_GAME_SERVER = "game/login";
	public static final String LOGOUT_GAME_SERVER = "game/logout";
	public static final String DUOKU_CARDPAY_URL = "pay/card";
	public static final String PAY_ALIPAY_URL = "pay/order";
	public static final String PAY_USE_PURSE = "pay/purse";
	public static final String GET_PAY_CHANNEL = "pay/channels";
	public static final String GET_SDK_RESOURCES = "sdk/resources";
	public static final String GET_SDK_LIBRARYS = "sdk/librarys";
	public static final String DUOKU_LOGIN_URL = "duoku/login";
	public static final String DUOKU_USER_URL = "duoku/user";
	public static final String DUOKU_ORDER_URL = "duoku/order";
	public static final String CHANNEL_STATUS_URL = "channel/status";
	public static final String DOWNLOAD_CHANNEL_URL = "channel/download";
	public static final String PROMPT_CHANNEL_URL = "channel/prompt";
	public static final String REPAIR_URL = "sdk/repair";
	public static final String COLLECT_APPS_URL = "sdk/apps";

	/** 每次请求都带上的SDK参数 */
	private static final String[] SDK_PARAMS = { "cpId", "gameSeq", "promptChannel" };

	private static YunOpParams configMap = new YunOpParams();

	private static String configXML;

	private static String ticket;

	private static Properties settings;

	public static void setConfigMap(YunOpParams paramsMap) {
		configMap = paramsMap;
	}

	public static YunOpParams getConfigMap() {
		return configMap;
	}

	/**
	 * 把&lt;appInfo&gt;&lt;k&gt;v&lt;/k&gt;...&lt;/appInfo&gt;解析为调用配置，空串清空配置
	 */
	public static void setCongifXML(String xml) {
		configXML = xml;
		configMap = new YunOpParams();
		if (xml == null || xml.length() == 0) {
			return;
		}
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG && parser.getDepth() == 2) {
					configMap.add(parser.getName(), parser.nextText());
				}
			}
		} catch (Exception e) {
			Logger.sysLog("config xml error:" + e.getMessage());
		}
	}

	public static String getCongifXML() {
		return configXML;
	}

	public static String getElementValue(String name) {
		return configMap.getValue(name);
	}

	public static void setTicket(String t) {
		ticket = t;
	}

	public static String getTicket() {
		return ticket;
	}

	public static boolean isLogin() {
		return ticket != null && ticket.length() > 0;
	}

	public static void logout() {
		ticket = null;
	}

	/**
	 * SDK配置文件res/raw/brivalio中的值
	 */
	public static synchronized String getSetting(String key) {
		if (settings == null) {
			Context ctx = BrivaLioApplication.getInstance();
			Properties props = new Properties();
			try {
				InputStream in = ctx.getResources().openRawResource(CommonUtil.getResourceId(ctx, "raw", "brivalio"));
				props.load(new InputStreamReader(in, "UTF-8"));
				in.close();
			} catch (IOException e) {
				Logger.sysLog("settings error:" + e.getMessage());
			}
			settings = props;
		}
		return settings.getProperty(key);
	}

	/**
	 * 向SDK服务器提交表单（带上SDK参数和票据），返回应答内容
	 */
	public static String post(String path, Map<String, String[]> params) throws IOException {
		Map<String, String[]> all = new HashMap<String, String[]>();
		for (String key : SDK_PARAMS) {
			all.put(key, new String[] { configMap.getValue(key) });
		}
		if (isLogin()) {
			all.put("ticket", new String[] { ticket });
		}
		if (params != null) {
			all.putAll(params);
		}
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String[]> entry : all.entrySet()) {
			for (String value : entry.getValue()) {
				if (value == null) {
					continue;
				}
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
			}
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(getSetting("server") + path).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		out.write(form.toString().getBytes("UTF-8"));
		out.close();
		int status = conn.getResponseCode();
		if (status != HttpURLConnection.HTTP_OK) {
			throw new IOException("服务器错误：HTTP " + status);
		}
		return FileUtil.read(conn.getInputStream());
	}

	/**
	 * 同步调用服务器接口，应答解析为ResponseTO
	 */
	public static <T> ResponseTO<T> getResponseTO(Map<String, String[]> params, String path, TypeReference<ResponseTO<T>> ref) throws Exception {
		ResponseTO<T> responseTO = JsonUtil.Json2Object(post(path, params), ref);
		if (responseTO == null) {
			throw new Exception("服务器应答无法解析！");
		}
		return responseTO;
	}
}
