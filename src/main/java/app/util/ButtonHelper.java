/*
 * Applies the app's green or grey button look (background drawable and text colour) and can give a
 * button a full-width layout with side margins.
 */
package app.util;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;

import app.dorvemex.R;

public class ButtonHelper {

	/**
	 * large is unboxed, so passing null throws NullPointerException.
	 */
	public static void GreenButtonStyle(Context context, Button b, Boolean large) {
		b.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.greenbutton));
		b.setTextColor(context.getResources().getColor(android.R.color.white));
		if (large) {
			b.setLayoutParams(ButtonLayout());
		}
	}

	public static void GreyButtonStyle(Context context, Button b, Boolean large) {
		b.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.greybutton));
		b.setTextColor(context.getResources().getColor(android.R.color.black));
		b.setLayoutParams(ButtonLayout());
		if (large) {
			b.setLayoutParams(ButtonLayout());
		}
	}

	/**
	 * Returns a new params object on each call: parent width, content height, and 10-pixel left
	 * and right margins.
	 */
	public static LinearLayout.LayoutParams ButtonLayout() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
		);
		params.setMargins(10, 0, 10, 0);

		return params;
	}
}
