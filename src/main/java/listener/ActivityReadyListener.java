package listener;

import androidx.fragment.app.Fragment;

import com.appyet.activity.MainActivity;

/**
 * Run by MainActivity once it is ready: brings the toolbar back and the fragment's menu into it.
 */
public class ActivityReadyListener {

    public final MainActivity activity;
    public final Fragment fragment;

    public ActivityReadyListener(MainActivity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public void onActivityReady() {
        if (fragment.isAdded()) {
            activity.showToolbar(null);
            fragment.setMenuVisibility(true);
            activity.invalidateOptionsMenu();
        }
    }
}
