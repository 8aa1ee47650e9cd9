/*
 * Plays chosen cards from seat a through Game and checks what each effect does to counters, demand
 * flags, piles and recorded events. setUp builds four seats, then gives every deck twelve 6s and
 * empties every discard, so gains, wounds and destroyed cards can be counted with count(). play
 * puts the card in a's hand slot 0, requires the play to succeed and returns the newest event.
 * Between plays the tests overwrite hands, Actions or demand flags directly, so each effect starts
 * from a known state.
 */
package valdarel.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;

/**
 * Card effects played through Game and Player. Seats: a (team 0, active), b (team 0, a's
 * teammate), c (team 1) and d (no team); c and d are a's enemies.
 */
public class CardRulesTest
{
	private Game game;
	private Player a, b, c, d;

	@Before
	public void setUp()
	{
		game = new Game();
		ArrayList<Player> players = new ArrayList<Player>();
		players.add(a = new Player(game, "a", 0, 0, Ai.PLAYER, Utility.buildDeck(7, 3)));
		players.add(b = new Player(game, "b", 1, 0, Ai.PLAYER, Utility.buildDeck(7, 3)));
		players.add(c = new Player(game, "c", 2, 1, Ai.PLAYER, Utility.buildDeck(7, 3)));
		players.add(d = new Player(game, "d", 3, -1, Ai.PLAYER, Utility.buildDeck(7, 3)));
		game.init(players, new byte[] { 24, 31 });
		// This runs after init and replaces whatever decks the seats were built with, so every
		// draw in these tests yields a 6.
		for (Player player : game.Players)
		{
			set(player.Deck, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6);
			player.Discard.clear();
		}
	}

	/**
	 * Clears the pile first, so a call with no cards leaves it empty, as done for d's hand.
	 */
	private static void set(ArrayList<Byte> pile, int... cards)
	{
		pile.clear();
		for (int card : cards)
			pile.add((byte)card);
	}

	/**
	 * Slot 0 is overwritten, so each test only has to put a placeholder there. The returned event
	 * is the last one in game.Events, which this assumes is the event for this play.
	 */
	private DisplayEvent play(int card)
	{
		a.Hand.set(0, (byte)card);
		assertTrue(game.tryPlayActionCard(a, 0));
		return game.Events.get(game.Events.size() - 1);
	}

	/**
	 * byte is widened to int for the comparison, so this matches card ids from 0 to 127.
	 */
	private static int count(ArrayList<Byte> pile, int card)
	{
		int count = 0;
		for (byte value : pile)
			if (value == card)
				++count;
		return count;
	}

	@Test
	public void discardDemandsFallOnEnemiesAndClearWhenAHandCannotMeetThem()
	{
		set(a.Hand, 0, 6, 6);
		set(c.Hand, 6, 7, 3, 3, 3);
		set(d.Hand);
		DisplayEvent event = play(36);
		assertEquals(1, a.Actions);
		assertEquals(2, a.CopperFromActions);
		assertEquals(0, b.RequireDiscard);
		assertEquals(1, c.RequireDiscard);
		assertEquals(0, d.RequireDiscard);
		assertEquals(1, a.MadePlayersDiscard);
		assertEquals(17, event.SubEvents.get(2).EventType);
		// The turn cannot end while c still owes a discard.
		assertFalse(game.tryEndTurn(a));
		// c's slot 2 holds a 3; after the discard the slot reads 0 and the 3 is in c's discard
		// pile.
		assertTrue(game.tryDiscardCard(c, 2));
		assertEquals(0, (int)c.Hand.get(2));
		assertEquals(1, count(c.Discard, 3));
		assertTrue(game.tryEndTurn(a));
		// Discard down to 3 (22) and everyone down to 1 (32, The Loner destroys itself)
		game.ActivePlayerID = 0;
		a.beginTurn();
		set(a.Hand, 0, 6, 6, 6);
		set(b.Hand, 6, 6, 6, 6);
		set(c.Hand, 6, 6, 6, 6, 6);
		play(22);
		assertEquals(2, a.Actions);
		assertEquals(2, c.RequireDiscard);
		assertEquals(0, b.RequireDiscard);
		// Cleared by hand so the demand from card 22 does not add to the next one.
		c.RequireDiscard = 0;
		event = play(32);
		assertEquals(3, a.CopperFromActions);
		assertEquals(2, a.RequireDiscard);
		assertEquals(3, b.RequireDiscard);
		assertEquals(4, c.RequireDiscard);
		// The sum matches 1 from card 36, 2 from card 22, and 3 and 4 from b and c for card 32;
		// a's own demand of 2 adds nothing here.
		assertEquals(1 + 2 + 3 + 4, a.MadePlayersDiscard);
		assertEquals(0, count(a.Play, 32));
		assertEquals(3, event.SubEvents.get(1).EventType);
	}

