/*
 * Holds the client's view of one network game, built from a BeginNetworkGame and then filled by
 * server commands. Hand updates are applied at once. Game-state updates and the game end are
 * queued and applied one per doNextStateCommand call, so a display can step through them in order.
 * Each incoming update clears WaitingOnServerResponse. Most queries need Players, MyHand and
 * PoolCount, which are all set only after both a hand update and a state update have been applied;
 * isInitialized checks exactly this.
 */
package valdarel.free;

import valdarel.library.BeginNetworkGame;
import valdarel.library.Card;
import valdarel.library.ClientHandUpdate;
import valdarel.library.Command;
import valdarel.library.DisplayEvent;
import valdarel.library.EndNetworkGame;
import valdarel.library.GameStateUpdate;
import valdarel.library.PlayerState;

import java.util.ArrayList;

public class NetworkGame
{

	/**
	 * Index into Players; getClientPlayerState and isClientActive depend on it.
	 */
	public final byte ClientPlayerID;
	public final String[] PlayerNames;
	public final byte[] Pool;

	public PlayerState[] Players;
	public byte[] PoolCount;

	public byte ActivePlayerID;
	public byte ActivePlayerCoppers;
	public byte ActivePlayerActions;
	public byte ActivePlayerBuys;

	public ArrayList<Byte> MyHand;
	public byte MyCoppers;

	/**
	 * Events from every applied state update are appended in order, and this class never removes
	 * them.
	 */
	public final ArrayList<DisplayEvent> Events = new ArrayList<DisplayEvent>();
	public boolean WaitingOnServerResponse = false;

	public EndNetworkGame End;

	private final ArrayList<Command> _stateCommands = new ArrayList<Command>();

	public NetworkGame(BeginNetworkGame beginCommand)
	{
		PlayerNames = beginCommand.PlayerNames;
		Pool = beginCommand.Pool;
		ClientPlayerID = beginCommand.ClientPlayerID;
	}

	public final boolean isInitialized()
	{
		return Players != null && MyHand != null && PoolCount != null;
	}

	/**
	 * True if the client itself awaits the server or any player still owes a response; Players
	 * must already be set.
	 */
	public final boolean waitingOnResponse()
	{
		if(WaitingOnServerResponse) { return true; }
		for(PlayerState player : Players)
		{
			if(player.waitingOnResponse()) { return true; }		
		}
		return false;
	}
	
	public final PlayerState getClientPlayerState()
	{
		return Players[ClientPlayerID];
	}

	public final PlayerState getActivePlayerState()
	{
		return Players[ActivePlayerID];
	}

	public final PlayerState getPlayerState(int playerID)
	{
		// Out-of-range ids give null instead of an exception.
		if(playerID < 0 || playerID >= Players.length) { return null; }
		return Players[playerID];
	}

	public final boolean isClientActive()
	{
		return ClientPlayerID == ActivePlayerID;
	}
	
	public final boolean canClientEndTurn()
	{
		return isClientActive() && !waitingOnResponse();
	}

	/**
	 * Counts pool piles that are at zero; for PoolCount {0, 3, 0} it returns 2.
	 */
	public final int getDepletedCount()
	{
		int count = 0;
		for(int i = 0; i < PoolCount.length; i++)
		{
			if(PoolCount[i] == 0) { count++; }
		}
		return count;
	}

	public final boolean clientHasActionCardInHand()
	{
		for(int i = 0; i < MyHand.size(); i++)
		{
			if(Card.isActionCard(MyHand.get(i))) { return true; }
		}
		return false;
	}

	/**
	 * Applied immediately rather than queued, so the hand can change before earlier queued state
	 * updates have been stepped through.
	 */
	public final void addStateCommand(ClientHandUpdate clientHandUpdate)
	{
		WaitingOnServerResponse = false;
		MyHand = clientHandUpdate.ClientHand;
		MyCoppers = clientHandUpdate.ClientCoppers;
	}	
	
	public final void addStateCommand(EndNetworkGame ending)
	{
		WaitingOnServerResponse = false;
		_stateCommands.add(ending);
	}
	
	public final void addStateCommand(GameStateUpdate stateCommand)
	{
		WaitingOnServerResponse = false;
		_stateCommands.add(stateCommand);
	}



	/**
	 * Applies the oldest queued command, one per call; an empty queue does nothing.
	 */
	public final void doNextStateCommand()
	{
		if(!_stateCommands.isEmpty())
		{
			Command stateCommand = _stateCommands.remove(0);
			// Only END_NETWORK_GAME and GAME_STATE_UPDATE are acted on. Any other queued command is removed and discarded.
			switch(stateCommand.Type)
			{
				case Command.END_NETWORK_GAME:
					doEndNetworkGame((EndNetworkGame)stateCommand);
					break;					
				case Command.GAME_STATE_UPDATE:
					doGameStateUpdate((GameStateUpdate)stateCommand);
					break;
			}
		}
	}
	
	private final void doEndNetworkGame(EndNetworkGame gameEnd)
	{
		WaitingOnServerResponse = false;
		End = gameEnd;
	}

	private final void doGameStateUpdate(GameStateUpdate stateUpdate)
	{
		WaitingOnServerResponse = false;

		for(int i = 0; i < stateUpdate.Events.length; i++) { Events.add(stateUpdate.Events[i]); }

		ActivePlayerID = stateUpdate.ActivePlayerID;
		ActivePlayerActions = stateUpdate.ActivePlayerActions;
		ActivePlayerCoppers = stateUpdate.ActivePlayerCoppers;
		ActivePlayerBuys = stateUpdate.ActivePlayerBuys;



		// The arrays are taken from the update and replace the previous ones as a whole.
		Players = stateUpdate.Players;
		PoolCount = stateUpdate.PoolCount;
	}

}
