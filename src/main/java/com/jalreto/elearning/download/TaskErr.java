/*
 * Result codes for a download attempt: zero means success and each failure is a distinct negative
 * number; Downloader.run sends the code as a message's what field and DownManager compares it with
 * DOWNLOAD_ERR_SUCESS.
 */
package com.jalreto.elearning.download;

public class TaskErr 
{
	//下载过程中的错误信息
	public static final int DOWNLOAD_ERR_NOTFOUND = -1;			//文件未找到
	public static final int DOWNLOAD_ERR_URL = -2;				//URL错误
	public static final int DOWNLOAD_ERR_DISCONNECT = -3;		//网络断开
	public static final int DOWNLOAD_ERR_IO = -4;				//IO错误
	public static final int DOWNLOAD_ERR_CANCEL= -5;			//取消下载
	public static final int DOWNLOAD_ERR_SYSTEM = -6;			//系统异常
	public static final int DOWNLOAD_ERR_ADD_DOUBLE = -7;		//任务列表重复添加错误
	public static final int DOWNLOAD_ERR_ADD_FAILED = -8;		//任务添加失败
	public static final int DOWNLOAD_ERR_INSTALL_FAILED = -9;	//任务下载完毕，安装失败
	public static final int DOWNLOAD_ERR_NO_SPACE = -10;		//无存储空间
	public static final int DOWNLOAD_ERR_SUCESS = 0;			//下载完毕
}
