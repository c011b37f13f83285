package com.brivitor.framework;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.device.Logger;

/**
 * Tells listeners when the app as a whole leaves and returns to the foreground, from the lifecycle
 * of all its activities: backgrounded once none is started, stopped once none is left, resumed when
 * one resumes after that.
 */
public abstract class ApplicationLifecycle
{
    public interface LifecycleListener
    {
        void onAppBackgrounded();

        void onAppResumed();

        void onAppStopped();
    }

    private static final List<LifecycleListener> listeners = new ArrayList<LifecycleListener>();
    private static final Set<Activity> createdActivities = new HashSet<Activity>();
    private static final Set<Activity> startedActivities = new HashSet<Activity>();
    private static Application trackedApplication;
    private static volatile boolean foreground = false;

    /**
     * Starts tracking the current activity's application on the first call, so activity events
     * from then on are counted. Listeners belong to the tracked application: a new one starts
     * with none.
     */
    public static synchronized void addAppLifeCycleListener(LifecycleListener listener)
    {
        Activity activity = Utils.getCurrentActivity();
        if (activity != null && activity.getApplication() != trackedApplication)
        {
            if (trackedApplication != null)
                trackedApplication.unregisterActivityLifecycleCallbacks(callbacks);
            trackedApplication = activity.getApplication();
            listeners.clear();
            createdActivities.clear();
            startedActivities.clear();
            createdActivities.add(activity);
            foreground = false;
            trackedApplication.registerActivityLifecycleCallbacks(callbacks);
        }
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public static synchronized void removeAppLifeCycleListener(LifecycleListener listener)
    {
        listeners.remove(listener);
    }

    public static boolean isApplicationForeground()
    {
        return foreground;
    }

    private static synchronized LifecycleListener[] snapshot()
    {
        return listeners.toArray(new LifecycleListener[listeners.size()]);
    }

    private static final Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks()
    {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState)
        {
            createdActivities.add(activity);
        }

        @Override
        public void onActivityStarted(Activity activity)
        {
            startedActivities.add(activity);
        }

        @Override
        public void onActivityResumed(Activity activity)
        {
            if (foreground)
                return;
            foreground = true;
            Logger.debug("SPGF.UTILS", "app resumed");
            for (LifecycleListener listener : snapshot())
                listener.onAppResumed();
        }

        @Override
        public void onActivityPaused(Activity activity)
        {
        }

        @Override
        public void onActivityStopped(Activity activity)
        {
            startedActivities.remove(activity);
            if (!startedActivities.isEmpty() || !foreground)
                return;
            foreground = false;
            Logger.debug("SPGF.UTILS", "app backgrounded");
            for (LifecycleListener listener : snapshot())
                listener.onAppBackgrounded();
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState)
        {
        }

        @Override
        public void onActivityDestroyed(Activity activity)
        {
            if (!createdActivities.remove(activity) || !createdActivities.isEmpty())
                return;
            Logger.debug("SPGF.UTILS", "app stopped");
            for (LifecycleListener listener : snapshot())
                listener.onAppStopped();
        }
    };
}
