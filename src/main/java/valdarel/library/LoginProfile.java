package valdarel.library;

import java.nio.ByteBuffer;

//Sent to the client when a login succeeds, with the player's own profile
public class LoginProfile extends Command
{
	public NetworkPlayer Player;
	public LoginProfile(ByteBuffer input)
	{
		super(LOGIN_PROFILE, input);
	}
	public LoginProfile(NetworkPlayer player)
	{
		super(LOGIN_PROFILE);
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
