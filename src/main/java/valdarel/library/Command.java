/*
 * Base type for every network message, identified by a one-byte type code. A subclass writes its
 * fields after the type byte in write and parses them back in read. instantiate maps a received
 * type code to the matching subclass constructor, which reads the rest of the message from the
 * buffer. refreshLastData serializes the current fields into a cached byte array, and getLastData
 * returns that cache, building it only on first use.
 */
package valdarel.library;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public abstract class Command
{
	public static final byte ALIVE
			= 0;

	public static final byte DISCONNECT
			= 1;

	public static final byte COMMAND_RESPONSE
			= 2;

	public static final byte QUEUE_STATE_UPDATE
			= 3;

	public static final byte BEGIN_NETWORK_GAME
			= 4;

	public static final byte END_NETWORK_GAME
			= 6;

	public static final byte SHOW_PROFILE
			= 7;

	public static final byte LOGIN_PROFILE
			= 8;

	public static final byte UPDATE_PROFILE
			= 9;

	public static final byte PROFILE_CREATED
			= 10;

	public static final byte LEADERBOARD
			= 11;

	public static final byte ACHIEVEMENT_EARNED
			= 12;

	public static final byte REQUEST_CREATE_PROFILE
			= 14;

	public static final byte REQUEST_AI
			= 15;

	public static final byte REQUEST_LOGIN
			= 16;

	public static final byte REQUEST_GAME_ACTION
			= 18;

	public static final byte REQUEST_GAME_BUY
			= 19;

	public static final byte REQUEST_END_TURN
			= 20;

	public static final byte REQUEST_CREATE_GAME
			= 21;

	public static final byte REQUEST_JOIN_QUEUE
			= 22;

	public static final byte REQUEST_JOIN_GAME
			= 23;

	public static final byte REQUEST_LEAVE_QUEUE
			= 24;

	public static final byte REQUEST_LEADERBOARD
			= 25;

	public static final byte REQUEST_CHAT
			= 30;

	public static final byte REQUEST_NETWORK_PLAYER
			= 32;

	public static final byte GAME_STATE_UPDATE
			= 36;

	public static final byte CLIENT_HAND_UPDATE
			= 38;

	public static final byte CHECK_STALLING
			= 40;

	/**
	 * Negative values are legal here because the type field is a signed byte.
	 */
	public static final byte NETWORK_STATUS_UPDATE
			= -1;

	/**
	 * Written as the first byte of every serialized message by the base write.
	 */
	public final byte Type;

	/**
	 * Holds the last serialized bytes. It goes stale when fields change and is only rebuilt when
	 * refreshLastData is called.
	 */
	private byte[] _lastData;

	/** Creates a command of the given type. */
	protected Command(byte commandIdent)
	{
		// Reads nothing, so the caller sets the subclass fields before serializing.
		Type = commandIdent;// 1 B
	}

	/** Creates a command of the given type and reads its data from a raw input buffer. */
	protected Command(byte commandIdent, ByteBuffer input)
	{
		Type = commandIdent;
		// The subclass read runs before the subclass constructor body and its field initializers.
		// Any field given an initializer would overwrite what read just parsed. The type byte is
		// not read here, so the buffer must already be past it.
		read(input);// Overridden
	}

	/** Converts this command object into raw byte data and caches it. */
	public final byte[] refreshLastData()
	{
		// Output is capped at Settings.MaxPacketSize. A write that needs more space throws
		// BufferOverflowException.
		ByteBuffer buffer = ByteBuffer.allocate(Settings.MaxPacketSize);
		write(buffer);// Overridden

		// The buffer position after write equals the number of bytes written.
		int length = buffer.position();

		// The array is reused when the length is unchanged, so a previously returned array is
		// overwritten by the next refresh.
		if (_lastData == null || _lastData.length != length)
			_lastData = new byte[length];

		((Buffer) buffer).rewind();
		// Copies exactly length bytes from the start of the buffer.
		buffer.get(_lastData);

		return _lastData;
	}

	public final byte[] getLastData()
	{
		// Builds the data lazily on first use. After that it returns the cache, even if the fields
		// have changed since.
		return _lastData == null ? refreshLastData() : _lastData;
	}

	/** Writes the Type of this Command to the raw byte buffer. Otherwise, does nothing. */
	protected void write(ByteBuffer _buffer)
	{
		// Subclasses call super.write first so the type byte leads their fields, matching the
		// layout read by instantiate's callers.
		_buffer.put(Type);
	}

	public static final void writeString(ByteBuffer buffer, String s)
	{
		try
		{
			byte[] data = s.getBytes("UTF-8");
			// The encoded string must fit in 255 bytes for this prefix to match the data that
			// follows. A null string throws inside the try and writes nothing.
			buffer.put((byte) data.length);// Length prefix is a single byte.
			buffer.put(data);
		}
		catch (Exception e) { e.printStackTrace(); }
	}

	public static final String readString(ByteBuffer buffer)
	{
		// "ERROR" is returned if the buffer runs short. The position may already have moved past
		// the length byte.
		String s = "ERROR";// Returned when a problem occurs.

		try
		{
			// Masking with 0xFF reads the prefix as 0 to 255 instead of a negative byte.
			byte[] data = new byte[buffer.get() & 0xFF];// 1 B
			buffer.get(data);
			s = new String(data, "UTF-8");
		}
		catch (Exception e) { e.printStackTrace(); }

		return s;
	}

	/**
	 * Instantiates an instance of a subclass derived from Command for the given type, reading its
	 * data from a raw byte buffer.
	 */
	public static final Command instantiate(byte commandType, ByteBuffer _buffer)
	{
		Command command = null;

		// Type codes without a case here, such as CHECK_STALLING and NETWORK_STATUS_UPDATE, leave
		// command null, so callers must handle a null result.
		switch (commandType)
		{
		case ALIVE:
			command = new Alive(_buffer);
			break;
		case DISCONNECT:
			// Disconnect consumes no bytes from the buffer.
			command = new Disconnect();
			break;
		case COMMAND_RESPONSE:
			command = new CommandResponse(_buffer);
			break;
		case QUEUE_STATE_UPDATE:
			command = new QueueStateUpdate(_buffer);
			break;
		case BEGIN_NETWORK_GAME:
			command = new BeginNetworkGame(_buffer);
			break;
		case END_NETWORK_GAME:
			command = new EndNetworkGame(_buffer);
			break;
		case SHOW_PROFILE:
			command = new ShowProfile(_buffer);
			break;
		case LOGIN_PROFILE:
			command = new LoginProfile(_buffer);
			break;
		case UPDATE_PROFILE:
			command = new UpdateProfile(_buffer);
			break;
		case PROFILE_CREATED:
			command = new ProfileCreated(_buffer);
			break;
		case LEADERBOARD:
			command = new Leaderboard(_buffer);
			break;
		case ACHIEVEMENT_EARNED:
			command = new AchievementEarned(_buffer);
			break;
		case REQUEST_CREATE_PROFILE:
			command = new RequestCreateProfile(_buffer);
			break;
		case REQUEST_AI:
			command = new RequestAi(_buffer);
			break;
		case REQUEST_LOGIN:
			command = new RequestLogin(_buffer);
			break;
		case REQUEST_GAME_ACTION:
			command = new RequestGameAction(_buffer);
			break;
		case REQUEST_GAME_BUY:
			command = new RequestGameBuy(_buffer);
			break;
		case REQUEST_END_TURN:
			command = new RequestEndTurn(_buffer);
			break;
		case REQUEST_CREATE_GAME:
			command = new RequestCreateGame(_buffer);
			break;
		case REQUEST_JOIN_QUEUE:
			command = new RequestJoinQueue(_buffer);
			break;
		case REQUEST_JOIN_GAME:
			command = new RequestJoinGame(_buffer);
			break;
		case REQUEST_LEAVE_QUEUE:
			command = new RequestLeaveQueue(_buffer);
			break;
		case REQUEST_LEADERBOARD:
			command = new RequestLeaderboard(_buffer);
			break;
		case REQUEST_CHAT:
			command = new RequestChat(_buffer);
			break;
		case REQUEST_NETWORK_PLAYER:
			command = new RequestNetworkPlayer(_buffer);
			break;
		case GAME_STATE_UPDATE:
			command = new GameStateUpdate(_buffer);
			break;
		case CLIENT_HAND_UPDATE:
			command = new ClientHandUpdate(_buffer);
			break;
		}

		return command;
	}

	/** Pure virtual read method - overridden in derived classes */
	protected abstract void read(ByteBuffer _buffer);
}
