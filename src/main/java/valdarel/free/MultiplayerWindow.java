/*
 * Entry screen for multiplayer, where the user logs in with a numeric PIN or goes to profile
 * creation. onResume fills in the last PIN used from GameSettings, shows the last network status
 * and clears the shared MyPlayer, CurrentGame and LastQueueState. On every tick onUpdate enables
 * login only when connected and the PIN passes Settings.isPINValid, and copies the message of the
 * day when it changes. A successful login reaches doLoginProfile, which stores and saves the PIN
 * before the base handler runs.
 */
package valdarel.free;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import valdarel.library.LoginProfile;
import valdarel.library.RequestLogin;
import valdarel.library.Settings;

public class MultiplayerWindow extends MultiplayerActivity{

	//--------------------------------------------------------------------------
	// Internal Fields
	//--------------------------------------------------------------------------
	private String _lastMotd = null;
	
	private EditText _pin;
	private TextView _motd;
	private TextView _status;
	
	private Button _loginButton;

	//--------------------------------------------------------------------------
	// Overrides
	//--------------------------------------------------------------------------
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		try{
			super.onCreate(savedInstanceState);		
			setContentView(R.layout.multiplayer);
						
			_pin = (EditText)findViewById(R.id.pin);
			_status = (TextView)findViewById(R.id.status);
			_motd = (TextView)findViewById(R.id.motd);
			
			_loginButton = (Button)findViewById(R.id.loginbutton);
			
			// Enter hides the soft keyboard and consumes the key, while other keys return false so
			// the field still takes them.
			_pin.setOnKeyListener(new View.OnKeyListener(){
	           public boolean onKey(View v, int keyCode, KeyEvent event) {
	        	   boolean result ;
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
			
			// A stored value of 0 means no saved PIN, and the field is left as it is.
			if(GameSettings.LastMultiplayerPin != 0){
				_pin.setText(Integer.toString(GameSettings.LastMultiplayerPin));
			}
			_status.setText(Network.LastStatus);
			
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
			
			_status.setText("Logging in...");
			// The button is enabled only when Settings.isPINValid accepts this same value, so the
			// entered PIN is read again at send time.
			Network.send(RequestLogin.make(getEnteredPIN(), Settings.Version, "F"));
		} catch(Exception ex){
			ex.printStackTrace();
		}
	}
	//--------------------------------------------------------------------------
	public void onCreateProfileClick(View v){
		Sound.click();
		
		startActivity(MultiplayerCreateProfileWindow.class, true);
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
	public void doLoginProfile(LoginProfile command){
		// The PIN is read from the field again and saved before the base handler acts on the
		// login.
		GameSettings.LastMultiplayerPin = getEnteredPIN();
		GameSettings.save(this);
		
		super.doLoginProfile(command);				
	}
		
	@Override
	public final void onUpdate(int elapsedMilis) {
		super.onUpdate(elapsedMilis);
		
		// All work is skipped while either Network or the button is null.
		if((Network != null) && (_loginButton != null)){
			boolean loginEnabled = Network.isConnected() && Settings.isPINValid(getEnteredPIN());
	
			if(loginEnabled != _loginButton.isEnabled()){
				_loginButton.setEnabled(loginEnabled);
			}
			
			// _lastMotd holds the same string object as Network.MOTD until it
			// changes, so comparing references is enough.
			if(Network.MOTD != _lastMotd && _motd != null){
				_lastMotd = Network.MOTD;
				_motd.setText(Network.MOTD);
			}
		}
	}
	
	private final int getEnteredPIN(){
		try{
			String txt = _pin.getText().toString();
			
			// For example, "123" is under four characters and gives Integer.MIN_VALUE, and "0042"
			// parses to 42. Text that is not a number, or is too large for an int, throws and also
			// gives MIN_VALUE.
			if((txt == null) || (txt.length() < 4)){
				return Integer.MIN_VALUE;
			}
			return Integer.parseInt(txt);
		}catch(Exception e){
			e.printStackTrace();
			return Integer.MIN_VALUE;
		}
	}
}
