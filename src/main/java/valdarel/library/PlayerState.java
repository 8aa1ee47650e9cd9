package valdarel.library;

import java.nio.ByteBuffer;

//A summary of a player's state: the sizes of their card piles and any pending responses
public class PlayerState
{
	public final byte Team;
	public short DeckCount;
	public short DiscardCount;
	public byte HandCount;
	public byte PlayCount;
	//These fields keep track of whether an action is required of this player
	public byte RequireDiscard;		//The number of cards this player must discard
	public boolean RequirePass;		//This player must pass a card to the next player
	public boolean RequireDestroyCoin;	//This player must destroy a coin card
	public boolean RequireDestroyAction;	//This player must destroy an action card
	//Initialize from a player
	public PlayerState(Player player)
	{
		Team = player.Team;
		DeckCount = (short)player.Deck.size();
		DiscardCount = (short)player.Discard.size();
		// HandCount excludes 0 and 1 slots, the same as Player.getActiveHandSize.
		HandCount = (byte)player.getActiveHandSize();
		PlayCount = (byte)player.Play.size();
		RequireDiscard = player.RequireDiscard;
		RequirePass = player.RequirePass;
		RequireDestroyCoin = player.RequireDestroyCoin;
		RequireDestroyAction = player.RequireDestroyAction;
	}
	//Initialize from a buffer
	public PlayerState(ByteBuffer input)
	{
		// Read order matches write: Team, two shorts for the deck and discard counts, then single
		// bytes for the rest.
		Team = input.get();
		DeckCount = input.getShort();
		DiscardCount = input.getShort();
		HandCount = input.get();
		PlayCount = input.get();
		RequireDiscard = input.get();
		RequirePass = input.get() == 1;
		RequireDestroyCoin = input.get() == 1;
		RequireDestroyAction = input.get() == 1;
	}
	//The write command serializes the class back to the output buffer
	protected final void write(ByteBuffer output)
	{
		output.put(Team);
		output.putShort(DeckCount);
		output.putShort(DiscardCount);
		output.put(HandCount);
		output.put(PlayCount);
		output.put(RequireDiscard);
		output.put(RequirePass ? (byte)1 : (byte)0);
		output.put(RequireDestroyCoin ? (byte)1 : (byte)0);
		output.put(RequireDestroyAction ? (byte)1 : (byte)0);
	}
	//Returns the total number of cards in the deck
	public final int getTotalDeckSize()
	{
		// This gives the same total as Player.getTotalDeckSize at the moment the snapshot was
		// taken.
		return DeckCount + DiscardCount + HandCount + PlayCount;
	}
	//Returns true if the player is waiting on a response to complete their turn
	public final boolean waitingOnResponse()
	{
		return RequireDiscard > 0 || RequirePass || RequireDestroyCoin || RequireDestroyAction;
	}
}
