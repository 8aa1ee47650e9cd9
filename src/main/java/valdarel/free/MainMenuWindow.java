/*
 * Main menu screen. Each button handler plays a click and opens another activity, while onCreate
 * shows the purchase prompt and onResume restarts the title music. Quick match and conquest check
 * saved game state to decide whether to resume an existing game or start a new one.
 */
package valdarel.free;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

public class MainMenuWindow extends CrashableActivity {
	@Override public final void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.mainmenu);
			
			showPurchaseFull();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * This runs on every return to the foreground, so the title music restarts after screens that
	 * stop it.
	 */
	@Override public void onResume() {
		super.onResume();
		Sound.startTitleMusic();
	}
	
	
	public final void onCardListClick(View v) {
		Sound.click();
		startActivity(CardListWindow.class, false);
	}
	/**
	 * An initialized quick battle is resumed through the pre-game window; otherwise a new quick
	 * game is set up.
	 */
	public final void onQuickMatchClick(View v) {
		Sound.click();
		if (QuickGame.Battle.isInitialized()) {
			showPreGameWindow(GameType.QUICK, false);
		} else {
			startActivity(QuickAiNewWindow.class, false);
		}
	}
	public final void onConquestClick(View v) {
		Sound.click();
		// Any stage other than -1 resumes the current conquest through the pre-game window.
		if (ConquestGame.Stage == -1) {
			//Start new conquest game.
			startActivity(ConquestMapWindow.class, false);
		} else {
			showPreGameWindow(GameType.CONQUEST, false);
		}
	}
	public final void onMultiplayerClick(View v) {
		Sound.click();
		startActivity(MultiplayerWindow.class, false);
	}
	public final void onTutorialClick(View v) {
		Sound.click();
		startActivity(TutorialGameWindow.class, false);
	}
	public final void onRuleCardsClick(View v) {
		Sound.click();
		startActivity(TutorialWindow.class, false);
	}
	public final void onCreditsClick(View v) {
		Sound.click();
		showStoryActivity(ConquestGame.STORY_CREDITS);
	}
	
	
	
	/**
	 * If startActivity throws, for example when no app handles the view intent, the transition and
	 * click sound are skipped and only the stack trace is printed.
	 */
	public final void onForumsClick(View v) {
		try {
			Intent viewIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.studio.example"));
			startActivity(viewIntent);
			
			overridePendingTransition(R.anim.fadein, R.anim.fadeout);
			Sound.click();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	public final void onFacebookClick(View v) {
		try {
			Intent viewIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.facebook.com/pages/Example-Studio/000000000000000"));
			startActivity(viewIntent);
			
			overridePendingTransition(R.anim.fadein, R.anim.fadeout);
			Sound.click();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	public final void onOptionsClick(View v) {
		Sound.click();
		startActivity(SettingsWindow.class, false);
	}
	/**
	 * Opens the same purchase prompt shown in onCreate, without a click sound.
	 */
	public final void onRemoveAdvertisementsClick(View v) {
		showPurchaseFull();
	}
	/**
	 * Back calls exit() instead of the default back handling.
	 */
	@Override public void onBackPressed() {
		exit();
	}
}
