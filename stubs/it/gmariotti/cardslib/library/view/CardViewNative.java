/*
 * Stand-in for the card library's card view, under the name that ForumAccountFragment's layouts use; written from its
 * calls: shows a card's header and one row per item, and a tap on a row calls that row's listener.
 */
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.prototypes.CardWithList;

public class CardViewNative extends LinearLayout
{

    private CardWithList card;

    public CardViewNative(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public CardWithList getCard()
    {
        return card;
    }

    public void setCard(CardWithList card)
    {
        this.card = card;
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View header = inflater.inflate(card.header.layout, this, false);
        card.header.setupInnerViewElements(header);
        addView(header);
        for(CardWithList.ListObject row : card.rows)
        {
            View view = card.setupChildView(row, inflater.inflate(card.getChildLayoutId(), this, false));
            if(row.listener != null)
                view.setOnClickListener(v -> row.listener.onItemClick(row));
            addView(view);
        }
    }

    /** Replaces the shown card with another. */
    public void replaceCard(CardWithList card)
    {
        setCard(card);
    }
}
