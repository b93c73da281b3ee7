/*
 * Keeps one process-wide list of activities that can be finished together, either all of them or
 * all except MainActivity instances. Only addActivity puts an activity in the list.
 */
package com.yj.livestream.util;

import android.app.Activity;

import com.yj.livestream.ui.home.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class ActivityUtil {
    private static final ActivityUtil instance = new ActivityUtil();
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityUtil getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public void finishAllActivity() {
        // Loops over a copy, so a removeActivity call made during a finish cannot throw
        // ConcurrentModificationException.
        for (Activity activity : new ArrayList<>(activities))
            activity.finish();
        activities.clear();
    }

    public void finishAllUtilMainActivity() {
        for (Activity activity : new ArrayList<>(activities)) {
            if (!(activity instanceof MainActivity)) {
                activity.finish();
                // Removes from the real list while the loop walks the copy.
                activities.remove(activity);
            }
        }
    }
}
