/*
 * Exercises each printing path of the app against the fixture's server. The paths are the offline
 * sale screen reached through Ventes' tab, and the terminal's own printer, whose PosPrinter
 * collects printed lines in getPaper(). They also include a USB printer whose bytes
 * SaleScreensTest.UsbPrinterConnection keeps in received, a Wi-Fi printer played by a local
 * socket, and Bluetooth through Robolectric's adapter shadow. USB tests add a device to the
 * UsbManager shadow and call plugged, which sets the static printerConfiguredAndPlugged; the
 * fixture resets that flag before each test. Failing shadows each break one print step, and
 * assertInterruptedWithOneLeft checks that the sale stopped and left its voucher unprinted.
 */
package com.brivetia.Evoucher_PDV;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.brivetia.Evoucher_PDV.Printer.PosPrinterTestActivity;
import com.brivetia.Evoucher_PDV.Printer.SomeActivity;
import com.brivetia.Evoucher_PDV.model.voucher;
import com.pos.sdk.printer.PosPrinter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The printers: offline sale (Ventes, Bluetooth), Wi-Fi printer setting, USB printer, terminal printer test page; CIB and list test screens. */
@RunWith(RobolectricTestRunner.class)
public class PrinterScreensTest extends BackOfficeFixture {

    /** Ventes' tab holds the offline sale screen (Robolectric's TabHost keeps the tab's intent without starting it). */
    private vente_OHligne offlineSale() {
        // The tab's content intent is taken from the TabHost shadow and used to build the offline
        // sale screen directly.
        Ventes tabs = Robolectric.buildActivity(Ventes.class).setup().get();
        Intent tab = shadowOf(shadowOf(tabs.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
        return Robolectric.buildActivity(vente_OHligne.class, tab).setup().get();
    }

    /**
     * This overload works on a screen that is already open, so a test can make several sales on
     * the same screen.
     */
    private void sell(vente_OHligne sale, int button, int n) {
        ((EditText) sale.findViewById(R.id.nb_vocher)).setText(String.valueOf(n));
        sale.findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void offlineSaleWithEmptyStockOrdersOneVoucherAndPrintsIt() {
        configured();
        ShadowBuild.setModel("P8000S");
        // getPaper() keeps growing, so its size is read first and only the lines this sale adds
        // are compared.
        int before = PosPrinter.getPaper().size();
        sell(offlineSale(), R.id.fix_part_250, 1);
        List<String> printed = PosPrinter.getPaper().subList(before, PosPrinter.getPaper().size());
        assertTrue(printed.contains("N_Serie : SN0000100001"));
        assertTrue(printed.contains("Montant TTC :250DA"));
        // The server's balance falls from 10000 by 250, the one voucher that an empty stock makes
        // the screen order.
        assertEquals(9750, server.balance(1));
        // the voucher sold is not left in the terminal's stock (Idoom fix 250 is product 94)
        assertTrue(db.Get_nbr_All_Voucher_note_printed(94).isEmpty());
        // and it is kept as sold, under the sale's print record
        assertEquals("SN0000100001", db.Get_Voucher_list__By_ID_Impression(1).get(0).getNUMERO_DE_SERIE());
    }

    /** With a USB printer plugged, a sale from stock prints both Idoom vouchers there, marks them printed and telecollects them. */
    @Test
    @Config(shadows = SaleScreensTest.UsbPrinterConnection.class)
    public void offlineSaleFromStockPrintsOnTheUsbPrinterAndIsTelecollected() throws Exception {
        // received is static and shared by the USB shadows, so bytes from earlier tests are
        // cleared first.
        SaleScreensTest.UsbPrinterConnection.received.reset();
        configured();
        UsbManager usb = RuntimeEnvironment.getApplication().getSystemService(UsbManager.class);
        shadowOf(usb).addOrUpdateUsbDevice(usbPrinter(), true);
        plugged(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        Commande order = Robolectric.buildActivity(Commande.class).setup().get();
        ((Spinner) order.findViewById(R.id.spinner)).setSelection(3); // ALGERIETELECOM
        // Idling lets the operator spinner refill the product spinner before a product is picked
        // by its name suffix.
        ShadowLooper.idleMainLooper();
        Spinner products = order.findViewById(R.id.spinner2);
        for (int k = 0; k < products.getCount(); k++)
            if (products.getItemAtPosition(k).toString().endsWith("_IDOOMFIX_PARTICULIER_250")) products.setSelection(k);
        ((EditText) order.findViewById(R.id.input_nombre_pro)).setText("2");
        order.findViewById(R.id.btn_com).performClick();
        // The order puts two unprinted vouchers of product 94 into the terminal's stock, which the
        // next assertion counts.
        ShadowLooper.idleMainLooper();
        List<voucher> stock = db.Get_nbr_All_Voucher_note_printed(94);
        assertEquals(2, stock.size());
        sell(offlineSale(), R.id.fix_part_250, 2);
        // The wait ends only when the server holds both vouchers and the local list of print
        // records still to send is empty.
        waitFor(() -> server.telecollected().size() == 2 && db.get_Imp_tellecolecte_list().isEmpty());
        // ISO-8859-1 turns each byte into exactly one char, so raw printer bytes can be searched
        // as text without any decoding failing.
        String sent = new String(SaleScreensTest.UsbPrinterConnection.received.toByteArray(), StandardCharsets.ISO_8859_1);
        for (voucher v : stock) {
            assertTrue(sent.contains("N_Serie : " + v.getNUMERO_DE_SERIE()));
            // A voucher counts as printed once it has a print record id above 0.
            assertTrue(db.get_Voucher(v.getID_VOUCHER()).getID_IMPRESSION() > 0);
            assertTrue(server.telecollected().containsKey(v.getID_VOUCHER()));
        }
        // Selling both vouchers brings the product's stock row down to 0.
        assertEquals(0, db.Get_Stock_tpe_By_ID_prod(94).getSTOCK_AMOUNT().intValue());
        // a Mobilis voucher bought then joins them in duplicata's list
        shadowOf((ListView) Robolectric.buildActivity(Algerie_telecom_prdc.class).setup().get().findViewById(R.id.listView_mobilis_prodct)).performItemClick(2);
        // The purchase is stored under print record 111, so the test polls until that record has
        // its single voucher.
        waitFor(() -> db.Get_Voucher_list__By_ID_Impression(111).size() == 1);
        // duplicata reprints the three there, each slip with its own code's picture and its own product's instructions
        SaleScreensTest.UsbPrinterConnection.received.reset();
        duplicata d = Robolectric.buildActivity(duplicata.class).setup().get();
        d.findViewById(R.id.btn_duplicata).performClick();
        ShadowLooper.idleMainLooper();
        String reprinted = new String(SaleScreensTest.UsbPrinterConnection.received.toByteArray(), StandardCharsets.ISO_8859_1);
        for (voucher v : stock) {
            // Each voucher's code, as the server returns it, is drawn into cdr.png the way the
            // screen draws it. printPhotoWithPath then gives the bytes that voucher's slip must
            // contain.
            d.T2II(d.StandardizeCodeFormat(server.clearCode(v.getID_VOUCHER())));
            byte[] code = Socketmanager.printPhotoWithPath(new File(d.getFilesDir(), "cdr.png").getPath());
            assertTrue(reprinted.contains("N_Serie : " + v.getNUMERO_DE_SERIE()));
            assertTrue(reprinted.contains(new String(code, StandardCharsets.ISO_8859_1)));
        }
        // The reprint also carries the product's own instructions text.
        assertTrue(reprinted.contains("Composez *111*code#"));
    }

    /** A USB printer that refuses its first transfers. */
    @Implements(UsbDeviceConnection.class)
    public static class RefusingUsbPrinter extends SaleScreensTest.UsbPrinterConnection {
        /**
         * The number of transfers still to refuse; each test sets it before printing.
         */
        static int refusals;

        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            // refusals is decremented on every call and only values above 0 refuse. With 1, the
            // first transfer returns -1 and every later one goes through to the collecting
            // connection.
            return refusals-- > 0 ? -1 : super.bulkTransfer(endpoint, buffer, length, timeout);
        }
    }

    /** When the USB printer fails on a voucher, the sale stops there and says so; the voucher stays unprinted. */
    @Test
    @Config(shadows = RefusingUsbPrinter.class)
    public void saleStopsWhenTheUsbPrinterFails() {
        configured();
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(UsbManager.class)).addOrUpdateUsbDevice(usbPrinter(), true);
        plugged(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        // One refused transfer is enough to stop a one-voucher sale.
        RefusingUsbPrinter.refusals = 1;
        sell(ooredoo_list_prdct.class, R.id.oore100, 1);
        assertInterruptedWithOneLeft("_OOREDOO_100");
    }

    /** A reprint on the USB printer stops at the slip that fails and says so, instead of going on and saying it succeeded. */
    @Test
    @Config(shadows = RefusingUsbPrinter.class)
    public void duplicataStopsWhenTheUsbPrinterFails() {
        configured();
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(UsbManager.class)).addOrUpdateUsbDevice(usbPrinter(), true);
        plugged(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        // With refusals at 0 the sale prints normally; the next line then makes only the reprint's
        // first transfer fail.
        RefusingUsbPrinter.refusals = 0;
        sell(ooredoo_list_prdct.class, R.id.oore100, 1);
        RefusingUsbPrinter.refusals = 1;
        Robolectric.buildActivity(duplicata.class).setup().get().findViewById(R.id.btn_duplicata).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Impression intérrompue", ShadowToast.getTextOfLatestToast());
    }

    /** The sale said it was interrupted, and its one voucher of the product (its name's suffix) is still in stock, unprinted. */
    private void assertInterruptedWithOneLeft(String product) {
        assertEquals("Impression intérrompue", ShadowToast.getTextOfLatestToast());
        // The product is looked up by the distributor's name plus the given suffix, and exactly
        // one unprinted voucher of it must remain.
        assertEquals(1, db.Get_nbr_All_Voucher_note_printed(db.get_ProduitIdByName(evoucher.server.BackOffice.DISTRIBUTOR + product)).size());
    }

    /** The terminal's own printer with its service down: every job throws. */
    @Implements(PosPrinter.class)
    public static class FailingTerminalPrinter {
        @Implementation
        protected void print() {
            // Every print job throws, so the first voucher of any sale fails.
            throw new IllegalStateException("printer service down");
        }
    }

    /** When the terminal's own printer fails on a voucher, the sale stops there and says so; the voucher stays unprinted. */
    @Test
    @Config(shadows = FailingTerminalPrinter.class, instrumentedPackages = "com.pos.sdk.printer")
    public void saleStopsWhenTheTerminalPrinterFails() {
        configured();
        // The terminal's model makes the sale use the terminal printer, which throws.
        ShadowBuild.setModel("P8000S");
        sell(ooredoo_list_prdct.class, R.id.oore100, 1);
        assertInterruptedWithOneLeft("_OOREDOO_100");
    }

    /** On the terminal's own printer too, a voucher whose code picture can't be written is not printed without its code or with another's. */
    @Test
    public void terminalSaleStopsWhenTheVoucherCodeCannotBeDrawn() {
        configured();
        ShadowBuild.setModel("P8000S");
        // A directory named cdr.png blocks the code picture from being written. The assert makes
        // sure the directory really exists before the sale.
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "cdr.png").mkdirs());
        sell(ooredoo_list_prdct.class, R.id.oore100, 1);
        assertInterruptedWithOneLeft("_OOREDOO_100");
    }

    /** A USB printer during whose first slip the app's code picture stops being writable (a folder takes its name). */
    @Implements(UsbDeviceConnection.class)
    public static class CodePictureLostPrinter extends SaleScreensTest.UsbPrinterConnection {
        /**
         * Set by the test to the app's cdr.png before the sale starts.
         */
        static File codePicture;

        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            // On the first transfer the picture written for slip one is deleted and an empty
            // folder takes its name. Later calls just swap that empty folder for another, so the
            // picture cannot be written again.
            if (codePicture.delete()) codePicture.mkdir();
            return super.bulkTransfer(endpoint, buffer, length, timeout);
        }
    }

