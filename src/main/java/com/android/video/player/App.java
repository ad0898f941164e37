/*
 * Keeps a static reference to the application object, set in onCreate, so other code can fetch it
 * through getInstance.
 */
package com.android.video.player;

import android.support.multidex.MultiDexApplication;

/**
 * Main Application
 */

public class App extends MultiDexApplication {
    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static App getInstance() {
        return instance;
    }
}
