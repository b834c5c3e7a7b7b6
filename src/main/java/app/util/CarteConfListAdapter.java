/*
 * Lists cards with one checkbox each and sends every toggle to the web service through
 * setCartesconf. Checked flags start from each entry's other value and are kept in a list parallel
 * to the entries; a click updates that list, opens the loading dialog and runs a background task,
 * whose result keeps the box or flips it back.
 */
package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dorvemex.R;
import app.model.ListItem;
import app.ws.WS;

import java.util.ArrayList;

public class CarteConfListAdapter extends ArrayAdapter<ListItem> {
	public static class ViewHolder {
		public TextView item1;
		public CheckBox cb;
	}

	private ArrayList<ListItem> entries;
	/**
	 * Indexed like entries; getView restores each box from here, since a recycled view carries the
	 * state of another row.
	 */
	private ArrayList<Boolean> itemChecked = new ArrayList<Boolean>();
	private WS webservice;
	private int idcarte;
	private boolean visible;
	private ProgressDialog pd = null;
	private String idsession;

	public CarteConfListAdapter(Activity activity, int textViewResourceId, ArrayList<ListItem> entries) {
		super(activity, textViewResourceId, entries);
		this.entries = entries;
		for (int i = 0; i < this.getCount(); i++) {

			// Only "true", ignoring case, starts checked, e.g. "TRUE" does and "1" does not.
			if (entries.get(i).getAutre().equalsIgnoreCase("true")) {
				itemChecked.add(i, true);
			} else {
				itemChecked.add(i, false);
			}
		}

	}

	@Override
	public View getView(final int pos, View inView, ViewGroup parent) {
		View v = inView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) this.getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.list_detail_conf, null);
		}
		TextView tv = (TextView) v.findViewById(R.id.textConf);
		// Final so that the listener and task below act on this row's box; every bind replaces the
		// previous listener with a new one.
		final CheckBox cBox = (CheckBox) v.findViewById(R.id.checkboxConf);

		cBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				displayLoading();
				CheckBox cb = (CheckBox) v.findViewById(R.id.checkboxConf);
				if (cb.isChecked()) {
					itemChecked.set(pos, true);
				} else if (!cb.isChecked()) {
					itemChecked.set(pos, false);
				}

				// Parses the tag set from the item's middle value as the card id; a non-integer
				// tag throws NumberFormatException.
				idcarte = Integer.parseInt(cb.getTag().toString());
				visible = cb.isChecked();
				// A missing session file leaves idsession as it was after an earlier click, or
				// null.
				if (GestFichier.TestFile("idsession")) {
					idsession = GestFichier.Read("idsession");
				}
				new DownloadTask().execute();
			}

			class DownloadTask extends AsyncTask<String, Void, Boolean> {

				@Override
				protected void onPostExecute(Boolean result) {

					// A null result means the call failed, false that the server refused it: the box
					// and its kept state are flipped back and the error message is shown. The loading
					// dialog closes in every case.
					if (result == null || !result) {
						cBox.setChecked(!cBox.isChecked());
						itemChecked.set(pos, cBox.isChecked());
						AlertDialog.Builder ad = new AlertDialog.Builder(getContext());
						ad.setMessage(result == null ? webservice.getMessageErreur() : "La modification a échoué.").setCancelable(false)
								.setPositiveButton("OK", null);

						AlertDialog alert = ad.create();
						alert.show();
					}

					pd.dismiss();

				}

				@Override
				protected Boolean doInBackground(String... params) {

					webservice = new WS();
					// Sends the card id as a string and the checked state as visibility; a null
					// result is reported with the web service's own message.
					return webservice.setCartesconf(idsession, String.valueOf(idcarte), visible);

				}

			}

		});

		cBox.setChecked(itemChecked.get(pos));
		ListItem i = entries.get(pos);
		RelativeLayout toto = (RelativeLayout) v.findViewById(R.id.LLConf);
		toto.setBackgroundColor(Color.WHITE);
		tv.setText(i.getDroit());
		tv.setTextColor(Color.BLACK);
		cBox.setTag(i.getMilieu());
		return v;

	}

	public void displayLoading() {
		pd = ProgressDialog.show(this.getContext(), "", "Chargement", true, false);
	}

	public void clearAdapter() {
		this.entries.clear();
		notifyDataSetChanged();
	}
}
