/*
 * Exercises the top-up screen and the screens it opens under Robolectric, checking both what the
 * user sees (fields, toasts, dialogs, errors) and the effects on the fixture's server balance and
 * local db. Helpers reach TopUp through the recharge chooser, type into fields and send with a
 * secret code, idling the main looper so the server's answer is applied. forResult runs a child
 * screen started for a result and hands its result code and intent back to the caller, and it
 * nests, so a child can open its own child. configured() returns the terminal id whose balance is
 * read; the last test shows it starts at 10000, so every send is checked as 10000 less the amounts
 * that went through.
 */
package com.brivetia.Evoucher_PDV;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brivetia.Evoucher_PDV.model.topUp;
import com.pos.sdk.accessory.PosAccessoryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import evoucher.server.BackOffice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** TopUp and the screens it opens (offers, contacts, secret code, history), run against the back-end replacement. */
@RunWith(RobolectricTestRunner.class)
public class TopUpScreensTest extends BackOfficeFixture {

    /** Recharge -> Top-up, as a person goes. */
    private TopUp openTopUp() {
        ChoixTypeRechargement choix = Robolectric.buildActivity(ChoixTypeRechargement.class).setup().get();
        // The click only records an intent; the TopUp built from it gets whatever extras the
        // chooser set.
        choix.findViewById(R.id.btn_topup).performClick();
        return Robolectric.buildActivity(TopUp.class, shadowOf(choix).getNextStartedActivity()).setup().get();
    }

