package com.android.video.player;

import android.support.e.b_2;

/**
 * Main Application
 */

public class App extends b_2 {
    /**
     * getInstance returns null until onCreate has run for this application.
     */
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
