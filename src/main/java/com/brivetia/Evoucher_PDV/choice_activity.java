/*
 * Start screen with two choices. The Offline button opens MainActivity and the Online button opens
 * service_choice_activity, and each button closes this screen once the next one has started.
 */
package com.brivetia.Evoucher_PDV;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class choice_activity extends Activity{
	
	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
        
        setContentView(R.layout.choice_layout);
        Button btn1 = (Button) findViewById(R.id.Offline_Button);
          Button btn2 = (Button) findViewById(R.id.Online_Button);
          
          
          btn1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), 
		        		MainActivity.class); 
		            
		         startActivity(i);
		         // Finishing here takes this screen off the back stack, so pressing back in
		         // MainActivity does not return to it.
		         choice_activity.this.finish(); 
				
			}
		});
          
          btn2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Intent i = new Intent(getApplicationContext(), 
							service_choice_activity.class); 
				     
				         startActivity(i);
				         // The same applies to the online path: service_choice_activity replaces
				         // this screen rather than stacking on it.
				         choice_activity.this.finish();
					
				}
			});
		
		
		
	}

	@Override
	public void onBackPressed() {
	     
		
	 	finish();
	 	// System.exit(0) ends the whole process, so pressing back on this screen closes the app,
	 	// not only this activity.
	 	System.exit(0);
		
	 	finish();
		
		
		}
	
}
