/*
 * Shows a scrollable conquest map with an icon for each visible stage, and a popup for the stage
 * the user taps. The map's position lives in static offsets: touch drags move a target offset,
 * clamped to bounds that onCreate derives from the display size. onDraw eases the drawn offset
 * toward that target on every frame and keeps redrawing. A short tap is hit-tested against the
 * visible stages and opens the popup, and onBeginBattle then either starts the chosen stage or
 * shows the purchase screen.
 */
package valdarel.free;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import valdarel.library.Card;
import valdarel.library.CardInfo;

public class ConquestMapWindow extends CrashableActivity
{
	/** This is included here because it is also used to determine what the scroll bounds are. */
	public static final float MapWidth = 1260;
	
	public static final float MapHeight = 900;
	
	/** Scale applied when drawing the map.
	 * This only applies when drawing the map background and icons, not the foreground UI. */
	public static final float Scaler = 1.8f;
	
	// Offset applied to the icon positions when drawing.
	private static final float _iconOffset = 15;
	
	/**
	 * Divisor for easing: each frame the drawn offset covers one eighth of the remaining distance
	 * to the target.
	 */
	private static final float _scrollSpeed = 8;
	
	// Variables for which area of the map we're displaying.
	private static float _displayWidth = 0;
	/**
	 * These are static, so the offsets carry over to a new instance of this window, while onCreate
	 * recomputes the size and bounds each time.
	 */
	private static float _displayHeight = 0;
	private static float _screenCenterX = 0;
	private static float _screenCenterY = 0;
	private static float _startX = 0;
	private static float _startY = 0;
	private static float _targetOffsetX = 0;
	private static float _targetOffsetY = 0;
	private static float _currentOffsetX = 0;
	private static float _currentOffsetY = 0;
	private static float _xLowerBound = 0;
	private static float _xUpperBound = 0;
	private static float _yLowerBound = 0;
	private static float _yUpperBound = 0;
	
    private MapView _map;
	
	// Shown when the user selects a stage.
	private StagePopup _stagePopup;
	
    @Override public void onCreate(Bundle savedInstanceState)
    {try{
        super.onCreate(savedInstanceState);

        Display d = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();

        // Get the display dimensions and note the difference between the display dimensions and
        // the map dimensions; that is the scrolling range.
        _displayWidth = d.getWidth();
        _displayHeight = d.getHeight();
        
        _screenCenterX = _displayWidth / 2f;
        _screenCenterY = _displayHeight / 2f;
        
        // Upper bounds let the map's top-left corner move to the screen centre. For an 800x480
        // display: yUpper 240, yLower -900+240 = -660, xUpper 400, xLower -1260+800-400 = -860.
        _yUpperBound = _screenCenterY;
        _yLowerBound = -1 * MapHeight + _screenCenterY;
        _xUpperBound = _screenCenterX;
        _xLowerBound = -1 * MapWidth + _displayWidth - _screenCenterX;
        
        // Add the map view and the stage popup to the layout.
        RelativeLayout r = new RelativeLayout(this);
        _map = new MapView(this);
        r.addView(_map);
        
        _stagePopup = new StagePopup();
        // The popup is added after the map, so it sits above the map and fills the whole layout.
        _stagePopup.Layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        r.addView(_stagePopup.Layout);
        
        setContentView(r);

        // Show a story dialog if the first stage hasn't been defeated.
        if (ConquestGame.DefeatedStages[0] == false)
        {
        	// The intro story opens as a separate activity on top of the map until stage 0 is
        	// defeated.
        	startActivity(new Intent(this, ConquestStoryWindow.class).
        		putExtra("Story", ConquestGame.STORY_INTRO));
        	
        	overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        }
	}catch (Exception e) { e.printStackTrace(); } }

    @Override public final void onResume()
    {try{
    	super.onResume();
    	// Called on every return to the foreground, so the map music restarts after the battle or
    	// story windows close.
    	Sound.startMapMusic();
	}catch (Exception e) { e.printStackTrace(); } }

    @Override public void onBackPressed()
    {
    	// Back first closes an open popup and only leaves the window when no popup is shown.
    	if (_stagePopup.isVisible())
    		_stagePopup.hide();
    	else
    		super.onBackPressed();
	}

    /**
     * Only the target is clamped; the drawn offset eases toward it, so it stays in range once it
     * settles.
     */
    private final void clampOffset()
    {
		if (_targetOffsetY > _yUpperBound) _targetOffsetY = _yUpperBound;
		else if (_targetOffsetY < _yLowerBound) _targetOffsetY = _yLowerBound;

		if (_targetOffsetX > _xUpperBound) _targetOffsetX = _xUpperBound;
		else if (_targetOffsetX < _xLowerBound) _targetOffsetX = _xLowerBound;
    }
    
