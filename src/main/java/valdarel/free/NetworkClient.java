/*
 * Runs a background thread that keeps one TCP connection to the game server open. It turns
 * incoming length-prefixed frames into Command objects on the Commands queue, which other code
 * polls. The thread starts in the constructor. run alternates between reading frames while
 * connected and calling connect, which fetches the MOTD and server address over HTTP, opens the
 * socket and sends a first heartbeat. Status text goes into the same queue through addStatus, and
 * callers must call trySendAlive regularly so that heartbeats go out and Ping gets measured.
 */
package valdarel.free;

import android.util.Log;

import valdarel.library.Command;
import valdarel.library.NetworkStatusUpdate;
import valdarel.library.Settings;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.Vector;

public class NetworkClient extends Thread
{

	private final static int _port = Settings.ServerPort;

	/**
	 * Milliseconds from the last heartbeat sent to the next heartbeat frame received; reset to 0
	 * when a heartbeat is sent or the connection drops.
	 */
	public int Ping = 0;
	/**
	 * Once MOTD and ServerIP are non-null they are kept, so later reconnects skip both web
	 * requests.
	 */
	public String MOTD = null;
	public String ServerIP = null;
	public String LastStatus = null;

	/**
	 * While true, connect refuses to open a new connection, but an already open one keeps running.
	 */
	public volatile boolean Pause = false;
	/**
	 * Shared between this thread and callers; it holds both received commands and
	 * NetworkStatusUpdate entries, and disconnect empties it.
	 */
	public final Vector<Command> Commands = new Vector<Command>();

	private final static String TAG = "NetworkClient";

	private BufferedOutputStream _output;
	private BufferedInputStream _input;
	private Socket _socket;

	/**
	 * Time of the last frame read; run drops the connection after 120000 ms without one.
	 */
	private long _lastData = System.currentTimeMillis();
	private long _lastAlive;
	/**
	 * One zero byte, which run treats as a keep-alive when it arrives as a frame header.
	 */
	private final byte[] _heartbeat = new byte[1];
	private long _aliveTimer = Settings.ClientHeartbeatTime;
	
	public NetworkClient()
	{
		// Starting here means the connection loop runs as soon as the object exists.
		start();
	}

	private final void addStatus(String status)
	{
		Log.i(TAG, "Status: " + status);
		Commands.add(new NetworkStatusUpdate(status));
		LastStatus = status;
	}

	public boolean isConnected()
	{
		return _socket != null && _output != null && _input != null && _socket.isConnected();
	}
	
	public final void send(Command command)
	{
		// Sends the bytes returned by refreshLastData through the same framing as raw data.
		send(command.refreshLastData());
	}

	public final void trySendAlive(int elapsedMilis)
	{
		// Overshoot is dropped on refill: with 50 ms left and 80 ms elapsed the timer reaches -30,
		// a heartbeat goes out and the timer restarts at the full period.
		_aliveTimer -= elapsedMilis;
		if(_aliveTimer <= 0)
		{
			_aliveTimer = Settings.ClientHeartbeatTime;
			sendAlive();
		}
	}
	
	private final void sendAlive()
	{
		Ping = 0;
		_lastAlive = System.currentTimeMillis();
		send(_heartbeat);
		Log.i(TAG, "Sent Heartbeat");
	}
	
