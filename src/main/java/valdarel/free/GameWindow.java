/*
 * Runs the play screen of a card game between the local user, who is always Players[0], and the
 * other players of a shared Game picked by the GameType extra. Button handlers pass the user's
 * choices to the Game, then repaint the hand and market panels. A background UpdateTask publishes
 * progress about every 20 ms, and on the UI thread updateGame gets the elapsed milliseconds. Each
 * tick it refreshes the stats and panels, then does one of four things: counts down the display
 * event being shown, starts the next queued event, drives AI players through pending prompts, or
 * gives the active AI one step. The setter helpers remember the last value written, so each view
 * is touched only when its value changes. The static _updateTask is shared between instances, so
 * each new window first stops the loop of an earlier one.
 */
package valdarel.free;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import valdarel.library.Ai;
import valdarel.library.Card;
import valdarel.library.DisplayEvent;
import valdarel.library.Game;
import valdarel.library.Player;

import java.util.ArrayList;

/**
 * Holds the game, the local player and cached copies of what each view last showed, so the
 * per-tick refresh does little work when nothing changed.
 */
public class GameWindow extends CrashableActivity {
    /**
     * Read from the intent extras in onCreate. It picks which static game holder supplies _battle,
     * and whether the background follows ConquestGame.Stage.
     */
    private int _gameType;

    /**
     * One element per seat. It is indexed by Player.ID, so player IDs must stay within 0 to 3.
     */
    private final PlayerElement[] _playerElements = new PlayerElement[4];
    private Game _battle;
    private Player _client;
    /**
     * Overlay showing one card large. While it is visible, updateGame returns at once and the game
     * pauses.
     */
    private CardSplash _cardSplash;

    //controls
    private TextView _handInfo;
    private TextView _poolInfo;
    private TextView _handLabelA;
    private TextView _handLabelB;
    private TextView _handLabelC;
    private TextView _poolLabelA;
    private TextView _poolLabelB;
    private TextView _poolLabelC;
    /**
     * Filled by HtmlBuilder.setCardLabels together with the three labels above it for the same
     * panel.
     */
    private TextView _poolCardVictoryValue;
    private TextView _handCardVictoryValue;
    private Button _endTurnButton;
    private Button _buyButton;
    private Button _playButton;
    private TextView _log;
    private TextView _logExpanded;
    private ImageView _logBackground;
    private RelativeLayout _statsBar;
    private RelativeLayout _poolFrame;
    private RelativeLayout _handFrame;
    private ImageView _copperCount;
    private ImageView _actionCount;
    private ImageView _buyCount;
    private ImageView _background;

    private Gallery _poolGallery;
    private PoolAdapter _poolAdapter;

    private Gallery _handGallery;
    private HandAdapter _handAdapter;

    /**
     * These start values are meant to differ from the first real value, so the first set call
     * always writes its view.
     */
    private int _lastActionCount = Integer.MIN_VALUE;
    private int _lastBuyCount = Integer.MIN_VALUE;
    private int _lastCopperCount = Integer.MIN_VALUE;
    private byte _lastHandCard = Byte.MIN_VALUE;
    private byte _lastPoolCard = Byte.MIN_VALUE;
    private int _lastHandDeckSize = -1;
    private int _lastPoolDeckSize = -1;

    /**
     * Resource IDs of the frame backgrounds last applied, with the same start value so the first
     * call always applies one.
     */
    private int _lastStatsBarBackground = Integer.MIN_VALUE;
    private int _lastPoolBackground = Integer.MIN_VALUE;
    private int _lastHandBackground = Integer.MIN_VALUE;

    private String _lastHandInfo = null;
    private String _lastPoolInfo = null;
    /**
     * Starts as "Play", so setPlayButton("Play", ...) calls setText only after the label has once
     * been changed to something else.
     */
    private String _lastPlayButton = "Play";

    /**
     * Static so a later window can find and stop a loop started by an earlier one. onDestroy stops
     * it only when it belongs to that window.
     */
    private static UpdateTask _updateTask;

    //state
    boolean _promptResponse = false;
    /**
     * Top-level event being shown. Null means none is in progress, and the next quiet tick may
     * take one from _battle.Events.
     */
    private DisplayEvent _currentEvent = null;
    /**
     * Milliseconds left before the current step of an event ends. showEvent sets it, already
     * scaled by GameSettings.Speed, and updateGame counts it down.
     */
    private int _eventTime = 0;

