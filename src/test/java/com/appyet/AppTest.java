package com.appyet;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.appyet.activity.MainActivity;
import com.appyet.context.ApplicationContext;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.StubServers;

/**
 * Runs the app as it starts, against the stand-in servers with fresh data for every test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Set anew before each test; subclasses reach the module manager through it.
     */
    public ApplicationContext app;

    @Before
    public void startServers() throws Exception {
        StubServers.start();
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
    }

    public static MainActivity startApp() {
        // setup takes the activity through create, start and resume and makes it visible, so its
        // views can be found and clicked at once.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Lets the main looper and the background tasks run until the condition holds.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        // The wait is 15 seconds in all. Each pass idles the main looper before checking, so tasks
        // posted there run first. The 20 ms sleep gives background threads time between checks.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException ex) {
                throw new RuntimeException(ex);
            }
        }
        // On timeout, fail throws an AssertionError that names what was awaited.
        fail("timed out waiting for " + what);
    }

    /**
     * The texts of the shown text views under the view, in layout order.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // isShown is false when the view or any ancestor is not visible, or when the view is not
        // attached. Empty texts are skipped, so a blank label adds nothing. The order is depth
        // first, with a parent before its children.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * The first fragment of the class among the activity's fragments and their children.
     */
    public static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
        return find(activity.getSupportFragmentManager(), type);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        // Depth first: each fragment is checked before its children, and the first match wins.
        // Null means no match yet, which callers wait on.
        for (Fragment fragment : fm.getFragments()) {
            if (type.isInstance(fragment)) {
                return (T) fragment;
            }
            T child = find(fragment.getChildFragmentManager(), type);
            if (child != null) {
                return child;
            }
        }
        return null;
    }
}
