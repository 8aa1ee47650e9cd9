package valdarel.library;

import java.nio.ByteBuffer;

//Sent by the active player to buy a card from a pool slot
public class RequestGameBuy extends Command
{
	/**
	 * One shared instance is reused by make, and each call overwrites Slot before encoding.
	 */
	private static final RequestGameBuy _command = new RequestGameBuy();
	public byte Slot;
	public RequestGameBuy(ByteBuffer input)
	{
		super(REQUEST_GAME_BUY, input);
	}
	private RequestGameBuy()
	{
		super(REQUEST_GAME_BUY);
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
