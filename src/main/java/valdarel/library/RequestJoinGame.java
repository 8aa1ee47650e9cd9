package valdarel.library;

import java.nio.ByteBuffer;

//Sent by the client to join a private game; it carries nothing after its type
public class RequestJoinGame extends Command
{
	public RequestJoinGame(ByteBuffer input)
	{
		super(REQUEST_JOIN_GAME, input);
	}
	@Override
	protected final void read(ByteBuffer input)
	{
	}
}
