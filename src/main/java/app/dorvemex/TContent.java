/*
 * Logs the string extra "valeur" from the starting intent, then shows it as the only content of
 * the screen in a plain TextView. Configuration changes go straight to the superclass.
 */
package app.dorvemex;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

public class TContent extends Activity {

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    String valeur = getIntent().getStringExtra("valeur");
    
    Log.d("azazdazad",valeur);
  
    TextView  textView = new TextView(this);    
    textView.setText(valeur);
    setContentView(textView);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    
      super.onConfigurationChanged(newConfig);
  
  }
}