	@Test
	public void destroyDemandsLeaveMarkersAndTheCardsLeaveThePiles()
	{
		set(a.Hand, 0, 6, 6);
		set(c.Hand, 3, 7, 12);
		set(d.Hand, 3, 3);
		play(21);
		assertTrue(c.RequireDestroyCoin);
		assertFalse(d.RequireDestroyCoin);
		assertFalse(b.RequireDestroyCoin);
		assertEquals(1, a.MadePlayersDestroyCoin);
		// Slot 0 holds a 3 and is refused; slot 1 holds the 7 and is accepted.
		assertFalse(game.tryDestroyCoinCard(c, 0));
		assertTrue(game.tryDestroyCoinCard(c, 1));
		// A destroyed slot reads 1, unlike the 0 left by a discard.
		assertEquals(1, (int)c.Hand.get(1));
		c.endTurn();
		// The destroyed 7 never reaches the discard pile, even after c's turn ends.
		assertEquals(0, count(c.Discard, 7));
		// 34: enemies destroy an Action card and gain two Wounds each
		a.Actions = 1;
		set(c.Hand, 12, 6);
		play(34);
		assertTrue(c.RequireDestroyAction);
		assertFalse(d.RequireDestroyAction);
		assertEquals(1, a.MadePlayersDestroyAction);
		assertEquals(2, count(c.Discard, 2));
		assertEquals(0, count(b.Discard, 2));
		// 4 is two Wounds each for c and d; b is a's teammate and gets none.
		assertEquals(4, a.WoundsDealt);
		// 28: the player must destroy one of their own coins
		a.Actions = 1;
		c.RequireDestroyAction = false;
		play(28);
		assertTrue(a.RequireDestroyCoin);
		// Two of these came from card 34; card 28 added three more to d's discard.
		assertEquals(5, count(d.Discard, 2));
		// 23: the top card of every enemy deck is destroyed and a Wound put there
		a.RequireDestroyCoin = false;
		a.Actions = 1;
		int deckSize = c.Deck.size();
		play(23);
		// The top card was swapped in place, so the size stays the same.
		assertEquals(2, (int)c.Deck.get(0));
		assertEquals(deckSize, c.Deck.size());
		assertEquals(12, b.Deck.size());
		// 1 from card 21, plus 2 from card 23 hitting c and d.
		assertEquals(3, a.MadePlayersDestroyCoin);
	}

	@Test
	public void curesDrawAndWoundsAreDealtToEnemiesOnly()
	{
		set(a.Hand, 0, 2, 2, 3);
		play(10);
		assertEquals(1, a.Actions);
		assertEquals(0, a.getTotalWoundCount());
		// a's hand held two 2s, and both are cured.
		assertEquals(2, a.WoundsCured);
		assertEquals(3, a.getActiveHandSize());
		set(a.Hand, 0, 2, 2, 2);
		play(29);
		assertEquals(6, count(c.Discard, 2));
		assertEquals(6, count(d.Discard, 2));
		assertEquals(0, b.getTotalWoundCount());
		assertEquals(12, a.WoundsDealt);
		assertEquals(6, c.WoundsTaken);
		// 5 is 2 cured by card 10 plus the three 2s cured by card 29.
		assertEquals(5, a.WoundsCured);
		a.Actions = 1;
		play(41);
		assertEquals(2, a.Buys);
		// Card 41 adds one Wound per enemy: c goes from 6 to 7, and the 12 dealt grows to 14.
		assertEquals(7, count(c.Discard, 2));
		assertEquals(14, a.WoundsDealt);
	}