	public final void send(byte[] data)
	{
		try
		{
			// When not connected, the data is dropped without error.
			if(isConnected())
			{
				// Each frame is one length byte and then the payload; write(int) keeps only the
				// low eight bits, and run treats length 0 as a disconnect, so payloads must be 1
				// to 255 bytes.
				_output.write((byte)data.length);
				_output.write(data, 0, data.length);
				_output.flush();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();		
			// disconnect runs before addStatus because it clears Commands; in the reverse order
			// the error message would be lost.
			disconnect();			
			addStatus(e.getMessage());
		}
	}

	/**
	 * Each close step has its own try so that one failure still lets the rest run, and the fields
	 * are nulled afterwards so isConnected reports false.
	 */
	public final void disconnect()
	{
		Ping = 0;
		try
		{
			if(_output != null) { _output.close(); }
		}
		catch(Exception e) {}
		try
		{
			if(_input != null) { _input.close(); }
		}
		catch(Exception e) {}
		
		try
		{
			if(_socket != null) { _socket.shutdownInput(); }
		}
		catch(Exception e) {}
		try
		{
			if(_socket != null) { _socket.shutdownOutput(); }
		}
		catch(Exception e) {}
		try
		{
			if(_socket != null) { _socket.close(); }
		}
		catch(Exception e) {}

		_input = null;
		_output = null;
		_socket = null;
		Commands.clear();
	}

	private final boolean connect()
	{
		try
		{
			if(isConnected()) { return true; }
			if(Pause) { return false; }

			// Clears any half-open socket before a fresh attempt.
			disconnect();
			addStatus("Testing Your Network Connection");
			int attempts = 0;
			while(MOTD == null)
			{
				attempts++;
				MOTD = readWebFile("http://game-server.example/valdarel/motd.txt");
				if(MOTD == null)
				{
					addStatus("Fetching MOTD");
					// Gives up after five failed MOTD fetches one second apart; the catch below
					// turns this into a status message.
					if(attempts >= 5) { throw new Exception("No Internet Connection"); }
					Thread.sleep(1000);
				}
			}
			
			// Unlike the MOTD, the address is retried every second without limit.
			while(ServerIP == null)
			{
				addStatus("Fetching Server IP");
				ServerIP = readWebFile("http://game-server.example/valdarel/ip.txt");
				if(ServerIP == null)
				{
					Thread.sleep(1000);
				}
			}			
			
			addStatus("Connecting To Server");
			
			_socket = new Socket();
			// Reads block for at most 10 s; run ignores the timeout and loops, which lets it check
			// the 120 s silence limit.
			_socket.setSoTimeout(10000);
			_socket.setTcpNoDelay(true);
			SocketAddress socketAddress = new InetSocketAddress(InetAddress.getByName(ServerIP), _port);
			_socket.connect(socketAddress, 7000);
			addStatus("Creating Output Streams");
			_output = new BufferedOutputStream(_socket.getOutputStream(), 1000);
			addStatus("Creating Input Streams");
			_input = new BufferedInputStream(_socket.getInputStream(), 1000);
			_lastData = System.currentTimeMillis();
			// Starts the Ping measurement as soon as the streams exist.
			sendAlive();			
			addStatus("Connection Success!");			
			return true;
		}
		catch(SocketTimeoutException ste)
		{
			disconnect();
			addStatus("** Connection Timed Out **");
		}
		catch(Exception e)
		{
			disconnect();
			e.printStackTrace();
			addStatus("Connect Failed: " + e.getMessage());
		}
		return false;
	}

	private final String readWebFile(String url)
	{
		try
		{			
			char[] result;
			URL fileUrl = new URL(url);
			BufferedReader reader = new BufferedReader(new InputStreamReader(fileUrl.openStream()), 10000);
			result = new char[10000];

			try
			{
				// One read fills the buffer, and unfilled slots stay as zero chars, which trim
				// strips along with surrounding whitespace.
				reader.read(result);
			}
			finally
			{
				reader.close();
			}

			String resultString = new String(result).trim();
			// An empty or whitespace-only file becomes null, so the retry loops in connect treat
			// it like a failed fetch.
			if (resultString == null || resultString.length() == 0) 
			{
				return null;
			}
			return resultString;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}



	@Override
	public void run()
	{
		while(true)
		{
			try
			{			
				while(isConnected())
				{
					try
					{
						if(_lastData < System.currentTimeMillis() - 120000) { throw new Exception("No Server Heartbeat"); }
						// each frame: one length byte, then the payload
						int length = _input.read();
						// read returns -1 at end of stream, and a zero length is also taken as a
						// closed connection.
						if(length <= 0) { throw new Exception("Disconnected"); }					
						_lastData = System.currentTimeMillis();
						byte[] buffer = new byte[length];
						int index = 0;
						// read may return fewer bytes than asked for, so this loops until the
						// whole payload is in buffer.
						while (length > 0)
						{
							int read = _input.read(buffer, index, length);
							if(read == -1) { throw new Exception("Disconnected"); }		
							length -= read;
							index += read;
						}
						 
						ByteBuffer data = ByteBuffer.wrap(buffer);			
						byte header = data.get();
						switch(header)
						{
							case 0: // keep alive dummy
								Ping = Math.round(System.currentTimeMillis() - _lastAlive);
								Log.i(TAG, "Got Heartbeat");
								break;
							default:
								// A header that Command.instantiate does not recognise drops the
								// connection through the outer catch.
								Command newCommand = Command.instantiate(header, data);
								if(newCommand == null) 
								{ 
									throw new Exception("Got Unknown Command"); 
								}
								Commands.add(newCommand);
								Log.i(TAG, "Got " + newCommand.getClass().getSimpleName());
								break;
						}
					}
					catch(SocketTimeoutException ste) { }
				}

				// Reached when not connected; a failed attempt waits 7 s before the outer loop
				// tries again.
				if(!connect()) 
				{ 
					Thread.sleep(7000); 
				}
			}
			catch(Exception e)
			{
				disconnect();
				addStatus("Network Error: " + e.getMessage());
			}
		}

	}


}
