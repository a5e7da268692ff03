/*
 * Shows a list of topUp records as history rows and lets the user resend a top-up whose status
 * allows it. getView fills each row from the list and the local database, sets the resend button's
 * look and enabled state from the status, and wires that button to sendAsyncTopupOperation. That
 * method shows a spinner, runs sendTopupOperation on an AsyncTask background thread, then builds a
 * result dialog in onPostExecute. It builds that dialog from the fields serverResultMessage,
 * serverResultNumber, dialogType and textHeader, which sendTopupOperation wrote.
 * sendTopupOperation probes the server over TCP, calls the resend endpoint, stores the status that
 * matches the numeric response and triggers TopUpHistory to reload.
 */
package com.brivetia.Evoucher_PDV;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.brivetia.Evoucher_PDV.Helper.DatabaseHelper;
import com.brivetia.Evoucher_PDV.model.configuration;
import com.brivetia.Evoucher_PDV.model.topUp;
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

public class Topup_history_Adapter extends BaseAdapter {
	

	TextView montantTotal;
	TextView montantCommission;
	/**
	 * Status strings that sendTopupOperation writes into the stored topUp record after a resend.
	 */
	public static String TAG_STATUS_SUCCES = "SUCCES";
	public static String TAG_STATUS_ECHEC = "ECHEC";
	public static String TAG_STATUS_ENCOURS = "EN COURS";
	public static String TAG_STATUS_NONVALIDE = "NON VALIDE";
	public static String TAG_STATUS_TIMEOUT = "SANS REPONSE";
	DatabaseHelper databaseHelper;
	configuration config;
	/**
	 * Query parameter names used to build the Topup_resender URL.
	 */
	private static String TAG_SENDER_ID_TPE = "id_TPE";
	private static String TAG_SENDER_ID_VENDOR = "id_Vendor";
	private static String TAG_SENDER_ID_PRODUIT = "id_Product";
	private static String TAG_SENDER_ID_TOPUP = "id_topup";
	private static String TAG_SENDER_TOPUP_AMOUNT = "topup_amount";
	private static String TAG_SENDER_TOPUP_PHONE_NUMBER = "topup_phone_number";
	private static String TAG_SENDER_VERSION = "version";
	private static String TopUp_URL;
	
	/**
	 * JSON keys whose values are copied into the configuration as the current balance and
	 * commission.
	 */
	private static String TAG_JSON_SOLDE_GLOBALE = "sold_global";
	private static String TAG_JSON_SOLDE_COMMISSION = "sold_commission";

	private static String TAG_JSON_MESSAGE = "message";
	/**
	 * The response key is required: getInt throws JSONException when it is absent, which sends
	 * control to the catch branch of sendTopupOperation.
	 */
	private static String TAG_JSON_RESPONSE = "response";
	
	EditText search;
	Spinner spinner;
	/**
	 * Caches a row's child views in the row's tag, so recycled views skip the findViewById
	 * lookups.
	 */
	private class ViewHolder{
		TextView montant;
		TextView date;
		TextView numTel;
		TextView statu;
		TextView productName;
		Button resender;
		LinearLayout ll;
		
		
	}
	Utilitaire util = new Utilitaire();
	public JSONParser jParser;
	JSONObject ja;
	/**
	 * Set to the clicked row's position when its resend button is pressed.
	 */
	public int positionG;
	JSONArray prod_list;
	/**
	 * Code passed to ViewDialog.CustomDialog; sendTopupOperation sets it to -10, -30 or -40
	 * depending on the outcome.
	 */
	public int dialogType;
	ViewDialog vg;
	ProgressDialog dialogWait;
	/**
	 * The value "NON VALIDE" selects the dialog with a retry button in onPostExecute; any other
	 * value selects the OK-only dialog.
	 */
	String textHeader ;
	int limitFactor = 1 ;
	List<topUp> rowItems;
	DatabaseHelper db;
	List<topUp> topupListe = new ArrayList<topUp>();
	boolean Connection;
	String currentNumTel;
	Activity context;
	JSONObject Account;
	Json_Model m;
	/**
	 * Result of the last resend, read by onPostExecute and reset to "" once the dialog is shown.
	 */
	public String serverResultMessage = "";
	public String serverResultNumber = "";
	AlertDialog alertDialog;
	
	public Topup_history_Adapter(Activity context, List<topUp> items)
    {
        this.context = context;
        rowItems = items;
    }

