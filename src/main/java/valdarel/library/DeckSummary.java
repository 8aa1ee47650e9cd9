package valdarel.library;

import java.nio.ByteBuffer;
import java.util.ArrayList;

//The cards a player owns at the end of a game: each distinct card once, with how many of it they own
public class DeckSummary
{
	public final byte[] DeckList;		//The distinct cards, in ascending card order
	public final short[] DeckCount;		//The number owned of each card in DeckList
	public final short DeckSize;		//The total number of cards owned
	public final short Score;			//The player's victory points
	//Summarizes all four piles of a player
	public DeckSummary(Player player)
	{
		int[] counts = new int[256];
		addCards(counts, player.Deck);
		addCards(counts, player.Hand);
		addCards(counts, player.Play);
		addCards(counts, player.Discard);
		int distinct = 0;
		for (int i = 0; i < counts.length; ++i)
			if (counts[i] > 0)
				++distinct;
		DeckList = new byte[distinct];
		DeckCount = new short[distinct];
		int index = 0;
		for (int i = 0; i < counts.length; ++i)
			if (counts[i] > 0)
			{
				DeckList[index] = (byte)i;
				DeckCount[index] = (short)counts[i];
				++index;
			}
		DeckSize = (short)player.getTotalDeckSize();
		Score = (short)player.getScore();
	}
	//Initialize from a buffer
	public DeckSummary(ByteBuffer input)
	{
		int distinct = input.get() & 0xFF;
		DeckList = new byte[distinct];
		DeckCount = new short[distinct];
		for (int i = 0; i < distinct; ++i)
		{
			DeckList[i] = input.get();
			// A count byte of 255 says the count follows as a short.
			int count = input.get() & 0xFF;
			DeckCount[i] = count < 255 ? (short)count : input.getShort();
		}
		DeckSize = input.getShort();
		Score = input.getShort();
	}
	//Writes the distinct count, card and count pairs, then the deck size and score: 5 bytes plus 2 a card
	public final void write(ByteBuffer output)
	{
		output.put((byte)DeckList.length);
		for (int i = 0; i < DeckList.length; ++i)
		{
			output.put(DeckList[i]);
			// The Moon can pile up hundreds of copies, so a count of 255 or more takes 3 bytes.
			if (DeckCount[i] < 255)
				output.put((byte)DeckCount[i]);
			else
			{
				output.put((byte)255);
				output.putShort(DeckCount[i]);
			}
		}
		output.putShort(DeckSize);
		output.putShort(Score);
	}
	//Counts the real cards of a pile, skipping the 0 and 1 hand markers
	private static final void addCards(int[] counts, ArrayList<Byte> cards)
	{
		for (int i = 0; i < cards.size(); ++i)
		{
			byte card = cards.get(i);
			if (card != 0 && card != 1)
				counts[card & 0xFF]++;
		}
	}
}
