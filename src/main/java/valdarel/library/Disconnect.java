package valdarel.library;

import java.nio.ByteBuffer;

//Tells the other side the connection is closing; it carries nothing after its type
public class Disconnect extends Command
{
	public Disconnect()
	{
		super(DISCONNECT);
	}
	@Override
	protected final void read(ByteBuffer input)
	{
	}
}
