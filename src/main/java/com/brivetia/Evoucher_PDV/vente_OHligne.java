/*
 * Sells prepaid recharge vouchers from a point-of-sale screen and prints one ticket per voucher.
 * Tapping one of three product images loads terminal settings and that product's local stock, then
 * getData runs onoffline on an AsyncTask worker. onoffline either prints locally stored vouchers,
 * or, when stock is zero and one voucher is asked for, hands over to print_voucher, which orders a
 * voucher from the server first. The response field, set when the USB printer (or a Bluetooth
 * retry) connects, decides which printer path runs. After printing, SQLite rows for impressions,
 * vouchers and stock are updated and, when online, each listed telecollecte entry is uploaded to
 * the server.
 */
package com.brivetia.Evoucher_PDV;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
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
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.tormerix.aidl.OnPrinterListener;
import com.tormerix.services.ServiceManager;
import com.brivetia.Evoucher_PDV.Helper.DatabaseHelper;
import com.brivetia.Evoucher_PDV.Printer.ConvertUtil;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are shared state between the UI thread and the background task. The click handlers write
 * stpe, Id_vendor and Nom_vendor before getData starts. printResult is written on the worker
 * thread and read in onPostExecute.
 */
public class vente_OHligne extends Activity {
	/**
	 * Category filter passed to getAllProduct by loadSpinnerDataProduit, so the product list only
	 * holds entries stored under this category.
	 */
	private static final String TAG_CATEGORIE_VOUCHER = "VOUCHER";

	private static final String LOG = vente_OHligne.class.getName();

	/**
	 * Bluetooth link state. findBT fills mmDevice with the first bonded device whose name matches,
	 * openBT opens mmSocket and the two streams, and closeBT tears them down. If no device
	 * matched, mmDevice stays null and openBT reports false.
	 */
	BluetoothAdapter mBluetoothAdapter;
	BluetoothSocket mmSocket;
	BluetoothDevice mmDevice;

	OutputStream mmOutputStream;
	InputStream mmInputStream;
	Thread workerThread;

	/**
	 * Line buffer for the Bluetooth reader thread. stopWorker is volatile, so a true written by
	 * closeBT on the UI thread is seen by the polling loop in beginListenForData.
	 */
	byte[] readBuffer;
	int readBufferPosition;
	int counter;
	volatile boolean stopWorker;

	/**
	 * Scratch values written while parsing the server's voucher list in print_voucher; url holds
	 * the last command request built.
	 */
	String url;
	String ID_Voucher;
	String SN;
	String Code_de_recharge;
	/**
	 * Last voucher built by print_voucher's parsing loop. The ticket text after that loop reads
	 * it, so the printed voucher is the final entry in the server response.
	 */
	public voucher v;
	public JSONParser jParser;
	public JSONObject json;
	public JSONObject json2;
	public List<voucher> list_v;
	/**
	 * Terminal and merchant ids from configuration row 1. They are reloaded on every click and
	 * again in onoffline and print_voucher, so a configuration change takes effect on the next
	 * sale.
	 */
	int Id_tpe;
	int Id_vendor;
	public int Id_pro;
	JSONArray vouchers = null;
	JSONArray delivry = null;
	/**
	 * Spinner dialog shown by GetDataJSON.onPreExecute and dismissed in onPostExecute on every
	 * outcome.
	 */
	ProgressDialog dialogWait;
	public int max_telecharge;
	String Nom_vendor;
	OutputStream mService;

	/**
	 * Stock row of the product just tapped. The click handler assigns it before getData, and the
	 * background task reads this field when it runs, so it must not be replaced while a sale is in
	 * progress.
	 */
	public stock_tpe stpe;
	public List<voucher> List_v_Stock;
	public int Nombre_pro;

	/**
	 * Row id returned when onoffline inserts the impression; every voucher printed in that call
	 * gets it as its ID_IMPRESSION.
	 */
	public int id;
	String mStatus;
	/**
	 * Filled by convertBitmap. Bit index row*mWidth+column is set for each dark pixel, which is
	 * the layout print_image reads back.
	 */
	BitSet dots;
	int mWidth, mHeight;
	/**
	 * Vouchers parsed from the server reply in print_voucher, in response order.
	 */
	public List<voucher> List_vouchers_bd;

	int nb_imp;

	/**
	 * Command byte sequences written by print_image. It writes SET_LINE_SPACING_24 once,
	 * SELECT_BIT_IMAGE_MODE at the start of each 24-row band, FEED_LINE after each band and
	 * SET_LINE_SPACING_30 at the end. They go to the stream unchanged.
	 */
	public static final byte[] INIT = { 0x1b, 0x40 };
	public static byte[] FEED_LINE = { 10 };
	public static byte[] SELECT_BIT_IMAGE_MODE = { 0x1B, 0x2A, 33, -0x100 + 255, 3 };
	public static byte[] SET_LINE_SPACING_24 = { 0x1B, 0x33, 24 };
	public static byte[] SET_LINE_SPACING_30 = { 0x1B, 0x33, 30 };

	/**
	 * Keys read from each entry of the server's voucher array. expirationDate is optional and
	 * checked with has(). The other three are read with getString, which throws JSONException when
	 * a key is absent and sends print_voucher to its error toast.
	 */
	String TAG_VOUCHER = "VOUCHER";
	String TAG_ID_VOUCHER = "idVoucher";
	String TAG_RECHARGE_CODE = "rechargeCode";
	String TAG_SERIAL_NUMBER = "serialNumber";
	String TAG_DATE_EXPIRATION = "expirationDate";
	/**
	 * Copy of the impression id created by print_voucher.
	 */
	int id_impr = 0;

	/**
	 * True when the USB printer connected in onCreate, or when the Bluetooth retry in the menu
	 * handler opened a link. onoffline and print_voucher use it to choose between the byte-stream
	 * printer and the built-in printer service.
	 */
	boolean response = false;
	/**
	 * Per-ticket byte buffers for the byte-stream printer. combined4 is logo plus header text,
	 * combined1 is code image plus instructions, combined5 is space plus SendCut, and combined6 is
	 * combined5 plus trailing bytes. combined7 joins combined4 and combined1, and combined joins
	 * combined7 and combined6.
	 */
	byte[] combined;
	byte[] combined1;
	byte[] combined4;
	byte[] combined5;
	byte[] combined6;
	byte[] combined7;
	/**
	 * Set to "success" only in print_voucher, after PrintComand returns on the byte-stream path.
	 * onPostExecute shows the success dialog for that value and resets it to an empty string.
	 */
	String printResult = "";
	/**
	 * Byte tails appended after every ticket through combined5; they are sent as they are.
	 */
	byte[] SendCut = { 0xA, 0xA, 0x1b, 0x69 };
	byte[] space = { 0x0A, 0x0A, 0x1B, 0x33, 10, 10, 0x1B, 0x33, 10, 10, 0x1B,
			0x33 };
	/**
	 * Obtained during field initialisation with this activity as argument; the connection itself
	 * is opened later in onCreate.
	 */
	public Usb_Printer prnt = Usb_Printer.getPrinter(this);
	AlertDialog alertDialog;
	int Max_print = 100;
	boolean bool_conf = false;

	// P8000S internal printer

	JSONObject printJson = new JSONObject();
	/**
	 * Layout requests for the built-in printer service, reused for every ticket. Each ticket calls
	 * put("spos", ...), which replaces the previous array under that key, so entries do not pile
	 * up across tickets.
	 */
	JSONObject printJson2 = new JSONObject();
	JSONObject printJson3 = new JSONObject();

	/**
	 * Receives the built-in printer's start, finish and error events; it only logs them.
	 */
	private PrinterListener printer_callback = new PrinterListener();
	private PrinterListener printer_callback2 = new PrinterListener();

	/**
	 * Supplies printPhotoWithPath for logo and code images on the byte-stream path, and the socket
	 * connection used by conTest and PrintfData.
	 */
	public Socketmanager SockManager;

