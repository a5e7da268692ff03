/*
 * Runs a full IC card sale through the PBOC binder obtained from ServiceManager and checks the
 * sequence of callbacks and the EMV data left behind. sale() sets the merchant name and one AID,
 * then registers a listener that appends each callback to steps and answers those that wait for
 * the caller: application selection, card info, PIN and the online answer. It then starts the
 * transfer and idles the main looper until onTransactionResult sets result. When synResult is set
 * before sale(), the online answer goes through the synchronous call, whose outcome lands in
 * synResult and no result step is recorded. JUnit makes a new instance per test, so steps, result
 * and synResult start empty each time.
 */
package com.tormerix.pboc;

import android.content.Intent;
import android.os.Looper;

import com.tormerix.aidl.OnPBOCListener;
import com.tormerix.define.InputPBOCInitData;
import com.tormerix.define.InputPBOCOnlineData;
import com.tormerix.define.OutputCardInfoData;
import com.tormerix.define.OutputPBOCResult;
import com.tormerix.services.PBOCBinder;
import com.tormerix.services.ServiceManager;
import com.tormerix.utils.BCDHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * An IC card sale through ServiceManager's PBOCBinder, answered step by step as a caller answers
 * OnPBOCListener, until PbocAppActivity reports the result.
 */
@RunWith(RobolectricTestRunner.class)
public class PbocTransactionTest {

    /**
     * The callbacks in the order they arrive, compared whole by each test.
     */
    private final List<String> steps = new ArrayList<String>();
    /**
     * Set by onTransactionResult; while null, sale() keeps idling.
     */
    private Intent result;
    // when set, the host's answer is given through inputOnlineProcessResultSyn, whose result comes here
    private Intent synResult;

