/*
 * Drives one of four player panels on the game screen: a name, a background and three icon slots
 * with counts. Each public show method has overloads for a local Player, for a network PlayerState
 * and for plain values, and the first two reduce to the third. The private setters remember the
 * last value written and touch the view only when it changes, so calling them every frame is
 * cheap. The three display modes are standard counts, a required response and a game event, and
 * isShowingEvent reports whether a handled event was the last thing shown.
 */
package valdarel.free;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import valdarel.library.Card;
import valdarel.library.DisplayEvent;
import valdarel.library.Player;
import valdarel.library.PlayerState;

public class PlayerElement
{

	public LinearLayout Layout;
	public String DisplayName = null;

	private boolean _showingEvent = false;

	/**
	 * The caches start at Integer.MIN_VALUE so that the first real value always differs and gets
	 * written.
	 */
	private int _lastNameColor = Integer.MIN_VALUE;
	private int _lastBackground = Integer.MIN_VALUE;
	private int _lastACount = Integer.MIN_VALUE;
	private int _lastBCount = Integer.MIN_VALUE;
	private int _lastCCount = Integer.MIN_VALUE;
	private int _lastEventA = Integer.MIN_VALUE;
	private int _lastEventB = Integer.MIN_VALUE;
	private int _lastEventC = Integer.MIN_VALUE;


	private TextView _name;
	private ImageView _eventA;
	private ImageView _eventB;
	private ImageView _eventC;
	private TextView _eventACount;
	private TextView _eventBCount;
	private TextView _eventCCount;

	public PlayerElement(Activity window, int index)
	{

		// Index 0 to 3 picks the panel's views; any other value leaves every view field null.
		switch(index)
		{
			case 0:
				Layout = (LinearLayout)window.findViewById(R.id.player_zero_layout);
				_name = (TextView)window.findViewById(R.id.player_zero_name);
				_eventA = (ImageView)window.findViewById(R.id.player_zero_eventa);
				_eventB = (ImageView)window.findViewById(R.id.player_zero_eventb);
				_eventC = (ImageView)window.findViewById(R.id.player_zero_eventc);
				_eventACount = (TextView)window.findViewById(R.id.player_zero_eventacount);
				_eventBCount = (TextView)window.findViewById(R.id.player_zero_eventbcount);
				_eventCCount = (TextView)window.findViewById(R.id.player_zero_eventccount);
				break;
			case 1:
				Layout = (LinearLayout)window.findViewById(R.id.player_one_layout);
				_name = (TextView)window.findViewById(R.id.player_one_name);
				_eventA = (ImageView)window.findViewById(R.id.player_one_eventa);
				_eventB = (ImageView)window.findViewById(R.id.player_one_eventb);
				_eventC = (ImageView)window.findViewById(R.id.player_one_eventc);
				_eventACount = (TextView)window.findViewById(R.id.player_one_eventacount);
				_eventBCount = (TextView)window.findViewById(R.id.player_one_eventbcount);
				_eventCCount = (TextView)window.findViewById(R.id.player_one_eventccount);
				break;
			case 2:
				Layout = (LinearLayout)window.findViewById(R.id.player_two_layout);
				_name = (TextView)window.findViewById(R.id.player_two_name);
				_eventA = (ImageView)window.findViewById(R.id.player_two_eventa);
				_eventB = (ImageView)window.findViewById(R.id.player_two_eventb);
				_eventC = (ImageView)window.findViewById(R.id.player_two_eventc);
				_eventACount = (TextView)window.findViewById(R.id.player_two_eventacount);
				_eventBCount = (TextView)window.findViewById(R.id.player_two_eventbcount);
				_eventCCount = (TextView)window.findViewById(R.id.player_two_eventccount);
				break;
			case 3:
				Layout = (LinearLayout)window.findViewById(R.id.player_three_layout);
				_name = (TextView)window.findViewById(R.id.player_three_name);
				_eventA = (ImageView)window.findViewById(R.id.player_three_eventa);
				_eventB = (ImageView)window.findViewById(R.id.player_three_eventb);
				_eventC = (ImageView)window.findViewById(R.id.player_three_eventc);
				_eventACount = (TextView)window.findViewById(R.id.player_three_eventacount);
				_eventBCount = (TextView)window.findViewById(R.id.player_three_eventbcount);
				_eventCCount = (TextView)window.findViewById(R.id.player_three_eventccount);
				break;
		}
	}

