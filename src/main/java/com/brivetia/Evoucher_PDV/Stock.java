/*
 * Builds the stock screen: it shows the balance and commission from configuration row 1, then
 * brings each stored stock amount into line with the database count of unprinted vouchers. It then
 * lists voucher-category products through StockStat_adapter. The full stocks list and the filtered
 * product list are captured once in onCreate and reused by the search box and the operator
 * spinner. Both run the same two-step filter and swap in a fresh adapter. A side drawer offers a
 * logout dialog, a scroll listener hides or shows the header, and the back and destroy handlers
 * decide which screen to start next.
 */
package com.brivetia.Evoucher_PDV;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brivetia.Evoucher_PDV.Helper.DatabaseHelper;
import com.brivetia.Evoucher_PDV.model.configuration;
import com.brivetia.Evoucher_PDV.model.produit;
import com.brivetia.Evoucher_PDV.model.stock_tpe;
import com.brivetia.Utilitaire;

import java.util.ArrayList;
import java.util.List;

public class Stock extends Activity{
	/**
	 * perf and editor are only filled in onBackPressed, where they read and clear the FromMain
	 * flag.
	 */
	SharedPreferences perf;
	SharedPreferences.Editor editor;
	Typeface font;
	/**
	 * Substring matched against each product's category; only products whose category contains it
	 * (case-sensitive) appear in the list.
	 */
	String TAG_VOUCHER_CATEGORY_PRODUCT = "VOUCHER";

	DrawerLayout drawerLayout;
	
	/**
	 * listView shows the stock rows; lv2 is the drawer menu.
	 */
	ListView listView,lv2;
	
	/**
	 * Header layout that the scroll listener hides once the list scrolls into its middle and shows
	 * again when the first row is back at the very top.
	 */
	ViewGroup header;


	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        
	        setContentView(R.layout.activity_stock);
	        
	        // Home goes back to MainActivity and finishes this activity so it does not stay on the
	        // back stack.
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
	        
	 //le context s'appel getApplicationContext()
	        DatabaseHelper db = new DatabaseHelper(getApplicationContext());
	        // The configuration row with ID 1 holds the balance and commission shown at the top.
	        configuration config = db.get_Configuration(1);
	        font = Typeface
					.createFromAsset(
							getAssets(),
							"DS-DIGIB.TTF");
			
           TextView montantTotal = (TextView) findViewById(R.id.montantTotale);
           TextView montantCommission = (TextView) findViewById(R.id.montantCommission);
           
           
           final Utilitaire util = new Utilitaire();
		 
		// The balance is formatted with thousands separators by Utilitaire, suffixed with the
		// currency label and drawn in the digital font loaded above.
		montantTotal.setText(util.separationParMilliers(config.getCurrentSolde().toString())+" DA");
		montantTotal.setTypeface(font);
		
			montantCommission.setText(util.separationParMilliers(config.getCurrentCommission().toString())+
					" DA");
			montantCommission.setTypeface(font);
			 header = (ViewGroup) findViewById(R.id.layout_header);
			 
