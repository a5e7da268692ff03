/*
 * An Activity that shows a fixed list of voucher products and, on a tap, orders one voucher from a
 * remote server and prints it on a USB ticket printer. onCreate reads configuration row 1 for the
 * terminal, vendor and server settings, then connects the printer. A tap goes through the product
 * list, a background thread and then the UI thread. The background thread records a pending
 * command in the local database and sends it as an HTTP GET. The UI thread reads the reply, stores
 * the returned vouchers, updates the command and stock rows, then builds and sends the ticket
 * bytes. The reply parsing and the ticket assembly pass their results through shared fields.
 */
package com.brivetia.Evoucher_PDV;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.tormerix.services.ServiceManager;
import com.brivetia.Evoucher_PDV.Helper.DatabaseHelper;
import com.brivetia.Evoucher_PDV.Printer.Usb_Printer;
import com.brivetia.Evoucher_PDV.model.command_tpe;
import com.brivetia.Evoucher_PDV.model.configuration;
import com.brivetia.Evoucher_PDV.model.produit;
import com.brivetia.Evoucher_PDV.model.stock_tpe;
import com.brivetia.Evoucher_PDV.model.voucher;
import com.brivetia.Evoucher_PDV.parser.JSONParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Taps are handled only after onCreate has connected the printer, because that step sets the
 * response flag the click handler checks.
 */
public class Algerie_telecom_prdc extends Activity {

    ListView mListView;
    /**
     * The position of a tapped row indexes this array, and its entry is turned into the product
     * name looked up in the database.
     */
    String[] Products = { "Mobilis 100", "Mobilis 200", "Mobilis 500", "Mobilis 1000" };
    String[] product_match_value = { "100", "200", "500", "1000" };

    /**
     * These two ids are read from configuration row 1 in onCreate and sent as the id_Vendor and
     * id_TPE query parameters; Id_vendor is also printed in the terminal id.
     */
    public int Id_vendor;
    public int Id_tpe;

    public int Id_pro;
    public int Nombre_pro;

    public int max_telecharge;

    /**
     * Filled from the server reply: vouchers from the VOUCHER key of the reply's second element,
     * delivry from the TAG_DELIVERY key of its first.
     */
    JSONArray vouchers = null;
    JSONArray delivry = null;

    /**
     * JSON keys read from each object in the VOUCHER array; expirationDate is optional and is read
     * only when present.
     */
    String TAG_VOUCHER = "VOUCHER";
    String TAG_ID_VOUCHER = "idVoucher";
    String TAG_RECHARGE_CODE = "rechargeCode";
    String TAG_SERIAL_NUMBER = "serialNumber";
    String TAG_DATE_EXPIRATION = "expirationDate";

    public static byte[] FEED_LINE = { 10 };

    /**
     * Rebuilt as a new list for every accepted reply and holds the vouchers parsed from it.
     */
    public List<voucher> List_vouchers_bd;
    public Socketmanager SockManager;

    String Nom_vendor;

    /**
     * Set to true only when the printer connects in onCreate; while false, every tap only shows a
     * toast asking for a printer.
     */
    boolean response = false;