    //game log
    private final ArrayList<Spanned> _lines = new ArrayList<>();

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        try
        {
            super.onCreate(savedInstanceState);

            // Stops a loop left running by an earlier window, so it no longer calls that window's
            // updateGame alongside the new loop.
            if (_updateTask != null)
            {
                _updateTask.stop();
            }

            _updateTask = null;

            // GameType.QUICK selects the quick game and GameType.CONQUEST the conquest game.
            // Stage-based backgrounds apply only to CONQUEST.
            _gameType = getIntent().getExtras().getInt("GameType");

            switch (_gameType)
            {
                case GameType.QUICK:
                    _battle = QuickGame.Battle;
                    break;
                case GameType.CONQUEST:
                    _battle = ConquestGame.Battle;
                    break;
            }
            
            // Seat 0 is the local user. showEvent likewise treats PlayerID 0 as the user's own
            // event.
            _client = _battle.Players[0];

            setContentView(R.layout.game);

            //assign controls
            _poolGallery = (Gallery)findViewById(R.id.pool_gallery);

            _handGallery = (Gallery)findViewById(R.id.hand_gallery);

            _poolFrame = (RelativeLayout)findViewById(R.id.poolframe);
            _handFrame = (RelativeLayout)findViewById(R.id.handframe);
            _statsBar = (RelativeLayout)findViewById(R.id.statsbar);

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
            _logExpanded = (TextView)findViewById(R.id.logexpanded);
            _logBackground = (ImageView)findViewById(R.id.logbackground);

            final Bitmap background;
            // Conquest games show the background of the current stage. Other games get a random
            // one.
            if (_gameType == GameType.CONQUEST)
            {
                background = Media.getBackground(ConquestGame.Stage);
            }
            else
            {
                background = Media.getRandomBackground();
            }

            _background.setImageBitmap(background);
            // The same bitmap sits behind the expanded log, so the log stays readable over the
            // board.
            _logBackground.setImageBitmap(background);

            // The pool adapter is built from the market array. The hand adapter also gets its
            // gallery so it can run the draw animation.
            _poolAdapter = new PoolAdapter(Inflater, _battle.Pool);
            _handAdapter = new HandAdapter(_handGallery, Inflater);

            _poolGallery.setAdapter(_poolAdapter);
            // A change of selection repaints the matching panel, so the labels and the Buy button
            // follow the highlighted card.
            _poolGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
                @Override
                public void onItemSelected(AdapterView<?> adapter, View v, int pos, long id) {
                    refreshPool();
                    Sound.tic();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapter) {
                    refreshPool();
                }
            });

            _handGallery.setAdapter(_handAdapter);
            _handGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
                @Override
                public void onItemSelected(AdapterView<?> adapter, View v, int pos, long id) {
                    refreshHand();
                    Sound.tic();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapter) {
                    refreshHand();
                }
            });


            // Shared by both galleries. It selects the pressed card and flashes it in the splash.
            // Returning true consumes the long press, and any exception is only printed.
            AdapterView.OnItemLongClickListener cardLongClick = new AdapterView.OnItemLongClickListener()
            {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapter, View v, int pos, long id) {
                    try
                    {
                        CardElement ce = (CardElement)adapter.getItemAtPosition(pos);
                        adapter.setSelection(pos);
                        _cardSplash.flash(ce.CardID, Integer.MIN_VALUE);
                        Sound.card();
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                    }

                    return true;
                }
            };

            _poolGallery.setOnItemLongClickListener(cardLongClick);
            _handGallery.setOnItemLongClickListener(cardLongClick);


            final RelativeLayout layout = (RelativeLayout)findViewById(R.id.layout);
            _cardSplash = new CardSplash(this, Inflater);
            // addView puts the splash last among the layout's children, so it is drawn above them.
            layout.addView(_cardSplash.Element);
            _cardSplash.flash((byte)0, Integer.MIN_VALUE);

            // Element i serves the player whose ID is i.
            for (int i = 0; i < _playerElements.length; ++i)
            {
                _playerElements[i] = new PlayerElement(this, i);
            }

            //listen for log touches
            _log.setOnTouchListener(new View.OnTouchListener(){
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The expanded log shows only while a finger is held on the log: down shows it
                    // with the current text and lifting hides it. Returning true keeps the touch
                    // stream coming, so the up event arrives.
                    switch (event.getAction())
                    {
                        case MotionEvent.ACTION_DOWN:
                            _logExpanded.setVisibility(View.VISIBLE);
                            _logExpanded.setText(_log.getText());
                            _logBackground.setVisibility(View.VISIBLE);
                            break;
                        case MotionEvent.ACTION_UP:
                            _logExpanded.setVisibility(View.GONE);
                            _logBackground.setVisibility(View.GONE);
                            break;
                    }
                    return true;
                }
            });

            // Opening lines of the log, written in HTML and parsed by appendToLog.
            appendToLog(HtmlBuilder.getWhiteBold("You join the battle!"));
            appendToLog(_battle.Pool.length + " cards for sale in the " + HtmlBuilder.getWhiteBold("Card Market") + "!");
            appendToLog(HtmlBuilder.getGreen("Game ends once 3 " + HtmlBuilder.getWhiteBold("Card Market") + " stacks are gone!"));
            appendToLog("(Touch this log window to expand.)");

            // One pass with zero elapsed time paints the stats and panels before the first tick.
            // No event countdown advances.
            updateGame(0);

            // The loop starts only after every view and adapter is set up, because each tick uses
            // them.
            _updateTask = new UpdateTask();
            _updateTask.execute((Void[]) null);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public final void onStart()
    {
        try
        {
            super.onStart();

            // Music is stopped when the game screen becomes visible.
            Sound.stopMusic();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public final void onDestroy()
    {
        try
        {
            super.onDestroy();

            // Stops the tick loop so it does not keep driving a destroyed window. A loop that a
            // newer window started belongs to that window and keeps running.
            if (_updateTask != null && _updateTask._window == this)
            {
                _updateTask.stop();
                _updateTask = null;
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public final void onBackPressed()
    {
        // Back closes the expanded log first. Only a second press leaves the screen.
        if (_logExpanded.getVisibility() == View.VISIBLE)
        {
            _logExpanded.setVisibility(View.GONE);
            _logBackground.setVisibility(View.GONE);
        }
        else
        {
            super.onBackPressed();
        }
    }

    private byte getSelectedHandCard()
    {
        // The gallery position goes straight to the player, including -1 when nothing is selected,
        // so handling of that range is left to getCardInHand.
        return _client.getCardInHand(_handGallery.getSelectedItemPosition());
    }

    private byte getSelectedPoolCard()
    {
        // Returns 0 when the selection is -1 or beyond the market, and callers treat 0 as the
        // selected card ID.
        final int pos = _poolGallery.getSelectedItemPosition();
        if (pos >= 0 && pos < _battle.Pool.length)
        {
            return _battle.Pool[pos];
        }
        else
        {
            return 0;
        }
    }

    public final void onPlay(View ignored)
    {
        try
        {
            // One position is used for whichever pending requirement succeeds first.
            final int pos = _handGallery.getSelectedItemPosition();

            //each pending requirement is tried in turn before falling back to playing an action card
            if (_client.RequireDiscard <= 0 || !_battle.tryDiscardCard(_client, pos))
            {
                // Order of attempts: discard if required, then pass if required, then destroy a
                // coin card, then destroy an action card, and finally play an action card. A
                // successful discard stops the chain with no sound. Because the conditions
                // short-circuit, a successful destroy skips tryPlayActionCard. Example: with
                // RequireDiscard = 2, a tryDiscardCard that returns true ends the attempt there.
                if (_client.RequirePass && _battle.tryPassCard(_client, pos))
                {
                    Sound.card();
                }
                else if ((!_client.RequireDestroyCoin || !_battle.tryDestroyCoinCard(_client, pos))
                        && (!_client.RequireDestroyAction || !_battle.tryDestroyActionCard(_client, pos))
                        && _battle.tryPlayActionCard(_client, pos))
                {
                    Sound.hornInfo();
                }
            }

            // Both panels repaint whether or not an attempt succeeded, since a failure can still
            // change the selection state shown.
            refreshHand();
            refreshPool();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public final void onBuy(View ignored)
    {
        try
        {
            // Buys the market card at the selected position. The coin sound plays only when the
            // game accepts the buy.
            if (_battle.tryBuyCard(_client, _poolGallery.getSelectedItemPosition()))
            {
                Sound.coin();
            }

            refreshHand();
            refreshPool();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public final void onEndTurn(View ignored)
    {
        try
        {
            Sound.click();

            if (_battle.tryEndTurn(_client))
            {
                // The hand draw animation starts only when the game accepted the end of turn.
                _handAdapter.doDrawHandAnimation();
            }

            refreshHand();
            refreshPool();

            // These run after the refresh, so all three buttons are disabled right away.
            // updateGame returns early while the draw animation runs, so they stay disabled until
            // a later tick refreshes them from game state.
            _endTurnButton.setEnabled(false);
            setBuyButton(false);
            setPlayButton(_lastPlayButton, false);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Repaints the action number bitmap only when the count changes. setBuyCount and
     * setCopperCount work the same way.
     */
    private void setActionCount(final int actionCount)
    {
        if (_lastActionCount != actionCount)
        {
            _lastActionCount = actionCount;
            _actionCount.setImageBitmap(Media.getNumber(actionCount));
        }
    }

    private void setBuyCount(final int buyCount)
    {
        if (_lastBuyCount != buyCount)
        {
            _lastBuyCount = buyCount;
            _buyCount.setImageBitmap(Media.getNumber(buyCount));
        }
    }

    private void setCopperCount(final int copperCount)
    {
        if (_lastCopperCount != copperCount)
        {
            _lastCopperCount = copperCount;
            _copperCount.setImageBitmap(Media.getNumber(copperCount));
        }
    }

    /**
     * The labels depend on both the card and the total deck size, so either one changing triggers
     * a repaint.
     */
    private void setHandLabels(final byte cardID)
    {
        final int deckSize = _client.getTotalDeckSize();
        if (_lastHandCard != cardID || _lastHandDeckSize != deckSize)
        {
            _lastHandCard = cardID;
            _lastHandDeckSize = deckSize;
            HtmlBuilder.setCardLabels(cardID, deckSize, _handCardVictoryValue, _handLabelA, _handLabelB, _handLabelC);
        }
    }

    /**
     * The market panel also uses the user's own deck size, not that of the active player.
     */
    private void setPoolLabels(final byte cardID)
    {
        final int deckSize = _client.getTotalDeckSize();
        if (_lastPoolCard != cardID || _lastPoolDeckSize != deckSize)
        {
            _lastPoolCard = cardID;
            _lastPoolDeckSize = deckSize;
            HtmlBuilder.setCardLabels(cardID, deckSize, _poolCardVictoryValue, _poolLabelA, _poolLabelB, _poolLabelC);
        }
    }

    /**
     * Background setters compare resource IDs, so the same frame is never set twice in a row.
     */
    private void setStatsBarBackground(final int backgroundResourceID)
    {
        if (_lastStatsBarBackground != backgroundResourceID)
        {
            _lastStatsBarBackground = backgroundResourceID;
            _statsBar.setBackgroundResource(backgroundResourceID);
        }
    }

    private void setPoolBackground(final int backgroundResourceID)
    {
        if (_lastPoolBackground != backgroundResourceID)
        {
            _lastPoolBackground = backgroundResourceID;
            _poolFrame.setBackgroundResource(backgroundResourceID);
        }
    }

    private void setHandBackground(final int backgroundResourceID)
    {
        if (_lastHandBackground != backgroundResourceID)
        {
            _lastHandBackground = backgroundResourceID;
            _handFrame.setBackgroundResource(backgroundResourceID);
        }
    }

    private void setHandInfo(final String infoText)
    {
        // The comparison ignores case, so a new text that differs only in letter case is not
        // shown.
        if (_lastHandInfo == null || !_lastHandInfo.equalsIgnoreCase(infoText))
        {
            _lastHandInfo = infoText;
            _handInfo.setText(infoText);
        }
    }

    private void setPoolInfo(final String infoText)
    {
        if (_lastPoolInfo == null || !_lastPoolInfo.equalsIgnoreCase(infoText))
        {
            _lastPoolInfo = infoText;
            _poolInfo.setText(infoText);
        }
    }

    private void setPlayButton(final String label, final boolean enabled)
    {
        // The enabled state is compared with the live button, while the label is compared with the
        // cached _lastPlayButton.
        if (_playButton.isEnabled() != enabled)
        {
            _playButton.setEnabled(enabled);
        }

        if (_lastPlayButton == null || !_lastPlayButton.equalsIgnoreCase(label))
        {
            _lastPlayButton = label;
            _playButton.setText(label);
        }
    }

    private void setBuyButton(final boolean enabled)
    {
        if (_buyButton.isEnabled() != enabled)
        {
            _buyButton.setEnabled(enabled);
        }
    }

    private void refreshPool()
    {
        try
        {
            // The user's copper is passed to the adapter along with the market and stack counts,
            // so it can draw each card against what the user can pay.
            final int totalCopper = _client.getTotalCopper();
            _poolAdapter.refresh(_battle.Pool, _battle.PoolCount, totalCopper);

            final byte cardID = getSelectedPoolCard();
            setPoolLabels(cardID);

            // Buy details and the Buy button apply only during the user's own turn. Otherwise the
            // panel is blanked and black.
            if (_battle.ActivePlayerID == _client.ID)
            {
                final StringBuilder sb = new StringBuilder(50);
                sb.append(Integer.toString(totalCopper));
                sb.append(totalCopper == 1 ? " Copper, " : " Coppers, ");
                sb.append(Byte.toString(_client.Buys));
                sb.append(_client.Buys == 1 ? " Buy Remaining" : " Buys Remaining");
                setPoolInfo(sb.toString());

                setPoolBackground((_client.Buys > 0) ? R.drawable.frame_b_semitrans_blue : R.drawable.frame_b_semitrans_black);

                final int poolCount = _battle.getPoolCount(cardID);
                // Buy is enabled only when all of these hold. Example: cost 3, copper 5, Buys 1
                // and 2 left in the stack gives enabled, unless any player is still waiting on a
                // response.
                final boolean itemAvailable = poolCount > 0 && _client.Buys > 0 && (totalCopper >= Card.getCost(cardID) && !_battle.waitingOnResponse());

                setBuyButton(itemAvailable);
            }
            else
            {
                setPoolInfo("");
                setPoolBackground(R.drawable.frame_b_semitrans_black);
                setBuyButton(false);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private void refreshHand()
    {
        try
        {
            // The hand labels follow the highlighted hand card in every state, including other
            // players' turns.
            final byte cardID = getSelectedHandCard();
            setHandLabels(cardID);

            final StringBuilder sb = new StringBuilder(50);

            // A pending prompt for the user takes priority over the normal turn display.
            if (_client.waitingOnResponse())
            {
                // _promptResponse remembers that a prompt is already open, so the alert sound
                // plays only when a prompt first appears.
                if (!_promptResponse)
                {
                    Sound.ninja();
                }

                _promptResponse = true;

                // Only the first pending requirement is shown, in the order discard, pass, destroy
                // coin, destroy action. If none of the flags is set, the text stays empty and the
                // Play button is left as it was.
                if (_client.RequireDiscard > 0)
                {
                    sb.append("Discard ");
                    sb.append(Byte.toString(_client.RequireDiscard));
                    sb.append(_client.RequireDiscard == 1 ? " Card" : " Cards");
                    // Card IDs 0 and 1 keep the button disabled for discarding and passing.
                    setPlayButton("Discard", cardID != 0 && cardID != 1);
                }
                else if (_client.RequirePass)
                {
                    sb.append("Pass any card left");
                    setPlayButton("Pass Left", cardID != 0 && cardID != 1);
                }
                else if (_client.RequireDestroyCoin)
                {
                    sb.append("Destroy any Coin card");
                    setPlayButton("Destroy", Card.isCoinCard(cardID));
                }
                else if (_client.RequireDestroyAction)
                {
                    sb.append("Destroy any Action card");
                    setPlayButton("Destroy", Card.isActionCard(cardID));
                }

                setHandBackground(R.drawable.frame_b_semitrans_red);
            }
            else if (_client.ID == _battle.ActivePlayerID)
            {
                _promptResponse = false;

                // The blue frame and action count appear only when the user has actions left and
                // an action card to use them on.
                if (_client.Actions > 0 && _client.hasActionCardInHand())
                {
                    sb.append(Byte.toString(_client.Actions));
                    setHandBackground(R.drawable.frame_b_semitrans_blue);
                    sb.append(_client.Actions == 1 ? " Action Remaining" : " Actions Remaining");
                }
                else
                {
                    if (_client.Actions <= 0)
                    {
                        sb.append("0 Actions Remaining");
                        setHandBackground(R.drawable.frame_b_semitrans_black);
                    }
                    else
                    {
                        sb.append("No Action Cards");
                        setHandBackground(R.drawable.frame_b_semitrans_black);
                    }
                }

                // Play needs a remaining action and a selected action card.
                setPlayButton("Play", _client.Actions > 0 && Card.isActionCard(cardID));
            }
            else
            {
                _promptResponse = false;
                setHandBackground(R.drawable.frame_b_semitrans_black);
                setPlayButton("Play", false);
            }

            setHandInfo(sb.toString());

            // The End Turn button follows canPlayerEndTurn. The isEnabled checks avoid setting the
            // same state again.
            if (_battle.canPlayerEndTurn(_client))
            {
                if (!_endTurnButton.isEnabled())
                {
                    _endTurnButton.setEnabled(true);
                }
            }
            else
            {
                if (_endTurnButton.isEnabled())
                {
                    _endTurnButton.setEnabled(false);
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * elapsedMili is the time elapsed since the last tick. While the expanded log or the card splash
     * is visible, the whole game pauses: no AI steps and no event countdown. The time spent paused
     * is not carried over.
     */
    private void updateGame(final int elapsedMili)
    {
        try
        {
            if (_logExpanded.getVisibility() == View.VISIBLE || _cardSplash.isVisible())
            {
                return;
            }

            // While the hand draw animation runs, it takes the elapsed time and the tick ends
            // here, so no stats, events or AI move.
            if (_handAdapter.refresh(elapsedMili, _client.Hand))
            {
                return;
            }

            // The stats bar shows the active player, who may be an AI. The bar is blue only on the
            // user's turn.
            final Player active = _battle.getActivePlayer();

            setActionCount(active.Actions);
            setCopperCount(active.getTotalCopper());
            setBuyCount(active.Buys);
            setStatsBarBackground(active == _client ? R.drawable.frame_b_semitrans_blue : R.drawable.frame_b_semitrans_black);

            refreshPool();
            refreshHand();

            // Only one of the four branches below runs per tick. AI players act only when no event
            // is being shown, so event timings also pace the AI.
            if (_currentEvent != null)
            {
                // Example: 700 ms left and a 20 ms tick leaves 680. The event step ends on the
                // tick that brings it to zero or below.
                _eventTime -= elapsedMili;

                if (_eventTime <= 0)
                {
                    // Every element is reset to its standard view before the next sub-event is
                    // shown.
                    for (final Player player : _battle.Players)
                    {
                        _playerElements[player.ID].showStandard(player, active, _client);
                    }

                    //done with current event, get next
                    final DisplayEvent next = getNextEvent(_currentEvent);
                    if (next != null)
                    {
                        showEvent(next);
                    }
                    else
                    {
                        _currentEvent = null;
                    }
                }

                // Elements not busy with an event show either the player's pending prompt or the
                // standard view.
                for (final Player player : _battle.Players)
                {
                    final PlayerElement element = _playerElements[player.ID];

                    if (!element.isShowingEvent())
                    {
                        if (player.waitingOnResponse())
                        {
                            element.showRequiredResponse(player, active,_client);
                        }
                        else
                        {
                            element.showStandard(player, active, _client);
                        }
                    }
                }
            }
            else if (!_battle.Events.isEmpty())
            {
                //trigger the next event
                _currentEvent = _battle.Events.remove(0);
                showEvent(_currentEvent);
            }
            else if (_battle.waitingOnResponse())
            {
                for (final Player player : _battle.Players)
                {
                    final PlayerElement element = _playerElements[player.ID];

                    if (player.waitingOnResponse())
                    {
                        element.showRequiredResponse(player, active,_client);

                        // Ai.PLAYER marks a player without AI. An AI player is driven through updateAi
                        // within this single tick until it no longer waits, so only a human prompt
                        // stays open across ticks.
                        while (player.AI != Ai.PLAYER && player.waitingOnResponse())
                        {
                            player.updateAi();
                        }
                    }
                    else
                    {
                        element.showStandard(player, active, _client);
                    }
                }
            }
            else
            {
                //nothing happening, let the AI step
                if (active.AI != Ai.PLAYER)
                {
                    // An AI with no buys and no actions left ends its turn. Otherwise it gets one
                    // updateAi step per tick.
                    if (active.Buys > 0 || active.Actions > 0)
                    {
                        active.updateAi();
                    }
                    else
                    {
                        _battle.tryEndTurn(active);
                    }
                }
                else
                {
                    //show updated user stats
                    for (final Player player : _battle.Players)
                    {
                        // During the user's own turn, each tick repaints every seat with current
                        // stats.
                        _playerElements[player.ID].showStandard(player, active, _client);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Each entry adds two spans, a break and the parsed HTML text. With the cap of 100 spans the
     * log keeps the last 50 entries. Example: the 51st entry brings the count to 102, and the two
     * oldest spans, the oldest break and its text, are removed.
     */
    private void appendToLog(String text)
    {
        try
        {
            _lines.add(HtmlBuilder.BreakHtml);
            _lines.add(Html.fromHtml(text));

            while (_lines.size() > 100)
            {
                _lines.remove(0);
            }

            // The whole log text is rebuilt from the kept spans on every append.
            final SpannableStringBuilder logText = new SpannableStringBuilder();
            for (int i = 0; i < _lines.size(); ++i)
            {
                logText.append(_lines.get(i));
            }

            _log.setText(logText);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private void showEvent(DisplayEvent ev)
    {
        final Player actor = _battle.getPlayer(ev.PlayerID);
        final Player active = _battle.getActivePlayer();
        // Seat 0 is the local user, and this flag changes the log wording and skips some sounds
        // and splashes.
        final boolean clientEv = ev.PlayerID == 0;

        // The acting player's seat shows the event. updateGame resets the seats when the step
        // ends.
        _playerElements[ev.PlayerID].showEvent(ev, actor, active, _client);

        // Each event type writes its log line, may play a sound and sets how long the step stays
        // on screen. Types the user did themselves mostly get 1 ms, so they pass on the next tick.
        switch (ev.EventType)
        {
            case 0:
                appendToLog(HtmlBuilder.getShuffles(actor.Name, clientEv));
                Sound.shuffle();
                _eventTime = 700;
                break;
            case 1:
                appendToLog(HtmlBuilder.getPlaysCard(actor.Name, ev.AssociatedCard, clientEv));
                if (!clientEv)
                {
                    _eventTime = 500;
                    if (GameSettings.PopupCards)
                    {
                        _cardSplash.flash(ev.AssociatedCard, R.drawable.icon_action);
                    }
                    Sound.hornInfo();
                }
                else
                {
                    _eventTime = 1;
                }
                break;
            case 2:
                appendToLog(HtmlBuilder.getBuysCard(actor.Name, ev.AssociatedCard, clientEv));
                if (!clientEv)
                {
                    _eventTime = 500;
                    if (GameSettings.PopupCards)
                    {
                        _cardSplash.flash(ev.AssociatedCard, R.drawable.icon_buy);
                    }
                    Sound.coin();
                }
                else
                {
                    _eventTime = 1;
                }
                break;
            case 3:
                appendToLog(HtmlBuilder.getDestroysCard(actor.Name, ev.AssociatedCard, clientEv));
                Sound.destroy();
                _eventTime = 1000;
                break;
            case 4:
                appendToLog(HtmlBuilder.getPasses(actor.Name, ev.AssociatedCard, clientEv));
                if (!clientEv)
                {
                    Sound.card();
                }
                _eventTime = 1000;
                break;
            case 5:
                appendToLog(HtmlBuilder.getActions(actor.Name, ev.Count, clientEv));
                _eventTime = 1;
                break;
            case 6:
                appendToLog(HtmlBuilder.getBuys(actor.Name, ev.Count, clientEv));
                _eventTime = 1;
                break;
            case 7:
                appendToLog(HtmlBuilder.getCopper(actor.Name, ev.Count, clientEv));
                _eventTime = 1;
                break;
            case 8:
                appendToLog(HtmlBuilder.getDraws(actor.Name, ev.Count, clientEv));
                _eventTime = 1;
                break;
            case 9:
                appendToLog(HtmlBuilder.getGainToHand(actor.Name, ev.AssociatedCard, clientEv));
                // Card ID 2 adds the wound sound when it is gained to hand. The same holds for
                // gains to deck below.
                if (ev.AssociatedCard == 2)
                {
                    Sound.wound();
                }
                _eventTime = 1000;
                break;
            case 10:
                appendToLog(HtmlBuilder.getGainCard(actor.Name, ev.AssociatedCard, clientEv));
                _eventTime = 1000;
                break;
            case 11:
                appendToLog(HtmlBuilder.getGainToDeck(actor.Name, ev.AssociatedCard, clientEv));
                if (ev.AssociatedCard == 2)
                {
                    Sound.wound();
                }
                _eventTime = 700;
                break;
            case 12:
                appendToLog(HtmlBuilder.getCures(actor.Name, ev.Count, clientEv));
                Sound.hornGood();
                _eventTime = 600;
                break;
            case 13:
                appendToLog(HtmlBuilder.getWounds(actor.Name, ev.Count, clientEv));
                Sound.wound();
                _eventTime = 600;
                break;
            case 14:
                // Uses the game's current count of depleted stacks rather than a count stored in
                // the event.
                appendToLog(HtmlBuilder.getDepleted(ev.AssociatedCard, _battle.getDepletedCount()));
                Sound.hornWarning();
                _eventTime = 700;
                break;
            case 15:
                appendToLog(HtmlBuilder.getDiscardsCard(actor.Name, ev.AssociatedCard, clientEv));
                Sound.trash();
                _eventTime = 700;
                break;
            case 16:
                appendToLog(HtmlBuilder.getEndOfTurn(actor.Name, clientEv));
                _eventTime = 1000;
                break;
            case 17:
                appendToLog(HtmlBuilder.getExplainer(actor.Name, ev.AssociatedCard, clientEv));
                _eventTime = 1;
                break;

        }

        // All durations scale by the speed setting, for example 700 ms at Speed 2 becomes 1400. An
        // unlisted type leaves _eventTime as it was and only scales it.
        _eventTime *= GameSettings.Speed;
    }

    /**
     * Walks the tree depth first and removes a leaf each call, so children come out before their
     * parent. Example: with root sub-events [A(a1), B] the calls return a1, then A, then B, then
     * null.
     */
    private DisplayEvent getNextEvent(DisplayEvent ev)
    {
        if (ev.SubEvents.isEmpty())
        {
            return null;
        }
        else
        {
            final DisplayEvent child = ev.SubEvents.get(0);
            return (!child.SubEvents.isEmpty())
                    ? getNextEvent(child)
                    : ev.SubEvents.remove(0);
        }
    }

    /**
     * Drives the game clock. The background thread only publishes progress, and the game work runs
     * on the UI thread in onProgressUpdate.
     */
    private class UpdateTask extends AsyncTask<Void, Void, Void>
    {
        /**
         * Volatile because stop is called on the UI thread while the background loop reads the
         * flag.
         */
        private volatile boolean _active = true;
        /**
         * The window that started this loop, so onDestroy can tell whether the shared static task
         * is its own.
         */
        private final GameWindow _window = GameWindow.this;
        /**
         * Set when the task is built, so the first tick's elapsed time includes the delay before
         * the first progress call.
         */
        long _lastMili = System.currentTimeMillis();

        public final void stop() {
            _active = false;
        }

        @Override
        protected void onProgressUpdate(Void... progress) {
            final long now = System.currentTimeMillis();
            // Elapsed wall-clock time since the previous tick, normally about 20 ms or more if the
            // UI thread fell behind.
            final int elapsedMili = (int)(now - _lastMili);
            _lastMili = now;

            // The game-over check comes before any update. The loop is stopped before the result
            // window is shown.
            if (_battle.isGameOver())
            {
                stop();
                showGameResultWindow(_gameType, true);
            }
            else
            {
                updateGame(elapsedMili);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Publishes a tick roughly every 20 ms until stop is called. Exceptions, such as an
            // interrupted sleep, are printed and the loop goes on.
            while (_active)
            {
                try
                {
                    publishProgress(params);
                    Thread.sleep(20);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }

            return null;
        }
    }
}
