package valdarel.free;

import android.os.Bundle;
import android.widget.ImageView;

/**
 * The splash after the license screen: shows the title image with the whale song, then hands on
 * to the main menu after 2 s.
 */
public class WhalesongSplashScreen extends CrashableActivity {
	@Override public final void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			
			final ImageView title = new ImageView(this);
			title.setImageResource(R.drawable.title);
			setContentView(title);
			
			Sound.whalesong();
			startDelayedActivity(MainMenuWindow.class);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