    /** A slip whose code picture can't be written is not sent as the slip before it: the sale stops there. */
    @Test
    @Config(shadows = CodePictureLostPrinter.class)
    public void saleStopsWhenTheVoucherCodeCannotBeDrawn() {
        configured();
        CodePictureLostPrinter.codePicture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "cdr.png");
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(UsbManager.class)).addOrUpdateUsbDevice(usbPrinter(), true);
        plugged(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        // Two vouchers are sold: the first slip goes out, the second's picture can't be written,
        // and one voucher is left in stock.
        sell(Product4gLteVoix.class, R.id.lteVoix200, 2);
        assertInterruptedWithOneLeft("_ALGERIETELECOM_4GLTE_VOIX_200");
    }

    @Test
    public void offlineSaleRefusesAnEmptyStockOrAMissingPrinter() {
        configured();
        vente_OHligne sale = offlineSale();
        sell(sale, R.id.fix_part_500, 2);
        // With an empty stock a sale of two is refused outright; only a single voucher is ordered
        // on the spot.
        assertEquals("Votre Stock est vide, Merci de le recharger.", ShadowToast.getTextOfLatestToast());
        sell(sale, R.id.fix_part_500, 1);
        assertEquals("Merci de connecté une imprimante thermique. ", ShadowToast.getTextOfLatestToast());
        // The one-voucher sale is refused for lack of a printer, and the server balance stays at
        // its starting 10000.
        assertEquals(10000, server.balance(1));
    }

    @Test
    public void bluetoothMenuConnectsThePairedPrinter() throws IOException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // The bonded device is the only one the adapter reports, so the menu action has a single
        // paired printer to connect to.
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("AB330M Printer");
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        vente_OHligne sale = offlineSale();
        sale.onOptionsItemSelected(new RoboMenuItem(R.id.action_bt));
        assertEquals("Bluetooth Opened :D", ShadowToast.getTextOfLatestToast());
        // response is the screen's flag that a printer connection is open; closeBT releases the
        // Bluetooth connection afterwards.
        assertTrue(sale.response);
        sale.closeBT();
    }

    /** The Wi-Fi printer: a socket on this machine at the printer port the code uses (9100), keeping what it receives. */
    private static class WifiPrinter extends Thread implements AutoCloseable {
        final ServerSocket socket = new ServerSocket();
        final ByteArrayOutputStream received = new ByteArrayOutputStream();

        WifiPrinter() throws IOException {
            // Reuse is turned on before binding, so a port that an earlier test's socket left in a
            // closing state can be bound again.
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), Socketmanager.mPort));
            start();
        }

        @Override
        public void run() {
            // Each connection is read until the sender closes it or nothing arrives for 5 s.
            // close() makes accept throw and isClosed() true, which ends the loop.
            while (!socket.isClosed()) try (Socket s = socket.accept()) {
                s.setSoTimeout(5000);
                s.getInputStream().transferTo(received);
            } catch (IOException e) {
                // closed by the test, or a connection that sent nothing in time
            }
        }

        @Override
        public void close() throws IOException {
            socket.close();
        }
    }

    private setting_activity printerSetting(String ip) {
        setting_activity screen = Robolectric.buildActivity(setting_activity.class).setup().get();
        ((EditText) screen.findViewById(R.id.input_ip_imp)).setText(ip);
        return screen;
    }

    @Test
    public void wifiPrinterIsTestedSavedAndReceivesTheBytesAtTheSetAddress() throws Exception {
        try (WifiPrinter printer = new WifiPrinter()) {
            setting_activity screen = printerSetting("127.0.0.1");
            // The helper thread holds the Socketmanager's monitor for 300 ms. The latch makes the
            // test click only once that monitor is taken, so the connection test runs while it is
            // busy.
            CountDownLatch late = new CountDownLatch(1);   // the printer takes 300 ms to take the connection
            Socketmanager connection = screen.SockManager;
            new Thread(() -> {
                synchronized (connection) {
                    late.countDown();
                    try { Thread.sleep(300); } catch (InterruptedException e) { }
                }
            }).start();
            late.await();
            screen.findViewById(R.id.btn_test).performClick();
            assertEquals("Connecté a 127.0.0.1 :) ", ShadowToast.getTextOfLatestToast());
            screen.PrintfData(vente_OHligne.INIT);
            // The wait ends when exactly as many bytes as INIT has arrived, and the next line
            // compares their contents.
            waitFor(() -> printer.received.size() == vente_OHligne.INIT.length);
            assertArrayEquals(vente_OHligne.INIT, printer.received.toByteArray());

            screen.findViewById(R.id.btn_sauvgarde).performClick();
            // Saving writes the address and a printer name into setting row 1, and a fresh screen
            // reads the saved address back.
            assertEquals("127.0.0.1 IDIPOS AB-88H", db.Get_setting(1).getIpadresse() + " " + db.Get_setting(1).getNameprinter());
            screen = Robolectric.buildActivity(setting_activity.class).setup().get();
            assertEquals("127.0.0.1", ((EditText) screen.findViewById(R.id.input_ip_imp)).getText().toString());
        }
    }

    @Test
    public void unreachableWifiPrinterIsNotSavedAndAnEmptyAddressIsAskedFor() {
        // With no setting saved, the address field shows its default.
        assertEquals("192.168.1.10", ((EditText) Robolectric.buildActivity(setting_activity.class).setup().get()
                .findViewById(R.id.input_ip_imp)).getText().toString());
        setting_activity screen = printerSetting("127.0.0.1");
        // With no WifiPrinter listening, saving fails its connection check, so no setting row is
        // written.
        screen.findViewById(R.id.btn_sauvgarde).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Merci de verifier la disponibilité de l'imprimante"));
        assertEquals(0, db.There_is_Setting());
        // An empty address is refused with a toast before any connection is tried.
        printerSetting("").findViewById(R.id.btn_test).performClick();
        assertEquals("Merci d'introduire une adresse IP   ", ShadowToast.getTextOfLatestToast());
    }

    /** A USB device with one printer-class interface (bulk IN and OUT endpoints). */
    static UsbDevice usbPrinter() {
        // The interface has id 0, alternate setting 0 and the printer class, with subclass 1 and
        // protocol 2.
        UsbInterface printer = new UsbInterface(0, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2);
        // 0x81 has the direction bit set, so it is the bulk IN endpoint, and 0x01 is bulk OUT;
        // both have a 64-byte packet size.
        printer.setEndpoints(new Parcelable[]{new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "printer", 0, 0);
        configuration.setInterfaces(new Parcelable[]{printer});
        return new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0416, 0x5011, 0, 0, 0, "maker", "printer", "1.0",
                new UsbConfiguration[]{configuration}, "1", false, false, false, false, false).build(new IUsbSerialReader.Default());
    }

    /** What the manifest's receiver gets when the printer is plugged in or out (Robolectric does not register manifest receivers here). */
    private static void plugged(String action) {
        // The receiver is called directly with a bare intent, and the looper is idled so that
        // anything it posts has run.
        new PmrtReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(action));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void usbAttachMakesThePrinterReadyAndDetachUnplugsIt() {
        UsbManager usb = RuntimeEnvironment.getApplication().getSystemService(UsbManager.class);
        UsbDevice device = usbPrinter();
        shadowOf(usb).addOrUpdateUsbDevice(device, true);
        plugged(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        // Attaching sets the static printer flag, and an offline sale screen opened afterwards
        // reports a connected printer.
        assertTrue(SomeActivity.printerConfiguredAndPlugged);
        assertTrue(offlineSale().response);

        shadowOf(usb).removeUsbDevice(device);
        plugged(UsbManager.ACTION_USB_DEVICE_DETACHED);
        // The device is removed from UsbManager before the detach broadcast, and the flag goes
        // back to false.
        assertFalse(SomeActivity.printerConfiguredAndPlugged);
    }

    @Test
    public void printerTestPageComesOutOnTheTerminalPrinter() {
        PosPrinterTestActivity screen = Robolectric.buildActivity(PosPrinterTestActivity.class).setup().get();
        int before = PosPrinter.getPaper().size();
        screen.findViewById(R.id.print).performClick();
        // The button is disabled while the page prints; idling 2 s more enables it again.
        assertFalse(screen.findViewById(R.id.print).isEnabled());
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.singletonList("Test"), PosPrinter.getPaper().subList(before, PosPrinter.getPaper().size()));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(screen.findViewById(R.id.print).isEnabled());
        // With the pos.printer.paper property at "0", the next job ends in the reload-paper
        // dialog. finally clears the property so later tests print normally.
        System.setProperty("pos.printer.paper", "0");
        try {
            screen.findViewById(R.id.print).performClick();
            ShadowLooper.idleMainLooper();
        } finally {
            System.clearProperty("pos.printer.paper");
        }
        assertEquals("Recharger le papier", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        screen.findViewById(R.id.failed_exit_button).performClick();
        // The dialog's exit button finishes the screen with RESULT_FIRST_USER.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(screen).getResultCode());
    }

    @Test
    public void cibPaymentHandlesItsMenuAndTheListTestScreenAnswers() {
        // onOptionsItemSelected returns true for the settings item.
        assertTrue(Robolectric.buildActivity(payment_cib.class).setup().get().onOptionsItemSelected(new RoboMenuItem(R.id.action_settings)));
        Robolectric.buildActivity(teste_list.class).setup().get().findViewById(R.id.mob1000).performClick();
        // The list test screen's button only shows a fixed toast.
        assertEquals("it's work perfectly ", ShadowToast.getTextOfLatestToast());
    }
}
