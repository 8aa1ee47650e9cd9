/*
 * Base class for the game screens. It installs a process-wide crash handler, loads game data and
 * the Sound and Media state once per process, saves both games on every pause, shows a banner ad,
 * and offers helpers that open other screens with a fade transition. On an uncaught exception, the
 * handler schedules CrashWindow one second ahead through AlarmManager and then calls exit, which
 * saves state and ends the process, so the crash screen opens after the process is gone.
 */
package valdarel.free;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public abstract class CrashableActivity extends Activity
	{
	/**
	 * Starts true and is false only between onResume and onPause; volatile so other threads see
	 * the latest value.
	 */
	public volatile boolean Paused = true;
	
	public LayoutInflater Inflater;
	
	public final static String AdID = "YOUR_ADMOB_PUBLISHER_ID";
	
	/**
	 * Static, so the one-time load in onCreate runs only for the first activity created in the
	 * process; later activities skip it until exit ends the process.
	 */
	private static volatile boolean _loaded = false;
	/**
	 * Created on the first onResume that finds R.id.adlayout in the layout, then reused for the
	 * life of this activity.
	 */
	private AdView _ad;
	
	/**
	 * One Toast per activity, reused so that a new message replaces the text on screen instead of
	 * queueing another toast.
	 */
	private Toast _lastToast;
	
	// --------------------------------------------------------------------------
	
	protected CrashableActivity ()
		{
		try
			{
			// Each new activity replaces the default handler, so the most recently constructed
			// activity supplies the context and runs exit when a crash happens.
			Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
				{
				public void uncaughtException (Thread t, Throwable ex)
					{
					try
						{
						StringBuilder stack = new StringBuilder();
						StackTraceElement[] list = ex.getStackTrace();
						
						if (list != null)
							{
							// One frame per line; an empty trace gives empty Stack text.
							for (int i=0; i<list.length; i++)
								{
								StackTraceElement e = list[i];
								
								stack.append(e.toString());
								stack.append("\n");
								}
							}
						
						Intent intent = new Intent(CrashableActivity.this, CrashWindow.class);
						intent.putExtra("Message", ex.getMessage());
						intent.putExtra("Stack", stack.toString());
						// The alarm starts this intent from outside any activity, and starting an
						// activity from there needs a new task.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						
				        // FLAG_CANCEL_CURRENT replaces any earlier pending crash intent, so the
				        // extras are always those of this crash.
				        PendingIntent pendingIntent = PendingIntent.getActivity(CrashableActivity.this.getBaseContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
				        
				        // Open the crash window one second after the process exits
				        AlarmManager mgr = (AlarmManager) CrashableActivity.this.getSystemService(Context.ALARM_SERVICE);
				        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pendingIntent);

						ex.printStackTrace();
						}
					catch (Exception e)
						{
						e.printStackTrace();
						}

					// Called after building the report whether or not that succeeded, so the
					// process is ended either way.
					CrashableActivity.this.exit();
					}
				});
			}
		catch (Exception e)
			{
			e.printStackTrace();
			}
		}
	
	// --------------------------------------------------------------------------
	// Lifecycle
	// --------------------------------------------------------------------------
    
	@Override
	public void onCreate(Bundle savedInstanceState)
		{
		try
			{
			super.onCreate(savedInstanceState);
	
			if (!_loaded)
				{
				// Set before the loads, so a failure partway through is not retried by later
				// activities.
				_loaded = true;
				
				QuickGame.load(this);
				ConquestGame.load(this);
				new GameSettings(this);
				new Sound(this);
				new Media(getResources());
				}

			Inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}
		catch (Exception e)
			{
			e.printStackTrace();
			}
		}
	
	@Override
	public void onPause()
		{
		// Not wrapped in a try block, unlike the other lifecycle methods, so an exception thrown
		// while saving reaches the uncaught exception handler.
		super.onPause();
		
		Paused = true;
		Sound.pauseSound();
		
		// Both games are saved on every pause, before the system can kill the paused process.
		QuickGame.save(this);
		ConquestGame.save(this);
		}

	@Override
	public void onResume()
		{
		try
			{
			super.onResume();
			
			Paused = false;

			Sound.unpauseSound();
			
			// Initialize ad view
			if (_ad == null)
				{
				// Screens whose layout lacks this id get no ad.
				LinearLayout layout = (LinearLayout)findViewById(R.id.adlayout);
				
				if (layout != null)
					{
					_ad = new AdView(this, AdSize.BANNER, AdID);
					layout.addView(_ad);
					}
				}
			
			// Load ad if available
			if (_ad != null)
				{
				// A new ad request is sent on every resume, including the first.
				_ad.loadAd(new AdRequest());
				}
			}
		catch (Exception e)
			{
			e.printStackTrace();
			}
		}
	
	@Override
	public void onBackPressed()
		{
		this.finish();
		}
	
	@Override
	public boolean onPrepareOptionsMenu (Menu menu)
		{
		showMenu();
		// The menu key opens the main menu and finishes this screen; returning false keeps the
		// options menu from appearing.
		return false;
		}
	
	protected final void showMenu ()
		{
		startActivity(MainMenuWindow.class, true);
	    }
	
	@Override
	public void finish ()
		{
		try
			{
			super.finish();
		    // Every finish, including those from the helpers below, gets the fade transition.
		    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
			}
		catch (Exception e)
			{
			e.printStackTrace();
			}
		}
	
	public final void showPurchaseFull ()
		{
		startActivity(FullVersionWindow.class, false);
		}
    
	// --------------------------------------------------------------------------
	// Game Activities
	// --------------------------------------------------------------------------
	
    protected final void showStoryActivity (byte story)
    	{
    	try
	    	{
	    	Intent intent = new Intent(this, ConquestStoryWindow.class).putExtra("Story", story);
	    	startActivity(intent);
	    	overridePendingTransition(R.anim.fadein, R.anim.fadeout);
	    	}
    	catch (Exception e)
	    	{
    		e.printStackTrace();
	    	}
    	}
    
    protected final void showGameResultWindow (int gameType, boolean finish)
    	{
    	try
	    	{
	    	Intent intent = new Intent(this, GameResultWindow.class).putExtra("GameType", gameType);
	    	startActivity(intent);
	    	// When finishing, finish() already applies the fade, so the transition is set here
	    	// only in the other branch.
	    	if (finish)
	    		finish();
	        else
	        	overridePendingTransition(R.anim.fadein, R.anim.fadeout);
	    	}
    	catch (Exception e)
	    	{
    		e.printStackTrace();
	    	}
    	}
    
    protected final void showPreGameWindow (int gameType, boolean finish)
    	{
    	try
	    	{
	    	Intent intent = new Intent(this, PreGameWindow.class).putExtra("GameType", gameType);
	    	startActivity(intent);
	    	if (finish)
	    		finish();
	        else
	        	overridePendingTransition(R.anim.fadein, R.anim.fadeout);
	    	}
    	catch (Exception e)
	    	{
    		e.printStackTrace();
	    	}
    	}
    
	protected final void startActivity (Class<?> cls, boolean finish)
	    {
		try
	    	{
	        startActivity(new Intent(this, cls));
	
	        if (finish)
	        	finish();
	        else
	        	overridePendingTransition(R.anim.fadein, R.anim.fadeout);
	    	}
		catch (Exception e)
	    	{
			e.printStackTrace();
	    	}
	    }
	
	protected final void startDelayedActivity (final Class<?> activityClass)
		{
        // The Handler is bound to the calling thread's looper; after 2000 ms it starts the given
        // class and finishes this activity.
        final Handler handler = new Handler();
        
        handler.postDelayed(new Runnable()
        {
            public void run()
            	{
                startActivity(new Intent(CrashableActivity.this, activityClass));
                finish();
            	}
        }, 2000);
		}
	
	// --------------------------------------------------------------------------
		    
    protected final void makeToast (String text, boolean sound)
	    {
	    if (_lastToast != null)
	    	{
	    	_lastToast.setText(text);
	    	}
	    else
	    	{
	    	_lastToast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
	    	}
	    	
	    _lastToast.show();
	    
	    // The pop sound plays with the default overload; pass false to show the toast silently.
	    if (sound)
	    	Sound.pop();
	    }
	    
    protected final void makeToast (String text)
	    {
	    makeToast(text, true);
	    }
	    
	// --------------------------------------------------------------------------
	    
	public void exit ()
		{
		// Releases media and sound, saves the settings and, only if it was loaded, the conquest
		// game; System.exit then ends the process even if one of these steps threw.
		try
			{
			Media.recycle();
		    Sound.release();
		    
		    GameSettings.save(this);
		    
		    if (ConquestGame.Loaded)
		    	ConquestGame.save(this);
			}
		catch (Exception e)
			{
			e.printStackTrace();
			}
		
		System.exit(0);
		}
	}
