/*
 * Bound service that hands clients a ProcessService binder and binds to LocalService each time it
 * is started. When that connection is lost, the connection callback starts LocalService again and
 * rebinds with the same connection object. onCreate builds both the binder and the connection, and
 * the service lifecycle runs it before onStart or onBind use them.
 */
package cn.garretix.doudou.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.util.Log;

import cn.garretix.doudou.ProcessService;

public class RecommandService extends Service {

    private static final String TAG = "RecommandService";
    private  MyBinder binder;
    private  MyConn conn;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new MyBinder();
        // Each new service instance starts with conn null, so it is created once per instance and
        // reused by every bind.
        if (conn == null) {
            conn = new MyConn();
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // Runs on every start request, so repeated starts bind again with the same conn.
        bindService(new Intent(this, LocalService.class), conn, Context.BIND_AUTO_CREATE);


        }


    class MyBinder extends ProcessService.Stub {
        @Override
        public String getService() throws RemoteException {
            // Fixed name returned to any client that calls getService through this binder.
            return "recommandService";
        }
    }

    class MyConn implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "onServiceConnected:本地服务被调用了....");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Reached when the link to LocalService drops. Starting LocalService as well as
            // binding keeps it running on its own even if a later binding ends, and the same conn
            // receives the next connection.
            Log.d(TAG, "onServiceConnected:本地服务被杀死了....");
            //启动被杀死的服务
            startService(new Intent(RecommandService.this, LocalService.class));
            bindService(new Intent(RecommandService.this, LocalService.class), conn, Context.BIND_AUTO_CREATE);
        }
    }

}
