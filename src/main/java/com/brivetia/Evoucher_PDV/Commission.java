/*
 * Shows a terminal's commission report for a chosen date range. onCreate wires two date labels to
 * pickers that share one Calendar, and a click on btn_yes passes the label text to
 * GetRapportCommission. That method runs RapportCommission on an AsyncTask worker behind a
 * spinner. RapportCommission reads the stored configuration, checks the server over TCP, picks an
 * address through ConnectionDetector, fetches a JSON array and fills the list, total and
 * empty-state views through runOnUiThread. A parse failure falls back to reading the raw reply and
 * mapping its first character to an error toast.
 */
package com.brivetia.Evoucher_PDV;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivetia.Evoucher_PDV.Helper.DatabaseHelper;
import com.brivetia.Evoucher_PDV.model.configuration;
import com.brivetia.Evoucher_PDV.parser.JSONParser;
import com.brivetia.Evoucher_PDV.parser.Json_Model;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Commission extends Activity {
    /**
     * Spinner shown in onPreExecute and dismissed in onPostExecute; it is kept in a field so both
     * callbacks reach the same instance.
     */
    ProgressDialog dialogWait;
    DrawerLayout drawerLayout;
    public TextView tv;
    JSONArray ja;
    TextView totalcommission;
    public JSONParser jParser;
    public Activity Ctx;
    AlertDialog alertDialog;
    public Button cancel;
    public Dialog d;
    public String title;
    public String value;
    public Button yes;

    TextView pasDeTransaction;
    public JSONObject json;
    Json_Model m;
    JSONArray Conf;
    JSONArray Prod;
    JSONArray Dist;
    JSONArray Oper;
    /**
     * Query keys carry their own leading "&" so they can be appended straight after the previous
     * parameter.
     */
    private final String TAG_DATE_DEBUT = "&date_start";
    private final String TAG_DATE_FIN = "&date_end";
    TextView dateDeb,dateFin;
    /**
     * JSON keys read from each report entry; the date key contains a space and must match the
     * server's field name exactly.
     */
    private final String COMMISSION_DU_JOUR="commission";
    private final String DATE_COMMISSION="date End";
    /**
     * Running total of the numeric commissions, reset to 0 before each fetch and shown with a "
     * DA" suffix.
     */
    float commissionACeJour;
    /**
     * Shared by both pickers, so choosing a start date makes the end picker open on that same day,
     * and the reverse.
     */
    Calendar myCalendar;

    /**
     * Rebuilt on every fetch as a list of two-string rows, commission then date, which the adapter
     * renders.
     */
    static List<ArrayList> rapportCommission;
    public static ArrayList array = new ArrayList();

    private static String Conf_url;
    private static final String LOG = Splesh_screen.class.getName();
    private static String SN;
    configuration con;
    DatabaseHelper dba;
    @Override
    public
    void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.commision_layout);
        pasDeTransaction=(TextView)findViewById(R.id.BackTrans);
        pasDeTransaction.setText("Aucun\nelement");

        totalcommission=(TextView)findViewById(R.id.totalCommission);


       myCalendar = Calendar.getInstance();
        dateDeb=(TextView)findViewById(R.id.DateBegin);
        dateFin=(TextView)findViewById(R.id.DateEnd);
        drawerLayout = (DrawerLayout)findViewById(R.id.drawerLayout);
        // Locked closed so it can't be swiped, yet opened programmatically at once; the UI update
        // after a successful fetch closes it again.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerLayout.openDrawer(Gravity.RIGHT);

        DatePickerDialog.OnDateSetListener dateBegin = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                    int dayOfMonth) {
                // Writes the chosen day into the shared calendar before formatting, so the label
                // and the next picker's starting day agree.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel(dateDeb,myCalendar);
            }

        };
        DatePickerDialog.OnDateSetListener dateEnd = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                    int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel(dateFin,myCalendar);

            }

        };
        // Each picker opens on whatever day the shared calendar holds, which is today on first
        // use.
        dateDeb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new DatePickerDialog(Commission.this, dateBegin, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        dateFin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new DatePickerDialog(Commission.this, dateEnd, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });


        Button commission=(Button)findViewById(R.id.details_commission);

        commission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.RIGHT);
            }
        });

    }
    /**
     * The formatted text later goes unchanged into the request URL, so changing this pattern
     * changes what the server receives.
     */
    private void updateLabel(TextView tv,Calendar myCalendar) {

        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.FRANCE);
        tv.setText(sdf.format(myCalendar.getTime()));
    }

    /**
     * Only btn_yes is handled; the non-short-circuit | evaluates both emptiness tests, and an
     * empty label on either side stops the request with a toast.
     */
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.btn_yes:
                if(dateDeb.getText().toString().equals("")|dateFin.getText().toString().equals("") ){
                    Toast.makeText(this,"Veuillez vérifier vos informations",Toast.LENGTH_LONG).show();
                }else {
                    GetRapportCommission( this,  dateDeb.getText().toString(), dateFin.getText().toString()) ;
                }

                break;
        }
    }

    /**
     * Call on the UI thread, since the AsyncTask is created and executed here and its pre and post
     * callbacks touch the dialog.
     */
    public void GetRapportCommission(final Activity ctx, final String DateDeb, final String DateFin){


        class GetDataJSON extends AsyncTask<String, Void, String> {
            Context context;
            public GetDataJSON(Context ctx) {
                this.context=ctx;
            }
            protected String doInBackground(String... params) {
                // The whole fetch runs on the worker thread and always returns "OK", so
                // onPostExecute only dismisses the spinner; RapportCommission reports every result
                // or error itself.
                RapportCommission(ctx,DateDeb,DateFin);
                return "OK";
            }
            @Override
            protected void onPreExecute()
            {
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
                super.onPostExecute(result);
                dialogWait.dismiss();
            }
        }

        GetDataJSON G= new GetDataJSON(ctx);
        G.execute();

    }
    /**
     * Runs off the UI thread, so every view change below is posted with runOnUiThread.
     * Configuration row 1 supplies the TPE and vendor ids plus the addresses and ports used for
     * the checks.
     */
    public void RapportCommission(final Activity ctx, final String DateDeb, final String DateFin){

        DatabaseHelper db5 = new DatabaseHelper(this);
        con = db5.get_Configuration(1);
        final int Id_tpe=con.getID_TPE();
        final int Id_vendor=con.getID_COMMERCANT();
        db5.close();

        new DatabaseHelper(ctx);
        ConnectionDetector cd=new ConnectionDetector(ctx);
        // Sets the status LEDs as a side effect; its returned flag does not decide anything here.
        cd.isConnectingToInternet(ctx);

        // The first probe of ip1 and port1 waits up to 20000 ms; Integer.valueOf throws
        // NumberFormatException for a non-numeric port, and nothing here catches it.
        if(!isReachableByTcp(con.getIp1(), Integer.valueOf(con.getPort1()), 20000) ){
            ctx.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(ctx, "Pas de connexion internet ou serveur inaccessible.", Toast.LENGTH_LONG).show();
                }
            });
        }else {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            ConnectionDetector cn=new ConnectionDetector (ctx);
            // Yields host:port from the first reachable candidate, or ip1 alone if every attempt
            // fails.
            String Adrr= cn.Get_adresse_binder(con.getIp1(),con.getIp2(),con.getDNS1(),con.getDNS2(),con.getPort1(),con.getPort2());
            Log.e("ADRESS BINDER","############## ADRESSE IP RESOLU EST "+Adrr +"  #############");

            // The dates come from the two labels' text, not from the method's parameters, and are
            // inserted without URL encoding. For example, ids 12 and 3 give
            // "?id_TPE=12&id_Vendor=3&date_start=<start label>&date_end=<end label>&version=1.0".
            final  String url="http://"+Adrr+"/front/getReportsCommission?id_TPE="+Id_tpe+"&id_Vendor="+Id_vendor+ TAG_DATE_DEBUT+"="+dateDeb.getText().toString()+ TAG_DATE_FIN+"="+dateFin.getText().toString()+"&version=1.0";
            // A second, shorter probe of the same ip1 and port1 with a 3000 ms limit; failing here
            // shows a different toast from the first check.
            if (!isReachableByTcp(con.getIp1().toString(), Integer.valueOf(con.getPort1().toString()), 3000)) {
                ctx.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(ctx, "Connexion au serveur impossible, veuillez vérifier vos paramètres", Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                try {
                    jParser = new JSONParser();
                    // Throws JSONException when the reply is not a JSON array, which sends control
                    // to the fallback below.
                    ja = new JSONArray(jParser.getJSONFromUrl(url));
                    Log.e("hhhhhhhh",ja.toString());
                    rapportCommission =new ArrayList<ArrayList>();

                    commissionACeJour=0;
                    for (int i = 0; i < ja.length(); i++) {
                        ArrayList<String> elementTransaction=new ArrayList<String>();
                        // The commission is added as text before it is parsed, so a non-numeric
                        // value still appears in the list but is left out of the total. For
                        // example, "12.5", "n/a" and "7.5" give three rows and a total of 20.0.
                        elementTransaction.add(ja.getJSONObject(i).get(COMMISSION_DU_JOUR).toString());
                        Log.e("Element"+i,ja.getJSONObject(i).get(COMMISSION_DU_JOUR).toString());
                        try {
                            commissionACeJour=commissionACeJour+Float.valueOf((ja.getJSONObject(i).get(COMMISSION_DU_JOUR).toString()));
                        } catch (NumberFormatException nfe) {
                            Log.e("Element"+i,"commission non numerique");
                        }

                        // A missing key makes get throw JSONException, which abandons the whole
                        // report rather than just this row.
                        elementTransaction.add(ja.getJSONObject(i).get(DATE_COMMISSION).toString());
                        Log.e("Element"+i,ja.getJSONObject(i).get(DATE_COMMISSION).toString());
                        rapportCommission.add(elementTransaction);
                        Log.e("Element"+i,ja.toString());

                    }

                    final DetailCommission_Adapter detailTransaction=new DetailCommission_Adapter(ctx,rapportCommission);
                    final ListView listView = (ListView)ctx.findViewById(R.id.listeCommission);
                    pasDeTransaction=(TextView)ctx.findViewById(R.id.BackTrans);

                    ctx.runOnUiThread(new Runnable() {
                        public void run() {
                            listView.setAdapter(detailTransaction);
                            totalcommission.setText(String.valueOf(commissionACeJour)+" DA");
                            // An empty array shows the "Aucun element" label and hides the list.
                            // Either way the drawer closes and the total is shown, 0.0 when empty.
                            if(rapportCommission.size()==0){
                                pasDeTransaction.setVisibility(pasDeTransaction.VISIBLE);
                                listView.setVisibility(listView.INVISIBLE);
                                drawerLayout.closeDrawer(Gravity.RIGHT);
                            }else {
                                pasDeTransaction.setVisibility(pasDeTransaction.INVISIBLE);
                                listView.setVisibility(listView.VISIBLE);
                                drawerLayout.closeDrawer(Gravity.RIGHT);
                            }
                        }
                    });
                    ctx.runOnUiThread(new Runnable() {
                        public void run() {
                            // Shown after every successful parse, including an empty result; the
                            // message carries no count.
                            Toast.makeText(ctx, " transaction(s) " +" faite(s) dans cet interval de temps", Toast.LENGTH_SHORT).show();

                        }
                    });

                } catch (JSONException e1) {
                    e1.printStackTrace();
                    ctx.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(ctx, "Erreur ,Serveur :", Toast.LENGTH_SHORT).show();
                        }
                    });
                    Log.e(LOG, "########################### ERREUR PARSInG JSON ########################");
                    final char toto;
                    // Fetches the same URL a second time as plain text to find out why parsing
                    // failed.
                    String responseText = jParser.getstringOFromUrl(url);

                    Log.e(LOG, "###########################  JSON STRING : " + responseText + "" + "########################");
                    Log.e(LOG, "###########################  Req : " + Conf_url + "########################");
                    // Only a non-empty reply is inspected. A first character of '0' or '1' picks a
                    // message; anything else leaves only the generic server error toast.
                    if (responseText != null && !responseText.isEmpty()) {
                        toto = responseText.charAt(0);
                        if (toto == '0') {
                            ctx.runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(ctx, "Tpe inexistant", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        if (toto == '1') {
                            ctx.runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(ctx, "Parametre faux", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }
            }

        }

    }
    /**
     * Opens a plain socket with the given timeout in milliseconds, then closes it. Any IOException
     * (timeout, refused connection, unknown host) yields false. It blocks, so call it off the UI
     * thread.
     */
    public  static boolean isReachableByTcp(String host, int port, int timeout) {
        boolean connected = false;
        try {
            Socket socket = new Socket();
            SocketAddress socketAddress = new InetSocketAddress(host,port);
            socket.connect(socketAddress, timeout);
            socket.close();
            connected = true;
        }
        catch (IOException e) {
            // Either we have a timeout or unreachable host or failed DNS lookup
        }
        return connected;
    }
    public String typeTransaction(String typeTransactionFromSpinner){
         String result="";
        if(typeTransactionFromSpinner.equals("Tous") || typeTransactionFromSpinner.equals("Versements") ){
        }
        return  result;

    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back always lands on MainActivity instead of the previous activity, and this one is
        // finished.
        Intent i =new Intent(getApplicationContext(),MainActivity.class);
        startActivity(i);
        finish();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A static flag from PmrtReceiver redirects to Statistique when this activity is
        // destroyed; clearing it before starting Statistique limits the redirect to once per time
        // the flag is set.
        if(PmrtReceiver.printerJustPluged==true){
            //CHAQUE FOIS DEVIENT FALSE
            Intent i =new Intent(getApplicationContext(),Statistique.class);
            PmrtReceiver.printerJustPluged=false;
            startActivity(i);

        }
    }
}
