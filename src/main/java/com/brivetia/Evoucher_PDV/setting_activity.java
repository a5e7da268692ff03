/*
 * Lets the user pick a printer model and IP address, checks that the address accepts a socket
 * connection, and keeps the result as the setting row with id 1 in the local database. onCreate
 * fills the address field from that row, or with a default when no row exists, and wires two
 * buttons. Save writes the row only after conTest succeeds, inserting it the first time and
 * updating it afterwards. Test runs the same check and only reports the outcome. conTest and
 * PrintfData share one Socketmanager whose address and port are overwritten before each use.
 */
package com.brivetia.Evoucher_PDV;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.brivetia.Evoucher_PDV.Helper.DatabaseHelper;
import com.brivetia.Evoucher_PDV.model.setting;

import java.util.ArrayList;
import java.util.List;

public class setting_activity extends Activity {
	/**
	 * Built by a successful Test press and kept only in memory; Save builds or loads its own
	 * object instead.
	 */
	setting set;
	Socketmanager SockManager;
	EditText Ipaddress;
	/**
	 * Outcome of the last Test press: true after a connection, false after a failure or an empty
	 * field, null before any press.
	 */
	Boolean checked;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		final Spinner sp = (Spinner) findViewById(R.id.spinner_imp);
		Button btn_sauvgarde = (Button) findViewById(R.id.btn_sauvgarde);
		Button btn_test = (Button) findViewById(R.id.btn_test);
		 Ipaddress = (EditText) findViewById(R.id.input_ip_imp);

		 
		 SockManager = new Socketmanager(this);

		 DatabaseHelper db = new DatabaseHelper(getApplicationContext());
		 
		 // A count below 1 means no setting row is stored yet, so a default address is shown;
		 // otherwise row 1 supplies it.
		 if (db.There_is_Setting() < 1) {
			 Ipaddress.setText("192.168.1.10");
			 db.close();
		}
		 else 
		 {  
			 setting s=db.Get_setting(1);
			
			 Ipaddress.setText(s.getIpadresse());
			 db.close();
		 }
		btn_sauvgarde.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String ip_adresse = Ipaddress.getText().toString();
				
				Log.e("Button sauvgarde", "------------------------- IP Adresse : " + ip_adresse +" ----------");	
				
				// Nothing is written unless the connection check passes; a failure only shows a
				// Toast asking to check the printer and its address.
				if(conTest(ip_adresse)){
					DatabaseHelper db = new DatabaseHelper(getApplicationContext()); 
					 
					 // Insert the first time, update row 1 afterwards; both paths store the
					 // field's address, the spinner's model and the fixed values "0" and "1".
					 if (db.There_is_Setting() < 1) {
						 setting sett = new setting(1, ip_adresse, sp.getSelectedItem().toString() ,"0","1");
					        db.Add_Setting(sett);
						    db.close();
					}
					 else 
					 {  
						 setting s=db.Get_setting(1);
						 s.setIpadresse(Ipaddress.getText().toString());					
						 s.setNameprinter(sp.getSelectedItem().toString());
						 s.setVar1("0");
						 s.setVar2("1");
						 
						 db.update_setting(s);
					     db.close();
					 }
				}
				else
				{
					Toast t = Toast.makeText(
							getApplicationContext(),"Merci de verifier la disponibilité de l'imprimante ou bien adressage de cette derniere  ",
							Toast.LENGTH_SHORT);
					t.show();
				}
			
			}
		});

		btn_test.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String ip_adresse=Ipaddress.getText().toString();
				                // An empty field skips the connection attempt entirely.
				                if(!ip_adresse.isEmpty())
				                {
				                     if(conTest(ip_adresse))
				                     {
				                    	      set = new setting(1, ip_adresse, sp
														.getSelectedItem().toString(),"0","1");
				                    	  Toast t = Toast.makeText(
													getApplicationContext(),"Connecté a "+ip_adresse+" :) ",
													Toast.LENGTH_SHORT);
											t.show();
											checked=true;
				                     }
				                     else
				                     {
				                    	  Toast t = Toast.makeText(
													getApplicationContext(),"Erreur de connexion Merci de verifier @ip ou l'adressage de votre connection ",
													Toast.LENGTH_SHORT);
										  t.show(); 
										  checked=false;
				                     } 
				                 }
				                else
				                {
				                	Toast t = Toast.makeText(getApplicationContext(),"Merci d'introduire une adresse IP   ", Toast.LENGTH_SHORT);
									t.show();	
									checked = false;
				                }
			
			}
		});

		// This is the same view as sp, so these three models are the choices that Save and Test
		// read; the adapter is attached before onCreate returns, so no click can find the spinner
		// empty.
		Spinner sp1 = (Spinner) findViewById(R.id.spinner_imp);
		List<String> list = new ArrayList<String>();

		list.add("IDIPOS AB-88H");
		list.add("Citizen");
		list.add("Star");

		

		ArrayAdapter<String> adp1 = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, list);
		adp1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp1.setAdapter(adp1);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.setting, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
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

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_setting,
					container, false);
			return rootView;
		}
	}

	 
     /**
      * Blocks the caller until the connect thread returned by threadconnect ends, then reports the
      * state that thread left behind. If the wait is interrupted, the stack trace is printed and
      * the state is read anyway.
      */
     public boolean conTest(String printerIp) {  
		 Socketmanager.mPort = 9100;
		 SockManager.mstrIp=printerIp;
		 // the state is read once the connection thread has connected or given up
	     try {
			SockManager.threadconnect().join();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		return SockManager.getIstate();
	} 
	
	/**
	 * Starts a write thread for the bytes, pauses a fixed 30 ms, and returns the socket state at
	 * that moment without waiting for the thread to end.
	 */
	public boolean PrintfData(byte[] data) { 
		 SockManager.threadconnectwrite(data);
		 try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		 return SockManager.getIstate();
	} 
}
