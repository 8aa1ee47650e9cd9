/*
 * Holds a player's profile and moves it through a ByteBuffer: the buffer constructor reads name,
 * rating, wins, played, disconnects, a one-byte count and then that many achievement ids, in the
 * same order write puts them.
 */
package valdarel.library;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;

public class NetworkPlayer
{
    public final ArrayList<Byte> Achievements = new ArrayList<>();
    public final String Name;
    public short Rating;
    public short Wins;
    public short Played;
    public short Disconnects;
    public NetworkPlayer(String name) {
        Name = name;
        Rating = 1500;
        Achievements.add(NewAchievementType.Created_a_Profile);
        Achievements.add(NewAchievementType.Rating_1500);
    }
    public NetworkPlayer(ByteBuffer input) {
        Name = Command.readString(input);
        Rating = input.getShort();
        Wins = input.getShort();
        Played = input.getShort();
        Disconnects = input.getShort();
        int count = input.get();
        for (int a = 0; a < count;a++) {
            Achievements.add(input.get());
        }
    }
    public final boolean tryAddAchievement(byte achievement){
        // None and ids already held are refused; after an add the list is re-sorted by signed byte
        // value.
        if (achievement != NewAchievementType.None && !Achievements.contains(achievement)) {
            Achievements.add(achievement);
            Collections.sort(Achievements);
            return true;
        }
        return false;
    }
    public final void write(ByteBuffer output) {
        Command.writeString(output,Name);
        output.putShort(Rating);
        output.putShort(Wins);
        output.putShort(Played);
        output.putShort(Disconnects);
        // The count is one signed byte, so a size above 127 wraps to a negative value and the loop
        // then writes no ids.
        byte count = (byte)Achievements.size();
        output.put( count);
        for (int a =0; a < count;a++) {
            output.put(Achievements.get(a));
        }
    }
}
