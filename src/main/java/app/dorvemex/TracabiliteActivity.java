/*
 * Lets the user pick a date range and a periodicity, fetches measurement cards for that range in
 * the background, and shows one card's measures at a time in a list. The dates and the periodicity
 * are restored from DorvemexProperties in onCreate and written back whenever the user changes
 * them. Valider checks the range, then starts DownloadTask, which fills the static cartes field.
 * On success, display builds the card strip and clicks one card button, and onClickCarteBouton
 * turns that card's measurement lines into ListItem rows for CustomAdapter. The cartes field is
 * shared between the background fetch and the click handler, so the handler must tolerate it being
 * null.
 */
package app.dorvemex;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.model.Capteur;
import app.model.Carte;
import app.model.Cartes;
import app.model.LigneDeMesure;
import app.model.ListItem;
import app.model.Mesure;
import app.model.Periodicite;
import app.util.DorvemexProperties;
import app.util.CustomAdapter;
import app.util.DateHelper;
import app.util.GestFichier;
import app.util.ProgressDialogHelper;
import app.ws.WS;

import java.util.ArrayList;
import java.util.Date;

public class TracabiliteActivity extends DorvemexBaseActivity implements AdapterView.OnItemSelectedListener {
	
	/**
	 * Static fields, so the chosen range outlives this activity instance. Both hold day values
	 * built by the picker listeners or by retrieveDate.
	 */
	private static Date date_debut;
	private static Date date_fin;
	
	TextView tv_nom;
	TextView tv_date;
	/**
	 * Shared row buffer for the list, cleared and refilled on every card click before a new
	 * CustomAdapter wraps it.
	 */
	static ArrayList<ListItem> arraylistitem= new ArrayList<ListItem>();
	CustomAdapter adapter;
	ListView lv;
	private View.OnClickListener onClickCarteBouton;
	
    private Spinner spin;
    
    private Button bt_value_datedebut;
    private Button bt_value_datefin;
	private static String idPeriode;
	
	/**
	 * Id of the card shown before the last Valider, so display can reselect it after a reload; -1
	 * means none.
	 */
	private int curSelCarteId = -1;
	
	BandeauCartes ll;

	
	private ProgressDialog pd;
	/**
	 * Result of the last fetch, set to null at the start of each download so a failed request
	 * leaves it null.
	 */
	private static Cartes cartes=null;
	HorizontalScrollView scroll;

