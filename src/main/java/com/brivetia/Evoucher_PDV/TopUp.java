/*
 * Drives one screen that sends a mobile top-up from a point-of-sale terminal. The phone number
 * field picks an operator from its prefix and preloads a default product from the local database,
 * while the amount and an optional secret code complete the request. The send button checks the
 * form and calls sendAsyncTopupOperation, whose AsyncTask runs sendTopupOperation off the UI
 * thread. That method records the top-up locally, calls the server over HTTP, maps the numeric
 * response to a stored status and refreshes the balances. Results travel back through instance
 * fields (serverResultMessage, serverResultNumber, dialogType, textHeader, topUpID), which
 * onPostExecute reads to show the status dialog or to offer a forced resend of the same record.
 */
package com.brivetia.Evoucher_PDV;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivetia.Evoucher_PDV.Helper.DatabaseHelper;
import com.brivetia.Evoucher_PDV.model.command_tpe;
import com.brivetia.Evoucher_PDV.model.configuration;
import com.brivetia.Evoucher_PDV.model.produit;
import com.brivetia.Evoucher_PDV.model.stock_tpe;
import com.brivetia.Evoucher_PDV.model.topUp;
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
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopUp extends Activity {


    EditText numTel,codeSecret;
    /**
     * Static, so it can be reached without an instance. The watcher set in onCreate keeps its text
     * a plain integer with no leading zeros, and "0" when emptied.
     */
    public static EditText montant;
    /**
     * Layout holding the secret-code field. onCreate shows it only when the stored validation type
     * is not "false". Its visibility decides whether the amount keyboard's action is DONE or NEXT.
     */
    public static LinearLayout ll;
    TextView operateur;
    /**
     * Products for the operator detected from the number. They are reloaded from the database when
     * the number reaches two characters or when a contact is picked. Index 0 holds the product
     * preselected as the offer.
     */
    public static ArrayList<produit> productsList;
    Button Envoyer;
    private static  String SN;
    TextView montantTotal,montantCommission;
    String currentNumTel;
    boolean Connection;
    public stock_tpe stpe ;
    private static String TopUp_URL ;
    private static final String LOG =Adsl_particu_products.class.getName();
    SharedPreferences perfs;
    SharedPreferences.Editor editor;
    public String TOPUP_CATEGORIE;
    private static String TAG_TOPUP_RECHARGEMENT="TOPUP_RECHARGEMENT";
    private static String TAG_TOPUP_PAYEMENT_FACTURE="TOPUP_PF";
    private static String TAG_TOPUP_CATEGORIE="TOPUP_CATEGORIE";
    private static String TAG_OPERATEUR_OOREDOO="OOREDOO";
    private static String TAG_OPERATEUR_DJEZZY="DJEZZY";
    private static String TAG_OPERATEUR_MOBILIS="MOBILIS";
    /**
     * Status strings stored on local top-up records. TAG_STATUS_TIMEOUT is also the first status
     * written before the server is called, so a record left with it counts as unfinished and
     * blocks the next normal send.
     */
    public static String TAG_STATUS_SUCCES="SUCCES";
    public static String TAG_STATUS_ECHEC="ECHEC";
    public static String TAG_STATUS_ENCOURS="EN COURS";
    public static String TAG_STATUS_NONVALIDE="NON VALIDE";
    public static String TAG_STATUS_TIMEOUT="SANS REPONSE";
    String   Code_de_recharge;
    JSONArray vouchers,delivry;
    private static String TAG_SENDER_ID_TPE = "id_TPE";
    private static String TAG_SENDER_ID_VENDOR = "id_Vendor";
    private static String TAG_SENDER_ID_PRODUIT = "id_Product";
    private static String TAG_SENDER_ID_TOPUP = "id_topup";
    private static String TAG_SENDER_TOPUP_AMOUNT = "topup_amount";
    private static String TAG_SENDER_TOPUP_PHONE_NUMBER = "topup_phone_number";
    private static String TAG_SENDER_VERSION = "version";
    private static String TAG_JSON_SOLDE_GLOBALE="sold_global";
    private static String TAG_JSON_SOLDE_COMMISSION="sold_commission";
    private static String  TAG_JSON_MESSAGE = "message";
    private static String TAG_JSON_RESPONSE= "response";
    /**
     * Message for the result dialog. sendTopupOperation sets it on the background thread, and the
     * dialog button handlers clear it on the UI thread.
     */
    public  String serverResultMessage ="";
    /**
     * Response code of the last send as text, or the raw body when the reply was not usable JSON.
     * It is also set to "6" when pending records or an unreachable server stop the send.
     */
    public String serverResultNumber = "";

    /**
     * Servlet path placed in the request URL: the sender path for a new top-up, the resender path
     * when the send is forced.
     */
    public String topupServlet="";

    public JSONParser jParser;
    public JSONObject json,json2;

    public Json_Model m;
    ProgressDialog dialogWait ;
    /**
     * ja holds the parsed server reply. dialogType is passed to ViewDialog.CustomDialog and takes
     * -30 on success, -40 for uncertain outcomes and -10 for failures.
     */
    JSONObject ja;int dialogType;


    TextView offerId;
    Button offre;

    /**
     * Request code of the offer picker, matched in onActivityResult to apply the chosen product
     * and its amount.
     */
    public final int OFFER_REQUEST = 10;


    /**
     * Request code of the contact picker; onActivityResult compares against the literal 60, which
     * is the same value.
     */
    public final int CONTACT_REQUEST = 60;
    /**
     * Operator detected from the number prefix, or "AUCUN" when no prefix matches. Its lowercase
     * form is the operator key passed to getProductsByName.
     */
    private String TAG_OPERATEUR="AUCUN";
    AlertDialog alertDialog;

    String productId; String tempAmount;

    DrawerLayout drawerLayout;
    ListView lv2;ViewDialog vg ;

    Typeface font;

    configuration con;
    /**
     * Header of the result dialog. "NON VALIDE" makes onPostExecute offer a retry; any other value
     * shows a plain OK dialog.
     */
    public String textHeader;
    /**
     * Local id of the record inserted for a new send. It stays in the field, so a forced resend,
     * which inserts nothing, sends and updates that same record.
     */
    long topUpID;
    DatabaseHelper databaseHelper;

    JSONObject Account;
    String ID_Voucher;
    public int Id_pro;
    public List<voucher> List_v_Stock;
    List<voucher> List_voucher_sans_tel;
    public List<voucher> List_vouchers_bd;
    public int Nombre_pro;
    command_tpe cmd_tpe;
    DatabaseHelper db,db3,dba,dbu,dbv;
    boolean firstImp;
    int id_cmd;
    ListView listView;
    public List<voucher> list_v;
    public int max_telecharge;
    int numVoucherProblem;
    String url;
    String printResult = "";
    boolean bool_conf = false;
    boolean printerProblem = false;
    int nbv = 0;
    String TAG_VOUCHER = "VOUCHER";
    String TAG_ID_VOUCHER = "idVoucher";
    String TAG_RECHARGE_CODE = "rechargeCode";
    String TAG_SERIAL_NUMBER = "serialNumber";
    String TAG_DATE_EXPIRATION = "expirationDate";

    /**
     * Builds the form. It wires the drawer menu and navigation buttons and shows the stored
     * balances. It also sets the watchers that format the number, pick the operator and product,
     * and normalise the amount. No network work happens here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.top_up);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        lv2 = (ListView) findViewById(R.id.menuOnLine);
        ArrayList<String> array = new ArrayList<String>();
        array.add("Paramètres");
        array.add("Se déconnecter");
        MenuAdapter ma = new MenuAdapter(this, array);
        lv2.setAdapter(ma);
        registerForContextMenu(lv2);
        // Position 0 opens the password dialog. Any other position does nothing except close the
        // drawer, which every click does from the right side.
        lv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position){

                    case 0:
                        CreateTopupPWCustomDialog ctpwcd  = new CreateTopupPWCustomDialog(TopUp.this);
                        ctpwcd.show();
                        break;
                    default:
                        break;
                }

                drawerLayout.closeDrawer(Gravity.RIGHT);


            }
        });


        // The default preferences carry the top-up category chosen on the previous screen and the
        // "from" marker written before the history screen opens.
        perfs=PreferenceManager.getDefaultSharedPreferences(this);
        editor=perfs.edit();


        // Starts empty, so the first reload can clear it before the database result replaces it.
        productsList = new ArrayList<>();


        vg = new ViewDialog(TopUp.this);
       // Category key. It is compared with TAG_TOPUP_RECHARGEMENT on back press and passed to
       // getProductsByName; an unset preference yields "".
       TOPUP_CATEGORIE = perfs.getString(TAG_TOPUP_CATEGORIE,"");

        // Configuration row 1 supplies the server addresses and ports, and the balances that
        // sendTopupOperation updates and saves.
        con =  new DatabaseHelper(getApplicationContext()).get_Configuration(1);



        offre = (Button) findViewById(R.id.choixOffre) ;
        offerId = (TextView) findViewById(R.id.offerId);



        // The offer picker returns its choice through onActivityResult with OFFER_REQUEST.
        offre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i =  new Intent(TopUp.this,OperatorOfferActivity.class);
                startActivityForResult(i, OFFER_REQUEST);}
        });




        Button home = (Button) findViewById(R.id.home);

        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i =  new Intent(getApplicationContext(),MainActivity.class);
                startActivity(i);
                finish();
            }
        });



        Button contactList = (Button) findViewById(R.id.browseContact);

        contactList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i =  new Intent(getApplicationContext(),ContactListActivity.class);
                startActivityForResult(i, CONTACT_REQUEST);

            }
        });


        Button topUpHistory = (Button) findViewById(R.id.historique);

        topUpHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the history screen as opened from here. commit writes synchronously, so
                // the value is stored before this activity finishes.
                editor.putString("from", "topUp");
                editor.commit();
                Intent i =  new Intent(getApplicationContext(),TopUpHistory.class);
                startActivity(i);
                finish();
            }
        });



        // A second read of configuration row 1. It is used for the displayed balances and for the
        // terminal and merchant ids sent with each top-up.
        DatabaseHelper db3   = new DatabaseHelper(getApplicationContext());
        font = Typeface.createFromAsset(getAssets(), "DS-DIGIB.TTF");
        configuration config = db3.get_Configuration(1);

        EditText suffix = (EditText) findViewById(R.id.suffix);
        montantTotal = (TextView) findViewById(R.id.montantTotale);
        montantCommission = (TextView) findViewById(R.id.montantCommission);
        Utilitaire util = new Utilitaire();
        montantTotal.setText(util.separationParMilliers(config.getCurrentSolde().toString())+" DA");
        montantTotal.setTypeface(font);
        suffix.setTypeface(font);
        montantCommission.setText(util.separationParMilliers(config.getCurrentCommission().toString())+" DA");
        montantCommission.setTypeface(font);



       numTel  = (EditText) findViewById(R.id.NumeroDeTel);
        montant = (EditText) findViewById(R.id.Montant);
        // Amount bounds are passed to InputFilterMinMax as text. onActivityResult widens the upper
        // bound to 100000 for some offers and restores 10000 otherwise.
        montant.setFilters(new InputFilter[]{new InputFilterMinMax("0","10000")});

        montant.setText("0");
        codeSecret = (EditText) findViewById(R.id.CodeSecret);
        // Four-character placeholder. It passes the send handler's length check when no code is
        // required, and each reply resets the field to it.
        codeSecret.setText("****");
        codeSecret.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                codeSecret.selectAll();
            }
        });
        // A validation type of "false" means no secret code is required. In that case DONE on the
        // amount keyboard sends; otherwise DONE on the code keyboard does.
        boolean test = db3.Get_ValidatingCode(1).getTypeValidation().equals("false");

        if(test){
            montant.requestFocus();
            montant.setInputType(InputType.TYPE_CLASS_NUMBER);
            montant.setImeOptions(EditorInfo.IME_ACTION_DONE);
            montant.setImeActionLabel("Envoyer", EditorInfo.IME_ACTION_DONE);
            montant.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        Envoyer.performClick();
                        handled = true;
                    }
                    return handled;
                }
            });




        }else
        {

            codeSecret.requestFocus();
            codeSecret.setInputType(InputType.TYPE_CLASS_NUMBER);
            codeSecret.setImeOptions(EditorInfo.IME_ACTION_DONE);
            codeSecret.setImeActionLabel("Envoyer", EditorInfo.IME_ACTION_DONE);
            codeSecret.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        Envoyer.performClick();
                        handled = true;
                    }
                    return handled;
                }
            });


        }

        ll = (LinearLayout) findViewById(R.id.CodeSecretLayout) ;
        // Critère de validation par code secret Récupérer dans la base

        if (db3.Get_ValidatingCode(1).getTypeValidation().equals("false") ){
            // INVISIBLE rather than GONE keeps the layout's space in the form.
            ll.setVisibility(View.INVISIBLE);}
        else{ ll.setVisibility(View.VISIBLE);}



        operateur = (TextView) findViewById(R.id.operateur);
        numTel.setTypeface(font);
        montant.setTypeface(font);
        Button tp =(Button) findViewById(R.id.historique);
        tp.setVisibility(View.VISIBLE);

        // Puts the cursor at the end, so typed digits are appended after the formatting.
        numTel.setSelection( numTel.getText().length(), numTel.getText().length());
        numTel.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        numTel.requestFocus();
        numTel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                numTel.setSelection( numTel.getText().length(), numTel.getText().length());
            }
        });
        // Reformats the number on every edit and reacts to its length. At 2 characters the
        // operator's products are loaded, below 2 the offer is cleared, and at 14 focus moves to
        // the amount.
        numTel.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {

                // Spaces are stripped and a "0" is prefixed before separationParCentaines regroups
                // the digits with spaces. setText then adds another leading "0", and the "00"
                // check below collapses the doubled zero.
                String lastNum=numTel.getText().toString().replace(" ","");
                currentNumTel=  util.separationParCentaines("0"+lastNum,' ');
                //Removing text changed listener, else it will get called recursively
                numTel.removeTextChangedListener(this);
                numTel.setSelection( numTel.getText().length(), numTel.getText().length());
                //Setting Mobile Number to EditText
                numTel.setText("0"+currentNumTel);
                if(numTel.getText().toString().startsWith("00")){
                    numTel.setText(numTel.getText().toString().replace("00","0"));
                }
                // The operator is chosen from the digit after the leading zero; any other digit
                // yields "AUCUN".
                if(numTel.getText().toString().startsWith("05")){
                    TAG_OPERATEUR=TAG_OPERATEUR_OOREDOO;
                    operateur.setText("OPERATEUR : "+TAG_OPERATEUR) ;
                }
                else if(numTel.getText().toString().startsWith("06")){
                    TAG_OPERATEUR=TAG_OPERATEUR_MOBILIS;
                    operateur.setText("OPERATEUR : "+TAG_OPERATEUR);
                }
                else if(numTel.getText().toString().startsWith("07")){
                    TAG_OPERATEUR=TAG_OPERATEUR_DJEZZY;
                    operateur.setText("OPERATEUR : "+TAG_OPERATEUR) ;
                }
                else{
                    TAG_OPERATEUR= "AUCUN";
                    operateur.setText("OPERATEUR : "+TAG_OPERATEUR) ;
                }
                // 14 characters is the length the send handler demands, so a complete number moves
                // focus and the keyboard to the amount.
                if(numTel.getText().toString().length()==14){
                    montant.requestFocus();
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(montant, InputMethodManager.SHOW_IMPLICIT);
                }

                // Exactly two characters means the prefix digit was just entered, so products are
                // reloaded for the operator just detected.
                if (numTel.getText().toString().length()==2){
                    DatabaseHelper dbh= new DatabaseHelper(getApplicationContext());
                    if (productsList != null) productsList.clear();
                    productsList= dbh.getProductsByName(TAG_OPERATEUR.toLowerCase(),TOPUP_CATEGORIE);
                    dbh.close();
                    if(productsList!=null){
                        if( productsList.size()!=0){
                            for (int i = 0; i <  productsList.size();i++){
                                boolean check = (productsList.get(i).getNAME_PRODUIT().toLowerCase().contains("storm")) |(productsList.get(i).getNAME_PRODUIT().toLowerCase().contains("arsselli"));
                                // Moves the first product whose lowercase name contains one of
                                // three keywords to index 0, then stops. For [A, B, C] with B
                                // matching at i = 1, add(0, B) gives [B, A, B, C], remove(2) gives
                                // [B, A, C], and i = size ends the loop.
                                if(productsList.get(i).getNAME_PRODUIT().toLowerCase().contains("flexy") |check){
                                    productsList.add( 0, productsList.get(i)) ;
                                    productsList.remove(i+1);
                                    i = productsList.size();
                                }

                            }
                            montant.setFilters(new InputFilter[]{new InputFilterMinMax("0","10000")});

                            // The front product becomes the selected offer. Its preset amount
                            // fills the amount field, or "0" when it has none.
                            offerId.setText(String.valueOf(productsList.get(0).getID_PRODUIT())) ;
                            offre.setVisibility(View.VISIBLE);
                            if (productsList.get(0).getMONTANT()==null){
                                montant.setText("0");
                            }else{
                                montant.setText(""+productsList.get(0).getMONTANT());
                            }
                            // The button label joins the name's underscore-separated parts from
                            // index 3 onward, with no separator. So "a_b_c_d_e" shows "de", and a
                            // name of three parts or fewer shows nothing.
                            String[] pna = productsList.get(0).getNAME_PRODUIT().split("_");
                            String pn = "";
                            for(int i =3;i<pna.length;i++){
                                pn+= pna[i];
                            }
                            offre.setText( pn);
                        }else{
                            // No product for this operator and category. The offer id is emptied,
                            // so the send handler refuses the request.
                            offerId.setText("") ;
                            offre.setVisibility(View.GONE);
                        }
                    }else{
                        offerId.setText("") ;
                        offre.setVisibility(View.GONE);
                    }
                }else if(numTel.getText().toString().length()<2){
                    // A number shorter than the operator prefix cannot select a product, so the
                    // offer is cleared and hidden.
                    offerId.setText("") ;
                    offre.setVisibility(View.GONE);
                }




                // Re-attached only after all the programmatic edits above, so they do not re-enter
                // this watcher. The final selection keeps the cursor at the end.
                numTel.addTextChangedListener(this);
                numTel.setSelection(numTel.getText().length(), numTel.getText().length());
            }
        });

        // With no code field shown, the amount is the last input, so its keyboard action is DONE
        // rather than NEXT.
        if((ll.getVisibility() )==View.INVISIBLE){
            montant.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }else{
            montant.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        }

        montant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                montant.selectAll();
            }
        });



        montant.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {


                // Detached during its own edit; otherwise setText would call this watcher again
                // without end.
                montant.removeTextChangedListener(this);

                // An emptied field shows "0". Otherwise Integer.valueOf drops leading zeros, so
                // "0500" becomes "500"; it throws NumberFormatException for text that is not an
                // int.
                if (montant.getText().toString().equals("")) {
                    montant.setText("0");
                } else {
                    montant.setText(String.valueOf(Integer.valueOf(montant.getText().toString())));
                }
                montant.setSelection(montant.getText().length(), montant.getText().length());

                montant.addTextChangedListener(this);

            }
        });



        Envoyer = (Button) findViewById(R.id.Envoyer);
        Envoyer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure: a 14-character number, then a
                // positive amount, then a code of at least 4 characters.
                if (numTel.getText().toString().length() !=14) {
                    Toast.makeText(TopUp.this, "Veuillez reverifier le numéro de téléphone ", Toast.LENGTH_SHORT).show();
                }else if (Long.valueOf(montant.getText().toString().replace(" DA",""))<=0) {
                    Toast.makeText(TopUp.this, "Veuillez reverifier le solde à envoyer", Toast.LENGTH_SHORT).show();
                }else if (codeSecret.getText().toString().length() < 4) {
                    Toast.makeText(TopUp.this, "Veuillez reverifier votre code secret", Toast.LENGTH_SHORT).show();
                } else{

                    //Si le code secret est correcte on passe à envoyer
                    databaseHelper = new DatabaseHelper(TopUp.this);
                    // An empty offer id means no product was found or picked for this merchant and
                    // operator.
                    if (!offerId.getText().toString().equals("")){
                        // The typed code must equal the stored validation code unless validation
                        // is "false". The single | evaluates both sides, so the validating code is
                        // read from the database twice.
                        if (codeSecret.getText().toString().equals(databaseHelper.Get_ValidatingCode(1).getValidationCode())| databaseHelper.Get_ValidatingCode(1).getTypeValidation().equals("false") ) {

                            Log.e("prod", offerId.getText().toString() + "");
                            // Terminal and merchant ids come from configuration row 1, and the
                            // product from the offer id. forceTopup false makes the send create a
                            // new local record.
                            sendAsyncTopupOperation(TopUp.this, String.valueOf(config.getID_TPE()), String.valueOf(config.getID_COMMERCANT()), String.valueOf(offerId.getText().toString()), numTel.getText().toString(), montant.getText().toString(),false);
                            databaseHelper.close();

                        }else{
                            Toast.makeText(getApplicationContext(), "Code de securité eronné", Toast.LENGTH_LONG).show();
                        }

                    }else
                    {
                        Toast.makeText(getApplicationContext(), "Ce produit n'est pas affecté à ce commerçant", Toast.LENGTH_LONG).show();
                    }


                }
            }
        });

        numTel.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    numTel.post(new Runnable() {
                        @Override
                        public void run() {
                            numTel.setSelection(numTel.getText().length());
                        }
                    });
                }
            }
        });

    }


    /**
     * Runs on the AsyncTask's background thread and reports only through fields. Pending
     * unfinished records or an unreachable server stop it early. Otherwise it stores the record
     * (unless forced), calls the server, saves the balances and maps the response code to a local
     * status and a dialog. View changes are posted with runOnUiThread because views may only be
     * touched on the UI thread.
     */
    public void sendTopupOperation(Activity ctx,String Id_tpe,String Id_vendor,String Id_pro,String phone_number,String amount,boolean forceTopup) {

        Utilitaire util = new Utilitaire();
        m  = new Json_Model();
        jParser =new JSONParser();


        DatabaseHelper db9=new DatabaseHelper(ctx);
        // Records still marked TAG_STATUS_TIMEOUT are earlier sends that never got a final answer.
        List<topUp> listTopUpTimedOut= db9.getTopupByStatu(TAG_STATUS_TIMEOUT);

        // Unless the send is forced, any such record blocks it. For example, two pending records
        // give "2 opération(s) de topup non terminée(s)..." with a failure header and no network
        // call.
        if (listTopUpTimedOut.size()!=0 && forceTopup==false) {
            serverResultMessage = listTopUpTimedOut.size() + " opération(s) de topup non terminée(s). Veuillez la(es) cloturer";
            dialogType = -10;
            serverResultNumber = String.valueOf(6);
            textHeader = "ECHÈC";
        } else {
            ConnectionDetector cd = new ConnectionDetector(ctx);
            Connection = cd.isConnectingToInternet(ctx);
            // Opens a TCP connection to the primary address and port with a 20000 ms timeout.
            // Integer.valueOf needs the stored port to be numeric text.
            if(isReachableByTcp(con.getIp1(),Integer.valueOf(con.getPort1()),20000)) {//Ping the server test is Reachable
                //Storing inforamtion of toping in the database
                if (forceTopup==false){
                    // The record starts with status TAG_STATUS_TIMEOUT and an empty date, so it
                    // stays counted as pending if no reply ever arrives. Its id goes into the
                    // request as id_topup.
                    topUp topup = new topUp(0, Integer.valueOf(Id_pro), Integer.valueOf(amount), "",TAG_STATUS_TIMEOUT, phone_number);
                    topUpID = db9.addTopup(topup);
                    topupServlet="topup_sender?";
                }else{
                    // A forced resend inserts nothing and reuses the topUpID left by the earlier
                    // call on this activity.
                    topupServlet="Topup_resender?";
                }
                Log.e("TOPUP LIST",""+db9.getAllTopup().size());
                // Lifts the StrictMode thread policy for the calling thread, so the blocking HTTP
                // call below is allowed on it.
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
                ConnectionDetector cn = new ConnectionDetector(getApplicationContext());
                // The host part is built by Get_adresse_binder from the configuration's two
                // addresses, two DNS names and two ports.
                String Adrr = cn.Get_adresse_binder(con.getIp1(), con.getIp2(), con.getDNS1(), con.getDNS2(), con.getPort1(), con.getPort2());
                // Values are appended to the query as they are. With terminal 3, vendor 7, product
                // 12, record 45 and amount 500 it reads
                // id_TPE=3&id_Vendor=7&id_Product=12&id_topup=45&topup_amount=500&topup_phone_number=<digits>&version=1.0,
                // with the number's spaces removed.
                TopUp_URL = "http://" + Adrr + "/front/" + topupServlet + TAG_SENDER_ID_TPE + "=" + Id_tpe + "&" + TAG_SENDER_ID_VENDOR + "=" + Id_vendor + "&" + TAG_SENDER_ID_PRODUIT + "=" + Id_pro + "&" + TAG_SENDER_ID_TOPUP + "=" + topUpID + "&" + TAG_SENDER_TOPUP_AMOUNT + "=" + amount + "&" + TAG_SENDER_TOPUP_PHONE_NUMBER + "=" + phone_number.replace(" ", "") + "&" + TAG_SENDER_VERSION + "=" + "1.0";

                String topupBody = "";
                try {
                    topupBody = jParser.getJSONFromUrl(TopUp_URL);
                    // A body that is not a JSON object throws JSONException and is handled in the
                    // catch block as a raw code.
                    ja = new JSONObject(topupBody);
                    Log.e("Json", "" +ja.toString());

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            codeSecret.setText("****");

                        }
                    });


                    String msg = "Aucun message";
                    String mt,mc = "";
                    // The message and both balances are optional. A missing message shows "Aucun
                    // message", and a missing balance keeps the stored one.
                    if (ja.has(TAG_JSON_MESSAGE)) {
                        msg = ja.getString(TAG_JSON_MESSAGE);
                    }
                    if(ja.has(TAG_JSON_SOLDE_GLOBALE)){
                        mt = ja.getString(TAG_JSON_SOLDE_GLOBALE);
                        con.setCurrentSolde(mt);
                    }
                    if(ja.has(TAG_JSON_SOLDE_COMMISSION)){
                        mc = ja.getString(TAG_JSON_SOLDE_COMMISSION);
                        con.setCurrentCommission(mc);
                    }

                    // response is required, so a reply without it also ends in the catch block.
                    // The handled codes are: 4 success; 5 and 9 uncertain; 6 failure with the
                    // record kept; 1, 2, 3, 7 and 8 failure with the record deleted. Any other
                    // code leaves the message, dialog type and header from the previous call.
                    int response = ja.getInt(TAG_JSON_RESPONSE); //Response
                    //Update the balance
                    DatabaseHelper db10 = new DatabaseHelper(ctx);
                    // Balances are saved and shown before the code is examined, so they refresh
                    // whatever the outcome.
                    db10.update_configuration_new(con);
                    db10.close();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            montantTotal.setText(util.separationParMilliers(con.getCurrentSolde()));
                            montantCommission.setText(util.separationParMilliers(con.getCurrentCommission()));
                        }
                    });

                    //End of balance update
                    if (response == 4) {
                        // For codes 4, 5, 6 and 9, the header is set only when the local record is
                        // found. That record gets the current date-time and its final status.
                        topUp topUpTpUpload = db9.getTopupById(topUpID);
                        if (topUpTpUpload != null) {
                            topUpTpUpload.setDateTopup(getDateTime());
                            topUpTpUpload.setStatuTopup(TAG_STATUS_SUCCES);
                            textHeader = "SUCCÈS";
                            db9.update_Topup(topUpTpUpload);
                        }
                        // Success clears the whole form, including the code, ready for the next
                        // sale.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                numTel.setText("0");
                                montant.setText("0");
                                codeSecret.setText("****");
                                operateur.setText("AUCUN");
                            }
                        });
                        serverResultMessage = msg.toString();
                        dialogType = -30;
                    }

                    if (response == 5) {
                        // Codes 5 and 9 store TAG_STATUS_NONVALIDE under a "NON VALIDE" header
                        // with a fixed message, which makes onPostExecute offer a resend.
                        topUp topUpTpUpload = db9.getTopupById(topUpID);
                        if (topUpTpUpload != null) {
                            topUpTpUpload.setDateTopup(getDateTime());
                            topUpTpUpload.setStatuTopup(TAG_STATUS_NONVALIDE);
                            textHeader = "NON VALIDE";
                            db9.update_Topup(topUpTpUpload);
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                numTel.setText("0");
                                montant.setText("0");
                                operateur.setText("AUCUN");
                            }
                        });

                        serverResultMessage = "Operation executée avec possibilité d'échec";
                        dialogType = -40;
                    }

                    if (response == 6) {
                        // Code 6 keeps the record as TAG_STATUS_ECHEC and shows the server's own
                        // message.
                        topUp topUpTpUpload = db9.getTopupById(topUpID);
                        if (topUpTpUpload != null) {
                            topUpTpUpload.setDateTopup(getDateTime());
                            topUpTpUpload.setStatuTopup(TAG_STATUS_ECHEC);
                            textHeader = "ECHÈC";
                            db9.update_Topup(topUpTpUpload);
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                numTel.setText("0");
                                montant.setText("0");
                                operateur.setText("AUCUN");
                            }
                        });

                        serverResultMessage = msg.toString();
                        dialogType = -10;
                    }

                    if (response == 9) {
                        topUp topUpTpUpload = db9.getTopupById(topUpID);
                        if (topUpTpUpload != null) {
                            topUpTpUpload.setDateTopup(getDateTime());
                            topUpTpUpload.setStatuTopup(TAG_STATUS_NONVALIDE);
                            textHeader = "NON VALIDE";
                            db9.update_Topup(topUpTpUpload);
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                numTel.setText("0");
                                montant.setText("0");
                                operateur.setText("AUCUN");
                            }
                        });

                        serverResultMessage = "Operation en cours de traitement";
                        dialogType = -40;
                    }
                    if (response == 1) {
                        // For codes 1, 2, 3, 7 and 8 the pending record is deleted, so it neither
                        // shows as failed nor blocks later sends. The server's message is
                        // displayed.
                        topUp topUpTpUpload = db9.getTopupById((int) topUpID);
                        if (topUpTpUpload != null) {
                            db9.deleteTopup(topUpTpUpload);
                        }
                        db9.close();
                        dialogType = -10;
                        serverResultMessage = msg;
                        textHeader = "ECHÈC";
                    }

                    if (response == 2) {
                        topUp topUpTpUpload = db9.getTopupById((int) topUpID);
                        if (topUpTpUpload != null) {
                            db9.deleteTopup(topUpTpUpload);
                        }
                        db9.close();
                        serverResultMessage = msg.toString();
                        textHeader = "ECHÈC";
                        dialogType = -10;

                    }
                    if (response == 3) {
                        topUp topUpTpUpload = db9.getTopupById((int) topUpID);
                        if (topUpTpUpload != null) {
                            db9.deleteTopup(topUpTpUpload);
                        }
                        db9.close();
                        serverResultMessage = msg.toString();
                        textHeader = "ECHÈC";
                        dialogType = -10;
                    }
                    if (response == 7) {
                        topUp topUpTpUpload = db9.getTopupById((int) topUpID);
                        if (topUpTpUpload != null) {
                            db9.deleteTopup(topUpTpUpload);
                        }
                        db9.close();
                        serverResultMessage = msg.toString();
                        textHeader = "ECHÈC";
                        dialogType = -10;

                    }
                    if (response == 8) {
                        topUp topUpTpUpload = db9.getTopupById((int) topUpID);
                        if (topUpTpUpload != null) {
                            db9.deleteTopup(topUpTpUpload);
                        }
                        db9.close();
                        serverResultMessage = msg.toString();
                        textHeader = "ECHÈC";
                        dialogType = -10;
                    }
                    // Recorded for every parsed reply, including codes that no branch above
                    // handles.
                    serverResultNumber = String.valueOf(response);

                } catch (JSONException e1) {
                    e1.printStackTrace();

                    // topupBody holds the raw reply, which on this path was not a JSON object
                    // carrying a response code.
                    String str =  topupBody;
                    Log.e(LOG, "###########################  JSON STRING : " + str + "########################");
                    Log.e(LOG, "###########################  Req : " + TopUp_URL + "########################");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            numTel.setText("0");
                            montant.setText("0");
                            operateur.setText("AUCUN");
                        }
                    });


                    // A body starting with "0" or equal to "10" is treated as a no-answer code.
                    // Both branches leave the record as TAG_STATUS_TIMEOUT under a "NON VALIDE"
                    // header. The dialog therefore offers a resend, and the record keeps blocking
                    // normal sends until it gets a final status.
                    if (str.startsWith("0") | str.equals("10")) {
                        topUp topUpTpUpload = db9.getTopupById((int) topUpID);
                        if (topUpTpUpload != null) {
                            topUpTpUpload.setDateTopup(getDateTime());
                            topUpTpUpload.setStatuTopup(TAG_STATUS_TIMEOUT);
                            textHeader = "NON VALIDE";
                            db9.update_Topup(topUpTpUpload);
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                numTel.setText("0");
                                montant.setText("0");
                                operateur.setText("AUCUN");
                            }
                        });


                        serverResultMessage = "Erreur : Operation sans reponse";
                        dialogType = -40;
                        serverResultNumber = str;
                    } else {
                        topUp topUpTpUpload = db9.getTopupById((int) topUpID);
                        if (topUpTpUpload != null) {
                            topUpTpUpload.setDateTopup(getDateTime());
                            topUpTpUpload.setStatuTopup(TAG_STATUS_TIMEOUT);
                            textHeader = "NON VALIDE";
                            db9.update_Topup(topUpTpUpload);
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                numTel.setText("0");
                                montant.setText("0");
                                operateur.setText("AUCUN");
                            }
                        });

                        serverResultMessage = "Erreur inatendue";
                        dialogType = -40;
                        textHeader = "NON VALIDE";
                        serverResultNumber = "0";
                    }

                    // Overwrites the "0" set in the else branch, so the raw body is always what is
                    // kept.
                    serverResultNumber = str;
                }
            }else{
                // Unreachable server: nothing was stored, the header shows a failure and
                // serverResultNumber is "6".
                serverResultMessage = "Connexion au serveur impossible\nVeuillez réesseyer ulterièrement";
                dialogType = -10;
                textHeader = "ECHÈC";
                serverResultNumber = String.valueOf(6);
            }
        }
        db9.close();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent i = null;
        // Returns to the chooser matching the category: ChoixTypeRechargement for
        // TAG_TOPUP_RECHARGEMENT, and ChoixTypePF for any other value, including "".
        if (TOPUP_CATEGORIE.equals(TAG_TOPUP_RECHARGEMENT)) {
            i = new Intent(getApplicationContext(), ChoixTypeRechargement.class);
        } else {
            i = new Intent(getApplicationContext(), ChoixTypePF.class);
        }
        startActivity(i);
        finish();
    }

    /**
     * Shows a spinner, runs sendTopupOperation in the background, then shows the status dialog.
     * The parameters are copied to final locals so the local task class and the retry listener can
     * capture them.
     */
    public  void sendAsyncTopupOperation(Activity ctx,String Id_tpe,String Id_vendor,String Id_pro,String phone_number,String amount,boolean forceTopup){
        final Activity ctxf=ctx;
        final String Id_tpeF=Id_tpe;
        final String Id_vendorF=Id_vendor;
        final String phone_numberF=phone_number;
        final String amountF=amount;
        final String Id_proF=Id_pro;
        final boolean forceTopupF=forceTopup;
        class GetDataJSON extends AsyncTask<String, Void, String> {
            Context context;
            public GetDataJSON(Context ctx) {
                context = ctx;
            }

            @Override
            protected String doInBackground(String... params) {
                // The returned "SS" is not read; onPostExecute uses the fields set by
                // sendTopupOperation.
                sendTopupOperation(ctxf,Id_tpeF,Id_vendorF,Id_proF,phone_numberF,amountF,forceTopupF);
                return "SS";
            }

            @Override
            protected void onPreExecute() {
                // Built on the context given to the constructor, which is this activity.
                // setCanceledOnTouchOutside(false) keeps it up until onPostExecute dismisses it.
                dialogWait = new ProgressDialog(context);
                dialogWait.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                dialogWait.setMessage("Operation en cours ...");
                dialogWait.setIndeterminate(true);
                dialogWait.setCanceledOnTouchOutside(false);
                dialogWait.show();
            }

            @Override
            protected void onPostExecute(String result) {
                dialogWait.dismiss();

                // "NON VALIDE" covers uncertain replies and unparsed bodies. "plus-tard" closes
                // the dialog and clears the result. "Réesseyer" calls this method again with
                // forceTopup true, which uses the resender path and updates the same record.
                if (textHeader.equals("NON VALIDE")){
                    vg.CustomDialog(ctxf, "Statut de l'operation",serverResultMessage,dialogType);
                    vg.negative_btn.setText("plus-tard");
                    vg.negative_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                vg.dismiss();
                                serverResultNumber="";
                                serverResultMessage="";
                        }
                    });
                    vg.postive_btn.setText("Réesseyer");
                    vg.postive_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            vg.dismiss();
                            sendAsyncTopupOperation(ctxf,Id_tpeF,Id_vendorF,Id_proF,phone_numberF,amountF,true);
                        }
                    });
                    vg.show();
                }else{
                    // Any other header shows a plain dialog where both buttons close it and clear
                    // the result fields.
                    vg.CustomDialog(ctxf, "Statut de l'operation",serverResultMessage,dialogType);
                    vg.setTextHeader(textHeader);
                    Log.e("15","15");
                    vg.postive_btn.setText("OK");
                    vg.postive_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            vg.dismiss();
                            serverResultNumber="";
                            serverResultMessage="";
                        }
                    });
                    vg.negative_btn.setText("OK");
                    vg.negative_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            vg.dismiss();
                            serverResultNumber="";
                            serverResultMessage="";
                        }
                    });
                    vg.show();
                }

                dialogWait.dismiss();

            }

        }

        // Started with no arguments; the task works only from the captured finals.
        GetDataJSON G = new GetDataJSON(this);
        G.execute();}

