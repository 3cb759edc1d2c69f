/*
 * Abstract base for a platform SDK entry point: init stores the configuration, the app files
 * directory and a preferences editor, then, when the network is up, runs resource setup, the
 * channel and update check, the repair check, a one-time collection thread and finally the
 * subclass's initPlatformSdk. executeAction maps an "action" value from the configuration to a
 * request code and launches the subclass's activity for result, or forwards to the overridable
 * login, pay and userCenter hooks. The "isZip" preference records whether resources and the
 * database were set up, so later init calls only re-extract the archive. The editor exists only
 * after init, so unInstall and the setup steps depend on init having run first.
 */
package cn.brivalio;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import cn.brivalio.common.YunCallbackException;
import cn.brivalio.common.YunCallbackHandler;
import cn.brivalio.common.YunOpParams;
import cn.brivalio.common.app.BrivaLioApplication;
import cn.brivalio.common.db.DBHelper;
import cn.brivalio.common.db.dao.ResourceDAO;
import cn.brivalio.common.model.PromptChannelTO;
import cn.brivalio.common.model.ResourceTO;
import cn.brivalio.common.model.ResponseTO;
import cn.brivalio.common.service.OpenApiService;
import cn.brivalio.common.service.BrivaLioService;
import cn.brivalio.common.thread.CollectAppsThread;
import cn.brivalio.common.util.Base64;
import cn.brivalio.common.util.ClientUtil;
import cn.brivalio.common.util.CommonUtil;
import cn.brivalio.common.util.FileUtil;
import cn.brivalio.common.util.JsonUtil;
import cn.brivalio.common.util.Logger;
import cn.brivalio.common.util.PhoneUtil;
import cn.brivalio.common.util.SharePreferencesEditor;
import cn.brivalio.common.util.UnzipAssets;
import cn.brivalio.common.view.SplashActivity;
import cn.brivalio.view.BrivaLioAlertDialog;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

/**
 * 初始化登录入口
 * 
 */
public abstract class Brivalio {

    /**
     * 收集信息线程是否已启动 默认为否
     */
    private static boolean isStart = false;

    /**
     * Absolute path of the application's files directory, cached by init and used by getJsonData
     * and the background re-extraction.
     */
    private String appdir;

    /**
     * Set only by executeAction with an Intent; null until that has run.
     */
    private Context gameContext;

    /**
     * Request code for the last launched activity, handed back to the caller's onActivityResult:
     * 1013 init, 1010 login or account switch, 1011 pay, 1012 user center.
     */
    private int requestCode = 0;

    /**
     * Created in init; every read or write of the "isZip", "proid" and "channelInfo" keys goes
     * through it.
     */
    protected SharePreferencesEditor editor;

    /**
     * 初始化SDK
     * 
     * @param paramsMap
     *            指定的配置
     * @param ctx
     *            Android Activity
     * @param intent
     *            Android Intent
     * 
     */
    public void init(YunOpParams paramsMap, Context ctx, Intent intent) {
        // A null handler means failures are only printed, never reported.
        init(paramsMap, ctx, intent, null);
    }

    /**
     * 初始化SDK
     * 
     * @param paramsMap
     *            指定的配置文件
     * @param ctx
     *            Android Activity
     * @param intent
     *            Android Intent
     * @param handler
     *            回调
     * 
     */
    public void init(YunOpParams paramsMap, Context ctx, Intent intent, YunCallbackHandler handler) {
        // The hard-coded "2.0.0" is the same string focusDownloadApk compares against the server
        // version, so both must change together.
        Logger.sysLog(String.format("sdk version:%s, \tevn:%s", "2.0.0", Constants.getEnvironmentType()));
        // Stored first so that every later step, which reads values such as "promptChannel"
        // through ClientUtil, sees this configuration.
        ClientUtil.setConfigMap(paramsMap);
        // Must be set before initSdkResource, because getJsonData and the re-extraction thread
        // build paths from it.
        appdir = ctx.getApplicationContext().getFilesDir().getAbsolutePath();
        editor = new SharePreferencesEditor(ctx);
        try {
            // The steps run in this order inside one try, so an exception in an earlier step, such
            // as a non-numeric promptChannel in startCollectAppsThread, skips initPlatformSdk and
            // is reported to the handler.
            if (PhoneUtil.isNetworkAvailable(ctx)) {
                //初始化sdk
                initSdkResource(ctx);
                //检测下载渠道
                focusDownloadApk(ctx);
                //检测运行分析器
                checkRepair(ctx);
                //开启收集信息线程
                startCollectAppsThread(ctx);
                //初始化第三方sdk
                initPlatformSdk(ctx, intent, handler);
            } else {
                // Without a network none of the setup steps run and the handler receives no
                // callback at all.
                PhoneUtil.netWorkStatusAndSetting(ctx);
            }
        } catch (Exception e) {
            // Any exception from the setup steps lands here; only the steps that ran before it
            // have taken effect.
            e.printStackTrace();
            if (handler != null) {
                handler.onFailure(new YunCallbackException("初始化失败：" + e.getMessage(), e));
            }
        }
    }

