package valdarel.library;

import java.nio.ByteBuffer;

//Sent to the client with another player's profile it asked for
public class ShowProfile extends Command
{
	public NetworkPlayer Player;
	public ShowProfile(ByteBuffer input)
	{
		super(SHOW_PROFILE, input);
	}
	public ShowProfile(NetworkPlayer player)
	{
		super(SHOW_PROFILE);
		Player = player;
	}
	@Override
	protected final void write(ByteBuffer output)
	{
		super.write(output);
		Player.write(output);
	}
	@Override
	protected final void read(ByteBuffer input)
	{
		Player = new NetworkPlayer(input);
	}
}
