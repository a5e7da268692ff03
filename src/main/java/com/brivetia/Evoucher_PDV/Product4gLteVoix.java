/*
 * Sells prepaid recharge vouchers for four denominations of one product family and prints them,
 * ordering more from the server first when local stock is short. Each denomination button finds a
 * product id through DatabaseHelper and calls asyncOnOfflinePrinting, whose background task calls
 * sendCommandOperation when the request exceeds unprinted stock and then onoffline to print.
 * onoffline prints either as raw bytes to an external USB printer, built by
 * voucherStyleForExternalPrinter, or on the terminal's built-in printer through
 * voucherStyleForInternalPrinter, with printerProblem checking paper and temperature between
 * vouchers. After a job, telecollect uploads the printed-voucher records on its own thread. Job
 * progress lives in shared fields (list_v, numVoucherProblem, imp, id, printResult, serverResult),
 * so a resume after a printer problem continues at the same voucher until a success or cancel path
 * resets them.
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

/**
 * The activity object holds all job state in fields because the work crosses the UI thread, an
 * AsyncTask background thread and a separate upload thread. Fields written on one of these threads
 * are read on another, so the order in which they are set and read decides the behaviour.
 */
public class Product4gLteVoix extends Activity {
    /**
     * combined is the full ticket handed to prnt.PrintComand in the external-printer loop. The
     * other arrays are intermediate pieces (header with logos, code image with instructions,
     * trailer) that voucherStyleForExternalPrinter joins with Combinator, and each is rebuilt for
     * every voucher.
     */
    byte[] combined, combined1, combined4, combined41, combined5, combined6, combined7;
	/**
	 * Both arrays are empty, so the trailer built from them in voucherStyleForExternalPrinter adds
	 * zero bytes and the ticket ends with the instruction text.
	 */
	byte[] SendCut ={};
	byte[] space ={};
    /**
     * Set true at each denomination click and set false by printerProblem when it finds a paper or
     * temperature problem.
     */
    boolean firstImp;
    int id_cmd;
    /**
     * Requested quantity captured at click. printerProblem uses it to compute the remaining count
     * shown to the user, and passes it back into asyncOnOfflinePrinting when the job is resumed.
     */
    int nbv = 0;
    DrawerLayout drawerLayout;
    public voucher v;
    public int Id_pro;
    /**
     * Index into list_v of the next voucher to print. It is kept across task runs so a resumed job
     * restarts at the same position. It is reset to 0 after a successful job, by the cancel
     * buttons of the printer dialog and on back press.
     */
    int numVoucherProblem = 0;
    boolean bool_conf = false;
    /**
     * Row id of the current impression record. ADD_impression returns it on the first run of a
     * job, and resumes use it to reload that record; it is cleared to 0 when the job completes or
     * is cancelled.
     */
    public int id;
    public int Id_tpe;
    public int Id_vendor;
    /**
     * Number of unprinted vouchers in local storage for the chosen product. doInBackground
     * compares it with the requested quantity to decide whether to order first, and
     * sendCommandOperation recounts it from the database after a successful order.
     */
    public int remaningVoucher;
    /**
     * Stock row of the chosen product, read at click and passed to onoffline, where it is only
     * logged.
     */
    public stock_tpe stpe;
    command_tpe cmd_tpe;
    public JSONObject json;
    public JSONParser jParser;
    int progress;
    Typeface font;
    JSONObject Account;
    SharedPreferences perfs;
    public String COMMAND_URL;
    String url;
    String ID_Voucher, SN, Code_de_recharge;
    public int Nombre_pro;
    public JSONObject json2;
    public JSONObject json_account;
    public JSONObject json_account_container;
    String Nom_vendor;
	DatabaseHelper db, dbv, db3, dba, dbu;
    private static final String LOG = djezzy_recharge_activity.class.getName();
    public static byte[] FEED_LINE = { 10 };
    SharedPreferences.Editor editor;
    private static final String TAG_CURRENT_SOLDE = "solde global";
    private static final String TAG_CURRENT_COMMISSION = "solde commission";
    String solde_commission;
    String solde_globale;
    /**
     * Status values returned by sendCommandOperation and stored in serverResult. doInBackground
     * and onPostExecute compare against them to choose between printing, a resend prompt and an
     * order report.
     */
    public final static String TAG_SUCCESS = "success";
    public final static String TAG_RETRY = "retry";
    public final static String TAG_FAIL = "fail";
    /**
     * Vouchers selected for the current print job. onoffline fills it only when it is empty, so a
     * resumed job keeps the same list and the same indexes. It is cleared when a job succeeds or
     * is cancelled.
     */
    public List<voucher> list_v = new ArrayList<voucher>();
    public List<voucher> List_v_Stock;
    List<voucher> List_voucher_sans_tel;
    ListView listView, lv2;
    JSONArray ja;
    JSONArray vouchers;
    JSONArray delivry;
    public JSONObject JsonTAGVoucher, JsonTAGDelevery, JsonTAGAcount;
    configuration con;
    /**
     * Spinner and horizontal progress dialogs, both created in onPreExecute. onoffline and
     * sendCommandOperation dismiss and configure them, so both must run inside a task started by
     * asyncOnOfflinePrinting; before the first task these fields are null.
     */
    ProgressDialog dialogWait, dialogBar;
    AlertDialog alertDialog;
    /**
     * One dialog reused by printerProblem for both paper and temperature alerts; each problem
     * rewrites its title, message and buttons. The internal-printer loop also reads its isShowing
     * state to decide whether to advance to the next voucher.
     */
    AlertDialog dlg;
    String strOnline;
    Usb_Printer prnt;
    /**
     * Outcome of the print phase: "success", "Problem" or "". doInBackground returns it and
     * onPostExecute picks its message from it; it is cleared after a success or a cancel.
     */
    String printResult="";
    /**
     * printerProblem sets this to 100 when paper is missing and to 101 on overheating. A stored
     * 101 makes the next internal-printer run skip one index, because the voucher being printed at
     * that moment had already been recorded.
     */
    int statu;
    /**
     * Result of the latest printerProblem check; true stops the internal-printer loop with
     * "Problem" and leaves the job state for a resume.
     */
    boolean printerProblem=false;
    /**
     * Keys read from each voucher object of the server's order reply. The expiration key is
     * optional; the other three are read with getString and must be present.
     */
    String TAG_VOUCHER = "VOUCHER", TAG_ID_VOUCHER = "idVoucher", TAG_RECHARGE_CODE = "rechargeCode", TAG_SERIAL_NUMBER = "serialNumber",
    TAG_DATE_EXPIRATION = "expirationDate";
    Json_Model m;
    /**
     * Result and user message of the last order attempt. onPostExecute shows them and its dialog
     * buttons clear them. sendCommandOperation returns this field, so when it exits through a
     * branch that does not assign it, the caller sees whatever value it held before.
     */
    public String serverResult = "", serverResultMessage = "";
    /**
     * Servlet path put into the order URL: the sender for a new command, or the resender when an
     * unfinished command is forced again.
     */
    public String commandServlet = "tpe_command_sender?";
    /**
     * True when doInBackground did not print; onPostExecute then shows the order report rather
     * than a print result.
     */
    boolean onlyCommand = false;
    /**
     * Turns image files into printer bytes through printPhotoWithPath in
     * voucherStyleForExternalPrinter.
     */
    public Socketmanager SockManager;
    impression imp;
    /**
     * Local id of the command_tpe row for the current order. It is sent as id_cmd_tpe and used to
     * update that row's status once the reply is handled.
     */
    long commandID;
    public int max_telecharge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_4g_voix);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        lv2 = (ListView) findViewById(R.id.menuOnLine);
        // Loads configuration row 1 so con is ready before any button is pressed. Each handler and
        // onoffline reload it, because an order changes stored values such as balances.
        DatabaseHelper db = new DatabaseHelper(getApplicationContext());
        con = db.get_Configuration(1);
        db.close();
        dlg = new AlertDialog.Builder(this).create();
        // Drawer menu entries; their positions are the cases handled in the click listener below.
        ArrayList<String> array = new ArrayList<>();
        array.add("Stock TPE");
        array.add("Duplicata");
        array.add("Paramètres");
        array.add("Se déconnecter");
        MenuAdapter ma = new MenuAdapter(Product4gLteVoix.this, array);
        lv2.setAdapter(ma);
        registerForContextMenu(lv2);
        lv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 opens local stock, 1 opens duplicates, 2 does nothing, and 3 asks for
                // confirmation before logging out.
                switch (position) {
                    case 0:
                        Intent i = new Intent(Product4gLteVoix.this, Stock.class);
                        startActivity(i);
                        break;
                    case 1:
                        Intent ii = new Intent(Product4gLteVoix.this, duplicata.class);
                        startActivity(ii);
                        break;
                    case 2:
                        break;
                    case 3:
                        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(Product4gLteVoix.this);
                        alertDialog.setTitle(" Quitter l'application");
                        alertDialog.setMessage("Voulez vous quitter l'application ?");
                        alertDialog.setIcon(R.drawable.calendar_icon);
                        // Logging out starts the login screen with a configuration status extra,
                        // finishes this activity and then ends the whole process with System.exit.
                        alertDialog.setPositiveButton("Se déconnecter",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                                        i.putExtra("conf_statut", "Configuration : OK");
                                        startActivity(i);
                                        finish();
                                        System.exit(0);
                                    }
                                });
                        // The negative button has an empty label and only closes the dialog.
                        alertDialog.setNegativeButton("",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });
                        alertDialog.show();
                        break;
                }
                // The drawer closes after any entry, including the one that does nothing.
                drawerLayout.closeDrawer(Gravity.RIGHT);
            }
        });


        // Quantity field shared by all denomination buttons. Every click parses its text with
        // Integer.valueOf, and the watcher below keeps it from being empty.
        final EditText nbr_vocher = (EditText) findViewById(R.id.nb_vocher);
        font = Typeface.createFromAsset(getAssets(), "digital-7.ttf");
        nbr_vocher.setTypeface(font);
        nbr_vocher.setSelection(0, nbr_vocher.getText().length());
        Button inc = (Button) findViewById(R.id.inc);
        Button dec = (Button) findViewById(R.id.dec);
        inc.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Increment parses the current text and writes back one more, so "3" becomes "4".
                // The keyboard is hidden and the cursor moved to the end after each change.
                nbr_vocher.setText(String.valueOf(Integer.valueOf(nbr_vocher.getText().toString()) + 1));
                nbr_vocher.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(nbr_vocher.getWindowToken(), 0);
                nbr_vocher.setSelection(nbr_vocher.getText().length());
            }
        });

        dec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decrement stops at 1: "2" becomes "1", while "1" stays "1", so the buttons never
                // bring the quantity to 0.
                if (Integer.valueOf(nbr_vocher.getText().toString()) > 1) {
                    nbr_vocher.setText(String.valueOf(Integer.valueOf(nbr_vocher.getText().toString()) - 1));
                }
                nbr_vocher.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(nbr_vocher.getWindowToken(), 0);

                nbr_vocher.setSelection(nbr_vocher.getText().length());
            }
        });
        nbr_vocher.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An emptied field is reset to "1" so the click handlers always have a number to
                // parse. The setText call fires this watcher again, but the text is then no longer
                // empty, so it stops there.
                if (nbr_vocher.getText().toString().equals("")) {
                    nbr_vocher.setText("1");
                    nbr_vocher.setSelection(0, nbr_vocher.getText().length());
                }

            }
        });
        // The USB printer handle is obtained once and reused by every external-printer job.
        prnt = Usb_Printer.getPrinter(this);

        ImageView lteVoix200 = (ImageView) findViewById(R.id.lteVoix200);
        lteVoix200.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Samples whether an external printer is configured and plugged. onoffline uses
                // this flag to choose the external byte path over the built-in printer.
                response = SomeActivity.printerConfiguredAndPlugged;
                firstImp = true;
                final DatabaseHelper db = new DatabaseHelper(getApplicationContext());
                con = db.get_Configuration(1);
                // Duplicate copies are cleared at each new purchase, so the duplicate list only
                // covers the job about to run.
                db.Delete_All_voucher_replicat();
                Id_tpe = con.getID_TPE();
                Id_vendor = con.getID_COMMERCANT();
                Nom_vendor = con.getName_vendor();
                db.close();
                // The product id is found by a name made of the distributor name plus this
                // denomination's suffix. A value of 0 or less means the product is not assigned to
                // this vendor, and only a toast is shown.
                final int id_prod = db.get_ProduitIdByName(DatabaseHelper.DISTRIBUTOR_NAME + "_ALGERIETELECOM_4GLTE_VOIX_200");
                // Unprinted stock is counted before the id check. doInBackground compares it with
                // the requested quantity to decide how many vouchers to order.
                remaningVoucher = db.Get_nbr_All_Voucher_note_printed(id_prod).size();
                if (id_prod > 0) {
                    stpe = db.Get_Stock_tpe_By_ID_prod(id_prod);
                    db.close();
                    nbv = Integer.valueOf(nbr_vocher.getText().toString());
                    // Operator 1 and forceCommande false start a normal run. If an earlier order
                    // is still unfinished, the job stops with a resend prompt instead of resending
                    // it.
                    asyncOnOfflinePrinting(1, id_prod, Integer.valueOf(nbr_vocher.getText().toString()), false);
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(nbr_vocher.getWindowToken(), 0);
                } else {
                    Toast.makeText(getApplicationContext(), "Ce prooduit n'est pas affecter a ce commarçant", Toast.LENGTH_SHORT).show();
                }
            }
        });

        ImageView lteVoix500 = (ImageView) findViewById(R.id.lteVoix500);
        // Same flow as the first denomination, with the 500 suffix.
        lteVoix500.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                response = SomeActivity.printerConfiguredAndPlugged;
                firstImp = true;
                final DatabaseHelper db = new DatabaseHelper(getApplicationContext());
                con = db.get_Configuration(1);
                db.Delete_All_voucher_replicat();
                Id_tpe = con.getID_TPE();
                Id_vendor = con.getID_COMMERCANT();
                Nom_vendor = con.getName_vendor();
                db.close();
                final int id_prod = db.get_ProduitIdByName(DatabaseHelper.DISTRIBUTOR_NAME + "_ALGERIETELECOM_4GLTE_VOIX_500");
                remaningVoucher = db.Get_nbr_All_Voucher_note_printed(id_prod).size();
                if (id_prod > 0) {
                    stpe = db.Get_Stock_tpe_By_ID_prod(id_prod);
                    db.close();
                    nbv = Integer.valueOf(nbr_vocher.getText().toString());
                    asyncOnOfflinePrinting(1, id_prod, Integer.valueOf(nbr_vocher.getText().toString()), false);
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(nbr_vocher.getWindowToken(), 0);
                } else {
                    Toast.makeText(getApplicationContext(), "Ce prooduit n'est pas affecter a ce commarçant", Toast.LENGTH_SHORT).show();
                }
            }
        });

        ImageView lteVoix1000 = (ImageView) findViewById(R.id.lteVoix1000);
        // Same flow with the 1000 suffix, except that the configuration is held in a local
        // variable and duplicates are not cleared at click time.
        lteVoix1000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                response = SomeActivity.printerConfiguredAndPlugged;
                firstImp = true;
                final DatabaseHelper db = new DatabaseHelper(getApplicationContext());
                configuration con = db.get_Configuration(1);
                Id_tpe = con.getID_TPE();
                Id_vendor = con.getID_COMMERCANT();
                Nom_vendor = con.getName_vendor();
                db.close();
                final int id_prod = db.get_ProduitIdByName(DatabaseHelper.DISTRIBUTOR_NAME + "_ALGERIETELECOM_4GLTE_VOIX_1000");
                remaningVoucher = db.Get_nbr_All_Voucher_note_printed(id_prod).size();
                if (id_prod > 0) {
                    stpe = db.Get_Stock_tpe_By_ID_prod(id_prod);
                    db.close();
                    nbv = Integer.valueOf(nbr_vocher.getText().toString());
                    asyncOnOfflinePrinting(1, id_prod, Integer.valueOf(nbr_vocher.getText().toString()), false);
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(nbr_vocher.getWindowToken(), 0);
                } else {
                    Toast.makeText(getApplicationContext(), "Ce prooduit n'est pas affecter a ce commarçant", Toast.LENGTH_SHORT).show();
                }
            }
        });
        ImageView lteVoix2000 = (ImageView) findViewById(R.id.lteVoix2000);
        // Same flow as the previous handler, with the 2000 suffix.
        lteVoix2000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                response = SomeActivity.printerConfiguredAndPlugged;
                firstImp = true;
                final DatabaseHelper db = new DatabaseHelper(getApplicationContext());
                configuration con = db.get_Configuration(1);
                Id_tpe = con.getID_TPE();
                Id_vendor = con.getID_COMMERCANT();
                Nom_vendor = con.getName_vendor();
                db.close();
                final int id_prod = db.get_ProduitIdByName(DatabaseHelper.DISTRIBUTOR_NAME + "_ALGERIETELECOM_4GLTE_VOIX_2000");
                remaningVoucher = db.Get_nbr_All_Voucher_note_printed(id_prod).size();
                if (id_prod > 0) {
                    stpe = db.Get_Stock_tpe_By_ID_prod(id_prod);
                    db.close();
                    nbv = Integer.valueOf(nbr_vocher.getText().toString());
                    asyncOnOfflinePrinting(1, id_prod, Integer.valueOf(nbr_vocher.getText().toString()), false);
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(nbr_vocher.getWindowToken(), 0);
                } else {
                    Toast.makeText(getApplicationContext(), "Ce prooduit n'est pas affecter a ce commarçant", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Inflates the stock menu whose items are handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.stock, menu);
        return true;
    }

    /**
     * The settings item is consumed with no action. The online stock item opens only when the
     * connectivity check passes, otherwise a toast is shown; both outcomes return true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()) {
            case R.id.action_settings:
                return true;
            case R.id.action_st_online:
                ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
                boolean Connection = cd.isConnectingToInternet(getApplicationContext());

                if (Connection) {
                    Intent i = new Intent(this, stock_online.class);
                    startActivity(i);
                    return true;
                } else
                    Toast.makeText(this, "Pas de connection internet merci de vous connecté", Toast.LENGTH_SHORT).show();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs on the task's background thread. It reloads the configuration, loads the job's vouchers
     * and checks two limits. It then prints each voucher and records it in the voucher,
     * telecollect, duplicate, impression and stock tables, and finally starts an upload.
     */
    public void onoffline(final int id_operateur,  final int id_prod, stock_tpe stpe, int nbr_vocher,Context context) {
        DatabaseHelper db5 = new DatabaseHelper(getApplicationContext());
        configuration con = db5.get_Configuration(1);
        Id_tpe = con.getID_TPE();
        Id_vendor = con.getID_COMMERCANT();
        Nom_vendor = con.getName_vendor();
        // This helper, kept in the db field, is reused later in the method for the impression and
        // stock updates.
        db = new DatabaseHelper(getApplicationContext());
        // Loaded only on the first run of a job. On a resume the list is not empty, so the same
        // vouchers are kept and numVoucherProblem still points at the one that was interrupted.
        if (list_v.size()==0){
            Log.e("Here","HANI HANI 2");
            list_v=db.Get_x_Voucher_note_printed(id_prod, nbr_vocher);
        }

        // Gathers every voucher printed but not yet accepted by the server, across each impression
        // still waiting for telecollect. Its size counts against the configured pre-telecollect
        // limit.
        List_voucher_sans_tel = new ArrayList<>();
        List<impression_telecollecte> imp_tel = db.get_Imp_tellecolecte_list();
        for (int j = 0; j < imp_tel.size(); j++) {
            List<voucher> List_v = db.Get_Voucher_telecollect_list__By_ID_Impression(imp_tel.get(j).getID_IMPRESSION());
            List_voucher_sans_tel.addAll(List_v);
        }
        db.close();
        db5.close();
        db5.close();
        List<impression_telecollecte> imp_t_list = db5.get_Imp_tellecolecte_list();
        db5.close();
        // Sum of the recorded voucher counts of the pending impressions; it is only logged.
        int nbr_tel = 0;
        for (int i = 0; i < imp_t_list.size(); i++) {
            nbr_tel=nbr_tel+db5.Get_impression(imp_t_list.get(i).getID_IMPRESSION()).getNB_VOUCHER();
        }
        Log.i(LOG, "############## Tellecollecte checking = " + nbr_tel + " #############");
        // Both limits must hold. With a max print of 10, a pre-telecollect limit of 50 and 40
        // vouchers pending, a request of 10 passes (40 + 10 = 50). A request of 11 fails both
        // checks, and the else branch reports the per-print limit first.
        if (con.getMax_print() >= nbr_vocher && List_voucher_sans_tel.size() + nbr_vocher <= con.getPre_telec()) {
            Log.i(LOG, "############## stock > la demande , in  #############");
            // True only when an external printer was found at click time; otherwise the built-in
            // printer path below is taken.
            if (response) {
                Log.i(LOG, "############## Printer dispo , in  #############");
                // Date systeme
                String s1 = getDateTime().split(" ")[0];
                // Date configuration
                DatabaseHelper dbh = new DatabaseHelper(getApplicationContext());
                dbh.get_Configuration(1).getLast_connecte();
                dbh.close();
                bool_conf = true;
                if (bool_conf) {
                    db = new DatabaseHelper(getApplicationContext());
                    // On this path duplicates are cleared every time onoffline runs, including
                    // resumes, so the duplicate list then holds only the vouchers printed from
                    // this point on.
                    db.Delete_All_voucher_replicat();
                    Log.i(LOG, "############## Voucher list not printed length = " + list_v.size() + " #############");
                    Log.i(LOG, "############## Total Stock Tpe    = " + stpe.getSTOCK_AMOUNT() + " #############");
                    // The first run creates the impression row with the requested count and keeps
                    // its id. A resume reloads that row instead of creating a second one.
                    if (imp == null) {
                        imp = new impression(0, 0, id_prod, getDateTime(), 0, 0, 1, nbr_vocher);
                        id = (int) db.ADD_impression(imp);
                    } else {
                        imp = db.Get_impression(this.id);
                    }
                    // Registers the impression as waiting for upload with status "Not_ok";
                    // telecollect later walks these rows.
                    db.Add_Impression_telecollecte(new impression_telecollecte(0, this.id, "Not_ok"));
                    db.close();
                    DatabaseHelper dbv = new DatabaseHelper(getApplicationContext());
                    new DatabaseHelper(getApplicationContext());
                    DatabaseHelper dbu = new DatabaseHelper(getApplicationContext());
                    // The spinner is dismissed from this background thread. The progress bar is
                    // then shown through runOnUiThread, with its maximum set to the requested
                    // count.
                    dialogWait.dismiss();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            dialogBar.setMessage("Impression des vouchers");
                            dialogBar.show();
                            dialogBar.setMax(nbr_vocher);
                            dialogBar.setProgress(numVoucherProblem+1);

                        }
                    });

                    // Each pass builds the ticket bytes, sends them, then records the voucher. Any
                    // Throwable, including a failed send, ends the method with "Problem" while
                    // numVoucherProblem still names the failing voucher, so a rerun continues with
                    // that voucher.
                    while (numVoucherProblem < list_v.size()) {
                        v = list_v.get(numVoucherProblem);
                        voucherStyleForExternalPrinter(id_prod);
                        try {
                            // The ticket is sent before any database update, so a failed send
                            // leaves this voucher unrecorded and still counted as unprinted.
                            prnt.PrintComand(combined);
                            printResult="success";
                            // The voucher is stamped with the impression id and print time, then
                            // copied into the telecollect and duplicate tables before the counters
                            // move on.
                            v.setID_IMPRESSION(id);
                            v.setDATE_IMPRESSION_V(getDateTime());
                            dbv.update_Voucher(v);
                            dbv.Add_Voucher_Telecollect(v);
                            dbv.Add_Voucher_replicat(v);
                            Log.e("##### Telecollect size :", "" + dbv.Get_All_Voucher_Telecollect().size());
                            Log.e("##### Duplicata size :", "" + dbv.Get_Voucher_replicat_list__By_ID_Impression().size());
                            // The impression's count is the number printed so far: after the
                            // voucher at index 2 it becomes 3.
                            imp.setNB_VOUCHER(numVoucherProblem + 1);
                            dbu.update_impression(imp, id);
                            dbv.close();
                            dbu.close();
                            stock_tpe st = db.Get_Stock_tpe_By_ID_prod(id_prod);
                            // Stock is recomputed as the current count of unprinted vouchers
                            // rather than decremented, so it follows whatever the voucher table
                            // holds after the update above.
                            st.setSTOCK_AMOUNT(db.Get_nbr_All_Voucher_note_printed(id_prod).size());
                            db.update_Stock_TPE(st);
                            db.close();
                            // The index advances only after all updates, so an exception while
                            // recording leaves it on this voucher.
                            numVoucherProblem=numVoucherProblem+1;
                            dialogBar.setProgress(numVoucherProblem);
                        } catch (Throwable e) {
                            e.printStackTrace();
                            printResult = "Problem";
                            dialogBar.dismiss();
                            return;
                        }
                        Log.i("Boucle Printer", "Print Voucher " + numVoucherProblem);
                        try {
                            // A 70 ms pause separates consecutive tickets.
                            Thread.sleep(70);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Clearing the flag makes the next click sample the printer state again.
                    response=false;

                    printResult= "success";

                    // The upload starts on its own thread and is not awaited; this method returns
                    // while it runs.
                    telecollect();
                    bool_conf = false;
                } else {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Erreur de date :(", Toast.LENGTH_LONG).show();
                        }
                    });
                }

            }

            else {
                // The built-in printer path is limited to one device model. Any other model
                // without an external printer only gets a toast asking the user to connect a
                // thermal printer.
                String myDeviceModel = Build.MODEL;
                if (myDeviceModel.equals("P8000S")) {
                    db = new DatabaseHelper(getApplicationContext());
                    // The first check runs only if the previous run did not already flag a
                    // problem. When the printer is fine, duplicates are cleared for this job.
                    if (!printerProblem) {
                        printerProblem(this,id_operateur,  id_prod);
                        if (printerProblem) {
                            printResult="Problem";
                            return;
                        }
                        Log.e("Here","HANI HANI");
                        db.Delete_All_voucher_replicat();
                    }
                    Log.i(LOG, "############## Total Stock Tpe    = " + stpe.getSTOCK_AMOUNT() + " #############");
                    if (imp == null) {
                        imp = new impression(0, 0, id_prod, getDateTime(), 0, 0, 1, nbr_vocher);
                        id = (int) db.ADD_impression(imp);
                    } else {
                        imp = db.Get_impression(this.id);
                    }
                    // Same bookkeeping as the external path: a new impression row on the first
                    // run, a reload on resumes, and a "Not_ok" telecollect registration.
                    db.Add_Impression_telecollecte(new impression_telecollecte(0, this.id, "Not_ok"));
                    db.close();
                    dbv = new DatabaseHelper(getApplicationContext());
                    new DatabaseHelper(getApplicationContext());
                    dbu = new DatabaseHelper(getApplicationContext());
                    // A second check runs after the bookkeeping and before printing starts. A
                    // problem here ends the run with "Problem" and keeps the job state for a
                    // resume.
                    printerProblem(this,id_operateur, id_prod);
                    if (printerProblem) {
                        printResult="Problem";
                        return;
                    }
                    int numVoucherNewImp=0;
                    // After an overheating stop, the voucher at the stored index had already been
                    // printed and recorded, so the index moves past it. After a paper stop statu
                    // stays 100 and the same voucher is printed again, which matches the dialog's
                    // warning that it may be damaged.
                    if (statu == 101) {
                        numVoucherProblem = numVoucherProblem +1;
                        statu = 0;
                    }
                    dialogWait.dismiss();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            dialogBar.setMessage("Impression des vouchers");
                            dialogBar.show();
                            dialogBar.setMax(nbr_vocher);
                            dialogBar.setProgress(numVoucherProblem+1);
                        }
                    });
                    // Each pass prints the voucher at once on the built-in printer, then records
                    // it as the external path does. A RuntimeException from the print method
                    // reaches the Throwable catch and stops the job with "Problem".
                    while (numVoucherProblem < list_v.size()) {
                        v = list_v.get(numVoucherProblem);
                        try {
                                voucherStyleForInternalPrinter(id_prod);
                                v.setID_IMPRESSION(id);
                                v.setDATE_IMPRESSION_V(getDateTime());
                                dbv.update_Voucher(v);
                                dbv.Add_Voucher_Telecollect(v);
                                dbv.Add_Voucher_replicat(v);
                                Log.i("##### Telecollect size :", "" + dbv.Get_All_Voucher_Telecollect().size());
                                Log.i("##### Duplicata size :", "" + dbv.Get_Voucher_replicat_list__By_ID_Impression().size());
                            numVoucherNewImp=numVoucherNewImp+1;
                                // Count of vouchers printed so far: index 4 gives 5.
                                imp.setNB_VOUCHER(numVoucherProblem + 1);
                                dbu.update_impression(imp, id);
                                dbv.close();
                                dbu.close();
                                stock_tpe st = db.Get_Stock_tpe_By_ID_prod(id_prod);
                                Log.e("Here","new Stock");
                                st.setSTOCK_AMOUNT(db.Get_nbr_All_Voucher_note_printed(id_prod).size());
                                db.update_Stock_TPE(st);
                                db.close();

                            // The printer is checked after each recorded voucher, but only when no
                            // problem dialog is open. On a problem the loop stops with the index
                            // still on the voucher just recorded. While the dialog is showing, the
                            // index is not advanced and the next pass takes the same list entry.
                            if (!dlg.isShowing()) {
                                printerProblem(this,id_operateur, id_prod);
                                if (printerProblem) {
                                    printResult="Problem";
                                    dialogBar.dismiss();

                                    return;
                                }
                                numVoucherProblem=numVoucherProblem+1;
                                // The bar shows one more than the advanced index.
                                dialogBar.setProgress(numVoucherProblem+1);
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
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
                    // Same ending as the external path: the printer flag is cleared, the result is
                    // set to success and the upload is started.
                    response=false;

                    printResult= "success";

                    telecollect();
                } else {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Merci de connecter une imprimante termique.", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        } else {
            // Reports which limit blocked the job, and the per-print maximum comes first. With a
            // maximum of 10 and a request of 12, only the first toast appears, even if the
            // pre-telecollect limit is also exceeded.
            if (con.getMax_print() < nbr_vocher) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Nombre d'impression est supérieur au nombre maximal\n" +
                                "Vous etes autorisés à " + con.getMax_print() + " par impression  ", Toast.LENGTH_LONG).show();
                    }
                });
            } else if (con.getPre_telec() < List_voucher_sans_tel.size() + nbr_vocher) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Vous devez faire la tellecollecte avant d'imprimer merci :)", Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
        // Closes the spinner on every path that reaches the end of the method, including the
        // refusals above.
        if (dialogWait.isShowing()) {
            dialogWait.dismiss();
        }


    }

    public List<voucher> List_vouchers_bd;

    /**
     * Orders vouchers for a product from the server and stores them locally. It checks that the
     * server's first address accepts a TCP connection within 20 s, checks the per-order and total
     * stock limits, and resolves any unfinished earlier order. It then sends an HTTP request built
     * from the configuration and, on a JSON reply, saves the vouchers, balances, stock and the
     * command's completed status. A reply that is not a JSON array is read as a status code from
     * its first character.
     */
    public String sendCommandOperation(Context ctx, String Id_tpe, String Id_vendor, String Id_pro, String numberVoucher, boolean forceTopup) {
        new Utilitaire();
        m = new Json_Model();
        jParser = new JSONParser();
        DatabaseHelper db = new DatabaseHelper(ctx);
        // Unfinished commands are loaded first. A non-empty list changes the quantity ordered and
        // can stop the call with a resend prompt.
        List<command_tpe> listCommandNonColtures = db.getAllCommandeTpe_non_terminer();
        ConnectionDetector cd = new ConnectionDetector(ctx);
        cd.isConnectingToInternet(ctx);
        // The port is stored in the configuration as a string and parsed here. The 20000 ms
        // timeout bounds the wait on an unreachable server.
        if (isReachableByTcp(con.getIp1(), Integer.valueOf(con.getPort1()), 20000)) {
            Nombre_pro = Integer.valueOf(numberVoucher.toString());
            //verifier si l'operation est autoriser
            DatabaseHelper db6 = new DatabaseHelper(getApplicationContext());
            List<voucher> list_pr = db6.Get_All_voucher_note_printed_count();
            db6.close();
            // Total after delivery: with 180 unprinted vouchers in stock and 30 requested, 210 is
            // compared with the maximum stock. A value above it, or a request above the per-order
            // maximum, leads to the limits toast instead of an order.
            int stk = list_pr.size() + Nombre_pro;
            if (con.getMax_telecharge() >= Nombre_pro && stk <= con.getMax_stock()) {
                // When an earlier command is unfinished, its product and quantity replace the
                // current request. Without forceTopup the method returns TAG_RETRY so
                // onPostExecute can offer a resend. With forceTopup, the resender servlet is used
                // and the earlier command's id is sent.
                if (listCommandNonColtures.size() > 0) {
                    final DatabaseHelper db61 = new DatabaseHelper(getApplicationContext());
                    serverResultMessage = "Vous avez une operation de commande non terminée(s).Vous devez la cloturer\n" + "Produit : " + db61.get_Produit(listCommandNonColtures.get(0).getID_produit()).getNAME_PRODUIT()
                            + "\nNombre de vouchers : " + listCommandNonColtures.get(0).getQUANTITE();
                    Nombre_pro = listCommandNonColtures.get(0).getQUANTITE();
                    Id_pro = String.valueOf(listCommandNonColtures.get(0).getID_produit());
                    db61.close();
                    if (!forceTopup) {
                        serverResult = TAG_RETRY;
                        dialogWait.dismiss();
                        return serverResult;
                    } else {
                        commandServlet = "tpe_commande_resender?";
                        commandID = listCommandNonColtures.get(0).getID_COMMAND_TPE();
                    }
                } else {
                    final DatabaseHelper db61 = new DatabaseHelper(getApplicationContext());
                    commandServlet = "tpe_command_sender?";
                    // A new command row is inserted with status 0 before the request. Its id is
                    // sent to the server and updated after the reply.
                    final command_tpe cmd_tpe = new command_tpe(0, Integer.valueOf(Id_pro), Nombre_pro, getDateTime(), 0, 1);
                    commandID = (int) db61.ADD_Comande_tpe(cmd_tpe);
                    db61.close();

                }
                // The relaxed policy lets the blocking HTTP call below run on the calling thread
                // without a StrictMode violation.
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);

                ConnectionDetector cn = new ConnectionDetector(getApplicationContext());
                String Adrr = cn.Get_adresse_binder(con.getIp1(), con.getIp2(),
                        con.getDNS1(), con.getDNS2(), con.getPort1(), con.getPort2());
                    // The quantity sent is Nombre_pro, which is the unfinished command's quantity
                    // when one was found. For terminal 12, vendor 5, product 7, 10 vouchers and
                    // command 33, the query after the servlet path reads
                    // id_TPE=12&id_Vendor=5&Id_Product=7&Nb_Voucher=10&id_cmd_tpe=33&version=1.0.
                    COMMAND_URL = "http://" + Adrr + "/front/" + commandServlet + "id_TPE=" + Id_tpe + "&id_Vendor=" + Id_vendor + "&Id_Product=" + Id_pro + "&Nb_Voucher=" + Nombre_pro + "&id_cmd_tpe=" + commandID+"&version=1.0";
                    String commandReply = null; // la réponse du serveur à COMMAND_URL
                    try {
                        List_vouchers_bd = new ArrayList<>();
                        ja = null;
                        // The assignment inside the call keeps the raw reply, so the catch block
                        // can read its first character when parsing fails.
                        ja = new JSONArray(commandReply = jParser.getJSONFromUrl(COMMAND_URL));
                        Log.e("URL", "" + COMMAND_URL.toString());
                        Log.e("Json", "" + ja.toString());

                        delivry = new JSONArray();
                        // The reply must be an array whose first three entries are the delivery,
                        // voucher and account objects, in that order. A missing entry or key
                        // raises JSONException and takes the failure path.
                        JsonTAGDelevery = new JSONObject(ja.get(0).toString());
                        JsonTAGVoucher = new JSONObject(ja.get(1).toString());
                        JsonTAGAcount = new JSONObject(ja.get(2).toString());
                        json_account = JsonTAGAcount.getJSONObject("account");
                        solde_globale = json_account.get("solde global").toString();
                        // Balances are read by their exact keys, which contain spaces; the
                        // TAG_CURRENT constants hold the same strings.
                        solde_commission = json_account.get("solde commission").toString();

                        // Vouchers come from the "VOUCHER" array of the second object, and
                        // delivery records from the "TAG_DELIVERY" array of the first.
                        vouchers = JsonTAGVoucher.getJSONArray(TAG_VOUCHER);
                        delivry = JsonTAGDelevery.getJSONArray("TAG_DELIVERY");

                        // Only the date part of the first delivery's transaction time is kept, and
                        // it is only logged.
                        JSONObject d = delivry.getJSONObject(0);
                        String date_serv = d.getString("date_Transaction");
                        date_serv = date_serv.split(" ")[0];
                        // The progress bar is configured from this background thread; only show is
                        // posted to the UI thread.
                        dialogWait.dismiss();
                        dialogBar.setMax(vouchers.length());
                        dialogBar.setMessage("Téléchargement des vouchers");
                        dialogBar.setProgress(0);
                        runOnUiThread(new Runnable() {
                            public void run() {
                                dialogBar.show();
                            }
                        });
                        Log.e(" DATE SERVER Commande", "############## " + date_serv + " #############");
                            // Vouchers are collected in memory and written to the database only
                            // after the whole array has been read, so a parse error partway
                            // through leaves the local voucher table unchanged. A printed date of
                            // " " and an impression id of -1 mark each voucher as unprinted.
                            for (int i = 0; i < vouchers.length(); i++) {
                                JSONObject c = vouchers.getJSONObject(i);
                                voucher v = new voucher();
                                if (c.has(TAG_DATE_EXPIRATION)) {
                                    v.setDATE_DEXPIRATION(c.getString(TAG_DATE_EXPIRATION));
                                }

                                ID_Voucher = c.getString(TAG_ID_VOUCHER);
                                SN = c.getString(TAG_SERIAL_NUMBER);
                                Code_de_recharge = c.getString(TAG_RECHARGE_CODE);
                                // The voucher id string must be numeric. Integer.valueOf otherwise
                                // throws NumberFormatException, which the JSONException catch
                                // below does not handle.
                                v.setID_VOUCHER(Integer.valueOf(ID_Voucher));
                                v.setID_PRODUIT(Integer.valueOf(Id_pro));
                                v.setNUMERO_DE_SERIE(SN);
                                v.setCODE_DE_RECHARGE(Code_de_recharge);
                                v.setDATE_IMPRESSION_V(" ");
                                v.setID_IMPRESSION(-1);
                                List_vouchers_bd.add(v);


                                try {
                                    // A 100 ms pause per voucher paces the progress bar, so 50
                                    // vouchers take about 5 seconds.
                                    Thread.sleep(100);

                                    dialogBar.setProgress(i + 1);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Balances from the account object are saved, and Last_connecte is
                            // reset to "0"; the update codes in the failure path set it to "1" or
                            // "2".
                            final DatabaseHelper dbcon = new DatabaseHelper(getApplicationContext());
                            configuration con = dbcon.get_Configuration(1);
                            con.setCurrentSolde(solde_globale);
                            con.setCurrentCommission(solde_commission);
                            con.setLast_connecte("0");
                            dbcon.update_configuration_new(con);
                            dbcon.close();
                            DatabaseHelper helper = new DatabaseHelper(getApplicationContext());
                            stock_tpe st = helper.Get_Stock_tpe_By_ID_prod(Integer.valueOf(Id_pro));
                            // Stock grows by the quantity ordered, not by the number of vouchers
                            // received. A stock of 20 and an order of 10 give 30, even if the
                            // reply held fewer entries.
                            st.setSTOCK_AMOUNT(st.getSTOCK_AMOUNT() + Nombre_pro);
                            helper.update_Stock_TPE(st);
                            //update commande
                            command_tpe cmd_tpe_up = new command_tpe((int) commandID, Integer.valueOf(Id_pro), Nombre_pro, getDateTime(), 1, 1);
                            helper.update_Command_tpe(cmd_tpe_up);

                            helper.close();
                            final DatabaseHelper databaseHelper = new DatabaseHelper(getApplicationContext());
                            for (int i = 0; i < List_vouchers_bd.size(); i++) {
                                databaseHelper.Add_Voucher(List_vouchers_bd.get(i));
                                Log.e(LOG, "############## Add Voucher boucle #############");
                            }
                            databaseHelper.close();
                            serverResult = TAG_SUCCESS;
                            DatabaseHelper db9 = new DatabaseHelper(ctx);
                            // Unprinted stock is recounted so that doInBackground's comparison
                            // sees the vouchers just saved.
                            remaningVoucher = db9.Get_nbr_All_Voucher_note_printed(Integer.valueOf(Id_pro)).size();
                            db9.close();
                            // When an unfinished command was resent, the message names that
                            // command's quantity and product; otherwise it names the quantity
                            // asked for.
                            if (listCommandNonColtures.size() > 0)
                                serverResultMessage = "Vous avez reçu " + listCommandNonColtures.get(0).getQUANTITE() + " voucher(s) du produit " + databaseHelper.get_Produit(listCommandNonColtures.get(0).getID_produit()).getNAME_PRODUIT() + "\nSTATUS : SUCCESS";
                            else
                                serverResultMessage = "Vous avez reçu " + numberVoucher + " voucher(s) du produit " + databaseHelper.get_Produit(Integer.valueOf(Id_pro)).getNAME_PRODUIT() + "\nSTATUS : SUCCESS";

                        return serverResult;

                    } catch (JSONException e) {
                        // A reply that is not a JSON array is treated as a status code in its
                        // first character. Codes 0, 1, 2 and 5 show a toast (insufficient stock,
                        // wrong parameters, inactive terminal, insufficient balance). Codes 3 and
                        // 4 also store Last_connecte "1" or "2" and announce a normal or critical
                        // update. Each recognised code marks the command with status 2; any other
                        // reply leaves its row as it was.
                        e.printStackTrace();
                        serverResult = TAG_FAIL;
                        dba = new DatabaseHelper(ctx);
                        String str = commandReply;
                        // A null or empty reply maps to a space, which matches none of the codes.
                        final char ch = (str == null || str.isEmpty()) ? ' ' : str.charAt(0);
                        serverResultMessage = "Commande non reçue\nSTATUS : FAIL";
                        Log.e(LOG, "###########################  JSON STRING : " + str + "########################");
                        Log.e(LOG, "###########################  Req : " + COMMAND_URL + "########################");
                        dialogWait.dismiss();
                        if (ch == '0') {
                            Product4gLteVoix.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast t = Toast.makeText(getApplicationContext(), " Stock insuffisant du produit ", Toast.LENGTH_SHORT);
                                    t.show();

                                }

                            });
                            final command_tpe cmd_tpe = new command_tpe((int) commandID, Integer.valueOf(Id_pro), Nombre_pro, getDateTime(), 2, 1);
                            dba.update_Command_tpe(cmd_tpe);
                            dba.close();
                        }
                        if (ch == '1') {
                            Product4gLteVoix.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast t = Toast.makeText(getApplicationContext(), "Faux Parametres ", Toast.LENGTH_SHORT);
                                    t.show();
                                }
                            });
                            final command_tpe cmd_tpe = new command_tpe((int) commandID, Integer.valueOf(Id_pro), Nombre_pro, getDateTime(), 2, 1);
                            dba.update_Command_tpe(cmd_tpe);
                            dba.close();
                        }

                        if (ch == '2') {
                            Product4gLteVoix.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast t = Toast.makeText(getApplicationContext(), "Terminal innactif ou non identifier :(", Toast.LENGTH_SHORT);
                                    t.show();
                                }
                            });
                            final command_tpe cmd_tpe = new command_tpe((int) commandID, Integer.valueOf(Id_pro), Nombre_pro, getDateTime(), 2, 1);
                            dba.update_Command_tpe(cmd_tpe);
                            dba.close();
                        }
                        // startsWith tests the same first character as ch does for the other
                        // codes.
                        if (str.startsWith("3")) {
                            DatabaseHelper db9 = new DatabaseHelper(getApplicationContext());
                            configuration conff = db9.get_Configuration(1);
                            conff.setLast_connecte("1");
                            db9.update_Configuration(conff);
                            db9.close();

                            Product4gLteVoix.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast t = Toast.makeText(getApplicationContext(), " Mise a jour normal", Toast.LENGTH_LONG);
                                    t.show();

                                }
                            });
                            final command_tpe cmd_tpe = new command_tpe((int) commandID, Integer.valueOf(Id_pro), Nombre_pro, getDateTime(), 2, 1);
                            dba.update_Command_tpe(cmd_tpe);
                            dba.close();

                        }
                        if (str.startsWith("4")) {
                            DatabaseHelper db9 = new DatabaseHelper(getApplicationContext());
                            configuration conff = db9.get_Configuration(1);
                            conff.setLast_connecte("2");
                            db9.update_Configuration(conff);
                            db9.close();
                            Product4gLteVoix.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast t = Toast.makeText(getApplicationContext(), " Mise a jour critique", Toast.LENGTH_LONG);
                                    t.show();

                                }
                            });
                            final command_tpe cmd_tpe = new command_tpe((int) commandID, Integer.valueOf(Id_pro), Nombre_pro, getDateTime(), 2, 1);
                            dba.update_Command_tpe(cmd_tpe);
                            dba.close();
                        }
                        if (ch == '5') {
                            Product4gLteVoix.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast t = Toast.makeText(getApplicationContext(), " Solde insuffisant pour pouvoir effectuer cette commande ", Toast.LENGTH_SHORT);
                                    t.show();

                                }
                            });

                            final command_tpe cmd_tpe = new command_tpe((int) commandID, Integer.valueOf(Id_pro), Nombre_pro, getDateTime(), 2, 1);
                            dba.update_Command_tpe(cmd_tpe);
                            dba.close();
                        }

                        dba.close();
                        return serverResult;
                    }


            }else {
                // Limits exceeded: nothing is ordered and serverResult keeps its previous value,
                // so the caller prints only if stock already covers the request.
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(ctx, "Nombre maximal de vouchers pour ce tpe : " + con.getMax_stock() +
                                "\nNombre maximal de vouchers par commande : " + max_telecharge, Toast.LENGTH_LONG).show();
                    }
                });
            }

        }else {
                // Server unreachable: nothing is ordered either, and a toast reports the missing
                // connection.
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(ctx, "Pas de connexion internet ou serveur inaccéssible.", Toast.LENGTH_LONG).show();
                    }
                });
            }


        // Every exit that reaches this point closes the spinner and the first helper before
        // returning the current serverResult.
        if (dialogWait.isShowing()) dialogWait.dismiss();
        db.close();
        return serverResult;

    }

    /**
     * Runs one order-and-print job on an AsyncTask. onPreExecute builds both dialogs on the UI
     * thread, doInBackground orders and prints, and onPostExecute reports the outcome and, on
     * success, clears the job state. The printer and resend dialogs call this method again to
     * resume or retry.
     */
    public void asyncOnOfflinePrinting(final int id_operateur, final int id_pro, final int nb_imp, final boolean forceCommande) {
        class GetDataJSON extends AsyncTask<String, Void, String> {
            Context context;

            public GetDataJSON(Context ctx) {
                context = ctx;
            }

            @Override
            protected String doInBackground(String... params) {
                String commandStatus="";
                // Only the shortfall is ordered: 10 requested with 4 in stock orders 6.
                if (nb_imp > remaningVoucher) {
                    commandStatus = sendCommandOperation(context, String.valueOf(Id_tpe),
                            String.valueOf(Id_vendor), String.valueOf(id_pro), String.valueOf(nb_imp - remaningVoucher), forceCommande);
                }
                // Java binds | tighter than &&, so printing needs an empty or success status and
                // enough stock. After the order of 6 above succeeds, remaningVoucher is recounted
                // to 10 and printing proceeds. A retry or failure status, or stock still short,
                // sets onlyCommand instead.
                if (commandStatus.equals(TAG_SUCCESS) | commandStatus.equals("")&&nb_imp<=remaningVoucher) {
                    Log.e("Here","for commande");
                    onlyCommand=false;
                    onoffline(id_operateur, id_pro, stpe, nb_imp,context);
                    progress = numVoucherProblem;
                } else {
                    Log.e("We cannot print","inferieur"+commandStatus+" - "+nb_imp+" - "+remaningVoucher);
                    onlyCommand = true;
                }
                // The external-printer flag is cleared whatever happened, so the next click reads
                // the printer state again.
                response = false;

                return printResult;
            }

            /**
             * Both dialogs are created here, on the UI thread, before doInBackground runs;
             * sendCommandOperation and onoffline need them to exist.
             */
            @Override
            protected void onPreExecute() {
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
                        cancel(true);
                    }
                });

                // The progress bar is prepared but not shown here; onoffline and
                // sendCommandOperation show it when their loops start.
                dialogBar = new ProgressDialog(context);
                dialogBar.setCanceledOnTouchOutside(false);
                dialogBar.setCancelable(false);
                dialogBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                dialogBar.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancel(true);
                    }
                });
            }

            /**
             * Chooses one report: the order dialog when nothing was printed, a resend prompt on
             * TAG_RETRY, or otherwise the print result.
             */
            @Override
            protected void onPostExecute(String result) {
                alertDialog = new AlertDialog.Builder(Product4gLteVoix.this).create();
                alertDialog.setTitle("Statu de la commande");
                alertDialog.setMessage(serverResultMessage);


                // Parsed as (success or fail) and onlyCommand, so an order report appears only
                // when printing did not run. Its button clears the order result for the next job.
                if (serverResult.equals(TAG_SUCCESS) | serverResult.equals(TAG_FAIL) && onlyCommand) {
                    alertDialog.setMessage(serverResultMessage);
                    alertDialog.setButton("", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            serverResult = "";
                            serverResultMessage = "";
                            onlyCommand=false;
                        }
                    });
                    alertDialog.show();
                } else if (serverResult.equals(TAG_RETRY)) {
                    // Resending calls this method again with forceCommande true, which makes
                    // sendCommandOperation reuse the unfinished command through the resender
                    // servlet.
                    alertDialog.setButton("Réenvoyer", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            asyncOnOfflinePrinting(id_operateur, id_pro, nb_imp, true);
                        }
                    });
                    alertDialog.setButton2("Réenvoyer plus-tard", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialog.dismiss();
                            serverResult = "";
                            serverResultMessage = "";
                        }
                    });
                    alertDialog.show();
                } else {
                    // An interrupted job leaves list_v, numVoucherProblem, imp and id untouched,
                    // so the printer dialog's resume button continues it.
                    if (printResult.toString().equals("Problem")) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(getApplicationContext(), "Impression intérrompue", Toast.LENGTH_SHORT).show();
                            }
                        });
                        dialogWait.dismiss();
                        return;
                    }
                    // A finished job clears its list, impression and index, so the next click
                    // starts a new job.
                    if (printResult.toString().equals("success")) {
                        dialogWait.dismiss();
                        alertDialog = new AlertDialog.Builder(Product4gLteVoix.this).create();
                        alertDialog.setTitle("Status d'impression ");
                        alertDialog.setMessage("Impression terminer avec succes ");
                        list_v.clear();
                        imp = null;
                        id = 0;
                        alertDialog.setButton("", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

                        alertDialog.show();
                        dialogBar.dismiss();
                        numVoucherProblem = 0;
                        strOnline = null;
                        printerProblem = false;
                        printResult = "";
                    }
                }
                // When there is no order message to show, any alert still open is closed,
                // including the print-success alert created above.
                if (serverResultMessage.equals("") && alertDialog.isShowing())
                    alertDialog.dismiss();
            }
        }
        GetDataJSON G = new GetDataJSON(this);
        G.execute();

    }

    /**
     * Reads the built-in printer's state through PosPrinter.getPrinterInfo and sets
     * printerProblem. The printer counts as fine when paper is present and the temperature is
     * below 45; otherwise a blocking dialog is shown. Paper is tested first, so a printer that is
     * both empty and hot reports paper. It is called from the background thread, so the dialog is
     * set up there and shown through runOnUiThread.
     */
    public void printerProblem(Context mContext, final int id_operateur, final int id_pro) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (dialogBar.isShowing())
                    dialogBar.dismiss();

            }
        });

        PosPrinterInfo ppi = new PosPrinterInfo();

        // Printer 0 is queried; ppi receives the paper flag and the temperature read below.
        PosPrinter.getPrinterInfo(0, ppi);

        if (ppi.mHavePaper != 0 && ppi.mTemperature < 45) {

            printerProblem = false;
        } else {

            firstImp = false;
            printerProblem = true;
            if (ppi.mHavePaper == 0) {
                statu = 100;
                dlg.setTitle("Veuillez verifier votre support papier");
                // With 10 requested and the index at 4, the message names voucher 4 and says 6
                // remain.
                dlg.setMessage("Votre impression s'est arréter au voucher N° " + numVoucherProblem + "\nIl se peut que se dernier soit endommagé\nNombre de vouchers restant à imprimer : "+(nbv - numVoucherProblem));
                dlg.setCancelable(false);
                // Reloading paper reruns the job with the original quantity. list_v is still
                // filled, so printing resumes at the stored index.
                dlg.setButton("Papier rechargé", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Log.e("Liste voucher size",""+list_v.size());
                        asyncOnOfflinePrinting(id_operateur, id_pro, nbv,false);
                    }
                });
                // Cancelling drops the unprinted part of the job, uploads what was printed and
                // resets the job state, so the next click starts fresh.
                dlg.setButton2("Annuler", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        list_v.clear();
                        dlg.dismiss();
                        telecollect();
                        numVoucherProblem = 0;
                        printResult="";
                        strOnline = null;
                        printerProblem = false;
                        list_v.clear();
                        imp = null;
                        id = 0;
                    }
                });

                runOnUiThread(new Runnable() {
                    public void run() {
                        dlg.show();
                    }
                });

            } else if (ppi.mTemperature >= 45) {
                statu = 101;
                printerProblem = true;
                dlg.setTitle("Surchauffage de l'imprimante");
                // With 10 requested and the index at 4, this names voucher 5 and says 5 remain,
                // because the voucher at the index had already printed when the check ran.
                dlg.setMessage("Votre imprimante surchauffe au niveau du voucher n° " + (numVoucherProblem + 1) + "\nNombre de vouchers restant à imprimer : "+(nbv - numVoucherProblem -1)+"\nVeuillez réesseyer ulterièrement");
                dlg.setCancelable(false);

                // Continuing reruns the job; statu 101 makes onoffline skip the voucher already
                // printed.
                dlg.setButton("Continuer", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        asyncOnOfflinePrinting(id_operateur, id_pro, nbv,false);
                    }
                });
                // Postponing starts an upload and then resets the job as the paper dialog's cancel
                // does.
                dlg.setButton2("Réesseyer plus tard", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        telecollect();
                        numVoucherProblem = 0;
                        printResult="";
                        strOnline = null;
                        printerProblem = false;
                        list_v.clear();
                        imp = null;
                        id = 0;
                    }
                });

                runOnUiThread(new Runnable() {
                    public void run() {
                        dlg.show();
                    }
                });

            }

        }
    }

    /**
     * Uploads printed-voucher records on a new thread, one pending impression at a time. For each
     * impression it posts a two-element JSON array, the impression packet followed by its vouchers
     * packet, together with the terminal id, and reads the first character of the reply. '1'
     * updates the impression's telecollect row and deletes the uploaded vouchers from the
     * telecollect table, '0' shows an error toast, and any other reply changes nothing. If the
     * server does not accept a TCP connection within 20 s the whole upload is skipped, and each
     * impression is checked again with a 3 s timeout.
     */
    public void telecollect() {
        Thread t1 = new Thread(new Runnable() {
            public void run() {
                Log.e("Telecollect ", "Starting");
                DatabaseHelper db5 = new DatabaseHelper(getApplicationContext());
                configuration con = db5.get_Configuration(1);
                ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
                cd.isConnectingToInternet(getApplicationContext());
                if (isReachableByTcp(con.getIp1(), Integer.valueOf(con.getPort1()), 20000)) {
                    db = new DatabaseHelper(getApplicationContext());
                    List<impression_telecollecte> imp_tel_list = db.get_Imp_tellecolecte_list();
                    db.close();
                    for (int i = 0; i < imp_tel_list.size(); i++) {
                        // idd links the pending telecollect row to its impression record and to
                        // the vouchers recorded under it.
                        int idd = imp_tel_list.get(i).getID_IMPRESSION();
                        JSONArray jArray = new JSONArray();
                        impression impp = db.Get_impression(idd);
                        List<voucher> List_voucher = db.Get_Voucher_telecollect_list__By_ID_Impression(idd);
                        Json_Model JM = new Json_Model();
                        Json_Voucher_Telecollect JVT = new Json_Voucher_Telecollect();
                        Json_Impression JI = new Json_Impression();
                        // If building either packet fails, the exception is only logged and that
                        // packet stays null.
                        JSONObject impression_packet = null, voucher_packet = null;
                        try {
                            voucher_packet = JM.Build_Json_File_Model_Simple(JVT.toJSONs_Array(List_voucher), JVT.getTAG_VOUCHER_TELECOLLECT());
                            impression_packet = JM.Build_Json_File_Model_Simple(JI.toJSONs_Array(impp), JI.getTAG_IMPRESSION());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        jArray.put(impression_packet);
                        Log.e("telecollecte imp ", impression_packet.toString());
                        Log.e("telecollecte voucher ", voucher_packet.toString());
                        jArray.put(voucher_packet);
                        Log.e("telecollecte array ", jArray.toString());
                        int Id_tpe = con.getID_TPE();
                        db5.close();
                        ConnectionDetector cn = new ConnectionDetector(getApplicationContext());
                        String Adrr = cn.Get_adresse_binder(con.getIp1(), con.getIp2(),
                                con.getDNS1(), con.getDNS2(), con.getPort1(), con.getPort2());
                        // Uploads go to the telecollect servlet at the same address used for
                        // orders.
                        String Tel_url = "http://" + Adrr + "/front/tpe_telecollect_packet";
                        Log.e("telecollecte url ", Tel_url);

                        // Relaxes the thread policy before the blocking post below.
                        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                        StrictMode.setThreadPolicy(policy);
                        jParser = new JSONParser();
                        if (isReachableByTcp(con.getIp1(), Integer.valueOf(con.getPort1()), 3000)) {
                            try {
                                Log.e("telecollecte", "0");
                                // The terminal id and the array text are passed to
                                // getstringOFromUrl2, whose reply is read as a short status
                                // string.
                                String str = jParser.getstringOFromUrl2(Tel_url, String.valueOf(Id_tpe), jArray.toString());

                                Log.e("telecollecte", str);
                                final char ch = (str == null || str.isEmpty()) ? ' ' : str.charAt(0);
                                if (ch == '0') {
                                    Product4gLteVoix.this.runOnUiThread(new Runnable() {
                                        public void run() {
                                            Toast t = Toast.makeText(getApplicationContext(), "Erreur telecollecte ", Toast.LENGTH_SHORT);
                                            t.show();
                                        }
                                    });
                                }
                                if (ch == '1') {

                                    Log.e("telecollecte", "1");
                                    // The update is keyed by impression id with an empty status,
                                    // which replaces the "Not_ok" written at print time.
                                    impression_telecollecte impt = new impression_telecollecte(0, idd, "");
                                    Log.e("telecollecte", "2");

                                    db.update_Impression_telecollecte(impt);
                                    //Supprimer les vouchers dans la tabe telecollection une Fois la tellecollection terminer
                                    List<voucher> List_voucher_sans_tel = new ArrayList<>();
                                    List<impression_telecollecte> imp_tel = db.get_Imp_tellecolecte_list();
                                    for (int j = 0; j < imp_tel.size(); j++) {
                                        List<voucher> List_v = db.Get_Voucher_telecollect_list__By_ID_Impression(imp_tel.get(j).getID_IMPRESSION());
                                        List_voucher_sans_tel.addAll(List_v);
                                    }
                                    Log.e("telecollecte", "3");
                                    // Only the vouchers sent in this packet are deleted, so
                                    // vouchers recorded for the same impression after the packet
                                    // was built stay for a later upload.
                                    for (int k = 0; k < List_voucher.size(); k++) {
                                        Log.e("telecollecte", "4");
                                        db.Delete_voucher_telecollect(List_voucher.get(k));
                                        db = new DatabaseHelper(getApplicationContext());
                                    }
                                    Log.e("telecollecte", "5");
                                    Product4gLteVoix.this.runOnUiThread(new Runnable() {
                                        public void run() {
                                            Toast t = Toast.makeText(getApplicationContext(), "Telecollecte a jour :)", Toast.LENGTH_SHORT);
                                            t.show();
                                        }
                                    });
                                    Log.e("telecollecte", "6");
                                }
                            } catch (Exception e) {
                                // Any failure during the post or while handling its reply shows
                                // one toast, and the loop moves on to the next impression.
                                Product4gLteVoix.this.runOnUiThread(new Runnable() {
                                    public void run() {
                                        Toast t = Toast.makeText(getApplicationContext(), "Time out ou erreur serveur", Toast.LENGTH_SHORT);
                                        t.show();
                                    }
                                });
                            }
                        } else {
                            Product4gLteVoix.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast t = Toast.makeText(getApplicationContext(), "Le serveur ne repond pas", Toast.LENGTH_SHORT);
                                    t.show();
                                }
                            });
                        }

                    }
                    db.close();
                } else {
                    Product4gLteVoix.this.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Telecollecte : Pas de connexion internet ou serveur inaccéssible.", Toast.LENGTH_LONG).show();
                        }
                    });
                }
                Log.e("Telecollect ", "Ending");
            }
        });
        t1.start();
    }

    /**
     * Callbacks for built-in printer jobs. They only log start, finish and errors, so failures
     * reported here do not change printResult.
     */
    private PrinterListener printer_callback = new PrinterListener();
    private PrinterListener printer_callback2 = new PrinterListener();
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
            Log.d("Printer", "Error "+"errorcode = "+errorCode+" detail = "+detail);
        }

    }
    /**
     * The format is year-month-day, a space, then 24-hour time, so splitting on the space gives
     * the date alone; the default locale supplies the digits.
     */
    public String getDateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * Joins two arrays, the first one's bytes before the second's: 3 bytes and 2 bytes give 5. A
     * null argument throws NullPointerException when its length is read.
     */
    public byte[] Combinator(byte[] one, byte[] two) {
        byte[] combined = new byte[one.length + two.length];
        System.arraycopy(one, 0, combined, 0, one.length);
        System.arraycopy(two, 0, combined, one.length, two.length);
        return combined;
    }

    /**
     * Left-pads each part with zeros to four characters and joins them with a hyphen: "7" and "25"
     * give "0007-0025". A part longer than four characters is kept whole, so "12345" and "3" give
     * "12345-0003".
     */
    public String stantardizeIDTerminal(String idDist, String idvendor) {
        String idTerminal = "";
        int length_vendor = 4 - idvendor.length();
        int length_dist = 4 - idDist.length();
        for (int i = 0; i < length_dist; i++)
            idTerminal = idTerminal + "0";
        idTerminal = idTerminal + idDist + "-";
        for (int j = 0; j < length_vendor; j++)
            idTerminal = idTerminal + "0";
        return idTerminal + idvendor;

    }

    /**
     * Inserts a space after the fourth and ninth characters, so the 14-digit code "12345678901234"
     * becomes "1234 56789 01234". A shorter code gets only the spaces its length reaches.
     */
    public String StandardizeCodeFormat(String Code) {
        String Standard_Code = "";
        for (int i = 0; i < Code.length(); i++) {
            Standard_Code = Standard_Code + Code.charAt(i);
            if (i == 3 || i == 8)
                Standard_Code = Standard_Code + " ";
        }
        return Standard_Code;
    }

