/*
 * Sells prepaid vouchers: tapping a denomination image starts a background task that orders any
 * shortfall of local unprinted stock from the server, stores the returned vouchers, then prints
 * the requested count. Printing goes to an external printer as a byte stream, or to the built-in
 * printer as JSON jobs. Each printed voucher is marked in the local database and queued for
 * telecollect, which uploads pending print records on its own thread. Fields such as list_v,
 * numVoucherProblem, imp, id and printResult carry state between steps, so the printer-problem
 * dialog can restart the task and resume where printing stopped.
 */
package com.brivetia.Evoucher_PDV;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.tormerix.aidl.OnPrinterListener;
import com.tormerix.services.ServiceManager;
import com.pos.sdk.printer.PosPrinter;
import com.pos.sdk.printer.PosPrinterInfo;
import com.brivetia.Evoucher_PDV.Helper.DatabaseHelper;
import com.brivetia.Evoucher_PDV.Printer.SomeActivity;
import com.brivetia.Evoucher_PDV.Printer.Usb_Printer;
import com.brivetia.Evoucher_PDV.model.Json_Impression;
import com.brivetia.Evoucher_PDV.model.Json_Voucher_Telecollect;
import com.brivetia.Evoucher_PDV.model.command_tpe;
import com.brivetia.Evoucher_PDV.model.configuration;
import com.brivetia.Evoucher_PDV.model.distributeur;
import com.brivetia.Evoucher_PDV.model.impression;
import com.brivetia.Evoucher_PDV.model.impression_telecollecte;
import com.brivetia.Evoucher_PDV.model.produit;
import com.brivetia.Evoucher_PDV.model.stock_tpe;
import com.brivetia.Evoucher_PDV.model.voucher;
import com.brivetia.Evoucher_PDV.parser.JSONParser;
import com.brivetia.Evoucher_PDV.parser.Json_Model;
import com.brivetia.Utilitaire;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class djezzy_recharge_activity extends Activity{
    /**
     * Keys read from the "account" object inside the third element of the command reply; after a
     * successful order the two values become the configuration's current balance and commission.
     */
    private static final String TAG_CURRENT_COMMISSION = "solde commission";
    private static final String TAG_CURRENT_SOLDE = "solde global";
	private static final String LOG = djezzy_recharge_activity.class.getName();
	/**
	 * Values that sendCommandOperation returns and stores in serverResult. doInBackground prints
	 * only after success or when no order was needed, and onPostExecute picks its dialog from
	 * them; TAG_RETRY means an unfinished order exists and the call was not forced.
	 */
	public static final String TAG_SUCCESS = "success";
	public static final String TAG_FAIL = "fail";
	public static final String TAG_RETRY = "retry";
	/**
	 * A single byte 10 (line feed), appended between blocks of the external-printer stream to
	 * advance the paper one line.
	 */
	public static byte[] FEED_LINE = { 10 };
	SharedPreferences.Editor editor;
	SharedPreferences perfs;
	/**
	 * db is reassigned by onoffline, telecollect and voucherStyleForInternalPrinter.
	 * voucherStyleForExternalPrinter opens no helper of its own and reads through this field, so
	 * it relies on onoffline having set it just before the print loop.
	 */
	DatabaseHelper db;DatabaseHelper db3;
	DatabaseHelper dba;
	DatabaseHelper dbu;
	DatabaseHelper dbv;
	int id_cmd;
	public String COMMAND_URL;
	/**
	 * Configuration row 1, loaded in onCreate; sendCommandOperation reads the server address,
	 * ports and stock limits from this field.
	 */
	configuration con;
	
	//public voucher list
	public List<voucher> list_v = new ArrayList<voucher>();
	public List<voucher> List_v_Stock;
	public List<voucher> List_vouchers_bd;
	ListView listView ;
	Usb_Printer prnt;
	/**
	 * Voucher being printed right now. Both voucherStyle methods read its serial number, expiry
	 * and encrypted code from this field instead of from a parameter, so it must be set before
	 * either is called.
	 */
	public voucher v;
	/**
	 * Outcome of the last print run: "success", "Problem" or empty. doInBackground returns it, and
	 * onPostExecute uses it to choose between the interruption toast and the success dialog.
	 */
	String printResult = "";
	int progress;
	/**
	 * onoffline forces this to true before testing it, and resets it to false after an
	 * external-printer run.
	 */
	boolean bool_conf = false;
	String strOnline;command_tpe cmd_tpe;
	
	/**
	 * Stock row of the product chosen by the last tap; onoffline receives it and only logs its
	 * amount.
	 */
	public stock_tpe stpe ;
	//variable
	public int Id_tpe, Id_vendor,Id_pro;
	/**
	 * The vendor name, like the terminal, vendor and product ids above, is refreshed from
	 * configuration row 1 on every tap and again in onoffline; the ticket headers and the command
	 * URL are built from these values.
	 */
	String Nom_vendor;
	//codes stuff
	String ID_Voucher,SN,Code_de_recharge;
	//systems stuff
	ProgressDialog dialogBar; AlertDialog dlg;
	/**
	 * Spinner shown from onPreExecute until the order or print phase begins. Several paths dismiss
	 * it early, and onoffline and sendCommandOperation also dismiss it at the end if it is still
	 * showing.
	 */
	ProgressDialog dialogWait;
	/**
	 * printerProblem is the flag set by the printerProblem method; when it is true, onoffline
	 * stops its loop and reports "Problem". firstImp is set to true on each tap and to false when
	 * a printer fault is found.
	 */
	boolean printerProblem = false,firstImp;
	boolean externalPrinterDisconnected;
	Utilitaire utills = new Utilitaire(this);
	/**
	 * numVoucherProblem is the index in list_v of the next voucher to print, and it survives task
	 * restarts, which lets printing resume after a stop. nbv is the count requested by the last
	 * tap; the printer dialogs subtract the index from it, e.g. 10 requested and stopped at index
	 * 3 gives 7 remaining.
	 */
	int numVoucherProblem = 0,nbv=0;
	/**
	 * printerProblem sets this to 100 for no paper and to 101 for overheating. On the next
	 * built-in run, 101 moves the index past the voucher that had already printed when the heat
	 * was detected.
	 */
	int statu;
	public Socketmanager SockManager;
	
	//Server variables
	public  JSONParser jParser;
	Json_Model m;
	JSONArray vouchers,ja,delivry;
	JSONObject Account;
	public JSONObject JsonTAGDelevery,JsonTAGVoucher,JsonTAGAcount,json_account,json_account_container;
	String solde_globale;
	String solde_commission;
	List<voucher> List_voucher_sans_tel;
	//JSON keys
	String TAG_VOUCHER   = "VOUCHER";
	String TAG_ID_VOUCHER   = "idVoucher";
	String TAG_RECHARGE_CODE = "rechargeCode";
	String TAG_SERIAL_NUMBER = "serialNumber";
	String TAG_DATE_EXPIRATION= "expirationDate";
	String url;
    public JSONObject json,json2;
	public String serverResult ="";public String serverResultMessage ="";
	/**
	 * Count of unprinted vouchers stored for the chosen product. doInBackground orders only when
	 * the requested count exceeds it, and sendCommandOperation recomputes it after storing new
	 * vouchers.
	 */
	public	int remaningVoucher;
	/**
	 * Servlet path placed in the command URL: the sender path for a new order, or the resender
	 * path when an unfinished order is sent again.
	 */
	public String commandServlet = "tpe_command_sender?";
	public int max_telecharge;
	public  int id,Nombre_pro;
	/**
	 * Local row id of the order being sent; it goes into the URL as id_cmd_tpe and identifies the
	 * row that is updated after the reply.
	 */
	long commandID;
	/**
	 * True when doInBackground ordered vouchers but could not print, so onPostExecute shows the
	 * order result even when the order failed.
	 */
	boolean  onlyCommand = false;
	AlertDialog alertDialog;
	DrawerLayout drawerLayout;
	/**
	 * Byte buffers for the external-printer ticket. combined holds the finished stream that
	 * onoffline passes to prnt.PrintComand; the others hold intermediate pieces of some layouts.
	 */
	ListView lv2;byte[] combined,combined1,combined4,combined41,combined5,combined6,combined7;
	Typeface font;
	/**
	 * SendCut and space are empty arrays, so appending them adds no bytes. response is copied from
	 * SomeActivity.printerConfiguredAndPlugged on each tap; when true, onoffline takes the
	 * external-printer path, and it is reset to false after every run.
	 */
	byte[] SendCut ={};byte[] space ={};boolean response=false;
	/**
	 * printJson, printJson2 and printJson3 are reused for every voucher; each layout overwrites
	 * their "spos" key with fresh job arrays before printing.
	 */
	impression imp;JSONObject printJson = new JSONObject();JSONObject printJson2 = new JSONObject();
	JSONObject printJson3 = new JSONObject();
	/**
	 * Callbacks passed to the built-in printer's print calls. Both only log, and the print calls
	 * do not wait for them.
	 */
	private PrinterListener printer_callback = new PrinterListener();
	private PrinterListener printer_callback2 = new PrinterListener();
	int id_impr = 0;
	
	
	/**
	 * Builds the side menu, the voucher-count field with its plus and minus buttons, and five
	 * denomination images. Each image tap reloads configuration row 1, looks up a product by name
	 * and counts its unprinted vouchers. It then hands the requested count to
	 * asyncOnOfflinePrinting, which orders and prints off the UI thread.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.djezzy_product_layout);
		 // This local helper shadows the db field; only the configuration is read here, and it is
		 // stored in the con field.
		 DatabaseHelper db = new DatabaseHelper(getApplicationContext());
		 con  =   db.get_Configuration(1);
		 db.close(); 
	   
		 // Created once and reused by printerProblem for both the paper dialog and the heat
		 // dialog, so its buttons are replaced on each fault. onoffline checks whether it is
		 // showing before it re-checks the printer.
		 dlg = new AlertDialog.Builder(this).create();

		drawerLayout = (DrawerLayout)findViewById(R.id.drawerLayout);

		lv2 = (ListView)findViewById(R.id.menuOnLine);

		// Drawer entries by position: 0 opens the stock screen, 1 opens the duplicate screen and 3
		// asks to log out. Position 2 has no case, so it only closes the drawer.
		ArrayList<String> array = new ArrayList<String>();
		array.add("Stock TPE");
		array.add("Duplicata");
		array.add("Paramètres");
		array.add("Se déconnecter");
		MenuAdapter ma = new MenuAdapter(djezzy_recharge_activity.this, array);
		lv2.setAdapter(ma);
		registerForContextMenu(lv2);
		lv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {

					case 0:
						Intent i = new Intent(djezzy_recharge_activity.this, Stock.class);
						startActivity(i);
						break;
					case 1:
						Intent ii = new Intent(djezzy_recharge_activity.this, duplicata.class);
						startActivity(ii);
						break;
					case 3:
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(djezzy_recharge_activity.this);
						alertDialog.setTitle(" Quitter l'application");
						alertDialog.setMessage("Voulez vous quitter l'application ?");
						alertDialog.setIcon(R.drawable.calendar_icon);
						alertDialog.setPositiveButton("Se déconnecter", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Logging out starts LoginActivity with a status extra, finishes
								// this screen and then ends the whole process with System.exit.
								Intent i = new Intent(getApplicationContext(),LoginActivity.class);
								i.putExtra("conf_statut", "Configuration : OK");
								startActivity(i);
								djezzy_recharge_activity.this.finish();
								System.exit(0);
							}
						});

						// The negative button has an empty label; tapping it cancels the dialog.
						alertDialog.setNegativeButton("", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
						alertDialog.show();
						break;
				}
				// Runs for every position, including those without a case.
				drawerLayout.closeDrawer(Gravity.RIGHT);
			}

		});
		// Buttons

		final EditText nbr_vocher = (EditText)findViewById(R.id.nb_vocher);
		// Loads a digital-style font from the app assets for the count field.
		font = Typeface.createFromAsset(getAssets(), "digital-7.ttf");
		nbr_vocher.setTypeface(font);
		// Selecting the whole text lets the first keystroke replace the default count.
		nbr_vocher.setSelection(0, nbr_vocher.getText().length());

		Button inc = (Button)findViewById(R.id.inc);
		Button dec = (Button)findViewById(R.id.dec);
		inc.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Adds one to the current count, e.g. 3 becomes 4. The watcher below keeps the
				// field from being empty, so there is always a value to parse. The keyboard is
				// then hidden and the cursor moved to the end.
				nbr_vocher.setText(String.valueOf(Integer.valueOf(nbr_vocher.getText().toString())+1));
				nbr_vocher.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(nbr_vocher.getWindowToken(), 0);
				nbr_vocher.setSelection(nbr_vocher.getText().length());
			}
		});
		dec.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Subtracts one only when the count is above 1, so 2 becomes 1 and 1 stays 1; this
				// button never takes the count below one.
				if(Integer.valueOf(nbr_vocher.getText().toString())>1) 
					nbr_vocher.setText(String.valueOf(Integer.valueOf(nbr_vocher.getText().toString())-1));
				nbr_vocher.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(nbr_vocher.getWindowToken(), 0);
				nbr_vocher.setSelection(nbr_vocher.getText().length());
			}
		});

		nbr_vocher.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			@Override
			public void afterTextChanged(Editable s) {
				// An emptied field is reset to 1 and fully selected, so the buttons and taps never
				// parse an empty string, and the next keystroke replaces the 1.
				if(nbr_vocher.getText().toString().equals("")){
					nbr_vocher.setText("1");
					nbr_vocher.setSelection(0, nbr_vocher.getText().length());
				}
			}
		});

		// Each image maps to one product, whose name is DatabaseHelper.DISTRIBUTOR_NAME plus a
		// fixed suffix; the five handlers below differ only in that suffix.
		ImageView djez100 = (ImageView)findViewById(R.id.djezz100);
		ImageView djez200 = (ImageView)findViewById(R.id.djezz200);
		ImageView djez500 = (ImageView)findViewById(R.id.djezz500);
		ImageView djez1200 = (ImageView)findViewById(R.id.djezz1200);
		ImageView djez2300 = (ImageView)findViewById(R.id.djezz2300);
		// The external printer is obtained once here and reused for every PrintComand call in
		// onoffline.
		prnt = Usb_Printer.getPrinter(djezzy_recharge_activity.this);
		djez100.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Takes a snapshot of whether an external printer is configured and plugged;
				// onoffline reads it to choose between the external and built-in paths.
				response = SomeActivity.printerConfiguredAndPlugged;firstImp = true;
				DatabaseHelper db = new DatabaseHelper(getApplicationContext());
				configuration con  =   db.get_Configuration(1);
				 Id_tpe   =   con.getID_TPE();
				 Id_vendor =   con.getID_COMMERCANT();
				 Nom_vendor =   con.getName_vendor();
				// A product id of 0 or less means the product is not assigned to this merchant,
				// and only a toast is shown.
				int id_prod = db.get_ProduitIdByName(DatabaseHelper.DISTRIBUTOR_NAME+"_DJEZZY_100");
				// The stock count is taken before the id check; asyncOnOfflinePrinting compares
				// the requested count with it to decide whether to order first.
				remaningVoucher = db.Get_nbr_All_Voucher_note_printed(id_prod).size();
				if(id_prod>0){
					stpe = db.Get_Stock_tpe_By_ID_prod(id_prod);
					db.close();
					
					// nbv keeps the requested count for the printer dialogs. forceCommande is
					// false, so an unfinished earlier order makes sendCommandOperation return
					// TAG_RETRY instead of resending it.
					nbv = Integer.valueOf(nbr_vocher.getText().toString());
					asyncOnOfflinePrinting(1,id_prod,Integer.valueOf(nbr_vocher.getText().toString()),false);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(nbr_vocher.getWindowToken(), 0);

				}else{
					Toast.makeText(getApplicationContext(), "Ce prooduit n'est pas affecter a ce commarçant", Toast.LENGTH_SHORT).show();
				}
			}
		});
		djez200.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same flow as the first image, with a different product suffix.
				response = SomeActivity.printerConfiguredAndPlugged;firstImp = true;
				DatabaseHelper db = new DatabaseHelper(getApplicationContext());
				configuration con  =   db.get_Configuration(1);
				 Id_tpe   =   con.getID_TPE();
				 Id_vendor =   con.getID_COMMERCANT();
				 Nom_vendor =   con.getName_vendor();
				int id_prod = db.get_ProduitIdByName(DatabaseHelper.DISTRIBUTOR_NAME+"_DJEZZY_200");
				remaningVoucher = db.Get_nbr_All_Voucher_note_printed(id_prod).size();
				if(id_prod>0){
					stpe = db.Get_Stock_tpe_By_ID_prod(id_prod);
					db.close();
					
					nbv = Integer.valueOf(nbr_vocher.getText().toString());
					asyncOnOfflinePrinting(1,id_prod,Integer.valueOf(nbr_vocher.getText().toString()),false);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(nbr_vocher.getWindowToken(), 0);

				}else{
					Toast.makeText(getApplicationContext(), "Ce prooduit n'est pas affecter a ce commarçant", Toast.LENGTH_SHORT).show();
				}

			}
		});

		djez500.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same flow as the first image, with a different product suffix.
				response = SomeActivity.printerConfiguredAndPlugged;firstImp = true;
				DatabaseHelper db = new DatabaseHelper(getApplicationContext());
				configuration con  =   db.get_Configuration(1);
				 Id_tpe   =   con.getID_TPE();
				 Id_vendor =   con.getID_COMMERCANT();
				 Nom_vendor =   con.getName_vendor();
				int id_prod = db.get_ProduitIdByName(DatabaseHelper.DISTRIBUTOR_NAME+"_DJEZZY_500");
				remaningVoucher = db.Get_nbr_All_Voucher_note_printed(id_prod).size();
				if(id_prod>0){
					stpe = db.Get_Stock_tpe_By_ID_prod(id_prod);
					db.close();
					
					nbv = Integer.valueOf(nbr_vocher.getText().toString());
					asyncOnOfflinePrinting(1,id_prod,Integer.valueOf(nbr_vocher.getText().toString()),false);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(nbr_vocher.getWindowToken(), 0);

				}else{
					Toast.makeText(getApplicationContext(), "Ce prooduit n'est pas affecter a ce commarçant", Toast.LENGTH_SHORT).show();
				}
			
			}
		});
		
		djez1200.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same flow as the first image, with a different product suffix.
				response = SomeActivity.printerConfiguredAndPlugged;firstImp = true;
				DatabaseHelper db = new DatabaseHelper(getApplicationContext());
				configuration con  =   db.get_Configuration(1);
				 Id_tpe   =   con.getID_TPE();
				 Id_vendor =   con.getID_COMMERCANT();
				 Nom_vendor =   con.getName_vendor();
				int id_prod = db.get_ProduitIdByName(DatabaseHelper.DISTRIBUTOR_NAME+"_DJEZZY_1200");
				remaningVoucher = db.Get_nbr_All_Voucher_note_printed(id_prod).size();
				if(id_prod>0){
					stpe = db.Get_Stock_tpe_By_ID_prod(id_prod);
					db.close();
					
					nbv = Integer.valueOf(nbr_vocher.getText().toString());
					asyncOnOfflinePrinting(1,id_prod,Integer.valueOf(nbr_vocher.getText().toString()),false);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(nbr_vocher.getWindowToken(), 0);

				}else{
					Toast.makeText(getApplicationContext(), "Ce prooduit n'est pas affecter a ce commarçant", Toast.LENGTH_SHORT).show();
				}
			
			}
		});
		
		djez2300.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same flow as the first image, with a different product suffix.
				response = SomeActivity.printerConfiguredAndPlugged;firstImp = true;
				DatabaseHelper db = new DatabaseHelper(getApplicationContext());
				configuration con  =   db.get_Configuration(1);
				 Id_tpe   =   con.getID_TPE();
				 Id_vendor =   con.getID_COMMERCANT();
				 Nom_vendor =   con.getName_vendor();
				int id_prod = db.get_ProduitIdByName(DatabaseHelper.DISTRIBUTOR_NAME+"_DJEZZY_2300");
				remaningVoucher = db.Get_nbr_All_Voucher_note_printed(id_prod).size();
				if(id_prod>0){
					stpe = db.Get_Stock_tpe_By_ID_prod(id_prod);
					db.close();
					
					nbv = Integer.valueOf(nbr_vocher.getText().toString());
					asyncOnOfflinePrinting(1,id_prod,Integer.valueOf(nbr_vocher.getText().toString()),false);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(nbr_vocher.getWindowToken(), 0);

				}else{
					Toast.makeText(getApplicationContext(), "Ce prooduit n'est pas affecter a ce commarçant", Toast.LENGTH_SHORT).show();
				}
			
			}
		});
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.stock, menu);
		return true;
	}

	/**
	 * The settings item does nothing. The online-stock item opens stock_online only when
	 * ConnectionDetector reports internet access; otherwise a toast asks the user to connect.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_settings:
				break;
			case R.id.action_st_online:
				ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
				boolean Connection = cd.isConnectingToInternet(getApplicationContext());
				if (Connection == true) {
					Intent i = new Intent(djezzy_recharge_activity.this, stock_online.class);
					startActivity(i);
				} else {
					Toast.makeText(djezzy_recharge_activity.this, "Pas de connection internet merci de vous connecté", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	/**
	 * Prints nbr_vocher vouchers of id_prod on the task's background thread. It first applies two
	 * configuration limits, then takes the external-printer path when response is true, or the
	 * built-in path on one device model. Each voucher is recorded as it prints, and telecollect
	 * starts once the list is done. On a printer stop it returns with printResult "Problem" and
	 * leaves list_v, imp, id and numVoucherProblem in place, so a restart continues from there.
	 */
	public void onoffline(final int id_operateur,final int id_prod,stock_tpe  stpe,final int nbr_vocher,Context context){
		DatabaseHelper db5 = new DatabaseHelper(getApplicationContext());
		configuration con  =   db5.get_Configuration(1);
		 Id_tpe   =   con.getID_TPE();
		 Id_vendor =   con.getID_COMMERCANT();
		 Nom_vendor =   con.getName_vendor();
		

		 db = new DatabaseHelper(getApplicationContext());
		// Only an empty list is reloaded. On a resumed run the list from the first attempt is
		// kept, so the saved index still points at the right voucher.
		if(list_v.size()==0){
			Log.e("Here", "HANI HANI 2");
			list_v = db.Get_x_Voucher_note_printed(id_prod,nbr_vocher);
		}
		
		// Gathers every voucher still waiting in the telecollect table across all pending print
		// records; the size of this list feeds the upload limit below.
		List_voucher_sans_tel = new ArrayList<voucher>();
		List<impression_telecollecte> imp_tel  =   db.get_Imp_tellecolecte_list();
		
		
		for(int j = 0;j<imp_tel.size();j++){
			   List<voucher> List_v  = db.Get_Voucher_telecollect_list__By_ID_Impression(imp_tel.get(j).getID_IMPRESSION());
			   List_voucher_sans_tel.addAll(List_v);
		   }
		
		db.close(); 
		
		db5.close();
		db5.close();
		List<impression_telecollecte> imp_t_list  =   db5.get_Imp_tellecolecte_list();
		db5.close();
		// nbr_tel sums the voucher counts of the pending print records and is only logged.
		int nbr_tel=0,i;
		for(i = 0;i<imp_t_list.size();i++){
			nbr_tel = nbr_tel + db5.Get_impression(imp_t_list.get(i).getID_IMPRESSION()).getNB_VOUCHER();
		}
		Log.i(LOG,"############## Tellecollecte checking = "+nbr_tel+" #############");
		
		// Both limits must hold: the request may not exceed Max_print, and the vouchers awaiting
		// upload plus the request may not exceed Pre_telec. For example, with Max_print 10,
		// Pre_telec 50 and 45 waiting, a request of 6 gives 51 and is refused with the telecollect
		// toast. The & operator evaluates both sides.
		if((con.getMax_print() >= nbr_vocher)&( (List_voucher_sans_tel.size()+nbr_vocher) <=con.getPre_telec() )){
		Log.i(LOG,"############## stock > la demande , in  #############");
		if(response)
		{
			Log.i(LOG,"############## Printer dispo , in  #############");
			String date_server = getDateTime();
			String date_server2 = date_server.split(" ")[0];
			DatabaseHelper dbh = new DatabaseHelper(getApplicationContext());
			configuration conf = dbh.get_Configuration(1);
			String dateConf = conf.getLast_connecte();
			dbh.close();
				bool_conf = true;
			
			if(bool_conf == true){
			 db = new DatabaseHelper(getApplicationContext());
			 // The duplicate table is emptied before the run and refilled voucher by voucher
			 // below, so it holds the vouchers of the latest run.
			 db.Delete_All_voucher_replicat();
			Log.i(LOG, "############## Voucher list not printed length = "+list_v.size()+" #############");
			Log.i(LOG, "############## Total Stock Tpe    = "+stpe.getSTOCK_AMOUNT()+" #############");
			// imp is null on a first attempt, so a new print record is created with the requested
			// count and its row id is kept in id. On a resume imp is already set, so the same
			// record is reloaded by id and keeps receiving the vouchers.
			if(imp == null){
				imp  = new impression(0, 0, id_prod, getDateTime(), 0, 0,1,nbr_vocher);
				id = (int) db.ADD_impression(imp);
			}else{
				imp = db.Get_impression(id);
			}
			
			 // Queues the print record for upload with the status "Not_ok"; telecollect later
			 // reads this queue.
			 db.Add_Impression_telecollecte(new  impression_telecollecte(0,id,"Not_ok"));
			db.close();
			
			 
			 // Separate helpers for voucher writes and impression writes; both are closed inside
			 // the loop after each voucher.
			 DatabaseHelper dbv = new DatabaseHelper(getApplicationContext());
			 new DatabaseHelper(getApplicationContext());
			 DatabaseHelper dbu = new DatabaseHelper(getApplicationContext());
				// The spinner is dismissed, and the progress bar is configured and shown on the UI
				// thread, with its maximum set to the requested count.
				dialogWait.dismiss();
				runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialogBar.setMessage("Impression des vouchers");
                        dialogBar.show();
                        dialogBar.setMax(nbr_vocher);
                        dialogBar.setProgress(numVoucherProblem+1);
                    }
                });

				
				 	
                    // Prints from numVoucherProblem to the end of list_v; e.g. a list of 5 resumed
                    // at index 2 prints indexes 2, 3 and 4. Each voucher is rendered, sent and
                    // then recorded, so a failed send leaves it unrecorded with the index still on
                    // it.
                    while(numVoucherProblem<list_v.size()){
                        v = list_v.get(numVoucherProblem);
                        voucherStyleForExternalPrinter(id_prod);
                        
                        try {
                        	// If PrintComand throws, the catch below sets "Problem", hides the bar
                        	// and returns before telecollect, leaving numVoucherProblem on this
                        	// voucher.
                        	prnt.PrintComand(combined);
                        	printResult="success";
                            // Marks the voucher as printed under this print record and time, then
                            // copies it to the telecollect table and the duplicate table.
                            v.setID_IMPRESSION(id);v.setDATE_IMPRESSION_V(getDateTime());
                            dbv.update_Voucher(v);
                            dbv.Add_Voucher_Telecollect(v);
                            dbv.Add_Voucher_replicat(v);
                            Log.e("##### Duplicata size :",""+ dbv.Get_Voucher_replicat_list__By_ID_Impression().size());
                            // The record's count becomes the index plus one, i.e. the number of
                            // vouchers printed so far; e.g. it is 3 after index 2.
                            imp.setNB_VOUCHER(numVoucherProblem+1);
                          dbu.update_impression(imp,id);
                          dbv.close();dbu.close();
                          //new stock
                          stock_tpe st = db.Get_Stock_tpe_By_ID_prod(id_prod);
                          // Stock is recomputed as the number of unprinted vouchers in the
                          // database rather than decremented, so it matches the table after each
                          // voucher.
                          st.setSTOCK_AMOUNT(db.Get_nbr_All_Voucher_note_printed(id_prod).size());
                          db.update_Stock_TPE(st);
                          db.close();
                          numVoucherProblem++;
                          dialogBar.setProgress(numVoucherProblem);
                            
                        } catch (Throwable th) {
                            th.printStackTrace();  
                            printResult = "Problem";
                            dialogBar.dismiss();
                            return;
                            
                        }
                        Log.i("Boucle Printer","Print Voucher "+numVoucherProblem);
                        try {
                            // A 70 ms pause between vouchers; an interruption is only logged.
                            Thread.sleep(70);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }      
                    
                    }
                    
                // After the whole list prints, response is cleared, the result is set and the
                // upload thread is started; bool_conf is reset for the next run.
                response = false;
                printResult = "success";
                telecollect();
                
				bool_conf = false;
			}else{
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(), "Erreur de date :(", Toast.LENGTH_LONG).show();
					}
				});
			}
			
		}else{
			// Without an external printer, only one device model with a built-in printer can
			// print; any other model gets a toast asking for a thermal printer.
			String myDeviceModel = Build.MODEL;
			if(myDeviceModel.equals("P8000S")){
			db = new DatabaseHelper(getApplicationContext());
			// The printer is checked first unless an earlier check already flagged it. On a fault,
			// printerProblem has already shown its dialog and this run returns "Problem". With no
			// fault, the duplicate table is emptied for the new run.
			if(!printerProblem){
				printerProblem(this,id_operateur,id_prod);

				if(printerProblem == true){
					printResult = "Problem";
					return;
				}else{
					Log.e("Here","HANI HANI");
					db.Delete_All_voucher_replicat();
				}
			}
			
			Log.i(LOG, "############## Total Stock Tpe    = "+stpe.getSTOCK_AMOUNT()+" #############");
				// Same create-or-reload of the print record as on the external path.
				if(imp == null){
					imp  = new impression(0, 0, id_prod, getDateTime(), 0, 0,1,nbr_vocher);
					id = (int) db.ADD_impression(imp);
				}else{
					imp = db.Get_impression(id);
				}
			
			 db.Add_Impression_telecollecte(new  impression_telecollecte(0,id,"Not_ok"));
			db.close();
			 dbv = new DatabaseHelper(getApplicationContext());
			 new DatabaseHelper(getApplicationContext());
			 dbu = new DatabaseHelper(getApplicationContext());
			// A second status check right before the loop; any fault found here returns before
			// printing.
			printerProblem(this,id_operateur,id_prod);

		if(printerProblem == true){
			printResult = "Problem";
			return;
		}else {
			int numVoucherNewImp = 0;
			// After an overheating stop (statu 101), the voucher at the index had already printed
			// and been recorded, so the index moves past it. After a paper stop the index stays,
			// so the voucher that may have come out damaged is reprinted. For example, after a
			// stop at index 3, a heat stop resumes at 4 and a paper stop resumes at 3.
			if (statu == 101) {
				numVoucherProblem++;
				statu = 0;
			}
			dialogWait.dismiss();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dialogBar.setMessage("Impression des vouchers");
					dialogBar.show();
					dialogBar.setMax(nbr_vocher);
					dialogBar.setProgress(numVoucherProblem + 1);
				}
			});

			// Each pass renders and prints through the built-in printer, records the voucher, then
			// checks the printer; the index advances only after a clean check.
			while (numVoucherProblem < list_v.size()) {
				v = list_v.get(numVoucherProblem);
				
				try {
					// Throws a RuntimeException if the code image or a print call fails; the catch
					// below turns that into "Problem".
					voucherStyleForInternalPrinter(id_prod);
					v.setID_IMPRESSION(id);
					v.setDATE_IMPRESSION_V(getDateTime());
					dbv.update_Voucher(v);
					dbv.Add_Voucher_Telecollect(v);
					dbv.Add_Voucher_replicat(v);
					Log.i("##### Duplicata size :", "" + dbv.Get_Voucher_replicat_list__By_ID_Impression().size());
					numVoucherNewImp++;
					imp.setNB_VOUCHER(numVoucherProblem + 1);
					dbu.update_impression(imp, id);
					dbv.close();
					dbu.close();
					//new stock
					stock_tpe st = db.Get_Stock_tpe_By_ID_prod(id_prod);
					Log.e("Here", "new Stock");
					st.setSTOCK_AMOUNT(db.Get_nbr_All_Voucher_note_printed(id_prod).size());
					db.update_Stock_TPE(st);
					db.close();

					// The status check and the index advance run only while dlg is not showing.
					if (!dlg.isShowing()) {
						printerProblem(this,id_operateur,id_prod);
						if (printerProblem) {
							printResult = "Problem";
							dialogBar.dismiss();
							return;
						} else {
							numVoucherProblem++;
							// The bar shows one past the index, i.e. the number of the voucher
							// about to print.
							dialogBar.setProgress(numVoucherProblem + 1);
						}
					}

				} catch (Throwable th) {
					th.printStackTrace();
				
					printResult = "Problem";
					dialogBar.dismiss();
					return;
				}
				Log.i("Boucle Printer", "Print Voucher " + numVoucherProblem);
				try {
					Thread.sleep(70);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			
			}

			
			
			// The list is complete, so the result is set to success and telecollect starts on its
			// own thread.
			response = false;
					printResult = "success";
					telecollect();

		} 
			}else
			{
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(), "Merci de connecter une imprimante termique.", Toast.LENGTH_LONG).show();
					}
				});
			}	
		}
	  }else{
		  // Reports which limit refused the request. Max_print is tested first, so a request that
		  // breaks both limits gets only the per-print message.
		  if(con.getMax_print()<nbr_vocher){
			  runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(), "Nombre d'impression est supérieur au nombre maximal"+
								"\nVous etes autoris\u00e9s \u00e0 "+con.getMax_print()+" par impression  ", Toast.LENGTH_LONG).show();
					}
				});
			  
		  }else  if(con.getPre_telec()<(List_voucher_sans_tel.size()+nbr_vocher)){
			  runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(), "Vous devez faire la tellecollecte avant d'imprimer merci :)", Toast.LENGTH_LONG).show();
					}
				});
			  
		  }
	  }
	// Dismisses the spinner on every exit path that reaches here, including the refusals.
	if(dialogWait.isShowing())
		dialogWait.dismiss();
	}
	//Server side
	public String sendCommandOperation(final Context ctx,final String Id_tpe,final String Id_vendor,String Id_pro,final String numberVoucher,final boolean forceTopup) {
		//check command noncloturé
		
		Utilitaire utill = new Utilitaire();
		// sendCommandOperation orders numberVoucher vouchers of Id_pro and returns TAG_SUCCESS,
		// TAG_FAIL, TAG_RETRY or the unchanged serverResult, and sets serverResultMessage for
		// onPostExecute. The server must be reachable, and the order must fit within
		// Max_telecharge and Max_stock. An unfinished local order is either reported as a retry or
		// resent when forceTopup is true. A JSON reply is stored as vouchers, and any other reply
		// is read by its first character as a status code. It updates the dialogs created in
		// onPreExecute.
		m = new Json_Model();
		jParser = new JSONParser();
		final DatabaseHelper db = new DatabaseHelper(ctx);
		// Local orders that are not yet terminated; only the first one is used below.
		final List<command_tpe> listCommandNonColtures = db.getAllCommandeTpe_non_terminer();
		
		
		ConnectionDetector cd = new ConnectionDetector(ctx);
		boolean Connection = cd.isConnectingToInternet(ctx);
		
		// A TCP connect to Ip1:Port1 with a 20000 ms timeout decides whether the order is
		// attempted; if it fails, only a toast is shown.
		if(isReachableByTcp(con.getIp1(),Integer.valueOf(con.getPort1()),  (20000))){
			
		Nombre_pro = Integer.valueOf(numberVoucher.toString());
		
		DatabaseHelper db6 = new DatabaseHelper(getApplicationContext());
		List<voucher> list_pr = db6.Get_All_voucher_note_printed_count();
		db6.close();
		// Total after delivery is all unprinted vouchers of every product plus the order. For
		// example, 40 stored and 15 ordered gives 55, which is refused when Max_stock is 50; the
		// order must also not exceed Max_telecharge.
		int stk = list_pr.size()+Nombre_pro;
		
		if(con.getMax_telecharge() >= Nombre_pro  && stk <= con.getMax_stock()){
					// An unfinished order takes precedence: its product and quantity replace the
					// requested ones and are named in the message. Without forceTopup the method
					// returns TAG_RETRY so onPostExecute can offer a resend; with it, the resender
					// servlet is used with that order's id.
					if(listCommandNonColtures.size()>0){
						//la commande est deja crée
						DatabaseHelper db61 = new DatabaseHelper(getApplicationContext());
						serverResultMessage = "Vous avez une operation de commande non terminée(s).Vous devez la cloturer"+
									"\nProduit : "+db61.get_Produit(listCommandNonColtures.get(0).getID_produit()).getNAME_PRODUIT()+
									"\nNombre de vouchers : "+listCommandNonColtures.get(0).getQUANTITE();
						Nombre_pro = listCommandNonColtures.get(0).getQUANTITE();
						
						Id_pro = String.valueOf(listCommandNonColtures.get(0).getID_produit());
									db61.close();
									
						if(!forceTopup){
									serverResult = TAG_RETRY;
									dialogWait.dismiss();
									return serverResult;
						}
						commandServlet = "tpe_commande_resender?";
						commandID = listCommandNonColtures.get(0).getID_COMMAND_TPE();
					  }
					 else{
						//create command
						 	DatabaseHelper db61 = new DatabaseHelper(getApplicationContext());
							// With no pending order, a new local order row is added with the
							// product, count and time, and its row id becomes commandID.
							commandServlet = "tpe_command_sender?";
							command_tpe  cmd_tpe = new command_tpe(
									0 ,
									Integer.valueOf(Id_pro),
									Integer.valueOf(Nombre_pro), 
									getDateTime(),
									0,
									1);
							commandID = (int) db61.ADD_Comande_tpe(cmd_tpe);
							db61.close();
					  } 
			
			 // A permit-all StrictMode policy on the calling thread lets the network request below
			 // run without StrictMode checks.
			 StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		    StrictMode.setThreadPolicy(policy);
		
		   ConnectionDetector cn =  new ConnectionDetector(getApplicationContext()) ;
		   // Builds the host part of the URL from the configuration's two IP, DNS and port values.
		   String Adrr =   cn.Get_adresse_binder(con.getIp1(),con.getIp2(),con.getDNS1(),con.getDNS2(),con.getPort1(),con.getPort2());
		  
		   // For example, terminal 7, vendor 12, product 3, 5 vouchers and order 40 give a query
		   // ending id_TPE=7&id_Vendor=12&Id_Product=3&Nb_Voucher=5&id_cmd_tpe=40&version=1.0.
		   // Nombre_pro is sent rather than numberVoucher, so a pending order's quantity wins.
		   COMMAND_URL = "http://"+Adrr+"/front/"+commandServlet+"id_TPE="+Id_tpe+"&id_Vendor="+Id_vendor +"&Id_Product="+Id_pro+"&Nb_Voucher="+Nombre_pro+"&id_cmd_tpe="+commandID+"&version="+"1.0";
		   
			String commandReply = null; // la réponse du serveur à COMMAND_URL
			try {
				List_vouchers_bd = new ArrayList<voucher>();
				ja = null;
				// The reply is kept in commandReply before parsing, so the catch can read its
				// first character when it is not a JSON array.
				ja = new JSONArray(commandReply = jParser.getJSONFromUrl(COMMAND_URL));
				Log.e("URL",""+COMMAND_URL.toString());
				Log.e("Json",""+ja.toString());
				delivry   =  new JSONArray();

				// The reply is expected as three elements in order: delivery, vouchers and
				// account. Any missing element or key throws JSONException and goes to the
				// status-code branch.
				JsonTAGDelevery = new JSONObject(ja.get(0).toString());
				JsonTAGVoucher  = new JSONObject(ja.get(1).toString());
				JsonTAGAcount   = new JSONObject(ja.get(2).toString());
				
						json_account     = JsonTAGAcount.getJSONObject("account");
						
						solde_globale = json_account.get(TAG_CURRENT_SOLDE).toString();
						solde_commission = json_account.get(TAG_CURRENT_COMMISSION).toString();
						
				
					vouchers   =  JsonTAGVoucher.getJSONArray(TAG_VOUCHER);
					delivry    =  JsonTAGDelevery.getJSONArray("TAG_DELIVERY");
					
					// The transaction date of the first delivery row is cut at the first space to
					// keep only the date part; it is only logged.
					JSONObject d  = delivry.getJSONObject(0);//Getting one row
					String date_serv =  d.getString("date_Transaction");
					date_serv = date_serv.split(" ")[0];
					dialogWait.dismiss();
					// The bar switches to download progress, with one step per returned voucher.
					dialogBar.setMax(vouchers.length());
            		dialogBar.setMessage("Téléchargement des vouchers");
            		dialogBar.setProgress(0);
					runOnUiThread(new Runnable() {
            			@Override
            			public void run() {
            				dialogBar.show();
            			}
            		});
					Log.e(" DATE SERVER Commande","############## "+date_serv+" #############");
					// Builds one voucher per JSON object. The expiry is optional, while the id,
					// serial number and recharge code are required. Each voucher is tagged with
					// Id_pro, a blank print date and impression id -1, and is only collected here;
					// the database inserts wait until the other updates are done.
					for(int i = 0; i < vouchers.length(); i++){
						
							JSONObject c =  vouchers.getJSONObject(i);
						
							
							voucher v = new voucher();

							/** Recuperation des fils de voucher (Date_expiration - ID_Voucher - SN - Code_de_recharge ) **/
							 if (c.has(TAG_DATE_EXPIRATION)) 
								 v.setDATE_DEXPIRATION(c.getString(TAG_DATE_EXPIRATION));
							ID_Voucher = c.getString(TAG_ID_VOUCHER);
							SN = c.getString(TAG_SERIAL_NUMBER);
							Code_de_recharge = c.getString(TAG_RECHARGE_CODE);
												
							v.setID_VOUCHER(Integer.valueOf(ID_Voucher));
							v.setID_PRODUIT(Integer.valueOf(Id_pro));
							v.setNUMERO_DE_SERIE(SN);
							v.setCODE_DE_RECHARGE(Code_de_recharge);
							v.setDATE_IMPRESSION_V(" ");
							v.setID_IMPRESSION(-1);
							
							List_vouchers_bd.add(v);
							
							try {
		            			// A 100 ms pause per voucher paces the bar, so 20 vouchers take
		            			// about two seconds.
		            			Thread.sleep(100);
		            			dialogBar.setProgress(i+1);
		            		} catch (InterruptedException e) {
		            			e.printStackTrace();
		            		}
                         	
						}
					//new config(update)
					 DatabaseHelper dbcon = new DatabaseHelper(getApplicationContext());
					
						// The new balances are stored and Last_connecte is set to "0"; status
						// replies 3 and 4 set it to "1" and "2" instead.
						configuration con  =   dbcon.get_Configuration(1);
						 
						con.setCurrentSolde(solde_globale);
						con.setCurrentCommission(solde_commission);
						con.setLast_connecte("0");
						dbcon.update_configuration_new(con);
							
						dbcon.close();
					//new stock
					DatabaseHelper helper = new DatabaseHelper(getApplicationContext());
					stock_tpe st = helper.Get_Stock_tpe_By_ID_prod(Integer.valueOf(Id_pro));
					// Stock grows by the ordered count, e.g. 10 plus 5 gives 15; onoffline later
					// recomputes it from the voucher table.
					st.setSTOCK_AMOUNT(st.getSTOCK_AMOUNT()+Nombre_pro);
					helper.update_Stock_TPE(st);
					//update command
					command_tpe cmd_tpe = new command_tpe(Integer.valueOf((int) commandID),
							Integer.valueOf(Id_pro),
							Integer.valueOf(Nombre_pro), 
							getDateTime(),
							1,
							1);
				   // The order row is rewritten with the same id and the value 1 in the fifth
				   // position; the failure paths write 2 there.
				   helper.update_Command_tpe(cmd_tpe);
				   helper.close();
				   
			     	DatabaseHelper databaseHelper = new DatabaseHelper(getApplicationContext());
	                
	                // Vouchers are inserted one by one, only after the configuration, stock and
	                // order updates.
	                for(int i = 0; i < List_vouchers_bd.size(); i++)
	                {
	                	
	                	databaseHelper.Add_Voucher(List_vouchers_bd.get(i));
	                	Log.e(LOG, "############## Add Voucher boucle #############");
	                }
	      
	                databaseHelper.close();//close database
	                serverResult  = TAG_SUCCESS;
	          
	                DatabaseHelper db9 = new DatabaseHelper(ctx);
	                // remaningVoucher is recomputed so that doInBackground's comparison with the
	                // requested count sees the new stock.
	                remaningVoucher = db9.Get_nbr_All_Voucher_note_printed(Integer.valueOf(Id_pro)).size();
	                db9.close();
	                
	                // The message quotes the pending order's quantity when one was resent, and the
	                // requested number otherwise.
	                if(listCommandNonColtures.size()>0)
	                	serverResultMessage = "Vous avez reçu "+listCommandNonColtures.get(0).getQUANTITE()+" voucher(s) du produit "+databaseHelper.get_Produit(listCommandNonColtures.get(0).getID_produit()).getNAME_PRODUIT()+"\nSTATUS : SUCCESS";
	                else
	                	serverResultMessage = "Vous avez reçu "+numberVoucher+" voucher(s) du produit "+databaseHelper.get_Produit(Integer.valueOf(Id_pro)).getNAME_PRODUIT()+"\nSTATUS : SUCCESS";
	               
	                return serverResult;
				
			} catch (JSONException e) {
				// Reached when the reply is not the expected JSON. serverResult becomes TAG_FAIL,
				// and the first character of the raw reply selects a toast and an order update.
				// Codes 0, 1, 2 and 5 are matched on ch, and codes 3 and 4 with startsWith. Every
				// matched code writes the order row with 2 in the fifth position.
				e.printStackTrace();serverResult  = TAG_FAIL;
				dba = new DatabaseHelper(ctx);
				final String str = commandReply;
				// A null or empty reply maps to a space, so none of the codes below match.
				char ch  = (str == null || str.isEmpty()) ? ' ' : str.charAt(0);
				serverResultMessage = "Commande non reçue\nSTATUS : FAIL";
				Log.e(LOG, "###########################  JSON STRING : "+str+"########################");
				Log.e(LOG, "###########################  Req : "+COMMAND_URL+"########################");
				dialogWait.dismiss();
				if( ch == '0'){
					runOnUiThread(new Runnable() {
						public void run() {
							Toast t = Toast.makeText(getApplicationContext()," Stock insuffisant du produit ",Toast.LENGTH_SHORT);
							 t.show();
						}
					});
					command_tpe cmd_tpe = new command_tpe(Integer.valueOf((int) commandID),
							Integer.valueOf(Id_pro),
							Integer.valueOf(Nombre_pro), 
							getDateTime(),
							2,
							1);
				   dba.update_Command_tpe(cmd_tpe);
					dba.close();
				}
				if( ch == '1'){
					runOnUiThread(new Runnable() {
						public void run() {
							Toast t = Toast.makeText(getApplicationContext(),"Faux Parametres ",Toast.LENGTH_SHORT);
							 t.show();
						}
					});
				 command_tpe cmd_tpe = new command_tpe(Integer.valueOf((int) commandID),
							Integer.valueOf(Id_pro),
							Integer.valueOf(Nombre_pro), 
							getDateTime(),
							2,
							1);
				   dba.update_Command_tpe(cmd_tpe);
				   dba.close();
				}
				if( ch == '2' ){
					runOnUiThread(new Runnable() {
						public void run() {
							Toast t = Toast.makeText(getApplicationContext(),"Terminal innactif ou non identifier :(",Toast.LENGTH_SHORT);
							 t.show();
						}
					});
				 command_tpe cmd_tpe = new command_tpe(Integer.valueOf((int) commandID),
							Integer.valueOf(Id_pro),
							Integer.valueOf(Nombre_pro), 
							getDateTime(),
							2,
							1);
				   dba.update_Command_tpe(cmd_tpe);
				   dba.close();
				}
				// Code 3 sets Last_connecte to "1" and code 4 sets it to "2", each with its own
				// update toast.
				if( str.startsWith("3") ){
					DatabaseHelper db9 = new DatabaseHelper(getApplicationContext());
	                configuration con  = db9.get_Configuration(1);
	                con.setLast_connecte("1");
	                db9.update_Configuration(con);
	                db9.close();
					runOnUiThread(new Runnable() {
						public void run() {
							Toast t = Toast.makeText(getApplicationContext()," Mise a jour normal",Toast.LENGTH_LONG);
							 t.show();
						}
					});
				 command_tpe cmd_tpe = new command_tpe(Integer.valueOf((int) commandID),
							Integer.valueOf(Id_pro),
							Integer.valueOf(Nombre_pro), 
							getDateTime(),
							2,
							1);
				   dba.update_Command_tpe(cmd_tpe);
				   dba.close();
				}
				if( str.startsWith("4")){
					DatabaseHelper db9 = new DatabaseHelper(getApplicationContext());
	                configuration con  = db9.get_Configuration(1);
	                con.setLast_connecte("2");
	                db9.update_Configuration(con);
	                db9.close();
					runOnUiThread(new Runnable() {
						public void run() {
							Toast t = Toast.makeText(getApplicationContext()," Mise a jour critique",Toast.LENGTH_LONG);
							 t.show();
						}
					});
				 command_tpe cmd_tpe = new command_tpe(Integer.valueOf((int) commandID),
							Integer.valueOf(Id_pro),
							Integer.valueOf(Nombre_pro), 
							getDateTime(),
							2,
							1);
				   dba.update_Command_tpe(cmd_tpe);
				   dba.close();
				}
				if( ch == '5'){
					runOnUiThread(new Runnable() {
						public void run() {
							Toast t = Toast.makeText(getApplicationContext()," Solde insuffisant pour pouvoir effectuer cette commande ",Toast.LENGTH_SHORT);
							 t.show();
						}
					});
				 command_tpe cmd_tpe = new command_tpe(Integer.valueOf((int) commandID),
							Integer.valueOf(Id_pro),
							Integer.valueOf(Nombre_pro), 
							getDateTime(),
							2,
							1);
				   dba.update_Command_tpe(cmd_tpe);
				   dba.close();
				}
				// Closes the helper and reports TAG_FAIL to doInBackground.
				dba.close();
				return serverResult;
			}
		   
	     
		}
		else{
			// When the limits are not met, a toast shows the stock maximum and max_telecharge, and
			// serverResult keeps its previous value.
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(ctx, "Nombre maximal de vouchers pour ce tpe : "+con.getMax_stock()+
										"\nNombre maximal de vouchers par commande : "+max_telecharge, Toast.LENGTH_LONG).show();
				}
				});
			
		}
		 	 }
		 else
		 {
			// When the server cannot be reached over TCP, only a toast is shown; no order row is
			// created.
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(ctx, "Pas de connexion internet ou serveur inaccéssible.", Toast.LENGTH_LONG).show();
				}
				});
			
			
		}
		 // Dismisses the spinner on the limit and unreachable paths, closes the helper and returns
		 // the current serverResult.
		 if(dialogWait.isShowing())
				dialogWait.dismiss();
		 
		 db.close();
		return serverResult;
	}

	/**
	 * Runs the order-then-print sequence in an AsyncTask. onPreExecute shows a spinner and
	 * prepares the progress bar, doInBackground orders the shortfall and prints through onoffline,
	 * and onPostExecute shows the order or print outcome. The resend button and printerProblem's
	 * dialog buttons call it again, and the shared fields let those calls resume.
	 */
	public void asyncOnOfflinePrinting(final int id_operateur,final int id_pro,final int nb_imp,final boolean forceCommande){

        // Local task class; its context is the activity, which is used for the dialogs and the
        // database helpers.
        class GetDataJSON extends AsyncTask<String, Void, String> {
        	Context context;

    		public GetDataJSON(Context ctx) {
    			context = ctx;
    			
    		}
    		
            @Override
            protected String doInBackground(String... params) {
            	String commandStatus = "";
            	// Orders only the shortfall; e.g. 10 requested with 4 in stock orders 6. When
            	// stock already suffices, commandStatus stays empty.
            	if(nb_imp > remaningVoucher){
					commandStatus = sendCommandOperation(context,String.valueOf(Id_tpe),String.valueOf(Id_vendor),String.valueOf(id_pro),String.valueOf(nb_imp-remaningVoucher),forceCommande);
            	}
                // Prints when the order succeeded or none was needed, and stock now covers the
                // request, e.g. 10 stored after the order with 10 requested. A retry, a failure or
                // stock that is still short sets onlyCommand, so the order result is shown. The |
                // operator evaluates both equality tests.
                if((commandStatus.equals(TAG_SUCCESS) | commandStatus.equals("")) && nb_imp <= remaningVoucher){
                	//printing
                		Log.e("Here","for commande");
						onlyCommand = false;
						onoffline(id_operateur,id_pro,stpe,nb_imp,context);
                		progress = numVoucherProblem;
                }else{
                	//we cannot print
						Log.e("We cannot print","inferieur" +commandStatus+" - " + nb_imp + " - "+remaningVoucher);
                		onlyCommand = true;
                }
               
                // response is cleared so the next tap takes a fresh snapshot of the printer state.
                response = false;
				// onPostExecute reads the shared fields, so the returned value only mirrors
				// printResult.
				return printResult; 
            }
            // Called before start execution
			@Override
            protected void onPreExecute() {
            	// Runs on the UI thread before doInBackground. The spinner is shown now, while the
            	// horizontal bar is only created here and is shown later by onoffline or
            	// sendCommandOperation. Both dialogs are non-cancelable and ignore outside
            	// touches.
            	dialogWait = new ProgressDialog(context);
            	dialogWait.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            	dialogWait.setMessage("Patientez...");
            	dialogWait.setIndeterminate(true);
            	dialogWait.setCanceledOnTouchOutside(false);
            	dialogWait.setCancelable(false);
            	dialogWait.show();
            	dialogWait.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						// If a dialog is cancelled, the task is marked cancelled, and AsyncTask
						// then calls onCancelled instead of onPostExecute.
						cancel(true);
					}
				});

            	dialogBar = new ProgressDialog(context);
        		dialogBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        		dialogBar.setCanceledOnTouchOutside(false);
        		dialogBar.setCancelable(false);
        		dialogBar.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						cancel(true);
					}
				});
            }
            @Override
            protected void onPostExecute(String result) {
            	// A fresh alert dialog is built each time, titled with the order status and
            	// holding serverResultMessage.
            	alertDialog = new AlertDialog.Builder(djezzy_recharge_activity.this).create();
				alertDialog.setTitle("Statu de la commande");
				alertDialog.setMessage(serverResultMessage);
				// Because && binds tighter than |, this branch runs for TAG_SUCCESS, or for
				// TAG_FAIL when only an order was attempted. Both cases show the message with one
				// button that clears the result fields.
				if(serverResult.equals(TAG_SUCCESS) | 
						serverResult.equals(TAG_FAIL) && onlyCommand)
				{
					alertDialog.setMessage(serverResultMessage);
					alertDialog.setButton("",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									serverResult = "";
									serverResultMessage = "";
									
									onlyCommand = false;
								}  
							});
					alertDialog.show();
				}
				else if(serverResult.equals(TAG_RETRY))
				{
					// Resending restarts the task with forceCommande true, so sendCommandOperation
					// resends the pending order through the resender servlet.
					alertDialog.setButton("Réenvoyer",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									dialog.dismiss();
									asyncOnOfflinePrinting(id_operateur,id_pro,nb_imp,true);
									}
								});
					// "Later" closes the dialog and clears the result fields; the pending order
					// stays in the database.
					alertDialog.setButton2("Réenvoyer plus-tard",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									alertDialog.dismiss();
									serverResult = "";
									serverResultMessage = "";
								}
							});

					alertDialog.show();
				}
				else
				{
					// A stopped run only shows a toast here; the printer dialog already shown by
					// printerProblem offers to resume or cancel.
					if(printResult.toString().equals("Problem")){
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(getApplicationContext(),
										"Impression intérrompue",
										Toast.LENGTH_SHORT).show();
							}
						});
						
						
						
						dialogWait.dismiss();
						return;
					}
					else if(printResult.toString().equals("success"))
					{
						dialogWait.dismiss();
						// On success, list_v, imp, id, numVoucherProblem and printerProblem are
						// reset, so the next tap starts a new print record.
						alertDialog = new AlertDialog.Builder(djezzy_recharge_activity.this).create();
						alertDialog.setTitle("Status d'impression ");
						alertDialog.setMessage("Impression terminer avec succes ");
						list_v.clear();imp=null;id=0;
						alertDialog.setButton("", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
							}  
						});
						alertDialog.show();	
						numVoucherProblem=0;
						strOnline = null;
						printerProblem = false;
						printResult="";
					}
					dialogBar.dismiss();
				}
				// With no order message, the alert created at the top is dismissed if it is
				// showing.
				if(serverResultMessage.equals(""))
					if(alertDialog.isShowing())
						alertDialog.dismiss();
				
		}

    }
        
        // The task is created with this activity as its context and started without parameters.
        GetDataJSON G = new GetDataJSON(djezzy_recharge_activity.this);
        G.execute();
}
	/**
	 * Reads the built-in printer status and sets printerProblem. No paper, or a temperature of 45
	 * or more, flags a fault and shows dlg with two buttons. The resume button calls
	 * asyncOnOfflinePrinting again with nbv; the cancel button uploads what was printed and resets
	 * the run state. Paper is tested first, so both faults at once show the paper dialog.
	 */
	public void printerProblem(final Context mContext,final int id_operateur,final int id_pro){
		// Hides the progress bar on the UI thread before any dialog appears.
		runOnUiThread(new Runnable() {
			public void run() {
				// Stuff that updates the UI
				if(dialogBar.isShowing()) dialogBar.dismiss();

			}
		});

		PosPrinterInfo ppi=new PosPrinterInfo();
		// The status of printer index 0 is written into ppi.
		PosPrinter.getPrinterInfo(0,ppi);
		if((ppi.mHavePaper==0)||(ppi.mTemperature>=45))
		{

			printerProblem = true;
			firstImp = false;
			if(ppi.mHavePaper == 0){
				statu = 100;
				dlg.setTitle("Veuillez verifier votre support papier");
				// The message numbers come from the stopped index; e.g. nbv 10 stopped at index 3
				// reports voucher 3 and 7 remaining.
				dlg.setMessage("Votre impression s'est arrêter au voucher N° "+numVoucherProblem+
						"\nIl se peut que se dernier soit endommagé"+
						"\nNombre de vouchers restant à imprimer : "+(nbv-numVoucherProblem));

				dlg.setCancelable(false);
				// Restarting with list_v still filled and imp still set makes onoffline resume at
				// numVoucherProblem within the same print record.
				dlg.setButton("Papier rechargé", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int whichButton) {
						Log.e("Liste voucher size",""+list_v.size());
						asyncOnOfflinePrinting(id_operateur,id_pro,nbv,false);
					}
				});

				// Cancelling drops the remaining vouchers, starts telecollect for those already
				// recorded, and resets the index, the flags and the print record.
				dlg.setButton2("Annuler",  new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int whichButton) {
						
						list_v.clear();
						dlg.dismiss();
						telecollect();
						numVoucherProblem=0;
						printResult = "";
						strOnline = null;
						printerProblem = false;
						 list_v.clear();
						 imp=null;id=0;
					
							}
				});
				runOnUiThread(new Runnable() {
					public void run() {
						dlg.show();
					}
				});
			}else if(ppi.mTemperature >= 45){
				statu = 101;
				printerProblem = true;
				dlg.setTitle("Surchauffage de l'imprimante");
				// The heat message counts the voucher that just printed; e.g. nbv 10 stopped at
				// index 3 names voucher 4 and 6 remaining.
				dlg.setMessage("Votre imprimante surchauffe au niveau du voucher n° "+(numVoucherProblem+1)+
						"\nNombre de vouchers restant à imprimer : "+(nbv-numVoucherProblem-1)+
						"\nVeuillez réesseyer ulterièrement");
				
				dlg.setCancelable(false);
				dlg.setButton("Continuer", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int whichButton) {
						asyncOnOfflinePrinting(id_operateur,id_pro,nbv,false);
					}
				});
				
				dlg.setButton2("Réesseyer plus tard",  new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int whichButton) {
						telecollect();
						numVoucherProblem=0;
						printResult = "";
						strOnline = null;
						printerProblem = false;
						list_v.clear();imp=null;id=0;
							}
				});
				runOnUiThread(new Runnable() {
					public void run() {
						dlg.show();
					}
				});
			}
		}
		else
		{
			// With no fault the flag clears, which lets onoffline continue.
			printerProblem = false;
		}
	}
	/**
	 * Uploads each pending print record with its vouchers on a new thread and returns at once. For
	 * each record it builds a two-element JSON array and posts it. A reply starting with 1 clears
	 * the record's status and deletes its vouchers from the telecollect table, while 0 shows an
	 * error toast. The server must first pass a 20000 ms TCP check, and each record gets a further
	 * 3000 ms check.
	 */
	public void telecollect(){
		Thread t1 = new Thread(new Runnable() {
        			
        	public void run() {
				Log.e("Telecollect ", "Starting");
        			ConnectionDetector cn;
        			DatabaseHelper db5 = new DatabaseHelper(getApplicationContext());
        			configuration con  =   db5.get_Configuration(1);
        			ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
        			 boolean Connection = cd.isConnectingToInternet(getApplicationContext());
        			 
        		 if(isReachableByTcp(con.getIp1(),Integer.valueOf(con.getPort1()), 20000)){
        			 db = new DatabaseHelper(getApplicationContext());
        			// Pending print records, taken from the queue that onoffline adds to.
        			List<impression_telecollecte> imp_tel_list =  db.get_Imp_tellecolecte_list();
        			db.close();
        			
        			for(int i=0;i<imp_tel_list.size();i++){
        				   int idd = imp_tel_list.get(i).getID_IMPRESSION();
        				   JSONArray jArray = new JSONArray() ;
        				   // The record and its queued vouchers are read by id to build the
        				   // packet.
        				   impression impp = db.Get_impression(idd);
        				   List<voucher> List_voucher = db.Get_Voucher_telecollect_list__By_ID_Impression(idd);
        				   //JSON HANDELING
        				   Json_Model JM =  new Json_Model();
        				   Json_Voucher_Telecollect JVT =  new Json_Voucher_Telecollect();
        				   Json_Impression JI =  new Json_Impression();
        				   JSONObject impression_packet = null,voucher_packet = null;
        				   try {
							// Builds the two packets with each model class's own tag; a
							// JSONException leaves them null.
							voucher_packet = JM.Build_Json_File_Model_Simple(JVT.toJSONs_Array(List_voucher) , JVT.getTAG_VOUCHER_TELECOLLECT());
							 impression_packet = JM.Build_Json_File_Model_Simple(JI.toJSONs_Array(impp) , JI.getTAG_IMPRESSION());
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					       // The array holds the impression packet first and the voucher packet
					       // second.
					       jArray.put(impression_packet);
					       Log.e("telecollecte imp ",impression_packet.toString());
					       Log.e("telecollecte voucher ",voucher_packet.toString());
					      jArray.put(voucher_packet);
					      Log.e("telecollecte array ",jArray.toString());
				       // The terminal id and upload URL are taken from the configuration read at
				       // the start of the thread.
				       int  Id_tpe = con.getID_TPE();
        			   db5.close();
        			          cn =  new ConnectionDetector(getApplicationContext()) ;
        			   String Adrr =   cn.Get_adresse_binder(con.getIp1(),con.getIp2(),con.getDNS1(),con.getDNS2(),con.getPort1(),con.getPort2());
        			   String Tel_url = "http://"+Adrr+"/front/tpe_telecollect_packet";
        			   
        			   Log.e("telecollecte url ",Tel_url);
        			   StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        			   StrictMode.setThreadPolicy(policy);
        			   jParser = new JSONParser();
        			   // Each record gets its own 3000 ms reachability check; if the server is
        			   // unreachable, a toast is shown and the loop moves on.
        			   if(isReachableByTcp(con.getIp1(),Integer.valueOf(con.getPort1()), 3000)){
        			    try{
        			    	Log.e("telecollecte","0");
        			    	 // Posts the array string together with the terminal id and reads the
        			    	 // reply as text.
        			    	 String str =   jParser.getstringOFromUrl2(Tel_url,String.valueOf(Id_tpe),jArray.toString());
        			    	 Log.e("telecollecte",str);
        			   	 // Only the first character of the reply is inspected; null or empty maps
        			   	 // to a space.
        			   	 char ch  = (str == null || str.isEmpty()) ? ' ' : str.charAt(0);
        			   	
        			   	  if (ch == '0'){
        					runOnUiThread(new Runnable() {
        						public void run() {
        							Toast t = Toast.makeText(getApplicationContext(),"Erreur telecollecte ",Toast.LENGTH_SHORT);
        							 t.show();
        						}
        					});
        				}
        				if( ch == '1'){
        					Log.e("telecollecte","1");
        				// Rewrites the record's status with an empty string, replacing the
        				// "Not_ok" set at print time.
        				impression_telecollecte impt = new impression_telecollecte(0,idd, "");
        				
        				Log.e("telecollecte","2");
        						  db.update_Impression_telecollecte(impt);
        				
        						  List<voucher> List_voucher_sans_tel = new ArrayList<voucher>();
        						  List<impression_telecollecte> imp_tel  =   db.get_Imp_tellecolecte_list();
        						   
        						   for(int j = 0;j<imp_tel.size();j++){
        							   List<voucher> List_v  = db.Get_Voucher_telecollect_list__By_ID_Impression(imp_tel.get(j).getID_IMPRESSION());
        							   List_voucher_sans_tel.addAll(List_v);
        						   }
        						   
        						   Log.e("telecollecte","3");
        				// Deletes each uploaded voucher from the telecollect table; db is replaced
        				// by a new helper after each deletion.
        				for(int k=0;k<List_voucher.size();k++){
        					   Log.e("telecollecte","4");
        					   db.Delete_voucher_telecollect(List_voucher.get(k));
        					   
        					  db = new DatabaseHelper(getApplicationContext());
        				}
        				Log.e("telecollecte","5");
        				runOnUiThread(new Runnable() {
        					public void run() {
        						Toast t = Toast.makeText(getApplicationContext(),"Telecollecte a jour :)",Toast.LENGTH_SHORT);
        						 t.show();
        					}
        				});
        				Log.e("telecollecte","6");
        				

        		 	 	}
        			    } catch (Exception e) {
        						  // Any exception in the post or the updates shows a toast, and
        						  // the loop goes on with the next record.
        						  runOnUiThread(new Runnable() {
        								public void run() {
        									Toast t = Toast.makeText(getApplicationContext(),"Time out ou erreur serveur",Toast.LENGTH_SHORT);
        									 t.show();
        								}
        							});
        							
        							
        						}
        			   }else{
        				   runOnUiThread(new Runnable() {
      						public void run() {
      							Toast t = Toast.makeText(getApplicationContext(),"Le serveur ne repond pas",Toast.LENGTH_SHORT);
      							 t.show();
      						}
      					});
        			   }
        		}
        			
        			// Runs after all records and closes whichever helper db currently holds.
        			db.close();
        			
        			
        		 }else
      		     {
        		  runOnUiThread(new Runnable() {
      					public void run() {
      						Toast.makeText(getApplicationContext(), "Telecollecte : Pas de connexion internet ou serveur inaccéssible.", Toast.LENGTH_LONG).show();
      					}
      					});
      		    } 
        		 Log.e("Telecollect ", "Ending");
        	} 
        			});
  			
      	 // The thread is started, and telecollect returns without waiting for it.
      	 t1.start();
	}
	/**
	 * Path of cdr.png in the app's private files directory; T2I and T2II write the code image
	 * there, and the layouts read it back.
	 */
	private String voucherCodeImagePath() {
		return new File(getFilesDir(), "cdr.png").getPath();
	}

	/**
	 * Local time as the date and the time separated by one space, 19 characters in all; callers
	 * split on the space to keep the date part.
	 */
	public String getDateTime() {
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date date = new Date();
		return dateFormat.format(date);
	}

	/**
	 * Returns a new array holding one followed by two, e.g. {1,2} and {3} give {1,2,3}. The inputs
	 * are left unchanged, so each append in a chain copies the whole stream built so far.
	 */
	public byte[] Combinator(byte[] one,byte[] two){
		byte[] combined_array = new byte[one.length+two.length];
		for (int i = 0; i < combined_array.length; ++i)
		{
		    combined_array[i] = i < one.length ? one[i] : two[i - one.length];
		}
		return combined_array;
	}
	/**
	 * Left-pads each id with zeros to four digits and joins them with a hyphen, e.g. "12" and "5"
	 * give "0012-0005". An id longer than four digits gives a negative padding count and is kept
	 * as it is.
	 */
	public String stantardizeIDTerminal(String idDist,String idvendor) {
		String idTerminal = "";
		int length_vendor = 4 - idvendor.length();
    	int length_dist   = 4 - idDist.length();
    	for(int i=0;i<length_dist;i++)
    		idTerminal = idTerminal +"0";
    	
    	idTerminal = idTerminal+idDist +"-";
    	for(int i=0;i<length_vendor;i++)
    		idTerminal = idTerminal +"0";
    	
    	idTerminal = idTerminal +idvendor;
    	
    	
		return idTerminal;
	}
	
	/**
	 * Inserts a space after the 4th and 9th characters, e.g. "12345678901234" becomes "1234 56789
	 * 01234". A shorter code gets only the spaces its length reaches.
	 */
	public String StandardizeCodeFormat(String Code){
		String Standard_Code = "";
		for(int i=0;i<Code.length();i++){
			Standard_Code = Standard_Code + Code.charAt(i);
            if(i == 3 || i == 8) Standard_Code = Standard_Code + " ";
		}
		return  Standard_Code;
	}
	
	 /**
	  * Decrypts CR with the RSA class and its key constants; an IOException is only logged. After
	  * decryption, an 11-character result gains three leading zeros, while one of 14 or more
	  * characters is unchanged.
	  */
	 public String decrypte_cr(String CR){
		RSA rs = new RSA(); 
		String msg = null;
		try {msg= rs.decrypt(CR,RSA.PRIVATE_KEY,RSA.MODULUS); 
		
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// left-pad the decrypted code with zeros up to 14 digits
		if(msg.length()<14){
	    	int length = 14 - msg.length();
			for(int i=0;i<length; i++){
				msg = "0"+msg;
			}
		}
		return msg;
	}
	 
	 /**
	  * Draws the text in black at size 45 on a white bitmap sized to the text bounds plus 6
	  * pixels, with the baseline at y 35. It writes the bitmap as a PNG to voucherCodeImagePath,
	  * replacing the previous image; PNG is lossless, so the quality value 85 has no effect.
	  */
	 public void T2I(String text) throws IOException {
			Paint textPaint = new Paint(){
				{
					setColor(Color.BLACK);
					setTextAlign(Align.LEFT);
					setTextSize(30 * 1.5f);
					setAntiAlias(true);
				}
			};
			Rect bounds = new Rect();
			textPaint.getTextBounds(text, 0, text.length(), bounds);
			Bitmap bmp = Bitmap.createBitmap(bounds.width() + 6, bounds.height() + 6, Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bmp);
			canvas.drawColor(Color.WHITE);
			canvas.drawText(text,0, 35f, textPaint);
			
			FileOutputStream stream = new FileOutputStream(new File(voucherCodeImagePath()));
			bmp.compress(Bitmap.CompressFormat.PNG, 85, stream);
			bmp.recycle();
			stream.close();
			
		}

	 /**
	  * Same as T2I but at size 60, with an 8-pixel margin and the baseline at 45; the built-in
	  * layouts use it for the recharge code.
	  */
	 public void T2II(String text) throws IOException {
			Paint textPaint = new Paint(){
				{
					setColor(Color.BLACK);
					setTextAlign(Align.LEFT);
					setTextSize(40 * 1.5f);
					setAntiAlias(true);
				}
			};
			Rect bounds = new Rect();
			textPaint.getTextBounds(text, 0, text.length(), bounds);
			Bitmap bmp = Bitmap.createBitmap(bounds.width() + 8, bounds.height() + 8, Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bmp);
			canvas.drawColor(Color.WHITE);
			canvas.drawText(text,0, 30 * 1.5f, textPaint);
			
			FileOutputStream stream = new FileOutputStream(new File(voucherCodeImagePath()));
			bmp.compress(Bitmap.CompressFormat.PNG, 85, stream);
			bmp.recycle();
			stream.close();
		}
	 
	 /**
	  * Cuts the text into pieces of size characters, with the last piece possibly shorter, e.g.
	  * "abcdefg" with 3 gives "abc", "def" and "g". Empty text gives an empty list.
	  */
	 public static List<String> SplitMessage(String text, int size) {
			/// Split a string into size lengths and append them. 
			List<String> ret = new ArrayList<String>((text.length() + size - 1) / size);

			for (int start = 0; start < text.length(); start += size) {
			  ret.add(text.substring(start, Math.min(text.length(), start + size)));
			}
			return ret;
		}
   
   /**
    * Same drawing as T2II, but written to Montant.png on external storage, which the
    * external-printer layouts read back as the amount block.
    */
   public void T2III(String text) throws IOException {
		Paint textPaint = new Paint(){
			{
				setColor(Color.BLACK);
				setTextAlign(Align.LEFT);
				setTextSize(40 * 1.5f);
				setAntiAlias(true);
			}
		};
		Rect bounds = new Rect();
		textPaint.getTextBounds(text, 0, text.length(), bounds);
		Bitmap bmp = Bitmap.createBitmap(bounds.width() + 8, bounds.height() + 8, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(Color.WHITE);
		canvas.drawText(text,0, 30 * 1.5f, textPaint);
		
		FileOutputStream stream = new FileOutputStream(new File("/sdcard/Montant.png"));
		bmp.compress(Bitmap.CompressFormat.PNG, 85, stream);
		bmp.recycle();
		stream.close();
		
	}
   
	/**
	 * Prints the voucher in v on the built-in printer, using a layout chosen by case-insensitive
	 * keywords in the product name. The keyword tests are independent ifs, so a name matching
	 * several keywords runs several layouts. Each layout decrypts and formats the code, renders it
	 * into the code image, then sends three jobs through the printer service. Other failures are
	 * rethrown as RuntimeException for onoffline to catch, while a JSONException is only logged.
	 */
	public void voucherStyleForInternalPrinter(int idProduit){
		db = new DatabaseHelper(getApplicationContext());
		produit p = db.get_Produit(idProduit);
		distributeur dis = db.get_Distributeur_BY_ID(p.getID_DISTRIBUTEUR());
		String productName = p.getNAME_PRODUIT();
		String message,msg;
		
		if(productName.toLowerCase().contains("djezzy")){
    	
    	// The distributor message is wrapped into 33-character lines, each ending in a newline;
    	// e.g. 70 characters become lines of 33, 33 and 4. An empty message stays empty.
    	message = dis.getMESSAGE();
    	msg="";
    	 if(message.equals("")){msg = message;}
    	 else{
    		              List<String> mesg = new  ArrayList<String>();
         	  mesg =  SplitMessage(message,33);
         		 		 for(int w=0;w<mesg.size();w++)
         		 		 {
         		 			msg = msg + mesg.get(w)+"\n";
         		 		 }
    	 }
         // Terminal id printed on the ticket, built from the distributor id and the vendor id.
         String vc = stantardizeIDTerminal(p.getID_DISTRIBUTEUR().toString(), String.valueOf(Id_vendor));
         
      	// The ticket header lists terminal, vendor, time, serial number, expiry and amount, and
      	// ends with the code heading.
      	String nms_date = "\n--------------------------------"+
      			          "\nID TERMINAL : "+vc+"\nNom COMMERCANT :"+Nom_vendor+"\nDATE : "+getDateTime()+
						  "\n--------------------------------"+
						  "\nN_Serie : "+v.getNUMERO_DE_SERIE()+"\nExpire le: "+v.getDATE_DEXPIRATION()+
						  "\nMontant TTC :"+p.getMONTANT()+"DA"+
						  "\n------ Code de recharge ------\n\n";
      	
      	  String message1 = "----- Instruction de recharge ---\nComposez "+p.getFORMULE_DE_RECHARGE()+""+msg+"\n\n\n\n";
    	  String Code_de_recharge_crypte = v.getCODE_DE_RECHARGE();
    	  // The stored code is decrypted, padded to 14 digits and grouped before it is rendered.
    	  String Code_de_recharge_decrypte = decrypte_cr(Code_de_recharge_crypte);
    	  String code = StandardizeCodeFormat(Code_de_recharge_decrypte);
    				try {
    					// Rewrites the code image file that the third job below reads.
    					T2II(code);
    				} catch (IOException e1) {
    					e1.printStackTrace();
    					throw new RuntimeException(e1);
    				}
    				try {
					    try {
			                	// The gray level and font are set again for every voucher, before
			                	// its jobs are sent.
			                	ServiceManager.getInstence().getPrinter().setPrintGray(1000);
			                	ServiceManager.getInstence().getPrinter().setPrintFont("simsun.ttc");
					    		JSONArray printTest = new JSONArray();
			                	JSONArray printTest2 = new JSONArray();
			                	JSONArray printTest3 = new JSONArray();
								JSONObject json111 = new JSONObject();
								json111.put("content-type", "jpg");
								json111.put("position", "center");
								json111.put("height", "-1");
								JSONObject json112 = new JSONObject();
								json112.put("content-type", "txt");
								json112.put("content", "--------------------------------");
								json112.put("size", "2");
								json112.put("position", "left");
								json112.put("offset", "0");
								json112.put("bold", "1");
								json112.put("italic", "0");
								json112.put("height", "-1");
								printTest2.put(json112);
								printTest2.put(json111);
								JSONObject json12 = new JSONObject();
								json12.put("content-type", "txt");
								json12.put("content", nms_date);
								json12.put("size", "2");
								json12.put("position", "left");
								json12.put("offset", "0");
								json12.put("bold", "1");
								json12.put("italic", "0");
								json12.put("height", "-1");
								
								JSONObject json13 = new JSONObject();
								json13.put("content-type", "jpg");
								json13.put("position", "center");
								json13.put("height", "-1");
								JSONObject json11 = new JSONObject();
								json11.put("content-type", "jpg");
								json11.put("position", "center");
								json11.put("height", "-1");
								JSONObject json16 = new JSONObject();
								json16.put("content-type", "txt");
								json16.put("content", message1);
								json16.put("size", "2");
								json16.put("position", "left");
								json16.put("offset", "0");
								json16.put("bold", "1");
								json16.put("italic", "0");
								json16.put("height", "-1");
								
								printTest.put(json12);
								printTest.put(json11);
								printTest3.put(json13);
								printTest3.put(json16);
								
							    // The three shared job objects get fresh arrays under "spos".
							    printJson.put("spos",printTest);
								printJson2.put("spos",printTest2);
								printJson3.put("spos",printTest3);
							
								Bitmap[] bitmap ={BitmapFactory.decodeResource(getResources(), R.drawable.djezzymoon_int) };
								Bitmap[] bitmaps = {null};
								Bitmap[] bitmapss = {BitmapFactory.decodeFile(voucherCodeImagePath())};
								// The jobs run in this order: a rule line with a logo, then the
								// header text with a null image, then printJson3 with the code
								// bitmap and the instructions. Only the last call uses print
								// rather than printNoFeed.
								ServiceManager.getInstence().getPrinter().printNoFeed(printJson2.toString(), bitmap, printer_callback);
								ServiceManager.getInstence().getPrinter().printNoFeed(printJson.toString(), bitmaps, printer_callback);
								ServiceManager.getInstence().getPrinter().print(printJson3.toString(), bitmapss, printer_callback);
							printResult="success";
						} catch (JSONException e) {
							// A JSONException leaves printResult unchanged and is only logged;
							// other exceptions are rethrown.
							e.printStackTrace();
						Log.e("MAIN", "JESON ERROR");
						}
					} catch (Exception e) {
					e.printStackTrace();
					Log.e("MAIN", " ERROR");
					throw new RuntimeException(e);
					}
		
	}
	 /***********ooredoo**********/
	 if(productName.toLowerCase().contains("ooredoo")){
	    	
	    	// Second keyword layout: the same text and jobs as the first, but different images for
	    	// the first two jobs.
	    	message = dis.getMESSAGE();
	    	msg="";
	    	 if(message.equals("")){msg = message;}
	    	 else{
	    		              List<String> mesg = new  ArrayList<String>();
	         	  mesg =  SplitMessage(message,33);
	         		 		 for(int w=0;w<mesg.size();w++)
	         		 		 {
	         		 			msg = msg + mesg.get(w)+"\n";
	         		 		 }
	    	 }
	    	

	         String vc = stantardizeIDTerminal(p.getID_DISTRIBUTEUR().toString(), String.valueOf(Id_vendor));
	         
	      	String nms_date = "\n--------------------------------"+
	      			          "\nID TERMINAL : "+vc+"\nNom COMMERCANT :"+Nom_vendor+"\nDATE : "+getDateTime()+
							  "\n--------------------------------"+
							  "\nN_Serie : "+v.getNUMERO_DE_SERIE()+"\nExpire le: "+v.getDATE_DEXPIRATION()+
							  "\nMontant TTC :"+p.getMONTANT()+"DA"+
							  "\n------ Code de recharge ------\n\n";
	      	
	      	  String message1 = "----- Instruction de recharge ---\nComposez "+p.getFORMULE_DE_RECHARGE()+""+msg+"\n\n\n\n";
	    	  String Code_de_recharge_crypte = v.getCODE_DE_RECHARGE();
	    	  String Code_de_recharge_decrypte = decrypte_cr(Code_de_recharge_crypte);
	    	
	    	  String code = StandardizeCodeFormat(Code_de_recharge_decrypte);
	    				try {
	    					T2II(code);
	    				} catch (IOException e1) {
	    					
	    					e1.printStackTrace();
	    					throw new RuntimeException(e1);
	    				}
	    				
	    				try {
						    try {
				                	ServiceManager.getInstence().getPrinter().setPrintGray(1000);
				                	ServiceManager.getInstence().getPrinter().setPrintFont("simsun.ttc");
						    		JSONArray printTest = new JSONArray();
				                	JSONArray printTest2 = new JSONArray();
				                	JSONArray printTest3 = new JSONArray();
									JSONObject json111 = new JSONObject();
									json111.put("content-type", "jpg");
									json111.put("position", "center");
									json111.put("height", "-1");
									JSONObject json112 = new JSONObject();
									json112.put("content-type", "txt");
									json112.put("content", "--------------------------------");
									json112.put("size", "2");
									json112.put("position", "left");
									json112.put("offset", "0");
									json112.put("bold", "1");
									json112.put("italic", "0");
									json112.put("height", "-1");
									printTest2.put(json112);
									printTest2.put(json111);
									JSONObject json12 = new JSONObject();
									json12.put("content-type", "txt");
									json12.put("content", nms_date);
									json12.put("size", "2");
									json12.put("position", "left");
									json12.put("offset", "0");
									json12.put("bold", "1");
									json12.put("italic", "0");
									json12.put("height", "-1");
									
									JSONObject json13 = new JSONObject();
									json13.put("content-type", "jpg");
									json13.put("position", "center");
									json13.put("height", "-1");
									JSONObject json11 = new JSONObject();
									json11.put("content-type", "jpg");
									json11.put("position", "center");
									json11.put("height", "-1");
									JSONObject json16 = new JSONObject();
									json16.put("content-type", "txt");
									json16.put("content", message1);
									json16.put("size", "2");
									json16.put("position", "left");
									json16.put("offset", "0");
									json16.put("bold", "1");
									json16.put("italic", "0");
									json16.put("height", "-1");
									printTest.put(json12);
									printTest.put(json11);
									printTest3.put(json13);
									printTest3.put(json16);
									
								    printJson.put("spos",printTest);
									printJson2.put("spos",printTest2);
									printJson3.put("spos",printTest3);
									
									Bitmap[] bitmap ={BitmapFactory.decodeResource(getResources(), R.drawable.evo_ext) };
									Bitmap[] bitmaps = {BitmapFactory.decodeResource(getResources(), R.drawable.ooredoo)};
									Bitmap[] bitmapss = {BitmapFactory.decodeFile(voucherCodeImagePath())};
									ServiceManager.getInstence().getPrinter().printNoFeed(printJson2.toString(), bitmap, printer_callback);
									ServiceManager.getInstence().getPrinter().printNoFeed(printJson.toString(), bitmaps, printer_callback);
									ServiceManager.getInstence().getPrinter().print(printJson3.toString(), bitmapss, printer_callback);
								printResult="success";
							} catch (JSONException e) {
								e.printStackTrace();
							Log.e("MAIN", "JESON ERROR");
							}
						} catch (Exception e) {
						e.printStackTrace();
						Log.e("MAIN", " ERROR");
						throw new RuntimeException(e);
						}
			
		}
	    /***********Mobilis**********/
		 if(productName.toLowerCase().contains("mobilis")){
		    	
		    	// Third keyword layout: the same as the first apart from its images and one fewer
		    	// trailing newline in the instructions.
		    	message = dis.getMESSAGE();
		    	msg="";
		    	 if(message.equals("")){msg = message;}
		    	 else{
		    		              List<String> mesg = new  ArrayList<String>();
		         	  mesg =  SplitMessage(message,33);
		         		 		 for(int w=0;w<mesg.size();w++)
		         		 		 {
		         		 			msg = msg + mesg.get(w)+"\n";
		         		 		 }
		    	 }

		         String vc = stantardizeIDTerminal(p.getID_DISTRIBUTEUR().toString(), String.valueOf(Id_vendor));
		         
		      	String nms_date = "\n--------------------------------"+
		      			          "\nID TERMINAL : "+vc+"\nNom COMMERCANT :"+Nom_vendor+"\nDATE : "+getDateTime()+
								  "\n--------------------------------"+
								  "\nN_Serie : "+v.getNUMERO_DE_SERIE()+"\nExpire le: "+v.getDATE_DEXPIRATION()+
								  "\nMontant TTC :"+p.getMONTANT()+"DA"+
								  "\n------ Code de recharge ------\n\n";
		      	
		      	  String message1 = "----- Instruction de recharge ---\nComposez "+p.getFORMULE_DE_RECHARGE()+""+msg+"\n\n\n";
		    	  String Code_de_recharge_crypte = v.getCODE_DE_RECHARGE();
		    	  String Code_de_recharge_decrypte = decrypte_cr(Code_de_recharge_crypte);
		    	
		    	  String code = StandardizeCodeFormat(Code_de_recharge_decrypte);
		    				try {
		    					T2II(code);
		    				} catch (IOException e1) {
		    					e1.printStackTrace();
		    					throw new RuntimeException(e1);
		    				}
		    				try {
							    try {
					                	ServiceManager.getInstence().getPrinter().setPrintGray(1000);
					                	ServiceManager.getInstence().getPrinter().setPrintFont("simsun.ttc");
							    		JSONArray printTest = new JSONArray();
					                	JSONArray printTest2 = new JSONArray();
					                	JSONArray printTest3 = new JSONArray();
										JSONObject json111 = new JSONObject();
										json111.put("content-type", "jpg");
										json111.put("position", "center");
										json111.put("height", "-1");
										JSONObject json112 = new JSONObject();
										json112.put("content-type", "txt");
										json112.put("content", "--------------------------------");
										json112.put("size", "2");
										json112.put("position", "left");
										json112.put("offset", "0");
										json112.put("bold", "1");
										json112.put("italic", "0");
										json112.put("height", "-1");
										printTest2.put(json112);
										printTest2.put(json111);
										JSONObject json12 = new JSONObject();
										json12.put("content-type", "txt");
										json12.put("content", nms_date);
										json12.put("size", "2");
										json12.put("position", "left");
										json12.put("offset", "0");
										json12.put("bold", "1");
										json12.put("italic", "0");
										json12.put("height", "-1");
										
										JSONObject json13 = new JSONObject();
										json13.put("content-type", "jpg");
										json13.put("position", "center");
										json13.put("height", "-1");
										JSONObject json11 = new JSONObject();
										json11.put("content-type", "jpg");
										json11.put("position", "center");
										json11.put("height", "-1");
										JSONObject json16 = new JSONObject();
										json16.put("content-type", "txt");
										json16.put("content", message1);
										json16.put("size", "2");
										json16.put("position", "left");
										json16.put("offset", "0");
										json16.put("bold", "1");
										json16.put("italic", "0");
										json16.put("height", "-1");
									
										printTest.put(json12);
										printTest.put(json11);
										printTest3.put(json13);
										printTest3.put(json16);
										
									    printJson.put("spos",printTest);
										printJson2.put("spos",printTest2);
										printJson3.put("spos",printTest3);
										
										Bitmap[] bitmap ={BitmapFactory.decodeResource(getResources(), R.drawable.mobilis_int) };
										Bitmap[] bitmaps = {BitmapFactory.decodeResource(getResources(), R.drawable.datanews_int)};
										Bitmap[] bitmapss = {BitmapFactory.decodeFile(voucherCodeImagePath())};
										ServiceManager.getInstence().getPrinter().printNoFeed(printJson2.toString(), bitmap, printer_callback);
										ServiceManager.getInstence().getPrinter().printNoFeed(printJson.toString(), bitmaps, printer_callback);
										ServiceManager.getInstence().getPrinter().print(printJson3.toString(), bitmapss, printer_callback);
									printResult="success";
								} catch (JSONException e) {
									e.printStackTrace();
								Log.e("MAIN", "JESON ERROR");
								}
							} catch (Exception e) {
							e.printStackTrace();
							Log.e("MAIN", " ERROR");
							throw new RuntimeException(e);
							}
				
			}
		    /***********Idoom**********/
		     if(productName.toLowerCase().contains("idoom"))
		     {
		    	 // This keyword has two layouts: a name that also contains "fix" uses one logo
		    	 // file from /sdcard/logo, and any other name uses a second file.
		    	 if(productName.toLowerCase().contains("fix"))
		    	 {
		    		 message = dis.getMESSAGE();
				    	msg="";
				    	 if(message.equals("")){msg = message;}
				    	 else{
				    		              List<String> mesg = new  ArrayList<String>();
				         	  mesg =  SplitMessage(message,33);
				         		 		 for(int w=0;w<mesg.size();w++)
				         		 		 {
				         		 			msg = msg + mesg.get(w)+"\n";
				         		 		 }
				    	 }
				    	 String vc = stantardizeIDTerminal(p.getID_DISTRIBUTEUR().toString(), String.valueOf(Id_vendor));
				         
				      	// This layout prints an agent line with the vendor id and name instead of
				      	// the terminal header, and moves the print time, serial and expiry into a
				      	// separate block under the amount.
				      	String nms_date = "\n--------------------------------"+
				      			          "\nAgent: "+Id_vendor+"-"+Nom_vendor+
									      "\n\n";
				      	
				      	  String message1 = "----- Instruction de recharge ---\nComposez "+p.getFORMULE_DE_RECHARGE()+"\n"+msg+"\n\n\n\n";
				      	  /**********Info sur le voucher*********/
				      	String nms_date2 ="Imprime le : "+getDateTime()+
				      			          "\nN_Serie : "+v.getNUMERO_DE_SERIE()+
				      			          "\nExpire le: "+v.getDATE_DEXPIRATION()+"\n"+
				      			          "------ Code de recharge  ------\n\n" ;
						      
				      	  // The amount is printed on its own, larger, centred and in italics, in
				      	  // the second job.
				      	  String Montant = p.getMONTANT()+"";
				      	  
			    	  String Code_de_recharge_crypte = v.getCODE_DE_RECHARGE();
			    	  String Code_de_recharge_decrypte = decrypte_cr(Code_de_recharge_crypte);
			    	  String code = StandardizeCodeFormat(Code_de_recharge_decrypte);
			    		try {
			    			T2II(code);
			    		} catch (IOException e1) {
			    			e1.printStackTrace();
			    			throw new RuntimeException(e1);
			    		}
			    		try {
			    		try {
			    			ServiceManager.getInstence().getPrinter().setPrintGray(1000);
			    			ServiceManager.getInstence().getPrinter().setPrintFont("simsun.ttc");
							JSONArray printTest = new JSONArray();
		                	JSONArray printTest2 = new JSONArray();
		                	JSONArray printTest3 = new JSONArray();
							JSONObject json111 = new JSONObject();
							json111.put("content-type", "jpg");
							json111.put("position", "center");
							json111.put("height", "-1");
							JSONObject json112 = new JSONObject();
							json112.put("content-type", "txt");
							json112.put("content", nms_date);
							json112.put("size", "2");
							json112.put("position", "left");
							json112.put("offset", "0");
							json112.put("bold", "1");
							json112.put("italic", "0");
							json112.put("height", "-1");
							printTest2.put(json111);
							printTest2.put(json112);
							JSONObject json20 = new JSONObject();
							json20.put("content-type", "txt");
							json20.put("content", nms_date2);
							json20.put("size", "2");
							json20.put("position", "left");
							json20.put("offset", "0");
							json20.put("bold", "1");
							json20.put("italic", "0");
							json20.put("height", "-1");
							JSONObject json13 = new JSONObject();
							json13.put("content-type", "jpg");
							json13.put("position", "center");
							json13.put("height", "-1");
							JSONObject json11 = new JSONObject();
							json11.put("content-type", "jpg");
							json11.put("position", "center");
							json11.put("height", "-1");
							JSONObject json16 = new JSONObject();
							json16.put("content-type", "txt");
							json16.put("content", message1);
							json16.put("size", "2");
							json16.put("position", "left");
							json16.put("offset", "0");
							json16.put("bold", "1");
							json16.put("italic", "0");
							json16.put("height", "-1");
							JSONObject json17 = new JSONObject();
							json17.put("content-type", "txt");
							json17.put("content", Montant);
							json17.put("size", "3");
							json17.put("position", "center");
							json17.put("offset", "0");
							json17.put("bold", "1");
							json17.put("italic", "1");
							json17.put("height", "-1");
							// PRINT JOB 3 : img,txt,txt
							printTest3.put(json11);
							printTest3.put(json17);
							printTest3.put(json20);
							printTest.put(json13);
							printTest.put(json16);
							
						    printJson.put("spos",printTest);
							printJson3.put("spos",printTest3);
							printJson2.put("spos",printTest2);
							
							
							Bitmap[] bitmap ={BitmapFactory.decodeResource(getResources(), R.drawable.algerietelecomteletic) };
							Bitmap[] bitmaps = {BitmapFactory.decodeFile(voucherCodeImagePath())};
							Bitmap[] bitma = {BitmapFactory.decodeFile("/sdcard/logo/"+"idoomfixe.bmp")};
								
							// The jobs are sent in this order: the first image with the agent
							// line, then the second image with the amount and voucher details,
							// then the code image with the instructions; the last two use
							// printer_callback2.
							ServiceManager.getInstence().getPrinter().printNoFeed(printJson2.toString(), bitmap, printer_callback);
							ServiceManager.getInstence().getPrinter().printNoFeed(printJson3.toString(),bitma,printer_callback2);
							ServiceManager.getInstence().getPrinter().print(printJson.toString(), bitmaps, printer_callback2);
							
						printResult="success";
						} catch (JSONException e) {
							e.printStackTrace();
						Log.e("MAIN", "JESON ERROR");
						}
					} catch (Exception e) {
					e.printStackTrace();
					Log.e("MAIN", " ERROR");
					throw new RuntimeException(e);
					}
	    	 }
		else{
		    	 // Names without "fix" get the same layout with a different logo file.
		    	 message = dis.getMESSAGE();
				    	msg="";
				    	 if(message.equals("")){msg = message;}
				    	 else{
				    		              List<String> mesg = new  ArrayList<String>();
				         	  mesg =  SplitMessage(message,33);
				         		 		 for(int w=0;w<mesg.size();w++)
				         		 		 {
				         		 			msg = msg + mesg.get(w)+"\n";
				         		 		 }
				    	 }
					 
				    	 String vc = stantardizeIDTerminal(p.getID_DISTRIBUTEUR().toString(), String.valueOf(Id_vendor));
				         
				      	String nms_date = "\n--------------------------------"+
				      			          "\nAgent: "+Id_vendor+"-"+Nom_vendor+
									      "\n\n";
				      	
				      	  String message1 = "----- Instruction de recharge ---\nComposez "+p.getFORMULE_DE_RECHARGE()+"\n"+msg+"\n\n\n\n";
					      	 /**********Info sur le voucher*********/
				      	String nms_date2 ="Imprime le : "+getDateTime()+
				      			          "\nN_Serie : "+v.getNUMERO_DE_SERIE()+
				      			          "\nExpire le: "+v.getDATE_DEXPIRATION()+"\n"+
				      			          "------ Code de recharge  ------\n\n" ;
						      
				      	  String Montant = p.getMONTANT()+"";
				      	  
			    	  String Code_de_recharge_crypte = v.getCODE_DE_RECHARGE();
			    	  String Code_de_recharge_decrypte = decrypte_cr(Code_de_recharge_crypte);
			    	  String code = StandardizeCodeFormat(Code_de_recharge_decrypte);
			    		try {
			    			T2II(code);
			    		} catch (IOException e1) {
			    			e1.printStackTrace();
			    			throw new RuntimeException(e1);
			    		}
			    		 try {
			    		 try {
							ServiceManager.getInstence().getPrinter().setPrintGray(1000);
			    			ServiceManager.getInstence().getPrinter().setPrintFont("simsun.ttc");
							JSONArray printTest = new JSONArray();
		                	JSONArray printTest2 = new JSONArray();
		                	JSONArray printTest3 = new JSONArray();
							JSONObject json111 = new JSONObject();
							json111.put("content-type", "jpg");
							json111.put("position", "center");
							json111.put("height", "-1");
							JSONObject json112 = new JSONObject();
							json112.put("content-type", "txt");
							json112.put("content", nms_date);
							json112.put("size", "2");
							json112.put("position", "left");
							json112.put("offset", "0");
							json112.put("bold", "1");
							json112.put("italic", "0");
							json112.put("height", "-1");
							printTest2.put(json111);
							printTest2.put(json112);
							JSONObject json20 = new JSONObject();
							json20.put("content-type", "txt");
							json20.put("content", nms_date2);
							json20.put("size", "2");
							json20.put("position", "left");
							json20.put("offset", "0");
							json20.put("bold", "1");
							json20.put("italic", "0");
							json20.put("height", "-1");
							JSONObject json13 = new JSONObject();
							json13.put("content-type", "jpg");
							json13.put("position", "center");
							json13.put("height", "-1");
							JSONObject json11 = new JSONObject();
							json11.put("content-type", "jpg");
							json11.put("position", "center");
							json11.put("height", "-1");
							JSONObject json16 = new JSONObject();
							json16.put("content-type", "txt");
							json16.put("content", message1);
							json16.put("size", "2");
							json16.put("position", "left");
							json16.put("offset", "0");
							json16.put("bold", "1");
							json16.put("italic", "0");
							json16.put("height", "-1");
							JSONObject json17 = new JSONObject();
							json17.put("content-type", "txt");
							json17.put("content", Montant);
							json17.put("size", "3");
							json17.put("position", "center");
							json17.put("offset", "0");
							json17.put("bold", "1");
							json17.put("italic", "1");
							json17.put("height", "-1");
							// PRINT JOB 3 : img,txt,txt
							printTest3.put(json11);
							printTest3.put(json17);
							printTest3.put(json20);
							printTest.put(json13);
							printTest.put(json16);
							
						    printJson.put("spos",printTest);
							printJson3.put("spos",printTest3);
							printJson2.put("spos",printTest2);
							
							Bitmap[] bitmap ={BitmapFactory.decodeResource(getResources(), R.drawable.algerietelecomteletic) };
							Bitmap[] bitmaps = {BitmapFactory.decodeFile(voucherCodeImagePath())};
							Bitmap[] bitma = {BitmapFactory.decodeFile("/sdcard/logo/"+"IdoomAdsl.bmp")};
								
							ServiceManager.getInstence().getPrinter().printNoFeed(printJson2.toString(), bitmap, printer_callback);
							ServiceManager.getInstence().getPrinter().printNoFeed(printJson3.toString(),bitma,printer_callback2);
							ServiceManager.getInstence().getPrinter().print(printJson.toString(), bitmaps, printer_callback2);
							
						} catch (JSONException e) {
							e.printStackTrace();
						Log.e("MAIN", "JESON ERROR");
						}
					} catch (Exception e) {
					e.printStackTrace();
					Log.e("MAIN", " ERROR");
					throw new RuntimeException(e);
					}
	    	 }
		    	
		    	
		    }
		    /***********imadrassa**********/
		     if(productName.toLowerCase().contains("imadrassa") | productName.toLowerCase().contains("sosousted")){
				    	
					
				    	// Fourth keyword layout, chosen when the name contains either of two
				    	// keywords; the | operator evaluates both tests.
				    	message = dis.getMESSAGE();
				    	msg="";
				    	 if(message.equals("")){msg = message;}
				    	 else{
				    		              List<String> mesg = new  ArrayList<String>();
				         	  mesg =  SplitMessage(message,33);
				         		 		 for(int w=0;w<mesg.size();w++)
				         		 		 {
				         		 			msg = msg + mesg.get(w)+"\n";
				         		 		 }
				    	 }

				    	 String vc = stantardizeIDTerminal(p.getID_DISTRIBUTEUR().toString(), String.valueOf(Id_vendor));
				         
				      	String nms_date = "\n--------------------------------"+
		      			          "\nAgent: "+Id_vendor+"-"+Nom_vendor+
							      "\n";
				      	
				      	  String message1 = "----- Instruction de recharge ---\nComposez "+p.getFORMULE_DE_RECHARGE()+"\n"+msg+"\n\n\n\n";
					      	 /**********Info sur le voucher*********/
				      	String nms_date2 ="Imprime le : "+getDateTime()+
				      			          "\nN_Serie : "+v.getNUMERO_DE_SERIE()+
				      			          "\nExpire le: "+v.getDATE_DEXPIRATION()+"\n"+
				      			          "------ Code de recharge  ------\n\n" ;
						      
				      	  String Montant = p.getMONTANT()+"";
				      	  
			    	  String Code_de_recharge_crypte = v.getCODE_DE_RECHARGE();
			    	  String Code_de_recharge_decrypte = decrypte_cr(Code_de_recharge_crypte);
			    	  String code = StandardizeCodeFormat(Code_de_recharge_decrypte);
			    		try {
			    			T2II(code);
			    		} catch (IOException e1) {
			    			e1.printStackTrace();
			    			throw new RuntimeException(e1);
			    		}
			    		 try {
			    		 try {
							ServiceManager.getInstence().getPrinter().setPrintGray(1000);
			    			ServiceManager.getInstence().getPrinter().setPrintFont("simsun.ttc");
							JSONArray printTest = new JSONArray();
		                	JSONArray printTest2 = new JSONArray();
		                	JSONArray printTest3 = new JSONArray();
							JSONObject json111 = new JSONObject();
							json111.put("content-type", "jpg");
							json111.put("position", "center");
							json111.put("height", "-1");
							JSONObject json112 = new JSONObject();
							json112.put("content-type", "txt");
							json112.put("content", nms_date);
							json112.put("size", "2");
							json112.put("position", "left");
							json112.put("offset", "0");
							json112.put("bold", "1");
							json112.put("italic", "0");
							json112.put("height", "-1");
							printTest2.put(json111);
							printTest2.put(json112);
							JSONObject json20 = new JSONObject();
							json20.put("content-type", "txt");
							json20.put("content", nms_date2);
							json20.put("size", "2");
							json20.put("position", "left");
							json20.put("offset", "0");
							json20.put("bold", "1");
							json20.put("italic", "0");
							json20.put("height", "-1");
							JSONObject json13 = new JSONObject();
							json13.put("content-type", "jpg");
							json13.put("position", "center");
							json13.put("height", "-1");
							JSONObject json11 = new JSONObject();
							json11.put("content-type", "jpg");
							json11.put("position", "center");
							json11.put("height", "-1");
							JSONObject json16 = new JSONObject();
							json16.put("content-type", "txt");
							json16.put("content", message1);
							json16.put("size", "2");
							json16.put("position", "left");
							json16.put("offset", "0");
							json16.put("bold", "1");
							json16.put("italic", "0");
							json16.put("height", "-1");
							JSONObject json17 = new JSONObject();
							json17.put("content-type", "txt");
							json17.put("content", Montant);
							json17.put("size", "3");
							json17.put("position", "center");
							json17.put("offset", "0");
							json17.put("bold", "1");
							json17.put("italic", "1");
							json17.put("height", "-1");
							// PRINT JOB 3 : img,txt,txt
							printTest3.put(json11);
							printTest3.put(json17);
							printTest3.put(json20);
							printTest.put(json13);
							printTest.put(json16);
							
						    printJson.put("spos",printTest);
							printJson3.put("spos",printTest3);
							printJson2.put("spos",printTest2);
							
							Bitmap[] bitmap ={BitmapFactory.decodeFile("/sdcard/logo/"+"iMadrassa.bmp") };
							Bitmap[] bitmaps = {BitmapFactory.decodeFile(voucherCodeImagePath())};
							Bitmap[] bitma = {BitmapFactory.decodeFile("/sdcard/logo/"+"Madrassatti1.bmp")};
								
							ServiceManager.getInstence().getPrinter().printNoFeed(printJson2.toString(), bitmap, printer_callback);
							// The second job is sent with a null image array.
							ServiceManager.getInstence().getPrinter().printNoFeed(printJson3.toString(),null,printer_callback2);
							ServiceManager.getInstence().getPrinter().print(printJson.toString(), bitmaps, printer_callback2);
							printResult="success";
						
						} catch (JSONException e) {
							e.printStackTrace();
						Log.e("MAIN", "JESON ERROR");
						}
					} catch (Exception e) {
					e.printStackTrace();
					Log.e("MAIN", " ERROR");
					throw new RuntimeException(e);
					}
				
			}
		     // Fifth keyword layout, with the same structure as the previous one and its own logo
		     // file.
		     if(productName.toLowerCase().contains("4glte")){
				    	
					
				    	message = dis.getMESSAGE();
				    	msg="";
				    	 if(message.equals("")){msg = message;}
				    	 else{
				    		              List<String> mesg = new  ArrayList<String>();
				         	  mesg =  SplitMessage(message,33);
				         		 		 for(int w=0;w<mesg.size();w++)
				         		 		 {
				         		 			msg = msg + mesg.get(w)+"\n";
				         		 		 }
				    	 }

				    	 String vc = stantardizeIDTerminal(p.getID_DISTRIBUTEUR().toString(), String.valueOf(Id_vendor));
				         
				      	String nms_date = "\n--------------------------------"+
		      			          "\nAgent: "+Id_vendor+"-"+Nom_vendor+
							      "\n\n";
				      	
				      	  String message1 = "----- Instruction de recharge ---\nComposez "+p.getFORMULE_DE_RECHARGE()+"\n"+msg+"\n\n\n\n";
					      	 /**********Info sur le voucher*********/
				      	String nms_date2 ="Imprime le : "+getDateTime()+
				      			          "\nN_Serie : "+v.getNUMERO_DE_SERIE()+
				      			          "\nExpire le: "+v.getDATE_DEXPIRATION()+"\n"+
				      			          "------ Code de recharge  ------\n\n" ;
						      
				      	  String Montant = p.getMONTANT()+"";
				      	  
			    	  String Code_de_recharge_crypte = v.getCODE_DE_RECHARGE();
			    	  String Code_de_recharge_decrypte = decrypte_cr(Code_de_recharge_crypte);
			    	  String code = StandardizeCodeFormat(Code_de_recharge_decrypte);
			    		try {
			    			T2II(code);
			    		} catch (IOException e1) {
			    			e1.printStackTrace();
			    			throw new RuntimeException(e1);
			    		}
			    		 try {
			    		 try {
							ServiceManager.getInstence().getPrinter().setPrintGray(1000);
			    			ServiceManager.getInstence().getPrinter().setPrintFont("simsun.ttc");
							JSONArray printTest = new JSONArray();
		                	JSONArray printTest2 = new JSONArray();
		                	JSONArray printTest3 = new JSONArray();
							JSONObject json111 = new JSONObject();
							json111.put("content-type", "jpg");
							json111.put("position", "center");
							json111.put("height", "-1");
							JSONObject json112 = new JSONObject();
							json112.put("content-type", "txt");
							json112.put("content", nms_date);
							json112.put("size", "2");
							json112.put("position", "left");
							json112.put("offset", "0");
							json112.put("bold", "1");
							json112.put("italic", "0");
							json112.put("height", "-1");
							printTest2.put(json111);
							printTest2.put(json112);
							JSONObject json20 = new JSONObject();
							json20.put("content-type", "txt");
							json20.put("content", nms_date2);
							json20.put("size", "2");
							json20.put("position", "left");
							json20.put("offset", "0");
							json20.put("bold", "1");
							json20.put("italic", "0");
							json20.put("height", "-1");
							JSONObject json13 = new JSONObject();
							json13.put("content-type", "jpg");
							json13.put("position", "center");
							json13.put("height", "-1");
							JSONObject json11 = new JSONObject();
							json11.put("content-type", "jpg");
							json11.put("position", "center");
							json11.put("height", "-1");
							JSONObject json16 = new JSONObject();
							json16.put("content-type", "txt");
							json16.put("content", message1);
							json16.put("size", "2");
							json16.put("position", "left");
							json16.put("offset", "0");
							json16.put("bold", "1");
							json16.put("italic", "0");
							json16.put("height", "-1");
							JSONObject json17 = new JSONObject();
							json17.put("content-type", "txt");
							json17.put("content", Montant);
							json17.put("size", "3");
							json17.put("position", "center");
							json17.put("offset", "0");
							json17.put("bold", "1");
							json17.put("italic", "1");
							json17.put("height", "-1");
							// PRINT JOB 3 : img,txt,txt
							printTest3.put(json11);
							printTest3.put(json17);
							printTest3.put(json20);
							printTest.put(json13);
							printTest.put(json16);
							
						    printJson.put("spos",printTest);
							printJson3.put("spos",printTest3);
							printJson2.put("spos",printTest2);
							
							Bitmap[] bitmap ={BitmapFactory.decodeResource(getResources(), R.drawable.algerietelecomteletic)};
							Bitmap[] bitmaps = {BitmapFactory.decodeFile(voucherCodeImagePath())};
							Bitmap[] bitma = {BitmapFactory.decodeFile("/sdcard/logo/4g-logo.bmp")};
								
							ServiceManager.getInstence().getPrinter().printNoFeed(printJson2.toString(), bitmap, printer_callback);
							ServiceManager.getInstence().getPrinter().printNoFeed(printJson3.toString(),bitma,printer_callback2);
							ServiceManager.getInstence().getPrinter().print(printJson.toString(), bitmaps, printer_callback2);
							printResult="success";
						
						} catch (JSONException e) {
							e.printStackTrace();
						Log.e("MAIN", "JESON ERROR");
						}
					} catch (Exception e) {
					e.printStackTrace();
					Log.e("MAIN", " ERROR");
					throw new RuntimeException(e);
					}
				
			}
		
	}
	/**
	 * Builds the external-printer byte stream for the voucher in v into combined, using the same
	 * keyword layouts as the built-in version. Images become raster bytes through utills or
	 * Socketmanager, text is added with String.getBytes in the platform default charset, and
	 * FEED_LINE separates the blocks. It reads through the db field opened by onoffline and sets
	 * printResult to "success" at the end.
	 */
	public void voucherStyleForExternalPrinter(int idProduit){
		combined = null; // reste null si le ticket ne peut être composé : l'impression échoue au lieu de répéter le précédent
		// The product and its distributor are read through the db field.
		produit p = db.get_Produit(idProduit);
		distributeur dis = db.get_Distributeur_BY_ID(p.getID_DISTRIBUTEUR());
		String productName = p.getNAME_PRODUIT();
		String message,msg;
		
		if(productName.toLowerCase().contains("djezzy")){
    	
    	message = dis.getMESSAGE();
    	msg="";
    	 if(message.equals("")){msg = message;}
    	 else{
    		              List<String> mesg = new  ArrayList<String>();
         	  mesg =  SplitMessage(message,33);
         		 		 for(int w=0;w<mesg.size();w++)
         		 		 {
         		 			msg = msg + mesg.get(w)+"\n";
         		 		 }
    	 }
    	 // Log markers 1 to 4 show which layout ran.
    	 Log.e("VOUCHER_STYLE", "1");

         String vc = stantardizeIDTerminal(p.getID_DISTRIBUTEUR().toString(), String.valueOf(Id_vendor));
         
      	// Unlike the built-in header, this one starts without a leading newline and prints the
      	// amount without a currency suffix.
      	String nms_date = "--------------------------------"+
      			          "\nID TERMINAL : "+vc+"\nNom COMMERCANT :"+Nom_vendor+"\nDATE : "+getDateTime()+
						  "\n--------------------------------"+
						  "\nN_Serie : "+v.getNUMERO_DE_SERIE()+"\nExpire le: "+v.getDATE_DEXPIRATION()+
						  "\nMontant TTC :"+p.getMONTANT()+""+
						  "";
      	
      	  String message1 = "----- Instruction de recharge ---\nComposez "+p.getFORMULE_DE_RECHARGE()+""+msg+"\n\n";
    	  String message2 = "\n------ Code de recharge ------";
    	  byte[] test = {};
    	  String Code_de_recharge_crypte = v.getCODE_DE_RECHARGE();
    	  String Code_de_recharge_decrypte = decrypte_cr(Code_de_recharge_crypte);
    	  String code = StandardizeCodeFormat(Code_de_recharge_decrypte);
    	  
    				try {
    					// utills.T2I renders the code, and Socketmanager.decodeBitmap turns it
    					// into printer bytes; on an IOException, test stays empty and the stream
    					// carries no code image.
    					test = Socketmanager.decodeBitmap(utills.T2I(code));
    					} catch (IOException e) {
    					e.printStackTrace();
    				}
    			         // Stream order: logo, header, code heading, feed, code image,
    			         // instructions, feed; SendCut adds nothing.
    			         combined = utills.printPhotoWithRes(R.drawable.djezzymoon_ext);
    			         combined = Combinator(combined,nms_date.getBytes());combined = Combinator(combined,message2.getBytes());
    			         combined = Combinator(combined,FEED_LINE);
    			         combined = Combinator(combined,test);
    			         combined = Combinator(combined,message1.getBytes());
    					 combined = Combinator(combined,FEED_LINE);combined = Combinator(combined,SendCut);
					
		
	}
	
	 if(productName.toLowerCase().contains("ooredoo")){
	    	
	    	message = dis.getMESSAGE();
	    	msg="";
	    	 if(message.equals("")){msg = message;}
	    	 else{
	    		              List<String> mesg = new  ArrayList<String>();
	         	  mesg =  SplitMessage(message,33);
	         		 		 for(int w=0;w<mesg.size();w++)
	         		 		 {
	         		 			msg = msg + mesg.get(w)+"\n";
	         		 		 }
	    	 }
	    	 Log.e("VOUCHER_STYLE", "2");

	         String vc = stantardizeIDTerminal(p.getID_DISTRIBUTEUR().toString(), String.valueOf(Id_vendor));
	         
	      	String nms_date = "--------------------------------"+
	      			          "\nID TERMINAL : "+vc+"\nNom COMMERCANT :"+Nom_vendor+"\nDATE : "+getDateTime()+
							  "\n--------------------------------"+
							  "\nN_Serie : "+v.getNUMERO_DE_SERIE()+"\nExpire le: "+v.getDATE_DEXPIRATION()+
							  "\nMontant TTC :"+p.getMONTANT()+""+
							  "";
	      	
	      	  String message1 = "----- Instruction de recharge ---\nComposez "+p.getFORMULE_DE_RECHARGE()+""+msg+"\n\n";
	    	  String message2 = "------ Code de recharge ------";
	    	  byte[] test = {};
	    	  String Code_de_recharge_crypte = v.getCODE_DE_RECHARGE();
	    	  String Code_de_recharge_decrypte = decrypte_cr(Code_de_recharge_crypte);
	    					  String code = StandardizeCodeFormat(Code_de_recharge_decrypte);
	    				
		    				try {
		    					test = Socketmanager.decodeBitmap(utills.T2I(code));
		    					} catch (IOException e) {
		    					e.printStackTrace();
		    				}
	    						       // This layout inserts a second image after the header and
	    						       // before the code heading.
	    						       combined = utills.printPhotoWithRes(R.drawable.evo_ext);
	    						         combined = Combinator(combined,nms_date.getBytes());
	    						         combined = Combinator(combined,FEED_LINE);
	    						          combined = Combinator(combined,utills.printPhotoWithRes(R.drawable.ooredoo_ext));
	    						         combined = Combinator(combined,message2.getBytes());
	    						         combined = Combinator(combined,FEED_LINE);
	    						         combined = Combinator(combined,test);
	    						         combined = Combinator(combined,message1.getBytes());
	    								 combined = Combinator(combined,FEED_LINE);combined = Combinator(combined,SendCut);
						
			}
	 
	 if(productName.toLowerCase().contains("mobilis")){
	    	
	    	message = dis.getMESSAGE();
	    	msg="";
	    	 if(message.equals("")){msg = message;}
	    	 else{
	    		              List<String> mesg = new  ArrayList<String>();
	         	  mesg =  SplitMessage(message,33);
	         		 		 for(int w=0;w<mesg.size();w++)
	         		 		 {
	         		 			msg = msg + mesg.get(w)+"\n";
	         		 		 }
	    	 }
	    	 Log.e("VOUCHER_STYLE", "3");

	         String vc = stantardizeIDTerminal(p.getID_DISTRIBUTEUR().toString(), String.valueOf(Id_vendor));
	         
	      	String nms_date = "\n--------------------------------"+
	      			          "\nID TERMINAL : "+vc+"\nNom COMMERCANT :"+Nom_vendor+"\nDATE : "+getDateTime()+
							  "\n--------------------------------"+
							  "\nN_Serie : "+v.getNUMERO_DE_SERIE()+"\nExpire le: "+v.getDATE_DEXPIRATION()+
							  "\nMontant TTC :"+p.getMONTANT()+""+
							  "";
	      	
	      	  String message1 = "----- Instruction de recharge ---\nComposez "+p.getFORMULE_DE_RECHARGE()+""+msg+"\n\n";
	    	  String message2 = "------ Code de recharge ------";
	    	  byte[] test = {};
	    	  String Code_de_recharge_crypte = v.getCODE_DE_RECHARGE();
	    	  String Code_de_recharge_decrypte = decrypte_cr(Code_de_recharge_crypte);
			  String code = StandardizeCodeFormat(Code_de_recharge_decrypte);
	    				try {
	    					test = Socketmanager.decodeBitmap(utills.T2I(code));
	    					} catch (IOException e) {
	    					e.printStackTrace();
	    				}
	    						       // As in the previous layout, a second image sits between
	    						       // the header and the code heading.
	    						       combined = utills.printPhotoWithRes(R.drawable.mobilis_ext);
	    						         combined = Combinator(combined,nms_date.getBytes());
	    						         combined = Combinator(combined,FEED_LINE);
	    						         combined = Combinator(combined,utills.printPhotoWithRes(R.drawable.datanews_ext));
	    						         combined = Combinator(combined,message2.getBytes());
	    						         combined = Combinator(combined,FEED_LINE);combined = Combinator(combined,test);
	    						         combined = Combinator(combined,message1.getBytes());
	    								 combined = Combinator(combined,FEED_LINE);combined = Combinator(combined,SendCut);
						
			}
	    /***********Idoom**********/
		     if(productName.toLowerCase().contains("idoom"))
		     {
			 // For this keyword, the stream is assembled from logo files under /sdcard/logo and
			 // from two images written just before: T2I writes the code to voucherCodeImagePath,
			 // and T2III writes the amount to Montant.png. Both are read straight back.
			 if(productName.toLowerCase().contains("fix"))     
		     {
		    	 message = dis.getMESSAGE();
		    	 msg="";
		    	 if(message.equals("")){msg = message;}
		    	 else{
		    	              List<String> mesg = new  ArrayList<String>();
		    	  			  mesg =  SplitMessage(message,33);
			    	  		  for(int w=0;w<mesg.size();w++)
			    	 		  {
			    	 			 msg = msg + mesg.get(w)+"\n";
			    	 	      }
		    	 }
		    	 Log.e("VOUCHER_STYLE", "4");

		         String vc = stantardizeIDTerminal(p.getID_DISTRIBUTEUR().toString(), String.valueOf(Id_vendor));
		         
		      	String nms_date = "\n--------------------------------"+
		      			          "\nAgent: "+Id_vendor+"-"+Nom_vendor+
							      "\n\n";
		      	
		      	 String message1 = "----- Instruction de recharge ---\nComposez "+p.getFORMULE_DE_RECHARGE()+"\n"+msg+"\n";
		      	/**********Info sur le voucher*********/
		      	String nms_date2 ="Imprime le : "+getDateTime()+
		      			          "\nN_Serie : "+v.getNUMERO_DE_SERIE()+
		      			          "\nExpire le: "+v.getDATE_DEXPIRATION()+"\n"+
		      			          "------ Code de recharge  ------\n\n" ;
		      	String Montant = p.getMONTANT()+"";
		    				
		    	    try {
		    			 		 byte[] three = Socketmanager.printPhotoWithPath("/sdcard/logo/"+"algerietelecom.bmp");
		    	             //combine with vendor info
		    			 		 byte[] combined2 = Combinator(three,nms_date.getBytes());
		    			 		 combined4 = Combinator(combined2,Socketmanager.printPhotoWithPath("/sdcard/logo/"+"idoomfixe.bmp"));
		    			 		 String Code_de_recharge_crypte = v.getCODE_DE_RECHARGE();
		    			 		 String Code_de_recharge_decrypte = decrypte_cr(Code_de_recharge_crypte);
		    			 		 String code = StandardizeCodeFormat(Code_de_recharge_decrypte);
		    			 		 T2I(code);
			    			 	 T2III(Montant);
		    			 		 // The amount image and then the voucher details are placed after
		    			 		 // the logo and agent blocks held in combined4.
		    			 		 combined41  = Combinator(Socketmanager.printPhotoWithPath("/sdcard/Montant.png"),
		    			 				                 nms_date2.getBytes());
		    			 		 combined41  = Combinator(combined4,combined41);
		    	   //combine with message1 + code de recharge
		    			 		 combined1  = Combinator(Socketmanager.printPhotoWithPath(voucherCodeImagePath()),
		    			 				 				 message1.getBytes());
		    			 		
		    			 		 // space and SendCut are both empty, so combined6 is empty, and
		    			 		 // combined ends with the code image and the instructions.
		    			 		 combined5  = Combinator(space,SendCut);
		    			 		 combined6  = Combinator(combined5,new byte[] {});
		    					 combined7  = Combinator(combined41,combined1);
		    					 combined   = Combinator(combined7,combined6);
		    										 
		    				} catch (IOException e1) {
		    					e1.printStackTrace();
		    				}
		    				
		    		
		    }
		     else{
		    // Names without "fix" get the same assembly with a different second logo file.
		    message = dis.getMESSAGE();
		    	 msg="";
		    	 if(message.equals("")){msg = message;}
		    	 else{
		    	              List<String> mesg = new  ArrayList<String>();
		    	  			  mesg =  SplitMessage(message,33);
			    	  		  for(int w=0;w<mesg.size();w++)
			    	 		  {
			    	 			 msg = msg + mesg.get(w)+"\n";
			    	 	      }
		    	 }
 
		         String vc = stantardizeIDTerminal(p.getID_DISTRIBUTEUR().toString(), String.valueOf(Id_vendor));
		         
		      	String nms_date = "\n--------------------------------"+
		      			          "\nAgent: "+Id_vendor+"-"+Nom_vendor+
							      "\n\n";
		      	
		      	 String message1 = "----- Instruction de recharge ---\nComposez "+p.getFORMULE_DE_RECHARGE()+"\n"+msg+"\n";
		      	/**********Info sur le voucher*********/
		      	String nms_date2 ="Imprime le : "+getDateTime()+
		      			          "\nN_Serie : "+v.getNUMERO_DE_SERIE()+
		      			          "\nExpire le: "+v.getDATE_DEXPIRATION()+"\n"+
		      			          "------ Code de recharge  ------\n\n" ;
		      	String Montant = p.getMONTANT()+"";
		    				
		    	    try {
		    			 		 byte[] three = Socketmanager.printPhotoWithPath("/sdcard/logo/"+"algerietelecom.bmp");
		    	             //combine with vendor info
		    			 		 byte[] combined2 = Combinator(three,nms_date.getBytes());
		    			 		 combined4 = Combinator(combined2,Socketmanager.printPhotoWithPath("/sdcard/logo/"+"IdoomAdsl.bmp"));
		    			 		 String Code_de_recharge_crypte = v.getCODE_DE_RECHARGE();
		    			 		 String Code_de_recharge_decrypte = decrypte_cr(Code_de_recharge_crypte);
		    			 		 String code = StandardizeCodeFormat(Code_de_recharge_decrypte);
		    			 		 T2I(code);
			    			 	 T2III(Montant);
		    			 		 combined41  = Combinator(Socketmanager.printPhotoWithPath("/sdcard/Montant.png"),
        		 				                 nms_date2.getBytes());
		    			 		 combined41  = Combinator(combined4,combined41);
		    	   //combine with message1 + code de recharge
		    			 		 combined1  = Combinator(Socketmanager.printPhotoWithPath(voucherCodeImagePath()),
		    			 				 				 message1.getBytes());
		    			 		
		    			 		 combined5  = Combinator(space,SendCut);
		    			 		 combined6  = Combinator(combined5,new byte[] {});
		    					 combined7  = Combinator(combined41,combined1);
		    					 combined   = Combinator(combined7,combined6);
		    										 
		    				} catch (IOException e1) {
		    					e1.printStackTrace();
		    				}
		    				
		    		
		    }
		     }
		    /***********imadrassa**********/
		     if(productName.toLowerCase().contains("imadrassa") | productName.toLowerCase().contains("sosousted")){
				    	
					
				    	// Two keywords share this layout; it has one logo before the agent line
				    	// and no second image.
				    	message = dis.getMESSAGE();
				    	msg="";
				    	 if(message.equals("")){msg = message;}
				    	 else{
				    		              List<String> mesg = new  ArrayList<String>();
				         	  mesg =  SplitMessage(message,33);
				         		 		 for(int w=0;w<mesg.size();w++)
				         		 		 {
				         		 			msg = msg + mesg.get(w)+"\n";
				         		 		 }
				    	 }
                         
				         String vc = stantardizeIDTerminal(p.getID_DISTRIBUTEUR().toString(), String.valueOf(Id_vendor));
				         
				    	  String nms_date = "\n--------------------------------"+
				    			  "\nAgent: "+Id_vendor+"-"+Nom_vendor+
						      "\n";
				      	  
				      	  String message1 = "----- Instruction de recharge ---\nComposez "+p.getFORMULE_DE_RECHARGE()+
				        		"\n"+msg+"\n";
				        /**********Info sur le voucher*********/
				      	String nms_date2 ="Imprime le : "+getDateTime()+
				      			          "\nN_Serie : "+v.getNUMERO_DE_SERIE()+
				      			          "\nExpire le: "+v.getDATE_DEXPIRATION()+
				      			          "\n"
				      			          +"------ Code de recharge  ------\n\n" ;
				    	String Montant = p.getMONTANT()+"";	  
				    				
				    	    try {
				    	    		 byte[] three = Socketmanager.printPhotoWithPath("/sdcard/logo/"+"iMadrassa.bmp");
				    	             //combine with vendor info
				    			 		 byte[] combined2 = Combinator(three,nms_date.getBytes());
				    			 		 Socketmanager.printPhotoWithPath("/sdcard/logo/"+"Madrassatti1.bmp");
				    			 		 combined4  = Combinator(combined2,"".getBytes());
				    			 		 String Code_de_recharge_crypte = v.getCODE_DE_RECHARGE();
				    			 		 String Code_de_recharge_decrypte = decrypte_cr(Code_de_recharge_crypte);
				    			 		 String code = StandardizeCodeFormat(Code_de_recharge_decrypte);
				    			 		 T2I(code);
        		 					 	 T2III(Montant);
				    			 		 combined41  = Combinator(Socketmanager.printPhotoWithPath("/sdcard/Montant.png"),
				    			 				                 nms_date2.getBytes());
        		 					 	 combined41  = Combinator(combined4,combined41);
				    	   //combine with message1 + code de recharge
				    			 		 combined1  = Combinator(Socketmanager.printPhotoWithPath(voucherCodeImagePath()),
				    			 				 	 message1.getBytes());
				    			 		
				    			 		 combined5  = Combinator(space,SendCut);
				    			 		 combined6  = Combinator(combined5,new byte[] {});
				    					 combined7  = Combinator(combined41,combined1);
				    					 combined   = Combinator(combined7,combined6);
				    										 
				    				} catch (IOException e1) {
				    					e1.printStackTrace();
				    				}
				    				
			}
		     // Set whichever layout ran, or if none did; onoffline sets the same value after a
		     // successful send.
		     printResult = "success";
	}
	/**
	 * Leaving the screen resets the print index, clears printResult if the spinner is up, and
	 * opens product_choice before finishing this activity.
	 */
	@Override
    public void onBackPressed() {
        super.onBackPressed();
    	numVoucherProblem=0;
         if (dialogWait != null)
			if (dialogWait.isShowing()) {
			
				printResult = "";
			}
    	Intent i=new Intent(getApplicationContext(),product_choice.class);
	    startActivity(i);
	    this.finish();
    }
    
	/**
	 * Tries a TCP connect with a timeout in milliseconds, and try-with-resources closes the
	 * socket. Any IOException, including an unresolvable host, returns false. Callers pass 20000
	 * for the first check and 3000 before each upload.
	 */
	public static boolean isReachableByTcp(String host, int port, int timeout) {

		try (Socket socket = new Socket()) {
			SocketAddress socketAddress = new InetSocketAddress(host, port);
			socket.connect(socketAddress, timeout);

			return true;
		} catch (IOException e) {

			return false;
		}
	}
    
    /**
     * Print-job listener for the built-in printer. Start, finish and error are only logged, so
     * print results reach neither the print loop nor printResult.
     */
    class PrinterListener implements OnPrinterListener {
    	
    	
        @Override
        public void onStart() {
            Log.d("Printer", "Start");
        } 

        @Override
        public void onFinish() {
        	Log.d("printer", "Finish");
        }

        @Override
        public void onError(int errorCode, String detail) {
            Log.d("Printer", "Error " + "errorcode = " + errorCode + " detail = " + detail);
        }

    }
}
