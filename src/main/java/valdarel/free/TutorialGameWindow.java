/*
 * Runs a scripted demonstration turn of the card game on the regular game layout, with every move
 * fixed in advance rather than computed. An integer step counter walks through fourteen stages.
 * showStep redraws the captions, log, stat counters and player panels for the current stage. BACK
 * or the Play, Buy and End Turn handlers move the counter forward. The hand and market contents
 * are set in reset and edited in place by showStep, while the onUpdate override feeds them to the
 * gallery adapters and recomputes which buttons are enabled; a group of cached setters skips any
 * view update whose value has not changed.
 */
package valdarel.free;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import valdarel.library.DisplayEvent;

import java.util.ArrayList;

/**
 * Every card is handled as a byte id; the activity never draws, shuffles or scores, it only
 * displays the outcome the script assigns to each step.
 */
public class TutorialGameWindow extends UpdatingActivity
{
	// TUTORIAL STEPS
	
	private static final int STEP_Intro_1 = 1;
	/**
	 * Step values run 1 to 14 without gaps, in tutorial order. onBackPressed advances with _step++
	 * and refreshPool tests _step <= STEP_Request_Buy, so inserting a step means renumbering the
	 * ones after it and adding a case to showStep.
	 */
	private static final int STEP_Intro_2 = 2;
	private static final int STEP_UI_Turns = 3;
	private static final int STEP_UI_Log = 4;
	private static final int STEP_UI_Hand = 5;
	private static final int STEP_Request_Play_Stallion = 6;
	private static final int STEP_Explain_Stallion = 7;
	private static final int STEP_Request_Play_Orc = 8;
	private static final int STEP_Explain_Orc = 9;
	private static final int STEP_Explain_Market = 10;
	private static final int STEP_Request_Buy = 11;
	private static final int STEP_Explain_Buy = 12;
	private static final int STEP_Request_End_Turn = 13;
	private static final int STEP_Explain_End_Turn = 14;
	
	// VARIABLES
	
