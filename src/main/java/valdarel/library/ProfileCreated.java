package valdarel.library;

import java.nio.ByteBuffer;

//Sent to the client to show it the profile was created and their new PIN
public class ProfileCreated extends Command
{
	/**
	 * One shared instance is reused by make, and each call overwrites PIN before encoding.
	 */
	private static final ProfileCreated _command = new ProfileCreated();
	public int PIN;
	public ProfileCreated(ByteBuffer input)
	{
		super(PROFILE_CREATED, input);
	}
	public ProfileCreated()
	{
		super(PROFILE_CREATED);
	}
	@Override
	protected final void write(ByteBuffer output)
	{
		super.write(output);
		output.putInt(PIN);
	}
	@Override
	protected final void read(ByteBuffer input)
	{
		PIN = input.getInt();
	}
	//Fast accessor
	public static final byte[] make(int PIN)
	{
	    _command.PIN = PIN;
	    return _command.refreshLastData();
	}
}