	public final boolean isShowingEvent()
	{
		return _showingEvent;
	}

	private final void setName(String displayName, int nameColor)
	{
		if(_lastNameColor != nameColor)
		{
			_lastNameColor = nameColor;
			_name.setTextColor(nameColor);
		}

		// Names that differ only in case count as equal and are not rewritten.
		if(DisplayName == null || !DisplayName.equalsIgnoreCase(displayName))
		{
			DisplayName = displayName;
			_name.setText(displayName);
		}
	}

	private final void setBackground(int backgroundResId)
	{
		if(backgroundResId != _lastBackground)
		{
			_lastBackground = backgroundResId;
			// -1 means no background; any other value is a drawable resource id.
			if(backgroundResId == -1)
			{
				Layout.setBackgroundDrawable(null);
			}
			else
			{
				Layout.setBackgroundResource(backgroundResId);
			}
		}
	}

	private final void setACount(int count)
	{
		if(_lastACount != count)
		{
			_lastACount = count;
			// Zero shows as an empty label rather than "0".
			_eventACount.setText(count == 0 ? "" : Integer.toString(count));
		}
	}

	private final void setBCount(int count)
	{
		if(_lastBCount != count)
		{
			_lastBCount = count;
			_eventBCount.setText(count == 0 ? "" : Integer.toString(count));
		}
	}
	private final void setCCount(int count)
	{
		if(_lastCCount != count)
		{
			_lastCCount = count;
			_eventCCount.setText(count == 0 ? "" : Integer.toString(count));
		}
	}

	private final void setEventA(int eventResId)
	{
		// Skips loading the bitmap when the slot already shows this id; because the cache starts
		// at Integer.MIN_VALUE, passing that value to a slot never set does nothing.
		if(_lastEventA != eventResId)
		{
			_lastEventA = eventResId;
			_eventA.setImageBitmap(Media.getBitmap(eventResId));
		}
	}



	private final void setEventB(int eventResId)
	{
		if(_lastEventB != eventResId)
		{
			_lastEventB = eventResId;
			_eventB.setImageBitmap(Media.getBitmap(eventResId));
		}
	}

	private final void setEventC(int eventResId)
	{
		if(_lastEventC != eventResId)
		{
			_lastEventC = eventResId;
			_eventC.setImageBitmap(Media.getBitmap(eventResId));
		}
	}

	private final void update(String name, boolean isActivePlayer, boolean isClient, boolean isClientSameTeam)
	{

		// A green frame marks the active player and a black frame marks the others.
		setBackground(isActivePlayer ? R.drawable.frame_b_semitrans_green : R.drawable.frame_b_semitrans_black);
		// Red by default, green for the client's own panel and white for a teammate; if both hold,
		// the client check wins.
		int nameColor = Color.RED;

		if(isClient)
		{
			nameColor = Color.GREEN;
		}
		else if(isClientSameTeam)
		{
			nameColor = Color.WHITE;
		}

		setName(name, nameColor);

		if(Layout.getVisibility() != View.VISIBLE) { Layout.setVisibility(View.VISIBLE); }
	}

	public final void showStandard(Player player, Player activePlayer, Player client)
	{
		// Team -1 means no team, so such a player never counts as the client's teammate, even when
		// the client's team is also -1.
		showStandard(player.Name, player == activePlayer, player == client, player.Team != -1 && player.Team == client.Team, player.Deck.size(), player.getActiveHandSize(), player.Discard.size());
	}

