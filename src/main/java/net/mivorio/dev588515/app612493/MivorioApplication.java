/*
 * Keeps the running Application in a static field set in onCreate, so helpers without a Context
 * can reach one; before onCreate, getInstance returns null.
 */
package net.mivorio.dev588515.app612493;

import android.app.Application;

/**
 * The app's Application class (named in the manifest); hands out the running instance.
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
