package valdarel.library;

import java.nio.ByteBuffer;

//Sent by a player to chat in their game; the server relays it to every player of that game
public class RequestChat extends Command
{
	public String Message;
	public RequestChat(ByteBuffer input)
	{
		super(REQUEST_CHAT, input);
	}
	public RequestChat(String message)
	{
		super(REQUEST_CHAT);
		Message = message;
	}
	@Override
	protected final void write(ByteBuffer output)
	{
		super.write(output);
		writeString(output, Message);
	}
	@Override
	protected final void read(ByteBuffer input)
	{
		Message = readString(input);
	}
}
