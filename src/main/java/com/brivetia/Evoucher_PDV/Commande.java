/*
 * Screen where a payment terminal orders a batch of vouchers for one product from the server and
 * stores them locally. onCreate fills the operator spinner from the local database and refills the
 * product spinner whenever an operator is picked. It also reads the terminal ID, vendor ID and
 * limits from configuration row 1, and wires the quantity stepper and the order button. The order
 * button resolves the product ID and calls sendAsyncCommandOperation: its AsyncTask creates both
 * progress dialogs in onPreExecute, runs sendCommandOperation off the UI thread, then shows the
 * outcome dialog in onPostExecute. sendCommandOperation records the order as a local command row,
 * calls the server over HTTP and, on success, saves the vouchers, stock, balances and command
 * status; results reach the UI only through the shared serverResult and serverResultMessage
 * fields. An unfinished earlier command takes precedence over any new order and can only be
 * resent.
 */
package com.brivetia.Evoucher_PDV;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.brivetia.Evoucher_PDV.Helper.DatabaseHelper;
import com.brivetia.Evoucher_PDV.model.command_tpe;
import com.brivetia.Evoucher_PDV.model.configuration;
import com.brivetia.Evoucher_PDV.model.stock_tpe;
import com.brivetia.Evoucher_PDV.model.voucher;
import com.brivetia.Evoucher_PDV.parser.JSONParser;
import com.brivetia.Evoucher_PDV.parser.Json_Model;
import com.brivetia.Utilitaire;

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
 * Its fields are shared between the UI callbacks and the background order thread started by
 * sendAsyncCommandOperation.
 */
public class Commande extends Activity {

    /**
     * Tag for the log lines written while saving vouchers and when a reply cannot be parsed.
     */
    private static final String LOG = Commande.class.getName();


    DatabaseHelper databaseHelper ;

    private static String TAG_JSON_SOLDE_GLOBALE = "sold_global";
    private static String TAG_JSON_SOLDE_COMMISSION = "sold_commission";

    /**
     * Keys read from the "account" object in the third element of the server reply to get the new
     * global and commission balances.
     */
    private static final String TAG_CURRENT_SOLDE = "solde global";
    private static final String TAG_CURRENT_COMMISSION = "solde commission";
    /**
     * Category passed to getAllProduct so that the product spinner lists only products of this
     * category.
     */
    private static final String TAG_CATEGORIE_VOUCHER = "VOUCHER";
    // TAGS RESEND VOUCHER
    public static final String TAG_SUCCESS = "success";
    public static final String TAG_RETRY = "retry";
    public static final String TAG_FAIL = "fail";


    JSONObject Account;
    Button btn_add_panier;
    /**
     * Quantity field; the stepper buttons and the text watcher keep it non-empty, and its text is
     * sent as the voucher count when ordering.
     */
    EditText nbr_pro;
    /**
     * Voucher count of the current order; sendCommandOperation overwrites it with the quantity of
     * a pending command before resending it.
     */
    public int Nombre_pro ;
    /**
     * Id_tpe and Id_vendor come from configuration row 1; Id_pro follows the product spinner,
     * although the order button looks up its own product ID at click time.
     */
    public int Id_tpe ,Id_vendor,Id_pro;
    TextView montantTotal;
    TextView montantCommission;
    Spinner sp;
    Spinner sp2;
    TextView txt ;

    Json_Model m;
    private ProgressDialog dialog;
    DatabaseHelper dba;
    public JSONObject json_account;
    public JSONObject json_account_container;
    /**
     * Per-order voucher ceiling from configuration; a request for more vouchers is refused before
     * any server call.
     */
    public int max_telecharge;
    SharedPreferences.Editor editor;
    SharedPreferences perfs;
    String currentNumTel;
    Typeface font;

    /**
     * Outcome written by the background order thread and read in onPostExecute; the dialog buttons
     * reset it and the message to empty strings.
     */
    public String serverResult = "";
    public int progress = 0;
    AlertDialog alertDialog;

    public List<String> list_op;
    public List<voucher> List_vouchers_bd ;
    public List<command_tpe> list_cmd;
    public  String serverResultMessage = "";
    /**
     * Servlet path placed in the URL. It switches to the resender when a pending command is
     * forced, and is set back to the sender before each new command is created.
     */
    public String commandServlet= "tpe_command_sender?";
    /**
     * Local row ID of the command being sent, either newly inserted or taken from the pending
     * command; it goes to the server as id_cmd_tpe.
     */
    long commandID;

