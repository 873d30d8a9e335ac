/*
 * Keeps app-wide state in static fields: the application context, the activities created and not
 * yet destroyed, and the last resumed one. Lifecycle callbacks registered in onCreate maintain
 * both, so the getters return null before onCreate runs.
 */
package com.quareto.sociax.thinksnsbase.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The application base: the app's context for code that has none, and the activities that are
 * open (the one in front is the current activity).
 */
public class BaseApplication extends Application {
    private static Context context;
    private static Activity currentActivity;
    /**
     * Activities are added in creation order and removed on destruction; subclasses may read it.
     */
    protected static final List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Resumed is the moment an activity comes to the front, so the last one resumed is
                // taken as current.
                currentActivity = activity;
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
                // Cleared only when the destroyed activity is still the current one, so destroying
                // a background activity leaves the front one in place.
                if (currentActivity == activity) currentActivity = null;
            }

            @Override
            public void onActivityStarted(Activity activity) {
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
        });
    }

    public static Context getContext() {
        return context;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * An activity set here stays current until another is resumed or it is destroyed.
     */
    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    /** Finishes every open activity. */
    protected static void finishActivities() {
        // Iterates over a copy because each finish leads to onActivityDestroyed removing that
        // activity from the shared list.
        for (Activity activity : new ArrayList<>(activities)) activity.finish();
    }
}
