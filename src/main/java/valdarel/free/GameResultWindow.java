/*
 * End-of-game results screen built on the decklist layout. It reads the game type from the intent
 * and shows a deck panel for each of four player slots from that mode's Battle. It then resets or
 * finishes the mode's state, saves it, and toasts the outcome. Leaving by the Okay button or by
 * back sends quick games to the menu and conquest games to the map, with a story window on top
 * when one was picked.
 */
package valdarel.free;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import valdarel.library.Game;
import valdarel.library.Player;

public class GameResultWindow extends CrashableActivity
{	
	// --- fields ---
	
	private byte _story;
	/**
	 * Set from the GameType intent extra and read again by onBackPressed; a value other than QUICK
	 * or CONQUEST makes back do nothing.
	 */
	private int _gameType;
	
	
	// --- methods ---
	
	@Override	
	public final void onCreate(Bundle savedInstanceState) 
    {
		try
		{
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.decklist);
			((Button)findViewById(R.id.continuebutton)).setText("Okay");
			findViewById(R.id.cancelbutton).setVisibility(View.GONE);
	        
	        Bundle extras = getIntent().getExtras();
			_gameType = extras.getInt("GameType");
			Game battle = null;
			
			switch (_gameType)
			{
				case GameType.QUICK: battle = QuickGame.Battle; break;
				case GameType.CONQUEST: battle = ConquestGame.Battle; break;
			}
	        
			// Slot 0 is taken as the client, so winner == client means the local player won.
			Player client = battle.Players[0];
			Player winner = battle.getWinner();
	        
			// All four slots are built, and those without a player stay hidden; the elements are
			// not kept because they only write into this activity's views.
			for (byte i=0; i<4; i++)
			{
				final DeckListElement e = new DeckListElement(this, i);
				e.set(Inflater, battle, client, winner);
			}
			
			switch (_gameType)
			{
				case GameType.QUICK:
				{
					// The reset comes after the panels are built because they read from this same
					// Battle.
					QuickGame.Battle.reset();
					QuickGame.save(this);
					break;
				}
				case GameType.CONQUEST:
				{
					// The story is read before finishStage runs. STORY_NONE means no story, and
					// a story is only picked when the client won.
					_story = winner == client ? ConquestGame.getEndingStory(ConquestGame.Stage) : ConquestGame.STORY_NONE;
					ConquestGame.finishStage(this, winner, client);
					ConquestGame.save(this);
					break;
				}
			}
			
		    Toast.makeText(this, winner==client?"Victory!":"Defeat!", Toast.LENGTH_LONG).show();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
    }
    
	@Override
	public void onResume()
	{
        super.onResume();
        Sound.slash();
	}
	
	/**
	 * The Okay button takes the same exit path as back.
	 */
	public final void onContinue(View v)
	{
		onBackPressed();
		Sound.click();
	}
	
	@Override
	public void onBackPressed()
	{
		try
		{
			switch (_gameType)
			{
				case GameType.QUICK:
				{
					showMenu();
					break;
				}
				case GameType.CONQUEST:
				{
					// The map is started before the story so the story window opens above it, and
					// finish then removes this screen.
					startActivity(ConquestMapWindow.class, false);
					
					if (_story != ConquestGame.STORY_NONE)
						startActivity(new Intent(this, ConquestStoryWindow.class).putExtra("Story", _story));
					
					finish();
					break;
				}
			}			
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
