/*
 * Keeps static multiplayer state that all screens share: the connection, the logged-in player, the
 * current game, the last queue state and the leaderboard. onCreate makes the connection once. On
 * each onUpdate it sends the heartbeat through trySendAlive, then takes commands one at a time
 * from the front of Network.Commands and hands each to doCommand. doCommand casts each command by
 * its Type and calls a do... handler, or queues game-state commands on CurrentGame. The default
 * handlers update the shared fields and open the next screen.
 */
package valdarel.free;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;

import valdarel.library.AchievementEarned;
import valdarel.library.BeginNetworkGame;
import valdarel.library.ClientHandUpdate;
import valdarel.library.Command;
import valdarel.library.CommandResponse;
import valdarel.library.EndNetworkGame;
import valdarel.library.GameStateUpdate;
import valdarel.library.Leaderboard;
import valdarel.library.LoginProfile;
import valdarel.library.NetworkPlayer;
import valdarel.library.NetworkStatusUpdate;
import valdarel.library.ProfileCreated;
import valdarel.library.QueueStateUpdate;
import valdarel.library.RequestChat;
import valdarel.library.ShowProfile;
import valdarel.library.UpdateProfile;

import java.util.ArrayList;

/**
 * Base of every multiplayer screen. It holds the process-wide connection and the multiplayer
 * state, and on each update hands the commands the connection received, in order, to the do...
 * handlers, which the screens override.
 */
public abstract class MultiplayerActivity extends UpdatingActivity{

	//--------------------------------------------------------------------------
	// Shared State
	//--------------------------------------------------------------------------
	public static NetworkClient Network;
	/**
	 * Null until a login arrives; set from LoginProfile and UpdateProfile.
	 */
	public static NetworkPlayer MyPlayer;
	/**
	 * Replaced on each BeginNetworkGame; while it is null, game-state commands are dropped.
	 */
	public static NetworkGame CurrentGame;
	public static QueueStateUpdate LastQueueState;
	/** One entry per rank, in rank order. */
	public static final ArrayList<Leaderboard> LeaderboardItems = new ArrayList<Leaderboard>();

