package valdarel.library;

import java.nio.ByteBuffer;

//Sent by the client to leave the game queue
public class RequestLeaveQueue extends Command
{
	public RequestLeaveQueue(ByteBuffer input)
	{
		super(REQUEST_LEAVE_QUEUE, input);
	}
	public RequestLeaveQueue()
	{
		super(REQUEST_LEAVE_QUEUE);
	}
	@Override
	protected final void read(ByteBuffer input)
	{
	}
}
