/*
 * Stand-in for the analytics service, which this build does not have: it keeps the last screen
 * reported and writes it to the log. Nothing is sent anywhere.
 */
package analytics;

import android.util.Log;

import com.appyet.context.ContextEnums;

public class Analytics {

    public ContextEnums.AnalyticsScreen screen;

    public void setScreen(ContextEnums.AnalyticsScreen screen) {
        this.screen = screen;
        Log.i("analytics", "screen " + screen);
    }
}
