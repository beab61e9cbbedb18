/*
 * Keeps the app's display settings (main view layout, web view flag and master text size) in
 * static fields that are backed by a private SharedPreferences file named "settings". initSettings
 * must run first: it loads the stored values and turns on strict-mode checks in developer builds.
 * Until it runs, the getters return Java defaults and the setters fail on the null prefs. Each
 * setter updates the cached field and writes it through at once with commit.
 */
package com.selmeria.skysports;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.StrictMode;

public class Prefs {

    /**
     * Set only by initSettings; every setter dereferences it.
     */
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor editor;
    private static String PREFS = "settings";
    public static final int galleryView = 0; //default
    public static final int listView = 1;
    private static int mainView;
    public static boolean webView;
    private static String KeyMainView = "mainView";
    public static final String KEY_WEBVIEW = "webview";

    private static int masterTextSize;
    private static String KeyMasterTextSize = "masterTextSize";

    public static void initSettings(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // With no stored value, the gallery layout is used.
        mainView = prefs.getInt(KeyMainView, galleryView);
        webView = prefs.getBoolean(KEY_WEBVIEW, false);
        masterTextSize = prefs.getInt(KeyMasterTextSize, Config.TEXT_DEFAULT_SIZE);
        setDeveloperMode();
    }

    public static void setMainView(int type) {
        mainView = type;
        editor = prefs.edit();
        editor.putInt(KeyMainView, type);
        // commit writes synchronously on the calling thread and the returned success flag is
        // ignored.
        editor.commit();
    }

    public static int getMainView() {
        return mainView;
    }

    public static void setWebView(boolean type) {
        webView = type;
        editor = prefs.edit();
        editor.putBoolean(KEY_WEBVIEW, type);
        editor.commit();
    }

    public static boolean getWebView() {
        return webView;
    }

    /**
     * NewApi is suppressed because the SDK version check below guards the StrictMode calls.
     */
    @SuppressLint("NewApi")
    private static void setDeveloperMode() {
        if (Config.DEVELOPER_MODE) {
            // The checks only run on API levels above GINGERBREAD_MR1.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                // Disk and network access on this thread is only logged.
                StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                        .detectDiskReads()
                        .detectDiskWrites()
                        .detectNetwork()
                        .penaltyLog()
                        .build());
                // Leaked SQLite or closable objects are logged and then end the process, because
                // of penaltyDeath.
                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                        .detectLeakedSqlLiteObjects()
                        .detectLeakedClosableObjects()
                        .penaltyLog()
                        .penaltyDeath()
                        .build());
            }
        }
    }

    public static void setMasterTextSize(int size) {
        masterTextSize = size;
        editor = prefs.edit();
        editor.putInt(KeyMasterTextSize, size);
        editor.commit();
    }

    public static int getMasterTextSize() {
        return masterTextSize;
    }

}
