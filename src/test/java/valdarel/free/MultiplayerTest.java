/*
 * Runs the multiplayer screens under Robolectric against a GameServer started once in this
 * process, with the HTTP proxy properties pointed at its web port so the app's HTTP requests reach
 * it. Each test creates profiles, logs in, and walks the login, leaderboard, queue, game and
 * result screens. The until helper repeatedly steps a screen's onUpdate until the server's replies
 * make a condition true or a minute passes. The play helper finishes a whole game by tapping the
 * same buttons a player would. The server keeps its profiles across tests, so each test uses its
 * own names.
 */
package valdarel.free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static valdarel.free.Screens.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import valdarel.library.Card;
import valdarel.library.NewAchievementType;
import valdarel.library.PlayerState;
import valdarel.server.GameServer;

/** The multiplayer screens against the server stand-in, reached as NetworkClient reaches it. */
@RunWith(RobolectricTestRunner.class)
public class MultiplayerTest
{
	/**
	 * Shared by every test in the class, so profiles created by one test remain on the server for
	 * the next.
	 */
	private static GameServer _server;

	@BeforeClass
	public static void startServer() throws Exception
	{
		// The null check keeps a single server even if this class setup runs more than once.
		if (_server == null)
			_server = new GameServer(0);
		// Java's standard proxy properties send the app's HTTP traffic to the server's web port on
		// the loopback address.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(_server.getWebPort()));
	}

	@Before
	public void setUp()
	{
		reset();
		GameSettings.PopupCards = false;
	}

	@Test
	public void createProfileLogInAndTheErrorReplies()
	{
		MultiplayerWindow login = start(MultiplayerWindow.class);
		// Waits until the message of the day is shown and the network status reports a successful
		// connection before typing a PIN.
		until(login, () -> GameServer.Motd.equals(text(login, R.id.motd)) && "Connection Success!".equals(MultiplayerActivity.Network.LastStatus));
		((EditText) login.findViewById(R.id.pin)).setText("99999");
		until(login, () -> login.findViewById(R.id.loginbutton).isEnabled());
		login.findViewById(R.id.loginbutton).performClick();
		// An unknown PIN is answered with the PIN Not Found status rather than a login.
		until(login, () -> "PIN Not Found".equals(text(login, R.id.status)));

		button(login, "Create Profile").performClick();
		MultiplayerProfileWindow profile = createAndLogIn(follow(login, MultiplayerCreateProfileWindow.class), "Alice");
		assertEquals("Alice", text(profile, R.id.name));
		assertTrue(text(profile, R.id.stats).contains("1500"));

		MultiplayerCreateProfileWindow again = start(MultiplayerCreateProfileWindow.class);
		((EditText) again.findViewById(R.id.name)).setText("alice");
		until(again, () -> again.findViewById(R.id.createprofilebutton).isEnabled());
		again.findViewById(R.id.createprofilebutton).performClick();
		until(again, () -> "Name Unavailable".equals(text(again, R.id.status)));
		// A refused name gets no PIN, so the PIN field keeps its dash.
		assertEquals("-", text(again, R.id.pin));
	}

	@Test
	public void leaderboardOpensAnotherPlayersProfile()
	{
		createAndLogIn(start(MultiplayerCreateProfileWindow.class), "Bob");
		// Bob is created first, so the leaderboard holds at least two entries when Carl opens it.
		MultiplayerNetPlayerProfileWindow other = fromLeaderboard(createAndLogIn(start(MultiplayerCreateProfileWindow.class), "Carl"), "Bob");
		assertEquals("Bob", text(other, R.id.name));
		assertTrue(text(other, R.id.stats).contains("0 Played"));
	}

	@Test
	public void aPlayerWhoLeavesIsTakenOverByAnAiAndCountedAsADisconnect()
	{
		MultiplayerProfileWindow leaver = createAndLogIn(start(MultiplayerCreateProfileWindow.class), "Fay");
		button(leaver, "Random Game").performClick();
		until(leaver, () -> shadowOf(leaver).peekNextStartedActivity() != null);
		next(leaver, MultiplayerQueueWindow.class);
		NetworkClient fay = MultiplayerActivity.Network;
		// A second app client, as on another phone, joins the queue and the game begins.
		MultiplayerActivity.Network = new NetworkClient();
		MultiplayerProfileWindow profile = createAndLogIn(start(MultiplayerCreateProfileWindow.class), "Gus");
		button(profile, "Random Game").performClick();
		until(profile, () -> shadowOf(profile).peekNextStartedActivity() != null);
		MultiplayerQueueWindow queue = follow(profile, MultiplayerQueueWindow.class);
		until(queue, () -> shadowOf(queue).peekNextStartedActivity() != null);
		MultiplayerGameWindow game = follow(queue, MultiplayerGameWindow.class);
		// Names are listed in seat order, so the player who queued first takes seat 0.
		assertArrayEquals(new String[] { "Fay", "Gus" }, MultiplayerActivity.CurrentGame.PlayerNames);

		fay.Pause = true;
		fay.disconnect();
		// The log must show both the AI takeover and the disconnect line for the departed player.
		until(game, () -> text(game, R.id.log).contains("AI takes over for Fay."));
		assertTrue(text(game, R.id.log).contains("Fay disconnected."));
		// play drives the still-connected client to the end of the game against the AI in the
		// departed seat.
		play(game);
		MultiplayerGameResultWindow result = follow(game, MultiplayerGameResultWindow.class);
		result.findViewById(R.id.continuebutton).performClick();
		MultiplayerNetPlayerProfileWindow other = fromLeaderboard(follow(result, MultiplayerProfileWindow.class), "Fay");
		// The profile opened from the leaderboard counts the disconnect in its stats.
		assertTrue(text(other, R.id.stats).contains("1 Disconnect"));
	}

