/*
 * Carries a name and an extra string as a REQUEST_CREATE_PROFILE command. make fills one shared
 * static instance and returns the bytes from refreshLastData, so each call overwrites the previous
 * call's fields.
 */
package valdarel.library;

import java.nio.ByteBuffer;

//Sent by the client to create a new profile on the server
public class RequestCreateProfile extends Command
{
	private static final RequestCreateProfile _command = new RequestCreateProfile();
	public String Name;
	public String Additional;
	public RequestCreateProfile(ByteBuffer input)
	{
		super(REQUEST_CREATE_PROFILE, input);
	}
	public RequestCreateProfile()
	{
		super(REQUEST_CREATE_PROFILE);
	}
	@Override
	protected final void write(ByteBuffer output)
	{
		super.write(output);
		writeString(output, Name);
		writeString(output, Additional);
	}
	@Override
	protected final void read(ByteBuffer input)
	{
		// Read Name before Additional to match the order write emits them.
		Name = readString(input);
		Additional = readString(input);
	}
	//Fast accessor
	public static final byte[] make(String name, String additional)
	{
	    _command.Name = name;
		_command.Additional = additional;
	    return _command.refreshLastData();
	}
}
