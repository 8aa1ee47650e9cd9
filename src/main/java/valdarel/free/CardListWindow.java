/*
 * Shows a gallery of card IDs 0 through 45. Selecting an item shows that card's name and two text
 * lines from CardInfo, sets its large image and plays a tick sound. Both callbacks print and
 * swallow exceptions, and resuming the screen starts the title music.
 */
package valdarel.free;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import valdarel.library.Card;
import valdarel.library.CardInfo;

import java.util.ArrayList;

public class CardListWindow extends CrashableActivity
{
	@Override
	public final void onCreate(Bundle bundle) 
    {
		try
		{
    		super.onCreate(bundle);
     
    		setContentView(R.layout.cardlist);
    		
    		final Gallery gallery = (Gallery) findViewById(R.id.card_gallery);
    		final ImageView cardImg = (ImageView) findViewById(R.id.card);
    		final TextView labelA = (TextView) findViewById(R.id.labela);
    		final TextView labelB = (TextView) findViewById(R.id.labelb);
    		final TextView labelC = (TextView) findViewById(R.id.labelc);

    		final ArrayList<Byte> cards = new ArrayList<Byte>();
    		// The condition c <= 45 is inclusive, so the list holds 46 cards, 0 through 45, and
    		// the byte counter never nears its limit.
    		for (byte c = 0; c <= 45; ++c)
    			cards.add(c);
    		// The adapter and the selection listener both read this same array, so a gallery
    		// position maps straight to its card ID.
    		final byte[] pool = new byte[cards.size()];
    		for (byte c = 0; c < pool.length; ++c)
    			pool[c] = cards.get(c);
    		
    		gallery.setAdapter (new PoolAdapter (Inflater, pool));
    	    gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
    			@Override public void onItemSelected (AdapterView<?> parent, View view, int position, long id)
    			{
    				// The inner try keeps a failure on one selection from reaching the gallery;
    				// the trace is printed and the labels keep their previous content.
    				try
    				{
            			final byte card = pool[position];
            			labelA.setText (Card.getName(card));
            			labelB.setText (CardInfo.getText(card, 0));
            			labelC.setText (CardInfo.getText(card, 1));
    				    cardImg.setImageBitmap (Media.getCard(card));
    					Sound.tic();
    				}
    				catch (Exception exc)
    				{
    					exc.printStackTrace();
    				}
    			}
    			public void onNothingSelected(AdapterView<?> parent) {}
    	    });
    	    // Starts the gallery on the first card, ID 0.
    	    gallery.setSelection(0);			
		}
		catch (Exception exc)
		{
			exc.printStackTrace();
		}
    }
	
	@Override
	public void onResume ()
	{
		try
		{
	        super.onResume();
	        // Music starts in onResume rather than onCreate, so it restarts each time the screen
	        // returns to the foreground.
	        Sound.startTitleMusic();
		}
		catch (Exception exc)
		{
			exc.printStackTrace();
		}
	}
}
