package com.wellaren.data.forum;

/**
 * The forum's settings as its server sends them; each is "1" (allowed) or "0".
 */
public final class ForumConfig
{

    public String signUpEnabled;
    public String guestMemberList;
    public String guestSearch;
    public String messagesEnabled;
    public String conversationsEnabled;
}