	/**
	 * Binds one row, reusing convertView when the list supplies one.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		 search = (EditText)context.findViewById(R.id.searchEdit); 
 		 spinner = (Spinner)context.findViewById(R.id.searchSpin);
		ViewHolder holder = null;
       LayoutInflater mInflater = (LayoutInflater)
               context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
       if (convertView == null) 
       {
           convertView = mInflater.inflate(R.layout.custom_topup_list_history, null);
           holder = new ViewHolder();
           holder.montant = (TextView)convertView.findViewById(R.id.montant);
           holder.date = (TextView)convertView.findViewById(R.id.date);
           holder.numTel = (TextView)convertView.findViewById(R.id.NumTel);
           holder.statu = (TextView)convertView.findViewById(R.id.statu);
           holder.productName = (TextView)convertView.findViewById(R.id.productName);
           holder.resender = (Button)convertView.findViewById(R.id.resendTopup);
           holder.ll = (LinearLayout)convertView.findViewById(R.id.layoutList);
           
           convertView.setTag(holder);
       } 
       else {
           holder = (ViewHolder) convertView.getTag();
           
       }
       // Opens the database for each bind to read configuration 1 and the product name, then
       // closes it. The config field is read later by the click listener, so it holds whatever the
       // most recent bind loaded.
       db = new DatabaseHelper(context);
       config = db.get_Configuration(1);
       holder.date.setText(rowItems.get(position).getDateTopup());
       // The amount gets thousands separators from util.separationParMilliers and the suffix "
       // DA".
       holder.montant.setText("Montant : "+util.separationParMilliers(String.valueOf(rowItems.get(position).getAmount()))+" DA");
       holder.numTel.setText("Tel :"+rowItems.get(position).getPhoneNumber());
       holder.productName.setText(extractOfferName(db.get_Produit(rowItems.get(position).getIdProduct().intValue()).getNAME_PRODUIT()));
       db.close();
       // Each status is checked on its own. A status that matches none of them leaves the text and
       // button state from the row this view showed before. The button is enabled only for the
       // non-valid and timeout statuses.
       if(rowItems.get(position).getStatuTopup().equals(TopUp.TAG_STATUS_NONVALIDE)){
    	   holder.statu.setText("Statut : "+TopUp.TAG_STATUS_NONVALIDE);
    	   setBackgroundDrawable(holder.resender, R.drawable.resendtopup);
    	   holder.resender.setEnabled(true);
    		   }
       if(rowItems.get(position).getStatuTopup().equals(TopUp.TAG_STATUS_SUCCES)){
    	   holder.statu.setText("Statut : "+TopUp.TAG_STATUS_SUCCES);
    	   setBackgroundDrawable(holder.resender, R.drawable.succestopup);
    	   holder.resender.setEnabled(false);
    	   }
       if(rowItems.get(position).getStatuTopup().equals(TopUp.TAG_STATUS_ECHEC)){
    	   holder.statu.setText("Statut : "+TopUp.TAG_STATUS_ECHEC);
    	   setBackgroundDrawable(holder.resender, R.drawable.echectopup);
    	   holder.resender.setEnabled(false);
    	   	}
       if(rowItems.get(position).getStatuTopup().equals(TopUp.TAG_STATUS_ENCOURS)){
    	   holder.statu.setText("Statut : "+TopUp.TAG_STATUS_ENCOURS);
    	   setBackgroundDrawable(holder.resender, R.drawable.encourstopup);
    	   holder.resender.setEnabled(false);

       }
       if(rowItems.get(position).getStatuTopup().equals(TopUp.TAG_STATUS_TIMEOUT)){
    	   holder.statu.setText("Statut : "+TopUp.TAG_STATUS_TIMEOUT);
    	   setBackgroundDrawable(holder.resender, R.drawable.resendblockedtopup);
    	   holder.resender.setEnabled(true);
    	   	}
       // The listener is replaced on every bind, so a recycled button resends the record at its
       // current position.
       holder.resender.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			positionG=position;
			sendAsyncTopupOperation(context,rowItems.get(position).getIdTopup().intValue(),String.valueOf(config.getID_TPE()),String.valueOf(config.getID_COMMERCANT()),String.valueOf(rowItems.get(position).getIdProduct()),rowItems.get(position).getPhoneNumber(),rowItems.get(position).getAmount().toString());
			
			
			
		}
	});
		
		return convertView;
    
	}
	
	public int getCount() {
        return rowItems.size();
    }
 
    @Override
    public topUp getItem(int position) {
        return rowItems.get(position);
    }
 
	public long getItemId(int position) {
        // indexOf returns the first equal element, so items that are equal under equals share an
        // id.
        return rowItems.indexOf(getItem(position));
    }
    /**
     * Opens a socket to host:port within timeout milliseconds and closes it at once. Any
     * IOException, including a timeout or an unresolved host, yields false.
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
     * Uses setBackgroundDrawable below API 16 and setBackground from API 16 on.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void setBackgroundDrawable(View v, int ressourceId) {
        if (android.os.Build.VERSION.SDK_INT < 16) {
            v.setBackgroundDrawable(context.getResources().getDrawable(ressourceId));
        } else {
            v.setBackground(context.getResources().getDrawable(ressourceId));
        }
    }
    /**
     * Runs on the AsyncTask background thread. It leaves its outcome in the shared fields instead
     * of returning it, and it updates the stored top-up record to match the server's answer.
     */
    public void sendTopupOperation(final Activity ctx,long topupID,String Id_tpe,String Id_vendor,String Id_pro,String phone_number,String amount){
		
		DatabaseHelper db=new DatabaseHelper(ctx);
		m = new Json_Model();
		jParser = new JSONParser();
		
	    ConnectionDetector cd = new ConnectionDetector(ctx);
	    Connection = cd.isConnectingToInternet(ctx);
	    configuration con = new DatabaseHelper(ctx).get_Configuration(1);
		// Tries ip1/port1 with a 20000 ms timeout before any HTTP call; if this fails, the else
		// branch reports a failure and the record is left unchanged.
		if(isReachableByTcp(con.getIp1(), Integer.valueOf(con.getPort1()),20000)){
			Log.e("TOPUP LIST", ""+db.getAllTopup().size());
            // Allows network access on the calling thread under StrictMode before the blocking
            // HTTP request.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            ConnectionDetector cn = new ConnectionDetector(ctx);
	        String Adrr = cn.Get_adresse_binder(con.getIp1(),con.getIp2(),con.getDNS1(),con.getDNS2(),con.getPort1(),con.getPort2());
	        // Spaces are stripped from the phone number, so "0555 12 34 56" is sent as
	        // "0555123456"; version is fixed at 1.0.
	        TopUp_URL="http://"+Adrr+"/front/Topup_resender?"
					+TAG_SENDER_ID_TPE+"="+Id_tpe+"&"
					+TAG_SENDER_ID_VENDOR+"="+Id_vendor+"&"
					+TAG_SENDER_ID_PRODUIT+"="+Id_pro+"&"
					+TAG_SENDER_ID_TOPUP+"="+topupID+"&"
					+TAG_SENDER_TOPUP_AMOUNT+"="+amount+"&"
					+TAG_SENDER_TOPUP_PHONE_NUMBER+"="+phone_number.replace(" ", "")+"&"
					+TAG_SENDER_VERSION+"="+"1.0";
	        String rep = null;
		   try {
			   rep = jParser.getJSONFromUrl(TopUp_URL);
			   ja = new JSONObject(rep);
			   Log.e("Json", ""+ja.toString());
			   // Used as the dialog message when the reply has no message key.
			   String msg = "Aucun message";
			   if (ja.has(TAG_JSON_MESSAGE)) {
			    	msg=ja.getString(TAG_JSON_MESSAGE);
			    	
			    }
			   // Balances from the reply are saved through update_configuration_new before the
			   // response code is examined, whatever that code is.
			   if (ja.has(TAG_JSON_SOLDE_GLOBALE)) {
			    	String mt=ja.getString(TAG_JSON_SOLDE_GLOBALE);
			    	con.setCurrentSolde(mt);
			    }
			   if (ja.has(TAG_JSON_SOLDE_COMMISSION)) {
			    	String mc=ja.getString(TAG_JSON_SOLDE_COMMISSION);
			    	con.setCurrentCommission(mc);
			    }
		        int response = ja.getInt(TAG_JSON_RESPONSE);
				
					db.update_configuration_new(con);
				
				// Codes 4, 5, 6 and 9 rewrite the stored record with a new date: 4 gives SUCCES
				// (-30), 5 and 9 give NON VALIDE (-40) with fixed messages, and 6 gives ECHEC
				// (-10). In these cases textHeader is set only when the record is found.
				if(response == 4 ){
					topUp topUpTpUpload = db.getTopupById(topupID);
			          if (topUpTpUpload != null) {
			        	  	
			        	  	topUpTpUpload.setDateTopup(getDateTime());
			        	  	topUpTpUpload.setStatuTopup(TAG_STATUS_SUCCES);
			        	  	textHeader="SUCCÈS";
				     	  	db.update_Topup(topUpTpUpload);
				          }
					serverResultMessage = msg.toString();
					dialogType = -30;
					}
				if(response == 5 ){
					topUp topUpTpUpload = db.getTopupById(topupID);
			          if (topUpTpUpload != null) {
			        	  	
			        	  	topUpTpUpload.setDateTopup(getDateTime());
			        	  	topUpTpUpload.setStatuTopup(TAG_STATUS_NONVALIDE);
			        	  	textHeader="NON VALIDE";
				     	  	db.update_Topup(topUpTpUpload);
				          }
					serverResultMessage = "Operation executée avec possibilité d'échec";
					dialogType = -40;
					
					}
				if(response == 6 ){
					topUp topUpTpUpload = db.getTopupById(topupID);
			          if (topUpTpUpload != null) {
			        	  	
			        	  	topUpTpUpload.setDateTopup(getDateTime());
			        	  	topUpTpUpload.setStatuTopup(TAG_STATUS_ECHEC);
			        	  	textHeader="ECHÈC";
				     	  	db.update_Topup(topUpTpUpload);
				          }
					serverResultMessage = msg.toString();
					dialogType = -10;
					
					}
				if(response == 9 ){
					topUp topUpTpUpload = db.getTopupById(topupID);
			          if (topUpTpUpload != null) {
			        	  	
			        	  	topUpTpUpload.setDateTopup(getDateTime());
			        	  	topUpTpUpload.setStatuTopup(TAG_STATUS_NONVALIDE);
			        	  	textHeader="NON VALIDE";
				     	  	db.update_Topup(topUpTpUpload);
				          }
					serverResultMessage = "Operation en cours de traitement";
					dialogType = -40;
					
					}
				// Codes 1, 2, 3, 7 and 8 only produce a failure dialog and leave the stored record
				// untouched; any other code changes none of the dialog fields.
				if(response == 1 ){
					serverResultMessage = msg.toString();
					dialogType = -10;
					textHeader="ECHÈC";
					}
				if(response == 2 ){
					serverResultMessage = msg.toString();
					dialogType = -10;
					textHeader="ECHÈC";
					}
				if(response == 3 ){
					serverResultMessage = msg.toString();
					dialogType = -10;
					textHeader="ECHÈC";
					}
				if(response == 7 ){
					serverResultMessage = msg.toString();
					dialogType = -10;
					textHeader="ECHÈC";
					}
				if(response == 8 ){
					serverResultMessage = msg.toString();
					dialogType = -10;
					textHeader="ECHÈC";
					}
				// Decrements TopUpHistory.limitFactor, then clicks btnLoadMore on the UI thread,
				// since that click touches views and this method runs in the background.
				TopUpHistory.limitFactor--;
					ctx.runOnUiThread(new Runnable() {
	                    @Override
	                    public void run() {
	                        TopUpHistory.btnLoadMore.performClick();
	                    
	                    }
	                });
				// Holds the numeric response as text, e.g. 4 becomes "4".
				serverResultNumber= String.valueOf(response);
				
		   } catch (JSONException e1) {
			   
			   e1.printStackTrace();
				String str = String.valueOf(rep);
				Log.e("Log", "###########################  JSON STRING : " +str+ "########################");
				Log.e("Log", "###########################  Req : " +TopUp_URL+ "########################");

				
				// Reached when the reply is not a JSON object or lacks response. String.valueOf
				// turns a null reply into "null", which falls to the else branch. Both branches
				// mark the record SANS REPONSE and lead to the retry dialog; the first keeps the
				// raw reply as serverResultNumber, the second uses "0".
				if (str.startsWith("0")|str.equals("-10")){
					topUp topUpTpUpload = db.getTopupById((int)topupID);
					if (topUpTpUpload != null) {
						
						topUpTpUpload.setDateTopup(getDateTime());
						topUpTpUpload.setStatuTopup(TAG_STATUS_TIMEOUT);
						textHeader="NON VALIDE";
						db.update_Topup(topUpTpUpload);
					}
					serverResultMessage = "Erreur : Operation sans reponse";
					dialogType = -40;
					serverResultNumber= str;
				}else{
					
					topUp topUpTpUpload = db.getTopupById((int)topupID);
			          if (topUpTpUpload != null) {
			        	  	
			        	  	topUpTpUpload.setDateTopup(getDateTime());
			        	  	topUpTpUpload.setStatuTopup(TAG_STATUS_TIMEOUT);
			        	  	textHeader="NON VALIDE";
				     	  	db.update_Topup(topUpTpUpload);
				          }
			          serverResultMessage = "Erreur inatendue";
				      textHeader="NON VALIDE";
			          dialogType = -40;
			          serverResultNumber= "0";
				}

		   }
			
		}else
		{
			// Server unreachable: a failure dialog with serverResultNumber "6", and no record is
			// changed.
			serverResultMessage = "Connexion au serveur impossible"+'\n'+"Veuillez réesseyer ulterièrement";
			dialogType = -10;
			serverResultNumber = "6";
			textHeader="ECHÈC";
			
		}
		db.close();
		
	
}

