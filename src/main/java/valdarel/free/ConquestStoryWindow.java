/*
 * Plays a paged, illustrated story chosen by a byte id from the launching intent, with one
 * background image and one block of HTML text per step. Every page change goes through setView. It
 * sets the text, slides it in and starts fading the background out. When the fade-out ends, its
 * listener loads the image for the current step and fades it back in, and the end of the text
 * slide starts the forward button pulsing. onNext and onBack move the shared _step and are ignored
 * while the fade-out runs. The first step that has no image stops the music and closes the window.
 */
package valdarel.free;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

public class ConquestStoryWindow extends CrashableActivity
	{
	/**
	 * Empty, but the implicit super call still runs CrashableActivity's constructor, which
	 * installs the process-wide uncaught exception handler.
	 */
	public ConquestStoryWindow()
		{
		}
	
	/**
	 * Story id compared against the ConquestGame story constants; it is read once in onCreate and
	 * never changes afterwards.
	 */
	private byte _story;
	
	/**
	 * Loaded once in onCreate and restarted for every page rather than reloaded.
	 */
	private Animation _textSlide, _pulse, _imageFadeIn, _imageFadeOut;
	
	private ImageView _backgroundImage;
	private ImageView _backButton;
	private ImageView _forwardButton;
	private TextView _storyText;

	/**
	 * True only while _imageFadeOut is running; onNext and onBack return early while it is set, so
	 * the step cannot move before the image for the current step has been loaded.
	 */
	private boolean _block = false;
	/**
	 * Zero-based page within the story; onBack never lets it go below 0, and onNext may push it
	 * one past the last page just before the window closes.
	 */
	private int _step = 0;
	
	// --------------------------------------------------------------------------
	// Lifecycle
	// --------------------------------------------------------------------------
	
	@Override
	public final void onCreate(Bundle savedInstanceState)
		{
		try
			{
			super.onCreate(savedInstanceState);
			
			setContentView(R.layout.conqueststory);
			
			_backgroundImage = (ImageView)findViewById(R.id.background);
			_backButton = (ImageView)findViewById(R.id.backbutton);
			_forwardButton = (ImageView)findViewById(R.id.forwardbutton);
			_storyText = (TextView)findViewById(R.id.story);
			
			// The key and the byte type must match what showStoryActivity puts in the intent; if
			// there are no extras, the exception skips the rest of this setup, so nothing is shown
			// and no music starts.
			_story = this.getIntent().getExtras().getByte("Story");
			
			_textSlide = AnimationUtils.loadAnimation(this, R.anim.slideup);
			_pulse = AnimationUtils.loadAnimation(this, R.anim.pulse);
			_imageFadeIn = AnimationUtils.loadAnimation(this, R.anim.fadein);
			_imageFadeOut = AnimationUtils.loadAnimation(this, R.anim.fadeout);
			
			// After each page's text finishes sliding in, the forward button starts pulsing.
			_textSlide.setAnimationListener(new Animation.AnimationListener()
				{
				public void onAnimationStart (Animation animation) { }
	
	            public void onAnimationRepeat (Animation animation) { }
	
	            public void onAnimationEnd (Animation animation)
	            	{
	            	try
	            		{
	            		_forwardButton.startAnimation(_pulse);
	            		}
	            	catch (Exception e)
	            		{
	            		e.printStackTrace();
	            		}
	                }
				});
			
			// This listener does the actual image change: setView only starts the fade-out, and
			// the new picture is set when the fade-out ends.
			_imageFadeOut.setAnimationListener(new Animation.AnimationListener()
				{
	            public void onAnimationEnd (Animation animation)
	            	{
	            	try
	            		{
	            		// Cleared before the fade-in starts, so taps made during the fade-in are
	            		// accepted.
	            		_block = false;
	                	
	                	// Reads _step when the fade ends, so the picture matches whatever step is
	                	// current at that moment.
	                	_backgroundImage.setImageResource(getStoryImageResId(_story, _step));
                		_backgroundImage.startAnimation(_imageFadeIn);
	            		}
	            	catch (Exception e)
	            		{
	            		e.printStackTrace();
	            		}
	                }

	            public void onAnimationRepeat (Animation animation) { }

	            public void onAnimationStart (Animation animation)
	            	{
	            	_block = true;
	                }
				});
			
			// Shows step 0; for a story id that has no pages, nothing is shown and the first call
			// to onNext closes the window.
			setView();
			
			// Each story listed below gets scene or boss music. Any other id starts no music.
			switch (_story)
				{
				// STORY_NONE has no pages in getStoryImageResId, so its music plays behind an
				// empty screen until the first tap.
				case ConquestGame.STORY_NONE:
				case ConquestGame.STORY_INTRO:
				case ConquestGame.STORY_BEACHHEAD_END:
				case ConquestGame.STORY_CAVE_START:
					Sound.startSceneMusic();
					break;
				
				case ConquestGame.STORY_CREDITS:
				case ConquestGame.STORY_ELF_START:
				case ConquestGame.STORY_ORC_START:
				case ConquestGame.STORY_HUMAN_START:
				case ConquestGame.STORY_CAVE_END:
					Sound.startBossMusic();
					break;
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
		// Back moves forward through the story like the forward button instead of using
		// CrashableActivity's finish; on the last page this closes the window.
		onNext(null);
		}
			
	// --------------------------------------------------------------------------
	
	public final void onNext(View v)
		{
		try
			{
			if (_block) return;
			
			Sound.click();
			
			// Example: STORY_INTRO has pages 0 to 5; from step 5 this makes 6, getStoryImageResId
			// returns Integer.MIN_VALUE, and the music is stopped and the window finishes.
			_step++;
			if (getStoryImageResId(_story, _step) != Integer.MIN_VALUE)
				{
				setView();
				}
			else
				{
				Sound.stopMusic();
				finish();
				}
			}
		catch (Exception e)
			{
			e.printStackTrace();
			}
		}
	
	public final void onBack(View v)
		{
		try
			{
			if (_block) return;
			// There is no page before 0; setView also hides the back button there.
			if (_step == 0) return;

			Sound.click();
			
			_step--;
			
			setView();
			}
		catch (Exception e)
			{
			e.printStackTrace();
			}
		}
	
	// --------------------------------------------------------------------------
	
	private final void setView ()
		{
		try
			{
			_backButton.setVisibility(_step == 0 ? View.INVISIBLE : View.VISIBLE);

			// Skips a step that has no page, such as the first view of a story id not listed in
			// getStoryImageResId.
			if (getStoryImageResId(_story, _step) != Integer.MIN_VALUE)
				{
				// The text changes at once while the old image is still fading out, and setView
				// calls this only for steps that have an image, so every story and step given an
				// image below also needs an entry in getStoryText.
				_storyText.setText(Html.fromHtml(getStoryText(_story, _step)));
				_storyText.startAnimation(_textSlide);
				_backgroundImage.startAnimation(_imageFadeOut);
				}
			}
		catch (Exception e)
			{
			e.printStackTrace();
			}
		}
		
	// Returns Integer.MIN_VALUE when the story has no page for this step
	private static final int getStoryImageResId (byte story, int step)
		{
		// These cases set each story's page count: one page for most stories, six (steps 0 to 5)
		// for STORY_INTRO and seven (steps 0 to 6) for STORY_CAVE_END.
		switch (story)
			{
			case ConquestGame.STORY_ELF_START:
				if (step == 0) return R.drawable.story_elf_start_0;
				break;
				
			case ConquestGame.STORY_ORC_START:
				if (step == 0) return R.drawable.story_orc_start_0;
				break;
				
			case ConquestGame.STORY_HUMAN_START:
				if (step == 0) return R.drawable.story_human_start_0;
				break;
				
			case ConquestGame.STORY_CAVE_START:
				if (step == 0) return R.drawable.story_cave_start_0;
				break;
				
			case ConquestGame.STORY_INTRO:
				switch (step)
					{
					case 0:
						return R.drawable.title;
						
					case 1:
						return R.drawable.story_intro_1;
						
					case 2:
						return R.drawable.story_intro_2;
						
					case 3:
						return R.drawable.story_intro_3;
						
					case 4:
						return R.drawable.story_intro_4;
						
					case 5:
						return R.drawable.story_intro_5;
					}
				break;
				
			case ConquestGame.STORY_BEACHHEAD_END:
				// Reuses the image from page 4 of the intro.
				if (step == 0) return R.drawable.story_intro_4;
				break;
				
			case ConquestGame.STORY_CREDITS:
				// The single credits page reuses an image from the cave ending.
				if (step == 0) return R.drawable.story_cave_end_4;
				break;
				
			case ConquestGame.STORY_CAVE_END:
				switch (step)
					{
					case 0:
						return R.drawable.story_cave_end_1;
						
					case 1:
						return R.drawable.story_cave_end_2;
						
					case 2:
						return R.drawable.story_cave_end_3;
						
					case 3:
						return R.drawable.story_cave_end_4;
						
					case 4:
						return R.drawable.story_cave_end_5;
						
					case 5:
						// Step 5 repeats the title image with empty text, and step 6 shows the
						// getCredits text over story_cave_end_4.
						return R.drawable.title;
						
					case 6:
						return R.drawable.story_cave_end_4;
					}
				break;
			}
		
		return Integer.MIN_VALUE;
		}
	
	private static final String getStoryText (byte story, int step)
		{
		// Returns null for any story and step without text; setView avoids this by asking only for
		// steps that have an image.
		switch (story)
			{
			case ConquestGame.STORY_ELF_START:
				if (step == 0) return getElfStart();
				break;
				
			case ConquestGame.STORY_ORC_START:
				if (step == 0) return getOrcStart();
				break;
				
			case ConquestGame.STORY_HUMAN_START:
				if (step == 0) return getHumanStart();
				break;
				
			case ConquestGame.STORY_CAVE_START:
				// Returned for any step, but STORY_CAVE_START has an image only for step 0.
				return getCaveStart();
				
			case ConquestGame.STORY_INTRO:
				// getIntro checks the step itself and returns null past 5.
				return getIntro(step);
				
			case ConquestGame.STORY_BEACHHEAD_END:
				if (step == 0) return getBeachheadEnd();
				break;
				
			case ConquestGame.STORY_CREDITS:
				if (step == 0) return getCredits();
				break;
				
			case ConquestGame.STORY_CAVE_END:
				// getCaveEnd checks the step itself and returns null past 6.
				return getCaveEnd(step);
			}
		
		return null;
		}

	// --------------------------------------------------------------------------
	// Story Text
	// --------------------------------------------------------------------------
	
	private final static String getIntro (int step)
		{
		// 500 is only the starting capacity; longer pages make the builder grow.
		StringBuilder sb = new StringBuilder(500);
		
		switch (step)
			{
			case 0:
				// Step 0 shows the title image alone, so its text is empty.
				return "";
				
			case 1:
				sb.append(HtmlBuilder.getWhiteBold("'Free me, you son of a whore!'"));
				// The result is HTML parsed by Html.fromHtml in setView; each pair of <br/> tags
				// leaves a blank line between paragraphs.
				sb.append("<br/>");
				sb.append("<br/>");
				sb.append("The conviction in the imprisoned prophet\u2019s voice belies the frailness of his body.");
				sb.append("<br/>");
				sb.append("<br/>");
				sb.append(HtmlBuilder.getWhiteBold("'Release me... or the Gods will strike you dead!'"));
				return sb.toString();
				
			case 2:
				sb.append("More curses echo about as you stand patiently before the familiar cell.");
				sb.append("<br/>");
				sb.append("<br/>");
				sb.append(HtmlBuilder.getWhiteBold("'Come now, Hagar. This will be my final conquest. I swear it,' "));
				sb.append(" you say, the old lie coming easily, ");
				sb.append(HtmlBuilder.getWhiteBold("'Just aid in this little task and I shall see you back to your home!'"));
				return sb.toString();
				
			case 3:
				sb.append("Hagar sinks to the floor with a hopeless sigh of resignation, this battle long ago lost. He produces a tattered deck of Tarot cards from his rags.");
				sb.append("<br/>");
				sb.append("<br/>");
				sb.append("Naked ambition fills your heart as Hagar diligently flips the cards over -- each a facet of wisdom about battles to come!");
				return sb.toString();
				
			case 4:
				sb.append(HtmlBuilder.getWhiteBold("'First capture The Beachhead,'"));
				sb.append(" Hagar says, pointing a skeletal finger at the cards with conviction.");
				sb.append("<br/>");
				sb.append("<br/>");
				sb.append(HtmlBuilder.getWhiteBold("'Ready the fleet!'"));
				sb.append(" you shout to your generals, ");
				sb.append(HtmlBuilder.getWhiteBold("'We set sail at dawn!'"));
				return sb.toString();
				
			case 5:
				sb.append("Grinning with satisfaction, you take your leave of the prophet.");
				sb.append("<br/>");
				sb.append("<br/>");
				sb.append("Hagar fades back into the shadows of his cell, ");
				sb.append(HtmlBuilder.getWhiteBold("'May the Gods forgive me...'"));
				return sb.toString();
			}
		
		return null;
		}
	
	/**
	 * Only page of STORY_BEACHHEAD_END.
	 */
	private final static String getBeachheadEnd ()
		{
		StringBuilder sb = new StringBuilder(500);
				
		sb.append("The old prophet ");
		sb.append(HtmlBuilder.getWhiteBold("Hagar"));
		// Segments are joined with no separator, so each appended piece must carry its own leading
		// or trailing space.
		sb.append(" was right about the beachhead, as always. The continent is now laid bare before us!");
		sb.append("<br/>");
		sb.append("<br/>");
		sb.append("To the ");
		sb.append(HtmlBuilder.getWhiteBold("north"));
		sb.append(" is the ");
		sb.append(HtmlBuilder.getBlueBold("Human Kingdom"));
		sb.append(".");
		sb.append("<br/>");
		sb.append("To the ");
		sb.append(HtmlBuilder.getWhiteBold("east"));
		sb.append(" is the ");
		sb.append(HtmlBuilder.getGreenBold("Elven Nation"));
		sb.append(".");
		sb.append("<br/>");
		sb.append("To the ");
		sb.append(HtmlBuilder.getWhiteBold("west"));
		sb.append(" is the ");
		sb.append(HtmlBuilder.getRedBold("Orc Empire"));
		sb.append(".");
		sb.append("<br/>");
		sb.append("<br/>");
		sb.append("The prophecy speaks of the might of the Orcs. We should advance on the Elves or Humans first.");
		
		return sb.toString();
		}
	
	private final static String getElfStart ()
		{
		StringBuilder sb = new StringBuilder(500);
		
		sb.append(HtmlBuilder.getWhiteBold("'Your murderous conquest ends here!'"));
		sb.append(" Queen S'ylph shrieks at you over the tumultuous clash of opposing swords.");
		sb.append("<br/>");
		sb.append("<br/>");
		sb.append("Surely she has seen her downfall in the cards, just as you have? Still, the future must first be made by actions in the now.");
		sb.append("<br/>");
		sb.append("<br/>");
		sb.append(HtmlBuilder.getWhiteBold("'To battle!'"));
		
		return sb.toString();
		}
	
	private final static String getOrcStart ()
		{
		StringBuilder sb = new StringBuilder(500);
		
		sb.append(HtmlBuilder.getWhiteBold("'Finally we get real fight! I tired of smashing elf and human cowards!'"));
		sb.append(" King Kar-Ra bellows from atop his throne.");
		sb.append("<br/>");
		sb.append("<br/>");
		sb.append("Bolts of fire lash out at you from his sorcerers hidden in the shadows! The battle begins!");
		
		return sb.toString();
		}
	
	private final static String getHumanStart ()
		{
		StringBuilder sb = new StringBuilder(500);
		
		sb.append(HtmlBuilder.getWhiteBold("'You will never take this city, fool!'"));
		sb.append(" Lord Darius laughs, his voice booming from a window high above the blood-stained courtyards.");
		sb.append("<br/>");
		sb.append("<br/>");
		sb.append("As if in response to his taunts, your sappers obliterate the heavy iron gates blocking your way into his throne room.");
		
		return sb.toString();
		}
	
	/**
	 * getStoryText returns this for every step of STORY_CAVE_START, although only step 0 has an
	 * image.
	 */
	private final static String getCaveStart ()
		{
		StringBuilder sb = new StringBuilder(500);
		
		sb.append(HtmlBuilder.getWhiteBold("'Prophecy cannot be averted. Death is imminent,'"));
		sb.append(" you taunt your opponents, the truth of your words causing ripples of fear about the cavern stronghold.");
		sb.append("<br/>");
		sb.append("<br/>");
		sb.append(HtmlBuilder.getWhiteBold("'Nothing is assured, Conqueror, except for your downfall. I have foreseen it.'"));
		sb.append(" says Queen S'ylph, defiant to the end.");
		sb.append("<br/>");
		sb.append("<br/>");
		sb.append(HtmlBuilder.getWhiteBold("'Enough of this useless talk!'"));
		sb.append(" you shout, ");
		sb.append(HtmlBuilder.getWhiteBold("'It ends now.'"));
		
		return sb.toString();
		}
	
	/**
	 * Text for the seven STORY_CAVE_END pages; steps 2 and 5 are image-only and step 6 reuses
	 * getCredits.
	 */
	private final static String getCaveEnd (int step)
		{
		StringBuilder sb = new StringBuilder(500);
		
		switch (step)
			{
			case 0:
				sb.append("Blood pools around your feet as you gaze upon the lifeless bodies of your foes. More victims at the end of yet another conquest, their faces twisted in pain and anger.");
				sb.append("<br/>");
				sb.append("<br/>");
				sb.append(HtmlBuilder.getWhiteBold("'How many does this make? I can't even remember,'"));
				sb.append(" you ask a nearby corpse.");
				return sb.toString();
				
			case 1:
				sb.append(HtmlBuilder.getWhiteBold("'Sire! A ship has just arrived with news! Our homeland is besieged!'"));
				sb.append("<br/>");
				sb.append("<br/>");
				sb.append("The news takes you completely by surprise -- a feeling you are not at all accustomed to. You will see Hagar suffer the torturer for hiding this twist of fate!");
				sb.append("<br/>");
				sb.append("<br/>");
				sb.append(HtmlBuilder.getWhiteBold("'Take anything of value,'"));
				sb.append(" you tell the soldiers, ");
				sb.append(HtmlBuilder.getWhiteBold("'Then burn the rest. We sail for home immediately.'"));
				return sb.toString();
				
			case 2:
				// Image-only page.
				return "";
				
			case 3:
				sb.append("A toothless grin covers Hagar's face as the sounds of battle rage throughout the Conqueror's castle. On bony hands and knees, he crawls through the rubble of his cell wall, tasting freedom and the cool night air for the first time in years.");
				sb.append("<br/>");
				sb.append("<br/>");
				sb.append("Warily, he walks into the dark, pausing once to look over his shoulder at the smoldering fortress.");
				return sb.toString();
				
			case 4:
				sb.append(HtmlBuilder.getWhiteBold("'Death comes for us all, Conqueror. When shall I come for you?'"));
				sb.append("<br/>");
				sb.append("<br/>");
				sb.append("Hagar smiles to himself as he turns back and disappears into the night.");
				return sb.toString();
				
			case 5:
				return "";
				
			case 6:
				// The same text as the single page of STORY_CREDITS.
				return getCredits();
			}
		
		return null;
		}
	
	/**
	 * Used both as step 0 of STORY_CREDITS and as the last page of STORY_CAVE_END.
	 */
	private final static String getCredits ()
		{
		StringBuilder sb = new StringBuilder(500);
		
		sb.append(HtmlBuilder.getWhiteBold("Game Design & Testing"));
		sb.append("<br/>Alex Carter<br/>Sam Rivers<br/>Lee Morgan");
		sb.append("<br/><br/>");
		sb.append(HtmlBuilder.getWhiteBold("Story"));
		sb.append("<br/>Alex Carter<br/>Sam Rivers<br/>Chris Doyle");
		sb.append("<br/><br/>");
		sb.append(HtmlBuilder.getWhiteBold("Artwork"));
		sb.append("<br/>Alex Carter");
		sb.append("<br/><br/>");
		sb.append(HtmlBuilder.getWhiteBold("Programming"));
		sb.append("<br/>Sam Rivers");
		sb.append("<br/><br/>");
		sb.append(HtmlBuilder.getWhiteBold("Music"));
		sb.append("<br/>www.music.example");
		sb.append("<br/><br/>");
		
		sb.append(HtmlBuilder.getWhiteBold("www.studio.example"));
		sb.append("<br/>");
		sb.append(HtmlBuilder.getWhiteBold("contact@studio.example"));
		sb.append("<br/>");
		sb.append(HtmlBuilder.getWhiteBold("Facebook: ExampleStudio"));
		
		return sb.toString();
		}
	}
