package com.brivetia.Evoucher_PDV;

import android.app.Activity;
import android.app.Dialog;
import android.provider.Settings;
import android.widget.EditText;

import com.brivetia.Evoucher_PDV.Helper.DatabaseHelper;
import com.brivetia.Evoucher_PDV.Printer.SomeActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.function.BooleanSupplier;

import evoucher.server.BackOffice;

import static org.junit.Assert.assertTrue;

/**
 * Starts the back-end replacement on a free port for each test; configured() runs the app's first use against it.
 * Native graphics: the sale screens draw each voucher code into their own cdr.png and print that picture.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class BackOfficeFixture {

    protected BackOffice server;
    protected DatabaseHelper db;

    @Before
    public void startServer() throws Exception {
        SomeActivity.printerConfiguredAndPlugged = false; // static: a USB printer plugged in by an earlier test
        server = new BackOffice();
        server.start(0);
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    /** The app's plain threads (telecollect, sales) end first, and what they post runs in this test, not the next. */
    @After
    public void stopServer() throws InterruptedException {
        joinAppThreads(10000);
        ShadowLooper.idleMainLooper();
        server.stop();
    }

    /** Waits up to millis for each of the app's plain threads that runs now. */
    protected static void joinAppThreads(long millis) throws InterruptedException {
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
            if (t.getKey() != Thread.currentThread() && Arrays.toString(t.getValue()).contains("com.brivetia.")) t.getKey().join(millis);
    }

    /** First use: Splesh_screen's dialog gets the server's host and port, then Yes. */
    protected void firstRun() {
        Robolectric.buildActivity(Splesh_screen.class).setup();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.host)).setText(BackOffice.HOST);
        ((EditText) d.findViewById(R.id.port)).setText(String.valueOf(server.port()));
        d.findViewById(R.id.btn_yes).performClick();
        ShadowLooper.idleMainLooper();
        db.initDistributorName();
    }

    protected int configured() {
        int idTpe = server.registerTerminal("a1b2c3d4e5f60718");
        firstRun();
        return idTpe;
    }

    /** Asks a sale screen for n vouchers of one amount; it prints them only on the terminal's own printer (Build.MODEL P8000S). */
    protected static <T extends Activity> T sell(Class<T> screen, int button, int n) {
        T a = Robolectric.buildActivity(screen).setup().get();
        ((EditText) a.findViewById(R.id.nb_vocher)).setText(String.valueOf(n));
        a.findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
        return a;
    }

    protected static String today() {
        return new SimpleDateFormat("dd/MM/yyyy").format(new Date());
    }

    /** Telecollect runs on a plain thread: wait for it, letting the main looper run what it posts. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

}
