/*
 * Reprints stored replicate vouchers over a range the user picks, with "from" and "to" taken as
 * one-based positions in a list deduplicated by recharge code. Each voucher goes either to an
 * external printer as a raw byte ticket or to the built-in printer service as JSON layout jobs.
 * The print button calls getData, whose background task runs onoffline. onoffline checks the
 * configured limits, records an impression and a pending telecollection entry, then loops over the
 * range, calling a voucherStyle method per voucher and updating the database. Shared fields
 * (numVoucherProblem, imp, id, statu, printerProblem) hold the resume point, so the paper-out or
 * overheat alert from printerProblem can call getData again and continue where printing stopped.
 * At the end, telecollect uploads pending impressions on its own thread; print_voucher is a
 * separate path that orders one voucher over HTTP and prints it.
 */
package com.brivetia.Evoucher_PDV;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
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
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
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
import java.io.InputStream;
import java.io.OutputStream;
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

public class duplicata extends Activity {

    /**
     * Log tag for every Log.i call in onoffline. It is the fully qualified name of another
     * activity class, so this screen's entries appear under that class name in logcat.
     */
    private static final String LOG = Adsl_particu_products.class.getName();
    /**
     * Vouchers still awaiting telecollection, rebuilt at the start of each onoffline run from
     * every pending telecollection entry. Its size plus the requested count is tested against the
     * configured pre-telecollection limit.
     */
    List<voucher> List_voucher_sans_tel;
    /**
     * Voucher currently being styled. Both voucherStyle methods and the ticket builders in
     * print_voucher read this field rather than a parameter, so onoffline assigns it from list_v
     * just before each styling call.
     */
    public voucher v;

    /**
     * Command record of the device-model branch of print_voucher. It is created only while
     * printerProblem is false, and its product and quantity are copied into each status update
     * written after the server reply.
     */
    command_tpe cmd_tpe;
    public JSONParser jParser;
    /**
     * Pieces of the server reply in print_voucher: json2 is element 0 of the reply array and
     * carries the delivery array; json is element 1 and carries the voucher array.
     */
    public JSONObject json, json2;
    JSONArray vouchers;
    JSONArray delivry;
    /**
     * HTTP command URL that print_voucher builds from the resolved server address plus the
     * terminal, vendor, product, quantity and local command ids.
     */
    String url;

    /**
     * Vendor name, terminal id and merchant id are copied from configuration row 1 at the start of
     * onoffline and print_voucher. The styling methods print them on every ticket, so they must be
     * loaded before any voucher is styled.
     */
    String Nom_vendor;
    int Id_tpe;
    int Id_vendor,id_cmd;

    /**
     * Raw strings read from each voucher object of the server reply. ID_Voucher is later parsed
     * with Integer.valueOf, so a non-numeric id throws NumberFormatException out of the parse
     * loop.
     */
    String ID_Voucher;
    String SN;
    String Code_de_recharge;

    /**
     * JSON keys expected in the server reply. expirationDate is optional and copied only when
     * present; the other voucher keys are read with getString, which throws JSONException when a
     * key is missing.
     */
    String TAG_ID_VOUCHER = "idVoucher";
    String TAG_VOUCHER = "VOUCHER";
    String TAG_RECHARGE_CODE = "rechargeCode";
    String TAG_DATE_EXPIRATION = "expirationDate";
    String TAG_SERIAL_NUMBER = "serialNumber";

    OutputStream mService;
    /**
     * Replicate vouchers offered for reprint, deduplicated in onCreate. Positions here are
     * zero-based while the from/to fields are one-based, so field value n addresses list_v.get(n -
     * 1). The list size is the fixed ceiling of the to field.
     */
    public List<voucher> list_v;
    public int max_telecharge;
    /**
     * Vouchers built from the server reply in print_voucher. Each carries impression id -1 and a
     * blank print date until a ticket records it.
     */
    public List<voucher> List_vouchers_bd;
    public List<voucher> List_v_Stock;
    public int Id_pro;
    /**
     * Copy of the impression id created by print_voucher.
     */
    int id_impr = 0;
    /**
     * Database id of the impression row for the current duplicate run. With imp it lets a
     * restarted run keep writing to the same row. Both are reset (imp to null, id to 0) after a
     * successful run or when the user abandons the run from the printer alert.
     */
    public int id;
    public int Nombre_pro;
    /**
     * dlg is the single alert reused for both paper-out and overheat; printerProblem sets its
     * title, message and buttons each time. The internal print loop tests dlg.isShowing() before
     * re-checking the printer. alertDialog shows the final success message.
     */
    AlertDialog dlg,alertDialog;

    /**
     * Callbacks passed with each built-in printer job. They only log, so nothing the printer
     * reports through them changes printResult or the loop.
     */
    private PrinterListener printer_callback = new PrinterListener();
    private PrinterListener printer_callback2 = new PrinterListener();

    /**
     * Horizontal progress dialog built in onPreExecute of getData's task. onoffline shows it, sets
     * its maximum, advances it and dismisses it; cancelling it cancels the task.
     */
    ProgressDialog dialogWait;

    /**
     * Its printPhotoWithPath turns image files into printer bytes in the file-based
     * external-ticket branches and in print_voucher.
     */
    public Socketmanager SockManager;
    /**
     * Helper built at field initialisation with this activity as context. The first three
     * external-ticket branches use its T2I and printPhotoWithRes to turn the code text and
     * drawable logos into printer bytes.
     */
    Utilitaire utills = new Utilitaire(this);
    OutputStream mmOutputStream;
    InputStream mmInputStream;
    Thread workerThread;
    /**
     * Database helpers shared across methods. db is assigned in onoffline and telecollect, and
     * both voucherStyle methods read products and distributors through it, so they depend on
     * onoffline having set it first. dbv and dbu record printed vouchers and impression counts.
     */
    DatabaseHelper db, db3,dbv,dbu,dba;
    public stock_tpe stpe;
    /**
     * Layout objects for the built-in printer. Each styling call puts a fresh array under the
     * single key spos. JSONObject.put replaces an existing value, so these objects only ever hold
     * the latest voucher's jobs.
     */
    JSONObject printJson = new JSONObject();
    JSONObject printJson2 = new JSONObject();
    JSONObject printJson3 = new JSONObject();
    /**
     * Outcome of a run: success, Problem or empty. getData's onPostExecute branches on it.
     * onoffline, print_voucher, the styling methods and the alert buttons write it.
     */
    String printResult = "";
    /**
     * Impression row of the current duplicate run. When it is null, onoffline creates a new row.
     * Otherwise onoffline reloads the row by id, so a run restarted after a printer alert keeps
     * counting on the same impression.
     */
    impression imp;
    /**
     * response is a snapshot, taken at the button press, of whether the external printer was
     * configured and plugged in; it picks the printing path. printerProblem is set by
     * printerProblem() when paper is missing or the printer is hot. firstImp starts true at each
     * press and turns false after any printer error, which changes how the internal loop counts
     * NB_VOUCHER.
     */
    boolean bool_conf = false, response = false, printerProblem = false, firstImp;
    BluetoothAdapter mBluetoothAdapter;
    BluetoothSocket mmSocket;
    BluetoothDevice mmDevice;


    /**
     * Byte buffers for the external ticket. combined is the final stream passed to
     * prnt.PrintComand. The numbered buffers hold intermediate pieces in the branches that build
     * the ticket from image files; onoffline logs them before each send.
     */
    byte[] combined,

    combined1,
            combined4,
            combined41,
            combined5,
            combined6,
            combined7;

    /**
     * External printer handle obtained in onCreate. onoffline sends each composed ticket through
     * its PrintComand.
     */
    Usb_Printer prnt;

    /**
     * Value of the to field at the button press. printerProblem subtracts the current index from
     * it to show how many vouchers remain. The alert buttons pass it back to getData as the count.
     */
    int nbv = 0;
    DrawerLayout drawerLayout;

    /**
     * Printer error kind set by printerProblem: 100 for missing paper, 101 for overheating. On
     * restart, onoffline tests for 101 to move past the voucher that was printing, then clears it
     * to 0.
     */
    int statu;
    volatile boolean stopWorker;
    int counter;
    byte[] readBuffer;
    int readBufferPosition;
    Button btn_dup;
    EditText de;
    EditText A;
    TextView montantTotal;
    TextView montantCommission;
    SharedPreferences perfs;
    SharedPreferences.Editor editor;
    Typeface font;
    /**
     * Zero-based index of the next voucher in list_v to print. It is set to from - 1 at the button
     * press and advanced by the print loops. A printer error leaves it unchanged so the restart
     * resumes there. It returns to 0 after success or when the user abandons the run.
     */
    int numVoucherProblem;

