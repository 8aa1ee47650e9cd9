package valdarel.library;

import java.nio.ByteBuffer;

//Sent by a player to play the card at a hand slot, or to answer a pending demand with it
public class RequestGameAction extends Command
{
	/**
	 * One shared instance is reused by make, and each call overwrites Slot before encoding.
	 */
	private static final RequestGameAction _command = new RequestGameAction();
	public byte Slot;
	public RequestGameAction(ByteBuffer input)
	{
		super(REQUEST_GAME_ACTION, input);
	}
	private RequestGameAction()
	{
		super(REQUEST_GAME_ACTION);
	}
	@Override
	protected final void write(ByteBuffer output)
	{
		super.write(output);
		output.put(Slot);
	}
	@Override
	protected final void read(ByteBuffer input)
	{
		Slot = input.get();
	}
	//Fast accessor
	public static final byte[] make(int slot)
	{
		_command.Slot = (byte)slot;
		return _command.refreshLastData();
	}
}
