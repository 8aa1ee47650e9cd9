/*
 * Builds a scrollable table of leaderboard rows in code and keeps it in step with the shared
 * LeaderboardItems list. onResume sends a leaderboard request and draws right away from the list
 * already held, and doLeaderboard draws again when a reply arrives. Each row is a
 * LeaderboardElement held in _items, and that list only grows. refresh adds rows until there are
 * as many rows as items, then rewrites the first LeaderboardItems.size() of them. Tapping a data
 * row asks the server for that player's details.
 */
package valdarel.free;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import valdarel.library.Leaderboard;
import valdarel.library.RequestLeaderboard;
import valdarel.library.RequestNetworkPlayer;
import valdarel.library.Settings;

import java.util.ArrayList;

public class MultiplayerLeaderboardWindow extends MultiplayerActivity {

	//--------------------------------------------------------------------------
	// Internal Fields
	//--------------------------------------------------------------------------
	private final ArrayList<LeaderboardElement> _items = new ArrayList<LeaderboardElement>();
	
	private TableLayout _table;
	/**
	 * The header row and every data row share this parameter object.
	 */
	private final ViewGroup.LayoutParams _rowParam = new TableRow.LayoutParams (TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT);	

	//--------------------------------------------------------------------------
	// Overrides
	//--------------------------------------------------------------------------
	@Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);  
        
		// Create UI
		ScrollView scroll = new ScrollView(this);
		
		TableLayout.LayoutParams fillLayout = new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.FILL_PARENT );
		
		_table = new TableLayout(this);			
		// The table sits inside a ScrollView so that a long board can scroll.
		scroll.addView(_table, fillLayout);
		
		_table.setGravity(Gravity.CENTER);
		
		// Column 1, the name column, takes any spare width.
		_table.setColumnStretchable(1, true);
		
		TextView txt = new TextView(this);
		txt.setTextSize(10);
		txt.setText("Select a player for more detail");
		_table.addView(txt);
		
		// The header goes in after the hint text, so the data rows that refresh appends appear
		// below it.
		_table.addView(new LeaderboardElement(true).Row, _rowParam);	
		
		setContentView(scroll, fillLayout);
    }
    
    //--------------------------------------------------------------------------
    @Override
    public void onResume(){
    	super.onResume();
    	
    	Network.send(new RequestLeaderboard());
		// Draws the list already held straight away, and the reply to the request redraws it
		// through doLeaderboard.
		refresh();
    }
    
	//--------------------------------------------------------------------------
	@Override
	public void doLeaderboard(Leaderboard command){
		// The base handler runs before refresh reads LeaderboardItems.
		super.doLeaderboard(command);			
		
		refresh();
	}
    
    //--------------------------------------------------------------------------
    private final void refresh(){
       // For example, with 3 rows and 5 items two rows are added, and with 5 rows and 3 items
       // nothing is added and only the first three are rewritten.
       while(_items.size() < LeaderboardItems.size()){
    		LeaderboardElement e = new LeaderboardElement(false);
    		_items.add(e);
    		_table.addView(e.Row, _rowParam);	
    	}
    	
    	for(int i = 0; i < LeaderboardItems.size(); i++){
    		Leaderboard item = LeaderboardItems.get(i);
    		LeaderboardElement e = _items.get(i);
    		
    		e.refresh(item);
    	}
    }
    
	/**
	 * One table row of five TextViews for rank, name, rating, wins and played. The header version
	 * has fixed white labels and a dark frame. The data version is filled in by refresh and
	 * responds to taps.
	 */
	class LeaderboardElement{

		//--------------------------------------------------------------------------
		// Internal Fields
		//--------------------------------------------------------------------------
		public final TableRow Row = new TableRow(MultiplayerLeaderboardWindow.this);
		
		public final TextView _number = new TextView(MultiplayerLeaderboardWindow.this);
		public final TextView _name = new TextView(MultiplayerLeaderboardWindow.this);
		public final TextView _rating = new TextView(MultiplayerLeaderboardWindow.this);
		public final TextView _wins = new TextView(MultiplayerLeaderboardWindow.this);
		public final TextView _played = new TextView(MultiplayerLeaderboardWindow.this);

		//--------------------------------------------------------------------------
		// Data Accessors and Methods
		//--------------------------------------------------------------------------
    
		public LeaderboardElement(boolean isHeader){
			Row.addView(_number);
			Row.addView(_name);
			Row.addView(_rating);
			Row.addView(_wins);
			Row.addView(_played);

			_number.setTextSize(16);
			_number.setTextColor(Color.GREEN);
			_number.setGravity(Gravity.CENTER);
			
			_name.setTextColor(Color.WHITE);
			_name.setTextSize(16);
			_name.setGravity(Gravity.CENTER);
			
			_rating.setTextSize(16);
			_rating.setGravity(Gravity.CENTER);
			
			_wins.setTextSize(16);
			_wins.setGravity(Gravity.CENTER);
		
			_played.setTextSize(16);
			_played.setGravity(Gravity.CENTER);
			
			if(isHeader){
				Row.setBackgroundResource(R.drawable.frame_b_dark);
				
				_name.setText("Name");
				_rating.setText(" Rating ");
				_wins.setText(" Wins ");
				_played.setText(" Played ");
				

				_wins.setTextColor(Color.WHITE);
				_played.setTextColor(Color.WHITE);
				_rating.setTextColor(Color.WHITE);
			}else{
				
				_wins.setTextColor(Color.GREEN);
				_played.setTextColor(Color.GRAY);
				
				// The listener reads the name at tap time, so it follows whatever the last refresh
				// wrote into the row.
				Row.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v){
						try{
							String name = _name.getText().toString();
							
							// A request is sent only for names that pass Settings.isNameValid.
							if(Settings.isNameValid(name)){
								Network.send(new RequestNetworkPlayer(name));
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				});
			}
		}
		  
		public final void refresh(Leaderboard item){
			// Rank is shown one higher, so Rank 0 appears as "1".
			_number.setText(Integer.toString(item.Rank + 1));
			_name.setText(item.Name);
			// The rating is HTML from HtmlBuilder, rendered through Html.fromHtml.
			_rating.setText(Html.fromHtml(HtmlBuilder.getRating(item.Rating)));
			_wins.setText(Short.toString(item.Wins));
			_played.setText(Short.toString(item.Played));
		}
    }
}
