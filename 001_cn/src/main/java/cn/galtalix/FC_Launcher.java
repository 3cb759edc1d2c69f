/*
 * Hosts the game. On creation it runs FC_UpdateApplications.initData, registers for accelerometer
 * events, keeps the screen on and sets up the YunPlatform SDK. startGame loads a game object from
 * mxm.jar with a DexClassLoader, gives it a login address, starts it, and then offers to create a
 * home screen shortcut. The game object is kept in the static myApp field, and lifecycle, shake
 * and SDK result events are forwarded to it whenever it is non-null. The static MyActivity field
 * is the context that both this class and FC_UpdateApplications use, so onCreate must run before
 * any of their other calls.
 */
package cn.galtalix;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import cn.galtalix.pocketbaby.Fc_Applications;
import cn.lanvoNo.R;
import cn.brivalio.common.YunCallbackException;
import cn.brivalio.common.YunCallbackHandler;
import cn.brivalio.common.YunOpParams;
import cn.brivalio.middleware.platform.YunPlatform;
import cn.brivalio.common.util.ClientUtil;
import cn.brivalio.middleware.util.PropUtil;

import dalvik.system.DexClassLoader;

import java.io.IOException;

@SuppressLint("UseValueOf") 
public class FC_Launcher extends Activity implements SensorEventListener
{    
	/**
	 * Assigned at the very start of onCreate; every static method here and every method of
	 * FC_UpdateApplications that builds dialogs, reads resources or gets system services goes
	 * through it.
	 */
	public static  FC_Launcher MyActivity;
	/**
	 * Base address of the patch server. FC_UpdateApplications.checkUpdate fills it from a string
	 * resource, and startDownload appends the patch file name to it.
	 */
	public static  String patch_addr;
	/**
	 * Holds the game instance once startGame has loaded it. Until then it is null, so the
	 * lifecycle, sensor and key paths check it before forwarding.
	 */
	public static  Fc_Applications myApp = null;
	/**
	 * Compared with the absolute value of each accelerometer axis. For example, an x reading of 15
	 * exceeds 14 and counts as a shake, while the roughly 9.8 of gravity on a resting axis does
	 * not.
	 */
	public static	Integer minShakeDis = 14;
	
    /**
     * When both curLoginIp and curLoginPort are non-null, startGame passes them to the game
     * instead of the address stored in resources.
     */
    public static String curLoginIp = null;
    public static Integer curLoginPort = null;
    /**
     * Read from PropUtil in startGame. createShortCut and onActivityResult parse it with
     * Integer.valueOf, so it must hold digits by then.
     */
    private static String channalID = null;
	
    @Override
	public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
        // Must be set before initData runs, because initData reads FC_Launcher.MyActivity for
        // system services and resources.
        MyActivity = this;           
        setContentView(R.layout.update);

    	
    	//检查数据版本，导出数据或检查更新
    	try 
    	{
			// initData fetches the sensor manager as its first step, before the SD card and
			// network checks that can return early. The registration below therefore still has a
			// manager when one of those checks shows an error dialog.
			FC_UpdateApplications.getInstance().initData();
		}
    	catch (IOException e) 
    	{
			e.printStackTrace();
		}
    	
