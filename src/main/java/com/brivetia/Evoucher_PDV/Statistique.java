/*
 * Statistics screen built as a TabActivity with three tabs, each hosting a separate activity:
 * Transaction, Commission and RapportDesVentes. Leaving it with back returns to MainActivity. When
 * PmrtReceiver.printerJustPluged is set at destruction, the screen relaunches itself after
 * clearing the flag. PlaceholderFragment only inflates the fragment_hist layout.
 */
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

public class Statistique extends TabActivity {
	private FragmentTabHost mTabHost;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.histo);
		
		
		// getTabHost requires the histo layout to contain a TabHost with the standard android
		// tabhost id, or TabActivity fails at runtime.
		TabHost tabHost = getTabHost();
		 
		// Tab for Transactions
		TabHost.TabSpec songspec = tabHost.newTabSpec("Transactions");
		// setting Title and Icon for the Tab
		songspec.setIndicator("Transactions", getResources().getDrawable(R.drawable.icon_photos_tab));
		// Each tab runs a full activity started through its Intent rather than a view or fragment.
		Intent songsIntent = new Intent(this, Transaction.class);
		songspec.setContent(songsIntent);

		// Tab for Commission
		TabHost.TabSpec songspec1 = tabHost.newTabSpec("Commission");
		// setting Title and Icon for the Tab
		songspec1.setIndicator("Commission", getResources().getDrawable(R.drawable.icon_photos_tab));
		Intent songsIntent1 = new Intent(this, Commission.class);
		songspec1.setContent(songsIntent1);

		// Tab for the comparative report
		TabHost.TabSpec songspec2 = tabHost.newTabSpec("Rapport Comparatif");
		// setting Title and Icon for the Tab
		songspec2.setIndicator("Comparaison", getResources().getDrawable(R.drawable.icon_photos_tab));
		Intent songsIntent2 = new Intent(this, RapportDesVentes.class);
		songspec2.setContent(songsIntent2);
		
		
		
		// Adding all Spec to TabHost
		tabHost.addTab(songspec);
		tabHost.addTab(songspec1);
		tabHost.addTab(songspec2);

		 

		
	}

	 

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// If the shared flag is set when the screen is destroyed, it is cleared and a new
		// Statistique is started, so the screen comes back once instead of repeatedly.
		if(PmrtReceiver.printerJustPluged == true){
			 Intent i = new Intent(getApplicationContext(),Statistique.class);
			 PmrtReceiver.printerJustPluged = false;
			 startActivity(i);
		}
	}
	
	 @Override
		public void onBackPressed() {
			super.onBackPressed();
	    
			
			// Go to MainActivity
					   Intent i = new Intent(getApplicationContext(),MainActivity.class);
					  startActivity(i);
					  finish(); 
	 }

	/**
	 * Plain fragment whose view is just the fragment_hist layout, attached to container only by
	 * the caller.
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

}
