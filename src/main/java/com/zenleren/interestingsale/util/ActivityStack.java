/*
 * A process-wide singleton list of weak activity references. push adds an entry, finishActivity
 * finishes the live entries of one class and prunes the dead ones, and finishAll finishes every
 * live activity and empties the list.
 */
package com.zenleren.interestingsale.util;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the activities pushed in onCreate. Nothing pops them, so they are held weakly and the
 * finishing ones are skipped.
 */
public class ActivityStack {

    private static ActivityStack instance;

    /**
     * Only getInstance is synchronized; the list itself has no locking.
     */
    private final List<WeakReference<Activity>> activities = new ArrayList<>();

    private ActivityStack() {
    }

    public static synchronized ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public void push(Activity activity) {
        // Duplicates are not checked, so pushing the same activity twice adds two entries.
        activities.add(new WeakReference<>(activity));
    }

    /**
     * Finishes every stacked instance of the given class.
     */
    public void finishActivity(Class<?> cls) {
        Iterator<WeakReference<Activity>> iterator = activities.iterator();
        while (iterator.hasNext()) {
            Activity activity = iterator.next().get();
            if (activity == null || activity.isFinishing()) {
                iterator.remove();
            } else if (activity.getClass() == cls) {
                activity.finish();
                iterator.remove();
            }
        }
    }

    public void finishAll() {
        for (WeakReference<Activity> reference : activities) {
            Activity activity = reference.get();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        // Cleared in one step after the loop, since removing inside a for-each would throw.
        activities.clear();
    }
}
