/*
 * Defines achievement ids as byte constants and maps each id to a display name and a description.
 * Ids are grouped by family, and within each tiered family they ascend with the threshold, so a
 * list sorted by signed byte value keeps each family in tier order. convert bridges the older id
 * set by text: it asks OldAchievementType for the old id's name and scans new ids upward until
 * getName returns the same string. Ids with no constant get "ERROR" as a name and null as a
 * description.
 */
package valdarel.library;

public class NewAchievementType
{
    /**
     * Lowest byte value, used as the empty marker: NetworkPlayer.tryAddAchievement refuses it, and
     * both lookups send it down their default branch.
     */
    public static final byte None = -128;
    /**
     * Ids -127 and -126 mark the edition; -125 has no constant, so getName(-125) falls to the
     * default and returns "ERROR".
     */
    public static final byte Pahwhoo = -127;
    public static final byte Freeloader = -126;
    /**
     * Given to every profile built by NetworkPlayer's name constructor; it has a name but no
     * description case, so getDescription returns null for it.
     */
    public static final byte Created_a_Profile = -124;
    /**
     * Play_1 is declared after Play_5 but holds the lower value, -58; the Play family runs from
     * -58 to -36 in the same order as its game counts.
     */
    public static final byte Play_5 = -57;
    public static final byte Play_1 = -58;
    public static final byte Play_10 = -56;
    public static final byte Play_25 = -55;
    public static final byte Play_50 = -54;
    public static final byte Play_75 = -53;
    public static final byte Play_100 = -52;
    public static final byte Play_150 = -51;
    public static final byte Play_200 = -50;
    public static final byte Play_300 = -49;
    public static final byte Play_400 = -48;
    public static final byte Play_500 = -47;
    public static final byte Play_600 = -46;
    public static final byte Play_700 = -45;
    public static final byte Play_800 = -44;
    public static final byte Play_900 = -43;
    public static final byte Play_1000 = -42;
    public static final byte Play_1500 = -41;
    public static final byte Play_2000 = -40;
    public static final byte Play_3000 = -39;
    public static final byte Play_4000 = -38;
    public static final byte Play_5000 = -37;
    public static final byte Play_10000 = -36;
    /**
     * Rating ids are consecutive: the id for a threshold R is -118 + (R - 1500) / 100, so 2000
     * gives -118 + 5 = -113, which is Rating_2000.
     */
    public static final byte Rating_1500 = -118;
    public static final byte Rating_1600 = -117;
    public static final byte Rating_1700 = -116;
    public static final byte Rating_1800 = -115;
    public static final byte Rating_1900 = -114;
    public static final byte Rating_2000 = -113;
    public static final byte Rating_2100 = -112;
    public static final byte Rating_2200 = -111;
    public static final byte Rating_2300 = -110;
    public static final byte Rating_2400 = -109;
    public static final byte Rating_2500 = -108;
    public static final byte Rating_2600 = -107;
    public static final byte Rating_2700 = -106;
    public static final byte Rating_2800 = -105;
    public static final byte Rating_2900 = -104;
    public static final byte Rating_3000 = -103;
    public static final byte Rating_3100 = -102;
    public static final byte Rating_3200 = -101;
    public static final byte Rating_3300 = -100;
    public static final byte Rating_3400 = -99;
    public static final byte Rating_3500 = -98;
    /**
     * Ordered by value, the victory ids follow the lead in getDescription: Solid -28 (10 points),
     * Huge -27 (25), Brutal -26 (50), Massive -25 (100).
     */
    public static final byte Brutal_Victory = -26;
    public static final byte Massive_Victory = -25;
    public static final byte Huge_Victory = -27;
    public static final byte Solid_Victory = -28;
    public static final byte Tie_Game = -18;
    /**
     * Thief through Master_of_Manipulation use -8 to -5 and have one level each.
     */
    public static final byte Thief = -8;
    public static final byte Pyromancer = -7;
    public static final byte Master_of_Disruption = -6;
    public static final byte Master_of_Manipulation = -5;
    /**
     * Win ids run from -88 for one win to -67 for 5000 wins, one step per threshold; the
     * thresholds are unevenly spaced, so no formula maps a win count to an id.
     */
    public static final byte Win_1 = -88;
    public static final byte Win_5 = -87;
    public static final byte Win_10 = -86;
    public static final byte Win_25 = -85;
    public static final byte Win_50 = -84;
    public static final byte Win_75 = -83;
    public static final byte Win_100 = -82;
    public static final byte Win_150 = -81;
    public static final byte Win_200 = -80;
    public static final byte Win_300 = -79;
    public static final byte Win_400 = -78;
    public static final byte Win_500 = -77;
    public static final byte Win_600 = -76;
    public static final byte Win_700 = -75;
    public static final byte Win_800 = -74;
    public static final byte Win_900 = -73;
    public static final byte Win_1000 = -72;
    public static final byte Win_1500 = -71;
    public static final byte Win_2000 = -70;
    public static final byte Win_3000 = -69;
    public static final byte Win_4000 = -68;
    public static final byte Win_5000 = -67;
    /**
     * Non-negative ids begin here with the wound-dealt tiers, 2 to 6.
     */
    public static final byte Ogre = 2;
    public static final byte Orc = 3;
    public static final byte Demon = 4;
    public static final byte Dragon = 5;
    public static final byte Leviathan = 6;
    /**
     * City tiers use ids 12 to 16.
     */
    public static final byte Knight = 12;
    public static final byte Baron = 13;
    public static final byte Duke = 14;
    public static final byte Lord = 15;
    public static final byte Monarch = 16;
    /**
     * Cure tiers use ids 22 to 25.
     */
    public static final byte Medic = 22;
    public static final byte Empath = 23;
    public static final byte Savior = 24;
    public static final byte Ultra_Healer_9000 = 25;
    /**
     * Ids 42 to 44 each count a different forced loss, so they are not tiers of one counter.
     */
    public static final byte Spare_Some_Change = 42;
    public static final byte Burning_Paper = 43;
    public static final byte Wasnt_Using_Anyway = 44;
    /**
     * Wounds-taken tiers use ids 52 to 56.
     */
    public static final byte That_Stings = 52;
    public static final byte Just_a_Flesh_Wound = 53;
    public static final byte Okay_Now_It_Stings = 54;
    public static final byte Ahhh = 55;
    public static final byte Whatever_You_Win = 56;

