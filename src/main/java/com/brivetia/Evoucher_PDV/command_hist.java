package com.brivetia.Evoucher_PDV;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brivetia.Evoucher_PDV.Helper.DatabaseHelper;
import com.brivetia.Evoucher_PDV.model.command_tpe;
import com.brivetia.Evoucher_PDV.model.produit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class command_hist extends Activity {

	ListView listView ;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hist_command);



		
		
		DatabaseHelper db = new DatabaseHelper(getApplicationContext());
		List<command_tpe> h = db.getAllCommandeTpe();
		db.close();
		
		
		List<produit> p = new ArrayList<produit>();
		
		Collections.reverse(h);
		
		for (int i = 0; i < h.size(); i++) {

			produit k = db.get_Produit(h.get(i).getID_produit());
			
			p.add(k);
			
		}

		

		listView = (ListView) findViewById(R.id.list2);

		stock_adapter adapter = new stock_adapter (this, h,p);

		listView.setAdapter(adapter);



		
		
	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.command_hist, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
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
			View rootView = inflater.inflate(R.layout.fragment_hist_command, container, false);
			return rootView;
		}
	}

	@Override
	protected void onDestroy() {
	
		super.onDestroy();
		if (PmrtReceiver.printerJustPluged == true){
			
			
			Intent i = new Intent(getApplicationContext(), 
    				historique.class); 
    		 PmrtReceiver.printerJustPluged = false;
    		  startActivity(i);
    		  
    }
	
	}
	
	
}