    ListView listView;
    ListView lv2;
    /**
     * Byte sequences spliced into the external ticket. All are empty here, so Combinator with one
     * of them only copies the other operand.
     */
    byte[] SendCut = new byte[] { };
    byte[] space = new byte[] { };
    byte[] center = new byte[] { };
    byte[] left = new byte[] { };
    byte[] clear = new byte[] { };
    /**
     * Single byte appended after text and image blocks of the external ticket.
     */
    public static byte[] FEED_LINE = { 10 };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.duplicata_main);
        // dlg is created here, before any print run, because printerProblem reconfigures and shows
        // this same instance from the background task.
        dlg = new AlertDialog.Builder(duplicata.this).create();

        de = (EditText) findViewById(R.id.input_de);
        A = (EditText) findViewById(R.id.input_a);
        Button home=(Button)findViewById(R.id.home);
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The home button opens MainActivity and finishes this screen, so the screen is
                // not left on the back stack.
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(i);
                finish();
            }
        });
        // This local helper hides the field db and only reads configuration row 1 for the amounts
        // shown on screen.
        DatabaseHelper db = new DatabaseHelper(getApplicationContext());
        // Digital-style font from assets, applied to the two amounts and to both range fields.
        font = Typeface.createFromAsset(getAssets(),
                "DS-DIGIB.TTF"
        );

        // Configuration row 1 holds the terminal, vendor, limits and server settings. Every method
        // in this class reads this same row.
        configuration config = db.get_Configuration(1);
        // Chercher les vouchers qui n'ont pas leurs répliquas
        DatabaseHelper db5 = new DatabaseHelper(getApplicationContext());
        montantTotal = (TextView) findViewById(R.id.montantTotale);
        montantCommission = (TextView) findViewById(R.id.montantCommission);
        Utilitaire util = new Utilitaire();
        // Balance and commission are formatted with Utilitaire's thousands separators before
        // display.
        montantTotal.setText(util.separationParMilliers(config.getCurrentSolde().toString())+"");
        montantTotal.setTypeface(font);
        montantCommission.setText(util.separationParMilliers(config.getCurrentCommission().toString())+"");
        montantCommission.setTypeface(font);

        // Replicates from the database pass through ListVoucherSansRep, which keeps the first
        // voucher of each recharge code. The result sets how many duplicates can be printed and
        // the ceiling of the to picker.
        list_v = ListVoucherSansRep(db5.Get_Voucher_replicat_list__By_ID_Impression());

        db5.close();
        // The to field starts at the list size, which is the last one-based position.
        A.setText(String.valueOf(list_v.size()));
        de.setTypeface(font);
        A.setTypeface(font);
        // Preselecting the whole from text means the next digit typed replaces it.
        de.setSelection(0, de.getText().length());
        // The pickers keep from within 1..to and to within from..list size. list_v.size() is
        // passed once as the fixed ceiling.
        editNumVoucherFrom();
        editNumVoucherto(list_v.size());
        btn_dup = (Button) findViewById(R.id.btn_duplicata);
        prnt = Usb_Printer.getPrinter(this);

        btn_dup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no replicates there is nothing to index in list_v, so the press only shows
                // a toast.
                if (list_v.size() == 0) {
                    Toast.makeText(duplicata.this,
                            "Aucun duplicatat n'est disponible",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Converts the one-based from field to a zero-based start index. Example: from
                    // 3 and to 7 give index 2, and getData receives 7 - 2 = 5 vouchers, list
                    // positions 2 to 6.
                    numVoucherProblem = Integer.valueOf(de.getText().toString()) - 1;
                    // Snapshot of the external printer state. onoffline uses it to choose between
                    // the raw-byte path and the built-in printer path.
                    response = SomeActivity.printerConfiguredAndPlugged;
                    // A fresh press restores the plain NB_VOUCHER counting of the internal loop;
                    // printerProblem switches it after any error.
                    firstImp = true;
                    DatabaseHelper db5 = new DatabaseHelper(
                            getApplicationContext());
                    configuration con = db5.get_Configuration(1);
                    Id_tpe = con.getID_TPE();
                    Id_vendor = con.getID_COMMERCANT();
                    Nom_vendor = con.getName_vendor();

                    // The product id passed on comes from the first replicate row in the database,
                    // not from the selected range. Each voucher's own product id still chooses its
                    // ticket style inside the loops.
                    int id_prod = db5.Get_First_Voucher_replicat().get(0)
                            .getID_PRODUIT();
                    db5.close();
                    // Stock row for that product; onoffline only logs its amount.
                    stpe = db5.Get_Stock_tpe_By_ID_prod(id_prod);
                    db5.close();
                    // nbv keeps the to value for the remaining-count messages and for restarting a
                    // run from the printer alert.
                    nbv = Integer.valueOf(A.getText().toString());
                    getData(1, id_prod, nbv - numVoucherProblem); // les vouchers de "de" à "A"
                    // Hides the soft keyboard for both range fields once the run has started.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(A.getWindowToken(), 0); // hide
                    imm.hideSoftInputFromWindow(de.getWindowToken(), 0); // hide
                    // the
                    // keyboard
                }
            }
        });
    }

    /**
     * Runs inside getData's background task. It checks the per-print maximum and the
     * pre-telecollection limit, then prints list_v from numVoucherProblem up to the to field.
     * Output goes to the external printer when response is true, or to the built-in printer on one
     * device model. Each voucher and the impression count are recorded, and telecollect starts at
     * the end. Toasts and dialog updates are posted with runOnUiThread because this runs off the
     * main thread. nbr_vocher is the requested count.
     */
    public void onoffline(int id_operateur, int id_prod, stock_tpe stpe,
                          int nbr_vocher, Context context) {

        // Refreshes the vendor and terminal fields from configuration row 1; the styling methods
        // print them.
        DatabaseHelper db5 = new DatabaseHelper(getApplicationContext());
        configuration con = db5.get_Configuration(1);
        Id_tpe = con.getID_TPE();
        Id_vendor = con.getID_COMMERCANT();
        Nom_vendor = con.getName_vendor();

        // Collects every voucher still awaiting telecollection by walking each pending
        // telecollection entry. Example: two pending entries with 4 and 6 vouchers give a list of
        // 10.
        db = new DatabaseHelper(getApplicationContext());
        List_voucher_sans_tel = new ArrayList<voucher>();
        List<impression_telecollecte> imp_tel = db.get_Imp_tellecolecte_list();
        for (int j = 0; j < imp_tel.size(); j++) {
            List<voucher> List_v = db.Get_Voucher_telecollect_list__By_ID_Impression(imp_tel
                    .get(j).getID_IMPRESSION());
            List_voucher_sans_tel.addAll(List_v);
        }
        db.close();

        db5.close();
        db5.close();
        // Sums NB_VOUCHER over the pending entries for the log line only. The limit test uses
        // List_voucher_sans_tel instead.
        List<impression_telecollecte> imp_t_list = db5
                .get_Imp_tellecolecte_list();
        db5.close();
        int nbr_tel = 0;
        for (int i = 0; i < imp_t_list.size(); i++) {
            nbr_tel += db5.Get_impression(imp_t_list.get(i).getID_IMPRESSION())
                    .getNB_VOUCHER();
        }

        Log.i(LOG, "############## Tellecollecte checking = " + nbr_tel
                + " #############");

        // ***************** Je vérifie les critéres en premier avant
        // impression
        // ************************************

        if (con.getMax_print() >= nbr_vocher && List_voucher_sans_tel.size() + nbr_vocher <= con.getPre_telec()) {
            // Reached only when both limits hold. Example: maximum 20, pre-telecollection limit
            // 100, 90 pending, 5 requested: 5 <= 20 and 95 <= 100 both pass. Requesting 15 would
            // make 105 and fall to the telecollect reminder below.
            Log.i(LOG, "############## stock > la demande , in  #############");
            // True when the external printer was configured and plugged in at the press, so
            // tickets go out as raw bytes through prnt.
            if (response) {

                Log.i(LOG, "############## Printer dispo , in  #############");

                String current_date = getDateTime().split(" ")[0];

                DatabaseHelper dbh = new DatabaseHelper(
                        getApplicationContext());
                String dernre_date_connect = dbh.get_Configuration(1)
                        .getLast_connecte();
                dbh.close();

                bool_conf = true;
                if (bool_conf) {

                    // The field db is reassigned here; voucherStyleForExternalPrinter reads
                    // products through it during the loop.
                    db = new DatabaseHelper(getApplicationContext());
                    Log.i(LOG, "############## Voucher list not printed length = "
                            + list_v.size() + " #############");

                    Log.i(LOG, "############## Total Stock Tpe    = "
                            + stpe.getSTOCK_AMOUNT() + " #############");

                    // *********Distribution/génération des vouchers
                    if (imp == null) {
                        // First run: a new impression row for nbr_vocher vouchers. ADD_impression
                        // returns the row id, which is kept in id for restarts and for the count
                        // updates.
                        imp = new impression(0, 0, id_prod, getDateTime(),
                                0, 10, 1, nbr_vocher);
                        id = (int) db.ADD_impression(imp);// Je cree une impression

                    } else {
                        // Restarted run: reload the same row so its count continues.
                        imp = db.Get_impression(id);// je recupére l'impression
                        // anterieure incomplete
                    }

                    // Each run, a restart included, adds a telecollection entry for this
                    // impression with status Not_ok; telecollect later uploads the entries it
                    // lists.
                    impression_telecollecte imt = new impression_telecollecte(
                            0, id, "Not_ok");
                    db.Add_Impression_telecollecte(imt);
                    db.close();

                    DatabaseHelper dbv = new DatabaseHelper(
                            getApplicationContext());
                    dbu = new DatabaseHelper(
                            getApplicationContext());

                    // Runs while the zero-based index is below the one-based to value, so the last
                    // voucher printed is list_v.get(to - 1). The to field is read again on every
                    // pass.
                    while(numVoucherProblem< Integer.valueOf(A.getText().toString())){
                        v = list_v.get(numVoucherProblem);
                        // Builds combined for this voucher from its own product id. combined stays
                        // null when no style branch matches the product name.
                        voucherStyleForExternalPrinter(v.getID_PRODUIT());
                        try{
                            Log.e("SSS.Printer","ID_PROD"+id_prod);
                            Log.e("SSS.Printer","combined1"+combined1);
                            Log.e("SSS.Printer","combined4"+combined4);
                            Log.e("SSS.Printer","combined41"+combined41);
                            Log.e("SSS.Printer","combined5"+combined5);
                            Log.e("SSS.Printer","combined6"+combined6);
                            Log.e("SSS.Printer","combined7"+combined7);
                            // Sends the whole byte ticket. Any Throwable from this step or the
                            // database updates lands in the catch below.
                            prnt.PrintComand(combined);
                            printResult = "success";
                            // Marks the voucher as printed under this impression with the current
                            // timestamp, then queues it for telecollection.
                            v.setID_IMPRESSION(id);
                            v.setDATE_IMPRESSION_V(getDateTime());
                            dbv.update_Voucher(v);
                            dbv.Add_Voucher_Telecollect(v);
                            // NB_VOUCHER is the size of the selected range, recomputed from the
                            // fields on every pass. Example: from 3 to 7 gives 5, whatever the
                            // current index.
                            imp.setNB_VOUCHER(Integer.valueOf(A.getText().toString())-Integer.valueOf(de.getText().toString())+1);
                            db.update_impression(imp, id);
                            Log.e("All impression",db.getAllImpressionsForDuplicata().size()+"");
                            dbv.close();
                            dbu.close();
                            db.close();
                        } catch (Throwable e) {
                            // A failure stops the whole run. Problem makes onPostExecute report an
                            // interrupted print, and numVoucherProblem keeps the failing index.
                            e.printStackTrace();
                            printResult="Problem";
                            dialogWait.dismiss();
                            return;
                        }
                        Log.i("Boucle Printer","Print Voucher "+numVoucherProblem);

                        try {
                            // Spaces consecutive tickets 70 ms apart.
                            Thread.sleep(70);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // The index advances only after a successful send and database update.
                        numVoucherProblem++;//counter numero voucher
                    }
                    // Clears the printer snapshot and reports success, then uploads pending
                    // telecollection data on its own thread.
                    response=false;
                    printResult="success";
                    telecollect();

                } else {

                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext(),
                                    "Erreur de date :(", Toast.LENGTH_LONG)
                                    .show();
                        }
                    });
                }
            } else {
                // Without an external printer, only the device model matched through Build.MODEL
                // prints, using the built-in printer service. Other devices get a toast.
                String myDeviceModel = Build.MODEL;
                if (myDeviceModel.equals("P8000S")) {
                    db = new DatabaseHelper(getApplicationContext());
                    // Checks paper and temperature before any database write. On a problem,
                    // printerProblem shows its alert and the run ends with Problem, leaving the
                    // index ready for a restart.
                    if (!printerProblem) {
                        printerProblem(duplicata.this, id_operateur, id_prod);
                        if(printerProblem){
                            printResult="Problem";
                            return;
                        }
                    }
                    Log.i(LOG, "############## Voucher list not printed length = "
                            + list_v.size() + " #############");

                    Log.i(LOG, "############## Total Stock Tpe    = "
                            + stpe.getSTOCK_AMOUNT() + " #############");

                    // *********Distribution/génération des vouchers
                    if (imp == null) {
                        // Same create-or-reload rule for the impression row as on the external
                        // path.
                        imp = new impression(0, 0, id_prod, getDateTime(),
                                0, 10, 1, nbr_vocher);
                        id = (int) db.ADD_impression(imp);// Je cree une impression

                    } else {
                        imp = db.Get_impression(id);// je recupére l'impression
                        // anterieure incomplete
                    }

                    impression_telecollecte imt = new impression_telecollecte(
                            0, id, "Not_ok");
                    db.Add_Impression_telecollecte(imt);
                    db.close();

                    dbv = new DatabaseHelper(getApplicationContext());
                    new DatabaseHelper(
                            getApplicationContext());

                    dbu = new DatabaseHelper(getApplicationContext());

                    // Printer checked again after the database writes. This call does not depend
                    // on the flag.
                    printerProblem(duplicata.this, id_operateur, id_prod);
                    if(printerProblem){
                        printResult="Problem";
                        return;
                    }
                    // Counts the vouchers recorded in this run; NB_VOUCHER is derived from it.
                    int numVoucherNewImp=0;
                    // reprise après surchauffe : on passe au voucher suivant
                    if(statu==101){
                        // statu 101 comes from the overheat alert. On the restart its Continue
                        // button triggers, the index moves past the voucher that was printing when
                        // the printer overheated, and the mark is cleared. A paper-out restart
                        // (100) resumes at the same index.
                        numVoucherProblem++;
                        statu=0;
                    }

                    // Dialog work must run on the main thread. The bar's maximum is the requested
                    // count and its position is the one-based index.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            dialogWait.setMessage("Impression des vouchers");
                            dialogWait.show();
                            dialogWait.setMax(nbr_vocher);
                            dialogWait.setProgress(numVoucherProblem+1);
                        }
                    });

                    // Same bound as the external loop: the last index printed is to - 1.
                    while (numVoucherProblem < Integer.valueOf(A.getText().toString())) {
                        v = list_v.get(numVoucherProblem);
                        // Styles this voucher and submits it to the built-in printer before it is
                        // recorded.
                        voucherStyleForInternalPrinter(v.getID_PRODUIT());
                        try {
                            v.setID_IMPRESSION(id);
                            v.setDATE_IMPRESSION_V(getDateTime());
                            dbv.update_Voucher(v);
                            dbv.Add_Voucher_Telecollect(v);

                            // Read again only for the log line.
                            List<voucher> liste_voucher_replicate = dbv.Get_Voucher_replicat_list__By_ID_Impression();
                            Log.e("############### Duplicata size: ",liste_voucher_replicate.size()+"");
                            numVoucherNewImp++;
                            // After a printer error firstImp is false and one is subtracted.
                            // Example: a restart after paper-out that records 3 vouchers stores 2;
                            // a clean run that records 3 stores 3.
                            if(firstImp){
                                imp.setNB_VOUCHER(numVoucherNewImp);
                            }else{
                                imp.setNB_VOUCHER(numVoucherNewImp-1);
                            }

                            // Writes the count to the same impression row on every pass, so the
                            // row reflects progress if the run stops part way.
                            dbu.update_impression(imp, id);

                            dbv.close();
                            dbu.close();
                            db.close();

                            // While the printer alert is showing, the printer is not re-checked
                            // and the index does not advance. Otherwise a fresh check either ends
                            // the run with Problem or moves to the next voucher and updates the
                            // bar.
                            if(!dlg.isShowing()){
                                printerProblem(duplicata.this, id_operateur, id_prod);
                                if(printerProblem){
                                    printResult="Problem";
                                    dialogWait.dismiss();
                                    return;
                                }
                                numVoucherProblem++;
                                dialogWait.setProgress(numVoucherProblem+1);
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                            // Any Throwable ends the run with Problem. This includes the
                            // RuntimeException a styling method throws when the code image cannot
                            // be written.
                            printResult="Problem";
                            dialogWait.dismiss();
                            return;
                        }
                        Log.i("Boucle Printer", "Print Voucher "+numVoucherProblem);

                        try {
                            Thread.sleep(70);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Loop finished: report success and telecollect, as on the external path.
                    response = false;
                    printResult = "success";
                    telecollect();
                } else /*check correct device*/{
                    // Neither printer path applies. The wait dialog closes and the user is asked
                    // to connect a thermal printer.
                    dialogWait.dismiss();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext(),
                                    "Merci de connecter une imprimante termique.",
                                    Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }

        } else if (con.getMax_print() < nbr_vocher) {
            // The request is above the per-print maximum; the toast quotes the configured maximum.
            dialogWait.dismiss();
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(getApplicationContext(),
                            "Nombre d'impression est supérieur au nombre maximal\n"
                                    + "Vous etes autorisés à " + con.getMax_print()
                                    + " par impression  ",
                            Toast.LENGTH_LONG).show();
                }
            });
        } else if (con.getPre_telec() < List_voucher_sans_tel.size() + nbr_vocher) {
            // Pending plus requested vouchers exceed the pre-telecollection limit, so the user is
            // told to telecollect first.
            dialogWait.dismiss();
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(getApplicationContext(),
                            "Vous devez faire la tellecollecte avant d'imprimer merci :)",
                            Toast.LENGTH_LONG).show();
                }
            });

        }
        // Closes the progress dialog on every path that reaches the end of the method. The early
        // returns dismiss it themselves or leave that to onPostExecute.
        if(dialogWait.isShowing())dialogWait.dismiss();
    }

    /**
     * Orders one voucher of product id_pro from the server and builds a ticket for it. On the
     * external printer path it creates an impression, a telecollection entry and a command, parses
     * the reply into List_vouchers_bd and assembles a byte ticket. On the matched device model it
     * makes the same request with printer checks and prints a JSON layout through the built-in
     * printer. Replies starting with 0 to 4 stop the flow with a toast and mark the command
     * failed. nb_imp only sizes the impression row on the external path.
     */
    public void print_voucher(int id_operateur, int id_pro, int nb_imp,
                              Context context) {
        int id_imp = 0;
        // Connectivity is checked once at the start. Both branches show a toast instead of calling
        // the server when it is false.
        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
        boolean Connection = cd.isConnectingToInternet(getApplicationContext());
        JSONParser jParser = new JSONParser();
        // A one-element array, so every reply-code branch can clear the flag. It stays true only
        // when the reply starts with none of the codes.
        final boolean[] bool = {true};
        DatabaseHelper db5 = new DatabaseHelper(getApplicationContext());
        DatabaseHelper db = new DatabaseHelper(getApplicationContext());
        configuration con = db5.get_Configuration(1);
        Id_tpe = con.getID_TPE();
        Id_vendor = con.getID_COMMERCANT();
        max_telecharge = con.getMax_telecharge();

        Nom_vendor = con.getName_vendor();


        Id_pro = id_pro;
        String myDeviceModel = Build.MODEL;
        // Path chosen by the external printer snapshot, as in onoffline.
        if (response) {
                if (myDeviceModel.equals("P8000S")) {
                    try {
                        // Switches two LED indices of the device service; the other branch sets
                        // them the opposite way. Failures are only logged.
                        ServiceManager.getInstence().getLed().enableLedIndex(16, false);
                        ServiceManager.getInstence().getLed().enableLedIndex(64, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (Connection) {
                    // The impression row for nb_imp vouchers and its pending telecollection entry
                    // are both created before the server is contacted.
                    final impression imp = new impression(0, 1,
                            id_pro, getDateTime(), 0, 0, 1,
                            nb_imp);

                    id_imp = (int) db.ADD_impression(imp);
                    final impression_telecollecte imt = new impression_telecollecte(
                            0, id_imp, "Not_ok");
                    db.Add_Impression_telecollecte(imt);
                    db.close();
                    id_impr = id_imp;

                    // The quantity requested from the server is one voucher in both branches.
                    Nombre_pro = 1;

                    // on ne spécifie pas le handler dans le thread puisque
                    // c'est un AsyncTask

                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                            .permitAll().build();
                    // Relaxes the thread policy so that StrictMode does not reject the blocking
                    // HTTP request below on the calling thread.
                    StrictMode.setThreadPolicy(policy);

                    DatabaseHelper dba = new DatabaseHelper(
                            getApplicationContext());
                    final command_tpe cmd_tpe = new command_tpe(0, Id_pro, Nombre_pro,
                            getDateTime(), 0, 1);// enregistrement
                    // de la
                    // commande du TPE
                    // dans la BD

                    int id_cmd = (int) dba.ADD_Comande_tpe(cmd_tpe);
                    dba.close();

                    ConnectionDetector cn = new ConnectionDetector(
                            getApplicationContext());
                    String Adrr = cn.Get_adresse_binder(con.getIp1(),
                            con.getIp2(), con.getDNS1(), con.getDNS2(),
                            con.getPort1(), con.getPort2()); // je recupére les
                    // adresses HTTP depuis
                    // la
                    // bd
                    Log.e("ADRESS BINDER",
                            "############## ADRESSE IP RESOLU EST " + Adrr+ "  #############");

                    // Command URL carrying the terminal, vendor, product, quantity and local
                    // command id, so the reply can be tied to this command row.
                    url = "http://" + Adrr
                            + "/front/tpe_command_sender?id_TPE=" + Id_tpe
                            + "&id_Vendor=" + Id_vendor
                            + "&Id_Product=" + Id_pro + "&Nb_Voucher="+ Nombre_pro +"&id_cmd_tpe="
                            + id_cmd + "&version=1.0";

                    Log.e("ADRESS BINDER URL",
                            "############## " + url + "  #############");

                    // Blocking HTTP request. The reply is either a leading status code or a JSON
                    // array of vouchers.
                    String str = jParser.getstringOFromUrl(url);

                    // The first character drives the error branches. A null or empty reply maps to
                    // a space, which matches none of them.
                    char ch = (str == null || str.isEmpty()) ? ' ' : str.charAt(0);
                    // Code 0 means insufficient stock. Each error branch rewrites the command with
                    // 2 as the fifth constructor argument, where creation used 0, and clears
                    // bool[0] so the parsing block is skipped.
                    if (ch == '0') {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast tee = Toast.makeText(
                                        getApplicationContext(),
                                        " Stock insuffisant du produit ",
                                        Toast.LENGTH_SHORT);
                                tee.show();
                            }
                        });
                        command_tpe cmd_tpe1 = new command_tpe(id_cmd, cmd_tpe
                                .getID_produit(), cmd_tpe.getQUANTITE(),
                                getDateTime(), 2, 1);
                        dba.update_Command_tpe(cmd_tpe1);
                        dba.close();
                        bool[0] = false;
                    }

                    // Code 1: wrong parameters, same command update.
                    if (ch == '1') {

                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast et = Toast.makeText(
                                        getApplicationContext(),
                                        "Faux Parametres ", Toast.LENGTH_SHORT);
                                et.show();
                            }
                        });
                        command_tpe cmd_tpe1 = new command_tpe(id_cmd, cmd_tpe
                                .getID_produit(), cmd_tpe.getQUANTITE(),
                                getDateTime(), 2, 1);
                        dba.update_Command_tpe(cmd_tpe1);
                        dba.close();
                        bool[0] = false;
                    }
                    // Code 2: inactive or unidentified terminal, same command update.
                    if (ch == '2') {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast et = Toast.makeText(
                                        getApplicationContext(),
                                        "Terminal innactif ou non identifier :(",
                                        Toast.LENGTH_SHORT);
                                et.show();
                            }
                        });
                        command_tpe cmd_tpe1 = new command_tpe(id_cmd, cmd_tpe
                                .getID_produit(), cmd_tpe.getQUANTITE(),
                                getDateTime(), 2, 1);
                        dba.update_Command_tpe(cmd_tpe1);
                        dba.close();
                        bool[0] = false;
                    }

                    // Code 3 stores 1 in Last_connecte and announces a normal update; code 4
                    // stores 2 and announces a critical one. Both also mark the command with 2.
                    if (str.startsWith("3")) {
                        DatabaseHelper db9 = new DatabaseHelper(
                                getApplicationContext());
                        configuration conff = db9.get_Configuration(1);
                        conff.setLast_connecte("1");
                        db9.update_Configuration(conff);
                        db9.close();

                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast et = Toast.makeText(
                                        getApplicationContext(),
                                        " Mise a jour normal", Toast.LENGTH_LONG);
                                et.show();
                            }
                        });
                        command_tpe cmd_tpe1 = new command_tpe(id_cmd, cmd_tpe
                                .getID_produit(), cmd_tpe.getQUANTITE(),
                                getDateTime(), 2, 1);
                        dba.update_Command_tpe(cmd_tpe1);
                        dba.close();
                        bool[0] = false;
                    }
                    if (str.startsWith("4")) {
                        DatabaseHelper db9 = new DatabaseHelper(
                                getApplicationContext());
                        configuration conff = db9.get_Configuration(1);
                        conff.setLast_connecte("2");
                        db9.update_Configuration(conff);
                        db9.close();

                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast et = Toast.makeText(
                                        getApplicationContext(),
                                        " Mise a jour critique",
                                        Toast.LENGTH_LONG);
                                et.show();
                            }
                        });
                        command_tpe cmd_tpe1 = new command_tpe(id_cmd, cmd_tpe
                                .getID_produit(), cmd_tpe.getQUANTITE(),
                                getDateTime(), 2, 1);
                        dba.update_Command_tpe(cmd_tpe1);
                        dba.close();
                        bool[0] = false;
                    }

                    // Only a reply without a leading code is parsed. Expected shape: element 0 is
                    // an object with a TAG_DELIVERY array whose first entry has date_Transaction;
                    // element 1 is an object with the VOUCHER array.
                    if (bool[0]) {
                        List_vouchers_bd = new ArrayList<voucher>();
                        try {
                            JSONArray jaa = new JSONArray(str);
                            json2 = new JSONObject(jaa.get(0).toString());
                            json = new JSONObject(jaa.get(1).toString());
                            vouchers = json.getJSONArray(TAG_VOUCHER);
                            delivry= new JSONArray();
                            delivry= json2.getJSONArray("TAG_DELIVERY");
                            JSONObject d = delivry.getJSONObject(0);
                            // Keeps the date part before the first space; it is only logged.
                            String date_serv = d.getString("date_Transaction");
                            date_serv = date_serv.split(" ")[0];

                            Log.e(" DATE SERVER Commande",
                                    "############## " + date_serv + " #############");

                            DatabaseHelper dbcon = new DatabaseHelper(
                                    getApplicationContext());
                            configuration conn = dbcon.get_Configuration(1);
                            // A parsed reply resets Last_connecte to 0, the value that codes 3 and
                            // 4 overwrite.
                            conn.setLast_connecte("0");

                            dbcon.update_configuration_new(conn);
                            dbcon.close();

                            // Each voucher object becomes a voucher of the ordered product with
                            // impression id -1 and a blank print date, marking it as not printed.
                            // A missing id, serial or code key throws JSONException, which leads
                            // to the Erreur toast.
                            for (int i = 0; i < vouchers.length(); i++) {
                                JSONObject c = vouchers.getJSONObject(i);
                                v = new voucher();
                                if (c.has(TAG_DATE_EXPIRATION)) {
                                    v.setDATE_DEXPIRATION(c
                                            .getString(TAG_DATE_EXPIRATION));
                                }
                                ID_Voucher = c.getString(TAG_ID_VOUCHER);
                                SN = c.getString(TAG_SERIAL_NUMBER);
                                Code_de_recharge = c
                                        .getString(TAG_RECHARGE_CODE);

                                // *** Voucher BDD
                                v.setID_VOUCHER(Integer.valueOf(ID_Voucher));
                                v.setID_PRODUIT(cmd_tpe.getID_produit());
                                v.setNUMERO_DE_SERIE(SN);
                                v.setCODE_DE_RECHARGE(Code_de_recharge);
                                v.setDATE_IMPRESSION_V(" ");
                                v.setID_IMPRESSION(-1);
                                List_vouchers_bd.add(v);

                            }

                            // The command is rewritten with 1 as its fifth argument once the
                            // vouchers are parsed.
                            command_tpe cmd_tpe_up = new command_tpe(id_cmd, Id_pro,
                                    Nombre_pro, getDateTime(), 1, 1);
                            dba.update_Command_tpe(cmd_tpe_up);
                            dba.close();

                            DatabaseHelper db2 = new DatabaseHelper(
                                    getApplicationContext());
                            // The product and its distributor supply the amount, the dial formula
                            // and an optional message for the ticket.
                            produit p = db2.get_Produit(Id_pro);

                            String message = db2.get_Distributeur_BY_ID(p
                                    .getID_DISTRIBUTEUR()).getMESSAGE();

                            String msg;
                            // An empty message stays empty. Otherwise it is cut into 33-character
                            // lines, each ending in a newline. Example: 40 characters give a
                            // 33-character line and a 7-character line.
                            if (message.equals("")) {
                                msg = message;
                            } else {
                                msg = "";
                                List<String> mesg = SplitMessage(message,
                                        33);

                                for (int w = 0; w < mesg.size(); w++) {
                                    msg += mesg.get(w) + "\n";
                                }
                            }
                            String vc = stantardizeIDTerminal(p
                                            .getID_DISTRIBUTEUR().toString(),
                                    String.valueOf(Id_vendor));

                            // Agent line with the vendor id and name, framed by a dashed
                            // separator.
                            String Text_v = "\n--------------------------------\nAgent: "
                                    + Id_vendor
                                    + "-"
                                    + Nom_vendor
                                    + "\n\n";
                            String Text_v2 = "----- Instruction de recharge ---\n" + "Composez "+ p.getFORMULE_DE_RECHARGE() + "\n" + msg + "\n";
                            // Print time, serial number and expiry of v, the last voucher parsed,
                            // followed by the code heading.
                            String nms_date = "Imprime le : "+ getDateTime()+ "\nN_Serie : "+ v.getNUMERO_DE_SERIE()+ "\n" + "Expire le: "
                                    + v.getDATE_DEXPIRATION()+ "\n------ Code de recharge  ------\n\n";
                            String Montant = p.getMONTANT() + "";
                            try {
                                byte[] one = new byte[0];
                                byte[] three = new byte[0];
                                // Byte order of the ticket: logo file, agent text, second logo
                                // file, amount image, date block, code image, instructions, then
                                // the closing sequence. Image files on external storage are
                                // converted through SockManager.
                                three = SockManager.printPhotoWithPath("/sdcard/logo/algerietelecom.bmp");
                                byte[] forr = Text_v.getBytes();
                                byte[] combined2 = Combinator(three, forr);
                                byte[] six = SockManager.printPhotoWithPath("/sdcard/logo/IdoomAdsl.bmp");
                                combined4 = Combinator(combined2, six);
                                String Code_de_recharge_crypte = v
                                        .getCODE_DE_RECHARGE();
                                // The stored code is RSA-decrypted, left-padded to 14 characters
                                // and spaced as 4-5-5, then T2II draws it into cdr.png.
                                String Code_de_recharge_decrypte = decrypte_cr(Code_de_recharge_crypte);
                                String code = StandardizeCodeFormat(Code_de_recharge_decrypte);
                                T2II(code);
                                // The amount is drawn into Montant.png on external storage and
                                // read back just below.
                                T2III(Montant);
                                byte[] zero = new byte[0];
                                zero = SockManager.printPhotoWithPath("/sdcard/Montant.png");
                                combined41 = Combinator(zero, nms_date.getBytes());
                                combined41 = Combinator(combined4, combined41);
                                // Reads back the code image that T2II has just written into the
                                // app files directory.
                                one = SockManager.printPhotoWithPath(new File(getFilesDir(), "cdr.png").getPath());
                                byte[] two = Text_v2.getBytes();
                                combined1 = Combinator(one, two);
                                combined5 = Combinator(space, SendCut);
                                // Closing bytes appended after the space and cut sequences.
                                byte[] clear = new byte[] { 10, 10, 27, 64 };
                                combined6 = Combinator(combined5, clear);
                                combined7 = Combinator(combined41, combined1);
                                // combined holds the full ticket, assembled here; this method does
                                // not send it.
                                combined = Combinator(combined7, combined6);

                                try {
                                    dbv = new DatabaseHelper(getApplicationContext());
                                    dbu = new DatabaseHelper(getApplicationContext());

                                    // v is recorded under this impression id with the current
                                    // time.
                                    printResult = "success";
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
                            // Reached even when an image step threw IOException, because that
                            // catch only logs.
                            printResult = "success";
                        } catch (JSONException e) {
                            // A reply not in the expected shape is logged and reported with a
                            // short toast. List_vouchers_bd keeps whatever was parsed before the
                            // failure.
                            e.printStackTrace();

                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast tt = Toast.makeText(
                                            getApplicationContext(),
                                            "Erreur ",
                                            Toast.LENGTH_SHORT);
                                    tt.show();
                                }
                            });
                        }

                    }

                } else {

                    // With no connectivity on the external path, nothing is created and only a
                    // toast appears.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast te = Toast
                                    .makeText(
                                            getApplicationContext(),
                                            "Pas de connexion internet , Merci de vous connecté :) ",
                                            Toast.LENGTH_LONG);
                            te.show();

                        }
                    });
                }
            } else if (myDeviceModel.equals("P8000S")) {
                try {
                    // LED indices set the opposite way to the external-printer branch.
                    ServiceManager.getInstence().getLed().enableLedIndex(16, true);
                    ServiceManager.getInstence().getLed().enableLedIndex(64, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Posts a runnable with an empty body.
                runOnUiThread(new Runnable() {
                    public void run() {
                    }
                });

                if (Connection) {
                    // id_imp is still 0 here because this branch creates no impression row.
                    id_impr = id_imp;

                    Nombre_pro = 1;

                    // on ne spécifie pas le handler dans le thread puisque
                    // c'est un AsyncTask

                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                            .permitAll().build();
                    StrictMode.setThreadPolicy(policy);

                    // The command row is created only while no printer problem is flagged. If the
                    // flag is already set, the request below reuses cmd_tpe and id_cmd from the
                    // fields.
                    if (!printerProblem) {
                        printerProblem(duplicata.this, id_operateur, id_pro);
                        if(printerProblem){
                            printResult="Problem";
                            return;
                        }

                        dba = new DatabaseHelper(getApplicationContext());
                        cmd_tpe = new command_tpe(0, Id_pro, Nombre_pro,
                                getDateTime(), 0, 1);// enregistrement
                        // de la
                        // commande du TPE
                        // dans la BD

                        id_cmd = (int) dba.ADD_Comande_tpe(cmd_tpe);
                        dba.close();
                    }

                    ConnectionDetector cn = new ConnectionDetector(
                            getApplicationContext());
                    String Adrr = cn.Get_adresse_binder(con.getIp1(),
                            con.getIp2(), con.getDNS1(), con.getDNS2(),
                            con.getPort1(), con.getPort2()); // je
                    // recupére
                    // les
                    // adresses
                    // HTTP
                    // depuis
                    // la bd
                    Log.e("ADRESS BINDER",
                            "############## ADRESSE IP RESOLU EST " + Adrr
                                    + "  #############");

                    // Same request as the external branch, under a different server path segment.
                    url = "http://"
                            + Adrr
                            + "/e_voucher_front_office/tpe_command_sender?id_TPE="
                            + Id_tpe
                            + "&id_Vendor="
                            + Id_vendor
                            + "&Id_Product="
                            + Id_pro
                            + "&Nb_Voucher="
                            + Nombre_pro
                            + "&id_cmd_tpe="
                            + id_cmd + "&version=1.0";

                    Log.e("ADRESS BINDER URL",
                            "############## " + url + "  #############");

                    String str = jParser.getstringOFromUrl(url);

                    // Same reply-code handling as the external branch.
                    char ch = (str == null || str.isEmpty()) ? ' ' : str.charAt(0);
                    if (ch == '0') {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast tee = Toast.makeText(
                                        getApplicationContext(),
                                        " Stock insuffisant du produit ",
                                        Toast.LENGTH_SHORT);
                                tee.show();
                            }
                        });
                        command_tpe cmd_tpe1 = new command_tpe(id_cmd, cmd_tpe
                                .getID_produit(), cmd_tpe.getQUANTITE(),
                                getDateTime(), 2, 1);
                        dba.update_Command_tpe(cmd_tpe1);
                        dba.close();
                        bool[0] = false;
                    }

                    if (ch == '1') {

                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast et = Toast.makeText(
                                        getApplicationContext(),
                                        "Faux Parametres ",
                                        Toast.LENGTH_SHORT);
                                et.show();
                            }
                        });
                        command_tpe cmd_tpe1 = new command_tpe(id_cmd, cmd_tpe
                                .getID_produit(), cmd_tpe.getQUANTITE(),
                                getDateTime(), 2, 1);
                        dba.update_Command_tpe(cmd_tpe1);
                        dba.close();
                        bool[0] = false;
                    }
                    if (ch == '2') {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast et = Toast
                                        .makeText(
                                                getApplicationContext(),
                                                "Terminal innactif ou non identifier :(",
                                                Toast.LENGTH_SHORT);
                                et.show();
                            }
                        });
                        command_tpe cmd_tpe1 = new command_tpe(id_cmd, cmd_tpe
                                .getID_produit(), cmd_tpe.getQUANTITE(),
                                getDateTime(), 2, 1);
                        dba.update_Command_tpe(cmd_tpe1);
                        dba.close();
                        bool[0] = false;
                    }

                    if (str.startsWith("3")) {
                        DatabaseHelper db9 = new DatabaseHelper(
                                getApplicationContext());
                        configuration conff = db9.get_Configuration(1);
                        conff.setLast_connecte("1");
                        db9.update_Configuration(conff);
                        db9.close();

                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast et = Toast.makeText(
                                        getApplicationContext(),
                                        " Mise a jour normal",
                                        Toast.LENGTH_LONG);
                                et.show();
                            }
                        });
                        command_tpe cmd_tpe1 = new command_tpe(id_cmd, cmd_tpe
                                .getID_produit(), cmd_tpe.getQUANTITE(),
                                getDateTime(), 2, 1);
                        dba.update_Command_tpe(cmd_tpe1);
                        dba.close();
                        bool[0] = false;
                    }
                    if (str.startsWith("4")) {
                        DatabaseHelper db9 = new DatabaseHelper(
                                getApplicationContext());
                        configuration conff = db9.get_Configuration(1);
                        conff.setLast_connecte("2");
                        db9.update_Configuration(conff);
                        db9.close();

                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast et = Toast.makeText(
                                        getApplicationContext(),
                                        " Mise a jour critique",
                                        Toast.LENGTH_LONG);
                                et.show();
                            }
                        });
                        command_tpe cmd_tpe1 = new command_tpe(id_cmd, cmd_tpe
                                .getID_produit(), cmd_tpe.getQUANTITE(),
                                getDateTime(), 2, 1);
                        dba.update_Command_tpe(cmd_tpe1);
                        dba.close();
                        bool[0] = false;
                    }

                    // Parsing runs only after one more printer check and only while no problem is
                    // flagged. The ticket below is built from v in either case.
                    if (bool[0]) {
                        List_vouchers_bd = new ArrayList<voucher>();
                        try {
                            if (!printerProblem) {
                                printerProblem(duplicata.this, id_operateur, id_pro);
                                if(printerProblem){
                                    printResult="Problem";
                                    return;
                                }

                                // Same reply shape and voucher parsing as the external branch.
                                JSONArray jaa = new JSONArray(str);
                                json2 = new JSONObject(jaa.get(0).toString());
                                json = new JSONObject(jaa.get(1).toString());
                                vouchers = json.getJSONArray(TAG_VOUCHER);
                                delivry = new JSONArray();
                                delivry = json2.getJSONArray(
                                        "TAG_DELIVERY");

                                JSONObject d = delivry.getJSONObject(0);
                                String date_serv = d.getString("date_Transaction");

                                date_serv = date_serv.split(" ")[0];

                                Log.e(" DATE SERVER Commande",
                                        "############## " + date_serv
                                                + " #############");

                                DatabaseHelper dbcon = new DatabaseHelper(
                                        getApplicationContext());
                                configuration cone = dbcon
                                        .get_Configuration(1);

                                cone.setLast_connecte("0");
                                dbcon.update_configuration_new(cone);
                                dbcon.close();

                                for (int i = 0; i < vouchers.length(); i++) {
                                    JSONObject c = vouchers.getJSONObject(i);
                                    v = new voucher();
                                    if (c.has(TAG_DATE_EXPIRATION)) {
                                        v.setDATE_DEXPIRATION(c
                                                .getString(TAG_DATE_EXPIRATION));
                                    }
                                    ID_Voucher = c.getString(TAG_ID_VOUCHER);
                                    SN = c.getString(TAG_SERIAL_NUMBER);
                                    Code_de_recharge = c
                                            .getString(TAG_RECHARGE_CODE);

                                    // *** Voucher BDD
                                    v.setID_VOUCHER(Integer
                                            .valueOf(ID_Voucher));
                                    v.setID_PRODUIT(cmd_tpe.getID_produit());
                                    v.setNUMERO_DE_SERIE(SN);
                                    v.setCODE_DE_RECHARGE(Code_de_recharge);
                                    v.setDATE_IMPRESSION_V(" ");
                                    v.setID_IMPRESSION(-1);
                                    List_vouchers_bd.add(v);

                                }

                                // Command marked with 1 after parsing.
                                command_tpe cmd_tpe_up = new command_tpe(id_cmd, Id_pro, Nombre_pro,
                                        getDateTime(), 1, 1);
                                dba.update_Command_tpe(cmd_tpe_up);
                                dba.close();
                            }

                            db3 = new DatabaseHelper(
                                    getApplicationContext());
                            // The product is read through db3 and the distributor through the
                            // field db.
                            produit p = db3.get_Produit(Id_pro);
                            // je récupére le message pour le produit en question
                            distributeur dis = db.get_Distributeur_BY_ID(p
                                    .getID_DISTRIBUTEUR());
                            String message = dis.getMESSAGE();

                            String msg;
                            if (message.equals("")) {
                                msg = message;

                            } else {
                                msg = "";
                                List<String> mesg = SplitMessage(message,
                                        33);

                                for (int w = 0; w < mesg.size(); w++) {
                                    msg += mesg.get(w) + "\n";
                                }
                            }
                            String vc = stantardizeIDTerminal(p
                                            .getID_DISTRIBUTEUR().toString(),
                                    String.valueOf(Id_vendor)); // je
                            // standardise
                            // l'id
                            // terminal

                            String Text_v = "\n--------------------------------\nAgent: "
                                    + Id_vendor
                                    + "-"
                                    + Nom_vendor
                                    + "\n\n";
                            // Instructions text: dial formula, message lines, then four newlines.
                            String Text_v2 = "----- Instruction de recharge ---\n"
                                    + "Composez "
                                    + p.getFORMULE_DE_RECHARGE()
                                    + "\n"
                                    + msg + "\n\n\n\n";
                            String nms_date = "Imprime le : "
                                    + getDateTime()
                                    + "\nN_Serie : "
                                    + v.getNUMERO_DE_SERIE()
                                    + "\n"
                                    + "Expire le: "
                                    + v.getDATE_DEXPIRATION()
                                    + "\n------ Code de recharge  ------\n\n";
                            String Montant = p.getMONTANT() + "";

                            // str, which held the reply, is reused for the decrypted code before
                            // formatting.
                            String str2 = v.getCODE_DE_RECHARGE();
                            str = decrypte_cr(str2);
                            String code = StandardizeCodeFormat(str);
                            try {
                                // cdr.png must be written before the third job reads it back. A
                                // write failure is only logged here, so that job then reads
                                // whatever file is already there.
                                T2II(code);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            try {
                                try {
                                    // Print darkness and font are set on the built-in printer
                                    // before the three jobs.
                                    ServiceManager.getInstence().getPrinter().setPrintGray(1000);

                                    ServiceManager.getInstence().getPrinter().setPrintFont("simsun.ttc");

                                    // Three layouts, each under the key spos. printJson2 holds the
                                    // logo and agent text; printJson3 holds an image, the amount
                                    // in size 3 italic, and the date block; printJson holds the
                                    // code image and the instructions. Each layout has one jpg
                                    // entry and is sent with a one-element bitmap array.
                                    JSONArray printTest = new JSONArray();/*imagetxt*/
                                    JSONArray printTest2 = new JSONArray();/*logo text*/
                                    JSONArray printTest3 = new JSONArray();/*photo codebarre*/
                                    JSONObject json111 = new JSONObject();//logo
                                    json111.put("content-type", "jpg");
                                    json111.put("position", "center");
                                    json111.put("height", "-1");

                                    JSONObject            json112 = new JSONObject();//texte logo
                                    json112.put("content-type", "txt");
                                    json112.put("content", Text_v);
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
                                    json20.put("content", nms_date);
                                    json20.put("size", "2");
                                    json20.put("position", "left");
                                    json20.put("offset", "0");
                                    json20.put("bold", "1");
                                    json20.put("italic", "0");
                                    json20.put("height", "-1");

                                    JSONObject json13 = new JSONObject();//photo code barre
                                    json13.put("content-type", "jpg");
                                    json13.put("position", "center");
                                    json13.put("height", "-1");

                                    JSONObject json11 = new JSONObject();
                                    json11.put("content-type", "jpg");
                                    json11.put("position", "center");
                                    json11.put("height", "-1");

                                    JSONObject json16 = new JSONObject();//texte instructions de recharge
                                    json16.put("content-type", "txt");
                                    json16.put("content", Text_v2);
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

                                    printTest3.put(json11);
                                    printTest3.put(json17);
                                    printTest3.put(json20);


                                    printTest.put(json13);
                                    printTest.put(json16);
                                    printJson.put("spos", printTest);/*ajout json*/
                                    printJson3.put("spos", printTest3);
                                    printJson2.put("spos", printTest2);

                                    Bitmap[] bitmap = new Bitmap[1];
                                    bitmap[0] = BitmapFactory.decodeResource(getResources(), R.drawable.algerietelecomteletic);
                                    Bitmap[] bitmaps = new Bitmap[1];
                                    bitmaps[0] = BitmapFactory.decodeFile(new File(getFilesDir(), "cdr.png").getPath());

                                    Bitmap[] bitma = new Bitmap[1];
                                    bitma[0] = BitmapFactory.decodeFile("/sdcard/logo/IdoomAdsl.bmp");
                                    // Submission order is header, amount block, then the code job;
                                    // the last goes through print rather than printNoFeed.
                                    ServiceManager.getInstence().getPrinter().printNoFeed(printJson2.toString(),bitmap , printer_callback);
                                    ServiceManager.getInstence().getPrinter().printNoFeed(printJson3.toString(),bitma , printer_callback2);
                                    ServiceManager.getInstence().getPrinter().print(printJson.toString(),bitmaps , printer_callback2);

                                    printResult = "success";
                                    // Unless an alert is already showing, the printer is checked
                                    // after submission, and a problem turns printResult into
                                    // Problem.
                                    if (!dlg.isShowing()) {
                                        printerProblem(duplicata.this, id_operateur, id_pro);
                                        if(printerProblem){
                                            printResult="Problem";
                                        }

                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Log.e("MAIN", "JESON ERROR");
                                }
                            } catch (Exception e) {

                                e.printStackTrace();
                                Log.e("MAIN"," ERROR");
                            }
                        } catch (JSONException e) {
                            // A reply not in the expected JSON shape is logged and shown as a
                            // short Erreur toast.
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast tt = Toast.makeText(
                                            getApplicationContext(),
                                            "Erreur ",
                                            Toast.LENGTH_SHORT);
                                    tt.show();
                                }
                            });
                        }

                    }
                } else {

                    // No connectivity on the device-model path: only a toast.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast tee = Toast
                                    .makeText(
                                            getApplicationContext(),
                                            "Pas de connexion internet , Merci de vous connecté :) ",
                                            Toast.LENGTH_LONG);
                            tee.show();

                        }
                    });
                }
            } else {
                // Neither the external printer nor the matched device model is available.
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast te = Toast
                                .makeText(
                                        getApplicationContext(),
                                        "Merci de connecté une imprimante thermique. ",
                                        Toast.LENGTH_LONG);
                        te.show();
                    }
                });
            }
    }

    public String getDateTime() {
        // Local timestamp in yyyy-MM-dd HH:mm:ss with the default locale. Callers take split("
        // ")[0] for the date part and store the whole string as print and command dates.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * Returns a new array holding one followed by two, leaving both inputs unchanged. Example: {1,
     * 2} and {3} give {1, 2, 3}; an empty operand yields a copy of the other.
     */
    public byte[] Combinator(byte[] one, byte[] two) {
        byte[] combined = new byte[one.length + two.length];

        System.arraycopy(one, 0, combined, 0, one.length);
        System.arraycopy(two, 0, combined, one.length, two.length);
        return combined;
    }

    /**
     * Left-pads the distributor id and the vendor id with zeros to four characters each and joins
     * them with a hyphen. Example: 7 and 123 give 0007-0123. An id longer than four characters is
     * kept whole, because its padding count is negative and the loop does not run.
     */
    public String stantardizeIDTerminal(final String idDist, final String idvendor) {
        String vc = "";

        int length_vendor = 4 - idvendor.length();
        int length_dist = 4 - idDist.length();

        for (int i = 0; i < length_dist; i++) {
            vc += "0";
        }
        vc += idDist + "-";

        for (int j = 0; j < length_vendor; j++) {
            vc += "0";
        }
        vc += idvendor;

        return vc;
    }

    /**
     * Inserts a space after the characters at positions 3 and 8, grouping a code as 4, 5 and the
     * rest. Example: 12345678901234 becomes 1234 56789 01234. A code shorter than four characters
     * comes back unchanged.
     */
    public String StandardizeCodeFormat(String Code) {

        String Standard_Code = "";
        for (int i = 0; i < Code.length(); i++) {
            Standard_Code += Code.charAt(i);
            if (i == 3 || i == 8) {
                Standard_Code += " ";
            }
        }

        return Standard_Code;
    }

    /**
     * Starts a print run on a background task: the progress dialog is built first, onoffline does
     * the work, and onPostExecute reports the outcome from printResult. Both the print button and
     * the printer alert buttons call it. numVoucherProblem is not reset here, so a call from an
     * alert continues from the voucher where printing stopped.
     */
    public void getData(final int id_operateur, final int id_pro, final int nb_imp) {
        // impression des duplicatas en tâche de fond
        class GetDataJSON extends AsyncTask<String, Void, String> {
            Context context;

            public GetDataJSON(Context ctx) {
                context = ctx;
            }

            @Override
            protected String doInBackground(String... params) {
                // response is cleared after onoffline returns. A later call from the printer alert
                // therefore takes the built-in printer path unless the button sets response again.
                onoffline(id_operateur, id_pro, stpe, nb_imp, context);
                response = false;
                return printResult;
            }

            @Override
            protected void onPreExecute() {
                // The dialog is created on the main thread; onoffline later shows it, sets its
                // maximum and advances it.
                dialogWait = new ProgressDialog(context);
                dialogWait.setMessage("Impression des duplicatas");
                dialogWait.setCanceledOnTouchOutside(false);
                dialogWait.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                // Cancelling the dialog requests cancellation of the task.
                dialogWait.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface arg0) {
                        GetDataJSON.this.cancel(true);
                    }
                });

            }

            @Override
            protected void onPostExecute(String result) {
                // Problem shows the interrupted-print toast. An empty result, as after the user
                // abandons the run from the alert, matches neither branch and shows nothing.
                if(printResult.toString().equals("Problem")){
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext(),
                                    "Impression intérrompue",
                                    Toast.LENGTH_SHORT).show();

                        }
                    });
                    dialogWait.dismiss();
                }
                else if (printResult.toString().equals("success")) {
                    // Success ends the run. The impression is released (imp null, id 0) so the
                    // next press creates a new row, and the index, printer flag and result are
                    // reset for the next run.
                    dialogWait.dismiss();

                    alertDialog = new AlertDialog.Builder(duplicata.this).create();
                    alertDialog.setTitle("Status d'impression ");
                    alertDialog
                            .setMessage("Impression terminer avec succes ");
                    imp = null;
                    id = 0;

                    // Button with an empty label and no action.
                    alertDialog.setButton("", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                        }
                    });
                    alertDialog.show();

                    numVoucherProblem=0;//init
                    printerProblem=false;//init
                    printResult="";//init

                    dialogWait.dismiss();

                }
            }
        }
        GetDataJSON G = new GetDataJSON(this);
        G.execute();
        return;

    }
    /**
     * Decrypts a stored recharge code with the RSA helper's key constants, then left-pads the
     * result with zeros to 14 characters. Example: a 12-character result 123456789012 becomes
     * 00123456789012. Longer results are returned unchanged. An IOException from decryption is
     * only logged.
     */
    public  String decrypte_cr (String CR){
        String msg = null;
        RSA rs = new RSA();
        try {
            msg=rs.decrypt(CR,RSA.PRIVATE_KEY,RSA.MODULUS);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(msg.length()<14){

            int length_cr = 14 - msg.length();
            for (int i = 0; i < length_cr; i++)
                msg = "0"+msg;
        }
        return msg;

    }

    /**
     * Renders text in black on white at size 45 into a bitmap sized to the measured text bounds
     * plus 6 pixels. Drawing starts at x 0 with the baseline at y 35. The bitmap is returned, not
     * saved.
     */
    public Bitmap T2I(String text) throws IOException {
        Paint mTextPaint = new Paint() {{
            setColor(Color.BLACK);
            setTextAlign(Paint.Align.LEFT);
            setTextSize(45.0f);
            setAntiAlias(true);
        }};

        Rect bounds = new Rect();
        mTextPaint.getTextBounds(text, 0, text.length(), bounds);
        Bitmap bmp = Bitmap.createBitmap(bounds.width() + 6, bounds.height() + 6, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.WHITE);
        canvas.drawText(text, 0, 35, mTextPaint);
        return bmp;
    }

    // génère l'image du code de recharge dans le cdr.png privé de l'application
    public void T2II(String text) throws IOException {

        // Same rendering at size 60 with 8 pixels of margin and the baseline at y 45, written as
        // PNG to cdr.png in the app files directory, replacing the previous voucher's code. Every
        // caller reads that file right after this call, so the call must come first. PNG is
        // lossless, so the quality value 85 does not change the output.
        Paint mTextPaint = new Paint() {{
            setColor(Color.BLACK);
            setTextAlign(Paint.Align.LEFT);
            setTextSize(60.0f);
            setAntiAlias(true);
        }};

        Rect bounds = new Rect();
        mTextPaint.getTextBounds(text, 0, text.length(), bounds);
        Bitmap bmp = Bitmap.createBitmap(bounds.width() + 8, bounds.height() + 8, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.WHITE);
        canvas.drawText(text, 0, 45, mTextPaint);
        FileOutputStream stream = new FileOutputStream(new File(getFilesDir(), "cdr.png"));
        bmp.compress(Bitmap.CompressFormat.PNG, 85, stream);
        // Frees the bitmap's pixels once written; callers only need the file.
        bmp.recycle();
        stream.close();
    }

    /**
     * Cuts text into consecutive pieces of size characters, the last one possibly shorter, with
     * the list capacity set to the rounded-up piece count. Example: 70 characters with size 33
     * give pieces of 33, 33 and 4, capacity (70 + 32) / 33 = 3. Empty text gives an empty list.
     */
    public static List<String> SplitMessage(String text, int size) {

        List<String> ret = new ArrayList<String>((text.length() + size - 1)
                / size);

        for (int start = 0; start < text.length(); start += size) {
            ret.add(text.substring(start,
                    Math.min(text.length(), start + size)));
        }
        return ret;
    }

    // génère l'image du montant dans /sdcard/Montant.png
    public void T2III(String text) throws IOException {

        // Same rendering as T2II, written to Montant.png on external storage. The file-based
        // ticket branches read it back through SockManager right after.
        Paint mTextPaint = new Paint() {{
            setColor(Color.BLACK);
            setTextAlign(Paint.Align.LEFT);
            setTextSize(60.0f);
            setAntiAlias(true);
        }};

        Rect bounds = new Rect();
        mTextPaint.getTextBounds(text, 0, text.length(), bounds);
        Bitmap bmp = Bitmap.createBitmap(bounds.width() + 8, bounds.height() + 8, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.WHITE);
        canvas.drawText(text, 0, 45, mTextPaint);
        FileOutputStream stream = new FileOutputStream(new File("/sdcard/Montant.png"));
        bmp.compress(Bitmap.CompressFormat.PNG, 85, stream);
        bmp.recycle();
        stream.close();
    }

    /**
     * Reads the state of printer 0 through the POS SDK. Paper present and a temperature below 45
     * clear printerProblem. Otherwise it sets printerProblem, turns firstImp false, records the
     * cause in statu and configures the shared alert dlg. One button calls getData again with nbv
     * to resume; the other resets the run and telecollects. When paper and temperature both fail,
     * only the paper alert appears. The alert is shown through runOnUiThread because callers run
     * on the background task.
     */
    public void printerProblem(final Context mContext,final int id_operateur,final int id_pro) {
        PosPrinterInfo ppi = new PosPrinterInfo();
        PosPrinter.getPrinterInfo(0,ppi);
        if (ppi.mHavePaper != 0 && ppi.mTemperature < 45) {
            //normal printing
            printerProblem=false;
        } else {
            // error
            firstImp=false;
            printerProblem=true;
            if(ppi.mHavePaper==0){
                // The paper alert reports the zero-based index as the stopping voucher and nbv
                // minus that index as remaining. Example: to 10 stopped at index 4 shows voucher 4
                // and 6 remaining.
                statu=100;
                dlg.setTitle("Veuillez verifier votre support papier");
                dlg.setMessage("Votre impression s'est arréter au voucher N° "+numVoucherProblem+"\n"+
                        "Il se peut que se dernier soit endommagé\n"+
                        "Nombre de vouchers restant à imprimer : "+(nbv-numVoucherProblem));

                // Not cancellable, so the back key cannot dismiss it and one of the two buttons
                // must be chosen.
                dlg.setCancelable(false);
                dlg.setButton("Papier rechargé",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                Log.e("Liste voucher size",list_v.size()+"");
                                // Restarts the run. numVoucherProblem still holds the stopped
                                // index, so printing resumes at that voucher, and nbv is passed as
                                // the count.
                                getData(id_operateur,id_pro,nbv);
                            }
                        });
                dlg.setButton2("Annuler",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                // Abandoning the run empties list_v, starts telecollect and resets
                                // the index, result, flag and impression, so the next press starts
                                // fresh.
                                list_v.clear();
                                dlg.dismiss();
                                telecollect();
                                numVoucherProblem = 0;
                                printResult = "";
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
            }else if(ppi.mTemperature>=45) {
                // The overheat alert shows the one-based position. Example: to 10 at index 4 shows
                // voucher 5 and 5 remaining. statu 101 makes the restart skip that voucher.
                statu=101;
                printerProblem = true;
                dlg.setTitle("Surchauffage de l'imprimante");
                dlg.setMessage("Votre imprimante surchauffe au niveau du voucher n° "+(numVoucherProblem+1)+
                        "\nNombre de vouchers restant à imprimer : "+(nbv-numVoucherProblem-1)+
                        "\nVeuillez réesseyer ulterièrement");
                dlg.setCancelable(false);
                dlg.setButton("Continuer",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {

                                // Resumes with the same count; onoffline sees statu 101 and
                                // advances the index by one first.
                                getData(id_operateur,id_pro,nbv);

                            }
                        });
                dlg.setButton2("Réesseyer plus tard",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                // Same reset as the paper alert's abandon button, after
                                // telecollect has been started.
                                telecollect();
                                numVoucherProblem = 0;
                                printResult = "";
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
     * Returns a copy of the list that keeps only the first voucher for each recharge code, in the
     * original order; the input list is not changed. For each voucher of the input, the copy is
     * scanned and equal codes are counted. On a second match that entry is removed and the count
     * drops back to 1, so any later match in the same scan is removed too. Example: codes A, B, A
     * give A, B.
     */
    public List<voucher> ListVoucherSansRep(List<voucher> liste_voucher){
        List<voucher> list_voucher_sans_rep = new ArrayList<voucher>(liste_voucher);
        for(int indice1=0; indice1<liste_voucher.size(); indice1++){
            int repitition =0;
            for(int indice2=0; indice2<list_voucher_sans_rep.size(); indice2++){
                if(liste_voucher.get(indice1).getCODE_DE_RECHARGE().equals(list_voucher_sans_rep.get(indice2).getCODE_DE_RECHARGE())){
                    repitition++;
                    Log.e("###### Duplicata trouver", repitition+"");
                    if(repitition==2){
                        list_voucher_sans_rep.remove(indice2);
                        repitition--;
                    }
                }
            }
        }
        Log.e("###### duplicata liste original", liste_voucher.size()+"");
        Log.e("###### duplicata liste clonnée", list_voucher_sans_rep.size()+"");
        return list_voucher_sans_rep;
    }

    /**
     * Wires the from field. Plus raises it only while it is below to; minus lowers it only while
     * it is above 1. The watcher restores 1 when the field is cleared and caps the value at to.
     * Setting text inside afterTextChanged fires the watcher again; that second pass finds a valid
     * value and changes nothing, which ends the recursion.
     */
    public void editNumVoucherFrom(){
        Button incDE = (Button) findViewById(R.id.incDE);
        Button decDE = (Button) findViewById(R.id.decDe);

        incDE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Integer.valueOf(de.getText().toString()) < Integer.valueOf(A.getText().toString())){
                    de.setText(String.valueOf(Integer.valueOf(de.getText().toString())+1));
                }
                // Focus moves to the field with the keyboard hidden and the cursor at the end.
                de.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(de.getWindowToken(), 0);
                de.setSelection(de.getText().length());
            }
        });

        decDE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Integer.valueOf(de.getText().toString())>1){
                    de.setText(String.valueOf(Integer.valueOf(de.getText().toString())-1));
                }
                de.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(de.getWindowToken(), 0);//--hide keyboard
                de.setSelection(de.getText().length());
            }
        });

        de.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A cleared field becomes 1 and is fully selected, so the next digit typed
                // replaces it.
                if(de.getText().toString().equals("")){
                    de.setText("1");
                    de.setSelection(0, de.getText().length());
                }
                // A from value above to is pulled down to to. Example: to 5 and typing 8 leave 5.
                if(Integer.valueOf(de.getText().toString())>Integer.valueOf(A.getText().toString())){
                    de.setText(A.getText().toString());
                    de.setSelection(0, de.getText().length());
                }
            }
        });
    }

    /**
     * Wires the to field with nombreMaxDeVoucher, the list size, as a fixed ceiling. Plus raises
     * it only below the ceiling; minus lowers it only while it is above from. The watcher refills
     * a cleared field with from and caps the value at the ceiling. When to drops below from, the
     * watcher lowers from to match rather than raising to. Example: ceiling 10, from 4, typing 2
     * sets from to 2.
     */
    public void editNumVoucherto(int nombreMaxDeVoucher){
        final int nbVoucher = nombreMaxDeVoucher;
        Button incA = (Button) findViewById(R.id.incA);
        Button decA = (Button) findViewById(R.id.decA);

        incA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Integer.valueOf(A.getText().toString()) < nbVoucher){
                    A.setText(String.valueOf(Integer.valueOf(A.getText().toString())+1));
                }
                A.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(A.getWindowToken(), 0);
                A.setSelection(A.getText().length());
            }
        });

        decA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Integer.valueOf(A.getText().toString())>Integer.valueOf(de.getText().toString())){
                    A.setText(String.valueOf(Integer.valueOf(A.getText().toString())-1));
                }
                A.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(A.getWindowToken(), 0);//--hide keyboard
                A.setSelection(A.getText().length());
            }
        });

        A.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(A.getText().toString().equals("")){
                    A.setText(de.getText().toString());
                    A.setSelection(0, A.getText().length());
                }
                // Cap at the list size captured when the pickers were wired.
                if(Integer.valueOf(A.getText().toString())>nbVoucher){
                    A.setText(String.valueOf(nbVoucher));
                    A.setSelection(0, A.getText().length());
                }
                if(Integer.valueOf(A.getText().toString())<Integer.valueOf(de.getText().toString())){
                    de.setText(A.getText().toString());
                    A.setSelection(0, A.getText().length());
                }
            }
        });
    }

    /**
     * Uploads each pending telecollection entry on a new thread. For every entry it builds a
     * two-element array of an impression packet and a voucher packet, probes TCP on the first
     * configured IP and port with a 3000 ms timeout, and posts the array with the terminal id.
     * Reply 1 rewrites the entry's status and removes its vouchers; reply 0 shows an error.
     * Results are reported only through toasts posted with runOnUiThread.
     */
    public void telecollect(){
        Thread t1= new Thread(new Runnable() {
            public void run() {
                Log.e("Telecollect ","Starting");

                DatabaseHelper db5 = new DatabaseHelper(
                        getApplicationContext());
                configuration con = db5.get_Configuration(1);
                ConnectionDetector cd = new ConnectionDetector(
                        getApplicationContext());
                Boolean Connection = cd.isConnectingToInternet(getApplicationContext());

                // With no connectivity every entry is skipped with a toast, and the entries remain
                // listed for the next call.
                if (Connection) {
                    db = new DatabaseHelper(getApplicationContext());

                    List<impression_telecollecte> imp_tel_list = db.get_Imp_tellecolecte_list();
                    db.close();

                    for (int i = 0; i < imp_tel_list.size(); i++) {

                        int idd = imp_tel_list.get(i).getID_IMPRESSION();
                        JSONArray jArray = new JSONArray();

                        // Impression row and telecollected vouchers belonging to this entry.
                        impression impp = db.Get_impression(idd);


                        List<voucher> List_voucher = db.Get_Voucher_telecollect_list__By_ID_Impression(idd);

                        Json_Model JM = new Json_Model();
                        Json_Voucher_Telecollect JVT = new Json_Voucher_Telecollect();
                        Json_Impression JI = new Json_Impression();

                        JSONObject impression_packet = null;
                        JSONObject voucher_packet = null;
                        try {
                            // Each packet is the Json_Model wrapping of a JSON array under its tag
                            // name.
                            voucher_packet = JM.Build_Json_File_Model_Simple(JVT.toJSONs_Array(List_voucher), JVT.getTAG_VOUCHER_TELECOLLECT());
                            impression_packet = JM.Build_Json_File_Model_Simple(JI.toJSONs_Array(impp), JI.getTAG_IMPRESSION());
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                        // Array order is the impression packet, then the voucher packet.
                        jArray.put(impression_packet);
                        Log.e("telecollecte imp " , impression_packet.toString());
                        Log.e("telecollecte voucher " , voucher_packet.toString());
                        jArray.put(voucher_packet);

                        Log.e("telecollecte array " , jArray.toString());

                        int Id_tpe = con.getID_TPE();
                        db5.close();


                        ConnectionDetector cn = new ConnectionDetector(
                                getApplicationContext());
                        String Adrr = cn.Get_adresse_binder(con.getIp1(),
                                con.getIp2(), con.getDNS1(), con.getDNS2(),
                                con.getPort1(), con.getPort2());

                        // Upload URL on the resolved server address.
                        String Tel_url = "http://" + Adrr
                                + "/e_voucher_front_office/tpe_telecollect_packet";

                        Log.e( "telecollecte url " , Tel_url);
                        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                                .permitAll().build();

                        StrictMode.setThreadPolicy(policy);
                        jParser = new JSONParser();
                        // Quick TCP probe of IP 1 and port 1 with a 3000 ms timeout before the
                        // upload is attempted.
                        if(isReachableByTcp(con.getIp1(),Integer.valueOf(con.getPort1()),3000)){
                            try {
                                Log.e( "telecollecte","0");
                                String str = jParser.getstringOFromUrl2(Tel_url,String.valueOf(Id_tpe),jArray.toString());
                                Log.e("telecollecte",str);
                                // A null or empty reply maps to a space and matches neither
                                // branch, so no toast appears and the entry is left as it was.
                                char ch = (str == null || str.isEmpty()) ? ' ' : str.charAt(0);
                                if (ch == '0') {
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            Toast t = Toast.makeText(getApplicationContext(),
                                                    "Erreur telecollecte ",
                                                    Toast.LENGTH_SHORT);
                                            t.show();

                                        }
                                    });
                                }
                                if (ch == '1') {
                                    Log.e("telecollecte","1");
                                    // Rewrites this impression's entry with an empty status in
                                    // place of Not_ok.
                                    impression_telecollecte impt = new impression_telecollecte(0, idd, "");
                                    Log.e("telecollecte","2");
                                    db.update_Impression_telecollecte(impt);
                                    List<voucher> List_voucher_sans_tel = new ArrayList<voucher>();
                                    List<impression_telecollecte> imp_tel = db.get_Imp_tellecolecte_list();
                                    for (int j = 0; j < imp_tel.size(); j++) {
                                        List<voucher> List_v = db.Get_Voucher_telecollect_list__By_ID_Impression(imp_tel.get(j).getID_IMPRESSION());
                                        List_voucher_sans_tel.addAll(List_v);
                                    }

                                    // suppression des vouchers télécollectés
                                    Log.e("telecollecte","3");
                                    // Removes each voucher of this entry through
                                    // Delete_voucher_telecollect; a fresh helper is assigned to db
                                    // after every delete.
                                    for (int k = 0; k < List_voucher.size(); k++) {
                                        Log.e("telecollecte","4");
                                        db.Delete_voucher_telecollect(List_voucher.get(k));
                                        db = new DatabaseHelper(getApplicationContext());
                                    }
                                    Log.e("telecollecte","5");
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            Toast t = Toast.makeText(getApplicationContext(),
                                                    "Telecollecte a jour :)",
                                                    Toast.LENGTH_SHORT);
                                            t.show();

                                        }
                                    });
                                    Log.e("telecollecte","6");
                                }
                            }catch (Exception e) {
                                // Any exception during the upload or the cleanup is shown as a
                                // timeout or server error toast.
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        Toast t = Toast.makeText(getApplicationContext(),
                                                "Time out ou erreur serveur",
                                                Toast.LENGTH_SHORT);
                                        t.show();
                                    }
                                });

                            }
                        }else{
                            // Unreachable server: this entry is left as it was and the loop moves
                            // to the next one.
                            runOnUiThread(new Runnable() {
                                public void run() {

                                    Toast t = Toast.makeText(getApplicationContext(),
                                            "Le serveur ne repond pas",
                                            Toast.LENGTH_SHORT);
                                    t.show();

                                }
                            });
                        }

                    }
                    db.close();
                } else {

                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(
                                    getApplicationContext(),
                                    "Téllécollecte nécessite une connexion internet, Merci de vous connecté.",
                                    Toast.LENGTH_LONG).show();

                        }
                    });
                }
                Log.e("Telecollect ","Ending");
            }
        });
        t1.start();
    }

    /**
     * Prints the ticket for v on the built-in printer, choosing the layout from lowercase
     * substrings of the product name. Each branch splits the distributor message into 33-character
     * lines, decrypts and formats the recharge code, and writes it to cdr.png with T2II. It then
     * fills the shared printJson objects with three layouts and submits them: two with printNoFeed
     * and the last with print. A failure writing cdr.png is rethrown as RuntimeException so
     * onoffline stops the run; other printer or JSON errors are only logged.
     */
    public void voucherStyleForInternalPrinter(int idProduit){
        // Reads through the field db, which onoffline assigns before calling.
        produit p = db.get_Produit(idProduit);
        distributeur dis = db.get_Distributeur_BY_ID(p.getID_DISTRIBUTEUR());
        String productName = p.getNAME_PRODUIT();
        String message;
        String msg;
        // The branches are separate if statements, so a name containing several tested substrings
        // prints once per matching branch, and a name matching none prints nothing. The first
        // three branches share one layout: a separator and a logo; then terminal, merchant, date,
        // serial, expiry and amount; then the code image and the instructions.
        if(productName.toLowerCase().contains("djezzy")){
            message = dis.getMESSAGE();
            if (message.equals("")) {
                msg = message;

            } else {
                msg = "";
                List<String> mesg = SplitMessage(message,
                        33);

                for (int w = 0; w < mesg.size(); w++) {
                    msg += mesg.get(w) + "\n";
                }
            }
                // Terminal id in the 0000-0000 form built from the distributor and vendor ids.
                String vc = stantardizeIDTerminal(p
                                .getID_DISTRIBUTEUR().toString(),
                        String.valueOf(Id_vendor)); // je standardise
                // l'id terminal
            String Text_v = "\n--------------------------------\nID TERMINAL : " +vc+ "\nNom COMMERCANT :" +Nom_vendor+ "\nDATE : " +getDateTime()+ "\n--------------------------------\nN_Serie : "+v.getNUMERO_DE_SERIE() +"\nExpire le: " + v.getDATE_DEXPIRATION() + "\nMontant TTC :" +p.getMONTANT()+ "DA\n------ Code de recharge ------\n\n";
            // Instructions text: dial formula, message lines, then four newlines.
            String Text_v2 = "----- Instruction de recharge ---\nComposez " + p.getFORMULE_DE_RECHARGE() + "" + msg +"\n\n\n\n";
            // The code is decrypted to 14 characters and grouped 4-5-5 before rendering.
            String Code_de_recharge_crypte = v.getCODE_DE_RECHARGE();
            String Code_de_recharge_decrypte = decrypte_cr(Code_de_recharge_crypte);
            String code = StandardizeCodeFormat(Code_de_recharge_decrypte);
                try {
                    T2II(code);
                } catch (IOException e) {
                    e.printStackTrace();
                    // Rethrown unchecked so that the Throwable catch in onoffline ends the run
                    // with Problem instead of printing a ticket with an old code image.
                    throw new RuntimeException(e);
                }
                try {
                    try {
                        // Darkness and font are set again before each ticket.
                        ServiceManager.getInstence().getPrinter().setPrintGray(1000);

                        ServiceManager.getInstence().getPrinter().setPrintFont("simsun.ttc");

                        JSONArray printTest = new JSONArray();/*imagetxt*/
                        JSONArray printTest2 = new JSONArray();/*logo text*/
                        JSONArray printTest3 = new JSONArray();/*photo codebarre*/
                        JSONObject json111 = new JSONObject();//logo
                        json111.put("content-type", "jpg");
                        json111.put("position", "center");
                        json111.put("height", "-1");

                        // Header job: a dashed separator text followed by the logo image entry.
                        JSONObject json112 = new JSONObject();//séparateur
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
                        json12.put("content", Text_v);
                        json12.put("size", "2");
                        json12.put("position", "left");
                        json12.put("offset", "0");
                        json12.put("bold", "1");
                        json12.put("italic", "0");
                        json12.put("height", "-1");

                        JSONObject json13 = new JSONObject();//photo code barre
                        json13.put("content-type", "jpg");
                        json13.put("position", "center");
                        json13.put("height", "-1");

                        JSONObject json11 = new JSONObject();
                        json11.put("content-type", "jpg");
                        json11.put("position", "center");
                        json11.put("height", "-1");

                        JSONObject json16 = new JSONObject();//texte instructions de recharge
                        json16.put("content-type", "txt");
                        json16.put("content", Text_v2);
                        json16.put("size", "2");
                        json16.put("position", "left");
                        json16.put("offset", "0");
                        json16.put("bold", "1");
                        json16.put("italic", "0");
                        json16.put("height", "-1");

                        // Body job: the information text followed by an image entry.
                        printTest.put(json12);
                        printTest.put(json11);
                        printTest3.put(json13);
                        printTest3.put(json16);

                        // put under spos replaces whatever the previous voucher left in these
                        // shared objects.
                        printJson.put("spos", printTest);/*ajout json*/
                        printJson2.put("spos", printTest2);
                        printJson3.put("spos", printTest3);

                        Bitmap[] bitmap = new Bitmap[1];
                        bitmap[0] = BitmapFactory.decodeResource(getResources(), R.drawable.djezzymoon_int);

                        // This branch sends the body job with a one-element array holding null.
                        Bitmap bmrr = null;
                        Bitmap[] bitma = new Bitmap[1];
                        bitma[0] = bmrr;

                        // The code image is read back from the file T2II has just written.
                        Bitmap bmt  = BitmapFactory.decodeFile(new File(getFilesDir(), "cdr.png").getPath());
                        Bitmap[] bitmaps = new Bitmap[1];
                        bitmaps[0] = bmt;

                        // Submission order: header, body, then the code job.
                        ServiceManager.getInstence().getPrinter().printNoFeed(printJson2.toString(),bitmap , printer_callback);

                        ServiceManager.getInstence().getPrinter().printNoFeed(printJson.toString(),bitma , printer_callback);
                        ServiceManager.getInstence().getPrinter().print(printJson3.toString(),bitmaps , printer_callback);

                        // Set as soon as the three jobs are submitted; errors reported later
                        // through the callbacks do not change it.
                        printResult="success";

                    }catch (JSONException e){
                        e.printStackTrace();
                        Log.e("MAIN","JESON ERROR");
                    }

                }catch (Exception ee){
                    ee.printStackTrace();
                    Log.e("MAIN"," ERROR");

                }
        }
        // Same layout as the branch above, with a drawable logo in the header and a second
        // drawable in the body job.
        if(productName.toLowerCase().contains("ooredoo")){
            message = dis.getMESSAGE();
            if (message.equals("")) {
                msg = message;

            } else {
                msg = "";
                List<String> mesg = SplitMessage(message,
                        33);

                for (int w = 0; w < mesg.size(); w++) {
                    msg += mesg.get(w) + "\n";
                }
            }
                String vc = stantardizeIDTerminal(p
                                .getID_DISTRIBUTEUR().toString(),
                        String.valueOf(Id_vendor)); // je standardise
                // l'id terminal
            String Text_v = "\n--------------------------------\nID TERMINAL : " +vc+ "\nNom COMMERCANT :" +Nom_vendor+ "\nDATE : " +getDateTime()+ "\n--------------------------------\nN_Serie : "+v.getNUMERO_DE_SERIE() +"\nExpire le: " + v.getDATE_DEXPIRATION() + "\nMontant TTC :" +p.getMONTANT()+ "DA\n------ Code de recharge ------\n\n";
            String Text_v2 = "----- Instruction de recharge ---\nComposez " + p.getFORMULE_DE_RECHARGE() + "" + msg +"\n\n\n\n";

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

                        JSONArray printTest = new JSONArray();/*imagetxt*/
                        JSONArray printTest2 = new JSONArray();/*logo text*/
                        JSONArray printTest3 = new JSONArray();/*photo codebarre*/
                        JSONObject json111 = new JSONObject();//logo
                        json111.put("content-type", "jpg");
                        json111.put("position", "center");
                        json111.put("height", "-1");

                        JSONObject json112 = new JSONObject();//séparateur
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
                        json12.put("content", Text_v);
                        json12.put("size", "2");
                        json12.put("position", "left");
                        json12.put("offset", "0");
                        json12.put("bold", "1");
                        json12.put("italic", "0");
                        json12.put("height", "-1");

                        JSONObject json13 = new JSONObject();//photo code barre
                        json13.put("content-type", "jpg");
                        json13.put("position", "center");
                        json13.put("height", "-1");

                        JSONObject json11 = new JSONObject();
                        json11.put("content-type", "jpg");
                        json11.put("position", "center");
                        json11.put("height", "-1");

                        JSONObject json16 = new JSONObject();//texte instructions de recharge
                        json16.put("content-type", "txt");
                        json16.put("content", Text_v2);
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

                        printJson.put("spos", printTest);/*ajout json*/
                        printJson2.put("spos", printTest2);
                        printJson3.put("spos", printTest3);

                        Bitmap[] bitmap = new Bitmap[1];
                        bitmap[0] = BitmapFactory.decodeResource(getResources(), R.drawable.evo_ext);

                        Bitmap[] bitma = new Bitmap[1];
                        bitma[0] = BitmapFactory.decodeResource(getResources(), R.drawable.ooredoo);

                        Bitmap bmt  = BitmapFactory.decodeFile(new File(getFilesDir(), "cdr.png").getPath());
                        Bitmap[] bitmaps = new Bitmap[1];
                        bitmaps[0] = bmt;

                        ServiceManager.getInstence().getPrinter().printNoFeed(printJson2.toString(),bitmap , printer_callback);

                        ServiceManager.getInstence().getPrinter().printNoFeed(printJson.toString(),bitma , printer_callback);
                        ServiceManager.getInstence().getPrinter().print(printJson3.toString(),bitmaps , printer_callback);

                        printResult="success";

                    }catch (JSONException e){
                        e.printStackTrace();
                        Log.e("MAIN","JESON ERROR");
                    }

                }catch (Exception ee){
                    ee.printStackTrace();
                    Log.e("MAIN"," ERROR");

                }
		}
        // Same layout again with its own pair of drawables; the instructions end with three
        // newlines instead of four.
        if(productName.toLowerCase().contains("mobilis")){
            message = dis.getMESSAGE();
            if (message.equals("")) {
                msg = message;

            } else {
                msg = "";
                List<String> mesg = SplitMessage(message,
                        33);

                for (int w = 0; w < mesg.size(); w++) {
                    msg += mesg.get(w) + "\n";
                }
            }
                String vc = stantardizeIDTerminal(p
                                .getID_DISTRIBUTEUR().toString(),
                        String.valueOf(Id_vendor)); // je standardise
                // l'id terminal
            String Text_v = "\n--------------------------------\nID TERMINAL : " +vc+ "\nNom COMMERCANT :" +Nom_vendor+ "\nDATE : " +getDateTime()+ "\n--------------------------------\nN_Serie : "+v.getNUMERO_DE_SERIE() +"\nExpire le: " + v.getDATE_DEXPIRATION() + "\nMontant TTC :" +p.getMONTANT()+ "DA\n------ Code de recharge ------\n\n";
            String Text_v2 = "----- Instruction de recharge ---\nComposez " + p.getFORMULE_DE_RECHARGE() + "" + msg +"\n\n\n";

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

                        JSONArray printTest = new JSONArray();/*imagetxt*/
                        JSONArray printTest2 = new JSONArray();/*logo text*/
                        JSONArray printTest3 = new JSONArray();/*photo codebarre*/
                        JSONObject json111 = new JSONObject();//logo
                        json111.put("content-type", "jpg");
                        json111.put("position", "center");
                        json111.put("height", "-1");

                        JSONObject json112 = new JSONObject();//séparateur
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
                        json12.put("content", Text_v);
                        json12.put("size", "2");
                        json12.put("position", "left");
                        json12.put("offset", "0");
                        json12.put("bold", "1");
                        json12.put("italic", "0");
                        json12.put("height", "-1");

                        JSONObject json13 = new JSONObject();//photo code barre
                        json13.put("content-type", "jpg");
                        json13.put("position", "center");
                        json13.put("height", "-1");

                        JSONObject json11 = new JSONObject();
                        json11.put("content-type", "jpg");
                        json11.put("position", "center");
                        json11.put("height", "-1");

                        JSONObject json16 = new JSONObject();//texte instructions de recharge
                        json16.put("content-type", "txt");
                        json16.put("content", Text_v2);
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

                        printJson.put("spos", printTest);/*ajout json*/
                        printJson2.put("spos", printTest2);
                        printJson3.put("spos", printTest3);

                        Bitmap[] bitmap = new Bitmap[1];
                        bitmap[0] = BitmapFactory.decodeResource(getResources(), R.drawable.mobilis_int);

                        Bitmap[] bitma = new Bitmap[1];
                        bitma[0] = BitmapFactory.decodeResource(getResources(), R.drawable.datanews_int);

                        Bitmap bmt  = BitmapFactory.decodeFile(new File(getFilesDir(), "cdr.png").getPath());
                        Bitmap[] bitmaps = new Bitmap[1];
                        bitmaps[0] = bmt;

                        ServiceManager.getInstence().getPrinter().printNoFeed(printJson2.toString(),bitmap , printer_callback);

                        ServiceManager.getInstence().getPrinter().printNoFeed(printJson.toString(),bitma , printer_callback);
                        ServiceManager.getInstence().getPrinter().print(printJson3.toString(),bitmaps , printer_callback);

                        printResult="success";

                    }catch (JSONException e){
                        e.printStackTrace();
                        Log.e("MAIN","JESON ERROR");
                    }

                }catch (Exception ee){
                    ee.printStackTrace();
                    Log.e("MAIN"," ERROR");

                }
        }
        // Names containing this substring get a different layout: a header with logo and agent
        // line; a middle job with an image, the amount in size 3 italic and the date block; a
        // final job with the code image and instructions. When the name also contains the second
        // substring, the middle job's logo comes from one bitmap file on external storage,
        // otherwise from another.
        if(productName.toLowerCase().contains("idoom")) {
            if(productName.toLowerCase().contains("fix")) {
                message = dis.getMESSAGE();
                if (message.equals("")) {
                    msg = message;

                } else {
                    msg = "";
                    List<String> mesg = SplitMessage(message, 33);

                    for (int w = 0; w < mesg.size(); w++) {
                        msg += mesg.get(w) + "\n";
                    }
                }
                    String vc = stantardizeIDTerminal(p.getID_DISTRIBUTEUR().toString(), String.valueOf(Id_vendor)); // je standardise l'id terminal
                    // Agent line with the vendor id and name, framed by a dashed separator.
                    String Text_v = "\n--------------------------------\nAgent: " + Id_vendor + "-" + Nom_vendor + "\n\n";
                    String Text_v2 = "----- Instruction de recharge ---\n" + "Composez " + p.getFORMULE_DE_RECHARGE() + "\n" + msg + "\n\n\n\n";
                    // Print time, serial and expiry, followed by the code heading.
                    String nms_date = "Imprime le : " + getDateTime() + "\nN_Serie : " + v.getNUMERO_DE_SERIE() + "\n" + "Expire le: " + v.getDATE_DEXPIRATION() + "\n------ Code de recharge  ------\n\n";
                    String Montant = p.getMONTANT() + "";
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

                            JSONArray printTest = new JSONArray();/*imagetxt*/
                            JSONArray printTest2 = new JSONArray();/*logo text*/
                            JSONArray printTest3 = new JSONArray();/*photo codebarre*/
                            JSONObject json111 = new JSONObject();//logo
                            json111.put("content-type", "jpg");
                            json111.put("position", "center");
                            json111.put("height", "-1");

                            JSONObject json112 = new JSONObject();//texte logo
                            json112.put("content-type", "txt");
                            json112.put("content", Text_v);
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
                            json20.put("content", nms_date);
                            json20.put("size", "2");
                            json20.put("position", "left");
                            json20.put("offset", "0");
                            json20.put("bold", "1");
                            json20.put("italic", "0");
                            json20.put("height", "-1");

                            JSONObject json13 = new JSONObject();//photo code barre
                            json13.put("content-type", "jpg");
                            json13.put("position", "center");
                            json13.put("height", "-1");

                            JSONObject json11 = new JSONObject();
                            json11.put("content-type", "jpg");
                            json11.put("position", "center");
                            json11.put("height", "-1");

                            JSONObject json16 = new JSONObject();//texte instructions de recharge
                            json16.put("content-type", "txt");
                            json16.put("content", Text_v2);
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


                            // Middle job order: image, amount, date block.
                            printTest3.put(json11);
                            printTest3.put(json17);
                            printTest3.put(json20);


                            // Final job: code image, then instructions.
                            printTest.put(json13);
                            printTest.put(json16);
                            printJson.put("spos", printTest);/*ajout json*/
                            printJson3.put("spos", printTest3);
                            printJson2.put("spos", printTest2);

                            Bitmap[] bitmap = new Bitmap[1];
                            // Header logo from a drawable resource.
                            bitmap[0] = BitmapFactory.decodeResource(getResources(), R.drawable.algerietelecomteletic);

                            Bitmap bmt  = BitmapFactory.decodeFile(new File(getFilesDir(), "cdr.png").getPath());
                            Bitmap[] bitmaps = new Bitmap[1];
                            bitmaps[0] = bmt;

                            // Second logo decoded from external storage; BitmapFactory.decodeFile
                            // returns null when the file is missing or cannot be decoded.
                            Bitmap bmrr = BitmapFactory.decodeFile("/sdcard/logo/idoomfixe.bmp");
                            Bitmap[] bitma = new Bitmap[1];
                            bitma[0] = bmrr;

                            // Submission order: header, middle job, then the code job through
                            // print.
                            ServiceManager.getInstence().getPrinter().printNoFeed(printJson2.toString(),bitmap , printer_callback);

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
                    }
            } else {
                    // Same layout as the branch above, using the other logo file from external
                    // storage.
                    message = dis.getMESSAGE();
                    if (message.equals("")) {
                        msg = message;

                    } else {
                        msg = "";
                        List<String> mesg = SplitMessage(message, 33);

                        for (int w = 0; w < mesg.size(); w++) {
                            msg += mesg.get(w) + "\n";
                        }
                    }
                    String vc = stantardizeIDTerminal(p.getID_DISTRIBUTEUR().toString(), String.valueOf(Id_vendor)); // je standardise l'id terminal
                    String Text_v = "\n--------------------------------\nAgent: " + Id_vendor + "-" + Nom_vendor + "\n\n";
                    String Text_v2 = "----- Instruction de recharge ---\n" + "Composez " + p.getFORMULE_DE_RECHARGE() + "\n" + msg + "\n\n\n\n";
                    String nms_date = "Imprime le : " + getDateTime() + "\nN_Serie : " + v.getNUMERO_DE_SERIE() + "\n" + "Expire le: " + v.getDATE_DEXPIRATION() + "\n------ Code de recharge  ------\n\n";
                    String Montant = p.getMONTANT() + "";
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

                        JSONArray printTest = new JSONArray();/*imagetxt*/
                        JSONArray printTest2 = new JSONArray();/*logo text*/
                        JSONArray printTest3 = new JSONArray();/*photo codebarre*/
                        JSONObject json111 = new JSONObject();//logo
                        json111.put("content-type", "jpg");
                        json111.put("position", "center");
                        json111.put("height", "-1");

                        JSONObject json112 = new JSONObject();//texte logo
                        json112.put("content-type", "txt");
                        json112.put("content", Text_v);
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
                        json20.put("content", nms_date);
                        json20.put("size", "2");
                        json20.put("position", "left");
                        json20.put("offset", "0");
                        json20.put("bold", "1");
                        json20.put("italic", "0");
                        json20.put("height", "-1");

                        JSONObject json13 = new JSONObject();//photo code barre
                        json13.put("content-type", "jpg");
                        json13.put("position", "center");
                        json13.put("height", "-1");

                        JSONObject json11 = new JSONObject();
                        json11.put("content-type", "jpg");
                        json11.put("position", "center");
                        json11.put("height", "-1");

                        JSONObject json16 = new JSONObject();//texte instructions de recharge
                        json16.put("content-type", "txt");
                        json16.put("content", Text_v2);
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


                        printTest3.put(json11);
                        printTest3.put(json17);
                        printTest3.put(json20);


                        printTest.put(json13);
                        printTest.put(json16);
                        printJson.put("spos", printTest);/*ajout json*/
                        printJson3.put("spos", printTest3);
                        printJson2.put("spos", printTest2);

                        Bitmap[] bitmap = new Bitmap[1];
                        bitmap[0] = BitmapFactory.decodeResource(getResources(), R.drawable.algerietelecomteletic);

                        Bitmap bmt  = BitmapFactory.decodeFile(new File(getFilesDir(), "cdr.png").getPath());
                        Bitmap[] bitmaps = new Bitmap[1];
                        bitmaps[0] = bmt;

                        Bitmap bmrr = BitmapFactory.decodeFile("/sdcard/logo/IdoomAdsl.bmp");
                        Bitmap[] bitma = new Bitmap[1];
                        bitma[0] = bmrr;

                        ServiceManager.getInstence().getPrinter().printNoFeed(printJson2.toString(),bitmap , printer_callback);

                        ServiceManager.getInstence().getPrinter().printNoFeed(printJson3.toString(), bitma, printer_callback2);
                        ServiceManager.getInstence().getPrinter().print(printJson.toString(), bitmaps, printer_callback2);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("MAIN", "JESON ERROR");
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                    Log.e("MAIN", " ERROR");
                }
            }
        }
        // The two substring tests are joined with the non-short-circuit |, so both contains calls
        // run; the result is the same as with ||. The agent line in this branch ends with a single
        // newline.
        if(productName.toLowerCase().contains("imadrassa")|productName.toLowerCase().contains("sosousted")) {
                message = dis.getMESSAGE();
                if (message.equals("")) {
                    msg = message;

                } else {
                    msg = "";
                    List<String> mesg = SplitMessage(message, 33);

                    for (int w = 0; w < mesg.size(); w++) {
                        msg += mesg.get(w) + "\n";
                    }
                }
                    String vc = stantardizeIDTerminal(p.getID_DISTRIBUTEUR().toString(), String.valueOf(Id_vendor)); // je standardise l'id terminal
                    String Text_v = "\n--------------------------------\nAgent: " + Id_vendor + "-" + Nom_vendor + "\n";
                    String Text_v2 = "----- Instruction de recharge ---\n" + "Composez " + p.getFORMULE_DE_RECHARGE() + "\n" + msg + "\n\n\n\n";
                    String nms_date = "Imprime le : " + getDateTime() + "\nN_Serie : " + v.getNUMERO_DE_SERIE() + "\n" + "Expire le: " + v.getDATE_DEXPIRATION() + "\n------ Code de recharge  ------\n\n";
                    String Montant = p.getMONTANT() + "";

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

                        JSONArray printTest = new JSONArray();/*imagetxt*/
                        JSONArray printTest2 = new JSONArray();/*logo text*/
                        JSONArray printTest3 = new JSONArray();/*photo codebarre*/
                        JSONObject json111 = new JSONObject();//logo
                        json111.put("content-type", "jpg");
                        json111.put("position", "center");
                        json111.put("height", "-1");

                        JSONObject json112 = new JSONObject();//texte logo
                        json112.put("content-type", "txt");
                        json112.put("content", Text_v);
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
                        json20.put("content", nms_date);
                        json20.put("size", "2");
                        json20.put("position", "left");
                        json20.put("offset", "0");
                        json20.put("bold", "1");
                        json20.put("italic", "0");
                        json20.put("height", "-1");

                        JSONObject json13 = new JSONObject();//photo code barre
                        json13.put("content-type", "jpg");
                        json13.put("position", "center");
                        json13.put("height", "-1");

                        JSONObject json11 = new JSONObject();
                        json11.put("content-type", "jpg");
                        json11.put("position", "center");
                        json11.put("height", "-1");

                        JSONObject json16 = new JSONObject();//texte instructions de recharge
                        json16.put("content-type", "txt");
                        json16.put("content", Text_v2);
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


                        printTest3.put(json11);
                        printTest3.put(json17);
                        printTest3.put(json20);


                        printTest.put(json13);
                        printTest.put(json16);
                        printJson.put("spos", printTest);/*ajout json*/
                        printJson3.put("spos", printTest3);
                        printJson2.put("spos", printTest2);

                        Bitmap[] bitmap = new Bitmap[1];
                        // Header logo comes from a bitmap file on external storage.
                        bitmap[0] = BitmapFactory.decodeFile("/sdcard/logo/iMadrassa.bmp");

                        Bitmap bmt  = BitmapFactory.decodeFile(new File(getFilesDir(), "cdr.png").getPath());
                        Bitmap[] bitmaps = new Bitmap[1];
                        bitmaps[0] = bmt;

                        Bitmap[] bitma = new Bitmap[1];
                        bitma[0] = BitmapFactory.decodeFile("/sdcard/logo/Madrassatti1.bmp");

                        ServiceManager.getInstence().getPrinter().printNoFeed(printJson2.toString(),bitmap , printer_callback);

                        // The middle job is submitted with null in place of a bitmap array.
                        ServiceManager.getInstence().getPrinter().printNoFeed(printJson3.toString(), null, printer_callback2);
                        ServiceManager.getInstence().getPrinter().print(printJson.toString(), bitmaps, printer_callback2);
                        printResult = "success";
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("MAIN", "JESON ERROR");
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                    Log.e("MAIN", " ERROR");
                }
		}
    }

    /**
     * Builds the raw byte ticket for v in combined, which onoffline then sends through prnt, using
     * the same product-name substrings and texts as the internal styling. The first three branches
     * join a drawable logo, text bytes, a rendered code image and feed bytes. The others join
     * image files converted by SockManager, with the amount drawn by T2III and the code by T2II.
     * Each call ends by setting printResult to success.
     */
    public void voucherStyleForExternalPrinter(int idProduit){
        combined = null; // reste null si le ticket ne peut être composé : l'impression échoue au lieu de répéter le précédent
        // Reads through the field db assigned in onoffline.
        produit p = db.get_Produit(idProduit);
        distributeur dis = db.get_Distributeur_BY_ID(p.getID_DISTRIBUTEUR());
        String productName = p.getNAME_PRODUIT();
        String message;
        String msg;
        // First branch, in byte order: logo, information text, code heading, feed, code image,
        // instructions, feed, cut bytes.
        if(productName.toLowerCase().contains("djezzy")){
            message = dis.getMESSAGE();
            if (message.equals("")) {
                msg = message;

            } else {
                msg = "";
                List<String> mesg = SplitMessage(message,
                        33);

                for (int w = 0; w < mesg.size(); w++) {
                    msg += mesg.get(w) + "\n";
                }
            }
                Log.e("VOUCHER_STYLE","1");
                String vc = stantardizeIDTerminal(p
                                .getID_DISTRIBUTEUR().toString(),
                        String.valueOf(Id_vendor)); // je standardise
                // l'id terminal
            String Text_v = "--------------------------------\nID TERMINAL : " +vc+ "\nNom COMMERCANT :" +Nom_vendor+ "\nDATE : " +getDateTime()+ "\n--------------------------------\nN_Serie : "+v.getNUMERO_DE_SERIE() +"\nExpire le: " + v.getDATE_DEXPIRATION() + "\nMontant TTC :" +p.getMONTANT()+ "";
            String Text_v2 = "----- Instruction de recharge ---\nComposez " + p.getFORMULE_DE_RECHARGE() + "" + msg +"\n\n";
            // The code heading starts with its own newline because the information text ends
            // without one.
            String Text_v3 = "\n------ Code de recharge ------";

            byte[] rechargeCode = new byte[0];

            String Code_de_recharge_crypte = v.getCODE_DE_RECHARGE();
            String Code_de_recharge_decrypte = decrypte_cr(Code_de_recharge_crypte);
            String code = StandardizeCodeFormat(Code_de_recharge_decrypte);
            try {
                // Utilitaire.T2I draws the code and Socketmanager.decodeBitmap turns the bitmap
                // into printer bytes. On IOException the image part stays empty and the ticket has
                // no code image.
                rechargeCode = Socketmanager.decodeBitmap(utills.T2I(code));
            }catch (IOException e){
                e.printStackTrace();
            }

            combined = utills.printPhotoWithRes(R.drawable.djezzymoon_ext);//logo
            // String.getBytes uses the platform default charset, so any non-ASCII characters in
            // names or messages are encoded in that charset.
            combined = Combinator(combined,Text_v.getBytes());
            combined = Combinator(combined,Text_v3.getBytes());
            combined = Combinator(combined,FEED_LINE);
            combined = Combinator(combined,rechargeCode);
            combined = Combinator(combined,Text_v2.getBytes());
            combined = Combinator(combined,FEED_LINE);
            combined = Combinator(combined,SendCut);

        }
        // Same order as the first branch, with a second drawable and a feed inserted after the
        // information text.
        if(productName.toLowerCase().contains("ooredoo")){
            message = dis.getMESSAGE();
            if (message.equals("")) {
                msg = message;

            } else {
                msg = "";
                List<String> mesg = SplitMessage(message,
                        33);

                for (int w = 0; w < mesg.size(); w++) {
                    msg += mesg.get(w) + "\n";
                }
            }
                Log.e("VOUCHER_STYLE","2");
                String vc = stantardizeIDTerminal(p
                                .getID_DISTRIBUTEUR().toString(),
                        String.valueOf(Id_vendor)); // je standardise
                // l'id terminal
            String Text_v = "--------------------------------\nID TERMINAL : " +vc+ "\nNom COMMERCANT :" +Nom_vendor+ "\nDATE : " +getDateTime()+ "\n--------------------------------\nN_Serie : "+v.getNUMERO_DE_SERIE() +"\nExpire le: " + v.getDATE_DEXPIRATION() + "\nMontant TTC :" +p.getMONTANT()+ "";
            String Text_v2 = "----- Instruction de recharge ---\nComposez " + p.getFORMULE_DE_RECHARGE() + "" + msg +"\n\n";
            String Text_v3 = "------ Code de recharge ------";

            byte[] rechargeCode = new byte[0];

            String Code_de_recharge_crypte = v.getCODE_DE_RECHARGE();
            String Code_de_recharge_decrypte = decrypte_cr(Code_de_recharge_crypte);
            String code = StandardizeCodeFormat(Code_de_recharge_decrypte);
            try {
                rechargeCode = Socketmanager.decodeBitmap(utills.T2I(code));
            }catch (IOException e){
                e.printStackTrace();
            }

            combined = utills.printPhotoWithRes(R.drawable.evo_ext);//logo
            combined = Combinator(combined,Text_v.getBytes());
            combined = Combinator(combined,FEED_LINE);
            combined = Combinator(combined,utills.printPhotoWithRes(R.drawable.ooredoo_ext));//logo opérateur
            combined = Combinator(combined,Text_v3.getBytes());
            combined = Combinator(combined,FEED_LINE);
            combined = Combinator(combined,rechargeCode);
            combined = Combinator(combined,Text_v2.getBytes());
            combined = Combinator(combined,FEED_LINE);
            combined = Combinator(combined,SendCut);

        }

        // Same order as the branch above with its own drawables; here the information text starts
        // with a newline.
        if(productName.toLowerCase().contains("mobilis")){
            message = dis.getMESSAGE();
            if (message.equals("")) {
                msg = message;

            } else {
                msg = "";
                List<String> mesg = SplitMessage(message,
                        33);

                for (int w = 0; w < mesg.size(); w++) {
                    msg += mesg.get(w) + "\n";
                }
            }
                Log.e("VOUCHER_STYLE","3");
                String vc = stantardizeIDTerminal(p
                                .getID_DISTRIBUTEUR().toString(),
                        String.valueOf(Id_vendor)); // je standardise
                // l'id terminal
            String Text_v = "\n--------------------------------\nID TERMINAL : " +vc+ "\nNom COMMERCANT :" +Nom_vendor+ "\nDATE : " +getDateTime()+ "\n--------------------------------\nN_Serie : "+v.getNUMERO_DE_SERIE() +"\nExpire le: " + v.getDATE_DEXPIRATION() + "\nMontant TTC :" +p.getMONTANT()+ "";
            String Text_v2 = "----- Instruction de recharge ---\nComposez " + p.getFORMULE_DE_RECHARGE() + "" + msg +"\n\n";
            String Text_v3 = "------ Code de recharge ------";

            byte[] rechargeCode = new byte[0];

            String Code_de_recharge_crypte = v.getCODE_DE_RECHARGE();
            String Code_de_recharge_decrypte = decrypte_cr(Code_de_recharge_crypte);
            String code = StandardizeCodeFormat(Code_de_recharge_decrypte);
            try {
                rechargeCode = Socketmanager.decodeBitmap(utills.T2I(code));
            }catch (IOException e){
                e.printStackTrace();
            }

            combined = utills.printPhotoWithRes(R.drawable.mobilis_ext);//logo
            combined = Combinator(combined,Text_v.getBytes());
            combined = Combinator(combined,FEED_LINE);
            combined = Combinator(combined,utills.printPhotoWithRes(R.drawable.datanews_ext));//logo opérateur
            combined = Combinator(combined,Text_v3.getBytes());
            combined = Combinator(combined,FEED_LINE);
            combined = Combinator(combined,rechargeCode);
            combined = Combinator(combined,Text_v2.getBytes());
            combined = Combinator(combined,FEED_LINE);
            combined = Combinator(combined,SendCut);

        }
        // For names containing this substring the ticket is built from bitmap files on external
        // storage through SockManager, with the amount rendered by T2III and the code by T2II.
        if(productName.toLowerCase().contains("idoom")){
            // Byte order: logo file, agent text, second logo file, amount image, date block, code
            // image, instructions, then space and cut bytes. An IOException anywhere is only
            // logged and leaves combined as it was before this branch.
            if(productName.toLowerCase().contains("fix")){
                message = dis.getMESSAGE();
                if (message.equals("")) {
                    msg = message;

                } else {
                    msg = "";
                    List<String> mesg = SplitMessage(message,
                            33);

                    for (int w = 0; w < mesg.size(); w++) {
                        msg += mesg.get(w) + "\n";
                    }
                }
                    Log.e("VOUCHER_STYLE","4");
                    String vc = stantardizeIDTerminal(p
                                    .getID_DISTRIBUTEUR().toString(),
                            String.valueOf(Id_vendor)); // je standardise
                    // l'id terminal
                String Text_v = "\n--------------------------------\nAgent: " + Id_vendor + "-" + Nom_vendor + "\n\n";
                String Text_v2 = "----- Instruction de recharge ---\nComposez " + p.getFORMULE_DE_RECHARGE() + "\n" + msg + "\n";
                String nms_date = "Imprime le : " + getDateTime() + "\nN_Serie : " + v.getNUMERO_DE_SERIE() + "\n" + "Expire le: " + v.getDATE_DEXPIRATION() + "\n------ Code de recharge  ------\n\n";

                String Montant = p.getMONTANT() + "";
                byte[] three = new byte[0];
                byte[] forr = new byte[0];
                try {
                    // Header logo file converted to printer bytes.
                    three = SockManager.printPhotoWithPath("/sdcard/logo/algerietelecom.bmp");
                    forr = Text_v.getBytes();
                    byte[] combined2 = Combinator(three, forr);
                    byte[] six = SockManager.printPhotoWithPath("/sdcard/logo/idoomfixe.bmp");
                    combined4 = Combinator(combined2, six);


                    byte[] one = new byte[0];

                    String Code_de_recharge_crypte = v.getCODE_DE_RECHARGE();
                    String Code_de_recharge_decrypte = decrypte_cr(Code_de_recharge_crypte);
                    String code = StandardizeCodeFormat(Code_de_recharge_decrypte);
                    // Both image files are rewritten for this voucher just before they are read
                    // back.
                    T2II(code);
                    T2III(Montant);
                    byte[] zero = SockManager.printPhotoWithPath("/sdcard/Montant.png");
                    combined41 = Combinator(zero, nms_date.getBytes());
                    combined41 = Combinator(combined4, combined41);

                    one = SockManager.printPhotoWithPath(new File(getFilesDir(), "cdr.png").getPath());
                    byte[] two = Text_v2.getBytes();
                    combined1 = Combinator(one, two);
                    combined5 = Combinator(space, SendCut);
                    byte[] fff = {};
                    combined6 = Combinator(combined5, fff);
                    combined7 = Combinator(combined41, combined1);
                    // combined holds the final ticket only when every step above succeeded.
                    combined = Combinator(combined7, combined6);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            else{
                // Same assembly with the other second-logo file.
                message = dis.getMESSAGE();
                if (message.equals("")) {
                    msg = message;

                } else {
                    msg = "";
                    List<String> mesg = SplitMessage(message,
                            33);

                    for (int w = 0; w < mesg.size(); w++) {
                        msg += mesg.get(w) + "\n";
                    }
                }
                    String vc = stantardizeIDTerminal(p
                                    .getID_DISTRIBUTEUR().toString(),
                            String.valueOf(Id_vendor)); // je standardise
                    // l'id terminal
                String Text_v = "\n--------------------------------\nAgent: " +Id_vendor+ "-" +Nom_vendor+ "\n\n";
                String Text_v2 = "----- Instruction de recharge ---\nComposez " + p.getFORMULE_DE_RECHARGE()+ "\n" + msg + "\n";
                String nms_date ="Imprime le : "+getDateTime()+"\nN_Serie : "+ v.getNUMERO_DE_SERIE() +"\n" + "Expire le: " + v.getDATE_DEXPIRATION() + "\n------ Code de recharge  ------\n\n";

                String Montant = p.getMONTANT()+"";

                byte[] three = new byte[0];
                byte[] forr = new byte[0];
                try {
                    three = SockManager.printPhotoWithPath("/sdcard/logo/algerietelecom.bmp");
                    forr = Text_v.getBytes();
                    byte[] combined2 = Combinator(three, forr);
                    byte[] six = SockManager.printPhotoWithPath("/sdcard/logo/IdoomAdsl.bmp");
                    combined4 = Combinator(combined2, six);


                    byte[] one = new byte[0];

                    String Code_de_recharge_crypte = v.getCODE_DE_RECHARGE();
                    String Code_de_recharge_decrypte = decrypte_cr(Code_de_recharge_crypte);
                    String code = StandardizeCodeFormat(Code_de_recharge_decrypte);
                    T2II(code);
                    T2III(Montant);
                    byte[] zero = SockManager.printPhotoWithPath("/sdcard/Montant.png");
                    combined41 = Combinator(zero, nms_date.getBytes());
                    combined41 = Combinator(combined4, combined41);

                    one = SockManager.printPhotoWithPath(new File(getFilesDir(), "cdr.png").getPath());
                    byte[] two = Text_v2.getBytes();
                    combined1 = Combinator(one,two);
                    combined5 = Combinator(space,SendCut);
                    byte[] fff= {};
                    combined6= Combinator(combined5,fff);
                    combined7 = Combinator(combined41,combined1);
                    combined = Combinator(combined7,combined6);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
        // Uses | so both contains calls run; the result is the same as with ||.
        if(productName.toLowerCase().contains("imadrassa")|productName.toLowerCase().contains("sosousted")) {
                message = dis.getMESSAGE();
                if (message.equals("")) {
                    msg = message;

                } else {
                    msg = "";
                    List<String> mesg = SplitMessage(message, 33);

                    for (int w = 0; w < mesg.size(); w++) {
                        msg += mesg.get(w) + "\n";
                    }
                }
                    String vc = stantardizeIDTerminal(p.getID_DISTRIBUTEUR().toString(), String.valueOf(Id_vendor)); // je standardise l'id terminal
                    String Text_v = "\n--------------------------------\nAgent: " + Id_vendor + "-" + Nom_vendor + "\n";
                    String Text_v2 = "----- Instruction de recharge ---\nComposez " + p.getFORMULE_DE_RECHARGE() + "\n" + msg + "\n";
                    String nms_date = "Imprime le : " + getDateTime() + "\nN_Serie : " + v.getNUMERO_DE_SERIE() + "\n" + "Expire le: " + v.getDATE_DEXPIRATION() + "\n------ Code de recharge  ------\n\n";
                    String Montant = p.getMONTANT() + "";

                    byte[] two, zero;
                    try {
                        byte[] three = SockManager.printPhotoWithPath("/sdcard/logo/iMadrassa.bmp");
                        byte[] forr = Text_v.getBytes();
                        byte[] combined2 = Combinator(three, forr);
                        SockManager.printPhotoWithPath("/sdcard/logo/Madrassatti1.bmp");
                        // The header is the logo file plus the agent text, with an empty array
                        // appended after it.
                        combined4 = Combinator(combined2, "".getBytes());


                        byte[] one = new byte[0];

                        String Code_de_recharge_crypte = v.getCODE_DE_RECHARGE();
                        String Code_de_recharge_decrypte = decrypte_cr(Code_de_recharge_crypte);
                        String code = StandardizeCodeFormat(Code_de_recharge_decrypte);
                        T2II(code);
                        T2III(Montant);
                        zero = SockManager.printPhotoWithPath("/sdcard/Montant.png");
                        // Amount image followed by the date block, then placed after the header.
                        combined41 = Combinator(zero, nms_date.getBytes());
                        combined41 = Combinator(combined4, combined41);

                        one = SockManager.printPhotoWithPath(new File(getFilesDir(), "cdr.png").getPath());
                        two = Text_v2.getBytes();
                        combined1 = Combinator(one, two);
                        combined5 = Combinator(space, SendCut);
                        byte[] fff = {};
                        combined6 = Combinator(combined5, fff);
                        combined7 = Combinator(combined41, combined1);
                        combined = Combinator(combined7, combined6);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
		}
        // Set on every call. After sending, onoffline writes its own result.
        printResult="success";
    }

    @Override
    public void onBackPressed() {
        // When the FromMain preference holds FromMain, it is cleared with a synchronous commit and
        // MainActivity starts without animation. The screen finishes in both cases.
        super.onBackPressed();
        perfs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = perfs.edit();
        if (perfs.getString("FromMain", "").equals("FromMain")) {

            editor.putString("FromMain", "");
            editor.commit();
            Intent i = new Intent(getApplicationContext(), MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(i);
        }
        finish();
    }

    /**
     * Reports whether a TCP connection to host and port succeeds within timeout milliseconds,
     * closing the socket right after connecting. Only IOException maps to false, which includes
     * refusal, timeout and an unknown host.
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

    @Override
    protected void onDestroy() {
        // If the printer receiver flagged a fresh plug-in, the flag is cleared and this screen is
        // started again, so the new instance reads the printer state at its button press.
        super.onDestroy();
        if (PmrtReceiver.printerJustPluged) {
            Intent i = new Intent(getApplicationContext(), duplicata.class);
            PmrtReceiver.printerJustPluged = false;
            startActivity(i);
        }
    }

    /**
     * Callback for the built-in printer service. It logs start, finish, and errors with their code
     * and detail, and changes no state of the activity.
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
            Log.d("Printer", "Error errorcode = " + errorCode + " detail = " + detail);
        }
    }

}
