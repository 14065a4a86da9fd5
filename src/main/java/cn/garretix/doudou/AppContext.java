/*
 * Holds the app-wide services behind one static instance: the web API client, default shared
 * preferences, the logged-in account and the RongIM chat connection. App.onCreate must call init
 * before anything uses instance(), which otherwise throws. The constructor sets up RongIM, starts
 * LocalService and configures ImageLoader. setLoginResult then stores the account, posts a sticky
 * LoggedInEvent, saves the id to preferences and connects RongIM with the token. RongIM connection
 * changes and incoming 'play-vr' command messages become toasts through the handler, EventBus
 * events, a usage log request and a VrActivity launch.
 */
package cn.garretix.doudou;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import cn.garretix.doudou.event.LoggedInEvent;
import cn.garretix.doudou.event.MoreLoginOut;
import cn.garretix.doudou.event.RongConnected;
import cn.garretix.doudou.event.RongNotConnected;
import cn.garretix.doudou.http.WebApi;
import cn.garretix.doudou.response.Account;
import cn.garretix.doudou.service.LocalService;
import cn.garretix.doudou.ui.VrActivity;

import com.uuzuche.lib_zxing.activity.ZXingLibrary;

import io.rong.calllib.RongCallClient;
import io.rong.calllib.RongCallSession;
import io.rong.imageloader.core.ImageLoader;
import io.rong.imageloader.core.ImageLoaderConfiguration;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.MessageContent;
import io.rong.message.CommandMessage;
import io.rong.push.RongPushClient;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class AppContext {

    private static final String TAG = "AppContext";

    /**
     * Both values can be overridden through JVM system properties; otherwise the built-in defaults
     * are used.
     */
    public static final String BACKEND_URL = System.getProperty("doudou.backend_url", "https://api.vrplayer.example/");
    /**
     * Takes an integer account id and then a long timestamp, so every String.format call below
     * passes exactly that pair; a different timestamp for the same id yields a different URL.
     */
    public static final String PORTRAIT_FMT = System.getProperty("doudou.portrait_fmt", "https://static.vrplayer.example/avatar/%d.png?t=%d");

    private static AppContext instance;

    /**
     * The Application passed to init, used for preferences, system services, toasts and starting
     * the service and activities.
     */
    private Context context;
    private WebApi webApi;
    /**
     * Set only by setLoginResult, so it stays null until a login result arrives.
     */
    private Account account;
    private SharedPreferences sp;

    /**
     * Context is assigned first because the preference lookup and rongInit both read it.
     */
    private AppContext(Context context) {
        this.context = context;
        webApi = new WebApi(BACKEND_URL);
        sp = PreferenceManager.getDefaultSharedPreferences(context);
        ZXingLibrary.initDisplayOpinion(context);
        // 初始化融云
        rongInit();
    }

    public static AppContext instance() {
        if (instance == null) {
            throw new NullPointerException("AppContext has not been initialized.");
        }
        return instance;
    }

    /**
     * Each call replaces the instance with a fresh one and reruns the whole RongIM, service and
     * ImageLoader setup.
     */
    public static void init(Context context) {
        instance = new AppContext(context);
    }

    /**
     * Does nothing when init never ran; the instance field itself is left in place after teardown.
     */
    public static void term() {
        if (instance != null) {
            instance.doTerm();
        }
    }

    public Context getContext() {
        return context;
    }

    public WebApi getWebApi() {
        return webApi;
    }

    public Account getAccount() {
        return account;
    }

    /**
     * Builds an Account from the separate 'user' preference file rather than from the in-memory
     * field, combined with the id kept in the default preferences. Missing keys fall back to empty
     * strings and 0.
     */
    public Account getAccounts() {
        SharedPreferences user = context.getSharedPreferences("user",
                Context.MODE_PRIVATE);
        int id = instance().getPrefAccountId();
        String number = user.getString("number", "");
        String mobile = user.getString("mobile", "");
        String name = user.getString("name", "");
        Long portrait_ts = user.getLong("portrait_ts", 0);
        Account accounts = new Account(id, number, mobile, name, portrait_ts);
        Log.e(TAG, "id=" + id + "number=" + number+ " mobile=" + mobile + " name=" + name+ " portrait_ts=" + portrait_ts);
        return accounts;
    }

    /**
     * Returns null before login; otherwise, for example, id 7 and timestamp 1500 fill the two
     * placeholders of PORTRAIT_FMT.
     */
    public String getHeadImg() {
        return account != null ? String.format(PORTRAIT_FMT, account.getId(),
                account.getPortraitTs()) : null;
    }

    /**
     * Passes 0 as the timestamp, so every call for the same id yields the same URL.
     */
    public String getHeadImg(int id) {
        return String.format(PORTRAIT_FMT, id, 0);
    }

    /**
     * Integer.valueOf throws NumberFormatException when the id is not a decimal integer, for
     * example '12a'.
     */
    public String getHeadImg(String id) {
        return String.format(PORTRAIT_FMT, Integer.valueOf(id), 0);
    }

    public String getHeadImg(int id, long ts) {
        return String.format(PORTRAIT_FMT, id, ts);
    }

    public String getHeadImg(Account account) {
        return String.format(PORTRAIT_FMT, account.getId(),
                account.getPortraitTs());
    }

    /**
     * commit writes synchronously, so the calling thread waits until the value is stored.
     */
    public void setPrefAccountId(int accountId) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(PREF_ACCOUNT_ID, accountId);
        editor.commit();
    }

    /**
     * Returns 0 when no id has been saved or after clearPref, so callers see 0 for no stored
     * account.
     */
    public int getPrefAccountId() {
        return sp.getInt(PREF_ACCOUNT_ID, 0);
    }

    public void clearPref(){
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(PREF_ACCOUNT_ID);
        editor.commit();
    }

    /**
     * The account is stored before the sticky LoggedInEvent goes out, so subscribers reacting to
     * the event can already read getAccount. The sticky post also reaches subscribers that
     * register later. A null account throws in setPrefAccountId after the event has already been
     * posted.
     */
    public void setLoginResult(Account account, String rong_token) {
        this.account = account;
        EventBus.getDefault().postSticky(new LoggedInEvent());
        setPrefAccountId(account.getId());
        rongConnect(rong_token);
    }

    private void doTerm() {
        rongTerm();
    }

    private static final String PREF_ACCOUNT_ID = "account_id";

    /**
     * Called once from the constructor. Push registration comes before RongIM.init; then
     * LocalService is started and the shared ImageLoader gets a configuration with debug logging.
     */
    private void rongInit() {
        // 小米推送
        RongPushClient.registerMiPush(context, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
        RongIM.init(context);
        //开启后台Service
        Intent intent = new Intent(context, LocalService.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startService(intent);
        //初始化 ImageLoader
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .writeDebugLogs()
                .build();
        // ImageLoader.getInstance is a process-wide singleton, so this configuration applies to
        // every user of the loader.
        ImageLoader.getInstance().init(config);
    }

    private void rongTerm() {
    }

    /**
     * Message codes for handler. Four follow the RongIM connection states the status listener
     * forwards, and CALLING marks a 'play-vr' command that arrives during a call.
     */
    private static final int CONNECTED = 1;
    private static final int DISCONNECTED = 2;
    private static final int CONNECTING = 3;
    private static final int NETWORK_UNAVAILABLE = 4;
    private static final int CALLING = 5;

    /**
     * Created without an explicit Looper, so it binds to the thread that constructs AppContext,
     * which is the main thread when init comes from App.onCreate. Every toast below runs there.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Each known code shows a short toast; any other code is ignored.
            switch (msg.what) {
                case CONNECTED:
                    Toast.makeText(context, "连接成功", Toast.LENGTH_SHORT).show();
                    break;

                case DISCONNECTED:
                    Toast.makeText(context, "断开连接", Toast.LENGTH_SHORT).show();
                    break;

                case CONNECTING:
                    Toast.makeText(context, "连接中", Toast.LENGTH_SHORT).show();
                    break;

                case NETWORK_UNAVAILABLE:
                    Toast.makeText(context, "网络不可用,请检查网络连接", Toast.LENGTH_SHORT).show();
                    break;
                case CALLING:
                    Toast.makeText(context, "正在通话中", Toast.LENGTH_SHORT).show();
                    break;

            }

        }
    };

    private void rongConnect(String token) {
        // Outcome events are posted non-sticky, so a subscriber that registers after the callback
        // fires misses RongConnected or RongNotConnected. Each login registers this callback and
        // both listeners again.
        RongIM.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {
                Log.e(TAG, "RongIM onTokenIncorrect");
                EventBus.getDefault().post(new RongNotConnected("Incorrect token"));
            }

            @Override
            public void onSuccess(String userId) {
                Log.e(TAG, "RongIM onSuccess: " + userId);
                EventBus.getDefault().post(new RongConnected());
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Log.e(TAG, "RongIM onError: " + errorCode);
                // RC_SOCKET_NOT_CREATED is reported as connected, so subscribers see RongConnected
                // for it. Every other error code yields RongNotConnected with the code in its
                // text.
                if (errorCode == RongIMClient.ErrorCode.RC_SOCKET_NOT_CREATED) {
                    EventBus.getDefault().post(new RongConnected());
                } else {
                    EventBus.getDefault().post(new RongNotConnected("Error: " + errorCode));
                }
            }
        });
        //设置连接监听事件
        RongIM.setConnectionStatusListener(new RongIMClient.ConnectionStatusListener() {
            @Override
            public void onChanged(ConnectionStatus connectionStatus) {
                // Status changes go to handler as messages instead of being shown here, so the
                // toasts run on the handler's thread whichever thread calls this listener.
                Message m = Message.obtain();

                switch (connectionStatus) {

                    case CONNECTED://连接成功。
                        m.what = CONNECTED;
                        handler.sendMessage(m);
                        break;
                    case DISCONNECTED://断开连接。
                        m.what = DISCONNECTED;
                        handler.sendMessage(m);
                        break;
                    case CONNECTING://连接中。
                        m.what = CONNECTING;
                        handler.sendMessage(m);
                        break;
                    case NETWORK_UNAVAILABLE: ///网络不可用。
                        m.what = NETWORK_UNAVAILABLE;
                        handler.sendMessage(m);

                        break;
                    // Being logged in on another device bypasses the handler and posts
                    // MoreLoginOut with the localized back_login text. States not listed here do
                    // nothing.
                    case KICKED_OFFLINE_BY_OTHER_CLIENT: //用户账户在其他设备登录，本机会被踢掉线
                        EventBus.getDefault().post(new MoreLoginOut(context.getString(R.string.back_login)));
                        break;

                }

            }
        });

        RongIM.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
            @Override
            public boolean onReceived(io.rong.imlib.model.Message message, int i) {
                MessageContent messageContent = message.getContent();
                // Only a CommandMessage named 'play-vr' is acted on; all other content falls
                // through to return false.
                if (messageContent instanceof CommandMessage) {
                    // 命令类型消息
                    CommandMessage commandMessage = (CommandMessage) messageContent;
                    Log.d(TAG, "onReceived-TextMessage:" + commandMessage.getName());
                    Log.d(TAG, "onReceived-TextMessage:" + commandMessage.getData());
                    if (commandMessage.getName().equals("play-vr")) {
                        try {
                            // A non-null call session means a call is in progress. In that case no
                            // video opens, and the handler shows the CALLING toast instead.
                            RongCallSession callSession = RongCallClient.getInstance().getCallSession();
                            if (callSession == null) {
                                // The command data must be JSON with an integer movie_id and a
                                // string url. Bad JSON or a missing key throws JSONException,
                                // which is logged, and nothing is played; a missing url throws
                                // only after the stats thread has started.
                                JSONObject command = new JSONObject(commandMessage.getData());
                                Log.d(TAG, "onReceived: "+command);
                                final int movieId = command.getInt("movie_id");
                                //播放视频时的统计
                                Thread thread = new Thread(){
                                    @Override
                                    public void run() {
                                        total(context,movieId);
                                    }
                                };
                                // total runs on its own thread, so the player launch below does
                                // not wait for the package and telephony lookups.
                                thread.start();
                                // 打开视频播放界面
                                Intent vr = new Intent(getContext(),VrActivity.class);
                                // NEW_TASK is required because the activity is started from the
                                // application context rather than from an activity.
                                vr.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                vr.putExtra("message",command.getString("url"));
                                getContext().startActivity(vr);
                            } else {
                                Message m = Message.obtain();
                                m.what = CALLING;
                                handler.sendMessage(m);

                            }
                        } catch (JSONException e) {
                            Log.e(TAG, e.getMessage(), e);
                        }
                    }
                }
                // Returns false for every message, whether or not it was acted on.
                return false;
            }
        });
    }

    /**
     * Logging-only connect callback; unlike the one in rongConnect, it posts no EventBus events.
     */
    private RongIMClient.ConnectCallback connectCb = new RongIMClient.ConnectCallback() {
        @Override
        public void onTokenIncorrect() {
            Log.e(TAG, "RongIMClient onTokenIncorrect");
        }

        @Override
        public void onSuccess(String s) {
            Log.d(TAG, "RongIMClient onSuccess: " + s);
        }

        @Override
        public void onError(RongIMClient.ErrorCode errorCode) {
            Log.e(TAG, "RongIMClient onError: " + errorCode);
        }
    };

    /**
     * Disconnects the RongIMClient singleton; the account field and the stored id are left
     * unchanged.
     */
    public void rongClose() {
        RongIMClient.getInstance().disconnect();
    }

    private RongIMClient.OnReceiveMessageListener msgListener = new RongIMClient.OnReceiveMessageListener() {
        @Override
        public boolean onReceived(io.rong.imlib.model.Message message, int i) {

            Log.d(TAG, message.getSenderUserId());
            return false;
        }
    };

    /**
     * Finds this process's entry by pid among running processes and compares its name to
     * packageName, returning false when no entry matches. For example, a process named 'pkg:push'
     * does not equal 'pkg'.
     */
    public static boolean isProcess(Context context, String packageName) {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return packageName.equals(appProcess.processName);
            }
        }
        return false;
    }

    //播放视频时的统计

    public void total(Context context,int movieId){
        // Collects version name, package name, version code, current time, device id and user id,
        // then enqueues a 'push-play' log request. Its final JSON argument carries movie_id and
        // the same timestamp string. getAccount must be non-null here, meaning setLoginResult has
        // already run.
        PackageInfo info = null;
        try {
            // The catch covers only NameNotFoundException from this lookup; it is printed and no
            // request is sent.
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            // 当前应用的版本名称
            String versionName = info.versionName;
            // 当前版本的包名
            String sourceId = info.applicationInfo.packageName;
            // 当前版本的版本号
            int versionCode = info.versionCode;
            final String nowDate = getNowDate();
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // 手机IMEI
            String device_id = telephonyManager.getDeviceId();
            // 用户Id
            int userid = getAccount().getId();
            Map<String, Object> tab = new HashMap<String, Object>();
            tab.put("movie_id", movieId);
            tab.put("timestamp", nowDate);
            JSONObject json = new JSONObject(tab);
            //添加统计
            Call<Integer> call = getWebApi().logEvent("push-play", sourceId, versionName, nowDate, "vod", device_id, "", userid, json.toString());
            // Both outcomes are only logged; there is no retry and the response body is not read.
            call.enqueue(new retrofit2.Callback<Integer>() {
                @Override
                public void onResponse(Call<Integer> call, Response<Integer> response) {
                    Log.d(TAG, "onResponse: " + response);
                }

                @Override
                public void onFailure(Call<Integer> call, Throwable t) {
                    Log.d(TAG, "onFailure: " + t);
                }

            });
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    //获取当前的时间
    public String getNowDate(){
        Date currentTime = new Date(System.currentTimeMillis());
        // A new formatter is built on each call, and HH gives 24-hour local time, so 9:05:03 pm
        // becomes 21:05:03.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateString = formatter.format(currentTime);
        return dateString;
    }
}
