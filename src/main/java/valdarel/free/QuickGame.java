package valdarel.free;

import android.content.Context;

import valdarel.library.Game;

import java.nio.ByteBuffer;

/**
 * The quick match against AI opponents, kept in the private file "quick". An uninitialized Battle
 * means no quick match is set up.
 */
public class QuickGame
{
    public static final Game Battle = new Game();

    public final static void load( final Context context )
    {
        try
        {
            Battle.reset();

            final ByteBuffer load = FileUtility.loadFile( context, "quick" );
            if (load != null)
            {
                Battle.load( load );
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public final static void save( final Context context )
    {
        try
        {
            ByteBuffer save = ByteBuffer.allocate( Short.MAX_VALUE );

            Battle.save( save );

            FileUtility.saveFile( context, "quick", save );
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
