// Stand-in for the game's server, which is not part of this project: a plain, in-memory server so
// the multiplayer screens can run here. It serves /valdarel/motd.txt and /valdarel/ip.txt over HTTP
// (reach it from NetworkClient's fixed URLs with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>)
// and speaks the game protocol on Settings.ServerPort, running games on the library's own classes.
// Run: java -cp target/classes valdarel.server.GameServer [webPort]
package valdarel.server;

import com.sun.net.httpserver.HttpServer;

import valdarel.library.*;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class GameServer
{
	public static final String Motd = "Welcome to the test server!";

	/** Played and won counts that earn achievements: Play_1.. and Win_1.. ids ascend with them (no Win_10000). */
	private static final short[] _countThresholds = { 1, 5, 10, 25, 50, 75, 100, 150, 200, 300, 400, 500, 600, 700, 800, 900, 1000, 1500, 2000, 3000, 4000, 5000, 10000 };

	private final HttpServer _web;
	private final ServerSocket _socket;
	private final HashMap<Integer, NetworkPlayer> _profiles = new HashMap<Integer, NetworkPlayer>();
	private final ArrayList<Connection> _queue = new ArrayList<Connection>();
	private final Random _random = new Random();

	public static void main(String[] args) throws IOException
	{
		GameServer server = new GameServer(args.length > 0 ? Integer.parseInt(args[0]) : 33160);
		System.out.println("Web on port " + server.getWebPort() + ", game on port " + Settings.ServerPort);
		try { Thread.sleep(Long.MAX_VALUE); } catch (InterruptedException e) { }
	}

	/** Starts serving the web files on webPort (0 picks a free one) and the game on Settings.ServerPort. */
	public GameServer(int webPort) throws IOException
	{
		_web = HttpServer.create(new InetSocketAddress("127.0.0.1", webPort), 0);
		// A proxied request carries the absolute URL; the context matches on its path.
		_web.createContext("/valdarel/", exchange ->
		{
			String path = exchange.getRequestURI().getPath();
			String body = path.equals("/valdarel/motd.txt") ? Motd : path.equals("/valdarel/ip.txt") ? "127.0.0.1" : null;
			byte[] data = body == null ? new byte[0] : body.getBytes("UTF-8");
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : data.length);
			if (body != null)
				exchange.getResponseBody().write(data);
			exchange.close();
		});
		_web.start();
		_socket = new ServerSocket();
		_socket.setReuseAddress(true);
		_socket.bind(new InetSocketAddress("127.0.0.1", Settings.ServerPort));
		Thread accept = new Thread(() ->
		{
			try
			{
				while (true)
					new Connection(_socket.accept()).start();
			}
			catch (IOException e) { }
		});
		accept.setDaemon(true);
		accept.start();
	}

	public final int getWebPort()
	{
		return _web.getAddress().getPort();
	}

	private final synchronized NetworkPlayer findProfile(String name)
	{
		for (NetworkPlayer player : _profiles.values())
			if (player.Name.equalsIgnoreCase(name))
				return player;
		return null;
	}

	/** One client's connection: reads its frames on its own thread and answers them. */
	private final class Connection extends Thread
	{
		private final Socket _client;
		private final OutputStream _output;
		private NetworkPlayer _profile;
		private long _joinTime;
		private volatile NetGame _game;

		Connection(Socket client) throws IOException
		{
			_client = client;
			_client.setTcpNoDelay(true);
			_output = client.getOutputStream();
			setDaemon(true);
		}

		final synchronized void send(Command command)
		{
			send(command.refreshLastData());
		}

		final synchronized void send(byte[] data)
		{
			try
			{
				_output.write(data.length);
				_output.write(data);
				_output.flush();
			}
			catch (IOException e) { }
		}

		@Override
		public void run()
		{
			try
			{
				InputStream input = new BufferedInputStream(_client.getInputStream());
				int length;
				while ((length = input.read()) > 0)
				{
					byte[] data = input.readNBytes(length);
					if (data.length < length)
						break;
					ByteBuffer buffer = ByteBuffer.wrap(data);
					byte type = buffer.get();
					if (type == Command.ALIVE)
						send(data);// heartbeat echo
					else
					{
						Command command = Command.instantiate(type, buffer);
						if (command != null)
							handle(command);
					}
				}
			}
			catch (Exception e) { e.printStackTrace(); }
			NetGame game = _game;
			if (game != null)
				game.takeOver(this);
			synchronized (GameServer.this)
			{
				if (_queue.remove(this))
					sendQueueState();
			}
			try { _client.close(); } catch (IOException e) { }
		}

		private final void handle(Command command)
		{
			switch (command.Type)
			{
			case Command.REQUEST_CREATE_PROFILE:
				createProfile(((RequestCreateProfile) command).Name);
				break;
			case Command.REQUEST_LOGIN:
				login((RequestLogin) command);
				break;
			case Command.REQUEST_LEADERBOARD:
				sendLeaderboard();
				break;
			case Command.REQUEST_NETWORK_PLAYER:
			{
				NetworkPlayer player = findProfile(((RequestNetworkPlayer) command).Name);
				send(player == null ? new CommandResponse(CommandResponseType.RequestFailed) : new ShowProfile(player));
				break;
			}
			case Command.REQUEST_JOIN_QUEUE:
				joinQueue();
				break;
			case Command.REQUEST_LEAVE_QUEUE:
				synchronized (GameServer.this)
				{
					_queue.remove(this);
					send(new QueueStateUpdate((byte) 0, 0));
					sendQueueState();
				}
				break;
			case Command.REQUEST_AI:
				synchronized (GameServer.this)
				{
					if (_queue.remove(this))
					{
						sendQueueState();
						new NetGame(this, null);
					}
				}
				break;
			case Command.REQUEST_CHAT:
				if (_game != null)
					_game.chat(_profile.Name + ": " + ((RequestChat) command).Message);
				break;
			case Command.REQUEST_GAME_ACTION:
			case Command.REQUEST_GAME_BUY:
			case Command.REQUEST_END_TURN:
				if (_game != null)
					_game.doAction(this, command);
				break;
			}
		}

		private final void createProfile(String name)
		{
			synchronized (GameServer.this)
			{
				if (!Settings.isNameValid(name) || findProfile(name) != null)
				{
					send(new CommandResponse(CommandResponseType.NameUnavailable));
					return;
				}
				int pin;
				do
					pin = 10000 + _random.nextInt(990000);
				while (_profiles.containsKey(pin));
				_profiles.put(pin, new NetworkPlayer(name));
				ProfileCreated created = new ProfileCreated();
				created.PIN = pin;
				send(created);
			}
		}

		private final void login(RequestLogin request)
		{
			synchronized (GameServer.this)
			{
				NetworkPlayer player = _profiles.get(request.PIN);
				if (request.Version != Settings.Version)
					send(new CommandResponse(CommandResponseType.VersionMismatch));
				else if (player == null)
					send(new CommandResponse(CommandResponseType.PINNotFound));
				else
				{
					_profile = player;
					send(new LoginProfile(player));
				}
			}
		}

		private final void sendLeaderboard()
		{
			ArrayList<NetworkPlayer> players;
			synchronized (GameServer.this)
			{
				players = new ArrayList<NetworkPlayer>(_profiles.values());
			}
			players.sort((a, b) -> b.Rating - a.Rating);
			for (short rank = 0; rank < players.size(); rank++)
			{
				Leaderboard row = new Leaderboard();
				row.set(players.get(rank));
				row.Rank = rank;
				send(row);
			}
		}

		private final void joinQueue()
		{
			synchronized (GameServer.this)
			{
				if (_profile == null || _game != null || _queue.contains(this))
					return;
				_joinTime = System.currentTimeMillis();
				_queue.add(this);
				sendQueueState();
				if (_queue.size() >= 2)
				{
					Connection first = _queue.remove(0);
					new NetGame(first, _queue.remove(0));
				}
			}
		}
	}

	/** Tells everyone waiting how many are in the queue. Call while holding the server's lock. */
	private final void sendQueueState()
	{
		long now = System.currentTimeMillis();
		for (Connection waiting : _queue)
			waiting.send(new QueueStateUpdate((byte) _queue.size(), (int) (now - waiting._joinTime)));
	}

	/** A game between two seats: two players, or one player and an AI seat (second == null). */
	private final class NetGame
	{
		private final Game _game = new Game();
		private final Connection[] _seats;
		private boolean _over;
		private final Timer _stallCheck = new Timer(true);

		NetGame(Connection first, Connection second)
		{
			_seats = new Connection[] { first, second };
			ArrayList<Player> players = new ArrayList<Player>();
			String[] names = new String[_seats.length];
			for (int i = 0; i < _seats.length; i++)
			{
				names[i] = _seats[i] == null ? "AI" : _seats[i]._profile.Name;
				byte ai = _seats[i] == null ? Ai.getRandomAi() : Ai.PLAYER;
				players.add(new Player(_game, names[i], i, -1, ai, Utility.buildDeck(7, 3)));
				// Idle time counts from the start of the game.
				players.get(i).LastGameAction = System.currentTimeMillis();
			}
			_game.init(players, Utility.getRandomCardPool());
			synchronized (this)
			{
				for (byte i = 0; i < _seats.length; i++)
					if (_seats[i] != null)
					{
						_seats[i]._game = this;
						BeginNetworkGame begin = new BeginNetworkGame();
						begin.PlayerNames = names;
						begin.Pool = _game.Pool;
						begin.ClientPlayerID = i;
						_seats[i].send(begin);
					}
				advance();
			}
			_stallCheck.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					checkStalling();
				}
			}, 1000, 1000);
		}

		/** A seated player that has been idle too long is taken over by an AI. */
		final synchronized void checkStalling()
		{
			if (!_over && _game.isPlayerStalling())
				for (int i = 0; i < _seats.length; i++)
					if (_seats[i] != null && _game.Players[i].isStalling())
						takeOver(_seats[i]);
		}

		/** A seat that left or stalls: its profile counts a disconnect, the other seat is told, and an AI plays on for it. */
		final synchronized void takeOver(Connection seat)
		{
			int i = seat == _seats[0] ? 0 : 1;
			if (_over || _seats[i] != seat)
				return;
			// The gone seat gets no further messages.
			_seats[i] = null;
			seat._game = null;
			synchronized (GameServer.this)
			{
				seat._profile.Disconnects++;
			}
			Player player = _game.Players[i];
			player.AI = Ai.getRandomAi();
			_game.Events.add(DisplayEvent.makeDisconnect(player.ID));
			_game.Events.add(DisplayEvent.makeAiTakeover(player.ID));
			if (_seats[1 - i] == null)
			{
				// No player is left to play on for.
				_over = true;
				_stallCheck.cancel();
			}
			else
				advance();
		}

		final synchronized void chat(String message)
		{
			for (Connection seat : _seats)
				if (seat != null)
					seat.send(new RequestChat(message));
		}

		/** A seat's play, demand answer, buy or end of turn; every request is answered with the state. */
		final synchronized void doAction(Connection seat, Command command)
		{
			if (_over)
				return;
			Player p = _game.getPlayer(seat == _seats[0] ? 0 : 1);
			switch (command.Type)
			{
			case Command.REQUEST_GAME_ACTION:
			{
				int slot = ((RequestGameAction) command).Slot;
				if (p.RequireDiscard > 0)
					_game.tryDiscardCard(p, slot);
				else if (p.RequirePass)
					_game.tryPassCard(p, slot);
				else if (p.RequireDestroyCoin)
					_game.tryDestroyCoinCard(p, slot);
				else if (p.RequireDestroyAction)
					_game.tryDestroyActionCard(p, slot);
				else
					_game.tryPlayActionCard(p, slot);
				break;
			}
			case Command.REQUEST_GAME_BUY:
				_game.tryBuyCard(p, ((RequestGameBuy) command).Slot);
				break;
			case Command.REQUEST_END_TURN:
				_game.tryEndTurn(p);
				break;
			}
			advance();
		}

		/** Sends the state, then lets the AI seats move, sending the state after each move, then ends a finished game. */
		private final void advance()
		{
			sendState();
			while (!_game.isGameOver() && stepAi())
				sendState();
			if (_game.isGameOver())
				end();
		}

		/** One AI move: an owed response first, else the active AI plays, buys or ends its turn. */
		private final boolean stepAi()
		{
			for (Player player : _game.Players)
				if (player.AI != Ai.PLAYER && player.waitingOnResponse())
				{
					player.updateAi();
					return true;
				}
			Player active = _game.getActivePlayer();
			if (active.AI == Ai.PLAYER || _game.waitingOnResponse())
				return false;
			if (active.Buys > 0 || active.Actions > 0)
				active.updateAi();
			else
				_game.tryEndTurn(active);
			return true;
		}

		/** GameStateUpdates carrying the new events, split to fit a message, then each seat's hand. */
		private final void sendState()
		{
			PlayerState[] states = new PlayerState[_game.Players.length];
			for (int i = 0; i < states.length; i++)
				states[i] = new PlayerState(_game.Players[i]);
			Player active = _game.getActivePlayer();
			do
			{
				GameStateUpdate update = new GameStateUpdate();
				update.PoolCount = _game.PoolCount;
				update.Players = states;
				update.ActivePlayerID = active.ID;
				update.ActivePlayerActions = active.Actions;
				update.ActivePlayerCoppers = (byte) active.getTotalCopper();
				update.ActivePlayerBuys = active.Buys;
				// Type, counts and active player info, then 11 bytes per player state.
				int size = 8 + _game.PoolCount.length + 11 * states.length;
				ArrayList<DisplayEvent> events = new ArrayList<DisplayEvent>();
				while (!_game.Events.isEmpty() && (events.isEmpty() || size + eventSize(_game.Events.get(0)) <= Settings.MaxPacketSize))
				{
					size += eventSize(_game.Events.get(0));
					events.add(_game.Events.remove(0));
				}
				update.Events = events.toArray(new DisplayEvent[0]);
				broadcast(update.refreshLastData());
			}
			while (!_game.Events.isEmpty());
			for (int i = 0; i < _seats.length; i++)
				if (_seats[i] != null)
				{
					Player player = _game.Players[i];
					_seats[i].send(new ClientHandUpdate(player.Hand, (byte) player.getTotalCopper()));
				}
		}

		private final int eventSize(DisplayEvent event)
		{
			int size = 5;
			for (DisplayEvent subEvent : event.SubEvents)
				size += eventSize(subEvent);
			return size;
		}

		private final void broadcast(byte[] data)
		{
			for (Connection seat : _seats)
				if (seat != null)
					seat.send(data);
		}

		/** Rates the game, sends its end, then each player's updated profile and new achievements. */
		private final void end()
		{
			_over = true;
			_stallCheck.cancel();
			Player winner = _game.getWinner();
			EndNetworkGame ending = new EndNetworkGame();
			ending.Ratings = new short[_seats.length];
			ending.RatingAdjustments = new byte[_seats.length];
			ending.DeckSummaries = new DeckSummary[_seats.length];
			synchronized (GameServer.this)
			{
				for (int i = 0; i < _seats.length; i++)
				{
					NetworkPlayer profile = _seats[i] == null ? null : _seats[i]._profile;
					Connection other = _seats[1 - i];
					short rating = profile == null ? 1500 : profile.Rating;
					short otherRating = other == null ? 1500 : other._profile.Rating;
					if (profile != null)
					{
						// Elo with K = 32 against the other seat (an AI seat counts as 1500).
						double expected = 1 / (1 + Math.pow(10, (otherRating - rating) / 400.0));
						ending.RatingAdjustments[i] = (byte) Math.round(32 * ((_game.Players[i] == winner ? 1 : 0) - expected));
					}
					ending.Ratings[i] = (short) (rating + ending.RatingAdjustments[i]);
					ending.DeckSummaries[i] = new DeckSummary(_game.Players[i]);
				}
				broadcast(ending.refreshLastData());
				for (int i = 0; i < _seats.length; i++)
					if (_seats[i] != null)
						updateProfile(_seats[i], ending.Ratings[i], _game.Players[i] == winner);
			}
		}

		private final void updateProfile(Connection seat, short rating, boolean won)
		{
			NetworkPlayer profile = seat._profile;
			profile.Rating = rating;
			profile.Played++;
			if (won)
				profile.Wins++;
			ArrayList<Byte> earned = new ArrayList<Byte>();
			for (int t = 0; t < _countThresholds.length; t++)
			{
				if (profile.Played >= _countThresholds[t] && profile.tryAddAchievement((byte) (NewAchievementType.Play_1 + t)))
					earned.add((byte) (NewAchievementType.Play_1 + t));
				if (t < 22 && profile.Wins >= _countThresholds[t] && profile.tryAddAchievement((byte) (NewAchievementType.Win_1 + t)))
					earned.add((byte) (NewAchievementType.Win_1 + t));
			}
			for (int r = 1600; r <= Math.min(rating, 3500); r += 100)
				if (profile.tryAddAchievement((byte) (NewAchievementType.Rating_1500 + (r - 1500) / 100)))
					earned.add((byte) (NewAchievementType.Rating_1500 + (r - 1500) / 100));
			seat.send(new UpdateProfile(profile));
			for (byte achievement : earned)
				seat.send(new AchievementEarned(profile.Name, achievement));
			seat._game = null;
		}
	}
}
