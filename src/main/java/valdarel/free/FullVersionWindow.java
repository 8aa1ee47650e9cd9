/*
 * Screen that promotes the full edition. onCreate fills the market button and an HTML info text,
 * choosing the store name from a boolean constant. The click handlers either return to the main
 * menu or open the store page through an ACTION_VIEW intent.
 */
package valdarel.free;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class FullVersionWindow extends CrashableActivity
{	
	/**
	 * Compile-time switch for which store name the button and info text show; false selects the
	 * Android Market label.
	 */
	public static final boolean AmazonMarket = false;
	public static final String AmazonMarketFull = "http://www.amazon.com/gp/product/B004XCG6AE";
	public static final String AndroidMarketFull = "http://market.android.com/details?id=valdarel.full";
	
	
	// -- methods --
	
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.fullversionwindow);
			Button button = (Button)findViewById(R.id.marketbutton);
			TextView info = (TextView)findViewById(R.id.info);
			button.setText(FullVersionWindow.AmazonMarket?"Amazon Market":"Android Market");
			// Html.fromHtml is needed because the text mixes HtmlBuilder's styled pieces with br
			// tags for line breaks.
			info.setText(Html.fromHtml("You are currently playing the "+HtmlBuilder.getGreenBold("FREE")+
				" version of<br/>"+HtmlBuilder.getWhiteBold("Fortunes of War")+
				"!<br/><br/>The full version is now on the<br/>"+HtmlBuilder.getWhiteBold(FullVersionWindow.AmazonMarket?"Amazon Market":"Android Market")+
				"!<br/><br/>- No Advertisements -<br/>- All Conquest Stages -<br/>- Full Multiplayer Features -<br/>- Free Support and Updates -"));
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Plays the click sound, then returns to MainMenuWindow through the base class's startActivity
	 * overload.
	 */
	public final void onCloseClick(View v)
	{
		try
		{
			Sound.click();
			startActivity(MainMenuWindow.class, true);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public final void onAndroidMarketClick(View v)
	{
		try
		{
			Sound.click();
			// Opens the store listing in whatever app handles ACTION_VIEW; if none does, the
			// exception lands in the catch below. The fade animation replaces the default
			// transition.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AndroidMarketFull)));
			overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
