package sdkserver;

import android.content.Context;

import cn.brivalio.common.app.BrivaLioApplication;
import cn.brivalio.common.util.ClientUtil;
import cn.brivalio.common.util.CommonUtil;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Stand-in for the SDK server (sign-in and billing service, not rebuilt), on 127.0.0.1 at the
 * port of the settings file's "server" address and under its path. Users, tickets and orders live
 * in memory; orders stay unpaid and card payments are refused as unpaid. Under the path of the
 * launcher's update_server it serves the update files (verinfo.txt, patch_&lt;ver&gt;.tar from
 * updateDir), and under /wap/pay the WAP pay page.
 */
public class SdkServer implements HttpHandler {

	private static SdkServer instance;

	/** Folder of the update files served under update/. */
	public File updateDir = new File("stubs/sdkserver/update");
	/** The "flag,version,url" answer to channel/prompt. */
	public String promptChannel = "0,2.0.0,";
	/** The status and content answered to sdk/repair. */
	public String repairStatus = "1";
	public String repairContent = "";
	/** Bodies of the app collections received, in order. */
	public final List<Map<String, String>> collected = new ArrayList<Map<String, String>>();

	private final ObjectMapper mapper = new ObjectMapper();
	private final Map<String, Map<String, Object>> users = new HashMap<String, Map<String, Object>>();
	private final Map<String, String> passwords = new HashMap<String, String>();
	private final Map<String, Long> tickets = new HashMap<String, Long>();
	private final Map<String, Map<String, Object>> orders = new HashMap<String, Map<String, Object>>();
	private final Map<String, String> duokuUsers = new HashMap<String, String>();
	private HttpServer http;
	private int port;
	private String sdkPath;
	private String updatePath;

