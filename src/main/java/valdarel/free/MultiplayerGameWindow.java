/*
 * Runs the client screen of a multiplayer card game, binding a market (pool) gallery, a hand
 * gallery, counter images, action buttons, per-seat player views and a scrolling log to the shared
 * CurrentGame state. The play, buy and end-turn handlers change local counters at once, set
 * WaitingOnServerResponse and send a request through Network. onUpdate is the per-tick loop: it
 * pauses while the expanded log or card splash is visible, then replays queued DisplayEvent trees
 * one event at a time with a delay after each, and runs the next state command only when nothing
 * is queued. The set* helpers cache the last value shown, so views are touched only when a value
 * changes.
 */
package valdarel.free;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import valdarel.library.Card;
import valdarel.library.DisplayEvent;
import valdarel.library.PlayerState;
import valdarel.library.RequestChat;
import valdarel.library.RequestEndTurn;
import valdarel.library.RequestGameAction;
import valdarel.library.RequestGameBuy;
import valdarel.library.RequestNetworkPlayer;

import java.util.ArrayList;

public class MultiplayerGameWindow extends MultiplayerActivity
{	
	private ImageView _background;
	private ImageView _logBackground;
	private PoolAdapter _poolAdapter;
	private HandAdapter _handAdapter;
	private CardSplash _cardSplash;
	private RelativeLayout _statsBar;
	private Gallery _poolGallery;
	private Gallery _handGallery;
	private RelativeLayout _poolFrame;
	private RelativeLayout _handFrame;
	private TextView _handInfo;
	private TextView _poolInfo;
	private TextView _handLabelA;
	private TextView _handLabelB;
	private TextView _handLabelC;
	private TextView _poolLabelA;
	private TextView _poolLabelB;
	private TextView _poolLabelC;
	private TextView _poolCardVictoryValue;
	private TextView _handCardVictoryValue;
	private ImageView _actionCount;
	private ImageView _copperCount;
	private ImageView _buyCount;
	private Button _buyButton;
	private Button _playButton;
	private Button _endTurnButton;
	private TextView _log;
	private TextView _logExpanded;
	
	/**
	 * One view per seat, fixed at four; showEvent and updatePlayerElements index it by player ID,
	 * so a game with more than four players would fall outside it.
	 */
	private final PlayerElement[] _playerElements = new PlayerElement[4];
	
	/**
	 * Cache sentinels: MIN_VALUE, -1 for deck sizes and null for text never match a real value, so
	 * the first call to each setter writes its view.
	 */
	private int _lastActionCount = Integer.MIN_VALUE;
	private int _lastBuyCount = Integer.MIN_VALUE;
	private int _lastCopperCount = Integer.MIN_VALUE;
	private byte _lastHandCard = Byte.MIN_VALUE;
	private byte _lastPoolCard = Byte.MIN_VALUE;
	private int _lastHandDeckSize = -1;
	private int _lastPoolDeckSize = -1;
	private int _lastStatsBarBackground = Integer.MIN_VALUE;
	private int _lastPoolBackground = Integer.MIN_VALUE;
	private int _lastHandBackground = Integer.MIN_VALUE;
	private String _lastHandInfo = null;
	private String _lastPoolInfo = null;
	/**
	 * Starts as "Play" rather than null, so a first setPlayButton("Play", ...) changes only the
	 * enabled state and leaves the layout's own text and error untouched; onEndTurn also passes it
	 * back to keep the current label.
	 */
	private String _lastPlayButton = "Play";
	
	/**
	 * True while a forced response is being prompted; refreshHand plays the alert sound only on
	 * the false-to-true change, not on every tick.
	 */
	boolean _promptResponse = false;
	
	/**
	 * Each log message adds two spans, a break and the message, and the list is capped at 100
	 * spans, so about 50 messages are kept.
	 */
	private final ArrayList<Spanned> _lines = new ArrayList<Spanned>();
	
	/**
	 * Root of the event tree being replayed; null means no tree is in progress, so onUpdate takes
	 * the next one from CurrentGame.Events.
	 */
	private DisplayEvent _currentEvent = null;
	