    /**
     * 初始化SDK
     * 
     * @param xml
     *            配置文件
     * @param ctx
     *            Android Activity
     * @param intent
     *            Android Intent
     * @param handler
     *            回调
     * @deprecated 已过期，请使用 {@link #init(YunOpParams, Context, Intent,
     *             YunCallbackHandler)}
     * 
     */
    @Deprecated
    public void init(String xml, Context ctx, Intent intent, YunCallbackHandler handler) {
        // The XML is parsed by ClientUtil into the configuration map, which is then passed to the
        // main init overload.
        ClientUtil.setCongifXML(xml);
        init(ClientUtil.getConfigMap(), ctx, intent, handler);
    }

    /**
     * 初始化SDK
     * 
     * @param xml
     *            配置文件
     * @param ctx
     *            Android Activity
     * @param intent
     *            Android Intent
     * @deprecated 已过期，请使用 {@link #init(YunOpParams, Context, Intent)}
     * 
     */
    @Deprecated
    public void init(String xml, Context ctx, Intent intent) {
        ClientUtil.setCongifXML(xml);
        init(ClientUtil.getConfigMap(), ctx, intent, null);
    }

    /**
     * 根据安装包卸载相对的资源文件（集成开发可能用到）
     * 
     * @param ctx
     *            Android Activity
     */
    public void unInstall(Context ctx) {
        //删除yydb数据库文件
        DBHelper.deleteDatabase(ctx);
        // Recomputed from ctx rather than the field, so this works even if init stored a different
        // directory.
        String appdir = ctx.getApplicationContext().getFilesDir().getAbsolutePath();
        //删除该目录下所有文件
        FileUtil.delete(new File(appdir));
        // Resetting the flag makes the next init repeat the full setup (channel check, extraction,
        // database load); editor is null unless init ran earlier.
        editor.put("isZip", 0);
    }

    /**
     * 执行网游行为
     * 
     * @param xml
     *            指定的配置文件
     * @param ctx
     *            游戏上下文
     * @param intent
     *            Android Intent
     */
    @Deprecated
    public void executeAction(String xml, Context ctx, Intent intent) {
        ClientUtil.setCongifXML(xml);
        executeAction(ClientUtil.getConfigMap(), ctx, intent);
    }

    /**
     * 执行网游行为
     * 
     * @param paramsMap
     *            指定的配置
     * @param ctx
     *            游戏上下文
     * @param handler
     *            回调接口
     */
    public void executeAction(YunOpParams paramsMap, Context ctx, YunCallbackHandler handler) {
        // Only the login and pay actions do anything here; any other action value is ignored and
        // the handler is never called.
        ClientUtil.setConfigMap(paramsMap);
        String action = paramsMap.getValue("action");
        BrivaLioService service = null;
        // checkBaseService runs before login so configuration problems are seen before the login
        // hook starts.
        if ("action_login_view".equals(action)) {
            service = new BrivaLioService();
            //配置检测
            service.checkBaseService(ctx);
            //登陆
            login(ctx, handler);
        } else if ("action_pay_view".equals(action)) {
            // pay and login are empty in this class, so a subclass must override them for these
            // actions to have an effect.
            pay(ctx, handler);
        }
    }