    private final ArrayList<Byte> _hand = new ArrayList<Byte>();
	/**
	 * Market card ids and their remaining stock, as parallel arrays indexed by pool gallery
	 * position. For example, _pool[0] is card 6 with _poolCount[0] of 20, and _pool[4] is card 4
	 * with _poolCount[4] of 8. reset replaces both arrays.
	 */
	private byte[] _pool;
	private byte[] _poolCount;
	/**
	 * Set by the optional extra purchase in onBuy during STEP_Request_End_Turn. Once true,
	 * refreshPool keeps Buy disabled and blanks the pool info line, so that purchase happens at
	 * most once per run until reset clears it.
	 */
	private boolean _boughtCopper = false;
	boolean _promptResponse = false;
	//
	private PlayerElement _you;
	private PlayerElement _randy;
	private HandAdapter _handAdapter;
	private PoolAdapter _poolAdapter;
	/**
	 * Current stage, always one of the STEP_ constants. reset sets it to STEP_Intro_1, and only
	 * onBackPressed, onPlay, onBuy and onEndTurn change it afterwards.
	 */
	private int _step;
	//
    private CardSplash _cardSplash;
    private Gallery _handGallery;
    private Gallery _poolGallery;
    //
    private RelativeLayout _poolFrame;
    private RelativeLayout _handFrame;
    private RelativeLayout _statsBar;
    private TextView _handInfo;
    private TextView _poolInfo;
    private TextView _handLabelA;
    private TextView _handLabelB;
    private TextView _handLabelC;
    private TextView _poolLabelA;
    private TextView _poolLabelB;
    private TextView _poolLabelC;
    private TextView _handCardVictoryValue;
    private TextView _poolCardVictoryValue;
    private ImageView _actionCount;
    private ImageView _buyCount;
    private ImageView _copperCount;
    private ImageView _logBackground;
	private ImageView _background;
	private Button _playButton;
	private Button _buyButton;
	private Button _endTurnButton;
	private TextView _log;
	private TextView _logExpanded;
	private TextView _tutorialTop;
	private TextView _tutorialBottom;
	private TextView _tutorialHand;
	private TextView _tutorialPool;
	private TextView _tutorialLog;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
      try
      {
      
        super.onCreate(savedInstanceState);

        // LOAD LAYOUT
        
        
		setContentView(R.layout.game);
		
		
        // REFERENCE CONTROLS
		
		_poolGallery = (Gallery) findViewById(R.id.pool_gallery);
		_handGallery = (Gallery) findViewById(R.id.hand_gallery);
		_poolFrame = (RelativeLayout) findViewById(R.id.poolframe);
		_handFrame = (RelativeLayout) findViewById(R.id.handframe);
		_statsBar = (RelativeLayout) findViewById(R.id.statsbar);
		_handInfo = (TextView)findViewById(R.id.hand_info);
		_poolInfo = (TextView)findViewById(R.id.pool_info);
		_handLabelA = (TextView)findViewById(R.id.hand_labela);
		_handLabelB = (TextView)findViewById(R.id.hand_labelb);
		_handLabelC = (TextView)findViewById(R.id.hand_labelc);
		_poolLabelA = (TextView)findViewById(R.id.pool_labela);
		_poolLabelB = (TextView)findViewById(R.id.pool_labelb);
		_poolLabelC = (TextView)findViewById(R.id.pool_labelc);
		_poolCardVictoryValue = (TextView)findViewById(R.id.pool_card_victory);
		_handCardVictoryValue = (TextView)findViewById(R.id.hand_card_victory);
		_actionCount = (ImageView)findViewById(R.id.actioncount);
		_copperCount = (ImageView)findViewById(R.id.coppercount);
		_buyCount = (ImageView)findViewById(R.id.buycount);
		_background = (ImageView)findViewById(R.id.background);
		_endTurnButton = (Button)findViewById(R.id.endturnbutton);
		_playButton = (Button)findViewById(R.id.playbutton);
		_buyButton = (Button)findViewById(R.id.buybutton);
		_log = (TextView)findViewById(R.id.log);
		_tutorialTop = (TextView)findViewById(R.id.tutorial_top);
		_tutorialBottom = (TextView)findViewById(R.id.tutorial_bottom);
		_tutorialLog = (TextView)findViewById(R.id.tutorial_log);
		_tutorialHand = (TextView)findViewById(R.id.tutorial_hand);
		_tutorialPool = (TextView)findViewById(R.id.tutorial_pool);
		_logExpanded = (TextView)findViewById(R.id.logexpanded);
		_logBackground = (ImageView) findViewById(R.id.logbackground);
		
        // SET IMAGES
        
        
        Bitmap background = Media.getBitmap(R.drawable.background_mire, false);
		// The same bitmap backs both the board and the overlay behind the expanded log.
		_background.setImageBitmap(background);
		_logBackground.setImageBitmap(background);
		
        // INIT GAME
        
        reset();
        
        // CREATE ADAPTERS
        
        
        _poolAdapter = new PoolAdapter(Inflater, _pool);
        // PoolAdapter above receives the _pool array built by the reset() call, which is why reset
        // runs before the adapters are made. Later resets replace the array, but refreshPool
        // passes the current one to the adapter on every call.
        _handAdapter = new HandAdapter(_handGallery, Inflater);
        
        // SET LISTENERS
        
        
        _poolGallery.setAdapter(_poolAdapter);
		// Selection changes in either gallery refresh that side at once, so labels and button
		// state follow the scroll without waiting for onUpdate; the tick sound plays only when an
		// item is actually selected.
		_poolGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> adapter, View view, int position, long id)
            {
            	refreshPool();
                Sound.tic();
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapter)
            {
            	refreshPool();
            }
        });
        _handGallery.setAdapter(_handAdapter);
        _handGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> adapter, View view, int position, long id)
            {
            	refreshHand();
                Sound.tic();
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapter)
            {
            	refreshHand();
            }
        });

        // A long press on a card in either gallery shows it large in the splash, passing
        // Integer.MIN_VALUE as the second argument where showStep passes an icon drawable.
        // Returning true consumes the press, even when the lookup throws and is only printed.
        AdapterView.OnItemLongClickListener cardLongClick = new AdapterView.OnItemLongClickListener(){
        	  @Override
        	  public boolean onItemLongClick(AdapterView<?> adapter, 
        	    View view, int position, long id) {
			  	try
			  	{
	                CardElement card = (CardElement)adapter.getItemAtPosition(position);
	                adapter.setSelection(position);
	                _cardSplash.flash(card.CardID, Integer.MIN_VALUE);
	                Sound.card();   
			  	}
			  	catch(Exception e) { e.printStackTrace(); }
				return true;
        	  }
        };
		_poolGallery.setOnItemLongClickListener(cardLongClick);
        _handGallery.setOnItemLongClickListener(cardLongClick);

        // INIT REMAINING UI CONTROLS
        
        
        RelativeLayout main = (RelativeLayout)findViewById(R.id.layout);
        // _cardSplash is created after the long-click listener that uses it. That listener only
        // runs on user input, by which point the field is set.
        _cardSplash = new CardSplash(this, Inflater);
        main.addView(_cardSplash.Element);
        _cardSplash.flash((byte)0, Integer.MIN_VALUE);
        
        _you = new PlayerElement(this, 0);
        _randy = new PlayerElement(this, 1);
        
        // Holding a finger on the log shows a full-screen copy of its current text over the log
        // background, and lifting hides both. Returning true on ACTION_DOWN keeps the rest of the
        // gesture, including ACTION_UP, coming to this listener. Other actions leave the overlay
        // as it is, and BACK also closes it.
        _log.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch(event.getAction())
				{
					case MotionEvent.ACTION_DOWN: _logExpanded.setVisibility(View.VISIBLE); _logExpanded.setText(_log.getText()); _logBackground.setVisibility(View.VISIBLE); break;
					case MotionEvent.ACTION_UP: _logExpanded.setVisibility(View.GONE); _logBackground.setVisibility(View.GONE); break;
				}
				return true;
			}
        });


        // Sets the starting state of both panels; onResume then calls showStep, which redraws them
        // for STEP_Intro_1.
        _you.showStandard("You", true, true, true, 0, 0, 0);
        _randy.showStandard("Randy", false, false, false, 0, 0, 0);
        refreshHand();
        refreshPool();

        // The adapter's hand animation is cancelled at creation. The tutorial starts the draw
        // animation itself at STEP_UI_Hand.
        _handAdapter.cancelHandAnimation();
        
      }
      catch(Exception e) { e.printStackTrace(); }
    }
    
    /**
     * Restores the scripted starting data: a ten-stack market and a hand of cards 6, 6, 3, 7 and
     * 30, with 30 at index 4 where STEP_Explain_Stallion later overwrites it. Only data is reset;
     * visibility, gravity and button states stay as earlier steps left them until showStep changes
     * them.
     */
    private final void reset()
    {
    	_pool = new byte[] { 6, 7, 8, 3, 4, 5, 41, 42, 43, 30 };
        _poolCount = new byte[] { 20, 15, 10, 8, 8, 8, 6, 6, 6, 6 };
    	_step = STEP_Intro_1;
    	_boughtCopper = false;
    	_hand.clear();
    	_hand.add((byte)6);
    	_hand.add((byte)6);
    	_hand.add((byte)3);
    	_hand.add((byte)7);
    	_hand.add((byte)30);
    }
    
    /**
     * Runs after onCreate and on every return to the activity, so coming back always restarts at
     * STEP_Intro_1 with the hand and market restored.
     */
    @Override
    public final void onResume()
    {     
    	super.onResume();
        Sound.stopMusic();   	
    	reset();
    	showStep();
    }
    
	@Override
	public final void onBackPressed()
	{
		// An open log overlay takes the first BACK press, which closes it without moving the
		// tutorial.
		if(_logExpanded.getVisibility() == View.VISIBLE)
		{
			_logExpanded.setVisibility(View.GONE);
			_logBackground.setVisibility(View.GONE);
			return;
		}
		
    	// On the four request steps BACK is refused with a sound, so the player must use the
    	// button named in the caption. On the last step it closes the activity. Everywhere else it
    	// moves forward one step, e.g. from STEP_Explain_Stallion (7) to STEP_Request_Play_Orc
    	// (8).
    	switch(_step)
    	{
    		case STEP_Request_Play_Stallion:
    		case STEP_Request_Play_Orc:
    		case STEP_Request_Buy:
    		case STEP_Request_End_Turn:
    			Sound.disconnect();
    			break;
    			
    		case STEP_Explain_End_Turn:
    			finish();
    			break;
    		
    		default:
    			Sound.click();
    			_step++;
    			showStep();
    			break;
    	}
	}

    /**
     * Each case appends HTML to the builders for the captions it uses. After the switch all five
     * caption views are set, so any caption a case leaves empty is cleared. Visibility, gravity,
     * counters and buttons are not reset per step, so each case relies on the step before it
     * having run; the one-step advances keep that true.
     */
    private final void showStep()
    {
    	StringBuilder _tutorialTopText = new StringBuilder();
    	StringBuilder _tutorialBottomText = new StringBuilder();
    	StringBuilder _tutorialLogText = new StringBuilder();
    	StringBuilder _tutorialHandText = new StringBuilder();
    	StringBuilder _tutorialPoolText = new StringBuilder();
    	
    	switch(_step)
    	{
    		case STEP_Intro_1:
    		{
    	        // The first screen shows all five caption views and disables End Turn until
    	        // STEP_Request_End_Turn. The stats start at 1 action, 4 copper and 1 buy, which
    	        // later steps change by scripted amounts.
    	        _you.showStandard("You", true, true, false, 0, 0, 0);
    	        _randy.showStandard("Randy", false, false, false, 0, 0, 0);
				setStatsBarBackground(R.drawable.frame_b_semitrans_blue);
				_tutorialTopText.append(HtmlBuilder.getGoldBold("Fortunes of War"));
				_tutorialTopText.append("<br/>");
				_tutorialTopText.append("Tutorial Demonstration");
				_tutorialBottomText.append("Press ");
				_tutorialBottomText.append(HtmlBuilder.getWhite("BACK"));
				_tutorialBottomText.append(" to continue...");
    			_tutorialTop.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
    			_tutorialBottom.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
    			_tutorialLog.setVisibility(View.VISIBLE);
    			_tutorialTop.setVisibility(View.VISIBLE);
    			_tutorialBottom.setVisibility(View.VISIBLE);
    			_tutorialHand.setVisibility(View.VISIBLE);
    			_tutorialPool.setVisibility(View.VISIBLE);
    			_endTurnButton.setEnabled(false);
    			setBuyCount(1);
    			setCopperCount(4);
    			setActionCount(1);
    			break;
    		}
    		case STEP_Intro_2:
    		{
    			// Switches from centred title text to left-aligned body text. The log, hand and
    			// pool captions get no text here, so they are blanked.
    			_tutorialTop.setGravity(Gravity.LEFT | Gravity.TOP);
    			_tutorialBottom.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				_tutorialTopText.append("Playing ");
				_tutorialTopText.append(HtmlBuilder.getGoldBold("Fortunes of War"));				
				_tutorialTopText.append(" is simple!");
				_tutorialTopText.append("<br/>");
				_tutorialTopText.append("<br/>");
				_tutorialTopText.append("1) Each player begins the game with a ");
				_tutorialTopText.append(HtmlBuilder.getWhiteBold("10 card deck"));
				_tutorialTopText.append(".");
				_tutorialTopText.append("<br/>");
				_tutorialTopText.append("<br/>");
				_tutorialTopText.append("2) Players draw 5 cards from their deck to begin.");
				_tutorialTopText.append("<br/>");
				_tutorialTopText.append("<br/>");
				_tutorialTopText.append("3) Players take turns playing cards from their hand.");
				_tutorialTopText.append("<br/>");
				_tutorialTopText.append("<br/>");
				_tutorialTopText.append("4) Players may purchase new cards from a shared pool called ");
				_tutorialTopText.append(HtmlBuilder.getWhiteBold("The Card Market"));
				_tutorialTopText.append(".");
				_tutorialBottomText.append(HtmlBuilder.getWhiteBold("On Your Turn!"));
				_tutorialBottomText.append("<br/>");
				_tutorialBottomText.append("<br/>");
				_tutorialBottomText.append("  - You get 1 ");
				_tutorialBottomText.append(HtmlBuilder.getBlueBold("Action"));
				_tutorialBottomText.append(" to play a card.");
				_tutorialBottomText.append("<br/>");
				_tutorialBottomText.append("  - You get 1 ");
				_tutorialBottomText.append(HtmlBuilder.getGoldBold("Buy"));
				_tutorialBottomText.append(" to purchase a new card.");
				_tutorialBottomText.append("<br/>");
				_tutorialBottomText.append("  - You may end your turn at any time.");
				break;
    		}
    		case STEP_UI_Turns:
    		{
    	        _you.showStandard("You", true, true, false, 0, 0, 0);
    	        _randy.showStandard("Randy", false, false, false, 0, 0, 0);
    			// The top caption stays hidden until STEP_Explain_Market shows it again.
    			_tutorialTop.setVisibility(View.INVISIBLE);
    			_tutorialLog.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
    			_tutorialBottom.setGravity(Gravity.LEFT | Gravity.TOP);
    			_tutorialLogText.append(HtmlBuilder.getGreenBold("^"));
    			_tutorialLogText.append("<br/>");
				_tutorialLogText.append("Player turn order is shown above.");
				_tutorialLogText.append("<br/>");
				_tutorialLogText.append("Icons represent ");
				_tutorialLogText.append(HtmlBuilder.getWhiteBold("DECK"));
				_tutorialLogText.append(", ");
				_tutorialLogText.append(HtmlBuilder.getWhiteBold("HAND"));
				_tutorialLogText.append(", ");
				_tutorialLogText.append(HtmlBuilder.getWhiteBold("DISCARD"));
				_tutorialBottomText.append(HtmlBuilder.getGreenBold("^"));
				_tutorialBottomText.append("<br/>");
				_tutorialBottomText.append("Icons to the left show stats for the active player:");
				_tutorialBottomText.append("<br/>");
				_tutorialBottomText.append("<br/>");
				_tutorialBottomText.append(HtmlBuilder.getBlueBold("ACTIONS"));
				_tutorialBottomText.append("<br/>");
				_tutorialBottomText.append("<br/>");
				_tutorialBottomText.append(HtmlBuilder.getCopperBold("COPPERS"));
				_tutorialBottomText.append("<br/>");
				_tutorialBottomText.append("<br/>");
				_tutorialBottomText.append(HtmlBuilder.getGoldBold("BUYS"));
				break;
    		}
    		case STEP_UI_Log:
    		{
    			// Writes into the game log itself rather than a caption, without clearing it
    			// first.
    			_tutorialLog.setVisibility(View.INVISIBLE);
				appendToLog("This is the gameplay log which shows events.");
				appendToLog("<br/>You can touch this log to expand a full view.");
    			break;
    		}
    		case STEP_UI_Hand:
    		{
    			// Clears the log left by the previous step, then starts the hand-draw animation.
    			// onUpdate holds back pool and hand refreshes while the adapter reports the hand
    			// is still changing.
    			_log.setText("");
    			_tutorialBottom.setVisibility(View.INVISIBLE);
    			_tutorialHand.setVisibility(View.INVISIBLE);
    	        _you.showStandard("You", true, true, false, 5, 5, 0);
    	        _randy.showStandard("Randy", false, false, false, 0, 0, 0);
    			_handAdapter.doDrawHandAnimation();
				_tutorialPoolText.append("This is your current ");
				_tutorialPoolText.append(HtmlBuilder.getWhiteBold("hand of cards."));
				appendToLog("You draw a new five-card hand!");
				_tutorialPoolText.append("<br/>");
				_tutorialPoolText.append("<br/>");
				_tutorialPoolText.append("Scroll through it to see what each card does.");
    			break;
    		}
    		case STEP_Request_Play_Stallion:
    		{
    			_log.setText("");
    			// The Play button is visible from here on. refreshHand enables it only while card
    			// 30 is selected in the hand.
    			_playButton.setVisibility(View.VISIBLE);
				_tutorialPoolText.append("Select ");
				_tutorialPoolText.append(HtmlBuilder.getCard((byte)30));
				_tutorialPoolText.append(" and click the ");
				_tutorialPoolText.append(HtmlBuilder.getWhiteBold("PLAY"));
				_tutorialPoolText.append(" button.");
    			break;
    		}
    		case STEP_Explain_Stallion:
    		{
    			// Scripted result of playing card 30. Index 4, where reset placed it, becomes id
    			// 0, and cards 41 and 3 are appended, giving 6, 6, 3, 7, 0, 41, 3. Copper goes
    			// from 4 to 5, and the action count is left at 1.
    			_cardSplash.flash((byte)30, R.drawable.icon_action);
    			_hand.set(4, (byte)0);
    			_hand.add((byte)41);
    			_hand.add((byte)3);
    			Sound.hornInfo();
    	        _you.showStandard("You", true, true, false, 3, 6, 1);
    	        _randy.showStandard("Randy", false, false, false, 0, 0, 0);
				appendToLog(HtmlBuilder.getPlaysCard("You", (byte)30, true));
				appendToLog(HtmlBuilder.getDraws("You", 2, true));
				appendToLog(HtmlBuilder.getActions("You", 1, true));
				appendToLog(HtmlBuilder.getCopper("You", 1, true));
    			setCopperCount(5);
				_tutorialPoolText.append("You played ");
				_tutorialPoolText.append(HtmlBuilder.getCard((byte)30));
				_tutorialPoolText.append("!");
				_tutorialPoolText.append("<br/>");
				_tutorialPoolText.append("It made you ");
				_tutorialPoolText.append(HtmlBuilder.getGreenBold("DRAW TWO CARDS"));
				_tutorialPoolText.append(" from your deck.");
				_tutorialPoolText.append("<br/>");
				_tutorialPoolText.append("It gave you an ");
				_tutorialPoolText.append(HtmlBuilder.getBlueBold("ACTION"));
				_tutorialPoolText.append(" so you can play more cards this turn.");
				_tutorialPoolText.append("<br/>");
				_tutorialPoolText.append("It gave you a ");
				_tutorialPoolText.append(HtmlBuilder.getCopperBold("COPPER"));
				_tutorialPoolText.append(" to spend on a new card.");
    			break;
    		}
    		case STEP_Request_Play_Orc:
    		{
    			// refreshHand now enables Play only for card 41, which sits at hand index 5.
    			_log.setText("");
				_tutorialPoolText.append("Select ");
				_tutorialPoolText.append(HtmlBuilder.getCard((byte)41));
				_tutorialPoolText.append(" and click the ");
				_tutorialPoolText.append(HtmlBuilder.getWhiteBold("PLAY"));
				_tutorialPoolText.append(" button.");
    			break;
    		}
			case STEP_Explain_Orc:
			{
				// Precondition: Action ready
				// Postcondition: Action spent, Buy ready
				
				_cardSplash.flash((byte)41, R.drawable.icon_action);
    			// Card 41 is at index 5 only because of the appends in STEP_Explain_Stallion, so
    			// changing those appends would make this line blank a different card.
    			_hand.set(5, (byte)0);
    			Sound.wound();
				_you.showStandard("You", true, true, false, 3, 5, 2);
				_randy.showEvent(DisplayEvent.makeGainWound((byte)1, 1), "Randy", false, false, false, 10);
				appendToLog(HtmlBuilder.getPlaysCard("You", (byte)41, true));
				appendToLog(HtmlBuilder.getBuys("You", 1, true));
				appendToLog(HtmlBuilder.getWounds("Randy", 1, false));
				// Buys go from 1 to 2 and actions from 1 to 0, matching the "2 Buys Remaining"
				// text refreshPool shows at STEP_Request_Buy.
				setBuyCount(2);
				setActionCount(0);
				_tutorialPoolText.append("You played ");
				_tutorialPoolText.append(HtmlBuilder.getCard((byte)41));
				_tutorialPoolText.append("!");
				_tutorialPoolText.append("<br/>");
				_tutorialPoolText.append("It gave your opponent a ");
				_tutorialPoolText.append(HtmlBuilder.getRed("Wound"));
				_tutorialPoolText.append(" card!");
				_tutorialPoolText.append("<br/>");
				_tutorialPoolText.append(HtmlBuilder.getRed("Wounds"));
				_tutorialPoolText.append(" are useless, and give -1 ");
				_tutorialPoolText.append(HtmlBuilder.getWhiteItalic("Victory Point"));
				_tutorialPoolText.append(" at the end of the game.");
				_tutorialPoolText.append("<br/>");
				_tutorialPoolText.append("<br/>");
				_tutorialPoolText.append("Giving your opponent a ");
				_tutorialPoolText.append(HtmlBuilder.getRed("Wound"));
				_tutorialPoolText.append(" damages their deck!");
    	        
    			break;
			}
			case STEP_Explain_Market:
			{
				// The top and hand captions return and the pool caption is hidden. The log and
				// bottom captions remain hidden from earlier steps.
				_randy.showStandard("Randy", false, false, false, 0, 0, 1);
				_log.setText("");
    			_tutorialTop.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    			_tutorialTop.setVisibility(View.VISIBLE);
    			_tutorialHand.setVisibility(View.VISIBLE);
    			_tutorialPool.setVisibility(View.INVISIBLE);
  	        	_tutorialTopText.append("* You may purchase a new card from ");
  	        	_tutorialTopText.append(HtmlBuilder.getWhite("The Card Market"));
  	        	_tutorialTopText.append(" for each ");
  	        	_tutorialTopText.append(HtmlBuilder.getGoldBold("BUY"));
  	        	_tutorialTopText.append(" available.");
  	        	_tutorialTopText.append("<br/>");
  	        	_tutorialTopText.append("<br/>");
  	        	_tutorialTopText.append("* Each card in the market has a ");
  	        	_tutorialTopText.append(HtmlBuilder.getCopperBold("COPPER"));
  	        	_tutorialTopText.append(" cost, shown in the top left.");
  	        	_tutorialTopText.append("<br/>");
  	        	_tutorialTopText.append("<br/>");
  	        	_tutorialTopText.append("* You must have enough ");
  	        	_tutorialTopText.append(HtmlBuilder.getCopperBold("COPPER"));
  	        	_tutorialTopText.append(" available to purchase the card.");
  	        	_tutorialHandText.append("Look through ");
  	        	_tutorialHandText.append(HtmlBuilder.getWhite("The Card Market"));
  	        	_tutorialHandText.append(" to see what these cards do and cost.");
  	        	_tutorialHandText.append("<br/>");
  	        	_tutorialHandText.append("<br/>");
  	        	_tutorialHandText.append("There are more than 45 different cards, any of which can appear in the market!");
    			break;
			}
			case STEP_Request_Buy:
			{
    			// The Buy button becomes visible. refreshPool enables it only while card 4, at
    			// market index 4, is selected.
    			_buyButton.setVisibility(View.VISIBLE);
    			_tutorialTop.setVisibility(View.INVISIBLE);
				_tutorialHandText.append("Select ");
				_tutorialHandText.append(HtmlBuilder.getCard((byte)4));
				_tutorialHandText.append(" and click the ");
				_tutorialHandText.append(HtmlBuilder.getWhiteBold("BUY"));
				_tutorialHandText.append(" button.");
    			break;
			}
			case STEP_Explain_Buy:
			{
				// Scripted purchase of card 4: buys drop from 2 to 1 and copper from 5 to 0.
				_cardSplash.flash((byte)4, R.drawable.icon_buy);
				_you.showEvent(DisplayEvent.makeBuyCard((byte)0, (byte)4), "You", true, true, false, 10);
				appendToLog(HtmlBuilder.getBuysCard("You", (byte)4, true));
				Sound.coin();
				setBuyCount(1);
				setCopperCount(0);
    			// Index 4 is the slot holding card 4 in _pool, so this drops its stock from 8 to
    			// 7.
    			_poolCount[4]--;
				_tutorialHandText.append("Purchasing ");
				_tutorialHandText.append(HtmlBuilder.getCard((byte)4));
				_tutorialHandText.append(" added it to your ");
				_tutorialHandText.append(HtmlBuilder.getWhiteBold("DISCARD PILE"));
				_tutorialHandText.append(".");
				_tutorialHandText.append("<br/>");
				_tutorialHandText.append("<br/>");
				_tutorialHandText.append("Your deck now has 3 more ");
				_tutorialHandText.append(HtmlBuilder.getWhiteItalic("Victory Points"));
				_tutorialHandText.append("!");
				_tutorialHandText.append("<br/>");
				_tutorialHandText.append("<br/>");
				_tutorialHandText.append("Note that your ");
				_tutorialHandText.append(HtmlBuilder.getGoldBold("BUYS"));
				_tutorialHandText.append(" and ");
				_tutorialHandText.append(HtmlBuilder.getCopperBold("COPPERS"));
				_tutorialHandText.append(" decreased.");
				break;
			}
			case STEP_Request_End_Turn:
			{
				// Redraws the player panel after the buy event and enables End Turn. The remaining
				// buy lets onBuy take one card 6 while this step lasts.
				_you.showStandard("You", true, true, false, 3, 5, 2);
				_tutorialHand.setVisibility(View.INVISIBLE);
				_endTurnButton.setEnabled(true);
				_log.setText("");
				appendToLog(HtmlBuilder.getGreenBold("End the turn when ready."));
				break;
			}
			case STEP_Explain_End_Turn:
			{
    			// All five caption views reappear, but only the bottom one gets text, so the other
    			// four show empty. BACK on this step finishes the activity.
    			_tutorialLog.setVisibility(View.VISIBLE);
    			_tutorialTop.setVisibility(View.VISIBLE);
    			_tutorialBottom.setVisibility(View.VISIBLE);
    			_tutorialHand.setVisibility(View.VISIBLE);
    			_tutorialPool.setVisibility(View.VISIBLE);
  	        	_tutorialBottomText.append("* At the end of turn you discard your hand and draw a new one.");
  	        	_tutorialBottomText.append("<br/>");
  	        	_tutorialBottomText.append("<br/>");
  	        	_tutorialBottomText.append("* Play continues as each person uses and buys cards.");
  	        	_tutorialBottomText.append("<br/>");
  	        	_tutorialBottomText.append("<br/>");
  	        	_tutorialBottomText.append("* The game ends after 3 stacks of cards in ");
  	        	_tutorialBottomText.append(HtmlBuilder.getWhite("The Card Market"));
  	        	_tutorialBottomText.append(" sell out.");
  	        	_tutorialBottomText.append("<br/>");
  	        	_tutorialBottomText.append("<br/>");
  	        	_tutorialBottomText.append("* Whomever has the most ");
  	        	_tutorialBottomText.append(HtmlBuilder.getWhiteItalic("Victory Points"));
  	        	_tutorialBottomText.append(" wins!");
  	        	_tutorialBottomText.append("<br/>");
  	        	_tutorialBottomText.append("<br/>");
  	        	_tutorialBottomText.append("* If your deck ever runs out of cards to draw, your discard pile is shuffled and becomes a new deck.");
  	        	_tutorialBottomText.append("<br/>");
  	        	_tutorialBottomText.append("<br/>");
  	        	_tutorialBottomText.append("<br/>");
  	        	_tutorialBottomText.append("See the ");
  	        	_tutorialBottomText.append(HtmlBuilder.getWhiteBold("Rule Cards"));
  	        	_tutorialBottomText.append(" for more information.");
  	        	_tutorialBottomText.append("<br/>");
  	        	_tutorialBottomText.append("<br/>");
  	        	_tutorialBottomText.append("Try playing a real game in Conquest Mode!");
				break;
			}
    	}
    	
    	// Html.fromHtml turns the <br/> tags and HtmlBuilder markup into styled text; an empty
    	// builder gives empty text.
    	_tutorialTop.setText(Html.fromHtml(_tutorialTopText.toString()));
    	_tutorialLog.setText(Html.fromHtml(_tutorialLogText.toString()));
    	_tutorialBottom.setText(Html.fromHtml(_tutorialBottomText.toString()));
    	_tutorialHand.setText(Html.fromHtml(_tutorialHandText.toString()));
    	_tutorialPool.setText(Html.fromHtml(_tutorialPoolText.toString()));
    }
    
    /**
     * Each entry is preceded by HtmlBuilder.BreakHtml, including the first one after a clear.
     * Entries are appended, never replacing earlier ones, so steps that want a fresh log call
     * _log.setText("") first.
     */
    private final void appendToLog(String text)
    {
    	_log.append(HtmlBuilder.BreakHtml);
		_log.append(Html.fromHtml(text));
    }
    
	/**
	 * Returns 0 when the gallery has no selection (position -1) or the position is past the end of
	 * _hand. Id 0 is also what the script writes into played slots, and it matches neither 30 nor
	 * 41 in refreshHand, so Play stays off.
	 */
	private final byte getSelectedHandCard()
	{
		int position = _handGallery.getSelectedItemPosition();
    	return position >= 0 && position < _hand.size() ? _hand.get(position) : (byte)0;
	}
    
	/**
	 * Same bounds check against _pool. With no selection it returns 0, which never equals 4 or 6,
	 * so refreshPool keeps Buy disabled.
	 */
	private final byte getSelectedPoolCard()
	{
		int position = _poolGallery.getSelectedItemPosition();
    	return position >= 0 && position < _pool.length ? _pool[position] : (byte)0;
	}

    /**
     * Only the two play-request steps advance. The button is disabled after any press, and
     * refreshHand on the next update decides whether it comes back, so a second tap before then
     * does nothing.
     */
    public final void onPlay(View view)
    {
    	switch(_step)
    	{
			case STEP_Request_Play_Stallion:
				_step = STEP_Explain_Stallion;
    			showStep();
				break;
				
			case STEP_Request_Play_Orc:
				_step = STEP_Explain_Orc;
				showStep();
				break;
    	}
    	_playButton.setEnabled(false);
    }

    /**
     * At STEP_Request_Buy it advances to the scripted purchase. At STEP_Request_End_Turn it makes
     * the optional buy of card 6 without changing the step: buys go to 0, market slot 0 drops from
     * 20 to 19, and _boughtCopper stops refreshPool from enabling Buy again.
     */
    public final void onBuy(View view)
    {
    	switch(_step)
    	{
			case STEP_Request_Buy:
				_step = STEP_Explain_Buy;
				showStep();
				break;
				
			case STEP_Request_End_Turn:
			{
				_boughtCopper = true;
				appendToLog(HtmlBuilder.getBuysCard("You", (byte)6, true));
				setBuyCount(0);
    			_poolCount[0]--;
    	        _you.showStandard("You", true, true, false, 3, 5, 3);
    			_cardSplash.flash((byte)6, R.drawable.icon_buy);
				Sound.coin();
				break;
			}
    	}
    	_buyButton.setEnabled(false);
    }

    /**
     * The click sound plays on any press, but only STEP_Request_End_Turn advances. End Turn stays
     * disabled afterwards because no later step enables it.
     */
    public final void onEndTurn(View view)
    {
		Sound.click();
		
		switch(_step)
		{
			case STEP_Request_End_Turn:
				_step = STEP_Explain_End_Turn;
				showStep();
				break;
		}
		
		_endTurnButton.setEnabled(false);
    }
      
    private final void refreshPool()
    {
      try
      {
        byte currentCard = getSelectedPoolCard();
        // Example: at STEP_Request_End_Turn with card 6 selected and no extra buy yet, Buy is
        // enabled; once onBuy sets _boughtCopper, the same selection leaves it off.
        setBuyButton((_step == STEP_Request_Buy && currentCard == 4) || (_step == STEP_Request_End_Turn && currentCard == 6 && !_boughtCopper));
        // The third argument is 5 through STEP_Request_Buy (11) and 0 from STEP_Explain_Buy
        // onward.
        _poolAdapter.refresh(_pool, _poolCount, _step <= STEP_Request_Buy ? 5 : 0);
		setPoolLabels(currentCard);
		// The info text and blue highlight follow the same conditions as the Buy button, apart
		// from the card selection, so the frame shows blue whenever a buy is still expected.
		setPoolInfo(_step == STEP_Request_Buy ? "2 Buys Remaining" : (_step == STEP_Request_End_Turn && !_boughtCopper) ? "1 Buy Remaining" : "");
		setPoolBackground(_step == STEP_Request_Buy || (_step == STEP_Request_End_Turn && !_boughtCopper) ? R.drawable.frame_b_semitrans_blue : R.drawable.frame_b_semitrans_black);
      }
      catch(Exception e) { e.printStackTrace(); }
    }
    
    private final void refreshHand()
    {
      try
      {
        byte currentCard = getSelectedHandCard();
        setHandLabels(currentCard);
        // The hand frame turns blue and Play can be enabled only on the two play-request steps. On
        // every other step Play is forced off and the info line is cleared.
        switch(_step)
        {
			case STEP_Request_Play_Stallion:
				setHandBackground(R.drawable.frame_b_semitrans_blue);
				setPlayButton("Play", currentCard == 30);
				setHandInfo("1 Action Remaining");
				break;
				
			case STEP_Request_Play_Orc:
				setHandBackground(R.drawable.frame_b_semitrans_blue);
				setPlayButton("Play", currentCard == 41);
				setHandInfo("1 Action Remaining");
				break;
				
			default:
				setHandBackground(R.drawable.frame_b_semitrans_black);
				setPlayButton("Play", false);
				setHandInfo("");
				break;
        }
      }
      catch(Exception e) { e.printStackTrace(); }
    }
    
    @Override
    protected void onUpdate(int elapsedMilis)
    {
    	// Skips all refreshes while the log overlay or card splash is showing. Because &&
    	// short-circuits, _handAdapter.refresh only runs when both are hidden, so the hand
    	// animation gets no elapsed time under an overlay.
    	if(_logExpanded.getVisibility() != View.VISIBLE && !_cardSplash.isVisible() && !_handAdapter.refresh(elapsedMilis, _hand))
    	{
    		// only refresh other components if the hand is not changing
    		refreshPool();
    		refreshHand();
    	}
    }

    /**
     * These fields hold the last values pushed to each view. The setters below compare against
     * them and skip the view call when nothing changed. The MIN_VALUE starting values make sure
     * the first real value is applied.
     */
    private int _lastActionCount = Integer.MIN_VALUE;
    private int _lastBuyCount = Integer.MIN_VALUE;
    private int _lastCopperCount = Integer.MIN_VALUE;
    private byte _lastHandCard = Byte.MIN_VALUE;
    private byte _lastPoolCard = Byte.MIN_VALUE;
    private int _lastStatsBarBackground = Integer.MIN_VALUE;
    private int _lastPoolBackground = Integer.MIN_VALUE;
    private int _lastHandBackground = Integer.MIN_VALUE;
    private String _lastHandInfo = null;
    private String _lastPoolInfo = null;
    /**
     * Starts as "Play", so setPlayButton("Play", ...) never rewrites the button text, and the text
     * from the layout is kept.
     */
    private String _lastPlayButton = "Play";

    /**
     * The count is drawn as a bitmap from Media.getNumber, fetched only when the value changes.
     */
    private final void setActionCount(int count)
    {
    	if(_lastActionCount != count)
    	{
    		_lastActionCount = count;
        	_actionCount.setImageBitmap(Media.getNumber(count));
    	}
    }
    
    private final void setBuyCount(int count)
    {
    	if(_lastBuyCount != count)
    	{
    		_lastBuyCount = count;
        	_buyCount.setImageBitmap(Media.getNumber(count));
    	}
    }
    
    private final void setCopperCount(int count)
    {
    	if(_lastCopperCount != count)
    	{
    		_lastCopperCount = count;
        	_copperCount.setImageBitmap(Media.getNumber(count));
    	}
    }
    
    /**
     * refreshHand calls this on every update, but the labels are rebuilt through
     * HtmlBuilder.setCardLabels only when the selected card id changes.
     */
    private final void setHandLabels(byte cardID)
    {
    	if(_lastHandCard != cardID)
    	{
    		_lastHandCard = cardID;
    		HtmlBuilder.setCardLabels(cardID, 0, _handCardVictoryValue, _handLabelA, _handLabelB, _handLabelC);
    	}
    }
    
    private final void setPoolLabels(byte cardID)
    {
    	if(_lastPoolCard != cardID)
    	{
    		_lastPoolCard = cardID;
    		HtmlBuilder.setCardLabels(cardID, 0, _poolCardVictoryValue, _poolLabelA, _poolLabelB, _poolLabelC);
    	}
    }
    
    /**
     * Same change check as the counters, keyed on the drawable resource id.
     */
    private final void setStatsBarBackground(int value)
    {
    	if(_lastStatsBarBackground != value)
    	{
    		_lastStatsBarBackground = value;
        	_statsBar.setBackgroundResource(value);
    	}
    }
    
    private final void setPoolBackground(int value)
    {
    	if(_lastPoolBackground != value)
    	{
    		_lastPoolBackground = value;
        	_poolFrame.setBackgroundResource(value);
    	}
    }
    
    private final void setHandBackground(int value)
    {
    	if(_lastHandBackground != value)
    	{
    		_lastHandBackground = value;
        	_handFrame.setBackgroundResource(value);
    	}
    }
    
    private final void setHandInfo(String text)
    {	
    	// The comparison ignores case, so text that differs only in letter case is not applied
    	// again. The null check covers the first call.
    	if(_lastHandInfo == null || !_lastHandInfo.equalsIgnoreCase(text))
    	{
    		_lastHandInfo = text;
    		_handInfo.setText(text);
    	}
    }
    
    private final void setPoolInfo(String text)
    {	
    	if(_lastPoolInfo == null || !_lastPoolInfo.equalsIgnoreCase(text))
    	{
    		_lastPoolInfo = text;
    		_poolInfo.setText(text);
    	}
    }
    
    /**
     * The enabled state is compared with the button itself rather than a cache. When onPlay
     * disables the button directly, this sees it and turns it back on at the next refresh if the
     * step and selection allow.
     */
    private final void setPlayButton(String text, boolean isEnabled)
    {
    	if(_playButton.isEnabled() != isEnabled)
    		_playButton.setEnabled(isEnabled);
    	if(_lastPlayButton == null || !_lastPlayButton.equalsIgnoreCase(text))
    	{
    		_lastPlayButton = text;
    		_playButton.setText(text);
    	}
    }
    
    /**
     * Like setPlayButton, it reads the live enabled state, so the direct disable in onBuy is
     * undone at the next refreshPool if the conditions still hold.
     */
    private final void setBuyButton(boolean isEnabled)
    {
    	if(_buyButton.isEnabled() != isEnabled)
    		_buyButton.setEnabled(isEnabled);
    }
}
