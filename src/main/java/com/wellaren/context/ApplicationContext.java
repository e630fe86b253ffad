package com.wellaren.context;

import android.app.Application;
import android.content.Intent;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.Gson;
import com.wellaren.manager.ForumStorage;
import com.wellaren.manager.PreferencesManager;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * The app's Application: reads its settings from assets/config.json and holds the forum storage and the preferences.
 */
public final class ApplicationContext extends Application
{

    public Config config;
    public ForumStorage forumStorage;
    public PreferencesManager preferences;

    @Override
    public final void onCreate()
    {
        super.onCreate();
        Fresco.initialize(this);
        try(Reader reader = new InputStreamReader(getAssets().open("config.json"), StandardCharsets.UTF_8))
        {
            config = new Gson().fromJson(reader, Config.class);
        }
        catch(IOException exception)
        {
            throw new UncheckedIOException(exception);
        }
        forumStorage = new ForumStorage(config.forum);
        preferences = new PreferencesManager(getSharedPreferences("preferences", MODE_PRIVATE));
    }

    /**
     * Screens are started from this context, outside any task, so each start needs a new task.
     */
    @Override
    public final void startActivity(Intent intent)
    {
        super.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static final class Config
    {
        public Theme theme;
        public ForumModule forum;
    }

    public static final class Theme
    {
        /** "DARK" picks the dark layouts, anything else the light ones. */
        public String PrimaryBgColor;
        /** A colour string for Color.parseColor, such as "#303F9F". */
        public String ActionBarBgColor;
    }

    public static final class ForumModule
    {
        public long id;
        /** The forum server, such as "http://127.0.0.1:18080". */
        public String url;
        public boolean hidePeople;
    }
}
