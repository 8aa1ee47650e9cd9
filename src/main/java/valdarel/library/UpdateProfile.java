package valdarel.library;

import java.nio.ByteBuffer;

//Sent to the client when the player's own profile changed, such as after a game
public class UpdateProfile extends Command
{
	public NetworkPlayer Player;
	public UpdateProfile(ByteBuffer input)
	{
		super(UPDATE_PROFILE, input);
	}
	public UpdateProfile(NetworkPlayer player)
	{
		super(UPDATE_PROFILE);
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
