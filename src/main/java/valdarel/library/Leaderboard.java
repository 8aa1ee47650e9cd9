/*
 * Packs one player's leaderboard entry into a Command: set copies name, rating, wins and played
 * from a NetworkPlayer, write adds those four plus rank after Command's own write, and read takes
 * the five back in that same order.
 */
package valdarel.library;

import java.nio.ByteBuffer;

public class Leaderboard extends Command
{
    public String Name;
    public short Rating;
    public short Wins;
    public short Played;
    public short Rank;
    protected Leaderboard(ByteBuffer input){ super(LEADERBOARD,input); }
    public Leaderboard(){ super(LEADERBOARD); }
    public final void set(NetworkPlayer player){
        // NetworkPlayer carries no rank, so set clears it to 0.
        Rank = 0;
        Name =player.Name;
        Rating = player.Rating;
        Wins = player.Wins;
        Played = player.Played;
    }
    @Override
    public void write(ByteBuffer output) {
        super.write(output);
        Command.writeString(output, Name);
        output.putShort(Rating);
        output.putShort(Wins);
        output.putShort(Played);
        output.putShort(Rank);
}
    @Override
    protected void read(ByteBuffer input) {
        Name = Command.readString(input);
        Rating = input.getShort();
        Wins = input.getShort();
        Played = input.getShort();
        Rank = input.getShort();
    }
}