	/**
	 * Milliseconds left before the next event may be shown; set by showEvent, scaled by
	 * GameSettings.Speed and counted down in onUpdate.
	 */
	private int _eventTime = 0;
	
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);		
			setContentView(R.layout.game);
			
			_poolGallery = (Gallery)findViewById(R.id.pool_gallery);
			_handGallery = (Gallery)findViewById(R.id.hand_gallery);
			_poolFrame = (RelativeLayout)findViewById(R.id.poolframe);
			_handFrame = (RelativeLayout)findViewById(R.id.handframe);
			_statsBar = (RelativeLayout)findViewById(R.id.statsbar);
			_handInfo = (TextView)findViewById(R.id.hand_info);
			_poolInfo = (TextView)findViewById(R.id.pool_info);
			_handLabelA = (TextView)findViewById(R.id.hand_labela);
			_handLabelB = (TextView)findViewById(R.id.hand_labelb);
			_handLabelC = (TextView)findViewById(R.id.hand_labelc);
			_poolLabelA = (TextView)findViewById(R.id.pool_labela);
			_poolLabelB = (TextView)findViewById(R.id.pool_labelb);
			_poolLabelC = (TextView)findViewById(R.id.pool_labelc);
			_poolCardVictoryValue = (TextView)findViewById(R.id.pool_card_victory);
			_handCardVictoryValue = (TextView)findViewById(R.id.hand_card_victory);
			_actionCount = (ImageView)findViewById(R.id.actioncount);
			_copperCount = (ImageView)findViewById(R.id.coppercount);
			_buyCount = (ImageView)findViewById(R.id.buycount);
			_background = (ImageView)findViewById(R.id.background);
			_endTurnButton = (Button)findViewById(R.id.endturnbutton);
			_playButton = (Button)findViewById(R.id.playbutton);
			_buyButton = (Button)findViewById(R.id.buybutton);
			_log = (TextView)findViewById(R.id.log);
			_logExpanded = (TextView)findViewById(R.id.logexpanded);
			_logBackground = (ImageView)findViewById(R.id.logbackground);
			
			// The same random bitmap sits behind the board and behind the expanded log.
			final Bitmap background = Media.getRandomBackground();			
			_background.setImageBitmap(background);
			_logBackground.setImageBitmap(background);
			
			// Built from CurrentGame.Pool, so CurrentGame must already hold a game when this
			// activity is created.
			_poolAdapter = new PoolAdapter(Inflater, CurrentGame.Pool);
			_handAdapter = new HandAdapter(_handGallery, Inflater);
			
			_poolGallery.setAdapter(_poolAdapter);			
			_poolGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
				public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
				{
					// A selection change refreshes only the market's labels and buy button; the
					// guard covers the listener firing before the game state is initialized.
					if (CurrentGame != null && CurrentGame.isInitialized()) refreshPool(CurrentGame.getClientPlayerState());
					Sound.tic();
				}

				public void onNothingSelected(AdapterView<?> parent)
				{
					if (CurrentGame != null && CurrentGame.isInitialized()) refreshPool(CurrentGame.getClientPlayerState());
				}
			});
			
			_handGallery.setAdapter(_handAdapter);
			_handGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
				public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
				{
					if (CurrentGame != null && CurrentGame.isInitialized()) refreshHand(CurrentGame.getClientPlayerState());
					Sound.tic();
				}

				public void onNothingSelected(AdapterView<?> parent)
				{
					if (CurrentGame != null && CurrentGame.isInitialized()) refreshHand(CurrentGame.getClientPlayerState());
				}
			});
			
			// Shared by both galleries: a long press selects the card and shows it in the card
			// splash, passing Integer.MIN_VALUE as the second argument where showEvent passes an
			// icon drawable.
			final AdapterView.OnItemLongClickListener cardLongClick = new AdapterView.OnItemLongClickListener()
			{
				public boolean onItemLongClick(AdapterView<?> adapter, View v, int position, long id)
				{
					try
					{
						// Both adapters must return CardElement items; a failed cast is caught and
						// printed, and the press is still consumed.
						CardElement element = (CardElement)adapter.getItemAtPosition(position);
						
						adapter.setSelection(position);
						
						_cardSplash.flash(element.CardID, Integer.MIN_VALUE);
						
						Sound.card();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					// Returning true consumes the long press, so no ordinary item click follows
					// it.
					return true;
				}
			};
			_poolGallery.setOnItemLongClickListener(cardLongClick);
			_handGallery.setOnItemLongClickListener(cardLongClick);
			
			findViewById(R.id.chatbutton).setVisibility(View.VISIBLE);
			
			final RelativeLayout layout = (RelativeLayout)findViewById(R.id.layout);
			_cardSplash = new CardSplash(this, Inflater);
			layout.addView(_cardSplash.Element);
			// Flashes card ID 0 once on opening; onUpdate does nothing while the splash reports
			// itself visible.
			_cardSplash.flash((byte)0, Integer.MIN_VALUE);
			
			// Clicking a seat asks the server for that player's details; nothing is sent while the
			// seat's DisplayName is null.
			for (int i=0; i<_playerElements.length; i++)
			{
				final PlayerElement element = new PlayerElement(this, i);
				_playerElements[i] = element;
				
				element.Layout.setOnClickListener(new View.OnClickListener()
				{					
					public void onClick(View v)
					{
						try
						{
							if (element.DisplayName != null)
							{
								Network.send(new RequestNetworkPlayer(element.DisplayName));
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				});
			}
			
			// Pressing the log shows a copy of it with its backdrop, and releasing hides them;
			// returning true keeps the touch on the log so it also gets the release.
			_log.setOnTouchListener(new View.OnTouchListener()
			{				
				public boolean onTouch(View v, MotionEvent event)
				{
					switch (event.getAction())
					{
						case MotionEvent.ACTION_DOWN :
							_logExpanded.setVisibility(View.VISIBLE);
							_logExpanded.setText(_log.getText());
							_logBackground.setVisibility(View.VISIBLE);
							break;
						
						case MotionEvent.ACTION_UP :
							_logExpanded.setVisibility(View.GONE);
							_logBackground.setVisibility(View.GONE);
							break;
					}
					return true;
				}
			});
			
			// Startup lines; the market size comes from the pool length.
			appendToLog(HtmlBuilder.getWhiteBold("You join the Multiplayer battle!"));
			appendToLog(Integer.toString(CurrentGame.Pool.length) + " cards for sale in the " + HtmlBuilder.getWhiteBold("Card Market") + "!");
			appendToLog(HtmlBuilder.getGreen("Game ends once 3 " + HtmlBuilder.getWhiteBold("Card Market") + " stacks are gone!"));
			appendToLog("Touch a player's name at the top of the screen for details!");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public final void onResume()
	{
		super.onResume();
		// Music is stopped each time the screen comes back to the foreground.
		Sound.stopMusic();
	}
	
	@Override
	public final void onBackPressed()
	{
		// Back first closes the expanded log; only a press while it is hidden leaves the screen.
		if (_logExpanded.getVisibility() == View.VISIBLE)
		{
			_logExpanded.setVisibility(View.GONE);
			_logBackground.setVisibility(View.GONE);
		}
		else super.onBackPressed();
	}
	
	public final void onChatClick(View v)
	{
		try
		{
			// Single-line field with suggestions turned off, placed centered in a wrapper layout
			// that is used as the dialog's view.
			final EditText entry = new EditText(this);
			entry.setSingleLine();
			entry.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			 
			final LinearLayout layout = new LinearLayout(this);
			layout.addView(entry, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			layout.setGravity(Gravity.CENTER);
		
			new AlertDialog.Builder(this)
				.setTitle("Enter Message")
				.setPositiveButton("Send", new DialogInterface.OnClickListener()
				{				
					public void onClick(DialogInterface dialog, int id)
					{
						try
						{
							// The text is trimmed first and filtered afterwards, so removed
							// characters can leave spaces at the ends: "~ hi" becomes " hi".
							// Inside the class, ")-+" is a range from ')' to '+', which also keeps
							// '*'.
							String chat = entry.getText().toString().trim().replaceAll("[^a-zA-Z0-9,.?!$%&*()-+=/'<>:;{}@ ]", "");
							
							// The limit counts characters kept after filtering; a message that
							// filters down to nothing is dropped without sending or sound.
							if (chat.length() > 120) chat = chat.substring(0, 120);
							else if (chat.length() <= 0) return;
							
							Network.send(new RequestChat(chat));
							Sound.click();
						}
						catch (Exception e)
						{
							e.printStackTrace();
							makeToast("Error: " + e.getMessage());
						}
					}
				})
				.setView(layout)
				.show();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}	
	}
	
	/**
	 * Applies the effect of using the selected hand card locally before the server confirms,
	 * checking forced responses in the same order refreshHand uses for its prompt. Discard and
	 * pass write 0 into the slot, destroys write 1, and a normal play moves one card from hand to
	 * play and spends an action. In discard and pass modes refreshHand keeps Play disabled on
	 * cards 0 and 1, so the slot just used cannot be picked again.
	 */
	public final void onPlay(View v)
	{
		try
		{
			// Set before any local change, so the refreshes below run with the request already
			// counted as pending.
			CurrentGame.WaitingOnServerResponse = true;
						
			final int slot = _handGallery.getSelectedItemPosition();
			final PlayerState client = CurrentGame.getClientPlayerState();
			
			if (client.RequireDiscard > 0)
			{
				client.RequireDiscard--;
				CurrentGame.MyHand.set(slot, (byte)0);
			}
			else if (client.RequirePass)
			{
				client.RequirePass = false;
				CurrentGame.MyHand.set(slot, (byte)0);
			}
			else if (client.RequireDestroyCoin)
			{
				client.RequireDestroyCoin = false;
				CurrentGame.MyHand.set(slot, (byte)1);
			}
			else if (client.RequireDestroyAction)
			{
				client.RequireDestroyAction = false;
				CurrentGame.MyHand.set(slot, (byte)1);
			}
			else
			{
				client.HandCount--;
				client.PlayCount++;
				CurrentGame.ActivePlayerActions--;
				CurrentGame.MyHand.set(slot, (byte)0);
			}
			
			// The server receives only the slot index; which response it stands for is decided
			// from the server's own state.
			Network.send(RequestGameAction.make(slot));
			
			refreshHand(client);
			refreshPool(client);
			
			Sound.click();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Local buy of the selected market stack: one more card in play, the card's cost taken from
	 * coppers, one buy used and the stack reduced by one, then the slot is sent. Example: 5
	 * coppers, cost 3 and 1 buy leave 2 coppers and 0 buys, so refreshPool then disables Buy.
	 */
	public final void onBuy(View v)
	{
		try
		{
			CurrentGame.WaitingOnServerResponse = true;

			final int slot = _poolGallery.getSelectedItemPosition();
			// An out-of-range slot falls back to card 0 for the cost lookup.
			final byte card = (slot >= 0 && slot < CurrentGame.Pool.length) ? CurrentGame.Pool[slot] : 0;
			final PlayerState client = CurrentGame.getClientPlayerState();
						
			client.PlayCount++;
			CurrentGame.MyCoppers -= Card.getCost(card);
			CurrentGame.ActivePlayerBuys--;			
			CurrentGame.PoolCount[slot]--;
			
			Network.send(RequestGameBuy.make(slot));
			
			refreshHand(client);
			refreshPool(client);
			
			Sound.click();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends the end-turn request, then predicts the next state: counters reset, the turn passes to
	 * the next player ID, wrapping to 0, and play and hand go to the discard pile before a new
	 * five-card hand is drawn.
	 */
	public final void onEndTurn(View v)
	{
		try
		{
			CurrentGame.WaitingOnServerResponse = true;
			final PlayerState client = CurrentGame.getClientPlayerState();

			Network.send(RequestEndTurn.make());
		
			CurrentGame.ActivePlayerActions = 0;
			CurrentGame.ActivePlayerBuys = 0;
			CurrentGame.ActivePlayerID++;
			if (CurrentGame.ActivePlayerID >= CurrentGame.Players.length) CurrentGame.ActivePlayerID = 0;
			
			CurrentGame.MyCoppers = 0;
			// Example: play 2 and hand 1 with discard 4 give discard 7.
			client.DiscardCount += client.PlayCount + client.HandCount;
			client.PlayCount = 0;
			client.HandCount = 5;
			
			// With fewer than five in the deck, the discard is folded in before drawing: deck 3
			// and discard 7 give deck 3 + 7 - 5 = 5 and discard 0. Otherwise deck 8 simply becomes
			// 3.
			if (client.DeckCount < 5)
			{
				client.DeckCount += (client.DiscardCount - 5);
				client.DiscardCount = 0;
			}
			else client.DeckCount -= 5;
			
			// Placeholder hand until the server sends the drawn cards.
			CurrentGame.MyHand.clear();
			for (int i=0; i<5; i++)
				CurrentGame.MyHand.add((byte)0);
			
			// The hand animation runs on the five placeholder entries; onUpdate holds event replay
			// while _handAdapter.refresh returns true.
			_handAdapter.doDrawHandAnimation();
			
			refreshHand(client);
			refreshPool(client);
			
			_endTurnButton.setEnabled(false);
			setBuyButton(false);
			// Passing the current label changes only the enabled state and leaves the text and
			// error marker as they are.
			setPlayButton(_lastPlayButton, false);
			
			Sound.click();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * This setter and the two below redraw the number image only when the value differs from the
	 * cached one.
	 */
	private final void setActionCount(int count)
	{
		if (_lastActionCount != count)
		{
			_lastActionCount = count;
			_actionCount.setImageBitmap(Media.getNumber(count));
		}
	}
	
	private final void setBuyCount(int count)
	{
		if (_lastBuyCount != count)
		{
			_lastBuyCount = count;
			_buyCount.setImageBitmap(Media.getNumber(count));
		}
	}
	
	private final void setCopperCount(int count)
	{
		if (_lastCopperCount != count)
		{
			_lastCopperCount = count;
			_copperCount.setImageBitmap(Media.getNumber(count));
		}
	}
	
	/**
	 * The labels depend on both the selected card and the player's total deck size, so a change in
	 * either one redraws them.
	 */
	private final void setHandLabels(PlayerState player, byte card)
	{
		final int deckSize = player.getTotalDeckSize();
		if (_lastHandCard != card || _lastHandDeckSize != deckSize)
		{
			_lastHandCard = card;
			_lastHandDeckSize = deckSize;
			HtmlBuilder.setCardLabels(card, deckSize, _handCardVictoryValue, _handLabelA, _handLabelB, _handLabelC);
		}
	}
	
	/**
	 * Same caching as the hand labels, kept separately so each panel tracks its own selection.
	 */
	private final void setPoolLabels(PlayerState player, byte card)
	{
		final int deckSize = player.getTotalDeckSize();
		if (_lastPoolCard != card || _lastPoolDeckSize != deckSize)
		{
			_lastPoolCard = card;
			_lastPoolDeckSize = deckSize;
			HtmlBuilder.setCardLabels(card, deckSize, _poolCardVictoryValue, _poolLabelA, _poolLabelB, _poolLabelC);
		}
	}
	
	/**
	 * This and the two frame setters below change the background resource only when it differs
	 * from the last one set.
	 */
	private final void setStatsBarBackground(int background)
	{
		if (_lastStatsBarBackground != background)
		{
			_lastStatsBarBackground = background;
			_statsBar.setBackgroundResource(background);
		}		
	}
	
	private final void setPoolBackground(int background)
	{
		if (_lastPoolBackground != background)
		{
			_lastPoolBackground = background;
			_poolFrame.setBackgroundResource(background);
		}		
	}
	
	private final void setHandBackground(int background)
	{
		if (_lastHandBackground != background)
		{
			_lastHandBackground = background;
			_handFrame.setBackgroundResource(background);
		}		
	}
	
	/**
	 * The comparison ignores case, so a title that differs only in case is not rewritten.
	 */
	private final void setHandInfo(String title)
	{
		if (_lastHandInfo == null || !_lastHandInfo.equalsIgnoreCase(title))
		{
			_lastHandInfo = title;
			_handInfo.setText(title);
		}
	}
	
	private final void setPoolInfo(String title)
	{
		if (_lastPoolInfo == null || !_lastPoolInfo.equalsIgnoreCase(title))
		{
			_lastPoolInfo = title;
			_poolInfo.setText(title);
		}		
	}
	
	/**
	 * Enabled state and label are cached separately. Any label other than "Play" is also set as
	 * the button's error marker to flag a forced response, and "Play" clears it. The error test is
	 * case-sensitive while the cache test is not.
	 */
	private final void setPlayButton(String text, boolean enabled)
	{
		if (_playButton.isEnabled() != enabled)
		{
			_playButton.setEnabled(enabled);
		}
		if (_lastPlayButton == null || !_lastPlayButton.equalsIgnoreCase(text))
		{
			_lastPlayButton = text;			
			if (!text.equals("Play"))
			     _playButton.setError(text);
			else _playButton.setError(null);
			_playButton.setText(text);
		}
	}
	
	private final void setBuyButton(boolean enabled)
	{
		if (_buyButton.isEnabled() != enabled)
		{
			_buyButton.setEnabled(enabled);
		}
	}
	
	/**
	 * Redraws the market from CurrentGame. If the game is waiting on a response or it is not the
	 * client's turn, the info is blanked, the frame is black and Buy is off. Otherwise the info
	 * shows coppers and buys, the frame is blue while buys remain, and Buy needs a non-empty
	 * stack, a buy, enough coppers and no pending response.
	 */
	private final void refreshPool(PlayerState client)
	{
		try
		{
			_poolAdapter.refresh(CurrentGame.Pool, CurrentGame.PoolCount, CurrentGame.MyCoppers);
			
			final int slot = _poolGallery.getSelectedItemPosition();
			// With no selection the card falls back to 0 for labels and cost.
			final byte card = (slot >= 0 && slot < CurrentGame.Pool.length) ? CurrentGame.Pool[slot] : 0;
			
			setPoolLabels(client, card);
			
			if (CurrentGame.waitingOnResponse() || !CurrentGame.isClientActive())
			{
				setPoolInfo("");
				setPoolBackground(R.drawable.frame_b_semitrans_black);
				setBuyButton(false);
			}
			else
			{
				{
					final StringBuilder text = new StringBuilder(50);
					
					// Example: 1 copper and 2 buys give "1 Copper, 2 Buys Remaining".
					text.append(Byte.toString(CurrentGame.MyCoppers));
					text.append(CurrentGame.MyCoppers == 1 ? " Copper, " : " Coppers, ");
					text.append(Byte.toString(CurrentGame.ActivePlayerBuys));
					text.append(CurrentGame.ActivePlayerBuys == 1 ? " Buy Remaining" : " Buys Remaining");
					
					setPoolInfo(text.toString());
				}
				
				setPoolBackground(CurrentGame.ActivePlayerBuys > 0 ? R.drawable.frame_b_semitrans_blue : R.drawable.frame_b_semitrans_black);
				
				final int stackSize = CurrentGame.PoolCount[slot];
				
				setBuyButton(stackSize > 0 && CurrentGame.ActivePlayerBuys > 0 && CurrentGame.MyCoppers >= Card.getCost(card) && !CurrentGame.waitingOnResponse());
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Redraws the hand panel in one of three modes: a forced response for the client, with a red
	 * frame and a prompt; waiting or not the client's turn, with a black frame and Play off; or
	 * the client's own turn, with text based on the actions left. End Turn follows
	 * canClientEndTurn in every mode.
	 */
	private final void refreshHand(PlayerState client)
	{
		try
		{
			final int slot = _handGallery.getSelectedItemPosition();
			final byte card = (slot >= 0 && slot < CurrentGame.MyHand.size()) ? CurrentGame.MyHand.get(slot) : 0;

			setHandLabels(client, card);
			
			final StringBuilder text = new StringBuilder(50);
			
			// Checked first, so a forced response overrides the turn state; its priority matches
			// the branches in onPlay.
			if (client.waitingOnResponse())
			{
				if (!_promptResponse)
				{
					Sound.ninja();
					
				}
				_promptResponse = true;
				
				if (client.RequireDiscard > 0)
				{
					text.append("Discard ");
					text.append(Byte.toString(client.RequireDiscard));
					text.append(client.RequireDiscard == 1 ? " Card" : " Cards");
					// Cards 0 and 1 cannot be discarded or passed; onPlay writes these values into
					// slots it has already handled.
					setPlayButton("Discard", card != 0 && card != 1);
				}
				else if (client.RequirePass)
				{
					text.append("Pass any card left");
					setPlayButton("Pass Left", card != 0 && card != 1);
				}
				else if (client.RequireDestroyCoin)
				{
					text.append("Destroy any Coin card");
					setPlayButton("Destroy", Card.isCoinCard(card));
				}
				else if (client.RequireDestroyAction)
				{
					text.append("Destroy any Action card");
					setPlayButton("Destroy", Card.isActionCard(card));
				}
				
				// If none of the four flags matches, the frame is still red but the text stays
				// empty and the button is not changed.
				setHandBackground(R.drawable.frame_b_semitrans_red);
			}
			else if (CurrentGame.waitingOnResponse() || !CurrentGame.isClientActive())
			{
				_promptResponse = false;
				setHandBackground(R.drawable.frame_b_semitrans_black);
				setPlayButton("Play", false);
			}
			else
			{				
				_promptResponse = false;
				
				// Example: 2 actions and an action card in hand give "2 Actions Remaining" on
				// blue; 1 action with no action card gives "No Action Cards" on black.
				if (CurrentGame.ActivePlayerActions > 0 && CurrentGame.clientHasActionCardInHand())
				{
					text.append(Byte.toString(CurrentGame.ActivePlayerActions));
					text.append(CurrentGame.ActivePlayerActions == 1 ? " Action Remaining" : " Actions Remaining");
					setHandBackground(R.drawable.frame_b_semitrans_blue);
				}
				else if (CurrentGame.ActivePlayerActions <= 0)
				{
					text.append("0 Actions Remaining");					
					setHandBackground(R.drawable.frame_b_semitrans_black);
				}
				else
				{
					text.append("No Action Cards");
					setHandBackground(R.drawable.frame_b_semitrans_black);
				}
				
				// Play needs an action left and an action card selected, in whichever of the two
				// states above.
				setPlayButton("Play", CurrentGame.ActivePlayerActions > 0 && Card.isActionCard(card));
			}
			
			setHandInfo(text.toString());
			
			if (CurrentGame.canClientEndTurn())
			{
				// The button is touched only when its state must change.
				if (!_endTurnButton.isEnabled())_endTurnButton.setEnabled(true);
			}
			else
			{
				if (_endTurnButton.isEnabled()) _endTurnButton.setEnabled(false);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The whole log is rebuilt from the span list on every message, so it stays in order after old
	 * lines are dropped.
	 */
	private final void appendToLog(String string)
	{
		try
		{
			_lines.add(HtmlBuilder.BreakHtml);
			// Each message is parsed as HTML, which is how the color and bold markup from
			// HtmlBuilder takes effect.
			_lines.add(Html.fromHtml(string));
			
			// Messages arrive in pairs, so at 102 spans two are removed, dropping the oldest break
			// and message together.
			while (_lines.size() > 100)
			{
				_lines.remove(0);
			}
			
			final SpannableStringBuilder text = new SpannableStringBuilder();
			for (int i=0; i<_lines.size(); i++)
			{
				text.append(_lines.get(i));
			}
		
			_log.setText(text);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void doRequestChat(RequestChat command)
	{
		// Incoming chat lines go into the same log as game events.
		appendToLog(command.Message);
		Sound.chat();
	}
	
	/**
	 * Shows one event: passes it to the seat's player view, logs a line chosen by EventType, plays
	 * a sound and sets the delay before the next event, then scales that delay by
	 * GameSettings.Speed. Example: a destroy event (type 3) sets 1000 ms, so a Speed of 2 gives
	 * 2000 ms.
	 */
	private final void showEvent(DisplayEvent event)
	{
		final String playerName = CurrentGame.PlayerNames[event.PlayerID];
		final PlayerState player = CurrentGame.getPlayerState(event.PlayerID);
		final PlayerState active = CurrentGame.getActivePlayerState();
		final PlayerState client = CurrentGame.getClientPlayerState();
		
		final boolean isClient = (event.PlayerID == CurrentGame.ClientPlayerID);
		
		_playerElements[event.PlayerID].showEvent(event, playerName, player, active, client);
		
		switch (event.EventType)
		{					
		case 0:
			appendToLog(HtmlBuilder.getShuffles(playerName, isClient));
			Sound.shuffle();
			_eventTime = 700;
			break;
			
		case 1:
			appendToLog(HtmlBuilder.getPlaysCard(playerName, event.AssociatedCard, isClient));
			if (!isClient && GameSettings.PopupCards) _cardSplash.flash(event.AssociatedCard, R.drawable.icon_action);
			// The client's own plays wait only 1 ms and show no popup; other players' plays wait
			// 500 ms and pop up the card when enabled.
			_eventTime = isClient ? 1 : 500;
			Sound.hornInfo();
			break;
			
		case 2:
			appendToLog(HtmlBuilder.getBuysCard(playerName, event.AssociatedCard, isClient));
			if (!isClient && GameSettings.PopupCards) _cardSplash.flash(event.AssociatedCard, R.drawable.icon_buy);
			_eventTime = isClient ? 1 : 500;
			Sound.coin();
			break;
			
		case 3:
			appendToLog(HtmlBuilder.getDestroysCard(playerName, event.AssociatedCard, isClient));
			Sound.destroy();
			_eventTime = 1000;
			break;
			
		case 4:
			appendToLog(HtmlBuilder.getPasses(playerName, event.AssociatedCard, isClient));
			Sound.card();
			_eventTime = 1000;
			break;
			
		case 5:
			appendToLog(HtmlBuilder.getActions(playerName, event.Count, isClient));
			_eventTime = 1;
			break;
			
		case 6:
			appendToLog(HtmlBuilder.getBuys(playerName, event.Count, isClient));
			_eventTime = 1;
			break;
			
		case 7:
			appendToLog(HtmlBuilder.getCopper(playerName, event.Count, isClient));
			_eventTime = 1;
			break;
			
		case 8:
			appendToLog(HtmlBuilder.getDraws(playerName, event.Count, isClient));
			_eventTime = 1;
			break;
			
		case 9:
			appendToLog(HtmlBuilder.getGainToHand(playerName, event.AssociatedCard, isClient));
			_eventTime = 1000;
			// Card ID 2 also plays the wound sound, as type 13 does.
			if (event.AssociatedCard == 2) Sound.wound();
			break;
			
		case 10:
			appendToLog(HtmlBuilder.getGainCard(playerName, event.AssociatedCard, isClient));
			_eventTime = 1000;
			break;
			
		case 11:
			appendToLog(HtmlBuilder.getGainToDeck(playerName, event.AssociatedCard, isClient));
			_eventTime = 700;
			if (event.AssociatedCard == 2) Sound.wound();
			break;
			
		case 12:
			appendToLog(HtmlBuilder.getCures(playerName, event.Count, isClient));
			Sound.hornGood();
			_eventTime = 600;
			break;
			
		case 13:
			appendToLog(HtmlBuilder.getWounds(playerName, event.Count, isClient));
			Sound.wound();
			_eventTime = 600;
			break;
			
		case 14:
			// The count comes from CurrentGame, not from the event.
			appendToLog(HtmlBuilder.getDepleted(event.AssociatedCard, CurrentGame.getDepletedCount()));
			Sound.hornWarning();
			_eventTime = 700;
			break;
			
		case 15:
			appendToLog(HtmlBuilder.getDiscardsCard(playerName, event.AssociatedCard, isClient));
			Sound.trash();
			_eventTime = 700;
			break;
			
		case 16:
			appendToLog(HtmlBuilder.getEndOfTurn(playerName, isClient));
			_eventTime = 1000;
			break;
			
		case 17:
			appendToLog(HtmlBuilder.getExplainer(playerName, event.AssociatedCard, isClient));
			_eventTime = 1;
			break;
			
		case 18:
			appendToLog(HtmlBuilder.getDisconnect(playerName));
			_eventTime = 1;
			Sound.disconnect();
			break;
			
		case 19:
			appendToLog(HtmlBuilder.getReconnect(playerName));
			_eventTime = 1;
			Sound.chat();
			break;
			
		case 20:
			appendToLog(HtmlBuilder.getAchievementEarned(playerName, event.AssociatedCard, isClient));
			_eventTime = 1;
			if (!isClient) Sound.achievement();
			break;
			
		case 21:
			// This type and any unlisted type leave _eventTime as it was, which onUpdate only
			// reaches at zero or below, so the next event can follow at once.
			appendToLog(HtmlBuilder.getVioletBold("AI takes over for " + playerName + "."));
			Sound.disconnect();
			break;
		}
		
		_eventTime *= GameSettings.Speed;
	}
	
	// Depth-first: returns the first leaf event, removing it from its parent.
	private final DisplayEvent getNextEvent(DisplayEvent parent)
	{
		// A parent whose children have all been removed becomes a leaf and is returned on a later
		// call, so it shows after its children. Example: root with [A[a1], B] yields a1, then A,
		// then B. The root itself is never returned.
		if (parent.SubEvents.isEmpty()) return null;
		
		final DisplayEvent head = parent.SubEvents.get(0);
		
		if (head.SubEvents.isEmpty())
		     return parent.SubEvents.remove(0);
		else return getNextEvent(head);
	}
	
	@Override
	public void onUpdate(int elapsedMilis)
	{
		super.onUpdate(elapsedMilis);
		
		// While the expanded log or the splash is visible, nothing advances, including the event
		// countdown.
		if (CurrentGame == null || _logExpanded.getVisibility() == View.VISIBLE || _cardSplash.isVisible()) return;
		
		if (CurrentGame.End != null)
		{
			startActivity(MultiplayerGameResultWindow.class, true);
		}
		else if (!CurrentGame.isInitialized())
		{
			// Until the game is initialized, one state command runs per tick with no event replay
			// or panel refresh.
			CurrentGame.doNextStateCommand();
		}
		else if (!_handAdapter.refresh(elapsedMilis, CurrentGame.MyHand))
		{
			if (_eventTime > 0)
			{
				// Player views that are showing an event keep it during the countdown.
				_eventTime -= elapsedMilis;
				updatePlayerElements(false);
			}
			else if (_currentEvent != null)
			{
				final DisplayEvent nextEvent = getNextEvent(_currentEvent);
				if (nextEvent != null)
				{
					showEvent(nextEvent);
					updatePlayerElements(false);
				}
				else
				{
					// Tree finished: every seat returns to its standard or response view,
					// including those still showing an event.
					_currentEvent = null;
					updatePlayerElements(true);
				}
			}
			else if (!CurrentGame.Events.isEmpty())
			{
				// A new root is shown itself first; its leaves follow through getNextEvent on
				// later ticks.
				_currentEvent = CurrentGame.Events.remove(0);			
				showEvent(_currentEvent);
				
				updatePlayerElements(false);
			}
			else
			{
				// State commands run only once no delay is pending and the event queue is empty.
				CurrentGame.doNextStateCommand();
				updatePlayerElements(true);
			}
			
			final PlayerState client = CurrentGame.getClientPlayerState();
			
			setActionCount(CurrentGame.ActivePlayerActions);
			// The counters show the active player's values, whoever that is; the blue bar marks
			// the client's turn.
			setCopperCount(CurrentGame.ActivePlayerCoppers);
			setBuyCount(CurrentGame.ActivePlayerBuys);
			setStatsBarBackground(CurrentGame.isClientActive() ? R.drawable.frame_b_semitrans_blue : R.drawable.frame_b_semitrans_black);
			refreshPool(client);
			refreshHand(client);
		}
	}
	
	/**
	 * Refreshes each seat in CurrentGame.Players. Unless told to ignore them, seats showing an
	 * event are skipped so the event stays visible. A player awaiting a response gets the response
	 * view, the others the standard view.
	 */
	private final void updatePlayerElements(boolean ignoreDisplayedEvents)
	{
		final PlayerState active = CurrentGame.getActivePlayerState();
		final PlayerState client = CurrentGame.getClientPlayerState();
		
		for (byte id=0; id<CurrentGame.Players.length; id++)
		{
			final PlayerElement element = _playerElements[id];
			
			if (!ignoreDisplayedEvents && element.isShowingEvent()) continue;
			
			final String displayName = CurrentGame.PlayerNames[id];
			final PlayerState player = CurrentGame.getPlayerState(id);
			
			if (player.waitingOnResponse())
			     element.showRequiredResponse(displayName, player, active, client);
			else element.showStandard(displayName, player, active, client);
		}
	}
}
