package valdarel.free;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

/**
 * Settings screen. Each change is written straight into the static GameSettings fields, and those
 * fields are saved whenever this screen pauses.
 */
public class SettingsWindow extends CrashableActivity {

	private ImageView _speedOne;
	private ImageView _speedTwo;
	private ImageView _speedThree;
	private ImageView _volumeOne;
	private ImageView _volumeTwo;
	private ImageView _volumeThree;

	private Button _musicButton;
	private Button _lowMemoryButton;
	private Button _popupCardsButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		try {
			// Basic Activity Housekeeping
			super.onCreate(savedInstanceState);
			setContentView(R.layout.settings);

			// Gets references to game speed icons
			_speedOne = (ImageView) findViewById(R.id.speedone);
			_speedTwo = (ImageView) findViewById(R.id.speedtwo);
			_speedThree = (ImageView) findViewById(R.id.speedthree);

			// Gets references to volume level icons
			_volumeOne = (ImageView) findViewById(R.id.volumeone);
			_volumeTwo = (ImageView) findViewById(R.id.volumetwo);
			_volumeThree = (ImageView) findViewById(R.id.volumethree);

			// Gets references to the toggle buttons
			_musicButton = (Button) findViewById(R.id.musicbutton);
			_popupCardsButton = (Button) findViewById(R.id.popupcardsbutton);
			_lowMemoryButton = (Button) findViewById(R.id.lowmemorybutton);

			// Highlights the current volume level
			switch (GameSettings.Volume) {
			// Volume 0 means mute. Any value other than 0 or 1 highlights the third icon.
			case 0:
				_volumeOne.setBackgroundResource(R.drawable.icon_coin);
				break;
			case 1:
				_volumeTwo.setBackgroundResource(R.drawable.icon_coin);
				break;
			default:
				_volumeThree.setBackgroundResource(R.drawable.icon_coin);
				break;
			}

			// Highlights the current game speed
			switch (GameSettings.Speed) {
			// The speed icons run in reverse: the first icon stands for Speed 3 and the third for
			// Speed 1. Any value other than 2 or 3 highlights the third icon.
			case 2:
				_speedTwo.setBackgroundResource(R.drawable.icon_coin);
				break;
			case 3:
				_speedOne.setBackgroundResource(R.drawable.icon_coin);
				break;
			default:
				_speedThree.setBackgroundResource(R.drawable.icon_coin);
				break;
			}

			// Displays the current music setting
			_musicButton.setText("Music: " + (GameSettings.Music ? "ON" : "OFF"));

			// Displays the current popup cards setting
			_popupCardsButton.setText("Popup Cards: " + (GameSettings.PopupCards ? "ON" : "OFF"));

			// Displays the current low memory mode setting
			_lowMemoryButton.setText("Low Memory Mode: " + (GameSettings.LowMemoryMode ? "ON" : "OFF"));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// This runs on every pause, so changes are kept even if the screen is left without any
		// other step.
		GameSettings.save(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Title music resumes only if the settings allow it. playMusic does not restart a track
		// that is already playing.
		Sound.startTitleMusic();
	}

	public final void onMusicClick(View v) {

		try {
			// Toggles music between on/off
			GameSettings.Music = !GameSettings.Music;

			// Updates the button text to reflect the change
			_musicButton.setText("Music: " + (GameSettings.Music ? "ON" : "OFF"));

			// Plays a suitable sound
			Sound.click();

			// Start or stop the music playing as appropriate
			Sound.startTitleMusic();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public final void onPopupCardsClick(View v) {

		try {
			GameSettings.PopupCards = !GameSettings.PopupCards;
			_popupCardsButton.setText("Popup Cards: " + (GameSettings.PopupCards ? "ON" : "OFF"));
			Sound.click();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	public final void onSpeedClick(View v) {

		try {

			// Parses the view ID, then uses that to set the game speed
			switch (v.getId()) {
			// An id matching none of the cases leaves Speed unchanged, but the clicked view is
			// still highlighted below.
			case R.id.speedone:
				GameSettings.Speed = 3;
				break;
			case R.id.speedtwo:
				GameSettings.Speed = 2;
				break;
			case R.id.speedthree:
				GameSettings.Speed = 1;
				break;
			}

			// Zeros out ALL of the speed image icons
			_speedOne.setBackgroundDrawable(null);
			_speedTwo.setBackgroundDrawable(null);
			_speedThree.setBackgroundDrawable(null);

			// Highlights the selected speed
			v.setBackgroundResource(R.drawable.icon_coin);

			// Plays a sound to signify the change
			Sound.coin();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public final void onVolumeClick(View v) {

		try {

			// Parses the view ID, then uses that to set the volume
			switch (v.getId()) {
			case R.id.volumeone:
				GameSettings.Volume = 0;
				break;
			case R.id.volumetwo:
				GameSettings.Volume = 1;
				break;
			case R.id.volumethree:
				GameSettings.Volume = 2;
				break;
			}

			// Zeros out ALL of the volume image icons
			_volumeOne.setBackgroundDrawable(null);
			_volumeTwo.setBackgroundDrawable(null);
			_volumeThree.setBackgroundDrawable(null);

			// Highlights the selected volume
			v.setBackgroundResource(R.drawable.icon_coin);

			// Plays a sound to signify the change
			Sound.coin();
			// This re-applies the music state for the new level. At Volume 0 the music stops here
			// and the coin above is silent, because play() returns early on mute. The release
			// below also frees the sound pool.
			Sound.startTitleMusic();

			// Stops any music or sounds if the volume is turned all the way to 0
			if (GameSettings.Volume == 0)
				Sound.release();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public final void onLowMemoryModeClick(View v) {

		try {
			// Toggles low memory mode between on/off
			GameSettings.LowMemoryMode = !GameSettings.LowMemoryMode;

			// Updates the button text to reflect the change
			_lowMemoryButton.setText("Low Memory Mode: " + (GameSettings.LowMemoryMode ? "ON" : "OFF"));

			// Plays a suitable sound
			Sound.click();

			// Start or stop the music playing as appropriate
			Sound.startTitleMusic();

			// Notifies player that they have turned on this feature
			if (GameSettings.LowMemoryMode) {
				// While this mode is on, play() and playMusic skip all audio, so the pool and
				// player freed below are not rebuilt.
				new AlertDialog.Builder(this).setMessage("Use only if FORCE CLOSE during gameplay!").show();
				Sound.release();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	/**
	 * Asks before wiping both the conquest and the quick game saves.
	 */
	public final void onClearDataClick(View v) {

		try {
			new AlertDialog.Builder(this).setMessage("Really clear all save game data?")
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							try {
								// Each store is reset before it is saved, so the cleared state is
								// what gets written. This runs only on "Yes"; the null "No"
								// listener just dismisses the dialog.
								ConquestGame.reset();
								ConquestGame.save(SettingsWindow.this);

								QuickGame.Battle.reset();
								QuickGame.save(SettingsWindow.this);

								Sound.slash();
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					}).setNegativeButton("No", null).show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
