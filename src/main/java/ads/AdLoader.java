package ads;

import android.content.Context;
import android.widget.RelativeLayout;

import adnetwork.BannerAd;
import util.DisplayUtils;

/**
 * Puts a banner of the ad network into an ad slot, replacing what the slot showed.
 */
public class AdLoader {

    public final Context context;

    public AdLoader(Context context) {
        this.context = context;
    }

    public void showAd(RelativeLayout layout, AdViewHelper.AdSize size) {
        layout.removeAllViews();
        layout.addView(BannerAd.load(context), new RelativeLayout.LayoutParams(
                DisplayUtils.dpToPx(context, size.width), DisplayUtils.dpToPx(context, size.height)));
    }
}
