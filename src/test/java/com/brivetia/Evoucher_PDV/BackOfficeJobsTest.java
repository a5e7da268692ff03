/*
 * Runs the app's back-end jobs end to end against the BackOffice server that the fixture starts
 * for each test. Most tests call configured() to register the terminal and go through first use,
 * then sell through a sale screen, open a report or stock screen, or telecollect, and check both
 * the local database (db) and what the server recorded. Sales and reports go through
 * ShadowLooper.idleMainLooper so that posted work is done before the asserts. Telecollect runs on
 * a plain thread, so those tests poll with waitFor.
 */
package com.brivetia.Evoucher_PDV;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brivetia.Evoucher_PDV.Helper.DatabaseHelper;
import com.brivetia.Evoucher_PDV.model.configuration;
import com.brivetia.Evoucher_PDV.model.impression_telecollecte;
import com.brivetia.Evoucher_PDV.model.stock_online_item;
import com.brivetia.Evoucher_PDV.model.voucher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Map;

import evoucher.server.BackOffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The jobs that talk to the back-end, run against the replacement server started on a free port. */
@RunWith(RobolectricTestRunner.class)
public class BackOfficeJobsTest extends BackOfficeFixture {

    /**
     * The begin and end dates are both set to today, so the range covers only this test's sales.
     * The looper is idled after the click so that the list or total the screen fills is in place
     * before the activity is returned.
     */
    private <T extends Activity> T report(Class<T> c) {
        T a = Robolectric.buildActivity(c).setup().get();
        ((TextView) a.findViewById(R.id.DateBegin)).setText(today());
        ((TextView) a.findViewById(R.id.DateEnd)).setText(today());
        a.findViewById(R.id.btn_yes).performClick();
        ShadowLooper.idleMainLooper();
        return a;
    }

    @Test
    public void firstRunStoresConfigurationAndCatalogue() {
        // configured() registers the fixed ANDROID_ID with the server and then runs first use, so
        // the id returned here must be the one stored in configuration row 1.
        int idTpe = configured();
        configuration c = db.get_Configuration(1);
        assertEquals(idTpe, c.getID_TPE().intValue());
        // The host and port typed into the first-run dialog are stored as Ip1/Port1; this is how
        // later requests reach the fixture's free port.
        assertEquals(BackOffice.HOST + ":" + server.port(), c.getIp1() + ":" + c.getPort1());
        // A new terminal starts with a balance of 10000; other tests see this figure drop on the
        // server after a sale.
        assertEquals("10000", c.getCurrentSolde());
        assertEquals(5, db.getAllOperateur().size());
        assertEquals(BackOffice.DISTRIBUTOR, DatabaseHelper.DISTRIBUTOR_NAME);
        // Product names are the distributor's name followed by a suffix, so finding a stock row
        // for one proves that both the catalogue and the stock were downloaded.
        assertNotNull(db.Get_Stock_tpe_By_ID_prod(db.get_ProduitIdByName(BackOffice.DISTRIBUTOR + "_OOREDOO_100")));
        assertEquals("TOPUP_RECHARGEMENT", db.get_Produit(db.get_ProduitIdByName(BackOffice.DISTRIBUTOR + "_TOPUP_OOREDOO_FLEXY")).getCATEGORIE_PRODUIT());
    }

    /** Each request first probes the server's address; the probe's connection is closed, not left open. */
    @Test
    public void serverAddressProbeClosesItsConnection() throws Exception {
        // A bare ServerSocket on the server's host, on a free port (backlog 50), plays the
        // back-end so the test can inspect the raw probe connection.
        try (ServerSocket backEnd = new ServerSocket(0, 50, InetAddress.getByName(BackOffice.HOST))) {
            String port = String.valueOf(backEnd.getLocalPort());
            // The same host and port are given in both address slots, so the answer must be that
            // address written as host:port.
            assertEquals(BackOffice.HOST + ":" + port, new ConnectionDetector(RuntimeEnvironment.getApplication())
                    .Get_adresse_binder(BackOffice.HOST, BackOffice.HOST, "", "", port, port));
            try (Socket probe = backEnd.accept()) {
                probe.setSoTimeout(5000);
                // read() returns -1 only once the client has closed its side. A probe left open
                // would send nothing, hit the 5 s timeout and throw, which fails the test.
                assertEquals(-1, probe.getInputStream().read());
            }
        }
    }

