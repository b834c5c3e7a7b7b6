/*
 * Edits up to three semicolon-separated email addresses held in three text fields. populate must
 * run first, since it is the only place the static fields are set.
 */
package app.dorvemex;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TableLayout;

import org.apache.commons.validator.routines.EmailValidator;

public class Emails extends TableLayout {
	private static EditText et_email_1;
	private static EditText et_email_2;
	private static EditText et_email_3;

	public Emails(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void populate(String emails) {
		et_email_1 = (EditText)findViewById(R.id.et_email_1);
		et_email_2 = (EditText)findViewById(R.id.et_email_2);
		et_email_3 = (EditText)findViewById(R.id.et_email_3);

		// For "a;b;c;d" only a, b and c are shown. An empty string yields one empty part, which
		// clears the first field.
		String[] mesEmails = emails.split(";");
		if(mesEmails.length>0){
			et_email_1.setText(mesEmails[0]);
			if(mesEmails.length>1){
				et_email_2.setText(mesEmails[1]);
				if(mesEmails.length>2){
					et_email_3.setText(mesEmails[2]);
				}
			}
		}
	}

	public String getEmails() {
		// Joining stops at the first empty field, so with fields a, empty, c the result is "a" and
		// c is dropped.
		String emails="";
		if(!et_email_1.getText().toString().isEmpty()){
			emails = et_email_1.getText().toString();

			if(!et_email_2.getText().toString().isEmpty()) {
				emails = emails + ";" + et_email_2.getText().toString();

				if(!et_email_3.getText().toString().isEmpty()) {
					emails = emails + ";" + et_email_3.getText().toString();
				}
			}
		}
		return emails;
	}

	public String validate() {
		// Returns an empty string when everything is valid. Otherwise each invalid field adds a
		// newline and its message. Checking stops at the first empty field, just as getEmails
		// does.
		String retour = "";
		if(!et_email_1.getText().toString().isEmpty()) {
			if(!EmailValidator.getInstance().isValid(et_email_1.getText().toString())) {
				retour += "\n" + getResources().getString(R.string.chrono_erreur_email1_invalide);
			}
			if(!et_email_2.getText().toString().isEmpty()) {
				if(!EmailValidator.getInstance().isValid(et_email_2.getText().toString())) {
					retour += "\n" + getResources().getString(R.string.chrono_erreur_email2_invalide);
				}
				if(!et_email_3.getText().toString().isEmpty()) {
					if(!EmailValidator.getInstance().isValid(et_email_3.getText().toString())) {
						retour += "\n" + getResources().getString(R.string.chrono_erreur_email3_invalide);
					}
				}
			}
		}
		return retour;
	}
}