/**
 * Current local time as date and time on two lines, "yyyy-MM-dd" then "HH:mm:ss". It is stored as
 * the record's date.
 */
public String getDateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
        "yyyy-MM-dd\nHH:mm:ss", Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
        }

    public String getIdProductByName(String ProdecutName){
        return "";
    }




    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When the static flag is set, this screen starts itself again as it is destroyed. The
        // flag is reset before the start, so each flag setting causes one relaunch.
        if (PmrtReceiver.printerJustPluged) {
            Intent i = new Intent(getApplicationContext(), TopUp.class);
            PmrtReceiver.printerJustPluged = false;
            startActivity(i);
        }
    }
    /**
     * Returns true only if a TCP connection to host and port opens within timeout milliseconds.
     * Any IOException, such as a refusal, a timeout or an unresolved host, gives false. A port
     * outside 0 to 65535 makes InetSocketAddress throw IllegalArgumentException, which is not
     * caught here.
     */
    public static boolean isReachableByTcp(String host, int port, int timeout) {
        boolean retorno = false;
        try {
            Socket socket = new Socket();
            SocketAddress socketAddress = new InetSocketAddress(host, port);
            socket.connect(socketAddress, timeout);
            socket.close();
            retorno = true;
        } catch (IOException e) {
        }
        return retorno;
    }

    /**
     * Reapplies the keyboard wiring each time a picker returns, then applies the picked contact
     * (request 60) or offer (OFFER_REQUEST). Other results only get the rewiring.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {



        // Tests the code field's own visibility; the single | evaluates both comparisons.
        boolean test=   codeSecret.getVisibility()==View.INVISIBLE | codeSecret.getVisibility() ==View.GONE ;
        if(test){
            montant.requestFocus();
            montant.setInputType(InputType.TYPE_CLASS_NUMBER);
            montant.setImeOptions(EditorInfo.IME_ACTION_DONE);
            montant.setImeActionLabel("Envoyer", EditorInfo.IME_ACTION_DONE);
            montant.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        Envoyer.performClick();
                        handled = true;
                    }
                    return handled;
                }
            });
        }else
        {
            codeSecret.requestFocus();
            // Here the code keyboard is a numeric password input, and DONE on it sends.
            codeSecret.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            codeSecret.setImeOptions(EditorInfo.IME_ACTION_DONE);
            codeSecret.setImeActionLabel("Envoyer", EditorInfo.IME_ACTION_DONE);
            codeSecret.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        Envoyer.performClick();
                        handled = true;
                    }
                    return handled;
                }
            });
        }

        if(requestCode==60 && resultCode == Activity.RESULT_OK){
            // setText first runs the number watcher, which reformats the text and detects the
            // operator. The lines below detect it again from the reformatted text.
            numTel.setText(data.getStringExtra("phone"));
            if(numTel.getText().toString().startsWith("05")){
                TAG_OPERATEUR=TAG_OPERATEUR_OOREDOO;
                operateur.setText("OPERATEUR : "+TAG_OPERATEUR);
            }
            else if(numTel.getText().toString().startsWith("06")){
                TAG_OPERATEUR=TAG_OPERATEUR_MOBILIS;
                operateur.setText("OPERATEUR : "+TAG_OPERATEUR);
            }
            else if(numTel.getText().toString().startsWith("07")){
                TAG_OPERATEUR=TAG_OPERATEUR_DJEZZY;
                operateur.setText("OPERATEUR : "+TAG_OPERATEUR);
            }
            else{
                TAG_OPERATEUR= "AUCUN";
                operateur.setText("OPERATEUR : "+TAG_OPERATEUR);
            }

            // Products are loaded here for a complete number because the watcher loads them only
            // at length 2. The same move-to-front and label rules as in onCreate apply.
            if(numTel.getText().toString().length()==14){
                DatabaseHelper dbh= new DatabaseHelper(getApplicationContext());
                productsList.clear();
                productsList= dbh.getProductsByName(TAG_OPERATEUR.toLowerCase(),TOPUP_CATEGORIE);
                dbh.close();
                if(productsList!=null ){
                    if(productsList.size()!=0){
                        for (int i = 0; i <  productsList.size();i++){
                            boolean check = (productsList.get(i).getNAME_PRODUIT().toLowerCase().contains("storm")) |(productsList.get(i).getNAME_PRODUIT().toLowerCase().contains("arsselli"));
                            if(productsList.get(i).getNAME_PRODUIT().toLowerCase().contains("flexy") |check){
                                productsList.add( 0, productsList.get(i)) ;
                                productsList.remove(i+1);
                                i = productsList.size();
                            }

                        }
                        montant.setFilters(new InputFilter[]{new InputFilterMinMax("0","10000")});
                        offerId.setText(String.valueOf(productsList.get(0).getID_PRODUIT())) ;
                        offre.setVisibility(View.VISIBLE);
                        if (productsList.get(0).getMONTANT()==null){
                            montant.setText("0");
                        }else{
                            montant.setText(""+productsList.get(0).getMONTANT());
                        }

                        String[] pna = productsList.get(0).getNAME_PRODUIT().split("_");
                        String pn = "";
                        for(int i =3;i<pna.length;i++){
                            pn+= pna[i];
                        }
                        offre.setText( pn);


                    }

                }
            }
            // Focus and the keyboard go to the amount once a contact is chosen.
            showVirturalKeyboard(montant);

        }


        if(requestCode==OFFER_REQUEST && resultCode==Activity.RESULT_OK){
            data.getData();
            // The offer picker must return a numeric offerId, since Integer.valueOf parses it
            // below, and an offerName for the label.
            productId = data.getStringExtra("offerId");
            offerId.setText(productId);
            offre.setVisibility(View.VISIBLE);
            String offerName =  data.getStringExtra("offerName");
            // Offers whose lowercase name contains "gro" get an upper amount bound of 100000; all
            // others get 10000.
            if(offerName.toLowerCase().contains("gro")){
                montant.setFilters(new InputFilter[]{new InputFilterMinMax("0","100000")});
            }else{
                montant.setFilters(new InputFilter[]{new InputFilterMinMax("0","10000")});
            }
            String[] pna = offerName.split("_");
            String pn = "";
            for(int i =3;i<pna.length;i++){
                pn+= pna[i];
            }
            offre.setText( pn);

            DatabaseHelper dbh = new DatabaseHelper(this);
            produit p = dbh.get_Produit(Integer.valueOf(productId));
            // A product with no preset amount, or 0, leaves the amount editable at "0". A preset
            // amount is filled in and the field is locked.
            if(p.getMONTANT()==null || p.getMONTANT().intValue()==0) {
                montant.setEnabled(true);
                montant.setText("0");
            }else
            {
                montant.setEnabled(false);
                montant.setText(""+p.getMONTANT());
            }
            // The next input is the secret code.
            showVirturalKeyboard(codeSecret);




            // Only OFFER_REQUEST results are passed on to the superclass.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Focuses and selects the field, then 100 ms later toggles the soft keyboard from the timer's
     * thread. The cancel inside run ends the timer after its single task.
     */
    private void showVirturalKeyboard(EditText et){
        final Timer timer = new Timer();
        et.requestFocus();
        et.selectAll();
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                timer.cancel();
                InputMethodManager m = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                if (m != null){
                    m.toggleSoftInput(0, InputMethodManager.SHOW_IMPLICIT);

                }
            }
        }, 100);

    }

    private void showVirturalKeyboard2(EditText et){
        Timer timer = new Timer();
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                InputMethodManager m = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                if (m != null){
                    m.toggleSoftInput(0, InputMethodManager.SHOW_IMPLICIT);

                }
            }
        }, 100);

    }

}
