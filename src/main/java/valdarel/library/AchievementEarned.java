/*
 * Reports a player name and an achievement id; read restores the fields that write puts after the
 * base Command data.
 */
package valdarel.library;

import java.nio.ByteBuffer;

//Sent to the client when a player earns an achievement (a NewAchievementType id)
public class AchievementEarned extends Command
{
	public String PlayerName;
	public byte Achievement;
	public AchievementEarned(ByteBuffer input)
	{
		super(ACHIEVEMENT_EARNED, input);
	}
	public AchievementEarned(String playerName, byte achievement)
	{
		super(ACHIEVEMENT_EARNED);
		PlayerName = playerName;
		Achievement = achievement;
	}
	@Override
	protected final void write(ByteBuffer output)
	{
		super.write(output);
		writeString(output, PlayerName);
		output.put(Achievement);
	}
	@Override
	protected final void read(ByteBuffer input)
	{
		// Reads in the order write puts them: the name, then one byte.
		PlayerName = readString(input);
		Achievement = input.get();
	}
}
