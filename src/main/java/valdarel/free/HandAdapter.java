package valdarel.free;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import java.util.ArrayList;

/**
 * Gallery adapter that reveals the hand one card every _speed ms. getCount reports the number
 * shown so far, not the hand size.
 */
public class HandAdapter extends BaseAdapter
{
	// --- fields ---
	
	private final static int _speed = 100; // milisecond draw speed
	private final ArrayList<CardElement> _elements = new ArrayList<CardElement>();
	private int _displayCount = 0, _checkTime = _speed;
	private boolean _isAnimating = true;
	private final CardElement _blank;
	private final LayoutInflater _inflater;
	private final Gallery _parent;
	
	
	// --- constructors ---
	
	public HandAdapter (Gallery gallery, LayoutInflater inflater)
	{
		_inflater = inflater;
		_blank = new CardElement(_inflater);
		_parent = gallery;
	}
	
	
	// --- methods ---
	
	public final void cancelHandAnimation()
	{
		// On the next refresh the count exceeds the hand size, so it is clamped to the size at
		// once with no animation.
		_displayCount = Integer.MAX_VALUE;
	}
	
	public final void doDrawHandAnimation()
	{		
		try
		{
			_checkTime = _speed; // prepare to add the first card
			_displayCount = 0; // reset display counter
			_isAnimating = true;
			notifyDataSetChanged();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Called each frame with the elapsed ms, and returns true while the draw animation runs.
	 * _elements only grows; shrinking the hand lowers only the display count.
	 */
	public final boolean refresh(int elapsedMilis, ArrayList<Byte> hand)
	{				
		// add new CardElements to expanding local collection
		final int size = hand.size();				
		while (_elements.size() < size)
			_elements.add(new CardElement(_inflater));
		
		// check the animation timers
		if (_displayCount > size) // cards leaving hand!!
		{
			_checkTime = 0; // do NOT animate
			_displayCount = size; // reduce display count
			notifyDataSetChanged();
		}
		else if (_checkTime > 0) // waiting for next redraw
			_checkTime -= elapsedMilis; // count down
		else if (_displayCount < size) // more cards to display
		{
			Sound.card();
			_displayCount++; // increase display count
			_checkTime = _speed; // reset timer
			// While animating, the middle shown card is selected, e.g. 5 shown selects position 2.
			// Afterwards the last card is selected.
			_parent.setSelection(_isAnimating?_displayCount/2:_displayCount-1); // keep the newly added cards in view
			notifyDataSetChanged();
		}
		else
		{
			_isAnimating = false; // done moving cards
			_checkTime = _speed;
		}			
		
		for (int i = 0; i < _displayCount; i++)
		{
			CardElement e = _elements.get(i);
			e.setCard(i>=0 && i<hand.size()?hand.get(i):0);
		}
		
		return _isAnimating;
	}
	

	// --- overrides ---

	@Override
	public int getCount()
	{
		return _displayCount;
	}

	@Override
	public long getItemId(int position) { return position; }

	@Override
	public Object getItem(int position)
	{
		try
		{
			if (position < _displayCount)
				return _elements.get(position);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		// Positions at or past the display count get the shared blank card.
		return _blank;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = null;
		
		try
		{
			view = ((CardElement)getItem(position)).Element;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			view = _blank.Element;
		}
	     
	    return view;
	}	
}
