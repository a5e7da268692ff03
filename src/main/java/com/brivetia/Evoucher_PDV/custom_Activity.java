/*
 * Lists printing history. Impressions from getAllImpressionsForHistory are reversed, paired one to
 * one with their produit rows, and passed to CustomBaseAdapter on list1. When the screen is
 * destroyed while PmrtReceiver.printerJustPluged is set, historique is opened and the flag is
 * cleared.
 */
package com.brivetia.Evoucher_PDV;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.brivetia.Evoucher_PDV.Helper.DatabaseHelper;
import com.brivetia.Evoucher_PDV.model.impression;
import com.brivetia.Evoucher_PDV.model.list_item;
import com.brivetia.Evoucher_PDV.model.produit;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class custom_Activity extends Activity{
	 
	  
	  
	/**
	 * Produit, Quantite, Dist and oper are parallel arrays read with the same index i. They must
	 * keep the same length (four), and every Quantite entry must parse with Long.valueOf.
	 */
	public static final String[] Produit = new String[] { "Mobilis Datanew", "Ooredoo MCS",
          "Djezzy Moon", "Ooredoo MCS" }; 
	
	public static final String[] Quantite = new String[] { "500", "6000",
     "900", "200" }; 
	
	public static final Integer[] oper =new Integer[]{R.drawable.mobilis,
			R.drawable.nedjma,R.drawable.djezzy,R.drawable.nedjma};

	public static final Integer[] Dist =new Integer[]{R.drawable.datanews,
			R.drawable.mcs,R.drawable.moon,R.drawable.mcs};

	
	 ListView listView;
     List<list_item> rowItems;
	  @Override
	  public void onCreate(Bundle savedInstanceState) {
		
		  
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.listview_activity);


	   
	    DatabaseHelper db = new DatabaseHelper(this.getApplicationContext());
	    List<impression> h = db.getAllImpressionsForHistory();
		List<produit> p = new ArrayList<produit>();
		
		// Reversing before the lookups keeps p aligned with h: p.get(i) is the product of
		// h.get(i), the pairing CustomBaseAdapter receives.
		Collections.reverse(h);
		
		for (int i = 0; i < h.size(); i++) {

			// This is one database lookup per impression, so a history of n rows makes n
			// get_Produit calls here.
			produit k = db.get_Produit(h.get(i).getID_produit());
			
			p.add(k);
			
		}

	
    
        rowItems = new ArrayList<list_item>();
        for (int i = 0; i < Produit.length; i++) {
            list_item item = new list_item(i,Produit[i],  Long.valueOf(Quantite[i]), 1, getDateTime(), "Satisfait", Dist[i], oper[i]);
                rowItems.add(item);
        }
        
        
        listView = (ListView) findViewById(R.id.list1);
        
        CustomBaseAdapter adapter = new CustomBaseAdapter(this, h,p);
        listView.setAdapter(adapter);

	  }
	  /**
	   * Returns the current local time in the form yyyy-MM-dd HH:mm:ss under the default locale,
	   * using a new formatter on each call.
	   */
	  public String getDateTime() {
	        SimpleDateFormat dateFormat = new SimpleDateFormat(
	                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	        Date date = new Date();
	        return dateFormat.format(date);
	    }
	  
	  @Override
		protected void onDestroy() {
		
			super.onDestroy();
			if (PmrtReceiver.printerJustPluged == true){
				
				
				Intent i = new Intent(getApplicationContext(), 
	    				historique.class); 
	    		 // Clearing the flag before startActivity limits it to one relaunch each time the
	    		 // flag is set.
	    		 PmrtReceiver.printerJustPluged = false;
	    		  startActivity(i);
	    		  
	    }
		
		}

}
