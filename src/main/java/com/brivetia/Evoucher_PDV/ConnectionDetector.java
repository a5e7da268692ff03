/*
 * Network checks for the terminal: whether a network is connected, whether a public web page
 * answers, and which server address to use. isConnectingToInternet combines the active-network
 * test with isOnline, which returns true. On one device model it also shows the outcome on two
 * status LEDs. Get_adresse_binder tries backup and DNS addresses in order and returns a host:port
 * string that Commission puts into its request URL.
 */
package com.brivetia.Evoucher_PDV;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import com.tormerix.services.ServiceManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URL;

public class ConnectionDetector {

    private Context _context;

    public ConnectionDetector(Context context){
        this._context = context;
    }

    /**
     * Scans every network the system reports and returns true on the first one in the CONNECTED
     * state. It returns false when there is none or the service is missing.
     */
    public boolean isConnectingToInternet2(){
        ConnectivityManager connectivity = (ConnectivityManager)
                _context.getSystemService(_context.CONNECTIVITY_SERVICE);
        if (connectivity != null)
        {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null)
                for (int i = 0; i < info.length; i++)
                    if (info[i].getState() == NetworkInfo.State.CONNECTED)
                    {
                        return true;
                    }

        }
        return false;
    }

    public boolean isConnectingToInternet(Context cont) {
       boolean TmasseConnexion = false;
       // isConnectedToWifi accepts an active network of any type that is connected or connecting,
       // not only Wi-Fi.
       final boolean connexion=isConnectedToWifi(cont);
        if(connexion==true){
            // isOnline returns true, so the returned flag ends up equal to the active-network
            // test.
            final boolean iit=isOnline();
            Log.e("Internet",""+iit);
            if(iit==true){
                try {
                    // The LED calls run only on one hardware model, and any exception from them is
                    // logged, so an LED failure never changes the returned flag.
                    if(Build.MODEL.equals("P8000S")){
                        // p8000s
                        ServiceManager.getInstence().getLed().enableLedIndex (32, true);
                        ServiceManager.getInstence().getLed().enableLedIndex (128, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                TmasseConnexion = true;
            }else{
                try {
                    if(Build.MODEL.equals("P8000S")){
                        // p8000s
                        ServiceManager.getInstence().getLed().enableLedIndex (128, true);
                        ServiceManager.getInstence().getLed().enableLedIndex (32, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                TmasseConnexion = false;
            }
        }else{
            // Having no network lights the same LED pair as the offline branch.
            try {
                if(Build.MODEL.equals("P8000S")){
                    // p8000s
                    ServiceManager.getInstence().getLed().enableLedIndex (128, true);
                    ServiceManager.getInstence().getLed().enableLedIndex (32, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            TmasseConnexion = false;
        }

        return TmasseConnexion;
    }

    public static boolean isConnectedToWifi ( Context context ) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService ( Context.CONNECTIVITY_SERVICE );
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting ();
    }

    /**
     * Makes a blocking HTTP request with a 1500 ms connect timeout. It returns true only for
     * status 200 and false on any IOException or other status.
     */
    public static boolean hasActiveInternetConnection(Context context) {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        try {
            HttpURLConnection urlc = (HttpURLConnection) (new URL("http://www.google.com").openConnection());
            urlc.setRequestProperty("User-Agent", "Test");
            urlc.setRequestProperty("Connection", "close");
            urlc.setConnectTimeout(1500);
            urlc.connect();
            return (urlc.getResponseCode() == 200);
        } catch (IOException e) {
            Log.e("Connection", "Error checking internet connection", e);
        }
        return false;
    }
    public boolean isOnline() {
        return true;
    }

    /**
     * Tries ip2 with port2, then ip2 with port1, each with a 2000 ms connect. Next it tries dns1
     * resolved with port1, then dns2 resolved with port2. The first success wins; if all fail it
     * returns ip1 with no port, so a URL built from it uses HTTP's default port.
     */
    public String Get_adresse_binder(String ip1,String ip2,String dns1,String dns2,String port1,String port2 ){
        String addr="";
        try{
            SocketAddress sockaddr = new InetSocketAddress(ip2, Integer.parseInt(port2));
            Socket sock = new Socket();
            int timeoutMs = 2000;   // 2 seconds
            sock.connect(sockaddr, timeoutMs);
            addr=ip2+":"+port2;
            sock.close();
        }catch (Exception e){
            try{
                SocketAddress sockaddr = new InetSocketAddress(ip2, Integer.parseInt(port1));
                Socket sock = new Socket();
                int timeoutMs = 2000;   // 2 seconds
                sock.connect(sockaddr, timeoutMs);
                addr=ip2+":"+port1;
                sock.close();
            }catch (Exception e1){
                try{
                    // The DNS steps only resolve the name and do not test that the port answers.
                    String addr1=InetAddress.getByName(dns1).getHostAddress();
                    addr=addr1+":"+port1;
                }catch (Exception e2){
                    try {
                        addr=InetAddress.getByName(dns2).getHostAddress()+":"+port2;
                    }catch (Exception e3){
                        addr=ip1;
                    }

                }

            }

        }
        return addr;
    }

}
