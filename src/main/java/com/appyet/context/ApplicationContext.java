/*
 * Builds, at process start, the objects every screen shares from the bundled settings.json asset:
 * theme, layout settings, module list, analytics, forum client, four ad loaders, the Fresco image
 * pipeline and the ExoPlayer download manager. Screens reach them through the application object's
 * public fields. readSettings parses the asset on each call, so onCreate reads it once for theme
 * and modules while AppSettings reads it again on its own. It also maps file names to placeholder
 * images and gathers a feed's icon addresses.
 */
package com.appyet.context;

import android.app.Application;
import android.view.View;

import com.appyet.activity.MainActivity;
import com.appyet.data.Feed;
import com.appyet.data.Module;
import com.appyet.exoplayer.ExoDownLoadManger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import ads.AdLoader;
import analytics.Analytics;
import api.ForumClient;
import model.ForumConversation;
import model.ForumListItem;
import model.ForumModule;
import nigerian.job.updates.appachi.R;
import util.MimeUtils;

/**
 * The application object: the settings file's theme, layout and modules, and the services that
 * every screen shares.
 */
public class ApplicationContext extends Application {

    /**
     * An asset name, not a storage path: readSettings opens it through the AssetManager.
     */
    public static final String SETTINGS_FILE = "settings.json";

    public static class MetadataSetting {
        /**
         * Copied from the layout's AutoPlayGif flag in onCreate; false when the flag is missing.
         */
        public boolean IsAutoPlayGif;
    }

    public static class Metadata {
        public final MetadataSetting MetadataSetting = new MetadataSetting();
    }

    /**
     * What the forum screens hand to the screen they open.
     */
    public static class ForumSession {
        public ForumListItem selectedItem;
        public ForumConversation selectedConversation;
    }

    /**
     * What the forum client is initialized with: the forum's address and its plug-ins.
     */
    public static class ForumSettings {
        public String getForumList(ForumModule forum) {
            return forum.url;
        }

        public String getPluginList(ForumModule forum) {
            // A module without config yields an empty string instead of failing.
            return forum.config == null ? "" : String.valueOf(forum.config.get("plugins"));
        }
    }

    public ThemeManager themeManager;
    public AppSettings settings;
    public final Metadata metadata = new Metadata();
    public ModuleManager moduleManager;
    /**
     * 2 is the compact action bar.
     */
    public int actionBarMode;
    public Long playingFeedItemId;
    /**
     * 1 while the playing item plays.
     */
    public int playState;
    public Analytics analytics;
    public MainActivity.BottomPanel bottomPanel;
    public ForumClient forumManager;
    public final ForumSettings forumSettings = new ForumSettings();
    public final ForumSession forumSession = new ForumSession();
    public AdLoader firstListAdLoader, listAdLoader, firstMagazineAdLoader, magazineListAdLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        JSONObject json = readSettings();
        themeManager = new ThemeManager(this, json.optJSONObject("Theme"));
        // Must come before the next two lines, which read settings.layout.
        settings = new AppSettings(this);
        metadata.MetadataSetting.IsAutoPlayGif = settings.layout.optBoolean("AutoPlayGif");
        actionBarMode = settings.layout.optInt("ActionBarMode", 1);
        // A missing Modules array gives an empty module list.
        moduleManager = new ModuleManager(json.optJSONArray("Modules"));
        analytics = new Analytics();
        forumManager = new ForumClient(this);
        firstListAdLoader = new AdLoader(this);
        listAdLoader = new AdLoader(this);
        firstMagazineAdLoader = new AdLoader(this);
        magazineListAdLoader = new AdLoader(this);

        // Java-only image pipeline: decoding and transcoding without native libraries.
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .experiment().setNativeCodeDisabled(true).build();
        Fresco.initialize(this, config, null, false);
        // Sets up the shared download manager; until this runs its tracker is null.
        ExoDownLoadManger.getSingle().init(this);
    }

    public JSONObject readSettings() {
        try (InputStream in = getAssets().open(SETTINGS_FILE)) {
            // The \\A delimiter matches only at the start of input, so next() returns the whole
            // stream as one token; an empty asset makes next() throw, which ends up in the
            // IllegalStateException below.
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } catch (Exception ex) {
            // Any read or JSON failure becomes unchecked, so a broken settings file stops startup
            // instead of leaving partial settings.
            throw new IllegalStateException("The settings file can't be read", ex);
        }
    }

    public boolean isRtl() {
        return getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * An image for a file that has none of its own, by the file type of its name.
     */
    public String getDefaultImageUri(String name) {
        // Example: "clip.mp4" gets a video type and the movie icon, "song.mp3" the audio icon; a
        // null type keeps the generic file icon.
        String type = MimeUtils.getMimeType(name);
        int image = R.drawable.ic_insert_drive_file_grey600_24dp;
        if (type != null && type.startsWith("video")) {
            image = R.drawable.status_movie;
        } else if (type != null && type.startsWith("audio")) {
            image = R.drawable.status_audio;
        }
        return "res:///" + image;
    }

    /**
     * The feed's own icon first, then its module's; both serve every size.
     */
    public List<String> getFeedIconUrls(Module module, Feed feed, ContextEnums.ImageSizeType sizeType) {
        List<String> urls = new ArrayList<>();
        // Only http or https addresses count; a null or relative FavIcon is skipped.
        if (feed.getFavIcon() != null && feed.getFavIcon().startsWith("http")) {
            urls.add(feed.getFavIcon());
        }
        // module may be null; the list is empty when neither source gives an address.
        if (module != null && module.icon != null) {
            urls.add(module.icon);
        }
        return urls;
    }
}
