/*
 * Lets the user pick a vendor, one of its products and a date range, then opens etat_preparation
 * with those choices. On creation it reads connection settings and the merchant id from
 * configuration row 1 and fetches a JSON document synchronously. It fills the vendor spinner from
 * the document's "underVendor" array and keeps its "product" object, whose entries are keyed by
 * vendor name. Choosing a vendor splits the "id/name" entry into s and loads that vendor's product
 * names into the second spinner, while the two image buttons open date pickers that write into the
 * two text fields. The button forwards s[0], the product name and both dates.
 */
package com.brivetia.Evoucher_PDV;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.brivetia.Evoucher_PDV.Helper.DatabaseHelper;
import com.brivetia.Evoucher_PDV.model.configuration;
import com.brivetia.Evoucher_PDV.parser.JSONParser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class pre_preparation_etat extends Activity {
	 /**
	  * Id passed to showDialog by the second image button; it matches case 0 in onCreateDialog,
	  * whose picker fills mEdit2.
	  */
	 int DATE_DIALOG_ID = 0;
	 /**
	  * day, Month and Year are shared by both pickers and onCreateDialog; Month is zero-based, as
	  * in Calendar.
	  */
	 int day;
	  int Month;
	  int Year;
	  
	  EditText mEdit; 
	  EditText mEdit2;
	  ProgressDialog mProgress;
	  
	  public String Addr;
	  String TAG_Under_vendor="underVendor";
	  String TAG_product_under="product";
	
	  /**
	   * Filled from the response and null if parsing fails on the first run, which makes
	   * loadSpinnerData throw and sends control to the error alert.
	   */
	  JSONArray UndervendorArray = null;
	  /**
	   * Maps each vendor name to an array of product objects, read by the first spinner's
	   * listener.
	   */
	  JSONObject Product_undervendorObject = null;
	  
	  /**
	   * Current vendor entry split on "/": s[0] is the vendor id and s[1] its name; null until a
	   * non-empty vendor entry is selected.
	   */
	  String[] s ;
	  
	  JSONObject jo;
	  public JSONParser jParser;
	  JSONArray ja;
	  
	  String req_listvendor="/e_voucher_front_office/tpe_list_undervendorServlet?id_Vendor=";
	  
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pre_preparation);
		
		ImageButton ibtn1=(ImageButton) findViewById(R.id.imageButton1);
		ImageButton ibtn2=(ImageButton) findViewById(R.id.imageButton2);
		
		mEdit  = (EditText)findViewById(R.id.editText1);
	    mEdit2= (EditText)findViewById(R.id.editText2);
		Button btn_pre_etat=(Button) findViewById(R.id.btn_get_etat_pre_command);
		
		final Spinner  sp=(Spinner) findViewById(R.id.spinner_commercant_etat);
		final Spinner  sp2=(Spinner) findViewById(R.id.spinner_produit_commercant_etat);
		
		jParser= new JSONParser();
		ja = new JSONArray();
		
		
		btn_pre_etat.setOnClickListener(new OnClickListener() {	
			
		@Override
			public void onClick(View arg0) {
			// Without a vendor selection there is no id to send, so the click does nothing.
			if (s == null) return;
			Intent i=new Intent(getApplicationContext(), etat_preparation.class);
			i.putExtra("Commercant", s[0]);//id commercant
			i.putExtra("Produit", sp2.getSelectedItem().toString()); //nom produit 
			
			// Dates are sent exactly as shown in the fields, in the unpadded year-month-day form
			// written by the date listeners.
			i.putExtra("Date1", mEdit.getText().toString());
			i.putExtra("Date2", mEdit2.getText().toString());
			
			
			startActivity(i);	
			}
	});	
	
		
    jParser= new JSONParser();
	ja = new JSONArray();
		
	ConnectionDetector cd = new ConnectionDetector(
			getApplicationContext());	
	boolean Connection = cd.isConnectingToInternet(getApplicationContext());
	
	
	if (Connection==true)
	{ 
		try
		{
			
			
				// LAX lifts the thread policy checks so the network request below may run on the
				// main thread; onCreate waits for the response.
				StrictMode.ThreadPolicy tp = StrictMode.ThreadPolicy.LAX;
				StrictMode.setThreadPolicy(tp);
				
				TelephonyManager telepo=(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		
				DatabaseHelper dbb = new DatabaseHelper(getApplicationContext());
				// Configuration row 1 supplies the server addresses, ports and merchant id used to
				// build the request.
				com.brivetia.Evoucher_PDV.model.configuration  conn = dbb.get_Configuration(1);
		
				Addr=cd.Get_adresse_binder(conn.getIp1(),conn.getIp2(),conn.getDNS1(),conn.getDNS2(),conn.getPort1(),conn.getPort2());
				dbb.close();
				
				String pre_req="Http://"+Addr;
				String str=jParser.getstringOFromUrl(pre_req+req_listvendor+conn.getID_COMMERCANT());
				
				Log.e("Boucle dejesonatiom ", "Requete de preparationn "+pre_req+req_listvendor+conn.getID_COMMERCANT());
				
				try {		            
					// A parse failure or missing key is only logged here; the two JSON fields then
					// keep their previous value, null on the first run.
					jo= new JSONObject(str);
		            Log.e("Boucle dejesonatiom ", "####### 0 ####### Try Of preparation  " + jParser.getJSONFromUrl(pre_req+req_listvendor+conn.getID_COMMERCANT()));
		            
		            Product_undervendorObject = (JSONObject) jo.get(TAG_product_under);
		            
		            UndervendorArray = (JSONArray) jo.get(TAG_Under_vendor);
		            
		            Log.e("Boucle dejesonatiom ", "####### 1 ####### Try Of preparation  " + UndervendorArray.toString());
		            Log.e("Boucle dejesonatiom ", "legth of preparation json  " + Product_undervendorObject.toString());
		        	
		        	} catch (JSONException e2) {
		            e2.printStackTrace();
		            Log.e("Erreur Catch json exception preparation de commande ", "");
		        	}
				
				// Runs even when parsing failed; a null array makes ar.length() throw, which the
				// outer catch handles.
				loadSpinnerData(sp,UndervendorArray);
			       
			
			
		} catch (Exception e1) {
			
			// Any exception from the configuration lookup, the request or spinner loading ends
			// here; OK opens MainActivity, finishes this activity and stops the process with
			// System.exit.
			AlertDialog alertDialog = new AlertDialog.Builder(pre_preparation_etat.this).create();
			alertDialog.setTitle("Preparation de commande ");
			alertDialog.setMessage("Une Erreur est survenue  , Merci de ressayer ");
			
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			
			Intent i = new Intent(getApplicationContext(), MainActivity.class);
			startActivity(i);
			finish();
			System.exit(0);
			}
			});
			alertDialog.show();
						
			
		}
		
		} else
		{
	// With no connection the spinners are never filled, so s stays null and the preparation button
	// does nothing; OK only closes the alert.
	AlertDialog alertDialog = new AlertDialog.Builder(pre_preparation_etat.this).create();
			alertDialog.setTitle("Preparation de commande ");
	alertDialog.setMessage("Pas de connection internet, Merci de vous connecté.");

	alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
	public void onClick(DialogInterface dialog, int which) {
	}
	});

	alertDialog.show();
		}
	
	
	//end of data loading
    
	ibtn2.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
         // Dialog 0 writes the chosen date into mEdit2.
         showDialog(DATE_DIALOG_ID);
         
         }
     });
   
   
   
   ibtn1.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
         // Dialog 1 writes the chosen date into mEdit.
         showDialog(1);
         
         }
     });

    
	// Positions 1, 2 and the default branch all split the selection and list that vendor's
	// nameProduct values. Only the default branch checks for the empty first entry, and it gives
	// the product spinner a single empty item.
	sp.setOnItemSelectedListener(new OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {	
			int loc = position;
			switch (loc)
			{
			case 1:
				List<String> list_op = new ArrayList<String>();	    	
		    	try
		    	{
		    		JSONArray jsonproduct;
		    		    	
			    	 // For an entry "7/A", s becomes ["7","A"] and "A" is the key looked up in the
			    	 // product object.
			    	 s=sp.getSelectedItem().toString().split("/");
			 		
			    	 jsonproduct = (JSONArray) Product_undervendorObject.get(s[1]);
			  
			       
			    	 for (int p=0;p<jsonproduct.length();p++) {
			    		JSONObject k = (JSONObject) jsonproduct.get(p);
			  
			    		String nom_prod=k.get("nameProduct").toString();
			    				    		
			    		list_op.add(nom_prod);
			    	 }
			       
		    	} catch (JSONException e2) {
		            // A missing vendor key or unreadable product stops the loop, so the product
		            // spinner gets the names read so far, possibly none.
		            e2.printStackTrace();
		            Log.e("Load product catch error", "case 1:");
		        	}
		    	
		    	ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(pre_preparation_etat.this, android.R.layout.simple_spinner_item, list_op);
	    		
	    		// Drop down layout style - list view with radio button
	    		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    		
	    		// attaching data adapter to spinner
	    		sp2.setAdapter(dataAdapter);
	    		Log.i("AAA", "spinner1");
				break;
				
			case 2:
				List<String> list_op3 = new ArrayList<String>();
		    	
		    	try
		    	{
		    		JSONArray jsonproduct;
		    	    	
			    	 s=sp.getSelectedItem().toString().split("/");
			    
			    	 jsonproduct = (JSONArray) Product_undervendorObject.get(s[1]);
			    
			       
			    	 for (int p=0;p<jsonproduct.length();p++) {
			    		JSONObject k = (JSONObject) jsonproduct.get(p);
			    
			    		String nom_prod=k.get("nameProduct").toString();
			    				   				    		
			    		list_op3.add(nom_prod);
			    	 }
			       
		    	} catch (JSONException e2) {
		            e2.printStackTrace();
		            Log.e("load product catch error", "case 2:");
		        	}
		    	
		    	ArrayAdapter<String> dataAdapter3 = new ArrayAdapter<String>(pre_preparation_etat.this, android.R.layout.simple_spinner_item, list_op3);
	    		
	    		// Drop down layout style - list view with radio button
	    		dataAdapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    		
	    		// attaching data adapter to spinner
	    		sp2.setAdapter(dataAdapter3);
	    		Log.i("AAA", "spinner3");
				break;
							
			default:	
				Log.i("AAA", "default 0");
				List<String> list_op1 = new ArrayList<String>();	    	
		    	
				// Position 0 holds the empty placeholder added by loadSpinnerData; s is left
				// unchanged in that case.
				if(sp.getSelectedItem().toString().equals(""))
				{
					list_op1.add("");
				}
				else
				{
					try
			    	{
			    		JSONArray jsonproduct;
			    	    	
				    	 s=sp.getSelectedItem().toString().split("/");
				    
				    	 jsonproduct = (JSONArray) Product_undervendorObject.get(s[1]);
				    
				       
				    	 for (int p=0;p<jsonproduct.length();p++) {
				    		JSONObject k = (JSONObject) jsonproduct.get(p);
				    
				    		String nom_prod=k.get("nameProduct").toString();
				    				   				    		
				    		list_op1.add(nom_prod);
				    	 }
				       
			    	} catch (JSONException e2) {
			            e2.printStackTrace();
			            Log.e("load product catch error", "default:");
			        	}
				}
		    		    	
		    	ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<String>(pre_preparation_etat.this, android.R.layout.simple_spinner_item, list_op1);
	    		
	    		// Drop down layout style - list view with radio button
	    		dataAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    		
	    		// attaching data adapter to spinner
	    		sp2.setAdapter(dataAdapter1);
	    		Log.i("AAA", "spinner1");
				break;			
				
			}
	    	
	    		
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}
		});
    


		
		

}
		
	
	
	/**
	 * Rebuilds the vendor spinner with an empty first entry, then one "idVendor/nameVendor" string
	 * per array element; an element that fails to read is logged and skipped.
	 */
	private void loadSpinnerData(Spinner s, JSONArray ar) {
		
		List<String> list_op = new ArrayList<String>();
		list_op.add("");
		
		for (int i=0;i<ar.length();i++) {
    		try {
				JSONObject k = (JSONObject) ar.get(i);
				// adding joined id_vendor/nom_vendor in list
				String nom_id=k.get("idVendor")+"/"+k.get("nameVendor");
				list_op.add(nom_id);
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e("Loadspinner data nom commercant ", "Catch error ");
			}
       
    	}
		// Creating adapter for spinner
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list_op);
		
		// Drop down layout style - list view with radio button
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		// attaching data adapter to spinner
		s.setAdapter(dataAdapter);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		
	    // Both ids open a picker preset to today, and any other id returns null.
	    // Activity.showDialog creates each dialog once and reuses it, so the preset is taken when
	    // the dialog is first shown.
	    switch (id) {
	    case 0:
		   
		    final Calendar c = Calendar.getInstance();
		    Year = c.get(Calendar.YEAR);
		    Month = c.get(Calendar.MONTH);
		    day= c.get(Calendar.DAY_OF_MONTH);
		   
		    return new DatePickerDialog(this, datePickerListener, Year, Month, day);
	    case 1:
		 final Calendar c1 = Calendar.getInstance();
		    Year = c1.get(Calendar.YEAR);
		    Month = c1.get(Calendar.MONTH);
		    day= c1.get(Calendar.DAY_OF_MONTH);
		   
		    return new DatePickerDialog(this, datePickerListener2, Year, Month, day);
		  
	    }
	    
	    return null;
	    }
	
	  private DatePickerDialog.OnDateSetListener datePickerListener = 
	          new DatePickerDialog.OnDateSetListener() {

	          // when dialog box is closed, below method will be called.
	          @Override
			public void onDateSet(DatePicker view, int selectedYear,
	               int selectedMonth, int selectedDay) {
	    	  // Stores the pick in the shared fields, then writes it as year-month-day with the
	    	  // month shifted by one and no zero padding, so month index 0 and day 5 give
	    	  // YYYY-1-5.
	    	  Year = selectedYear;
	    	  Month = selectedMonth;
	    	  day= selectedDay;
	    		           
	    	//set selected date into textview (month is zero-based)
	          mEdit2.setText(String.valueOf(Year)
	        		        + "-" + String.valueOf(Month + 1)+ "-"
	        		         + String.valueOf(day) );
	          }
	          
	      };
	      
	      private DatePickerDialog.OnDateSetListener datePickerListener2 = 
	     	          new DatePickerDialog.OnDateSetListener() {

	     	          // when dialog box is closed, below method will be called.
	     	          @Override
	     			public void onDateSet(DatePicker view, int selectedYear,
	     	               int selectedMonth, int selectedDay) {
	     	    	  // Works like datePickerListener but writes into mEdit, the field sent as
	     	    	  // Date1.
	     	    	  Year = selectedYear;
	     	    	  Month = selectedMonth;
	     	    	  day= selectedDay;
	     	    		           
	     	    	//set selected date into textview (month is zero-based)
	     	          mEdit.setText(String.valueOf(Year)
	     	        		        + "-" + String.valueOf(Month + 1)+ "-"
	     	        		         + String.valueOf(day) );
	     	          }
	     	          
	     	      };
}