	public final void showStandard(String name, PlayerState playerState, PlayerState activePlayerState, PlayerState myPlayerState)
	{
		// The active and client checks compare object identity, so the caller must pass the same
		// PlayerState instances that are held in the game.
		showStandard(name, playerState == activePlayerState, playerState == myPlayerState, playerState.Team != -1 && playerState.Team == myPlayerState.Team, playerState.DeckCount, playerState.HandCount, playerState.DiscardCount);
	}

	public final void showStandard(String displayName, boolean isActivePlayer, boolean isClient, boolean isClientSameTeam, int deckCount, int handCount, int discardCount)
	{
		update(displayName, isActivePlayer, isClient, isClientSameTeam);
		setACount(deckCount);
		setBCount(handCount);
		setCCount(discardCount);
		// Standard layout: deck, hand and discard counts beside their icons.
		setEventA(R.drawable.icon_deck);
		setEventB(R.drawable.icon_hand);
		setEventC(R.drawable.icon_trash);
		// Counts are not an event, so isShowingEvent turns false.
		_showingEvent = false;

	}

	public final void showRequiredResponse(Player player, Player activePlayer, Player client)
	{
		showRequiredResponse(player.Name, player == activePlayer, player == client, player.Team != -1 && player.Team == client.Team, player.RequireDiscard, player.RequirePass, player.RequireDestroyCoin, player.RequireDestroyAction);		
	}

	public final void showRequiredResponse(String name, PlayerState playerState, PlayerState activePlayerState, PlayerState myPlayerState)
	{
		showRequiredResponse(name, playerState == activePlayerState, playerState == myPlayerState, playerState.Team != -1 && playerState.Team == myPlayerState.Team, playerState.RequireDiscard, playerState.RequirePass, playerState.RequireDestroyCoin, playerState.RequireDestroyAction);
	}

	public final void showRequiredResponse(String name, boolean isActivePlayer, boolean isClient, boolean isClientSameTeam, int requireDiscard, boolean requirePass, boolean requireDestroyCoin, boolean requireDestroyAction)
	{

		_showingEvent = false;

		update(name, isActivePlayer, isClient, isClientSameTeam);
		setEventA(R.drawable.icon_question);
		setEventB(R.drawable.icon_arrow_right);
		 

		// Only the first matching requirement is shown, in the order discard, pass, destroy coin,
		// destroy action; if none holds, slot C keeps whatever icon it had before.
		if(requireDiscard > 0)
		{
			setEventC(R.drawable.icon_trash);
		}
		else if(requirePass)
		{
			setEventC(R.drawable.icon_player_red);
		}
		else if(requireDestroyCoin)
		{
			setEventC(R.drawable.icon_destroy_coin);
		}
		else if(requireDestroyAction)
		{
			setEventC(R.drawable.icon_destroy_card);
		}

		// All counts are blank in this mode.
		setACount(0);
		setBCount(0);
		setCCount(0);
	}

	public final void showEvent(DisplayEvent gameEvent, Player player, Player activePlayer, Player client)
	{
		// Local games pass the player's total deck size and network games pass DeckCount; only
		// event type 0 shows this number.
		showEvent(gameEvent, player.Name, player == activePlayer, player == client, player.Team != -1 && player.Team == client.Team, player.getTotalDeckSize());		
	}
	
	public final void showEvent(DisplayEvent gameEvent, String name, PlayerState playerState, PlayerState activePlayerState, PlayerState myPlayerState)
	{
		showEvent(gameEvent, name, playerState == activePlayerState, playerState == myPlayerState, playerState.Team != -1 && playerState.Team == myPlayerState.Team, playerState.DeckCount);
	}