/**
 * Decrypts a stored recharge code with the RSA helper and left-pads the result with zeros to 14
 * characters: "12345" becomes nine zeros followed by "12345". Longer results are left as they are.
 * An IOException is only logged.
 */
public String decrypte_cr(String CR) {
    String msg = null;
    RSA rs = new RSA();
    try {
        msg = rs.decrypt(CR, RSA.PRIVATE_KEY, RSA.MODULUS);
    } catch (IOException e) {
        e.printStackTrace();
    }
    if (msg.length() < 14) {
        int length = 14 - msg.length();
        for (int i = 0; i < length; i++) {
            msg = "0" + msg;
        }
    }
    return msg;
}
	/**
	 * Renders text at size 45 into a white bitmap sized to its bounds plus 6 pixels and saves it
	 * as cdr.png in the app's files directory; the external path then turns that file into printer
	 * bytes. The PNG format ignores the quality argument.
	 */
	public void T2I(String text)throws IOException{
		 Paint textPaint = new Paint() {        
		    {
		      setColor(Color.BLACK);
		      setTextAlign(Paint.Align.LEFT);
		      setTextSize(45);
		      setAntiAlias(true);
		    }
		  };

		  Rect bounds = new Rect();
		  textPaint.getTextBounds(text, 0, text.length(), bounds);
		  Bitmap bmp = Bitmap.createBitmap(bounds.width()+6, bounds.height()+6, Bitmap.Config.RGB_565);
		  Canvas canvas = new Canvas(bmp);
		  canvas.drawColor(Color.WHITE);
		  // Drawing starts at x 0 with the baseline 35 pixels down; the height comes from the
		  // measured bounds plus 6.
		  canvas.drawText(text, 0, 35, textPaint);
		  FileOutputStream stream = new FileOutputStream(new File(getFilesDir(), "cdr.png"));
		  bmp.compress(Bitmap.CompressFormat.PNG, 85, stream);
		  bmp.recycle();
		  stream.close();
	}

    /**
     * Same rendering at size 60, with 8 pixels of margin and the baseline at 45, for the built-in
     * printer. It writes to the same cdr.png, so the file always holds the code rendered last.
     */
    public void T2II(String text) throws IOException {
        Paint textPaint = new Paint() {
            {
                setColor(Color.BLACK);
                setTextAlign(Paint.Align.LEFT);
                setTextSize(60);
                setAntiAlias(true);
            }
        };

        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        Bitmap bmp = Bitmap.createBitmap(bounds.width() + 8, bounds.height() + 8, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.WHITE);
        canvas.drawText(text, 0, 45, textPaint);
        FileOutputStream stream = new FileOutputStream(new File(getFilesDir(), "cdr.png"));
        bmp.compress(Bitmap.CompressFormat.PNG, 85, stream);
        bmp.recycle();
        stream.close();
    }

