/*
 * Application subclass built on MultiDexApplication; its onCreate adds nothing beyond the
 * superclass.
 */
package net.ralrilin.cleaner2020;

import androidx.multidex.MultiDexApplication;

public final class App extends MultiDexApplication {
    public void onCreate() {
        super.onCreate();
    }
}
