/*
 * Stand-in for the card library's card, under the name that ForumAccountFragment calls; written from its calls.
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;

public class b_2
{

    /** The context the card was made with. */
    public Context v;

    public b_2(Context context)
    {
        v = context;
    }

    /** Whether the card may be swiped away; CardViewNative keeps every card in place, so nothing reads it. */
    public void a(boolean swipeable) { }
}
