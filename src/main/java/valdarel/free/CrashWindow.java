/*
 * Shows the crash report, made from the Message and Stack extras that CrashableActivity's uncaught
 * exception handler puts into the intent.
 */
package valdarel.free;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Extends Activity directly rather than CrashableActivity, so opening it neither installs the
 * crash handler nor reloads game state.
 */
public class CrashWindow extends Activity
	{
	public CrashWindow()
		{
		}
	
	@Override
	public final void onCreate(Bundle savedInstanceState)
		{
		try
			{
			super.onCreate(savedInstanceState);
			
			setContentView(R.layout.crashwindow);
			
			TextView info = (TextView)findViewById(R.id.info);
			Bundle extras = this.getIntent().getExtras();
			
			String message = extras.getString("Message");
			String stack = extras.getString("Stack");
			
			// Create output text
			StringBuilder sb = new StringBuilder(1000);
			sb.append("If you report, it will get fixed!\n\n");
			// If the exception had no message, the text "null" is appended here.
			sb.append(message);
			sb.append("\n\n");
			sb.append("Stack Trace:\n");
			sb.append(stack);
			
			info.setText(sb.toString());
			}
		catch (Exception e)
			{
			e.printStackTrace();
			}
		}	
	}