    @Test
    public void unknownTerminalIsTold() {
        // The terminal is not registered on the server, so first use stores no configuration and
        // shows the server's message instead.
        firstRun();
        assertEquals(0, db.There_is_configuration());
        assertEquals("Tpe inexistant", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedOrderShowsTheServerReasonAndClosesTheCommand() {
        configured();
        // Nine vouchers from this button cost more than the 10000 starting balance, so the server
        // refuses the order.
        sell(ooredoo_list_prdct.class, R.id.oore2000, 9);
        assertEquals(" Solde insuffisant pour pouvoir effectuer cette commande ", ShadowToast.getTextOfLatestToast());
        // A refused order leaves no unfinished command and no unprinted voucher that a later run
        // could pick up.
        assertEquals(0, db.getAllCommandeTpe_non_terminer().size());
        assertEquals(0, db.Get_All_voucher_note_printed_count().size());
    }

    @Test
    public void transactionAndCommissionReportsListWhatWasSold() {
        configured();
        // Two vouchers totalling 200 are taken from the 10000 balance, which is why the sale row
        // in the transaction list reads 200 and then 9800.
        sell(ooredoo_list_prdct.class, R.id.oore100, 2);
        ListView transactions = report(Transaction.class).findViewById(R.id.listeTransaction);
        // Of the three rows listed, the one at index 1 is this sale.
        assertEquals(3, transactions.getAdapter().getCount());
        List<?> sale = (List<?>) transactions.getAdapter().getItem(1);
        assertEquals("200 Consommation de stock 9800", sale.get(0) + " " + sale.get(2) + " " + sale.get(3));
        assertEquals("4.0 DA", ((TextView) report(Commission.class).findViewById(R.id.totalCommission)).getText().toString());
    }

    @Test
    public void onlineStockListsTheServerStock() {
        configured();
        sell(ooredoo_list_prdct.class, R.id.oore100, 2);
        // The online stock screen reads the server's stock after the sale, so the product just
        // sold shows the server's remaining 998.
        ListView list = Robolectric.buildActivity(stock_online.class).setup().get().findViewById(R.id.listView_online_st);
        stock_online_item first = (stock_online_item) list.getAdapter().getItem(0);
        assertEquals(BackOffice.DISTRIBUTOR + "_OOREDOO_100 998", first.getNom_produit() + " " + first.getQuantite());
        stock_online screen = (stock_online) list.getContext();
        ((Spinner) screen.findViewById(R.id.searchSpin)).setSelection(3);   // Tous, OOREDOO, DJEZZY, MOBILIS, ...
        ((EditText) screen.findViewById(R.id.searchEdit)).setText("1000");
        // Idling lets the spinner selection and the text filter both take effect before the list
        // is read again.
        ShadowLooper.idleMainLooper();
        list = screen.findViewById(R.id.listView_online_st);
        // Spinner position 3 combined with the search text "1000" leaves exactly one product in
        // the list.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(BackOffice.DISTRIBUTOR + "_MOBILIS_1000", ((stock_online_item) list.getAdapter().getItem(0)).getNom_produit());
    }

    @Test
    public void printedVouchersAreTelecollectedOncePerVoucher() throws Exception {
        configured();
        // The sale prints only on the terminal's own printer model, so the model is set first;
        // without printing, nothing would be telecollected.
        ShadowBuild.setModel("P8000S");
        sell(ooredoo_list_prdct.class, R.id.oore100, 2);
        // The telecollect thread sends each printed voucher; server.telecollected() maps a voucher
        // id to the print date it received.
        waitFor(() -> server.telecollected().size() == 2);
        Map<Integer, String> first = server.telecollected();
        voucher printed = db.Get_First_Voucher_replicat().get(0);
        // The server keeps the print date without spaces, so the local date is compared with its
        // spaces removed.
        assertEquals(printed.getDATE_IMPRESSION_V().replace(" ", ""), first.get(printed.getID_VOUCHER()));
        waitFor(() -> db.Get_All_Voucher_Telecollect().isEmpty());   // what the back-end took leaves the list
        // A "Not_ok" record for a print that has already been sent forces a manual telecollect to
        // try again; the server's map must come out unchanged.
        db.Add_Impression_telecollecte(new impression_telecollecte(0, printed.getID_IMPRESSION(), "Not_ok"));
        Robolectric.buildActivity(telecollect.class).setup().get().findViewById(R.id.doTele).performClick();
        waitFor(() -> "Telecollecte a jour :)".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(first, server.telecollected());
    }
}