    public final void onBeginBattle(View view)
    {try{
    	Sound.click();
    	// Locked stages go to the purchase screen instead of starting.
    	if (ConquestGame.isFreeStage(_stagePopup.Stage))
    	{
    		ConquestGame.beginStage(this, _stagePopup.Stage);
    		startActivity(new Intent(this, PreGameWindow.class).
    			putExtra("GameType", GameType.CONQUEST));
    		
    		// The stage's starting story opens after the pre-game window, so it appears on top.
    		byte story = ConquestGame.getStartingStory(_stagePopup.Stage);
    		if (story != ConquestGame.STORY_NONE)
    			showStoryActivity(story);
    		
    		// Ends this map window after the pre-game window and any story have been started.
    		finish();
    	}
    	else
    	{
    		showPurchaseFull();
    	}
	}catch (Exception e) { e.printStackTrace(); } }

	class MapView extends View
	{
		// The background image.
        private final Bitmap _map = Media.getBitmap(R.drawable.map, false);

        public MapView(Context context)
        {
        	super(context);
        	// Medium density on both the bitmap and the canvas (see onDraw) keeps density from
        	// rescaling the map, so only Scaler sizes it.
        	_map.setDensity(DisplayMetrics.DENSITY_MEDIUM);
        }
        
        /**
         * Download time and total finger travel together decide on ACTION_UP whether a touch was a
         * tap or a drag.
         */
        private long _downTicks;
        private float _distMoved = 0;
        @Override public boolean onTouchEvent(MotionEvent event)
        {try{
        	// While the popup is open the map ignores touches and stays where it is.
        	if (_stagePopup.isVisible() == false)
        	{
	        	switch (event.getAction())
	        	{
	        	case MotionEvent.ACTION_DOWN:
	        	{
	        		_downTicks = System.currentTimeMillis();
	        		_distMoved = 0;
        			_startX = event.getRawX();
        			_startY = event.getRawY();

        			// Starting the target at the drawn offset stops any easing still in progress,
        			// so the drag begins from what is on screen.
        			_targetOffsetX = _currentOffsetX;
        			_targetOffsetY = _currentOffsetY;
					break;
				}
	
	        	case MotionEvent.ACTION_MOVE:
	        	{
	        		float x = event.getRawX();
	        		float y = event.getRawY();
	        		
	        		float xDif = x - _startX;
	        		float yDif = y - _startY;
	        		// Travel is the sum of absolute x and y steps in raw screen pixels.
	        		_distMoved += Math.abs(xDif) + Math.abs(yDif);
	
	    			// Offsets are drawn at Scaler, so the finger's pixels are divided by it.
	    			_targetOffsetX += xDif / Scaler;
	    			_targetOffsetY += yDif / Scaler;
	
	    			_startX = x;
	    			_startY = y;
	    			break;
	        	}
	        	
	        	case MotionEvent.ACTION_UP:
	        		// Milliseconds and pixels are added together: 200 ms with 100 px moved gives
	        		// 300 and selects, while 300 ms with 60 px gives 360 and does not.
	        		if ((System.currentTimeMillis() - _downTicks + _distMoved) < 350)
	        			doSelect(event.getRawX(), event.getRawY());
	        		break;
	        	}
	        	
	        	clampOffset();
        	}
        }catch (Exception e) { e.printStackTrace(); } 
        	
        	// Returning true consumes the touch, so the later MOVE and UP events keep coming to
        	// this view.
        	return true;
        }
        
        public final void doSelect(float x, float y)
        {try{
        	// Converts the touch to map coordinates at screen scale. With offset -100 and touch x
        	// 300, originX = 300 + 180 = 480, which is compared with stageX × 1.8.
        	float originX = x - _currentOffsetX * Scaler;
			float originY = y - _currentOffsetY * Scaler;
        	
        	for (byte i = 0; i < ConquestGame.TotalStages; i++)
        	{
        		if (ConquestGame.VisibleStages[i])
        		{
		        	float posX = ConquestGame.stageMapX(i) * Scaler;
		        	float posY = ConquestGame.stageMapY(i) * Scaler;
	
		    		// The hit box is a square of ±54 screen pixels (±30 map units) around the
		    		// stage point. The first visible stage in index order that matches wins.
		    		float difX = originX - posX;
		    		float difY = originY - posY;
	
		    		// The square root of a square is the absolute value.
		    		difX = (float)Math.sqrt(difX * difX);
		    		difY = (float)Math.sqrt(difY * difY);
		    		
		    		// The hit area includes a little extra space around the icon.
		    		if (difX <= 54 && difY <= 54)
		    		{
		    			_stagePopup.show(i);
		    			Sound.click();
		    			return;
		    		}
        		}
        	}
        }catch (Exception e) { e.printStackTrace(); } }

