/*
 * Fetches and lists preparation states from the server for the merchant, product and date range
 * passed in the starting intent. onCreate reads configuration record 1 for the merchant id and
 * server address, builds the GetEtaTPrepationServlet query on a worker thread, then parses the
 * reply on the UI thread into etat_prepa_item rows for etat_preparation_adapter. Tapping a row
 * fetches that preparation's details from PrepareCommandeDetailsHistoryServlet on another thread
 * and shows the raw reply text in a dialog. The fields ja, jo, strjson and list_product are
 * written from these background and UI-thread callbacks.
 */
package com.brivetia.Evoucher_PDV;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brivetia.Evoucher_PDV.Helper.DatabaseHelper;
import com.brivetia.Evoucher_PDV.model.configuration;
import com.brivetia.Evoucher_PDV.parser.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class etat_preparation extends Activity {

	public JSONArray ja;
	public JSONObject jo;
	public JSONArray ja2;// Pour creation de dialoge d'element clique
	public JSONParser jParser2 ;
	public JSONParser jParser;
	String url ;
	public String strjson ;
	public String ID_prod ;
	public List<etat_prepa_item> list_product;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pre_etat);

		ListView listview = (ListView) findViewById (R.id.liste_etat_preparation);
		// The extras Commercant, Produit, Date1 and Date2 are expected from the starting intent.
		Bundle bundle = getIntent().getExtras();
		final String Commercantt = (String)bundle.getString("Commercant");
		final String Produit = (String)bundle.getString("Produit");
		String Date1 = (String)bundle.getString("Date1");
		String Date2 = (String)bundle.getString("Date2");

		DatabaseHelper db = new DatabaseHelper(this.getApplicationContext());

		// An empty product name leaves ID_prod empty, so the query sends id_Product with no value.
		// Otherwise the name is mapped to its local id.
		if (Produit.equals("") ) ID_prod = "";
		else ID_prod = String.valueOf(db.get_ProduitIdByName(Produit));

		Log.e("Variable Bundle passé ", "##############Commercant= "+ Commercantt +" Produit= "+Produit+ "Date : "+ Date1 +" / "+Date2+ "#############" ); 
		

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int i, long l) {

				etat_prepa_item value = (etat_prepa_item) adapterView
						.getItemAtPosition(i);
				Log.e("Item Clicked",
						"##############" + value.getCommercant() + " "
								+ value.getFourniseur() + "#############");

				jParser2 = new JSONParser();
				ja2 = new JSONArray();
				ConnectionDetector cd = new ConnectionDetector(
						etat_preparation.this.getApplicationContext());

				boolean Connection = cd
						.isConnectingToInternet(etat_preparation.this
								.getApplicationContext());

				// The request runs off the UI thread; the dialog is built afterwards back on the
				// UI thread through runOnUiThread.
				new Thread(new Runnable() {
					public void run() {
				// With no connection no request is made, but the dialog below is still shown using
				// whatever strjson holds.
				if (Connection) {

					try {

						StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
								.permitAll().build();
						StrictMode.setThreadPolicy(policy);

						TelephonyManager mngr = (TelephonyManager) etat_preparation.this
								.getSystemService(Context.TELEPHONY_SERVICE);
						DatabaseHelper db = new DatabaseHelper(
								etat_preparation.this.getApplicationContext());

						configuration conn = db.get_Configuration(1);

						ConnectionDetector cn = new ConnectionDetector(
								etat_preparation.this.getApplicationContext());

						// The host part of the URL comes from Get_adresse_binder, given the two
						// IP, DNS and port settings of configuration record 1.
						String Addr = cn.Get_adresse_binder(conn.getIp1(),
								conn.getIp2(), conn.getDNS1(), conn.getDNS2(),
								conn.getPort1(), conn.getPort2());

						String pre_req = "http://"
								+ Addr
								+ "/e_voucher_front_office/PrepareCommandeDetailsHistoryServlet?id_prepartion=";
						
						// The preparation id is appended as is, without Uri.encode, unlike the
						// list query parameters.
						strjson = jParser2.getstringOFromUrl(pre_req + value.getIdpreparation());
						jo = new JSONObject(strjson);
						

					} catch (Exception e) {
					}

				}

				runOnUiThread(new Runnable() {
					public void run() {
						// The reply can arrive after the activity has started finishing; skipping
						// the dialog then avoids showing it on a closing window.
						if (isFinishing()) return;
				AlertDialog alertDialog = new AlertDialog.Builder(
						etat_preparation.this).create();
				alertDialog.setTitle("Etat Preparation de commande ");
				alertDialog.setMessage(strjson);
				// The OK listener does nothing extra; pressing the button just dismisses the
				// dialog.
				alertDialog.setButton("OK",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
				alertDialog.show();
					}
				});
					}
				}).start();

			}
		});




		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
		.permitAll().build();
		// This policy applies to the UI thread, which calls this method.
		StrictMode.setThreadPolicy(policy);
		DatabaseHelper db5 = new DatabaseHelper(getApplicationContext());

		configuration con = db5.get_Configuration(1);
		int id_vendor = con.getID_TPE();
		// This overwrites the TPE id, so only ID_COMMERCANT is sent as id_Vendor.
		id_vendor = con.getID_COMMERCANT();

		// db5 is closed before the thread starts; the worker opens its own helper dbb.
		db5.close();

		ja = new JSONArray();
		jParser = new JSONParser();

		// This is a final copy so the anonymous Runnable can capture the vendor id.
		final int vendor = id_vendor;
		new Thread(new Runnable() {
			public void run() {
		DatabaseHelper dbb = new DatabaseHelper(
				getApplicationContext());

		configuration conn = dbb.get_Configuration(1);

		ConnectionDetector cn = new ConnectionDetector(getApplicationContext());
		String Addr = cn.Get_adresse_binder(
				conn.getIp1(),
				conn.getIp2(),
				conn.getDNS1(),
				conn.getDNS2(),
				conn.getPort1(),
				conn.getPort2());



		// Commercantt, Date1 and Date2 are Uri.encode'd, while vendor and ID_prod are inserted
		// raw. For example, vendor 12 with no product gives
		// ...?id_Vendor=12&id_Product=&underVendor=....
		url = "http://"+Addr+"/e_voucher_front_office/GetEtaTPrepationServlet?id_Vendor="+vendor+"&id_Product="+ID_prod+"&underVendor="+Uri.encode(Commercantt)+"&dateBegin="+Uri.encode(Date1)+"&dateEnd="+Uri.encode(Date2);
		
		
		Log.e("Etat json ", "############## Url request: " + url+ "#############");


		// This call blocks on the worker thread until the server replies.
		final String reply = jParser.getJSONFromUrl(url);
		runOnUiThread(new Runnable() {
			public void run() {
				if (isFinishing()) return;
		try {
			// A fresh list is created on each reply, before any parsing, so it is non-null when
			// the adapter is built below.
			list_product = new ArrayList<etat_prepa_item>();
			
			
			ja = new JSONArray(reply);
			Log.e("Etat json ", "##############Json etat : " + ja.toString() + "#############");
			// An empty array shows "Pas de résultats", and its OK button starts MainActivity. The
			// list stays empty but is still attached below.
			if (ja.toString().equals("[]") ) {
				AlertDialog alertDialog = new AlertDialog.Builder(etat_preparation.this).create();
				alertDialog.setTitle("Etat des Préparation de commande ");
				alertDialog.setMessage("Pas de résultats");
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent i = new Intent(etat_preparation.this.getApplicationContext(), MainActivity.class);

						etat_preparation.this.startActivity(i);


					}
				});
				alertDialog.show();
				
			}
			else{
				for (int i = 0; i < ja.length(); i++) {
					// Traitement des produits
					

					// Récuperation  des donnees
					String Id_preparation = new String();
					String Fournisseur = new String();
					String Commercant = new String();
					String Date = new String();
					String Status = new String();


					// Every object must carry all five keys. A missing key makes getString throw,
					// and the rows parsed before it remain in list_product.
					JSONObject c = ja.getJSONObject(i);


					Id_preparation = c.getString("idPreparation");
					Fournisseur = c.getString("Fournisseur");
					Commercant = c.getString("Commercant");
					Date = c.getString("Date");
					Status = c.getString("Status");
					
					etat_prepa_item st = new etat_prepa_item(Id_preparation, Fournisseur, Commercant, Date, Status) ;

					
					Log.e("Etat json ", "############## id_preparation=" +Id_preparation+ " Fournissseur= " +Fournisseur+ " Commercant="+Commercant+ " Date= "+Date+"Status= "+Status+"#############" );
					list_product.add(st);

				}			
				}
			
		}

		catch (JSONException e2) {
			e2.printStackTrace();
			AlertDialog errDialog = new AlertDialog.Builder(etat_preparation.this).create();
			errDialog.setTitle("Etat des Préparation de commande ");
			errDialog.setMessage("Erreur de lecture des données");
			errDialog.show();

		}
		
		
		// The adapter is set after the try/catch, so it is attached in all three outcomes: rows,
		// empty, or error.
		etat_preparation_adapter stad = new etat_preparation_adapter(etat_preparation.this, list_product);
		
		listview.setAdapter(stad);
			}
		});
			}
		}).start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.etat_preparation, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		// Settings is consumed with no action.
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

		/**
		 * The layout is inflated without attaching it to the container, because the fragment host
		 * adds the returned view itself.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(
					R.layout.fragment_pre_etat, container, false);
			return rootView;
		}
	}
}
