/*
 * Shows a read-only profile of another network player, built entirely from the extras of the
 * launching intent. The extras hold the name, rating, wins, games played, disconnects and a byte
 * array of achievements. The bytes are copied into _achievements, shown in a gallery through
 * AchievementAdapter, and refreshAchievements makes the two labels follow the selected item.
 */
package valdarel.free;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.TextView;

import java.util.ArrayList;

public class MultiplayerNetPlayerProfileWindow extends MultiplayerActivity {

	//--------------------------------------------------------------------------
	// Internal Fields
	//--------------------------------------------------------------------------
	private TextView _stats;
	private TextView _name;
	
	private Gallery _achievementGallery;
	private TextView _achievementLabelA;
	private TextView _achievementLabelB;
	private AchievementAdapter _achievementAdapter;	
	/**
	 * This boxed copy of the Achievements extra is read both by the adapter and by the label
	 * lookup.
	 */
	private final ArrayList<Byte> _achievements = new ArrayList<Byte>();

	//--------------------------------------------------------------------------
	// Overrides
	//--------------------------------------------------------------------------
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		try{
			super.onCreate(savedInstanceState);		
			setContentView(R.layout.multiplayer_netplayer_profile);
						
			_stats = (TextView)findViewById(R.id.stats);	
			_name = (TextView)findViewById(R.id.name);
			
			_achievementGallery = (Gallery)findViewById(R.id.achievement_gallery);
			_achievementLabelA = (TextView)findViewById(R.id.achievement_labela);
			_achievementLabelB = (TextView)findViewById(R.id.achievement_labelb);
			
			// The keys must match those the sender put in the intent; getShort returns 0 for a
			// missing key.
			Bundle extras = getIntent().getExtras();
			String name = extras.getString("Name");
			short rating = extras.getShort("Rating");
			short wins = extras.getShort("Wins");
			short played = extras.getShort("GamesPlayed");
			short disconnects = extras.getShort("Disconnects");
			
			byte[] achievements = extras.getByteArray("Achievements");
			
			// Clearing first means the list holds only this intent's achievements.
			_achievements.clear();
			for(int i = 0; i < achievements.length; i++){
				_achievements.add(achievements[i]);
			}
			
			_achievementAdapter = new AchievementAdapter(this);
			_achievementGallery.setAdapter(_achievementAdapter);

			// Both a selection and no selection refresh the labels, but only a real selection
			// plays the tic sound.
			_achievementGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
				public void onItemSelected(AdapterView<?> parent,
						View v, int position, long id){
					refreshAchievements();
					Sound.tic();
				}
				public void onNothingSelected(AdapterView<?> parent){
					refreshAchievements();
				}
			});

			// This first call sets the labels for the gallery's initial selection before the user
			// scrolls.
			refreshAchievements();
			
			_name.setText(name);
			_stats.setText(Html.fromHtml(HtmlBuilder.getNetworkPlayerStats(rating, wins, played, disconnects)));
			
			
			
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}
	
	//--------------------------------------------------------------------------
	private final void refreshAchievements(){
		try{
			_achievementAdapter.refresh(_achievements);
			
			int position = _achievementGallery.getSelectedItemPosition();
			// A position of -1 for no selection, or a position past the list, leaves the labels
			// unchanged.
			if((position >= 0) && (position < _achievements.size())){
				byte achievement = _achievements.get(position);
				HtmlBuilder.setAchievementLabels(achievement, _achievementLabelA, _achievementLabelB);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

}
