/*
 * Lets the user create a new multiplayer profile and then log into it. The typed name is reduced
 * to letters, digits and spaces by getInputName and sent as a create-profile request. The PIN that
 * comes back in doProfileCreated is kept in _lastPin and shown on screen. onUpdate checks the
 * connection, _lastPin and the name on every tick and sets the two buttons, so create works only
 * before a PIN arrives and login only after. onResume resets the PIN and clears the shared
 * MyPlayer, CurrentGame and LastQueueState.
 */
package valdarel.free;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import valdarel.library.ProfileCreated;
import valdarel.library.RequestCreateProfile;
import valdarel.library.RequestLogin;
import valdarel.library.Settings;

public class MultiplayerCreateProfileWindow extends MultiplayerActivity{

	//--------------------------------------------------------------------------
	// Internal Fields
	//--------------------------------------------------------------------------
	private int _lastPin = Integer.MIN_VALUE;
	
	private EditText _name;
	private TextView _pin;
	private TextView _status;
	
	private Button _loginButton;
	private Button _createProfileButton;

	//--------------------------------------------------------------------------
	// Overrides
	//--------------------------------------------------------------------------
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		try{
			super.onCreate(savedInstanceState);		
			setContentView(R.layout.multiplayer_createprofile);
						
			_name = (EditText)findViewById(R.id.name);
			_pin = (TextView)findViewById(R.id.pin);
			_status = (TextView)findViewById(R.id.status);
			
			_loginButton = (Button)findViewById(R.id.loginbutton);
			_createProfileButton = (Button)findViewById(R.id.createprofilebutton);
			
			_name.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					// Tapping the field empties it, so the user always starts the name from blank.
					_name.setText("");
				}
			});
			
	       _name.setOnKeyListener(new View.OnKeyListener(){
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					boolean result ;
					// Enter hides the soft keyboard and consumes the key, while every other key
					// returns false so the EditText still handles it.
					if(keyCode == KeyEvent.KEYCODE_ENTER){
						InputMethodManager inputManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE); 
						inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
						result = true;
					}else{
						result = false;
					}return result;
				}        	   
	       });
			
			
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	//--------------------------------------------------------------------------
	public void onResume(){
		try
		{
			super.onResume();
			
			_status.setText(Network.LastStatus);
			// Going back to the sentinel turns create back on and login off until a new profile is
			// made.
			_lastPin = Integer.MIN_VALUE;
			_pin.setText("-");
			
			MyPlayer = null;
			CurrentGame = null;
			LastQueueState = null;
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	//--------------------------------------------------------------------------
	public void onLoginClick(View v){
		try
		{
			Sound.click();
			
			_status.setText("Logging In...");
			// Sends the PIN received in doProfileCreated, because the login button is enabled only
			// once _lastPin holds a real value.
			Network.send(RequestLogin.make(_lastPin, Settings.Version, "F"));
		} catch(Exception ex){
			ex.printStackTrace();
			// Any failure is shown as an error marker on the PIN view.
			_pin.setError(ex.getMessage());
		}
	}
	//--------------------------------------------------------------------------
	public void onCreateProfileClick(View v){
		try
		{
			Sound.click();
			
			_status.setText("Creating Profile...");
			// Uses the filtered name, so characters other than letters, digits and spaces never
			// reach the request.
			Network.send(RequestCreateProfile.make(getInputName(), "F"));
		} catch(Exception ex){
			ex.printStackTrace();
		}
	}
	//--------------------------------------------------------------------------
	public void doCommandResponse(String response){
		super.doCommandResponse(response);
		
		_status.setText(response);
	}
	//--------------------------------------------------------------------------
	public void doNetworkStatusUpdate(String status){
		Sound.tic();
		_status.setText(status);
	}
	//--------------------------------------------------------------------------
	public void doProfileCreated(ProfileCreated command){
		super.doProfileCreated(command);
		
		// Storing the PIN flips the buttons on the next onUpdate, turning create off and login on.
		_lastPin = command.PIN;
		
		_pin.setText(Integer.toString(command.PIN));
	}
	
	public final void onUpdate(int elapsedMilis){
		try
		{
			super.onUpdate(elapsedMilis);
			
			// For example, a connection, no PIN yet and a name accepted by Settings.isNameValid
			// give create enabled and login disabled.
			boolean createProfileEnabled = Network.isConnected() && (_lastPin == Integer.MIN_VALUE) && Settings.isNameValid(getInputName());
			boolean loginEnabled = Network.isConnected() && _lastPin != Integer.MIN_VALUE;

			// Each button's state is changed only when it differs, since this method runs on every
			// update.
			if(createProfileEnabled != _createProfileButton.isEnabled()){
				_createProfileButton.setEnabled(createProfileEnabled);
			}
			if(loginEnabled != _loginButton.isEnabled()){
				_loginButton.setEnabled(loginEnabled);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	private final String getInputName(){
		try{
			// For example, "Al!ce 9#" becomes "Alce 9", and any exception gives "".
			return _name.getText().toString().replaceAll("[^a-zA-Z0-9 ]", "");
		}catch(Exception e){
			e.printStackTrace();
			return "";
		}
	}
}
