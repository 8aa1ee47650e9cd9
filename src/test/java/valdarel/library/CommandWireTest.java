/*
 * Checks that every command shape survives its byte form. trip reads the type byte and hands the
 * rest of the bytes to Command.instantiate, the same way a receiver does. It then asserts that the
 * payload was read exactly and that the type matches. Commands are written either through
 * refreshLastData or given as a raw one-byte array. The cases cover type-only commands, small
 * fields and strings, profiles, game start and end, and the mapping of old achievement ids.
 */
package valdarel.library;

import static org.junit.Assert.*;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/** Each command shape written by refreshLastData and read back by Command.instantiate. */
public class CommandWireTest
{
	/**
	 * The unchecked cast lets callers assign the result straight to the expected subtype. A wrong
	 * subtype fails with ClassCastException at the call site.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Command> T trip(byte[] data)
	{
		ByteBuffer buffer = ByteBuffer.wrap(data.clone());
		Command command = Command.instantiate(buffer.get(), buffer);
		assertEquals("payload read exactly", 0, buffer.remaining());
		assertEquals(data[0], command.Type);
		return (T) command;
	}

	private static <T extends Command> T trip(Command command)
	{
		return trip(command.refreshLastData());
	}

	@Test
	public void typeOnlyCommands()
	{
		// Alive, RequestCreateGame and RequestJoinGame are fed as raw type bytes instead of built
		// objects.
		Command[] commands = { trip(new byte[] { Command.ALIVE }), trip(new Disconnect()), trip(new RequestAi()),
				trip(new RequestLeaveQueue()), trip(RequestEndTurn.make()), trip(new byte[] { Command.REQUEST_CREATE_GAME }), trip(new byte[] { Command.REQUEST_JOIN_GAME }) };
		Class<?>[] classes = { Alive.class, Disconnect.class, RequestAi.class, RequestLeaveQueue.class,
				RequestEndTurn.class, RequestCreateGame.class, RequestJoinGame.class };
		for (int i = 0; i < commands.length; i++)
		{
			assertSame(classes[i], commands[i].getClass());
			// A command with no payload writes exactly its type byte.
			assertEquals(1, commands[i].refreshLastData().length);
		}
		// instantiate returns null for the NetworkStatusUpdate type, even when given an empty
		// payload.
		assertNull(Command.instantiate(new NetworkStatusUpdate("x").Type, ByteBuffer.allocate(0)));
	}

	@Test
	public void smallFieldsAndStrings()
	{
		assertEquals(3, ((RequestGameAction) trip(RequestGameAction.make(3))).Slot);
		assertEquals(7, ((RequestGameBuy) trip(RequestGameBuy.make(7))).Slot);
		assertEquals(2, ((RequestJoinQueue) trip(new RequestJoinQueue((byte) 2))).Queue);
		CommandResponse response = trip(new CommandResponse(CommandResponseType.NameUnavailable));
		assertEquals("Name Unavailable", response.getDescription());
		QueueStateUpdate queue = trip(new QueueStateUpdate((byte) 2, 12500));
		assertEquals(12500, queue.MilisSinceLastJoin);
		assertEquals("2 players waiting in the queue.", queue.getDescription());
		// A count of 0 selects the not-in-queue text instead of the count sentence.
		assertEquals("You are not in the queue.", new QueueStateUpdate((byte) 0, 0).getDescription());
		// A colon and punctuation inside the message must come back unchanged.
		assertEquals("Hi: all ok?", ((RequestChat) trip(new RequestChat("Hi: all ok?"))).Message);
		assertEquals("Bob", ((RequestNetworkPlayer) trip(new RequestNetworkPlayer("Bob"))).Name);
		AchievementEarned earned = trip(new AchievementEarned("Bob", NewAchievementType.Win_1));
		assertEquals("Bob", earned.PlayerName);
		assertEquals(NewAchievementType.Win_1, earned.Achievement);
	}

	@Test
	public void profiles()
	{
		NetworkPlayer player = new NetworkPlayer("Alice");
		// 1612 needs more than a byte, so the rating field's width is exercised.
		player.Rating = 1612;
		player.Wins = 3;
		player.Played = 5;
		player.Disconnects = 1;
		player.tryAddAchievement(NewAchievementType.Play_1);
		for (Command command : new Command[] { new LoginProfile(player), new ShowProfile(player), new UpdateProfile(player) })
		{
			Command read = trip(command);
			NetworkPlayer copy = read instanceof LoginProfile ? ((LoginProfile) read).Player
					: read instanceof ShowProfile ? ((ShowProfile) read).Player : ((UpdateProfile) read).Player;
			assertEquals("Alice", copy.Name);
			// Each field is cast to int so values of any integer width compare against the int
			// list.
			assertEquals(Arrays.asList(1612, 3, 5, 1), Arrays.asList((int) copy.Rating, (int) copy.Wins, (int) copy.Played, (int) copy.Disconnects));
			assertEquals(player.Achievements, copy.Achievements);
		}
	}

	@Test
	public void gameCommands()
	{
		BeginNetworkGame begin = new BeginNetworkGame();
		begin.PlayerNames = new String[] { "Alice", "Bob" };
		begin.Pool = new byte[] { 6, 7, 8, 3, 4, 5, 9, 30, 45 };
		begin.ClientPlayerID = 1;
		BeginNetworkGame beginRead = trip(begin);
		assertArrayEquals(begin.PlayerNames, beginRead.PlayerNames);
		assertArrayEquals(begin.Pool, beginRead.Pool);
		assertEquals(1, beginRead.ClientPlayerID);

		ClientHandUpdate hand = trip(new ClientHandUpdate(new ArrayList<Byte>(Arrays.asList((byte) 6, (byte) 0, (byte) 1, (byte) 30)), (byte) 4));
		assertEquals(Arrays.asList((byte) 6, (byte) 0, (byte) 1, (byte) 30), hand.ClientHand);
		assertEquals(4, hand.ClientCoppers);

		Game game = new Game();
		// The extra card passed to buildDeck gives each deck different contents, so the summaries
		// differ.
		Player a = new Player(game, "Alice", 0, -1, (byte) 0, Utility.buildDeck(7, 3, (byte) 30));
		Player b = new Player(game, "Bob", 1, -1, (byte) 0, Utility.buildDeck(7, 3, (byte) 2));
		EndNetworkGame end = new EndNetworkGame();
		end.Ratings = new short[] { 1516, 1484 };
		// The negative adjustment checks that sign survives the byte field.
		end.RatingAdjustments = new byte[] { 16, -16 };
		end.DeckSummaries = new DeckSummary[] { new DeckSummary(a), new DeckSummary(b) };
		EndNetworkGame endRead = trip(end);
		assertArrayEquals(end.Ratings, endRead.Ratings);
		assertArrayEquals(end.RatingAdjustments, endRead.RatingAdjustments);
		for (int i = 0; i < 2; i++)
		{
			assertEquals(end.DeckSummaries[i].DeckSize, endRead.DeckSummaries[i].DeckSize);
			assertEquals(end.DeckSummaries[i].Score, endRead.DeckSummaries[i].Score);
			assertArrayEquals(end.DeckSummaries[i].DeckList, endRead.DeckSummaries[i].DeckList);
			assertArrayEquals(end.DeckSummaries[i].DeckCount, endRead.DeckSummaries[i].DeckCount);
		}
		// Checks a nonzero score against a fixed value, not only against the written copy.
		assertEquals(2, endRead.DeckSummaries[1].Score);
	}

	@Test
	public void oldAchievementsConvertByName()
	{
		assertEquals(NewAchievementType.Pahwhoo, NewAchievementType.convert((byte) 0));
		assertEquals(NewAchievementType.Play_1, NewAchievementType.convert((byte) 4));
		assertEquals(NewAchievementType.Whatever_You_Win, NewAchievementType.convert((byte) 99));
		// Ids past the old range, and negative ids, map to None.
		assertEquals(NewAchievementType.None, NewAchievementType.convert((byte) 100));
		assertEquals(NewAchievementType.None, NewAchievementType.convert((byte) -1));
	}
}
