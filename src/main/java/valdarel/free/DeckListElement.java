/*
 * Builds one player's end-of-game deck panel. The constructor binds a fixed set of views for a
 * player slot and hides the panel. One of two set overloads then fills it, from either a local
 * Game or a NetworkGame. Each set attaches a PoolAdapter over the player's deck list, wires
 * gallery selection to redraw the card labels, and colours the frame and score. A slot whose
 * player lookup returns null keeps its panel hidden.
 */
package valdarel.free;

import android.app.Activity;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.TextView;

import valdarel.library.DeckSummary;
import valdarel.library.Game;
import valdarel.library.Player;
import valdarel.library.PlayerState;

public class DeckListElement
{
	// --- fields ---

	private final byte _id;	
	/**
	 * Root panel of the slot; it is hidden in the constructor and only shown once a set call finds
	 * a player.
	 */
	private final View _layout;	
	/**
	 * The three card labels and the card victory value are rewritten by HtmlBuilder.setCardLabels
	 * on every gallery selection, while _victory shows the whole deck's score.
	 */
	private final TextView _name, _cardLabelA, _cardLabelB, _cardLabelC, _victory, _cardVictoryValue;
	private final Gallery _gallery;
	/**
	 * Replaced on each set call, so calling set again gives the gallery a fresh adapter.
	 */
	private PoolAdapter _adapter;
	
	
	// --- constructors ---
	
	public DeckListElement(Activity window, byte id)
	{		
		_id = id;
		
		// Slots 1 to 3 bind their own views; every other id, 0 included, falls to default and
		// binds the player_zero views.
		switch (id)
		{
			case 1:
			{
				_layout = window.findViewById(R.id.player_one_layout);
				_name = (TextView)window.findViewById(R.id.player_one_name);
				_gallery = (Gallery)window.findViewById(R.id.player_one_gallery);
				_cardLabelA = (TextView)window.findViewById(R.id.player_one_labela);
				_cardLabelB = (TextView)window.findViewById(R.id.player_one_labelb);
				_cardLabelC = (TextView)window.findViewById(R.id.player_one_labelc);
				_victory = (TextView)window.findViewById(R.id.player_one_victory);
				_cardVictoryValue = (TextView)window.findViewById(R.id.player_one_card_victory);
				break;
			}
			case 2:
			{
				_layout = window.findViewById(R.id.player_two_layout);
				_name = (TextView)window.findViewById(R.id.player_two_name);
				_gallery = (Gallery)window.findViewById(R.id.player_two_gallery);
				_cardLabelA = (TextView)window.findViewById(R.id.player_two_labela);
				_cardLabelB = (TextView)window.findViewById(R.id.player_two_labelb);
				_cardLabelC = (TextView)window.findViewById(R.id.player_two_labelc);
				_victory = (TextView)window.findViewById(R.id.player_two_victory);
				_cardVictoryValue = (TextView)window.findViewById(R.id.player_two_card_victory);
				break;
			}
			case 3:
			{
				_layout = window.findViewById(R.id.player_three_layout);
				_name = (TextView)window.findViewById(R.id.player_three_name);
				_gallery = (Gallery)window.findViewById(R.id.player_three_gallery);
				_cardLabelA = (TextView)window.findViewById(R.id.player_three_labela);
				_cardLabelB = (TextView)window.findViewById(R.id.player_three_labelb);
				_cardLabelC = (TextView)window.findViewById(R.id.player_three_labelc);
				_victory = (TextView)window.findViewById(R.id.player_three_victory);
				_cardVictoryValue = (TextView)window.findViewById(R.id.player_three_card_victory);
				break;
			}
			default:
			{
				_layout = window.findViewById(R.id.player_zero_layout);
				_name = (TextView)window.findViewById(R.id.player_zero_name);
				_gallery = (Gallery)window.findViewById(R.id.player_zero_gallery);
				_cardLabelA = (TextView)window.findViewById(R.id.player_zero_labela);
				_cardLabelB = (TextView)window.findViewById(R.id.player_zero_labelb);
				_cardLabelC = (TextView)window.findViewById(R.id.player_zero_labelc);
				_victory = (TextView)window.findViewById(R.id.player_zero_victory);
				_cardVictoryValue = (TextView)window.findViewById(R.id.player_zero_card_victory);
				break;
			}
		}
		
		// Hiding here is what keeps an empty slot invisible, since both set overloads only make
		// the panel visible after finding a player.
		_layout.setVisibility(View.GONE);
	}
	
	
	// --- methods ---
	