		     // Final so the listeners below can filter this same full list on every change; the
		     // loop below also corrects its amounts in place.
		     final List<stock_tpe> stocks = db.Get_all_Stock_tpe();
		     
		     
		      drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);

		  		
			
			
			//ajoutage du la liste menu
				
				lv2 = (ListView) findViewById(R.id.menuOnLine);
			
				// Item order matters: onItemClick maps position 0 to settings and position 1 to
				// logout.
				ArrayList<String> array = new ArrayList<String>();
				array.add("Paramètres");
				array.add("Se déconnecter");
				MenuAdapter menuAdapter = new MenuAdapter(Stock.this, array);

				lv2.setAdapter(menuAdapter);

				registerForContextMenu(lv2);

				lv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

				        // Position 0 (settings) has no action here; only position 1 opens the
				        // logout dialog.
				        switch (position) {
						
						case 0:
							break;
						case 1:

							AlertDialog.Builder alertDialog = new AlertDialog.Builder(Stock.this);

							// Setting Dialog Title
							alertDialog.setTitle(" Quitter l'application");
							// Setting Dialog Message
							alertDialog.setMessage("Voulez vous quitter l'application ?");
							// Setting Icon to Dialog
							alertDialog.setIcon(R.drawable.calendar_icon);
							
						
							// Confirming starts LoginActivity with a status extra, finishes this
							// activity and then ends the process with System.exit(0).
							alertDialog.setPositiveButton("Se déconnecter",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											
											Intent i = new Intent(getApplicationContext(),
													LoginActivity.class);
											i.putExtra("conf_statut", "Configuration : OK");
											startActivity(i);
											finish();
											System.exit(0);
											
											
										}
									});

									// On pressing cancel button
									alertDialog.setNegativeButton("Non", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.cancel();
										}
									});

									// Showing Alert Message
									alertDialog.show();
									

							break;

						
						}
				// Runs for every item, so the right-hand drawer closes whether or not an action
				// was taken.
				drawerLayout.closeDrawer(Gravity.RIGHT);
					}

					
				 });
				
				 //Correction stock
				
				for(int i=0;i<stocks.size();i++){
					
			   	     // The product's count of not-yet-printed vouchers is taken as the true stock
			   	     // for this row.
			   	     int id = stocks.get(i).getID_PRODUIT();
			   		 int nbr_not_printed = db.Get_nbr_All_Voucher_note_printed(id).size();
			   		 
			   		 Log.i("Stock Ajustment ", "############## nbr not printed :"+nbr_not_printed+" ############# Amount :"+stocks.get(i).getSTOCK_AMOUNT());
			   		 // A mismatch overwrites and persists the stored amount, e.g. a stored 12 with
			   		 // 9 unprinted vouchers becomes 9; equal values are only logged.
			   		 if(stocks.get(i).getSTOCK_AMOUNT().intValue()!=nbr_not_printed){
			   			 stocks.get(i).setSTOCK_AMOUNT(nbr_not_printed);
			   			 
			   			Log.e("Stock",id+" - "+db.get_Produit(id).getNAME_PRODUIT()+" - "+nbr_not_printed);
			   			db.update_Stock_TPE(stocks.get(i));
				   		
			   			 db.close();
			   		 }else{
			   			 Log.i("Stock Ajustment ", "############## reglooo ############# stock :"+stocks.get(i).getSTOCK_AMOUNT());
			   		 }
				}
		     
		     List<produit> produits = new ArrayList<produit>();
		     List<stock_tpe> stocks_vide = new ArrayList<stock_tpe>();
		     
		     int i;
		     // A missing product (null) or one whose category lacks the VOUCHER tag is skipped, so
		     // produits can be shorter than stocks and its indexes need not line up with stocks.
		     for (i = 0; i < stocks.size(); i++) {
		    	 Log.d("getting product", "" + stocks.get(i).getID_PRODUIT());
		    	 produit prod = db.get_Produit(stocks.get(i).getID_PRODUIT());
		    	 db.close();
		    	 
		    	 if(prod != null){
		    		 if(prod.getCATEGORIE_PRODUIT().contains(TAG_VOUCHER_CATEGORY_PRODUCT)){
		    			 produits.add(prod);
						}
		    	 }
		     }
	         
		     //TESTING
		     for (int x = 0; x < stocks_vide.size(); x++) {
		    	 Log.e("STOCK",produits.get(x).getID_PRODUIT()+"-"+stocks_vide.get(x).getID_PRODUIT());
		     }
		     
		     
		     
	         listView = (ListView)findViewById(R.id.list3);
	         
	         // Rows come from produits; stocks is passed along, but the adapter fetches the shown
	         // quantity per row by product ID.
	         StockStat_adapter adapter = new StockStat_adapter(Stock.this, stocks,produits);
		     listView.setAdapter(adapter);
		     listView.setOnScrollListener(onScrollListener());
		     
		     final EditText search = (EditText) findViewById(R.id.searchEdit);
		     final Spinner spinner = (Spinner) findViewById(R.id.searchSpin);
		    
		     	 // Gives the spinner its adapter; the listeners below read its selected item, so
		     	 // it needs entries before any search fires.
		     	 loadSpinnerData(spinner);
		     	final List<produit> produits_final = produits;
		         
		     	 search.addTextChangedListener(new TextWatcher() {
		     		
		     		 @Override
		 		    public void beforeTextChanged(CharSequence s, int start,
		 		    	    int count, int after) {
		 		    	
		 		    }

		     		@Override
		 		    public void onTextChanged(CharSequence s, int start,
		 		    	    int before, int count) {
		 		    		
		 		    				   
		 		    }
		 		    
		 		    @Override
		 		    public void afterTextChanged(Editable s) {
		 		    	 
		 		    	// Filtering always restarts from the full lists, so filters never pile up:
		 		    	// first by the spinner label, then by the typed text. Each step returns a
		 		    	// two-element list with the matching stocks at index 0 and the products at
		 		    	// index 1.
		 		    	String  textSpinner = spinner.getSelectedItem().toString();
		 		    	String  textSearch = search.getText().toString();
		 		    	
		 		    	ArrayList<List> resultatsearchSpin = util.resultSearchSpinner(stocks,produits_final,textSpinner);
		 				  ArrayList<List> resultatsearch = util.resultSearch((List<stock_tpe>)resultatsearchSpin.get(0),(List<produit>) resultatsearchSpin.get(1),textSearch);
		 				  StockStat_adapter adapter = new StockStat_adapter(Stock.this, (List<stock_tpe>)resultatsearch.get(0),(List<produit>) resultatsearch.get(1));
		 				     // A new adapter replaces the old one rather than updating it, so the
		 				     // list always shows the latest filtered pair.
		 				     listView.setAdapter(adapter);
		 		    }

		 		   });	
		     	 
		     	spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		 	
		 			@Override
		 			public void onItemSelected(AdapterView<?> arg0, View arg1,
		 					int arg2, long arg3) {
		 				
		 				// Same filter path as the text watcher, so changing the operator keeps the
		 				// current search text applied.
		 				String  textSpinner = spinner.getSelectedItem().toString();
		 		    	String  textSearch = search.getText().toString();
		 		    	
		 		    	ArrayList<List> resultatsearchSpin = util.resultSearchSpinner(stocks,produits_final,textSpinner);
		 				  ArrayList<List> resultatsearch = util.resultSearch((List<stock_tpe>)resultatsearchSpin.get(0),(List<produit>) resultatsearchSpin.get(1),textSearch);
		 				  StockStat_adapter adapter = new StockStat_adapter(Stock.this, (List<stock_tpe>)resultatsearch.get(0),(List<produit>) resultatsearch.get(1));
		 				     listView.setAdapter(adapter);
		 				
		 			}

		 			@Override
		 			public void onNothingSelected(AdapterView<?> arg0) {
		 			}
		 		});
		     
	     
	 }
	 
	 
	 /**
	  * Returns a listener that shows the header only when the first row sits exactly at the top;
	  * while the list is scrolled into its middle it hides the header and the soft keyboard.
	  */
	 public AbsListView.OnScrollListener onScrollListener() {
			return new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// At index 0 a missing child counts as offset 0, so an empty list also shows
					// the header.
					if (firstVisibleItem == 0) {
						View v = listView.getChildAt(0);
						int offset = (v == null) ? 0 : v.getTop();
						if (offset == 0) {
							// THIS IS THE TOP
							setViewStatus(header, View.VISIBLE);

						}
					} else if ((totalItemCount - visibleItemCount) == firstVisibleItem) {
						// Equality means the last rows are visible, e.g. 20 items with 5 visible
						// and first index 15; this branch measures the offset but changes nothing.
						View v = listView
								.getChildAt(totalItemCount - 1);
						int offset = (v == null) ? 0 : v.getTop();
						if (offset == 0) {
							// It's exactly at the bottom

						} else {
							// It's not at the bottom;

						}
					} else if ((totalItemCount - visibleItemCount) > firstVisibleItem) {
						// Reached when more rows lie below, e.g. 20 items, 5 visible and first
						// index 3 give 15 > 3; the search keyboard is hidden and the header
						// collapsed.
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

						setViewStatus(header, View.GONE);
					}
				}};
		}


		
		private void setViewStatus(ViewGroup viewGroup, int status) {
			viewGroup.setVisibility(status);

		}
		
		/**
		 * Fills the operator spinner with "Tous" inserted at index 0 ahead of the operators read
		 * from the database, so it is the first and initially selected entry.
		 */
		private void loadSpinnerData(Spinner spinnerView) {
			// database handler

			DatabaseHelper db = new DatabaseHelper(getApplicationContext());

			// Loading spinner data from database

			List<String> list_op = db.getAllOperateur();

			db.close();
			list_op.add(0, "Tous");
			
			 
			
			// Creating adapter for spinner
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
					R.layout.custom_spinner, list_op);

			// Drop down layout style - list view with radio button
			dataAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerView.setAdapter(dataAdapter);
		}
		
		
		@Override
		public void onBackPressed() {
		    super.onBackPressed();
		    // The FromMain flag is cleared once read, so only the back press that follows a visit
		    // from MainActivity starts it again; super.onBackPressed already finishes the activity
		    // before this runs.
		    perf = PreferenceManager.getDefaultSharedPreferences(Stock.this);
			editor = perf.edit();

			if (perf.getString("FromMain", "").equals("FromMain")) {
				editor.putString("FromMain", "");
				editor.commit();
				Intent i = new Intent(getApplicationContext(),
						MainActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(i);
			}
		    finish();
		}


		 @Override
		   protected void onDestroy() {
		      super.onDestroy();
		      
		      // Static flag on PmrtReceiver; it is reset before this screen is relaunched, so the
		      // new instance's onDestroy will not relaunch again unless the flag is set anew.
		      if(PmrtReceiver.printerJustPluged==true){
				   Intent i = new Intent(getApplicationContext(), Stock.class);
				   PmrtReceiver.printerJustPluged=false;
				   startActivity(i);
				   
			   }
		}
}
