/*
 * Carries a snapshot of changed game state: remaining pool counts, player states, new display
 * events and the active player's action, copper and buy totals. write and read mirror each other
 * field by field, so any change to one must be matched in the other.
 */
package valdarel.library;

import java.nio.ByteBuffer;

public class GameStateUpdate extends Command// Info that needs to be updated
{
	/** New Pool card count */
	public byte[] PoolCount;

	/** Updated PlayerStates */
	public PlayerState[] Players;

	/** New Events */
	public DisplayEvent[] Events;

	/** ActivePlayer Info */
	public byte ActivePlayerID;
	public byte ActivePlayerActions, ActivePlayerCoppers, ActivePlayerBuys;

	public GameStateUpdate(ByteBuffer buffer)
	{
		super(GAME_STATE_UPDATE, buffer);
	}

	public GameStateUpdate()
	{
		super(GAME_STATE_UPDATE);
	}

	@Override
	protected final void write(ByteBuffer _buffer)
	{
		super.write(_buffer);

		// Each count is a single byte, so every array must hold at most 255 entries. All arrays
		// must be set before serializing.
		_buffer.put((byte) PoolCount.length);// 1 B
		_buffer.put(PoolCount);// 1 B each

		_buffer.put((byte) Players.length);// 1 B
		for (PlayerState p : Players)
			p.write(_buffer);

		_buffer.put((byte) Events.length);
		for (DisplayEvent e : Events)
			e.write(_buffer);

		_buffer.put(ActivePlayerID);// 1 B
		_buffer.put(ActivePlayerActions);// 1 B
		_buffer.put(ActivePlayerCoppers);// 1 B
		_buffer.put(ActivePlayerBuys);// 1 B
	}

	@Override
	protected final void read(ByteBuffer _buffer)
	{
		// Reads in write's order, with each count masked to an unsigned 0 to 255, followed by the
		// four single active-player bytes.
		PoolCount = new byte[_buffer.get() & 0xFF];
		_buffer.get(PoolCount);

		Players = new PlayerState[_buffer.get() & 0xFF];
		for (int i = 0; i < Players.length; i++)
			Players[i] = new PlayerState(_buffer);

		Events = new DisplayEvent[_buffer.get() & 0xFF];
		for (int i = 0; i < Events.length; i++)
			Events[i] = new DisplayEvent(_buffer);

		ActivePlayerID = _buffer.get();
		ActivePlayerActions = _buffer.get();
		ActivePlayerCoppers = _buffer.get();
		ActivePlayerBuys = _buffer.get();
	}
}
