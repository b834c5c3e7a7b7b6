package app.dorvemex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import app.model.Carte;
import app.model.Image;
import app.util.ButtonHelper;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Horizontal strip holding one button per non-base card. currentButton indexes into buttons and
 * stays -1 until generateCartesBandeau builds the strip.
 */
public class BandeauCartes extends LinearLayout {

	
	private ArrayList<Button> buttons;
	private Integer currentButton = -1;
	private GestureDetector gestureDetector;

	
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		private static final int SWIPE_MIN_DISTANCE = 120;
		private static final int SWIPE_MAX_OFF_PATH = 250;
		private static final int SWIPE_THRESHOLD_VELOCITY = 200;
		
		
		@Override
		public boolean onDown(MotionEvent e) {
			// GestureDetector only delivers the later fling if onDown returns true.
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			
			// A fling that drifts more than 250 px vertically is not taken as a horizontal swipe.
			if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
				return false;
			// No button yet (strip not built) or none at all (base cards only): nothing to swipe to.
			if (buttons == null || buttons.isEmpty())
				return false;

			// right to left swipe
			if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
							&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				
				// après la dernière carte, on revient à la première
				if ( currentButton < (buttons.size() - 1) ) {
					currentButton++;
				}
				else {
					currentButton = 0;
				}
				// performClick runs the listener given to generateCartesBandeau, so a swipe acts
				// like a tap on that card.
				buttons.get(currentButton).performClick();
			}

			// left to right swipe
			else 
			{
				if ( (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE) && (Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) )
				{
					if (currentButton > 0 ) 
					{
						currentButton--;
					}
					else
					{
						// Before the first card, it wraps round to the last one. With 4 buttons,
						// index 0 becomes 3.
						currentButton = (buttons.size() - 1);
					}
					buttons.get(currentButton).performClick();
				}
			}
			// False is returned even after a swipe is handled, so the event is never reported as
			// consumed.
			return false;
		}

	}

	// pointe sur le détecteur de geste 
	public GestureDetector getGestureDetector() {
		return gestureDetector;
	}

	/**
	 * Returns the id of the selected button, which is the card id, or -1 when the strip is empty
	 * or not built yet.
	 */
	public int getSelCarteId()
	{
		if ( currentButton != null && buttons != null && currentButton < buttons.size() )
		{
			Button b = buttons.get(currentButton);
			if ( b != null )
			{
				return b.getId();
			}
		}
		return -1;
	}

	// sélectionne dans le bandeau le bouton de la carte passée en paramètre
	public void selectCarte(Context context, View v, HorizontalScrollView scroll)
	{
		// Buttons are matched by view id, so v must be one of the strip's buttons. Every other
		// button is greyed.
		for (int i = 0; i < buttons.size(); i++) {

			Button tempButton = buttons.get(i);
			// cas de la carte sélectionnée
			if (v.getId() == tempButton.getId()) { 
				
				Button b = (Button) v;
				currentButton = i;

				ButtonHelper.GreenButtonStyle(context,b,true);

			}
			// cas des autres cartes du bandeau
			else {
				ButtonHelper.GreyButtonStyle(context,tempButton, true);
			}
		}					
	}
	
	public BandeauCartes(Context context) {
		super(context);
		setPadding(10, 0, 10, 0);
	}
	
	public BandeauCartes(Context context, AttributeSet attrs) {
		super(context, attrs);

		gestureDetector = new GestureDetector(new MyGestureDetector());
		
		setPadding(10, 0, 10, 0);
	}
	
	public void generateCartesBandeau(Context c, OnClickListener listener, ArrayList<Carte> cartes) {

		// On supprime tous les boutons du bandeau
		removeAllViews();
		
		buttons = new ArrayList<>();
		
		// The selection is reset to the first position. If every card is a base card, buttons
		// stays empty and getSelCarteId returns -1.
		currentButton = 0;
		
		for (Iterator<Carte> ic = cartes.iterator(); ic.hasNext();) {
			Carte carte = ic.next();

			// les cartes de base ne sont pas ajoutées
			if ( ! carte.isBase() ) 
			{
				// On ajoute un bouton pour chaque carte
				Button button = new Button(c);
			
				button.setLines(2);

				// The logo is scaled to a square of taille_icone pixels. A logo that fails to load
				// leaves the button without an icon.
				int size = getResources().getDimensionPixelSize(R.dimen.taille_icone);

				String nomfichier = carte.getLogo();
				Image im = new Image();
				Bitmap image = im.loadPicture(nomfichier);
				Drawable dw = null;
			        
				if (image != null) {
					dw = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(image, size, size, true));
				}

				button.setCompoundDrawablesWithIntrinsicBounds(dw, null, null, null);
				String s = carte.getBase() + "\n" + carte.getSonde();
				button.setText(s);
				// The view id is the card id, and buttonForCarteId and selectCarte rely on this.
				// With duplicate ids, the first button wins.
				button.setId(carte.getId());
				button.setOnClickListener(listener);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(2, 0, 2, 0);
				buttons.add(button);
			
				addView(button, lp);
				// Pour calculer la taille du bouton
				button.measure(0, 0);          
			}
		} // fin for
		// ajustement de la largeur
		measure(0, 0);
	}

	
	// fait défiler le bandeau pour afficher la carte sélectionnée
	@Override 
	protected void onLayout ( boolean changed, int l, int t, int r, int b) {
		super.onLayout( changed, l, t, r, b);
		if ( getSelCarteId() != -1 ) { // si une carte est sélectionnée
			// On retrouve le bouton sélectionné
			Button button = buttonForCarteId ( getSelCarteId() );
			if ( button != null ) {
				// on prend le scrollview parent
				HorizontalScrollView scrollView = (HorizontalScrollView) getParent();
				// on cherche le premier décalage à réaliser
				Integer i = (button.getLeft() + button.getMeasuredWidth() ) - ( scrollView.getScrollX() + scrollView.getMeasuredWidth() );
				if ( i > 0 ) { // besoin de décalage à droite
					scrollView.scrollTo(scrollView.getScrollX() + i - 5, 0);
				}
				else {
					// The button starts left of the visible area, so its left edge is aligned with
					// the viewport.
					if ( scrollView.getScrollX() > button.getLeft() ) {
						scrollView.scrollTo(button.getLeft(), 0);
					}
				}							
			}
		}
	}

	public Button buttonForCarteId ( int carteId ) {
		for ( Button b : buttons ) { 
			if ( b.getId() == carteId ) return b;
		}
		return null;
	}

	public Button buttonAtIndex ( int index ) {
		// Returns null when index is past the last button.
		if ( index < buttons.size() ) {
			return buttons.get(index);
		}
		return null;
	}

}
