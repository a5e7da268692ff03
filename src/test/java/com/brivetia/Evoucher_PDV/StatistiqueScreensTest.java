/*
 * Drives the history and statistics screens under Robolectric. Each test records sales through the
 * product screens, opens a tab host from a MainActivity button, and starts each tab's activity
 * from the intent the TabHost holds for it. The report helpers confirm both date pickers, tick any
 * options and submit, idling the main looper so the server's reply reaches the ListView or chart
 * before it is read. The fixture's server is shared within a test, so sales must be made before
 * the history or report is opened.
 */
package com.brivetia.Evoucher_PDV;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.view.LineChartView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The historique and Statistique tab hosts and what their tabs show, run against the back-end replacement. */
@RunWith(RobolectricTestRunner.class)
public class StatistiqueScreensTest extends BackOfficeFixture {

    /** The screen a tab of the host shows, started from the intent the host gave that tab. */
    private static <T extends Activity> T tab(TabActivity host, String tag, Class<T> c) {
        TabHost.TabSpec spec = shadowOf(host.getTabHost()).getSpecByTag(tag);
        // The shadow keeps the intent the host gave the tab as its content, and this intent is
        // used unchanged to start the tab's screen.
        Intent content = Shadow.<ShadowTabHost.ShadowTabSpec>extract(spec).getContentAsIntent();
        // buildActivity below builds class c whatever the intent names, so this check is what
        // catches a tab that launches a different screen.
        assertEquals(c.getName(), content.getComponent().getClassName());
        // setup runs create, start and resume, so the tab's list is already filled when the test
        // reads it.
        return Robolectric.buildActivity(c, content).setup().get();
    }

