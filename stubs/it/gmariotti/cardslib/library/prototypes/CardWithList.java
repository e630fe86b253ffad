/*
 * Stand-in for the card library's card with a list of rows, under the names that ForumAccountFragment calls; written
 * from its calls.
 */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

import java.util.List;

public abstract class CardWithList extends Card
{

    public CardHeader header;
    public List<ListObject> rows;

    public CardWithList(Context context)
    {
        super(context);
    }

    protected abstract CardHeader initCardHeader();

    protected abstract void initCard();

    protected abstract List<ListObject> initChildren();

    /** Binds a row to its inflated layout. */
    public abstract View setupChildView(ListObject row, View view);

    public abstract int getChildLayoutId();

    /** Sets the card up from its header, set-up and rows. */
    public void init()
    {
        header = initCardHeader();
        initCard();
        rows = initChildren();
    }

    /** A row. */
    public abstract static class ListObject
    {
        public OnItemClickListener listener;
    }

    /** The base of a row of a card. */
    public static class DefaultListObject extends ListObject
    {
        public DefaultListObject(Card card) { }

        public void setOnItemClickListener(OnItemClickListener listener)
        {
            this.listener = listener;
        }
    }

    /** Told of a tap on a row. */
    public interface OnItemClickListener
    {
        void onItemClick(ListObject row);
    }
}