    /** Clicks `button` on `from`, runs the screen it opens for a result with `act`, and hands the result back. */
    private <T extends Activity> void forResult(Activity from, int button, Class<T> c, java.util.function.Consumer<T> act) {
        from.findViewById(button).performClick();
        // Null here, and a NullPointerException, means the click did not use
        // startActivityForResult.
        ShadowActivity.IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(c.getName(), asked.intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(c, asked.intent).setup().get();
        // act must make the screen set its result before returning, since the result is read right
        // after.
        act.accept(screen);
        // receiveResult runs the caller's onActivityResult with the child's code and intent, as
        // Android does when the child finishes.
        shadowOf(from).receiveResult(asked.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private void typeNumber(TopUp a, String phone) {
        // The first two digits are typed on their own before the full number, so the field's text
        // watchers see the prefix as a person typing would.
        type(a, R.id.NumeroDeTel, phone.substring(0, 2));
        type(a, R.id.NumeroDeTel, phone);
    }

    private void send(TopUp a, String code) {
        type(a, R.id.CodeSecret, code);
        a.findViewById(R.id.Envoyer).performClick();
        // Idling lets the server's answer reach the screen before the test reads it.
        ShadowLooper.idleMainLooper();
    }

    private static String dialogText() {
        // Reads the text of the newest dialog, so it must be called right after the action that
        // opens it.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_dialog)).getText().toString();
    }

    private static ListView filtered(TopUpHistory h, String status) {
        Spinner spinner = h.findViewById(R.id.searchSpin);
        // If no spinner item equals status the selection stays as it was; if several do, the last
        // wins.
        for (int i = 0; i < spinner.getCount(); i++) if (spinner.getItemAtPosition(i).equals(status)) spinner.setSelection(i);
        // Idling lets the list be refiltered for the new selection.
        ShadowLooper.idleMainLooper();
        return h.findViewById(R.id.topupHistoryList);
    }

    /** Drawer "Paramètres" opens the secret-code dialog; fills it and presses Yes. */
    private static Dialog changeCode(TopUp a, String current, String code, String confirm) {
        ((ListView) a.findViewById(R.id.menuOnLine)).performItemClick(null, 0, 0);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.currentCode)).setText(current);
        ((EditText) d.findViewById(R.id.newCode)).setText(code);
        ((EditText) d.findViewById(R.id.confirmeCode)).setText(confirm);
        d.findViewById(R.id.btn_yes).performClick();
        // The dialog is returned so the caller can read its field errors or press Yes again.
        return d;
    }

    @Test
    public void offerChosenInTheListReachesTopUp() {
        int idTpe = configured();
        TopUp a = openTopUp();
        typeNumber(a, "0555123456");
        // The default offer is set from the number alone, before any offer is chosen.
        assertEquals("FLEXY", text(a, R.id.choixOffre));
        forResult(a, R.id.choixOffre, OperatorOfferActivity.class, offers -> {
            ListView list = offers.findViewById(R.id.offerList);
            // populateItems creates the row views so getChildAt returns them.
            shadowOf(list).populateItems();
            list.getChildAt(1).performClick();
            offers.findViewById(R.id.Ok).performClick();
        });
        // The chosen offer's name and its amount both reach TopUp.
        assertEquals("PASS1000 1000", text(a, R.id.choixOffre) + " " + text(a, R.id.Montant));
        send(a, "0000");
        // 10000 less the 1000 of the chosen offer.
        assertEquals(9000, server.balance(idTpe));
    }

    /** Paiement de factures -> Facture: the operator's bill product is sent; ConnectionDetector lights the terminal's green LED. */
    @Test
    public void billPaymentIsSentAsTheOperatorsBillAndGetsTheServerAnswer() {
        int idTpe = configured();
        // Sets Build.MODEL so code that checks the device model sees this value.
        ShadowBuild.setModel("P8000S");
        ChoixTypePF choix = Robolectric.buildActivity(ChoixTypePF.class).setup().get();
        choix.findViewById(R.id.btn_facture).performClick();
        TopUp a = Robolectric.buildActivity(TopUp.class, shadowOf(choix).getNextStartedActivity()).setup().get();
        typeNumber(a, "0555123456");
        type(a, R.id.Montant, "2500");
        send(a, "0000");
        assertEquals("Recharge effectuée : 2500 DA au 0555123456", dialogText());
        // 10000 less the 2500 bill.
        assertEquals(7500, server.balance(idTpe));
        topUp sent = db.getTopupByStatu(TopUp.TAG_STATUS_SUCCES).get(0);
        // The sent record's product is the operator's bill product, not the plain top-up product.
        assertEquals(db.get_ProduitIdByName(BackOffice.DISTRIBUTOR + "_TOPUP_PF_OOREDOO_FACTURE"), sent.getIdProduct().intValue());
        // Masking with 32|128 (160) keeps two LED bits; 32 means bit 32 is on and bit 128 off.
        assertEquals(32, PosAccessoryManager.getDefault().getLed() & (32 | 128));
    }

    @Test
    public void contactAddedThenPickedFillsTheNumber() {
        configured();
        TopUp a = openTopUp();
        forResult(a, R.id.browseContact, ContactListActivity.class, contacts -> {
            // Adding a contact is a screen for a result inside the contact list's own screen for a
            // result.
            forResult(contacts, R.id.addContact, ContactAddActivity.class, add -> {
                type(add, R.id.nomContacte, "Karim");
                type(add, R.id.phone1, "0661234567");
                add.findViewById(R.id.done).performClick();
            });
            ExpandableListView list = contacts.findViewById(R.id.contactList);
            list.expandGroup(0);
            // In the flat list, position 0 is the expanded group's header, so position 1 is its
            // first contact.
            list.performItemClick(null, 1, 0);
        });
        // The picked number is shown in pairs of digits.
        assertEquals("06 61 23 45 67", text(a, R.id.NumeroDeTel));
        // Operator and default offer follow from the picked number as they do for a typed one.
        assertEquals("OPERATEUR : MOBILIS", text(a, R.id.operateur));
        assertEquals("ARSSELLI", text(a, R.id.choixOffre));
    }

    @Test
    public void changedSecretCodeIsKeptAndAsked() {
        int idTpe = configured();
        TopUp a = openTopUp();
        // 0000 is the code in place before any change.
        changeCode(a, "0000", "4321", "4321");
        assertEquals("4321", db.Get_ValidatingCode(1).getValidationCode());
        typeNumber(a, "0555123456");
        type(a, R.id.Montant, "300");
        send(a, "0000");
        // The old code is refused, so nothing is sent.
        assertEquals("Code de securité eronné", ShadowToast.getTextOfLatestToast());
        send(a, "4321");
        // 10000 less 300: only the send with the new code reached the server.
        assertEquals(9700, server.balance(idTpe));
    }

    @Test
    public void historyListsByStatusAndResendGetsTheServerAnswer() {
        int idTpe = configured();
        TopUp a = openTopUp();
        typeNumber(a, "0555123456");
        type(a, R.id.Montant, "8000");
        // 8000 goes through, leaving 2000.
        send(a, "0000");
        typeNumber(a, "0555123456");
        type(a, R.id.Montant, "5000");
        // The 5000 send exceeds the 2000 left and ends up in the failed list checked below.
        send(a, "0000");
        // a top-up whose answer never came back
        db.addTopup(new topUp(0, 80, 1500, "", TopUp.TAG_STATUS_TIMEOUT, "05 55 98 76 54"));
        a.findViewById(R.id.historique).performClick();
        TopUpHistory h = Robolectric.buildActivity(TopUpHistory.class, shadowOf(a).getNextStartedActivity()).setup().get();
        // Adapter counts include the footer: 3 records are the success, the failure and the
        // timeout.
        assertEquals(3, filtered(h, "Tous").getAdapter().getCount() - 1); // less the "Afficher plus" footer
        // The search is spaced differently from the stored number, yet matches that one record.
        type(h, R.id.searchEdit, "0555 98");
        assertEquals(1500, ((topUp) filtered(h, "Tous").getAdapter().getItem(0)).getAmount().intValue());
        assertEquals(1, filtered(h, "Tous").getAdapter().getCount() - 1);
        // Cleared so the status filters below see all records.
        type(h, R.id.searchEdit, "");
        ListView list = filtered(h, TopUp.TAG_STATUS_ECHEC);
        assertEquals(1, list.getAdapter().getCount() - 1);
        assertEquals(5000, ((topUp) list.getAdapter().getItem(0)).getAmount().intValue());
        list = filtered(h, TopUp.TAG_STATUS_TIMEOUT);
        shadowOf(list).populateItems();
        // Resends the timed-out 1500 top-up from its row.
        list.getChildAt(0).findViewById(R.id.resendTopup).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Recharge effectuée : 1500 DA au 0555987654", dialogText());
        // 2000 left after the first send, less the resent 1500.
        assertEquals(500, server.balance(idTpe));
        // The first 8000 and the resent 1500.
        assertEquals(2, db.getTopupByStatu(TopUp.TAG_STATUS_SUCCES).size());
    }

    @Test
    public void contactFormRefusesMissingMalformedAndKnownContacts() {
        configured();
        ContactAddActivity add = Robolectric.buildActivity(ContactAddActivity.class).setup().get();
        type(add, R.id.nomContacte, "Karim");
        // A name without any number is refused.
        add.findViewById(R.id.done).performClick();
        assertEquals("Infos manquantes", ShadowToast.getTextOfLatestToast());
        // A ten-digit number this prefix is refused for its format.
        type(add, R.id.phone1, "0861234567");
        add.findViewById(R.id.done).performClick();
        assertEquals("Format du numéro incorrecte", ShadowToast.getTextOfLatestToast());
        type(add, R.id.phone1, "0661234567");
        // A valid contact is saved and the screen is left.
        add.findViewById(R.id.done).performClick();
        add = Robolectric.buildActivity(ContactAddActivity.class).setup().get();
        type(add, R.id.nomContacte, "Nadia");
        // The same number as a second phone under another name is still refused.
        type(add, R.id.phone2, "0661234567");
        add.findViewById(R.id.done).performClick();
        assertEquals("Nom du contacte ou numéro de tel existe déja", ShadowToast.getTextOfLatestToast());
        // Only the first contact reached the db.
        assertEquals(1, db.Get_all_contacte().size());
    }

    @Test
    public void codeDialogRefusesWrongCodesAndCanSwitchTheCodeOff() {
        int idTpe = configured();
        TopUp a = openTopUp();
        Dialog d = changeCode(a, "1111", "4321", "4321");
        // A wrong current code sets an error on that field and keeps the dialog's values unsaved.
        assertEquals("Le code introduit n'est pas le code actuel", ((EditText) d.findViewById(R.id.currentCode)).getError().toString());
        d = changeCode(a, "0000", "4321", "4322");
        // Matching current code but different new codes sets the error on newCode.
        assertEquals("Les codes ne sont pas identiques", ((EditText) d.findViewById(R.id.newCode)).getError().toString());
        // Neither refused attempt changed the stored code.
        assertEquals("0000", db.Get_ValidatingCode(1).getValidationCode());
        ((CheckBox) d.findViewById(R.id.useIdVendor)).setChecked(true);
        // The same dialog is submitted again, now with useIdVendor ticked.
        d.findViewById(R.id.btn_yes).performClick();
        assertEquals(View.INVISIBLE, a.findViewById(R.id.CodeSecretLayout).getVisibility());
        a = openTopUp();   // with no code asked, Done on the amount sends
        typeNumber(a, "0555123456");
        type(a, R.id.Montant, "300");
        ((EditText) a.findViewById(R.id.Montant)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // 10000 less the 300 sent with no code.
        assertEquals(9700, server.balance(idTpe));
    }

    @Test
    public void topUpIsNotSentWithABadNumberOrAmountOrWhileOneIsUnanswered() {
        int idTpe = configured();
        TopUp a = openTopUp();
        // Nine digits are refused before sending.
        typeNumber(a, "055512345");
        type(a, R.id.Montant, "300");
        send(a, "0000");
        assertEquals("Veuillez reverifier le numéro de téléphone ", ShadowToast.getTextOfLatestToast());
        typeNumber(a, "0555123456");
        // A zero amount is refused.
        type(a, R.id.Montant, "0");
        send(a, "0000");
        assertEquals("Veuillez reverifier le solde à envoyer", ShadowToast.getTextOfLatestToast());
        type(a, R.id.Montant, "1000");
        ((EditText) a.findViewById(R.id.Montant)).append("0");
        ((EditText) a.findViewById(R.id.Montant)).append("5");  // 100005 is over the 10000 DA bound: refused
        assertEquals("10000", text(a, R.id.Montant));
        // A timed-out record left in the db blocks every new send until it is closed.
        db.addTopup(new topUp(0, 80, 1500, "", TopUp.TAG_STATUS_TIMEOUT, "05 55 98 76 54"));
        type(a, R.id.Montant, "300");
        send(a, "0000");
        assertEquals("1 opération(s) de topup non terminée(s). Veuillez la(es) cloturer", dialogText());
        // None of the refused sends reached the server: the balance is still 10000.
        assertEquals(10000, server.balance(idTpe));
    }
}
