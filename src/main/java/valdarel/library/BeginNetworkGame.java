package valdarel.library;

import java.nio.ByteBuffer;

//Sent to each player of a new network game: the seats' names, the card pool and the client's own seat
public class BeginNetworkGame extends Command
{
	public String[] PlayerNames;
	public byte[] Pool;
	public byte ClientPlayerID;
	public BeginNetworkGame(ByteBuffer input)
	{
		super(BEGIN_NETWORK_GAME, input);
	}
	public BeginNetworkGame()
	{
		super(BEGIN_NETWORK_GAME);
	}
	@Override
	protected final void write(ByteBuffer output)
	{
		super.write(output);
		output.put((byte)PlayerNames.length);
		for (String name : PlayerNames)
			writeString(output, name);
		output.put((byte)Pool.length);
		output.put(Pool);
		output.put(ClientPlayerID);
	}
	@Override
	protected final void read(ByteBuffer input)
	{
		PlayerNames = new String[input.get() & 0xFF];
		for (int i = 0; i < PlayerNames.length; i++)
			PlayerNames[i] = readString(input);
		Pool = new byte[input.get() & 0xFF];
		input.get(Pool);
		ClientPlayerID = input.get();
	}
}