		SensorManager sensorManager = FC_UpdateApplications.getInstance().getSensorManager();
		// Accelerometer events arrive at game rate in onSensorChanged. The listener is removed
		// again in onDestroy.
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
		MyActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		InitYun();
    }
	
	/**
	 * Empty hook that startGame calls after the game has started.
	 */
	private static void YunInit()
	{
	}
	
	/**
	 * Registers two callbacks. The result of the init call is ignored, while a success on the
	 * handler set by setHandler shows the restart dialog built from the response text.
	 */
	private void InitYun()
	{
		 Intent intent_ = new Intent();
         Bundle bundle = new Bundle();
         intent_.putExtras(bundle);
         
         YunOpParams paramsMap = new YunOpParams();
         paramsMap.add("action", "action_init_sdk");
         
         YunPlatform.getInstance().init(paramsMap, MyActivity, intent_, new YunCallbackHandler() {
       	 public void onSuccess(String rspContent, int statusCode){}
         public void onFailure(YunCallbackException exp){}
         });		
		
        YunPlatform.getInstance().setHandler(MyActivity, intent_, new YunCallbackHandler() {
		public void onSuccess(String rspContent, int statusCode) 
		{	
		showSwitch(rspContent);
		}
        public void onFailure(YunCallbackException exp){
		}
        });
	}	
	
	/**
	 * Appends the restart notice to str. The dialog cannot be cancelled, so its only button is the
	 * way out: it logs out, finishes the activity and ends the process with status 1.
	 */
	private static void showSwitch(String str)
	{
		String strEndGame = str + "需重启游戏!";
        
		String strYes = "确定";
		AlertDialog dlg = new AlertDialog.Builder(MyActivity).setMessage(strEndGame)	.setPositiveButton(strYes, new DialogInterface.OnClickListener() 
		{
	        public void onClick(DialogInterface dialog, int whichButton)
	        {
	        	YunPlatform.getInstance().logout(FC_Launcher.MyActivity, new Intent());
	        	MyActivity.finish();
				System.exit(1);
	        }
	      }).create();
		dlg.setCancelable(false);	
		dlg.show();	
	}	
	
    /**
     * Back is consumed (the method returns true) and opens a quit confirmation instead of the
     * default finish. Every other key goes to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	boolean result = true;
    	switch (keyCode)
    	{
    	case KeyEvent.KEYCODE_BACK:
    		closeTheApp();
    		break;
    	default:
    		result = super.onKeyDown(keyCode, event);
    		break;
    	}
    	return result;
    }
    
    /**
     * Yes logs out of the SDK and finishes this activity. The No handler is empty, so the dialog
     * simply closes and the game keeps running.
     */
    private void closeTheApp()
    {
        String strEndGame = MyActivity.getResources().getString(R.string.quit_tip);
        String strYes = MyActivity.getResources().getString(R.string.strYes);
        String strNo = MyActivity.getResources().getString(R.string.strNo);
		
        AlertDialog dlg = new AlertDialog.Builder(this).setMessage(strEndGame)	.setPositiveButton(strYes, new DialogInterface.OnClickListener() 
		{
	        public void onClick(DialogInterface dialog, int whichButton)
	        {      
	        	YunPlatform.getInstance().logout(FC_Launcher.MyActivity, new Intent());
	        	
	        	FC_Launcher.this.finish();
	        }
	      }).setNegativeButton(strNo, new DialogInterface.OnClickListener() 
	      {
	        public void onClick(DialogInterface dialog, int whichButton) 
	        {
	          
	        }
	      }).create();
		dlg.show();
    }	
    
	/**
	 * Static so that FC_UpdateApplications can report a missing SD card or network. Pressing the
	 * button logs out and finishes the launcher.
	 */
	public static void promptError(String errorInfo)
	{
		//用弹出窗口展示出相关信息
        AlertDialog dlg = new AlertDialog.Builder(MyActivity).setMessage(errorInfo)	.setPositiveButton(MyActivity.getResources().getString(R.string.quit), new DialogInterface.OnClickListener() 
		{
	        public void onClick(DialogInterface dialog, int whichButton)
	        {
	        	Intent intent_ = new Intent();
	        	YunPlatform.getInstance().logout(FC_Launcher.MyActivity, intent_);
	            
	        	MyActivity.finish();
	        }
	      }).create();
		
        dlg.show();
	}
	
	public void onStart() 
	{
	    super.onStart();
	}
	
	/**
	 * Forwarded only after startGame has created the game instance.
	 */
	public void onResume() 
	{
	    super.onResume();
		if(myApp !=null)
			myApp.onResume();
	}
	
	public void onPause()
	{
	    super.onPause();
		if (myApp != null)
			myApp.onPause();
	}
	
	/**
	 * Stops the accelerometer updates and logs out only when ClientUtil reports a session, then
	 * tears down the game if one was loaded.
	 */
	public void onDestroy() 
	{
		super.onDestroy();
		FC_UpdateApplications.getInstance().getSensorManager().unregisterListener(this);
		
		if(ClientUtil.isLogin())
		    YunPlatform.getInstance().logout(FC_Launcher.MyActivity, new Intent());
	    
		if (myApp != null)
			myApp.onDestroy();
	}
	
	/**
	 * setIntent makes getIntent return this newest intent. A "type" extra equal to "restartGame"
	 * reloads the game through startGame.
	 */
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		this.setIntent(intent);
		
		Bundle bundle = intent.getExtras();
		if(bundle != null)
		{
			String type = bundle.getString("type");
			if("restartGame".equals(type))
			{
				startGame();
			}
		}
	}
	
	/**
	 * Called from onNewIntent and from FC_UpdateApplications.onFinishUpdate. Any earlier game
	 * instance is destroyed first, so a restart does not leave two instances running.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH) 
	public static void startGame()
	{
		//销毁之前启动的游戏实例
		if (myApp != null)
			myApp.onDestroy();
		
		String mxmPath = Environment.getDataDirectory().getAbsolutePath() + "/data" + "/" + MyActivity.getPackageName() + "/mxm.jar";
		@SuppressWarnings("unused")
		String otpPath = Environment.getDataDirectory().getAbsolutePath() + "/data" + "/" + MyActivity.getPackageName();
		try
	    {	
		    channalID = PropUtil.getStringValue("PROMPT_CHANNEL");
			// Loads DATA_PATH plus mxm.jar, with optimised dex output in the app's "dex" directory
			// and this activity's loader as parent. It then calls the static getInstance of the
			// named class by reflection. A failure anywhere in the try block, including the port
			// parse, jumps to the retry below.
			myApp = (Fc_Applications)(new DexClassLoader(FC_UpdateApplications.DATA_PATH+"mxm.jar", MyActivity.getDir("dex", 0).getAbsolutePath(), null, MyActivity.getClassLoader()).loadClass("cn.galtalix.pocketbaby.FC_PocketBabyApplications").getDeclaredMethod("getInstance").invoke(null));
			myApp.SetAppPath("mxm");
			
            if(curLoginIp!=null && curLoginPort!=null) // DO GM登陆
            	myApp.setLoginIpAndPort(curLoginIp,curLoginPort);
            else 
            {
		    	String ip = MyActivity.getResources().getString(R.string.gameserver_ip);
		    	String port_s = MyActivity.getResources().getString(R.string.gameserver_port);
		    	// Throws NumberFormatException when the port resource is not an integer. That
		    	// sends control to the retry, which uses a fixed address.
		    	Integer port = new Integer(port_s);
		    	myApp.setLoginIpAndPort(ip,port);
            }
			
			myApp.StartApplications(MyActivity, true);
			
			myApp.setSDKInfo(channalID, 0);
			YunInit();
	    }
	    catch(Exception e)
	    {
	    	// Repeats the load with a built-in server address in place of the resource values. If
	    	// this also throws, the message of the second exception is shown as a short toast.
	    	try
		    {	
	    		
	    		myApp = (Fc_Applications)(new DexClassLoader(FC_UpdateApplications.DATA_PATH+"mxm.jar", MyActivity.getDir("dex", 0).getAbsolutePath(), null, MyActivity.getClassLoader()).loadClass("cn.galtalix.pocketbaby.FC_PocketBabyApplications").getDeclaredMethod("getInstance").invoke(null));
				myApp.SetAppPath("mxm");
	
	            if(curLoginIp!=null && curLoginPort!=null) // DO GM登陆
	            	myApp.setLoginIpAndPort(curLoginIp,curLoginPort);
	            else
	            	myApp.setLoginIpAndPort("203.0.113.10", 10007);
	            
				myApp.StartApplications(MyActivity, true);
				
				myApp.setSDKInfo(channalID, 0);
				YunInit();
		    }
		    catch(Exception e1)
		    {
		    	String strError = e1.getMessage();
		    	
				Toast.makeText(MyActivity, strError, Toast.LENGTH_SHORT).show();
		    }
	    }
		
	    // Runs whether or not the game loaded. The preference flag is set in createShortCut, so
	    // the shortcut is requested at most once per data install.
	    boolean never_check_shortCut = PreferenceManager.getDefaultSharedPreferences(MyActivity).getBoolean("mxm_shortCut", false);
		if(never_check_shortCut == false)
			createShortCut(Integer.valueOf(channalID));
	}
	
	/** 
	 * 创建桌面快捷方式 
	 * @param channelid 渠道号
	 */ 
	  
	private static void createShortCut(int channelid) 
	{
		/** 
         * 创建后记录标志，实现只创建一次快捷方式图标  
         */
        
		int iconId = R.drawable.ic_launcher_fc;
	    if(channelid != 168)
	    {
	    	iconId = R.drawable.ic_launcher_fc;
	    }
	    
        // Broadcast to the launcher asking it to add a shortcut. The "duplicate" extra set to
        // false asks it not to add a second copy.
        Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "怪物x联盟");
        intent.putExtra("duplicate", false); // 不允许重复创建 
        
        Intent mainIntent = new Intent(Intent.ACTION_MAIN);  
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);  
        mainIntent.setComponent(new ComponentName(MyActivity, MyActivity.getClass()));   
          
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, mainIntent);  
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(MyActivity, iconId));
        
        // commit writes the flag synchronously before the broadcast is sent, so later startGame
        // calls skip the shortcut even if the launcher ignores the request.
        SharedPreferences shortcutPrefs = PreferenceManager.getDefaultSharedPreferences(MyActivity);
        SharedPreferences.Editor shortcutEditor = shortcutPrefs.edit();
        shortcutEditor.putBoolean("mxm_shortCut", true);
        shortcutEditor.commit();
        
        MyActivity.sendBroadcast(intent);     
	}
	
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    	
    }

    public void onSensorChanged(SensorEvent event)
    {        
        int type = event.sensor.getType();
        float[] values = event.values;
                        
        if (type == Sensor.TYPE_ACCELEROMETER)
        {
             // A shake is reported when any single axis is beyond the threshold, in either
             // direction.
             if (Math.abs(values[0]) > minShakeDis || Math.abs(values[1]) > minShakeDis || Math.abs(values[2]) > minShakeDis)
             {
            	 if(myApp != null)
            		 myApp.onShakeEvent();
             }
        }
    }
    
 	/**
 	 * Handles the result returned under request code 1010. The userid and ticket are stored in
 	 * ClientUtil and in the game's SDK slots. The "code" extra then decides the next step: 1 calls
 	 * platformOp(0), 1004 or 0 finishes the activity, and 1000 finishes it only for channel 847.
 	 */
 	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (data != null)
		{
			Bundle bundle = data.getExtras();
			int code = bundle.getInt("code");
									
			switch (requestCode) 
			{
			case 1010:
				String userid = bundle.getString("userid");		
				String ticket = bundle.getString("ticket");
				ClientUtil.setTicket(ticket);

				// Slot numbers passed to setSDKInfo: the channel ID goes in slot 0 (set in
				// startGame), the userid in slot 1 and the ticket in slot 2.
				myApp.setSDKInfo(userid,1);
				myApp.setSDKInfo(ticket,2);
						
				if(code == 1)
				{
				    myApp.platformOp(0);
				}
				else if(code == 1004)
				{
					this.finish();
				}	
				else if(code == 1000)
				{
				  Integer type = Integer.valueOf(channalID);
				   // type is an Integer, so == with the int literal unboxes it and compares the
				   // numbers, not the references.
				   if(type == 847)
					   this.finish();
				}
				else if(code == 0)
				{  
				   this.finish();
				}
				break;
			}
		}
	}
}
