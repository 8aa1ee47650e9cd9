/*
 * Names the queue to join as one byte after the command header; write and read move that single
 * field in the same order, with no range check.
 */
package valdarel.library;

import java.nio.ByteBuffer;

//Sent by the client to join a game queue
public class RequestJoinQueue extends Command
{
	public byte Queue;
	public RequestJoinQueue(ByteBuffer input)
	{
		super(REQUEST_JOIN_QUEUE, input);
	}
	public RequestJoinQueue(byte queue)
	{
		super(REQUEST_JOIN_QUEUE);
		Queue = queue;
	}
	@Override
	protected final void write(ByteBuffer output)
	{
		super.write(output);
		output.put(Queue);
	}
	@Override
	protected final void read(ByteBuffer input)
	{
		Queue = input.get();
	}
}
