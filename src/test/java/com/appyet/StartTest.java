/*
 * Checks that the app opens on the home list and that the list shows the expected module rows.
 */
package com.appyet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.appyet.activity.MainActivity;

import org.junit.Test;

import java.util.List;

public class StartTest extends AppTest {

    @Test
    public void appStartsOnTheHomeListOfTheSettingsModules() {
        MainActivity activity = startApp();
        waitFor("home rows", () -> texts(activity.findViewById(nigerian.job.updates.appachi.R.id.list)).contains("Gallery"));
        List<String> shown = texts(activity.findViewById(nigerian.job.updates.appachi.R.id.list));
        // The shown texts are the failure message, so a failure shows what the list held.
        assertTrue(shown.toString(), shown.containsAll(List.of("Forum", "Job forum", "Feed", "Job news", "Explore", "Downloads", "Gallery")));
        // "Job forum" must come straight after "Forum", which ties a module's label to the text
        // that follows it.
        assertEquals("Job forum", shown.get(shown.indexOf("Forum") + 1));
    }
}
