package app.dorvemex;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import app.model.irrigation.Cycle;
import app.model.irrigation.Cycles;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Map;

/**
 * Custom ScrollView to build the cycle calendar
 * Instantiate horizontal scroll view in irrigation calendar *
 */
public class PlanningIrrigation extends HorizontalScrollView {

	/**
	 * Static, so all instances share them; each constructor reloads them from the same dimension
	 * resources.
	 */
	private static int largeurQuart; //width of quart
	private static int hauteurLigne; // height of line

	LinearLayout myLegendeTickLayout; //Linear layout for legendes ticks
	LinearLayout myLegendeTextLayout; //Linear layout for legende text
	private ArrayList<LinearLayout> nomVannes = new ArrayList<>(); //Name of valves

	RelativeLayout contentLayout; //relative layout to display scrolling cycles

	// interface declaration
	public interface OnScrollStoppedListener{ void onScrollStopped(); }
	// interface instantiate
	private OnScrollStoppedListener onScrollStoppedListener; //scroll stop listener

	private Runnable scrollerTask; //task for scrolling
	private int initialPosition; //scroller initial position
	private Boolean withInitPosition = false; // scroll to the current hour on init
	int quartSel = 0; //quart selected
	private View selection; //view selected
	private static final String TAG = "MyScrollView"; //tag for my scroll view
	/**
	 * Also the first delay after a touch, so the end of a scroll is noticed within about 100 ms.
	 */
	private int newCheck = 100; //delay in ms between scroll checks (used in scrolling task)
    int nbVannes; //number of valves

	/**
	 * Construct CustomScrollView *
	 * @param context - Context to use
	 * @param attrs - Attribute Set to use
	 */
	public PlanningIrrigation(Context context, AttributeSet attrs) {
		super(context, attrs);

		FrameLayout.LayoutParams lpMainFrame = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		setLayoutParams(lpMainFrame);

		//Create scrolling cycles task
		scrollerTask = new Runnable() {
			@Override
			public void run() {
				// The scroll counts as stopped once X equals the value taken at the previous
				// check; only then is the listener called, otherwise the check is posted again.
				int newPosition = getScrollX();
				if(initialPosition - newPosition == 0){ //has stopped
					if(onScrollStoppedListener!=null) {
						onScrollStoppedListener.onScrollStopped();
					}
				} else {
					initialPosition = getScrollX();
					PlanningIrrigation.this.postDelayed(scrollerTask, newCheck);
				}
			}
		};

		//get dimensions of quart and cycle line
		largeurQuart = getResources().getDimensionPixelSize(R.dimen.irrigation_largeur_quart);
		hauteurLigne = getResources().getDimensionPixelSize(R.dimen.irrigation_hauteur_cycle);
	}