	@Test
	public void passDemandsHandTheCardToTheNextSeat()
	{
		set(a.Hand, 0);
		set(b.Hand, 7);
		set(c.Hand, 8);
		set(d.Hand);
		play(14);
		assertEquals(2, a.getActiveHandSize());
		assertTrue(a.RequirePass && b.RequirePass && c.RequirePass);
		// d's hand is empty, so d gets no demand; a, b and c each owe a pass, and only b and c
		// count toward MadePlayersPass.
		assertFalse(d.RequirePass);
		assertEquals(2, a.MadePlayersPass);
		assertTrue(game.tryPassCard(b, 0));
		assertTrue(game.tryPassCard(c, 0));
		assertTrue(game.tryPassCard(a, 1));
		// b's 7 went to c, c's 8 went to d, and a's slot 1 card (a drawn 6) went to b: each passed
		// card lands in the next seat's discard.
		assertEquals(7, (int)c.Discard.get(0));
		assertEquals(8, (int)d.Discard.get(0));
		assertEquals(6, (int)b.Discard.get(0));
		d.Hand.add((byte)3);
		// The demand is set by hand to check that the last seat wraps around to a.
		d.RequirePass = true;
		assertTrue(game.tryPassCard(d, 0));
		assertEquals(3, (int)a.Discard.get(0));
	}

	@Test
	public void theSunTheMoonAndTheGhostCopyThemselvesToEnemies()
	{
		set(a.Hand, 0);
		DisplayEvent event = play(44);
		assertEquals(10, a.getActiveHandSize());
		assertEquals(3, a.Actions);
		assertEquals(4, a.Buys);
		assertEquals(0, count(a.Play, 44) + count(a.Discard, 44) + count(a.Deck, 44));
		assertEquals(1, count(c.Discard, 44));
		assertEquals(1, count(d.Discard, 44));
		assertEquals(0, count(b.Discard, 44));
		// The sub-event count matches a's hand size of 10.
		assertEquals(10, event.SubEvents.get(0).Count);
		play(45);
		assertEquals(1, count(a.Play, 45));
		assertEquals(2, count(c.Discard, 45));
		assertEquals(0, count(b.Discard, 45));
		play(31);
		assertEquals(1, count(a.Play, 31));
		assertEquals(1, count(d.Discard, 31));
		assertEquals(12, a.getActiveHandSize());
	}

	@Test
	public void scoringCountsCard19PerTenCardsAndTheMoonAsMinusFive()
	{
		set(a.Hand);
		set(a.Deck, 19, 45, 5, 4, 3, 2);
		for (int i = 0; i < 23; ++i)
			a.Discard.add((byte)6);
		// 29 cards in all give card 19 a worth of 2 (29 / 10 rounded down), and The Moon gives −5.
		// Adding a 30th card raises the first term to 3.
		assertEquals(2 - 5 + 6 + 3 + 1 - 1, a.getScore());
		a.Discard.add((byte)6);
		assertEquals(3 - 5 + 6 + 3 + 1 - 1, a.getScore());
		// The Moon can pile up past a byte; the deck summary still carries the count
		for (int i = 0; i < 300; ++i)
			a.Discard.add((byte)45);
		DeckSummary summary = new DeckSummary(a);
		// 254 bytes is the room a summary is given here.
		ByteBuffer buffer = ByteBuffer.allocate(254);
		summary.write(buffer);
		buffer.flip();
		DeckSummary copy = new DeckSummary(buffer);
		assertEquals(301, copy.DeckCount[copy.DeckCount.length - 1]);
		assertEquals(a.getScore(), copy.Score);
		// 330 is the 6 deck cards plus 24 of card 6 plus 300 of card 45.
		assertEquals(330, copy.DeckSize);
	}

	@Test
	public void buyingPaysFromHandAndActionsAndTakesFromThePool()
	{
		set(a.Hand, 0, 6, 7, 8);
		// Before card 37 is played, a cannot pay for pool slot 5.
		assertFalse(game.tryBuyCard(a, 5));
		play(37);
		assertTrue(game.tryBuyCard(a, 5));
		assertEquals(1, a.CitiesPurchased);
		assertEquals(1, a.getTotalCopper());
		assertEquals(1, a.Buys);
		assertEquals(9, game.PoolCount[5]);
		// The bought card lands in a's Play after card 37.
		assertEquals(5, (int)a.Play.get(1));
		// 24 takes a Gold into the hand and a Copper into each enemy hand from the pool
		a.Actions = 1;
		// Only one Gold is left in the pool, so the second play of 24 gains none and the count of
		// 8s stays at 2.
		game.PoolCount[2] = 1;
		DisplayEvent event = play(24);
		assertEquals(2, count(a.Hand, 8));
		assertEquals(0, game.PoolCount[2]);
		assertEquals(14, event.SubEvents.get(1).EventType);
		assertEquals(6, (int)c.Hand.get(c.Hand.size() - 1));
		// PoolCount[0] drops by two, one Copper for each enemy.
		assertEquals(28 - 2, game.PoolCount[0]);
		a.Actions = 1;
		play(24);
		assertEquals(2, count(a.Hand, 8));
	}
}
