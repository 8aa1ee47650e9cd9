/*
 * Wraps one inflated card_element view and updates its card image, count label and cost image.
 * Each setter stores the last value it applied and skips the view update when called again with
 * the same value.
 */
package valdarel.free;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class CardElement
{
	public final View Element;
	/**
	 * The -128 start value forces the first setCard with any other byte to load an image.
	 */
	public byte CardID = -128;

	public CardElement (LayoutInflater inflater)
	{
		Element = inflater.inflate(R.layout.card_element, null);
		_cardImg = (ImageView)Element.findViewById(R.id.card);
		_costImg = (ImageView)Element.findViewById(R.id.cost);
		_countTxt = (TextView)Element.findViewById(R.id.count);
	}
	
	public final void setCard (byte card) {
		if (card != CardID) {
			CardID = card;
			_cardImg.setImageBitmap(Media.getCard(card));
		}
	}

	public final void setCount (int count)
	{
		if (count != _lastCount)
		{
			_lastCount = count;
			// The count and cost views are shown on their first update; until then they keep the
			// visibility set by the layout.
			if (_countTxt.getVisibility () != View.VISIBLE)
				_countTxt.setVisibility(View.VISIBLE);
			_countTxt.setText(Integer.toString(count));
		}
	}

	public final void setCost (byte cost, boolean light)
	{
		if (cost != _lastCost || _lastLight != light)
		{
			_lastLight = light;
			_lastCost = cost;
			if (_costImg.getVisibility () != View.VISIBLE)
				_costImg.setVisibility(View.VISIBLE);
			_costImg.setImageBitmap(Media.getCost(cost, light));
		}
	}

	private final ImageView _cardImg;
	private final ImageView _costImg;
	private final TextView _countTxt;
	
	/**
	 * These sentinels are matched against the first call, so a first setCost(-128, true) equals
	 * both and loads nothing.
	 */
	private int _lastCount = -128;
	private byte _lastCost = -128;
	private boolean _lastLight = true;
}
