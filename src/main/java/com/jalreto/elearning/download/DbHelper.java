/*
 * Defines the SQLite schema for the download task store: creating the database makes a single
 * table, mytaskinfo, keyed by taskid, holding each download's URL, file path, course data, status,
 * downuser marker and byte counts; DownloadedDb opens the database through this helper.
 */
package com.jalreto.elearning.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalreto.elearning.util.Tank;

public class DbHelper extends SQLiteOpenHelper
{
    private static final String DATABASE_NAME = "VideoDownload.db";
    private static final int DATABASE_VERSION = 1;

    public DbHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
    	Tank.Debug("!!!!!!!!!!!!create db !!!!!!!!!!!!");
        // IF NOT EXISTS keeps this harmless when the table is already there, and this column order
        // is the order DownloadedDb.add's positional INSERT relies on.
        db.execSQL(
        	"CREATE TABLE IF NOT EXISTS mytaskinfo" 
            +"(taskid VARCHAR PRIMARY KEY, " 
            +"taskurl VARCHAR, " 
            +" filepath VARCHAR , " 
            +"courseid VARCHAR , " 
            +"stat INTEGER, " 
            +" downuser VARCHAR, " 
            +"size LONG, " 
            +"downsize LONG," 
            +"coursename VARCHAR,"
            +"resourcename VARCHAR)"
	    );
                       
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        db.execSQL("ALTER TABLE person ADD COLUMN other STRING");
    }
}
