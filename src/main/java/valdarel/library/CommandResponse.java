package valdarel.library;

import java.nio.ByteBuffer;

//Sent to the client to answer a request with a CommandResponseType code, such as an error
public class CommandResponse extends Command
{
	public byte Response;
	public CommandResponse(ByteBuffer input)
	{
		super(COMMAND_RESPONSE, input);
	}
	public CommandResponse(byte response)
	{
		super(COMMAND_RESPONSE);
		Response = response;
	}
	@Override
	protected final void write(ByteBuffer output)
	{
		super.write(output);
		output.put(Response);
	}
	@Override
	protected final void read(ByteBuffer input)
	{
		Response = input.get();
	}
	public final String getDescription()
	{
		return CommandResponseType.getDescription(Response);
	}
}