    public JSONObject json;
    public JSONObject json2;
    /**
     * The loop over the reply overwrites these on every voucher, so after the loop v and these
     * strings describe the last voucher in the array.
     */
    String url, ID_Voucher, SN, Code_de_recharge;
    public voucher v;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_algerie_telecom_prdc);

        mListView = ((ListView) findViewById(R.id.listView_mobilis_prodct));

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, Products);
        mListView.setAdapter(adapter);
        DatabaseHelper db5 = new DatabaseHelper(getApplicationContext());
        // The terminal, vendor, limit and vendor name all come from configuration row 1; con is
        // also captured by the click handler for the server address fields.
        configuration con = db5.get_Configuration(1);


        Id_tpe = con.getID_TPE();
        Id_vendor = con.getID_COMMERCANT();
        max_telecharge = con.getMax_telecharge();
        Nom_vendor = con.getName_vendor();
        // product id
        Id_pro = 73;
        // la connexion à une imprimante
        Usb_Printer prnt = Usb_Printer.getPrinter(this);
        try {
            // setupPrinter runs only after a successful Connect; any exception is only logged, so
            // response stays false.
            if(prnt.Connect()){
                response=true;

                prnt.setupPrinter();
            }
            else{

                // On a failed connection response stays false and the user is told by toast.
                ServiceManager.getInstence().getLed().enableLedIndex(16,true);
                Toast.makeText(getApplicationContext(),"Echec de connexion imprimate usb",Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }





        // Each tap replaces the initial Id_pro with an id looked up from the tapped product's
        // name.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
                view.setSelected(true);


                Toast t = Toast.makeText(getApplicationContext(),
                        "Product number : " + (position), Toast.LENGTH_SHORT);
                t.show();
                DatabaseHelper dbp = new DatabaseHelper(getApplicationContext());
                // The name is built as DISTRIBUTOR_NAME, an underscore, then the list entry
                // upper-cased with spaces turned to underscores, so an entry "Abc 100" becomes
                // DISTRIBUTOR_NAME_ABC_100.
                Id_pro = dbp.get_ProduitIdByName(DatabaseHelper.DISTRIBUTOR_NAME + "_" + Products[position].toUpperCase().replace(' ', '_'));
                dbp.close();
                ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
                boolean Connection = cd.isConnectingToInternet(getApplicationContext());
                JSONParser jParser = new JSONParser();
                    // Both a connected printer and network access are required; otherwise only a
                    // toast is shown and no command is recorded.
                    if(response){

                        if (Connection) {
                            // la commande part sur son propre fil ; sa suite revient sur celui de l'écran, qui ne se fige pas
                            new Thread(new Runnable() { public void run() {

                            // Each tap orders exactly one voucher.
                            Nombre_pro = 1;

                            // The thread policy is relaxed on this worker thread only, before its
                            // database and network calls.
                            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                                .permitAll().build();
                            StrictMode.setThreadPolicy(policy);

                            DatabaseHelper dba = new DatabaseHelper(getApplicationContext());

                            // The command is saved first, with 0 in its fifth field, so that the
                            // local row id can be sent to the server as id_cmd_tpe; later updates
                            // rewrite that field to 1 on success or 2 on a rejected reply.
                            command_tpe cmd_tpe = new command_tpe(0, Id_pro, Nombre_pro,
                                    getDateTime(), 0, 1);
                            final int id_cmd = (int) dba.ADD_Comande_tpe(cmd_tpe);
                            dba.close();
                            ConnectionDetector cn = new ConnectionDetector(getApplicationContext());
                            // The server host is derived from the two IPs, two DNS entries and two
                            // ports in configuration row 1.
                            String Adrr = cn.Get_adresse_binder(con.getIp1(),con.getIp2(),con.getDNS1(),con.getDNS2(),con.getPort1(),con.getPort2());

                            Log.e("ADRESS BINDER", "############## ADRESSE IP RESOLU EST " +Adrr +"  #############" );
                            // creating GET Request
                            url = "http://" + Adrr 	+ "/e_voucher_front_office/tpe_command_sender?" + "id_TPE=" + Id_tpe + "&id_Vendor="
                                + Id_vendor + "&Id_Product=" + Id_pro + "&Nb_Voucher=" + Nombre_pro
                                + "&id_cmd_tpe=" + id_cmd+"&version="+3.4;

                            Log.e("ADRESS BINDER URL", "############## " + url + "  #############");
                            // This blocking network call runs on the worker thread; its text
                            // result is handed to the UI thread, which does all toasts, database
                            // updates and printing.
                            final String str = jParser.getstringOFromUrl(url);
                            runOnUiThread(new Runnable() { public void run() {
                            boolean bool = true;

                            // The first character of the reply selects the outcome; a null or
                            // empty reply maps to a space, which matches none of the codes 0, 1 or
                            // 2.
                            char ch = (str == null || str.isEmpty()) ? ' ' : str.charAt(0);

                            // Codes 0, 1 and 2 each show their own message, clear bool so no
                            // voucher parsing happens, and rewrite the command with 2 in the
                            // status position.
                            if (ch=='0') {
                                Toast.makeText(getApplicationContext(), " Stock insuffisant du produit ",Toast.LENGTH_SHORT).show();
                                bool = false;
                                command_tpe cmd_tpe2 = new command_tpe(id_cmd, cmd_tpe.getID_produit(), cmd_tpe.getQUANTITE(), getDateTime(), 2, 1);
                                dba.update_Command_tpe(cmd_tpe2);
                                dba.close();
                            }
                            if (ch=='1'){
                                Toast.makeText(getApplicationContext(), "Faux Parametres ",Toast.LENGTH_SHORT).show();
                                bool = false;
                                command_tpe cmd_tpe2 = new command_tpe(id_cmd, cmd_tpe.getID_produit(), cmd_tpe.getQUANTITE(), getDateTime(), 2, 1);
                                dba.update_Command_tpe(cmd_tpe2);
                                dba.close();

                            }
                            if(ch=='2') {
                                Toast.makeText(getApplicationContext(), "Terminal innactif ou non identifier :(",Toast.LENGTH_SHORT).show();
                                bool = false;
                                command_tpe cmd_tpe2 = new command_tpe(id_cmd, cmd_tpe.getID_produit(), cmd_tpe.getQUANTITE(), getDateTime(), 2, 1);
                                dba.update_Command_tpe(cmd_tpe2);
                                dba.close();
                            }
                            // Replies starting with 3 or 4 store "1" or "2" in the configuration's
                            // last-connected field, then fail the command like the error codes.
                            if (str.startsWith("3")){
                                DatabaseHelper db9 = new DatabaseHelper(getApplicationContext());
                                configuration conff = db9.get_Configuration(1);

                                conff.setLast_connecte("1");
                                db9.update_Configuration(conff);
                                db9.close();
                                Toast.makeText(getApplicationContext()," Mise a jour normal",Toast.LENGTH_LONG).show();
                                bool = false;
                                command_tpe cmd_tpe2 = new command_tpe(id_cmd, cmd_tpe.getID_produit(), cmd_tpe.getQUANTITE(), getDateTime(), 2, 1);
                                dba.update_Command_tpe(cmd_tpe2);
                                dba.close();
                            }
                            if (str.startsWith("4")){
                                DatabaseHelper db9 = new DatabaseHelper(getApplicationContext());
                                configuration conff = db9.get_Configuration(1);

                                conff.setLast_connecte("2");
                                db9.update_Configuration(conff);
                                db9.close();
                                Toast.makeText(getApplicationContext()," Mise a jour critique",Toast.LENGTH_LONG).show();
                                bool = false;
                                command_tpe cmd_tpe2 = new command_tpe(id_cmd, cmd_tpe.getID_produit(), cmd_tpe.getQUANTITE(), getDateTime(), 2, 1);
                                dba.update_Command_tpe(cmd_tpe2);
                                dba.close();
                            }
                            // Any reply not matched above is treated as a voucher delivery.
                            if (bool){
                                List_vouchers_bd = new ArrayList<voucher>();
                                try {

                                    // The reply must be a JSON array whose element 0 holds
                                    // TAG_DELIVERY and whose element 1 holds VOUCHER; a missing
                                    // key or element throws JSONException and lands in the
                                    // "Erreur" toast.
                                    JSONArray jaa = new JSONArray(str);
                                    json2 = new JSONObject(jaa.get(0).toString());
                                    json = new JSONObject(jaa.get(1).toString());
                                    vouchers = json.getJSONArray(TAG_VOUCHER);
                                    delivry = new JSONArray();
                                    // Only the first delivery object is read, for its transaction
                                    // date.
                                    delivry = json2.getJSONArray("TAG_DELIVERY");
                                    JSONObject d = delivry.getJSONObject(0);
                                    String date_serv = d.getString("date_Transaction");
                                    // The server timestamp is split on spaces, so "day time" gives
                                    // s[0] as the day and s[1] as the part printed on the ticket.
                                    String [] s = date_serv.split(" ");
                                    date_serv = s[0];
                                    Log.e(" DATE SERVER Commande","############## "+date_serv+" #############");
                                    DatabaseHelper dbcon = new DatabaseHelper(getApplicationContext());
                                    configuration con = dbcon.get_Configuration(1);
                                    con.setLast_connecte("0");
                                    dbcon.update_configuration_new(con);
                                    dbcon.close();
                                    // A successful delivery first resets the last-connected field
                                    // to "0", then stores each voucher in the local database in
                                    // reply order.
                                    for (int i = 0; i < vouchers.length(); i++) {
                                        JSONObject c = vouchers.getJSONObject(i);
                                        v = new voucher();

                                        if (c.has(TAG_DATE_EXPIRATION)){
                                            v.setDATE_DEXPIRATION(c.getString(TAG_DATE_EXPIRATION));
                                        }
                                        ID_Voucher = c.getString(TAG_ID_VOUCHER);

                                        SN = c.getString(TAG_SERIAL_NUMBER);
                                        Code_de_recharge = c.getString(TAG_RECHARGE_CODE);
                                        v.setID_VOUCHER(Integer.valueOf(ID_Voucher));
                                        v.setID_PRODUIT(cmd_tpe.getID_produit());
                                        v.setNUMERO_DE_SERIE(SN);
                                        v.setCODE_DE_RECHARGE(Code_de_recharge);
                                        // A new voucher is saved as unprinted, with print id -1
                                        // and a blank print date; printing later sets these to 111
                                        // and the current time.
                                        v.setDATE_IMPRESSION_V(" ");
                                        v.setID_IMPRESSION(-1);

                                        List_vouchers_bd.add(v);
                                        dba.Add_Voucher(v);


                                    }


                                    // The command row is marked with 1 only after every voucher
                                    // from the reply has been stored.
                                    command_tpe cmd_tpe_up = new command_tpe(id_cmd, Id_pro, Nombre_pro,
                                        getDateTime(), 1, 1);
                                    dba.update_Command_tpe(cmd_tpe_up);
                                    dba.close();

                                DatabaseHelper db = new DatabaseHelper(getApplicationContext());
                                produit p = db.get_Produit(Id_pro);
                                String Mobilis_IMAGE = "/sdcard/logo/Mobilis.bmp";


                                // The distributor's message is appended under the recharge
                                // instructions, cut into 33-character lines each ending in a
                                // newline; an empty message adds nothing.
                                String message = (db.get_Distributeur_BY_ID(p.getID_DISTRIBUTEUR())).getMESSAGE();
                                String msg = "";

                                if (message.equals("")) {
                                    msg = message;
                                } else {
                                    List<String> mesg = new ArrayList<String>();
                                    mesg = SplitMessage(message, 33);
                                    for (int w = 0; w < mesg.size(); w++) {
                                        msg = msg + mesg.get(w) + "\n";

                                    }

                                }

                                // The distributor id and vendor id are zero-padded to four digits
                                // each and joined by a hyphen.
                                String vc = stantardizeIDTerminal(p.getID_DISTRIBUTEUR().toString(),String.valueOf(Id_vendor));

                                // Header text: terminal id, vendor name, local time, then the
                                // serial number, expiry and amount of the voucher in v, followed
                                // by the time part of the server timestamp.
                                String Text_v = "\n----------------------------------\nID TERMINAL : " + vc + "\nNom COMMERCANT :" + Nom_vendor + "\nDATE : " + getDateTime() + "\n----------------------------------\nN_Serie : "+ v.getNUMERO_DE_SERIE()+"\nExpire le: "+v.getDATE_DEXPIRATION()+"\nMontant TTC :" +p.getMONTANT()+"DA\n"+s[1]+"--- Code de recharge  ---\n";
                                // The product's recharge formula is inserted into the instruction
                                // line, followed by the split distributor message.
                                String Text_v2 = "----- Instruction de recharge -----  \n\nComposez " + p.getFORMULE_DE_RECHARGE() + "Les 14 chiffres#Ok\n" + msg;
                                String Data_Image = "/sdcard/logo/DataNews.bmp";



                                try {


                                    // Adding of messages

                                    byte[] three = SockManager.printPhotoWithPath(Mobilis_IMAGE);

                                    // The ticket is assembled in printing order: logo image bytes,
                                    // header text, second image, code image, instructions, then
                                    // the trailing byte sequences.
                                    byte[] forr = Text_v.getBytes();
                                    byte[] combined2 = Combinator(three, forr);


                                    byte[] six = SockManager.printPhotoWithPath(Data_Image);

                                    combined4 = Combinator(combined2, six);


                                    String Code_de_recharge_crypte = v.getCODE_DE_RECHARGE();
                                    // The stored recharge code is decrypted only for printing, and
                                    // the database keeps the form received from the server.
                                    String Code_de_recharge_decrypte = decrypte_cr(Code_de_recharge_crypte);

                                    // The decrypted code is spaced into groups of 4, 5 and the
                                    // rest before being drawn as an image.
                                    String code = StandardizeCodeFormat(Code_de_recharge_decrypte);



                                    // T2I writes cdr.png in the app files directory, which is read
                                    // back right after to print the code as a picture instead of
                                    // text.
                                    T2I(code);


                                    // IMPRESSION DE CODE DE RECHARGE .

                                    byte[] one = SockManager.printPhotoWithPath(new File(getFilesDir(), "cdr.png").getPath());
                                    byte[] two = Text_v2.getBytes();

                                    combined1 = Combinator(one, two);

                                    // The trailing bytes are space, then SendCut, then clear,
                                    // appended after all ticket content.
                                    combined5 = Combinator(space, SendCut);
                                    byte [] clear ={10,10,0x1b,0x40};

                                    combined6 = Combinator(combined5,clear);



                                    combined7 = Combinator(combined4, combined1);

                                    // The final buffer is the logo and header block, then the code
                                    // and instructions block, then the trailer.
                                    combined = Combinator(combined7,combined6);

                                    try {
                                        DatabaseHelper dbv = new DatabaseHelper(getApplicationContext());
                                        DatabaseHelper dbu = new DatabaseHelper(getApplicationContext());


                                        // The voucher is marked printed, replicated and the stock
                                        // recounted only after PrintComand returns; a throw here
                                        // leaves it stored as unprinted.
                                        prnt.PrintComand(combined);
                                        v.setID_IMPRESSION(111);
                                        v.setDATE_IMPRESSION_V(getDateTime());
                                        dbv.update_Voucher(v);
                                        dbv.Add_Voucher_replicat(v);
                                        dbv.close();
                                        dbu.close();
                                        // The stock amount is set to the count of vouchers of this
                                        // product that are still unprinted, not decremented.
                                        stock_tpe st = db.Get_Stock_tpe_By_ID_prod(Id_pro);
                                        st.setSTOCK_AMOUNT(db.Get_nbr_All_Voucher_note_printed(Id_pro).size());
                                        db.update_Stock_TPE(st);
                                        db.close();
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                        Toast.makeText(getApplicationContext(), "Echec d'impression du voucher", Toast.LENGTH_LONG).show();
                                        // This return leaves the UI runnable, so no confirmation
                                        // dialog is shown after a print failure.
                                        return;
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }






                                try {
                                    // This 70 ms pause runs on the UI thread, between the print
                                    // call and the dialog.
                                    Thread.sleep(70);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                AlertDialog alertDialog;
                                alertDialog = new AlertDialog.Builder(Algerie_telecom_prdc.this).create();
                                alertDialog.setTitle("Commande");
                                alertDialog.setMessage("Produit:Ooredoo \nQuantité : " + Nombre_pro + "\nCommande bien reçu");
                                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });

                                // The dialog is shown only while the Activity is not finishing.
                                if (!isFinishing()) alertDialog.show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // Reached when the reply is not the expected JSON structure,
                                    // after any vouchers already parsed have been stored.
                                    Toast.makeText(getApplicationContext(),"Erreur ",Toast.LENGTH_SHORT).show();
                                }
                            }
                            }});
                            }}).start();






                        } else
                            Toast.makeText(getApplicationContext(), "Pas de connexion internet , Merci de vous connecté :) ", Toast.LENGTH_LONG).show();
                }else {
                        Toast.makeText(getApplicationContext(), "Merci de connecté une imprimante", Toast.LENGTH_LONG).show();
                    }


            }
        });

    }



     /**
      * Formats the current time with the default locale and the pattern year-month-day
      * hours:minutes:seconds on a 24-hour clock; the result is used for the command rows, print
      * dates and the ticket header.
      */
     public String getDateTime() {

         SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
         Date date = new Date();
         return dateFormat.format(date);

     }


    /**
     * Returns a new array holding one followed by two, so lengths 3 and 2 give a 5-byte array with
     * two starting at index 3; neither input is changed.
     */
    public byte[] Combinator(byte[] one, byte[] two) {

        byte[] combined_array = new byte[one.length + two.length];

        System.arraycopy(one, 0, combined_array, 0, one.length);
        System.arraycopy(two, 0, combined_array, one.length, two.length);

        return combined_array;
    }

    /**
     * Left-pads each id with zeros to four characters and joins them with a hyphen, so "5" and
     * "12" give "0005-0012"; ids of four or more characters are kept whole.
     */
    public String stantardizeIDTerminal(String idDist , String idvendor){
        String idTerminal = "";
        int length_vendor = 4 - idvendor.length();
        int length_dist = 4 - idDist.length();
        for (int i = 0; i < length_dist; i++){
            idTerminal = idTerminal+0;
        }
        idTerminal = idTerminal+idDist+"-";
        for (int i = 0; i < length_vendor; i++){
            idTerminal = idTerminal+0;
        }
        idTerminal = idTerminal+idvendor;
        return idTerminal;

        }

        /**
         * Adds a space after the characters at index 3 and index 8, so "12345678901234" becomes
         * "1234 56789 01234"; strings of four characters or fewer get no middle break.
         */
        public String StandardizeCodeFormat(String Code){
        String Standard_Code="";
            for (int i = 0; i < Code.length();i++){
                Standard_Code = Standard_Code+Code.charAt(i);
                if (i == 3 || i == 8){
                    Standard_Code = Standard_Code+" ";
                }
            }
            return Standard_Code;
        }

        /**
         * Decrypts with the RSA helper's key and modulus, then left-pads with zeros to 14
         * characters, so a result of "12345" becomes "00000000012345".
         */
        public String decrypte_cr (String CR){
            RSA rs = new RSA();
            String msg = null;
            try {
                msg = rs.decrypt(CR, RSA.PRIVATE_KEY, RSA.MODULUS);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (msg.length() < 14) {

                int length = 14 - msg.length();
                for (int i = 0; i < length; i++) {
                    msg = 0 + msg;
                }
            }
            return msg;
        }

    /**
     * Renders text as a black-on-white RGB_565 bitmap and overwrites cdr.png in the app files
     * directory with it.
     */
    public void T2I(String text) throws IOException {

        Paint textPaint = new Paint() {
            {
                setColor(Color.BLACK);
                setTextAlign(Align.LEFT);
                // At size 45 the glyphs are drawn from a baseline of y = 35 at x = 0.
                setTextSize(45);
                setAntiAlias(true);
            }
        };

        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);

        // The bitmap is the measured text bounds plus 6 pixels in each direction, giving a small
        // margin around the glyphs.
        Bitmap bmp = Bitmap.createBitmap(bounds.width() + 6,
                bounds.height() + 6, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.WHITE);


        canvas.drawText(text, 0.0f, 35.0f, textPaint);

        // The file name must match the one read back in the print step.
        FileOutputStream stream = new FileOutputStream(new File(getFilesDir(), "cdr.png"));
        bmp.compress(Bitmap.CompressFormat.PNG, 85, stream);
        bmp.recycle();
        stream.close();
    }
    /**
     * Cuts text into consecutive pieces of at most size characters, so "abcdefg" with 3 gives
     * "abc", "def", "g"; empty text gives an empty list.
     */
    public static List<String> SplitMessage(String text, int size) {
        // The initial capacity is the ceiling of length over size, the exact number of pieces.
        List<String> ret = new ArrayList<String>((text.length() + size - 1) / size);

        for (int start = 0; start < text.length(); start += size) {
            ret.add(text.substring(start, Math.min(text.length(), start + size)));
        }
        return ret;
    }
    /**
     * Intermediate and final ticket buffers, rebuilt on every print and shared by the reply
     * handler.
     */
    byte[] combined;
    byte[] combined1;
    byte[] combined4;
    byte[] combined5;
    byte[] combined6;
    byte[] combined7;
    /**
     * Trailer bytes appended after the ticket content, with SendCut after space.
     */
    byte[] SendCut = { 10,10, 0x1b,0x69};

    byte [] space = { 10,10,0x1b,0x33,10,10,0x1b,0x33,10,10,0x1b,0x33};
}
