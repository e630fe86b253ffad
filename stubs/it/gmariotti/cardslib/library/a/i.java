/*
 * Stand-in for the card library's card header, under the name that ForumAccountFragment calls; written from its calls.
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

public class i
{

    /** The title. */
    public String A;
    public final int layout;

    public i(Context context, int layout)
    {
        this.layout = layout;
    }

    /** Binds the header to its inflated layout. */
    public void a(View view) { }
}
