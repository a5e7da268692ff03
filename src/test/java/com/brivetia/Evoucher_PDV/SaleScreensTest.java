/*
 * Drives the sale, order, stock and duplicate screens under Robolectric against the fixture's
 * server and local database. Each test checks what was stored, what reached the printer, and the
 * balance on both sides. Printer output is read from PosPrinter's recorded paper lines and images,
 * counting from the size noted just before each action, so earlier output is ignored. Every test
 * calls configured() first. The tests that print on the built-in printer set the build model
 * before opening a screen, while the USB test routes bytes through the UsbPrinterConnection
 * shadow.
 */
package com.brivetia.Evoucher_PDV;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.brivetia.Evoucher_PDV.model.command_tpe;
import com.brivetia.Evoucher_PDV.model.produit;
import com.brivetia.Evoucher_PDV.model.voucher;
import com.pos.sdk.printer.PosPrinter;
import com.tormerix.define.ConstParam;
import com.tormerix.services.ServiceManager;
import com.tormerix.utils.SaveBitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;

import evoucher.server.BackOffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Voucher sale on the operator screens, Commande, Stock and duplicata, against the back-end replacement.
 * The sale screens print on the terminal's own printer (Build.MODEL P8000S); the recharge code goes on paper
 * as a picture drawn into the app's own cdr.png.
 */
@RunWith(RobolectricTestRunner.class)
public class SaleScreensTest extends BackOfficeFixture {

    /**
     * line is a paper size noted earlier, so the result is only what was printed since then; a
     * line above the current size throws IndexOutOfBoundsException.
     */
    private List<String> paperSince(int line) {
        List<String> paper = PosPrinter.getPaper();
        return paper.subList(line, paper.size());
    }

    /** The screen's own drawing of a clear code, as the terminal's printer binder hands it to the printer. */
    private static byte[] codePicture(Activity screen, String clearCode) throws Exception {
        // The old file is deleted so that the decode below can only read a drawing made by this
        // call.
        File own = new File(screen.getFilesDir(), "cdr.png");
        own.delete();
        // getMethod finds only public methods, so a screen without StandardizeCodeFormat or T2II
        // fails here with NoSuchMethodException. T2II receives the standardized code, not the
        // clear one.
        Object code = screen.getClass().getMethod("StandardizeCodeFormat", String.class).invoke(screen, clearCode);
        screen.getClass().getMethod("T2II", String.class).invoke(screen, code);
        // decodeFile returns null if T2II wrote no cdr.png, and the pixel read would then fail.
        Bitmap drawn = BitmapFactory.decodeFile(own.getPath());
        int[] pixels = new int[drawn.getWidth() * drawn.getHeight()];
        drawn.getPixels(pixels, 0, drawn.getWidth(), 0, 0, drawn.getWidth(), drawn.getHeight());
        // Pure black and pure white must both be present, so a blank or single-colour file fails.
        assertTrue("the code is drawn, dark on white", Arrays.stream(pixels).anyMatch(c -> c == Color.BLACK)
                && Arrays.stream(pixels).anyMatch(c -> c == Color.WHITE));
        // The drawing goes through the printer service's own bitmap conversion and is saved as
        // expected.bmp under BILL_Path. Its bytes are then directly comparable with the images the
        // printer records.
        SaveBitmap.saveBmp(ServiceManager.getInstence().getPrinter().getFixedBitmap(drawn), "expected.bmp");
        return Files.readAllBytes(Paths.get(ConstParam.BILL_Path, "expected.bmp"));
    }