	@Test
	public void queueAiGameChatResultAndUpdatedProfile()
	{
		MultiplayerProfileWindow profile = createAndLogIn(start(MultiplayerCreateProfileWindow.class), "Dana");
		button(profile, "Random Game").performClick();
		until(profile, () -> shadowOf(profile).peekNextStartedActivity() != null);
		MultiplayerQueueWindow queue = follow(profile, MultiplayerQueueWindow.class);
		assertTrue(text(queue, R.id.status).contains("Waiting in the queue"));
		Button requestAi = (Button) queue.findViewById(R.id.requestaibutton);
		// The AI button stays disabled after a 10 ms update and is enabled once a 30000 ms update
		// has passed.
		queue.onUpdate(10);
		assertFalse(requestAi.isEnabled());
		queue.onUpdate(30000);
		assertTrue(requestAi.isEnabled());
		requestAi.performClick();
		until(queue, () -> shadowOf(queue).peekNextStartedActivity() != null);
		MultiplayerGameWindow game = follow(queue, MultiplayerGameWindow.class);
		assertArrayEquals(new String[] { "Dana", "AI" }, MultiplayerActivity.CurrentGame.PlayerNames);

		game.findViewById(R.id.chatbutton).performClick();
		AlertDialog chat = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ((ViewGroup) shadowOf(chat).getView()).getChildAt(0)).setText("Good luck");
		chat.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The server relays the chat back, so it appears in the log prefixed with the sender's
		// name.
		until(game, () -> text(game, R.id.log).contains("Dana: Good luck"));

