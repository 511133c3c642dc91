/*
 * Holds the state of one download task: its identity, source URL, local file path, course and
 * resource names, an int status, byte counts, speed, progress and user. As an Android Parcelable
 * it can be passed between components. writeToParcel writes the fields in one fixed sequence;
 * CREATOR.createFromParcel reads that sequence into a new instance, and readFromParcel reads it
 * into an existing one. The fields are package-private, so code in this package can read or set
 * them without the accessors.
 */
package com.jalreto.elearning.download;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalreto.elearning.util.Tank;

public class TaskInfo implements Parcelable {

	String mTaskID;
	/**
	 * Plain int status with no range check in this class; TaskStat in the same package defines
	 * codes from 1 to 8, and a fresh instance starts at 0.
	 */
	int mStat;
	String mTaskUrl;
	String mFilePath;
	String mCourseId;
	String mCourseName;
	String mResourceName;
	// 文件大小, 已下载，下载速度, 下载进度,下载用户
	long mFileSize, mDownSize;
	/**
	 * Speed and progress are stored only as set; this class never derives them from mFileSize and
	 * mDownSize.
	 */
	float mDownSpeed, mDownProgess;
	String mDownUser;

	@Override
	public int describeContents() {
		// Zero means the parcel holds no file descriptors; the fields are only strings and
		// primitive numbers.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order is the parcel format. createFromParcel and readFromParcel read the fields
		// back in exactly this sequence, so a field added, removed or moved here must change there
		// in the same way.
		dest.writeString(mTaskID);
		dest.writeString(mTaskUrl);
		dest.writeInt(mStat);
		dest.writeString(mFilePath);
		dest.writeString(mCourseId);
		dest.writeLong(mFileSize);
		dest.writeLong(mDownSize);
		dest.writeFloat(mDownSpeed);
		dest.writeFloat(mDownProgess);
		dest.writeString(mDownUser);
		dest.writeString(mCourseName);
		dest.writeString(mResourceName);
		
	}

	public void readFromParcel(Parcel in) {
		// Same order as writeToParcel, into this object.
		mTaskID = in.readString();
		mTaskUrl = in.readString();
		mStat = in.readInt();
		mFilePath = in.readString();
		mCourseId = in.readString();
		mFileSize = in.readLong();
		mDownSize = in.readLong();
		mDownSpeed = in.readFloat();
		mDownProgess = in.readFloat();
		mDownUser = in.readString();
		mCourseName = in.readString();
		mResourceName = in.readString();
	}

	public String getTaskID() {
		return mTaskID;
	}

	public void setTaskID(String taskID) {
		mTaskID = taskID;
	}

	public String getTaskUrl() {
		return mTaskUrl;
	}

	public int getStat() {
		return mStat;
	}

	public void setStat(int mStat) {
		this.mStat = mStat;
	}

	public void setCourseId(String courseId){
		mCourseId = courseId;
	}
	
	public String getCourseId(){
		return mCourseId;
	}
	
	public void setCourseName(String courseName){
		mCourseName = courseName;
	}
	
	public String getResourceName(){
		return mResourceName;
	}
	
	public String getCourseName(){
		return mCourseName;
	}
	
	public void setResourceName(String resourceName){
		mResourceName = resourceName;
	}
	
	public long getFileSize() {
		return mFileSize;
	}

	public void setFileSize(long mFileSize) {
		this.mFileSize = mFileSize;
	}

	public long getDownSize() {
		return mDownSize;
	}

	public String getFilePath(){
		return mFilePath;
	}
	
	public void setFilePath(String filepath){
		mFilePath = filepath;
	}
	
	public void setDownSize(long mDownSize) {
		this.mDownSize = mDownSize;
	}

	public float getDownSpeed() {
		return mDownSpeed;
	}

	public void setDownSpeed( float mDownSpeed ) {
		this.mDownSpeed = mDownSpeed;
	}

	public float getDownProgess() {
		return mDownProgess;
	}

	public void setDownProgess( float mDownProgess ) {
		this.mDownProgess = mDownProgess;
	}

	public void setTaskUrl(String taskSource) {
		this.mTaskUrl = taskSource;
	}

	public String getDownUser() {
		return mDownUser;
	}

	public void setDownUser( String mDownUser ) {
		this.mDownUser = mDownUser;
	}
	
	
	/**
	 * Writes four of the fields to the debug log; null fields show as "null" through string
	 * concatenation.
	 */
	public void showInfo(){
		Tank.Debug("taskid:" + this.mTaskID + " user:" + this.mDownUser + " filepath:" + this.mFilePath + " speed:" + this.mDownSpeed);
	}
	

	public static final Parcelable.Creator<TaskInfo> CREATOR = new Parcelable.Creator<TaskInfo>() {
		// Reads into locals in the same sequence as writeToParcel, then copies them into a new
		// default-constructed instance. Only the read order must match the writes; the assignment
		// order below is free.
		public TaskInfo createFromParcel( Parcel in ) {		
			String mTaskID = in.readString();
			String mTaskUrl = in.readString();
			int mStat = in.readInt();
			String mFilePath = in.readString();
			String mCourseId = in.readString();
			long mFileSize = in.readLong();
			long mDownSize = in.readLong();
			float mDownSpeed = in.readFloat();
			float mDownProgess = in.readFloat();
			String mDownUser = in.readString();
			String mCourseName = in.readString();
			String mResourceName = in.readString();
			
			
			TaskInfo info = new TaskInfo();
			info.mTaskID = mTaskID;
			info.mTaskUrl = mTaskUrl;
			info.mStat = mStat;
			info.mFilePath = mFilePath;
			info.mCourseId = mCourseId;
			info.mFileSize = mFileSize;
			info.mDownSize = mDownSize;
			info.mDownSpeed = mDownSpeed;
			info.mDownProgess = mDownProgess;
			info.mDownUser = mDownUser;
			info.mCourseName = mCourseName;
			info.mResourceName = mResourceName;
			
			return info;
		}

		// Returns an array of the requested size with every slot null, which Parcel fills when an
		// array of TaskInfo is read.
		public TaskInfo[] newArray(int size) {
			return new TaskInfo[size];
		}
	};
}
