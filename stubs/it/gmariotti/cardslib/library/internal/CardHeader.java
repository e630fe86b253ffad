/*
 * Stand-in for the card library's card header, under the name that ForumAccountFragment calls; written from its calls.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;

public class CardHeader
{

    public String mTitle;
    public final int layout;

    public CardHeader(Context context, int layout)
    {
        this.layout = layout;
    }

    /** Binds the header to its inflated layout. */
    public void setupInnerViewElements(View view) { }
}