    public JSONParser jParser;
    public String COMMAND_URL ;
    JSONArray ja;
    public JSONObject JsonTAGDelevery;
    public JSONObject JsonTAGVoucher;
    public JSONObject JsonTAGAcount;
    JSONArray vouchers;
    JSONArray delivry;
    String url;
    String url_resend;
    // tag voucher
    String TAG_VOUCHER = "VOUCHER";

    /**
     * Keys of each voucher object in the reply's VOUCHER array; expirationDate is read only when
     * present.
     */
    String TAG_ID_VOUCHER = "idVoucher";
    String TAG_RECHARGE_CODE = "rechargeCode";
    String TAG_SERIAL_NUMBER = "serialNumber";
    String TAG_DATE_EXPIRATION = "expirationDate";

    String ID_Voucher ;
    String SN ;
    String Code_de_recharge;


    /**
     * Configuration row 1 loaded in onCreate; it supplies the server addresses and ports and the
     * terminal's stock ceiling.
     */
    configuration con;
    /**
     * Both dialogs are created in onPreExecute and sendCommandOperation dereferences them, so the
     * order code must be started through sendAsyncCommandOperation.
     */
    ProgressDialog dialogWait;
    ProgressDialog dialogBar;
    /**
     * Balance strings taken from the server reply and written into configuration row 1 after a
     * successful order.
     */
    String solde_commission ;
    String solde_globale ;




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.command_layout);
        alertDialog = new AlertDialog.Builder(this).create();
        nbr_pro = (EditText)findViewById(R.id.input_nombre_pro);
        // Font loaded from the app assets and applied to the quantity display.
        font = Typeface.createFromAsset(getAssets(), "digital-7.ttf");
        nbr_pro.setTypeface(font);
        // Selects the whole text so that typing replaces the current quantity.
        nbr_pro.setSelection(0, nbr_pro.getText().length());


        Button inc = (Button)findViewById(R.id.inc);
        Button dec = (Button)findViewById(R.id.dec);


        inc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Parses the current text and adds one, so "4" becomes "5"; the text watcher keeps
                // the field from being empty when this runs.
                nbr_pro.setText(String.valueOf(Integer.valueOf(nbr_pro.getText().toString()) + 1));
                nbr_pro.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the soft keyboard so the quantity is changed with the buttons, then puts
                // the cursor at the end.
                imm.hideSoftInputFromWindow(nbr_pro.getWindowToken(), 0);
                nbr_pro.setSelection(nbr_pro.getText().length());

            }
        });


        dec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decrements only above 1, so the stepper never goes below 1: "1" stays "1" and
                // "2" becomes "1".
                if(Integer.valueOf(nbr_pro.getText().toString()) > 1)
                    nbr_pro.setText(String.valueOf(Integer.valueOf(nbr_pro.getText().toString()) - 1));
                nbr_pro.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(nbr_pro.getWindowToken(), 0);
                nbr_pro.setSelection(nbr_pro.getText().length());
            }
        });



        nbr_pro.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {


                // An emptied field is reset to "1" and selected so the next keystroke replaces it;
                // setting the text fires this watcher again, but the text is then non-empty and
                // nothing more happens.
                if (nbr_pro.getText().toString().equals("")) {

                    nbr_pro.setText("1");
                    nbr_pro.setSelection(0, nbr_pro.getText().length());

                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {}

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {}
        });











        txt=(TextView)findViewById(R.id.id_text_cmd);
        sp=(Spinner)findViewById(R.id.spinner);
        sp2=(Spinner)findViewById(R.id.spinner2);
        // Fills the operator spinner; the selection listener set further down then fills the
        // product spinner from the chosen operator.
        loadSpinnerData(sp);
        btn_add_panier =(Button)findViewById(R.id.btn_add);
        DatabaseHelper db5=new DatabaseHelper(getApplicationContext());
        // Terminal identity and order limits are read once, when the screen is created.
        con=db5.get_Configuration(1);
        Id_tpe=con.getID_TPE();
        Id_vendor=con.getID_COMMERCANT();
        max_telecharge=con.getMax_telecharge();
        txt.setText("ID TPE : "+Id_tpe+"\nID COMMERCANT : "+Id_vendor);
        db5.close();


        btn_add_panier.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // The basket button only shows a message that this feature is not available yet.
                Toast t=Toast.makeText(Commande.this.getApplicationContext(), "Cette Fonctionalité n'est pas opérationnel pour le moment :) " , Toast.LENGTH_SHORT);
                t.show();

            }
        });

        Button btn_Command=(Button)findViewById(R.id.btn_com);
        btn_Command.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                DatabaseHelper db5 = new DatabaseHelper(getApplicationContext());
                // The product ID is looked up from the name shown in the product spinner at click
                // time. The order starts with forceTopup false, so a pending command leads to a
                // resend prompt instead of a send.
                String idProduit = String.valueOf(db5.get_ProduitIdByName(sp2.getSelectedItem().toString()));
                db5.close();
                sendAsyncCommandOperation(Commande.this , String.valueOf(Id_tpe), String.valueOf(Id_vendor), idProduit, nbr_pro.getText().toString(),false);

            }

        });



        sp2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                DatabaseHelper db = new DatabaseHelper(getApplicationContext());
                // Keeps Id_pro in step with the selected product name.
                Id_pro = db.get_ProduitIdByName(sp2.getSelectedItem().toString());
                db.close();
            }
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Every branch does the same work: it looks up the operator ID by the selected
                // name and lists that operator's voucher products into the product spinner. The
                // position only changes the log text.
                switch (i) {

                    case 1:
                    {
                        DatabaseHelper db3 = new DatabaseHelper(getApplicationContext());
                        int id = db3.get_operateur_BY_name(sp.getSelectedItem().toString());
                        db3.close();
                        List<String> list_op = db3.getAllProduct(id,TAG_CATEGORIE_VOUCHER);
                        ArrayAdapter<String> dataAdapter3 = new ArrayAdapter<String>(Commande.this, R.layout.spinner_style, list_op);
                        dataAdapter3.setDropDownViewResource(R.layout.spinner_style);
                        sp2.setAdapter(dataAdapter3);
                        Log.i("AAA", "spinner1");
                        break;
                    }


                    case 2:
                    {
                        DatabaseHelper db3 = new DatabaseHelper(getApplicationContext());
                        int id = db3.get_operateur_BY_name(sp.getSelectedItem().toString());

                        db3.close();
                        List<String> list_op = db3.getAllProduct(id,TAG_CATEGORIE_VOUCHER);
                        db3.close();
                        ArrayAdapter<String> dataAdapter3 = new ArrayAdapter<String>(Commande.this, R.layout.spinner_style, list_op);
                        dataAdapter3.setDropDownViewResource(R.layout.spinner_style);
                        sp2.setAdapter(dataAdapter3);
                        Log.i("AAA", "spinner3");
                        break;
                    }



                    default:
                    {

                        Log.i("AAA", "default 0");
                        DatabaseHelper db1 = new DatabaseHelper(getApplicationContext());
                        int id = db1.get_operateur_BY_name(sp.getSelectedItem().toString());
                        List<String> list_op = db1.getAllProduct(id,TAG_CATEGORIE_VOUCHER);
                        db1.close();
                        ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<String>(Commande.this, R.layout.spinner_style, list_op);
                        dataAdapter1.setDropDownViewResource(R.layout.spinner_style);
                        sp2.setAdapter(dataAdapter1);
                        Log.i("AAA", "spinner1");
                        break;

                    }

                }

            }
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });


    }

    /**
     * Cancellable wait dialog stored in the dialog field; it is separate from the two dialogs used
     * by the order task.
     */
    public void showProgress()
    {
        dialog = new ProgressDialog(this);
        dialog.setCancelable(true);
        dialog.setMessage("Please wait");
        dialog.show();

    }
    /**
     * Local time formatted as "yyyy-MM-dd HH:mm:ss" in the device locale; used as the command
     * timestamp on creation and on each status update.
     */
    public String getDateTime() {
        // get date time in custom format
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
    }
    /**
     * Fills the given spinner with every operator name from the local database, using the
     * platform's default dropdown layout.
     */
    private void loadSpinnerData(Spinner s) {
        DatabaseHelper db = new DatabaseHelper(
                getApplicationContext());
        List<String> list_op = db.getAllOperateur();
        db.close();
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, list_op);
        dataAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        s.setAdapter(dataAdapter);


    }


    /**
     * Builds an adapter of voucher products for the operator ID passed as position; the caller
     * attaches it to a spinner.
     */
    private ArrayAdapter<String> loadSpinnerDataProduit(int position) {
        // database handler
        DatabaseHelper db1 = new DatabaseHelper(getApplicationContext());
        List<String> list_p = db1.getAllProduct(position,TAG_CATEGORIE_VOUCHER);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, list_p);
        dataAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_item);
        return dataAdapter;
    }





    @Override

    public void onBackPressed() {
        super.onBackPressed();
        Intent i = new Intent(getApplicationContext(), MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(i);
        finish();
    }

    /**
     * Returns true only when a TCP connection to host:port opens within timeout milliseconds; any
     * IOException, including a timeout or an unknown host, gives false.
     */
    public static boolean isReachableByTcp(String host, int port, int timeout) {
        try {
            Socket socket = new Socket();
            SocketAddress socketAddress = new InetSocketAddress(host, port);

            socket.connect(socketAddress, timeout);
            socket.close();

            return true;
        } catch(IOException e){
            return false;
        }
    }


    /**
     * Runs on the AsyncTask worker thread and reports back only through serverResult,
     * serverResultMessage, toasts posted to the UI thread, and the two dialogs.
     */
    public void sendCommandOperation(final Activity ctx, String Id_tpe ,String Id_vendor, String Id_pro,String numberVoucher, boolean forceTopup) {

        new Utilitaire();
        m=new Json_Model();
        jParser = new JSONParser();


        DatabaseHelper db=new DatabaseHelper(ctx);
        // Commands not yet finished in the local database; if any exist, the first one is handled
        // instead of the new order.
        List<command_tpe> listCommandNonColtures = db.getAllCommandeTpe_non_terminer();

        ConnectionDetector cd= new  ConnectionDetector(ctx) ;

        if (cd.isConnectingToInternet(ctx)==true)
        {

            Nombre_pro = Integer.valueOf(numberVoucher.toString());

            DatabaseHelper db6=new DatabaseHelper(this.getApplicationContext());
            // Vouchers not yet printed count as the terminal's current stock.
            List<voucher> list_pr =db6.Get_All_voucher_note_printed_count();
            db6.close();
            // Example: with a stock ceiling of 50 and 40 unprinted vouchers, a request for 15
            // gives stk 55 and is refused, even if the per-order limit of 20 would allow it. The
            // check uses the typed quantity, not a pending command's quantity.
            int stk=list_pr.size()+ Nombre_pro;
            if(max_telecharge >= Nombre_pro && stk<=con.getMax_stock())
            {
                if(listCommandNonColtures.size() > 0) {

                    DatabaseHelper db61=new DatabaseHelper(this.getApplicationContext());
                    serverResultMessage = "Vous avez une operation de commande non terminée(s).Vous devez la cloturer" +
                            "\nProduit : " + db61.get_Produit(listCommandNonColtures.get(0).getID_produit()).getNAME_PRODUIT() +
                            "\nNombre de vouchers : " + listCommandNonColtures.get(0).getQUANTITE();
                    // The pending command's product and quantity replace the ones chosen on
                    // screen, so a resend asks for exactly what was first ordered.
                    Nombre_pro = listCommandNonColtures.get(0).getQUANTITE();
                    Id_pro = String.valueOf(listCommandNonColtures.get(0).getID_produit());
                    db61.close();
                    if (forceTopup)
                        commandServlet = "tpe_commande_resender?";
                    else {
                        // Without forceTopup the method stops here with a retry result;
                        // onPostExecute then offers "Réenvoyer", which calls it again with
                        // forceTopup true.
                        serverResult = TAG_RETRY;
                        dialogWait.dismiss();
                        db.close();
                        return;
                    }
                    commandID = listCommandNonColtures.get(0).getID_COMMAND_TPE();

                }
                else {

                    DatabaseHelper db61 = new DatabaseHelper(this.getApplicationContext());
                    commandServlet = "tpe_command_sender?";
                    // The new command row is stored before the request. Its fifth argument is 0
                    // here, becomes 1 after success and 2 after any failure code. The returned row
                    // ID, cast to int, becomes commandID.
                    command_tpe cmd_tpe=new command_tpe(0, Integer.valueOf(Id_pro), Nombre_pro, getDateTime(),0,1);
                    commandID=(int) db61.ADD_Comande_tpe(cmd_tpe);
                    db61.close();

                }

                // Lifts the StrictMode thread policy for the current thread so that the policy
                // does not reject the blocking HTTP call below.
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);




                ConnectionDetector cn = new ConnectionDetector(getApplicationContext());

                // Host and port chosen by ConnectionDetector from the configured IPs, DNS names
                // and ports.
                String Adrr=cn.Get_adresse_binder(con.getIp1(),con.getIp2(),con.getDNS1(),con.getDNS2(), con.getPort1(),con.getPort2());

                COMMAND_URL = "http://"+Adrr+"/front/" +commandServlet+ "id_TPE=" + Id_tpe + "&id_Vendor=" + Id_vendor + "&Id_Product=" + Id_pro + "&Nb_Voucher=" + Nombre_pro+
                        "&id_cmd_tpe="+commandID+"&version=1.0";

                String commandReply = null; // la réponse du serveur à COMMAND_URL
                try {


                    List_vouchers_bd = new ArrayList<voucher>();

                    ja = null;
                    // The raw reply is kept in commandReply so the catch block can read its first
                    // character. A reply that is not a JSON array, such as a bare status code,
                    // throws JSONException here and takes the failure path.
                    ja = new JSONArray(commandReply = jParser.getJSONFromUrl(COMMAND_URL));


                    Log.e("URL", "" + COMMAND_URL.toString());
                    Log.e("Json", "" + ja.length());

                    delivry=new JSONArray();

                    // Expected reply layout: element 0 holds the delivery object, 1 the voucher
                    // object and 2 the account object. A missing element or key also throws
                    // JSONException.
                    JsonTAGDelevery=new JSONObject(ja.get(0).toString());
                    JsonTAGVoucher=new JSONObject(ja.get(1).toString());
                    JsonTAGAcount=new JSONObject(ja.get(2).toString());


                    json_account = JsonTAGAcount.getJSONObject("account");
                    solde_globale = json_account.get(TAG_CURRENT_SOLDE).toString();
                    solde_commission = json_account.get(TAG_CURRENT_COMMISSION).toString();


                    vouchers = JsonTAGVoucher.getJSONArray(TAG_VOUCHER);
                    delivry = JsonTAGDelevery.getJSONArray("TAG_DELIVERY");
                    JSONObject d = delivry.getJSONObject(0);
                    String date_serv=d.getString("date_Transaction");
                    // Keeps only the part of the transaction timestamp before the first space; it
                    // is used only in the log.
                    date_serv=date_serv.split(" ")[0];
                    // The wait spinner gives way to a progress bar sized to the voucher count;
                    // showing it is posted to the UI thread.
                    dialogWait.dismiss();
                    dialogBar.setMax(vouchers.length());
                    runOnUiThread(new Runnable() {
                        public void run() {
                            dialogBar.show();
                        }
                    });
                    Log.e(" DATE SERVER Commande", "############## "+date_serv+" #############" );


                    for (int i = 0; i < vouchers.length(); i++) {
                        JSONObject c = vouchers.getJSONObject(i);
                        voucher v= new voucher();


                        if(c.has(TAG_DATE_EXPIRATION))
                        {
                            v.setDATE_DEXPIRATION(c.getString(TAG_DATE_EXPIRATION));
                        }

                        ID_Voucher=c.getString(TAG_ID_VOUCHER);
                        SN=c.getString(TAG_SERIAL_NUMBER);
                        Code_de_recharge=c.getString(TAG_RECHARGE_CODE);

                        v.setID_VOUCHER(Integer.valueOf(ID_Voucher));
                        v.setID_PRODUIT(Integer.valueOf(Id_pro));
                        v.setNUMERO_DE_SERIE(SN);
                        v.setCODE_DE_RECHARGE(Code_de_recharge);
                        // Each voucher starts unprinted, with a blank print date and print ID -1,
                        // and is tied to the ordered product.
                        v.setDATE_IMPRESSION_V(" ");
                        v.setID_IMPRESSION(-1);
                        List_vouchers_bd.add(v);
                        try {
                            // A 100 ms pause per voucher paces the bar, so 20 vouchers take at
                            // least 2 seconds; progress i + 1 makes the bar reach its maximum on
                            // the last voucher.
                            Thread.sleep(100);
                            dialogBar.setProgress(i + 1);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    }

                    DatabaseHelper dbcon=new DatabaseHelper(getApplicationContext());
                    configuration con = dbcon.get_Configuration(1);
                    // The new balances replace the stored ones. Last_connecte is set to "0" here,
                    // while failure codes 3 and 4 set it to "1" and "2".
                    con.setCurrentSolde(solde_globale.toString());
                    con.setCurrentCommission(solde_commission.toString());
                    con.setLast_connecte("0");
                    dbcon.update_configuration_new(con);
                    dbcon.close();



                    DatabaseHelper helper=new DatabaseHelper(getApplicationContext());
                    stock_tpe st = helper.Get_Stock_tpe_By_ID_prod( Integer.valueOf(Id_pro));
                    // Local stock for the product grows by the ordered count, for example 10 + 5 =
                    // 15; after a pending resend, that count is the pending quantity.
                    st.setSTOCK_AMOUNT( st.getSTOCK_AMOUNT () + Nombre_pro );
                    helper.update_Stock_TPE(st);


                    // The same command row is rewritten with status 1 and a fresh timestamp.
                    command_tpe cmd_tpe_up=new command_tpe( Integer.valueOf((int)commandID), Integer.valueOf(Id_pro), Nombre_pro, getDateTime(),1,1);
                    helper.update_Command_tpe(cmd_tpe_up);
                    helper.close();

                    DatabaseHelper databaseHelper = new DatabaseHelper(getApplicationContext());
                    // Vouchers are stored only after the whole reply has been parsed, so a
                    // JSONException raised while parsing leaves no vouchers, balances or stock
                    // changed.
                    for (int i = 0; i < List_vouchers_bd.size(); i++)
                    {
                        databaseHelper.Add_Voucher(List_vouchers_bd.get(i));
                         Log.e(LOG, "############## Add Voucher boucle #############" );
                    }


                    serverResult = TAG_SUCCESS;



                    // The message reports the pending command's quantity on a resend, and
                    // otherwise the text of the quantity field.
                    if(listCommandNonColtures.size() > 0) {
                        serverResultMessage = "Vous avez reçu "+ listCommandNonColtures.get(0).getQUANTITE()+" voucher(s) du produit "
                                +databaseHelper.get_Produit(listCommandNonColtures.get(0).getID_produit()).getNAME_PRODUIT()+"\n" +
                                "STATUS : SUCCESS";
                    }
                    else
                        serverResultMessage = "Vous avez reçu "+ nbr_pro.getText().toString() +" voucher(s) du produit "
                            +databaseHelper.get_Produit(Integer.valueOf(Id_pro)).getNAME_PRODUIT()+"\n" +
                            "STATUS : SUCCESS";
                    databaseHelper.close();



                }catch (JSONException e) {e.printStackTrace();
                    // On failure, the first character of the raw reply selects a status code; a
                    // null or empty reply gives a space, which matches no branch and leaves only
                    // the generic fail message.
                    serverResult = TAG_FAIL;

                    dba=new DatabaseHelper(ctx);
                    String str = commandReply;
                    char ch = (str == null || str.isEmpty()) ? ' ' : str.charAt(0);
                    serverResultMessage =  "Commande non reçue\nSTATUS : FAIL";

                    Log.e(LOG, "###########################  JSON STRING : " + str + "########################");
                    Log.e(LOG, "###########################  Req : " + COMMAND_URL + "########################");

                    dialogWait.dismiss();

                // Code 0: the server lacks stock for the product; the command row is marked with
                // status 2.
                if (ch == '0')
                {
                    runOnUiThread(new Runnable() {   public void run() {
                        Toast t = Toast.makeText(Commande.this.getApplicationContext(), " Stock insuffisant du produit ", Toast.LENGTH_SHORT);
                        t.show();
                    }  });

                    command_tpe cmd_tpe=new command_tpe( (int) commandID, Integer.valueOf(Id_pro), Nombre_pro, getDateTime(),2,1);
                    dba.update_Command_tpe(cmd_tpe);
                    dba.close();

                }


                // Code 1: the server rejected the parameters; the command row is marked with
                // status 2.
                if (ch == '1')
                {
                    runOnUiThread(new Runnable() {public void run() {
                        Toast t = Toast.makeText(Commande.this.getApplicationContext(), "Faux Parametres ", Toast.LENGTH_SHORT);
                        t.show();}  });

                    command_tpe cmd_tpe=new command_tpe( (int) commandID, Integer.valueOf(Id_pro), Nombre_pro, getDateTime(),2,1);
                    dba.update_Command_tpe(cmd_tpe);
                    dba.close();
                }

                // Code 2: the terminal is inactive or not identified; the command row is marked
                // with status 2.
                if (ch == '2')
                {
                    runOnUiThread(new Runnable() {  public void run() {
                        Toast t = Toast.makeText(Commande.this.getApplicationContext(), "Terminal innactif ou non identifier :(", Toast.LENGTH_SHORT);
                        t.show();}
                    });

                    command_tpe cmd_tpe=new command_tpe( (int) commandID, Integer.valueOf(Id_pro), Nombre_pro, getDateTime(),2,1);
                    dba.update_Command_tpe(cmd_tpe);
                    dba.close();


                }

                // Code 3 stores Last_connecte "1" in configuration row 1 with a "normal update"
                // toast and marks the command with status 2.
                if (str.startsWith("3"))
                {
                    DatabaseHelper db9=new DatabaseHelper(getApplicationContext());
                    configuration conff=db9.get_Configuration(1);
                    conff.setLast_connecte("1");
                    db9.update_Configuration(conff);
                    db9.close();
                    runOnUiThread(new Runnable() {public void run() {
                        Toast t = Toast.makeText(Commande.this.getApplicationContext(), " Mise a jour normal", Toast.LENGTH_LONG);
                        t.show();}
                    });

                    command_tpe cmd_tpe=new command_tpe( (int) commandID, Integer.valueOf(Id_pro), Nombre_pro, getDateTime(),2,1);
                    dba.update_Command_tpe(cmd_tpe);
                    dba.close();


                }
                // Code 4 stores Last_connecte "2" with a "critical update" toast and marks the
                // command with status 2.
                if (str.startsWith("4"))
                {
                    DatabaseHelper db9=new DatabaseHelper(getApplicationContext());
                    configuration conff=db9.get_Configuration(1);
                    conff.setLast_connecte("2");
                    db9.update_Configuration(conff);
                    db9.close();
                    runOnUiThread(new Runnable() {public void run() {
                        Toast t = Toast.makeText(Commande.this.getApplicationContext(), " Mise a jour critique", Toast.LENGTH_LONG);
                        t.show();  }
                    });

                    command_tpe cmd_tpe=new command_tpe( (int) commandID, Integer.valueOf(Id_pro), Nombre_pro, getDateTime(),2,1);
                    dba.update_Command_tpe(cmd_tpe);
                    dba.close();


                }

                // Code 5: the balance is too low for this order; the command row is marked with
                // status 2.
                if ( ch == '5')
                {

                    runOnUiThread(new Runnable() {public void run() {
                        Toast t = Toast.makeText(Commande.this.getApplicationContext(), " Solde insuffisant pour pouvoir effectuer cette commande ", Toast.LENGTH_SHORT);
                        t.show();}
                    });

                    command_tpe cmd_tpe=new command_tpe( (int) commandID, Integer.valueOf(Id_pro), Nombre_pro, getDateTime(),2,1);
                    dba.update_Command_tpe(cmd_tpe);
                    dba.close();


                }

                dba.close();
            }}

            else
            {

                // Reached when either limit check fails; the toast shows both ceilings and
                // serverResult stays unchanged.
                runOnUiThread(new Runnable() { public void run() {
                    Toast.makeText(ctx,"Nombre maximal de vouchers pour ce tpe : "+ con.getMax_stock()+"\n" +
                            "Nombre maximal de vouchers par commande : "+ max_telecharge , Toast.LENGTH_LONG).show();   }   });
            }
        }
        else
        {
            // Without a connection nothing is recorded, and only this toast is shown.
            runOnUiThread(new Runnable() {  public void run() {
                Toast.makeText(ctx,"Pas de connection Internet ,Merci de vous connecter." , Toast.LENGTH_LONG).show();  }    });

        }

        // Covers the branches that never got a reply, where the wait spinner is still on screen.
        if(dialogWait.isShowing())
            dialogWait.dismiss();
        db.close();
    }



    /**
     * Wraps sendCommandOperation in a local AsyncTask so the network and database work runs off
     * the UI thread while the dialogs track it.
     */
    public void sendAsyncCommandOperation(final Activity ctx, final String Id_tpe ,final String Id_vendor, final String Id_pro,final String voucherNumber, final boolean forceTopup )
    {
        class GetDataJSON extends AsyncTask<String, Integer, String>
        {
            Context context;

            public GetDataJSON(Context ctx) {
                context = ctx;
            }
            @Override
            protected String doInBackground(String... params) {
                // The whole order runs here; the "SS" return value is ignored by onPostExecute,
                // which reads the shared result fields instead.
                sendCommandOperation(ctx,Id_tpe,Id_vendor,Id_pro,voucherNumber,forceTopup);
                return "SS";

            }

            /**
             * Publishes a value that AsyncTask delivers to onProgressUpdate on the UI thread.
             */
            public void doProgress(int value){
                publishProgress(value);
            }


            @Override
            protected void onPreExecute() {
                // The wait spinner is shown before the worker starts. Cancelling it with the back
                // key cancels the task, and AsyncTask then calls onCancelled instead of
                // onPostExecute, so no status dialog appears.
                dialogWait = new ProgressDialog(context);
                dialogWait.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                dialogWait.setMessage("Commande en cours ...");
                dialogWait.setIndeterminate(true);
                dialogWait.setCanceledOnTouchOutside(false);
                dialogWait.show();
                dialogWait.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancel(true);
                    }
                });

                // The progress bar is created here but not shown; sendCommandOperation shows it
                // once the reply has been parsed.
                dialogBar=new ProgressDialog(context);
                dialogBar.setMessage("Télechargement des vouchers");
                dialogBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                dialogBar.setProgress(0);
                dialogBar.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancel(true);
                    }
                });
            }

            @Override
            protected void onPostExecute(String result)
            {
                // Any other result, such as the empty string left by the no-connection or limit
                // toasts, shows no dialog.
                dialogBar.dismiss();
                alertDialog = new AlertDialog.Builder(Commande.this).create();
                alertDialog.setTitle("Statu de la commande");
                alertDialog.setMessage(serverResultMessage);

                // commande terminée, avec succès ou en échec
                if (serverResult.equals(TAG_SUCCESS)|serverResult.equals(TAG_FAIL))
                {
                    // Setting Dialog Message
                    alertDialog.setMessage(serverResultMessage);

                    // Setting OK Button
                    alertDialog.setButton("OK", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog,int which)
                        {
                            serverResult="";
                            serverResultMessage="";
                        }
                    });

                    // Showing Alert Message
                    alertDialog.show();
                }
                else if (serverResult.equals(TAG_RETRY))
                {
                    // Setting Resend Button
                    alertDialog.setButton("Réenvoyer", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog,int which)
                        {
                            dialog.dismiss();
                            // Resends with the same arguments and forceTopup true; the product and
                            // quantity actually sent come from the pending command.
                            sendAsyncCommandOperation(ctx,Id_tpe,Id_vendor,Id_pro,voucherNumber,true);
                        }
                    });

                    // Setting Resend Later Button
                    alertDialog.setButton2("Réenvoyer plus-tard", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog,int which)
                        {
                            // Leaves the command pending, so the next order attempt prompts to
                            // resend it again.
                            alertDialog.dismiss();
                            serverResult="";
                            serverResultMessage="";
                        }
                    });

                    // Showing Alert Message
                    alertDialog.show();
                }

                dialogBar.dismiss();
            }

            @Override
            protected void onProgressUpdate(Integer... values)
            {
                // Moves the bar to the published value.
                dialogBar.setProgress(values[0]);
            }

        }

        // The task's context is this activity, which the dialogs are attached to.
        GetDataJSON G = new GetDataJSON(this);
        G.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When the static flag is set, it is cleared and a fresh instance of this screen is
        // started after this one is destroyed.
        if (PmrtReceiver.printerJustPluged )
        {
            Intent i = new Intent(getApplicationContext(), Commande.class);
            PmrtReceiver.printerJustPluged = false;
            startActivity(i);

        }
    }

}
