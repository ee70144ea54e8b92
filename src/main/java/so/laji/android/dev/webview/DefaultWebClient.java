/*
 * Drives a loading overlay and the page title from WebView progress events. Progress 0 shows the
 * overlay and arms a timeout timer, and progress 100 hides the overlay, sends a broadcast and
 * cancels the timer. If the timer fires first, a message with what = 1 goes to the supplied
 * handler so the caller can react on its own thread. The timer field is shared between the
 * progress callback and closeTimer, and each new load at 0 cancels the previous timer before
 * creating another.
 */
package so.laji.android.dev.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import so.laji.android.dev.BaseConfig;
import so.laji.android.dev.log.Logger;

public class DefaultWebClient extends WebChromeClient{
    private LinearLayout loading_root;
    private TextView tv_title;
    private Handler handler;
    private Activity activity;
    private Timer timer;
    public DefaultWebClient(Activity activity,LinearLayout loading_root, TextView tv_title, Handler handler) {
        super();
        this.loading_root = loading_root;
        this.tv_title = tv_title;
        this.handler = handler;
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, final int newProgress) {
        Logger.d("进度 :" + newProgress);
        if (null != loading_root) {
            if (newProgress == 0) {
                loading_root.setVisibility(View.VISIBLE);
                // Cancel any timer left from an earlier load first, so at most one timeout is
                // pending per client.
                closeTimer();
                timer = new Timer();
                // 超时任务只关自己的定时器，不碰 timer 字段（它归 UI 线程，可能已是下一次加载的）
                final Timer loadTimer = timer;
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        if (newProgress < 100) {
                            Logger.d("timeout...........");
                            // The task runs on the Timer thread, so it only posts a message and
                            // leaves the handler to decide what a timeout does.
                            Message message = new Message();
                            message.what = 1;
                            handler.sendMessage(message);
                            loadTimer.cancel();
                        }
                    }
                };
                // The first run comes after DEFAULT_TIME_OUT (15000 ms), then every 1 ms until the timer is
                // cancelled.
                timer.schedule(timerTask, BaseConfig.DEFAULT_TIME_OUT, 1);
            } else if (newProgress == 100) {
                loading_root.setVisibility(View.GONE);
                Intent intent = new Intent();
                intent.setAction("com.dalnomex.onekm.LOAD_OK");
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Listeners learn of a completed load through this broadcast, which goes out
                // before the timer is cancelled.
                activity.sendBroadcast(intent);
                //网页正常加载完成，关闭定时器
                closeTimer();
            }
        }
    }

    private void closeTimer() {
        if (null != timer) {
            //表示取消该定时器
            timer.cancel();
            timer = null;
        }
    }
    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        tv_title.setText(title);
    }
}
