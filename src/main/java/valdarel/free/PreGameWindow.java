package valdarel.free;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import valdarel.library.Game;
import valdarel.library.Player;

/**
 * Shows every seat's deck before a quick or conquest game starts or resumes. The "GameType" extra
 * picks the game; continue opens GameWindow with the same GameType, cancel goes back.
 */
public class PreGameWindow extends CrashableActivity
{
	// --- fields ---
	
	private int _gameType;
	
	
	// --- methods ---
	
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.decklist);
			
			_gameType = getIntent().getExtras().getInt("GameType");
			Game battle = null;
			
			switch (_gameType)
			{
				case GameType.QUICK: battle = QuickGame.Battle; break;
				case GameType.CONQUEST: battle = ConquestGame.Battle; break;
			}
			
			// The client is always seat 0. There is no winner yet, so no panel is highlighted.
			Player client = battle.Players[0];
			
			for (byte i=0; i<4; i++)
			{
				final DeckListElement e = new DeckListElement(this, i);
				e.set(Inflater, battle, client, null);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public final void onContinue(View v)
	{
		try
		{
			Sound.click();
			startActivity(new Intent(this, GameWindow.class).putExtra("GameType", _gameType));
			finish();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public final void onCancel(View v)
	{
		Sound.click();
		onBackPressed();
	}
}
