/*
 * Downloads one task's URL on its own thread into a .temp file beside the task's file path,
 * resuming from the temp file's current length with an HTTP Range request. doDownload fills in the
 * total size when the TaskInfo lacks one, checks free space, then copies the stream while
 * honouring pause and stop requests from other threads and throttling to limitSpeed; when the byte
 * count matches the total it renames the temp file and marks the task downloaded. run sends the
 * resulting TaskErr code with the task id to the handler it was given.
 */
package com.jalreto.elearning.download;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.jalreto.elearning.util.Tank;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class Downloader extends Thread  
{
	/**
	 * Set by stopDownload from another thread and checked once per read, so a stop takes effect
	 * after the current read returns.
	 */
	private boolean mFinished = false;
	/**
	 * Holds either start or pause; pauseDownload and restartDownload lock on the current string
	 * object, and the read loop waits on it.
	 */
	private String mPaused = "start";
	private String mFileName;
	
	private File mOutFile;
	
	private String tempPath;
	
	private int mErr = 0;  
	private int limitSpeed;		//下载限制速度
	long mPosition;
	HttpURLConnection httpURLConnection = null;
	InputStream inputStream = null;
	RandomAccessFile outputStream = null;
	Context mContext;
	
	
	
	TaskInfo mInfo;
	Handler downHandler;
	
	public Downloader(TaskInfo info,Handler handler,Context context)
	{
		mInfo = info;
		downHandler = handler;
		mContext=context;
	}
	
	public String isDownloading()
	{
		return mPaused;
	}
	
	public void setDownloadTask(TaskInfo info)
	{
		mInfo = info;
		if(mInfo != null)
		{
			mInfo.showInfo();
		}
	}
	
	public TaskInfo getDownloadTask()
	{
		return mInfo;
	}
	
	public String getFileLocal(final String fileUrl)
	{
		String fileName = DownloadUtils.getFileName(fileUrl);
		
		// 获取存储目录
		String storeDir = mContext.getApplicationContext().getFilesDir().getParent() + "/download/";
		File downFile = new File(storeDir + fileName);

		// 文件不存在返回null
		if (!downFile.exists())
		{
			return null;
		}
		
		return downFile.getAbsolutePath();
	}
	
	public void stopDownload()
	{
		System.out.println("mFinish is  true !!!");		
		mFinished = true;
		
		// The loop then ends, and if a known total was not reached doDownload replaces this code
		// with DOWNLOAD_ERR_CANCEL.
		mErr = TaskErr.DOWNLOAD_ERR_SYSTEM;
	}
	
	public void pauseDownload()
	{
    	synchronized(mPaused){    		
    		mPaused = "pause";
    	}  
	}
	
	public void restartDownload()
	{
    	synchronized(mPaused){    		
    		String lock = mPaused;
    		mPaused = "start";
    		Tank.Debug("restartDownload !");					
			// 唤醒在原锁对象上等待的下载线程
			lock.notify();
    	}  
	}
	
	private boolean canDownload(long filesize)
	{
		// 文件下载到外部存储的Elearning/Download目录，查的是该目录的剩余空间
		String storeDir = Environment.getExternalStorageDirectory() + "/Elearning/Download";
		File targetFile = new File(storeDir);
		
		long freeSpace = targetFile.getFreeSpace();
		// Requires more than 50 MiB to remain after the file; for example 60 MiB free and a 20 MiB
		// file leaves 40 MiB, so the download is refused.
		if (freeSpace - filesize > 50 * 1024 * 1024)
			return true;
		else
			return false;
	}
	
	public void closeThread()
	{		
		interrupt();   
	} 
	
	int doDownload()
	{
		// Resets all per-attempt state, so a stop requested before this point is cleared.
		mFinished = false;
		mPaused = "start"; 
		mErr = TaskErr.DOWNLOAD_ERR_SUCESS;
		mPosition = 0;
		
		mOutFile = null;
		mFileName = null;
		
		httpURLConnection = null;
		inputStream = null;
		outputStream = null;
		
		try 
		{
			
			File sDir = new File(Environment.getExternalStorageDirectory() + "/Elearning/Download");
			if(!sDir.exists())//判断文件目录是否存在  
			{  
			    sDir.mkdirs();  
			}  
			
			mFileName = DownloadUtils.getFileName(mInfo.mTaskUrl);
			tempPath = mInfo.mFilePath + ".temp";
			Tank.Debug("==="+tempPath);
			//空文件或不存在文件
			mOutFile = new File(tempPath);
			
			if(!mOutFile.exists())
			{
				mOutFile.createNewFile();
				mOutFile.setExecutable(true,false);
				mOutFile.setReadable(true,false);
				mOutFile.setWritable(true,false);
			}
			
			outputStream = new RandomAccessFile(mOutFile,"rw");
			// Appending at the temp file's end and using its length as the start offset is what
			// makes a second attempt resume rather than restart.
			outputStream.seek(mOutFile.length());
			URL url = new URL(DownloadUtils.getUTF8Name(mInfo.mTaskUrl));
						
			mInfo.mDownSize = mOutFile.length();
			mPosition = mInfo.mDownSize;
			Tank.Debug("mPosition: "+mPosition);
			
			httpURLConnection = (HttpURLConnection) url.openConnection();
			httpURLConnection.setAllowUserInteraction(true); 
			// Asks the server for bytes from mPosition to the end; with 1000 bytes already on disk
			// the header is bytes=1000-.
			httpURLConnection.setRequestProperty("RANGE", "bytes=" + mPosition + "-");
			

			//同步接口获取文件大小
			if (mInfo.mFileSize <= 0)
			{
				Tank.Debug("sync get file size :"+mInfo.mFileSize);
				//服务器没给长度(-1)时大小未知(-1)，读到流结束为止
				mInfo.mFileSize = httpURLConnection.getContentLength() < 0 ? -1 : httpURLConnection.getContentLength() + mInfo.mDownSize;
				if (canDownload(mInfo.mFileSize) == false)
				{
					mErr = TaskErr.DOWNLOAD_ERR_NO_SPACE;
					return mErr;
				}
				Tank.Debug("sync get file size :"+mInfo.mFileSize);
			}
			
			inputStream = httpURLConnection.getInputStream();		

			byte[] buf = new byte[8*1024];
			int len = 0;
			
			int mCycle = 10;//每隔若干次读取做一次速度限制
			int mReadBytes = 0;
			long mStart = 0;
			long mEnd = 0;
			int downSpeed;
				
			while (!mFinished)					
			{				
				if(mCycle>0)
					mStart = System.currentTimeMillis();
				
				synchronized(mPaused)					
				{
					if(mPaused.equalsIgnoreCase("pause"))
					{
						Tank.Debug("pause!!!!!!!1");					
						// Blocks until restartDownload calls notify on this same string object.
						mPaused.wait();
						Tank.Debug("pause!!!!!!!2");
					}
				}
					
				len = inputStream.read(buf);
				if (len == -1)
				{
					Tank.Debug("read!!!!!!!");
					if (mInfo.mFileSize < 0)
						mInfo.mFileSize = mInfo.mDownSize;
					break;
				}
				
				outputStream.write(buf,0,len);

				mReadBytes += len;
				mInfo.mDownSize += len;
				mInfo.mDownProgess = (float)(mInfo.mDownSize)/(mInfo.mFileSize)*100;
										
				System.out.println(mInfo.getTaskID()+"已经下载了"+mInfo.mDownProgess+"%");
				
				// Ends as soon as a known total is reached instead of waiting for end of stream;
				// with an unknown total only end of stream or a stop ends the loop.
				if(mInfo.mFileSize >= 0 && mInfo.mDownSize >= mInfo.mFileSize)
				{
					Tank.Debug("finish read!!!!!!!"+"mInfo.mDownSize:"+mInfo.mDownSize+"mInfo.mFileSize:"+mInfo.mFileSize);
					mFinished = true;
					break;
				}			

				// After ten further reads the speed comes from mReadBytes and the time since
				// mStart was last set; for example 90112 bytes in 50 ms is 1802240 bytes per
				// second, above a 900000 limit, so the thread sleeps 90112000/900000 = 100 ms
				// minus 50, that is 50 ms.
				if(mCycle--<=0)
				{
					mEnd = System.currentTimeMillis() - mStart;
					mEnd =(mEnd<=0)?1:mEnd;
					
					downSpeed = mReadBytes*1000/(int)mEnd;//字节/每秒
					mInfo.mDownSpeed = downSpeed;
					
					if(downSpeed>limitSpeed)
					{
						Thread.sleep((mReadBytes*1000/limitSpeed)-mEnd);
					}
					mCycle = 10;
					mReadBytes = 0;
				}
			}
			
			Tank.Debug(" download  finish");
			
			// A loop ended by stopDownload before the known total is reported as a cancel.
			if(mInfo.mDownSize < mInfo.mFileSize)
			{
				Tank.Debug("unfinish download file");
				mErr = TaskErr.DOWNLOAD_ERR_CANCEL;
			}		
			
			inputStream.close();
			outputStream.close();
			httpURLConnection.disconnect();
			
		} 
		catch (MalformedURLException e) 
		{
			mErr = TaskErr.DOWNLOAD_ERR_URL;
			e.printStackTrace();
		} 
		catch(InterruptedException e)
		{
			mErr = TaskErr.DOWNLOAD_ERR_SYSTEM;
			e.printStackTrace();
		}
		catch (FileNotFoundException e)
		{
			mErr = TaskErr.DOWNLOAD_ERR_NOTFOUND;
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			Tank.Debug("hello network failed !!!!");
			mErr = TaskErr.DOWNLOAD_ERR_IO;
			e.printStackTrace();
		} 
		catch (Exception e)
		{
			mErr = TaskErr.DOWNLOAD_ERR_SYSTEM;
			e.printStackTrace();
		}
		finally
		{
			mInfo.showInfo();
			mInfo.mDownSpeed = 0;
			
			try
			{
				if(inputStream!=null)
				{
					inputStream.close();
				}
				
				if (outputStream != null) 
				{
					outputStream.close();
				}
									
				if (httpURLConnection !=null) 
				{
					httpURLConnection.disconnect();
				}
			}
			catch(Exception e)
			{	
			}
			
			Tank.Debug("read--finish---");
		}
		
		if(mInfo == null)
		{
			Tank.Debug("set set taskinfo to result");
		}
		
		// Only an exact match of downloaded and total bytes publishes the file: the temp path
		// passed through tripFileSuffix becomes the final name, and the code is set to success.
		if(mInfo.mDownSize == mInfo.mFileSize)
		{
			String finalPath = DownloadUtils.tripFileSuffix(tempPath,"temp");			
			mInfo.setStat(TaskStat.STAT_DOWNLOADED);
			File finalFile = new File(finalPath);
			mOutFile.renameTo(finalFile);
			mErr = TaskErr.DOWNLOAD_ERR_SUCESS;
			Tank.Debug("sucess!!!!!!!:"+mOutFile.length());
		}
		
		mInfo.showInfo();	
		
		return mErr;
	}
	
	@Override
	public void run() 
	{
		super.run();
		
		int ret = doDownload();
		
		Tank.Debug("doDownload  return ret" + ret);
		Bundle bundle = new Bundle();
		bundle.putString("TaskID", mInfo.mTaskID);

		//发送finish通知
		Message msg = new Message();
		msg.what = ret;
		msg.setData(bundle);
		// msg.what carries the TaskErr code, and the bundle carries the TaskID that DownManager's
		// handler looks up.
		downHandler.sendMessage(msg);
		
		Tank.Debug("ret:"+ret);
		
		try 
		{
			Thread.sleep(1000);
		} 
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		
	}
	
	public float getDownProgess(int taskID)
	{
		return (float)(mInfo.mDownSize)/(mInfo.mFileSize)*100;
	}

	public void setMaxSpeed(int maxSpeed)
	{
		limitSpeed = maxSpeed;
	}

}
