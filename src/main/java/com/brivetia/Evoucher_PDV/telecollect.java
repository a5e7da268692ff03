/*
 * Shows the terminal's balance and commission and how many vouchers still wait for upload, then on
 * request sends each pending print entry with its vouchers to the server from a background thread.
 * onCreate reads configuration row 1 and totals, across every pending print entry, the vouchers
 * linked to it. telecollect repeats that count after its upload loop. Each entry becomes a
 * two-element JSON array, posted with the terminal ID. A reply starting with '1' marks the entry
 * done and deletes its vouchers locally. disableBP is raised while the worker runs and is read by
 * onBackPressed.
 */
package com.brivetia.Evoucher_PDV;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.brivetia.Evoucher_PDV.Helper.DatabaseHelper;
import com.brivetia.Evoucher_PDV.model.Json_Impression;
import com.brivetia.Evoucher_PDV.model.Json_Voucher_Telecollect;
import com.brivetia.Evoucher_PDV.model.configuration;
import com.brivetia.Evoucher_PDV.model.impression;
import com.brivetia.Evoucher_PDV.model.impression_telecollecte;
import com.brivetia.Evoucher_PDV.model.voucher;
import com.brivetia.Evoucher_PDV.parser.JSONParser;
import com.brivetia.Evoucher_PDV.parser.Json_Model;
import com.brivetia.Utilitaire;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class telecollect extends Activity{
	Typeface font;
	DatabaseHelper db;
	public JSONParser jParser;
	TextView etatTele,nbVST;
	List<impression> l_imp;
	JSONArray ja;
	/**
	 * True from the start of telecollect until the worker thread finishes; while true, a back
	 * press does not open MainActivity.
	 */
	boolean disableBP = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_telecollect);

		Button home = (Button) findViewById(R.id.home);
		home.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(),
						MainActivity.class);
				startActivity(i);
				finish();
			}
		});


		DatabaseHelper db = new DatabaseHelper(getApplicationContext());
		font=Typeface.createFromAsset(getAssets(), "DS-DIGIB.TTF");

		configuration config = db.get_Configuration(1);
		TextView montantTotal=(TextView)findViewById(R.id.montantTotale);
		TextView montantCommission=(TextView)findViewById(R.id.montantCommission);

		Utilitaire util = new Utilitaire();

		// Both amounts are passed through Utilitaire.separationParMilliers and suffixed with "
		// DA", shown in the asset font loaded above.
		montantTotal.setText(util.separationParMilliers(config.getCurrentSolde().toString())+" DA");
		montantTotal.setTypeface(font);

		montantCommission.setText(
				util.separationParMilliers(config.getCurrentCommission().toString())+" DA");
		montantCommission.setTypeface(font);


		etatTele=(TextView) findViewById(R.id.etatTele);
		nbVST=(TextView) findViewById(R.id.NbVST);
		DatabaseHelper db1= new DatabaseHelper(getApplicationContext());
		List<voucher> List_voucher_sans_tel = new ArrayList<voucher>();

		// The pending figure counts vouchers, not print entries: two pending entries holding 3 and
		// 0 vouchers give 3.
		List<impression_telecollecte> imp_tel = db1.get_Imp_tellecolecte_list();
		for( int j=0; j < imp_tel.size();j++){
			// vouchers en attente de telecollecte pour cette impression
			List<voucher> List_v = db1.Get_Voucher_telecollect_list__By_ID_Impression(imp_tel.get(j).getID_IMPRESSION());
			List_voucher_sans_tel.addAll(List_v);
		}	
		db1.close();

		if (List_voucher_sans_tel.size()==0)
			etatTele.setText("Etat de la telecollecte : À jour.");
		else etatTele.setText("Etat de la telecollecte : En attente.");
		nbVST.setText("Nombre de voucher sans telecollecte : "+String.valueOf(List_voucher_sans_tel.size()));

		Button telecollecte = (Button) findViewById(R.id.doTele);
		telecollecte.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The worker thread overwrites this status text once it finishes.
				etatTele.setText("Etat de la telecollecte : En Cours.");
				telecollect();

			}
		});

	}

	@Override
	public void onBackPressed() {
		// The default handling runs first in every case, so the activity closes either way; the
		// flag only decides whether MainActivity is started afterwards.
		super.onBackPressed();
		if(!disableBP){
			Intent i = new Intent(getApplicationContext(),MainActivity.class);
			startActivity(i);
			finish();		
		}
	}
	/**
	 * Returns at once; all network and database work runs on a new thread, and each click starts
	 * another one.
	 */
	public void telecollect(){
		disableBP = true;
		Thread t1 = new Thread(new Runnable(){
			@SuppressWarnings("null")
			public void run() {
				disableBP = true;
				DatabaseHelper db5 = new DatabaseHelper(getApplicationContext());
				//Test IF  CONNECTION EXIST
				configuration con=db5.get_Configuration(1);
				ConnectionDetector cd= new ConnectionDetector(getApplicationContext());
				cd.isConnectingToInternet(getApplicationContext());
				// The first probe waits up to 20000 ms on Ip1/Port1 only; on failure nothing is
				// sent, a toast is shown, and the closing recount still runs.
				if (isReachableByTcp(con.getIp1(),Integer.valueOf(con.getPort1()), 20000))
				{
					// get impressions telecollecte not send 
					db=new DatabaseHelper(getApplicationContext());
					// The pending entries are read once, so entries added during the loop are not
					// sent in this run.
					List<impression_telecollecte> imp_tel_list = db.get_Imp_tellecolecte_list();
					db.close();
					// Réponse du serveur : '0' erreur ; '1' packet enregistré
					
					for( int i=0; i < imp_tel_list.size();i++)
					{
						int  idd = imp_tel_list.get(i).getID_IMPRESSION();
						// A fresh array per entry keeps each request limited to that entry's
						// packets.
						JSONArray jArray = new JSONArray();
						impression impp = db.Get_impression(idd);
						List<voucher> List_voucher = db.Get_Voucher_telecollect_list__By_ID_Impression(idd);
						//  partie envoi packet

						Json_Model JM = new Json_Model();
						Json_Voucher_Telecollect JVT = new Json_Voucher_Telecollect();
						Json_Impression JI = new Json_Impression();
						JSONObject impression_packet = null;
						JSONObject voucher_packet = null;
						
						try {
							// Each packet wraps its JSON array under its own tag: the vouchers of
							// entry idd here, and the print record from Get_impression(idd) next.
							voucher_packet = JM.Build_Json_File_Model_Simple(JVT.toJSONs_Array(List_voucher), JVT.getTAG_VOUCHER_TELECOLLECT());
							impression_packet = JM.Build_Json_File_Model_Simple(JI.toJSONs_Array(impp), JI.getTAG_IMPRESSION());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Order in the array is fixed: print packet at index 0, voucher packet at
						// index 1.
						jArray.put(impression_packet);
						Log.e("telecollecte imp ",impression_packet.toString());
						Log.e("telecollecte voucher ",voucher_packet.toString());
						jArray.put(voucher_packet);
						Log.e("telecollecte array ",jArray.toString());

						int Id_tpe = con.getID_TPE();
						db5.close();
						ConnectionDetector cn=new ConnectionDetector(getApplicationContext());
						// Get_adresse_binder picks the host from both IP, DNS and port pairs; only
						// the path is fixed here.
						String Adrr=cn.Get_adresse_binder(con.getIp1(),con.getIp2(),con.getDNS1(),con.getDNS2(),con.getPort1(), con.getPort2());
						String Tel_url="http://"+Adrr+"/front/tpe_telecollect_packet";
						Log.e("telecollecte url ",Tel_url);
						// StrictMode thread policies apply per thread, so permitAll affects only
						// this worker thread.
						StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
						StrictMode.setThreadPolicy(policy);
						jParser = new JSONParser();
						// A second, 3000 ms probe runs before each entry; if it fails, only this
						// entry is skipped and the loop moves on.
						if (isReachableByTcp(con.getIp1(),Integer.valueOf(con.getPort1()),3000))
						{ 
							try{
								Log.e("telecollecte", "0");
								// The terminal ID goes as a string beside the serialized array.
								String rep=jParser.getstringOFromUrl2(Tel_url, String.valueOf(Id_tpe),jArray.toString() );
								Log.e("telecollecte", rep);
								// le premier caractère de la réponse donne le statut
								char ch = (rep == null || rep.isEmpty()) ? ' ' : rep.charAt(0);
								if(ch=='0'){
									runOnUiThread(new Runnable() {  
										@Override
										public void run() {
											Toast t = Toast.makeText(getApplicationContext(), "Erreur telecollecte ", Toast.LENGTH_SHORT);
											t.show();	
										}
									});
								}
								if(ch=='1')
								{
									Log.e("telecollecte", "1");
									// marque l'impression comme telecollectée
									impression_telecollecte impt = new impression_telecollecte(0, idd, "ok");
									Log.e("telecollecte", "2");
									db.update_Impression_telecollecte(impt);
									List<voucher> List_voucher_sans_tel = new ArrayList<voucher>();
									// The recount is taken once, before the deletions below, so
									// the figure shown stays the same while this entry's vouchers
									// are removed.
									List<impression_telecollecte> imp_tel = db.get_Imp_tellecolecte_list();
									for( int j=0; j < imp_tel.size();j++){
										// vouchers en attente de telecollecte pour cette impression
										List<voucher> List_v = db.Get_Voucher_telecollect_list__By_ID_Impression(imp_tel.get(j).getID_IMPRESSION());
										List_voucher_sans_tel.addAll(List_v);
									}
									Log.e("telecollecte", "3");
									// For each voucher of this entry: set the status from the
									// recount, delete the voucher, refresh the count label; with
									// no vouchers only the success toast follows.
									for(int k=0; k<List_voucher.size();k++){
										if (List_voucher_sans_tel.size()==0){
											runOnUiThread(new Runnable() {  
												public void run() {
													etatTele.setText("Etat de la telecollecte : À jour.");
												}});
										}else{
											runOnUiThread(new Runnable() {  
												public void run() {
													etatTele.setText("Etat de la telecollecte : En cours.");
												}});
										}
										Log.e("telecollecte", "4");
										// on supprime les voucher telecollectés de la liste
										db.Delete_voucher_telecollect(List_voucher.get(k));
										db=new DatabaseHelper(getApplicationContext());

										runOnUiThread(new Runnable() {  
											public void run() {
												nbVST.setText("Nombre de voucher sans telecollecte : " + String.valueOf(List_voucher_sans_tel.size()));
											}});

									}
									Log.e("telecollecte", "5");

									runOnUiThread(new Runnable() {  
										@Override
										public void run() {
											Toast t = Toast.makeText(getApplicationContext(), "Telecollecte a jour :)", Toast.LENGTH_SHORT);
											t.show();	
										}
									});
									Log.e("telecollecte", "6");
								}
							}catch (Exception e4){
								runOnUiThread(new Runnable() {  
									@Override
									public void run() {
										Toast t = Toast.makeText(getApplicationContext(), "Time out ou erreur serveur", Toast.LENGTH_SHORT);
										t.show();	
									}
								});
							}

						}	
						else
						{ 
							runOnUiThread(new Runnable() {  
								@Override
								public void run() {
									Toast t = Toast.makeText(getApplicationContext(), "Le serveur ne repond pas", Toast.LENGTH_SHORT);
									t.show();	
								}
							});
						}

					}	
					db.close();

				}
				else
				{
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), "Telecollecte : Pas de connexion internet ou serveur inaccéssible.", Toast.LENGTH_LONG).show();

						}
					});
				}
				// Cleared whatever the outcome, before the final recount.
				disableBP = false;
				db=new DatabaseHelper(getApplicationContext());
				db.Get_All_Voucher_Telecollect().size();
				// Same tally as onCreate, so the labels reflect the database after the upload:
				// zero gives "À jour", anything else "En attente".
				List<voucher> List_voucher_sans_tel = new ArrayList<voucher>();
				List<impression_telecollecte> imp_tel = db.get_Imp_tellecolecte_list();
				for( int j=0; j < imp_tel.size();j++){
					// vouchers en attente de telecollecte pour cette impression
					List<voucher> List_v = db.Get_Voucher_telecollect_list__By_ID_Impression(imp_tel.get(j).getID_IMPRESSION());
					List_voucher_sans_tel.addAll(List_v);
				}
				if (List_voucher_sans_tel.size()==0){
					runOnUiThread(new Runnable() {  
						@Override
						public void run() {
							etatTele.setText("Etat de la telecollecte : À jour.");
						}
					});
				}
				else{
					runOnUiThread(new Runnable() {  
						@Override
						public void run() {
							etatTele.setText("Etat de la telecollecte : En attente.");
						}
					});

				}
				// The list is never reassigned, which lets the Runnable capture it.
				runOnUiThread(new Runnable() {  
					@Override
					public void run() {
						nbVST.setText("Nombre de voucher sans telecollecte : " + String.valueOf(List_voucher_sans_tel.size()));
					}
				});
				db.close();
			}});
		t1.start();
	}

	/**
	 * Opens a TCP connection with the given timeout in milliseconds and closes it. Returns true on
	 * connect and false on any IOException, such as refusal, timeout or an unresolvable host.
	 */
	public static boolean isReachableByTcp(String host, int port, int timeout) {
		try {
			Socket socket = new Socket();
			SocketAddress socketAddress = new InetSocketAddress(host, port);
			socket.connect(socketAddress, timeout);
			socket.close();
			return true;
		} catch (IOException e) {
			return false;

		}

	}

	/**
	 * Inflates fragment_telecollect with attachToRoot false, leaving attachment to the fragment's
	 * container.
	 */
	public static class PlaceholderFragment extends Fragment {

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_telecollect,
					container, false);
			return rootView;
		}
	}

}
