package valdarel.library;

import java.nio.ByteBuffer;

//Sent to each player when a network game ends: every seat's new rating, its change and its deck
public class EndNetworkGame extends Command
{
	/** One entry per seat, indexed by player ID. */
	public short[] Ratings;
	public byte[] RatingAdjustments;
	public DeckSummary[] DeckSummaries;
	public EndNetworkGame(ByteBuffer input)
	{
		super(END_NETWORK_GAME, input);
	}
	public EndNetworkGame()
	{
		super(END_NETWORK_GAME);
	}
	@Override
	protected final void write(ByteBuffer output)
	{
		super.write(output);
		output.put((byte)Ratings.length);
		for (int i = 0; i < Ratings.length; i++)
		{
			output.putShort(Ratings[i]);
			output.put(RatingAdjustments[i]);
			DeckSummaries[i].write(output);
		}
	}
	@Override
	protected final void read(ByteBuffer input)
	{
		int count = input.get() & 0xFF;
		Ratings = new short[count];
		RatingAdjustments = new byte[count];
		DeckSummaries = new DeckSummary[count];
		for (int i = 0; i < count; i++)
		{
			Ratings[i] = input.getShort();
			RatingAdjustments[i] = input.get();
			DeckSummaries[i] = new DeckSummary(input);
		}
	}
}
