/*
 * Plays ten whole games between three AI seats and checks how they end and that their events
 * survive the wire. Each loop step does one of three things: every seat owing a response runs its
 * AI until it owes nothing, the active seat acts while it has Buys or Actions, or the turn is
 * ended. Every event is drained after each step, written, read back and compared, and its type is
 * counted. After game over, the test checks the winner, the depletion and round counters, and each
 * player's DeckSummary against the player and against its round-trip.
 */
package valdarel.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/** Whole games between AI seats, driven the way GameWindow drives them. */
public class GameRulesTest
{
	@Test
	public void aiGamesPlayToTheEndAndTheirEventsSurviveTheWire()
	{
		for (int round = 0; round < 10; ++round)
		{
			Game game = new Game();
			ArrayList<Player> players = new ArrayList<Player>();
			// Seat A has no team and an extra card 44 in its deck; B and C share team 0.
			players.add(new Player(game, "A", 0, -1, Ai.getRandomAi(), Utility.buildDeck(7, 3, (byte)44)));
			players.add(new Player(game, "B", 1, 0, Ai.getRandomAi(), Utility.buildDeck(7, 3)));
			players.add(new Player(game, "C", 2, 0, Ai.getRandomAi(), Utility.buildDeck(7, 3)));
			game.init(players, Utility.getRandomCardPool(true));
			// 22 slots, so any event type of 22 or above would throw.
			int[] seen = new int[22];
			int steps = 0;
			while (!game.isGameOver())
			{
				// The step cap turns an endless game into a failure, not a hang.
				assertTrue("game stalls", ++steps < 200000);
				Player active = game.getActivePlayer();
				if (game.waitingOnResponse())
				{
					for (Player player : game.Players)
						while (player.waitingOnResponse())
							player.updateAi();
				}
				else if (active.Buys > 0 || active.Actions > 0)
					active.updateAi();
				else
					assertTrue(game.tryEndTurn(active));
				while (!game.Events.isEmpty())
					countAndRoundTrip(game.Events.remove(0), seen);
			}
			assertTrue(game.getDepletedCount() >= 3);
			assertTrue(game.Round > 0);
			assertTrue("plays, buys and turn ends happen", seen[1] > 0 && seen[2] > 0 && seen[16] > 0 && seen[14] >= 3);
			Player winner = game.getWinner();
			assertNotNull(winner);
			for (Player player : game.Players)
			{
				// Ties are allowed: the winner's score only has to be at least each other score.
				assertTrue(winner.getScore() >= player.getScore());
				DeckSummary summary = new DeckSummary(player);
				int total = 0;
				for (short count : summary.DeckCount)
					total += count;
				// The summary's per-card counts must add up to the player's whole deck.
				assertEquals(player.getTotalDeckSize(), total);
				assertEquals(player.getScore(), summary.Score);
				ByteBuffer buffer = ByteBuffer.allocate(254);
				summary.write(buffer);
				buffer.flip();
				DeckSummary copy = new DeckSummary(buffer);
				assertEquals(summary.DeckSize, copy.DeckSize);
				assertEquals(summary.Score, copy.Score);
				assertTrue(Arrays.equals(summary.DeckList, copy.DeckList));
				assertTrue(Arrays.equals(summary.DeckCount, copy.DeckCount));
			}
		}
	}

	//Counts each event type and checks the event reads back from the wire as written
	private static void countAndRoundTrip(DisplayEvent event, int[] seen)
	{
		ByteBuffer buffer = ByteBuffer.allocate(1024);
		event.write(buffer);
		buffer.flip();
		// Only the written event counts into seen; the read copy counts into a throwaway array, so
		// each event is counted once.
		assertEquals(describe(event, seen), describe(new DisplayEvent(buffer), new int[22]));
		assertEquals(0, buffer.remaining());
	}

	private static String describe(DisplayEvent event, int[] seen)
	{
		// Recursion counts sub-events too, and the text nests them in brackets so the structure is
		// compared as well as the fields.
		seen[event.EventType]++;
		StringBuilder text = new StringBuilder();
		text.append(event.EventType).append(',').append(event.PlayerID).append(',').append(event.AssociatedCard).append(',').append(event.Count).append('[');
		for (DisplayEvent subEvent : event.SubEvents)
			text.append(describe(subEvent, seen));
		return text.append(']').toString();
	}
}