    // Maps an old achievement id to the new id with the same name, or None if there is none
    public static final byte convert(byte old){
        // The match below compares whole strings, so an old id pairs with a new one only if
        // getName here returns exactly that text.
        String name = OldAchievementType.getName(old);
        // The scan starts at -128, so None is tried first: if the old name is "ERROR", None
        // matches at once and is returned.
        byte id = None;
        // The bound excludes 127, which no constant uses; the last id tried is 126, and stopping
        // below 127 keeps id++ from wrapping back to -128.
        for (; id < Byte.MAX_VALUE;id++) {
            // getName never returns null, so equals can be called on its result directly; apart
            // from "ERROR", each name belongs to one id, so for "Won 1 Game" the scan reaches
            // Win_1 and returns -88.
            if(getName(id).equals(name)){
                return id;
            }
        }
        // Reached when no id from -128 to 126 has the old name's text, for example if the old name
        // is null or a string getName never returns.
        return None;
    }
    /**
     * Every id without a case, None included, gets "ERROR", so the result is never null.
     */
    public static final String getName(byte type){
        switch(type){
            // default shares the None branch, so ids with no constant, such as 0, 1 or 7, yield
            // "ERROR" rather than null.
            default:
            case None:
                return "ERROR";

            // Names carry punctuation the constant names lack, such as "Pahwhoo!", and convert
            // matches these exact strings, so editing one changes which old ids convert.
            case Pahwhoo:
                return "Pahwhoo!";
            case Freeloader:
                return "Freeloader";
            case Created_a_Profile:
                return "Created a Profile";
                
            // Each Rating case returns its threshold followed by " Rating".
            case Rating_1500:
                return "1500 Rating";
            case Rating_1600:
                return "1600 Rating";
            case Rating_1700:
                return "1700 Rating";
            case Rating_1800:
                return "1800 Rating";
            case Rating_1900:
                return "1900 Rating";
            case Rating_2000:
                return "2000 Rating";
            case Rating_2100:
                return "2100 Rating";
            case Rating_2200:
                return "2200 Rating";
            case Rating_2300:
                return "2300 Rating";
            case Rating_2400:
                return "2400 Rating";
            case Rating_2500:
                return "2500 Rating";
            case Rating_2600:
                return "2600 Rating";
            case Rating_2700:
                return "2700 Rating";
            case Rating_2800:
                return "2800 Rating";
            case Rating_2900:
                return "2900 Rating";
            case Rating_3000:
                return "3000 Rating";
            case Rating_3100:
                return "3100 Rating";
            case Rating_3200:
                return "3200 Rating";
            case Rating_3300:
                return "3300 Rating";
            case Rating_3400:
                return "3400 Rating";
            case Rating_3500:
                return "3500 Rating";
                
            // Win_1 and Play_1 use the singular "Game"; all other Win and Play names use "Games".
            case Win_1:
                return "Won 1 Game";
            case Win_5:
                return "Won 5 Games";
            case Win_10:
                return "Won 10 Games";
            case Win_25:
                return "Won 25 Games";
            case Win_50:
                return "Won 50 Games";
            case Win_75:
                return "Won 75 Games";
            case Win_100:
                return "Won 100 Games";
            case Win_150:
                return "Won 150 Games";
            case Win_200:
                return "Won 200 Games";
            case Win_300:
                return "Won 300 Games";
            case Win_400:
                return "Won 400 Games";
            case Win_500:
                return "Won 500 Games";
            case Win_600:
                return "Won 600 Games";
            case Win_700:
                return "Won 700 Games";
            case Win_800:
                return "Won 800 Games";
            case Win_900:
                return "Won 900 Games";
            case Win_1000:
                return "Won 1000 Games";
            case Win_1500:
                return "Won 1500 Games";
            case Win_2000:
                return "Won 2000 Games";
            case Win_3000:
                return "Won 3000 Games";
            case Win_4000:
                return "Won 4000 Games";
            case Win_5000:
                return "Won 5000 Games";
            // Case order in the switch does not matter; only the case values pick the branch.
            case Play_1:
                return "Played 1 Game";
            case Play_5:
                return "Played 5 Games";
            case Play_10:
                return "Played 10 Games";
            case Play_25:
                return "Played 25 Games";
            case Play_50:
                return "Played 50 Games";
            case Play_75:
                return "Played 75 Games";
            case Play_100:
                return "Played 100 Games";
            case Play_150:
                return "Played 150 Games";
            case Play_200:
                return "Played 200 Games";
            case Play_300:
                return "Played 300 Games";
            case Play_400:
                return "Played 400 Games";
            case Play_500:
                return "Played 500 Games";
            case Play_600:
                return "Played 600 Games";
            case Play_700:
                return "Played 700 Games";
            case Play_800:
                return "Played 800 Games";
            case Play_900:
                return "Played 900 Games";
            case Play_1000:
                return "Played 1000 Games";
            case Play_1500:
                return "Played 1500 Games";
            case Play_2000:
                return "Played 2000 Games";
            case Play_3000:
                return "Played 3000 Games";
            case Play_4000:
                return "Played 4000 Games";
            case Play_5000:
                return "Played 5000 Games";
            case Play_10000:
                return "Played 10000 Games";
                
            // Tie_Game, id -18, stands apart from the victory ids -28 to -25.
            case Tie_Game:
                return "Tie Game";
                
            case Brutal_Victory:
                return "Brutal Victory";
            case Massive_Victory:
                return "Massive Victory";
            case Huge_Victory:
                return "Huge Victory";
            case Solid_Victory:
                return "Solid Victory";
                
            case Knight:
                return "Knight";
            case Baron:
                return "Baron";
            case Duke:
                return "Duke";
            case Lord:
                return "Lord";
            case Monarch:
                return "Monarch";
                
            case Ogre:
                return "Ogre";
            case Orc:
                return "Orc";
            case Demon:
                return "Demon";
            case Dragon:
                return "Dragon";
            case Leviathan:
                return "Leviathan";
                
            case Medic:
                return "Medic";
            case Empath:
                return "Empath";
            case Savior:
                return "Savior";
            case Ultra_Healer_9000:
                return "Ultra Healer 9000";
                
            case That_Stings:
                return "That Stings";
            case Just_a_Flesh_Wound:
                return "Just a Flesh Wound";
            case Okay_Now_It_Stings:
                // Names may contain commas and periods, as "Whatever. You win." does; convert
                // compares them character for character.
                return "Okay, Now It Stings";
            case Ahhh:
                return "Ahhhhh!";
            case Whatever_You_Win:
                return "Whatever. You win.";
                
            case Thief:
                return "Thief!";
            case Pyromancer:
                return "Pyromancer!";
            case Master_of_Disruption:
                return "Master of Disruption";
            case Master_of_Manipulation:
                return "Master of Manipulation";
                
            case Spare_Some_Change:
                return "Spare Some Change?";
            case Burning_Paper:
                return "Burning Paper";
            case Wasnt_Using_Anyway:
                return "Wasn't Using Anyway";
        }
    }
    /**
     * Unlike getName, the fallback here is null rather than "ERROR", so callers must handle null.
     */
    public static final String getDescription(byte type){
        switch(type){
            // None and unlisted ids return null; Created_a_Profile and every Win_ and Play_ id
            // have names but no case here, so they return null as well.
            default:
            case None:
                return null;
                
            case Pahwhoo:
                return "Plays with the full version";
            case Freeloader:
                return "Plays with the free version";
                
            // These texts only restate the threshold; nothing here compares a player's Rating with
            // it.
            case Rating_1500:
                return "Achieved a 1500 rating";
            case Rating_1600:
                return "Achieved a 1600 rating";
            case Rating_1700:
                return "Achieved a 1700 rating";
            case Rating_1800:
                return "Achieved a 1800 rating";
            case Rating_1900:
                return "Achieved a 1900 rating";
            case Rating_2000:
                return "Achieved a 2000 rating";
            case Rating_2100:
                return "Achieved a 2100 rating";
            case Rating_2200:
                return "Achieved a 2200 rating";
            case Rating_2300:
                return "Achieved a 2300 rating";
            case Rating_2400:
                return "Achieved a 2400 rating";
            case Rating_2500:
                return "Achieved a 2500 rating";
            case Rating_2600:
                return "Achieved a 2600 rating";
            case Rating_2700:
                return "Achieved a 2700 rating";
            case Rating_2800:
                return "Achieved a 2800 rating";
            case Rating_2900:
                return "Achieved a 2900 rating";
            case Rating_3000:
                return "Achieved a 3000 rating";
            case Rating_3100:
                return "Achieved a 3100 rating";
            case Rating_3200:
                return "Achieved a 3200 rating";
            case Rating_3300:
                return "Achieved a 3300 rating";
            case Rating_3400:
                return "Achieved a 3400 rating";
            case Rating_3500:
                return "Achieved a 3500 rating";
                
            case Tie_Game:
                return "Shared a game win with another player";
                
            // Cases are listed by name, not by lead: Massive (100) is the largest though Brutal
            // (50) comes first, while by id the order is Solid, Huge, Brutal, Massive.
            case Brutal_Victory:
                return "Won a game with a 50 point lead";
            case Massive_Victory:
                return "Won a game with a 100 point lead";
            case Huge_Victory:
                return "Won a game with a 25 point lead";
            case Solid_Victory:
                return "Won a game with a 10 point lead";
                
            // City thresholds are (id - 11) * 2, so Duke, id 14, gives 6 and Monarch, id 16, gives
            // 10.
            case Knight:
                return "Bought 2 Cities in one game";
            case Baron:
                return "Bought 4 Cities in one game";
            case Duke:
                return "Bought 6 Cities in one game";
            case Lord:
                return "Bought 8 Cities in one game";
            case Monarch:
                return "Bought 10 Cities in one game";
                
            // Wound-dealt thresholds are (id - 1) * 10, so Dragon, id 5, gives 40.
            case Ogre:
                return "Dealt 10 wounds in a single game";
            case Orc:
                return "Dealt 20 wounds in a single game";
            case Demon:
                return "Dealt 30 wounds in a single game";
            case Dragon:
                return "Dealt 40 wounds in a single game";
            case Leviathan:
                return "Dealt 50 wounds in a single game";
                
            // Cure thresholds step unevenly, 3, 6, 15 and 20 for ids 22 to 25, so no formula maps
            // id to count.
            case Medic:
                return "Cured 3 wounds in one game";
            case Empath:
                return "Cured 6 wounds in one game";
            case Savior:
                return "Cured 15 wounds in one game";
            case Ultra_Healer_9000:
                return "Cured 20 wounds in one game";
                
            // Wounds-taken thresholds, 5 to 50 for ids 52 to 56, also grow unevenly.
            case That_Stings:
                return "Was dealt 5 wounds in a single game";
            case Just_a_Flesh_Wound:
                return "Was dealt 10 wounds in a single game";
            case Okay_Now_It_Stings:
                return "Was dealt 15 wounds in a single game";
            case Ahhh:
                return "Was dealt 25 wounds in a single game";
            case Whatever_You_Win:
                return "Was dealt 50 wounds in a single game";
                
            // Unlike most descriptions, these four do not say "in one game".
            case Thief:
                return "Forced others to destroy coins 10 times";
            case Pyromancer:
                return "Forced others to destroy actions 10 times";
            case Master_of_Disruption:
                return "Forced others to discard cards 10 times";
            case Master_of_Manipulation:
                return "Forced others to pass cards 10 times";
                
            // Each forced-loss id has its own threshold: 10 coins, 5 actions, 20 cards.
            case Spare_Some_Change:
                return "Was forced to destroy 10 coins in one game";
            case Burning_Paper:
                return "Was forced to destroy 5 actions in one game";
            // A new constant needs a case here and in getName, or it returns null here and "ERROR"
            // there.
            case Wasnt_Using_Anyway:
                return "Was forced to discard 20 cards in one game";
        }
    }
}
