package start;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.appyet.AppTest;
import com.appyet.activity.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (see the README): starts MainActivity with the stand-in servers running,
 * opens the module given as -Dmodule=ID if any, saves a screenshot to target/screenshot.png and
 * prints the text on the screen. Surefire's default run leaves it out by its name.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        MainActivity activity = startApp();
        String module = System.getProperty("module");
        if (module != null) {
            activity.openModule(app.moduleManager.getModule(Long.parseLong(module)));
        }
        long end = System.currentTimeMillis() + 4000;
        waitFor("the screen to settle", () -> System.currentTimeMillis() > end);
        View root = activity.getWindow().getDecorView();
        Bitmap screenshot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // The first draw starts Fresco's fade-in; Robolectric's clock moves only when asked, so it
        // is run past the fade before the drawing that is saved.
        root.draw(new Canvas(screenshot));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        root.draw(new Canvas(screenshot));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen text: " + texts(root));
    }
}
