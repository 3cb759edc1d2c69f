/*
 * Prepares the game data on the SD card before the launcher starts the game. initData checks that
 * storage and a network are available, then compares the version stored in verinfo.txt with the
 * bundled dataVer resource. If the stored data is missing or older, it exports the bundled data;
 * otherwise it checks the server for a patch. Each step hands its work to a task class started
 * with execute. The public step methods startDownload, updateVersion, onExportFinish and
 * onFinishUpdate continue the chain, and onFinishUpdate ends it by recording the version and
 * calling FC_Launcher.startGame. The singleton holds the shared version state curVer, targetVer
 * and serverVer.
 */
package cn.galtalix;

import Utility.AppUpdate.AppDownLoadAsyncTask;
import Utility.AppUpdate.DataExportToSDCardTask;
import Utility.AppUpdate.DataUpdateUnTarTask;
import Utility.AppUpdate.checkVerFileTask;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Vibrator;
import android.util.Log;

import cn.lanvoNo.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Vector;

public class FC_UpdateApplications
{
    /**
     * Root of the game data on external storage. It ends with a slash so file names can be
     * appended directly; FC_Launcher.startGame loads mxm.jar from here.
     */
    public static String DATA_PATH = Environment.getExternalStorageDirectory()+"/galtalix/MXM/assets/";
    /**
     * Set through setTenPath. copyTenData resolves it against the external storage root.
     */
    public static String _ten_path;
    
	public Activity MyActivity = null;
	
	Intent mNetServiceIntent = null;

	private Vibrator vibrator = null;
	private SensorManager	mSensorManager = null;
	
	public void setTenPath(String ten_path)
	{
		_ten_path = ten_path;
	}
	
	public Vibrator getVibrator()
	{
		return vibrator;
	}
	
	public SensorManager getSensorManager()
	{
		return mSensorManager;
	}
	
	public Activity getActitviy()
	{
		return MyActivity;
	}
	
	/**
	 * Dotted version of the data on the SD card. "0" means no verinfo.txt was found.
	 */
	public String curVer = "0";
	/**
	 * Version being installed. It becomes curVer, and is written to verinfo.txt, in
	 * onFinishUpdate.
	 */
	public String targetVer = null;
	/**
	 * While this is null, onFinishUpdate checks for updates again instead of starting the game.
	 * This class never assigns it.
	 */
	public String serverVer = null;
	
	// 单例模式
	private static FC_UpdateApplications mInstance = null;
	
	/**
	 * Created on first call, without locking.
	 */
	public static FC_UpdateApplications getInstance()
	{
		if(mInstance == null)
		{
			mInstance = new FC_UpdateApplications();
		}
		return mInstance;
	}
	
	public void initData() throws IOException
	{
		// These services are fetched before the checks below, so FC_Launcher can register its
		// sensor listener even when initData returns early.
		mSensorManager = (SensorManager)FC_Launcher.MyActivity.getSystemService(Context.SENSOR_SERVICE);
		vibrator = (Vibrator)FC_Launcher.MyActivity.getSystemService(Context.VIBRATOR_SERVICE);
		
		//如果没有sd卡存在，则提示为sd不存在
	    if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
	    {
	    	// Shows a dialog and stops here, so neither export nor update runs.
	    	FC_Launcher.promptError(FC_Launcher.MyActivity.getResources().getString(R.string.error_NO_SDCard));
	    	return;
	    }
	    
	    //检查是否有网络，如果没有网络，依然不让操作
	    ConnectivityManager manager = (ConnectivityManager)FC_Launcher.MyActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo networkinfo = manager.getActiveNetworkInfo();
	    
	    if(networkinfo == null || !networkinfo.isAvailable())
	    {
	    	FC_Launcher.promptError(FC_Launcher.MyActivity.getResources().getString(R.string.error_NO_Network));
	    	return;
	    }
	    
	    boolean exportFlag = false;
	    
	    // A missing verinfo.txt forces an export; readSDVerInfo leaves curVer at "0" in that case.
	    if(!readSDVerInfo())
	    {
	    	exportFlag = true;
	    }
	    
	    //判断sd卡中保存的跟包的版本是否比客户端的版本稍旧，如果旧了则更新sd中的数据
	    {
	    	String localVer = FC_Launcher.MyActivity.getResources().getString(R.string.dataVer);
	    	
	    	// Compares the parts in order and exports as soon as an SD part is lower. For example,
	    	// SD "1.2.3" against bundled "1.3.0" matches at part 0 and is lower at part 1, so it
	    	// exports. An SD version with fewer parts, such as "1.4" against "1.3.9", always
	    	// exports.
	    	String[] sdVers = curVer.split("\\.");
			String[] localVers = localVer.split("\\.");
			
			if(sdVers.length >= localVers.length)
			{
				for(int i = 0;i<sdVers.length && i<localVers.length;i++)
				{
					Integer iSD = Integer.parseInt(sdVers[i]);
					Integer iLocal = Integer.parseInt(localVers[i]);
					if(iSD < iLocal)
					{
						exportFlag = true;
						break;
					}
				}
			}
			else
				exportFlag = true;
	    }
	    
	    Log.i("启动测试","initData 检查完成，开始导出数据或检查更新");
	    
	    
	    // Set only after the checks pass, so getActitviy returns null after an early return.
	    MyActivity = FC_Launcher.MyActivity;
		if(exportFlag)
			exportDatas();
		else
			checkUpdate();
	}
	
