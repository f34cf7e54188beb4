/*
 * Small replacement for the badge view library, which is not served here: only the members the
 * app calls, written for this app. The builder collects a badge's looks and binds it to a target.
 */
package badge;

import android.content.Context;

public class BadgeViewBuilder {

    public final BadgeView badge;

    public BadgeViewBuilder(Context context) {
        badge = new BadgeView(context);
    }

    public BadgeViewBuilder setBadgePadding(float padding, boolean isDp) {
        badge.padding = badge.toPx(padding, isDp);
        return this;
    }

    public BadgeViewBuilder setBadgeTextSize(float size, boolean isSp) {
        badge.paint.setTextSize(badge.toPx(size, isSp));
        return this;
    }

    public BadgeViewBuilder setBadgeTextColor(int color) {
        badge.setBadgeTextColor(color);
        return this;
    }

    public BadgeViewBuilder setBadgeBackgroundColor(int color) {
        badge.setBadgeBackgroundColor(color);
        return this;
    }

    public BadgeViewBuilder setShowShadow(boolean showShadow) {
        badge.showShadow = showShadow;
        return this;
    }

    public BadgeViewBuilder setGravityOffset(float x, float y, boolean isDp) {
        badge.offsetX = badge.toPx(x, isDp);
        badge.offsetY = badge.toPx(y, isDp);
        return this;
    }

    public BadgeView bindTarget(android.view.View target) {
        badge.bindTarget(target);
        return badge;
    }
}
