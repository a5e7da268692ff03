/*
 * Stand-in for the terminal SDK's com.pos.sdk.emvcore.PosEmvCoreManager (the EMV/PBOC kernel).
 * It keeps the terminal information and parameters set on it and hands copies back, and keeps the
 * transaction's TLV data (amount, date, TVR, TSI, the card's data and cryptograms) for
 * EmvGetTlvData. One card is present: detection reports it on the main thread to the registered
 * listeners (contact IC first, then contactless, then the stripe, as the mask allows); the system
 * property pos.sdk.card set to none empties the reader, and detection ends after its timeout with
 * error 1 (timeout). The card
 * holds two PBOC applications, a stripe, an electronic cash balance and a transaction log; its
 * CVM list asks for an online PIN. The candidate list holds the card's applications that match an
 * AID loaded with EmvAddApp (partially or fully, as its SelFlag says); offline data
 * authentication is performed when a CA public key of the card's RID and index 08 was loaded with
 * EmvAddCapk; an amount above the application's floor limit sets the TVR. The first Generate AC
 * asks to go online (ARQC) when the terminal forces it, an online PIN was given or the TVR has a
 * bit set, else approves offline (TC); the host's answer "00" approves (TC), anything else
 * declines (AAC). Issuer scripts (71/72) in the host's data are run and their results returned
 * by EmvGetScriptResult.
 */
package com.pos.sdk.emvcore;