	/**
	 * 检查补丁信息
	 */
	public void checkUpdate()
	{
		// The patch address comes from a resource each time, and startDownload builds the patch
		// file name onto it.
		FC_Launcher.patch_addr = FC_Launcher.MyActivity.getResources().getString(R.string.update_server);
		Log.i("启动测试","checkUpdate 创建checkVerFileTask线程");
		checkVerFileTask task = new checkVerFileTask();
		task.execute();
	}
	
	/**
	 * 开始下载新版本数据
	 */
	public void startDownload(String newVer)
	{
		// The patch name uses curVer, not newVer. For example, curVer "1.2" requests patch_1.2.tar
		// under patch_addr, which is then saved as DATA_PATH plus patch.jet.
		targetVer = newVer;
		
		String patchFile = FC_Launcher.patch_addr;
		patchFile += "patch_";
		patchFile += curVer;
		patchFile += ".tar";
		
		// Deletes any earlier patch.jet so the download starts with no old file in place.
		File delFile = new File(DATA_PATH+"patch.jet");
		if(delFile.exists())
		{
			delFile.delete();
			Log.i("autopatch","清除patch.jet");
		}
		
		AppDownLoadAsyncTask task = new AppDownLoadAsyncTask(DATA_PATH+"patch.jet", new Integer(0), 3,null);
		task.execute(patchFile);
		
		String updatePromt = FC_Launcher.MyActivity.getResources().getString(R.string.needUpdate);
		updatePromt += patchFile;
		Log.i("autopatch", updatePromt);
	}
	
	/**
	 * 更新版本
	 */
	public void updateVersion()
	{
		Log.i("autopatch", "patch包下载完毕,开始解压");
		// Unpacks the patch.jet that startDownload saved into DATA_PATH.
		DataUpdateUnTarTask task = new DataUpdateUnTarTask(FC_UpdateApplications.DATA_PATH+"patch.jet");
		task.execute();
	}
	
	
	/**
	 * 开始导出数据(SD卡中找不到数据或者比较陈旧)
	 */
	public void exportDatas()
	{
		DataExportToSDCardTask task = new DataExportToSDCardTask();
		task.execute();
	}
	
	public void onExportFinish()
	{
		// targetVer takes the bundled data version. "0" leads to the server check; any other value
		// unpacks DATA_PATH plus patch.jet.
		targetVer = FC_Launcher.MyActivity.getResources().getString(R.string.dataVer);
		if(targetVer.equals("0"))
		     checkUpdate();
		else
		{
			DataUpdateUnTarTask task = new DataUpdateUnTarTask(FC_UpdateApplications.DATA_PATH+"patch.jet");
			task.execute();
		}
	}
	
	
	/**
	 * 更新完成
	 */
	public void onFinishUpdate()
	{
		Log.i("autopatch", "解压完成");
		
		// curVer and verinfo.txt are updated first, and the updating.mxm marker is removed
		// afterwards. The process then either checks for updates again or starts the game,
		// depending on serverVer.
		curVer = targetVer;
		updateSDVer(targetVer);
		
		File delFile = new File(DATA_PATH+"updating.mxm");
		if(delFile.exists())
		{
			delFile.delete();
			Log.i("autopatch", "更新完成，清除正在更新标志文件");
		}
				
		//尚未取得服务器版本时继续检查更新，否则启动游戏
		if(serverVer == null)
			checkUpdate();
		else
		    FC_Launcher.startGame();
	}
	
	//将sd卡的数据拷贝到指定目录
	public boolean copyMxMJar()
	{
		// Copies DATA_PATH plus mxm.jar, byte for byte, to mxm.jar under the app's data directory.
		String fileSource = DATA_PATH+"mxm.jar";
		String fileTarget = Environment.getDataDirectory().getAbsolutePath() + "/data" + "/" + FC_Launcher.MyActivity.getPackageName() + "/mxm.jar"; 
		
		FileInputStream fin      =     null;
		FileOutputStream fout    =     null;    
	    
		try   
		{    
			fin   =   new   FileInputStream(fileSource);    
		}   
		catch   (FileNotFoundException e)   
		{    
		    e.printStackTrace();
		}
		
		try   
		{    
			File f   =   new   File(fileTarget);    
			fout   =   new   FileOutputStream(f);    
		}   
		catch   (FileNotFoundException e)   
		{   
			e.printStackTrace();
		}
		
		// 5 * 1024 gives a 5120-byte copy buffer; each pass writes only the len bytes that read
		// returned.
		byte[]   buf   =   new   byte[5 * 1024];    
		int   len;    
		
		try   
		{    
			while   ((len   =   fin.read(buf))   !=   -1)
			{    
				fout.write(buf,   0,   len);    
			}    
			fin.close();    
			fout.flush();    
			fout.close();    
		}   
		catch   (IOException e)   
		{
		    e.printStackTrace();
		}
		
	    return true;
	}
	
