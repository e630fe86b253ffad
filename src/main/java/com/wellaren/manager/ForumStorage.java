package com.wellaren.manager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.forum.ForumConfig;
import com.wellaren.data.forum.ForumSession;
import com.wellaren.data.forum.ForumUser;
import com.wellaren.util.ErrorLogger;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps one session per forum module and speaks HTTP + JSON to the module's forum server: GET /config, POST /signin and
 * POST /signout with the login.
 */
public final class ForumStorage
{

    public volatile String loginName;
    public volatile String loginSecret;
    private final ApplicationContext.ForumModule module;
    private final Map<Long, ForumSession> sessions = new ConcurrentHashMap<>();
    private final Gson gson = new Gson();

    public ForumStorage(ApplicationContext.ForumModule module)
    {
        this.module = module;
    }

    public final ForumSession getSession(long moduleId)
    {
        return sessions.computeIfAbsent(moduleId, id -> new ForumSession(id, module.hidePeople));
    }

    public final boolean hasLogin()
    {
        return loginName != null && loginSecret != null;
    }

    public final void setLogin(String name, String secret)
    {
        loginName = name;
        loginSecret = secret;
    }

    public final void loadForumConfig(long moduleId) throws IOException
    {
        getSession(moduleId).forumConfig = call("/config", null, ForumConfig.class);
    }

    /**
     * With no login the session has no user; with one it signs in, and a refusal throws.
     */
    public final void loadUser(long moduleId) throws IOException
    {
        getSession(moduleId).user = hasLogin() ? call("/signin", login(), ForumUser.class) : null;
    }

    /**
     * Returns whether the server signed the login out; an error is logged and returns false.
     */
    public final boolean signOut(long moduleId)
    {
        try
        {
            return hasLogin() && call("/signout", login(), JsonObject.class).get("signedOut").getAsBoolean();
        }
        catch(Exception exception)
        {
            ErrorLogger.log(exception);
            return false;
        }
    }

    private JsonObject login()
    {
        JsonObject login = new JsonObject();
        login.addProperty("name", loginName);
        login.addProperty("secret", loginSecret);
        return login;
    }

    /**
     * GETs the path, or POSTs the body when there is one, and reads the answer as the given type.
     */
    private <T> T call(String path, JsonObject body, Class<T> type) throws IOException
    {
        HttpURLConnection connection = (HttpURLConnection)new URL(module.url + path).openConnection();
        try
        {
            if(body != null)
            {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try(Writer writer = new OutputStreamWriter(connection.getOutputStream(), StandardCharsets.UTF_8))
                {
                    gson.toJson(body, writer);
                }
            }
            if(connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException(path + " refused: HTTP " + connection.getResponseCode());
            try(Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))
            {
                return gson.fromJson(reader, type);
            }
        }
        finally
        {
            connection.disconnect();
        }
    }
}