	/**
	 * Generate Layout *
	 * @param initialyCycles - cycles of each valve
	 * @param heureEcart - date and time ("d/M/yyyy k:m") marked by a line when it is today
	 * @param withCursor - scroll to the current hour on display
	 */
	public void Generate(ArrayList<Cycles> initialyCycles, String heureEcart, Boolean withCursor) {

		// Drops the views of any previous call before rebuilding the grid.
		removeAllViews(); //remove views
		nomVannes.clear();
		withInitPosition = withCursor; //set with initial position
		TextView myColumnSep;
        // Row count; the time line and the selection marker are made this many rows tall.
        nbVannes = initialyCycles.size(); //number of valves

        //Parent layout
		LinearLayout parentLayout = new LinearLayout(getContext());
		parentLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		parentLayout.setOrientation(LinearLayout.VERTICAL);
		
		//Legende Layout
		//--------------------------------------------------------------------
		myLegendeTextLayout = new LinearLayout(getContext());
		myLegendeTextLayout.setOrientation(LinearLayout.HORIZONTAL);
		FrameLayout.LayoutParams lpLegendesText = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		lpLegendesText.setMargins(0, 0, 0, 0);
		parentLayout.addView(myLegendeTextLayout); //layout text
		//One label per hour of the day
		for( int col = 0; col < 24; col++ ){
			TextView myText = new TextView(getContext());
			myText.setWidth(2*largeurQuart);
			myText.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			myText.setText(String.valueOf(col));
			myText.setTextAppearance(R.style.TextAppearance_AppCompat_Small);
			myText.setTextColor(Color.BLACK);
			myLegendeTextLayout.addView(myText);

			//separator column
			myColumnSep = new TextView(getContext());
			myColumnSep.setWidth(2*largeurQuart);
			myLegendeTextLayout.addView(myColumnSep);
		}

		//Layout ticks
		//-------------------------------------------------------------------------------
		myLegendeTickLayout = new LinearLayout(getContext());
		myLegendeTickLayout.setOrientation(LinearLayout.HORIZONTAL);
		FrameLayout.LayoutParams lpLegendesTick= new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		lpLegendesTick.setMargins(0, 0, 0, 0);
		parentLayout.addView(myLegendeTickLayout, lpLegendesTick);

		//separator column
		myColumnSep = new TextView(getContext());
		// With this half-quart spacer, tick i is centred at (i+1) quarts, right under the centre
		// of its hour's label; cycles, the time line and the selection use the same one-quart
		// offset.
		myColumnSep.setWidth(largeurQuart/2);
		myLegendeTickLayout.addView(myColumnSep);
		
		for( int col = 0; col < 96; col++ ){
			
			TextView myText = new TextView(getContext());
            myText.setGravity(Gravity.CENTER);
			myText.setTextAppearance(R.style.TextAppearance_AppCompat_Small);
            myText.setTextColor(Color.BLACK);
			myText.setWidth(largeurQuart);
			
			// Every 4th tick, the start of an hour, is drawn as a bar.
			if(col%4 == 0) {
				myText.setText("|");
			} else {
				myText.setText(".");
			}
			myLegendeTickLayout.addView(myText);
		}
//--------------------------------------------------------------------------------------------

        //Layout for valves
        //--------------------------------------------------------------------------------------------
		//Create scroll view to allow vertical scrolling
        ScrollView verticalScroll = new ScrollView(getContext());
        verticalScroll.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		//relative layout of contents
		contentLayout = new RelativeLayout(getContext());
		contentLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		
		int lastValve;
		int numVanne;

		//for each cycle
		for( Cycles c : initialyCycles)
		{
			// Ids count valves from 1: the previous valve's legend got id lastValve, so this
			// valve's rows are placed below it.
			lastValve = nomVannes.size();
			numVanne = lastValve + 1;

			//Create rectangle for each Valves
	        for( Map.Entry<Integer, Cycle> entry : c.entrySet()) {
				TextView tvVanne = new TextView(getContext());
				tvVanne.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				tvVanne.setHeight(hauteurLigne);
				// Duration in quarts, e.g. 6 quarts at 20 px gives 120 px.
				tvVanne.setWidth(largeurQuart*entry.getValue().getDuree());
				tvVanne.setBackgroundColor(entry.getValue().getEtatColor());
				RelativeLayout.LayoutParams rlvanneparms = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

				//add margin on start time of cycle
				rlvanneparms.setMargins(largeurQuart*(entry.getKey()+1), 0, 0, 0);

				// put in relative all painted rectangles
				if(numVanne > 1) {
					rlvanneparms.addRule(RelativeLayout.BELOW, lastValve);
				} else {
					// The first valve has no earlier legend id to sit below, so its row stays at
					// the top.
					rlvanneparms.addRule(RelativeLayout.BELOW, -1);
				}

				contentLayout.addView(tvVanne, rlvanneparms);
			}

			//create Linear layout for valve name with image
			LinearLayout llVanne = new LinearLayout(getContext());
			llVanne.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			llVanne.setOrientation(LinearLayout.HORIZONTAL);

			//image *
			ImageView imageView = new ImageView(getContext());
			// The circle is drawn only for a visible state colour, but the square ImageView is
			// always added so valve names stay aligned.
			if (c.getCouleurEtatCourant() != R.color.irrigationEtatInvisible) {
				imageView.setImageResource(R.drawable.circle);
				imageView.setColorFilter(ResourcesCompat.getColor(getResources(), c.getCouleurEtatCourant(), null));
			}
			imageView.setLayoutParams(new LinearLayout.LayoutParams(hauteurLigne, hauteurLigne));
			llVanne.addView(imageView);
			
			// text view valve
			TextView tvVanne = new TextView(getContext());
			tvVanne.setText(c.getVanne());
			if(c.getEtat().equals(Cycles.SynchroBase) || c.getEtat().equals(Cycles.SynchroCarte)) {
				// ALB / ALC states shown in orange
				tvVanne.setTextColor(Color.rgb(223, 116, 1));
			} else {
				tvVanne.setTextColor(Color.BLACK);
			}
			tvVanne.setGravity(Gravity.CENTER_VERTICAL);
			tvVanne.setTypeface(Typeface.DEFAULT_BOLD);
			// Transparent so the cycle rectangles in the same row stay visible under the name.
			tvVanne.setBackgroundColor(Color.parseColor("#00000000")); // transparent
			tvVanne.setHeight(hauteurLigne);
			RelativeLayout.LayoutParams rlvannelegendeparms = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			llVanne.addView(tvVanne);

			nomVannes.add(llVanne);
			// This id is the anchor the next valve's rows use with BELOW, so ids 1..n must stay
			// unique within contentLayout.
			llVanne.setId(numVanne);
			
			if(numVanne > 1) {
				rlvannelegendeparms.addRule(RelativeLayout.BELOW, lastValve);
			} else {
				rlvannelegendeparms.addRule(RelativeLayout.BELOW, -1);
			}
			contentLayout.addView(llVanne, rlvannelegendeparms);
		}

        verticalScroll.addView(contentLayout);
        parentLayout.addView(verticalScroll);
//--------------------------------------------------------------------------------------------

		//draw a line at the given time when it is today
		if(heureEcart != null) {
			// k reads hours 1-24, where 24 means midnight.
			final SimpleDateFormat ft = new SimpleDateFormat ("d/M/yyyy k:m");

			// A time that cannot be parsed only skips the line; the rest of the grid is still
			// shown.
			try {
				Calendar c = (GregorianCalendar) GregorianCalendar.getInstance().clone();
				Calendar calEcart = (GregorianCalendar) GregorianCalendar.getInstance().clone();
				calEcart.setTime(ft.parse(heureEcart));

				// Only day and month are compared, so the same date in another year also draws the
				// line.
				if (calEcart.get(Calendar.DAY_OF_MONTH) == c.get(Calendar.DAY_OF_MONTH) && calEcart.get(Calendar.MONTH) == c.get(Calendar.MONTH)) {
					// Quart index of the time, e.g. 14:37 gives 14*4 + 37/15 = 58.
					int quartMax = (calEcart.get(Calendar.HOUR_OF_DAY) * 4) + (int) Math.floor(calEcart.get(Calendar.MINUTE) / 15);

					View timeLine = new View(getContext());

					RelativeLayout.LayoutParams lpColumnSep = new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);

					lpColumnSep.width = 2;
					lpColumnSep.addRule(RelativeLayout.BELOW, -1);
					timeLine.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.WarningColor));
					// Spans every valve row.
					lpColumnSep.height = hauteurLigne * nbVannes;
					// Same one-quart offset as the cycles; the -1 centres the 2 px line on the
					// quart boundary, e.g. quart 58 at 20 px gives 1179 px.
					lpColumnSep.setMargins(largeurQuart * (quartMax + 1) - 1, 0, 0, 0);

					timeLine.setPadding(0, 0, 0, 0);
					contentLayout.addView(timeLine, lpColumnSep);
				}
			} catch (ParseException e) { }
		}

		addView(parentLayout);

		//on touch listener
		setOnTouchListener(new OnTouchListener() {
	        
	            @Override
	        public boolean onTouch(View v, MotionEvent arg1) {
	                // Returns false so the scroll view still handles the gesture; the touch only
	                // starts polling for the end of the scroll.
	                PlanningIrrigation planning = (PlanningIrrigation) v;
	                planning.startScrollerTask();
	                return false;
	            }
	    });
		
		//on scroll listener to move legends
		setOnScrollStoppedListener(new OnScrollStoppedListener() {
	        
            @Override
            public void onScrollStopped() {
                    // Keeps valve names at the visible left edge after each scroll.
                    MoveLegendes();
            }
		});

		//initialize mySCroll
		this.post(new Runnable() {
			// Posted so it runs after the new views are laid out; HorizontalScrollView clamps
			// scrollTo to its content width, which is zero before layout.
			@Override
			public void run() {
				//set scroll X based on initial position
				initPosition();
			}
		});
	}

	/**
	 * Scrolls to the selected quart, or with withInitPosition to one hour before the current hour
	 * (hour 0 stays 0), e.g. at 9:xx to quart 32.
	 */
	public final void initPosition() {
		int newPos = quartSel;

		//if scroll view controller
		if(withInitPosition) {
			Calendar heureActuelle = Calendar.getInstance();
			int hourOfDay = heureActuelle.get(Calendar.HOUR_OF_DAY);
			if (hourOfDay > 0) {
				hourOfDay = hourOfDay - 1;
			}
			//new position based on hour of day
			newPos = hourOfDay * 4;
		}

		scrollTo(newPos * largeurQuart, 0);

		//move legends
		MoveLegendes();
	}

	/**
	 * Must run after Generate, which creates contentLayout and both legend rows; adds a 2 px
	 * marker over all rows and lets touches on the legends move it.
	 */
	public void EnableSelection(int quart) {
		selection = new View(getContext());

		RelativeLayout.LayoutParams lpColumnSep= new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);		

		lpColumnSep.width = 2;
		lpColumnSep.addRule(RelativeLayout.BELOW, -1);
		selection.setBackgroundColor(getResources().getColor(R.color.SelectionColor));
        lpColumnSep.height = hauteurLigne * nbVannes;
        lpColumnSep.setMargins(0, 0, 0, 0);

		selection.setPadding(0, 0, 0, 0);
		contentLayout.addView(selection, lpColumnSep);

		myLegendeTextLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				SetSelection(event, myLegendeTextLayout.getWidth());
				// Keeps the enclosing scroll view from taking the drag, so sliding along the
				// legend moves the selection instead of the calendar.
				myLegendeTextLayout.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		myLegendeTickLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				SetSelection(event, myLegendeTickLayout.getWidth());
				myLegendeTickLayout.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		myLegendeTextLayout.setClickable(true);
		myLegendeTickLayout.setClickable(true);

		ChangeQuartSel(quart);
	}

	private void SetSelection(MotionEvent event, float width) {
		float x = event.getX();
		// Maps touch x to a quart; with 20 px quarts the hour-label row is 1920 px wide, so x =
		// 1000 gives round(980 / 1900 * 96) = 50.
		ChangeQuartSel(Math.round((x - largeurQuart)/(width - largeurQuart) * 96.0F));
	}
	
	public void ChangeQuartSel(int quart) {
		// Values outside 0-95 are ignored and the marker stays put. Requires EnableSelection
		// first, since selection is only created there.
		if(quart>=0 && quart <= 95) {
			this.quartSel = quart; 
			
			RelativeLayout.LayoutParams lpColumnMove = (RelativeLayout.LayoutParams) selection
					.getLayoutParams();
			lpColumnMove.setMargins(largeurQuart*(quartSel+1)-1, 0, 0, 0);
			selection.requestLayout();
		} 
	}
	//------------------------------------------------------
	//-------- Move legende fonction-------------------------
	//------------------------------------------------------
	private void MoveLegendes()
	{
        for( int i = 0; i < nomVannes.size(); i++ ) {
			LinearLayout myLegendeView = nomVannes.get(i);
            RelativeLayout.LayoutParams lpCol = (RelativeLayout.LayoutParams) myLegendeView.getLayoutParams();
            // Follows the scroll so names stay 50 px inside the visible left edge.
            lpCol.setMargins(getScrollX()+50, 0, 0, 0);
            myLegendeView.setLayoutParams(lpCol);
        }
		
		this.postInvalidate();
	}
	
	//Get Current Quart selected
	public String getQuartSelStr()
	{
		String heureQuart;
		String heureMinute;
		
		// E.g. quartSel 37 gives hour 9 and (37 - 36) * 15 = 15 minutes, returned as "09:15".
		Integer newQuart = (int) Math.floor(quartSel/4.0);
		heureQuart = String.valueOf(newQuart);
		
		// Find the difference between quart sel and floor quart sel
		newQuart = (quartSel - (Integer.valueOf(heureQuart)*4))  * 15;
		heureMinute = String.valueOf(newQuart);
		return (heureQuart.length() == 1?"0"+heureQuart:heureQuart)+ ":" + 
					(heureMinute.length() == 1? "0"+heureMinute:heureMinute);
	}
	
	// set scroll stop listener
	public void setOnScrollStoppedListener(PlanningIrrigation.OnScrollStoppedListener listener){	
		onScrollStoppedListener = listener;	
	} 
	
	//scrolling task
	public void startScrollerTask(){
		initialPosition = getScrollX();
		this.postDelayed(scrollerTask, newCheck);
	}

}
