/*
 * Service menu: shows the balance and commission from configuration row 1 and sends the user to
 * the recharge, invoice-payment or licence flow. Before opening the recharge or invoice screen, it
 * writes the chosen category into the default SharedPreferences under TOPUP_CATEGORIE. The licence
 * button writes nothing, so the last stored category stays. Each of the four buttons finishes this
 * screen after starting its target. When the activity is destroyed while PmrtReceiver has flagged
 * a printer plug, it starts a new instance of itself.
 */
package com.brivetia.Evoucher_PDV;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brivetia.Evoucher_PDV.Helper.DatabaseHelper;
import com.brivetia.Evoucher_PDV.Printer.Usb_Printer;
import com.brivetia.Evoucher_PDV.model.configuration;
import com.brivetia.Utilitaire;

public class service_choice_activity extends Activity {
	/**
	 * The preference key and its two possible values; the recharge and invoice buttons each store
	 * one value under this key.
	 */
	private static  String TAG_TOPUP_RECHARGEMENT="TOPUP_RECHARGEMENT";
	private static String TAG_TOPUP_PAYEMENT_FACTURE="TOPUP_PF"; 
	private static String TAG_TOPUP_CATEGORIE="TOPUP_CATEGORIE";
	
	SharedPreferences perfs ;
	SharedPreferences.Editor editor ;
	Typeface font;
	// USB
	Usb_Printer prnt;
	boolean response = false ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_choice);
        Button home=(Button) findViewById(R.id.home);
        // A single editor is shared by the button handlers, and each handler commits its own
        // write.
        perfs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = perfs.edit();
        	
        home.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(),
						MainActivity.class);
				startActivity(i);
				finish();
			}
		});
        DatabaseHelper db = new DatabaseHelper(getApplicationContext());
        font = Typeface.createFromAsset(getAssets(), "DS-DIGIB.TTF");

	       //Get configuration information
	        configuration config = db.get_Configuration(1);
	        // The helper is closed as soon as the configuration row is read, before any amount is
	        // displayed.
	        db.close();
	        TextView montantTotal = (TextView)findViewById(R.id.montantTotale);
	        TextView montantCommission = (TextView)findViewById(R.id.montantCommission);
	        Utilitaire util = new Utilitaire();
	        montantTotal.setText(util.separationParMilliers(config.getCurrentSolde().toString()) + " DA");
	        montantTotal.setTypeface(font);
	        montantCommission.setText(util.separationParMilliers(config.getCurrentCommission().toString()) + " DA");
	        montantCommission.setTypeface(font);

        
        Button recharge=(Button)findViewById(R.id.recharge_button);
        
        recharge.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				editor.putString(TAG_TOPUP_CATEGORIE, TAG_TOPUP_RECHARGEMENT);	
				// commit writes synchronously, so the category is stored before
				// ChoixTypeRechargement starts.
				editor.commit();	
				Intent i = new Intent(getApplicationContext(),
						ChoixTypeRechargement.class);
				startActivity(i);
				finish();

			}
		});
        final Button Licence=(Button)findViewById(R.id.Licence_logiciels_Button);
        Licence.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// No category is written here, so whatever value an earlier choice stored is left
				// in place.
				Intent i = new Intent(getApplicationContext(), ImadrassatiChoice.class);
				startActivity(i);
				finish();
				
			}
		});
        final Button facture=(Button)findViewById(R.id.Services_facure_Button);
        facture.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same pattern as recharge, storing TOPUP_PF so that ChoixTypePF and later screens
				// see the invoice-payment category.
				editor.putString(TAG_TOPUP_CATEGORIE, TAG_TOPUP_PAYEMENT_FACTURE);	
				editor.commit();	

				Intent i = new Intent(getApplicationContext(),
						ChoixTypePF.class);
				startActivity(i);
				finish();
			}
		});
	}
	@Override
	public void onBackPressed() {
		// After the default back handling, MainActivity is started explicitly and this screen is
		// finished.
		super.onBackPressed();
		Intent i = new Intent(getApplicationContext(),
				MainActivity.class);
		startActivity(i);
		finish();
	}	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A printer plug flagged by PmrtReceiver makes the destroyed screen start a new instance
		// of itself. The flag is cleared first, so one flag yields one restart.
		if (PmrtReceiver.printerJustPluged) {
			Intent i = new Intent(getApplicationContext(), service_choice_activity.class);
			 PmrtReceiver.printerJustPluged = false ;
			startActivity(i);
		}
	}
}
