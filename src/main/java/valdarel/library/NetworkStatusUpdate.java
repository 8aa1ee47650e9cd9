package valdarel.library;

import java.nio.ByteBuffer;

//A connection status line queued by the client's network thread; it never crosses the wire
public class NetworkStatusUpdate extends Command
{
	public final String Status;
	public NetworkStatusUpdate(String status)
	{
		super(NETWORK_STATUS_UPDATE);
		Status = status;
	}
	@Override
	protected final void read(ByteBuffer input)
	{
	}
}
