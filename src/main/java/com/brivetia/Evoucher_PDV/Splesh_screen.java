/*
 * Splash activity that decides whether the terminal needs its first configuration and then moves
 * on to LoginActivity. onCreate checks the local database and either shows the setup dialog or
 * calls configuration. After a default user exists, configuration waits three seconds and then
 * runs a worker thread. That thread either downloads a JSON array from the server and writes
 * configuration, operators, distributors, products, stock rows and a validation code into
 * DatabaseHelper, or, when a configuration already exists, goes straight to login. Toasts from the
 * worker thread are routed to the UI thread through showToast.
 */
package com.brivetia.Evoucher_PDV;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.brivetia.Evoucher_PDV.Helper.DatabaseHelper;
import com.brivetia.Evoucher_PDV.model.ValidationCode;
import com.brivetia.Evoucher_PDV.model.configuration;
import com.brivetia.Evoucher_PDV.model.distributeur;
import com.brivetia.Evoucher_PDV.model.operateur;
import com.brivetia.Evoucher_PDV.model.produit;
import com.brivetia.Evoucher_PDV.model.stock_tpe;
import com.brivetia.Evoucher_PDV.model.user;
import com.brivetia.Evoucher_PDV.parser.JSONParser;
import com.brivetia.Evoucher_PDV.parser.Json_Model;
import com.brivetia.Utilitaire;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Splesh_screen extends Activity {
	private static final String LOG = Splesh_screen.class.getName();
	JSONArray ja;
	JSONArray Oper;
	JSONArray Dist;
	JSONArray Prod;
	JSONArray Conf;
	JSONObject Account;

	/**
	 * Section names handed to Json_Model with each element of the downloaded array to pull out
	 * that section's records.
	 */
	private static final String TAG_CONFIGURATION = "CONFIGURATION";
	private static final String TAG_OPERATEUR = "OPERATOR";
	private static final String TAG_DISTRIBUTEUR = "DISTRIBUTOR";
	private static final String TAG_PRODUIT = "PRODUCT_CARD_TYPE";

	private static final String TAG_ID_TPE = "id_Tpe";
	private static final String TAG_ID_COMMERCANT = "id_Vendor";
	private static final String TAG_DNS1 = "dns_Server_1";
	private static final String TAG_DNS2 = "dns_Server_2";
	private static final String TAG_IP1 = "ip_Server_1";
	private static final String TAG_IP2 = "ip_Server_2";
	private static final String TAG_PORT1 = "port_Server_1";
	private static final String TAG_PORT2 = "port_Server_2";
	private static final String TAG_MAX_PRINT = "max_printed_voucher_once";
	private static final String TAG_MAX_DOWN = "max_downloaded_voucher_once";
	private static final String TAG_MAX_PRINT_TEL = "max_printed_voucher_before_tellecollect";
	private static final String TAG_MAX_VOUCHER = "max_voucher";
	private static final String TAG_Name_Vendor = "name_Vendor";
	private static final String TAG_CURRENT_SOLDE = "solde global";
	private static final String TAG_CURRENT_COMMISSION = "solde commission";
	private static final String TAG_APP_VERSION = "application_version";
	private static final String TAG_ID_OPERATEUR = "idOperator";
	private static final String TAG_NOM_OPERATEUR = "nameOperator";
	private static final String TAG_ID_DISTRIBUTEUR = "idDistributor";
	private static final String TAG_NOM_DISTRIBUTEUR = "nameDistributor";
	private static final String TAG_ACCOUNT = "account";
	private static final String TAG_MESSAGE = "advertising_message";
	private static final String TAG_RECHARGE_INSTRUCTION = "rechargeInstruction";
	private static final String TAG_ID_PRODUIT = "idProduct";
	private static final String TAG_NOM_PRODUIT = "nameProduct";
	private static final String TAG_MONTANT = "amountProduct";
	public JSONParser jParser;
	public JSONObject json;
	private static String Conf_url;
	private static String SN;
	Json_Model m;

	/**
	 * Delay in milliseconds between calling configuration and starting the background work, so the
	 * splash layout stays visible.
	 */
	private static int SPLASH_TIME_OUT = 3000;

	/**
	 * A result of 0 from There_is_configuration means nothing is stored yet; that path shows the
	 * dialog instead of calling configuration here.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_layout);
		// Finding whether there is a configuration OR not in the local database
		DatabaseHelper db = new DatabaseHelper(this);
		int rep = db.There_is_configuration();
		// If there is no Configuration, show the dialog
		if (rep == 0) {
			CustomDialogClass2 cdd = new CustomDialogClass2(this, "", "");
			cdd.show();
		} else {
			configuration(Splesh_screen.this);
		}
	}

	/**
	 * Seeds the default user if the table is empty, then schedules the download or login step; the
	 * configuration check happens before the delay, so rep reflects the database at call time.
	 */
	public void configuration(final Activity ctx) {
		DatabaseHelper db = new DatabaseHelper(ctx);
		int response = db.There_is_user();
		// If there is no user ,user have initial Values --------------
		if (response == 0) {
			// Default account created on first launch so that a login is possible before any user
			// is downloaded.
			user us = new user(0, "admin", "admin", "admin");
			db.add_user(us);

			db.close();
		} else {
			Log.e("User log",
					"############## utilisateur déja créer :) #############");
			}

		m = new Json_Model();
		jParser = new JSONParser();

		// Look whether there is a configuration to download it or go to the Login UI
		int rep = db.There_is_configuration();
		
		// Handler posts to the main looper after SPLASH_TIME_OUT; the real work is pushed to a new
		// thread because it does network and database I/O.
		new Handler().postDelayed(new Runnable() 
		{
			@Override
			public void run()
			{
				new Thread(new Runnable() {
				@Override
				public void run() {

					// IF no Configuration go to Internet to download it
					if (rep == 0) {
						ConnectionDetector cd = new ConnectionDetector(ctx);

						if (cd.isConnectingToInternet(ctx)) {
							// Relaxes StrictMode for this worker thread before the blocking HTTP
							// fetch.
							StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
									.permitAll().build();
							StrictMode.setThreadPolicy(policy);

							String Imei = getImei(ctx);
							// SN is a fixed value rather than one read from the device; the
							// device-derived value comes from getImei.
							SN = "00000000000000";

							Conf_url = "http://203.0.113.10:8989/front/tpe_configuration_sender?Serial_number="
									+ SN + "&IMEI=" + Imei;
							Log.e("Splash_screen",
									"##############AAAAAAAA IMEI############# "
											+ Imei);
							// getting JSON string from URL
							try {

								// The response is expected to be an array with configuration at
								// index 0, operators at 1, distributors at 2, products at 3 and
								// the account balances at 4; a shorter array or missing key throws
								// JSONException and lands in the catch below.
								ja = new JSONArray(jParser.getJSONFromUrl(Conf_url));
								// Getting JSON from Conf_Json    PARSING JSON INTO SQL LITE
								Conf = m.Decompile_Json_File(ja.get(0)
										.toString(), TAG_CONFIGURATION);
								Account = ja.getJSONObject(4);
								Log.e(LOG,
										"############## Configutration Boucle dejsonation :p #############");
									// Only the first configuration record is stored.
									JSONObject c = Conf.getJSONObject(0);
									String id_tpe = c.getString(TAG_ID_TPE);
									String ID_commercant = c
											.getString(TAG_ID_COMMERCANT);
									String dns1 = c.getString(TAG_DNS1);
									String dns2 = c.getString(TAG_DNS2);
									String ip1 = c.getString(TAG_IP1);
									String ip2 = c.getString(TAG_IP2);
									String port1 = c.getString(TAG_PORT1);
									String port2 = c.getString(TAG_PORT2);
									String maxprint = c.getString(TAG_MAX_PRINT);
									String max_down = c.getString(TAG_MAX_DOWN);
									String max_tele = c
											.getString(TAG_MAX_PRINT_TEL);
									String Max_Stock = c
											.getString(TAG_MAX_VOUCHER);
									String Name_vendeur = c
											.getString(TAG_Name_Vendor);
									String App_version = c
											.getString(TAG_APP_VERSION);
									// String.valueOf keeps the balances as text whether the server
									// sends them as numbers or strings.
									String currentSolde = String
											.valueOf((ja.getJSONObject(4))
													.get(TAG_CURRENT_SOLDE));
									String currentCommission = String
											.valueOf((ja.getJSONObject(4))
													.get(TAG_CURRENT_COMMISSION));

									
									
									// Getting and Adding Configuration
									configuration confg = new configuration(
											Integer.valueOf(id_tpe),
											Integer.valueOf(ID_commercant),
											dns1, dns2, ip1, ip2, port1, port2,
											Integer.valueOf(maxprint),
											Integer.valueOf(max_down),
											Integer.valueOf(max_tele),
											App_version, 1, "10/11/2013",
											Name_vendeur, "0",
											Integer.valueOf(Max_Stock),
											currentSolde, currentCommission);
									db.Add_Configuration(confg);
									Log.e(LOG,
											"###########################"
													+ c.getString(TAG_ID_TPE)
													+ ":"
													+ c.getString(TAG_IP1));


								// Getting and Adding Operateur to SQL Lite
								Oper = m.Decompile_Json_File(ja.get(1)
										.toString(), TAG_OPERATEUR);
								Log.e(LOG,
										"##############AAAAAAAA boucle Operateur ############# "
												+ Oper.length());

								// One database row per operator, in server order.
								for (int i = 0; i < Oper.length(); i++) {
									 JSONObject O =  Oper.getJSONObject(i);
									 operateur operater = new operateur();
								    operater.setID_OPRATEUR(O.getInt(TAG_ID_OPERATEUR));
								    operater.setNOM_OPERATEUR(O.getString(TAG_NOM_OPERATEUR));
								    // Adding operator to database
								    db.ADD_Operateur(operater);
								    db.close();

								}
								// Getting and Adding Distributeur to SQL Lite
								Dist = m.Decompile_Json_File(ja.get(2)
										.toString(), TAG_DISTRIBUTEUR);
								Log.e(LOG,
										"##############AAAAAAAA boucle Distributeur ############# "
												+ Dist.length());
								for (int i = 0; i < Dist.length(); i++) {
									Log.e(LOG,
											"##############AAAAAAAA boucle Distributeur ############# "
													+ Dist.length());
									
									
									JSONObject D = Dist.getJSONObject(i);
									// The advertising message is optional; a distributor without
									// it is stored with an empty message.
									if (D.has(TAG_MESSAGE)) {
										distributeur dis = new distributeur(
												D.getInt(TAG_ID_DISTRIBUTEUR),
												D.getString(TAG_NOM_DISTRIBUTEUR),
												D.getString(TAG_MESSAGE));
										db.ADD_Distribteur(dis);
										db.close();
									} else {
										distributeur dis = new distributeur(
												D.getInt(TAG_ID_DISTRIBUTEUR),
												D.getString(TAG_NOM_DISTRIBUTEUR),
												"");
										db.ADD_Distribteur(dis);
										db.close();
									}

									db.close();

								}
								// Getting and Adding Produit to SQL Lite
								Utilitaire util = new Utilitaire();
								
								Prod = m.Decompile_Json_File(ja.get(3)
										.toString(), TAG_PRODUIT);
								Log.e(LOG,
										"##############AAAAAAAA boucle Produit ############# "
												+ Prod.length());
								// Each product's category is derived from its name by Utilitaire,
								// and each product also gets a stock_tpe row built from 0, the
								// product id and 0.
								for (int i = 0; i < Prod.length(); i++) {

									JSONObject P = Prod.getJSONObject(i);
									produit pr = new produit(
											Integer.valueOf(P.getInt(TAG_ID_PRODUIT)),
											P.getString(TAG_NOM_PRODUIT),
											Integer.valueOf(P.getInt(TAG_MONTANT)),
											Integer.valueOf(P.getInt(TAG_ID_OPERATEUR)),
											Integer.valueOf(P.getInt(TAG_ID_DISTRIBUTEUR)),
											P.getString(TAG_RECHARGE_INSTRUCTION),
											util.getProductCategorie(P.getString(TAG_NOM_PRODUIT)));

									db.Add_Produit(pr);

									db.Add_STOCK_TPE(new stock_tpe(0, P.getInt(TAG_ID_PRODUIT), 0));

									db.close();

									


								}

								DatabaseHelper dbh1 = new DatabaseHelper(ctx);

								// Seeds a validation code record so that the first login has one
								// to check against.
								ValidationCode vc = new ValidationCode(1,
										"0000", "true");
								dbh1.AddCodeValidation(vc);

								dbh1.close();

								showToast(ctx,
										"First Use ,Downloading Configuration ... Done",
										Toast.LENGTH_SHORT);

								// NO_HISTORY keeps this login screen out of the back stack once
								// the user leaves it, and CLEAR_TOP removes any activities above
								// an existing instance.
								Intent i = new Intent(ctx,
										LoginActivity.class);
								i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
								i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								i.putExtra("conf_statut",
										"Configuration : OK");
								ctx.startActivity(i);
								ctx.finish();

							} catch (JSONException e) {
								
								// Reached when the response is not a valid array or any expected
								// key is missing; the server is then queried again as plain text
								// to explain the failure.
								e.printStackTrace();
								showToast(ctx,
										"Erreur ,Serveur :", Toast.LENGTH_SHORT);
								
								
								Log.e(LOG,"########################### ERREUR PARSInG JSON ########################");
								
								final String rez = jParser.getstringOFromUrl(Conf_url);
								Log.e(LOG,"###########################  JSON STRING : "+rez+"########################");
								Log.e(LOG,"###########################  Req : "+Conf_url+"########################");
								
								// The first character of the plain reply picks the message: a
								// reply starting with '0' shows "Tpe inexistant", one starting
								// with '1' shows "Parametre faux", and a null or empty reply
								// becomes a space and shows only the generic error.
								char FirsC= (rez == null || rez.isEmpty()) ? ' ' : rez.charAt(0);
								
								if(FirsC=='0'){
									showToast(ctx,
											"Tpe inexistant", Toast.LENGTH_SHORT);
								}
								if(FirsC=='1'){
									showToast(ctx,
											"Parametre faux", Toast.LENGTH_SHORT);
								}

								
								
								
							}
						} else {
							// No download is attempted without a connection; the splash still
							// closes at the finish call below.
							showToast(ctx,
									"Pas de connection Internet ,Merci de vous connecter.",
									Toast.LENGTH_LONG);
						}
					}

					// If there is Configuration leave it and go Login 
					else {
						// Existing configuration: record 1 is read only for logging before going
						// to login.
						showToast(ctx, "Configuration ok :)",
								Toast.LENGTH_SHORT);
						Log.e(LOG,
								"############## Application version : "
										+ db.get_Configuration(1)
												.getN_VERSION()
										+ "############# ");
						db.close();
						Intent i = new Intent(ctx, LoginActivity.class);
						i.putExtra("conf_statut", "Configuration : OK");
						ctx.startActivity(i);
					}

				// Every branch reaches this call, so the splash closes after success, a parse
				// error or a missing connection alike.
				ctx.finish();

				}
				}).start();
			}
		}, SPLASH_TIME_OUT);

	}

	

	/**
	 * Toasts must be created on the UI thread, so callers on the worker thread post through
	 * runOnUiThread.
	 */
	private static void showToast(final Activity ctx, final String text, final int duration) {
		ctx.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(ctx, text, duration).show();
			}
		});
	}

	// Device software version, used as the IMEI parameter
	public String getImei(Context context) {
		TelephonyManager telephonyManager = ((TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE));
		if (telephonyManager != null) {
			try {
				// Falls back to an empty string when the telephony service is unavailable or the
				// call throws, so the URL parameter is never null.
				return telephonyManager.getDeviceSoftwareVersion();
			} catch (Exception e) {
				return "";
			}
		}
		return "";
	}

	// If back ,Finish
	
	@Override
    public void onBackPressed() {
		super.onBackPressed();
	}
	
	 @Override
		protected void onDestroy() {
			super.onDestroy();
			// Clears the shared printerJustPluged flag when the splash is destroyed.
			if(PmrtReceiver.printerJustPluged == true){
				PmrtReceiver.printerJustPluged = false;
			}
			
		}

}
