/*
 * Stand-in for the ad network's SDK, which this build does not have: a banner is a blank view
 * that fills the size the app asks for. No request leaves the device.
 */
package adnetwork;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class BannerAd {

    public static View load(Context context) {
        View banner = new View(context);
        banner.setBackgroundColor(Color.LTGRAY);
        return banner;
    }
}