/**
 * Cuts text into pieces of the given size, with the last piece shorter: 70 characters with size 33
 * give 33, 33 and 4. An empty text gives an empty list. The capacity uses the rounded-up quotient,
 * so a size of 0 throws ArithmeticException there.
 */
public static List<String> SplitMessage(String text, int size) { 
        List<String> ret = new ArrayList<String>((text.length() + size - 1) / size); 
        for (int start = 0; start < text.length(); start += size) { 
          ret.add(text.substring(start, Math.min(text.length(), start + size))); 
        } 
        return ret; 
            }

    /**
     * Same rendering as T2II, but written to Montant.png on external storage, where the external
     * path reads the amount image back.
     */
    public void T2III(String text) throws IOException {
        Paint textPaint = new Paint() {
            {
                setColor(Color.BLACK);
                setTextAlign(Paint.Align.LEFT);
                setTextSize(60);
                setAntiAlias(true);
            }
        };

        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        Bitmap bmp = Bitmap.createBitmap(bounds.width() + 8, bounds.height() + 8, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.WHITE);
        canvas.drawText(text, 0, 45, textPaint);
        FileOutputStream stream = new FileOutputStream(new File("/sdcard/Montant" + ".png"));
        bmp.compress(Bitmap.CompressFormat.PNG, 85, stream);
        bmp.recycle();
        stream.close();
    }


    /**
     * Prints the current voucher v on the built-in printer. The lowercased product name selects a
     * layout through independent keyword tests, so a name that matches two keywords goes through
     * two blocks and prints twice. Each block wraps the distributor message, builds the ticket
     * texts, decrypts and formats the recharge code, renders it to cdr.png with T2II and sends
     * three jobs to the printer service. IO and printer failures are rethrown as RuntimeException,
     * which onoffline catches as a print problem.
     */
    public void voucherStyleForInternalPrinter(int idProduit) {
        db = new DatabaseHelper(getApplicationContext());
        produit p = db.get_Produit(idProduit);
        distributeur dis = db.get_Distributeur_BY_ID(p.getID_DISTRIBUTEUR());
        final String productName = p.getNAME_PRODUIT();

        if (productName.toLowerCase().contains("djezzy")) {
            //Lgo impression voucher

            String msg = "", message = "";


            // The distributor message is cut into 33-character lines; an empty message adds
            // nothing.
            message = dis.getMESSAGE();
            if (message.equals(""))
                msg = message;
            else {
                List<String> mesg = new ArrayList<>();
                mesg = SplitMessage(message, 33);
                for (int w = 0; w < mesg.size(); w++) {
                    msg += mesg.get(w) + "\n";
                }
            }
            // The terminal id is made from the distributor id and the vendor id, each padded to
            // four digits.
            String vc = stantardizeIDTerminal(p.getID_DISTRIBUTEUR().toString(), String.valueOf(Id_vendor));
            final String Text_v = "\n" + "--------------------------------" + "\n" +
                    "ID TERMINAL : " + vc + "\n" +
                    "Nom COMMERCANT :" + Nom_vendor + "\n" +
                    "DATE : " + getDateTime() + "\n" +
                    "--------------------------------" + "\n" +
                    "N_Serie : " + v.getNUMERO_DE_SERIE() + "\n" +
                    "Expire le: " + v.getDATE_DEXPIRATION() + "\n" +
                    "Montant TTC :" + p.getMONTANT() + "DA" + "\n" +
                    "------ Code de recharge ------" + "\n\n";
            // The instructions give the dialling formula followed directly by the wrapped message.
            final String Text_v2 =
                    "----- Instruction de recharge ---" + "\n" +
                            "Composez " + p.getFORMULE_DE_RECHARGE() + "" + msg + "\n\n\n\n";
            String Code_de_recharge_crypte = v.getCODE_DE_RECHARGE();
            String Code_de_recharge_decrypte = decrypte_cr(Code_de_recharge_crypte);
            String code = StandardizeCodeFormat(Code_de_recharge_decrypte);
            try {
                // The code image must be written before the jobs are built, since the third job
                // loads cdr.png.
                T2II(code);
            } catch (IOException e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
            try {
                try {
                    // Gray level and font are set again before each voucher.
                    ServiceManager.getInstence().getPrinter().setPrintGray(1000);
                    ServiceManager.getInstence().getPrinter().setPrintFont("simsun.ttc");
                    // Each job is a JSON array under the key "spos" that holds text entries and
                    // one image entry, and it is sent with a one-element bitmap array. The three
                    // printJson fields are reused for every voucher, and put replaces the previous
                    // "spos" value.
                    JSONArray printTest = new JSONArray();
                    JSONArray printTest2 = new JSONArray();
                    JSONArray printTest3 = new JSONArray();
                    JSONObject json111 = new JSONObject();
                    json111.put("content-type","jpg");
                    json111.put("position","center");
                    json111.put("height","-1");
                    JSONObject json112 = new JSONObject();
                    json112.put("content-type","txt");
                    json112.put("content", "--------------------------------");
                    json112.put("size","2");
                    json112.put("position","left");
                    json112.put("offset","0");
                    json112.put("bold","1");
                    json112.put("italic","0");
                    json112.put("height","-1");
                    printTest2.put(json112);
                    printTest2.put(json111);
                    JSONObject json12 = new JSONObject();
                    json12.put("content-type","txt");
                    json12.put("content",Text_v);
                    json12.put("size","2");
                    json12.put("position","left");
                    json12.put("offset","0");
                    json12.put("bold","1");
                    json12.put("italic","0");
                    json12.put("height","-1");
                    JSONObject json13 = new JSONObject();
                    json13.put("content-type","jpg");
                    json13.put("position","center");
                    json13.put("height","-1");
                    JSONObject json11 = new JSONObject();
                    json11.put("content-type","jpg");
                    json11.put("position","center");
                    json11.put("height","-1");
                    JSONObject json16 = new JSONObject();
                    json16.put("content-type","txt");
                    json16.put("content",Text_v2);
                    json16.put("size","2");
                    json16.put("position","left");
                    json16.put("offset","0");
                    json16.put("bold","1");
                    json16.put("italic","0");
                    json16.put("height","-1");
                    printTest.put(json12);
                    printTest.put(json11);
                    printTest3.put(json13);
                    printTest3.put(json16);
                    printJson.put("spos",printTest);
                    printJson2.put("spos",printTest2);
                    printJson3.put("spos",printTest3);
                    // In this layout the middle job's bitmap array holds null.
                    Bitmap[] bitmap = { BitmapFactory.decodeResource( getResources(), R.drawable.djezzymoon_int),};
                    Bitmap[] bitmaps = { null };
                    Bitmap[] bitmapss = { BitmapFactory.decodeFile(new File(getFilesDir(), "cdr.png").getPath()) };

                    // The first two jobs go through printNoFeed and only the last through print,
                    // so the three parts come out as one ticket.
                    ServiceManager.getInstence().getPrinter().printNoFeed(printJson2.toString(),bitmap,printer_callback);
                    ServiceManager.getInstence().getPrinter().printNoFeed(printJson.toString(),bitmaps,printer_callback);
                    ServiceManager.getInstence().getPrinter().print(printJson3.toString(),bitmapss,printer_callback);
                    printResult = "success";
                } catch (JSONException e) {
                    // A JSON error is only logged, and printResult is not set in that case.
                    e.printStackTrace();
                    Log.e("MAIN", "JESON ERROR");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("MAIN", " ERROR");
                throw new RuntimeException(e);
            }
        }

        // Second operator layout: the same texts and code as the first, with a different header
        // logo and a product logo in the middle job.
        if (productName.toLowerCase().contains("ooredoo")) {
            //Lgo impression voucher

            String msg = "", message = "";


            message = dis.getMESSAGE();
            if (message.equals(""))
                msg = message;
            else {
                List<String> mesg = new ArrayList<>();
                mesg = SplitMessage(message, 33);
                for (int w = 0; w < mesg.size(); w++) {
                    msg += mesg.get(w) + "\n";
                }
            }
            String vc = stantardizeIDTerminal(p.getID_DISTRIBUTEUR().toString(), String.valueOf(Id_vendor));
            final String Text_v = "\n" + "--------------------------------" + "\n" +
                    "ID TERMINAL : " + vc + "\n" +
                    "Nom COMMERCANT :" + Nom_vendor + "\n" +
                    "DATE : " + getDateTime() + "\n" +
                    "--------------------------------" + "\n" +
                    "N_Serie : " + v.getNUMERO_DE_SERIE() + "\n" +
                    "Expire le: " + v.getDATE_DEXPIRATION() + "\n" +
                    "Montant TTC :" + p.getMONTANT() + "DA" + "\n" +
                    "------ Code de recharge ------" + "\n\n";
            final String Text_v2 =
                    "----- Instruction de recharge ---" + "\n" +
                            "Composez " + p.getFORMULE_DE_RECHARGE() + "" + msg + "\n\n\n\n";
            String Code_de_recharge_crypte = v.getCODE_DE_RECHARGE();
            String Code_de_recharge_decrypte = decrypte_cr(Code_de_recharge_crypte);
            String code = StandardizeCodeFormat(Code_de_recharge_decrypte);
            try {
                T2II(code);
            } catch (IOException e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
            try {
                try {
                    ServiceManager.getInstence().getPrinter().setPrintGray(1000);
                    ServiceManager.getInstence().getPrinter().setPrintFont("simsun.ttc");
                    JSONArray printTest = new JSONArray();
                    JSONArray printTest2 = new JSONArray();
                    JSONArray printTest3 = new JSONArray();
                    JSONObject json111 = new JSONObject();
                    json111.put("content-type","jpg");
                    json111.put("position","center");
                    json111.put("height","-1");
                    JSONObject json112 = new JSONObject();
                    json112.put("content-type","txt");
                    json112.put("content", "--------------------------------");
                    json112.put("size","2");
                    json112.put("position","left");
                    json112.put("offset","0");
                    json112.put("bold","1");
                    json112.put("italic","0");
                    json112.put("height","-1");
                    printTest2.put(json112);
                    printTest2.put(json111);
                    JSONObject json12 = new JSONObject();
                    json12.put("content-type","txt");
                    json12.put("content",Text_v);
                    json12.put("size","2");
                    json12.put("position","left");
                    json12.put("offset","0");
                    json12.put("bold","1");
                    json12.put("italic","0");
                    json12.put("height","-1");
                    JSONObject json13 = new JSONObject();
                    json13.put("content-type","jpg");
                    json13.put("position","center");
                    json13.put("height","-1");
                    JSONObject json11 = new JSONObject();
                    json11.put("content-type","jpg");
                    json11.put("position","center");
                    json11.put("height","-1");
                    JSONObject json16 = new JSONObject();
                    json16.put("content-type","txt");
                    json16.put("content",Text_v2);
                    json16.put("size","2");
                    json16.put("position","left");
                    json16.put("offset","0");
                    json16.put("bold","1");
                    json16.put("italic","0");
                    json16.put("height","-1");
                    printTest.put(json12);
                    printTest.put(json11);
                    printTest3.put(json13);
                    printTest3.put(json16);
                    printJson.put("spos",printTest);
                    printJson2.put("spos",printTest2);
                    printJson3.put("spos",printTest3);
                    Bitmap[] bitmap = { BitmapFactory.decodeResource( getResources(), R.drawable.evo_ext),};
                    Bitmap[] bitmaps = { BitmapFactory.decodeResource( getResources(), R.drawable.ooredoo),};
                    Bitmap[] bitmapss = { BitmapFactory.decodeFile(new File(getFilesDir(), "cdr.png").getPath()) };

                    ServiceManager.getInstence().getPrinter().printNoFeed(printJson2.toString(), bitmap, printer_callback);
                    ServiceManager.getInstence().getPrinter().printNoFeed(printJson.toString(),bitmaps,printer_callback);
                    ServiceManager.getInstence().getPrinter().print(printJson3.toString(), bitmapss, printer_callback);
                    printResult = "success";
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
        // Third operator layout: its instruction text ends with one fewer blank line, and its
        // logos differ.
        if (productName.toLowerCase().contains("mobilis")) {

            //Lgo impression voucher

            String msg = "", message = "";


            message = dis.getMESSAGE();
            if (message.equals(""))
                msg = message;
            else {
                List<String> mesg = new ArrayList<>();
                mesg = SplitMessage(message, 33);
                for (int w = 0; w < mesg.size(); w++) {
                    msg += mesg.get(w) + "\n";
                }
            }
            String vc = stantardizeIDTerminal(p.getID_DISTRIBUTEUR().toString(), String.valueOf(Id_vendor));
            final String Text_v = "\n" + "--------------------------------" + "\n" +
                    "ID TERMINAL : " + vc + "\n" +
                    "Nom COMMERCANT :" + Nom_vendor + "\n" +
                    "DATE : " + getDateTime() + "\n" +
                    "--------------------------------" + "\n" +
                    "N_Serie : " + v.getNUMERO_DE_SERIE() + "\n" +
                    "Expire le: " + v.getDATE_DEXPIRATION() + "\n" +
                    "Montant TTC :" + p.getMONTANT() + "DA" + "\n" +
                    "------ Code de recharge ------" + "\n\n";
            final String Text_v2 =
                    "----- Instruction de recharge ---" + "\n" +
                            "Composez " + p.getFORMULE_DE_RECHARGE() + "" + msg + "\n\n\n";
            String Code_de_recharge_crypte = v.getCODE_DE_RECHARGE();
            String Code_de_recharge_decrypte = decrypte_cr(Code_de_recharge_crypte);
            String code = StandardizeCodeFormat(Code_de_recharge_decrypte);
            try {
                T2II(code);
            } catch (IOException e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
            try {
                try {
                    ServiceManager.getInstence().getPrinter().setPrintGray(1000);
                    ServiceManager.getInstence().getPrinter().setPrintFont("simsun.ttc");
                    JSONArray printTest = new JSONArray();
                    JSONArray printTest2 = new JSONArray();
                    JSONArray printTest3 = new JSONArray();
                    JSONObject json111 = new JSONObject();
                    json111.put("content-type","jpg");
                    json111.put("position","center");
                    json111.put("height","-1");
                    JSONObject json112 = new JSONObject();
                    json112.put("content-type","txt");
                    json112.put("content", "--------------------------------");
                    json112.put("size","2");
                    json112.put("position","left");
                    json112.put("offset","0");
                    json112.put("bold","1");
                    json112.put("italic","0");
                    json112.put("height","-1");
                    printTest2.put(json112);
                    printTest2.put(json111);
                    JSONObject json12 = new JSONObject();
                    json12.put("content-type","txt");
                    json12.put("content",Text_v);
                    json12.put("size","2");
                    json12.put("position","left");
                    json12.put("offset","0");
                    json12.put("bold","1");
                    json12.put("italic","0");
                    json12.put("height","-1");
                    JSONObject json13 = new JSONObject();
                    json13.put("content-type","jpg");
                    json13.put("position","center");
                    json13.put("height","-1");
                    JSONObject json11 = new JSONObject();
                    json11.put("content-type","jpg");
                    json11.put("position","center");
                    json11.put("height","-1");
                    JSONObject json16 = new JSONObject();
                    json16.put("content-type","txt");
                    json16.put("content",Text_v2);
                    json16.put("size","2");
                    json16.put("position","left");
                    json16.put("offset","0");
                    json16.put("bold","1");
                    json16.put("italic","0");
                    json16.put("height","-1");
                    printTest.put(json12);
                    printTest.put(json11);
                    printTest3.put(json13);
                    printTest3.put(json16);
                    printJson.put("spos",printTest);
                    printJson2.put("spos",printTest2);
                    printJson3.put("spos",printTest3);
                    Bitmap[] bitmap = { BitmapFactory.decodeResource( getResources(), R.drawable.mobilis_int),};
                    Bitmap[] bitmaps = { BitmapFactory.decodeResource( getResources(), R.drawable.datanews_int),};
                    Bitmap[] bitmapss = { BitmapFactory.decodeFile(new File(getFilesDir(), "cdr.png").getPath()) };

                    ServiceManager.getInstence().getPrinter().printNoFeed(printJson2.toString(), bitmap, printer_callback);
                    ServiceManager.getInstence().getPrinter().printNoFeed(printJson.toString(),bitmaps,printer_callback);
                    ServiceManager.getInstence().getPrinter().print(printJson3.toString(), bitmapss, printer_callback);
                    printResult = "success";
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
        // This keyword splits on "fix" in the name. Both branches print the logo and agent line
        // first, then the amount in large centred text with the print date, serial and expiry,
        // then the code image and instructions. They differ only in the product logo read from
        // external storage.
        if (productName.toLowerCase().contains("idoom")) {
            if (productName.toLowerCase().contains("fix")) {
                //Lgo impression voucher
                String msg = "", message = "";


                message = dis.getMESSAGE();
                if (message.equals(""))
                    msg = message;
                else {
                    List<String> mesg = new ArrayList<>();
                    mesg = SplitMessage(message, 33);
                    for (int w = 0; w < mesg.size(); w++) {
                        msg += mesg.get(w) + "\n";
                    }
                }
                String vc = stantardizeIDTerminal(p.getID_DISTRIBUTEUR().toString(), String.valueOf(Id_vendor));
                // The agent line uses the raw vendor id and name, not the padded terminal id.
                final String Text_v = "\n" + "--------------------------------" + "\n" +
                        "Agent: " + Id_vendor + "-" + Nom_vendor + "\n\n";
                final String Text_v2 =
                        "----- Instruction de recharge ---" + "\n" +
                                "Composez " + p.getFORMULE_DE_RECHARGE() + "\n" + msg + "\n\n\n\n";
                // Print date, serial number and expiry follow the amount in the middle job.
                final String nms_date = "Imprime le : " + getDateTime() + "\n" +
                        "N_Serie : " + v.getNUMERO_DE_SERIE() + "\n" +
                        "Expire le: " + v.getDATE_DEXPIRATION() + "\n" +
                        "------ Code de recharge  ------" + "\n";
                // The amount is printed on its own, larger and centred.
                final String Montant = p.getMONTANT() + "";
                String Code_de_recharge_crypte = v.getCODE_DE_RECHARGE();
                String Code_de_recharge_decrypte = decrypte_cr(Code_de_recharge_crypte);
                String code = StandardizeCodeFormat(Code_de_recharge_decrypte);
                try {
                    T2II(code);
                } catch (IOException e) {
                    e.printStackTrace();
                    throw new RuntimeException(e);
                }
                try {
                    try {
                        ServiceManager.getInstence().getPrinter().setPrintGray(1000);
                        ServiceManager.getInstence().getPrinter().setPrintFont("simsun.ttc");
                        JSONArray printTest = new JSONArray();
                        JSONArray printTest2 = new JSONArray();
                        JSONArray printTest3 = new JSONArray();
                        JSONObject json111 = new JSONObject();
                        json111.put("content-type","jpg");
                        json111.put("position","center");
                        json111.put("height","-1");
                        JSONObject json112 = new JSONObject();
                        json112.put("content-type","txt");
                        json112.put("content", Text_v);
                        json112.put("size","2");
                        json112.put("position","left");
                        json112.put("offset","0");
                        json112.put("bold","1");
                        json112.put("italic","0");
                        json112.put("height","-1");
                        printTest2.put(json111);
                        printTest2.put(json112);
                        JSONObject json20 = new JSONObject();
                        json20.put("content-type","txt");
                        json20.put("content",nms_date);
                        json20.put("size","2");
                        json20.put("position","left");
                        json20.put("offset","0");
                        json20.put("bold","1");
                        json20.put("italic","0");
                        json20.put("height","-1");
                        JSONObject json13 = new JSONObject();
                        json13.put("content-type","jpg");
                        json13.put("position","center");
                        json13.put("height","-1");
                        JSONObject json11 = new JSONObject();
                        json11.put("content-type","jpg");
                        json11.put("position","center");
                        json11.put("height","-1");
                        JSONObject json16 = new JSONObject();
                        json16.put("content-type","txt");
                        json16.put("content",Text_v2);
                        json16.put("size","2");
                        json16.put("position","left");
                        json16.put("offset","0");
                        json16.put("bold","1");
                        json16.put("italic","0");
                        json16.put("height","-1");
                        JSONObject json17 = new JSONObject();
                        json17.put("content-type","txt");
                        json17.put("content",Montant);
                        json17.put("size","3");
                        json17.put("position","center");
                        json17.put("offset","0");
                        json17.put("bold","1");
                        json17.put("italic","1");
                        json17.put("height","-1");
                        // The middle job carries the product logo, the amount and the date block;
                        // the last one carries the code image and the instructions.
                        printTest3.put(json11);
                        printTest3.put(json17);
                        printTest3.put(json20);
                        printTest.put(json13);
                        printTest.put(json16);
                        printJson.put("spos",printTest);
                        printJson3.put("spos",printTest3);
                        printJson2.put("spos",printTest2);
                        Bitmap[] bitmap = { BitmapFactory.decodeResource( getResources(), R.drawable.algerietelecomteletic),};
                        Bitmap[] bitmaps = { BitmapFactory.decodeFile(new File(getFilesDir(), "cdr.png").getPath())};
                        Bitmap[] bitma = { BitmapFactory.decodeFile("/sdcard/logo/idoomfixe.bmp")};

                        ServiceManager.getInstence().getPrinter().printNoFeed(printJson2.toString(),bitmap, printer_callback);
                        ServiceManager.getInstence().getPrinter().printNoFeed(printJson3.toString(),bitma, printer_callback2);
                        ServiceManager.getInstence().getPrinter().print(printJson.toString(), bitmaps, printer_callback2);
                        printResult = "success";
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("MAIN", "JESON ERROR");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("MAIN", " ERROR");
                    throw new RuntimeException(e);
                }
            } else {
                //Lgo impression voucher

                String msg = "", message = "";


                message = dis.getMESSAGE();
                if (message.equals(""))
                    msg = message;
                else {
                    List<String> mesg = new ArrayList<>();
                    mesg = SplitMessage(message, 33);
                    for (int w = 0; w < mesg.size(); w++) {
                        msg += mesg.get(w) + "\n";
                    }
                }
                String vc = stantardizeIDTerminal(p.getID_DISTRIBUTEUR().toString(), String.valueOf(Id_vendor));
                final String Text_v = "\n" + "--------------------------------" + "\n" +
                        "Agent: " + Id_vendor + "-" + Nom_vendor + "\n\n";
                final String Text_v2 =
                        "----- Instruction de recharge ---" + "\n" +
                                "Composez " + p.getFORMULE_DE_RECHARGE() + "\n" + msg + "\n\n\n\n";
                final String nms_date = "Imprime le : " + getDateTime() + "\n" +
                        "N_Serie : " + v.getNUMERO_DE_SERIE() + "\n" +
                        "Expire le: " + v.getDATE_DEXPIRATION() + "\n" +
                        "------ Code de recharge  ------" + "\n";
                final String Montant = p.getMONTANT() + "";
                String Code_de_recharge_crypte = v.getCODE_DE_RECHARGE();
                String Code_de_recharge_decrypte = decrypte_cr(Code_de_recharge_crypte);
                String code = StandardizeCodeFormat(Code_de_recharge_decrypte);
                try {
                    T2II(code);
                } catch (IOException e) {
                    e.printStackTrace();
                    throw new RuntimeException(e);
                }
                try {
                    try {
                        ServiceManager.getInstence().getPrinter().setPrintGray(1000);
                        ServiceManager.getInstence().getPrinter().setPrintFont("simsun.ttc");
                        JSONArray printTest = new JSONArray();
                        JSONArray printTest2 = new JSONArray();
                        JSONArray printTest3 = new JSONArray();
                        JSONObject json111 = new JSONObject();
                        json111.put("content-type","jpg");
                        json111.put("position","center");
                        json111.put("height","-1");
                        JSONObject json112 = new JSONObject();
                        json112.put("content-type","txt");
                        json112.put("content", Text_v);
                        json112.put("size","2");
                        json112.put("position","left");
                        json112.put("offset","0");
                        json112.put("bold","1");
                        json112.put("italic","0");
                        json112.put("height","-1");
                        printTest2.put(json111);
                        printTest2.put(json112);
                        JSONObject json20 = new JSONObject();
                        json20.put("content-type","txt");
                        json20.put("content",nms_date);
                        json20.put("size","2");
                        json20.put("position","left");
                        json20.put("offset","0");
                        json20.put("bold","1");
                        json20.put("italic","0");
                        json20.put("height","-1");
                        JSONObject json13 = new JSONObject();
                        json13.put("content-type","jpg");
                        json13.put("position","center");
                        json13.put("height","-1");
                        JSONObject json11 = new JSONObject();
                        json11.put("content-type","jpg");
                        json11.put("position","center");
                        json11.put("height","-1");
                        JSONObject json16 = new JSONObject();
                        json16.put("content-type","txt");
                        json16.put("content",Text_v2);
                        json16.put("size","2");
                        json16.put("position","left");
                        json16.put("offset","0");
                        json16.put("bold","1");
                        json16.put("italic","0");
                        json16.put("height","-1");
                        JSONObject json17 = new JSONObject();
                        json17.put("content-type","txt");
                        json17.put("content",Montant);
                        json17.put("size","3");
                        json17.put("position","center");
                        json17.put("offset","0");
                        json17.put("bold","1");
                        json17.put("italic","1");
                        json17.put("height","-1");
                        printTest3.put(json11);
                        printTest3.put(json17);
                        printTest3.put(json20);
                        printTest.put(json13);
                        printTest.put(json16);
                        printJson.put("spos",printTest);
                        printJson3.put("spos",printTest3);
                        printJson2.put("spos",printTest2);
                        Bitmap[] bitmap = { BitmapFactory.decodeResource( getResources(), R.drawable.algerietelecomteletic),};
                        Bitmap[] bitmaps = { BitmapFactory.decodeFile(new File(getFilesDir(), "cdr.png").getPath())};
                        Bitmap[] bitma = { BitmapFactory.decodeFile("/sdcard/logo/IdoomAdsl.bmp")};

                        ServiceManager.getInstence().getPrinter().printNoFeed(printJson2.toString(),bitmap, printer_callback);
                        ServiceManager.getInstence().getPrinter().printNoFeed(printJson3.toString(),bitma, printer_callback2);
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



        // Either of two keywords selects this layout, and the second keyword picks its own logo
        // for the middle job.
        if (productName.toLowerCase().contains("imadrassa") | productName.toLowerCase().contains("sosousted")) {
            //Lgo impression voucher

            String msg = "", message = "";


            message = dis.getMESSAGE();
            if (message.equals(""))
                msg = message;
            else {
                List<String> mesg = new ArrayList<>();
                mesg = SplitMessage(message, 33);
                for (int w = 0; w < mesg.size(); w++) {
                    msg += mesg.get(w) + "\n";
                }
            }
            String vc = stantardizeIDTerminal(p.getID_DISTRIBUTEUR().toString(), String.valueOf(Id_vendor));
            final String Text_v = "\n" + "--------------------------------" + "\n" +
                    "ID TERMINAL : " + vc + "\n" +
                    "Nom COMMERCANT :" + Nom_vendor + "\n" +
                    "DATE : " + getDateTime() + "\n" +
                    "--------------------------------" + "\n" +
                    "N_Serie : " + v.getNUMERO_DE_SERIE() + "\n" +
                    "Expire le: " + v.getDATE_DEXPIRATION() + "\n" +
                    "Montant TTC :" + p.getMONTANT() + "DA" + "\n" +
                    "------ Code de recharge ------" + "\n\n";
            final String Text_v2 =
                    "----- Instruction de recharge ---" + "\n" +
                            "VISITEZ le site 4glte.at.dz/recharge et suivez les instructions" + "\n" + msg + "\n\n\n\n";

            String Code_de_recharge_crypte = v.getCODE_DE_RECHARGE();
            String Code_de_recharge_decrypte = decrypte_cr(Code_de_recharge_crypte);
            String code = StandardizeCodeFormat(Code_de_recharge_decrypte);
            try {
                T2II(code);
            } catch (IOException e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
            try {
                try {
                    ServiceManager.getInstence().getPrinter().setPrintGray(1000);
                    ServiceManager.getInstence().getPrinter().setPrintFont("simsun.ttc");
                    JSONArray printTest = new JSONArray();
                    JSONArray printTest2 = new JSONArray();
                    JSONArray printTest3 = new JSONArray();
                    JSONObject json111 = new JSONObject();
                    json111.put("content-type","jpg");
                    json111.put("position","center");
                    json111.put("height","-1");
                    JSONObject json112 = new JSONObject();
                    json112.put("content-type","txt");
                    json112.put("content", "--------------------------------");
                    json112.put("size","2");
                    json112.put("position","left");
                    json112.put("offset","0");
                    json112.put("bold","1");
                    json112.put("italic","0");
                    json112.put("height","-1");
                    printTest2.put(json112);
                    printTest2.put(json111);
                    JSONObject json12 = new JSONObject();
                    json12.put("content-type","txt");
                    json12.put("content",Text_v);
                    json12.put("size","2");
                    json12.put("position","left");
                    json12.put("offset","0");
                    json12.put("bold","1");
                    json12.put("italic","0");
                    json12.put("height","-1");
                    JSONObject json13 = new JSONObject();
                    json13.put("content-type","jpg");
                    json13.put("position","center");
                    json13.put("height","-1");
                    JSONObject json11 = new JSONObject();
                    json11.put("content-type","jpg");
                    json11.put("position","center");
                    json11.put("height","-1");
                    JSONObject json16 = new JSONObject();
                    json16.put("content-type","txt");
                    json16.put("content",Text_v2);
                    json16.put("size","2");
                    json16.put("position","left");
                    json16.put("offset","0");
                    json16.put("bold","1");
                    json16.put("italic","0");
                    json16.put("height","-1");
                    printTest.put(json12);
                    printTest.put(json11);
                    printTest3.put(json13);
                    printTest3.put(json16);
                    printJson.put("spos",printTest);
                    printJson2.put("spos",printTest2);
                    printJson3.put("spos",printTest3);
                    Bitmap[] bitmap = { BitmapFactory.decodeFile("/sdcard/logo/iMadrassa.bmp")};
                    Bitmap[] bitmaps;
                    if (productName.toLowerCase().contains("sosousted"))
                        bitmaps = new Bitmap[] { BitmapFactory.decodeFile("/sdcard/logo/sosousted.bmp"), };
                    else bitmaps = new Bitmap[] { BitmapFactory.decodeFile("/sdcard/logo/iMadrassa.bmp"), };
                    Bitmap[] bitmapss = { BitmapFactory.decodeFile(new File(getFilesDir(), "cdr.png").getPath()) };

                    ServiceManager.getInstence().getPrinter().printNoFeed(printJson2.toString(),bitmap,printer_callback);
                    ServiceManager.getInstence().getPrinter().printNoFeed(printJson.toString(),bitmaps,printer_callback);
                    ServiceManager.getInstence().getPrinter().print(printJson3.toString(), bitmapss, printer_callback);
                    printResult = "success";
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

        // The names built by this screen's buttons contain this keyword, so these denominations
        // use this layout: logo and agent line, then the large amount and date block, then the
        // code image and instructions.
        if (productName.toLowerCase().contains("4glte")) {
            //Lgo impression voucher

            String msg = "", message = "";


            message = dis.getMESSAGE();
            if (message.equals(""))
                msg = message;
            else {
                List<String> mesg = new ArrayList<>();
                mesg = SplitMessage(message, 33);
                for (int w = 0; w < mesg.size(); w++) {
                    msg += mesg.get(w) + "\n";
                }
            }
            String vc = stantardizeIDTerminal(p.getID_DISTRIBUTEUR().toString(), String.valueOf(Id_vendor));
            final String Text_v = "\n" + "--------------------------------" + "\n" +
                    "Agent: " + Id_vendor + "-" + Nom_vendor + "\n\n";
            final String Text_v2 =
                    "----- Instruction de recharge ---" + "\n" +
                            "Visitez le site 4glte.at.dz/recharge et suivez les instructions" + "\n" + msg + "\n\n\n\n";
            final String nms_date = "Imprime le : " + getDateTime() + "\n" +
                    "N_Serie : " + v.getNUMERO_DE_SERIE() + "\n" +
                    "Expire le: " + v.getDATE_DEXPIRATION() + "\n" +
                    "------ Code de recharge  ------" + "\n";
            final String Montant = p.getMONTANT() + "";
            String Code_de_recharge_crypte = v.getCODE_DE_RECHARGE();
            String Code_de_recharge_decrypte = decrypte_cr(Code_de_recharge_crypte);
            String code = StandardizeCodeFormat(Code_de_recharge_decrypte);
            try {
                T2II(code);
            } catch (IOException e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
            try {
                try {
                    ServiceManager.getInstence().getPrinter().setPrintGray(1000);
                    ServiceManager.getInstence().getPrinter().setPrintFont("simsun.ttc");
                    JSONArray printTest = new JSONArray();
                    JSONArray printTest2 = new JSONArray();
                    JSONArray printTest3 = new JSONArray();
                    JSONObject json111 = new JSONObject();
                    json111.put("content-type","jpg");
                    json111.put("position","center");
                    json111.put("height","-1");
                    JSONObject json112 = new JSONObject();
                    json112.put("content-type","txt");
                    json112.put("content", Text_v);
                    json112.put("size","2");
                    json112.put("position","left");
                    json112.put("offset","0");
                    json112.put("bold","1");
                    json112.put("italic","0");
                    json112.put("height","-1");
                    printTest2.put(json111);
                    printTest2.put(json112);
                    JSONObject json20 = new JSONObject();
                    json20.put("content-type","txt");
                    json20.put("content",nms_date);
                    json20.put("size","2");
                    json20.put("position","left");
                    json20.put("offset","0");
                    json20.put("bold","1");
                    json20.put("italic","0");
                    json20.put("height","-1");
                    JSONObject json13 = new JSONObject();
                    json13.put("content-type","jpg");
                    json13.put("position","center");
                    json13.put("height","-1");
                    JSONObject json11 = new JSONObject();
                    json11.put("content-type","jpg");
                    json11.put("position","center");
                    json11.put("height","-1");
                    JSONObject json16 = new JSONObject();
                    json16.put("content-type","txt");
                    json16.put("content",Text_v2);
                    json16.put("size","2");
                    json16.put("position","left");
                    json16.put("offset","0");
                    json16.put("bold","1");
                    json16.put("italic","0");
                    json16.put("height","-1");
                    JSONObject json17 = new JSONObject();
                    json17.put("content-type","txt");
                    json17.put("content",Montant);
                    json17.put("size","3");
                    json17.put("position","center");
                    json17.put("offset","0");
                    json17.put("bold","1");
                    json17.put("italic","1");
                    json17.put("height","-1");
                    printTest3.put(json11);
                    printTest3.put(json17);
                    printTest3.put(json20);
                    printTest.put(json13);
                    printTest.put(json16);
                    printJson.put("spos",printTest);
                    printJson3.put("spos",printTest3);
                    printJson2.put("spos",printTest2);

                    Bitmap[] bitmap = { BitmapFactory.decodeResource( getResources(), R.drawable.algerietelecomteletic),};
                    Bitmap[] bitmaps = { BitmapFactory.decodeFile(new File(getFilesDir(), "cdr.png").getPath())};
                    Bitmap[] bitma;
                    // A name containing "internet" takes the internet logo; any other name takes
                    // the voice logo.
                    if (productName.toLowerCase().contains("internet"))
                        bitma = new Bitmap[] { BitmapFactory.decodeFile("/sdcard/logo/4g-logo_internet.bmp"),};
                    else bitma = new Bitmap[] { BitmapFactory.decodeFile("/sdcard/logo/4g-logo_voix.bmp"),};
                    ServiceManager.getInstence().getPrinter().printNoFeed(printJson2.toString(), bitmap, printer_callback);
                    ServiceManager.getInstence().getPrinter().printNoFeed(printJson3.toString(), bitma, printer_callback2);
                    ServiceManager.getInstence().getPrinter().print(printJson.toString(), bitmaps, printer_callback2);
                    printResult = "success";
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
     * Builds the current voucher's ticket for the external printer as one byte array in combined.
     * The layout is chosen from the lowercased product name by the same independent keyword tests
     * as the built-in path. Pieces are joined with Combinator: header logo, header text, product
     * logo, then for some layouts the amount image and dates, then the code image from T2I and the
     * instructions. Text is converted with the platform default charset, and an IOException is
     * only logged.
     */
    public void voucherStyleForExternalPrinter(int idProduit) {
        combined = null; // reste null si le ticket ne peut être composé : l'impression échoue au lieu de répéter le précédent
        db = new DatabaseHelper(getApplicationContext());
        produit p = db.get_Produit(idProduit);
        distributeur dis = db.get_Distributeur_BY_ID(p.getID_DISTRIBUTEUR());
        final String productName = p.getNAME_PRODUIT();

		if (productName.toLowerCase().contains("djezzy")) {
            //Lgo impression voucher

            String msg = "", message = "";


            message = dis.getMESSAGE();
            if (message.equals(""))
                msg = message;
            else {
                List<String> mesg = new ArrayList<>();
                mesg = SplitMessage(message, 33);
                for (int w = 0; w < mesg.size(); w++) {
                    msg += mesg.get(w) + "\n";
                }
            }
            String vc = stantardizeIDTerminal(p.getID_DISTRIBUTEUR().toString(), String.valueOf(Id_vendor));
            final String Text_v = "\n" + "--------------------------------" + "\n" +
                    "ID TERMINAL : " + vc + "\n" +
                    "Nom COMMERCANT :" + Nom_vendor + "\n" +
                    "DATE : " + getDateTime() + "\n" +
                    "--------------------------------" + "\n" +
                    "N_Serie : " + v.getNUMERO_DE_SERIE() + "\n" +
                    "Expire le: " + v.getDATE_DEXPIRATION() + "\n" +
                    "Montant TTC :" + p.getMONTANT() + "DA" + "\n" +
                    "------ Code de recharge ------" + "\n\n";
            final String Text_v2 =
                    "----- Instruction de recharge ---" + "\n" +
                            "Composez " + p.getFORMULE_DE_RECHARGE() + "" + msg + "\n\n\n\n";
                try {
                    byte[] three = null, two = null, five = null, six = null, forr = null;
                    // In this layout the header is the logo followed by the header text, with no
                    // product logo before the code image.
                    three = SockManager.printPhotoWithPath("/sdcard/logo/DjezzyMoon.bmp");
                    forr = Text_v.getBytes();
                    two = Combinator(three, forr);
                    five = SockManager.printPhotoWithPath("/sdcard/logo/DjezzyDirect.bmp");
                    six = "".getBytes();
                    combined4 = Combinator(two, six);
                    String Code_de_recharge_crypte = v.getCODE_DE_RECHARGE();
                    String Code_de_recharge_decrypte = decrypte_cr(Code_de_recharge_crypte);
                    String code = StandardizeCodeFormat(Code_de_recharge_decrypte);
                    // T2I writes cdr.png and the next line reads it back, so these two steps must
                    // stay in this order.
                    T2I(code);
                    byte[] one = SockManager.printPhotoWithPath(new File(getFilesDir(), "cdr.png").getPath());
                    byte[] itsCode = Text_v2.getBytes();
                    combined1 = Combinator(one, itsCode);

                    // The trailer is built from the two empty fields and adds no bytes.
                    combined5 = Combinator(space, SendCut);
                    combined6 = Combinator(combined5, new byte[] {});
                    combined7 = Combinator(combined4, combined1);

                    // Final order: header with logos, then the code image and instructions, then
                    // the trailer.
                    combined = Combinator(combined7, combined6);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

		// Second operator: like the first, but with a product logo after the header text.
		if (productName.toLowerCase().contains("ooredoo")) {
            //Lgo impression voucher

            String msg = "", message = "";


            message = dis.getMESSAGE();
            if (message.equals(""))
                msg = message;
            else {
                List<String> mesg = new ArrayList<>();
                mesg = SplitMessage(message, 33);
                for (int w = 0; w < mesg.size(); w++) {
                    msg += mesg.get(w) + "\n";
                }
            }
            String vc = stantardizeIDTerminal(p.getID_DISTRIBUTEUR().toString(), String.valueOf(Id_vendor));
            final String Text_v = "\n" + "--------------------------------" + "\n" +
                    "ID TERMINAL : " + vc + "\n" +
                    "Nom COMMERCANT :" + Nom_vendor + "\n" +
                    "DATE : " + getDateTime() + "\n" +
                    "--------------------------------" + "\n" +
                    "N_Serie : " + v.getNUMERO_DE_SERIE() + "\n" +
                    "Expire le: " + v.getDATE_DEXPIRATION() + "\n" +
                    "Montant TTC :" + p.getMONTANT() + "DA" + "\n" +
                    "------ Code de recharge ------" + "\n\n";
                final String Text_v2 =
                    "----- Instruction de recharge ---" + "\n" +
                            "Composez " + p.getFORMULE_DE_RECHARGE() + "" + msg + "\n\n\n\n";
                try {
                    byte[] three = null, two = null, five = null, forr = null;
                    three = SockManager.printPhotoWithPath("/sdcard/logo/evo.bmp");
                    forr = Text_v.getBytes();
                    two = Combinator(three, forr);
                    five = SockManager.printPhotoWithPath("/sdcard/logo/Ooredoo.bmp");
                    combined4 = Combinator(two, five);
                    String Code_de_recharge_crypte = v.getCODE_DE_RECHARGE();
                    String Code_de_recharge_decrypte = decrypte_cr(Code_de_recharge_crypte);
                    String code = StandardizeCodeFormat(Code_de_recharge_decrypte);
                    T2I(code);
                    byte[] one = SockManager.printPhotoWithPath(new File(getFilesDir(), "cdr.png").getPath());
                    byte[] itsCode = Text_v2.getBytes();
                    combined1 = Combinator(one, itsCode);

                    combined5 = Combinator(space, SendCut);
                    combined6 = Combinator(combined5, new byte[] {});
                    combined7 = Combinator(combined4, combined1);

                    combined = Combinator(combined7, combined6);
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
		// Third operator: the same structure with its own logos and one fewer line feed after the
		// instructions.
		if (productName.toLowerCase().contains("mobilis")) {
            //Lgo impression voucher

            String msg = "", message = "";


            message = dis.getMESSAGE();
            if (message.equals(""))
                msg = message;
            else {
                List<String> mesg = new ArrayList<>();
                mesg = SplitMessage(message, 33);
                for (int w = 0; w < mesg.size(); w++) {
                    msg += mesg.get(w) + "\n";
                }
            }
            String vc = stantardizeIDTerminal(p.getID_DISTRIBUTEUR().toString(), String.valueOf(Id_vendor));
            final String Text_v = "\n" + "--------------------------------" + "\n" +
                    "ID TERMINAL : " + vc + "\n" +
                    "Nom COMMERCANT :" + Nom_vendor + "\n" +
                    "DATE : " + getDateTime() + "\n" +
                    "--------------------------------" + "\n" +
                    "N_Serie : " + v.getNUMERO_DE_SERIE() + "\n" +
                    "Expire le: " + v.getDATE_DEXPIRATION() + "\n" +
                    "Montant TTC :" + p.getMONTANT() + "DA" + "\n" +
                    "------ Code de recharge ------" + "\n";
            final String Text_v2 =
                    "----- Instruction de recharge ---" + "\n" +
                            "Composez " + p.getFORMULE_DE_RECHARGE() + "" + msg + "\n\n\n";
                try {
                    byte[] three = null, two = null, five = null, forr = null;
                    three = SockManager.printPhotoWithPath("/sdcard/logo/Mobilis.bmp");
                    forr = Text_v.getBytes();
                    two = Combinator(three, forr);
                    five = SockManager.printPhotoWithPath("/sdcard/logo/DataNews.bmp");
                    combined4 = Combinator(two, five);
                    String Code_de_recharge_crypte = v.getCODE_DE_RECHARGE();
                    String Code_de_recharge_decrypte = decrypte_cr(Code_de_recharge_crypte);
                    String code = StandardizeCodeFormat(Code_de_recharge_decrypte);
                    T2I(code);
                    byte[] one = SockManager.printPhotoWithPath(new File(getFilesDir(), "cdr.png").getPath());
                    byte[] itsCode = Text_v2.getBytes();
                    combined1 = Combinator(one, itsCode);

                    combined5 = Combinator(space, SendCut);
                    combined6 = Combinator(combined5, new byte[] {});
                    combined7 = Combinator(combined4, combined1);

                    combined = Combinator(combined7, combined6);
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        // Both branches insert the amount, rendered by T2III and read back from Montant.png,
        // followed by the print date, serial and expiry, between the product logo and the code
        // image. They differ only in the product logo.
        if (productName.toLowerCase().contains("idoom")) {
            if (productName.toLowerCase().contains("fix")) {
                //Lgo impression voucher
                String msg = "", message = "";


                message = dis.getMESSAGE();
                if (message.equals(""))
                    msg = message;
                else {
                    List<String> mesg = new ArrayList<>();
                    mesg = SplitMessage(message, 33);
                    for (int w = 0; w < mesg.size(); w++) {
                        msg += mesg.get(w) + "\n";
                    }
                }
                String vc = stantardizeIDTerminal(p.getID_DISTRIBUTEUR().toString(), String.valueOf(Id_vendor));
                final String Text_v = "\n" + "--------------------------------" + "\n" +
                        "Agent: " + Id_vendor + "-" + Nom_vendor + "\n\n";
                final String Text_v2 =
                        "----- Instruction de recharge ---" + "\n" +
                                "Composez " + p.getFORMULE_DE_RECHARGE() + "\n" + msg + "\n";
                final String nms_date = "Imprime le : " + getDateTime() + "\n" +
                        "N_Serie : " + v.getNUMERO_DE_SERIE() + "\n" +
                        "Expire le: " + v.getDATE_DEXPIRATION() + "\n" +
                        "------ Code de recharge  ------" + "\n";
                final String Montant = p.getMONTANT() + "";
                // Printing voucher
                try {
                    byte[] three = null, two = null, five = null, forr = null;
                    three = SockManager.printPhotoWithPath("/sdcard/logo/algerietelecom.bmp");
                    forr = Text_v.getBytes();
                    two = Combinator(three, forr);
                    five = SockManager.printPhotoWithPath("/sdcard/logo/idoomfixe.bmp");
                    combined4 = Combinator(two, five);
                    String Code_de_recharge_crypte = v.getCODE_DE_RECHARGE();
                    String Code_de_recharge_decrypte = decrypte_cr(Code_de_recharge_crypte);
                    String code = StandardizeCodeFormat(Code_de_recharge_decrypte);
                    T2I(code);
                    // The amount file is written before it is read on the next line, and the code
                    // file before cdr.png is read.
                    T2III(Montant);
                    byte[] zero = SockManager.printPhotoWithPath("/sdcard/Montant.png");
                    combined41 = Combinator(zero, nms_date.getBytes());
                    combined41 = Combinator(combined4, combined41);
                    byte[] one = SockManager.printPhotoWithPath(new File(getFilesDir(), "cdr.png").getPath());
                    byte[] itsCode = Text_v2.getBytes();
                    combined1 = Combinator(one, itsCode);

                    combined5 = Combinator(space, SendCut);
                    combined6 = Combinator(combined5, new byte[] {});
                    combined7 = Combinator(combined41, combined1);

                    combined = Combinator(combined7, combined6);


                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                //Lgo impression voucher

                String msg = "", message = "";


                message = dis.getMESSAGE();
                if (message.equals(""))
                    msg = message;
                else {
                    List<String> mesg = new ArrayList<>();
                    mesg = SplitMessage(message, 33);
                    for (int w = 0; w < mesg.size(); w++) {
                        msg += mesg.get(w) + "\n";
                    }
                }
                String vc = stantardizeIDTerminal(p.getID_DISTRIBUTEUR().toString(), String.valueOf(Id_vendor));
                final String Text_v = "\n" + "--------------------------------" + "\n" +
                        "Agent: " + Id_vendor + "-" + Nom_vendor + "\n\n";
                final String Text_v2 =
                        "----- Instruction de recharge ---" + "\n" +
                                "Composez " + p.getFORMULE_DE_RECHARGE() + "\n" + msg + "\n";
                final String nms_date = "Imprime le : " + getDateTime() + "\n" +
                        "N_Serie : " + v.getNUMERO_DE_SERIE() + "\n" +
                        "Expire le: " + v.getDATE_DEXPIRATION() + "\n" +
                        "------ Code de recharge  ------" + "\n";
                final String Montant = p.getMONTANT() + "";
                // Printing voucher
                try {
                    byte[] three = null, two = null, five = null, forr = null;
                    three = SockManager.printPhotoWithPath("/sdcard/logo/algerietelecom.bmp");
                    forr = Text_v.getBytes();
                    two = Combinator(three, forr);
                    five = SockManager.printPhotoWithPath("/sdcard/logo/IdoomAdsl.bmp");
                    combined4 = Combinator(two, five);
                    String Code_de_recharge_crypte = v.getCODE_DE_RECHARGE();
                    String Code_de_recharge_decrypte = decrypte_cr(Code_de_recharge_crypte);
                    String code = StandardizeCodeFormat(Code_de_recharge_decrypte);
                    T2I(code);
                    T2III(Montant);
                    byte[] zero = SockManager.printPhotoWithPath("/sdcard/Montant.png");
                    combined41 = Combinator(zero, nms_date.getBytes());
                    combined41 = Combinator(combined4, combined41);
                    byte[] one = SockManager.printPhotoWithPath(new File(getFilesDir(), "cdr.png").getPath());
                    byte[] itsCode = Text_v2.getBytes();
                    combined1 = Combinator(one, itsCode);

                    combined5 = Combinator(space, SendCut);
                    combined6 = Combinator(combined5, new byte[] {});
                    combined7 = Combinator(combined41, combined1);

                    combined = Combinator(combined7, combined6);


                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }



        // Either of two keywords selects this layout; the second keyword picks its own product
        // logo.
        if (productName.toLowerCase().contains("imadrassa") | productName.toLowerCase().contains("sosousted")) {
            //Lgo impression voucher

            String msg = "", message = "";


            message = dis.getMESSAGE();
            if (message.equals(""))
                msg = message;
            else {
                List<String> mesg = new ArrayList<>();
                mesg = SplitMessage(message, 33);
                for (int w = 0; w < mesg.size(); w++) {
                    msg += mesg.get(w) + "\n";
                }
            }
            String vc = stantardizeIDTerminal(p.getID_DISTRIBUTEUR().toString(), String.valueOf(Id_vendor));
            final String Text_v = "\n" + "--------------------------------" + "\n" +
                    "ID TERMINAL : " + vc + "\n" +
                    "Nom COMMERCANT :" + Nom_vendor + "\n" +
                    "DATE : " + getDateTime() + "\n" +
                    "--------------------------------" + "\n" +
                    "N_Serie : " + v.getNUMERO_DE_SERIE() + "\n" +
                    "Expire le: " + v.getDATE_DEXPIRATION() + "\n" +
                    "Montant TTC :" + p.getMONTANT() + "DA" + "\n" +
                    "------ Code de recharge ------" + "\n";
            final String Text_v2 =
                    "----- Instruction de recharge ---" + "\n" +
                            "VISITEZ le site et suivez les instructions" + "\n" + msg + "\n\n\n\n";
            try {
                byte[] three = null, two = null, six = null, forr = null;
                three = SockManager.printPhotoWithPath("/sdcard/logo/iMadrassa.bmp");
                forr = Text_v.getBytes();
                two = Combinator(three, forr);
                if (productName.toLowerCase().contains("sosousted"))
                    six = SockManager.printPhotoWithPath("/sdcard/logo/sosousted.bmp");
                else six = SockManager.printPhotoWithPath("/sdcard/logo/iMadrassa2.bmp");
                combined4 = Combinator(two, six);

                String Code_de_recharge_crypte = v.getCODE_DE_RECHARGE();
                String Code_de_recharge_decrypte = decrypte_cr(Code_de_recharge_crypte);
                String code = StandardizeCodeFormat(Code_de_recharge_decrypte);
                T2I(code);

                byte[] one = SockManager.printPhotoWithPath(new File(getFilesDir(), "cdr.png").getPath());
                byte[] itsCode = Text_v2.getBytes();
                combined1 = Combinator(one, itsCode);

                combined5 = Combinator(space, SendCut);
                combined6 = Combinator(combined5, new byte[] {});
                combined7 = Combinator(combined4, combined1);

                combined = Combinator(combined7, combined6);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

		// Layout taken by this screen's products: the same structure as the "fix" branches, with
		// the product logo chosen by whether the name contains "internet".
		if (productName.toLowerCase().contains("4glte")) {
            //Lgo impression voucher

            String msg = "", message = "";


            message = dis.getMESSAGE();
            if (message.equals(""))
                msg = message;
            else {
                List<String> mesg = new ArrayList<>();
                mesg = SplitMessage(message, 33);
                for (int w = 0; w < mesg.size(); w++) {
                    msg += mesg.get(w) + "\n";
                }
            }
            String vc = stantardizeIDTerminal(p.getID_DISTRIBUTEUR().toString(), String.valueOf(Id_vendor));
            final String Text_v = "\n" + "--------------------------------" + "\n" +
                    "Agent: " + Id_vendor + "-" + Nom_vendor + "\n\n";
            final String Text_v2 =
                    "----- Instruction de recharge ---" + "\n" +
                            "Visitez le site 4glte.at.dz/recharge et suivez les instructions" + "\n" + msg + "\n";
            final String nms_date = "Imprime le : " + getDateTime() + "\n" +
                    "N_Serie : " + v.getNUMERO_DE_SERIE() + "\n" +
                    "Expire le: " + v.getDATE_DEXPIRATION() + "\n" +
                    "------ Code de recharge  ------" + "\n";
            final String Montant = p.getMONTANT() + "";
            try {
                byte[] three = null, two = null, six = null, forr = null;
                three = SockManager.printPhotoWithPath("/sdcard/logo/algerietelecom.bmp");
                forr = Text_v.getBytes();
                two = Combinator(three, forr);
                // A name containing "internet" takes the internet logo; any other name takes the
                // voice logo.
                if (productName.toLowerCase().contains("internet"))
                    six = SockManager.printPhotoWithPath("/sdcard/logo/4g-logo_internet.bmp");
                else six = SockManager.printPhotoWithPath("/sdcard/logo/4g-logo_voix.bmp");
                combined4 = Combinator(two, six);

                String Code_de_recharge_crypte = v.getCODE_DE_RECHARGE();
                String Code_de_recharge_decrypte = decrypte_cr(Code_de_recharge_crypte);
                String code = StandardizeCodeFormat(Code_de_recharge_decrypte);
                T2I(code);
                T2III(Montant);
                byte[] zero = SockManager.printPhotoWithPath("/sdcard/Montant.png");
                combined41 = Combinator(zero, nms_date.getBytes());
                combined41 = Combinator(combined4, combined41);
                byte[] one = SockManager.printPhotoWithPath(new File(getFilesDir(), "cdr.png").getPath());
                byte[] itsCode = Text_v2.getBytes();
                combined1 = Combinator(one, itsCode);

                combined5 = Combinator(space, SendCut);
                combined6 = Combinator(combined5, new byte[] {});
                combined7 = Combinator(combined41, combined1);

                combined = Combinator(combined7, combined6);


            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The result is set whether or not a ticket was built; onoffline sets it again after each
        // successful send.
        printResult = "success";
    }

    /**
     * Back resets the voucher index, clears the print result when the spinner is still showing,
     * and replaces this screen with the product choice screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        numVoucherProblem = 0;
        if (dialogWait != null) {
            if (dialogWait.isShowing()) {
                printResult="";
            }
        }
        final Intent i = new Intent(getApplicationContext(), product_choice.class);
        startActivity(i);
        Product4gLteVoix.this.finish();
    }

    //################################# check connectivity serveur ###################################################################

    public static boolean isReachableByTcp(String host, int port, int timeout) {
        // Opens a TCP connection with the given timeout in milliseconds and closes it at once. Any
        // IOException, including an unresolvable host or a refused or timed-out connection, gives
        // false. A port outside 0 to 65535 makes InetSocketAddress throw IllegalArgumentException,
        // which is not caught here.
        boolean rechable;
        try {
            Socket socket = new Socket();
            SocketAddress socketAddress = new InetSocketAddress(host, port);

            // connect blocks the calling thread for up to the timeout, which is why callers run
            // this off the UI thread.
            socket.connect(socketAddress, timeout);
            socket.close();
            rechable = true;
        } catch (IOException e) {
            rechable = false;
        }
        return rechable;
    }
/**
 * Whether the current job uses the external printer. It is set from SomeActivity at each click and
 * cleared after each job.
 */
boolean response = false;

/**
 * Print-job descriptions that voucherStyleForInternalPrinter reuses for every voucher.
 */
JSONObject printJson = new JSONObject();
JSONObject printJson2 = new JSONObject();
JSONObject printJson3 = new JSONObject();

    int id_impr=0;
    /**
     * When PmrtReceiver has flagged a newly plugged printer, the screen restarts itself as it is
     * destroyed and clears the flag, so the restart happens only once.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (PmrtReceiver.printerJustPluged){
        final Intent i = new Intent(getApplicationContext(), Product4gLteVoix.class);
            PmrtReceiver.printerJustPluged = false;
        startActivity(i);
    }
    }


}
