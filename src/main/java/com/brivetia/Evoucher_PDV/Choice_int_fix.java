/*
 * Menu of fixed-line, ADSL and 4G products that shows the terminal's balance and commission and
 * routes to one product screen per button. Each product button starts its screen and finishes this
 * one. Home goes to MainActivity and back goes to product_choice, and both also finish this
 * screen. When the activity is destroyed while PmrtReceiver.printerJustPluged is true, it clears
 * the flag and starts a new instance of itself.
 */
package com.brivetia.Evoucher_PDV;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brivetia.Evoucher_PDV.Helper.DatabaseHelper;
import com.brivetia.Evoucher_PDV.model.configuration;
import com.brivetia.Utilitaire;

/**
 * Algérie Télécom products: fixed line (choice_pro_partic), ADSL particulier / pro, 4G LTE
 * internet / voix.
 */
public class Choice_int_fix extends Activity {

	/**
	 * Loaded once in onCreate from the DS-DIGIB.TTF asset, and used only for the two amount
	 * labels.
	 */
	Typeface font ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choice_int_fix);

		Button home = (Button) findViewById(R.id.home);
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

		// Configuration with key 1 supplies both amounts shown in the header; this screen reads it
		// and never writes it.
		configuration config = db.get_Configuration(1);
		TextView montantTotal = (TextView)findViewById(R.id.montantTotale);
		TextView montantCommission = (TextView)findViewById(R.id.montantCommission);
		Utilitaire util = new Utilitaire();
		// separationParMilliers groups the integer part by thousands, so a balance of "1234567.50"
		// shows as "1 234 567.50 DA".
		montantTotal.setText(util.separationParMilliers(config.getCurrentSolde().toString())+" DA");
		montantTotal.setTypeface(font);
		montantCommission.setText(util.separationParMilliers(config.getCurrentCommission().toString())+" DA");
		montantCommission.setTypeface(font);

		ouvrir(R.id.btn_fixe, choice_pro_partic.class);
		ouvrir(R.id.btn_adsl_particulier, Adsl_particu_products.class);
		ouvrir(R.id.btn_adsl_pro, Adsl_pro_products.class);
		ouvrir(R.id.btn_4g_internet, Product4gLteInternet.class);
		ouvrir(R.id.btn_4g_voix, Product4gLteVoix.class);
	}

	/**
	 * Gives the button a click handler that starts ecran and finishes this screen; ecran is final
	 * so the anonymous listener can capture it.
	 */
	private void ouvrir(int idBouton, final Class<?> ecran) {
		Button bouton = (Button) findViewById(idBouton);
		bouton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), ecran);
				startActivity(i);
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		Intent i = new Intent(getApplicationContext(),
				product_choice.class);
		startActivity(i);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The flag is cleared before the new instance starts, so that instance's own onDestroy
		// will not start yet another copy unless the flag is set again.
		if (PmrtReceiver.printerJustPluged) {
			Intent i = new Intent(getApplicationContext(), Choice_int_fix.class);
			PmrtReceiver.printerJustPluged = false;
			startActivity(i);
		}
	}
}
