/*
 * Runs the first-use setup screen of the terminal: a dialog that cannot be cancelled, which takes
 * a server host and port and shows the device's Android ID. On confirmation, configuration runs on
 * a background AsyncTask while a spinner is shown. When no configuration row exists yet, it checks
 * connectivity and TCP reachability, downloads one JSON array, and stores configuration,
 * operators, distributors, products with their stock rows, and a validation code in the local
 * database, then starts LoginActivity. When a configuration already exists, it goes straight to
 * LoginActivity. Because configuration runs off the UI thread, every message is a toast posted
 * through runOnUiThread.
 */
package com.brivetia.Evoucher_PDV;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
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

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomDialogClass2 extends Dialog implements
        android.view.View.OnClickListener {
    /**
     * Host activity: it is finished by the cancel button and used to post toasts from onReset.
     */
    public Activity Ctx;
    public Dialog d;
    public Button yes, cancel;
    public TextView tv;
    public String title, value;
    /**
     * Log tag taken from Splesh_screen's class name, so this dialog's log lines share that
     * screen's tag.
     */
    private static final String LOG = Splesh_screen.class.getName();
    public JSONParser jParser;
    /**
     * Static, and set in configuration; the JSONException handler reuses it to request the same
     * URL a second time as raw text.
     */
    private static String Conf_url;
    TextView imei;
    EditText hote;
    EditText port;
    private static String SN;
    /**
     * Keys of the first object in the CONFIGURATION array; each one is read with getString, so a
     * missing key throws JSONException and sends setup into the error branch.
     */
    private static final String TAG_ID_TPE = "id_Tpe";
    private static final String TAG_ID_COMMERCANT = "id_Vendor";
    private static final String TAG_IP1 = "ip_Server_1";
    private static final String TAG_DNS1 = "dns_Server_1";
    private static final String TAG_IP2 = "ip_Server_2";
    private static final String TAG_DNS2 = "dns_Server_2";
    private static final String TAG_PORT1 = "port_Server_1";
    private static final String TAG_PORT2 = "port_Server_2";
    private static final String TAG_MAX_PRINT = "max_printed_voucher_once";
    private static final String TAG_MAX_DOWN = "max_downloaded_voucher_once";
    private static final String TAG_MAX_PRINT_TEL = "max_printed_voucher_before_tellecollect";
    private static final String TAG_APP_VERSION = "application_version";
    private static final String TAG_Name_Vendor = "name_Vendor";
    private static final String TAG_MAX_VOUCHER = "max_voucher";
    /**
     * These two keys contain a space and are read from the "account" object in element 4 of the
     * response, not from the CONFIGURATION object.
     */
    private static final String TAG_CURRENT_SOLDE = "solde global";
    private static final String TAG_CURRENT_COMMISSION = "solde commission";
    private static final String TAG_ACCOUNT = "account";

    private static final String TAG_OPERATEUR = "OPERATOR";
    /**
     * Also read from each product object to link the product to its operator.
     */
    private static final String TAG_ID_OPERATEUR = "idOperator";
    private static final String TAG_NOM_OPERATEUR = "nameOperator";

    private static final String TAG_DISTRIBUTEUR = "DISTRIBUTOR";
    /**
     * Also read from each product object to link the product to its distributor.
     */
    private static final String TAG_ID_DISTRIBUTEUR = "idDistributor";
    private static final String TAG_NOM_DISTRIBUTEUR = "nameDistributor";
    /**
     * Optional per distributor; when absent, an empty string is stored.
     */
    private static final String TAG_MESSAGE = "advertising_message";

    private static final String TAG_PRODUIT = "PRODUCT_CARD_TYPE";
    private static final String TAG_NOM_PRODUIT = "nameProduct";
    private static final String TAG_ID_PRODUIT = "idProduct";
    private static final String TAG_MONTANT = "amountProduct";
    private static final String TAG_RECHARGE_INSTRUCTION = "rechargeInstruction";
    private static final String TAG_CONFIGURATION = "CONFIGURATION";

    private static int SPLASH_TIME_OUT = 3000;
    JSONArray Conf;
    JSONArray Oper;
    JSONArray Account;
    JSONArray Dist;
    JSONArray Prod;
    Json_Model m;
    ArrayList<ArrayList<String>> ListeTuple;
    public static ArrayList array = new ArrayList<ArrayList<String>>();
    private static final String TAG_RESULTS = "result";
    private static final String TAG_ID = "id";
    private static final String TAG_NAME = "designation";
    private static final String TAG_PRICE = "price";
    public JSONObject json;
    AlertDialog alertDialog;
    SharedPreferences perfs;
    SharedPreferences.Editor editor;

    JSONArray Famille = null;
    String dataToPost = null;
    String myJSON;
    JSONArray ja;
    /**
     * Created in the task's onPreExecute and dismissed in its onPostExecute, so it must not be
     * touched before a task has started.
     */
    ProgressDialog dialogWait;


    /**
     * Keeps the activity for later toasts and for finish(); the title and value are only stored on
     * fields.
     */
    public CustomDialogClass2(Activity a, String Titre, String value) {
        super(a);
        this.Ctx = a;
        this.title = Titre;
        this.value = value;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws because content
        // has already been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        // With cancelling off, the back key does nothing, so the dialog is left only through its
        // buttons.
        setCancelable(false);
        setContentView(R.layout.costum_box2);
        perfs = PreferenceManager.getDefaultSharedPreferences(getContext());
        editor = perfs.edit();
        Log.e("value", perfs.getInt("reset", 0) + "");
        // Reads the "reset" preference, which defaults to 0; onReset shows a toast only for 20 or
        // 10.
        onReset(perfs.getInt("reset", 0));

        hote = (EditText) findViewById(R.id.host);
        port = (EditText) findViewById(R.id.port);
        imei = (TextView) findViewById(R.id.imei);
        // The host field accepts only a partial or complete dotted-decimal IPv4 address, so host
        // names cannot be typed.
        inputFiltre(hote);

        // The Android ID is shown here and later sent as the IMEI query parameter.
        imei.setText(hashId());
        yes = (Button) findViewById(R.id.btn_yes);
        yes.setOnClickListener(this);
        cancel = (Button) findViewById(R.id.btn_no);
        cancel.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // The non-short-circuit | evaluates all three checks; if any field is empty, a toast
            // is shown and nothing is sent.
            case R.id.btn_yes:
                /**
                 * Yes Button is on Click, and on Click do the requirement as well.
                 */

                if (hote.getText().toString().equals("") | port.getText().toString().equals("") | imei.getText().toString().equals(""))
                    Toast.makeText(getContext(), "Veuillez vérifier vos informations", Toast.LENGTH_LONG).show();
                else ConfigureFirstUse((Activity) Ctx);
                break;

            case R.id.btn_no:
                /**
                 * No button is on click, and finish the host activity.
                 */
                Ctx.finish();
                break;


            default:
                break;
        }

    }

    /**
     * Installs a filter that checks the text as it would look after the edit, and rejects the edit
     * when that text is not an IPv4 prefix.
     */
    public void inputFiltre(EditText editTxxt) {
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                // Deletions have an empty source, so they skip the checks and are always accepted.
                if (end > start) {
                    String destTxt = dest.toString();
                    // Rebuilds the candidate text by putting source[start,end) in place of
                    // dest[dstart,dend).
                    String resultingTxt = destTxt.substring(0, dstart)
                            + source.subSequence(start, end)
                            + destTxt.substring(dend);
                    // Allows one to four groups of 1 to 3 digits, and a trailing dot such as
                    // "192.168." so the user can keep typing.
                    if (!resultingTxt
                            .matches("^\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3})?)?)?)?)?)?")) {
                        // Returning "" drops the inserted characters, leaving the field as it was.
                        return "";
                    } else {
                        // split drops the trailing empty piece, so "10.0." gives ["10","0"]; the
                        // regex allows no empty middle pieces, so Integer.valueOf always gets
                        // digits.
                        String[] splits = resultingTxt.split("\\.");
                        for (int i = 0; i < splits.length; i++) {
                            // Range check the regex can't do: with "25" in the field, typing "6"
                            // gives "256", which matches the pattern but is over 255, so it is
                            // rejected.
                            if (Integer.valueOf(splits[i]) > 255) {
                                return "";
                            }
                        }
                    }
                }
                // null keeps the source exactly as typed.
                return null;
            }

        };
        editTxxt.setFilters(filters);
    }

    /**
     * Called from doInBackground, so it runs on a worker thread; it reads the host, port and ID
     * fields directly and posts every toast through runOnUiThread.
     */
    public void configuration(final Activity ctx) {
        DatabaseHelper db = new DatabaseHelper(ctx);
        //Configuration de l'administrateur
        if (db.There_is_user() == 0) {
            user us = new user(0, "admin", "admin", "admin");
            db.add_user(us);
            db.close();
        }
        else
            Log.e("User log", "############## utilisateur déja créer :) #############");

        m = new Json_Model();
        jParser = new JSONParser();

        //Verificatin de configuration
        if (db.There_is_configuration() == 0) {

            ConnectionDetector cd = new ConnectionDetector(ctx);
            //Si connecter a internet
            if (cd.isConnectingToInternet(ctx)) {

                // Loosens StrictMode for this thread so the network calls below are not flagged by
                // the policy.
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
                //Récupérer numéro de l'appareil
                TelephonyManager mngr = (TelephonyManager) ctx.getSystemService(Activity.TELEPHONY_SERVICE);
                String Imei = imei.getText().toString();
                SN = "00000000000000";
                //Creation de la requete
                Conf_url = "http://" + hote.getText().toString() + ":" + port.getText().toString() + "/front/tpe_configuration_sender?Serial_number=" + SN + "&IMEI=" + Imei;
                Log.e("Splash_screen", "##############AAAAAAAA IMEI#############" + " " + Imei);
                // A plain TCP connect, with a 3000 ms timeout, runs before the HTTP request; if it
                // fails, the user sees the "cannot reach server" toast instead.
                if (isReachableByTcp(hote.getText().toString(), Integer.valueOf(port.getText().toString()), 3000)) {
                    try {
                        //On cré un tableau JSON a partir de la requet url
                        ja = new JSONArray(jParser.getJSONFromUrl(Conf_url));
                        Log.e("hhhhhhhh", ja.toString());
                        /*
                         * Réponse : [0] CONFIGURATION, [1] OPERATOR, [2] DISTRIBUTOR,
                         * [3] PRODUCT_CARD_TYPE, [4] {"account": {...}}
                         */
                        Conf = m.Decompile_Json_File(ja.get(0).toString(), TAG_CONFIGURATION);
                        Log.e(LOG, "############## Configutration Boucle dejsonation :p #############");
                        JSONObject c = Conf.getJSONObject(0);
                        String id_tpe = c.getString(TAG_ID_TPE);
                        String ID_commercant = c.getString(TAG_ID_COMMERCANT);
                        String dns1 = c.getString(TAG_DNS1);
                        String dns2 = c.getString(TAG_DNS2);
                        String ip1 = c.getString(TAG_IP1);
                        String ip2 = c.getString(TAG_IP2);
                        String port1 = c.getString(TAG_PORT1);
                        String port2 = c.getString(TAG_PORT2);
                        String maxprint = c.getString(TAG_MAX_PRINT).toString();
                        String max_down = c.getString(TAG_MAX_DOWN).toString();
                        String max_tele = c.getString(TAG_MAX_PRINT_TEL).toString();
                        String Max_Stock = c.getString(TAG_MAX_VOUCHER).toString();
                        String Name_vendeur = c.getString(TAG_Name_Vendor).toString();
                        String App_version = c.getString(TAG_APP_VERSION).toString();
                        // get returns whatever type the server sent; String.valueOf turns a number
                        // such as 1500 into "1500" before it is stored.
                        String currentSolde = String.valueOf(ja.getJSONObject(4).getJSONObject(TAG_ACCOUNT).get(TAG_CURRENT_SOLDE));
                        String currentCommission = String.valueOf(ja.getJSONObject(4).getJSONObject(TAG_ACCOUNT).get(TAG_CURRENT_COMMISSION));
                        // Built here but stored only after the lists below, so the configuration
                        // row whose presence marks setup as done is written last.
                        configuration confg = new configuration(Integer.valueOf(id_tpe), Integer.valueOf(ID_commercant), dns1, dns2, ip1, ip2, port1, port2, Integer.valueOf(maxprint), Integer.valueOf(max_down), Integer.valueOf(max_tele), App_version, 1, "10/11/2013", Name_vendeur, "0", Integer.valueOf(Max_Stock), currentSolde, currentCommission);

                        Log.e(LOG, "###########################" + c.getString(TAG_ID_TPE) + ":" + c.getString(TAG_IP1));


                        //-----------------------------------Nombre d'operateurs---------------------------
                        //Decompilation tableau Operateur
                        Oper = m.Decompile_Json_File(ja.get(1).toString(), TAG_OPERATEUR);
                        Log.e(LOG, "##############AAAAAAAA boucle Operateur #############" + " " + Oper.length());
                        // One operator row per array element; the helper is closed after each
                        // insert and then used again in the next iteration.
                        for (int i = 0; i < Oper.length(); i++) {
                            JSONObject O = Oper.getJSONObject(i);
                            operateur operater = new operateur();
                            operater.setID_OPRATEUR(O.getInt(TAG_ID_OPERATEUR));
                            operater.setNOM_OPERATEUR(O.getString(TAG_NOM_OPERATEUR));
                            //Ajout de l'operateur
                            db.ADD_Operateur(operater);
                            db.close();
                        }
                        //-----------------------------------Nombre de distributeurs---------------------------
                        //Decompilation tableau Distributeur
                        Dist = m.Decompile_Json_File(ja.get(2).toString(), TAG_DISTRIBUTEUR);
                        Log.e(LOG, "##############AAAAAAAA boucle Distributeur #############" + " " + Dist.length());
                        for (int i = 0; i < Dist.length(); i++) {
                            Log.e(LOG, "##############AAAAAAAA boucle Distributeur #############" + " " + Dist.length());
                            JSONObject D = Dist.getJSONObject(i);
                            // Distributors without an advertising message are stored with an empty
                            // message.
                            if (D.has(TAG_MESSAGE)) {
                                distributeur dis = new distributeur(D.getInt(TAG_ID_DISTRIBUTEUR), D.getString(TAG_NOM_DISTRIBUTEUR), D.getString(TAG_MESSAGE));
                                db.ADD_Distribteur(dis);
                                db.close();
                            } else {
                                distributeur dis = new distributeur(D.getInt(TAG_ID_DISTRIBUTEUR), D.getString(TAG_NOM_DISTRIBUTEUR), "");
                                db.ADD_Distribteur(dis);
                                db.close();
                            }
                            db.close();
                        }

                        //-----------------------------------Nombre de Produit---------------------------
                        Utilitaire util = new Utilitaire();
                        //Decompilation tableau Produit
                        Prod = m.Decompile_Json_File(ja.get(3).toString(), TAG_PRODUIT);
                        Log.e(LOG, "##############AAAAAAAA boucle Produit #############" + " " + Prod.length());
                        for (int i = 0; i < Prod.length(); i++) {
                            JSONObject P = Prod.getJSONObject(i);
                            // The category is derived from the product name by Utilitaire; amount,
                            // operator id and distributor id must be integers, or getInt throws
                            // JSONException.
                            produit pr = new produit(Integer.valueOf(P.getInt(TAG_ID_PRODUIT)), P.getString(TAG_NOM_PRODUIT), Integer.valueOf(P.getInt(TAG_MONTANT)), Integer.valueOf(P.getInt(TAG_ID_OPERATEUR)), Integer.valueOf(P.getInt(TAG_ID_DISTRIBUTEUR)), P.getString(TAG_RECHARGE_INSTRUCTION), util.getProductCategorie(P.getString(TAG_NOM_PRODUIT)));
                            db.Add_Produit(pr);
                            Log.e("PROD ", pr.getNAME_PRODUIT());
                            //Ajout du stock du produit
                            db.Add_STOCK_TPE(new stock_tpe(0, Integer.valueOf(P.getInt(TAG_ID_PRODUIT)), 0));
                            db.close();
                        }

                        //Ajout de configuration
                        db.Add_Configuration(confg);
                        db.close();

                        //Ajout du code admin par defaut
                        DatabaseHelper dbh = new DatabaseHelper(ctx);
                        ValidationCode vc = new ValidationCode(1, "0000", "true");
                        dbh.AddCodeValidation(vc);
                        dbh.close();
                        // Toasts must be shown from the UI thread, and this method runs on the
                        // task's worker thread.
                        ctx.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ctx, "First Use ,Downloading Configuration ... Done", Toast.LENGTH_SHORT).show();
                            }
                        });
                        //Login Activity
                        Intent i = new Intent(ctx, LoginActivity.class);
                        i.putExtra("conf_statut", "Configuration : OK");
                        ctx.startActivity(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ctx.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ctx, "Erreur ,Serveur :", Toast.LENGTH_SHORT).show();
                            }
                        });

                        Log.e(LOG, "########################### ERREUR PARSInG JSON ########################");
                        // To classify the failure, the same URL is fetched again as raw text, and
                        // its first character is checked.
                        String str = jParser.getstringOFromUrl(Conf_url);
                        Log.e(LOG, "###########################  JSON STRING : " + str + "########################");
                        Log.e(LOG, "###########################  Req : " + Conf_url + "########################");
                        // A null or empty body maps to a space, which matches neither code, so
                        // only the generic server toast appears.
                        char ch = (str == null || str.isEmpty()) ? ' ' : str.charAt(0);
                        // A body starting with '0' shows the unknown-terminal message.
                        if (ch == '0') {
                            ctx.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(ctx, "Tpe inexistant", Toast.LENGTH_SHORT).show();
                                }
                            });

                        }
                        // A body starting with '1' shows the wrong-parameter message.
                        if (ch == '1') {
                            ctx.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(ctx, "Parametre faux", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                    }
                } else {
                    // Reached when the TCP probe fails; nothing is stored.
                    ctx.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ctx, "Connexion au serveur impossible, veuillez vérifier vos paramètres", Toast.LENGTH_SHORT).show();
                        }
                    });

                }


            } else {
                // Reached when ConnectionDetector reports no connection; the server is not
                // contacted.
                ctx.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ctx, "Pas de connection Internet ,Merci de vous connecter.", Toast.LENGTH_LONG).show();
                    }
                });

            }
        } else {
            // Already configured: show a toast, log the version from configuration row 1, and go
            // to login without any network access.
            ctx.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ctx, "Configuration ok :)", Toast.LENGTH_SHORT).show();

                }
            });

            Log.e(LOG, "############## Application version : " + db.get_Configuration(1).getN_VERSION() + "############# ");
            db.close();
            //Login Activity
            Intent i = new Intent(ctx, LoginActivity.class);
            i.putExtra("conf_statut", "Configuration : OK");
            ctx.startActivity(i);

        }
    }

    /**
     * Wraps configuration in a local AsyncTask so network and database work stays off the UI
     * thread, while the spinner is shown before it and dismissed after it.
     */
    public void ConfigureFirstUse(final Activity activity) {
        //On récupere la configuration du logiciel, la categorie de produit et d'autre données en faisant appel a la methode configuration
        class GetDataJSON extends AsyncTask<String, Void, String> {
            Context ctx;

            /**
             * The context is used only to build the ProgressDialog.
             */
            public GetDataJSON(Context c) {
                ctx = c;
            }

            @Override
            protected String doInBackground(String... params) {
                configuration(activity);
                // The result is always "OK", so the spinner is dismissed whether setup succeeded
                // or failed.
                return "OK";
            }

            @Override
            protected void onPreExecute() {
                dialogWait = new ProgressDialog(ctx);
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

        // Each click builds a new task, because an AsyncTask instance can run only once.
        GetDataJSON G = new GetDataJSON(activity);
        G.execute();
    }

    /**
     * Returns true only if a TCP connection to host:port opens within timeout ms; a refused
     * connection, a timeout or an unresolvable host all surface as IOException and give false.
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
     * Maps the stored reset code to a message: 20 means support must supply a new configuration,
     * 10 means the reset failed, and any other value shows nothing.
     */
    public void onReset(final int resultCode) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(Ctx);
        Ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (resultCode == 20) {
                    Toast.makeText(Ctx, "Vous devez contacter le support pour une nouvelle configuration", Toast.LENGTH_LONG).show();
                } else if (resultCode == 10) {
                    Toast.makeText(Ctx, "Problème de réinitialisation\nVous devez contacter le support pour plus de détails", Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * Information pour first use
     **/
    public String hashId() {
        // Reads ANDROID_ID from secure settings; this is the value shown in, and sent as, the IMEI
        // field.
        return Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Defers to Dialog, which cancels only when cancelable; setCancelable(false) in onCreate makes
     * back a no-op.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
