/*
 * Stand-in for the card library's card, under the name that ForumAccountFragment calls; written from its calls.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;

public class Card
{

    /** The context the card was made with. */
    public Context mContext;

    public Card(Context context)
    {
        mContext = context;
    }

    /** Whether the card may be swiped away; CardViewNative keeps every card in place, so nothing reads it. */
    public void setSwipeable(boolean swipeable) { }
}
