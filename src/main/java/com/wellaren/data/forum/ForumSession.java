/*
 * Decides which forum actions the screens may offer, from the server's settings and the signed-in
 * user. The two volatile fields let a load on another thread publish its results. Each check
 * copies forumConfig into a local first, so a concurrent swap can't change it between the null
 * test and the read. Until settings load, all three checks answer false.
 */
package com.wellaren.data.forum;

/**
 * What is known of one forum module: the forum's settings, once loaded, and the signed-in user, if any.
 */
public final class ForumSession
{

    public final long moduleId;
    private final boolean peopleHidden;
    public volatile ForumConfig forumConfig;
    public volatile ForumUser user;

    public ForumSession(long moduleId, boolean peopleHidden)
    {
        this.moduleId = moduleId;
        this.peopleHidden = peopleHidden;
    }

    public final boolean isSignedIn()
    {
        return user != null;
    }

    public final boolean canSearch()
    {
        ForumConfig config = forumConfig;
        // Depends only on guestSearch, not on whether anyone is signed in.
        return config != null && "1".equals(config.guestSearch);
    }

    public final boolean canMessage()
    {
        ForumConfig config = forumConfig;
        return isSignedIn() && config != null && "1".equals(config.messagesEnabled);
    }

    public final boolean canConverse()
    {
        ForumConfig config = forumConfig;
        return isSignedIn() && config != null && "1".equals(config.conversationsEnabled);
    }

    public final boolean isPeopleHidden()
    {
        return peopleHidden;
    }
}
