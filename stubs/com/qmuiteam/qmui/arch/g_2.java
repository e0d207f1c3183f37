// Stand-in for QMUI's swipe-back activity manager init (d): keeps the stack of live activities, in the
// order they were created. The app's own BaseActivity does the swipe-back gesture itself; nothing reads
// the stack yet.
package com.qmuiteam.qmui.arch;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class g_2 implements Application.ActivityLifecycleCallbacks {
    private final List<Activity> stack = new ArrayList<>();

    private g_2() {
    }

    /** Registers a stack keeper on the application (App.onCreate calls this once). */
    public static void d(Application application) {
        application.registerActivityLifecycleCallbacks(new g_2());
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        stack.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        stack.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
