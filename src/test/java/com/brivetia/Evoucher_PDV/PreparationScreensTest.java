/*
 * Tests dispatching stock to sub-vendors and listing those dispatches against the fixture's
 * server. prepare drives the preparation screen: it picks the sub-vendor and PRODUCT, enters a
 * quantity, confirms, then waits for the server's answer dialog and returns its text. states opens
 * the state list from the same screen's menu through pre_preparation_etat, with this year's full
 * date range, and returns etat_preparation once its list has arrived. Timing asserts check that
 * the main thread is not held while the server works.
 */
package com.brivetia.Evoucher_PDV;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import evoucher.server.BackOffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Dispatching stock to sub-vendors (preparation) and listing what was dispatched (pre_preparation_etat, etat_preparation). */
@RunWith(RobolectricTestRunner.class)
public class PreparationScreensTest extends BackOfficeFixture {

    /**
     * Sub-vendors appear in the spinner as "id/name"; states() checks that only the part before
     * the slash is passed on as the Commercant extra.
     */
    private static final String PRODUCT = BackOffice.DISTRIBUTOR + "_OOREDOO_100", KIOSK = "1011/Kiosque A1";

    /**
     * The spinner is left as it was if no item matches. Idling afterwards lets the selection
     * listeners run; the product spinner may depend on the sub-vendor chosen.
     */
    private static void choose(Spinner sp, String item) {
        for (int k = 0; k < sp.getAdapter().getCount(); k++)
            if (sp.getAdapter().getItem(k).toString().equals(item)) sp.setSelection(k);
        ShadowLooper.idleMainLooper();
    }

    /** Prepares n vouchers of PRODUCT for the sub-vendor sub (as its spinner shows it); returns the answer dialog's text. */
    private String prepare(String sub, String n) throws InterruptedException {
        preparation screen = Robolectric.buildActivity(preparation.class).setup().get();
        ShadowLooper.idleMainLooper();
        choose(screen.findViewById(R.id.spinner_commercant), sub);
        choose(screen.findViewById(R.id.spinner_produit_commercant), PRODUCT);
        ((EditText) screen.findViewById(R.id.input_nombre_pro_commercant)).setText(n);
        screen.findViewById(R.id.btn_preparation).performClick();
        AlertDialog confirmation = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The time is measured around the confirm click. If the request ran on the main thread,
        // the click would not come back within 5 s.
        long asked = System.nanoTime();
        confirmation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue("the screen answers while the preparation is sent", System.nanoTime() - asked < 5_000_000_000L);
        // The wait after this sleep polls at most 200 × 50 ms, about 10 s, so the screen's delay
        // is slept through first.
        Thread.sleep(10000);   // the screen waits this long before it shows the server's answer
        // The answer is told apart from the confirmation by object identity: any newer dialog is
        // taken as the server's reply.
        waitFor(() -> ShadowAlertDialog.getLatestDialog() != confirmation);
        return dialogText();
    }

    /** Picks a date in the dialog that a date button of pre_preparation_etat opens (month 0-based, as the picker's). */
    private static void pick(pre_preparation_etat etat, int button, int month, int day) {
        etat.findViewById(button).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's current year is kept, so 1 January to 31 December covers today's
        // preparations.
        picker.updateDate(picker.getDatePicker().getYear(), month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The state screen, reached from preparation's menu through pre_preparation_etat with the sub-vendor, PRODUCT and this year's dates chosen;
     *  it opens while the server is still busy, and is returned once its list is filled. */
    private etat_preparation states(String sub) throws InterruptedException {
        preparation screen = Robolectric.buildActivity(preparation.class).setup().get();
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_etat));
        pre_preparation_etat etat = Robolectric.buildActivity(pre_preparation_etat.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        choose(etat.findViewById(R.id.spinner_commercant_etat), sub);
        choose(etat.findViewById(R.id.spinner_produit_commercant_etat), PRODUCT);
        pick(etat, R.id.imageButton1, Calendar.JANUARY, 1);
        pick(etat, R.id.imageButton2, Calendar.DECEMBER, 31);
        etat.findViewById(R.id.btn_get_etat_pre_command).performClick();
        Intent next = shadowOf(etat).getNextStartedActivity();
        assertEquals(sub.split("/")[0], next.getStringExtra("Commercant"));
        etat_preparation states;
        // The screen is built while this thread holds the server object's monitor, and it must
        // still open within 5 s, so it cannot wait for its list on the main thread.
        synchronized (server) {
            long asked = System.nanoTime();
            states = Robolectric.buildActivity(etat_preparation.class, next).setup().get();
            assertTrue("the screen opens while its list is asked for", System.nanoTime() - asked < 5_000_000_000L);
        }
        ListView list = states.findViewById(R.id.liste_etat_preparation);
        // The list's adapter is set only once the answer has arrived; a null adapter means the
        // screen is still waiting.
        waitFor(() -> list.getAdapter() != null);
        return states;
    }

    private static String dialogText() {
        return shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
    }

    @Test
    public void preparationIsRecordedAndItsStateListed() throws Exception {
        configured();
        // Preparations are numbered in order, 1 and then 2. The sub-vendor's name in each answer
        // comes from its spinner entry.
        assertEquals("Préparation n°1 effectuée : 3 voucher(s) pour Kiosque A1", prepare(KIOSK, "3"));
        assertEquals("Préparation n°2 effectuée : 2 voucher(s) pour Kiosque B1", prepare("1012/Kiosque B1", "2"));

        ListView list = states(KIOSK).findViewById(R.id.liste_etat_preparation);
        // Only KIOSK's preparation is listed; the one for the second kiosk is filtered out by
        // sub-vendor.
        assertEquals(1, list.getAdapter().getCount());
        TextView state = list.getAdapter().getView(0, null, list).findViewById(R.id.date_time);
        assertTrue(state.getText().toString(), state.getText().toString().endsWith("Statut : Terminée"));
        AlertDialog before = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Clicking the row opens a detail dialog, again recognised by identity against the latest
        // dialog before the click.
        shadowOf(list).performItemClick(0);
        waitFor(() -> ShadowAlertDialog.getLatestDialog() != before);
        assertTrue(dialogText().startsWith("Preparation 1\nProduit : " + PRODUCT + "\nQuantite : 3"));
    }

    @Test
    public void refusedPreparationShowsTheServerReasonAndNothingIsListed() throws Exception {
        configured();
        preparation screen = Robolectric.buildActivity(preparation.class).setup().get();
        ((EditText) screen.findViewById(R.id.input_nombre_pro_commercant)).setText("");
        screen.findViewById(R.id.btn_preparation).performClick();
        assertEquals("Merci de choisir un produit et une quantité", ShadowToast.getTextOfLatestToast());
        // 5000 vouchers exceed the stock, so the server refuses and its reason becomes the dialog
        // text.
        assertEquals("Stock insuffisant", prepare(KIOSK, "5000"));
        assertEquals(0, ((ListView) states(KIOSK).findViewById(R.id.liste_etat_preparation)).getAdapter().getCount());
        // An empty state list comes with a "Pas de résultats" dialog.
        assertEquals("Pas de résultats", dialogText());
    }
}
