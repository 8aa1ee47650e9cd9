package valdarel.library;

import java.nio.ByteBuffer;

//Heartbeat; it carries nothing after its type
public class Alive extends Command
{
	public Alive(ByteBuffer input)
	{
		super(ALIVE, input);
	}
	@Override
	protected final void read(ByteBuffer input)
	{
	}
}
