/*
 * Checks the choice screens' navigation with no server. @Before stores a configuration row.
 * leadsTo clicks a button and reads which activity that click started, and backGoesTo does the
 * same for Back. categorie reads the TOPUP_CATEGORIE preference that the service screen writes
 * before it moves on.
 */
package com.brivetia.Evoucher_PDV;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.brivetia.Evoucher_PDV.Helper.DatabaseHelper;
import com.brivetia.Evoucher_PDV.model.configuration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChoiceScreensTest {

    @Before
    public void configured() {
        // The last three values come back on screen: "250" is shown as the commission "250 DA",
        // and "15000" is shown as the total "15 000 DA".
        new DatabaseHelper(RuntimeEnvironment.getApplication()).Add_Configuration(new configuration(1, 1, "127.0.0.1", "127.0.0.1",
                "127.0.0.1", "127.0.0.1", "8989", "8989", 10, 1, 10, "1", 1, "1", "vendeur", "OK", 100, "15000", "250"));
    }

    private void leadsTo(Class<? extends Activity> screen, int button, Class<?> target) {
        Activity a = Robolectric.buildActivity(screen).setup().get();
        a.findViewById(button).performClick();
        // Robolectric records started activities instead of launching them. getNextStartedActivity
        // takes the most recent one off that record, so this checks the target of this click
        // alone.
        assertEquals(target.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    private void backGoesTo(Class<? extends Activity> screen, Class<?> target) {
        Activity a = Robolectric.buildActivity(screen).setup().get();
        // Back is checked the same way, by the activity the screen starts rather than by the
        // screen finishing.
        a.onBackPressed();
        assertEquals(target.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    private String categorie() {
        // The default is empty, so a screen that never wrote the category compares as "".
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("TOPUP_CATEGORIE", "");
    }

    /** Vente -> En ligne -> each service, its categories and choosers, down to the product screens. */
    @Test
    public void saleChoicesLeadThroughServicesAndCategoriesToTheProductScreens() {
        leadsTo(choice_activity.class, R.id.Offline_Button, MainActivity.class);
        leadsTo(choice_activity.class, R.id.Online_Button, service_choice_activity.class);
        Activity services = Robolectric.buildActivity(service_choice_activity.class).setup().get();
        // The service screen shows the commission from the configuration with " DA" added.
        assertEquals("250 DA", ((TextView) services.findViewById(R.id.montantCommission)).getText().toString());
        leadsTo(service_choice_activity.class, R.id.Services_facure_Button, ChoixTypePF.class);
        // The bill-payment and recharge buttons each store their category before leaving; the
        // product screens further on filter by it.
        assertEquals("TOPUP_PF", categorie());
        leadsTo(service_choice_activity.class, R.id.recharge_button, ChoixTypeRechargement.class);
        assertEquals("TOPUP_RECHARGEMENT", categorie());
        leadsTo(service_choice_activity.class, R.id.Licence_logiciels_Button, ImadrassatiChoice.class);
        leadsTo(ImadrassatiChoice.class, R.id.Imadrassati, IMadrasati_products.class);
        Activity recharge = Robolectric.buildActivity(ChoixTypeRechargement.class).setup().get();
        // The total is shown with its thousands grouped by a space.
        assertEquals("15 000 DA", ((TextView) recharge.findViewById(R.id.montantTotale)).getText().toString());
        leadsTo(ChoixTypeRechargement.class, R.id.btn_vouchers, product_choice.class);
        leadsTo(product_choice.class, R.id.btn_pr_mobilis, Algerie_telecom_prdc.class);
        leadsTo(product_choice.class, R.id.btn_pr_algerie_telecom, Choice_int_fix.class);
        leadsTo(Choice_int_fix.class, R.id.btn_fixe, choice_pro_partic.class);
        leadsTo(choice_pro_partic.class, R.id.pro_fix_Button, Fix_pro_products.class);
        backGoesTo(Choice_int_fix.class, product_choice.class);
    }
}
