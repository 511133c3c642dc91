/*
 * Wraps the mytaskinfo table: the constructor opens a writable database through DbHelper, add,
 * remove and updateStat each run one statement inside a transaction, and query loads every row
 * into TaskInfo objects. findById and get are built on query, so each call reads the whole table
 * and scans it in memory for an id match that ignores case.
 */
package com.jalreto.elearning.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalreto.elearning.util.Tank;

import java.util.ArrayList;
import java.util.List;

public class DownloadedDb
{
	private SQLiteDatabase db;
	private DbHelper helper;
	
	public DownloadedDb(Context context)
	{
		helper = new DbHelper(context);
		
		try
		{
			// If opening throws, the exception is only printed and db stays null.
			db = helper.getWritableDatabase();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		Tank.Debug("getWritableDatabase open db");
	}
	
	public void add(TaskInfo down) throws Exception
	{		
		// An id already present, compared ignoring case, is skipped with a console message instead
		// of being inserted.
		if(findById(down.getTaskID()) == false)
		{	
			db.beginTransaction();
			try
			{
				// Values are positional and follow the CREATE TABLE column order in DbHelper; if
				// execSQL throws, endTransaction runs without the success mark, so the insert is
				// rolled back and the exception propagates to the caller.
				db.execSQL("INSERT INTO mytaskinfo VALUES(?, ?, ?, ?, ?, ?,?,? , ? , ?)", 
					new Object[] 
						{
							down.getTaskID(), 
							down.getTaskUrl(),
							down.getFilePath(), 
							down.getCourseId(), 
							down.getStat(), 
							down.getDownUser(), 
							down.getFileSize(),
							down.getDownSize(),
							down.getCourseName(),
							down.getResourceName()
						}
				);

				db.setTransactionSuccessful();
			}
			finally
			{
				db.endTransaction();
			}
		}
		else
		{
			System.out.println("exist !!");
		}
	}
	
	public void remove(String taskid)
	{	
		// An id with no matching row prints a message and leaves the table unchanged.
		if(findById(taskid))
		{
			db.beginTransaction();
			try
			{
				db.execSQL("DELETE from mytaskinfo where taskid=?", new Object[] { taskid });
				
				db.setTransactionSuccessful();
				
				System.out.println("删除" + taskid + "成功");
			}
			finally
			{
				db.endTransaction();
			}
		}
		else
		{
			System.out.println("exist !!");
		}
	}
	
	public boolean findById(String taskid)
	{
		boolean iRet = false;
		List<TaskInfo> infors = query();
		
		if(infors != null && !infors.isEmpty())
		{
			for(int i=0;i<infors.size();i++)
			{
				if(infors.get(i).getTaskID().equalsIgnoreCase(taskid))
				{
					iRet = true;
					break;
				}
			}
		}
		
		return iRet;
	}
	
	public TaskInfo get(String taskID)
	{
		TaskInfo infor = null;
		List<TaskInfo> infors = query();
		
		if(infors != null && !infors.isEmpty())
		{
			for(int i=0;i<infors.size();i++)
			{
				if(infors.get(i).getTaskID().equalsIgnoreCase(taskID))
				{
					infor = infors.get(i);
					break;
				}
			}
		}
		
		return infor;
	}
	
	public List<TaskInfo> query()
	{
		ArrayList<TaskInfo> infors = new ArrayList<TaskInfo>();
		TaskInfo info = null;
		
		Cursor c = this.queryTheCursor();

		// Returns null only when no cursor is produced; an empty table gives an empty list.
		if (c != null)
		{
			while (c.moveToNext())
			{
				info = new TaskInfo();
				// Columns are read by name, so these strings must match the names created in
				// DbHelper.
				info.setTaskID(c.getString(c.getColumnIndex("taskid")));
				info.setTaskUrl(c.getString(c.getColumnIndex("taskurl")));
				info.setFilePath(c.getString(c.getColumnIndex("filepath")));
				info.setCourseId(c.getString(c.getColumnIndex("courseid")));
				info.setStat(c.getInt(c.getColumnIndex("stat")));
				info.setDownUser(c.getString(c.getColumnIndex("downuser")));
				info.setFileSize(c.getLong(c.getColumnIndex("size")));
				info.setDownSize(c.getLong(c.getColumnIndex("downsize")));
				info.setCourseName(c.getString(c.getColumnIndex("coursename")));
				info.setResourceName(c.getString(c.getColumnIndex("resourcename")));
				infors.add(info);
			}
			
			c.close();
		}
		else
		{
			return null;
		}
		

		return infors;
	}
	
	public Cursor queryTheCursor()
	{
		return db.rawQuery("SELECT * FROM mytaskinfo", null);
	}

	public void closeDB()
	{
		db.close();
	}
	
	public void updateStat(TaskInfo down)
	{
		
		if(down != null)
		{	
			db.beginTransaction();
			
			try
			{
				// Only stat, downsize and downuser are written; path, URL, size and course fields
				// keep their stored values, and a null TaskInfo is ignored.
				String sql = "UPDATE mytaskinfo set stat=?"
						+",downsize=?"
						+",downuser=?"
						+" where taskid=?";
				
				db.execSQL(sql, new Object[] {
						down.getStat(),
						down.getDownSize(),
						String.valueOf(down.getDownUser()),
						down.getTaskID()
				});
				
				db.setTransactionSuccessful();
			}
			finally
			{
				db.endTransaction();
			}
			
		}
	}
}
