package me.onehome.map.utils.common;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** Keeps the search screens that are open, so that a result can close them all at once. */
public class SearchActivityManager {

    private static final SearchActivityManager instance = new SearchActivityManager();
    private static final List<Activity> activities = new ArrayList<Activity>();

    public static SearchActivityManager getMyActivityManager() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void finishAllActivity() {
        for (Activity activity : activities) {
            if (!activity.isFinishing())
                activity.finish();
        }
        activities.clear();
    }
}
