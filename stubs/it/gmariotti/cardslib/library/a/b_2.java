/*
 * Stand-in for the card library's card, under the name that ForumAccountFragment calls; written from its calls.
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;

public class b_2
{

    /** The context the card was made with. */
    public Context v;
    /** Whether the card may be swiped away; CardViewNative keeps every card in place. */
    public boolean swipeable;

    public b_2(Context context)
    {
        v = context;
    }

    public void a(boolean swipeable)
    {
        this.swipeable = swipeable;
    }
}
