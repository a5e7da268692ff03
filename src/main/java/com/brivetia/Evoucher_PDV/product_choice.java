/*
 * Shows the current balance and commission from configuration row 1, suffixed with "DA" in an
 * asset font, and routes each operator button to its product screen. Each of the four operator
 * buttons and the home button starts its target and finishes this activity. Back from the target
 * therefore does not return here. The system back key leads to ChoixTypeRechargement instead.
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

public class product_choice extends Activity {
	/**
	 * Loaded from the asset DS-DIGIB.TTF in onCreate and applied to both amount labels.
	 */
	Typeface font;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_choice);
		
        Button home=(Button) findViewById(R.id.home);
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
        TextView montantTotal = (TextView)findViewById(R.id.montantTotale);
        TextView montantCommission = (TextView)findViewById(R.id.montantCommission);
        Utilitaire util = new Utilitaire();
        // Both amounts pass through util.separationParMilliers and get the " DA" suffix before
        // display.
        montantTotal.setText(util.separationParMilliers(config.getCurrentSolde().toString()) + " DA");
        montantTotal.setTypeface(font);
        montantCommission.setText(util.separationParMilliers(config.getCurrentCommission().toString()) + " DA");
        montantCommission.setTypeface(font);
        // Button ids map to targets as follows: btn_pr_ooredoo to ooredoo_list_prdct,
        // btn_pr_mobilis to Algerie_telecom_prdc, btn_pr_djezzy to djezzy_recharge_activity and
        // btn_pr_algerie_telecom to Choice_int_fix.
        Button Oredoo_prct_show = (Button)findViewById(R.id.btn_pr_ooredoo);
        Button Mobilis_prct_show = (Button)findViewById(R.id.btn_pr_mobilis);
        Button Djezzy_prct_show = (Button)findViewById(R.id.btn_pr_djezzy);
        Button Alg_telecom_prct_show = (Button)findViewById(R.id.btn_pr_algerie_telecom);

        
        Oredoo_prct_show.setOnClickListener(new View.OnClickListener() {
 			
 			@Override
 			public void onClick(View v) {
 				Intent i = new Intent(getApplicationContext(),
 						ooredoo_list_prdct.class);
 				startActivity(i);
 				finish();
 			}
 		});
        Mobilis_prct_show.setOnClickListener(new View.OnClickListener() {
 			
 			@Override
 			public void onClick(View v) {
 				Intent i = new Intent(getApplicationContext(),
 						Algerie_telecom_prdc.class);
 				startActivity(i);
 				finish();
 			}
		});

        Djezzy_prct_show.setOnClickListener(new View.OnClickListener() {
 			
 			@Override
 			public void onClick(View v) {
 				Intent i = new Intent(getApplicationContext(),
 						djezzy_recharge_activity.class);
 				startActivity(i);
 				finish();
 			}
		});
        Alg_telecom_prct_show.setOnClickListener(new View.OnClickListener() {
 			
 			@Override
 			public void onClick(View v) {
 				Intent i = new Intent(getApplicationContext(),
 						Choice_int_fix.class);
 				startActivity(i);
 				finish();
 			}
		});
	}
	/**
	 * Back is overridden without calling super: it opens ChoixTypeRechargement and finishes, so
	 * back always leads there rather than to the previous screen in the stack.
	 */
	@Override
	public void onBackPressed() {
		Intent i = new Intent(getApplicationContext(), ChoixTypeRechargement.class);
		startActivity(i);
		finish();
	}
}
