/*
 * Shows ListItem rows in three columns using list_item, recycling views through a ViewHolder
 * stored in each view's tag. A row whose middle value is "date" becomes a header that shows only
 * the left text in the title colour; other rows show the left, middle and right values in black.
 */
package app.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dorvemex.R;
import app.model.ListItem;

import java.util.ArrayList;

public class CustomAdapter extends ArrayAdapter<ListItem> {
	public static class ViewHolder{
		public TextView item1;
		public TextView item2;
		public TextView item3;
	}

	private ArrayList<ListItem> entries;
	private Activity activity;

	public CustomAdapter(Activity activity, int textViewResourceId,ArrayList<ListItem> entries) {
		super(activity, textViewResourceId, entries);
		this.entries = entries;
		this.activity = activity;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;
		// A new view gets its holder here and a recycled one returns it from its tag, so every
		// view from this adapter carries one.
		if(v == null) {
		    LayoutInflater vi = (LayoutInflater)activity.getSystemService(
		            Activity.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.list_item, null);
			holder = new ViewHolder();
			holder.item1 = (TextView) v.findViewById(R.id.tv_capteur);
			holder.item2 = (TextView) v.findViewById(R.id.tv_valeur);
			holder.item3 = (TextView) v.findViewById(R.id.tv_unite);
			v.setTag(holder);
		  }
		  else
		  {
		    holder=(ViewHolder)v.getTag();
		  }
		ListItem i = entries.get(position);

		if (i != null) { 
			// The match ignores case, e.g. "Date" also makes a header; both branches set the text
			// colour because a recycled view may come from the other kind of row.
			if (i.getMilieu().equalsIgnoreCase("date")) {
					LinearLayout toto = (LinearLayout) v.findViewById(R.id.toto);
					toto.setBackgroundColor(Color.WHITE);
					holder.item1.setTextColor(activity.getResources().getColor(R.color.TitleColor));
					holder.item1.setText(i.getGauche());
					holder.item2.setText("");
					holder.item3.setText("");
			} else {
				LinearLayout toto = (LinearLayout) v.findViewById(R.id.toto);
				toto.setBackgroundColor(Color.WHITE);
				holder.item1.setTextColor(Color.BLACK);
				holder.item1.setText(i.getGauche());
				holder.item2.setText(i.getMilieu());
				holder.item3.setText(i.getDroit());
			}
		} else {
			// Reached when the list holds a null entry.
			holder.item1.setText("Aucun enregistrement");
		}
		return v;
	}

	public void clearAdapter() {
		this.entries.clear();
		this.notifyDataSetChanged();
    }

}