    // an IC card sale of 15.00 on which the host answers hostAnswer
    private PBOCBinder sale(final String hostAnswer) throws Exception {
        // The same binder from the singleton is returned to the test so it can read EMV tags
        // afterwards.
        final PBOCBinder pboc = ServiceManager.getInstence().getPboc();
        pboc.setMerchantName("EVOUCHER PDV");
        // the terminal accepts the PBOC applications (AID prefix A0000003330101, partial match)
        pboc.updateAID(1, "9F0607A0000003330101DF010100");
        OnPBOCListener listener = new OnPBOCListener() {
            public void onError(Intent r) { steps.add("error " + r.getIntExtra("code", 0)); }
            public void onFindingCard(int cardType, Intent data) { steps.add("card " + cardType); }
            public void onStartPBOC() { steps.add("start"); }
            public void onSelectApplication(List<String> apps) {
                steps.add("select " + apps);
                // Answers at once with selectApplication(1) so the kernel can go on past
                // selection.
                call(() -> pboc.selectApplication(1));
            }
            // Only recorded: none of the expected sequences contain it.
            public void onConfirmCertInfo(String type, String no) { steps.add("cert"); }
            public void onConfirmCardInfo(Intent card) {
                steps.add("cardInfo " + card.getStringExtra(OutputCardInfoData.PAN_FLAG));
                // Confirming the card info lets the kernel go on to PIN entry.
                call(pboc::confirmCardInfo);
            }
            public void onRequestInputPIN(boolean online, int times) {
                steps.add("pin " + online);
                // Passes the ASCII bytes of the 16-character string, not its decoded hex.
                call(() -> pboc.comfirmPinpad("0123456789ABCDEF".getBytes()));
            }
            public void onAARequestOnlineProcess(Intent aa) {
                steps.add("online");
                // the host's answer, with an issuer script (72 template, script id 00000001)
                Intent answer = new Intent()
                        .putExtra(InputPBOCOnlineData.RESPONSE_CODE_FLAG, hostAnswer)
                        .putExtra(InputPBOCOnlineData.AUTH_CODE_FLAG, "123456")
                        .putExtra(InputPBOCOnlineData.IC_DATA_FLAG, "72109F180400000001860784240000021234");
                // synResult is chosen per test before sale() starts.
                if (synResult != null) {
                    call(() -> pboc.inputOnlineProcessResultSyn(answer, synResult));
                } else {
                    call(() -> pboc.inputOnlineProcessResult(answer));
                }
            }
            // data carries the TC and script results read by the tests.
            public void onTransactionResult(int code, Intent data) { steps.add("result " + code); result = data; }
            // These three are only recorded; no test expects them to occur.
            public void onRequestAmount() { steps.add("amount"); }
            public void onReadECBalance(Intent balance) { steps.add("balance"); }
            public void onReadCardOfflineRecord(Intent records) { steps.add("log"); }
        };

        pboc.startTransfer(258, new InputPBOCInitData().setAmount(1500)
                .selectDevice(InputPBOCInitData.USE_IC_CARD).getIntent(), listener);
        // At most 20 steps of 100 ms, 2 s of looper time, stopping early once result is set; in
        // the synchronous test result stays null and all 20 steps run.
        for (int i = 0; i < 20 && result == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return pboc;
    }

    @Test
    public void icSaleGoesOnlineAndIsApproved() throws Exception {
        PBOCBinder pboc = sale("00");

        assertEquals(Arrays.asList("card 259", "start", "select [PBOC DEBIT, PBOC CREDIT]",
                "cardInfo 6212345678901234", "pin true", "online", "result 513"), steps);
        // 9F26 is the application cryptogram.
        byte[] tc = pboc.getEmvTlvData(0x9F26);
        // The TC extra is the first 8 bytes of tag 9F26 as hex.
        assertEquals(BCDHelper.bcdToString(tc, 0, 8), result.getStringExtra(OutputPBOCResult.TC_DATA_FLAG));
        // Cryptogram information 40 is a TC, the approval given by the second Generate AC.
        assertEquals("40", BCDHelper.bcdToString(pboc.getEmvTlvData(0x9F27), 0, 1));
        // the script result comes back as a DF31 TLV: successful (0x20), script id 00000001
        assertEquals("DF31052000000001", result.getStringExtra(OutputPBOCResult.SCRIPT_DATA_FLAG).substring(0, 16));
    }

    @Test
    public void icSaleRefusedByTheHostIsDeclinedByTheCard() throws Exception {
        // A host response code other than 00 makes the card decline.
        PBOCBinder pboc = sale("05");

        assertEquals(Arrays.asList("card 259", "start", "select [PBOC DEBIT, PBOC CREDIT]",
                "cardInfo 6212345678901234", "pin true", "online", "result 516"), steps);
        // the second Generate AC gives an AAC
        assertEquals("00", BCDHelper.bcdToString(pboc.getEmvTlvData(0x9F27), 0, 1));
    }

    @Test
    public void icSaleAnsweredSynchronouslyHandsTheApprovalToTheCaller() throws Exception {
        // Set before sale() so the listener takes the synchronous path.
        synResult = new Intent();
        PBOCBinder pboc = sale("00");

        assertEquals(Arrays.asList("card 259", "start", "select [PBOC DEBIT, PBOC CREDIT]",
                "cardInfo 6212345678901234", "pin true", "online"), steps);
        // -1 is the default, so 0 shows the extra was written.
        assertEquals(0, synResult.getIntExtra(OutputPBOCResult.RESULT_FLAG, -1));
        assertEquals(BCDHelper.bcdToString(pboc.getEmvTlvData(0x9F26), 0, 8),
                synResult.getStringExtra(OutputPBOCResult.TC_DATA_FLAG));
    }

    /**
     * Like Runnable, but may throw checked exceptions from binder calls.
     */
    private interface Step {
        void run() throws Exception;
    }

    private static void call(Step step) {
        try {
            step.run();
        } catch (Exception e) {
            // A failing binder call inside a callback becomes a test failure instead of being
            // swallowed.
            throw new AssertionError(e);
        }
    }
}