	//--------------------------------------------------------------------------
	// Overrides
	//--------------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The first multiplayer screen starts the connection; it then lives as long as the process.
		if(Network == null){
			Network = new NetworkClient();
		}
	}
	//--------------------------------------------------------------------------
	@Override
	public void onUpdate(int elapsedMilis){
		// The heartbeat timer is advanced before any command is handled.
		Network.trySendAlive(elapsedMilis);
		
		// Once a handler has closed this screen, the remaining commands wait for the next one.
		while(!isFinishing()){
			Command command = null;
			// The lock is held only while one command is removed; the command is handled after the
			// lock is released.
			synchronized(Network.Commands){
				if(!Network.Commands.isEmpty()){
					// Removing index 0 takes the oldest command first, so handlers see commands in
					// arrival order.
					command = Network.Commands.remove(0);
				}
			}
			if(command == null){
				break;
			}
			doCommand(command);
		}
	}
	//--------------------------------------------------------------------------
	private final void doCommand(Command command){
		// A Type with no case here, such as ALIVE, is consumed from the list and ignored.
		switch(command.Type){
			case Command.NETWORK_STATUS_UPDATE:
				doNetworkStatusUpdate(((NetworkStatusUpdate)command).Status);
				break;
			case Command.DISCONNECT:
				doDisconnect();
				break;
			case Command.COMMAND_RESPONSE:
				doCommandResponse(((CommandResponse)command).getDescription());
				break;
			case Command.PROFILE_CREATED:
				doProfileCreated((ProfileCreated)command);
				break;
			case Command.LOGIN_PROFILE:
				doLoginProfile((LoginProfile)command);
				break;
			case Command.UPDATE_PROFILE:
				doUpdateProfile((UpdateProfile)command);
				break;
			case Command.ACHIEVEMENT_EARNED:
				doAchievementEarned((AchievementEarned)command);
				break;
			case Command.LEADERBOARD:
				doLeaderboard((Leaderboard)command);
				break;
			case Command.SHOW_PROFILE:
				doShowProfile((ShowProfile)command);
				break;
			case Command.QUEUE_STATE_UPDATE:
				doQueueStateUpdate((QueueStateUpdate)command);
				break;
			case Command.BEGIN_NETWORK_GAME:
				doBeginNetworkGame((BeginNetworkGame)command);
				break;
			case Command.GAME_STATE_UPDATE:
				// Game-state commands are queued on the game, not handled here; without a current
				// game they are discarded.
				if(CurrentGame != null){
					CurrentGame.addStateCommand((GameStateUpdate)command);
				}
				break;
			case Command.CLIENT_HAND_UPDATE:
				if(CurrentGame != null){
					CurrentGame.addStateCommand((ClientHandUpdate)command);
				}
				break;
			case Command.END_NETWORK_GAME:
				if(CurrentGame != null){
					CurrentGame.addStateCommand((EndNetworkGame)command);
				}
				break;
			case Command.REQUEST_CHAT:
				doRequestChat((RequestChat)command);
				break;
		}
	}

	//--------------------------------------------------------------------------
	// Command Handlers
	//--------------------------------------------------------------------------
	/** A connection status line; screens that show the status override this. */
	public void doNetworkStatusUpdate(String status){
	}
	//--------------------------------------------------------------------------
	public void doCommandResponse(String response){
		makeToast(response);
	}
	//--------------------------------------------------------------------------
	/** The server closes this client's session; the connection is dropped and made again. */
	public void doDisconnect(){
		Network.disconnect();
		Sound.disconnect();
	}
	//--------------------------------------------------------------------------
	public void doProfileCreated(ProfileCreated command){
	}
	//--------------------------------------------------------------------------
	public void doLoginProfile(LoginProfile command){
		MyPlayer = command.Player;
		startActivity(MultiplayerProfileWindow.class, true);
	}
	//--------------------------------------------------------------------------
	public void doUpdateProfile(UpdateProfile command){
		MyPlayer = command.Player;
	}
	//--------------------------------------------------------------------------
	public void doAchievementEarned(AchievementEarned command){
		// Compares by name; before login MyPlayer is null, so every achievement counts as another
		// player's.
		boolean isClient = MyPlayer != null && MyPlayer.Name.equals(command.PlayerName);
		
		if(isClient){
			MyPlayer.tryAddAchievement(command.Achievement);
		}
		// fromHtml followed by toString drops the markup, leaving plain text for the toast.
		makeToast(Html.fromHtml(HtmlBuilder.getAchievementEarned(command.PlayerName, command.Achievement, isClient)).toString(), false);
		Sound.achievement();
	}
	//--------------------------------------------------------------------------
	public void doLeaderboard(Leaderboard command){
		// Replaces the entry of the same rank, or inserts the new one in rank order.
		int i = 0;
		// Linear scan; with ranks [1,2,4], rank 3 stops at i=2 (rank 4) and is inserted there,
		// giving [1,2,3,4], while rank 2 replaces the existing entry.
		while(i < LeaderboardItems.size() && LeaderboardItems.get(i).Rank < command.Rank){
			i++;
		}
		if(i < LeaderboardItems.size() && LeaderboardItems.get(i).Rank == command.Rank){
			LeaderboardItems.set(i, command);
		}else{
			LeaderboardItems.add(i, command);
		}
	}
	//--------------------------------------------------------------------------
	public void doShowProfile(ShowProfile command){
		NetworkPlayer player = command.Player;
		
		// The achievements are copied one by one into a byte array for the intent extra.
		byte[] achievements = new byte[player.Achievements.size()];
		for(int i = 0; i < achievements.length; i++){
			achievements[i] = player.Achievements.get(i);
		}
		
		Intent intent = new Intent(this, MultiplayerNetPlayerProfileWindow.class)
			.putExtra("Name", player.Name)
			.putExtra("Rating", player.Rating)
			.putExtra("Wins", player.Wins)
			.putExtra("GamesPlayed", player.Played)
			.putExtra("Disconnects", player.Disconnects)
			.putExtra("Achievements", achievements);
		startActivity(intent);
		// The new screen fades in over this one.
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
	}
	//--------------------------------------------------------------------------
	public void doQueueStateUpdate(QueueStateUpdate command){
		// Stored even when PlayersInQueue is 0.
		LastQueueState = command;
		
		// An update that says the client left the queue opens nothing.
		if(command.PlayersInQueue > 0){
			startActivity(MultiplayerQueueWindow.class, true);
		}
	}
	//--------------------------------------------------------------------------
	public void doBeginNetworkGame(BeginNetworkGame command){
		// Later game-state commands are routed to this new game by doCommand.
		CurrentGame = new NetworkGame(command);
		startActivity(MultiplayerGameWindow.class, true);
	}
	//--------------------------------------------------------------------------
	/** Chat is shown only during a game; the game window overrides this. */
	public void doRequestChat(RequestChat command){
	}
}