	/**
	 * Turns Bluetooth broadcasts into short toasts. Discovery-finished is matched but does
	 * nothing, and any other action is ignored.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			BluetoothDevice device = (BluetoothDevice) intent
					.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				Toast.makeText(getApplicationContext(), "BT found ",
						Toast.LENGTH_SHORT).show();
			} else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
				Toast.makeText(getApplicationContext(), "BT Connected",
						Toast.LENGTH_SHORT).show();
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
			} else if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED
					.equals(action)) {
				Toast.makeText(getApplicationContext(), "BT disconnected req",
						Toast.LENGTH_SHORT).show();
			} else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
				Toast.makeText(getApplicationContext(), "BT disconnected",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Builds the sale screen and tries the USB printer once. If Connect returns false or throws,
	 * response stays false and later sales go to the built-in printer path.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_layout);

		final EditText nbr_vocher = (EditText) findViewById(R.id.nb_vocher);
		Button inc = (Button) findViewById(R.id.inc);
		Button dec = (Button) findViewById(R.id.dec);
		ImageView idomfix250 = (ImageView) findViewById(R.id.fix_part_250);
		ImageView idomfix500 = (ImageView) findViewById(R.id.fix_part_500);
		ImageView idomfix1000 = (ImageView) findViewById(R.id.fix_part_1000);

		try {
			if (prnt.Connect()) {
				response = true;
				prnt.setupPrinter();
			} else
				Toast.makeText(getApplicationContext(),
						"Echec de connexion imprimate usb", Toast.LENGTH_SHORT).show();

		} catch (Exception e) {
			e.printStackTrace();
		}

		// readQuantity yields 0 for empty or non-numeric text, so pressing plus on such a field
		// sets it to 1.
		inc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				nbr_vocher.setText(String.valueOf(readQuantity(nbr_vocher) + 1));

			}
		});
		// Only decrements above 1, so this button never takes the quantity below 1; from 2 it goes
		// to 1 and stops.
		dec.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (readQuantity(nbr_vocher) > 1)
					nbr_vocher.setText(String.valueOf(readQuantity(nbr_vocher) - 1));

			}
		});
		// On any focus change, a value under 1 resets the field to 1. This includes empty text,
		// which reads as 0, and negative numbers.
		nbr_vocher.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (readQuantity(nbr_vocher) < 1)
					nbr_vocher.setText("1");
			}
		});

		// First product. Reads configuration row 1 and this product's stock row into the fields
		// the background task uses, and shows the stock amount. It then starts the sale with
		// operator 1 and the typed quantity.
		idomfix250.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DatabaseHelper db5 = new DatabaseHelper(getApplicationContext());
				configuration con = db5.get_Configuration(1);
				Id_tpe = con.getID_TPE();
				Id_vendor = con.getID_COMMERCANT();
				Nom_vendor = con.getName_vendor();
				db5.close();
				stpe = db5.Get_Stock_tpe_By_ID_prod(94);

				db5.close();
				Toast.makeText(getApplicationContext(),
						String.valueOf(stpe.getSTOCK_AMOUNT()),
						Toast.LENGTH_SHORT).show();

				// getData reads stpe from the field, so the stock lookup above has to finish
				// before this call.
				getData(1, 94,
						Integer.valueOf(nbr_vocher.getText().toString()));

			}
		});
		// Same sequence as the first image for a different product id, without the stock toast.
		idomfix500.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DatabaseHelper db5 = new DatabaseHelper(getApplicationContext());
				configuration con = db5.get_Configuration(1);
				Id_tpe = con.getID_TPE();
				Id_vendor = con.getID_COMMERCANT();
				Nom_vendor = con.getName_vendor();
				db5.close();
				stpe = db5.Get_Stock_tpe_By_ID_prod(198);

				db5.close();
				getData(1, 198,
						Integer.valueOf(nbr_vocher.getText().toString()));

			}
		});

		// Same sequence again for the third product id.
		idomfix1000.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DatabaseHelper db5 = new DatabaseHelper(getApplicationContext());
				configuration con = db5.get_Configuration(1);
				Id_tpe = con.getID_TPE();
				Id_vendor = con.getID_COMMERCANT();
				Nom_vendor = con.getName_vendor();
				db5.close();
				stpe = db5.Get_Stock_tpe_By_ID_prod(199);

				int STOCKE_AMOUNT = stpe.getSTOCK_AMOUNT();
				db5.close();
				getData(1, 199,
						Integer.valueOf(nbr_vocher.getText().toString()));

			}
		});

	}

	/**
	 * Runs onoffline off the UI thread through a local AsyncTask and shows a dialog for a
	 * successful print.
	 */
	public void getData(final int id_operateur, final int id_pro,
			final int nb_imp) {
		// onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker. That
		// is why onoffline and print_voucher post every toast through runOnUiThread.
		class GetDataJSON extends AsyncTask<String, Void, String> {
			Context context;

			public GetDataJSON(Context ctx) {
				this.context = ctx;
			}

			@Override
			protected String doInBackground(String... params) {
				// The outcome reaches onPostExecute only through the printResult field; the
				// returned string is that same field.
				onoffline(id_pro, stpe, nb_imp, context);
				return printResult;

			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				dialogWait = new ProgressDialog(context);
				dialogWait.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				dialogWait.setMessage("Patientez...");
				dialogWait.setIndeterminate(true);
				dialogWait.setCanceledOnTouchOutside(false);
				dialogWait.show();
			}

			@Override
			protected void onPostExecute(String result) {
				// printResult is "success" only after a byte-stream print in print_voucher. All
				// other outcomes leave it empty, and only the spinner is closed.
				if (printResult.toString().equals("success")) {
					dialogWait.dismiss();
					alertDialog = new AlertDialog.Builder(vente_OHligne.this)
							.create();
					alertDialog.setTitle("Status d'impression ");
					alertDialog.setMessage("Impression terminer avec succes ");

					alertDialog.setButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									return;
								} });

					alertDialog.show();
					// Cleared so the next sale does not show this success dialog again.
					printResult = "";
				}
				dialogWait.dismiss();
			}

		}
		GetDataJSON G = new GetDataJSON(this);
		G.execute();
	}

	/**
	 * Decides how a sale of nbr_vocher vouchers proceeds. Printing from local stock needs three
	 * things: stock at least the request, configured max print at least the request, and nbr_tel
	 * below the configured pre-telecollect limit. Otherwise the checks fall through in order: zero
	 * stock, short stock, too many, then the telecollect message. Example: stock 5, request 3, max
	 * 10, nbr_tel 2 and limit 5 prints. Stock 0 with request 1 goes to print_voucher, and stock 0
	 * with request 2 shows the empty-stock toast.
	 */
	public void onoffline(final int id_prod, final stock_tpe stpe, int nbr_vocher,
			Context context) {
		DatabaseHelper db5 = new DatabaseHelper(getApplicationContext());
		final configuration con = db5.get_Configuration(1);
		Id_tpe = con.getID_TPE();
		Id_vendor = con.getID_COMMERCANT();
		Nom_vendor = con.getName_vendor();
		db5.close();
		db5.close();

		// nbr_tel adds up NB_VOUCHER for every impression listed by get_Imp_tellecolecte_list.
		// Impressions of 3 and 2 vouchers give 5, which blocks printing when the limit is 5
		// because the check is strictly less than.
		List<impression_telecollecte> imp_t_list = db5
				.get_Imp_tellecolecte_list();
		db5.close();
		int i, nbr_tel = 0, idd;

		for (i = 0; i < imp_t_list.size(); i++) {
			impression imp_tel = db5.Get_impression(imp_t_list.get(i)
					.getID_IMPRESSION());
			nbr_tel = nbr_tel + imp_tel.getNB_VOUCHER();
		}
		Log.i(LOG, "############## Tellecollecte checking = " + nbr_tel
				+ " #############");
		if (stpe.getSTOCK_AMOUNT() >= nbr_vocher
				&& con.getMax_print() >= nbr_vocher
				&& nbr_tel < con.getPre_telec()) {
			Log.i(LOG, "############## stock > la demande , in  #############");
			// Byte-stream printer path: each ticket is built as one byte array and sent with
			// prnt.PrintComand.
			if (response == true) {
				Log.i(LOG, "############## Printer dispo , in  #############");
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String T = sdf.format(new Date()).split(" ")[0];
				DatabaseHelper dbh = new DatabaseHelper(getApplicationContext());
				configuration con_bd = dbh.get_Configuration(1);
				String date = con_bd.getLast_connecte();
				dbh.close();

				bool_conf = true;

				if (bool_conf == true) {
					DatabaseHelper db = new DatabaseHelper(
							getApplicationContext());

					// The loop below runs once per voucher in this list, whatever its size.
					list_v = db.Get_x_Voucher_note_printed(id_prod, nbr_vocher);
					Log.i(LOG,
							"############## Voucher list not printed length = "
									+ list_v.size() + " #############");
					Log.i(LOG, "############## Total Stock Tpe    = "
							+ stpe.getSTOCK_AMOUNT() + " #############");
					int m;

					// The impression row is inserted before printing. Its NB_VOUCHER is then
					// rewritten to m + 1 after each successful print, so with three vouchers all
					// printed it ends at 3.
					impression imp = new impression(0, 0, id_prod,
							getDateTime(), 0, 0, 1, nbr_vocher);
					id = (int) db.ADD_impression(imp);
					// Links the new impression to a telecollecte row marked "Not_ok". The upload
					// step below rewrites it as "ok" only when the server answers with '1'.
					db.Add_Impression_telecollecte(new impression_telecollecte(
							0, id, "Not_ok"));
					db.close();

					final DatabaseHelper dbv = new DatabaseHelper(
							getApplicationContext());
					final DatabaseHelper dbHelper = new DatabaseHelper(
							getApplicationContext());
					DatabaseHelper dbu = new DatabaseHelper(
							getApplicationContext());

					// voucher_rep1 is emptied before the loop, and each printed voucher is added
					// back with Add_Voucher_replicat. Afterwards it holds only the vouchers
					// printed in this call.
					SQLiteDatabase database = dbHelper.getWritableDatabase();
					database.delete("voucher_rep1", null, null);
					database.close();

					for (m = 0; m < list_v.size(); m++) {
						voucher v = list_v.get(m);
						produit p = db.get_Produit(id_prod);
						distributeur dis = db.get_Distributeur_BY_ID(p
								.getID_DISTRIBUTEUR());
						// The product name is split on underscores. The second part is matched
						// against operator names to choose the logo, and the first part picks a
						// variant, so the name must contain at least one underscore.
						String s1[] = p.getNAME_PRODUIT().split("_");
						String msg = "";
						// A non-empty distributor message is cut into 33-character lines, each
						// followed by a newline; a 70-character message gives lines of 33, 33 and
						// 4 characters. An empty message leaves msg empty.
						String message_r = dis.getMESSAGE();
						if (message_r.equals(""))
							msg = message_r;
						else {
							List<String> mesg = new ArrayList<String>();
							mesg = SplitMessage(message_r, 33);
							for (int w = 0; w < mesg.size(); w++)
								msg += mesg.get(w) + "\n";
						}
						// Pads both ids to four digits and joins them with a dash; distributor 7
						// and vendor 25 give "0007-0025".
						String vc = stantardizeIDTerminal(p
								.getID_DISTRIBUTEUR().toString(),
								String.valueOf(Id_vendor));

						// Header text for the ticket. It starts with the loop index m, so the
						// first ticket begins with 0.
						String Text_v = m + "\n----------------------------------"
								+ "\nID TERMINAL : " + vc + "" + "\nNom COMMERCANT :"
								+ Nom_vendor + "\nDATE : " + getDateTime()
								+ "\n----------------------------------"
								+ "\nN_Serie : " + v.getNUMERO_DE_SERIE()
								+ "\nExpire le: " + v.getDATE_DEXPIRATION()
								+ "\nMontant TTC :" + p.getMONTANT() + "DA\n"
								+ "--- Code de recharge  ---\n";
						String Text_v2 = "----- Instruction de recharge -----  \n"
								+ "\nComposez " + p.getFORMULE_DE_RECHARGE()
								+ "Les 14 chiffres#Ok\n" + msg;

						try {
						
							// Chooses logo bitmaps by the operator part of the name; the last
							// branch instead tests the whole name in lower case. Each branch puts
							// a logo before the header text, and for two operators a second logo
							// follows it.
							if (s1[1].contains("Djezzy")) {
								if (s1[0].contains("Moon")) {
									byte[] three = SockManager
											.printPhotoWithPath("/sdcard/logo/DjezzyMoon.bmp");
									byte[] forr = Text_v.getBytes();
									combined4 = Combinator(three, forr);
								} else {
									byte[] three = SockManager
											.printPhotoWithPath("/sdcard/logo/DjezzyDirect.bmp");
									byte[] forr = Text_v.getBytes();
									combined4 = Combinator(three, forr);

								}
							} else if (s1[1].contains("Ooredoo")) {
								byte[] three = SockManager
										.printPhotoWithPath("/sdcard/logo/Mcs.bmp");
								byte[] forr = Text_v.getBytes();
								byte[] combined2 = Combinator(three, forr);

								byte[] six = SockManager
										.printPhotoWithPath("/sdcard/logo/Ooredoo.bmp");
								combined4 = Combinator(combined2, six);
							} else if (s1[1].contains("Mobilis")) {
								byte[] three = SockManager
										.printPhotoWithPath("/sdcard/logo/Mobilis.bmp");
								byte[] forr = Text_v.getBytes();
								byte[] combined2 = Combinator(three, forr);

								byte[] six = SockManager
										.printPhotoWithPath("/sdcard/logo/DataNews.bmp");
								combined4 = Combinator(combined2, six);
							}
                            else if (p.getNAME_PRODUIT().toLowerCase().contains("idoom")) {
									byte [] three = SockManager
											.printPhotoWithPath("/sdcard/logo/IdoomAdsl.bmp");
									byte[] forr = Text_v.getBytes();
									byte[] combined2 = Combinator(three,
											forr);
									byte[] five = FEED_LINE;
									combined4 = Combinator(combined2, five);
							}
                            
							// The stored recharge code is decrypted, padded to 14 characters,
							// grouped with spaces and drawn into cdr.png by T2I. The file must be
							// written before cdrPath() is read on the next step.
							String Code_de_recharge_crypte = v.getCODE_DE_RECHARGE();
								String Code_de_recharge_decrypte = decrypte_cr(Code_de_recharge_crypte);
							String code = StandardizeCodeFormat(Code_de_recharge_decrypte);
							T2I(code);
                          
							// Reads back the image T2I just wrote. cdr.png is overwritten for each
							// voucher, so this read must stay inside the same iteration.
							byte[] one = SockManager
									.printPhotoWithPath(cdrPath());
							byte[] two = Text_v2.getBytes();
							combined1 = Combinator(one, two);
							// Final ticket order: logo and header, code image and instructions,
							// then spacing, SendCut and the trailing bytes.
							combined5 = Combinator(space, SendCut);
							byte[] clear = new byte[] { 0x0A, 0x0A, 0x1B, 0x40 };
							combined6 = Combinator(combined5, clear);
							combined7 = Combinator(combined4, combined1);
							combined = Combinator(combined7, combined6);

							try {
								// The voucher is only marked printed when PrintComand returns. Any
								// Throwable skips the database updates for this voucher, and the
								// loop moves on to the next one.
								prnt.PrintComand(combined);
								
								v.setID_IMPRESSION(id);
								v.setDATE_IMPRESSION_V(getDateTime());
								dbv.update_Voucher(v);
								dbv.Add_Voucher_replicat(v);
								imp.setNB_VOUCHER(m + 1);
								dbu.update_impression(imp, id);
								dbv.close();
								dbu.close();

								// Stock is set to the size of the list
								// Get_nbr_All_Voucher_note_printed returns for the product, rather
								// than being decremented, so it follows the voucher table.
								stock_tpe st = db
										.Get_Stock_tpe_By_ID_prod(id_prod);
								List<voucher> v_list = db
										.Get_nbr_All_Voucher_note_printed(id_prod);
								int nbr = v_list.size();
								st.setSTOCK_AMOUNT(nbr);
								db.update_Stock_TPE(st);
								db.close();

							} catch (Throwable e) {
								e.printStackTrace();
							}

						} catch (IOException e) {
							e.printStackTrace();
						}
						Log.i("Boucle Printer", "Print Voucher " + m);
						try {
							// Short pause between tickets before the next PrintComand.
							Thread.sleep(70);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// After printing, telecollecte entries are uploaded only when a connection is
					// reported. Otherwise they keep their current status and a toast asks for
					// internet.
					ConnectionDetector cd = new ConnectionDetector(
							getApplicationContext());
					Boolean Connection = cd.isConnectingToInternet(getApplicationContext());

					if (Connection == true) {
						List<impression_telecollecte> imp_tel_list = db
								.get_Imp_tellecolecte_list();
						db.close();
						// Each entry is sent as a JSON array of two packets, impression first and
						// its vouchers second. The array is URL-encoded into the query string of
						// the request URL, next to the terminal id.
						for (i = 0; i < imp_tel_list.size(); i++) {
							idd = imp_tel_list.get(i).getID_IMPRESSION();

							JSONArray jArray = new JSONArray();
							impression impp = db.Get_impression(idd);
							List<voucher> List_voucher = db
									.Get_Voucher_list__By_ID_Impression(impp
											.getID_IMPRESSION());
							JSONObject voucher_packet = null;
							JSONObject impression_packet = null;
							Json_Model JM = new Json_Model();
							Json_Voucher_Telecollect JVT = new Json_Voucher_Telecollect();
							Json_Impression JI = new Json_Impression();

							try {
								voucher_packet = JM
										.Build_Json_File_Model_Simple(JVT
												.toJSONs_Array(List_voucher),
												JVT.getTAG_VOUCHER_TELECOLLECT());
								impression_packet = JM
										.Build_Json_File_Model_Simple(
												JI.toJSONs_Array(impp),
												JI.getTAG_IMPRESSION());
							} catch (JSONException e) {
								e.printStackTrace();
							}

							jArray.put(impression_packet);
							jArray.put(voucher_packet);
							int Id_tpe = con.getID_TPE();

							db5.close();
							String Tel_url = null;
							ConnectionDetector cn = new ConnectionDetector(getApplicationContext());
							// The server address comes from Get_adresse_binder, given both IPs,
							// both DNS names and both ports from the configuration.
							String Adrr = cn.Get_adresse_binder(con.getIp1(),
									con.getIp2(), con.getDNS1(), con.getDNS2(),
									con.getPort1(), con.getPort2());
							try {
								Tel_url = "http://" + Adrr + "/"
										+ "e_voucher_front_office"
										+ "/tpe_telecollect_packet?id_TPE="
										+ URLEncoder.encode(
												String.valueOf(Id_tpe),
												"UTF-8")
										+ ""
										+ "&Telcollect_Packet="
										+ URLEncoder.encode(
												jArray.toString(), "UTF-8");

							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}

							// Permits every operation on the current thread under StrictMode, so
							// the blocking HTTP call below is not rejected.
							StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
									.permitAll().build();
							StrictMode.setThreadPolicy(policy);

							jParser = new JSONParser();
							String str;
							try {
								str = jParser.getstringOFromUrl(Tel_url);
								// Only the first character of the reply matters: '0' shows an
								// error and '1' marks the entry "ok". A null or empty reply maps
								// to a space that matches neither, leaving the entry "Not_ok".
								char r = (str == null || str.isEmpty()) ? ' ' : str.charAt(0);
								if (r == '0') {
									runOnUiThread(new Runnable() {
										public void run() {
											Toast t = Toast.makeText(
													getApplicationContext(),
													"Erreur telecollecte ",
													Toast.LENGTH_SHORT);
											t.show();
										} });
								}

								if (r == '1') {
									impression_telecollecte impt = new impression_telecollecte(
											0, idd, "ok");
									db.update_Impression_telecollecte(impt);
									db.close();
									runOnUiThread(new Runnable() {
										public void run() {
											Toast t = Toast
													.makeText(
															getApplicationContext(),
															"Telecollecte a jour :)",
															Toast.LENGTH_SHORT);
											t.show();
										} });
								}

							} catch (Exception e) {
								// Any exception from the request or the database update shows one
								// toast for this entry, and the loop continues with the next.
								runOnUiThread(new Runnable() {
									public void run() {
										Toast t = Toast
												.makeText(getApplicationContext(),
														"Time out ou erreur serveur",
														Toast.LENGTH_SHORT);
										t.show();
									} });

							}
						}
					} else {
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(
										getApplicationContext(),
										"Téllécollecte nécessite une connexion internet, Merci de vous connecté.",
										Toast.LENGTH_LONG).show();
							} });

					}

					bool_conf = false;

				} else {
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(),
									"Erreur de date :(", Toast.LENGTH_LONG)
									.show();
						} });

				}

			}
			// Internal POS printer
			else {
				// Built-in printer path, used when response is false. Tickets are described as
				// JSON blocks and sent through ServiceManager, and the impression and telecollecte
				// rows are created the same way as on the byte-stream path.
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(),
								"imprimante internne", Toast.LENGTH_LONG)
								.show();
					} });
				DatabaseHelper db = new DatabaseHelper(getApplicationContext());

				list_v = db.Get_x_Voucher_note_printed(id_prod, nbr_vocher);
				Log.i(LOG,
						"############## Voucher list not printed length = "
								+ list_v.size() + " #############");
				Log.i(LOG, "############## Total Stock Tpe    = "
						+ stpe.getSTOCK_AMOUNT() + " #############");
				int m;

				impression imp = new impression(0, 0, id_prod, getDateTime(),
						0, 0, 1, nbr_vocher);
				id = (int) db.ADD_impression(imp);
				db.Add_Impression_telecollecte(new impression_telecollecte(0,
						id, "Not_ok"));
				db.close();

				final DatabaseHelper dbv = new DatabaseHelper(
						getApplicationContext());
				final DatabaseHelper dbHelper = new DatabaseHelper(
						getApplicationContext());
				DatabaseHelper dbu = new DatabaseHelper(
						getApplicationContext());

				SQLiteDatabase database = dbHelper.getWritableDatabase();
				database.delete("voucher_rep1", null, null);
				database.close();

				for (m = 0; m < list_v.size(); m++) {
					voucher v = list_v.get(m);
					produit p = db.get_Produit(id_prod);

					distributeur dis = db.get_Distributeur_BY_ID(p
							.getID_DISTRIBUTEUR());
					String s[] = p.getNAME_PRODUIT().split("_");
					String msg = "";
					String message_r = dis.getMESSAGE();
					if (message_r.equals(""))
						msg = message_r;
					else {
						List<String> mesg = new ArrayList<String>();
						mesg = SplitMessage(message_r, 33);
						for (int w = 0; w < mesg.size(); w++)
							msg += mesg.get(w) + "\n";
					}
					String vc = stantardizeIDTerminal(p.getID_DISTRIBUTEUR()
							.toString(), String.valueOf(Id_vendor));

					// Ticket text for the built-in printer uses 32-character separators and no
					// leading index.
					String Text_v = "\n--------------------------------"
							+ "\nID TERMINAL : " + vc + "" + "\nNom COMMERCANT :"
							+ Nom_vendor + "\nDATE : " + getDateTime()
							+ "\n--------------------------------"
							+ "\nN_Serie : " + v.getNUMERO_DE_SERIE()
							+ "\nExpire le: " + v.getDATE_DEXPIRATION()
							+ "\nMontant TTC :" + p.getMONTANT() + "DA\n"
							+ "------ Code de recharge ------\n\n";
					String Text_v2 = "----- Instruction de recharge ---\n"
							+ "Composez " + p.getFORMULE_DE_RECHARGE()
							+ "Les 14 chiffres#Ok\n" + msg + "\n\n\n";

					String Code_de_recharge_crypte = v.getCODE_DE_RECHARGE();
					String Code_de_recharge_decrypte = decrypte_cr(Code_de_recharge_crypte);
					String code = StandardizeCodeFormat(Code_de_recharge_decrypte);

					try {
						T2II(code);

					} catch (IOException e1) {
						e1.printStackTrace();
					}

					// For this operator a ticket is sent only when the first name part also
					// matches, as two requests. printJson holds a jpg block then the header text,
					// paired with the logo bitmap. printJson2 holds a jpg block then the
					// instructions, paired with the cdr.png bitmap. Every request built in these
					// branches has exactly one jpg block and a one-element bitmap array.
					if (s[1].contains("Djezzy")) {
						if (s[0].contains("Moon")) {
							try {
								try {
									ServiceManager.getInstence().getPrinter()
											.setPrintGray(1000);
									ServiceManager.getInstence().getPrinter()
											.setPrintFont("simsun.ttc");
									JSONArray printTest = new JSONArray();
									JSONArray printTest2 = new JSONArray();
									JSONObject json1 = new JSONObject();
									json1.put("content-type", "txt");
									json1.put("content", Text_v);
									json1.put("size", "2");
									json1.put("position", "left");
									json1.put("offset", "0");
									json1.put("bold", "1");
									json1.put("italic", "0");
									json1.put("height", "-1");
									JSONObject json2 = new JSONObject();
									json2.put("content-type", "jpg");
									json2.put("position", "center");
									json2.put("height", "-1");
									JSONObject json3 = new JSONObject();
									json3.put("content-type", "jpg");
									json3.put("position", "center");
									json3.put("height", "-1");
									JSONObject json4 = new JSONObject();
									json4.put("content-type", "txt");
									json4.put("content", Text_v2);
									json4.put("size", "2");
									json4.put("position", "left");
									json4.put("offset", "0");
									json4.put("bold", "1");
									json4.put("italic", "0");
									json4.put("height", "-1");
									printTest.put(json3);
									printTest.put(json1);

									printTest2.put(json2);
									printTest2.put(json4);
									printJson.put("spos", printTest);
									printJson2.put("spos", printTest2);
									Bitmap bmps[] = new Bitmap[1];
									bmps[0] = BitmapFactory.decodeResource(
											getResources(),
											R.drawable.djezzymoon_int);

									Bitmap bmp2[] = new Bitmap[1];
									bmp2[0] = BitmapFactory
											.decodeFile(cdrPath());

									ServiceManager.getInstence().getPrinter()
											.printNoFeed(printJson.toString(),
													bmps, printer_callback);

									ServiceManager.getInstence().getPrinter()
											.print(printJson2.toString(), bmp2,
													printer_callback);

								} catch (JSONException e) {
									e.printStackTrace();
									Log.e("MAIN", "JESON ERROR");
								}
							} catch (Exception e) {
								e.printStackTrace();
								Log.e("MAIN", " ERROR");
							}

						}
					} else if (s[1].contains("Ooredoo")) {
						// Three requests, in order: a separator line with the generic logo, the
						// header text with the operator logo, then the cdr.png bitmap with the
						// instructions. The first two use printNoFeed and the last uses print.
						try {
							try {
								ServiceManager.getInstence().getPrinter()
										.setPrintGray(1000);
								ServiceManager.getInstence().getPrinter()
										.setPrintFont("simsun.ttc");
								JSONArray printTest = new JSONArray();
								JSONArray printTest2 = new JSONArray();
								JSONArray printTest3 = new JSONArray();
								JSONObject json0 = new JSONObject();
								json0.put("content-type", "jpg");
								json0.put("position", "center");
								json0.put("height", "-1");

								JSONObject json= new JSONObject();
								json.put("content-type", "txt");
								json.put("content", "--------------------------------");
								json.put("size", "2");
								json.put("position", "left");
								json.put("offset", "0");
								json.put("bold", "1");
								json.put("italic", "0");
								json.put("height", "-1");
								
								printTest2.put(json);
								printTest2.put(json0);

								JSONObject json1 = new JSONObject();
								json1.put("content-type", "txt");
								json1.put("content", Text_v);
								json1.put("size", "2");
								json1.put("position", "left");
								json1.put("offset", "0");
								json1.put("bold", "1");
								json1.put("italic", "0");
								json1.put("height", "-1");
								JSONObject json2 = new JSONObject();
								json2.put("content-type", "jpg");
								json2.put("position", "center");
								json2.put("height", "-1");
								JSONObject json3 = new JSONObject();
								json3.put("content-type", "jpg");
								json3.put("position", "center");
								json3.put("height", "-1");
								JSONObject json4 = new JSONObject();
								json4.put("content-type", "txt");
								json4.put("content", Text_v2);
								json4.put("size", "2");
								json4.put("position", "left");
								json4.put("offset", "0");
								json4.put("bold", "1");
								json4.put("italic", "0");
								json4.put("height", "-1");
                                
								
								printTest.put(json1);
								printTest.put(json3);
								printTest3.put(json2);
								printTest3.put(json4);
								
								printJson.put("spos", printTest);
								printJson2.put("spos", printTest2);
								printJson3.put("spos", printTest3);
								
								Bitmap bmp[] = new Bitmap[1];
								bmp[0] = BitmapFactory.decodeResource(
										getResources(), R.drawable.evo_ext);

								Bitmap bmps[] = new Bitmap[1];
								bmps[0] = BitmapFactory.decodeResource(
										getResources(), R.drawable.ooredoo);

								Bitmap bmp2[] = new Bitmap[1];
								bmp2[0] = BitmapFactory
										.decodeFile(cdrPath());

								ServiceManager.getInstence().getPrinter()
										.printNoFeed(printJson2.toString(), bmp,
												printer_callback);

								ServiceManager.getInstence().getPrinter()
										.printNoFeed(printJson.toString(), bmps,
												printer_callback);

								ServiceManager.getInstence().getPrinter()
										.print(printJson3.toString(), bmp2,
												printer_callback);

							} catch (JSONException e) {
								e.printStackTrace();
								Log.e("MAIN", "JESON ERROR");
							}
						} catch (Exception e) {
							e.printStackTrace();
							Log.e("MAIN", " ERROR");
						}
						
					} else if (s[1].contains("Mobilis")) {
						// Same three-request layout as the previous branch, with two different
						// logo resources in the first and second requests.
						try {
							try {
								ServiceManager.getInstence().getPrinter()
										.setPrintGray(1000);
								ServiceManager.getInstence().getPrinter()
										.setPrintFont("simsun.ttc");
								JSONArray printTest = new JSONArray();
								JSONArray printTest2 = new JSONArray();
								JSONArray printTest3 = new JSONArray();
								JSONObject json0 = new JSONObject();
								json0.put("content-type", "jpg");
								json0.put("position", "center");
								json0.put("height", "-1");

								JSONObject json= new JSONObject();
								json.put("content-type", "txt");
								json.put("content", "--------------------------------");
								json.put("size", "2");
								json.put("position", "left");
								json.put("offset", "0");
								json.put("bold", "1");
								json.put("italic", "0");
								json.put("height", "-1");
								
								printTest2.put(json);
								printTest2.put(json0);

								JSONObject json1 = new JSONObject();
								json1.put("content-type", "txt");
								json1.put("content", Text_v);
								json1.put("size", "2");
								json1.put("position", "left");
								json1.put("offset", "0");
								json1.put("bold", "1");
								json1.put("italic", "0");
								json1.put("height", "-1");
								JSONObject json2 = new JSONObject();
								json2.put("content-type", "jpg");
								json2.put("position", "center");
								json2.put("height", "-1");
								JSONObject json3 = new JSONObject();
								json3.put("content-type", "jpg");
								json3.put("position", "center");
								json3.put("height", "-1");
								JSONObject json4 = new JSONObject();
								json4.put("content-type", "txt");
								json4.put("content", Text_v2);
								json4.put("size", "2");
								json4.put("position", "left");
								json4.put("offset", "0");
								json4.put("bold", "1");
								json4.put("italic", "0");
								json4.put("height", "-1");
								printTest.put(json1);
								printTest.put(json3);
								printTest3.put(json2);
								printTest3.put(json4);
								printJson.put("spos", printTest);
								printJson2.put("spos", printTest2);
								printJson3.put("spos", printTest3);
								
								Bitmap bmps[] = new Bitmap[1];
								bmps[0] = BitmapFactory.decodeResource(
										getResources(), R.drawable.datanews_int);

								Bitmap bmp[] = new Bitmap[1];
								bmp[0] = BitmapFactory.decodeResource(
										getResources(), R.drawable.mobilis_int);

								Bitmap bmp2[] = new Bitmap[1];
								bmp2[0] = BitmapFactory
										.decodeFile(cdrPath());

								ServiceManager.getInstence().getPrinter()
										.printNoFeed(printJson2.toString(), bmp,
												printer_callback);

								ServiceManager.getInstence().getPrinter()
										.printNoFeed(printJson.toString(), bmps,
												printer_callback);

								ServiceManager.getInstence().getPrinter()
										.print(printJson3.toString(), bmp2,
												printer_callback);

							} catch (JSONException e) {
								e.printStackTrace();
								Log.e("MAIN", "JESON ERROR");
							}
						} catch (Exception e) {
							e.printStackTrace();
							Log.e("MAIN", " ERROR");
						}

					} else if (s[1].contains("Allo")) {
						if (s[0].contains("Moon")) {
						}
					}

					try {
						prnt.PrintComand(combined);

						// Bookkeeping after each ticket: the voucher gets the impression id and a
						// print time and is copied to voucher_rep1. The impression count becomes m
						// + 1, and stock is reset to the size of the list
						// Get_nbr_All_Voucher_note_printed returns. All of this runs inside a
						// catch of Throwable.
						v.setID_IMPRESSION(id);
						v.setDATE_IMPRESSION_V(getDateTime());
						dbv.update_Voucher(v);
						dbv.Add_Voucher_replicat(v);
						imp.setNB_VOUCHER(m + 1);
						dbu.update_impression(imp, id);
						dbv.close();
						dbu.close();

						stock_tpe st = db.Get_Stock_tpe_By_ID_prod(id_prod);
						List<voucher> v_list = db
								.Get_nbr_All_Voucher_note_printed(id_prod);
						int nbr = v_list.size();
						st.setSTOCK_AMOUNT(nbr);
						db.update_Stock_TPE(st);
						db.close();

					} catch (Throwable e) {
						e.printStackTrace();
					}

					Log.i("Boucle Printer", "Print Voucher " + m);
					try {
						Thread.sleep(70);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Same telecollecte upload as on the byte-stream path.
				ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
				Boolean Connection = cd.isConnectingToInternet(getApplicationContext());

				if (Connection == true) {
					List<impression_telecollecte> imp_tel_list = db
							.get_Imp_tellecolecte_list();
					db.close();
					for (i = 0; i < imp_tel_list.size(); i++) {
						idd = imp_tel_list.get(i).getID_IMPRESSION();

						JSONArray jArray = new JSONArray();
						impression impp = db.Get_impression(idd);
						List<voucher> List_voucher = db
								.Get_Voucher_list__By_ID_Impression(impp
										.getID_IMPRESSION());
						JSONObject voucher_packet = null;
						JSONObject impression_packet = null;
						Json_Model JM = new Json_Model();
						Json_Voucher_Telecollect JVT = new Json_Voucher_Telecollect();
						Json_Impression JI = new Json_Impression();

						try {
							voucher_packet = JM
									.Build_Json_File_Model_Simple(JVT
											.toJSONs_Array(List_voucher), JVT
											.getTAG_VOUCHER_TELECOLLECT());
							impression_packet = JM
									.Build_Json_File_Model_Simple(JI
											.toJSONs_Array(impp), JI
											.getTAG_IMPRESSION());
						} catch (JSONException e) {
							e.printStackTrace();
						}

						jArray.put(impression_packet);
						jArray.put(voucher_packet);
						int Id_tpe = con.getID_TPE();

						db5.close();
						String Tel_url = null;
						ConnectionDetector cn = new ConnectionDetector(getApplicationContext());
						String Adrr = cn.Get_adresse_binder(con.getIp1(), con.getIp2(),
								con.getDNS1(), con.getDNS2(), con.getPort1(),
								con.getPort2());
						try {
							Tel_url = "http://" + Adrr + "/"
									+ "e_voucher_front_office"
									+ "/tpe_telecollect_packet?id_TPE="
									+ URLEncoder.encode(
											String.valueOf(Id_tpe), "UTF-8")
									+ "" + "&Telcollect_Packet="
									+ URLEncoder.encode(jArray.toString(),
											"UTF-8");

						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}

						StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
								.permitAll().build();
						StrictMode.setThreadPolicy(policy);

						jParser = new JSONParser();
						String str;
						try {
							str = jParser.getstringOFromUrl(Tel_url);
							char r = (str == null || str.isEmpty()) ? ' ' : str.charAt(0);
							if (r == '0') {
								runOnUiThread(new Runnable() {
									public void run() {
										Toast t = Toast.makeText(
												getApplicationContext(),
												"Erreur telecollecte ",
												Toast.LENGTH_SHORT);
										t.show();
									} });
							}

							if (r == '1') {
								impression_telecollecte impt = new impression_telecollecte(
										0, idd, "ok");
								db.update_Impression_telecollecte(impt);
								db.close();
								runOnUiThread(new Runnable() {
									public void run() {
										Toast t = Toast.makeText(
												getApplicationContext(),
												"Telecollecte a jour :)",
												Toast.LENGTH_SHORT);
										t.show();
									} });
							}

						} catch (Exception e) {
							runOnUiThread(new Runnable() {
								public void run() {
									Toast t = Toast.makeText(
											getApplicationContext(),
											"Time out ou erreur serveur",
											Toast.LENGTH_SHORT);
									t.show();
								} });
						}
					}
				} else {
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(
									getApplicationContext(),
									"Téllécollecte nécessite une connexion internet, Merci de vous connecté.",
									Toast.LENGTH_LONG).show();
						} });
				}
			}
			// Stock_Tpe == 0

		} else if (stpe.getSTOCK_AMOUNT() == 0) {

			// With zero stock, only a single-voucher request is served, by ordering it from the
			// server in print_voucher. Larger requests are refused with the empty-stock toast.
			if (nbr_vocher == 1) {
				print_voucher(1, id_prod, nbr_vocher, context);

			} else {
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(
								getApplicationContext(),
								"Votre Stock est vide, Merci de le recharger.",
								Toast.LENGTH_LONG).show();
					} });

			}

		} else if (stpe.getSTOCK_AMOUNT() < nbr_vocher) {
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(getApplicationContext(), "Stock insuffisant , " +
							"il vous reste : " + stpe.getSTOCK_AMOUNT() + "",
							Toast.LENGTH_LONG).show();
				} });

		} else if (con.getMax_print() < nbr_vocher) {
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(
							getApplicationContext(),
							"Nombre d'impression est supérieur au nombre maximal : "
									+ con.getMax_print()
									+ " d'impression autoriser  ",
							Toast.LENGTH_LONG).show();

				}
			});
		} else {
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(
							getApplicationContext(),
							"Vous devez faire tellecollecte avant d'imprimer merci :)"
									+ con.getPre_telec(), Toast.LENGTH_LONG)
							.show();

				}
			});

		}
	}

	/**
	 * Orders one voucher from the server and prints it. When online, it records an impression with
	 * a "Not_ok" telecollecte row, inserts a command row and sends the command URL. It then either
	 * stops on a status reply, or parses the voucher list, stores each voucher and prints the last
	 * one. The printer path follows response; the built-in printer is used only on one device
	 * model.
	 */
	public void print_voucher(int id_operateur, int id_pro, int nb_imp,
			Context context) {
		ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
		boolean Connection = cd.isConnectingToInternet(getApplicationContext());
		JSONParser jParser = new JSONParser();
		boolean bool = true;
		DatabaseHelper db5 = new DatabaseHelper(getApplicationContext());
		DatabaseHelper db = new DatabaseHelper(getApplicationContext());

		configuration con = db5.get_Configuration(1);
		Id_tpe = con.getID_TPE();
		Id_vendor = con.getID_COMMERCANT();
		max_telecharge = con.getMax_telecharge();
		Nom_vendor = con.getName_vendor();
		Id_pro = id_pro;

		int id_imp = 0;

		// Build.MODEL decides both the LED calls and whether the built-in printer fallback is
		// allowed.
		String myDeviceModel = Build.MODEL;

		if (response == true) {

			// P8000S LEDs

			if (myDeviceModel.equals("P8000S")) {
				// On the byte-stream path one LED index is switched off and another on; the
				// built-in path below does the reverse. Failures are only logged.
				try {
					ServiceManager.getInstence().getLed()
							.enableLedIndex(16, false);
					ServiceManager.getInstence().getLed().enableLedIndex(64, true);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			if (Connection == true) {

				impression imp = new impression(0, 1, id_pro,
						getDateTime(), 0, 0, 1, nb_imp);
				id_imp = (int) db.ADD_impression(imp);
				db.Add_Impression_telecollecte(new impression_telecollecte(0,
						id_imp, "Not_ok"));
				db.close();
				id_impr = id_imp;
				Nombre_pro = 1;

				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
						.permitAll().build();
				StrictMode.setThreadPolicy(policy);
				final DatabaseHelper dba = new DatabaseHelper(
						getApplicationContext());
				// The command row is inserted with quantity 1 and its fifth field set to 0. It is
				// rewritten with 2 when the server rejects the order and with 1 once the vouchers
				// are stored.
				command_tpe cmd_tpe = new command_tpe(Integer.valueOf(0),
						Integer.valueOf(Id_pro), Integer.valueOf(Nombre_pro),
						getDateTime(), Integer.valueOf(0),
						Integer.valueOf(1));
				int id_cmd = (int) dba.ADD_Comande_tpe(cmd_tpe);
				dba.close();
				ConnectionDetector cn = new ConnectionDetector(getApplicationContext());
				String Adrr = cn.Get_adresse_binder(con.getIp1(), con.getIp2(),
						con.getDNS1(), con.getDNS2(), con.getPort1(),
						con.getPort2());
				Log.e("ADRESS BINDER", "############## ADRESSE IP RESOLU EST "
						+ Adrr + "  #############");
				// Query parameters carry the terminal, vendor, product, quantity and the local
				// command row id.
				url = "http://" + Adrr + "/e_voucher_front_office"
						+ "/tpe_command_sender?id_TPE=" + Id_tpe
						+ "&id_Vendor=" + Id_vendor + "&Id_Product=" + Id_pro
						+ "&Nb_Voucher=" + Nombre_pro + "&id_cmd_tpe="
						+ id_cmd + "&version=3.4";

				Log.e("ADRESS BINDER URL", "############## " + url
						+ "  #############");
				// Blocking network call on the worker thread. A reply starting with 0 to 4 is
				// treated as a status; any other reply is parsed as a JSON array.
				String str = jParser.getstringOFromUrl(url);
				char r = (str == null || str.isEmpty()) ? ' ' : str.charAt(0);

				// Statuses '0', '1' and '2' each show their toast, mark the command row as
				// rejected, and clear bool so no parsing happens.
				if (r == '0') {
					runOnUiThread(new Runnable() {
						public void run() {
							Toast tee = Toast
									.makeText(
											getApplicationContext(),
											" Stock insuffisant du produit ",
											Toast.LENGTH_SHORT);
							tee.show();
						} });
					command_tpe cmd_tpe1 = new command_tpe(
							Integer.valueOf(id_cmd), cmd_tpe.getID_produit(),
							cmd_tpe.getQUANTITE(), getDateTime(),
							Integer.valueOf(2), Integer.valueOf(1));
					dba.update_Command_tpe(cmd_tpe1);
					dba.close();
					bool = false;

				}
				if (r == '1') {
					runOnUiThread(new Runnable() {
						public void run() {
							Toast et = Toast.makeText(getApplicationContext(),
									"Faux Parametres ", Toast.LENGTH_SHORT);
							et.show();
						} });
					command_tpe cmd_tpe1 = new command_tpe(
							Integer.valueOf(id_cmd), cmd_tpe.getID_produit(),
							cmd_tpe.getQUANTITE(), getDateTime(),
							Integer.valueOf(2), Integer.valueOf(1));
					dba.update_Command_tpe(cmd_tpe1);
					dba.close();
					bool = false;

				}
				if (r == '2') { // INACTIF
					runOnUiThread(new Runnable() {
						public void run() {
							Toast et = Toast.makeText(getApplicationContext(),
									"Terminal innactif ou non identifier :(",
									Toast.LENGTH_SHORT);
							et.show();
						} });
					command_tpe cmd_tpe1 = new command_tpe(
							Integer.valueOf(id_cmd), cmd_tpe.getID_produit(),
							cmd_tpe.getQUANTITE(), getDateTime(),
							Integer.valueOf(2), Integer.valueOf(1));
					dba.update_Command_tpe(cmd_tpe1);
					dba.close();
					bool = false;
				}
				// Replies starting with 3 or 4 store "1" or "2" in the configuration's
				// Last_connecte and also reject the command. A successful parse below stores "0"
				// there.
				if (str.startsWith("3")) {
					DatabaseHelper db9 = new DatabaseHelper(getApplicationContext());
					configuration conff = db9.get_Configuration(1);
					conff.setLast_connecte("1");
					db9.update_Configuration(conff);
					db9.close();
					runOnUiThread(new Runnable() {
						public void run() {
							Toast et = Toast.makeText(getApplicationContext(),
									" Mise a jour normal", Toast.LENGTH_LONG);
							et.show();
						} });
					command_tpe cmd_tpe1 = new command_tpe(
							Integer.valueOf(id_cmd), cmd_tpe.getID_produit(),
							cmd_tpe.getQUANTITE(), getDateTime(),
							Integer.valueOf(2), Integer.valueOf(1));
					dba.update_Command_tpe(cmd_tpe1);
					dba.close();
					bool = false;
				}
				if (str.startsWith("4")) {

					DatabaseHelper db9 = new DatabaseHelper(getApplicationContext());
					configuration conff = db9.get_Configuration(1);
					conff.setLast_connecte("2");
					db9.update_Configuration(conff);
					db9.close();
					runOnUiThread(new Runnable() {
						public void run() {
							Toast et = Toast.makeText(getApplicationContext(),
									" Mise a jour critique", Toast.LENGTH_LONG);
							et.show();
						} });
					command_tpe cmd_tpe1 = new command_tpe(
							Integer.valueOf(id_cmd), cmd_tpe.getID_produit(),
							cmd_tpe.getQUANTITE(), getDateTime(),
							Integer.valueOf(2), Integer.valueOf(1));
					dba.update_Command_tpe(cmd_tpe1);
					dba.close();
					bool = false;
				}
				// Reached only when no status prefix matched. The reply is read as a two-element
				// array: the first object holds TAG_DELIVERY and the second the VOUCHER array.
				if (bool) {
					List_vouchers_bd = new ArrayList<voucher>();

					try {
						JSONArray jaa = new JSONArray(str);
						json2 = new JSONObject(jaa.get(0).toString());
						json = new JSONObject(jaa.get(1).toString());

						vouchers = json.getJSONArray(TAG_VOUCHER);
						delivry = new JSONArray();
						delivry = json2.getJSONArray("TAG_DELIVERY");

						// The server transaction time is split at spaces and only the first part
						// is logged. The split array s is reused in the ticket text below.
						JSONObject d = delivry.getJSONObject(0);
						String date_serv = d.getString("date_Transaction");
						String s[] = date_serv.split(" ");
						date_serv = s[0];
						Log.e(" DATE SERVER Commande", "############## "
								+ date_serv + " #############");

						DatabaseHelper dbcon = new DatabaseHelper(getApplicationContext());
						configuration conn = dbcon.get_Configuration(1);
						conn.setLast_connecte("0");
						dbcon.update_configuration_new(conn);
						dbcon.close();

						for (int i = 0; i < vouchers.length(); i++) {
							// Each server voucher is stored with ID_IMPRESSION -1 and a blank
							// print date before anything is printed. The id must be numeric text
							// because it goes through Integer.valueOf.
							JSONObject c = vouchers.getJSONObject(i);
							v = new voucher();
							if (c.has(TAG_DATE_EXPIRATION))
								v.setDATE_DEXPIRATION(c
										.getString(TAG_DATE_EXPIRATION));
							ID_Voucher = c.getString(TAG_ID_VOUCHER);
							SN = c.getString(TAG_SERIAL_NUMBER);
							Code_de_recharge = c.getString(TAG_RECHARGE_CODE);

							v.setID_VOUCHER(Integer.valueOf(ID_Voucher));
							v.setID_PRODUIT(cmd_tpe.getID_produit());

							v.setNUMERO_DE_SERIE(SN);
							v.setCODE_DE_RECHARGE(Code_de_recharge);
							v.setDATE_IMPRESSION_V(" ");
							v.setID_IMPRESSION(-1);

							List_vouchers_bd.add(v);
							dba.Add_Voucher(v);

						}

						// The command row's status field becomes 1 once all vouchers are stored.
						command_tpe cmd_tpe_up = new command_tpe(
								Integer.valueOf(id_cmd),
								Integer.valueOf(Id_pro),
								Integer.valueOf(Nombre_pro), getDateTime(),
								Integer.valueOf(1), Integer.valueOf(1));
						dba.update_Command_tpe(cmd_tpe_up);
						dba.close();
						DatabaseHelper db2 = new DatabaseHelper(
								getApplicationContext());
						produit p = db2.get_Produit(Id_pro);
						distributeur d1 = db2.get_Distributeur_BY_ID(p
								.getID_DISTRIBUTEUR());
						String msg = "";
						String message_r = d1.getMESSAGE();
						if (message_r.equals(""))
							msg = message_r;
						else {
							List<String> mesg = new ArrayList<String>();
							mesg = SplitMessage(message_r, 33);
							for (int w = 0; w < mesg.size(); w++)
								msg += mesg.get(w) + "\n";
						}
						String vc = stantardizeIDTerminal(p
								.getID_DISTRIBUTEUR().toString(),
								String.valueOf(Id_vendor));

						// s still holds the split server timestamp, so s[1] puts the time part of
						// the transaction before the recharge-code heading. v is the last voucher
						// parsed above.
						String Text_v = "\n----------------------------------"
								+ "\nID TERMINAL : " + vc + "" + "\nNom COMMERCANT :"
								+ Nom_vendor + "\nDATE : " + getDateTime()
								+ "\n----------------------------------"
								+ "\nN_Serie : " + v.getNUMERO_DE_SERIE()
								+ "\nExpire le: " + v.getDATE_DEXPIRATION()
								+ "\nMontant TTC :" + p.getMONTANT() + "DA\n"
								+ s[1] + "--- Code de recharge  ---\n";
						String Text_v2 = "----- Instruction de recharge -----  \n"
								+ "\nComposez " + p.getFORMULE_DE_RECHARGE()
								+ "Les 14 chiffres#Ok\n" + msg;

						// Byte-stream ticket with fixed logo files, assembled in the same order as
						// in onoffline.
						try {
							byte[] three = SockManager
									.printPhotoWithPath("/sdcard/logo/evo.bmp");
							byte[] forr = Text_v.getBytes();
							byte[] combined2 = Combinator(three, forr);

							byte[] six = SockManager
									.printPhotoWithPath("/sdcard/logo/Ooredoo.bmp");
							combined4 = Combinator(combined2, six);
							String Code_de_recharge_crypte = v
									.getCODE_DE_RECHARGE();
							String Code_de_recharge_decrypte = decrypte_cr(Code_de_recharge_crypte);
							String code = StandardizeCodeFormat(Code_de_recharge_decrypte);

							T2I(code);

							byte[] one = SockManager
									.printPhotoWithPath(cdrPath());
							byte[] two = Text_v2.getBytes();
							combined1 = Combinator(one, two);
							combined5 = Combinator(space, SendCut);
							byte[] clear = new byte[] { 0x0A, 0x0A, 0x1B, 0x40 };
							combined6 = Combinator(combined5, clear);
							combined7 = Combinator(combined4, combined1);
							combined = Combinator(combined7, combined6);

							try {
								final DatabaseHelper dbv = new DatabaseHelper(
										getApplicationContext());
								DatabaseHelper dbu = new DatabaseHelper(
										getApplicationContext());

								prnt.PrintComand(combined);
								// This assignment is what makes onPostExecute show the success
								// dialog; it happens only after PrintComand returns.
								printResult = "success";
								// The voucher is then marked with this impression id and print
								// time. Stock is not touched here; this path is only reached with
								// zero stock.
								v.setID_IMPRESSION(id_imp);
								v.setDATE_IMPRESSION_V(getDateTime());
								dbv.update_Voucher(v);
								dbv.close();
								dbu.close();
							} catch (Throwable e) {
								e.printStackTrace();
							}

						} catch (IOException e) {
							e.printStackTrace();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							public void run() {
								Toast tt = Toast.makeText(
										getApplicationContext(),
										"Erreur ", Toast.LENGTH_SHORT);
								tt.show();
							} });
					}

				}

			} else {
				runOnUiThread(new Runnable() {
					public void run() {
						Toast te = Toast
								.makeText(
										getApplicationContext(),
										"Pas de connexion internet , Merci de vous connecté :) ",
										Toast.LENGTH_LONG);
						te.show();
					} });

			}

		} else

		{
			// Test if the device is a P8000S
			if (myDeviceModel.equals("P8000S")) {
				// Reached only without a connected printer and on the listed device model. Other
				// devices get the thermal-printer toast further down.
				try {
					ServiceManager.getInstence().getLed().enableLedIndex(16, true);
					ServiceManager.getInstence().getLed()
							.enableLedIndex(64, false);
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				runOnUiThread(new Runnable() {
					public void run() {
						Toast te = Toast
								.makeText(getApplicationContext(),
										"Device : POS bascule vers imprimante interne",
										Toast.LENGTH_LONG);
						te.show();
					} });

				// Same impression, command row, status handling and parsing as the byte-stream
				// branch above; only the printing differs.
				if (Connection == true) {

					impression imp = new impression(0, 1, id_pro,
							getDateTime(), 0, 0, 1, nb_imp);
					id_imp = (int) db.ADD_impression(imp);
					db.Add_Impression_telecollecte(new impression_telecollecte(0,
							id_imp, "Not_ok"));
					db.close();
					id_impr = id_imp;
					Nombre_pro = 1;

					StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
							.permitAll().build();
					StrictMode.setThreadPolicy(policy);
					final DatabaseHelper dba = new DatabaseHelper(
							getApplicationContext());
					command_tpe cmd_tpe = new command_tpe(Integer.valueOf(0),
							Integer.valueOf(Id_pro), Integer.valueOf(Nombre_pro),
							getDateTime(), Integer.valueOf(0),
							Integer.valueOf(1));
					int id_cmd = (int) dba.ADD_Comande_tpe(cmd_tpe);
					dba.close();
					ConnectionDetector cn = new ConnectionDetector(getApplicationContext());
					String Adrr = cn.Get_adresse_binder(con.getIp1(), con.getIp2(),
							con.getDNS1(), con.getDNS2(), con.getPort1(),
							con.getPort2());
					Log.e("ADRESS BINDER",
							"############## ADRESSE IP RESOLU EST " + Adrr
							+ "  #############");
					url = "http://" + Adrr + "/e_voucher_front_office"
							+ "/tpe_command_sender?id_TPE=" + Id_tpe
							+ "&id_Vendor=" + Id_vendor + "&Id_Product=" + Id_pro
							+ "&Nb_Voucher=" + Nombre_pro + "&id_cmd_tpe="
							+ id_cmd + "&version=3.4";

					Log.e("ADRESS BINDER URL", "############## " + url
							+ "  #############");
					String str = jParser.getstringOFromUrl(url);
					char r = (str == null || str.isEmpty()) ? ' ' : str.charAt(0);

					if (r == '0') {
						runOnUiThread(new Runnable() {
							public void run() {
								Toast tee = Toast
										.makeText(
												getApplicationContext(),
												" Stock insuffisant du produit ",
												Toast.LENGTH_SHORT);
								tee.show();
							} });
						command_tpe cmd_tpe1 = new command_tpe(
								Integer.valueOf(id_cmd), cmd_tpe.getID_produit(),
								cmd_tpe.getQUANTITE(), getDateTime(),
								Integer.valueOf(2), Integer.valueOf(1));
						dba.update_Command_tpe(cmd_tpe1);
						dba.close();
						bool = false;

					}
					if (r == '1') {
						runOnUiThread(new Runnable() {
							public void run() {
								Toast et = Toast.makeText(getApplicationContext(),
										"Faux Parametres ", Toast.LENGTH_SHORT);
								et.show();
							} });
						command_tpe cmd_tpe1 = new command_tpe(
								Integer.valueOf(id_cmd), cmd_tpe.getID_produit(),
								cmd_tpe.getQUANTITE(), getDateTime(),
								Integer.valueOf(2), Integer.valueOf(1));
						dba.update_Command_tpe(cmd_tpe1);
						dba.close();
						bool = false;

					}
					if (r == '2') { // INACTIF
						runOnUiThread(new Runnable() {
							public void run() {
								Toast et = Toast.makeText(getApplicationContext(),
										"Terminal innactif ou non identifier :(",
										Toast.LENGTH_SHORT);
								et.show();
							} });
						command_tpe cmd_tpe1 = new command_tpe(
								Integer.valueOf(id_cmd), cmd_tpe.getID_produit(),
								cmd_tpe.getQUANTITE(), getDateTime(),
								Integer.valueOf(2), Integer.valueOf(1));
						dba.update_Command_tpe(cmd_tpe1);
						dba.close();
						bool = false;
					}
					if (str.startsWith("3")) {
						DatabaseHelper db9 = new DatabaseHelper(getApplicationContext());
						configuration conff = db9.get_Configuration(1);
						conff.setLast_connecte("1");
						db9.update_Configuration(conff);
						db9.close();
						runOnUiThread(new Runnable() {
							public void run() {
								Toast et = Toast.makeText(getApplicationContext(),
										" Mise a jour normal", Toast.LENGTH_LONG);
								et.show();
							} });
						command_tpe cmd_tpe1 = new command_tpe(
								Integer.valueOf(id_cmd), cmd_tpe.getID_produit(),
								cmd_tpe.getQUANTITE(), getDateTime(),
								Integer.valueOf(2), Integer.valueOf(1));
						dba.update_Command_tpe(cmd_tpe1);
						dba.close();
						bool = false;
					}
					if (str.startsWith("4")) {

						DatabaseHelper db9 = new DatabaseHelper(getApplicationContext());
						configuration conff = db9.get_Configuration(1);
						conff.setLast_connecte("2");
						db9.update_Configuration(conff);
						db9.close();
						runOnUiThread(new Runnable() {
							public void run() {
								Toast et = Toast.makeText(getApplicationContext(),
										" Mise a jour critique", Toast.LENGTH_LONG);
								et.show();
							} });
						command_tpe cmd_tpe1 = new command_tpe(
								Integer.valueOf(id_cmd), cmd_tpe.getID_produit(),
								cmd_tpe.getQUANTITE(), getDateTime(),
								Integer.valueOf(2), Integer.valueOf(1));
						dba.update_Command_tpe(cmd_tpe1);
						dba.close();
						bool = false;
					}
					if (bool) {
						List_vouchers_bd = new ArrayList<voucher>();

						try {
							JSONArray jaa = new JSONArray(str);
							json2 = new JSONObject(jaa.get(0).toString());
							json = new JSONObject(jaa.get(1).toString());

							vouchers = json.getJSONArray(TAG_VOUCHER);
							delivry = new JSONArray();
							delivry = json2.getJSONArray("TAG_DELIVERY");

							JSONObject d = delivry.getJSONObject(0);
							String date_serv = d.getString("date_Transaction");
							String s[] = date_serv.split(" ");
							date_serv = s[0];
							Log.e(" DATE SERVER Commande", "############## "
									+ date_serv + " #############");

							final DatabaseHelper dbcon = new DatabaseHelper(
									getApplicationContext());
							configuration cone = dbcon.get_Configuration(1);
							cone.setLast_connecte("0");
							dbcon.update_configuration_new(cone);
							dbcon.close();

							for (int i = 0; i < vouchers.length(); i++) {
								JSONObject c = vouchers.getJSONObject(i);
								v = new voucher();
								if (c.has(TAG_DATE_EXPIRATION))
									v.setDATE_DEXPIRATION(c
											.getString(TAG_DATE_EXPIRATION));
								ID_Voucher = c.getString(TAG_ID_VOUCHER);
								SN = c.getString(TAG_SERIAL_NUMBER);
								Code_de_recharge = c.getString(TAG_RECHARGE_CODE);

								v.setID_VOUCHER(Integer.valueOf(ID_Voucher));
								v.setID_PRODUIT(cmd_tpe.getID_produit());

								v.setNUMERO_DE_SERIE(SN);
								v.setCODE_DE_RECHARGE(Code_de_recharge);
								v.setDATE_IMPRESSION_V(" ");
								v.setID_IMPRESSION(-1);

								List_vouchers_bd.add(v);
								dba.Add_Voucher(v);

							}

							command_tpe cmd_tpe_up = new command_tpe(
									Integer.valueOf(id_cmd),
									Integer.valueOf(Id_pro),
									Integer.valueOf(Nombre_pro), getDateTime(),
									Integer.valueOf(1), Integer.valueOf(1));
							dba.update_Command_tpe(cmd_tpe_up);
							dba.close();
							DatabaseHelper db3 = new DatabaseHelper(
									getApplicationContext());
							produit p = db3.get_Produit(Id_pro);
							distributeur d1 = db.get_Distributeur_BY_ID(p
									.getID_DISTRIBUTEUR());
							String msg = "";
							String message_r = d1.getMESSAGE();
							if (message_r.equals(""))
								msg = message_r;
							else {
								List<String> mesg = new ArrayList<String>();
								mesg = SplitMessage(message_r, 33);
								for (int w = 0; w < mesg.size(); w++)
									msg += mesg.get(w) + "\n";
							}
							String vc = stantardizeIDTerminal(p
									.getID_DISTRIBUTEUR().toString(),
									String.valueOf(Id_vendor));

							String Text_v = "\n--------------------------------"
									+ "\nID TERMINAL : " + vc + ""
									+ "\nNom COMMERCANT :" + Nom_vendor
									+ "\nDATE : " + getDateTime()
									+ "\n--------------------------------"
									+ "\nN_Serie : " + v.getNUMERO_DE_SERIE()
									+ "\nExpire le: " + v.getDATE_DEXPIRATION()
									+ "\nMontant TTC :" + p.getMONTANT() + "DA\n"
									+ "------ Code de recharge ------\n\n";
							String Text_v2 = "----- Instruction de recharge ---\n"
									+ "Composez " + p.getFORMULE_DE_RECHARGE()
									+ "Les 14 chiffres#Ok\n" + msg + "\n\n\n";

							String Code_de_recharge_crypte = v
									.getCODE_DE_RECHARGE();
							String Code_de_recharge_decrypte = decrypte_cr(Code_de_recharge_crypte);
							String code = StandardizeCodeFormat(Code_de_recharge_decrypte);
							try {
								T2II(code);
							} catch (IOException e2) {
								e2.printStackTrace();
							}
							// Three requests as in the built-in path of onoffline: a separator
							// with the generic logo, the header with the operator logo, then the
							// cdr.png bitmap with the instructions.
							try {
								try {
									ServiceManager.getInstence().getPrinter()
											.setPrintGray(1000);
									ServiceManager.getInstence().getPrinter()
											.setPrintFont("simsun.ttc");
									JSONArray printTest = new JSONArray();
									JSONArray printTest2 = new JSONArray();
									JSONArray printTest3 = new JSONArray();

									JSONObject json0 = new JSONObject();
									json0.put("content-type", "jpg");
									json0.put("position", "center");
									json0.put("height", "-1");

									JSONObject json= new JSONObject();
									json.put("content-type", "txt");
									json.put("content", "--------------------------------");
									json.put("size", "2");
									json.put("position", "left");
									json.put("offset", "0");
									json.put("bold", "1");
									json.put("italic", "0");
									json.put("height", "-1");
									
									printTest2.put(json);
									printTest2.put(json0);

									JSONObject json1 = new JSONObject();
									json1.put("content-type", "txt");
									json1.put("content", Text_v);
									json1.put("size", "2");
									json1.put("position", "left");
									json1.put("offset", "0");
									json1.put("bold", "1");
									json1.put("italic", "0");
									json1.put("height", "-1");
									JSONObject json2 = new JSONObject();
									json2.put("content-type", "jpg");
									json2.put("position", "center");
									json2.put("height", "-1");
									JSONObject json3 = new JSONObject();
									json3.put("content-type", "jpg");
									json3.put("position", "center");
									json3.put("height", "-1");
									JSONObject json4 = new JSONObject();
									json4.put("content-type", "txt");
									json4.put("content", Text_v2);
									json4.put("size", "2");
									json4.put("position", "left");
									json4.put("offset", "0");
									json4.put("bold", "1");
									json4.put("italic", "0");
									json4.put("height", "-1");
									printTest.put(json1);
									printTest.put(json3);
									printTest3.put(json2);
									printTest3.put(json4);
									printJson.put("spos", printTest);
									printJson2.put("spos", printTest2);
									printJson3.put("spos", printTest3);
									
									Bitmap bmp[] = new Bitmap[1];
									bmp[0] = BitmapFactory.decodeResource(
											getResources(), R.drawable.evo_ext);

									Bitmap bmps[] = new Bitmap[1];
									bmps[0] = BitmapFactory.decodeResource(
											getResources(), R.drawable.ooredoo);

									Bitmap bmp2[] = new Bitmap[1];
									bmp2[0] = BitmapFactory
											.decodeFile(cdrPath());

									ServiceManager.getInstence().getPrinter()
											.printNoFeed(printJson2.toString(),
													bmp, printer_callback);

									ServiceManager.getInstence().getPrinter()
											.printNoFeed(printJson.toString(),
													bmps, printer_callback);

									ServiceManager.getInstence().getPrinter()
											.print(printJson3.toString(), bmp2,
													printer_callback);
									// The voucher is marked printed only after all three print
									// calls return without throwing.
									v.setID_IMPRESSION(id_imp);
									v.setDATE_IMPRESSION_V(getDateTime());
									db3.update_Voucher(v);
									db3.close();
								} catch (JSONException e) {
									e.printStackTrace();
									Log.e("MAIN", "JESON ERROR");
								}
							} catch (Exception e) {
								e.printStackTrace();
								Log.e("MAIN", " ERROR");
							}

						} catch (JSONException e) {
							e.printStackTrace();
							runOnUiThread(new Runnable() {
								public void run() {
									Toast tt = Toast.makeText(
											getApplicationContext(),
											"Erreur ", Toast.LENGTH_SHORT);
									tt.show();
								} });
						}

					}

				} else {
					runOnUiThread(new Runnable() {
						public void run() {
							Toast tee = Toast
									.makeText(
											getApplicationContext(),
											"Pas de connexion internet , Merci de vous connecté :) ",
											Toast.LENGTH_LONG);
							tee.show();
						} });

				}

			} else {
				// Non Device P8000//
				runOnUiThread(new Runnable() {
					public void run() {
						Toast te = Toast.makeText(getApplicationContext(),
								"Merci de connecté une imprimante thermique. ",
								Toast.LENGTH_LONG);
						te.show();
					} });
			}

		}

	}

	/**
	 * Returns the parsed field value, or 0 for empty or non-numeric text such as "abc", so callers
	 * can compare without catching.
	 */
	private int readQuantity(EditText field) {
		try {
			return Integer.valueOf(field.getText().toString());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Local time in "yyyy-MM-dd HH:mm:ss" form, used for impression, command and voucher
	 * timestamps and the ticket's DATE line.
	 */
	public String getDateTime() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.getDefault());
		Date date = new Date();
		return dateFormat.format(date);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.vente_horsligne, menu);
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Closes any Bluetooth link. closeBT catches its own errors, so super.onDestroy always runs.
	 */
	@Override
	protected void onDestroy() {
		try {
			closeBT();
		} catch (IOException e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/**
	 * action_bt first tries the device already stored. Only when that fails does it search bonded
	 * devices, and it stores the second attempt's result in response.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.action_settings:

		{
			break;
		}
		case R.id.action_bt: {

			try {
				if (openBT() == false) {
					try {
						Toast.makeText(getApplicationContext(),
								"No bluetooth connection available",
								Toast.LENGTH_SHORT).show();
						findBT();
						response = openBT();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			break;
		}
		case R.id.action_replicat:

		{
			Intent i = new Intent(getApplicationContext(), duplicata.class);
			startActivity(i);

			break;
		}

		default: {

			return super.onOptionsItemSelected(item);
		}
		}
		return true;

	}

	/**
	 * Fills mmDevice with the first bonded device whose name equals a fixed printer name. Enabling
	 * Bluetooth is only requested, and the bonded scan runs immediately without waiting for the
	 * user. With no adapter, the isEnabled call throws and the catch ends the method.
	 */
	public void findBT() {
		try {
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

			if (mBluetoothAdapter == null) {
				Toast.makeText(getApplicationContext(),
						"No bluetooth adapter available", Toast.LENGTH_SHORT)
						.show();

			}

			if (!mBluetoothAdapter.isEnabled()) {
				Intent enableBluetooth = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBluetooth, 0);
			}

			Set<BluetoothDevice> pairedDevices = mBluetoothAdapter
					.getBondedDevices();
			if (pairedDevices.size() > 0) {
				for (BluetoothDevice device : pairedDevices) {
					if (device.getName().equals("AB330M Printer")) {
						mmDevice = device;
						break;
					}
				}

			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// Open bluetooth connection

	public boolean openBT() throws IOException {
		// Connects an RFCOMM socket to mmDevice, keeps both streams and starts the reader thread;
		// returns true only when all of that succeeded. On any failure other than a null pointer,
		// it closes the half-open socket.
		boolean open = false;

		try {

			// Standard SerialPortService ID
			UUID uuid = UUID
					.fromString("00001101-0000-1000-8000-00805f9b34fb");
			mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
			mmSocket.connect();
			mmOutputStream = mmSocket.getOutputStream();
			mmInputStream = mmSocket.getInputStream();

			beginListenForData();

			Toast.makeText(getApplicationContext(), "Bluetooth Opened :D",
					Toast.LENGTH_SHORT).show();
			open = true;

		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			if (mmSocket != null) {
				try {
					mmSocket.close();
				} catch (IOException ce) {
					ce.printStackTrace();
				}
			}
		}

		return open;
	}

	// After opening a connection to bluetooth printer device,
	// we have to listen and check if a data were sent to be printed.

	void beginListenForData() {
		// Starts a polling thread that reads whatever bytes are available and collects them until
		// a newline. The loop ends when stopWorker is set or a read throws IOException.
		try {
			final Handler handler = new Handler();

			// This is the ASCII code for a newline character
			final byte delimiter = 10;

			// Reset before the thread starts, so a new connection does not inherit a partial line
			// from a previous one.
			stopWorker = false;
			readBufferPosition = 0;
			readBuffer = new byte[1024];

			workerThread = new Thread(new Runnable() {
				public void run() {

					while (!Thread.currentThread().isInterrupted()
							&& !stopWorker) {

						try {

							int bytesAvailable = mmInputStream.available();
							if (bytesAvailable > 0) {
								byte[] packetBytes = new byte[bytesAvailable];
								mmInputStream.read(packetBytes);

								for (int i = 0; i < bytesAvailable; i++) {

									byte b = packetBytes[i];
									if (b == delimiter) {
										// The bytes gathered before the newline are copied out,
										// decoded as UTF-8 and the position reset, so the newline
										// itself never enters a line.
										byte[] encodedBytes = new byte[readBufferPosition];
										System.arraycopy(readBuffer, 0,
												encodedBytes, 0,
												encodedBytes.length);
										final String data = new String(
												encodedBytes, "UTF-8");

										readBufferPosition = 0;

										handler.post(new Runnable() {
											public void run() {

											}
										});

									}

									else {
										// Bytes are appended at readBufferPosition into a buffer
										// that holds 1024 bytes per line.
										readBuffer[readBufferPosition++] = b;
									}
								}
							}

						} catch (IOException ex) {
							stopWorker = true;
						}

					}
				}
			});

			workerThread.start();

		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Print a bitmap file followed by a text line
	public void sendData(String msg, String path) throws IOException {
		// Writes the image bytes from printPhotoWithPath, then the message plus a newline, to the
		// Bluetooth stream. Any exception, including a null stream when no link is open, is only
		// logged.
		try {

			String msg2 = msg + "\n";

			byte[] three = printPhotoWithPath(path);
			mmOutputStream.write(three);
			mmOutputStream.write(msg2.getBytes());

		}

		catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Close bluetooth connection

	void closeBT() throws IOException {
		// Stops the reader loop first, then closes the streams and the socket. When no link was
		// ever opened, the null streams throw and the catch absorbs it.
		try {
			stopWorker = true;
			mmOutputStream.close();
			mmInputStream.close();
			mmSocket.close();

		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
  	// Convert a bitmap into the dots bitset

	public String convertBitmap(Bitmap inputBitmap) {

		// Stores the bitmap size and fills dots; the return value is always "ok".
		mWidth = inputBitmap.getWidth();
		mHeight = inputBitmap.getHeight();
		convertArgbToGrayscale(inputBitmap, mWidth, mHeight);
		mStatus = "ok";
		return mStatus;

	}

	/**
	 * Each pixel becomes luma 0.299R + 0.587G + 0.114B, and its bit is set when that is below 55.
	 * The outer variable x walks rows and y walks columns, so bit k equals row*width+column.
	 * Example: (100, 50, 20) gives 29.9 + 29.35 + 2.28, truncated to 61, so its bit stays unset;
	 * pure black gives 0 and is set.
	 */
	private void convertArgbToGrayscale(Bitmap bmpOriginal, int width,
			int height) {
		int pixel;
		int k = 0;
		int B = 0, G = 0, R = 0;
		dots = new BitSet();
		try {

			for (int x = 0; x < height; x++) {
				for (int y = 0; y < width; y++) {
					// get one pixel color
					pixel = bmpOriginal.getPixel(y, x);

					// retrieve color of all channels
					R = Color.red(pixel);
					G = Color.green(pixel);
					B = Color.blue(pixel);
					// take conversion up to one single value by calculating
					// pixel intensity.
					R = G = B = (int) (0.299 * R + 0.587 * G + 0.114 * B);
					// set bit into bitset, by calculating the pixel's luma
					if (R < 55) {
						dots.set(k);
					}
					k++;

				}

			}

		} catch (Exception e) {

		}

	}
	
	/**
	 * Parses both strings as dd-MM-yyyy and compares them. Returns false only when the stored date
	 * is after the current one, in which case the date settings screen opens; earlier or equal
	 * dates return true. It shows toasts, so it has to run on the UI thread, and a string in
	 * another format throws ParseException.
	 */
	public boolean compare_date_time(String Date_bd, String Date_now)
			throws ParseException {
		boolean etat = true;
		String pattern = "dd-MM-yyyy";
		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
		Date one = dateFormat.parse(Date_bd);
		Date two = dateFormat.parse(Date_now);
		if (one.before(two)) {
			Toast t = Toast.makeText(getApplicationContext(),
					"La date est déréglé befor, Merci de réglé votre date :)",
					Toast.LENGTH_SHORT);
			t.show();
			etat = true;

		} else if (one.after(two)) {
			startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
			Toast t = Toast
					.makeText(
							getApplicationContext(),
							"La date est déréglé after , Merci de réglé votre date :)",
							Toast.LENGTH_SHORT);
			t.show();
			etat = false;

		} else if (one.compareTo(two) == 0) {
			Toast t = Toast.makeText(getApplicationContext(),
					"La date est ajour :)", Toast.LENGTH_SHORT);
			t.show();
			etat = true;

		}
		return etat;

	}
	
	/**
	 * Uses filePath as given, since the external-storage prefix is overwritten on the next line. A
	 * missing file yields an empty array rather than null, so concatenation with Combinator still
	 * works and the logo is just left out.
	 */
	public static byte[] printPhotoWithPath(String filePath) {
		byte[] command = new byte[0];
		String filePathX = Environment.getExternalStorageDirectory()
				+ "/";
		File mfile;
		filePathX = filePath;

		mfile = new File(filePathX);

		if (mfile.exists()) {
			Bitmap bmp = BitmapFactory.decodeFile(filePathX);

			command = decodeBitmap(bmp);

		} else {
			Log.e("PrintTools_58mm", "the file isn't exists");
		}
		return command;
	}

	/**
	 * Turns a bitmap into raster bytes. Each row becomes a bit string where a pixel with red,
	 * green and blue all above 160 is 0 and any other is 1, padded with zeros to a multiple of 8.
	 * ConvertUtil turns these rows into hex and then bytes after a header line. Returns null when
	 * the byte width or the height exceeds 255.
	 */
	public static byte[] decodeBitmap(Bitmap bmp) {
		int bmpWidth = bmp.getWidth();
		int bmpHeight = bmp.getHeight();
		List<String> list = new ArrayList<String>(); // binaryString list
		StringBuffer sb;

		int bitLen = bmpWidth / 8;
		// Width 30 gives bitLen 4 and zeroCount 6, so two zeros pad each row to 32 bits.
		int zeroCount = bmpWidth % 8;

		String zeroStr = "";
		if (zeroCount > 0) {
			bitLen = bmpWidth / 8 + 1;
			for (int i = 0; i < (8 - zeroCount); i++) {
				zeroStr = zeroStr + "0";
			}
		}

		for (int i = 0; i < bmpHeight; i++) {
			sb = new StringBuffer();
			for (int j = 0; j < bmpWidth; j++) {
				int color = bmp.getPixel(j, i);

				// Alpha is ignored; only the three color bytes are compared.
				int r = (color >> 16) & 0xff;
				int g = (color >> 8) & 0xff;
				int b = color & 0xff;

				// if color close to white, bit='0', else bit='1'
				if (r > 160 && g > 160 && b > 160)
					sb.append("0");
				else
					sb.append("1");
			}
			if (zeroCount > 0) {
				sb.append(zeroStr);
			}
			list.add(sb.toString());
		}

		List<String> bmpHexList = ConvertUtil.binaryListToHexStringList(list);
		// The header is a fixed hex prefix, then the byte width as two hex digits plus "00", then
		// the height the same way. Width 30 and height 20 give the prefix followed by "0400" and
		// "1400".
		String commandHexString = "1D763000";
		String widthHexString = Integer
				.toHexString(bmpWidth % 8 == 0 ? bmpWidth / 8 : (bmpWidth / 8 + 1));
		// More than two hex digits means a byte width over 255, that is an image wider than 2040
		// pixels, and null is returned. One digit gets a leading zero, so the field is always two
		// characters.
		if (widthHexString.length() > 2) {
			Log.e("decodeBitmap error", "\u00e5\u00ae\u00bd\u00e5\u00ba\u00a6\u00e8\u00b6\u0085\u00e5\u0087\u00ba width is too large");
			return null;
		} else if (widthHexString.length() == 1) {
			widthHexString = "0" + widthHexString;
		}
		widthHexString = widthHexString + "00";

		String heightHexString = Integer.toHexString(bmpHeight);
		if (heightHexString.length() > 2) {
			Log.e("decodeBitmap error", "\u00e9\u00ab\u0098\u00e5\u00ba\u00a6\u00e8\u00b6\u0085\u00e5\u0087\u00ba height is too large");
			return null;
		} else if (heightHexString.length() == 1) {
			heightHexString = "0" + heightHexString;
		}
		heightHexString = heightHexString + "00";

		List<String> commandList = new ArrayList<String>();
		commandList.add(commandHexString + widthHexString + heightHexString);
		commandList.addAll(bmpHexList);

		return ConvertUtil.hexList2Byte(commandList);

	}

	/**
	 * Fills the given spinner with operator names from the database.
	 */
	private void loadSpinnerData(Spinner s) {
		// database handler
		DatabaseHelper db = new DatabaseHelper(getApplicationContext());

		// Spinner Drop down elements
		List<String> list_op = db.getAllOperateur();

		// Creating adapter for spinner
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list_op);

		// Drop down layout style - list view with radio button
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// attaching data adapter to spinner
		s.setAdapter(dataAdapter);

		db.close();

	}

	/**
	 * Builds an adapter of products for the given position, filtered by the voucher category; the
	 * caller attaches it to a spinner.
	 */
	private ArrayAdapter<String> loadSpinnerDataProduit(int position) {
		DatabaseHelper db = new DatabaseHelper(getApplicationContext());
		// Spinner Drop down elements
		List<String> list_p = db.getAllProduct(position,
				TAG_CATEGORIE_VOUCHER);

		// Creating adapter for spinner
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list_p);

		// Drop down layout style - list view with radio button
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		return dataAdapter;

	}

	
	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {

		/**
		 * Inflates fragment_vente without binding any data.
		 */
		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_vente, container,
					false);
			return rootView;
		}
	}

	// Print an image file over the Bluetooth stream

	public void print_image(String file) throws IOException {
		// Sends an image over Bluetooth in 24-row bands. For each column it packs three vertical
		// groups of 8 pixels into bytes, with the top pixel in the high bit. Example: offset 0, k
		// 1, b 2 reads row 10, so bit index 10*width + x. Nothing is written when the file is
		// missing.
		File fl = new File(file);
		if (fl.exists()) {
			Bitmap bmp = BitmapFactory.decodeFile(file);
			convertBitmap(bmp);

			mmOutputStream.write(SET_LINE_SPACING_24);

			for (int offset = 0; offset < bmp.getHeight(); offset += 24) {
				mmOutputStream.write(SELECT_BIT_IMAGE_MODE);
				for (int x = 0; x < bmp.getWidth(); ++x) {
					for (int k = 0; k < 3; ++k) {
						byte slice = 0;
						for (int b = 0; b < 8; ++b) {
							int y = (((offset / 8) + k) * 8) + b;
							// Calculate the location of the pixel we want in
							// the bit array.
							// It'll be at (y * width) + x.
							int i = (y * bmp.getWidth()) + x;

							// If the image is smaller than the canvas, we
							// should ignore the extra pixels.
							boolean v = false;
							// BitSet.length() is one past the highest set bit. Any index beyond
							// it, including trailing white pixels and rows past the image bottom,
							// reads as false.
							if (i < dots.length()) {
								v = dots.get(i);
							}

							// Finally, store the bit in the byte at the
							// correct position.
							slice |= (byte) ((v ? 1 : 0) << (7 - b));
						}

						mmOutputStream.write(slice);
					}

				}
				// Six line feeds follow each band.
				mmOutputStream.write(FEED_LINE);
				mmOutputStream.write(FEED_LINE);
				mmOutputStream.write(FEED_LINE);
				mmOutputStream.write(FEED_LINE);
				mmOutputStream.write(FEED_LINE);
				mmOutputStream.write(FEED_LINE);
			}

			mmOutputStream.write(SET_LINE_SPACING_30);

		}

	}

	/**
	 * Inserts a space after the 4th and 9th characters, so "12345678901234" becomes "1234 56789
	 * 01234". Shorter codes get only the spaces their length reaches.
	 */
	public String StandardizeCodeFormat(String Code) {
		String Standard_Code = "";
		for (int i = 0; i < Code.length(); i++) {
			Standard_Code += Code.charAt(i);
			if (i == 3 || i == 8)
				Standard_Code += " ";
		}
		return Standard_Code;
	}

	public void T2II(String text) throws IOException {

		Paint mTextPaint = new Paint() {
			{
				setColor(Color.BLACK);
				setTextAlign(Align.LEFT);
				setTextSize(60);
				setAntiAlias(true);

			}
		};

	}

	/**
	 * Left-pads each id with zeros to four characters and joins them with a dash. An id already
	 * four or more characters long is left unchanged, since its pad count is zero or negative.
	 */
	public String stantardizeIDTerminal(String idDist, String idvendor) {
		String idTerminal = "";
		int length_vendor = 4 - idvendor.length();
		int length_dist = 4 - idDist.length();
		for (int i = 0; i < length_dist; i++)
			idTerminal += "0";
		idTerminal = idTerminal + idDist + "-";
		for (int i = 0; i < length_vendor; i++)
			idTerminal += "0";
		idTerminal = idTerminal + idvendor;
		return idTerminal;
	}

	/**
	 * cdr.png in the app's private files directory. T2I writes it, and both printing paths read
	 * it.
	 */
	private String cdrPath() {
		return new File(getFilesDir(), "cdr.png").getPath();
	}

	// Render the recharge code as an image in the app's private cdr.png
	public void T2I(String text) throws IOException {

		// Measures the text at size 45 and creates a white RGB_565 bitmap 8 pixels wider and
		// taller than the measured bounds. It draws the text with baseline y 35 and writes the
		// result as PNG to cdrPath(), replacing any earlier image.
		Paint mTextPaint = new Paint() {
			{
				setColor(Color.BLACK);
				setTextAlign(Align.LEFT);
				setTextSize(45);
				setAntiAlias(true);
			}
		};

		Rect bounds = new Rect();
		mTextPaint.getTextBounds(text, 0, text.length(), bounds);

		Bitmap bmp = Bitmap.createBitmap(bounds.width() + 8, bounds.height() + 8,
				Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(Color.WHITE);
		canvas.drawText(text, 0, 35, mTextPaint);

		FileOutputStream stream = new FileOutputStream(new File(cdrPath()));
		bmp.compress(Bitmap.CompressFormat.PNG, 85, stream);
		bmp.recycle();

		stream.close();

	}

	/**
	 * Decrypts the stored code with the RSA helper's key constants, then left-pads the result with
	 * '0' to 14 characters, so "123456789012" becomes "00123456789012". Longer results are
	 * returned as they are.
	 */
	public String decrypte_cr(String CR) {

		RSA rs = new RSA();
		String msg = null;
		try {
			msg = rs.decrypt(CR, RSA.PRIVATE_KEY,
					RSA.MODULUS);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Verifie la taille du code de recharge dechiffrer

		if (msg.length() < 14) {
			int length = 14 - msg.length();
			for (int i = 0; i < length; i++)
				msg = '0' + msg;
		}

		return msg;
	}

	/**
	 * Cuts text into pieces of size characters, the last one shorter, so "abcdefg" with 3 gives
	 * "abc", "def" and "g". Capacity is the ceiling of length/size, and empty text gives an empty
	 * list.
	 */
	public static List<String> SplitMessage(String text, int size) {
		List<String> ret = new ArrayList<String>((text.length() + size - 1)
				/ size);
		for (int start = 0; start < text.length(); start += size) {
			ret.add(text.substring(start, Math.min(text.length(), start + size)));
		}
		return ret;
	}

	/**
	 * Points SockManager at the given IP on port 9100, waits for its connect thread to finish with
	 * join, and returns the state it reports.
	 */
	public boolean conTest(String printerIp) {
		SockManager.mPort = 9100;
		SockManager.mstrIp = printerIp;
		try {
			SockManager.threadconnect().join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return SockManager.getIstate();
	}

	/**
	 * Hands the bytes to SockManager's write thread, waits 30 ms and returns the state it reports
	 * at that moment.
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
	
	/**
	 * Returns a new array holding one followed by two; neither input is changed. Lengths 3 and 2
	 * give a 5-byte result.
	 */
	public byte[] Combinator(byte[] one, byte[] two) {
		byte[] combined_array = new byte[one.length + two.length];
		System.arraycopy(one, 0, combined_array, 0, one.length);
		System.arraycopy(two, 0, combined_array, one.length, two.length);
		return combined_array;
	}

	/**
	 * Shows an OK-only dialog for a null or non-empty message; an empty string shows nothing.
	 */
	public void ShowMessage(String message, String title) {
		if (message == null || message.length() > 0) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					vente_OHligne.this);
			alertDialogBuilder.setTitle(title);
			alertDialogBuilder
					.setMessage(message)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
								}
							});
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}
	}

	// P8000 printer callbacks

	class PrinterListener implements OnPrinterListener {

		/**
		 * Logging-only callbacks. Nothing in the sale flow waits on them, so a voucher is marked
		 * printed as soon as the print calls return.
		 */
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
			Log.d("Printer", "Error errorcode = " + errorCode + " detail = "
					+ detail);
		}
	}

}