	public final void showEvent(DisplayEvent gameEvent, String name, boolean isActivePlayer, boolean isClient, boolean isClientSameTeam, int totalDeckCount)
	{
		// Set first and cleared again in the default branch, so an unhandled event type leaves
		// isShowingEvent false.
		_showingEvent = true;

		update(name, isActivePlayer, isClient, isClientSameTeam);

		// event types without an icon layout leave the standard view in place
		switch(gameEvent.EventType)
		{
			// Type 0 puts shuffle arrows around the deck icon and shows the deck total under the
			// middle slot.
			case 0:
				setEventA(R.drawable.icon_shuffle_left);
				setEventB(R.drawable.icon_deck);
				setEventC(R.drawable.icon_shuffle_right);
				setACount(0);
				setBCount(totalDeckCount);
				setCCount(0);
				break;
			case 1:
				// Only slot B carries the card here; slots A and C receive the same sentinel value
				// that the caches start from.
				setEventA(Integer.MIN_VALUE);
				setEventB(Media.getCardResId(gameEvent.AssociatedCard));
				setEventC(Integer.MIN_VALUE);
				setACount(0);
				setBCount(0);
				setCCount(0);
				break;
			case 2:
				setEventA(R.drawable.icon_sack);
				setEventB(R.drawable.icon_plus);
				setEventC(Media.getCardResId(gameEvent.AssociatedCard));
				setACount(0);
				setBCount(0);
				setCCount(0);
				break;	
				
				
			case 3:	
				// getIconResId gives a small icon for some card codes and the card picture for all
				// others.
				setEventA(getIconResId(gameEvent.AssociatedCard));
				setEventB(R.drawable.icon_arrow_right);
				// Coin cards and other cards get different destroy icons.
				if(Card.isCoinCard(gameEvent.AssociatedCard)) { setEventC(R.drawable.icon_destroy_coin); }
				else { setEventC(R.drawable.icon_destroy_card); }
				setACount(0);
				setBCount(0);
				setCCount(0);
				break;
			case 4:					
				setEventA(Media.getCardResId(gameEvent.AssociatedCard));
				setEventB(R.drawable.icon_arrow_right);
				setEventC(R.drawable.icon_player_red);
				setACount(0);
				setBCount(0);
				setCCount(0);
				break;
			case 9:
				setEventA(getIconResId(gameEvent.AssociatedCard));
				setEventB(R.drawable.icon_arrow_right);
				setEventC(R.drawable.icon_hand);
				setACount(0);
				setBCount(0);
				setCCount(0);
				break;
			case 10:
				setEventA(R.drawable.icon_plus);
				setEventB(Media.getCardResId(gameEvent.AssociatedCard));
				setEventC(Integer.MIN_VALUE);
				setACount(0);
				setBCount(0);
				setCCount(0);
				break;
			case 11:
				setEventA(getIconResId(gameEvent.AssociatedCard));				
				setEventB(R.drawable.icon_arrow_right);
				setEventC(R.drawable.icon_deck);
				setACount(0);
				setBCount(0);
				setCCount(0);
				break;
				
				
			case 13:
				setEventA(R.drawable.icon_wound);
				setEventB(R.drawable.icon_minus);
				// The count is shown as a number image in slot C, not as count text.
				setEventC(Media.getNumberResId(gameEvent.Count));
				
				setACount(0);
				setBCount(0);
				setCCount(0);
				break;
			case 15:
				setEventA(Media.getCardResId(gameEvent.AssociatedCard));
				setEventB(R.drawable.icon_arrow_right);
				setEventC(R.drawable.icon_trash);
				setACount(0);
				setBCount(0);
				setCCount(0);
				break;
			case 16:
				setEventA(R.drawable.icon_arrow_right);
				setEventB(R.drawable.icon_arrow_right);
				setEventC(R.drawable.icon_arrow_right);
				setACount(0);
				setBCount(0);
				setCCount(0);
				break;
			// For unlisted types, update has already refreshed the name and background, but all
			// icon slots and counts stay as they were.
			default:
				_showingEvent = false;
				break;
		}
	}
	
	/**
	 * Five card codes map to their own icons; any other code falls back to Media.getCardResId, the
	 * same picture used for card events.
	 */
	private final int getIconResId(byte card)
	{
		switch(card)
		{
			case 2:
				return R.drawable.icon_wound;
			case 6:
				return R.drawable.icon_copper;
			case 7:
				return R.drawable.icon_silver;
			case 8:
				return R.drawable.icon_gold;
			case 1:
				return R.drawable.icon_destroy_card;
			default:
				return Media.getCardResId(card);				
		}
	}




}