		play(game);
		// When play returns, at least three pool piles are empty, and a deck size above 10 shows
		// that seat 0 bought cards.
		assertTrue(MultiplayerActivity.CurrentGame.getDepletedCount() >= 3);
		assertTrue("seat 0 bought cards", MultiplayerActivity.CurrentGame.End.DeckSummaries[0].DeckSize > 10);
		MultiplayerGameResultWindow result = follow(game, MultiplayerGameResultWindow.class);
		assertTrue(text(result, R.id.player_zero_name).contains("Dana"));
		assertTrue(text(result, R.id.player_one_name).contains("AI"));
		assertEquals(View.VISIBLE, result.findViewById(R.id.player_one_layout).getVisibility());
		// Achievements may arrive after the result screen opens, so the test waits for Play_1
		// before continuing.
		until(result, () -> MultiplayerActivity.MyPlayer.Achievements.contains(NewAchievementType.Play_1));
		result.findViewById(R.id.continuebutton).performClick();
		MultiplayerProfileWindow after = follow(result, MultiplayerProfileWindow.class);
		assertTrue(text(after, R.id.stats).contains("1 Played"));
		// The game counts both in the profile screen's text and in MyPlayer.Played.
		assertEquals(1, MultiplayerActivity.MyPlayer.Played);
	}

	/** Plays seat 0 through the game screen: answers demands, plays actions, buys the dearest affordable pile, ends turns. */
	private static void play(MultiplayerGameWindow game)
	{
		Gallery hand = (Gallery) game.findViewById(R.id.hand_gallery);
		Gallery pool = (Gallery) game.findViewById(R.id.pool_gallery);
		View play = game.findViewById(R.id.playbutton), buy = game.findViewById(R.id.buybutton), endTurn = game.findViewById(R.id.endturnbutton);
		// Each pass takes at most one action and returns false, so until runs another update step
		// before checking again. It returns true only once a new activity has started.
		until(game, () ->
		{
			NetworkGame g = MultiplayerActivity.CurrentGame;
			if (shadowOf(game).peekNextStartedActivity() != null)
				return true;
			// Nothing is tapped while the game is not initialized, events are still being shown,
			// or a request awaits the server's reply.
			if (g == null || !g.isInitialized() || !g.Events.isEmpty() || g.WaitingOnServerResponse)
				return false;
			PlayerState me = g.getClientPlayerState();
			// When a demand is pending, or this client is active with actions left, the first hand
			// slot whose Play button becomes enabled is played.
			if (me.waitingOnResponse() || g.isClientActive() && g.ActivePlayerActions > 0)
				for (int i = 0; i < g.MyHand.size(); i++)
				{
					select(hand, i);
					if (play.isEnabled())
					{
						play.performClick();
						return false;
					}
				}
			if (!g.canClientEndTurn())
				return false;
			// Picks the affordable nonempty pile with the highest cost; >= lets a later pile win
			// ties, so with costs 3, 5 and 5 and 6 coppers, the pile at index 2 is chosen.
			int best = -1;
			for (int i = 0; i < g.Pool.length; i++)
				if (g.PoolCount[i] > 0 && Card.getCost(g.Pool[i]) <= g.MyCoppers && (best < 0 || Card.getCost(g.Pool[i]) >= Card.getCost(g.Pool[best])))
					best = i;
			// If nothing is affordable, no buys remain, or Buy stays disabled, the pass falls
			// through to ending the turn.
			if (best >= 0 && g.ActivePlayerBuys > 0)
			{
				select(pool, best);
				if (buy.isEnabled())
				{
					buy.performClick();
					return false;
				}
			}
			if (endTurn.isEnabled())
				endTurn.performClick();
			return false;
		});
	}

	/** Opens the leaderboard from the profile screen and taps the named player's row. */
	private static MultiplayerNetPlayerProfileWindow fromLeaderboard(MultiplayerProfileWindow profile, String name)
	{
		button(profile, "Leaderboard").performClick();
		MultiplayerLeaderboardWindow board = follow(profile, MultiplayerLeaderboardWindow.class);
		// The screen is a ScrollView around the table: a hint, the header row, then one row per entry.
		TableLayout table = (TableLayout) ((ViewGroup) ((ViewGroup) board.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		// Waits until at least two entries have arrived and the table holds a row for each, plus
		// its two leading rows.
		until(board, () -> MultiplayerActivity.LeaderboardItems.size() >= 2 && table.getChildCount() == 2 + MultiplayerActivity.LeaderboardItems.size());
		TableRow found = null;
		for (int i = 2; i < table.getChildCount(); i++)
		{
			TableRow row = (TableRow) table.getChildAt(i);
			// Ranks start at 1, so the row at child index 2 shows 1.
			assertEquals(Integer.toString(i - 1), ((TextView) row.getChildAt(0)).getText().toString());
			if (((TextView) row.getChildAt(1)).getText().toString().equals(name))
				found = row;
		}
		// A name that is not on the board leaves found null, and this click then fails the test.
		found.performClick();
		until(board, () -> shadowOf(board).peekNextStartedActivity() != null);
		return follow(board, MultiplayerNetPlayerProfileWindow.class);
	}

	private static MultiplayerProfileWindow createAndLogIn(MultiplayerCreateProfileWindow create, String name)
	{
		((EditText) create.findViewById(R.id.name)).setText(name);
		until(create, () -> create.findViewById(R.id.createprofilebutton).isEnabled());
		create.findViewById(R.id.createprofilebutton).performClick();
		// The PIN field shows a dash until the server sends the new PIN, and a created PIN is at
		// least 10000.
		until(create, () -> !text(create, R.id.pin).equals("-"));
		assertTrue(Integer.parseInt(text(create, R.id.pin)) >= 10000);
		assertTrue(create.findViewById(R.id.loginbutton).isEnabled());
		create.findViewById(R.id.loginbutton).performClick();
		until(create, () -> shadowOf(create).peekNextStartedActivity() != null);
		return follow(create, MultiplayerProfileWindow.class);
	}

	/** Steps the screen's update loop, as its task does, until the condition holds. */
	private static void until(MultiplayerActivity screen, BooleanSupplier condition)
	{
		// The 60-second deadline fails the test with "timed out" rather than letting it wait
		// forever on a reply.
		long deadline = System.currentTimeMillis() + 60000;
		do
		{
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			// Each pass idles, sleeps 1 ms and then reports 1000 ms elapsed to the screen, giving
			// the network side time to deliver replies between checks.
			idle(100);
			try { Thread.sleep(1); } catch (InterruptedException e) { }
			screen.onUpdate(1000);
		}
		while (!condition.getAsBoolean());
	}

	private static String text(Activity screen, int id)
	{
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static View button(Activity screen, String label)
	{
		// Searches the whole window from its decor view, because these buttons are found by their
		// label rather than by an id.
		return find(screen.getWindow().getDecorView(), label);
	}

	private static View find(View view, String label)
	{
		// Searches depth first: a Button with a matching label is returned at once; otherwise each
		// child is searched in order, the first match wins, and null means none was found.
		if (view instanceof Button && ((Button) view).getText().toString().equals(label))
			return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			View found = find(((ViewGroup) view).getChildAt(i), label);
			if (found != null)
				return found;
		}
		return null;
	}
}
