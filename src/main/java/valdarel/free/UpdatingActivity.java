package valdarel.free;

import android.os.AsyncTask;
import android.util.Log;

public abstract class UpdatingActivity extends CrashableActivity {

	private class UpdateTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Written on the UI thread and read by the background loop, hence volatile. It starts true
		 * so the first update is requested at once.
		 */
		private volatile boolean _didUpdate = true;
		private long _lastMili = System.currentTimeMillis();

		@Override
		protected void onProgressUpdate(Void... params) {

			try {
				// The game clock is based on Unix time (milliseconds since Jan. 1, 1970)
				long time = System.currentTimeMillis();

				// Time elapsed since the previous update, narrowed to an int
				int millisecondsElapsed = (int) (time - _lastMili);
				// The int narrowing above holds while gaps stay below 2^31 ms, about 24.8 days.
				_lastMili = time;
				onUpdate( millisecondsElapsed );

				_didUpdate = true;
			} catch (Exception ex) {
				ex.printStackTrace();
				makeToast("ERROR: " + ex.getMessage());
			}
		}

		@Override
		protected Void doInBackground(Void... params) {

			Log.i ( "UpdatingActivity", "Update Task Started" );
			
			// Only requests a new update once the previous one has finished on the UI thread
			while (!Paused) {
				
				try {
					// publishProgress runs onProgressUpdate on the UI thread. Until that sets
					// _didUpdate again, each pass sleeps 1 ms.
					if (_didUpdate) {
						_didUpdate = false;
						publishProgress(params);
					} else {
						Thread.sleep(1);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			Log.i ( "UpdatingActivity", "Update Task Stopped" );
			return null;
		}
	}

	// onUpdate will be called once per main loop. It is passed the number of elapsed milliseconds.
	protected abstract void onUpdate(int millisecondsElapsed);

	private UpdateTask _update;

	@Override
	public void onPause() {
		super.onPause();
		_update = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Updates the game on a separate thread
		_update = new UpdateTask();
		// A new task is created on each resume, so _lastMili restarts and the first elapsed time
		// does not include the paused period.
		_update.execute((Void[]) null);
	}	
}
