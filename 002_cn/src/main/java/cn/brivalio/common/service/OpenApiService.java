package cn.brivalio.common.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.brivalio.common.YunCallbackException;
import cn.brivalio.common.YunCallbackHandler;
import cn.brivalio.common.model.OtherOrderTO;
import cn.brivalio.common.model.UserTO;
import cn.brivalio.common.thread.CollectAppsThread;
import cn.brivalio.common.util.Base64;
import cn.brivalio.common.util.BaseHelper;
import cn.brivalio.common.util.ClientUtil;
import cn.brivalio.common.util.CommonUtil;
import cn.brivalio.common.util.Logger;
import cn.brivalio.common.util.SharePreferencesEditor;

import com.dorrevik.smartng.common.type.PayChannelType;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * SDK服务器接口：请求在后台线程提交，结果在主线程回调
 */
public class OpenApiService {

	private static OpenApiService instance;

	private Context ctx;

	public static OpenApiService getInstance(Context ctx) {
		if (instance == null) {
			instance = new OpenApiService();
		}
		instance.ctx = ctx;
		return instance;
	}

	private static Map<String, String[]> params(String... keyValues) {
		Map<String, String[]> params = new HashMap<String, String[]>();
		for (int i = 0; i < keyValues.length; i += 2) {
			params.put(keyValues[i], new String[] { keyValues[i + 1] });
		}
		return params;
	}

	private static void onMainThread(Runnable task) {
		new Handler(Looper.getMainLooper()).post(task);
	}

	private void request(final String path, final Map<String, String[]> params, final YunCallbackHandler handler) {
		new Thread() {
			public void run() {
				try {
					final String body = ClientUtil.post(path, params);
					onMainThread(new Runnable() {
						public void run() {
							handler.onSuccess(body, HttpURLConnection.HTTP_OK);
						}
					});
				} catch (final Exception e) {
					onMainThread(new Runnable() {
						public void run() {
							handler.onFailure(new YunCallbackException("网络请求失败：" + e.getMessage(), e));
						}
					});
				}
			}
		}.start();
	}

	/**
	 * 结果只写入日志的请求
	 */
	private void request(String path, Map<String, String[]> params) {
		request(path, params, new YunCallbackHandler() {
			public void onSuccess(String rspContent, int statusCode) {
				Logger.sysLog(rspContent);
			}

			public void onFailure(YunCallbackException exp) {
				Logger.sysLog(exp.getErrorMessage());
			}
		});
	}

	public void login(String account, String password, YunCallbackHandler handler) {
		request(ClientUtil.LOGIN_INTERFACR_URL, params("account", account, "password", password), handler);
	}

	public void register(String account, String password, String repassword, YunCallbackHandler handler) {
		request(ClientUtil.REGISTER_URL, params("account", account, "password", password, "repassword", repassword), handler);
	}

	public void logout(YunCallbackHandler handler) {
		request(ClientUtil.LOGOUT_URL, null, handler);
	}

	public void checkPromptChannelStatus(YunCallbackHandler handler) {
		request(ClientUtil.CHANNEL_STATUS_URL, null, handler);
	}

	public void checkDownloadPromptChannel(String market, YunCallbackHandler handler) {
		request(ClientUtil.DOWNLOAD_CHANNEL_URL, params("market", market), handler);
	}

	public void checkRepair(YunCallbackHandler handler) {
		request(ClientUtil.REPAIR_URL, null, handler);
	}

	/**
	 * 应答为纯文本：flag,version,url
	 */
	public void checkPromptChannel(YunCallbackHandler handler) {
		request(ClientUtil.PROMPT_CHANNEL_URL, null, handler);
	}

	public void duokuLogin(String dkUserid, String dkUsername, YunCallbackHandler handler) {
		request(ClientUtil.DUOKU_USER_URL, params("user_id", dkUserid, "user_name", dkUsername), handler);
	}

	public void duokuCreateOtherOrder(OtherOrderTO order, YunCallbackHandler handler) {
		request(ClientUtil.DUOKU_ORDER_URL, params("serverid", String.valueOf(order.getGameServerId()), "extinfo",
				order.getExtInfo(), "spid", String.valueOf(order.getSpId())), handler);
	}

	/**
	 * 把登录用户和已安装应用提交到服务器
	 */
	public void updateCollectionApp(UserTO user) {
		new Thread(new CollectAppsThread(ctx, user, Integer.valueOf(ClientUtil.getConfigMap().getValue("promptChannel")))).start();
	}

	/**
	 * 登录游戏服务器，记录角色信息
	 */
	public void loginService(Long serverSeq, Map<String, String> roleParams) {
		Map<String, String[]> params = params("gameserverid", String.valueOf(serverSeq));
		for (Map.Entry<String, String> entry : roleParams.entrySet()) {
			params.put(entry.getKey(), new String[] { entry.getValue() });
		}
		request(ClientUtil.LOGIN_GAME_SERVER, params);
	}

	/**
	 * 充值卡支付，结果直接提示给用户
	 */
	public void payWithCard(final PayChannelType payChannel, final Integer amount, final String cardno, final String cardpwd,
			final Long serverSeq, final String extinfo) {
		final String spid = new String(Base64.decode(new SharePreferencesEditor(ctx).get("proid", "")));
		final Context context = ctx;
		new Thread() {
			public void run() {
				String msg;
				try {
					msg = BaseHelper.getServiceInstance().payWithCard(payChannel, spid, ClientUtil.getTicket(), amount, cardno,
							cardpwd, serverSeq, extinfo).getBusinessResult();
				} catch (Exception e) {
					msg = e.getMessage();
				}
				final String result = msg;
				onMainThread(new Runnable() {
					public void run() {
						CommonUtil.showAlertDialog(context, result);
					}
				});
			}
		}.start();
	}
}
