/*
 * Drives a three-seat quick match through the real screens: the main menu, the setup screen with
 * two opponents, the pre-game deck view, the game window and the result screen, then back to the
 * menu. Each screen is built from the intent the previous one started, so the clicks must come in
 * this order. Because reset() gives AsyncTask an executor that runs nothing, play() reaches the
 * game window's static update task by reflection and calls its progress step itself. A second test
 * checks that this static task stays active when an older game window is destroyed after a newer
 * one was set up.
 */
package valdarel.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static valdarel.free.Screens.*;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import valdarel.library.Ai;
import valdarel.library.Card;
import valdarel.library.DisplayEvent;
import valdarel.library.Game;
import valdarel.library.Player;

/** A quick match from the main menu through setup and the pre-game decks to a played game and its result. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "valdarel.free") // the game's clock (System.currentTimeMillis) follows the looper's
public class QuickMatchTest
{
	@Before
	public void setUp()
	{
		// Game state and settings are statics, so each test starts from the defaults reset()
		// writes, whatever ran before it.
		reset();
	}

	@Test
	public void quickMatchIsSetUpPlayedToItsEndAndScored() throws Exception
	{
		MainMenuWindow menu = start(MainMenuWindow.class);
		// The menu opens a screen of its own at start, the purchase prompt, so the queue is
		// emptied first and follow() then finds the setup screen the click opens.
		drain(menu);
		menu.onQuickMatchClick(null);
		QuickAiNewWindow setup = follow(menu, QuickAiNewWindow.class);
		// Two opponents plus the player gives the three seats asserted below.
		setup.findViewById(R.id.twoopponents).performClick();
		setup.findViewById(R.id.startbutton).performClick();

		PreGameWindow pre = follow(setup, PreGameWindow.class);
		assertTrue(setup.isFinishing());
		Game battle = QuickGame.Battle;
		assertEquals(3, battle.Players.length);
		assertEquals("You", battle.Players[0].Name);
		assertEquals(Ai.PLAYER, battle.Players[0].AI);
		assertTrue(battle.Players[1].AI != Ai.PLAYER && battle.Players[2].AI != Ai.PLAYER);
		assertEquals(16, battle.Pool.length);
		assertEquals("Your Deck - 10 Cards", text(pre, R.id.player_zero_name));
		// With three seats the layout for seat two is shown and the one for seat three stays
		// hidden.
		assertEquals(View.VISIBLE, pre.findViewById(R.id.player_two_layout).getVisibility());
		assertEquals(View.GONE, pre.findViewById(R.id.player_three_layout).getVisibility());

		pre.findViewById(R.id.continuebutton).performClick();
		GameWindow game = follow(pre, GameWindow.class);
		// getIntExtra falls back to 0 when the extra is missing, so a window started without a
		// game type fails here.
		assertEquals(GameType.QUICK, game.getIntent().getIntExtra("GameType", 0));
		assertTrue(text(game, R.id.log).contains("You join the battle!"));
		checkCostBadgesAndWoundPanel(game, battle);

		Player me = battle.Players[0];
		int bought = play(game, battle, me);
		assertTrue(battle.isGameOver());
		assertTrue(bought > 0);
		// Every seat starts with the 10 cards the pre-game screen showed for seat 0, so a total
		// above 10 means that AI bought at least once.
		for (int i = 1; i < 3; i++)
			assertTrue("AI seat " + i + " bought cards", battle.Players[i].getTotalDeckSize() > 10);
		// The winner is read before the result screen is built, while the finished battle still
		// holds its players.
		Player winner = battle.getWinner();

		GameResultWindow result = follow(game, GameResultWindow.class);
		assertEquals(winner == me ? "Victory!" : "Defeat!", ShadowToast.getTextOfLatestToast());
		assertTrue(text(result, R.id.player_zero_name).startsWith("Your Deck - "));
		// Once the game is over the battle is no longer initialized, and loading the save
		// afterwards does not bring the finished match back.
		assertFalse(QuickGame.Battle.isInitialized());
		QuickGame.load(result);
		assertFalse(QuickGame.Battle.isInitialized());

		result.findViewById(R.id.continuebutton).performClick();
		next(result, MainMenuWindow.class);
	}

	@Test
	public void aGameWindowDestroyedAfterTheNextOneStartsLeavesTheNextOneTicking() throws Exception
	{
		MainMenuWindow menu = start(MainMenuWindow.class);
		drain(menu);
		menu.onQuickMatchClick(null);
		QuickAiNewWindow setup = follow(menu, QuickAiNewWindow.class);
		setup.findViewById(R.id.startbutton).performClick();
		PreGameWindow pre = follow(setup, PreGameWindow.class);
		pre.findViewById(R.id.continuebutton).performClick();
		// next() is used instead of follow() so the same intent can build two game windows.
		Intent intent = next(pre, GameWindow.class);
		ActivityController<GameWindow> old = Robolectric.buildActivity(GameWindow.class, intent).setup();
		Robolectric.buildActivity(GameWindow.class, intent).setup();
		// The older window is torn down only after the newer one's setup, which is the order under
		// test.
		old.pause().stop().destroy();

		Field field = GameWindow.class.getDeclaredField("_updateTask");
		field.setAccessible(true);
		// _updateTask is a static field that every GameWindow shares, so a destroy that cleared
		// its _active flag would stop the newer window's updates as well.
		assertTrue((Boolean) ReflectionHelpers.getField(field.get(null), "_active"));
	}

	/** Cost badges light where the copper covers the price; a wound event shows its count. */
	private static void checkCostBadgesAndWoundPanel(GameWindow game, Game battle)
	{
		Gallery pool = (Gallery) game.findViewById(R.id.pool_gallery);
		int copper = battle.Players[0].getTotalCopper();
		for (int i = 0; i < battle.Pool.length; i++)
		{
			// For example, with 3 copper a pile costing 5 should show the unlit badge,
			// Media.getCost(5, false).
			byte cost = Card.getCost(battle.Pool[i]);
			View element = ((CardElement) pool.getAdapter().getItem(i)).Element;
			// assertSame compares instances, so this relies on Media handing back the same cached
			// Bitmap for the same cost and lit state.
			assertSame(Media.getCost(cost, copper >= cost), bitmap(element.findViewById(R.id.cost)));
		}

		// A wound gain with count 2 is shown on seat 1's panel, and its count badge must be the
		// cached number bitmap for 2.
		new PlayerElement(game, 1).showEvent(DisplayEvent.makeGainWound((byte) 1, 2), battle.Players[1], battle.Players[0], battle.Players[0]);
		assertSame(Media.getNumber(2), bitmap(game.findViewById(R.id.player_one_eventc)));
	}

	/**
	 * Steps the game window's update loop as its task does, and plays seat 0 through the screen:
	 * answer demands and play action cards, buy from the last affordable pile, end the turn.
	 */
	private static int play(GameWindow game, Game battle, Player me) throws Exception
	{
		Field field = GameWindow.class.getDeclaredField("_updateTask");
		field.setAccessible(true);
		Object task = field.get(null);
		// onProgressUpdate takes Void..., so it is looked up with a Void[] parameter and invoked
		// with an empty array.
		Method step = task.getClass().getDeclaredMethod("onProgressUpdate", Void[].class);
		step.setAccessible(true);

		Gallery hand = (Gallery) game.findViewById(R.id.hand_gallery);
		Gallery pool = (Gallery) game.findViewById(R.id.pool_gallery);
		View playButton = game.findViewById(R.id.playbutton);
		View buyButton = game.findViewById(R.id.buybutton);
		View endTurnButton = game.findViewById(R.id.endturnbutton);
		int bought = 0;

		// The 20000-tick cap keeps a stuck game from hanging the run; the test then fails on
		// isGameOver instead.
		for (int tick = 0; tick < 20000 && !game.isFinishing(); tick++)
		{
			// 2500 ms of looper time lets timed steps run, and the game's clock follows the looper
			// because of the instrumented package.
			idle(2500);
			step.invoke(task, (Object) new Void[0]);
			// Skips the tick when another seat is acting and seat 0 has nothing to answer.
			if (game.isFinishing() || (battle.ActivePlayerID != 0 && !me.waitingOnResponse()))
				continue;

			// A hand card is tried before anything else: Play enables only for a card that may be
			// played now, which also covers answering a demand.
			if (click(hand, hand.getCount(), playButton))
				continue;
			if (battle.ActivePlayerID == 0 && !battle.waitingOnResponse())
			{
				// Scanning from the last pile down buys the highest-index affordable pile; only
				// when nothing can be bought is the turn ended.
				if (click(pool, battle.Pool.length, buyButton))
					bought++;
				else if (endTurnButton.isEnabled())
					endTurnButton.performClick();
			}
		}
		return bought;
	}

	/** Selects items from the last one down until the button enables, then presses it. */
	private static boolean click(Gallery gallery, int count, View button)
	{
		// With a count of 0 nothing is selected and false comes back. When no item enables the
		// button, the gallery is left on item 0.
		for (int i = count - 1; i >= 0; i--)
		{
			select(gallery, i);
			if (button.isEnabled())
			{
				button.performClick();
				return true;
			}
		}
		return false;
	}

	private static String text(android.app.Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static Bitmap bitmap(View view)
	{
		// The casts assume an ImageView holding a BitmapDrawable; any other view or drawable
		// throws ClassCastException.
		return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
	}
}
