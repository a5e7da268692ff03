/*
 * Sends JSON print jobs through the printer binder that ServiceManager returns and checks two
 * things: the lines PosPrinter records, and the callbacks the listener hears. A job is an "spos"
 * array of entries, printed in order, with image entries filled from the Bitmap array passed
 * beside it. The heard list, ServiceLock and the pos.printer.out and pos.printer.paper properties
 * are shared state, reset around every test. The paper list keeps growing across tests, so each
 * test notes its size first and compares only what came after. The lock tests show that a job is
 * dropped while another thread holds the service.
 */
package com.tormerix.services;

import android.graphics.Bitmap;

import com.pos.sdk.printer.PosPrinter;
import com.tormerix.aidl.OnPrinterListener;
import com.tormerix.utils.JsonParse;
import com.tormerix.utils.PrintParams;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Printing and LEDs as the sale screens reach them: ServiceManager's PrinterBinder on the SDK
 * printer stand-in, and the ServiceLock and print-queue rules the jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintJobTest {

    /**
     * Callbacks are recorded in arrival order, so the assertions also check that start comes
     * before finish or error. JUnit builds a new test instance per test, so each test starts with
     * an empty list.
     */
    private final List<String> heard = new ArrayList<String>();
    private final OnPrinterListener listener = new OnPrinterListener() {
        public void onStart() { heard.add("start"); }
        public void onFinish() { heard.add("finish"); }
        public void onError(int errorCode, String detail) { heard.add("error " + errorCode); }
    };

    /**
     * This runs both before and after each test, so a lock or property left behind by a failing
     * test cannot affect the next one.
     */
    @Before
    @After
    public void freeLock() {
        ServiceLock.freeService();
        System.clearProperty("pos.printer.out");
        System.clearProperty("pos.printer.paper");
    }

    // an entry as ooredoo_list_prdct builds it
    private static JSONObject txt(String content) throws Exception {
        return new JSONObject().put("content-type", "txt").put("content", content).put("size", "2")
                .put("position", "left").put("offset", "0").put("bold", "1").put("italic", "0").put("height", "-1");
    }

    /**
     * The entry has no content of its own; its picture is taken from the Bitmap array given to
     * print or printNoFeed.
     */
    private static JSONObject jpg() throws Exception {
        return new JSONObject().put("content-type", "jpg").put("position", "center").put("height", "-1");
    }

    /**
     * Entries keep their argument order in the array, which is the order they reach the paper.
     */
    private static String job(JSONObject... entries) throws Exception {
        JSONArray spos = new JSONArray();
        for (JSONObject e : entries) spos.put(e);
        return new JSONObject().put("spos", spos).toString();
    }

    private static Bitmap image() {
        return Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888);
    }

    /**
     * This returns a view of the lines added since mark. For example, with mark 5 and 9 lines
     * recorded, it gives the last 4.
     */
    private static List<String> paperSince(int mark) {
        List<String> paper = PosPrinter.getPaper();
        return paper.subList(mark, paper.size());
    }

    @Test
    public void receiptComesOutOnThePaperFileAndTheListenerHearsFinish() throws Exception {
        File out = File.createTempFile("paper", ".txt");
        System.setProperty("pos.printer.out", out.getPath());
        PrinterBinder printer = ServiceManager.getInstence().getPrinter();
        printer.setPrintGray(1000);
        printer.setPrintFont("simsun.ttc");

        // The newline in the content yields two paper lines, and the jpg entry prints before the
        // text because it comes first in the array.
        printer.print(job(jpg(), txt("Code : 1234 5678 9012\nMerci")), new Bitmap[]{image()}, listener);

        // the 100-dot image is cut to a multiple of 8; print() feeds 3 empty lines
        assertEquals(Arrays.asList("[image jpg1.bmp 96x40]", "Code : 1234 5678 9012", "Merci", "", "", ""),
                Files.readAllLines(out.toPath(), StandardCharsets.UTF_8));
        assertEquals(Arrays.asList("start", "finish"), heard);
    }

    @Test
    public void theThreePartsOfAVoucherSentBackToBackAllPrintInOrder() throws Exception {
        PrinterBinder printer = ServiceManager.getInstence().getPrinter();
        int mark = PosPrinter.getPaper().size();

        printer.printNoFeed(job(txt("--------------------------------"), jpg()), new Bitmap[]{image()}, listener);
        // A null bitmap for the jpg entry prints no image line at all, as the expected paper below
        // shows.
        printer.printNoFeed(job(txt("Ooredoo 500 DA"), jpg()), new Bitmap[]{null}, listener);
        // Only print adds the three empty feed lines; the two printNoFeed jobs before it add none.
        printer.print(job(jpg(), txt("Code : 1234")), new Bitmap[]{image()}, listener);

        // each job holds only its own entries: the queue is emptied after each one
        assertEquals(Arrays.asList("--------------------------------", "[image jpg1.bmp 96x40]",
                "Ooredoo 500 DA",
                "[image jpg1.bmp 96x40]", "Code : 1234", "", "", ""), paperSince(mark));
        assertEquals(Arrays.asList("start", "finish", "start", "finish", "start", "finish"), heard);
    }

    @Test
    public void aJobBuiltByJsonParsePrintsItsTextAndImage() throws Exception {
        int mark = PosPrinter.getPaper().size();
        // JsonParse produces the same spos JSON from PrintParams, so this job goes down the same
        // path as the hand-built ones.
        String json = JsonParse.jsonParse(Arrays.asList(
                new PrintParams(JsonParse.CONTENTTYPE_TXT, 2, "EVOUCHER PDV", 1, true, -1),
                new PrintParams(JsonParse.CONTENTTYPE_IMAGE, 0, null, 1, false, -1)));

        ServiceManager.getInstence().getPrinter().printNoFeed(json, new Bitmap[]{image()}, listener);

        assertEquals(Arrays.asList("EVOUCHER PDV", "[image jpg1.bmp 96x40]"), paperSince(mark));
        assertEquals(Arrays.asList("start", "finish"), heard);
    }

    @Test
    public void jsonParseGivesNothingForNoEntriesAndRefusesAnUnknownOrMissingType() throws Exception {
        // An empty list yields null rather than an empty job.
        assertNull(JsonParse.jsonParse(new ArrayList<PrintParams>()));
        for (String type : new String[]{"pdf", ""}) {
            try {
                JsonParse.jsonParse(Arrays.asList(new PrintParams(type, 2, "x", 0, false, -1)));
                fail(type);
            } catch (Exception e) {
                // The exception message tells the cases apart: "" gives CONTENTTYPE_EMPTY and
                // "pdf" gives CONTENTTYPE_UNKNOW.
                assertEquals(type.isEmpty() ? JsonParse.CONTENTTYPE_EMPTY : JsonParse.CONTENTTYPE_UNKNOW, e.getMessage());
            }
        }
    }

    @Test
    public void withoutPaperNothingPrintsAndTheListenerHearsTheNoPaperError() throws Exception {
        // With this property at "0", the job starts but nothing reaches the paper, and the
        // listener hears the error in place of finish.
        System.setProperty("pos.printer.paper", "0");
        int mark = PosPrinter.getPaper().size();

        // A text-only job may pass null for the bitmaps.
        ServiceManager.getInstence().getPrinter().print(job(txt("Code : 1234")), null, listener);

        assertEquals(0, paperSince(mark).size());
        assertEquals(Arrays.asList("start", "error " + PrinterBinder.PRINTER_ERROR_NO_PAPER), heard);
    }

    // ServiceLock: one device job at a time

    @Test
    public void aJobSentWhileAnotherThreadHoldsTheServiceIsDroppedUntilItIsFreed() throws Exception {
        // The other thread takes the service and ends without freeing it, so the lock stays taken
        // for every later caller.
        Thread other = new Thread(new Runnable() {
            public void run() { ServiceLock.getService(); }
        });
        other.start();
        other.join();
        PrinterBinder printer = ServiceManager.getInstence().getPrinter();
        int mark = PosPrinter.getPaper().size();

        printer.printNoFeed(job(txt("dropped")), null, listener);
        assertEquals(0, paperSince(mark).size());
        // A dropped job is silent: the listener hears not even start.
        assertEquals(0, heard.size());

        ServiceLock.freeService();
        printer.printNoFeed(job(txt("printed")), null, listener);
        assertEquals(Arrays.asList("printed"), paperSince(mark));
    }

    @Test
    public void aFinishedJobFreesTheServiceForOtherThreads() throws Exception {
        ServiceManager.getInstence().getPrinter().printNoFeed(job(txt("x")), null, listener);
        // A one-element array lets the anonymous Runnable store its result, and join makes that
        // write visible here.
        final boolean[] got = new boolean[1];
        Thread other = new Thread(new Runnable() {
            public void run() { got[0] = ServiceLock.getService(); }
        });
        other.start();
        other.join();
        // This would be false if a finished job kept the service.
        assertTrue(got[0]);
    }
}