	/** Starts the server once per process and returns it. */
	public static synchronized SdkServer start() throws IOException {
		if (instance == null) {
			instance = new SdkServer();
			URL sdk = new URL(ClientUtil.getSetting("server"));
			Context ctx = BrivaLioApplication.getInstance();
			instance.updatePath = new URL(ctx.getString(CommonUtil.getResourceId(ctx, "string", "update_server"))).getPath();
			instance.sdkPath = sdk.getPath();
			instance.port = sdk.getPort();
			instance.http = HttpServer.create(new InetSocketAddress("127.0.0.1", instance.port), 0);
			instance.http.createContext("/", instance);
			instance.http.start();
		}
		return instance;
	}

	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		try {
			if (path.startsWith(updatePath)) {
				File file = new File(updateDir, path.substring(updatePath.length()));
				if (file.isFile()) {
					send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
				} else {
					send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
				}
			} else if (path.equals("/wap/pay")) {
				Map<String, Object> order = orders.get(form(exchange.getRequestURI().getRawQuery()).get("order"));
				String page = order == null ? "订单不存在" : "订单 " + order.get("orderId") + "，金额 " + order.get("amount") + " 元，状态：未付款";
				send(exchange, 200, "text/html; charset=UTF-8", ("<html><body><p>" + page + "</p></body></html>").getBytes("UTF-8"));
			} else if (path.startsWith(sdkPath)) {
				String body = new String(readAll(exchange.getRequestBody()), "UTF-8");
				String answer = answer(path.substring(sdkPath.length()), form(body));
				if (answer == null) {
					send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
				} else {
					send(exchange, 200, "application/json; charset=UTF-8", answer.getBytes("UTF-8"));
				}
			} else {
				send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
			}
		} catch (Exception e) {
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
		}
	}

	private synchronized String answer(String api, Map<String, String> p) throws IOException {
		Long userId = p.get("ticket") == null ? null : tickets.get(p.get("ticket"));
		if (api.equals(ClientUtil.LOGIN_INTERFACR_URL)) {
			String account = p.get("account");
			if (!users.containsKey(account) || !passwords.get(account).equals(p.get("password"))) {
				return fail(1001, "账号或密码错误！");
			}
			return ok(users.get(account), newTicket((Long) users.get(account).get("id")));
		} else if (api.equals(ClientUtil.REGISTER_URL)) {
			String account = p.get("account");
			if (users.containsKey(account)) {
				return fail(1002, "该账号已被注册！");
			}
			if (p.get("password") == null || !p.get("password").equals(p.get("repassword"))) {
				return fail(1003, "两次输入的密码不一致，请核对！");
			}
			Map<String, Object> user = newUser(account, p.get("password"));
			return ok(user, newTicket((Long) user.get("id")));
		} else if (api.equals(ClientUtil.LOGOUT_URL)) {
			if (userId == null) {
				return fail(1004, "用户尚未登录！");
			}
			tickets.remove(p.get("ticket"));
			return ok("1", null);
		} else if (api.equals(ClientUtil.DUOKU_USER_URL)) {
			String account = duokuUsers.get(p.get("user_id"));
			if (account == null) {
				account = "dk" + p.get("user_id");
				newUser(account, UUID.randomUUID().toString());
				duokuUsers.put(p.get("user_id"), account);
			}
			Long id = (Long) users.get(account).get("id");
			return ok(String.valueOf(id), newTicket(id));
		} else if (api.equals(ClientUtil.DUOKU_ORDER_URL)) {
			if (userId == null) {
				return fail(1004, "用户尚未登录！");
			}
			Map<String, Object> order = newOrder(p, userId);
			order.put("gameServerId", Long.valueOf(p.get("serverid")));
			order.put("spId", Long.valueOf(p.get("spid")));
			order.put("extInfo", p.get("extinfo"));
			return ok(order, null);
		} else if (api.equals(ClientUtil.PAY_ALIPAY_URL)) {
			Map<String, Object> order = newOrder(p, userId);
			order.put("amount", p.get("amount"));
			return ok("http://127.0.0.1:" + port + "/wap/pay?order=" + order.get("orderId"), null);
		} else if (api.equals(ClientUtil.DUOKU_CARDPAY_URL)) {
			return fail(2001, "充值卡支付未完成：未付款");
		} else if (api.equals(ClientUtil.CHANNEL_STATUS_URL)) {
			Map<String, Object> channel = new HashMap<String, Object>();
			channel.put("spNO", "986");
			return ok(channel, null);
		} else if (api.equals(ClientUtil.DOWNLOAD_CHANNEL_URL)) {
			return ok(p.get("market") == null ? "official" : p.get("market"), null);
		} else if (api.equals(ClientUtil.PROMPT_CHANNEL_URL)) {
			return promptChannel;
		} else if (api.equals(ClientUtil.REPAIR_URL)) {
			Map<String, Object> repair = new HashMap<String, Object>();
			repair.put("status", repairStatus);
			repair.put("content", repairContent);
			return ok(repair, null);
		} else if (api.equals(ClientUtil.COLLECT_APPS_URL)) {
			collected.add(p);
			return ok("1", null);
		} else if (api.equals(ClientUtil.LOGIN_GAME_SERVER)) {
			if (userId == null) {
				return fail(1004, "用户尚未登录！");
			}
			return ok("1", null);
		}
		return null;
	}

	private Map<String, Object> newUser(String account, String password) {
		Map<String, Object> user = new LinkedHashMap<String, Object>();
		user.put("id", Long.valueOf(10000 + users.size() + 1));
		user.put("name", account);
		users.put(account, user);
		passwords.put(account, password);
		return user;
	}

	private String newTicket(Long userId) {
		String ticket = UUID.randomUUID().toString();
		tickets.put(ticket, userId);
		return ticket;
	}

	private Map<String, Object> newOrder(Map<String, String> p, Long userId) {
		Map<String, Object> order = new LinkedHashMap<String, Object>();
		order.put("orderId", "NO" + (orders.size() + 1001));
		order.put("userId", userId);
		order.put("status", "unpaid");
		orders.put((String) order.get("orderId"), order);
		return order;
	}

	private String ok(Object result, String ticket) throws IOException {
		Map<String, Object> response = new LinkedHashMap<String, Object>();
		response.put("success", true);
		response.put("businessResult", result);
		response.put("ticket", ticket);
		return mapper.writeValueAsString(response);
	}

	private String fail(int code, String msg) throws IOException {
		Map<String, Object> error = new LinkedHashMap<String, Object>();
		error.put("code", code);
		error.put("msg", msg);
		Map<String, Object> response = new LinkedHashMap<String, Object>();
		response.put("success", false);
		response.put("errorCode", error);
		return mapper.writeValueAsString(response);
	}

	private static Map<String, String> form(String text) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		if (text != null) {
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return params;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int len; (len = in.read(buf)) != -1;) {
			out.write(buf, 0, len);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