    /**
     * Wraps sendTopupOperation in an AsyncTask: a spinner is shown before the call, and once the
     * call returns the spinner is replaced by a result dialog.
     */
    public void sendAsyncTopupOperation(final Activity ctx,final long topupID,final String Id_tpe,final String Id_vendor,final String Id_pro,final String phone_number,final String amount){
		class GetDataJSON extends AsyncTask<String, Void, String>
		{
			
			Context context;
			
			public GetDataJSON(Context ctx) {
				context = ctx;
				}
			/**
			 * The returned "SS" is ignored by onPostExecute, which reads the shared fields
			 * instead.
			 */
			protected String doInBackground(String... params) {
				
				sendTopupOperation(ctx,topupID,Id_tpe,Id_vendor,Id_pro,phone_number,amount);
				
				
				
				return "SS";
				}

			
           	/**
           	 * Runs on the UI thread before the background work; touches outside the spinner do not
           	 * dismiss it.
           	 */
           	protected void onPreExecute() {
				
				// Initialize of Progress Dialog Class
           	dialogWait = new ProgressDialog(ctx);
           	dialogWait.setProgressStyle(ProgressDialog.STYLE_SPINNER);
           	dialogWait.setMessage("Operation en cours ...");
           	dialogWait.setIndeterminate(true);
           	dialogWait.setCanceledOnTouchOutside(false);
           	dialogWait.show();
				       
				
 
				}

			protected void onPostExecute(String result) 
			{
				vg= new ViewDialog(context);
		       
				
				dialogWait.dismiss();
				// For a non-valid or unanswered result, "Réesseyer" starts a fresh task with the
				// same arguments and "plus-tard" clears the result fields.
				if (textHeader.equals("NON VALIDE")){
					vg.CustomDialog(ctx, "Statut de l'operation", serverResultMessage, dialogType);
					vg.negative_btn.setText("plus-tard");
		        	vg.negative_btn
					.setOnClickListener(new View.OnClickListener() 
        	{
				@Override
				public void onClick(View v) 
				{
										
					vg.dismiss();
					serverResultNumber ="";
					serverResultMessage = "";
					vg.dismiss();
				}
        	});
        	vg.postive_btn.setText("Réesseyer");
		    vg.postive_btn
					.setOnClickListener(new View.OnClickListener() 
        	{
				@Override
				public void onClick(View v) 
				{
										
					vg.dismiss();
					sendAsyncTopupOperation(ctx,topupID,Id_tpe,Id_vendor,Id_pro,phone_number,amount);
					
				}
        	});
		    vg.show();
		    
				}else{
					// Every other outcome shows a dialog whose two OK buttons both just dismiss it
					// and clear the fields.
					Log.e("serverResultNumber", ""+serverResultNumber);
					vg.CustomDialog(ctx, "Statut de l'operation", serverResultMessage, dialogType);
					vg.setTextHeader(textHeader);
					vg.setNegativeButton("OK",new View.OnClickListener() 
					{
						@Override
						public void onClick(View v) 
						{
												
							vg.dismiss();
							serverResultNumber ="";
							serverResultMessage = "";
						}
					});
					vg.setPositiveButton("OK",new View.OnClickListener() 
					{
						@Override
						public void onClick(View v) 
						{
												
							vg.dismiss();
							serverResultNumber ="";
							serverResultMessage = "";
						}
					});
		
					vg.show();
				}
				
				// Fields are cleared right after the dialog is shown, so the next resend starts
				// with empty results.
				serverResultMessage = "";
				serverResultNumber ="";
				dialogWait.dismiss();
				
								
			}
		}
		   GetDataJSON G = new GetDataJSON(ctx);
		   G.execute();
		
	}
   
    /**
     * Formats the current time as the date, a newline, then the time, using the default locale.
     */
    public String getDateTime() {
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd\nHH:mm:ss", Locale.getDefault());
		Date date = new Date();
		return dateFormat.format(date);
	}
    /**
     * Drops the first three underscore-separated parts and joins the rest, each preceded by a
     * space. "A_B_C_Offer_100" gives " Offer 100"; a name with three or fewer parts gives "".
     */
    public String extractOfferName(String fullOfferName){
		
		String res = "";
		String[] parts = fullOfferName.split("_"); 
		if(parts.length>3){
			for (int i=3;i<parts.length;i++) {
				res=res+" "+parts[i];
			}
		}
		return res;
		
	}
}