	private static String idsession;
    private DatePickerDialog.OnDateSetListener setDateDebut=
		new DatePickerDialog.OnDateSetListener(){
			public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
				// DatePicker months are zero-based, as Date's deprecated constructor expects, and
				// the year is stored relative to 1900; a picked year Y becomes Y-1900.
				date_debut= new Date((year-1900),monthOfYear,dayOfMonth);
				setBtDateText(bt_value_datedebut,date_debut);
				String datesession= DateHelper.stringJpFromDate(date_debut);
				// A start date equal to today is stored as an empty string, which retrieveDate
				// reads back as the current day, so "today" keeps following the calendar on later
				// launches.
				if (datesession.equals(DateHelper.stringJpFromDate(new Date()))) {
					datesession="";
				}
				DorvemexProperties.Write(TracabiliteActivity.this, "TracaDateDebut", datesession);
			}
		};
	
	private DatePickerDialog.OnDateSetListener setDateFin=
		new DatePickerDialog.OnDateSetListener(){
		public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
			date_fin= new Date((year-1900),monthOfYear,dayOfMonth);
			setBtDateText(bt_value_datefin,date_fin);
			String datesession= DateHelper.stringJpFromDate(date_fin);
			// Same rule as for the start date: choosing today stores "" so the end date stays on
			// the current day.
			if (datesession.equals(DateHelper.stringJpFromDate(new Date()))) {
				datesession="";
			}
			DorvemexProperties.Write(TracabiliteActivity.this, "TracaDateFin", datesession);
		}
	};
	static ArrayList<Periodicite> periodicites;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.tracabilite);

		adaptEdgeToEdge();
		
		
        bt_value_datedebut = (Button)findViewById(R.id.bt_value_datedebut);
        bt_value_datefin = (Button)findViewById(R.id.bt_value_datefin);
		
        spin = (Spinner) findViewById(R.id.listePeriodicites);
        // Restored before the buttons are labelled, because setBtDateText and the pickers read
        // these fields.
        date_debut=retrieveDate("TracaDateDebut");
        date_fin=retrieveDate("TracaDateFin");
        

        idPeriode= DorvemexProperties.Read(this, "TracaPeriode");
        
        setBtDateText(bt_value_datedebut,date_debut);
        setBtDateText(bt_value_datefin,date_fin);
              
        // Insertion order sets the spinner order, so the idents appear as 4, 1, 5, 2, 0, 3 and not
        // in numeric order.
        periodicites = new ArrayList<Periodicite>();
        addPeriodicite(4);
        addPeriodicite(1);
        addPeriodicite(5);
        addPeriodicite(2);
        addPeriodicite(0);
        addPeriodicite(3);
              
        ArrayAdapter<Periodicite> dataAdapter = new ArrayAdapter<Periodicite>(this, 
        	android.R.layout.simple_spinner_item, periodicites);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spin.setAdapter(dataAdapter);
        // Selects the stored periodicity by matching its ident as text; if nothing matches, the
        // spinner stays on its first entry.
        if (!idPeriode.equals("")) {
            for (int i=0; i < dataAdapter.getCount(); i++) {
            	String id= Integer.toString(dataAdapter.getItem(i).getIdent()); 
            	if (id.equals(idPeriode)) {
            		spin.setSelection(i);
            		break;
            	}

            }
        }
        spin.setOnItemSelectedListener(this);
		
        lv=(ListView)findViewById(R.id.listView1);
        ll=(BandeauCartes)findViewById(R.id.layoutonglet);
        
        scroll=(HorizontalScrollView)findViewById(R.id.horizontalScrollView1);
        
        
		this.tv_nom=(TextView) findViewById(R.id.tv_Header_nom);
		this.lv.setVisibility(View.GONE);
		
        this.tv_date=(TextView) findViewById(R.id.tv_Header_date);
        this.tv_date.setVisibility(View.GONE);
        
		this.lv.setVisibility(View.GONE);
        // Touches on the list go first to the card strip's gesture detector; when it consumes the
        // event, the list does not handle it.
        this.lv.setOnTouchListener(new View.OnTouchListener() {


			public boolean onTouch(View view, MotionEvent e) {
              // Give the touch to the Layout's Gesture Detector
              if (ll.getGestureDetector().onTouchEvent(e) )
                  return true;
              return false;

			}       
        });
        
        Toolbar toolbar = findViewById(R.id.my_awesome_toolbar);
		setSupportActionBar(toolbar);

		initClickButtons();
   
    }
	
    public void pickDateDebut(View view) {
    	 new DatePickerDialog(TracabiliteActivity.this,
	    		 setDateDebut, date_debut.getYear()+1900,
	    		 date_debut.getMonth(),date_debut.getDate()
	    		 ).show();
    }
    
    
    public void pickDateFin(View view) {
   	 new DatePickerDialog(TracabiliteActivity.this,
   	   			setDateFin, date_fin.getYear()+1900,
   	   		date_fin.getMonth(),date_fin.getDate()
   	   		).show();
   }
    
    public void Valider(View v) {
 	   // Hides the list until the new download has displayed a card.
 	   lv.setVisibility(View.INVISIBLE);
 	   Periodicite p= (Periodicite)spin.getSelectedItem();
 	   AlertDialog alertDialog;

  		// Refuses the request when the end is before the start; equal days are allowed and cover
  		// one whole day.
  		if (date_fin.before(date_debut)) {
  			alertDialog = new AlertDialog.Builder(TracabiliteActivity.this).create();
  			alertDialog.setTitle("Dorvemex");
  			alertDialog.setMessage("La date de début doit être inférieure ou égale à la date de fin.");
  			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {

  		            public void onClick(DialogInterface dialog, int which) {
  		               
  		            } });
  			alertDialog.show();
  			return;
  		}
  		
  		if(!isDatePickedOK(date_debut,date_fin,p)) {
  			return;
  		}
  		
  		// Remembers the selected card before the strip is rebuilt by display.
  		if (ll !=null) {
  			curSelCarteId = ll.getSelCarteId();
  		}
  		
  		// The progress dialog is indeterminate and not cancelable, and it stays up until
  		// onPostExecute dismisses it.
  		pd=ProgressDialog.show(TracabiliteActivity.this, "", getResources().getString(R.string.DownloadTask_update), true,false);
          DownloadTask down = new DownloadTask();
          down.execute();  		
    }
    private class DownloadTask extends AsyncTask<String, Void, Cartes> {
    	protected Cartes doInBackground(String...strings){
    		// Clearing first means a missing session file or a failed call returns null, which
    		// onPostExecute reports through ErrorMessage.
    		if(TracabiliteActivity.cartes!=null) {
    			TracabiliteActivity.cartes = null;
    		}
    		
    		// The web service is called only when the session id file exists.
    		if (GestFichier.TestFile(new String(getString(R.string.filename_idsession)))==true){
    			idsession=GestFichier.Read(getString(R.string.filename_idsession));

    			String dejour= DateHelper.stringJpFromDate(date_debut);
    			// The day bounds are widened to whole days; a single-day range runs from 00:00:00
    			// to 23:59:59 of that day.
    			dejour+=" 00:00:00";
    			String ajour= DateHelper.stringJpFromDate(date_fin);
    			ajour+=" 23:59:59";
    			
    			Periodicite p=(Periodicite)spin.getSelectedItem();
	    		
    			ws=new WS();
    			cartes=ws.getComputeTrames(idsession, dejour, ajour,
    					Integer.toString(p.getIdent()));
    		}
    		return cartes;
    	}
    	protected void onPostExecute(Cartes result){
    		if(pd!=null) {
    			pd.dismiss();
    		}
    		if(result==null) {
    			ErrorMessage();
    			return;
    		}
    		display();
    	}
    }
    
    public void display(){
    	// An empty card list shows a hint to configure cards and sensors, and the list stays
    	// hidden.
    	if(TracabiliteActivity.cartes.getCartes().size()==0){
    		AlertDialog alertDialog = new AlertDialog.Builder(TracabiliteActivity.this).create();
    		alertDialog.setTitle("Dorvemex");
    		alertDialog.setMessage("Aucune carte trouvée. Veuillez configurer les cartes et les capteurs à afficher dans les menus \"Config. cartes\" et \"Config. capteurs\".");
    		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {

    	            public void onClick(DialogInterface dialog, int which) {
    	               
    	            } });
    		alertDialog.show();
    		return;
    	}
    	ArrayList<Carte> listeCartes = TracabiliteActivity.cartes.getCartes();
    	
        if (listeCartes.size() > 0) {
			ll.generateCartesBandeau(this,onClickCarteBouton,listeCartes);
			Button b_select = null;
			// The previous card is reselected by id; if it is gone or none was chosen, the first
			// button is used.
			if (curSelCarteId!= -1) {
				b_select = ll.buttonForCarteId(curSelCarteId);
			}
			if (b_select == null) {
				b_select = ll.buttonAtIndex(0);
			}
			if (b_select != null) {
				// The programmatic click runs onClickCarteBouton, which fills the list before it
				// is made visible.
				b_select.performClick();
				this.lv.setVisibility(View.VISIBLE);	
			}
        }

    }
    
    private void initClickButtons() {
		onClickCarteBouton =new View.OnClickListener(){
    		public void onClick(View view){
       		 	ProgressDialogHelper.showWaitingDialog(TracabiliteActivity.this,null, 500,"","Récupération des mesures");
   		 		
    			// Card buttons carry the card id as their view id, which the loop below matches
    			// against Carte.getId().
    			int idCarte=view.getId();
    			ll.selectCarte(TracabiliteActivity.this,view,scroll);
		  		
    	        arraylistitem.clear();
	 		    
    	        ArrayList<LigneDeMesure> lignesdemesures;
    	    	if(lv!=null) {
    	    		lv.removeAllViewsInLayout();
    	    	}
    	    	// After a failed request the field is null while the strip still shows its cards.
    	    	if (TracabiliteActivity.cartes == null) {
    	    		return;
    	    	}
    	        
    			for (Carte c : TracabiliteActivity.cartes.getCartes()){
    				if (c.getId()==idCarte){
    					tv_nom.setText(c.getBase()+": "+ c.getSonde());
    					lignesdemesures=c.getLignesdemesures();
    					if (lignesdemesures.size()>0){
    						
    						for (LigneDeMesure ldm : lignesdemesures) {

    							// Each measurement line starts with a header row holding its
    							// displayed date, with "date" in the middle column.
    							ListItem item=new ListItem();
    							item.setGauche(ldm.getDateaffichee());
    							item.setMilieu("date");
    							arraylistitem.add(item);
    							
    							ArrayList<Mesure> mesuresaffiche = ldm.getMesures();
    							// A line without measures gets one placeholder row, and the loop
    							// moves on to the next line.
    							if(mesuresaffiche.size()==0) {
    								ListItem i=new ListItem();
    								i.setMilieu(" ");
    								i.setGauche("aucune donnée");
    								arraylistitem.add(i);
    								continue;
    							}
    							for (Mesure mesureaffiche : mesuresaffiche) {
    								ListItem i=new ListItem();
    								i.setMilieu(mesureaffiche.getValeur());
    								// The label and unit come from the card's sensor with the same
    								// id; if none matches they stay unset, and if several match
    								// the last one wins.
    								for (Capteur capteur : c.getCapteurs()) {
    									if (capteur.getId()==mesureaffiche.getId()) {
    										i.setGauche(capteur.getLibelle());
    										i.setDroit(capteur.getUniteAffichee());
    									}
    								}

    								arraylistitem.add(i);
    							}
   							
    						}
    						
    					}else{
    						ListItem item=new ListItem();
							item.setGauche("Aucune donnée pour cette carte");
							item.setMilieu("");
							item.setDroit("");
							arraylistitem.add(item);
    					}
    					
    					
    					// A new adapter is created on each click over the same shared list.
    					adapter = new CustomAdapter(TracabiliteActivity.this,R.id.listView1,arraylistitem);
    					lv.setAdapter(adapter);
    				}
    			}
    		}
 	   };
    }
	
    public void onItemSelected(AdapterView<?> adapter, View v, int i, long lng) {
    	 Periodicite item = (Periodicite)spin.getSelectedItem();
    	 // The ident is stored as text so onCreate can match it against the spinner items on the
    	 // next launch.
    	 idPeriode = Integer.toString(item.getIdent());
    	 DorvemexProperties.Write(this, "TracaPeriode", idPeriode);
     }
     public void onNothingSelected(AdapterView<?> arg0) {
     }

     public boolean isDatePickedOK(Date debut,Date fin,Periodicite p) {

  		// Periodicite decides whether the range is too long for the chosen ident; only then is the
  		// message built.
  		if (!Periodicite.isIntervalleOK(p.getIdent(),debut, fin)) {
  			AlertDialog alertDialog;
  			int intervalleMode=Periodicite.getIntervalleMode(p.getIdent());
  			String modeLibelle ="";
  			// mode 1: interval in days, mode 2: interval in months
  			if (intervalleMode == 1) {
  				// Mode 1 counts the limit in days and mode 2 in months; for example, a limit of 7
  				// in mode 1 reads "7 jours". Any other mode leaves the unit text empty.
  				modeLibelle=Periodicite.getIntervalleMax(p.getIdent())+ " jours";
  			}
  			else if (intervalleMode == 2) {
  				modeLibelle=Periodicite.getIntervalleMax(p.getIdent())+ " mois";
  			}
  			alertDialog = new AlertDialog.Builder(TracabiliteActivity.this).create();
  			alertDialog.setTitle("Dorvemex");
  			alertDialog.setMessage("L'intervalle de temps demandé est trop important pour cette périodicité. " +
  					"Veuillez réduire l'intervalle (intervalle maximal: " +modeLibelle +").");
  			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {

  		            public void onClick(DialogInterface dialog, int which) {
  		               
  		            } });
  			alertDialog.show();
  			return false;
  			}
  		return true;
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig); 
    }

    public void addPeriodicite(int ident)
    {
    	Periodicite p = new Periodicite();
    	p.setIdent(ident);
    	// The label comes from Periodicite for the ident and is what the spinner shows for this
    	// item.
    	p.setLibelle(Periodicite.getLibelle(ident));
    	periodicites.add(p);
    }

    private Date retrieveDate(String keyDate) {
		String dateString=DorvemexProperties.Read(this,keyDate );
		if (dateString.equals("")) {
			// With no stored value, today's date is formatted and parsed back, so it is built the
			// same way as a stored date.
			return DateHelper.dateFromStringJp(DateHelper.stringJpFromDate(new Date()));
		}
		else {
			return DateHelper.dateFromStringJp(dateString);
		}
    }
    
    private void setBtDateText(TextView tv, Date uneDate) {
    	// Buttons show the French format, while DorvemexProperties and the web service request use
    	// the stringJp format.
    	String dateString=DateHelper.stringFrFromDate(uneDate);
        tv.setText(dateString);
    }
}
