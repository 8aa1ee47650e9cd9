package valdarel.library;

import java.nio.ByteBuffer;

//Sent to the client when its place in the game queue changes
public class QueueStateUpdate extends Command
{
	/** The players waiting in the queue, the client included; 0 when the client is not in it. */
	public byte PlayersInQueue;
	public int MilisSinceLastJoin;
	public QueueStateUpdate(ByteBuffer input)
	{
		super(QUEUE_STATE_UPDATE, input);
	}
	public QueueStateUpdate(byte playersInQueue, int milisSinceLastJoin)
	{
		super(QUEUE_STATE_UPDATE);
		PlayersInQueue = playersInQueue;
		MilisSinceLastJoin = milisSinceLastJoin;
	}
	@Override
	protected final void write(ByteBuffer output)
	{
		super.write(output);
		output.put(PlayersInQueue);
		output.putInt(MilisSinceLastJoin);
	}
	@Override
	protected final void read(ByteBuffer input)
	{
		PlayersInQueue = input.get();
		MilisSinceLastJoin = input.getInt();
	}
	public final String getDescription()
	{
		if (PlayersInQueue <= 0)
			return "You are not in the queue.";
		return PlayersInQueue == 1 ? "Waiting in the queue for another player..." : PlayersInQueue + " players waiting in the queue.";
	}
}
