/*
 * Defines a REQUEST_LEADERBOARD command with no payload: write emits only the base command data
 * and read consumes nothing.
 */
package valdarel.library;

import java.nio.ByteBuffer;

//Requests the leaderboards from the server
public class RequestLeaderboard extends Command
{
	public RequestLeaderboard(ByteBuffer input)
	{
		super(REQUEST_LEADERBOARD, input);
	}
	public RequestLeaderboard()
	{
		super(REQUEST_LEADERBOARD);
	}
	@Override
	protected final void write(ByteBuffer output) {
		super.write(output);
	}
	@Override
	protected final void read(ByteBuffer input) {
	}
}
