/*
 * Shows the result of the finished CurrentGame by reusing the deck list layout as a one-button
 * screen. It fills four DeckListElement entries from the game and the client's PlayerState, then
 * clears CurrentGame. The Okay button and Back both lead to the profile screen.
 */
package valdarel.free;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import valdarel.library.PlayerState;

public class MultiplayerGameResultWindow extends MultiplayerActivity {
	
	//--------------------------------------------------------------------------
	// Overrides
	//--------------------------------------------------------------------------
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.decklist);
			
			Button continueButton = (Button)findViewById(R.id.continuebutton);
			Button cancelButton = (Button)findViewById(R.id.cancelbutton);
			
			// The continue button is relabelled and cancel is hidden, leaving one way out.
			continueButton.setText("Okay");
			cancelButton.setVisibility(View.GONE);
			
			// This should never occur, but just in case
			if((CurrentGame == null) || (CurrentGame.End == null)){
				onBackPressed();
			}
			// Fill in a list element for each of the four entries
			PlayerState client = CurrentGame.getClientPlayerState();
			
			// Makes one element for each index from 0 to 3, and each one is given the Inflater,
			// the game and the client's state.
			for(byte i = 0; i < 4; i++){
				DeckListElement e = new DeckListElement(this, i);					
				
				e.set(Inflater, CurrentGame, client);
			}
			// Clearing the game here means MultiplayerProfileWindow.onResume shows the profile
			// instead of forwarding to the game window.
			CurrentGame = null;
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	//--------------------------------------------------------------------------
	public void onResume() {
		super.onResume();
		Sound.slash();
	}
	//--------------------------------------------------------------------------
	public final void onContinue(View v) {
		onBackPressed();
		Sound.click();
	}
	//--------------------------------------------------------------------------
	@Override
	public void onBackPressed(){
		// Back always opens the profile screen rather than taking the default back action.
		startActivity(MultiplayerProfileWindow.class, true);
	}
}
