package valdarel.library;

import java.nio.ByteBuffer;

//Sent by a player waiting in the queue to start a game against an AI
public class RequestAi extends Command
{
	public RequestAi(ByteBuffer input)
	{
		super(REQUEST_AI, input);
	}
	public RequestAi()
	{
		super(REQUEST_AI);
	}
	@Override
	protected final void read(ByteBuffer input)
	{
	}
}
