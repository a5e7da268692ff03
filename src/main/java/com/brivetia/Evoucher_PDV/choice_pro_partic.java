/*
 * Screen that shows the stored balance and commission from configuration record 1 in the DS-DIGIB
 * digital font. It lets the user choose the particulier or pro product lists, or go back home.
 * Each forward button starts the next activity and finishes this one, and back goes to
 * product_choice in the same way. The options menu opens stock_online only when ConnectionDetector
 * reports a connection. onDestroy relaunches this screen when the static
 * PmrtReceiver.printerJustPluged flag is set, a flag the history screens also read and clear.
 */
package com.brivetia.Evoucher_PDV;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.brivetia.Evoucher_PDV.Helper.DatabaseHelper;
import com.brivetia.Evoucher_PDV.model.configuration;
import com.brivetia.Utilitaire;

public class choice_pro_partic extends Activity  {
	
	/**
	 * Loaded from assets in onCreate and applied to both amount labels.
	 */
	Typeface font ;


@Override
protected void onCreate(Bundle savedInstanceState) {
	
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_choice_pro_partic);
	
	Button home = (Button) findViewById(R.id.home);
	
	home.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent i = new Intent(getApplicationContext(), 
	        		MainActivity.class); 
	            
	         startActivity(i);
	         choice_pro_partic.this.finish();
			
		}
	});
	
	 DatabaseHelper db = new DatabaseHelper(getApplicationContext());
		font = Typeface.createFromAsset(getAssets(), "DS-DIGIB.TTF");
		
		// Only configuration row 1 is read; getCurrentSolde and getCurrentCommission must be
		// non-null, or the toString calls below throw.
		configuration config = db.get_Configuration(1);
		
		TextView montantTotal = (TextView)findViewById(R.id.montantTotale);
		TextView montantCommission = (TextView)findViewById(R.id.montantCommission);
		
		Utilitaire util = new Utilitaire();
		
		
		// Each amount is turned into text, passed through separationParMilliers, and given the "
		// DA" suffix before display.
		montantTotal.setText(util.separationParMilliers(config.getCurrentSolde().toString())+" DA");
		montantTotal.setTypeface(font);
		montantCommission.setText(util.separationParMilliers(config.getCurrentCommission().toString())+" DA");
		montantCommission.setTypeface(font);
		
		
		Button btn_part = (Button) findViewById(R.id.particulier_fix_button);
		Button btn_pro = (Button) findViewById(R.id.pro_fix_Button);
		btn_part.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				Intent i = new Intent(getApplicationContext(), fix_particulier_products.class);
				  
		        startActivity(i);
		        choice_pro_partic.this.finish();
				
			}
		});
		btn_pro.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				Intent i = new Intent(getApplicationContext(), Fix_pro_products.class);
				  
		        startActivity(i);
		        choice_pro_partic.this.finish();
				
			}
		});
	
}

@Override
public void onBackPressed() {
	// Back does not pop the stack: it starts product_choice explicitly and finishes this screen.
	Intent i = new Intent(getApplicationContext(), 
			product_choice.class);
	
	 startActivity(i);
  choice_pro_partic.this.finish(); 
	
}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.stock, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		switch (id) {
		
		// Settings is consumed with no action; the break falls through to return true.
		case R.id.action_settings:
			
			break;
			
		case R.id.action_st_online:
			
			ConnectionDetector cd = new ConnectionDetector(getApplicationContext());

			// When there is no connection, only a toast is shown. Both branches break to the final
			// return true, so the item counts as handled either way.
			boolean Connection = cd.isConnectingToInternet(getApplicationContext());
			
			
			if (Connection){
		        Intent i = new Intent(this, stock_online.class);
	            startActivity(i);
	            break;
			}
			else{
				Toast.makeText(this,"Pas de connection internet merci de vous connecté", Toast.LENGTH_SHORT).show();
				break;
			}
		
		default:
			
			// Items not handled here go to the default Activity handling.
			return super.onOptionsItemSelected(item);
			
		}
		return true;
		
			
		
	}
	
	@Override
	protected void onDestroy() {
	
		super.onDestroy();
		// The flag is cleared before the new instance starts, so that instance's own onDestroy
		// will not relaunch again unless the flag is set once more.
		if (PmrtReceiver.printerJustPluged == true){
			
			
			Intent i = new Intent(getApplicationContext(), 
    				choice_pro_partic.class); 
    		 PmrtReceiver.printerJustPluged = false;
    		  startActivity(i);
    		  
    }
	
	}
	
	

}
