/*
 * Keeps the player waiting in a match queue while keeping a running status log. Each queue update
 * and command response adds a line to that log. onUpdate adds elapsed time to _milisSinceLastJoin,
 * which drives the AI request button: it shows a countdown and stays disabled until
 * Settings.RequestAiTime has passed. The Leave button and Back both send a leave request and
 * return to the profile. onResume replays any queue state received while away and forwards to the
 * game window if a game exists.
 */
package valdarel.free;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import valdarel.library.QueueStateUpdate;
import valdarel.library.RequestAi;
import valdarel.library.RequestLeaveQueue;
import valdarel.library.Settings;

public class MultiplayerQueueWindow extends MultiplayerActivity{

	//--------------------------------------------------------------------------
	// Internal Fields
	//--------------------------------------------------------------------------
	private TextView _status;
	private Button _requestAiButton;
	
	/**
	 * Grows by the elapsed time on each update, is set to zero by onRequestAIClick, and is
	 * replaced by each doQueueStateUpdate.
	 */
	private int _milisSinceLastJoin;
	
	/**
	 * Holds the last text written to the button so setText runs only when the label changes, and
	 * starting empty makes the first call write it.
	 */
	private String _lastAiButtonText = "";

	//--------------------------------------------------------------------------
	// Overrides
	//--------------------------------------------------------------------------
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		try{
			super.onCreate(savedInstanceState);		
			setContentView(R.layout.multiplayer_queue);		
			
			_status = (TextView)findViewById(R.id.status);
			_requestAiButton = (Button)findViewById(R.id.requestaibutton);
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}
	
	//--------------------------------------------------------------------------
	public void onResume(){
		super.onResume();
		
		if(LastQueueState != null)
		{
			doQueueStateUpdate(LastQueueState);			
		}
		// Clearing it stops the same update from being added again on the next resume.
		LastQueueState=  null;
		
		if(CurrentGame != null){
			startActivity(MultiplayerGameWindow.class, true);
			
		}
	}
	//--------------------------------------------------------------------------
	private final void setAiButtonEnabled(boolean enabled){
		// Acting only on a change adds the "may now be requested" line once each time the button
		// turns on, rather than on every tick.
		if(_requestAiButton.isEnabled() != enabled){
			_requestAiButton.setEnabled(enabled);
			if(enabled){
				_status.append("\nAn AI may now be requested.");				
			}
		}
	}
	//--------------------------------------------------------------------------
	private final void setAiButtonText(String txt){
		// The comparison ignores case, so only a real change of label updates the button.
		if(!_lastAiButtonText.equalsIgnoreCase(txt)){
			_lastAiButtonText = txt;
			_requestAiButton.setText(txt);			
		}
	}
	//--------------------------------------------------------------------------
	@Override
	public void onUpdate(int elapsedMilis){
		super.onUpdate(elapsedMilis);
		
		_milisSinceLastJoin += elapsedMilis;
		
		// An AI may be requested 30 seconds after the last join
		int time = Settings.RequestAiTime - _milisSinceLastJoin;
		// With a limit of 30000 ms and 12500 ms elapsed, time is 17500 and the label reads
		// "Request AI (17)" because of integer division; the button turns on only once time goes
		// below zero.
		if(time < 0){
			setAiButtonEnabled(true);
			setAiButtonText("Request AI");
		}else{
			setAiButtonEnabled(false);						
			setAiButtonText("Request AI (" + Integer.toString(time / 1000) + ")");	
		}
	}
	//--------------------------------------------------------------------------
	@Override
	public void onBackPressed(){
		// Back does the same as Leave Queue, so leaving the screen always sends a leave request.
		onLeaveQueueClick(null);
	}
	//--------------------------------------------------------------------------		
	public void onLeaveQueueClick(View v){
		Sound.click();
		Network.send(new RequestLeaveQueue());
		// The View argument is not read, which lets onBackPressed pass null.
		startActivity(MultiplayerProfileWindow.class, true);
	}
	//--------------------------------------------------------------------------		
	public void onRequestAIClick(View v){
		Sound.click();
		Network.send(new RequestAi());
		// The button is disabled at once and the counter reset, so the full countdown starts
		// again.
		_requestAiButton.setEnabled(false);
		_milisSinceLastJoin = 0;
	}
	//--------------------------------------------------------------------------			
	public void doCommandResponse(String response){
		super.doCommandResponse(response);
		
		_status.append("\n" + response);
	}
	//--------------------------------------------------------------------------
	public void doQueueStateUpdate(QueueStateUpdate command){
		_status.append("\n" + command.getDescription());
		
		// The server's count replaces the local one, keeping the countdown matched to the server.
		_milisSinceLastJoin = command.MilisSinceLastJoin;
	}
	
	
}
