/*
 * Drives the conquest screens under Robolectric. One test taps stages on the map and checks
 * whether each opens the purchase prompt, the pre-game window or a story first. The other plays
 * stages to a forced end and checks defeated and visible stages, the earned card and the story
 * that follows. Every test begins with reset(), and the tap and finish helpers synthesize map
 * touches and stage endings.
 */
package valdarel.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static valdarel.free.Screens.*;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import valdarel.library.Game;
import valdarel.library.Player;

/** The conquest map, its stages, and what a finished stage gives. */
@RunWith(RobolectricTestRunner.class)
public class ConquestTest
{
	@Before
	public void setUp()
	{
		// Runs the shared reset before each test, because these tests read and write
		// ConquestGame's static fields, such as VisibleStages and Stage.
		reset();
	}

	@Test
	public void mapOpensAStageAndLocksStagesOutsideTheFreeVersion()
	{
		MainMenuWindow menu = start(MainMenuWindow.class);
		drain(menu);
		menu.onConquestClick(null);
		ConquestMapWindow map = follow(menu, ConquestMapWindow.class);
		// The map's first started activity is the intro story; next takes that intent, so later
		// checks see whatever follows it.
		assertEquals(ConquestGame.STORY_INTRO, next(map, ConquestStoryWindow.class).getByteExtra("Story", (byte) 0));
		// The map view is the first child of the content frame's root layout, and taps are
		// dispatched straight to it.
		View mapView = ((ViewGroup) ((ViewGroup) map.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);

		// Stage 6 is visible but not free: Begin Battle opens the purchase prompt.
		ConquestGame.VisibleStages[6] = true;
		tap(mapView, (byte) 6);
		assertEquals("The Blood Fields", ((TextView) map.findViewById(R.id.title)).getText().toString());
		map.onBeginBattle(null);
		next(map, FullVersionWindow.class);
		// A locked stage leaves Stage at -1, and the map stays open behind the purchase prompt.
		assertEquals(-1, ConquestGame.Stage);
		assertFalse(map.isFinishing());

		map.onBackPressed();
		tap(mapView, (byte) 0);
		assertEquals("The Beachhead", ((TextView) map.findViewById(R.id.title)).getText().toString());
		map.onBeginBattle(null);
		PreGameWindow pre = follow(map, PreGameWindow.class);
		// For stage 0, the pre-game window is the only activity started; no story comes before it.
		assertNull(shadowOf(map).getNextStartedActivity());
		assertEquals(0, ConquestGame.Stage);
		assertEquals("Elven Militia's Deck - 10 Cards", ((TextView) pre.findViewById(R.id.player_one_name)).getText().toString());
		assertEquals(View.GONE, pre.findViewById(R.id.player_two_layout).getVisibility());

		pre.findViewById(R.id.continuebutton).performClick();
		assertEquals(GameType.CONQUEST, next(pre, GameWindow.class).getIntExtra("GameType", 0));

		// City of The Moon opens its starting story over the pre-game window.
		ConquestGame.VisibleStages[4] = true;
		map.onBackPressed();
		tap(mapView, (byte) 4);
		map.onBeginBattle(null);
		// Stage 4 starts two activities, the story first and the pre-game window second, and sets
		// Stage to 4.
		assertEquals(ConquestGame.STORY_ELF_START, next(map, ConquestStoryWindow.class).getByteExtra("Story", (byte) 0));
		next(map, PreGameWindow.class);
		assertEquals(4, ConquestGame.Stage);
	}

	private static void tap(View mapView, byte stage)
	{
		// Stage positions are in map units; multiplying by Scaler gives the pixel point that the
		// view's touch handling receives.
		float x = ConquestGame.stageMapX(stage) * ConquestMapWindow.Scaler;
		float y = ConquestGame.stageMapY(stage) * ConquestMapWindow.Scaler;
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point and time make a tap with no movement between them.
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void finishedStagesGiveProgressRewardsAndStories()
	{
		// Beachhead: its ending story follows the map, and the next stages appear.
		GameResultWindow result = finish((byte) 0, true);
		assertTrue(ConquestGame.DefeatedStages[0]);
		assertTrue(ConquestGame.VisibleStages[1] && ConquestGame.VisibleStages[2] && ConquestGame.VisibleStages[5]);
		// Stage 3 stays hidden after the first win, even though stages 1, 2 and 5 appear.
		assertFalse(ConquestGame.VisibleStages[3]);
		// Stage goes back to -1 once the result screen has been built.
		assertEquals(-1, ConquestGame.Stage);
		result.findViewById(R.id.continuebutton).performClick();
		// The story opens last, on top of the map.
		assertEquals(ConquestGame.STORY_BEACHHEAD_END, next(result, ConquestStoryWindow.class).getByteExtra("Story", (byte) 0));
		next(result, ConquestMapWindow.class);

		// City of the Moon: its reward card joins every later conquest deck.
		finish((byte) 4, true);
		assertEquals(40, ConquestGame.EarnedCards[0]);
		Player next = ConquestGame.getPlayers((byte) 5).get(0);
		// The reward card may already have been drawn into the opening hand, so both the deck and
		// the hand are checked.
		assertTrue(next.Deck.contains((byte) 40) || next.Hand.contains((byte) 40));

		// A lost stage stays undefeated and tells no story.
		result = finish((byte) 1, false);
		assertFalse(ConquestGame.DefeatedStages[1]);
		result.onBackPressed();
		next(result, ConquestMapWindow.class);
		// After a loss, only the map is started, and no story activity follows it.
		assertNull(shadowOf(result).getNextStartedActivity());
	}

	/** Plays the stage's game to an end that seat 0 wins or loses, and opens its result. */
	private static GameResultWindow finish(byte stage, boolean won)
	{
		MainMenuWindow menu = start(MainMenuWindow.class);
		drain(menu);
		ConquestGame.beginStage(menu, stage);
		Game battle = ConquestGame.Battle;
		// The seat given the extra cards is 0 for a win and 1 for a loss, as the toast check below
		// confirms.
		Player scorer = battle.Players[won ? 0 : 1];
		// Empties the first three pool piles so the result screen treats the game as over, and
		// gives the chosen seat three more copies of card 5 to decide the winner.
		for (int i = 0; i < 3; i++)
		{
			scorer.Deck.add((byte) 5);
			battle.PoolCount[i] = 0;
		}
		// Building the result activity runs its setup, which raises the Victory or Defeat toast
		// read next.
		GameResultWindow result = Robolectric.buildActivity(GameResultWindow.class,
			new Intent(menu, GameResultWindow.class).putExtra("GameType", GameType.CONQUEST)).setup().get();
		assertEquals(won ? "Victory!" : "Defeat!", ShadowToast.getTextOfLatestToast());
		return result;
	}
}