    /**
     * 执行网游行为
     * 
     * @param paramsMap
     *            指定的配置文件
     * @param ctx
     *            游戏上下文
     * @param intent
     *            Android Intent
     */
    public void executeAction(YunOpParams paramsMap, Context ctx, Intent intent) {
        // Unlike the handler variant, this one launches an activity and reports back through
        // onActivityResult rather than a callback.
        ClientUtil.setConfigMap(paramsMap);
        // Kept so subclasses can reach the host context later through getGameContext.
        gameContext = ctx;
        String action = ClientUtil.getConfigMap().getValue("action");
        if ("action_init_sdk".equals(action)) {
            requestCode = 1013;
        } else if ("action_login_view".equals(action)) {
            requestCode = 1010;
        } else if ("action_switch_account_view".equals(action)) {
            // Switching account clears the ticket first, then follows the same path and request
            // code as a plain login.
            ClientUtil.setTicket("");
            requestCode = 1010;
        } else if ("action_pay_view".equals(action)) {
            requestCode = 1011;
        } else if ("action_user_center_view".equals(action)
                || "action_score_wall_view".equals(action)) {
            // The user-center path returns before startActivityForResult, so the intent is not
            // launched and the request code is only stored.
            requestCode = 1012;
            // The handler passed here does nothing, so success or failure from userCenter is
            // dropped.
            userCenter(ctx, intent, new YunCallbackHandler() {
                @Override
                public void onSuccess(String rspContent, int statusCode) {
                }
                @Override
                public void onFailure(YunCallbackException exp) {
                }
            });
            return;
        }
        // Logs the full parameter map as JSON so the values handed to the activity can be checked.
        Logger.debug(JsonUtil.Object2Json(ClientUtil.getConfigMap().getParameters()));
        // With a null intent nothing is launched; when it is not null, ctx has to be an Activity
        // because of the cast that follows.
        if (intent != null) {
            intent.setClass(ctx, getActivityClass());
            ((Activity) ctx).startActivityForResult(intent, requestCode);
        }
    }

    /**
     * 返回调用的具体SDK的Activity
     * 
     * @return
     */
    protected abstract Class<?> getActivityClass();

    /**
     * 初始化平台信息
     * 
     * @param ctx
     * @param intent
     * @param handler
     */
    protected abstract void initPlatformSdk(Context ctx, Intent intent, YunCallbackHandler handler);

    /**
     * 打开达人广告马甲
     * 
     * @param ctx
     * @param resContext
     */
    protected void runActivateAd(Context ctx, String resContext) {
    }

    /**
     * 客户中心
     * 
     * @param ctx
     * @param intent
     * @param handler
     */
    protected void userCenter(Context ctx, Intent intent, YunCallbackHandler handler) {
    }

    /**
     * 登录
     * 
     * @param ctx
     * @param handler
     */
    protected void login(Context ctx, YunCallbackHandler handler) {
    }

    /**
     * 支付
     * 
     * @param ctx
     * @param handler
     */
    protected void pay(Context ctx, YunCallbackHandler handler) {
    }

    /**
     * 注销账号
     * 
     * @param ctx
     *            上下文
     */
    public void logout(final Context ctx, Intent intent) {
        // The intent argument is unused; all state is cleared only in the success callback, so a
        // failed logout leaves the ticket and configuration in place.
        OpenApiService.getInstance(ctx).logout(new YunCallbackHandler() {
            public void onSuccess(String rspContent, int statusCode) {
                BrivaLioApplication.getInstance().closeServices(ctx);
                ClientUtil.setTicket("");
                ClientUtil.setCongifXML("");
                // Clearing the map means executeAction or init must supply a configuration again
                // before the next use.
                ClientUtil.getConfigMap().clear();
            }

            public void onFailure(YunCallbackException exp) {
            }
        });
    }

    /**
     * Starts the splash screen on its own, separate from the init and action flows.
     */
    public void splashLogo(Context ctx) {
        Intent splashIntent = new Intent(ctx, SplashActivity.class);
        ctx.startActivity(splashIntent);
    }

    /**
     * 开启收集信息
     * 
     * @param ctx
     */
    private void startCollectAppsThread(Context ctx) {
        // Because isStart is static, at most one collection thread is started per process, even
        // across several instances or init calls.
        if (!isStart) {
            // The "promptChannel" value must be an integer string; a missing or non-numeric value
            // makes Integer.valueOf throw NumberFormatException.
            CollectAppsThread appThread = new CollectAppsThread(ctx, null,
                    Integer.valueOf(ClientUtil.getConfigMap().getValue("promptChannel")));
            new Thread(appThread).start();
            isStart = true;
        }
    }

