/*
 * Keys carry the session's module id, so module 1 reads "forum_login_name_1" and
 * "forum_login_secret_1". Getters return null when nothing is saved. Setters use apply(), which
 * updates memory at once and writes to disk later. Saving a null value removes the key.
 */
package com.wellaren.manager;

import android.content.SharedPreferences;

import com.wellaren.data.forum.ForumSession;

/**
 * The saved forum login, one per forum module.
 */
public final class PreferencesManager
{

    private final SharedPreferences preferences;

    public PreferencesManager(SharedPreferences preferences)
    {
        this.preferences = preferences;
    }

    public final String getForumLoginName(ForumSession session)
    {
        return preferences.getString("forum_login_name_" + session.moduleId, null);
    }

    public final void setForumLoginName(ForumSession session, String name)
    {
        preferences.edit().putString("forum_login_name_" + session.moduleId, name).apply();
    }

    public final String getForumLoginSecret(ForumSession session)
    {
        return preferences.getString("forum_login_secret_" + session.moduleId, null);
    }

    public final void setForumLoginSecret(ForumSession session, String secret)
    {
        preferences.edit().putString("forum_login_secret_" + session.moduleId, secret).apply();
    }
}
