package com.LorreLio.potobase.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's live activities in the order they were created; PotoApplication keeps it.
 */
public final class ActivityStack {
    private static final ActivityStack INSTANCE = new ActivityStack();

    private final List<Activity> activities = new ArrayList<>();

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        return INSTANCE;
    }

    void add(Activity activity) {
        activities.add(activity);
    }

    void remove(Activity activity) {
        activities.remove(activity);
    }

    public List<Activity> getActivities() {
        return activities;
    }

    /**
     * The newest live activity, or null when none is left.
     */
    public Activity getTop() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }
}
