/*
 * Exercises the screens reachable from the main menu, the start-up chain from the license screen
 * through the splash to the menu, and the crash handler. Timed hand-offs and fades are moved on by
 * advancing the main looper with idle(), while the tutorial game's update is called directly with
 * elapsed milliseconds. Settings and the conquest save are checked by pausing a screen, wiping the
 * statics with reset(), then reading them back. A CardListWindow subclass overrides exit() so that
 * invoking the default uncaught-exception handler leaves the run going while the crash window's
 * intent is recovered from the scheduled alarm.
 */
package valdarel.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static valdarel.free.Screens.*;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** The screens reached straight from the main menu, the app's start and the crash window. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest
{
	@Before
	public void setUp()
	{
		reset();
	}

	@Test
	public void startGoesFromLicenseThroughSplashToMenuAndPurchasePrompt()
	{
		LicenseActivity license = start(LicenseActivity.class);
		// The license screen opens nothing until its timer runs.
		assertNull(shadowOf(license).getNextStartedActivity());

		// Two seconds of looper time is enough for both the license and splash hand-offs.
		idle(2000);
		WhalesongSplashScreen splash = follow(license, WhalesongSplashScreen.class);
		assertTrue(license.isFinishing());

		idle(2000);
		MainMenuWindow menu = follow(splash, MainMenuWindow.class);
		assertTrue(splash.isFinishing());
		// On start the menu opens the purchase prompt by itself.
		FullVersionWindow prompt = follow(menu, FullVersionWindow.class);

		prompt.onCloseClick(null);
		next(prompt, MainMenuWindow.class);
		assertTrue(prompt.isFinishing());
	}

	@Test
	public void cardListShowsTheSelectedCard()
	{
		MainMenuWindow menu = start(MainMenuWindow.class);
		drain(menu);
		menu.onCardListClick(null);
		CardListWindow list = follow(menu, CardListWindow.class);

		Gallery gallery = (Gallery) list.findViewById(R.id.card_gallery);
		assertEquals(46, gallery.getAdapter().getCount());
		// Position 30 is card 30, the Stallion, as both assertions below show.
		select(gallery, 30);

		assertEquals("Stallion", ((TextView) list.findViewById(R.id.labela)).getText().toString());
		// The big card image, not the gallery's own card views that share its id.
		ViewGroup screen = (ViewGroup) gallery.getParent();
		// If several direct children share the id, the last one found is kept.
		ImageView card = null;
		for (int i = 0; i < screen.getChildCount(); i++)
			if (screen.getChildAt(i).getId() == R.id.card)
				card = (ImageView) screen.getChildAt(i);
		assertSame(Media.getCard((byte) 30), ((BitmapDrawable) card.getDrawable()).getBitmap());
	}

	@Test
	public void tutorialAdvancesOnlyThroughTheRequestedMoves()
	{
		MainMenuWindow menu = start(MainMenuWindow.class);
		drain(menu);
		menu.onTutorialClick(null);
		TutorialGameWindow tutorial = follow(menu, TutorialGameWindow.class);
		Gallery hand = (Gallery) tutorial.findViewById(R.id.hand_gallery);
		Gallery pool = (Gallery) tutorial.findViewById(R.id.pool_gallery);
		Button play = (Button) tutorial.findViewById(R.id.playbutton);
		Button buy = (Button) tutorial.findViewById(R.id.buybutton);
		TextView text = (TextView) tutorial.findViewById(R.id.tutorial_pool);

		// Five BACK presses move the tutorial up to its first request; settle() then lets the hand
		// be dealt.
		for (int i = 0; i < 5; i++)
			tutorial.onBackPressed();
		settle(tutorial);

		// Asked to play the Stallion: BACK does not skip it, and only the Stallion enables Play.
		String request = text.getText().toString();
		tutorial.onBackPressed();
		assertEquals(request, text.getText().toString());
		// Item 0 is not the requested card, so Play must stay disabled; onUpdate(20) lets the
		// window refresh the button's state.
		select(hand, 0);
		tutorial.onUpdate(20);
		assertFalse(play.isEnabled());
		playCard(tutorial, hand, play, (byte) 30);
		assertFalse(request.equals(text.getText().toString()));

		tutorial.onBackPressed();
		// Card 41 is the second requested play, reached with one BACK press after the first.
		playCard(tutorial, hand, play, (byte) 41);
		tutorial.onBackPressed();
		tutorial.onBackPressed();
		settle(tutorial);

		// Buying card 4 with the 5 copper, then ending the turn.
		select(pool, 4);
		tutorial.onUpdate(20);
		assertTrue(buy.isEnabled());
		buy.performClick();
		tutorial.onBackPressed();
		View endTurn = tutorial.findViewById(R.id.endturnbutton);
		assertTrue(endTurn.isEnabled());
		endTurn.performClick();
		// Ending the turn leaves the tutorial open; only the BACK press after it finishes the
		// screen.
		assertFalse(tutorial.isFinishing());
		tutorial.onBackPressed();
		assertTrue(tutorial.isFinishing());
	}

	/** Lets the card splash end and the hand be dealt, one card per update. */
	private static void settle(TutorialGameWindow tutorial)
	{
		// Ten rounds of 300 ms of looper time plus onUpdate(150) give 3000 ms of clock and 1500 ms
		// of updates.
		for (int i = 0; i < 10; i++)
		{
			idle(300);
			tutorial.onUpdate(150);
		}
	}

	private static void playCard(TutorialGameWindow tutorial, Gallery hand, Button play, byte card)
	{
		settle(tutorial);
		// If the card appears more than once the last copy ends up selected; if it is absent
		// nothing is selected and the assertion on Play fails.
		for (int i = 0; i < hand.getCount(); i++)
			if (((CardElement) hand.getAdapter().getItem(i)).CardID == card)
				select(hand, i);
		tutorial.onUpdate(20);
		assertTrue(play.isEnabled());
		play.performClick();
	}

	@Test
	public void ruleCardsStepThroughTheNineImages()
	{
		MainMenuWindow menu = start(MainMenuWindow.class);
		drain(menu);
		menu.onRuleCardsClick(null);
		TutorialWindow rules = follow(menu, TutorialWindow.class);
		ImageView image = (ImageView) rules.findViewById(R.id.background);

		// Each step waits 3000 ms so the new image has replaced the old one before its resource id
		// is checked.
		for (int i = 0; i <= 8; i++)
		{
			if (i > 0)
				rules.onNext(null);
			idle(3000);
			assertEquals(tutorialId(i), shadowOf(image.getDrawable()).getCreatedFromResId());
		}
		// BACK from image 8 shows image 7; NEXT returns to image 8 and leaves the screen open, and
		// one more NEXT finishes it.
		rules.onBack(null);
		idle(3000);
		assertEquals(R.drawable.tutorial_7, shadowOf(image.getDrawable()).getCreatedFromResId());
		rules.onNext(null);
		idle(3000);
		assertFalse(rules.isFinishing());
		rules.onNext(null);
		assertTrue(rules.isFinishing());
	}

	private static int tutorialId(int i)
	{
		int[] ids = { R.drawable.tutorial_0, R.drawable.tutorial_1, R.drawable.tutorial_2, R.drawable.tutorial_3, R.drawable.tutorial_4,
			R.drawable.tutorial_5, R.drawable.tutorial_6, R.drawable.tutorial_7, R.drawable.tutorial_8 };
		// Index i maps to tutorial_i, for i from 0 to 8.
		return ids[i];
	}

	@Test
	public void optionsArePersistedAcrossAReloadAndClearDataWipesBothSaves()
	{
		ActivityController<SettingsWindow> controller = Robolectric.buildActivity(SettingsWindow.class).setup();
		SettingsWindow settings = controller.get();
		// From the asserts below, speedthree stores Speed 1 and volumetwo stores Volume 1, and the
		// two toggles turn off Music and PopupCards, which reset() had set on.
		settings.findViewById(R.id.speedthree).performClick();
		settings.findViewById(R.id.volumetwo).performClick();
		settings.findViewById(R.id.musicbutton).performClick();
		settings.findViewById(R.id.popupcardsbutton).performClick();
		// The pause writes the options out; reset() then puts the statics back to their defaults,
		// so the values read after it come from storage.
		controller.pause();

		reset();
		// Building a GameSettings reads the stored options back into the static fields.
		new GameSettings(settings);
		assertEquals(1, GameSettings.Speed);
		assertEquals(1, GameSettings.Volume);
		assertFalse(GameSettings.Music);
		assertFalse(GameSettings.PopupCards);
		assertFalse(GameSettings.LowMemoryMode);
		SettingsWindow reopened = start(SettingsWindow.class);
		assertEquals("Music: OFF", ((Button) reopened.findViewById(R.id.musicbutton)).getText().toString());

		// Beginning a stage creates a conquest save for Clear Data to wipe.
		ConquestGame.beginStage(reopened, (byte) 0);
		reopened.onClearDataClick(null);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// idle(0) runs work the dialog's click posted to the main looper without moving the clock.
		idle(0);
		ConquestGame.load(reopened);
		// Stage -1 and an uninitialized battle after the load mean no conquest save was left.
		assertEquals(-1, ConquestGame.Stage);
		assertFalse(ConquestGame.Battle.isInitialized());
	}

	@Test
	public void anUncaughtExceptionOpensTheCrashWindowWithItsMessageAndStack()
	{
		Crashing activity = Robolectric.buildActivity(Crashing.class).setup().get();
		// The default handler is called directly on this thread with a known message.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("pile missing"));
		assertTrue(activity.exited);

		AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		// The handler schedules an alarm whose pending intent holds the crash window's intent; the
		// window is built from that saved intent.
		CrashWindow crash = Robolectric.buildActivity(CrashWindow.class,
			shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent()).setup().get();
		String text = ((TextView) crash.findViewById(R.id.info)).getText().toString();
		assertTrue(text.contains("pile missing"));
		// The shown stack must include this test class, where the exception was created.
		assertTrue(text.contains("ScreensTest"));
	}

	@Test
	public void purchasePromptMarketButtonOpensTheStorePage()
	{
		MainMenuWindow menu = start(MainMenuWindow.class);
		FullVersionWindow prompt = follow(menu, FullVersionWindow.class);
		prompt.findViewById(R.id.marketbutton).performClick();
		Intent view = shadowOf(prompt).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The purchase prompt opens an ACTION_VIEW intent whose data is its store address
		// constant.
		assertEquals(FullVersionWindow.AndroidMarketFull, view.getDataString());
	}

	@Test
	public void creditsAndTheIntroStoryPageForwardAndBack()
	{
		MainMenuWindow menu = start(MainMenuWindow.class);
		drain(menu);
		menu.onCreditsClick(null);
		ConquestStoryWindow credits = follow(menu, ConquestStoryWindow.class);
		assertTrue(((TextView) credits.findViewById(R.id.story)).getText().toString().contains("Programming"));
		// The credits are one page, so BACK keeps the screen open and NEXT finishes it.
		credits.onBack(null);
		assertFalse(credits.isFinishing());
		credits.onNext(null);
		assertTrue(credits.isFinishing());

		// The credits are one page; the conquest intro shows paging.
		menu.onConquestClick(null);
		// The conquest button opens the map, and the map in turn opens the intro story.
		ConquestStoryWindow intro = follow(follow(menu, ConquestMapWindow.class), ConquestStoryWindow.class);
		TextView text = (TextView) intro.findViewById(R.id.story);
		String[] pages = new String[6];
		for (int i = 0; i < 6; i++)
		{
			if (i > 0)
				intro.onNext(null);
			idle(3000);
			pages[i] = text.getText().toString();
		}
		assertTrue(pages[1].startsWith("'Free me") && pages[2].startsWith("More curses"));
		// BACK from the sixth page shows the fifth again, then NEXT returns to the sixth without
		// closing and one more NEXT finishes the screen.
		intro.onBack(null);
		idle(3000);
		assertEquals(pages[4], text.getText().toString());
		intro.onNext(null);
		idle(3000);
		assertFalse(intro.isFinishing());
		intro.onNext(null);
		assertTrue(intro.isFinishing());
	}

	@Test
	public void menuGetsTheAdBannerAndItsButtonsClick()
	{
		MainMenuWindow menu = start(MainMenuWindow.class);
		drain(menu);
		// The menu puts an AdView as the first child of its ad layout.
		assertTrue(((ViewGroup) menu.findViewById(R.id.adlayout)).getChildAt(0) instanceof AdView);

		// The first effect after the music starts loads the effects and leaves the music playing.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		// Releasing first makes the click load the effects pool afresh rather than reuse one from
		// earlier.
		Sound.release();
		Sound.startTitleMusic();
		menu.onOptionsClick(null);
		// The sound pool and music player are private statics, so they are read through
		// ReflectionHelpers.
		SoundPool pool = ReflectionHelpers.getStaticField(Sound.class, "_soundPool");
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.click));
		MediaPlayer music = ReflectionHelpers.getStaticField(Sound.class, "_musicPlayer");
		assertTrue(music.isPlaying());
	}

	/** A screen whose exit ends nothing, so the handler's last step does not stop the test run. */
	public static class Crashing extends CardListWindow
	{
		boolean exited;

		@Override
		public void exit()
		{
			// Records the call instead of ending the process, so the test can assert that the
			// handler reached exit().
			exited = true;
		}
	}
}