        @Override protected final void onDraw(Canvas canvas)
        {try{
        	canvas.setDensity(DisplayMetrics.DENSITY_MEDIUM);
        	// After this scale, positions and offsets are in map units, and each one covers 1.8
        	// screen pixels.
        	canvas.scale(Scaler, Scaler);
        	
            // Requesting another draw from inside onDraw keeps frames coming, and each frame
            // advances updateOffset.
            invalidate();
            updateOffset();

            canvas.drawBitmap(_map, _currentOffsetX, _currentOffsetY, null);

            for (byte i = 0; i < ConquestGame.TotalStages; i++)
            {
            	if (ConquestGame.VisibleStages[i])
            	{
            		// Icons are drawn shifted up and left by _iconOffset map units, while doSelect
            		// tests against the unshifted stage point.
            		float x = ConquestGame.stageMapX(i) + _currentOffsetX - _iconOffset;
            		float y = ConquestGame.stageMapY(i) + _currentOffsetY - _iconOffset;
            		
            		// The icon variant depends on whether the stage has been defeated.
            		Bitmap img = Media.getStageIcon(i, !ConquestGame.DefeatedStages[i]);
            		img.setDensity(DisplayMetrics.DENSITY_MEDIUM);
            		canvas.drawBitmap(img, x, y, null);
            	}
            }
        }catch (Exception e) { e.printStackTrace(); } }

        /**
         * Exponential easing. With target -100 and current 0, current goes to -12.5, then about
         * -23.4, and so on. Each axis snaps to the target once its gap before the step is under
         * 0.25.
         */
        private final void updateOffset()
        {
			if (_targetOffsetX != _currentOffsetX || _targetOffsetY != _currentOffsetY)
			{
				float xDif = _targetOffsetX - _currentOffsetX;
				float yDif = _targetOffsetY - _currentOffsetY;
        	
    			_currentOffsetX += xDif / _scrollSpeed;
    			_currentOffsetY += yDif / _scrollSpeed;

    			if (Math.abs(xDif) < 0.25)
    				_currentOffsetX = _targetOffsetX;
    			if (Math.abs(yDif) < 0.25)
    				_currentOffsetY = _targetOffsetY;
			}
        }
	}
	
	// A popup that's shown when selecting a visible stage.
	class StagePopup
	{
		public final View Layout;
		private final ImageView _icon;
		private final TextView _title;
		private final TextView _info;
		/**
		 * Set by show and read by onBeginBattle to know which stage to start.
		 */
		public byte Stage;
		private final ImageView _rewardImg;
		private final TextView _rewardInfo;
		
		public StagePopup()
	    {
	    	Layout = Inflater.inflate(R.layout.conqueststageselect, null);

	    	_icon = (ImageView)Layout.findViewById(R.id.icon);
	    	_title = (TextView)Layout.findViewById(R.id.title);
	    	_info = (TextView)Layout.findViewById(R.id.info);
	    	_rewardImg = (ImageView)Layout.findViewById(R.id.rewardimage);
	    	_rewardInfo = (TextView)Layout.findViewById(R.id.rewardinfo);
	    	
	    	// The popup starts hidden; the map shows it only on a tap.
	    	hide();
	    }
	    
	    public final boolean isVisible()
	    {try{
	    	return Layout.getVisibility() == View.VISIBLE;
	    }catch (Exception e) { e.printStackTrace(); return false; } }

	    public final void show(byte stage)
	    {try{
	    	Stage = stage;
	    	
    		Layout.setVisibility(View.VISIBLE);
    		_icon.setImageBitmap(Media.getStageIcon(stage, false));
    		_title.setText(ConquestGame.getStageName(stage));
    		_info.setText(ConquestGame.getStageInfo(stage));
    		
    		byte reward = ConquestGame.getRewardCard(stage);
    		// A reward is shown only when the stage has one (non-zero) and it is not yet defeated.
    		// Otherwise card 0's image and "None" are shown.
    		if (reward != 0 && ConquestGame.DefeatedStages[stage] == false)
    		{
    			_rewardImg.setImageBitmap(Media.getCard(reward));
    			
    			// Create the reward information text.
    			StringBuilder b = new StringBuilder(100);
    			b.append(HtmlBuilder.getWhiteBold(Card.getName(reward)));
    			String info1 = CardInfo.getText(reward, 0);
    			String info2 = CardInfo.getText(reward, 1);
    			// Missing info lines are skipped, so the text is the bold name plus up to two
    			// lines.
    			if (info1 != null)
    				b.append("<br/>" + info1);
    			if (info2 != null)
    				b.append("<br/>" + info2);
    			_rewardInfo.setText(Html.fromHtml(b.toString()));
    		}
    		else
    		{
    			_rewardImg.setImageBitmap(Media.getCard((byte)0));
    			_rewardInfo.setText("None");
    		}
	    }catch (Exception e) { e.printStackTrace(); } }
	    
	    public final void hide()
	    {try{
	    	Layout.setVisibility(View.GONE);
	    }catch (Exception e) { e.printStackTrace(); } }
	}
}