    /**
     * 初始化sdk
     * 
     * @param ctx
     */
    private void initSdkResource(Context ctx) {
        Logger.sysLog("init sdk...");
        // A value of 0 means setup has not completed yet, so the channel check, archive extraction
        // and database load all run; otherwise only re-extraction runs.
        if (editor.get("isZip", 0) == 0) {
            //检测渠道状态
            OpenApiService.getInstance(ctx).checkPromptChannelStatus(new YunCallbackHandler() {
                public void onSuccess(String rspContent, int statusCode) {
                    // The response is parsed as a ResponseTO wrapping a PromptChannelTO, and
                    // nothing is stored unless it reports success.
                    ResponseTO<PromptChannelTO> res = JsonUtil.Json2Object(rspContent,
                            new TypeReference<ResponseTO<PromptChannelTO>>() {
                            });
                    if (res.isSuccess()) {
                        try {
                            PromptChannelTO prompt = res.getBusinessResult();
                            if (prompt != null) {
                                if (prompt.getSpNO() != null) {
                                    // The spNO string is saved Base64-encoded under "proid", using
                                    // the platform's default charset for its bytes.
                                    editor.put("proid", Base64.encode(prompt.getSpNO().getBytes()));
                                }
                            }
                            // The flag is set to 1 even when the result or its spNO is null; only
                            // an exception in this block resets it to 0.
                            editor.put("isZip", 1);
                        } catch (Exception e) {
                            editor.put("isZip", 0);
                            e.printStackTrace();
                        }
                    }
                }

                public void onFailure(YunCallbackException exp) {
                }
            });

            //检测下载渠道
            try {
                // The result is only logged; a failure here is printed and does not stop
                // extraction below.
                OpenApiService.getInstance(ctx).checkDownloadPromptChannel(null, new YunCallbackHandler() {
                    public void onSuccess(String rspContent, int statusCode) {
                        Logger.sysLog("market:" + rspContent);
                    }

                    public void onFailure(YunCallbackException exp) {
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            //解压包
            try {
                // A local copy of the directory path, computed the same way as the field init
                // sets.
                String appdir = ctx.getApplicationContext().getFilesDir().getAbsolutePath();
                //解压资源
                UnzipAssets.unZip(ctx, "yyyres.zip", appdir, true);
                Logger.sysLog("unzip assets...");
                //初始化数据库
                initdb(ctx);
            } catch (Exception e) {
                // A failed extraction or database load resets the flag so the next init retries
                // the whole setup.
                editor.put("isZip", 0);
                e.printStackTrace();
            }
        } else {
            // For an already-initialized install the archive is extracted again on a background
            // thread; errors are only printed and the flag is left unchanged.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        //解压资源
                        UnzipAssets.unZip(ctx, "yyyres.zip", appdir, true);
                        Logger.sysLog("re unzip assets...");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();

        }
    }

    /**
     * 初始化数据库
     * 
     * @param ctx
     * @throws Exception
     */
    private void initdb(Context ctx) throws Exception {
        Logger.sysLog("init db...");
        // Parses initdata.json from the extraction directory and writes each entry to the
        // database.
        List<ResourceTO> resData = getJsonData(ctx);
        //初始化Resource
        initResource(ctx, resData);
    }

    /**
     * 读取json文件内容
     * 
     * @param ctx
     * @return
     * @throws IOException
     */
    private List<ResourceTO> getJsonData(Context ctx) throws IOException {
        // Expects the extracted archive to have left initdata.json directly in the app files
        // directory; a missing file surfaces as an IOException to initSdkResource.
        String filePath = appdir + File.separator + "initdata.json";
        File file = new File(filePath);
        String data = FileUtil.getFileContent(file);
        // The whole file is read into memory and parsed as a JSON array of ResourceTO entries.
        List<ResourceTO> resData = JsonUtil.Json2Object(data, new TypeReference<List<ResourceTO>>() {
        });
        return resData;
    }

    /**
     * 把资源数据写入数据库
     * 
     * @param ctx
     * @param list
     */
    private void initResource(Context ctx, List<ResourceTO> list) {
        // When parsing yields no list, the flag is reset to 0 so the next init loads the data
        // again.
        if (list != null) {
            ResourceDAO dao = new ResourceDAO(ctx);
            for (int i = 0; i < list.size(); i++) {
                ResourceTO ver = list.get(i);
                // insertOrUpdate is applied per entry, so running the load a second time updates
                // existing rows rather than failing on duplicates.
                dao.insertOrUpdate(ver);
            }
            Logger.sysLog("update db...");
        } else {
            //json文件中不存在数据
            editor.put("isZip", 0);
        }
    }

    /**
     * 检测运行分析器
     * 
     * @param ctx
     */
    private void checkRepair(final Context ctx) {
        OpenApiService.getInstance(ctx).checkRepair(new YunCallbackHandler() {
            public void onSuccess(String rspContent, int statusCode) {
                Logger.sysLog("repair:" + rspContent);
                ResponseTO<HashMap<String, String>> res = JsonUtil.Json2Object(rspContent,
                        new TypeReference<ResponseTO<HashMap<String, String>>>() {
                        });
                // Only a non-null business result is inspected; a failed or empty response is
                // ignored.
                if (res.getBusinessResult() != null) {
                    HashMap<String, String> checkMap = res.getBusinessResult();
                    // A missing or non-numeric "status" value makes Integer.valueOf throw inside
                    // this callback.
                    int status = Integer.valueOf(checkMap.get("status"));
                    String content = checkMap.get("content");
                    // Status 0 with some content shows a dialog titled with that content; its
                    // listener ends the process when tapped.
                    if (status == 0 && content != null) {
                        //弹出确认对话框
                        BrivaLioAlertDialog dialog = new BrivaLioAlertDialog(ctx, new ExitGameListner());
                        dialog.setTitle(content);
                        dialog.show();
                    }
                }
            }

            public void onFailure(YunCallbackException exp) {
            }
        });
    }

    /**
     * 检测生产渠道 以及试玩广告
     * 
     * @param ctx
     */
    private void focusDownloadApk(final Context ctx) {
        OpenApiService.getInstance(ctx).checkPromptChannel(new YunCallbackHandler() {
            public void onSuccess(String rspContent, int statusCode) {
                Logger.sysLog("focus:" + rspContent);
                // The raw response is stored even when empty, overwriting any earlier channel
                // information.
                editor.put("channelInfo", rspContent);
                if (!TextUtils.isEmpty(rspContent)) {
                    // The response is a comma-separated list: a flag, a version string and an
                    // address to open.
                    final String[] resArr = rspContent.split(",");
                    // The version test is a lexicographic string comparison: for "1,2.1.0,x" the
                    // parts are "1", "2.1.0" and "x", and "2.0.0".compareTo("2.1.0") is negative
                    // at the third character, so the update dialog is shown.
                    if (resArr.length >= 3 && resArr[0].equals("1") && "2.0.0".compareTo(resArr[1]) < 0) {
                        // Both texts are looked up by name through CommonUtil, so the host app
                        // must supply string resources with these names.
                        String updateTip = ctx.getString(CommonUtil.getResourceId(ctx, "string", "update_apk_tip"));
                        String updateTxt = ctx.getString(CommonUtil.getResourceId(ctx, "string", "update_content_txt"));
                        // Every "#" in the message template is replaced with the newer version
                        // string.
                        updateTxt = updateTxt.replace("#", resArr[1]);
                        CommonUtil.showAlertDialog(ctx, updateTip, updateTxt, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens the address from the third field, then ends the process,
                                // so the game cannot continue on the old version.
                                CommonUtil.startOpenUrl(ctx, resArr[2]);
                                System.exit(0);
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Declining the update also ends the process, so both buttons
                                // close the game.
                                System.exit(0);
                            }
                        });
                    } else {
                        //打开广告
                        runActivateAd(ctx, rspContent);
                    }
                }
            }

            public void onFailure(YunCallbackException exp) {
            }
        });
    }

    /**
     * Serves as both a view click listener and a dialog button listener; either kind of click ends
     * the process immediately.
     */
    private class ExitGameListner implements View.OnClickListener, DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            System.exit(0);
        }

        @Override
        public void onClick(View v) {
            System.exit(0);
        }
    }

    /**
     * Returns the context saved by executeAction with an Intent, or null if that overload has not
     * run.
     */
    public Context getGameContext() {
        return gameContext;
    }

}
