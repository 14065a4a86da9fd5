/*
 * Application subclass that publishes itself as a static singleton in onCreate, then builds
 * AppContext. onTerminate tears AppContext down before clearing the singleton.
 */
package cn.garretix.doudou;

import android.util.Log;

import com.orm.SugarApp;

/**
 * 入口
 */
public class App extends SugarApp {
    private static final String TAG = "App";
    private static App instance = null;

    /**
     * Throws rather than returning null when called before onCreate has run or after onTerminate.
     */
    public static App getInstance() {
        if (instance == null) {
            throw new NullPointerException("App has not been initialized.");
        }
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(App.TAG, "onCreate...");
        App.instance = this;
        AppContext.init(this);
    }

    @Override
    public void onTerminate() {
        AppContext.term();
        App.instance = null;
        Log.d(App.TAG, "onTerminate...");
        super.onTerminate();
    }
}