	public final void set(LayoutInflater inflater, Game battle, Player client, Player winner)
	{	
		// _id is the same slot index the constructor used, so the player always matches the views
		// bound for it.
		Player player = battle.getPlayer(_id);
		
		if (player != null)
		{
			// Reference comparisons, so winner and client must be the very Player objects this
			// Game holds.
			boolean isWinner = (player == winner);
			boolean isClient = (player == client);
			final DeckSummary summary = new DeckSummary(player);
			
			_layout.setVisibility(View.VISIBLE);
			// Frame colour: a winner that is also the client gets blue, a winner that is not the
			// client gets red, and any non-winner gets black; for example, if another player beats
			// the client, that player's panel turns red and the client's turns black.
			_layout.setBackgroundResource(isWinner?(isClient?R.drawable.frame_b_semitrans_blue:R.drawable.frame_b_semitrans_red):R.drawable.frame_b_semitrans_black);
	        
			_adapter = new PoolAdapter(inflater, summary.DeckList);
			_gallery.setAdapter(_adapter);
			// The summary is final so the listener can capture it; each selection takes the
			// selected CardElement's CardID, or 0 when nothing is selected, and redraws the labels
			// against this deck's size.
			_gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
				{
					// A failure in label drawing or the sound is printed and dropped, so the
					// selection itself still stands.
					try
					{
						Object selectedItem = _gallery.getSelectedItem();
						HtmlBuilder.setCardLabels(selectedItem==null?0:((CardElement)selectedItem).CardID, summary.DeckSize, _cardVictoryValue, _cardLabelA, _cardLabelB, _cardLabelC);
						Sound.tic();
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
				}
				
				@Override
				public void onNothingSelected(AdapterView<?> parent) { }
			});
			
			// The client sees "Your Deck - 30 Cards"; any other player gets their Name in front,
			// as in "<Name>'s Deck - 30 Cards".
			if (isClient)
				_name.setText("Your Deck - "+summary.DeckSize+" Cards");
			else
				_name.setText(player.Name+"'s Deck - "+summary.DeckSize+" Cards");
			
			_victory.setText(Integer.toString(summary.Score));
			// Zero counts as non-negative and shows green; only a score below zero is red.
			_victory.setTextColor(summary.Score>=0?Color.GREEN:Color.RED);
	        // Called last, after setAdapter, so the summary goes into the adapter the gallery
	        // already holds.
	        _adapter.refresh(summary);
		}
	}

	public final void set(LayoutInflater inflater, NetworkGame game, PlayerState client)
	{	
		// Name, rating, adjustment and summary all come from end-of-game arrays indexed by _id, so
		// _id must be a valid index into each of them.
		PlayerState player = game.getPlayerState(_id);
		
		if (player != null)
		{
			_layout.setVisibility(View.VISIBLE);
			
			String name = game.PlayerNames[_id];
			short rating = game.End.Ratings[_id];
			byte ratingAdj = game.End.RatingAdjustments[_id];
			final DeckSummary summary = game.End.DeckSummaries[_id];
			// The name line is HTML: the bold name, a rating bracket, then for a non-zero
			// adjustment a second bracket such as +12 in green bold or -7 in red bold.
			StringBuilder sb = new StringBuilder(HtmlBuilder.getWhiteBold(name));
			sb.append(" [").append(HtmlBuilder.getRating(rating)).append(" Rating]");
			
			if (ratingAdj != 0)
			{
				sb.append(" [");
				if (ratingAdj > 0)
					sb.append(HtmlBuilder.getGreenBold("+"+ratingAdj));
				else
					sb.append(HtmlBuilder.getRedBold(Byte.toString(ratingAdj))); // negative has '-' sign natively
				sb.append("]");
			}
			
			// The frame follows the sign of the rating change: red for a loss, green for a gain,
			// black for no change.
			_layout.setBackgroundResource(ratingAdj<0?R.drawable.frame_b_semitrans_red:(ratingAdj>0?R.drawable.frame_b_semitrans_green:R.drawable.frame_b_semitrans_black));
			// Html.fromHtml turns the markup into styled text; setting the raw string would show
			// the tags.
			_name.setText(Html.fromHtml(sb.toString()));
	        
			_adapter = new PoolAdapter(inflater, summary.DeckList);
			_gallery.setAdapter(_adapter);
			// Same selection handling as the local overload, but over the summary taken from the
			// end-of-game data.
			_gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
				{
					try
					{
						Object selectedItem = _gallery.getSelectedItem();
						HtmlBuilder.setCardLabels(selectedItem==null?0:((CardElement)selectedItem).CardID, summary.DeckSize, _cardVictoryValue, _cardLabelA, _cardLabelB, _cardLabelC);
						Sound.tic();
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
				}
				
				@Override
				public void onNothingSelected(AdapterView<?> parent) { }
			});
			
			_victory.setText(Integer.toString(summary.Score));
			_victory.setTextColor(summary.Score>=0?Color.GREEN:Color.RED);
	        _adapter.refresh(summary);
		}
	}
}
