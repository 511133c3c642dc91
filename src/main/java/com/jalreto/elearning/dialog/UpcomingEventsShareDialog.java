/*
 * Shows a share dialog offering two social platforms for a piece of text, sends the text through
 * ShareSDK and reports the outcome as a toast. The constructor stores the context and the text,
 * and onCreate wires the two platform labels and the cancel icon to onClick. onClick calls share
 * with a platform code and then closes the dialog. share builds the parameters, picks the platform
 * and registers a listener whose three callbacks post codes 1, 2 or 3 to mHandler, which turns
 * them into success, failure or cancel toasts.
 */
package com.jalreto.elearning.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.edu.rimiflat.R;
import com.jalreto.elearning.util.Tank;

import java.util.HashMap;

public class UpcomingEventsShareDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private ImageView iv_cancel;
    private TextView tv_tencent, tv_renren;
    /**
     * Text to share, set once in the constructor and used as the share body.
     */
    private String content;

    public UpcomingEventsShareDialog(Context context, String content) {
        super(context, R.style.LoginDialog);

        this.mContext = context;
        this.content = content;
        Log.e("my", "分享内容：" + content);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.upcoming_events_share_dialog);
        // Outside touches do not close the dialog, so it closes only through the cancel icon, a
        // platform choice or the back key.
        setCanceledOnTouchOutside(false);
        tv_tencent = (TextView) findViewById(R.id.upcoming_events_share_tencent);
        tv_renren = (TextView) findViewById(R.id.upcoming_events_share_renren);
        iv_cancel = (ImageView) findViewById(R.id.upcoming_events_share_cancel);
        tv_tencent.setOnClickListener(this);
        tv_renren.setOnClickListener(this);
        iv_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.upcoming_events_share_cancel:
                dismiss();
                break;
            case R.id.upcoming_events_share_tencent:
                // The dialog is dismissed right after share starts, so results arrive after it is
                // gone and are shown through mHandler with the stored context.
                share(1);
                dismiss();
                break;
            case R.id.upcoming_events_share_renren:
                share(2);
                dismiss();
                break;
        }
    }

    /**
     * type 1 selects Tencent Weibo; any other value, 2 here, selects Renren and also sets a
     * comment and a title link.
     */
    private void share(int type) {

        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setText(content);
        if (type == 1)
            sp.setTitle("分享到腾讯微博");
        else {
            sp.setTitle("分享到人人网");
            sp.setComment("comment");
            sp.setTitleUrl("http://share.example/");
        }
        // The SDK is initialised on every share, before the platform lookup below.
        ShareSDK.initSDK(mContext);
        Platform weibo;
        if (type == 1)
            weibo = ShareSDK.getPlatform(mContext, TencentWeibo.NAME);
        else
            weibo = ShareSDK.getPlatform(mContext, Renren.NAME);

        // Each callback only posts a code; the toast is shown when mHandler receives it.
        weibo.setPlatformActionListener(new PlatformActionListener() {

            public void onError(Platform platform, int action, Throwable t) {
                // 失败
                Tank.Debug(t.toString());
                mHandler.sendEmptyMessage(2);
            }

            public void onComplete(Platform platform, int action,
                                   HashMap<String, Object> res) {
                // 成功
                mHandler.sendEmptyMessage(1);
            }

            public void onCancel(Platform platform, int action) {
                // 取消
                mHandler.sendEmptyMessage(3);
            }
        });
        weibo.share(sp);
    }


    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
                }
                break;
                case 2: {
                    Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                }
                break;
                case 3: {
                    Toast.makeText(mContext, "取消分享", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    };
}
