/*
 * Bound service that polls one URL repeatedly. Binding with an intent that carries "url", and
 * optionally "interval" (default 5000 ms), starts a Timer. On every interval the Timer posts
 * message 1 to a Handler created on the service's thread. On each message, if Utils.networkCheck
 * passes, the handler sends MainActivity.parameter as a POST through a new HttpAsyTaskPool.
 * Results go to the OnResult set with setOnResult. Unbinding or destroying the service cancels the
 * timer, clears any pending message and cancels the latest request.
 */
package me.onehome.map.utils;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

import me.onehome.map.MainActivity;

public class ChatMsgService extends Service {
    /**
     * Keeps a second bind from scheduling the same TimerTask again while polling is running.
     */
    private boolean isrun = false;
    private Timer timer;
    private TimerTask task;
    private String url;
    private int interval;

    MyBind myBind = new MyBind();

    public class MyBind extends Binder {
        public ChatMsgService getService() {
            return ChatMsgService.this;
        }
    }

    private HttpAsyTaskPool.OnResult onResult;

    @Override
    public IBinder onBind(Intent intent) {
        if (intent != null) {
            url = intent.getStringExtra("url");
            interval = intent.getIntExtra("interval", 5000);

            if (!TextUtils.isEmpty(url) && !isrun) {
                isrun = true;
                // The first tick fires immediately (delay 0). The timer and task come from
                // onCreate, which Android runs before onBind.
                timer.schedule(task, 0, interval);
            }
        }
        return myBind;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        timer.cancel();
        isrun = false;
        handler.removeMessages(1);
        if (pool != null) {
            pool.ShutDownAsyTask();
        }
        // Returning false tells Android not to call onRebind for later binds.
        return false;
    }

    /**
     * Holds only the most recent request; each tick replaces it, so the shutdown calls cancel only
     * that one.
     */
    HttpAsyTaskPool pool;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (Utils.networkCheck(ChatMsgService.this)) {
                // A fresh task is needed on every tick because an AsyncTask instance can be
                // executed only once. onResult is read at this point, so a listener set later
                // takes effect from the next tick.
                pool = new HttpAsyTaskPool(url, onResult);
                pool.post(MainActivity.parameter);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        //工作者流程 子线程
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                // The Timer thread only posts a message; the handler then starts the request from
                // the service's thread.
                handler.sendEmptyMessage(1);
            }
        };
    }

    @Override
    public void onDestroy() {
        Log.d("xxx", "ChatMsgService destroy");
        timer.cancel();
        isrun = false;
        if (pool != null) {
            pool.ShutDownAsyTask();
        }
        super.onDestroy();
    }

    public void setOnResult(HttpAsyTaskPool.OnResult onResult) {
        this.onResult = onResult;
    }
}
