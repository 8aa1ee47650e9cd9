package valdarel.library;

import java.nio.ByteBuffer;

//Sent by the client to create a private game; it carries nothing after its type
public class RequestCreateGame extends Command
{
	public RequestCreateGame(ByteBuffer input)
	{
		super(REQUEST_CREATE_GAME, input);
	}
	@Override
	protected final void read(ByteBuffer input)
	{
	}
}