	//将sd卡的数据拷贝到指定目录
	public boolean copyTenData()
	{
		// Copies only the plain files directly under _ten_path into GaltaLix/tendata in the app's
		// data directory; subdirectories are skipped. Returns false when the source folder does
		// not exist and true otherwise.
		String file1 = Environment.getExternalStorageDirectory() + "/" + _ten_path;
		String file2 = Environment.getDataDirectory().getAbsolutePath() + "/data" + "/" + FC_Launcher.MyActivity.getPackageName() + "/GaltaLix/tendata/";
		File in = new File(file1);  
		File out = new File(file2);  
		
		if(in.exists())
		{
			if(!out.exists())
				out.mkdirs();
			
			File[] file = in.listFiles();
			
			FileInputStream fin      =     null;
			FileOutputStream fout    =     null;   
			
			for(int i = 0;i<file.length;i++)
			{
				if(file[i].isFile())
				{	
					try   
					{    
						fin   =   new   FileInputStream(file[i]);    
					}   
					catch   (FileNotFoundException e)   
					{    
					    e.printStackTrace();
					}
					
					try   
					{    
						File f   =   new   File(file2+"/"+file[i].getName());    
						fout   =   new   FileOutputStream(f);    
					}   
					catch   (FileNotFoundException e)   
					{   
						e.printStackTrace();
					}
					
					byte[]   buf   =   new   byte[5 * 1024];    
					int   len;    
					
					try   
					{    
						while   ((len   =   fin.read(buf))   !=   -1)
						{    
							fout.write(buf,   0,   len);    
						}    
						fin.close();    
						fout.flush();    
						fout.close();    
					}   
					catch   (IOException e)   
					{
					    e.printStackTrace();
					}
				}
			}
		}
		else
			return false;
		
		return true;
	}
	
	//读取一个文件中的内容
	public Vector<String> readFile(String FileName) throws IOException 
	{
		// Reads the whole file as UTF-8, one char at a time, and splits it on CRLF. For example,
		// "1.2\r\n" yields ["1.2"] because split drops the trailing empty string. A file that uses
		// only LF comes back as a single element.
		Vector<String> res = new Vector<String>();
		
		StringBuffer buffer = new StringBuffer();
		InputStream is = new FileInputStream(FileName);
		InputStreamReader isr = new InputStreamReader(is,"UTF-8");
	    Reader in = new BufferedReader(isr);
	    
	    int ch;
	    
	    while ((ch = in.read()) > -1) 
	    {
	        buffer.append((char) ch);
	    }
	    
	    String[] lines = buffer.toString().split("\r\n");
	    
	    for(int idx=0;idx<lines.length;idx++)
	    {
	    	res.add(lines[idx]);
	    }
	    
	    return res;
	}
	
	/**
	 * 获取SD卡中的资源版本号
	 */
	public boolean readSDVerInfo()
	{
		boolean result = false;
		
		File file = new File(DATA_PATH+"verinfo.txt");
		
		if(file.exists())
		{
			try 
			{
				// Only the first line is used as the version.
				curVer = readFile(DATA_PATH+"verinfo.txt").get(0);
			}
			catch (IOException e) 
			{
				e.printStackTrace();
			}
			
			String readResult = "读取本地版本号成功 : ";
			readResult += curVer;
			Log.i("autopatch", readResult);
			
			result = true;
		}
		else
		{
			curVer = "0";
		}
		
		return result;
	}
	
	/**
	 * Stores the version in curVer and overwrites verinfo.txt with it, with no line ending.
	 * readFile then returns it as the first element.
	 */
	public void updateSDVer(String curVersion)
	{
		curVer = curVersion;
		
		String filePath = DATA_PATH+"verinfo.txt";
		
		try  
        {  
           File file = new File(filePath);  
           if(!file.exists())  
           {  
        	   file.createNewFile();  
        	   Log.i("autopatch", filePath+"已创建！");
           }
           
           FileWriter fw = new FileWriter(filePath);  
           String info = curVer; 
           fw.write(info, 0, info.length());  
           fw.flush();
        }  
        catch (IOException e)
        {  
            e.printStackTrace();  
        }  
	}
}
