/*
 * Describes one game event as four bytes (a type code, a player, a card and a count) plus a tree
 * of child events. The factories fill in the type code and leave card or count at zero when an
 * event has none. write and the buffer constructor walk the tree in the same pre-order: each node
 * writes its four fields and its child count, then recurses into its children, so a reader
 * rebuilds the same shape.
 */
package valdarel.library;

import java.nio.ByteBuffer;
import java.util.ArrayList;

//Something that happened in a game, shown to the players in order; SubEvents are shown after it, depth first
public class DisplayEvent
{
	public byte EventType;
	public byte PlayerID;
	public byte AssociatedCard;
	public byte Count;
	/**
	 * Starts empty for every event, so a factory-built event has no children until a caller adds
	 * them, and the buffer constructor appends to it in wire order.
	 */
	public ArrayList<DisplayEvent> SubEvents = new ArrayList<DisplayEvent>();
	//Builds an event from its values
	private DisplayEvent(int eventType, byte playerID, byte associatedCard, int count)
	{
		// The casts keep only the low byte of the int code and count, so a count of 300 would be
		// stored as 44.
		EventType = (byte)eventType;
		PlayerID = playerID;
		AssociatedCard = associatedCard;
		Count = (byte)count;
	}
	//Builds an event, with its sub-events, from a buffer
	public DisplayEvent(ByteBuffer input)
	{
		EventType = input.get();
		PlayerID = input.get();
		AssociatedCard = input.get();
		Count = input.get();
		// The sub-event count is read unsigned, from 0 to 255.
		int subEventCount = input.get() & 0xFF;
		for (int i = 0; i < subEventCount; ++i)
			SubEvents.add(new DisplayEvent(input));
	}
	//Writes the event and its sub-events: 5 bytes each
	public final void write(ByteBuffer output)
	{
		output.put(EventType);
		output.put(PlayerID);
		output.put(AssociatedCard);
		output.put(Count);
		// Only 0 to 255 children fit in this byte, which matches the unsigned read in the buffer
		// constructor.
		output.put((byte)SubEvents.size());
		for (DisplayEvent subEvent : SubEvents)
			subEvent.write(output);
	}
	/**
	 * Each factory passes a fixed type code, from 0 to 18 and then 21 for an AI takeover, and any
	 * field an event does not use is written as 0.
	 */
	public static final DisplayEvent makeShuffle(byte playerID)
	{
		return new DisplayEvent(0, playerID, (byte)0, 0);
	}
	public static final DisplayEvent makePlayCard(byte playerID, byte card)
	{
		return new DisplayEvent(1, playerID, card, 0);
	}
	public static final DisplayEvent makeBuyCard(byte playerID, byte card)
	{
		return new DisplayEvent(2, playerID, card, 0);
	}
	public static final DisplayEvent makeDestroyCard(byte playerID, byte card)
	{
		return new DisplayEvent(3, playerID, card, 0);
	}
	public static final DisplayEvent makePassCard(byte playerID, byte card)
	{
		return new DisplayEvent(4, playerID, card, 0);
	}
	/**
	 * The count travels as one signed byte, so reader and writer agree on values from -128 to 127.
	 */
	public static final DisplayEvent makeGainAction(byte playerID, int count)
	{
		return new DisplayEvent(5, playerID, (byte)0, count);
	}
	public static final DisplayEvent makeGainBuy(byte playerID, int count)
	{
		return new DisplayEvent(6, playerID, (byte)0, count);
	}
	public static final DisplayEvent makeGainCopper(byte playerID, int count)
	{
		return new DisplayEvent(7, playerID, (byte)0, count);
	}
	public static final DisplayEvent makeDrawCard(byte playerID, int count)
	{
		return new DisplayEvent(8, playerID, (byte)0, count);
	}
	public static final DisplayEvent makeGainCardHand(byte playerID, byte card)
	{
		return new DisplayEvent(9, playerID, card, 0);
	}
	public static final DisplayEvent makeGainCard(byte playerID, byte card)
	{
		return new DisplayEvent(10, playerID, card, 0);
	}
	public static final DisplayEvent makeGainCardDeck(byte playerID, byte card)
	{
		return new DisplayEvent(11, playerID, card, 0);
	}
	public static final DisplayEvent makeCureWound(byte playerID, int count)
	{
		return new DisplayEvent(12, playerID, (byte)0, count);
	}
	public static final DisplayEvent makeGainWound(byte playerID, int count)
	{
		return new DisplayEvent(13, playerID, (byte)0, count);
	}
	public static final DisplayEvent makePoolDepleted(byte playerID, byte card)
	{
		return new DisplayEvent(14, playerID, card, 0);
	}
	public static final DisplayEvent makeDiscardCard(byte playerID, byte card)
	{
		return new DisplayEvent(15, playerID, card, 0);
	}
	public static final DisplayEvent makeEndOfTurn(byte playerID)
	{
		return new DisplayEvent(16, playerID, (byte)0, 0);
	}
	//Explains a demand the played card makes; HtmlBuilder.getExplainer words it by card
	public static final DisplayEvent makeExplainer(byte playerID, byte card)
	{
		return new DisplayEvent(17, playerID, card, 0);
	}
	public static final DisplayEvent makeDisconnect(byte playerID)
	{
		return new DisplayEvent(18, playerID, (byte)0, 0);
	}
	public static final DisplayEvent makeAiTakeover(byte playerID)
	{
		return new DisplayEvent(21, playerID, (byte)0, 0);
	}
}
