/*
 * Shows top-up history in pages of ten times limitFactor rows, with a footer button that enlarges
 * the page and reloads. A status spinner and a search box each reload the list for the selected
 * status and current limit through Utilitaire, filter it by text and install a new adapter. The
 * load-more path instead refills topupListe in place and notifies the existing adapter. The back
 * and destroy handlers choose the next screen and release the static footer button.
 */
package com.brivetia.Evoucher_PDV;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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

import com.brivetia.Evoucher_PDV.Helper.DatabaseHelper;
import com.brivetia.Evoucher_PDV.model.topUp;
import com.brivetia.Utilitaire;

import java.util.List;

public class TopUpHistory extends Activity {

	SharedPreferences perf;
	SharedPreferences.Editor editor;

	Typeface font;

	Topup_history_Adapter adapter;

	DrawerLayout drawerLayout;

	ListView listView, lv2;

	ViewGroup header;

	/**
	 * Static, so it can outlive the activity; onDestroy nulls it only while it still belongs to
	 * this instance.
	 */
	public static Button btnLoadMore;

	/**
	 * Static page multiplier kept across instances: each load-more click adds ten rows, e.g. after
	 * two clicks a reload asks for 30.
	 */
	static int limitFactor = 1;

	EditText search;
	Spinner spinner;
	List<topUp> topupListe;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_topup_history);

		DatabaseHelper db = new DatabaseHelper(getApplicationContext());
		db.get_Configuration(1);

		final Utilitaire util = new Utilitaire();

		header = (ViewGroup) findViewById(R.id.layout_header);

		// The first load uses the current multiplier, so reopening after load-more clicks starts
		// with the larger page.
		topupListe = db.getLimitTopup(10*limitFactor);
		db.close();

		drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);

		listView = (ListView) findViewById(R.id.topupHistoryList);
		btnLoadMore = new Button(this);
		setBackgroundDrawable(btnLoadMore, R.drawable.bgbutton);
		btnLoadMore.setText("Afficher plus");
		// Added before setAdapter, so the button scrolls with the list as its last row.
		listView.addFooterView(btnLoadMore);

		 adapter = new Topup_history_Adapter(TopUpHistory.this,
				topupListe);
		listView.setAdapter(adapter);

		listView.setOnScrollListener(onScrollListener());

		btnLoadMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				  // The increment must come before the task, which reads limitFactor when it
				  // rebuilds the list.
				  limitFactor ++; 
		            	 
				  new YourBackgroundThreadName().execute();
				
			}
		});

		search = (EditText) findViewById(R.id.searchEdit);

		spinner = (Spinner) findViewById(R.id.searchSpin);

		// "Tous" followed by TopUp's status tags; the selected label is passed as the status for
		// the spinner-based query.
		String[] spinerString = {"Tous",TopUp.TAG_STATUS_SUCCES,TopUp.TAG_STATUS_ECHEC,TopUp.TAG_STATUS_NONVALIDE,TopUp.TAG_STATUS_ENCOURS,TopUp.TAG_STATUS_TIMEOUT};

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				R.layout.custom_spinner, spinerString);

		// Drop down layout style - list view with radio button
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(dataAdapter);

		search.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				String textSpinner = spinner.getSelectedItem().toString();
				String textSearch = search.getText().toString();
				
				// Empties the list the current adapter holds, then points topupListe at a new
				// filtered list with a new adapter, so a later load-more updates this newest list.
				topupListe.clear();

				topupListe = util.topUpResultSearchSpinner(TopUpHistory.this, textSpinner,
						10 * limitFactor);
				topupListe = util.topUpResultSearch(topupListe, textSearch);

				 adapter = new Topup_history_Adapter(TopUpHistory.this,
							topupListe);
				listView.setAdapter(adapter);
			}

		});

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {

				String textSpinner = spinner.getSelectedItem().toString();
				String textSearch = search.getText().toString();

				topupListe.clear();
				
				// Reloads from the database for the chosen status and current limit, then narrows
				// by the search text, so both filters stay combined.
				List<topUp> resultatsearchSpin = util.topUpResultSearchSpinner(TopUpHistory.this, textSpinner,
						10 * limitFactor);
				topupListe = util.topUpResultSearch(resultatsearchSpin, textSearch);

				
				    adapter = new Topup_history_Adapter(TopUpHistory.this,
							topupListe);
				
				listView.setAdapter(adapter);

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

	}

	/**
	 * Shows the header only when row 0 sits exactly at the top; while rows remain below and the
	 * first row is past 0, it hides the soft keyboard and the header. The footer button counts
	 * toward totalItemCount.
	 */
	public AbsListView.OnScrollListener onScrollListener() {
		return new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (firstVisibleItem == 0) {
					View v = listView.getChildAt(0);
					int offset = (v == null) ? 0 : v.getTop();
					if (offset == 0) {
						// THIS IS THE TOP
						setViewStatus(header, View.VISIBLE);

					}
				} else if ((totalItemCount - visibleItemCount) == firstVisibleItem) {
					View v = listView
							.getChildAt(totalItemCount - 1);
					int offset = (v == null) ? 0 : v.getTop();
					if (offset == 0) {
						// It's exactly at the bottom

					} else {
						// It's not at the bottom;

					}
				} else if ((totalItemCount - visibleItemCount) > firstVisibleItem) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

					setViewStatus(header, View.GONE);
				}
			}
		};
	}

	private void setViewStatus(ViewGroup viewGroup, int status) {
		viewGroup.setVisibility(status);

	}


	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		perf = PreferenceManager.getDefaultSharedPreferences(this);
		editor = perf.edit();

		Intent i;

		// The "from" preference decides whether back returns to MainActivity or to TopUp; the
		// value is read here but not cleared.
		if (perf.getString("from", "").equals("mainActivity")) {

			i = new Intent(getApplicationContext(), MainActivity.class);

		} else {

			i = new Intent(getApplicationContext(), TopUp.class);

		}
		i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(i);

		finish();
	}

	/**
	 * Below API 16 the older setBackgroundDrawable is used, and from API 16 onward setBackground.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void setBackgroundDrawable(View v, int ressourceId) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			v.setBackgroundDrawable(this.getResources().getDrawable(ressourceId));
		} else {
			v.setBackground(this.getResources().getDrawable(ressourceId));
		}
	}
	
	
	@Override
	   protected void onDestroy() {
	      super.onDestroy();
	      // The context check keeps a newer instance's button, already stored in the static field,
	      // from being nulled.
	      if (btnLoadMore != null && btnLoadMore.getContext() == this) {
	    	  btnLoadMore = null;
	      }
	      
	      // The printer flag is reset before historique starts, so this relaunch happens once each
	      // time the flag is set.
	      if(PmrtReceiver.printerJustPluged==true){
			   Intent i = new Intent(getApplicationContext(), historique.class);
			   PmrtReceiver.printerJustPluged=false;
			   startActivity(i);
			   
		   }
	}

	/**
	 * The task posts all its work back to the UI thread, because it reads the spinner and search
	 * field and changes the list the adapter shows.
	 */
	private class YourBackgroundThreadName extends
			AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected Void doInBackground(Void... unused) {
			
			runOnUiThread(
        	        new Runnable(){
        	            @Override
        	            public void run(){
        	            	
        	            	DatabaseHelper db = new DatabaseHelper(getApplicationContext());
            				db.getTopupByStatuWithLimit(spinner.getSelectedItem().toString(),10*limitFactor);

            				db.close();
            				
            				Utilitaire util = new Utilitaire();

   		                   	String textSpinner = spinner.getSelectedItem().toString();
   				    		String  textSearch = search.getText().toString();
   				    		
   				    		topupListe.clear();
   				    		
   				    		List<topUp> listz = util.topUpResultSearchSpinner(TopUpHistory.this, textSpinner,
   									10 * limitFactor);
   				    	 listz = util.topUpResultSearch(listz, textSearch);
   				    	
   				    	  // topupListe is refilled in place rather than reassigned, because the
   				    	  // current adapter holds this same list and notifyDataSetChanged redraws
   				    	  // from it.
   				    	  topupListe.clear();
   				    	  topupListe.addAll(listz);
   				    	  Log.e("1", ""+topupListe.size());

   				    		
   				    	  adapter.notifyDataSetChanged();
   				    		
            	        }});
			
			
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			
			
		}
}

}