import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import com.pos.sdk.utils.PosUtils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class PosEmvCoreManager {

    public interface EventListener {
        /** cardType 1 contact IC, 2 contactless, 4 magnetic stripe. */
        void onCardDetected(PosEmvCoreManager manager, int cardType);

        /** errCode 1 timeout. */
        void onError(PosEmvCoreManager manager, int errCode, int oper);

        void onInfo(PosEmvCoreManager manager, int infoCode, int oper);
    }

    /** The card in the reader. */
    private static final String[][] CARD_APPS = {
            { "A000000333010101", "PBOC DEBIT" },
            { "A000000333010102", "PBOC CREDIT" } };
    private static final String CARD_PAN = "6212345678901234";
    private static final String CARD_EXPIRY = "301231";
    private static final String CARD_SEQ_NO = "01";
    private static final String CARD_TRACK2 = "6212345678901234D30122201234567890F";
    private static final String STRIPE_TRACK1 = "B6212345678901234^TEST/CARD^30122200000000000000";
    private static final String STRIPE_TRACK2 = "6212345678901234=30122201234567890";
    private static final String CARD_AIP = "7C00";
    private static final String CARD_IAD = "07010103A00000";
    private static final byte[] CARD_CVM_LIST = { 2, 31 };
    private static final int CARD_PIN_TRIES = 3;
    private static final int CARD_CAPK_INDEX = 0x08;

    private static final PosEmvCoreManager instance = new PosEmvCoreManager();

    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, byte[]> tlv = new HashMap<>();
    private final List<String> cardLog = new ArrayList<>();
    private PosTermInfo termInfo = new PosTermInfo();
    private PosEmvParam termPara = new PosEmvParam();
    private byte[] qpbocTransAttr = { 0x26, 0x00, 0x00, (byte) 0x80 };
    private int cardAtc = 0;
    private int cardEcBalance = 10000;
    private final List<PosEmvAppList> terminalApps = new ArrayList<>();
    private final List<String> capks = new ArrayList<>();
    private final List<Integer> candidates = new ArrayList<>();
    private final List<PosEmvAppList> candidateParams = new ArrayList<>();
    private int cvmIndex = 0;
    private Integer cvmResult = null;
    private PosEmvAppList selectedParams = null;
    private boolean onlinePinGiven = false;
    private byte[] scriptResult = null;

    private PosEmvCoreManager() {
    }

    public static PosEmvCoreManager getDefault() {
        return instance;
    }

    public void registerListener(EventListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterListener(EventListener listener) {
        listeners.remove(listener);
    }

    /** Starts a new transaction: drops the previous transaction's data. */
    public synchronized int EmvEnvInit() {
        tlv.clear();
        candidates.clear();
        candidateParams.clear();
        selectedParams = null;
        cvmIndex = 0;
        cvmResult = null;
        onlinePinGiven = false;
        scriptResult = null;
        putTerminalTags();
        return 0;
    }

    /** devMask: 1 contact IC, 2 magnetic stripe, 4 contactless. */
    public int EmvDevDetect(int devMask, int timeoutMs) {
        final int cardType;
        if ((devMask & 1) != 0) {
            cardType = 1;
        } else if ((devMask & 4) != 0) {
            cardType = 2;
        } else if ((devMask & 2) != 0) {
            cardType = 4;
        } else {
            return -1;
        }
        final boolean present = !"none".equals(System.getProperty("pos.sdk.card"));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (EventListener l : listeners) {
                    if (present) {
                        l.onCardDetected(PosEmvCoreManager.this, cardType);
                    } else {
                        l.onError(PosEmvCoreManager.this, 1, 0);
                    }
                }
            }
        }, present ? 0 : timeoutMs);
        return 0;
    }

    /** Stops a pending detection. */
    public int EmvDevRelease() {
        handler.removeCallbacksAndMessages(null);
        return 0;
    }

    /** The stripe's track 1..3 as ASCII, null when the track is absent. */
    public byte[] EmvReadMagData(int track) {
        if (track == 1) {
            return STRIPE_TRACK1.getBytes(StandardCharsets.US_ASCII);
        }
        if (track == 2) {
            return STRIPE_TRACK2.getBytes(StandardCharsets.US_ASCII);
        }
        return null;
    }

    public synchronized byte[] QPbocGetTerminalTransAttr() {
        return qpbocTransAttr.clone();
    }

    public synchronized int QPbocSetTerminalTransAttr(byte[] attr) {
        qpbocTransAttr = attr.clone();
        return 0;
    }

    public synchronized PosTermInfo EmvGetTermInfo() {
        return copy(termInfo, PosTermInfo.CREATOR);
    }

    public synchronized int EmvSetTermInfo(PosTermInfo info) {
        termInfo = copy(info, PosTermInfo.CREATOR);
        return 0;
    }

    public synchronized PosEmvParam EmvGetTermPara() {
        return copy(termPara, PosEmvParam.CREATOR);
    }

    public synchronized int EmvSetTermPara(PosEmvParam para) {
        termPara = copy(para, PosEmvParam.CREATOR);
        putTerminalTags();
        return 0;
    }

    public synchronized int EmvSetTransChannel(int channel) {
        return 0;
    }

    /** Amount in cents as digits; sets amount, date, time, type, unpredictable number, TVR and TSI. */
    public synchronized int EmvPreProc(String amount) {
        Date now = new Date();
        tlv.put(0x9F02, amountBcd(amount));
        tlv.put(0x9F03, new byte[6]);
        tlv.put(0x9A, hex(new SimpleDateFormat("yyMMdd").format(now)));
        tlv.put(0x9F21, hex(new SimpleDateFormat("HHmmss").format(now)));
        tlv.put(0x9C, new byte[] { 0x00 });
        byte[] unpredictable = new byte[4];
        random.nextBytes(unpredictable);
        tlv.put(0x9F37, unpredictable);
        tlv.put(0x95, new byte[5]);
        tlv.put(0x9B, new byte[2]);
        return 0;
    }

    /** Adds (or replaces, by AID) the parameters of an application the terminal accepts. */
    public synchronized int EmvAddApp(PosEmvAppList app) {
        String aid = PosUtils.bytesToHexString(Arrays.copyOf(app.AID, app.AidLen));
        for (int i = 0; i < terminalApps.size(); i++) {
            PosEmvAppList known = terminalApps.get(i);
            if (PosUtils.bytesToHexString(Arrays.copyOf(known.AID, known.AidLen)).equals(aid)) {
                terminalApps.remove(i);
                break;
            }
        }
        terminalApps.add(app);
        return 0;
    }

    /** Adds a CA public key; the kernel keeps it by RID and index. */
    public synchronized int EmvAddCapk(byte[] rid, int index, byte[] modulus, byte[] exponent, byte[] expDate,
            byte[] checkSum) {
        String id = PosUtils.bytesToHexString(rid) + ":" + index;
        if (!capks.contains(id)) {
            capks.add(id);
        }
        return 0;
    }

    /**
     * Builds the candidate list: the card's applications matching a loaded AID; -6 when none
     * does. readLog selects for the log read.
     */
    public synchronized int EmvCreateAppList(int readLog) {
        candidates.clear();
        candidateParams.clear();
        for (int i = 0; i < CARD_APPS.length; i++) {
            for (PosEmvAppList app : terminalApps) {
                String aid = PosUtils.bytesToHexString(Arrays.copyOf(app.AID, app.AidLen));
                if (app.SelFlag == 1 ? CARD_APPS[i][0].equals(aid) : CARD_APPS[i][0].startsWith(aid)) {
                    candidates.add(i);
                    candidateParams.add(app);
                    break;
                }
            }
        }
        return candidates.isEmpty() ? -6 : 0;
    }

    public synchronized int EmvGetAppListNum() {
        return candidates.size();
    }

    public synchronized PosEmvAppList[] EmvGetReadyAppList() {
        if (candidates.isEmpty()) {
            return null;
        }
        PosEmvAppList[] list = new PosEmvAppList[candidates.size()];
        for (int i = 0; i < list.length; i++) {
            String[] app = CARD_APPS[candidates.get(i)];
            list[i] = new PosEmvAppList();
            byte[] aid = hex(app[0]);
            System.arraycopy(aid, 0, list[i].AID, 0, aid.length);
            list[i].AidLen = (byte) aid.length;
            byte[] name = app[1].getBytes(StandardCharsets.US_ASCII);
            System.arraycopy(name, 0, list[i].AppName, 0, name.length);
        }
        return list;
    }

    public synchronized String EmvGetAppName(int index) {
        return index >= 0 && index < candidates.size() ? CARD_APPS[candidates.get(index)][1] : null;
    }

    /** Selects candidate index: sets 4F, 84, 50 and 9F12. */
    public synchronized int EmvSelectApp(int index, int reserved) {
        if (index < 0 || index >= candidates.size()) {
            return -1;
        }
        selectedParams = candidateParams.get(index);
        String[] app = CARD_APPS[candidates.get(index)];
        tlv.put(0x4F, hex(app[0]));
        tlv.put(0x84, hex(app[0]));
        tlv.put(0x50, app[1].getBytes(StandardCharsets.US_ASCII));
        tlv.put(0x9F12, app[1].getBytes(StandardCharsets.US_ASCII));
        return 0;
    }

    public int EmvSelectAppForLog(int index, int forLog, int reserved) {
        return EmvSelectApp(index, reserved);
    }

    /** Record n (1 = latest) of the card's transaction log, null past the last one. */
    public synchronized String EmvReadCardLog(int n) {
        return n >= 1 && n <= cardLog.size() ? cardLog.get(cardLog.size() - n) : null;
    }

    public synchronized int EmvInputAmt(String amount, String otherAmount) {
        tlv.put(0x9F02, amountBcd(amount));
        tlv.put(0x9F03, amountBcd(otherAmount));
        return 0;
    }

    /** GET PROCESSING OPTIONS: the card counts the transaction (ATC) and gives its AIP. */
    public synchronized int EmvGetProcOpt() {
        if (!tlv.containsKey(0x4F)) {
            return -2;
        }
        cardAtc++;
        tlv.put(0x9F36, new byte[] { (byte) (cardAtc >> 8), (byte) cardAtc });
        tlv.put(0x82, hex(CARD_AIP));
        return 0;
    }

    public synchronized int EmvReadRecordData() {
        if (!tlv.containsKey(0x82)) {
            return -2;
        }
        tlv.put(0x5A, hex(CARD_PAN));
        tlv.put(0x5F24, hex(CARD_EXPIRY));
        tlv.put(0x5F34, hex(CARD_SEQ_NO));
        tlv.put(0x57, hex(CARD_TRACK2));
        tlv.put(0x9F10, hex(CARD_IAD));
        tlv.put(0x8E, CARD_CVM_LIST.clone());
        return 0;
    }

    /** No exception file is loaded, so no card is on it. */
    public int EmvCheckException() {
        return 0;
    }

    /**
     * Offline data authentication with the CA public key of the card's RID and index: performed
     * (TSI 1, 0x80) when it is loaded, not performed (TVR 1, 0x80) when not.
     */
    public synchronized int EmvCardAuth() {
        byte[] aid = tlv.get(0x4F);
        if (aid != null && capks.contains(PosUtils.bytesToHexString(Arrays.copyOf(aid, 5)) + ":" + CARD_CAPK_INDEX)) {
            setBit(0x9B, 0, 0x80);
        } else {
            setBit(0x95, 0, 0x80);
        }
        return 0;
    }

    /** Processing restrictions: an expired application sets TVR 2, 0x40. */
    public synchronized int EmvProcRestric() {
        byte[] date = tlv.get(0x9A);
        if (date != null && PosUtils.bytesToHexString(date).compareTo(CARD_EXPIRY) > 0) {
            setBit(0x95, 1, 0x40);
        }
        return 0;
    }

    /** The card's CVM codes (1 offline plaintext PIN, 2 online PIN, 30 signature, 31 no CVM). */
    public synchronized int EmvGetCvmList(byte[] out) {
        System.arraycopy(CARD_CVM_LIST, 0, out, 0, Math.min(out.length, CARD_CVM_LIST.length));
        return CARD_CVM_LIST.length;
    }

    public synchronized int EmvSetPlainVerifyResult(int result) {
        cvmResult = result;
        return 0;
    }

    public synchronized int EmvSetOnlinePinResult(int result) {
        cvmResult = result;
        onlinePinGiven = result == 0;
        return 0;
    }

    public synchronized int EmvSetCertVerifyResult(int result) {
        cvmResult = result;
        return 0;
    }

    public int EmvCheckPinCnt() {
        return CARD_PIN_TRIES;
    }

    /**
     * Verifies the cardholder with the current CVM of the card's list: -99 to go on to the next
     * one when it failed, 0 when done. Sets 9F34 and TSI 1, 0x40.
     */
    public synchronized int EmvDoHolderVerify() {
        if (cvmIndex >= CARD_CVM_LIST.length) {
            setBit(0x95, 2, 0x80);
            return 0;
        }
        int code = CARD_CVM_LIST[cvmIndex++];
        boolean failed = cvmResult != null && cvmResult < 0;
        cvmResult = null;
        int method = code == 30 ? 0x1E : code == 31 ? 0x1F : code == 32 ? 0x20 : code;
        tlv.put(0x9F34, new byte[] { (byte) (0x40 | method), 0x03, (byte) (failed ? 0x01 : 0x02) });
        setBit(0x9B, 0, 0x40);
        if (failed && cvmIndex < CARD_CVM_LIST.length) {
            return -99;
        }
        if (failed) {
            setBit(0x95, 2, 0x80);
        }
        return 0;
    }

    /** Floor limit check: an amount above the application's floor limit sets TVR 4, 0x80. */
    public synchronized int EmvRiskManagement() {
        byte[] amount = tlv.get(0x9F02);
        if (selectedParams != null && selectedParams.FloorLimitCheck == 1 && amount != null
                && Long.parseLong(PosUtils.bytesToHexString(amount)) > selectedParams.FloorLimit) {
            setBit(0x95, 3, 0x80);
        }
        setBit(0x9B, 0, 0x08);
        return 0;
    }

    /** First Generate AC: -31 go online (ARQC), 0 approved offline (TC). */
    public synchronized int EmvTransProc() {
        setBit(0x9B, 0, 0x20);
        boolean tvrSet = false;
        byte[] tvr = tlv.get(0x95);
        for (int i = 0; tvr != null && i < tvr.length; i++) {
            tvrSet |= tvr[i] != 0;
        }
        if (termInfo.bForcedOnline == 1 || onlinePinGiven || tvrSet) {
            generateAc(0x80);
            return -31;
        }
        generateAc(0x40);
        return 0;
    }

    /**
     * Second Generate AC with the host's answer: onlineResult 0 and "00" approve (0, TC),
     * anything else declines (-11, AAC). Issuer scripts in the host's data are run first.
     */
    public synchronized int EmvOnlineTrans(int onlineResult, byte[] rspCode, byte[] ref, int refLen, byte[] authCode,
            int authCodeLen, byte[] script, int scriptLen) {
        if (rspCode != null) {
            tlv.put(0x8A, rspCode.clone());
        }
        if (authCode != null && authCodeLen > 0) {
            tlv.put(0x89, Arrays.copyOf(authCode, authCodeLen));
        }
        setBit(0x9B, 0, 0x10);
        if (script != null && scriptLen > 0) {
            runScripts(script, scriptLen);
        }
        if (onlineResult == 0 && rspCode != null && "00".equals(new String(rspCode, StandardCharsets.US_ASCII))) {
            generateAc(0x40);
            return 0;
        }
        generateAc(0x00);
        return -11;
    }

    /** The card's electronic cash balance in cents. */
    public synchronized int EmvReadEcBalance() {
        tlv.put(0x9F79, amountBcd(String.valueOf(cardEcBalance)));
        return cardEcBalance;
    }

    /** Results of the issuer scripts run by EmvOnlineTrans, 5 bytes each; null when none ran. */
    public synchronized byte[] EmvGetScriptResult() {
        return scriptResult == null ? null : scriptResult.clone();
    }

    public synchronized byte[] EmvGetTlvData(int tag) {
        byte[] value = tlv.get(tag);
        return value == null ? null : value.clone();
    }

    /** Card computes 9F26 and sets 9F27 (0x80 ARQC, 0x40 TC, 0x00 AAC); a TC is written to the card log. */
    private void generateAc(int cid) {
        byte[] input = concat(tlv.get(0x9F02), tlv.get(0x9F37), tlv.get(0x9F36), new byte[] { (byte) cid });
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(input);
            tlv.put(0x9F26, Arrays.copyOf(digest, 8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        tlv.put(0x9F27, new byte[] { (byte) cid });
        if (cid == 0x40) {
            cardLog.add(PosUtils.bytesToHexString(concat(tlv.get(0x9A), tlv.get(0x9F21), tlv.get(0x9F02), tlv.get(0x5F2A), tlv.get(0x9C))));
        }
    }

    /** Runs each 71/72 template: result 0x20 (successful), then its script id (9F18, zeros when absent). */
    private void runScripts(byte[] data, int len) {
        ByteArrayOutputStream results = new ByteArrayOutputStream();
        int seq = 0;
        int i = 0;
        while (i < len) {
            int tag = data[i] & 0xFF;
            int tagLen = (tag & 0x1F) == 0x1F ? 2 : 1;
            if (i + tagLen >= len) {
                break;
            }
            int l = data[i + tagLen] & 0xFF;
            int hdr = tagLen + 1;
            if (l == 0x81) {
                l = data[i + tagLen + 1] & 0xFF;
                hdr++;
            }
            if (tag == 0x71 || tag == 0x72) {
                seq++;
                byte[] id = new byte[4];
                for (int j = i + hdr; j + 6 < i + hdr + l && j + 6 < len; j++) {
                    if (data[j] == (byte) 0x9F && data[j + 1] == 0x18 && data[j + 2] == 4) {
                        System.arraycopy(data, j + 3, id, 0, 4);
                        break;
                    }
                }
                results.write(0x20);
                results.write(id, 0, 4);
            } else if (tag == 0x91) {
                tlv.put(0x91, Arrays.copyOfRange(data, i + hdr, Math.min(len, i + hdr + l)));
            }
            i += hdr + l;
        }
        if (seq > 0) {
            scriptResult = results.toByteArray();
            setBit(0x9B, 0, 0x04);
        }
    }

    /** The terminal tags 9F33, 9F40, 9F35, 9F1A and 5F2A from the terminal parameters. */
    private void putTerminalTags() {
        tlv.put(0x9F33, termPara.Capability.clone());
        tlv.put(0x9F40, termPara.ExCapability.clone());
        tlv.put(0x9F35, new byte[] { termPara.TerminalType });
        tlv.put(0x9F1A, termPara.CountryCode.clone());
        tlv.put(0x5F2A, termPara.TransCurrCode.clone());
    }

    private void setBit(int tag, int index, int bit) {
        byte[] value = tlv.get(tag);
        if (value != null) {
            value[index] |= bit;
        }
    }

    private static <T extends Parcelable> T copy(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            value.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /** Digits of amount (other characters dropped) as 6 BCD bytes. */
    private static byte[] amountBcd(String amount) {
        String digits = amount == null ? "" : amount.replaceAll("[^0-9]", "");
        if (digits.length() > 12) {
            digits = digits.substring(digits.length() - 12);
        }
        return hex("000000000000".substring(digits.length()) + digits);
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            if (p != null) {
                out.write(p, 0, p.length);
            }
        }
        return out.toByteArray();
    }

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }
}
