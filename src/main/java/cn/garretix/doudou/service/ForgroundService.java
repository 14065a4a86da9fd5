/*
 * Runs as a foreground service that shows an ongoing notification for as long as it exists. It can
 * only be started, because onBind returns null. onCreate posts the notification and onDestroy
 * takes it away again.
 */
package cn.garretix.doudou.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import cn.garretix.doudou.R;

/**
 * 前台服务：个人信息页打开期间保持应用在前台。
 */
public class ForgroundService extends Service {

    private static final String TAG = "ForgroundService";
    /**
     * The same id is used for startForeground. Starting the service again keeps a single
     * notification rather than adding a second one.
     */
    private static final int NOTIFICATION_ID = 1;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        Notification notification = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_head_img)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("正在运行")
                .build();
        startForeground(NOTIFICATION_ID, notification);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        // Passing true also removes the notification before the service goes away.
        stopForeground(true);
        super.onDestroy();
    }
}
