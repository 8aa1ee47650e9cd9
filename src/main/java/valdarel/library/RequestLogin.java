/*
 * Carries a PIN, a one-byte version and an extra string as a REQUEST_LOGIN command, written in
 * that order after the base command data.
 */
package valdarel.library;

import java.nio.ByteBuffer;

//Sent by the client to log into the server
public class RequestLogin extends Command
{
	private static final RequestLogin _command = new RequestLogin();
	public int PIN;
	public byte Version;
	public String Additional;
	public RequestLogin(ByteBuffer input)
	{
		super(REQUEST_LOGIN, input);
	}
	public RequestLogin()
	{
		super(REQUEST_LOGIN);
	}
	@Override
	protected final void write(ByteBuffer output)
	{
		super.write(output);
		output.putInt(PIN);
		output.put(Version);
		writeString(output, Additional);
	}
	@Override
	protected final void read(ByteBuffer input)
	{
		// Read back in write's order: a four-byte int, one byte, then the string. Changing either
		// side's order misaligns the buffer.
		PIN = input.getInt();
		Version = input.get();
		Additional = readString(input);
	}
	//Fast accessor
	public static final byte[] make(int PIN, byte version, String additional)
	{
	    _command.PIN = PIN;
	    _command.Version = version;
		_command.Additional = additional;
	    return _command.refreshLastData();
	}
}
