/*
 * Application subclass that keeps a static reference to itself, builds per-app folder paths under
 * the shared external Downloads, Pictures and Movies directories, and shows toasts from any
 * thread. attachBaseContext installs MultiDex before onCreate runs. onCreate stores the instance,
 * then runs the swipe-back, app initializer, LitePal, library and Umeng setup calls in a fixed
 * order. Other code reaches the paths and toasts through getContext(), which returns null until
 * onCreate has run.
 */
package com.hu.kkjjii.point;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.hu.kkjjii.point.c.AdConfig;
import com.hu.kkjjii.point.util.AppInitializer;
import com.hu.kkjjii.point.util.FileNameUtil;
import com.qmuiteam.qmui.arch.QMUISwipeBackActivityManager;
import com.umeng.commonsdk.UMConfigure;

import lib.common.config.LibraryConfig;

import org.litepal.LitePal;

import androidx.multidex.MultiDex;

public class App extends Application {
    private static App instance;

    public static App getContext() {
        return instance;
    }

    /**
     * Appends the app_name string as a subfolder, as in Downloads/<app name>. The raw path is
     * returned; only the printed copy goes through normalizePath.
     */
    public String getDownloadPath() {
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
                + "/" + getText(R.string.app_name);
        System.out.println(FileNameUtil.normalizePath(path));
        return path;
    }

    public String getPicturesPath() {
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath()
                + "/" + getText(R.string.app_name);
        System.out.println(FileNameUtil.normalizePath(path));
        return path;
    }

    /**
     * A type of 1 selects DCIM/Screenshots and any other value selects Pictures/Screenshots.
     * Unlike the other getters, no app-name folder is appended.
     */
    public String getScreenshotPath(int type) {
        String systemPath = Environment.getExternalStoragePublicDirectory(type == 1 ?
                Environment.DIRECTORY_DCIM : Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/Screenshots";
        System.out.println("getSystemScreenshotPath: " + systemPath);
        FileNameUtil.normalizePath(systemPath);
        return systemPath;
    }

    public String getMoviesPath() {
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath()
                + "/" + getText(R.string.app_name);
        System.out.println(FileNameUtil.normalizePath(path));
        return path;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the setup calls below, so getContext() already returns this instance
        // while they run.
        instance = this;
        QMUISwipeBackActivityManager.init(this);
        AppInitializer.init(this);
        LitePal.initialize(this);
        LibraryConfig.setEnabled(true);
        UMConfigure.preInit(this, AdConfig.appId, getString(R.string.channel));
    }

    public void showToast(String msg) {
        // Posts to the main looper so the toast can be shown from any thread
        Handler handler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                Toast.makeText(App.getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        };
        // The message carries no data; handleMessage only reads the msg captured from this call,
        // and each call builds its own Handler.
        handler.sendEmptyMessage(0);
    }
}
