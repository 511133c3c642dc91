/*
 * Sends form fields and an optional file as a multipart/form-data POST on a background thread,
 * then reports the outcome to a Listener on the main thread. The constructor fixes the target URL,
 * appending the stored session id, and decides whether the reply is an image or JSON. onPreExecute
 * builds a cancelable progress dialog, doInBackground returns one of four private result codes,
 * and onPostExecute maps that code, plus the JSON "status", to Listener callbacks. Successful
 * login or invoke replies store session values through the shared preferences helper, which later
 * requests read back in their constructors.
 */
package com.jalreto.elearning.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.edu.rimiflat.R;
import com.jalreto.elearning.util.SharedPreferenceUtil;
import com.jalreto.elearning.util.Tank;
import com.jalreto.elearning.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ElearningUploadPictureRequest extends AsyncTask<Void, Void, Integer> {

	/**
	 * Result codes returned by doInBackground and switched on in onPostExecute; they are local to
	 * this task and separate from the server statuses in ProtocolCode.
	 */
	private static final int REQUEST_SUCCEED = 4; 
	private static final int ERROR_NETWORK_EXCEPTION = 3; 
	private static final int ERROR_REQUEST_CANCELD = 2; 
	private static final int ERROR_NETWORK_CONNECTION = 1; 
	
	private Context mContext;
	private String mUrl;
	private ProgressDialog mProgressDialog;
	private SharedPreferenceUtil mSp = SharedPreferenceUtil.getInstance();
	private HashMap<String, String> mParams;
	private String mResponse;
	private boolean mIsShowLoadingDialog = true;
	private Listener mListener;
	/**
	 * Decoded reply image, set only when validateflag is true.
	 */
	private Bitmap bitmap;
	/**
	 * When true, the reply is decoded as a bitmap instead of being read as JSON text.
	 */
	private boolean validateflag ;
	
	public ElearningUploadPictureRequest(Context c, String url, HashMap<String, String> params, boolean isShowLoadingDialog, Listener listener) {
		mSp.init(c);
		mUrl = url;
		// Compared before ";jsessionid" is appended, so the check sees the URL exactly as passed
		// in.
		if(mUrl.equals("http://school.example//validateCode.html")){
			validateflag = true;
		}else{
			validateflag = false;
		}
		// A stored "sid" is sent as a URL path parameter, tying this request to the session saved
		// by an earlier login or invoke reply.
		if(mSp.contains("sid")){
			mUrl += ";jsessionid=" + mSp.getS("sid");
		}
		Tank.Debug("url=" + mUrl);
		mContext = c;
		mIsShowLoadingDialog = isShowLoadingDialog;
		mListener = listener;
		
		// With null params, mParams stays null and doInBackground writes no body at all.
		if(null != params) mParams = params;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setMessage(mContext.getResources().getString(R.string.data_loading));
		mProgressDialog.setCanceledOnTouchOutside(false);
		
		// Cancelling the dialog (outside touches are ignored) cancels the task; doInBackground
		// polls isCancelled and onCancelled closes the dialog.
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				cancel(true);
			}
		});
		
		// The dialog is always built, so onPostExecute can query it, but it is shown only when
		// asked.
		if(mIsShowLoadingDialog) {
			mProgressDialog.show();
		}
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		if(null != mProgressDialog && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		if(mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		Log.e("my", "result="+result);
		switch (result) {
		case ERROR_NETWORK_CONNECTION:
			// The listener returns true when it handled the missing network itself; otherwise a
			// default toast is shown.
			if(!mListener.onNoNetworkException()) {
				Toast.makeText(mContext, R.string.error_request_connection, Toast.LENGTH_SHORT).show();
			}
			break;
		case ERROR_REQUEST_CANCELD:
			mListener.onCanceled();
			break;
		case ERROR_NETWORK_EXCEPTION:
			mListener.onFailed(-1);
			break;
		case REQUEST_SUCCEED:
			//判断图片
			if(validateflag){
				mListener.onDrawble(bitmap);
				Tank.Debug("get img");
				break;
			}
			// -2 means an empty body, -3 a body that is not valid JSON, and -1 comes from
			// ERROR_NETWORK_EXCEPTION.
			if(TextUtils.isEmpty(mResponse)) {
				Tank.Debug("-2");
				mListener.onFailed(-2);
				break;
			}
			
			try {
				JSONObject obj = new JSONObject(mResponse);
				int code = obj.getInt("status");
				Tank.Debug("sid=" + obj.optString("sid"));
				Log.e("my", "code="+code);
				Log.e("my", "mResponse length="+mResponse.length());
				// Login replies must carry sid, token and userid; if, say, token is missing, sid
				// is already saved, getString throws, and the result is onFailed(-3) with no
				// onSucceed.
				if(code == ProtocolCode.LOGIN_SUCCEED) {
					Tank.Debug("登录成功，sid=" + obj.getString("sid"));
					
					mSp.save("sid", obj.getString("sid"));
					mSp.save("token", obj.getString("token"));
					mSp.save("userid", obj.getString("userid"));
					mListener.onSucceed(obj);
				} else if(code == ProtocolCode.INVOKE_SUCCEED) {
					mSp.save("sid", obj.getString("sid"));
					mListener.onSucceed(obj);
				} else if (code == ProtocolCode.AUTH_EXPIRED) {
					// As with no network, false from the listener falls back to the built-in
					// expiry dialog.
					if(!mListener.onLicenseExpired()) {
						licenseExpired();
					}
				} else if (code == ProtocolCode.ERROR_VERIFYCODE) {
					// The server's "error" text is shown as a toast, and no listener method is
					// called.
					String error = obj.getString("error");
					Toast.makeText(mContext, error, Toast.LENGTH_LONG).show();
				} else {
					mListener.onFailed(code);
				}
			} catch(JSONException e) {
				mListener.onFailed(-3);
			}
			break;
		}
	
	}

	@Override
	protected Integer doInBackground(Void... params) {
		Integer result = null;
		
		// Cancellation is checked before and after the connectivity lookup and again after
		// reading, so a cancel at any of these points yields ERROR_REQUEST_CANCELD.
		if(isCancelled()) {
			result = ERROR_REQUEST_CANCELD;
			return result;
		}
		
		ConnectivityManager connectivityManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if(null == networkInfo || !networkInfo.isConnected()) {
			result = ERROR_NETWORK_CONNECTION;
			return result;
		}
		
		if(isCancelled()) {
			result = ERROR_REQUEST_CANCELD;
			return result;
		}
		
		HttpURLConnection conn = null;
		OutputStream os = null;
		InputStream is = null;
		ByteArrayOutputStream bos = null;
		mSp.init(mContext);
		try {
			// Each part starts with "--" plus this random boundary, and the body ends with "--"
			// plus the boundary plus "--".
			String BOUNDARY = UUID.randomUUID().toString();//分界线
			URL url = new URL(mUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(30000);  
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setDoInput(true);		
			conn.setUseCaches(false);			
			conn.setRequestProperty("Charset", "utf-8");
	        conn.setRequestProperty("connection", "keep-alive");
	        conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="+BOUNDARY);
	        StringBuffer sb = new StringBuffer();
	        String filePath ="";

	        if(null != mParams){
		        for(String key : mParams.keySet()){
		        	// The "pic" entry holds a file path, not a value; it is skipped here and
		        	// written last so its header can be followed directly by the raw file bytes.
		        	if("pic".equals(key)){
		        		filePath = mParams.get(key);
		        		Tank.Debug("filePath=" + filePath);
		        		continue;
		        	}
		        	sb.append("--");
		        	sb.append(BOUNDARY);
		            sb.append("\r\n");
		            sb.append("Content-Disposition: form-data; name=\"" + key + "\"\r\n\r\n");
		            sb.append(mParams.get(key));
		            sb.append("\r\n");
		        }
		        
		        if(null != filePath && !filePath.isEmpty()){
		        	File file = new File(filePath);
		        	byte[] mf = Utils.getBytesFromFile(file);
		        	Tank.Debug("mf length="+mf.length);
		        	sb.append("--");
		            sb.append(BOUNDARY);
		            sb.append("\r\n");
		            sb.append("Content-Disposition: form-data; name=\"pic\";filename=\""+file.getName()+"\"\r\n");
		            sb.append("Content-Type: application/octet-stream; charset=utf-8\r\n");
		            sb.append("\r\n");
		            Tank.Debug("sb="+sb.toString());
		            
		            byte[] data = sb.toString().getBytes();
		            Tank.Debug("data length="+data.length);
		            Tank.Debug("mf length="+mf.length);
		            byte[] enddata = ("\r\n--" + BOUNDARY + "--\r\n").getBytes();
		            Tank.Debug("enddata length="+enddata.length);
		            // The declared length is the sum of the three pieces written: header text,
		            // file bytes and closing boundary.
		            conn.setRequestProperty("Content-Length", String.valueOf(data.length+file.length()+enddata.length));
		            os = conn.getOutputStream();
		            os.write(data);
		            os.write(mf);
		            os.write(enddata);
		        }else{
		        	Tank.Debug("sb="+sb.toString());
		            
		            byte[] data = sb.toString().getBytes();
		            Tank.Debug("data length="+data.length);
		            byte[] enddata = ("\r\n--" + BOUNDARY + "--\r\n").getBytes();
		            Tank.Debug("enddata length="+enddata.length);
		            conn.setRequestProperty("Content-Length", String.valueOf(data.length+enddata.length));
		            os = conn.getOutputStream();
		            os.write(data);
		            os.write(enddata);
		        }
	        }
	        
		
			Log.e("my","-=-=-=-=-"+conn.getResponseCode());
			is = conn.getInputStream();
			// Only 200 counts as success; for 4xx and 5xx statuses getInputStream has already
			// thrown, which lands in the catch with ERROR_NETWORK_EXCEPTION.
			if (conn.getResponseCode() == 200) {
				
				if(validateflag){
					bitmap = BitmapFactory.decodeStream(is);
				}else{
					bos = new ByteArrayOutputStream();  
					byte[] buf = new byte[1024];
					int len = -1;
					
					// The copy loop checks for cancellation before each 1024-byte read.
					while (!isCancelled() && (len = is.read(buf)) != -1) {
						bos.write(buf, 0, len);
					}
				}
				
				if(isCancelled()) {
					result = ERROR_REQUEST_CANCELD;
					return result;
				}
				if(!validateflag){
					// Bytes are decoded with the platform default charset.
					mResponse = new String(bos.toByteArray());
				}
				result = REQUEST_SUCCEED;
			} else {
				Log.e("my","-==========================");
				result = ERROR_NETWORK_EXCEPTION;
			}
		
		} catch(Exception e) {
			Tank.Debug(e.toString());
			Log.e("my", e.toString());
			Log.e("my","-==========================");
			result = ERROR_NETWORK_EXCEPTION;
		} finally {
			try {
				// If one close throws, the later closes and disconnect are skipped.
				if(null != bos) bos.close();
				if(null != is) is.close();
				if(null != os) os.close();
				if(null != conn) conn.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	/**
	 * 帐号过期
	 */
	private void licenseExpired() {
		
		android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(mContext);
		dialog.setTitle(R.string.license_expired);
		dialog.setMessage(R.string.license_expired_message);
		// The Yes button has an empty handler, so both buttons only dismiss the dialog.
		dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		dialog.setNegativeButton(R.string.no, null);
		dialog.create().show();
		
	}
	
	
	/**
	 * Callbacks run on the main thread from onPostExecute. A true return from onNoNetworkException
	 * or onLicenseExpired means the listener handled the case; the return values of onCanceled and
	 * onFailed are ignored.
	 */
	public interface Listener {
		
		public boolean onCanceled();
		
		public boolean onNoNetworkException();
		
		public void onSucceed(JSONObject obj);
		
		public boolean onFailed(int errCode);
		
		public void onDrawble(Bitmap bitmap);
		
		public boolean onLicenseExpired();
		
	}

}
