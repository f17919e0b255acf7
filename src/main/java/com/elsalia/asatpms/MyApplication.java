/*
 * Application subclass that adds nothing beyond the default process start-up.
 */
package com.elsalia.asatpms;

import android.app.Application;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
