/*
 * Shows a chart web page in a WebView, inside a dialog that cannot be cancelled and has a single
 * close button. Closing it dismisses the dialog, and for any chart type other than "pie" it first
 * clicks a button supplied by the caller. The list and color array passed in are kept on fields,
 * and the page URL is fixed.
 */
package com.brivetia.Evoucher_PDV;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brivetia.Evoucher_PDV.parser.JSONParser;
import com.brivetia.Evoucher_PDV.parser.Json_Model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomDialogLegend extends Dialog implements
        android.view.View.OnClickListener {
    public Activity Ctx;
    public Dialog d;
    public Button yes, cancel;
    public TextView tv;
    public String title, value;
    private static final String LOG = Splesh_screen.class.getName();
    public JSONParser jParser;
    private static String Conf_url;
    EditText hote;
    EditText port;
    EditText dns1, dns2;
    WebView wv;
    private static String SN;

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
    ProgressDialog dialogWait;
    String typeChart;
    int[] colorArray;
    List list;
    Button graphe;


    /**
     * Keeps the chart type and the caller's button for onClick; the list and colors are stored on
     * fields.
     */
    public CustomDialogLegend(Activity a, List list, int[] colorArray, String typeChart, Button graphe) {
        super(a);
        this.Ctx = a;
        this.colorArray = colorArray;
        this.list = list;
        this.typeChart = typeChart;
        this.graphe = graphe;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setCancelable(false);
        setContentView(R.layout.costum_dialog_legend);
        // The page address is constant; nothing from the constructor arguments is added to it.
        String url = "http://203.0.113.15:8080/EVOUCHER_BACKOFFICE/canvasjs-1.9.6/examples/venteparproduit/basic-column-chart.jsp";
        wv = (WebView) findViewById(R.id.webView);
        // Links clicked inside the page open in this WebView rather than in an external browser.
        wv.setWebViewClient(new MyBrowser());
        wv.getSettings().setLoadsImagesAutomatically(true);
        // Scripts on the loaded page are allowed to run.
        wv.getSettings().setJavaScriptEnabled(true);
        wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        wv.loadUrl(url);
        yes = (Button) findViewById(R.id.btn_yes);
        yes.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_yes:
                /**
                 * Yes Button is on Click, and on Click do the requirement as well.
                 */
                if (!typeChart.equals("pie")) {
                    graphe.performClick();
                }

                dismiss();
                break;


            default:
                break;
        }

    }

    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            // Returning true after loading the URL itself tells the WebView that navigation has
            // been handled here.
            return true;
        }
    }

    /**
     * The dialog is not cancelable, so Dialog's handler ignores the back key here.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
