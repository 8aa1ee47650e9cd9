/*
 * Tracks a single-player campaign of sixteen stages as static state: which stage is being fought,
 * which stages are beaten or shown on the map, and up to six reward cards. beginStage sets up the
 * shared Battle for a playable stage from the per-stage opponent and card-pool tables, then saves.
 * finishStage records a win by the client, grants that stage's reward card, rebuilds map
 * visibility from the defeated set, and saves again. load and save handle the same fields in the
 * same order in one file, so a change to one must be mirrored in the other. The remaining methods
 * are lookup tables keyed by stage index for names, text, stories and map positions.
 */
package valdarel.free;

import android.content.Context;

import valdarel.library.Ai;
import valdarel.library.Game;
import valdarel.library.Player;
import valdarel.library.Utility;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class ConquestGame
{
    /**
     * Holds the index of the stage whose battle is in progress. beginStage sets it and finishStage
     * puts it back to -1, and it is the first byte in the save file.
     */
    public static byte Stage = -1; //current stage, -1 = none
    /**
     * One Game instance is shared by every stage. It is reset before each new battle and after
     * each finish rather than replaced, so any holder of this reference always sees the current
     * battle.
     */
    public static final Game Battle = new Game();
    public static final int TotalStages = 16;
    /**
     * Indexed by stage number. Only reset and load clear these flags, and finishStage only ever
     * sets them to true; visibility is derived from them.
     */
    public static final boolean[] DefeatedStages = new boolean[TotalStages];
    /**
     * Indexed by stage number. finishStage rebuilds the whole array from DefeatedStages, and reset
     * leaves only stage 0 showing.
     */
    public static final boolean[] VisibleStages = new boolean[TotalStages];
    /**
     * Reward card slots are filled in order, with 0 meaning an empty slot. The whole array feeds
     * the client's deck in getPlayers, and there are exactly as many slots as stages with a
     * nonzero getRewardCard.
     */
    public final static byte[] EarnedCards = new byte[6];

    /**
     * Story identifiers returned by getStartingStory and getEndingStory; STORY_NONE means no story
     * is tied to the stage.
     */
    public static final byte STORY_NONE = 0;
    public static final byte STORY_CREDITS = 1;
    public static final byte STORY_INTRO = 2;
    public static final byte STORY_BEACHHEAD_END = 3;
    public static final byte STORY_ELF_START = 4;
    public static final byte STORY_ORC_START = 5;
    public static final byte STORY_HUMAN_START = 6;
    public static final byte STORY_CAVE_START = 7;
    public static final byte STORY_CAVE_END = 8;

    /**
     * Set only after a save file has been read through to its last card byte in load; reset does
     * not clear it.
     */
    public static boolean Loaded = false;
    
    // reset all saved progress; only the first stage stays visible
    public final static void reset()
    {
        // Stage and the battle are cleared before the arrays, so if Battle.reset throws, the
        // arrays keep their old values and only the stack trace is printed.
        try
        {
            Stage = -1;
            Battle.reset();
            
            for (int i = 0; i < EarnedCards.length; i++)
                EarnedCards[i] = 0;

            for (int i = 0; i < TotalStages; i++)
            {
                DefeatedStages[i] = false;
                VisibleStages[i] = false;
            }

            // Stage 0 is the only starting point; every other stage becomes visible only through
            // finishStage.
            VisibleStages[0] = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Counts as a new game only when no battle is in progress and no stage has been beaten. Earned
     * cards are not checked, but finishStage only adds a card together with a defeat.
     */
    public final boolean isNewGame()
    {
        if (Stage == -1)
        {
            for (int i = 0; i < TotalStages; i++)
                if (DefeatedStages[i])
                    return false;

            return true;
        }

        return false;
    }

    /**
     * Only stages 0 and 11 have a closing story. Stage 11 also has an opening one in
     * getStartingStory, so the cave plays both.
     */
    public final static byte getEndingStory( final byte stage )
    {
        switch (stage)
        {
            case 0: //beachhead
                return STORY_BEACHHEAD_END;

            case 11: //cave
                return STORY_CAVE_END;
        }

        return STORY_NONE;
    }

    /**
     * Four stages open with a story; any other index, including ones outside 0..15, gets
     * STORY_NONE.
     */
    public final static byte getStartingStory( final byte stage )
    {
        switch (stage)
        {
            case 4: //arrive at elven city
                return STORY_ELF_START;

            case 10: //arrive at orc city
                return STORY_ORC_START;

            case 14: //arrive at human city
                return STORY_HUMAN_START;

            case 11: //arrive at cave
                return STORY_CAVE_START;
        }

        return STORY_NONE;
    }

    /**
     * Stages that fail isFreeStage are ignored, leaving Stage and the battle untouched. For an
     * allowed stage, the battle is reset before init so nothing from an earlier battle carries
     * over, and the game is saved at once so a battle in progress survives a restart.
     */
    public final static void beginStage( final Context context, final byte stage )
    {
        try
        {
            if (isFreeStage( stage ))
            {
                Stage = stage;

                Battle.reset();
                // Players and pool are looked up from the Stage value just set, and each new
                // Player is bound to this freshly reset Battle.
                Battle.init( getPlayers(Stage), getCardPool(Stage) );

                save( context );
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static final void finishStage( final Context context, final Player winner, final Player client )
    {
        // A win is recorded only for a stage in range that has not already been beaten, and only
        // when the winner's ID matches the client's. The already-beaten check keeps a stage's
        // reward from being granted twice.
        if (Stage >= 0 && Stage < TotalStages && !DefeatedStages[Stage] && winner.ID == client.ID)
        {
            DefeatedStages[Stage] = true;

            final byte reward = getRewardCard( Stage );

            if (reward != 0)
            {
                // The reward goes into the first empty slot; if all six slots were full, it would
                // be dropped.
                for (int i = 0; i < EarnedCards.length; i++)
                {
                    if (EarnedCards[i] == 0)
                    {
                        EarnedCards[i] = reward;
                        break;
                    }
                }
            }
        }

        // Visibility is recomputed here on every finish, win or loss, from the defeated flags
        // alone. Example: beating stage 0 makes 1, 2 and 5 visible, while stage 4 needs both 1 and
        // 3 beaten.
        VisibleStages[0] = true; //beachhead
        VisibleStages[1] = DefeatedStages[0]; //tal'na
        VisibleStages[2] = DefeatedStages[0]; //orc gates
        VisibleStages[3] = DefeatedStages[1]; //ubm city
        VisibleStages[4] = DefeatedStages[1] && DefeatedStages[3]; //city of the moon
        VisibleStages[5] = DefeatedStages[0]; //kings road
        // Stages 6, 8 and 9 can each be reached from more than one earlier win. 6 and 8 reveal
        // each other, so beating either one shows the other.
        VisibleStages[6] = DefeatedStages[2] || DefeatedStages[8]; //blood fields
        VisibleStages[7] = DefeatedStages[6]; //ghrutkar
        VisibleStages[8] = DefeatedStages[6] || DefeatedStages[9]; //X'yl cave
        VisibleStages[9] = DefeatedStages[5] || DefeatedStages[8]; //ur-gak pass
        VisibleStages[10] = DefeatedStages[6]; //city of the fist
        // The cave is the only stage needing three wins at once: stages 4, 10 and 14 must all be
        // beaten.
        VisibleStages[11] = DefeatedStages[4] && DefeatedStages[10] && DefeatedStages[14]; //cave of the prophet
        VisibleStages[12] = DefeatedStages[9] || DefeatedStages[5]; //yorkshire city
        VisibleStages[13] = DefeatedStages[12]; //jaxus farm
        VisibleStages[14] = DefeatedStages[13]; //city of the sun
        VisibleStages[15] = DefeatedStages[1]; //my'ral
        
        // Clearing the stage and battle before saving means the file no longer holds a battle in
        // progress.
        Stage = -1;
        Battle.reset();

        save( context );
    }

    // return true for stages playable in the free version
    public static final boolean isFreeStage( final byte stage )
    {
        // Seven stages pass, 0 through 5 plus 15; beginStage refuses every other index without
        // notice.
        switch (stage)
        {
            case 0: return true; //beachhead
            case 15: return true; //my'ral
            case 1: return true; //tal'na
            case 2: return true; //orc gates
            case 3: return true; //U'UN'MA
            case 4: return true; //city of the moon
            case 5: return true; //kings road
        }

        return false;
    }

    /**
     * Any index outside 0..15 gets the text ERROR rather than null, so callers can display the
     * result directly.
     */
    public static final String getStageName( final byte stage )
    {
        switch (stage)
        {
            case 0: return "The Beachhead";
            case 1: return "";
            case 2: return "The Great Orc Gates";
            case 3: return "U'Un'Ma City";
            case 4: return "City of The Moon";
            case 5: return "Passage of Kings";
            case 6: return "The Blood Fields";
            case 7: return "Ghrut-Kar Village";
            case 9: return "";
            case 8: return "";
            case 10: return "City of the Fist";
            case 11: return "Cave of the Prohphet";
            case 12: return "Yorkshire";
            case 13: return "Turnipdown Farm";
            case 14: return "City of the Sun";
            case 15: return "My'Ral Island";
        }

        return "ERROR";
    }

    /**
     * Uses the same index range and ERROR fallback as getStageName; some entries contain paragraph
     * breaks written as two newlines.
     */
    public static final String getStageInfo( final byte stage )
    {
        switch (stage)
        {
            case 0: return "The elves of Tal'Na City, guardians of the southern coast, are ill-equipped to deal with our surprise invasion of the continent. The prophecy unfolds as a small Elven militia takes the field...";
            case 1: return "To the southeast are the Moon Elves. They are a peaceful people versed in the mystical arts, and shall be unworthy opponents.\n\nThe port city of Tal'Na is protected by Magistrate Ra'Tan'Uld, Executor of The Queen's Will.";
            case 2: return "To the west is the powerful Orc empire. They are as savage as they are numerous! Look to the Elven or Human empires first before taking on the Orcs.\n\nA massive gate built into the mountain cliffs defended by two orcish Generals stand in our way.";
            case 3: return "U'Un'Ma City is home to a powerful union of Elven sorcerers known as The Council. We must first defeat them before marching on the Elven capital city in the forests to the north.";
            case 4: return "The beautiful Elven capital City of the Moon is within our grasp! Queen S'ylph will fall before us, but beware her cunning manipulation of prophecy!";
            case 5: return "To the north is the prosperous Human empire. Their territories shall make for an easy conquest!\n\nA petty local marshal named Blyes has assembled a sizable militia to block our way through the Passage of Kings. ";
            case 6: return "Stretched to the horizon lies an ancient battlefield fertilized with the gore of generations of young orcs dying to prove their worth. The orcish champion known as Or-Golath, mounted upon a great red dragon, awaits our challenge impatiently.";
            case 7: return "The warriors of Ghrut-Kar Village are famed for their swordsmanship. Here comes a few of them now... Let's see what they're made of!";
            case 9: return "A battle between powerful Orc and Human armies is being waged in the Ur-Gak Pass! We should take this opportunity to ambush and destroy them both!";
            case 10: return "The heart of the Orc Empire lies before us! King Kar-Ra the Mighty, flanked by his strongest sorcerers, awaits our armies. A contingent of mercenary Elves, eager to see their old nemesis fall, will be available for hire.";
            case 8: return "We have discovered a dangerous Elven mystic known as X'yl secretly living within the Orcish empire. It is rumored that he manipulates the spirit world to do his bidding.";
            case 11: return "Our enemies, orc, elf, and human alike, have secretly gathered their remaining forces in a final attempt to drive us from these lands. Defeat them all at The Cave of the Prophet and this glorious crusade shall be at an end!";
            case 12: return "This seaside town is a critical port for the Human empire -- taking it would deal them a critical defeat! Marshal Blyes has retreated into Yorkshire, and is now supported by Human navy forces.";
            case 13: return "Jaxus, the greatest arena fighter who ever lived, retired to a small farm on the outskirts of The City of the Sun. He would be an unbeatable opponent were he allowed to lead an army on the field. Pay his homestead a visit...";
            case 14: return "A glimmering stone spire rises into the clouds above us. Lord Darius, king of the Human empire, awaits our challenge in the City of the Sun.";
            case 15: return "The island of My'Ral is renowned for its illustrious School of Prophetic Magic, and the holy relics they study. To claim our prize we must first defeat the Elven empire's most powerful priests!";
        }

        return "ERROR";
    }

    /**
     * Builds a fresh list on every call. The client is always added first, with a deck built from
     * EarnedCards so earned rewards join that deck, followed by the stage's opponents. An index
     * with no case returns a list holding only the client.
     */
    public static ArrayList<Player> getPlayers( final byte stage )
    {
        ArrayList<Player> players = new ArrayList<Player>();

        players.add( new Player( Battle, "You", 0, -1, Ai.PLAYER, Utility.buildDeck( 7, 3, EarnedCards ) ) );

        switch (stage)
        {
            case 0: //Tal'Na beachhead
                players.add( new Player( Battle, "Elven Militia", 1, -1, Ai.WOUND, Utility.buildDeck( 4, 3, (byte)2, (byte)2, (byte)2 ) ) );
                break;

            case 2: //Orc Gates
                players.add( new Player( Battle, "Orc General", 1, 0, Ai.WOUND, Utility.buildDeck( 7, 3, (byte)41 ) ) );
                players.add( new Player( Battle, "Orc General", 2, 0, Ai.WOUND, Utility.buildDeck( 7, 3, (byte)41 ) ) );
                break;

            case 1: //Tal'Na
                players.add( new Player( Battle, "", 1, -1, Ai.GREED, Utility.buildDeck( 7, 3, (byte)42 ) ) );
                break;

            case 3: //U'Un'Ma
                players.add( new Player( Battle, "The Council", 1, 0, Ai.GREED, Utility.buildDeck( 6, 4, (byte)42 ) ) );
                players.add( new Player( Battle, "The Council", 2, 0, Ai.DISRUPT, Utility.buildDeck( 6, 4, (byte)42 ) ) );
                players.add( new Player( Battle, "The Council", 3, 0, Ai.WOUND, Utility.buildDeck( 6, 4, (byte)42 ) ) );
                break;

            case 4: //City of the Moon
                players.add( new Player( Battle, "", 1, -1, Ai.DISRUPT, Utility.buildDeck( 7, 3, (byte)45, (byte)42, (byte)37 ) ) );
                break;

            case 5: //Kings Road
                players.add( new Player( Battle, "Blyes", 1, -1, Ai.DISRUPT, Utility.buildDeck( 7, 3, (byte)43 ) ) );
                break;

            case 6: //Blood Fields
                players.add( new Player( Battle, "Or-Golath", 1, -1, Ai.WOUND, Utility.buildDeck( 7, 3, (byte)28 ) ) );
                break;

            case 7: //Ghrut-Kar Village
                players.add( new Player( Battle, "", 1, 0, Ai.DISRUPT, Utility.buildDeck( 7, 3, (byte)36 ) ) );
                players.add( new Player( Battle, "", 2, 0, Ai.DISRUPT, Utility.buildDeck( 7, 3, (byte)36 ) ) );
                break;

            case 8: //X'yl cave
                players.add( new Player( Battle, "", 1, -1, Ai.DISRUPT, Utility.buildDeck( 7, 0, (byte)42, (byte)31 ) ) );
                break;

            case 9: //Ur-Gak
                players.add( new Player( Battle, "", 1, -1, Ai.WOUND, Utility.buildDeck( 7, 3, (byte)41, (byte)20 ) ) );
                players.add( new Player( Battle, "Augustine", 2, -1, Ai.BUILD, Utility.buildDeck( 7, 3, (byte)43, (byte)40 ) ) );
                break;

            case 10: //City of the Fist
                players.add( new Player( Battle, "Orc Sorcerer", 1, 0, Ai.WOUND, Utility.buildDeck( 0, 0, (byte)39 ) ) );
                players.add( new Player( Battle, "", 2, 0, Ai.WOUND, Utility.buildDeck( 7, 3 ) ) );
                players.add( new Player( Battle, "Orc Sorcerer", 3, 0, Ai.WOUND, Utility.buildDeck( 0, 0, (byte)39 ) ) );
                break;

            case 11: //The Cave
                players.add( new Player( Battle, "Lord Darius", 1, 0, Ai.BUILD, Utility.buildDeck( 10, 0, (byte)44 ) ) );
                players.add( new Player( Battle, "", 2, 0, Ai.WOUND, Utility.buildDeck( 7, 3, (byte)39 ) ) );
                players.add( new Player( Battle, "", 3, 0, Ai.DISRUPT, Utility.buildDeck( 7, 3, (byte)45, (byte)42, (byte)37 ) ) );
                break;

            case 12: //Yorkshire
                players.add( new Player( Battle, "Blyes", 1, 0, Ai.DISRUPT, Utility.buildDeck( 7, 3, (byte)43, (byte)36 ) ) );
                players.add( new Player( Battle, "Admiral Mons", 2, 0, Ai.WOUND, Utility.buildDeck( 7, 3, (byte)43, (byte)8, (byte)5 ) ) );
                break;

            case 13: //Jaxus
                players.add( new Player( Battle, "Jaxus", 1, -1, Ai.GREED, Utility.buildDeck( 7, 3, (byte)43, (byte)26, (byte)35 ) ) );
                break;

            case 14: //City of the Sun
                players.add( new Player( Battle, "Lord Darius", 1, -1, Ai.BUILD, Utility.buildDeck( 10, 0, (byte)44 ) ) );
                break;

            case 15: //My'Ral
                players.add( new Player( Battle, "Elven Priest", 1, 0, Ai.BUILD, Utility.buildDeck( 7, 3, (byte)42, (byte)38 ) ) );
                players.add( new Player( Battle, "Elven Priest", 2, 0, Ai.DISRUPT, Utility.buildDeck( 7, 3, (byte)42, (byte)39 ) ) );
                break;
        }

        return players;
    }

    /**
     * Six stages give a card. 0 means none, which finishStage treats as no reward and which
     * matches the empty-slot marker in EarnedCards.
     */
    public final static byte getRewardCard( final byte stage )
    {
        switch (stage)
        {
            case 4: return 40; //city of the moon
            case 7: return 36; //ghrut-kar
            case 10: return 39; //city of the fist
            case 13: return 35; //jaxus farm
            case 14: return 38; //city of the sun
            case 15: return 37; //my'ral island
        }

        return 0;
    }

    /**
     * The default branch covers indices outside 0..15, so no stage gets null. Stages 3, 9, 12 and
     * 15 call getRandomCardPool with no argument, 6, 7 and 13 pass it an empty array, and the rest
     * return an empty array directly.
     */
    public static byte[] getCardPool( final byte stage )
    {
        switch (stage)
        {
            default: return new byte[0];
            case 0: return new byte[] {}; //beach
            case 1: return new byte[] {}; //tal'na
            case 2: return new byte[] {}; //orc gates
            case 3: return Utility.getRandomCardPool(); //U'UN'MA
            case 4: return new byte[] {}; //city of the moon
            case 5: return new byte[] {}; //kings road
            case 6: return Utility.getRandomCardPool( new byte[] {} ); //blood fields
            case 7: return Utility.getRandomCardPool( new byte[] {} ); //ghrut-kar
            case 8: return new byte[] {}; //X'yl cave
            case 9: return Utility.getRandomCardPool(); //ur-gak pass
            case 10: return new byte[] {}; //city of the fist
            case 11: return new byte[] {}; //cave of the prophet
            case 12: return Utility.getRandomCardPool(); //yorkshire city
            case 13: return Utility.getRandomCardPool( new byte[] {} ); //jaxus farm
            case 14: return new byte[] {}; //city of the sun
            case 15: return Utility.getRandomCardPool(); //my'ral island
        }
    }

    /**
     * reset runs first, so when loadFile returns null, a fresh campaign remains and Loaded stays
     * false.
     */
    public final static void load( final Context context )
    {
        try
        {
            reset();

            final ByteBuffer load = FileUtility.loadFile( context, "conquest" );
            if (load != null)
            {
                // Reads must follow the exact order written by save: the stage byte, the battle
                // data, a defeated and visible byte pair per stage, then the six card bytes.
                Stage = load.get();
                Battle.load( load );

                for (int i = 0; i < TotalStages; i++)
                {
                    // Any byte other than 1 reads as false, which matches the 1 or 0 written by
                    // save.
                    DefeatedStages[i] = load.get() == 1;
                    VisibleStages[i] = load.get() == 1;
                }

                for (int i = 0; i < EarnedCards.length; i++)
                    EarnedCards[i] = load.get();

                Loaded = true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Writes the fields in the order load reads them back, into the file named conquest through
     * FileUtility.
     */
    public final static void save( final Context context )
    {
        try
        {
            // Short.MAX_VALUE gives a 32767-byte buffer. The stage byte, 32 flag bytes and 6 card
            // bytes take 39 of it, and the rest is left for Battle.save. If the data did not fit,
            // a put would throw before saveFile is reached, and the exception is caught below.
            ByteBuffer save = ByteBuffer.allocate( Short.MAX_VALUE );

            save.put( Stage );
            Battle.save( save );

            for (int i = 0; i < TotalStages; i++)
            {
                // Each flag becomes one byte, 1 for true and 0 for false.
                save.put((byte)(DefeatedStages[i]?1:0));
                save.put((byte)(VisibleStages[i]?1:0));
            }

            for (int i = 0; i < EarnedCards.length; i++)
                save.put( EarnedCards[i] );

            FileUtility.saveFile( context, "conquest", save );
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Map position of each stage's marker. stageMapY covers the same index cases, and any unknown
     * index places the marker at 0; for example, stage 0 sits at 278, 326.
     */
    public final static int stageMapX( final byte stage )
    {
        switch (stage)
        {
            case 0: return 278; //beachhead
            case 15: return 361; //my'ral
            case 1: return 354; //tal'na
            case 2: return 291; //orc gates
            case 3: return 495; //U'UN'MA
            case 4: return 474; //city of the moon
            case 5: return 443; //kings road
            case 6: return 169; //blood fields
            case 7: return 155; //ghrut-kar
            case 8: return 291; //X'yl cave
            case 9: return 403; //ur-gak pass
            case 10: return 68; //city of the fist
            case 11: return 342; //cave of the prophet
            case 12: return 498; //yorkshire city
            case 13: return 502; //jaxus farm
            case 14: return 564; //city of the sun
        }

        return 0;
    }

    /**
     * Paired with stageMapX; both return 0 for indices outside 0..15.
     */
    public final static int stageMapY( final byte stage )
    {
        switch (stage)
        {
            case 0: return 326; //beachhead
            case 15: return 393; //my'ral
            case 1: return 321; //tal'na
            case 2: return 266; //orc gates
            case 3: return 393; //U'UN'MA
            case 4: return 295; //city of the moon
            case 5: return 219; //kings road
            case 6: return 204; //blood fields
            case 7: return 147; //ghrut-kar
            case 8: return 161; //X'yl cave
            case 9: return 126; //ur-gak pass
            case 10: return 197; //city of the fist
            case 11: return 63; //cave of the prophet
            case 12: return 151; //yorkshire city
            case 13: return 94; //jaxus farm
            case 14: return 91; //city of the sun
        }

        return 0;
    }
}
