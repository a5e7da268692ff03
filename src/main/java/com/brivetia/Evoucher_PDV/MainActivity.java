/*
 * Home screen: each button starts one feature screen. Screens whose own back or home button opens
 * a new MainActivity are started with this one finished. The others are started with this one kept
 * underneath, so their back press returns to it. Three buttons first write a preference flag that
 * tells the next screen it was opened from here. Logout asks for confirmation, opens LoginActivity
 * with a configuration-status text and then ends the process. As on other screens, a destroy while
 * PmrtReceiver.printerJustPluged is set clears the flag and starts a new MainActivity.
 */
package com.brivetia.Evoucher_PDV;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import com.brivetia.Evoucher_PDV.Printer.PosPrinterTestActivity;

/**
 * Home screen. Screens whose back or home button comes back here with a new MainActivity are
 * opened with this one finished; the others (settings, offline sales, CIB payment and the test
 * screens) leave it underneath so their back press returns to it.
 */
public class MainActivity extends Activity {

	/**
	 * Default app-wide preferences; the editor is shared by the click handlers that set the origin
	 * flags.
	 */
	SharedPreferences perfs;
	SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		perfs = PreferenceManager.getDefaultSharedPreferences(this);
		editor = perfs.edit();

		// The third argument chooses whether this screen finishes: true for vente, commande,
		// statistique, telecollect and preparation, false for the rest below.
		ouvrir(R.id.btn_vente, choice_activity.class, true);
		ouvrir(R.id.btn_commande, Commande.class, true);
		ouvrir(R.id.btn_statistique, Statistique.class, true);
		ouvrir(R.id.btn_telecollect, telecollect.class, true);
		ouvrir(R.id.btn_preparation, preparation.class, true);
		ouvrir(R.id.btn_setting, setting_activity.class, false);
		ouvrir(R.id.btn_ventes, Ventes.class, false);
		ouvrir(R.id.btn_payment_cib, payment_cib.class, false);
		ouvrir(R.id.btn_test_imprimante, PosPrinterTestActivity.class, false);
		ouvrir(R.id.btn_teste_list, teste_list.class, false);

		// Stock and duplicata come back here only when FromMain is set, and TopUpHistory (a tab of
		// historique) only when "from" is mainActivity.
		Button stock = (Button) findViewById(R.id.btn_stock);
		stock.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// commit is synchronous, so Stock can read FromMain as soon as it starts;
				// duplicata uses the same key and value.
				editor.putString("FromMain", "FromMain");
				editor.commit();
				startActivity(new Intent(getApplicationContext(), Stock.class));
				finish();
			}
		});
		Button duplicata = (Button) findViewById(R.id.btn_duplicata);
		duplicata.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editor.putString("FromMain", "FromMain");
				editor.commit();
				startActivity(new Intent(getApplicationContext(), duplicata.class));
				finish();
			}
		});
		Button historique = (Button) findViewById(R.id.btn_historique);
		historique.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This uses the key "from", not FromMain, with the value mainActivity.
				editor.putString("from", "mainActivity");
				editor.commit();
				startActivity(new Intent(getApplicationContext(), historique.class));
				finish();
			}
		});

		Button deconnexion = (Button) findViewById(R.id.btn_deconnexion);
		deconnexion.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
				alertDialog.setTitle(" Quitter l'application");
				alertDialog.setMessage("Voulez vous quitter l'application ?");
				alertDialog.setIcon(R.drawable.calendar_icon);
				alertDialog.setPositiveButton("Se déconnecter",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Intent i = new Intent(getApplicationContext(),
										LoginActivity.class);
								// LoginActivity shows this extra under its form.
								i.putExtra("conf_statut", "Configuration : OK");
								startActivity(i);
								finish();
								// Ends the app process right after the finish, so no other screen
								// is left running after logout.
								System.exit(0);
							}
						});
				alertDialog.setNegativeButton("Non", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Declining only closes the dialog, and the user stays on the home screen.
						dialog.cancel();
					}
				});
				alertDialog.show();
			}
		});
	}

	/**
	 * quitter decides whether this screen finishes after starting ecran; both parameters are final
	 * so the listener can capture them.
	 */
	private void ouvrir(int idBouton, final Class<?> ecran, final boolean quitter) {
		Button bouton = (Button) findViewById(idBouton);
		bouton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(), ecran));
				if (quitter) {
					finish();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The flag is reset before the restart, so the new MainActivity does not repeat it on its
		// own destroy.
		if (PmrtReceiver.printerJustPluged) {
			Intent i = new Intent(getApplicationContext(), MainActivity.class);
			PmrtReceiver.printerJustPluged = false;
			startActivity(i);
		}
	}
}
