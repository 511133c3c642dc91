/*
 * Service that, once started with an "identifier" extra, reports that identifier to a server every
 * minute. A daemon Timer made in onCreate runs a task that only posts message 1 to the handler,
 * and the handler builds and executes the request. onDestroy cancels the timer, which ends the
 * reports.
 */
package com.jalreto.elearning;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.jalreto.elearning.net.ElearningRequest;
import com.jalreto.elearning.util.RequestParam;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 视频直播刷新直播人数Service
 * 
 */
public class PlayUpatePeople extends Service {

	/**
	 * Created as a daemon timer, so its thread does not keep the process alive.
	 */
	public Timer timer;
	public String upStr;
	boolean threadDisable = false;
	private ElearningRequest mElearningRequest;
	private TimerTask timerTask;

	/**
	 * Built during field initialisation on the thread that creates the service, so requests are
	 * created and executed there, not on the timer thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				JSONObject data = new JSONObject();
				System.out.println("upStr" + upStr);
				RequestParam reParam = new RequestParam();
				// The identifier goes into the URL through the RequestParam string. The callbacks
				// ignore every outcome apart from printing on success.
				reParam.put("identifier", upStr);
				mElearningRequest = new ElearningRequest(PlayUpatePeople.this,
						"http://learn.example//frontLiveBroadcast/broadcastOnline.html"
								+ reParam, data, false, new ElearningRequest.Listener() {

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
								return false;
							}

							@Override
							public void onSucceed(JSONObject data) {
								System.out.println("刷新数据成功");
							}

							@Override
							public void onDrawble(Bitmap bd) {

							}

							@Override
							public boolean onCanceled() {
								return false;
							}
						});
				mElearningRequest.execute();
			}

		};
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		timer = new Timer(true);

	}

	@Override
	public void onStart(Intent intent, int startId) {

		// Restarted by the system after it killed the service, the intent is null: there is no
		// identifier to report, so the service stops.
		if (intent == null) {
			stopSelf();
			return;
		}
		// Each onStart overwrites upStr. The task is scheduled on the first start only, and every
		// run sends the current upStr.
		upStr = intent.getStringExtra("identifier");
		if (timerTask != null) {
			return;
		}
		timerTask = new TimerTask() {
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};

		// The first run is immediate, then one every 60000 ms (1 * 60 * 1000).
		timer.schedule(timerTask, 0, 1 * 60 * 1000);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("销毁计时器");
		// Cancelling drops the scheduled task, but a message already posted to the handler may
		// still send one request.
		timer.cancel();
	}

}
