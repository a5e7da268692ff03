/*
 * Shows a chart page in a WebView, loading the address stored under "urlChart" in the default
 * shared preferences, with JavaScript enabled. A progress dialog stays up while the page loads.
 * MyWebViewClient starts a 20-second timer thread each time a page starts; if the page has not
 * finished by then, it stops loading and offers a retry dialog. Back presses step through the
 * WebView history and then open Statistique.
 */
package com.brivetia.Evoucher_PDV;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

@SuppressLint({ "DefaultLocale", "ShowToast" })
public class WebGraphicChart extends Activity {

	ListView listView;
	ProgressDialog pd;
	DrawerLayout drawerLayout;
	String url;
	SharedPreferences prefs;
	public WebView wv1;
	EditText ed1;
	ListView lv2;
	Button b1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_graphic_chart);

		drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);

		wv1 = (WebView) findViewById(R.id.webview);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Falls back to an empty string when the key is absent.
		url = prefs.getString("urlChart", "");

		wv1.setWebViewClient(new MyBrowser());
		wv1.getSettings().setLoadsImagesAutomatically(true);
		wv1.getSettings().setJavaScriptEnabled(true);
		wv1.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		wv1.loadUrl(url);

		pd = new ProgressDialog(WebGraphicChart.this);
		pd.show();
		// Replaces the MyBrowser client set above, so page callbacks go to MyWebViewClient.
		wv1.setWebViewClient(new MyWebViewClient());

	}

	@Override
	public void onBackPressed() {

		if (wv1 != null) {

			if (wv1.canGoBack()) {
				wv1.goBack();
			} else {
				// Once wv1 is null, the next back press uses the default handling and any pending
				// timeout runnable returns early.
				wv1 = null;
				Intent i = new Intent(WebGraphicChart.this, Statistique.class);
				startActivity(i);

			}

		} else {
			super.onBackPressed();
		}

	}

	private class MyBrowser extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

	public class MyWebViewClient extends WebViewClient {
		/**
		 * onPageFinished clears this flag and nothing sets it back to true, so the retry installs
		 * a new client to rearm the timeout.
		 */
		boolean timeout = true;

		@Override
		public void onPageStarted(final WebView view, final String url, Bitmap favicon) {
			new Thread(new Runnable() {
				public void run() {
					try {
						Thread.sleep(20000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (timeout) {
						WebGraphicChart.this.runOnUiThread(new Runnable() {
							public void run() {
								// Skips the dialog if back navigation cleared wv1 or the activity
								// is finishing during the 20-second wait.
								if (wv1 == null || isFinishing()) return;
								wv1.stopLoading();
								final AlertDialog alertDialog = new AlertDialog.Builder(WebGraphicChart.this).create();
								alertDialog.setTitle("Erreur de chargement ");
								alertDialog.setMessage("une erreur s'est produite. Veuillez réesseyer.");
										
								alertDialog.setButton("Réesseyer", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										wv1.loadUrl(url);
										pd.show();
										wv1.setWebViewClient(new MyWebViewClient());
									}
								});

								alertDialog.show();

							}
						});
					}
				}
			}).start();
		}

		public void onPageFinished(WebView view, String url) {
			timeout = false;
			pd.dismiss();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (PmrtReceiver.printerJustPluged) {
			Intent i = new Intent(getApplicationContext(), WebGraphicChart.class);
			PmrtReceiver.printerJustPluged = false;
			startActivity(i);
		}
	}
}