    /** Each screen's code is its own copy: one voucher from each, bought, stored, printed once with its code, telecollected. */
    @Test
    public void eachOperatorScreenSellsAndPrintsTheServerVoucher() throws Exception {
        // The returned terminal id is what the server's balance is looked up by.
        int idTpe = configured();
        ShadowBuild.setModel("P8000S");
        // Each row holds the screen class, the button to tap, and the price that tap takes off the
        // balance.
        Object[][] screens = {
                {ooredoo_list_prdct.class, R.id.oore100, 100}, {djezzy_recharge_activity.class, R.id.djezz1200, 1200},
                {fix_particulier_products.class, R.id.fix_part_250, 250}, {Fix_pro_products.class, R.id.fix_pro_500, 500},
                {Adsl_particu_products.class, R.id.adsl_part_1000, 1000}, {Adsl_pro_products.class, R.id.adsl_pro_500, 500},
                {Product4gLteInternet.class, R.id.lteInternet1000, 1000}, {Product4gLteVoix.class, R.id.lteVoix200, 200},
                {IMadrasati_products.class, R.id.sosoustad1000, 1000}};
        // Both balances start at 10000. After all nine sales the expected value is 10000 - 5750 =
        // 4250.
        long solde = 10000;
        for (Object[] s : screens) {
            // These ids are snapshotted before the sale, so the set difference below leaves
            // exactly the voucher this sale telecollected.
            Set<Integer> sold = new TreeSet<>(server.telecollected().keySet());
            int line = PosPrinter.getPaper().size(), image = PosPrinter.getImages().size();
            Activity screen = sell((Class<? extends Activity>) s[0], (Integer) s[1], 1);
            // The wait needs both conditions: the server has one more voucher, and the local
            // telecollect queue has been emptied.
            waitFor(() -> server.telecollected().size() == sold.size() + 1 && db.get_Imp_tellecolecte_list().isEmpty());
            Set<Integer> now = new TreeSet<>(server.telecollected().keySet());
            now.removeAll(sold);
            voucher v = db.get_Voucher(now.iterator().next());
            // The stored code must be the server's encryption of that voucher's clear code.
            assertEquals(BackOffice.encrypt(server.clearCode(v.getID_VOUCHER())), v.getCODE_DE_RECHARGE());
            assertTrue(s[0] + " printed", paperSince(line).contains("N_Serie : " + v.getNUMERO_DE_SERIE()));
            // Exactly one slip shows a recharge code, so the voucher was printed once.
            assertEquals(s[0] + " slips", 1, paperSince(line).stream().filter(l -> l.contains("Code de recharge")).count());
            byte[] code = codePicture(screen, server.clearCode(v.getID_VOUCHER()));
            List<byte[]> images = PosPrinter.getImages();
            // The expected picture only needs to match one of the images printed since this sale
            // began.
            assertTrue(s[0] + " code", images.subList(image, images.size()).stream().anyMatch(i -> Arrays.equals(code, i)));
            solde -= (Integer) s[2];
            // The local balance is stored as a string, so it is compared with String.valueOf of
            // the running total.
            assertEquals(String.valueOf(solde), db.get_Configuration(1).getCurrentSolde());
        }
        // After the loop, the server's balance for this terminal must equal the local total.
        assertEquals(solde, server.balance(idTpe));
    }

