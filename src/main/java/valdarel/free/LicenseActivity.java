/*
 * Shows the license layout, schedules WhalesongSplashScreen through startDelayedActivity and stops
 * music; any setup exception is only printed.
 */
package valdarel.free;

import android.os.Bundle;

public class LicenseActivity extends CrashableActivity {
	@Override public final void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.license);
			
			startDelayedActivity(WhalesongSplashScreen.class);
			Sound.stopMusic();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
