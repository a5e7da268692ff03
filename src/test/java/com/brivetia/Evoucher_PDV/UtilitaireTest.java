package com.brivetia.Evoucher_PDV;

import com.brivetia.Evoucher_PDV.Helper.DatabaseHelper;
import com.brivetia.Evoucher_PDV.model.stock_online_item;
import com.brivetia.Evoucher_PDV.model.topUp;
import com.brivetia.Utilitaire;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
