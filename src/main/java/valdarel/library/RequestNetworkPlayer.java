/*
 * Asks for one player's profile by name: write puts the header, then the name through writeString,
 * and read restores it with readString, so both sides share that string format.
 */
package valdarel.library;

import java.nio.ByteBuffer;

//Sent by the client to see another player's profile
public class RequestNetworkPlayer extends Command
{
	public String Name;
	public RequestNetworkPlayer(ByteBuffer input)
	{
		super(REQUEST_NETWORK_PLAYER, input);
	}
	public RequestNetworkPlayer(String name)
	{
		super(REQUEST_NETWORK_PLAYER);
		Name = name;
	}
	@Override
	protected final void write(ByteBuffer output)
	{
		super.write(output);
		writeString(output, Name);
	}
	@Override
	protected final void read(ByteBuffer input)
	{
		Name = readString(input);
	}
}
