/*
 * Checks that the quick game and the conquest game are saved when the menu pauses and come back
 * after the statics are wiped. Both games are put in a known state: a quick match is started
 * through its setup screen, conquest stage 1 is begun, and a few values are changed from their
 * defaults. Their piles are then snapshotted before the pause and compared with the reloaded
 * state. Last, with saves present, both menu buttons go straight to the pre-game screen with the
 * matching game type.
 */
package valdarel.free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static valdarel.free.Screens.*;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import valdarel.library.Game;
import valdarel.library.Player;

/** Both games are saved when a screen pauses, loaded at start, and resumed from the menu. */
@RunWith(RobolectricTestRunner.class)
public class SavesTest
{
	@Before
	public void setUp()
	{
		reset();
	}

	@Test
	public void bothGamesSurviveAPauseAndAReloadAndResumeFromTheMenu()
	{
		ActivityController<MainMenuWindow> controller = Robolectric.buildActivity(MainMenuWindow.class).setup();
		MainMenuWindow menu = controller.get();
		drain(menu);
		QuickGame.load(menu);
		ConquestGame.load(menu);
		// A fresh run has neither save, so a value seen after the reload can only come from the
		// pause below.
		assertFalse("no saves yet", QuickGame.Battle.isInitialized() || ConquestGame.Loaded);

		menu.onQuickMatchClick(null);
		follow(menu, QuickAiNewWindow.class).findViewById(R.id.startbutton).performClick();
		// Clears the pre-game screen the start button opened, so the next() calls further down see
		// only what the menu buttons open.
		drain(menu);
		ConquestGame.beginStage(menu, (byte) 1);
		// These values differ from the defaults, so the reload must actually carry them: stage 0
		// beaten, 40 earned cards, and card 8 added to seat 0's discard.
		ConquestGame.DefeatedStages[0] = true;
		ConquestGame.EarnedCards[0] = 40;
		QuickGame.Battle.Players[0].Discard.add((byte) 8);
		ArrayList<ArrayList<Byte>> quick = piles(QuickGame.Battle), conquest = piles(ConquestGame.Battle);
		// clone() gives the snapshot its own array, separate from the battle's pool.
		byte[] pool = QuickGame.Battle.Pool.clone();
		controller.pause();

		// reset() wipes every static, so everything checked after the loads comes from the saved
		// data alone.
		reset();
		QuickGame.load(menu);
		ConquestGame.load(menu);
		assertArrayEquals(pool, QuickGame.Battle.Pool);
		assertEquals(quick, piles(QuickGame.Battle));
		assertEquals(conquest, piles(ConquestGame.Battle));
		assertEquals(1, ConquestGame.Stage);
		assertTrue(ConquestGame.DefeatedStages[0] && ConquestGame.Loaded);
		assertEquals(40, ConquestGame.EarnedCards[0]);

		menu.onQuickMatchClick(null);
		// With a quick save present the menu skips the setup screen and opens the pre-game screen
		// directly.
		assertEquals(GameType.QUICK, next(menu, PreGameWindow.class).getIntExtra("GameType", 0));
		menu.onConquestClick(null);
		assertEquals(GameType.CONQUEST, next(menu, PreGameWindow.class).getIntExtra("GameType", 0));
	}

	/** Each seat's name, AI and piles, in seat order. */
	private static ArrayList<ArrayList<Byte>> piles(Game battle)
	{
		ArrayList<ArrayList<Byte>> all = new ArrayList<>();
		for (Player p : battle.Players)
		{
			ArrayList<Byte> seat = new ArrayList<>();
			// getBytes() uses the platform default charset; both snapshots are taken on the same
			// platform, so they match byte for byte.
			for (byte b : p.Name.getBytes())
				seat.add(b);
			seat.add(p.AI);
			all.add(seat);
			// Four entries per seat: the name and AI in one list, then Deck, Hand and Discard as
			// they are. List equality then compares them element by element.
			all.add(p.Deck);
			all.add(p.Hand);
			all.add(p.Discard);
		}
		return all;
	}
}