    /** Robolectric's USB connection, its 1 KB pipe read while each transfer runs: what reaches the printer is kept. */
    @Implements(UsbDeviceConnection.class)
    public static class UsbPrinterConnection extends ShadowUsbDeviceConnection {
        /**
         * This buffer is static and shared across tests, so each test that uses it resets it
         * first.
         */
        static final ByteArrayOutputStream received = new ByteArrayOutputStream();

        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            // The read is started before super.bulkTransfer so that a write larger than the 1 KB
            // pipe does not block with no reader.
            InputStream pipe = getOutgoingDataStream();   // an unclaimed interface's pipe is closed
            CompletableFuture<byte[]> read = CompletableFuture.supplyAsync(() -> {
                // readNBytes stops early at end of stream; an IOException yields no bytes instead
                // of failing the transfer.
                try { return pipe.readNBytes(length); } catch (IOException e) { return new byte[0]; }
            });
            // join waits until the reader has the transfer's bytes, so received is complete by the
            // time the screen's call returns.
            int sent = super.bulkTransfer(endpoint, buffer, length, timeout);
            received.writeBytes(read.join());
            return sent;
        }
    }

    /** The Mobilis screen prints only on a USB printer: with one plugged, a tap buys one voucher of the tapped amount (Mobilis 500) and prints it there. */
    @Test
    @Config(shadows = UsbPrinterConnection.class)
    public void mobilisScreenBuysOneVoucherWithAUsbPrinter() throws InterruptedException {
        // The static buffer would otherwise still hold bytes from earlier tests.
        UsbPrinterConnection.received.reset();
        int idTpe = configured();
        // The second argument grants USB permission, so the screen can open the printer without a
        // permission request.
        shadowOf((UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE))
                .addOrUpdateUsbDevice(PrinterScreensTest.usbPrinter(), true);

        Algerie_telecom_prdc a = Robolectric.buildActivity(Algerie_telecom_prdc.class).setup().get();
        // While this lock is held, any server code that synchronizes on the same object must wait.
        // The timing check therefore measures only how fast the screen responds to the tap.
        synchronized (server) {
            long asked = System.nanoTime();
            shadowOf((ListView) a.findViewById(R.id.listView_mobilis_prodct)).performItemClick(2);
            assertTrue("the screen answers while the order is sent", System.nanoTime() - asked < 5_000_000_000L);
        }
        waitFor(() -> db.Get_Voucher_list__By_ID_Impression(111).size() == 1);
        List<voucher> stored = db.Get_Voucher_list__By_ID_Impression(111);   // the screen's mark of a printed voucher
        assertEquals(1, stored.size());
        String sent = new String(UsbPrinterConnection.received.toByteArray(), StandardCharsets.ISO_8859_1);
        assertTrue(sent.contains("N_Serie : " + stored.get(0).getNUMERO_DE_SERIE()));
        // the code's picture goes out as an ESC/POS raster (GS v 0), one bit a dark pixel
        Bitmap code = BitmapFactory.decodeFile(new File(a.getFilesDir(), "cdr.png").getPath());
        // row is the number of bytes per raster line; a 384-pixel width gives 48. The header is
        // matched with single-byte counts and zero high bytes, so it is found only while row and
        // height are each below 256. indexOf returning -1 makes at equal 7, which the next assert
        // rejects.
        int row = (code.getWidth() + 7) / 8, at = sent.indexOf(new String(new byte[]{0x1D, 0x76, 0x30, 0, (byte) row, 0,
                (byte) code.getHeight(), 0}, StandardCharsets.ISO_8859_1)) + 8;
        assertTrue(at >= 8);
        for (int y = 0; y < code.getHeight(); y++)
            for (int x = 0; x < code.getWidth(); x++) {
                int c = code.getPixel(x, y);
                // A pixel counts as dark if any one channel is at most 160. For example, (200,
                // 150, 200) is dark, while (170, 170, 170) is light.
                boolean dark = Color.red(c) <= 160 || Color.green(c) <= 160 || Color.blue(c) <= 160;
                // Bits go most significant first, and >> binds tighter than &. For x = 10 the bit
                // is in byte at + y*row + 1 under mask 0x20.
                assertEquals(dark, (sent.charAt(at + y * row + x / 8) & 0x80 >> x % 8) != 0);
            }
        assertEquals(BackOffice.encrypt(server.clearCode(stored.get(0).getID_VOUCHER())), stored.get(0).getCODE_DE_RECHARGE());
        assertEquals(db.get_ProduitIdByName(BackOffice.DISTRIBUTOR + "_MOBILIS_500"), stored.get(0).getID_PRODUIT().intValue());
        // Buying one 500 voucher leaves the server balance at 10000 - 500 = 9500.
        assertEquals(9500, server.balance(idTpe));
        // Once the order is answered, no unfinished order may remain in the local table.
        assertEquals(0, db.getAllCommandeTpe_non_terminer().size());
    }

    /** An order left unfinished (sent, never answered) is resent from the sale screen's warning, then the chosen voucher is printed. */
    @Test
    public void resendingAnUnfinishedOrderPrintsTheChosenVoucher() {
        configured();
        ShadowBuild.setModel("P8000S");
        int ooredoo100 = db.get_ProduitIdByName(BackOffice.DISTRIBUTOR + "_OOREDOO_100");
        // A local order row for one voucher is seeded; it was never answered, so the sale screen
        // finds it and warns.
        db.ADD_Comande_tpe(new command_tpe(0, ooredoo100, 1, "2026-01-01 10:00:00", 0, 1));
        int line = PosPrinter.getPaper().size();
        sell(ooredoo_list_prdct.class, R.id.oore100, 1);
        // The positive button on the warning resends the stored order.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, paperSince(line).stream().filter(l -> l.contains("Code de recharge")).count());
        assertEquals(0, db.getAllCommandeTpe_non_terminer().size());
        // Only the one resent voucher is bought, so the server balance drops by 100.
        assertEquals(9900, server.balance(1));
    }

    /** A resent order too small for the sale is only stored: the stock grows by what it brought, not by what this sale asked. */
    @Test
    public void resentOrderTooSmallForTheSaleAddsItsOwnQuantityToStock() {
        configured();
        ShadowBuild.setModel("P8000S");
        int ooredoo100 = db.get_ProduitIdByName(BackOffice.DISTRIBUTOR + "_OOREDOO_100");
        db.ADD_Comande_tpe(new command_tpe(0, ooredoo100, 1, "2026-01-01 10:00:00", 0, 1));
        // The sale asks for two, but the resent order brings only one.
        sell(ooredoo_list_prdct.class, R.id.oore100, 2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, db.Get_nbr_All_Voucher_note_printed(ooredoo100).size());
        // The stock is 1, the resent quantity, not the 2 this sale asked for.
        assertEquals(1, db.Get_Stock_tpe_By_ID_prod(ooredoo100).getSTOCK_AMOUNT().intValue());
    }

    @Test
    public void commandeStoresTheOrderedVouchersInStock() {
        configured();
        Commande c = Robolectric.buildActivity(Commande.class).setup().get();
        ((Spinner) c.findViewById(R.id.spinner)).setSelection(2);
        // Idling lets the first spinner's selection listener fill the second spinner before it is
        // set.
        ShadowLooper.idleMainLooper();
        ((Spinner) c.findViewById(R.id.spinner2)).setSelection(1);
        ((EditText) c.findViewById(R.id.input_nombre_pro)).setText("3");
        // The idle after the click runs the order's result on the main thread, including the
        // dialog checked below.
        c.findViewById(R.id.btn_com).performClick();
        ShadowLooper.idleMainLooper();
        int mobilis200 = db.get_ProduitIdByName(BackOffice.DISTRIBUTOR + "_MOBILIS_200");
        List<voucher> stock = db.Get_nbr_All_Voucher_note_printed(mobilis200);
        assertEquals(3, stock.size());
        for (voucher v : stock)
            assertEquals(BackOffice.encrypt(server.clearCode(v.getID_VOUCHER())), v.getCODE_DE_RECHARGE());
        assertEquals(3, db.Get_Stock_tpe_By_ID_prod(mobilis200).getSTOCK_AMOUNT().intValue());
        // Three vouchers at 200 each take the balance to 10000 - 600 = 9400.
        assertEquals("9400", db.get_Configuration(1).getCurrentSolde());
        assertEquals("Vous avez reçu 3 voucher(s) du produit " + BackOffice.DISTRIBUTOR + "_MOBILIS_200\nSTATUS : SUCCESS",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void stockListIsFilteredByOperatorThenText() {
        configured();
        Stock s = Robolectric.buildActivity(Stock.class).setup().get();
        ((Spinner) s.findViewById(R.id.searchSpin)).setSelection(3);
        // The operator filter is applied through the spinner listener, so the looper must run
        // before the list is read.
        ShadowLooper.idleMainLooper();
        ListView list = s.findViewById(R.id.list3);
        assertEquals(4, list.getAdapter().getCount());
        ((EditText) s.findViewById(R.id.searchEdit)).setText("500");
        // The list is looked up again after the text change, in case the screen replaced the view.
        list = s.findViewById(R.id.list3);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(BackOffice.DISTRIBUTOR + "_MOBILIS_500", ((produit) list.getAdapter().getItem(0)).getNAME_PRODUIT());
    }

    @Test
    public void duplicataReprintsThePrintedVouchersWithoutBuying() throws Exception {
        configured();
        ShadowBuild.setModel("P8000S");
        // Two vouchers at 200 are sold first, which puts the balance at 9600.
        sell(ooredoo_list_prdct.class, R.id.oore200, 2);
        waitFor(() -> server.telecollected().size() == 2 && db.get_Imp_tellecolecte_list().isEmpty());
        int line = PosPrinter.getPaper().size();
        duplicata d = Robolectric.buildActivity(duplicata.class).setup().get();
        // The screen pre-fills the count of printed vouchers, 2 here.
        assertEquals("2", ((EditText) d.findViewById(R.id.input_a)).getText().toString());
        d.findViewById(R.id.btn_duplicata).performClick();
        ShadowLooper.idleMainLooper();
        waitFor(() -> db.get_Imp_tellecolecte_list().isEmpty());
        for (int id : server.telecollected().keySet())
            assertTrue(paperSince(line).contains("N_Serie : " + db.get_Voucher(id).getNUMERO_DE_SERIE()));
        // The balance is still 9600, so reprinting bought nothing.
        assertEquals("9600", db.get_Configuration(1).getCurrentSolde());
        // with one voucher at a time allowed, the second alone is reprinted
        db.getWritableDatabase().execSQL("UPDATE configuration SET max_print = 1");
        int again = PosPrinter.getPaper().size();
        d = Robolectric.buildActivity(duplicata.class).setup().get();
        ((EditText) d.findViewById(R.id.input_de)).setText("2");
        d.findViewById(R.id.btn_duplicata).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(paperSince(again).contains("N_Serie : " + d.list_v.get(1).getNUMERO_DE_SERIE()));
    }
}
