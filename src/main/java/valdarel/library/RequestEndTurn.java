package valdarel.library;

import java.nio.ByteBuffer;

//Sent by the active player to end their turn
public class RequestEndTurn extends Command
{
	/**
	 * One shared instance is reused by make; it carries nothing after its type.
	 */
	private static final RequestEndTurn _command = new RequestEndTurn();
	public RequestEndTurn(ByteBuffer input)
	{
		super(REQUEST_END_TURN, input);
	}
	private RequestEndTurn()
	{
		super(REQUEST_END_TURN);
	}
	@Override
	protected final void read(ByteBuffer input)
	{
	}
	//Fast accessor
	public static final byte[] make()
	{
		return _command.refreshLastData();
	}
}
