package valdarel.library;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Game state. Pool and PoolCount are parallel arrays holding card id and remaining count per pile,
 * and init, load and reset keep them the same length.
 */
public class Game
{
	public byte ActivePlayerID;
	public Player[] Players;
	public byte[] Pool;
	public byte[] PoolCount;

	public ArrayList<DisplayEvent> Events;

	public short Round;

	/** Constructs a new game. */
	public Game()
	{
		// Defaults
		ActivePlayerID = 0;

		Players = new Player[0];

		Pool = new byte[0];
		PoolCount = new byte[0];

		Events = new ArrayList<DisplayEvent>();
	}

	/** Initializes the game to the default start state. */
	public void init(ArrayList<Player> players, byte[] actionCardPool)
	{
		try
		{
			// Cleared first so Events and Round start fresh.
			reset();

			Players = new Player[players.size()];
			for (byte i = 0; i < Players.length; i++)
			{
				Players[i] = players.get(i);
			}

			// Slots 0 to 2 hold coin cards and slots 3 to 5 hold victory cards. Action piles start
			// at index 6.
			Pool = new byte[6 + actionCardPool.length];
			PoolCount = new byte[Pool.length];

			// Coin Cards
			Pool[0] = 6;
			Pool[1] = 7;
			Pool[2] = 8;

			// With 4 players, coin piles start at 28, 24 and 20, victory piles at 10 each, and
			// action piles at 8 each.
			PoolCount[0] = (byte) (Players.length * 7);
			PoolCount[1] = (byte) (Players.length * 6);
			PoolCount[2] = (byte) (Players.length * 5);

			// Victory Cards
			Pool[3] = 3;
			Pool[4] = 4;
			Pool[5] = 5;

			PoolCount[3] = (byte) (Players.length + 6);
			PoolCount[4] = (byte) (Players.length + 6);
			PoolCount[5] = (byte) (Players.length + 6);

			for (int i = 0; i < actionCardPool.length; i++)
			{
				Pool[6 + i] = actionCardPool[i];
				PoolCount[6 + i] = (byte) (Players.length + 4);
			}

			// Begin the first player's turn
			getActivePlayer().beginTurn();
		}
		catch (Exception e) { e.printStackTrace(); }
	}

	/** Determines if a Player can end their turn. */
	public final boolean canPlayerEndTurn(Player p)
	{
		// Only the active player may end a turn, and only while no player owes a response.
		return p.ID == ActivePlayerID && !waitingOnResponse();
	}

	/** Returns true if the Game has a card pool and Players. */
	public final boolean isInitialized()
	{
		return Pool.length > 0 && Players.length > 0;
	}

	/** Determines if there are cards of this type remaining. */
	public final boolean hasCardInPool(byte card)
	{
		return getPoolCount(card) > 0;
	}

	/** Gets the number of this card remaining in the pool. */
	public final byte getPoolCount(byte card)
	{
		byte count = 0;

		for (int i = 0; i < Pool.length; i++)
			if (Pool[i] == card)
			{
				// Takes the first matching pile. A card not in the pool counts as 0.
				count = PoolCount[i];
				break;
			}

		return count;
	}

	/** Returns the current number of depleted Pools. */
	public final int getDepletedCount()
	{
		int count = 0;

		// A pile counts as depleted at zero or below. Three depleted piles end the game.
		for (int i = 0; i < PoolCount.length; i++)
			if (PoolCount[i] <= 0) count++;

		return count;
	}

	public final boolean tryPlayActionCard(Player p, int slot)
	{
		return this.tryAddEvent(p.tryPlayActionCard(slot));
	}

	public final boolean tryDiscardCard(Player p, int slot)
	{
		return this.tryAddEvent(p.tryDiscardCard(null, slot));
	}

	public final boolean tryPassCard(Player p, int slot)
	{
		return this.tryAddEvent(p.tryPassCard(null, slot));
	}

	public final boolean tryDestroyActionCard(Player p, int slot)
	{
		return this.tryAddEvent(p.tryDestroyActionCard(null, slot));
	}

	public final boolean tryDestroyCoinCard(Player p, int slot)
	{
		return this.tryAddEvent(p.tryDestroyCoinCard(null, slot));
	}

	/** Tries to buy a card, returns false on failure. */
	public final boolean tryBuyCard(Player player, int slot)
	{
		return this.tryAddEvent(player.tryBuyCard(slot));
	}

