/*
 * Covers login and the home menu. login seeds user admin/admin and distributor DIST, clears the
 * static DISTRIBUTOR_NAME, and starts LoginActivity with a conf_statut extra. It then fills in the
 * credentials and clicks login. Each test then checks the started activity, the toast, the static
 * name or the session row.
 */
package com.brivetia.Evoucher_PDV;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import com.brivetia.Evoucher_PDV.Helper.DatabaseHelper;
import com.brivetia.Evoucher_PDV.Printer.PosPrinterTestActivity;
import com.brivetia.Evoucher_PDV.model.distributeur;
import com.brivetia.Evoucher_PDV.model.user;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginMainTest {

    private LoginActivity login(String name, String pwd) {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // The user row is given id 0; the session check in the first test expects exactly that id.
        db.add_user(new user(0, "admin", "admin", "admin"));
        db.ADD_Distribteur(new distributeur(1, "DIST", ""));
        // DISTRIBUTOR_NAME is static and outlives a single test in the same JVM. It is cleared
        // here so that only a successful login can set it.
        DatabaseHelper.DISTRIBUTOR_NAME = "";
        Intent i = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        i.putExtra("conf_statut", "Configuration : OK");
        // The status text comes from the intent extra, and the assertion shows that the screen
        // displays it unchanged.
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class, i).setup().get();
        assertEquals("Configuration : OK", ((TextView) a.findViewById(R.id.conf_statut)).getText().toString());
        ((EditText) a.findViewById(R.id.username)).setText(name);
        ((EditText) a.findViewById(R.id.password)).setText(pwd);
        a.findViewById(R.id.btn_login).performClick();
        return a;
    }

    @Test
    public void adminAdminOpensTheHomeWithSessionAndDistributor() {
        LoginActivity a = login("admin", "admin");
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // A successful login copies the distributor's name into the static field.
        assertEquals("DIST", DatabaseHelper.DISTRIBUTOR_NAME);
        // Session row 1 records that user 0, the seeded admin, is logged in.
        assertEquals(0, new DatabaseHelper(a).get_Session(1).getID_USER().intValue());
    }

    @Test
    public void wrongPasswordIsRefused() {
        LoginActivity a = login("admin", "wrong");
        // A refused login starts nothing, shows the error toast and leaves the distributor name
        // empty.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("Nom d'utilisateur ou mot de passe incorrect", ShadowToast.getTextOfLatestToast());
        assertEquals("", DatabaseHelper.DISTRIBUTOR_NAME);
    }

    @Test
    public void homeOpensEachScreen() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // buttons and screens are paired by index, so both arrays must keep the same order and
        // length.
        int[] buttons = {R.id.btn_vente, R.id.btn_stock, R.id.btn_duplicata, R.id.btn_historique, R.id.btn_statistique,
                R.id.btn_commande, R.id.btn_telecollect, R.id.btn_preparation, R.id.btn_setting, R.id.btn_ventes,
                R.id.btn_payment_cib, R.id.btn_test_imprimante, R.id.btn_teste_list};
        Class<?>[] screens = {choice_activity.class, Stock.class, duplicata.class, historique.class, Statistique.class,
                Commande.class, telecollect.class, preparation.class, setting_activity.class, Ventes.class,
                payment_cib.class, PosPrinterTestActivity.class, teste_list.class};
        // Each click's started activity is taken off the record before the next click, so
        // iteration k sees only the screen started by buttons[k].
        for (int k = 0; k < buttons.length; k++) {
            home.findViewById(buttons[k]).performClick();
            assertEquals(screens[k].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        // read back by Stock / duplicata and by TopUpHistory to return here
        assertEquals("FromMain", PreferenceManager.getDefaultSharedPreferences(home).getString("FromMain", ""));
        // The home also stores "from" as "mainActivity" while opening these screens.
        assertEquals("mainActivity", PreferenceManager.getDefaultSharedPreferences(home).getString("from", ""));
    }
}
