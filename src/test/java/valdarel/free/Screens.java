package valdarel.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.AdapterView;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Test helper: fresh game state and following the screens the app opens. */
final class Screens
{
	/**
	 * The process-wide state lives in statics, so each test starts from defaults. Update loops
	 * (AsyncTask) are not started; tests step them themselves.
	 */
	static void reset()
	{
		ShadowPausedAsyncTask.overrideExecutor(r -> { });
		QuickGame.Battle.reset();
		ConquestGame.reset();
		ConquestGame.Loaded = false;
		GameSettings.Speed = 2;
		GameSettings.Volume = 2;
		GameSettings.Music = true;
		GameSettings.PopupCards = true;
		GameSettings.LowMemoryMode = false;
	}

	static <T extends Activity> T start(Class<T> cls)
	{
		return Robolectric.buildActivity(cls).setup().get();
	}

	/** The screen the app opened last (and not yet followed), which must be of class cls. */
	static Intent next(Activity any, Class<?> cls)
	{
		Intent intent = shadowOf(any).getNextStartedActivity();
		assertNotNull("no screen opened, expected " + cls.getSimpleName(), intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	static <T extends Activity> T follow(Activity any, Class<T> cls)
	{
		return Robolectric.buildActivity(cls, next(any, cls)).setup().get();
	}

	static void drain(Activity any)
	{
		while (shadowOf(any).getNextStartedActivity() != null) { }
	}

	static void idle(long millis)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Selects an item the way a tap does, and lets the selection listener run. */
	static void select(AdapterView<?> view, int position)
	{
		view.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
