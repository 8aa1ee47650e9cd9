/*
 * Flashes a card image and an event icon as an overlay. flash loads either image only if it
 * changed, then runs the cardflash animation on the root layout. The listener makes the layout
 * visible when the animation starts or repeats and sets it GONE when it ends. _animating is set
 * before the animation starts and cleared when it ends, so isVisible reports true even before the
 * first callback.
 */
package valdarel.free;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class CardSplash
{
	public final RelativeLayout Element;

	public CardSplash (
		Context context,
		LayoutInflater inflater)
	{
		Element = (RelativeLayout)inflater.inflate(R.layout.card_splash, null);
		_cardImg = (ImageView)Element.findViewById (R.id.card);
		_eventImg = (ImageView)Element.findViewById (R.id.event);
		_flash = AnimationUtils.loadAnimation(context , R.anim.cardflash);
		_flash.setAnimationListener(new AnimListener ());
	}
	
	private final void setCard (byte card) {
		if (card != _lastCard) {
			_lastCard = card;
			_cardImg.setImageBitmap(Media.getCard(card));
		}
	}
	
	/**
	 * Integer.MIN_VALUE starts the cache, so the first real resource ID always differs and loads a
	 * bitmap.
	 */
	private final void setEventImage (int eventIconResourceID) {
		if (_lastEventImageId != eventIconResourceID) {
			_lastEventImageId = eventIconResourceID;
			_eventImg.setImageBitmap (Media.getBitmap(_lastEventImageId));
		}
	}
	
	public final void flash (byte card, int eventIconResourceID) {
		try
		{
			setCard (card);
			setEventImage (eventIconResourceID);
			// The flag is set before startAnimation because onAnimationStart arrives later, during
			// drawing.
			_animating = true;
			Element.startAnimation(_flash);
		}
		catch (Exception exc)
		{
			exc.printStackTrace();
		}
	}

	private class AnimListener implements Animation.AnimationListener
	{
		public void onAnimationEnd (Animation animation)
		{
			_animating = false;
			// GONE also removes the overlay from layout, not just from view.
			Element.setVisibility(View.GONE);
		}

		public void onAnimationRepeat (Animation animation)
		{
			_animating = true;
			Element.setVisibility(View.VISIBLE);
		}

		public void onAnimationStart (Animation animation)
		{
			_animating = true;
			Element.setVisibility(View.VISIBLE);
		}
	}

	public final boolean isVisible ()
	{
		try
		{
			// This is true while the animation runs or the layout stays shown.
			return (_animating || Element.getVisibility() == View.VISIBLE);
		}
		catch (Exception exc)
		{
			exc.printStackTrace();
		}
		// If an exception is caught, the overlay is reported as not visible.
		return false;
	}

	private final ImageView _cardImg;
	private final ImageView _eventImg;
	private final Animation _flash;

	/**
	 * Starting at -128 means a first flash of card -128 keeps the layout's original image.
	 */
	private byte _lastCard = -128;
	private int _lastEventImageId = Integer.MIN_VALUE;
	private boolean _animating = false;
}
