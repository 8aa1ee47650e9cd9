package valdarel.free;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import valdarel.library.Card;
import valdarel.library.DeckSummary;

/**
 * Gallery adapter with one CardElement per given card, in the given order. The refresh calls add
 * each card's count and, for a card market, its cost badge.
 */
public class PoolAdapter extends BaseAdapter
{
	// --- fields ---
	
	private final CardElement[] _elements;
	private final CardElement _blank;
	
	
	// --- constructors ---
	
	public PoolAdapter (LayoutInflater inflater, byte[] cards)
	{
		_blank = new CardElement(inflater);
		_elements = new CardElement[cards.length];
		
		for (int i = 0; i < cards.length; i++)
		{
			_elements[i] = new CardElement(inflater);
			_elements[i].setCard(cards[i]);
		}
	}
	
	
	// --- methods ---
	
	/**
	 * pool and poolCount are the market's parallel arrays. A cost badge is lit when copper covers
	 * that card's cost.
	 */
	public final void refresh(byte[] pool, byte[] poolCount, int copper)
	{
		for (int i = 0; i < _elements.length; i++)
		{
			final byte cost = Card.getCost(pool[i]);
			_elements[i].setCount(poolCount[i]);
			_elements[i].setCost(cost, copper >= cost);
		}
	}
	
	/**
	 * The adapter must have been made from summary.DeckList; each card shows how many the deck
	 * holds.
	 */
	public final void refresh(DeckSummary summary)
	{
		for (int i = 0; i < _elements.length; i++)
			_elements[i].setCount(summary.DeckCount[i]);
	}
	

	// --- overrides ---

	@Override
	public int getCount()
	{
		return _elements.length;
	}

	@Override
	public long getItemId(int position) { return position; }

	@Override
	public Object getItem(int position)
	{
		// Positions outside the cards get the shared blank card.
		return position >= 0 && position < _elements.length ? _elements[position] : _blank;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		return ((CardElement)getItem(position)).Element;
	}
}
