/*
 * Shows a fixed sequence of nine tutorial images, moving one step forward or back on each button
 * press and cross-fading between pictures. setView maps the step to a drawable and starts the
 * fade-out; the fade-out listener swaps in that drawable when the fade ends and then fades in.
 * _block is set while the fade-out runs, so presses during it are ignored. Stepping below 0 or
 * past 8 stops the music and leaves the activity.
 */
package valdarel.free;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

/*
 * Steps through the tutorial images, fading between them
 */
public class TutorialWindow extends CrashableActivity {
	
	private ImageView _backgroundImage;
	private Animation _imageFadeIn;
	private Animation _imageFadeOut;
	
	/**
	 * Drawable to show once the current fade-out ends, or Integer.MIN_VALUE when the step has no
	 * image.
	 */
	private int _nextTutorialResId = Integer.MIN_VALUE;
	/**
	 * True only from the start to the end of the fade-out; the fade-in that follows does not block
	 * presses.
	 */
	private boolean _block = false;
	
	private int _step = 0;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		
		try {
				
			// Basic Activity Housekeeping
			super.onCreate(savedInstanceState);
			setContentView(R.layout.tutorialwindow);
			
			_backgroundImage = (ImageView) findViewById(R.id.background);
			_imageFadeIn = AnimationUtils.loadAnimation(this, R.anim.fadein);
			_imageFadeOut = AnimationUtils.loadAnimation(this, R.anim.fadeout);
			
			_imageFadeOut.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationEnd(Animation animation) {
					
					try {
						_block = false;
						// The image is swapped here rather than in setView, so the change happens
						// while the old picture is fully faded.
						_backgroundImage.setImageResource(_nextTutorialResId);
						_backgroundImage.startAnimation(_imageFadeIn);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
					_block = true;					
				}
			});
			
			// Sets the basic view
			setView();
			
			// Tutorials are set to a looping scene soundtrack
			Sound.startSceneMusic();
		}
		catch ( Exception ex ){
			ex.printStackTrace();
		}
	}
	
	public final void onNext(View v) {
		
		try {
			// Ignoring the press mid-fade keeps _step and the pending drawable from changing
			// before the listener applies it.
			if ( !_block ) {
				Sound.click();
				_step++;
				setView();
			}
		}
		catch ( Exception ex ){
			ex.printStackTrace();
		}
	}
	
	public final void onBack(View v){
		
		try {
			if ( !_block ) {
				Sound.click();
				// Back from step 0 gives -1, which setView treats as leaving the tutorial, just as
				// Next from step 8 gives 9.
				_step--;
				setView();
			}
		}
		catch ( Exception ex ){
			ex.printStackTrace();
		}
	}
	
	private final void setView(){
		
		// Sets up a flow through of the tutorial steps
		try {
			switch ( _step ) {
				case 0:
					_nextTutorialResId = R.drawable.tutorial_0;
					break;
					
				case 1:
					_nextTutorialResId = R.drawable.tutorial_1;
					break;
					
				case 2:
					_nextTutorialResId = R.drawable.tutorial_2;
					break;
					
				case 3:
					_nextTutorialResId = R.drawable.tutorial_3;
					break;
					
				case 4:
					_nextTutorialResId = R.drawable.tutorial_4;
					break;
					
				case 5:
					_nextTutorialResId = R.drawable.tutorial_5;
					break;
					
				case 6:
					_nextTutorialResId = R.drawable.tutorial_6;
					break;
					
				case 7:
					_nextTutorialResId = R.drawable.tutorial_7;
					break;
					
				case 8:
					_nextTutorialResId = R.drawable.tutorial_8;
					break;
					
				default:
					_nextTutorialResId = Integer.MIN_VALUE;
					break;					
			}
	
			// Leave the tutorial once we step outside of its images
			if ( _nextTutorialResId == Integer.MIN_VALUE ){
				Sound.stopMusic();
				onBackPressed();
			}
			else {
				_backgroundImage.startAnimation(_imageFadeOut);
			}
		}
		catch ( Exception ex ){
			ex.printStackTrace();
		}
	}
}
