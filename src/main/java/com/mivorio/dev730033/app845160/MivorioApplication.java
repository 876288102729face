/*
 * Keeps the running Application in a static field set in onCreate; getInstance returns null if
 * called before that.
 */
package com.mivorio.dev730033.app845160;

import android.app.Application;

/**
 * The app's Application; gives code without a context of its own, such as FileAssetProvider's
 * error messages, the running instance.
 */
public class MivorioApplication extends Application {

    private static MivorioApplication instance;

    public static MivorioApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
