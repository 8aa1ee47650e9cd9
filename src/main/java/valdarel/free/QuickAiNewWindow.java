package valdarel.free;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import valdarel.library.Ai;
import valdarel.library.Player;
import valdarel.library.Utility;

import java.util.ArrayList;

/**
 * Sets up a new quick match: the player picks 1 to 3 AI opponents, then the game is made and
 * saved and the pre-game window shows the decks.
 */
public class QuickAiNewWindow extends CrashableActivity {
	@Override public final void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.quickainew);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public final void onStartClick(View v) {
		try {
			Sound.click();
			
			final int opponents;
			switch (((RadioGroup)findViewById(R.id.opponents)).getCheckedRadioButtonId()) {
				case R.id.threeopponents: opponents = 3; break;
				case R.id.twoopponents: opponents = 2; break;
				default: opponents = 1; break;
			}
			
			// Seat 0 is the client; every seat plays for itself (team -1) from the same start deck.
			final ArrayList<Player> players = new ArrayList<Player>();
			players.add(new Player(QuickGame.Battle, "You", 0, -1, Ai.PLAYER, Utility.buildDeck(7, 3)));
			for (int i = 1; i <= opponents; i++) {
				players.add(new Player(QuickGame.Battle, "Opponent " + i, i, -1, Ai.getRandomAi(), Utility.buildDeck(7, 3)));
			}
			
			QuickGame.Battle.init(players, Utility.getRandomCardPool());
			QuickGame.save(this);
			
			showPreGameWindow(GameType.QUICK, true);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