	/** Tries to end Player's turn, returns false on failure. */
	public final boolean tryEndTurn(Player p)
	{
		boolean result;

		if (canPlayerEndTurn(p))
		{
			p.endTurn();
			// Turn order wraps to 0. With 3 players, ending player 2's turn passes to player 0,
			// and Round increments after that player's beginTurn.
			ActivePlayerID++;
			if (ActivePlayerID >= Players.length) ActivePlayerID = 0;
			getActivePlayer().beginTurn();
			if (ActivePlayerID == 0) Round++;
			result = true;
		}
		else result = false;

		return result;
	}

	/** Adds an event to the list. Returns TRUE if event was successfully added. */
	private final boolean tryAddEvent(DisplayEvent event)
	{
		// A null event means the player's attempt failed, and nothing is recorded.
		boolean result = event != null;

		if (result) Events.add(event);

		return result;
	}

	/**
	 * Attempts to subtract a card from the pool and returns the success of the attempt as a result.
	 */
	public final boolean trySubtractCardFromPool(byte card)
	{
		boolean result = false;

		for (int i = 0; i < Pool.length; i++)
			if (Pool[i] == card)
			{
				// Also false when the card is not in the pool at all.
				if (PoolCount[i] <= 0) result = false;
				else
				{
					PoolCount[i]--;
					result = true;
				}

				break;
			}

		return result;
	}

	/** Determines who is the winner of the game. Can be null if game is not over. */
	public final Player getWinner()
	{
		Player winner = null;

		try
		{
			if (isGameOver())
			{
				// MIN_VALUE guarantees the first player is always taken as the initial leader.
				int high = Integer.MIN_VALUE;

				// Determine leading score
				for (Player player : Players)
				{
					final int score = player.getScore();
					// Tie rule: a later player with an equal score replaces the leader only if its
					// ID exceeds ActivePlayerID. With active player 1, tied players 0 and 2 give
					// player 2, while tied players 0 and 1 give player 0.
					if (score > high || (score == high && player.ID > ActivePlayerID))
					{
						high = score;
						winner = player;
					}
				}
			}
		}
		catch (Exception e) { e.printStackTrace(); }

		return winner;
	}

	/** Determines if the game is over. */
	public final boolean isGameOver()
	{
		return getDepletedCount() >= 3;
	}

	public final boolean isPlayerStalling()
	{
		boolean result = false;

		for (Player player : Players)
			if (player.isStalling())
			{
				result = true;
				break;
			}

		return result;
	}

	/** Determines if the game is stagnant, waiting for a player's response. */
	public final boolean waitingOnResponse()
	{
		boolean result = false;

		for (Player player : Players)
			if (player.waitingOnResponse())
			{
				result = true;
				break;
			}

		return result;
	}

	public final Player getActivePlayer()
	{
		return getPlayer(ActivePlayerID);
	}

	public final Player getPlayer(int id)
	{
		return id >= 0 && id < Players.length ? Players[id] : null;
	}

	public final void reset()
	{
		try
		{
			Events.clear();

			Round = 0;
			ActivePlayerID = 0;
			Players = new Player[0];
			Pool = new byte[0];
			PoolCount = new byte[0];
		}
		catch (Exception e) { e.printStackTrace(); }
	}

	public final void load(ByteBuffer buffer)
	{
		reset();

		// A null buffer leaves the game reset and uninitialized. An exception mid-read leaves
		// partially loaded state.
		if (buffer != null) try
		{
			buffer.getShort();// Header marker, ignored
			ActivePlayerID = buffer.get();
			buffer.get();// Unused byte

			// Counts are read unsigned, from 0 to 255.
			Players = new Player[buffer.get() & 0xFF];
			for (int i = 0; i < Players.length; i++)
				Players[i] = new Player(this, buffer);

			Pool = new byte[buffer.get() & 0xFF];
			PoolCount = new byte[Pool.length];

			for (int i = 0; i < Pool.length; i++)
			{
				Pool[i] = buffer.get();
				PoolCount[i] = buffer.get();
			}

			Round = buffer.getShort();
		}
		catch (Exception e) { e.printStackTrace(); }
	}

	public final void save(ByteBuffer buffer)
	{
		if (buffer != null) try
		{
			// Layout: marker, active ID, spare byte, players, pool pairs, Round. load must read in
			// exactly this order.
			buffer.putShort(Short.MIN_VALUE);// Header marker
			buffer.put(ActivePlayerID);
			buffer.put(Byte.MIN_VALUE);// Unused byte

			buffer.put((byte) Players.length);
			for (Player player : Players)
				player.save(buffer);

			buffer.put((byte) Pool.length);

			for (int i = 0; i < Pool.length; i++)
			{
				buffer.put(Pool[i]);
				buffer.put(PoolCount[i]);
			}

			buffer.putShort(Round);
		}
		catch (Exception e) { e.printStackTrace(); }
	}
}