    private <T extends Activity> T fromHome(int button, Class<T> c) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The click only records a started intent; nothing runs until it is built below.
        main.findViewById(button).performClick();
        // getNextStartedActivity consumes the intent, so the extras MainActivity put in reach the
        // new screen, and a second call would return the next intent, not this one.
        return Robolectric.buildActivity(c, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Today's report (both date pickers open on today: OK), with the drawer's options, after ticking `options`. */
    private static RapportDesVentes report(RapportDesVentes r, int... options) {
        for (int date : new int[]{R.id.DateBegin, R.id.DateEnd}) {
            // Each picker opens on today, so confirming both gives a one-day range of today.
            r.findViewById(date).performClick();
            ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling lets the date listener fill its field before the next picker is opened.
            ShadowLooper.idleMainLooper();
        }
        // Options are ticked before submitting because the request is built when btn_yes is
        // pressed.
        for (int o : options) ((android.widget.CompoundButton) r.findViewById(o)).setChecked(true);
        r.findViewById(R.id.btn_yes).performClick();
        // The server's answer is applied on the main looper, so without idling the list would
        // still be empty.
        ShadowLooper.idleMainLooper();
        return r;
    }

    private static RapportDesVentes report(int... options) {
        return report(Robolectric.buildActivity(RapportDesVentes.class).setup().get(), options);
    }

    private static String row(RapportDesVentes r, int i) {
        JSONObject o = (JSONObject) ((ListView) r.findViewById(R.id.listeRapportVente)).getAdapter().getItem(i);
        // optString falls back when a key is absent, so rows without PRODUCT_NAME/QUANTITY, such
        // as the global sales rows, show ID_UNDER_VENDOR_FK and CA_VENTE_SOLDE instead (for
        // example "101 200").
        return o.optString("PRODUCT_NAME", o.optString("ID_UNDER_VENDOR_FK")) + " " + o.optString("QUANTITY", o.optString("CA_VENTE_SOLDE"));
    }

    private static String chartUrl(Activity a) {
        // Returns "" when the report has never stored a chart URL, so the contains checks below
        // then fail with the empty URL as message.
        return PreferenceManager.getDefaultSharedPreferences(a).getString("urlChart", "");
    }

    @Test
    public void historiqueTabsListCommandsSalesAndDuplicata() {
        configured();
        ShadowBuild.setModel("P8000S");
        // With the last argument as the count, this is one sale of two vouchers.
        sell(ooredoo_list_prdct.class, R.id.oore100, 2);
        Robolectric.buildActivity(duplicata.class).setup().get().findViewById(R.id.btn_duplicata).performClick();
        ShadowLooper.idleMainLooper();
        historique h = fromHome(R.id.btn_historique, historique.class);
        // Each tab lists exactly one entry: the command, the sale and the duplicate made above.
        assertEquals(1, ((ListView) tab(h, "Commande", command_hist.class).findViewById(R.id.list2)).getAdapter().getCount());
        assertEquals(1, ((ListView) tab(h, "Vente", custom_Activity.class).findViewById(R.id.list1)).getAdapter().getCount());
        assertEquals(1, ((ListView) tab(h, "Duplicata", custom_Activity2.class).findViewById(R.id.list1)).getAdapter().getCount());
    }

    @Test
    public void salesReportBuildsItsChartFromTheComparedReport() {
        configured();
        sell(ooredoo_list_prdct.class, R.id.oore100, 1);
        sell(ooredoo_list_prdct.class, R.id.oore200, 2);
        Statistique s = fromHome(R.id.btn_statistique, Statistique.class);
        RapportDesVentes r = report(tab(s, "Rapport Comparatif", RapportDesVentes.class));
        // Row 1 is the second product sold; 400 is its 2 sales of 200.
        assertEquals(evoucher.server.BackOffice.DISTRIBUTOR + "_OOREDOO_200 400", row(r, 1));
        ArrayList<View> lineChartButton = new ArrayList<>(); // the screen's COURBE button, next to GRAPHE
        r.getWindow().getDecorView().findViewsWithText(lineChartButton, "COURBE", View.FIND_VIEWS_WITH_TEXT);
        // get(0) throws if no view carries the text, so a missing button fails here.
        lineChartButton.get(0).performClick();
        ShadowLooper.idleMainLooper();
        List<Float> tops = new ArrayList<>();
        // Takes the first point of each line; 100 is 1×100 and 400 is 2×200, in the same order as
        // the report rows.
        for (Line l : ((LineChartView) r.findViewById(R.id.chart)).getLineChartData().getLines()) tops.add(l.getValues().get(0).getY());
        assertEquals(List.of(100f, 400f), tops);
    }

    /** The chart page loads from the server; leaving by Back while it loads leaves its 20 s load timer nothing to stop. */
    @Test
    public void graphLoadsTheServerChartPage() throws InterruptedException {
        configured();
        sell(ooredoo_list_prdct.class, R.id.oore100, 2);
        RapportDesVentes r = report();
        // The button starts WebGraphicChart, which is built from that intent next.
        r.findViewById(R.id.graphe).performClick();
        WebGraphicChart w = Robolectric.buildActivity(WebGraphicChart.class, shadowOf(r).getNextStartedActivity()).setup().get();
        String url = shadowOf(w.wv1).getLastLoadedUrl();
        // The page comes from the fixture's local server on its own port.
        assertTrue(url, url.startsWith("http://127.0.0.1:" + server.port() + "/EVOUCHER_BACKOFFICE/"));
        w.new MyWebViewClient().onPageStarted(w.wv1, url, null);   // Robolectric's WebView loads no page itself
        w.onBackPressed();
        // Waits past the 20 s timer so its thread has finished before the started screen is read.
        joinAppThreads(25000);   // the load timer's 20 s
        ShadowLooper.idleMainLooper();
        assertEquals(Statistique.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void reportOptionsPickTheServerReportAndItsChartPage() {
        configured();
        sell(ooredoo_list_prdct.class, R.id.oore100, 2);
        // With quantity and periodic ticked, rows carry product name and quantity, and the chart
        // page is hichq.jsp.
        RapportDesVentes r = report(R.id.quantite, R.id.periodiques);
        assertEquals(evoucher.server.BackOffice.DISTRIBUTOR + "_OOREDOO_100 2", row(r, 0));
        assertTrue(chartUrl(r), chartUrl(r).contains("/hichq.jsp?"));
        // Global sales give rows keyed by vendor and turnover, and pdvcahich.jsp as chart page.
        r = report(R.id.ventesGlobales);
        assertEquals("101 200", row(r, 0));
        assertTrue(chartUrl(r), chartUrl(r).contains("/pdvcahich.jsp?"));
    }

    @Test
    public void reportNeedsDatesSaysWhenEmptyAndWhenTheServerIsAway() {
        configured();
        RapportDesVentes r = Robolectric.buildActivity(RapportDesVentes.class).setup().get();
        // No dates have been picked yet, so the request is refused before reaching the server.
        r.findViewById(R.id.btn_yes).performClick();
        assertEquals("Veuillez vérifier vos informations", ShadowToast.getTextOfLatestToast());
        report(r);
        // With no sales, the report is empty and BackTrans is shown.
        assertEquals(View.VISIBLE, r.findViewById(R.id.BackTrans).getVisibility());
        // Cleared so the null check below sees only what the GRAPHE click starts.
        shadowOf(r).clearNextStartedActivities();
        r.findViewById(R.id.graphe).performClick();
        assertNull(shadowOf(r).getNextStartedActivity());
        // Stopping the server makes the next request fail to connect.
        server.stop();
        report(r);
        assertEquals("Connexion au serveur impossible, veuillez vérifier vos paramètres", ShadowToast.getTextOfLatestToast());
    }
}
