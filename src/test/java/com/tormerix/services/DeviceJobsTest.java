/*
 * Calls each device service obtained from the ServiceManager singleton the way an app would and
 * checks what comes back through its listeners: beeper and clock, forceinit, card detection and
 * APDUs, PIN entry and MAC under keys loaded into the pinpad, and barcode scanning. Callbacks
 * append strings to heard, so each test asserts the exact order of events. The system properties
 * pos.sdk.pin and pos.sdk.card change what the SDK reports, and they and the service lock are
 * cleared after each test so nothing carries over. Expected PIN blocks and MACs are worked out
 * separately with the JDK's DESede cipher in tdes.
 */
package com.tormerix.services;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pos.sdk.utils.PosByteArray;
import com.tormerix.aidl.OnBarcodeCallBack;
import com.tormerix.aidl.OnPinInputListener;
import com.tormerix.interfaces.OnApduCmdListener;
import com.tormerix.interfaces.OnDetectListener;
import com.tormerix.utils.BCDHelper;
import com.tormerix.zbar.ZbarScanActivity;
import com.tormerix.zxing.MipcaActivityCapture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device jobs behind ServiceManager's getters, each as a caller runs it, down to the terminal
 * SDK stand-in and back.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {

    /**
     * A double-length key as 32 hex characters, 16 bytes.
     */
    private static final String TMK = "11111111111111112222222222222222";
    /**
     * The clear PIN key; the pinpad is given it encrypted under TMK.
     */
    private static final String TPK = "0123456789ABCDEFFEDCBA9876543210";

    private final List<String> heard = new ArrayList<String>();
    private final OnPinInputListener pinListener = new OnPinInputListener() {
        // The block arrives as hex characters, which is why it is made a String and compared with
        // bcdToString output.
        public void onConfirm(byte[] pinBlock, boolean noPin) { heard.add(noPin ? "no pin" : "block " + new String(pinBlock)); }
        public void onPinpadShow(byte[] keys) { heard.add("show"); }
        public void onInput(int key, int reserved) { heard.add("input " + key); }
        public void onCancel() { heard.add("cancel"); }
        public void onError(int code) { heard.add("error " + code); }
    };

    @After
    public void freeLock() {
        // Releases the service lock a test may still hold.
        ServiceLock.freeService();
        // Cleared so a PIN or card setting from one test does not reach the next.
        System.clearProperty("pos.sdk.pin");
        System.clearProperty("pos.sdk.card");
    }

    private static void idle() {
        // Runs the tasks already queued on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The accessories: the beeper sounds on the device; its clock, once set, is synced back to the system time by init. */
    @Test
    public void beepSoundsAndTheDeviceClockIsSyncedBackToSystemTimeByInit() throws Exception {
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // beep only prints, so standard output is captured to see it.
        System.setOut(new PrintStream(out, true));
        try {
            ServiceManager.getInstence().getBeeper().beep(500, 3, 1);
        } finally {
            // Restored in finally so a failing beep does not leave output captured.
            System.setOut(stdout);
        }
        // The arguments 500, 3 show up as "x3 (500 ms)".
        assertTrue(out.toString(), out.toString().contains("beep x3 (500 ms)"));
        DeviceInfoBinder info = ServiceManager.getInstence().getDeviceinfo();
        // 12 digits give 6 bytes, yyMMddHHmmss.
        info.setSpTime(BCDHelper.stringToBcd("200102030405", 12));
        // Reads back the first 5 bytes, down to the minute, showing the set time took effect.
        assertEquals("2001020304", BCDHelper.bcdToString(info.getSpTime(), 0, 5));

        ServiceManager.getInstence().init(RuntimeEnvironment.getApplication());

        // Parsed down to the minute, so the check allows 120000 ms, two minutes, for truncation
        // and slow runs.
        long sp = new SimpleDateFormat("yyMMddHHmm").parse(BCDHelper.bcdToString(info.getSpTime(), 0, 5)).getTime();
        assertTrue(Math.abs(sp - new Date().getTime()) < 120000);
    }

    /** forceinit's new services are put back as they were after: the PBOC service and comService share one application. */
    @Test
    public void forceinitRebuildsTheServicesOnTheContextItIsGivenThenSaysSo() throws Exception {
        ServiceManager services = ServiceManager.getInstence();
        Map<Field, Object> before = new HashMap<Field, Object>();
        // Instance fields are saved so the services forceinit builds can be put back afterwards.
        for (Field f : ServiceManager.class.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers())) continue;
            f.setAccessible(true);
            before.put(f, f.get(services));
        }
        // sendBroadcast is overridden so the broadcast is recorded instead of sent.
        Context context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public void sendBroadcast(Intent intent) {
                // empty_line_cnt defaults to 0 if the extra is missing.
                heard.add(intent.getAction() + " " + intent.getIntExtra("empty_line_cnt", 0));
            }
        };
        try {
            ServiceManager.getInstence().forceinit(context, () -> heard.add("done"));
            // the paper feed goes out as a broadcast on the printer's context
            ServiceManager.getInstence().getPrinter().PrintStep(4);
            // done comes first: the callback ran before PrintStep was called.
            assertEquals(Arrays.asList("done", "com.pos.action.PRINTER_PRINT_EMPTY_LINES 4"), heard);
        } finally {
            // Restores every saved field, even when the assertion fails.
            for (Map.Entry<Field, Object> f : before.entrySet()) f.getKey().set(services, f.getValue());
        }
    }

    @Test
    public void cpuCardIsDetectedAndAnswersAnApdu() throws Exception {
        CardBinder card = ServiceManager.getInstence().getCard();
        card.openCPUAndDetect(5000, new OnDetectListener() {
            public void onSuccess(int cardType) { heard.add("card " + cardType); }
            public void onError(int reason, String msg) { heard.add("error " + reason); }
        });
        // Idling delivers the detection callback before the APDU is sent.
        idle();
        // SELECT the payment environment 2PAY.SYS.DDF01
        byte[] select = BCDHelper.stringToBcd("00A404000E325041592E5359532E444446303100", 40);
        card.transmitApduToCard(select, new OnApduCmdListener() {
            public void onSuccess(PosByteArray resp, byte[] sw) {
                heard.add(BCDHelper.bcdToString(sw, 0, 2) + " " + BCDHelper.bcdToString(resp.buffer, 0, resp.buffer.length));
            }
            public void onError() { heard.add("apdu error"); }
        });
        // Card type 1, then status 9000 followed by the response data.
        assertEquals(Arrays.asList("card 1", "9000 6F10840E325041592E5359532E4444463031"), heard);
    }

    @Test
    public void cardDetectionWithAnEmptyReaderTimesOutAndNoCardIsInsertedOrAnswers() throws Exception {
        // none makes the reader report no card.
        System.setProperty("pos.sdk.card", "none");
        CardBinder card = ServiceManager.getInstence().getCard();
        card.openCPUAndDetect(3000, new OnDetectListener() {
            public void onSuccess(int cardType) { heard.add("card " + cardType); }
            public void onError(int reason, String msg) { heard.add("error " + reason + " " + msg); }
        });
        // Moves the clock by the 3000 ms detection timeout so the error fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        card.transmitApduToCard(BCDHelper.stringToBcd("0084000008", 10), new OnApduCmdListener() {
            public void onSuccess(PosByteArray resp, byte[] sw) { heard.add("apdu " + BCDHelper.bcdToString(sw, 0, 2)); }
            public void onError() { heard.add("apdu error"); }
        });

        // Detection fails with reason 1, and an APDU with no card goes to onError.
        assertEquals(Arrays.asList("error 1 寻卡超时", "apdu error"), heard);
        assertFalse(card.isCardInster());
    }

    private PinpadBinder pinpadWithPinKey() throws Exception {
        PinpadBinder pinpad = ServiceManager.getInstence().getPinpad();
        assertTrue(pinpad.loadMainKey(TMK));
        // The PIN key is given encrypted under TMK: 16 bytes, 32 hex characters.
        assertTrue(pinpad.loadPinKey(BCDHelper.bcdToString(tdes(TMK, BCDHelper.stringToBcd(TPK, 32), true), 0, 16), null));
        // The listener must be set before any PIN entry starts.
        pinpad.setOnPinInputListener(pinListener);
        return pinpad;
    }

    @Test
    public void pinBlockComesBackThroughTheListenerUnderTheLoadedPinKey() throws Exception {
        PinpadBinder pinpad = pinpadWithPinKey();

        // PAN and the allowed PIN lengths 4, 5 or 6.
        pinpad.inputOnlinePin("6212345678901234", new byte[]{4, 5, 6});
        idle();

        // ISO format 0: 041234FFFFFFFFFF xor 0000234567890123 (12 digits left of the check digit)
        byte[] block = tdes(TPK, BCDHelper.stringToBcd("041217BA9876FEDC", 16), true);
        assertEquals(Arrays.asList("show", "input 1", "input 2", "input 3", "input 4",
                "block " + BCDHelper.bcdToString(block, 0, 8)), heard);
    }

    @Test
    public void pinEntryOfADisallowedLengthIsCancelledAndAnEmptyAllowedPinIsNoPin() throws Exception {
        PinpadBinder pinpad = pinpadWithPinKey();

        // Two digits are not among the allowed lengths 4, 5 and 6, so entry is cancelled after the
        // second key.
        System.setProperty("pos.sdk.pin", "12");
        pinpad.inputOnlinePin("6212345678901234", new byte[]{4, 5, 6});
        idle();
        System.setProperty("pos.sdk.pin", "");
        // A leading 0 allows an empty PIN, so no keys are reported and onConfirm gets noPin.
        pinpad.inputOnlinePin("6212345678901234", new byte[]{0, 4, 5, 6});
        idle();

        assertEquals(Arrays.asList("show", "input 1", "input 2", "cancel", "show", "no pin"), heard);
    }

    @Test
    public void macComesBackUnderTheLoadedMacKey() throws Exception {
        String tak = "00112233445566778899AABBCCDDEEFF";
        PinpadBinder pinpad = ServiceManager.getInstence().getPinpad();
        assertTrue(pinpad.loadMainKey(TMK));
        // The MAC key is given encrypted under TMK, as the PIN key is.
        assertTrue(pinpad.loadMacKey(BCDHelper.bcdToString(tdes(TMK, BCDHelper.stringToBcd(tak, 32), true), 0, 16), null));

        String data = "0200302004C030C0980000000000001500";
        // CBC over the zero-padded data: E(E(E(b1) ^ b2) ^ b3)
        byte[] padded = Arrays.copyOf(BCDHelper.stringToBcd(data, data.length()), 24);
        byte[] mac = new byte[8];
        for (int i = 0; i < padded.length; i += 8) {
            // XORs the next block into the running value before encrypting it.
            for (int j = 0; j < 8; j++) mac[j] ^= padded[i + j];
            mac = tdes(tak, mac, true);
        }
        assertEquals(BCDHelper.bcdToString(mac, 0, 8), pinpad.calcMAC(data, 1));
    }

    @Test
    public void scannedCodeReachesTheCallbackAndAScanGivesUpAfterItsTimeout() throws Exception {
        OnBarcodeCallBack callback = new OnBarcodeCallBack() {
            public void onCaptured(String barcode) { heard.add("captured " + barcode); }
            public void onFailed(int errorCode, String detail) { heard.add("failed " + errorCode); }
        };
        ScanBinder scan = ServiceManager.getInstence().getScan();

        scan.startScan(10000, callback);
        MipcaActivityCapture screen = Robolectric.buildActivity(MipcaActivityCapture.class).setup().get();
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(320, 240);
        camera.setParameters(parameters);
        // A blank frame holds no code, and heard shows no event from it.
        screen.onPreviewFrame(new byte[320 * 240 * 3 / 2], camera);
        screen.onPreviewFrame(frameWithQrCode("VOUCHER-0042", 320, 240), camera);
        idle();

        scan.startScanZbar(3000, callback);
        Robolectric.buildActivity(ZbarScanActivity.class).setup();
        // The zbar screen gets no frame, so moving the clock by its 3000 ms timeout gives the
        // failure.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));

        assertEquals(Arrays.asList("captured VOUCHER-0042", "failed " + BarcodeBroadcastReceiver.ERROR_TIMEOUT), heard);
    }

    // a camera preview frame (NV21): the code drawn dark on light in the luminance plane
    private static byte[] frameWithQrCode(String text, int width, int height) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        // NV21 size: 320×240 = 76800 luminance bytes plus 38400 chroma bytes, 115200 in all.
        byte[] frame = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Centers the code: offsets (320−200)/2 = 60 across and (240−200)/2 = 20 down.
                int mx = x - (width - 200) / 2;
                int my = y - (height - 200) / 2;
                // Pixels outside the 200×200 code are light.
                boolean dark = mx >= 0 && my >= 0 && mx < 200 && my < 200 && matrix.get(mx, my);
                // Only the luminance plane is written: 16 for dark and 235 for light.
                frame[y * width + x] = (byte) (dark ? 16 : 235);
            }
        }
        return frame;
    }

    private static byte[] tdes(String key, byte[] data, boolean encrypt) throws Exception {
        // Appends the first key half, so a 16-byte key becomes K1K2K1, 48 hex characters, 24
        // bytes.
        byte[] k = BCDHelper.stringToBcd(key + key.substring(0, 16), 48);
        // ECB with no padding: data must be a multiple of 8 bytes, as every caller here passes.
        Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
        cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(k, "DESede"));
        return cipher.doFinal(data);
    }
}
