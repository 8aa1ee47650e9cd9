/*
 * Keeps the player's settings in static fields and persists them in a private file named settings.
 * Constructing an instance loads the file into those fields, and save writes them back. Both use
 * one fixed 9-byte layout, so they must change together.
 */
package valdarel.free;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

public final class GameSettings
{
	/* PERSISTED */
	
	public static byte Speed = 2;
	public static byte Volume = 2;
	public static boolean Music = true;
	public static boolean PopupCards = true;
	/**
	 * Stored as four big-endian bytes, ByteBuffer's default order.
	 */
	public static int LastMultiplayerPin = 0;	
	public static boolean LowMemoryMode = false;	
	
	
	// --- constructors ---
	
	public GameSettings(Context parent)
	{
		// Any failure, including a missing file, is printed, and every field not yet read keeps
		// its current value.
		FileInputStream fis = null;

	    try
	    {
	        fis = parent.openFileInput("settings");
	        fis.read(); // version
	        GameSettings.Speed = (byte)fis.read();
	        GameSettings.Volume = (byte)fis.read();
	        // Flags are stored inverted, with 0 meaning true; a stream that ended early returns
	        // -1, which also reads as true here.
	        GameSettings.Music = fis.read() < 1;
	        GameSettings.PopupCards = fis.read() < 1;
	        byte[] lastPinData = new byte[4];
	        fis.read(lastPinData);
	        ByteBuffer buffer = ByteBuffer.wrap(lastPinData);
	        GameSettings.LastMultiplayerPin = buffer.getInt();
	        // Uses the same 0-is-true coding but tests for exactly 0, so an end-of-stream -1 reads
	        // as false.
	        GameSettings.LowMemoryMode = fis.read() == 0;
	    }
	    catch (Exception ex)
	    {
	    	ex.printStackTrace();
	    }
	    
	    // Closed outside the try so the stream is released even after a read failure.
	    if (fis != null)
	    {
	    	try
	    	{
	    		fis.close();
	    	}
	    	catch (Exception ex)
	    	{
	    		ex.printStackTrace();
	    	}
	    }
	}
	
	
    // --- methods ---
	
	public static final void save(Context context)
	{
		FileOutputStream fos = null;

	    try
	    {
	        fos = context.openFileOutput("settings", Context.MODE_PRIVATE);
	        // The byte order must match the constructor: version, speed, volume, music, popup
	        // cards, four pin bytes, then low memory mode.
	        fos.write(0); // version
	        // write(int) keeps only the low 8 bits, which holds a byte field whole.
	        fos.write(Speed);
	        fos.write(Volume);
	        fos.write(Music ? 0 : 1);
	        fos.write(PopupCards ? 0 : 1);
	        byte[] lastPinData = new byte[4];
	        ByteBuffer buffer = ByteBuffer.wrap(lastPinData);
	        buffer.putInt(LastMultiplayerPin);
	        fos.write(lastPinData);
	        fos.write(LowMemoryMode ? 0 : 1);
	    }
	    catch (Exception ex)
	    {
	    	ex.printStackTrace();
	    }

	    if (fos != null)
	    {
	    	try
	    	{
	    		fos.close();
	    	}
	    	catch (Exception ex)
	    	{
	    		ex.printStackTrace();
	    	}
	    }
	}
}
