package ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import nigerian.job.updates.appachi.R;

public class AdViewHelper {

    /**
     * Sizes in dp.
     */
    public enum AdSize {
        LARGE_BANNER(320, 100), RECTANGLE(300, 250);

        public final int width, height;

        AdSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * A list row holding an ad slot: ad_root around ad_view_layout, which the loaders fill.
     */
    public static View createAdView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.ad_view, null, false);
    }
}
