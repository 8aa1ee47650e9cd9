/*
 * Shows the logged-in player's own profile and acts as the hub for multiplayer actions. The name,
 * stats and achievements all come from the shared MyPlayer. onResume forwards to the game window
 * when CurrentGame is set and otherwise redraws the profile. The buttons open the leaderboard or
 * send a join-queue request for queue 0. Pushed doUpdateProfile and doAchievementEarned messages
 * redraw the screen after their base handlers run.
 */
package valdarel.free;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.TextView;

import valdarel.library.AchievementEarned;
import valdarel.library.RequestJoinQueue;
import valdarel.library.UpdateProfile;

public class MultiplayerProfileWindow extends MultiplayerActivity{

	//--------------------------------------------------------------------------
	// Internal Fields
	//--------------------------------------------------------------------------
	private TextView _stats;
	private TextView _name;
	
	private Gallery _achievementGallery;
	private TextView _achievementLabelA;
	private TextView _achievementLabelB;
	private AchievementAdapter _achievementAdapter;	

	//--------------------------------------------------------------------------
	// Overrides
	//--------------------------------------------------------------------------
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		try{
			super.onCreate(savedInstanceState);		
			setContentView(R.layout.multiplayer_profile);
						
			_stats = (TextView)findViewById(R.id.stats);	
			_name = (TextView)findViewById(R.id.name);
			
			_achievementGallery = (Gallery)findViewById(R.id.achievement_gallery);
			_achievementLabelA = (TextView)findViewById(R.id.achievement_labela);
			_achievementLabelB = (TextView)findViewById(R.id.achievement_labelb);
			
			// refresh and refreshAchievements do nothing until this adapter exists.
			_achievementAdapter = new AchievementAdapter(this);
			_achievementGallery.setAdapter(_achievementAdapter);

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
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}
	
	//--------------------------------------------------------------------------
	@Override
    public void onResume(){
    	super.onResume();
    	
		// A game in progress comes before the profile, so returning here while CurrentGame is set
		// goes straight to the game window.
		if(CurrentGame != null){
    		startActivity(MultiplayerGameWindow.class, true);
    	}else{
    		refresh();
    	}
    }
	public final void onLeaderboardClick(View v){
		startActivity(MultiplayerLeaderboardWindow.class, false);
		Sound.click();
	}
	public void onRandomGameClick(View v){
		// Queue 0 is the only queue this screen asks to join.
		sendQueueRequest((byte) 0);
	}
	private final void sendQueueRequest(byte queue){
		Network.send(new RequestJoinQueue(queue));
		Sound.click();
	}
		
	//--------------------------------------------------------------------------
	public final void doAchievementEarned(AchievementEarned command){
		// The base handler runs first, then the redraw reads MyPlayer.
		super.doAchievementEarned(command);
		
		refreshAchievements();
	}
	//--------------------------------------------------------------------------
	public final void doUpdateProfile(UpdateProfile command){
		super.doUpdateProfile(command);								
		
		refresh();
	}
	//--------------------------------------------------------------------------
	private final void refresh(){
		try{
			// MyPlayer may still be null, and the adapter is null if onCreate threw before
			// creating it; either one skips the whole redraw.
			if(MyPlayer != null && _achievementAdapter != null){									
				refreshAchievements();
				
				_name.setText(MyPlayer.Name);
				_stats.setText(Html.fromHtml(HtmlBuilder.getNetworkPlayerStats(MyPlayer)));
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	//--------------------------------------------------------------------------
	private final void refreshAchievements(){
		try{
			if(MyPlayer != null && _achievementAdapter != null){
				// The adapter is reloaded on every call, so newly earned achievements show up.
				_achievementAdapter.refresh(MyPlayer.Achievements);				
				
				// -1 for no selection, or a position past MyPlayer.Achievements,
				// leaves the labels unchanged.
				int position = _achievementGallery.getSelectedItemPosition();
				if((position >= 0) && (position < MyPlayer.Achievements.size())){
					byte achievement = MyPlayer.Achievements.get(position);
					HtmlBuilder.setAchievementLabels(achievement, _achievementLabelA, _achievementLabelB);
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
}
