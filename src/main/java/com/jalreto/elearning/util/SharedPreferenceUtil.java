/*
 * Lazily created singleton over the default SharedPreferences. init(context) must run before any
 * save, clear or remove, because they use the editor unchecked, while readers return fixed
 * defaults until then. Each write commits synchronously.
 */
package com.jalreto.elearning.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 用于处理共享参数的工具类
 */
public class SharedPreferenceUtil {
	private static SharedPreferenceUtil	mPineapplePreference;
	private SharedPreferences			mSharedPreferences;
	private SharedPreferences.Editor	mEditor;

	public static SharedPreferenceUtil getInstance() {
		if (mPineapplePreference == null) {
			mPineapplePreference = new SharedPreferenceUtil();
		}
		return mPineapplePreference;
	}

	public void init(Context context) {
		this.mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		this.mEditor = this.mSharedPreferences.edit();
	}

	public void clear() {
		mEditor.clear().commit();
	}

	public void save(String key, String value) {
		if (value != null) {
			mEditor.putString(key, value);
			mEditor.commit();
		}
	}

	public void save(String key, int value) {
		mEditor.putInt(key, value);
		mEditor.commit();
	}

	public void save(String key, Boolean value) {
		mEditor.putBoolean(key, value);
		mEditor.commit();
	}
	
	/**
	 * Stores the array as an int bitmask through getBAValue; for example, {true,false,true}
	 * becomes 1+4 = 5.
	 */
	public void save(String key ,boolean[] checkValue){
		save(key,getBAValue(checkValue));
	}

	public void remove(String key) {
		if (mSharedPreferences.contains(key)) {
			mEditor.remove(key);
			mEditor.commit();
		}
	}

	public boolean contains(String key) {
		if (mSharedPreferences == null) {
			return false;
		}
		return mSharedPreferences.contains(key);
	}

	public String getS(String key) {
		if (mSharedPreferences == null) {
			return "";
		}
		return mSharedPreferences.getString(key, "");
	}

	public int getI(String key) {
		if (mSharedPreferences != null) {
			return mSharedPreferences.getInt(key, -1);
		} else {
			return -1;
		}
	}

	public Boolean getB(String key, Boolean defValue) {
		if (mSharedPreferences != null)
			return mSharedPreferences.getBoolean(key, defValue);
		return defValue;
	}

	/**
	 * 按位读取存储的选项，第i位表示第i个选项是否选中
	 */
	public boolean[] getBA(String key,int length) {
		boolean[] checkValue = new boolean[length];
		// Returns null when the key is absent or holds -1, which is getI's missing-value default.
		// Otherwise bit i of the stored int becomes element i, so 5 with length 3 gives
		// {true,false,true}.
		if (contains(key) && getI(key) != -1) {
			for(int i=0;i<length;i++){
				checkValue[i]= ((getI(key) & (2 << i)/2) >> i)==1;
			}
			return checkValue;
		} else {
			return null;
		}
	}
	public int getBAValue(boolean[] checkValue){
		int key = 0;
		for(int i=0;i<checkValue.length;i++){
			// For i below 30, (2 << i)/2 equals 1 << i, the bit weight of element i.
			int base = (2 << i)/2;
			int intValue = checkValue[i] ? 1 : 0;
			key = key+=intValue*base;
		}
		return key;
	}
}
