/*
 * Sends one HTTP POST on a background thread and hands the outcome to a Listener on the UI thread.
 * A constructor fixes the address and a form body built from the JSON parameters; the
 * five-argument form also appends the saved token. onPreExecute prepares a cancelable progress
 * dialog. doInBackground checks connectivity, moves any query string into the body, sends the
 * saved cookie and stores a returned Set-Cookie, then onPostExecute maps the result code and the
 * server's status field to callbacks. Login and session statuses also rewrite the shared
 * preference store, send broadcasts, close play screens or offer a forced login that runs a second
 * request; the validate-code address is read as an image instead of JSON.
 */
package com.jalreto.elearning.net;

import android.app.ActivityManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.edu.rimiflat.R;
import com.jalreto.elearning.LivePlayActivity;
import com.jalreto.elearning.MainActivity;
import com.jalreto.elearning.VideoPlayActivity;
import com.jalreto.elearning.dialog.LoginDialog;
import com.jalreto.elearning.util.RequestParam;
import com.jalreto.elearning.util.SharedPreferenceUtil;
import com.jalreto.elearning.util.Tank;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在后台以POST方式发送请求，并把结果按status分发给{@link Listener}
 **/
public class ElearningRequest extends AsyncTask<Void, Void, Integer> {

	/** 没有网络 */
	private static final int ERROR_NETWORK_CONNECTION = 1;
	/** 请求被取消 */
	private static final int ERROR_REQUEST_CANCELD = 2;
	/** 网络异常 */
	private static final int ERROR_NETWORK_EXCEPTION = 3;
	/** 请求成功 */
	private static final int REQUEST_SUCCEED = 4;

	private Context mContext;

	private Listener mListener;
	/** 是否显示加载进度 */
	private boolean mIsShowLoadingDialog = true;

	private ProgressDialog mProgressDialog;

	private String mUrl;

	/**
	 * Form body "paramJson=" plus the URL-encoded JSON; stays null when no JSON is given, so
	 * doInBackground then sends only the query part, or no body at all.
	 */
	private String mOutputBody;

	/**
	 * Raw response text, filled only on the non-image path of doInBackground and parsed in
	 * onPostExecute.
	 */
	private String mResponse;

	/**
	 * Holds the forced-login request started from qiangDialog.
	 */
	private ElearningRequest mElearningRequest;

	/**
	 * Shared store for token, cookie, sid and user fields; each constructor and doInBackground
	 * call init with the context before using it.
	 */
	private SharedPreferenceUtil mSp = SharedPreferenceUtil.getInstance();

	/**
	 * Parameters of this request; for status 104 onPostExecute reads login, name and pwd from it.
	 * Stays an empty object when no JSON is given.
	 */
	private JSONObject jsonOb = new JSONObject();

	/**
	 * True only when mUrl equals the validate-code address exactly; it switches both reading and
	 * callback to the image path.
	 */
	private boolean validateflag;

	/**
	 * Image decoded on the validate-code path and handed to onDrawble; may be null if the bytes do
	 * not decode.
	 */
	private Bitmap bitmap;

	private boolean isShow = false;
	private String loginurl;
	/**
	 * Login dialog from the first constructor; qiangDialog dismisses it after a forced login, or
	 * clears its code field and reloads the image on cancel.
	 */
	private LoginDialog login;

	/**
	 * Uses the address as given, without appending the saved token.
	 */
	public ElearningRequest(Context context, String url, JSONObject output,
			boolean isShowLoadingDialog, LoginDialog login, Listener listener) {
		this.login = login;
		mSp.init(context);
		mUrl = url;
		if (mUrl.equals("http://elearning.example//validateCode.html")) {
			validateflag = true;
		} else {
			validateflag = false;
		}
		// Logs only the part before '?', so query parameters stay out of the log.
		Tank.Debug("url=" + mUrl.split("\\?")[0]);
		mContext = context;
		mIsShowLoadingDialog = isShowLoadingDialog;
		mListener = listener;
		if (output != null) {
			jsonOb = output;
			// For example {"a":1} becomes paramJson=%7B%22a%22%3A1%7D.
			mOutputBody = new StringBuffer("paramJson=").append(Uri.encode(output.toString())).toString();
		}
		
	}

