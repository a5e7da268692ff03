/*
 * Downloads this terminal's online stock from the server and shows it in a list the user can
 * narrow by operator and by text. onCreate applies a digital font to two amount labels and starts
 * a Loading task. Its background step reads configuration row 1 for the terminal id and the server
 * address parts, builds the request URL and parses the reply as a JSONArray. Its UI step turns
 * each element into a stock_online_item, shows the full list, then wires a search field and an
 * operator spinner that both rebuild the adapter from that full list. A scroll listener shows the
 * header at the top and hides it, with the keyboard, while scrolling mid-list.
 */
package com.brivetia.Evoucher_PDV;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brivetia.Evoucher_PDV.Helper.DatabaseHelper;
import com.brivetia.Evoucher_PDV.model.configuration;
import com.brivetia.Evoucher_PDV.model.stock_online_item;
import com.brivetia.Evoucher_PDV.parser.JSONParser;
import com.brivetia.Utilitaire;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class stock_online extends Activity {

	/**
	 * Assigned in doInBackground from the configured address and the terminal id.
	 */
	String url;
	ListView listview;
	Typeface font;
	/**
	 * Header shown or hidden by the scroll listener.
	 */
	ViewGroup header;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_st_online);

		 
		
		DatabaseHelper db = new DatabaseHelper(getApplicationContext());
		configuration con = db.get_Configuration(1);
		db.close();
		
		font = Typeface.createFromAsset(getAssets(), "DS-DIGIB.TTF");
		TextView montantTotal = (TextView) findViewById(R.id.montantTotale);
		TextView montantCommission = (TextView) findViewById(R.id.montantCommission);
		Utilitaire util = new Utilitaire();
		montantTotal.setTypeface(font);
		montantCommission.setTypeface(font);

		listview = (ListView) findViewById(R.id.listView_online_st);
		
		header = (ViewGroup)findViewById(R.id.layout_header);

		// An AsyncTask runs only once, so each load needs a fresh Loading instance.
		Loading load = new Loading();

		load.execute();
		 
		
		
		 

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.stock_online, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	public static class PlaceholderFragment extends Fragment {
		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_st_online,
					container, false);
			return rootView;
		}
	}

	private class Loading extends
			AsyncTask<String, JSONArray, JSONArray> {

		public JSONParser jParser;
		/**
		 * Replaced in onPreExecute and, on a good reply, in doInBackground; onPostExecute reads
		 * this field rather than its parameter, which is the same array because doInBackground
		 * returns it.
		 */
		public JSONArray ja = new JSONArray();
		JSONArray jaa;
		public List<stock_online_item> list_product;

		/**
		 * Created with the task, shown in onPreExecute and dismissed at the end of onPostExecute,
		 * after the adapter is set.
		 */
		ProgressDialog dialog = new ProgressDialog(stock_online.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage("Loading...");
			dialog.show();
			jParser = new JSONParser();
			ja = new JSONArray();

		}

		@Override
		protected JSONArray doInBackground(String... params) {
			StringBuffer httpResult = new StringBuffer();
			// Relaxes the StrictMode thread policy for the worker thread running this step.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);

			TelephonyManager systemService = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

			 DatabaseHelper db5 = new DatabaseHelper(getApplicationContext());
			    configuration con = db5.get_Configuration(1); 
			int Id_tpe = con.getID_TPE();
			db5.close();
			list_product = new ArrayList<stock_online_item>();

			DatabaseHelper dbb = new DatabaseHelper(getApplicationContext()); 
			configuration conn = dbb.get_Configuration(1);
			ConnectionDetector cn = new ConnectionDetector(getApplicationContext());
			String Addr = cn.Get_adresse_binder(conn.getIp1(), conn.getIp2() , conn.getDNS1(), conn.getDNS2(), conn.getPort1(), conn.getPort2());
			dbb.close();
			
			// The result of Get_adresse_binder sits between the scheme and the path, so it has to
			// carry the host and any port; with terminal id 7 the query ends in id_TPE=7.
			url = "http://"+Addr+"/e_voucher_front_office/tpe_online_stock?id_TPE="
					+ Id_tpe; 
			
			// On a JSONException, ja keeps the empty array from onPreExecute, so the list shows no
			// rows.
			try {
				ja = new JSONArray(jParser.getJSONFromUrl(url));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return ja;
		}
		@Override
		protected void onPostExecute(JSONArray result) {
			super.onPostExecute(result);
			try {
				// Each element needs string values under amountPCT and namePCT; a missing key
				// throws JSONException, which ends the loop and keeps the items added so far.
				for (int i = 0; i < ja.length(); i++) {
					JSONObject c = ja.getJSONObject(i);
					String Stock_amount = c.getString("amountPCT");
					String Name_product = c.getString("namePCT");
							 
					stock_online_item st = new stock_online_item(Name_product, Stock_amount);
		          
					Log.e("Stock_Online",
							"############## Boucle Stock_online  produit name : " + Name_product +"   Quantite : "+ Stock_amount +"#############");

					list_product.add(st);

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			

			

			// The unfiltered list is shown first; the filters below always start again from
			// list_product, never from what is on screen.
			stock_online_adapter stad = new stock_online_adapter(getApplicationContext(),list_product);
			listview.setAdapter(stad);
			
			listview.setOnScrollListener(onScrollListener());
			
			dialog.dismiss();
			
			 
			final Utilitaire util = new Utilitaire();
			final EditText search = (EditText) findViewById(R.id.searchEdit);
			final Spinner spinner = (Spinner) findViewById(R.id.searchSpin);
			// Fills the spinner with the operators plus "Tous" before the listeners read its
			// selection.
			loadSpinnerData(spinner);

			search.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					// The spinner filter runs first, then the text filter on its result, and a new
					// adapter replaces the old one; since the input is always the full list,
					// deleting characters widens the results again.
					String textSpinner = spinner.getSelectedItem().toString();
					String textSearch = search.getText().toString();
					List<stock_online_item> resultatsearchSpin = util.resultSearchSpinnerOnline(list_product, textSpinner);	
 					List<stock_online_item> resultatsearch = util.resultSearchOnline(resultatsearchSpin, textSearch);
 					stock_online_adapter adapter = new stock_online_adapter(getApplicationContext(), resultatsearch);
 					listview.setAdapter(adapter);
				}
			});
		
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// REFRESHING SEARCH AFTER SELECTING VALUE FROM SPINNER
				  
					String textSpinner = spinner.getSelectedItem().toString();
					String textSearch = search.getText().toString();
					// Same two-step filter as the text listener, so changing the operator keeps
					// the typed text applied.
					List<stock_online_item> resultatsearchSpin = util.resultSearchSpinnerOnline(list_product, textSpinner);	
 					List<stock_online_item> resultatsearch = util.resultSearchOnline(resultatsearchSpin, textSearch);
 					stock_online_adapter adapter = new stock_online_adapter(getApplicationContext(), resultatsearch);
 					listview.setAdapter(adapter);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});

		}
		

	}
	

	/**
	 * Adds "Tous" at index 0 of the list getAllOperateur returns, so that list must accept
	 * insertion; the operators follow it in their returned order.
	 */
	private void loadSpinnerData(Spinner s) {
		// database handler
		DatabaseHelper db = new DatabaseHelper(getApplicationContext());

		// Spinner Drop down elements
		List<String> list_op = db.getAllOperateur();
		db.close();
		list_op.add(0, "Tous");

		// Creating adapter for spinner
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				R.layout.custom_spinner, list_op);

		// Drop down layout style
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// attaching data adapter to spinner
		s.setAdapter(dataAdapter);
	}
	public AbsListView.OnScrollListener onScrollListener() {
	    return new AbsListView.OnScrollListener() {
	 
	        @Override
	        public void onScrollStateChanged(AbsListView absListView, int i) {}
	 
	        @Override
	        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
	                             int totalItemCount) {
	            // Three cases by position. At the top, the header comes back only when the first
	            // row's top edge is exactly 0 or no row is laid out. When the last rows are in
	            // view (e.g. 20 items, 8 visible, first 12), topY is computed and the header keeps
	            // its current state. In between (e.g. first 5), the keyboard and the header are
	            // hidden.
	            if (firstVisibleItem == 0) {
	                View firstVisibleItemView = listview.getChildAt(0);
	                int topY;
	                if (firstVisibleItemView == null) {
	                    topY = 0;
	                } else {
	                    topY = firstVisibleItemView.getTop();
	                }
	                // 第一条数据距离父视图顶部的距离
	                if (topY == 0) {
	                    setViewStatus(header, View.VISIBLE);
	                }
	            } else if (totalItemCount - visibleItemCount == firstVisibleItem) {
	                // 滚动到底部
	                View lastVisibleItemView = listview.getChildAt(totalItemCount - 1);
	                int topY;
	                if (lastVisibleItemView == null) {
	                    topY = 0;
	                } else {
	                    topY = lastVisibleItemView.getTop();
	                }
	                if (topY == 0) {
	                }
	            } else if (totalItemCount - visibleItemCount > firstVisibleItem) {
	            	// Hides any open soft keyboard once the list scrolls mid-way.
	            	InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
	    			
	    			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	                // 如果不是第一个，也不是最后一个，就是中间的view发生滚动，隐藏header
	                setViewStatus(header, View.GONE);
	            }
	        }
	    };
	}
	private void setViewStatus(ViewGroup vg, int status) {
	    vg.setVisibility(status);
	}
}
