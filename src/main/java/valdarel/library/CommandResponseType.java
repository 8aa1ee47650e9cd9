/*
 * Defines the one-byte result codes sent in command responses and turns each into display text.
 */
package valdarel.library;

public final class CommandResponseType
{
	public static final byte None = 0;

	public static final byte RequestFailed = 2;

	public static final byte GameNotFound = 4;
	public static final byte GameCreated = 6;

	public static final byte DeviceIdMismatch = 14;
	public static final byte PINNotFound = 16;

	public static final byte NameUnavailable = 20;

	public static final byte VersionMismatch = 24;

	public static final String getDescription(byte value)
	{
		// None, and any value without a case, keeps this fallback text.
		String description = "COMMAND RESPONSE ERROR - UNKNOWN";

		switch (value)
		{
		case RequestFailed:
			description = "Request Failed";
			break;
		case GameNotFound:
			description = "Game Not Found";
			break;
		case GameCreated:
			description = "Game Created";
			break;
		case DeviceIdMismatch:
			description = "PIN and DeviceID Mismatch!";
			break;
		case PINNotFound:
			description = "PIN Not Found";
			break;
		case NameUnavailable:
			description = "Name Unavailable";
			break;
		case VersionMismatch:
			description = "Version Mismatch - Update Required";
			break;
		}

		return description;
	}
}
