package com.brivetia.Evoucher_PDV;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

public class historique extends TabActivity {
	
	private FragmentTabHost mTabHost;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.histo);
       
        
        TabHost tabHost = getTabHost(); // The activity TabHost
		TabHost.TabSpec spec; // Reusable TabSpec for each tab
		Intent intent; // Reusable Intent for each tab
		// Create an Intent to launch an Activity for the tab (to be reused)
		// Initialize a TabSpec for each tab and add it to the TabHost
		spec = tabHost.newTabSpec("Commande");
		spec.setIndicator(
		"Commande",
		getResources().getDrawable(R.drawable.icon_photos_tab));
		intent = new Intent(this, command_hist.class);
		spec.setContent(intent);
		tabHost.addTab(spec);
	 
		spec = tabHost.newTabSpec("Vente");
		spec.setIndicator(
		"Vente",
		getResources().getDrawable(R.drawable.icon_songs_tab));
		intent = new Intent(this, custom_Activity.class);
		spec.setContent(intent);
		tabHost.addTab(spec);
	    
		spec = tabHost.newTabSpec("Duplicata");
		spec.setIndicator(
		"Duplicata",
		getResources().getDrawable(R.drawable.icon_photos_tab));
		intent = new Intent(this, custom_Activity2.class);
		spec.setContent(intent);
		tabHost.addTab(spec);
		
		
		spec = tabHost.newTabSpec("TOP UP");
		spec.setIndicator(
		"TOP UP",
		getResources().getDrawable(R.drawable.icon_photos_tab));
		intent = new Intent(this, TopUpHistory.class);
		spec.setContent(intent);
		tabHost.addTab(spec);
		
	      
    }
 
    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
 
        public PlaceholderFragment() {
        }
 
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_hist, container,
                    false);
            return rootView;
        }
    }
    
    @Override
    protected void onDestroy() {
	    super.onDestroy();
	    if(true == PmrtReceiver.printerJustPluged){
	    Intent i = new Intent(getApplicationContext(), historique.class);
	    PmrtReceiver.printerJustPluged = false;  //reset the flag before restarting the activity
	    startActivity(i);
	   
	}
    }
}
