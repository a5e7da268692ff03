/*
 * Lets the user pick a start date, an end date and a transaction type, then fetches the terminal's
 * transaction report from the server and lists it. A click on btn_yes checks the two date fields
 * and calls GetRapportTransactions, which runs RapportTransaction on an AsyncTask thread behind a
 * progress dialog. RapportTransaction reads the terminal and vendor ids from the stored
 * configuration, probes the server over TCP, builds the query URL from the on-screen fields and
 * parses the JSON array into rows in the static rapportTransaction list. It then posts the
 * adapter, the visibility changes and the toasts back to the UI thread. The filter drawer cannot
 * be opened by swiping; the code opens and closes it with the same value 5.
 */
package com.brivetia.Evoucher_PDV;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.brivetia.Evoucher_PDV.Helper.DatabaseHelper;
import com.brivetia.Evoucher_PDV.model.configuration;
import com.brivetia.Evoucher_PDV.parser.JSONParser;
import com.brivetia.Evoucher_PDV.parser.Json_Model;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Transaction extends Activity {
	public TextView tv ;
	public JSONObject json;
	public String value ;
	public  String title;
	JSONArray ja, Dist, Prod, Conf, Oper;
	Spinner typetrans;
	public JSONParser jParser;
	DrawerLayout drawerLayout;
	DatabaseHelper dba;
	Json_Model jsonModel;
	/**
	 * Rows of the last report, each a list of five strings: amount, date, type, new balance, then
	 * the terminal id or "Regroupeur". It is static, so every instance of this activity shares it.
	 */
	static List<ArrayList> rapportTransaction;
	 private static String SN;
	 private static String Conf_url;
	 AlertDialog alertDialog;
	 TextView dateDeb,dateFin,pasDeTransaction;
	 Calendar myCalendar;
	 /**
	  * These query keys are appended right after other parameters, so each one carries its own
	  * leading '&'.
	  */
	 private final String TAG_DATE_DEBUT="&dateDebut";
		private final String TAG_DATE_FIN="&dateFin";
		private final String TAG_TYPE_TRANSACTION="&typeTransaction";
		private final String TAG_TRANSACTIONS_FINANCIERES="";
	 ProgressDialog dialogWait;
	 private static final String LOG = Splesh_screen.class.getName();
	 /**
	  * JSON keys read from each report entry. JSONObject.get throws JSONException when any of the
	  * first four is missing, which sends the whole fetch to the error branch.
	  */
	 private  final String MONTANT_TRANSACTION="tansAmount";
		private  final String MONTANT_NOUVEAU_SOLDE="newAmount";
		private  final String DATE_TRANSACTION="dateTrans";
		private  final String TYPE_TRANSACTION="typeTrans";
		private  final String ID_TPE="id_tpe";
     configuration con;
     public static ListView lv;
    
	@SuppressLint("SimpleDateFormat")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transaction_layout);
		pasDeTransaction=(TextView)findViewById(R.id.BackTrans);
			
		pasDeTransaction.setText("Aucun\nelement");
		myCalendar = Calendar.getInstance();
		dateDeb = (TextView) findViewById(R.id.DateBegin);
		dateFin = (TextView) findViewById(R.id.DateEnd);
		typetrans = (Spinner) findViewById(R.id.typeTrans);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		drawerLayout.openDrawer(5);
		
		// Spinner entries. "Toutes" leaves the type out of the request URL; any other entry is
		// sent as the type filter.
		List<String> list_type_trans = new ArrayList<String>();
		list_type_trans.add("Toutes");
		list_type_trans.add("commission apply");
		list_type_trans.add("Consommation de topup");
		list_type_trans.add("Augmentation de compte");
		list_type_trans.add("Consommation de stock");
		list_type_trans.add("Réduction du compte");

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list_type_trans);

		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		typetrans.setAdapter(dataAdapter);


		
		
		// Both date listeners write into the single shared myCalendar, so after a start date is
		// picked the end-date picker opens on that same day.
		final DatePickerDialog.OnDateSetListener dateBegin = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				myCalendar.set(Calendar.YEAR, year);
				myCalendar.set(Calendar.MONTH, monthOfYear);
				myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				updateLabel(dateDeb,myCalendar);
			}

		};
		
		final DatePickerDialog.OnDateSetListener dateEnd = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				myCalendar.set(Calendar.YEAR, year);
				myCalendar.set(Calendar.MONTH, monthOfYear);
				myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				updateLabel(dateFin,myCalendar);
			}

		};
		
		dateDeb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new DatePickerDialog(Transaction.this, dateBegin, myCalendar .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
						myCalendar.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
		
		dateFin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new DatePickerDialog(Transaction.this, dateEnd, myCalendar .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
						myCalendar.get(Calendar.DAY_OF_MONTH)).show();
			}
		});;

		Button transaction = (Button) findViewById(R.id.details_transaction);

		transaction.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				drawerLayout.openDrawer(5);
			}
		});

	
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_yes:
			// The non-short-circuit | evaluates both tests; if either date field is empty, no
			// request is sent.
			if (dateDeb.getText().toString().equals("")
					| dateFin.getText().toString().equals(""))
			{

				Toast.makeText(Transaction.this,
						"Veuillez vérifier vos informations", Toast.LENGTH_LONG)
						.show();
			} else {
				 // The third argument comes from typeTransaction, which returns an empty string
				 // for every input; the URL itself reads the type straight from the spinner.
				 GetRapportTransactions(Transaction.this, dateDeb.getText()
						.toString(), dateFin.getText().toString(),
						typeTransaction(typetrans.getSelectedItem().toString()),
						(ListView) findViewById(R.id.listeTransaction));
			}

			break;
		default:
			break;
		}
	}

	/**
	 * @Description Logique permettant d'afficher la liste des Rapports des
	 *              transactions
	 */

	public void GetRapportTransactions(final Activity ctx, final String DateDeb,
			final String DateFin, final String TypeTransaction, final ListView lv) {

		// onPreExecute shows the wait dialog on the UI thread and doInBackground runs the whole
		// fetch off it, always answering "OK". onPostExecute then dismisses the dialog whatever
		// happened, because all outcomes are reported by toasts inside RapportTransaction.
		class GetDataJSON extends AsyncTask<String, Void, String> {
			Context context;
			public GetDataJSON(Context ctx) {
				this.context=ctx;
			}
			  @Override 
			    protected String doInBackground(String... params) {
				 RapportTransaction(ctx, DateDeb, DateFin, TypeTransaction,lv);
			 		return "OK";
			 	}
			  
			  @Override 
			    protected void onPreExecute() 
			  {
				  dialogWait=new ProgressDialog(context);
					dialogWait.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					dialogWait.setMessage("Patientez...");
					dialogWait.setIndeterminate(true);
					dialogWait.setCanceledOnTouchOutside(false);
					dialogWait.show();
			  } 
			  
			  @Override 
			    protected void onPostExecute(String result) {
			   dialogWait.dismiss();
			}

		}
		GetDataJSON task = new GetDataJSON(ctx);

		task.execute();

	}
	/**
	 * Runs on the background thread, so every UI change below goes through ctx.runOnUiThread. It
	 * reads configuration row 1 and closes the helper before any network work.
	 */
	public void RapportTransaction(  Activity ctx,String DateDeb, String DateFin,
			String TypeTransaction, ListView lv) {

		DatabaseHelper dbHelper = new DatabaseHelper(ctx);
		con = dbHelper.get_Configuration(1);
		int Id_tpe = con.getID_TPE();
		int Id_vendor = con.getID_COMMERCANT();
		dbHelper.close();

		String url;
		 
		ConnectionDetector cd=new ConnectionDetector(ctx);
	     cd.isConnectingToInternet(ctx);
          
	     // First reachability probe to ip1:port1, with a 20000 ms timeout. Integer.valueOf throws
	     // NumberFormatException on a non-numeric port, and nothing here catches it. If the probe
	     // fails, the user sees the "Pas de connexion" toast at the end.
	     if(isReachableByTcp(con.getIp1(), Integer.valueOf(con.getPort1()), 20000)){
	    	 
	    	 StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	    	 StrictMode.setThreadPolicy(policy);

	     	ConnectionDetector cn=new ConnectionDetector(ctx);
			String Adrr=cn.Get_adresse_binder(con.getIp1(),con.getIp2(),con.getDNS1(),con.getDNS2(),con.getPort1(),con.getPort2());
	    	 
			Log.e("ADRESS BINDER", "############## ADRESSE IP RESOLU EST "+Adrr+"  #############");
			// Example of the encoded type: "commission apply" is sent as "commission%20apply". The
			// dates are sent exactly as the fields show them, in dd/MM/yyyy form.
			if (typetrans.getSelectedItem().toString().equals("Toutes")) {
				url = "http://" + Adrr
						+ "/front/getRapportTransactions?" + "id_TPE=" + Id_tpe
						+ "&id_Vendor=" + Id_vendor
						+ TAG_DATE_DEBUT + "=" + dateDeb.getText().toString()
						+ TAG_DATE_FIN + "=" + dateFin.getText().toString()
						+ "&version=1.0";
			} else {
				url = "http://" + Adrr
						+ "/front/getRapportTransactions?" + "id_TPE=" + Id_tpe
						+ "&id_Vendor=" + Id_vendor
						+ TAG_DATE_DEBUT + "=" + dateDeb.getText().toString()
						+ TAG_DATE_FIN + "=" + dateFin.getText().toString()
						+ TAG_TYPE_TRANSACTION + "="
						+ Uri.encode(typetrans.getSelectedItem().toString()) + "&version=1.0";
			}


		// Second probe, with a 3000 ms timeout, just before the request. If it fails, the user
		// sees the "Connexion au serveur impossible" toast instead.
		if(isReachableByTcp(con.getIp1().toString(), Integer.valueOf(con.getPort1().toString()), 3000)){

				try {

					jParser = new JSONParser();
					// The response body must be a JSON array; any other body throws JSONException
					// and goes to the catch below.
					ja = new JSONArray(jParser.getJSONFromUrl(url));


			Log.e("hhhhhhhh" ,url);
					rapportTransaction = new ArrayList<ArrayList>();

					// Example: an entry without id_tpe yields [amount, date, type, newAmount,
					// "Regroupeur"].
					for (int i = 0; i < ja.length(); i++) {
						ArrayList<String> elementTransaction = new ArrayList<String>();
						elementTransaction.add(ja.getJSONObject(i).get(
								MONTANT_TRANSACTION).toString());
						elementTransaction.add(ja.getJSONObject(i)
								.get(DATE_TRANSACTION).toString());
						elementTransaction.add(ja.getJSONObject(i)
								.get(TYPE_TRANSACTION).toString());
						elementTransaction.add(ja.getJSONObject(i)
								.get(MONTANT_NOUVEAU_SOLDE).toString());
						if(ja.getJSONObject(i).has(ID_TPE)){
							elementTransaction.add(ja.getJSONObject(i)
									.get(ID_TPE).toString());
						} else {
							elementTransaction.add("Regroupeur");
						}
						rapportTransaction.add(elementTransaction);
					}
					Log.e("Element laste", ja.toString());
					// The adapter and views are looked up here on the worker thread, but they are
					// only changed inside the UI-thread runnable.
					DetailTransaction_Adapter detailTransaction = new DetailTransaction_Adapter(
							ctx, rapportTransaction);
					final ListView listView = (ListView) ctx
							.findViewById(R.id.listeTransaction);
					pasDeTransaction=(TextView)ctx.findViewById(R.id.BackTrans);
					Log.e("Element laste", ja.toString());

					ctx.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							listView.setAdapter(detailTransaction);
							// An empty array shows the "Aucun element" label and hides the list.
							// In both cases the filter drawer is closed so the result can be seen.
							if(rapportTransaction.size()==0)
							{
								pasDeTransaction.setVisibility((pasDeTransaction).VISIBLE);
								listView.setVisibility((listView).INVISIBLE);
								drawerLayout.closeDrawer(5);
							}
							else
							{
								pasDeTransaction.setVisibility((pasDeTransaction).INVISIBLE);
								listView.setVisibility((listView).VISIBLE);
								drawerLayout.closeDrawer(5);
							}

						}
					});
					ctx.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							 Toast.makeText(ctx, rapportTransaction.size()
								+" transaction(s)  faite(s) dans cet interval de temps",Toast.LENGTH_SHORT).show();
						}
					});
					
				} catch (JSONException e1) {
					e1.printStackTrace();
					ctx.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(ctx,"Erreur ,Serveur :",Toast.LENGTH_SHORT).show();
						}
					});	
					Log.e(LOG, "########################### ERREUR PARSInG JSON ########################");
					// Fetches the same URL again as a plain string so the server's code can be
					// read from its first character. '0' shows "Tpe inexistant" and '1' shows
					// "Parametre faux"; any other reply adds nothing after the generic
					// server-error toast.
					String tt= jParser.getstringOFromUrl(url);
					Log.e(LOG, "###########################  JSON STRING : "+tt+"########################");
					Log.e(LOG, "###########################  Req : "+Conf_url+ "########################");
					if (tt != null && tt.length() > 0) {
						
						/**
						 * WEBSERVICE response
						 * 0 = TPE ID does not exists
						 * 1 = wrong parameter
						 */
						//Check response from server
						final char Response_Chiffre = tt.charAt(0);
						
						if (Response_Chiffre == '0') {
							
									ctx.runOnUiThread(new Runnable() {

										@Override
										public void run() {
										
										Toast.makeText(ctx, "Tpe inexistant", Toast.LENGTH_SHORT).show();
											
										}
									});
								}
								if (Response_Chiffre == '1') {
									
									ctx.runOnUiThread(new Runnable() {

										@Override
										public void run() {
										
										Toast.makeText(ctx, "Parametre faux", Toast.LENGTH_SHORT).show();
											
										}
									});
							
				}
						
					}
				}
			} else {
				ctx.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(ctx, "Connexion au serveur impossible, veuillez vérifier vos paramètres", Toast.LENGTH_SHORT)
								.show();
					}

				});
				
			}
		
		}else {
		
			ctx.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(ctx, "Pas de connexion internet ou serveur inaccessible." , Toast.LENGTH_LONG).show();
				}
			});
	        
			
			
	 }
	}
	/**
	 * Opens a new socket to host:port, waits up to timeout milliseconds, and closes it once
	 * connected. Any IOException, including a timeout or an unknown host, returns false.
	 */
	public static boolean isReachableByTcp(String host, int port, int timeout) {
	    boolean connected = false;
	    try {
	        Socket socket = new Socket();
	        SocketAddress socketAddress = new InetSocketAddress(host, port);
	        socket.connect(socketAddress, timeout);
	        socket.close();
	        connected = true;
	    } catch (IOException e) {
	        connected = false;
	    }
	    return connected;
	}

	/**
	 * Returns an empty string for every input; neither equality check changes the result.
	 */
	public String typeTransaction(String typeTransactionFromSpinner) {
		if(typeTransactionFromSpinner.equals("Tous")){
		}
		if(typeTransactionFromSpinner.equals("Versements")){
		}
		return "";
	}
	
	//UPDATE UI elements for date
	private void updateLabel(TextView tv,Calendar myCalendar) {

		// The Calendar holds months 0-based, as the picker gives them, and the formatter adds one,
		// so month index 0 prints as 01.
		String myFormat = "dd/MM/yyyy";
		SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.FRANCE);
 		tv.setText(sdf.format(myCalendar.getTime()));
	}
	
	@Override
    public void onBackPressed() {
		
			// Runs the default back handling, then starts MainActivity and finishes this activity.
			super.onBackPressed();
			Intent i = new Intent(getApplicationContext(),
					MainActivity.class);
			startActivity(i);
		
        finish();
    }
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        // When PmrtReceiver.printerJustPluged is set, clears it and opens Statistique while this
        // activity is being destroyed.
        if(PmrtReceiver.printerJustPluged) {
            Intent i = new Intent(
                    getApplicationContext(),
					Statistique.class);
            PmrtReceiver.printerJustPluged = false;
            startActivity(i);
        }
        
    }
	

}
