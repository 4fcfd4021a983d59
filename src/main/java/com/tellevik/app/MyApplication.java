/*
 * Application subclass that adds nothing to the default platform startup.
 */
package com.tellevik.app;

import android.app.Application;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }

}
