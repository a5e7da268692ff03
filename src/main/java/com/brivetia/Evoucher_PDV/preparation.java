/*
 * Lets the user pick one of the merchant's sub-vendors, one of that sub-vendor's products and a
 * quantity, then asks the server to prepare a command for them. On start, if the device is online,
 * the Loading task fetches a JSON reply. Its "underVendor" array fills the first spinner with
 * "idVendor/nameVendor" entries, and its "product" object is kept for later lookups. Picking a
 * sub-vendor splits its entry on "/" into selectedParts and lists the products stored under the
 * name part. The prepare button checks the input, resolves the server address and product id, and
 * asks for confirmation. It then sends the request on a separate thread and shows the reply in a
 * dialog.
 */
package com.brivetia.Evoucher_PDV;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.brivetia.Evoucher_PDV.Helper.DatabaseHelper;
import com.brivetia.Evoucher_PDV.model.configuration;
import com.brivetia.Evoucher_PDV.parser.JSONParser;
import com.brivetia.Evoucher_PDV.parser.Json_Model;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class preparation extends Activity {

	/**
	 * Set in onCreate and reassigned in Loading.doInBackground; the request thread started from
	 * the YES button reads whichever instance is current at that moment.
	 */
	public JSONParser jParser;
	public ConnectionDetector cd;
	/**
	 * Configuration row 1, reloaded on each prepare click; the request thread reads the merchant
	 * id from it.
	 */
	public configuration conn;
	public Spinner sp;
	public String Addr;
	JSONArray jsonArray;
	JSONObject jsonObject;
	JSONArray list_vendor;
	Json_Model jsonModel;
	/**
	 * Id_pro and quantite are set on the UI thread before the confirmation dialog opens and are
	 * read later by the request thread.
	 */
	public int Id_pro;
	public int quantite;
	String TAG_Under_vendor = "underVendor";
	String TAG_product_under = "product";
	/**
	 * Result of splitting the selected sub-vendor entry on "/": index 0 is the idVendor, sent as
	 * UndervendorName, and index 1 is the nameVendor, used as the key into
	 * Product_undervendorObject.
	 */
	String[] selectedParts;
	JSONArray UndervendorArray = null;
	public JSONArray UndervendorArray2 = null;
	/**
	 * The "product" object from the load reply, keyed by sub-vendor name; each value is an array
	 * of objects with a "nameProduct" field. It stays null until Loading parses a reply.
	 */
	JSONObject Product_undervendorObject = null;
	public static boolean boucle=false;
	/**
	 * Paths appended to the resolved address: this one takes the merchant id directly, and the
	 * next one opens a query string that the prepare request fills in.
	 */
	String req_listvendor = "/e_voucher_front_office/tpe_list_undervendorServlet?id_Vendor=";
	String req_Pereparation_command = "/e_voucher_front_office/prepareCommandeAllStepsServlet?";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preparation);

		sp = (Spinner) findViewById(R.id.spinner_commercant);

		final Spinner sp2 = (Spinner) findViewById(R.id.spinner_produit_commercant);

		Button preparer = (Button) findViewById(R.id.btn_preparation);

		final EditText nbr_pro = (EditText) findViewById(R.id.input_nombre_pro_commercant);

		preparer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A product must be selected and the quantity must be 1 to 9 digits, so
				// Integer.valueOf below cannot overflow (999999999 is below 2147483647); "0" also
				// passes this check.
				if (sp2.getSelectedItem() == null || !nbr_pro.getText().toString().matches("[0-9]{1,9}")) {
					Toast.makeText(getApplicationContext(), "Merci de choisir un produit et une quantité", Toast.LENGTH_LONG).show();
					return;
				}
				// Configuration and address are reloaded on every click, so changed settings apply
				// without reopening the screen.
				cd = new ConnectionDetector(getApplicationContext());
				DatabaseHelper dbb = new DatabaseHelper(getApplicationContext());
				conn = dbb.get_Configuration(1);
				Addr = cd.Get_adresse_binder(conn.getIp1(), conn.getIp2(),
						conn.getDNS1(), conn.getDNS2(), conn.getPort1(),conn.getPort2());
				dbb.close();
				// LAX lifts all StrictMode thread checks for the UI thread.
				StrictMode.ThreadPolicy tp = StrictMode.ThreadPolicy.LAX;
				StrictMode.setThreadPolicy(tp);

				DatabaseHelper db = new DatabaseHelper(getApplicationContext());
				// The spinner holds product names, but the request needs the id, so it is looked
				// up by the displayed name.
				Id_pro = db.get_ProduitIdByName(sp2.getSelectedItem()
						.toString());
				db.close();
				quantite = Integer.valueOf(nbr_pro.getText().toString());

				// Nothing is sent until the user confirms; the message echoes the selected
				// sub-vendor entry, the product and the raw quantity text.
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						preparation.this);

				// Setting Dialog Title
				alertDialog.setTitle("Confirmation du préparation de commande");

				// Setting Dialog Message
				alertDialog
						.setMessage("Ete vous sur de préparer cette commande pour :\n Nom commercant : "
								+ sp.getSelectedItem().toString()
								+ "\n Le produit :"
								+ sp2.getSelectedItem().toString()
								+ " Quantité : "
								+ nbr_pro.getText().toString());

				// Setting Icon to Dialog
				alertDialog.setIcon(R.drawable.calendar_icon);

				// On pressing YES button
				alertDialog.setPositiveButton("YES",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

								// Contrôle de l'état de connection
								// Connection-detector class
								boolean Connection = cd
										.isConnectingToInternet(getApplicationContext());
								// True Connected
								// False NOT Connected
								if (Connection) {
									// The network call and the wait run off the UI thread; the
									// result dialog is posted back through runOnUiThread.
									new Thread(new Runnable() {
										public void run() {
											try {
												// Getting JSON from URL
												String pre_req = "http://" + Addr;
												// Example: entry "12/Shop", product id 5 and
												// quantity 3 give id_Vendor=<merchant
												// id>&UndervendorName=12&Product=5&Commentaire=Mobile&quantite=3
												// after the servlet path.
												final String str = jParser
														.getstringOFromUrl(pre_req
																+ req_Pereparation_command
																+ "id_Vendor="
																+ conn.getID_COMMERCANT()
																+ "&UndervendorName="+selectedParts[0]+"&Product="+Id_pro+"&Commentaire=Mobile&quantite="+quantite);
												Log.e("Preparation commande Button  ",
														"Reqeute"
																+ pre_req
																+ req_Pereparation_command);
												Log.e("Preparation commande Button   ",
														"Response : " + str);

												// The result dialog appears only after this
												// 10-second pause following the reply.
												Thread.sleep(10000);

												runOnUiThread(new Runnable() {
													public void run() {
														// Skips building the dialog when the activity is
														// closing, since its window can no longer show it.
														if (isFinishing()) return;
														AlertDialog alertDialog1 = new AlertDialog.Builder(
																preparation.this).create();

														String s = null;
														// Setting Dialog Title
														alertDialog1
																.setTitle("Preparation de commande ");
														str.getBytes();

														try {
															// Re-reads the reply's ISO-8859-1 bytes as UTF-8,
															// which recovers accented text that was decoded byte
															// by byte. Any reply longer than 100 characters is
															// replaced by a generic connection error message.
															s = new String(str.getBytes("ISO-8859-1"),"UTF-8");
															if (s.length()>100){
																s="Erreur de connexion, Merci de réessayer de nouveau :)";
															}
														} catch (UnsupportedEncodingException e) {
															e.printStackTrace();
														}
														// Setting Dialog Message

														alertDialog1
																.setMessage(s);

														// Setting OK Button
														alertDialog1
																.setButton(
																		"OK",
																		new DialogInterface.OnClickListener() {
																			public void onClick(
																					DialogInterface dialog,
																					int which) {

																			}
																		});

														// Showing Alert Message
														alertDialog1.show();
													}
												});

											} catch (Exception e) {
												// A failure of the request or the wait is only
												// logged; the user sees no dialog in that case.
												Log.e("Preparation commande Button Exception  ",
														"Reqeute"
																+ req_Pereparation_command);
											}
										}
									}).start();

								} else {
									// Offline at confirmation: nothing is sent, and OK opens
									// MainActivity without finishing this screen.
									AlertDialog alertDialog = new AlertDialog.Builder(
											preparation.this).create();

									// Setting Dialog Title
									alertDialog.setTitle("Preparation de commande ");

									// Setting Dialog Message
									alertDialog.setMessage("Pas de connection internet , Merci de vous connecté.");

									// Setting OK Button
									alertDialog
											.setButton(
													"OK",
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {
															Intent i = new Intent(
																	getApplicationContext(),
																	MainActivity.class);
															startActivity(i);
														}
													});

									// Showing Alert Message
									alertDialog.show();
								}
							}
						});
				// on pressing cancel button
				alertDialog.setNegativeButton("NO",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});

				// Showing Alert Message
				alertDialog.show();

			}
		});
		// Created after the click listener is registered but before any click can start the
		// request thread.
		jParser = new JSONParser();
		jsonArray = new JSONArray();
		// This local detector only decides whether to start the initial load; the field cd is set
		// separately on each prepare click.
		ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
		boolean Connection = cd.isConnectingToInternet(getApplicationContext());

		if (Connection) {

			Loading load = new Loading();
			load.execute();
		} else {
			// Offline at start: the sub-vendor spinner stays empty, and OK only closes the dialog.
			AlertDialog alertDialog = new AlertDialog.Builder(preparation.this)
					.create();

			// Setting Dialog Title
			alertDialog.setTitle("Preparation de commande ");

			// Setting Dialog Message
			alertDialog
					.setMessage("Pas de connection internet, Merci de vous connecté.");

			// Setting OK Button
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});

			// Showing Alert Message
			alertDialog.show();

		}
		// Refills the product spinner whenever a sub-vendor is chosen, including the first item
		// that is selected automatically once Loading sets the adapter.
		sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int loc, long id) {

				// Every branch does the same work, and positions 0 and above 2 go through default.
				// Example: entry "12/Shop" splits to ["12","Shop"], and each "nameProduct" in the
				// array stored under "Shop" is listed.
				switch (loc) {
				default:
					Log.i("AAA", "default 0");
					List<String> list_op1 = new ArrayList<String>();					
					try {
						selectedParts=null;
						selectedParts = sp.getSelectedItem().toString()
								.split("/");
						JSONArray jsonproduct = ((JSONArray) Product_undervendorObject.get(selectedParts[1]));
						for (int p = 0; p < jsonproduct.length(); p++) {
							JSONObject s = (JSONObject) jsonproduct.get(p);
							list_op1.add(s.get("nameProduct").toString());
						}
					} catch (JSONException e) {
						// A missing key or a malformed product ends the loop, so the product
						// spinner gets only the names read before the error, or none.
						e.printStackTrace();
						Log.e("load product catch error", "default:");
					}
					ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<String>(
							preparation.this, android.R.layout.simple_spinner_item,
							list_op1);
					dataAdapter1
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					// Replacing the adapter resets the product selection each time the sub-vendor
					// changes.
					sp2.setAdapter(dataAdapter1);
					Log.i("AAA", "spinner1");

					break;
				case 1:

					List<String> list_op = new ArrayList<String>();					
					try {
						selectedParts=null;
						selectedParts = sp.getSelectedItem().toString()
								.split("/");
						JSONArray jsonproduct = ((JSONArray) Product_undervendorObject.get(selectedParts[1]));
						for (int p = 0; p < jsonproduct.length(); p++) {
							JSONObject s = (JSONObject) jsonproduct.get(p);
							list_op.add(s.get("nameProduct").toString());
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Log.e("load product catch error", "case 1:");
					}

					ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
							preparation.this, android.R.layout.simple_spinner_item,
							list_op);
					dataAdapter
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					sp2.setAdapter(dataAdapter);
					Log.i("AAA", "spinner1");
					break;
				case 2:
					List<String> list_op3 = new ArrayList<String>();					
					try {
						selectedParts = sp.getSelectedItem().toString()
								.split("/");
						JSONArray jsonproduct = ((JSONArray) Product_undervendorObject.get(selectedParts[1]));
						for (int p = 0; p < jsonproduct.length(); p++) {
							JSONObject s = (JSONObject) jsonproduct.get(p);
							list_op3.add(s.get("nameProduct").toString());
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Log.e("Load product catch error", "case 2:");
					}

					ArrayAdapter<String> dataAdapter3 = new ArrayAdapter<String>(
							preparation.this, android.R.layout.simple_spinner_item,
							list_op3);
					dataAdapter3
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					sp2.setAdapter(dataAdapter3);
					Log.i("AAA", "spinner3");
					break;

				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

	}

	/**
	 * Builds one "idVendor/nameVendor" string per object in ar, the format that onItemSelected and
	 * the prepare request split on "/". An entry that fails to read is logged and skipped, and an
	 * empty array gives an empty spinner.
	 */
	public void loadSpinnerData(Spinner sp, JSONArray ar) {

		List<String> list_op = new ArrayList<String>();
		int i;

		for (i = 0; i < ar.length(); i++) {
			try {
				JSONObject k = (JSONObject) ar.get(i);
				// Example: {"idVendor":12,"nameVendor":"Shop"} becomes "12/Shop".
				String nom_id = k.get("idVendor")+"/"+ k.get("nameVendor");
				list_op.add(nom_id);
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e("Loadspinner data nom commercant ", "Catch error ");
			}

		}
		// Creating adapter for spinner
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list_op);
		// Drop down layout style - list view with radio button
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// attaching data adapter to spinner
		sp.setAdapter(dataAdapter);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.preparation, menu);
		return true;
	}

	/**
	 * Loads the under-vendor list and their products in the background.
	 */
	private class Loading extends AsyncTask<String, JSONArray, JSONArray> {

		/**
		 * Shown in onPreExecute and dismissed in onPostExecute, both on the UI thread.
		 */
		ProgressDialog dialog = new ProgressDialog(preparation.this);
		/**
		 * Reset to an empty array before each run, so a failed parse still hands onPostExecute a
		 * non-null, empty list.
		 */
		public JSONArray Under = new JSONArray();
		public JSONParser jParserr;

		JSONArray jaa;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage("Loading...");
			dialog.show();
			jParserr = new JSONParser();
			// Cleared before the fetch; after a successful parse it refers to the same array as
			// Under.
			UndervendorArray2 =  new JSONArray();
			Under = new JSONArray();
		}

		@Override
		protected JSONArray doInBackground(String... params) {

			new StringBuffer();
			// permitAll lifts StrictMode checks on this worker thread.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
			jParser = new JSONParser();
			jsonArray = new JSONArray();
			ConnectionDetector cd = new ConnectionDetector(
					getApplicationContext());
			cd.isConnectingToInternet(getApplicationContext());

				DatabaseHelper dbb = new DatabaseHelper(
						getApplicationContext());
				// A local configuration, separate from the field that the prepare button fills.
				configuration conn = dbb.get_Configuration(1);
				Addr = cd.Get_adresse_binder(conn.getIp1(), conn.getIp2(),
						conn.getDNS1(), conn.getDNS2(), conn.getPort1(),conn.getPort2());
				dbb.close();

				String pre_req = "Http://" + Addr;
				// Fetches the sub-vendor list for the merchant id in configuration row 1.
				String str = jParser.getstringOFromUrl(pre_req
						+ req_listvendor + conn.getID_COMMERCANT());
				try {
					// The reply is expected to be an object holding a "product" object and an
					// "underVendor" array. On a JSONException, Under keeps its empty value, and
					// any field assigned before the failing step keeps what it got.
					jsonObject = new JSONObject(str);
					Product_undervendorObject =(JSONObject) jsonObject.get(TAG_product_under);
					Under = (JSONArray) jsonObject.get(TAG_Under_vendor);
					UndervendorArray2= Under ;

					Log.e("Boucle dejesonatiom ", "####### 1 ####### Try Of preparation thread  "
									+ Under.toString());
					Log.e("Boucle dejesonatiom ",
							"Length of preparation json thread  "
									+ Product_undervendorObject.toString());
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("Erreur Catch json exception preparation de commande ",
							"");
				}

			return Under;

		}

		@Override
		protected void onPostExecute(JSONArray result) {
			super.onPostExecute(result);

			// Reads the field Under, which is the same array that doInBackground returned as
			// result.
			loadSpinnerData(sp, Under);
			dialog.dismiss();
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		// The settings item is consumed without action, while action_etat opens
		// pre_preparation_etat.
		case R.id.action_settings:
			return true;
		case R.id.action_etat:
			Intent i = new Intent(getApplicationContext(),
					pre_preparation_etat.class);
			startActivity(i);

			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {
		// After the default back handling, MainActivity is started explicitly with a flag and this
		// screen is finished.
		super.onBackPressed();
		Intent i = new Intent(getApplicationContext(), MainActivity.class);
		i.setFlags(65536);
		startActivity(i);
		finish();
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
			// With attachToRoot false, the fragment framework adds the view to the container
			// itself.
			View rootView = inflater.inflate(
					R.layout.fragment_preparation, container, false);
			return rootView;
		}
	}

}