	/**
	 * Same setup as the other constructor, but a saved token is appended to the address.
	 */
	public ElearningRequest(Context context, String url, JSONObject output,
			boolean isShowLoadingDialog, Listener listener) {
		
		this.loginurl = url;

		mSp.init(context);

		if (mSp.contains("token")) {
		
			// For example "list.html?page=2" becomes "list.html?page=2&token=T", while "list.html"
			// becomes "list.html?token=T".
			if (url.contains("?")) {
				mUrl = url + "&token=" + mSp.getS("token");
			}else{
				mUrl = url + "?token=" + mSp.getS("token");
			}
		} else {
			mUrl = url;

		}

		if (mUrl.equals("http://elearning.example//validateCode.html")) {
			validateflag = true;
		} else {
			validateflag = false;
		}

		Tank.Debug("url=" + mUrl.split("\\?")[0]);
		mContext = context;
		mIsShowLoadingDialog = isShowLoadingDialog;
		mListener = listener;

		if (output != null) {
			jsonOb = output;
			mOutputBody = new StringBuffer("paramJson=").append(Uri.encode(output.toString())).toString();
		
		}
	}

	/**
	 * mProgressDialog设定
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// The dialog is always created so that onPostExecute and onCancelled can dismiss it; it is
		// shown only when requested.
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setMessage(mContext.getResources().getString(R.string.data_loading));
		mProgressDialog.setCanceledOnTouchOutside(false);
		// Backing out of the dialog cancels the task with interrupt, which the isCancelled checks
		// in doInBackground then observe.
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				ElearningRequest.this.cancel(true);
			}
		});

		if (mIsShowLoadingDialog) {
			mProgressDialog.show();
		}
	}

	/** 取消加载关闭进度对话框 */
	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * 1.关闭进度对话框 2.请求成功时按返回的status分别处理 3.cancel请求，回调listener的onCanceled()
	 * 4.网络异常，回调listener的onFailed(JSONObject)，status为-1 5.没有网络，回调onNoNetworkException()
	 */
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);

		if (mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}

		Log.e("my", "result=" + result);

		// Dispatches on the local result code from doInBackground; the server's own status is read
		// only inside REQUEST_SUCCEED.
		switch (result) {
		case REQUEST_SUCCEED:

			if (validateflag) {
				mListener.onDrawble(bitmap);
				Tank.Debug("get img");
			} else {
				// An empty body is reported as status -2; unparsable JSON or a missing status
				// field falls to the catch below as -3.
				if (TextUtils.isEmpty(mResponse)) {
					Tank.Debug("-2");
					JSONObject errorData = new JSONObject();
					try {
						errorData.put("error", "服务器异常");
						errorData.put("status", -2);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					mListener.onFailed(errorData);
				} else {
					try {
						Log.e("my", "mResponse length=" + mResponse.length());
						JSONObject obj = new JSONObject(mResponse);
						int code = obj.getInt("status");
						Log.e("my", "code=" + code);
						switch (code) {
						// Any missing sid, token, userid, username or nikename throws and ends in
						// the -3 failure, with the fields read before it already saved.
						case ProtocolCode.LOGIN_SUCCEED:
							System.out.println("正常登录的数据");
							mSp.save("sid", obj.getString("sid"));
							mSp.save("token", obj.getString("token"));
							mSp.save("userid", obj.getString("userid"));
							mSp.save("username",
									obj.getString("username"));
							mSp.save("nikename",
									obj.getString("nikename"));
							System.out.println("nikename>"
									+ obj.getString("nikename") + "userid"
									+ obj.getString("userid"));
							Tank.Debug("登录成功");
							if (!obj.isNull("head")) {
								mSp.save("head", obj.getString("head"));
							}

							mListener.onSucceed(obj);
							// The broadcast goes out after the listener has run.
							Intent intent = new Intent(
									"com.elearning.com");
							mContext.sendBroadcast(intent);
							break;

						case ProtocolCode.INVOKE_SUCCEED:
							// sid is optional here and overwrites the stored one only when
							// present.
							if (!obj.isNull("sid")) {
								mSp.save("sid", obj.getString("sid"));
							}
							mListener.onSucceed(obj);
							break;

						case 103:
							// A listener returning true takes over handling and suppresses the
							// default license dialog.
							if (!mListener.onLicenseExpired()) {
								licenseExpired();
							}
							break;
						default:
							// Other statuses get side effects first; the inner catch lets
							// onFailed(obj) still run after a JSON lookup error, unless a branch
							// returns early.
							try {
								switch (code) {
								case 101:
								case 104:

									String activityName = getCurrentTask();
									if (code == 104) {

										// With a saved userid and no play screen on top, this
										// clears everything but the cookie, broadcasts, and shows
										// MainActivity's login dialog, returning without onFailed.
										// If the context is not MainActivity, the cast throws, is
										// caught, and the general path below runs.
										if (mSp.contains("userid")) {
											if (!"com.jalreto.elearning.VideoPlayActivity"
													.equalsIgnoreCase(activityName)
													&& !"com.jalreto.elearning.LivePlayActivity"
													.equalsIgnoreCase(activityName)) {
												String cookie = mSp.getS("cookie");
												mSp.clear();
												mSp.save("cookie", cookie);
												Toast.makeText(mContext, "您的帐号已在其他地方登录，请重新登录",
														Toast.LENGTH_LONG).show();
												Intent deintent = new Intent(
														"com.elearning.imager");
												mContext.sendBroadcast(deintent);
						
												try {
													if (!((MainActivity) mContext).loginDialog
															.isShowing()) {
														((MainActivity) mContext).loginDialog
																.show();
														return;
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										}
									}
									
									// The cookie is kept across clear so the server session cookie
									// is still sent on the next request.
									String cookie = mSp.getS("cookie");
									mSp.clear();
									mSp.save("cookie", cookie);
									
									// When this request was itself a login (login == 1 in its
									// parameters), the new sid is saved and the user is asked
									// whether to force the login; onFailed is skipped.
									if (code == 104&&jsonOb.optInt("login")==1) {
										mSp.save("sid", obj.getString("sid"));
										qiangDialog(jsonOb.getString("name"), jsonOb.getString("pwd"), mResponse);
										return;
									} else {									
										// Otherwise a play screen on top is closed with a toast,
										// or MainActivity shows its login dialog if it is not
										// already showing.
										if ("com.jalreto.elearning.VideoPlayActivity"
												.equalsIgnoreCase(activityName)) {
											((VideoPlayActivity) mContext).finish();
											Toast.makeText(mContext, "已在别处登录，请重新登录",
													Toast.LENGTH_SHORT).show();
										} else if ("com.jalreto.elearning.LivePlayActivity"
												.equalsIgnoreCase(activityName)) {
											try {
												LivePlayActivity.flag = false;
												((LivePlayActivity) mContext).finish();
											} catch (Exception e) {
												e.printStackTrace();
											}
											Toast.makeText(mContext, "你的账号已在别处登录，请重新登录",
													Toast.LENGTH_SHORT).show();
										} else if (mContext instanceof MainActivity) {
											if (!((MainActivity) mContext).loginDialog
													.isShowing()) {
												((MainActivity) mContext).loginDialog
														.show();
											}
										}
									}

									break;
								case 201:
									String error = obj.getString("error");
									// The error text is shown unless it is the "course already
									// favorited" message.
									if (!error.trim().equals("该课程已经收藏")) {
										Toast.makeText(mContext, error,
												Toast.LENGTH_LONG).show();
									}
									break;
								default:
									// Status 125 clears every preference, including the cookie.
									if (code == 125) {
										mSp.clear();
									}
									break;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							mListener.onFailed(obj);
							break;
						}

					} catch (JSONException e) {
						JSONObject errorData = new JSONObject();
						try {
							errorData.put("error", "服务器异常");
							errorData.put("status", -3);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}

						mListener.onFailed(errorData);
					}
				}
			}

			break;
		case ERROR_REQUEST_CANCELD:
			mListener.onCanceled();
			break;
		// Network failures reach the listener as status -1.
		case ERROR_NETWORK_EXCEPTION:
			JSONObject errorData = new JSONObject();
			try {
				errorData.put("error", "网络连接异常");
				errorData.put("status", -1);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			mListener.onFailed(errorData);

			break;
		case ERROR_NETWORK_CONNECTION:
			// A listener returning true suppresses the default toast.
			if (!mListener.onNoNetworkException()) {
				Toast.makeText(mContext, R.string.error_request_connection,
						Toast.LENGTH_SHORT).show();
			}
			break;
		}

	}

	/**
	 * Only a confirm button is offered: MainActivity returns to its home screen, other activities
	 * finish, and any other context is left as is.
	 */
	private void licenseExpired() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		dialog.setTitle(R.string.license_expired);
		dialog.setMessage(R.string.license_expired_message);
		dialog.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mContext instanceof MainActivity) {
							((MainActivity) mContext).backAppHome();
						} else if (mContext instanceof Activity) {
							((Activity) mContext).finish();
						}


					}
				});
		dialog.create().show();

	}

	// 获取当前任务栈信息
	private String getCurrentTask() {
		ActivityManager am = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Reads only the top task; an empty string comes back when none is reported, so the
		// class-name comparisons in onPostExecute simply fail.
		List<ActivityManager.RunningTaskInfo> appTask = am.getRunningTasks(1);
		if (appTask != null && appTask.size() > 0) {
			return appTask.get(0).topActivity.getClassName();
		}
		return "";
	}

	@Override
	protected Integer doInBackground(Void... params) {
		int result;

		// Cancellation is checked before each costly step: the network check, writing the body and
		// after reading.
		if (isCancelled()) {
			result = ERROR_REQUEST_CANCELD;
			return result;
		}

		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			result = ERROR_NETWORK_CONNECTION;
			return result;
		}

		if (isCancelled()) {
			result = ERROR_REQUEST_CANCELD;
			return result;
		}

		HttpURLConnection conn = null;
		OutputStream output = null;
		InputStream input = null;
		ByteArrayOutputStream bos = null;
		mSp.init(mContext);
		try {
			// 地址上的参数（账号、密码、token等）放进POST请求体，不留在URL中
			String[] urlAndQuery = mUrl.split("\\?", 2);
			String body = urlAndQuery.length < 2 ? mOutputBody
					: TextUtils.isEmpty(mOutputBody) ? urlAndQuery[1] : urlAndQuery[1] + "&" + mOutputBody;
			URL url = new URL(urlAndQuery[0]);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			// Connect and read each time out after 30 seconds.
			conn.setConnectTimeout(30 * 1000);
			conn.setReadTimeout(30 * 1000);
			// 设置输入输出流可用
			conn.setDoOutput(true);
			conn.setDoInput(true);
			Log.e("my", "URL:" + mUrl.split("\\?")[0]);
			// 读取cookie发回服务器
			if (mSp.contains("cookie")) {
				Log.e("qq", "传co");
				conn.addRequestProperty("Cookie", mSp.getS("cookie"));
				Tank.Debug("write cookie");
			} else {
				Log.e("qq", "co为空");
			}

			// No body is written when it is null or empty.
			if (!TextUtils.isEmpty(body)) {
				if (isCancelled()) {
					result = ERROR_REQUEST_CANCELD;
					return result;
				}

				output = conn.getOutputStream();
				output.write(body.getBytes());
				output.close();
			}

			// HttpURLConnection throws here for error statuses, which the catch maps to a network
			// exception; any other non-200 code is mapped the same way below.
			input = conn.getInputStream();
			if (conn.getResponseCode() != 200) {
				Log.e("my", "========================");
				result = ERROR_NETWORK_EXCEPTION;
				return result;
			}

			if (validateflag) {
				bitmap = BitmapFactory.decodeStream(input);
				// 写入cookie
				String sc = conn.getHeaderField("Set-Cookie");
				if (!TextUtils.isEmpty(sc)) {
					mSp.save("cookie", sc);
				}

			} else {

				bos = new ByteArrayOutputStream();

				byte[] buffer = new byte[1024];
				int len;

				// Reads 1024-byte chunks and stops early on cancel; the check after the loop then
				// reports the cancel.
				while (!isCancelled() && (len = input.read(buffer)) != -1) {
					bos.write(buffer, 0, len);
				}
				// 写入cookie
				String sc = conn.getHeaderField("Set-Cookie");
				if (!TextUtils.isEmpty(sc)) {
					mSp.save("cookie", sc);
					Log.e("qq", "co");
					Tank.Debug("read cookie");

				}

			}

			if (isCancelled()) {
				result = ERROR_REQUEST_CANCELD;
				return result;
			}

			if (validateflag) {
				result = REQUEST_SUCCEED;
			} else {
				mResponse = new String(bos.toByteArray());
				result = REQUEST_SUCCEED;
			}
			return result;

		} catch (Exception e) {
			Tank.Debug(e.toString());
			Log.e("my", e.toString());
			result = ERROR_NETWORK_EXCEPTION;
		} finally {
			try {
				if (bos != null) {
					bos.close();
				}
				if (input != null) {
					input.close();
				}
				if (output != null) {
					output.close();
				}
				if (conn != null) {
					conn.disconnect();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		Log.e("my", "========================");

		return result;

	}

	/**
	 * Callbacks are invoked from onPostExecute on the UI thread; only the return values of
	 * onNoNetworkException and onLicenseExpired are read there.
	 */
	public interface Listener {

		/**
		 * 请求成功，在UIThread上回调
		 * */
		public void onSucceed(JSONObject data);

		/**
		 * Receives the decoded validate-code image, which may be null.
		 */
		public void onDrawble(Bitmap bitmap);

		/**
		 * 取消加载，在UIThread上回调
		 * */
		public boolean onCanceled();

		/**
		 * 请求失败，在UIThread上回调
		 * */
		public boolean onFailed(JSONObject errorData);

		/**
		 * 没有网络连接
		 * 
		 * @return true:不弹出Toast提示，false:弹出Toast提示
		 */
		public boolean onNoNetworkException();

		/**
		 * 软件许可已过期
		 * */
		public boolean onLicenseExpired();

	}

	// 其他设备登录，强制登录
	private void qiangDialog(final String name, final String pwd, final String mResponse) {
		// Confirming sends a login with qiang=1; cancelling clears the entered code and loads a
		// fresh validate image for a retry.
		AlertDialog.Builder builder = new AlertDialog.Builder(
				mContext);
		builder.setMessage("您的账号已在其他地方登录，确认强制登录么？");
		builder.setTitle("警告");
		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							int which) {
						dialog.dismiss();

						// The empty object yields the body "paramJson=%7B%7D". The store was
						// cleared before this dialog, so no token is appended, but the kept cookie
						// is sent.
						final JSONObject param = new JSONObject();
						RequestParam requestParam = new RequestParam();
						requestParam.put("username", name);
						requestParam.put("password", pwd);
						requestParam.put("qiang", "1");
					
						mElearningRequest = new ElearningRequest(
								mContext,
								"http://elearning.example//frontHome/login.html"
										+ requestParam, param,
								true, new Listener() {
									@Override
									public void onSucceed(JSONObject data) {
										Toast.makeText(mContext, "登录成功！",
												Toast.LENGTH_LONG).show();
										dialog.dismiss();
										if (login!= null) {
											login.dismiss();
										}
										((MainActivity) mContext).isBackfalse();
										((MainActivity) mContext)
												.getFragmentManager()
												.popBackStack();
										try {
											JSONObject obj = data;
											System.out.println("强制登录的数据");
											mSp.save("sid", obj.getString("sid"));
											mSp.save("token", obj.getString("token"));
											mSp.save("username",
													obj.getString("username"));
											mSp.save("sid",
													obj.getString("sid"));
											mSp.save("nikename",
													obj.getString("nikename"));
											Tank.Debug("登录成功");
											if (!obj.isNull("head")) {
												mSp.save("head",
														obj.getString("head"));
											}
	
												mListener.onSucceed(obj);
												Intent intent = new Intent(
														"com.elearning.com");
												mContext.sendBroadcast(intent);
										
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}

									@Override
									public boolean onNoNetworkException() {
										return false;
									}

									@Override
									public boolean onLicenseExpired() {
										return false;
									}

									@Override
									public boolean onFailed(JSONObject errorData) {
										
										try {
											// Status 109 gets a specific message and closes the
											// dialog; other failures are left to the inner
											// request's default handling.
											if (errorData.getInt("status")==109) {
												Toast.makeText(mContext, "该账号正在考试中，禁止登录",
														Toast.LENGTH_LONG).show();
												dialog.dismiss();
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
										return false;
									}

									@Override
									public boolean onCanceled() {
										return false;
									}

									@Override
									public void onDrawble(Bitmap bitmap) {
									}
								});
						mElearningRequest.execute();
					}
				});

		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (login!= null) {
							login.login_code.setText("");
							login.getValidateImage();
						}
					}
				});

		builder.create().show();

	}

}
