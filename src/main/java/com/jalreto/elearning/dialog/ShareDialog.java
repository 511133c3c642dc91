/*
 * Shows a small sharing panel, sized from the screen of the hosting playback activity, and posts a
 * fixed text to one of two ShareSDK platforms. A click on a platform label calls share with 1
 * (TencentWeibo) or 2 (Renren) and then closes the dialog. ShareSDK reports the outcome to a
 * listener, which sends a message code to mHandler, and mHandler turns that code into a toast on
 * mContext. count, given at construction, decides which activity class mContext is cast to when
 * the screen size is read.
 */
package com.jalreto.elearning.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.edu.rimiflat.R;
import com.jalreto.elearning.LivePlayActivity;
import com.jalreto.elearning.VideoPlayActivity;
import com.jalreto.elearning.util.Tank;

import java.util.HashMap;

/**
 * 分享界面
 *
 */
public class ShareDialog extends Dialog implements android.view.View.OnClickListener {

    /**
     * Host activity, cast to VideoPlayActivity or LivePlayActivity in onCreate. It is also used
     * for ShareSDK and for the result toasts, which can still appear after the dialog is
     * dismissed.
     */
    private Context mContext;
    private TextView tv_tencent, tv_renren;
    private ImageView share_cancel;
    private LinearLayout shareLayout;
    private String content;
    /**
     * 1 when opened from VideoPlayActivity and 2 from LivePlayActivity; it is read only in
     * onCreate.
     */
    private int count;

    public ShareDialog(int count, Context context, String content) {
        super(context, R.style.LoginDialog);
        this.mContext = context;
        this.content = content;
        this.count = count;
        // Sets the static touch flag on VideoPlayActivity as soon as the dialog is built, whatever
        // count is, before the dialog is shown.
        VideoPlayActivity.canTouch = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_dialog);
        setCanceledOnTouchOutside(false);
        DisplayMetrics dm = new DisplayMetrics(); // 获取屏幕信息
        // The cast must match count, so count 1 needs a VideoPlayActivity context and count 2
        // needs a LivePlayActivity context. With any other count, dm is never filled from a
        // display.
        if (count == 1) {
            ((VideoPlayActivity) mContext).getWindowManager()
                    .getDefaultDisplay().getMetrics(dm);
        } else if (count == 2) {
            ((LivePlayActivity) mContext).getWindowManager()
                    .getDefaultDisplay().getMetrics(dm);
        }
        int width = dm.widthPixels; // 宽
        int height = dm.heightPixels; // 高
        System.out.println("获取的宽高是：" + width + height);
        tv_tencent = (TextView) findViewById(R.id.tencent);
        tv_renren = (TextView) findViewById(R.id.renren);
        shareLayout = (LinearLayout) findViewById(R.id.share_layotu);
        // An alpha of 230 out of 255 makes the dark grey panel mostly opaque.
        shareLayout.setBackgroundColor(Color.argb(230, 48, 48, 48));
        // The panel takes a third of the screen width and a quarter of its height, so a 1920x1080
        // screen gives 640x270.
        shareLayout.setLayoutParams(new FrameLayout.LayoutParams(width / 3,
                height / 4));
        share_cancel = (ImageView) findViewById(R.id.share_cancel);
        share_cancel.setOnClickListener(this);
        tv_tencent.setOnClickListener(this);
        tv_renren.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_cancel:
                dismiss();
                break;
            case R.id.tencent:
                // dismiss follows share at once. The result arrives later through mHandler and is
                // shown with mContext, not with the dialog.
                share(1);
                dismiss();
                break;
            case R.id.renren:
                share(2);
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Type 1 selects TencentWeibo and sets only text and title. Any other value selects Renren and
     * also sets a comment and a title link.
     */
    private void share(int type) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setText(content);
        if (type == 1) {
            sp.setTitle("分享到腾讯微博");
        } else {
            sp.setTitle("分享到人人网");
            sp.setComment("comment");
            sp.setTitleUrl("http://e.academy.example/");
        }
        // initSDK runs again on every share, before the platform lookup.
        ShareSDK.initSDK(mContext);
        Platform weibo;
        if (type == 1) {
            weibo = ShareSDK.getPlatform(mContext, TencentWeibo.NAME);
        } else {
            weibo = ShareSDK.getPlatform(mContext, Renren.NAME);
        }
        weibo.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int action, Throwable t) {
                Tank.Debug(t.toString());
                mHandler.sendEmptyMessage(2);
            }

            @Override
            public void onComplete(Platform platform, int action,
                                   HashMap<String, Object> res) {

                mHandler.sendEmptyMessage(1);// 成功
            }

            @Override
            public void onCancel(Platform platform, int action) {
                mHandler.sendEmptyMessage(3);
            }
        });
        // 执行分享
        weibo.share(sp);
    }

    /**
     * The handler is created with the dialog, so it is bound to the looper of the thread that
     * constructed the dialog. The listener posts only a what code here, so the toasts run on that
     * thread. Overriding dispatchMessage handles each message directly, and codes other than 1, 2
     * and 3 are ignored.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 1:// 表示成功
                    Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
                    break;
                case 2:// 表示失败
                    Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                    break;
                case 3:// 表示取消
                    Toast.makeText(mContext, "取消分享", Toast.LENGTH_SHORT).show();
                    break;

            }

        }
    };

}
