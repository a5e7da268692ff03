package com.brivetia.Evoucher_PDV;

import com.brivetia.Evoucher_PDV.Helper.DatabaseHelper;
import com.brivetia.Evoucher_PDV.model.produit;
import com.brivetia.Evoucher_PDV.model.stock_online_item;
import com.brivetia.Evoucher_PDV.model.stock_tpe;
import com.brivetia.Evoucher_PDV.model.topUp;
import com.brivetia.Utilitaire;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UtilitaireTest {

    Utilitaire util = new Utilitaire();

    @Test
    public void amountsAreGroupedByThousandsAndPhonesByTwo() {
        assertEquals("1 234 567", util.separationParMilliers("1234567"));
        assertEquals("-12 500.75", util.separationParMilliers("-12500.75"));
        assertEquals("999", util.separationParMilliers("999"));
        assertEquals("solde", util.separationParMilliers("solde"));
        // TopUp puts the "0" back in front and expects 14 characters for a full number
        assertEquals("05 55 12 34 56", "0" + util.separationParCentaines("00555123456", ' '));
        assertEquals("5", util.separationParCentaines("005", ' '));
        assertEquals("0", util.separationParCentaines("00", ' '));
    }

    @Test
    public void categoryFollowsTheProductName() {
        assertEquals("VOUCHER", util.getProductCategorie("DIST_OOREDOO_100"));
        assertEquals("VOUCHER", util.getProductCategorie("DIST_ALGERIETELECOM_IDOOMADSL_PARTICULIER_500"));
        assertEquals("TOPUP_RECHARGEMENT", util.getProductCategorie("DIST_TOPUP_OOREDOO_FLEXY"));
        assertEquals("TOPUP_PF", util.getProductCategorie("DIST_TOPUP_PF_OOREDOO_FACTURE"));
    }

    @Test
    public void stockFiltersKeepProductsAndTheirStocksTogether() {
        List<produit> produits = Arrays.asList(
                new produit(1, "DIST_OOREDOO_100", 100, 1, 1, "", "VOUCHER"),
                new produit(2, "DIST_DJEZZY_200", 200, 2, 1, "", "VOUCHER"),
                new produit(3, "DIST_OOREDOO_500", 500, 1, 1, "", "VOUCHER"));
        List<stock_tpe> stocks = Arrays.asList(new stock_tpe(10, 3, 4), new stock_tpe(11, 2, 5), new stock_tpe(12, 1, 6));

        ArrayList<List> tous = util.resultSearchSpinner(stocks, produits, "Tous");
        assertEquals(3, tous.get(1).size());
        assertEquals(3, util.resultSearch(stocks, produits, "").get(0).size());

        ArrayList<List> ooredoo = util.resultSearchSpinner(stocks, produits, "Ooredoo");
        ArrayList<List> cinqCents = util.resultSearch((List<stock_tpe>) ooredoo.get(0), (List<produit>) ooredoo.get(1), "500");
        assertEquals(1, cinqCents.get(1).size());
        assertEquals(3, ((produit) cinqCents.get(1).get(0)).getID_PRODUIT().intValue());
        assertEquals(10, ((stock_tpe) cinqCents.get(0).get(0)).getID_STOCK_TPE().intValue());
    }

    @Test
    public void onlineStockFiltersOnTheName() {
        List<stock_online_item> items = Arrays.asList(new stock_online_item("DIST_MOBILIS_100", "3"),
                new stock_online_item("DIST_DJEZZY_100", "2"), new stock_online_item("DIST_MOBILIS_1000", "1"));
        assertEquals(3, util.resultSearchOnline(util.resultSearchSpinnerOnline(items, "Tous"), "").size());
        List<stock_online_item> mobilis = util.resultSearchSpinnerOnline(items, "MOBILIS");
        assertEquals(2, mobilis.size());
        assertEquals("DIST_MOBILIS_1000", util.resultSearchOnline(mobilis, "1000").get(0).getNom_produit());
    }

    @Test
    public void topUpsAreLoadedByStatusThenSearchedByPhone() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.addTopup(new topUp(null, 1, 500, "2026-01-01 10:00:00", "SUCCES", "05 55 12 34 56"));
        db.addTopup(new topUp(null, 1, 300, "2026-01-02 10:00:00", "ECHEC", "06 61 00 00 00"));
        db.addTopup(new topUp(null, 1, 200, "2026-01-03 10:00:00", "SUCCES", "07 70 11 22 33"));

        assertEquals(3, util.topUpResultSearchSpinner(RuntimeEnvironment.getApplication(), "Tous", 10).size());
        List<topUp> succes = util.topUpResultSearchSpinner(RuntimeEnvironment.getApplication(), "SUCCES", 10);
        assertEquals(2, succes.size());
        List<topUp> trouve = util.topUpResultSearch(succes, "0555 12");
        assertEquals(1, trouve.size());
        assertEquals(500, trouve.get(0).getAmount().intValue());
    }
}
