package com.wellaren.data.forum;

/**
 * The signed-in member as the forum server sends it.
 */
public final class ForumUser
{

    public long id;
    public String name;
    public String avatarUrl;
}
