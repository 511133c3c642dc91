/*
 * Coordinates download tasks: startTask marks a task as downloading in the database and starts a
 * Downloader thread, keeping the pair in mDownloadingMap until the thread reports back. Each
 * thread posts its result code and task id to downHandler, which drops the task from the map and
 * records the outcome in DownloadedDb, XORing the start of a finished file on a separate thread.
 * stopTask, remove and release act on the same map and database.
 */
package com.jalreto.elearning.download;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.jalreto.elearning.util.Tank;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

public class DownManager
{
	//返回结果集
	public static final int TASK_ADD_RESULT_ERR = -1;
	public static final int TASK_ADD_RESULT_OK = 0;
	public static final int TASK_ADD_RESULT_TASK_EXIST = 1;
	
	//Downloading最大数量、速率
	int mDownloadingMax = 10;
	int mDownloadingSpeed = 1024*1024;
	boolean mCancel = false;
	Context mContext;
	
	public DownloadedDb mDb = null;							//数据库
	/**
	 * Keyed by TaskInfo objects, so every lookup by id scans the keys and compares ids ignoring
	 * case; an entry lives until stopTask, a result message or release removes it.
	 */
	public HashMap<TaskInfo, Downloader> mDownloadingMap = new HashMap<TaskInfo,Downloader>();	//初始化下载列表   关闭的时候的要释放
	Handler downHandler;
	
	public DownManager(Context context)
    {
		Tank.Debug("downloading thread map init !!!!!!!!!!!");
		mContext = context;
		mDb = new DownloadedDb(context);					//打开数据库	
		Tank.Debug("db open !!!!!!!!!!!!!!");
		handleDownFinish();									//初始化下载完成后消息处理   DB 的更新处理
		
    } 
	
	public void startTask(String taskID,String taskUrl)	
	{
		if(!findThreadById(taskID))
		{
			Tank.Debug("start -------------------");
			TaskInfo info = new TaskInfo();		
			info.setTaskID(taskID);
			info.setTaskUrl(taskUrl);
			info.setStat(TaskStat.STAT_DOWNLOADING);
			
			// The UPDATE only changes an existing row, so the task must already have been added to
			// DownloadedDb; it also writes this fresh TaskInfo's downsize and downuser into that
			// row.
			mDb.updateStat(info);
			
			// The Downloader writes to this path plus .temp and resumes from that file's length,
			// so restarting a task continues a partial download.
			info.setFilePath(Environment.getExternalStorageDirectory() + "/Elearning/Download/"+DownloadUtils.getFileName(taskUrl));
			
			Downloader down = new Downloader(info, downHandler, mContext);
			down.setMaxSpeed(900000);
			mDownloadingMap.put(info, down);
			down.start();
		}
	}
	
	public void stopTask(String taskID)
	{
		if(findThreadById(taskID))
		{
			Downloader down = getThreadById(taskID);
			if(down != null)
			{
				Tank.Debug("stop -------------------");
				down.stopDownload();
				
				TaskInfo info = getTaskInfoById(taskID);
				// Stat 2 matches what the handler's failure branch writes, which is where the
				// stopped thread's non-success result lands.
				info.setStat(2);
				
				mDb.updateStat(info);
				
				mDownloadingMap.remove(info);
			}
		}
	}
	
	public void remove(String taskID)
	{
		stopTask(taskID);
		
		// The row is read after stopTask so its stored filepath names both the finished file and
		// its .temp partner.
		TaskInfo info = mDb.get(taskID);
		
		String strPath = info.getFilePath();
		Tank.Debug("删除"+strPath);
		File file = new File(strPath);
		if (file.exists())
			file.delete();
		
		strPath = strPath + ".temp";
		file = new File(strPath);
		if (file.exists())
			file.delete();
		
		mDb.remove(taskID);
	}
	
	public Downloader   getThreadById(String taskID)
	{
		Downloader found = null;
		Iterator ptr = mDownloadingMap.keySet().iterator();
		while(ptr.hasNext()) 
		{
			Object obj = ptr.next();
			TaskInfo info = (TaskInfo)obj;
			
			if(info.getTaskID().equalsIgnoreCase(taskID))
			{
				found = mDownloadingMap.get(info);
				break;
			}
		}
			
		return found;
	}
	
	public TaskInfo getTaskInfoById(String taskID)
	{
		Iterator ptr = mDownloadingMap.keySet().iterator();
		while(ptr.hasNext()) 
		{
			Object obj = ptr.next();
			TaskInfo info = (TaskInfo)obj;
			
			if(info.getTaskID().equalsIgnoreCase(taskID))
			{
				return info;
			}
		}
			
		return null;
	}
	
	public boolean   findThreadById(String taskID)
	{
		boolean bFind = false;
		Iterator ptr = mDownloadingMap.keySet().iterator();
		while(ptr.hasNext()) 
		{
			Object obj = ptr.next();
			TaskInfo info = (TaskInfo)obj;
			
			if(info.getTaskID().equalsIgnoreCase(taskID))
			{
				bFind = true;
				break;
			}
		}
			
		return bFind;
	}
			
	private void handleDownFinish()
	{
		downHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				Bundle bundle = msg.getData();
				String taskID = bundle.getString("TaskID");
				// Runs on the thread that created this Handler, not on the download threads; for a
				// task already removed by stopTask, getTaskInfoById returns null and removing a
				// null key changes nothing.
				mDownloadingMap.remove(getTaskInfoById(taskID));
				Tank.Debug("ret====="+msg.what);
				
				if(mDb != null)
				{
					if (msg.what == TaskErr.DOWNLOAD_ERR_SUCESS)
					{
						// Reloads the row so the path handed to the encryption thread is the one
						// stored in the database, not the Downloader's.
						final TaskInfo info = mDb.get(taskID);
						info.setStat(TaskStat.STAT_DOWNLOADED);
						info.setDownUser("lock");
						mDb.updateStat(info);
						
						new Thread(new Runnable()
						{
							@Override
							public void run()
							{	
								Tank.Debug("加密开始");
								// Runs off the handler thread because it rewrites the file;
								// InitEncrypt returns true whatever encrypt reports.
								FileEnDecryptManager mFileEnDecryptManager = FileEnDecryptManager.getInstance();
								if(mFileEnDecryptManager.InitEncrypt(info.getFilePath()))
								{
									Tank.Debug("加密成功");	
								}
								else
								{
									Tank.Debug("加密失败");									
								}
							}
						}).start();
						
					}
					else
					{
						TaskInfo info = mDb.get(taskID);
						if (info != null)
						{
							info.setStat(2);
						}
						mDb.updateStat(info);
					}
				}
			}    
		}; 
    }
	
	//退出后释放资源(暂停所有正在下载任务、释放内存上的下载map)
	public void release()
	{
		//关闭数据库
		if(mDb != null)
		{
			mDb.closeDB();
			Tank.Debug("db close !!!!!!!!!!!!!");
			// Nulling mDb makes the handler skip database work for results that arrive after
			// release.
			mDb = null;
		}
		
		if(mDownloadingMap != null && !mDownloadingMap.isEmpty())
		{
			Iterator ptr = mDownloadingMap.keySet().iterator();
			while(ptr.hasNext()) 
			{
				Object obj = ptr.next();
				TaskInfo info = (TaskInfo)obj;
				
				Downloader down = mDownloadingMap.get(info);
				down.stopDownload();
			}
		}
		
		mDownloadingMap.clear();
		mDownloadingMap = null;
		
		Tank.Debug("downloading thread map clear !!!!!!!!!!!!!!!!!!");	
	}
	
}
