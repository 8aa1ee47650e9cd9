package valdarel.free;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

/**
 * Reads and writes the app's private files as byte buffers.
 */
public final class FileUtility
{
	/**
	 * Returns the whole file, positioned at its start, or null when there is no such file or it
	 * cannot be read.
	 */
	public static final ByteBuffer loadFile(Context context, String name)
	{
		ByteBuffer result = null;
		FileInputStream fis = null;

		try
		{
			final File file = context.getFileStreamPath(name);

			if (file.exists())
			{
				final byte[] data = new byte[(int)file.length()];
				fis = context.openFileInput(name);

				int length = 0;
				while (length < data.length)
				{
					final int read = fis.read(data, length, data.length - length);
					if (read < 0)
						break;
					length += read;
				}

				result = ByteBuffer.wrap(data, 0, length);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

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

		return result;
	}

	/**
	 * Writes the buffer's bytes from its start up to its position, replacing the file.
	 */
	public static final void saveFile(Context context, String name, ByteBuffer buffer)
	{
		FileOutputStream fos = null;

		try
		{
			fos = context.openFileOutput(name, Context.MODE_PRIVATE);
			fos.write(buffer.array(), buffer.arrayOffset(), buffer.position());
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
