/*
 * Wraps the settings file's Theme object: whether the theme is dark, named colours parsed from it
 * with fixed defaults, and a helper that paints a feed row's texts and card from the app's light
 * or dark colour resources. The two ThemeSettings strings are copied once at construction; every
 * other colour is read from the object on each call.
 */
package com.appyet.context;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;

import org.json.JSONObject;

import nigerian.job.updates.appachi.R;
import util.ColorParser;

/**
 * The theme of the settings file: dark or light, and the colours that the screens paint with.
 */
public class ThemeManager {

    /**
     * The colours that screens read by name.
     */
    public static class ThemeSettings {
        public String ActionBarBgColor;
        public String FloatActionButtonBgColor;
    }

    public final Context context;
    public final JSONObject theme;
    public final ThemeSettings themeSettings = new ThemeSettings();

    /**
     * theme must not be null, since the constructor reads from it at once.
     */
    public ThemeManager(Context context, JSONObject theme) {
        this.context = context;
        this.theme = theme;
        themeSettings.ActionBarBgColor = theme.optString("ActionBarBgColor", "#3F51B5");
        themeSettings.FloatActionButtonBgColor = theme.optString("FloatActionButtonBgColor", "#FF4081");
    }

    public boolean isDarkTheme() {
        // A missing Dark key reads as false, so the light theme is the default.
        return theme.optBoolean("Dark");
    }

    public ThemeSettings getThemeSettings() {
        return themeSettings;
    }

    public int getPrimaryColor() {
        return color("PrimaryColor", "#3F51B5");
    }

    public int getAccentColor() {
        return color("AccentColor", "#FF4081");
    }

    public int getSecondaryAccentColor() {
        return color("SecondaryAccentColor", "#4CAF50");
    }

    public int getBadgeBackgroundColor() {
        return color("BadgeBackgroundColor", "#F44336");
    }

    public int getBadgeTextColor() {
        return color("BadgeTextColor", "#FFFFFF");
    }

    /**
     * Colours a feed row: an unread title in the title colour, a read one and the secondary
     * texts in the footer colour, and the card in the theme's background. Null views are skipped.
     */
    public void applyItemTheme(boolean isRead, TextView title, TextView pubDate, TextView snippet,
                               TextView podcastText, TextView subtitle, TextView comments, View commentsIcon,
                               View divider, MaterialCardView card, RelativeLayout frame, String layoutStyle) {
        boolean dark = isDarkTheme();
        // Row text uses fixed colour resources chosen by dark or light, not colours from the
        // settings.
        int titleColor = context.getResources().getColor(dark ? R.color.theme_dark_title : R.color.theme_light_title);
        int footerColor = context.getResources().getColor(dark ? R.color.theme_dark_footer : R.color.theme_light_footer);
        if (title != null) {
            // A read item's title drops to the footer colour, the same as the secondary texts.
            title.setTextColor(isRead ? footerColor : titleColor);
        }
        // Null entries are skipped, so a row layout that lacks some of these texts can pass null
        // for them.
        for (TextView text : new TextView[]{pubDate, snippet, podcastText, subtitle, comments}) {
            if (text != null) {
                text.setTextColor(footerColor);
            }
        }
        if (card != null) {
            card.setCardBackgroundColor(context.getResources().getColor(dark ? R.color.main_background_dark : R.color.card_background_light));
        }
    }

    /**
     * Example: with no BadgeTextColor key, getBadgeTextColor parses the fallback "#FFFFFF"; a key
     * that is present is handed to ColorParser as it stands.
     */
    public int color(String name, String fallback) {
        return ColorParser.parseColor(theme.optString(name, fallback));
    }
}
