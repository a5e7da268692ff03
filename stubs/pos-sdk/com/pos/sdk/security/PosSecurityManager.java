/*
 * Stand-in for the terminal SDK's com.pos.sdk.security.PosSecurityManager (the secure processor's
 * PIN pad: key store, DES, MAC, PIN entry). Keys are kept by type and index: 1 master (TMK),
 * 2 PIN (TPK), 3 MAC (TAK), 4 data (TDK; the protect key is data key 9, the temporary key data
 * key 12). PedWriteTPK/TAK/TRK take a work key enciphered under the master key of the given index
 * and check its value (KCV, length-prefixed) when given; the PIN key is kept at that index, the
 * MAC key as MAC key 2 and the track key as data key 6, where PedGetMac and PedDes find them.
 * Ciphers are triple DES, ECB for data, CBC for MACs; a single-length key is used as K,K,K.
 * PIN entry runs on the main thread through the registered listeners: the keyboard shows, one
 * input event per digit (the count typed so far, never the digit), then the PIN block. The digits
 * the cardholder types are the system property pos.sdk.pin (default 1234); an empty PIN where the
 * length limits allow 0 ends as "no PIN", a length they do not allow as cancelled. The PIN block is
 * ISO 9564 format 0, enciphered under the PIN key of the given index (error 65282 when it is absent).
 */
package com.pos.sdk.security;

import android.os.Handler;
import android.os.Looper;

import com.pos.sdk.utils.PosByteArray;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class PosSecurityManager {

    public interface EventListener {
        void onPedVerifyPin(PosSecurityManager manager, int result, byte[] data);

        /** data[0] is the PIN length, data[1..8] the enciphered PIN block. */
        void onPedPinBlockRet(PosSecurityManager manager, int result, byte[] data);

        void onKeyboardShow(PosSecurityManager manager, byte[] keys, int timeout);

        void onKeyboardInput(PosSecurityManager manager, int key);

        void onInfo(PosSecurityManager manager, int info, int extra);

        void onHwSelfCheckRet(PosSecurityManager manager, int result);

        /** type 131 PIN entry; code 65231 no PIN, 64524 cancelled. */
        void onError(PosSecurityManager manager, int type, int code);
    }

    private static final int KEY_TMK = 1;
    private static final int KEY_TPK = 2;
    private static final int KEY_TAK = 3;
    private static final int KEY_TDK = 4;
    private static final int MAC_KEY_INDEX = 2;
    private static final int TRACK_KEY_INDEX = 6;
    private static final int PROTECT_KEY_INDEX = 9;
    private static final int TMP_KEY_INDEX = 12;
    private static final int ERR_PIN = 131;
    private static final int ERR_NO_PIN = 65231;
    private static final int ERR_CANCEL = 64524;
    private static final int ERR_NO_KEY = 65282;
    /** Keys of the on-screen pad: the ten digits, clear, cancel, enter. */
    private static final byte[] KEYBOARD = { '1', '2', '3', '4', '5', '6', '7', '8', '9', '0', 0x08, 0x1B, 0x0D };
    private static final PosSecurityManager instance = new PosSecurityManager();

    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<Integer, byte[]> keys = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private PosSecurityManager() {
    }

    public static PosSecurityManager getDefault() {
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

    /** Outcome of the last key injection, as reported by the application (0 ok, 2 failed). */
    public synchronized int SysSetWriteKeyResult(int result) {
        return 0;
    }

    /** Positions of the on-screen keys (96 or 104 bytes). */
    public synchronized int PedSetKeyLayout(byte[] layout, int reserved) {
        return 0;
    }

    /** Minimum time between two key operations, in seconds. */
    public synchronized int PedSetIntervaltime(int seconds) {
        return 0;
    }

    public synchronized int PedWriteTMK(byte[] key, int index, int len) {
        keys.put(slot(KEY_TMK, index), Arrays.copyOf(key, len));
        return 0;
    }

    public int PedWriteTPK(int index, byte[] key, int len, byte[] kcv) {
        return writeUnderTmk(KEY_TPK, index, index, Arrays.copyOf(key, len), kcv);
    }

    public int PedWriteTAK(int index, byte[] key, int len, byte[] kcv) {
        return writeUnderTmk(KEY_TAK, index, MAC_KEY_INDEX, Arrays.copyOf(key, len), kcv);
    }

    public int PedWriteTRK(int index, byte[] key, int len, byte[] kcv) {
        return writeUnderTmk(KEY_TDK, index, TRACK_KEY_INDEX, Arrays.copyOf(key, len), kcv);
    }

    /** Work key keyType/keyIndex enciphered under master key tmkIndex. */
    public int PedWriteKey(int keyType, int keyIndex, int tmkIndex, byte[] key, int checkMode, byte[] kcv) {
        return PedWriteKey(KEY_TMK, tmkIndex, keyType, keyIndex, 0, key.length, key, checkMode, kcv);
    }

    /**
     * Deciphers key with the key srcKeyType/srcKeyIndex and keeps it as dstKeyType/dstKeyIndex;
     * with checkMode 1 checkBuf holds the first bytes of the key value.
     */
    public synchronized int PedWriteKey(int srcKeyType, int srcKeyIndex, int dstKeyType, int dstKeyIndex, int mode,
            int len, byte[] key, int checkMode, byte[] checkBuf) {
        byte[] src = keys.get(slot(srcKeyType, srcKeyIndex));
        if (src == null || len % 8 != 0) {
            return -1;
        }
        byte[] plain = cipher(src, Arrays.copyOf(key, len), false);
        if (checkMode == 1 && checkBuf != null && !kcvMatches(plain, checkBuf)) {
            return -2;
        }
        keys.put(slot(dstKeyType, dstKeyIndex), plain);
        return 0;
    }

    public synchronized int PedWriteTDK(int index, byte[] key, int len) {
        keys.put(slot(KEY_TDK, index), Arrays.copyOf(key, len));
        return 0;
    }

    public int PedWriteProtectKeyWithoutKcv(byte[] key, int len) {
        return PedWriteTDK(PROTECT_KEY_INDEX, key, len);
    }

    public int PedWriteTmpKeyWithoutKcv(byte[] key, int len) {
        return PedWriteTDK(TMP_KEY_INDEX, key, len);
    }

    public synchronized int PedErase() {
        keys.clear();
        return 0;
    }

    /** Enciphers (encrypt 1) or deciphers (0) len bytes of in with data key keyIndex into out. */
    public synchronized int PedDes(int keyIndex, int len, byte[] in, byte[] out, int encrypt) {
        byte[] key = keys.get(slot(KEY_TDK, keyIndex));
        if (key == null || len % 8 != 0) {
            return -1;
        }
        System.arraycopy(cipher(key, Arrays.copyOf(in, len), encrypt == 1), 0, out, 0, len);
        return 0;
    }

    /**
     * MAC of len bytes of in (zero padded) with MAC key keyIndex; 8 bytes into out. mode 0: the
     * blocks XORed together, then enciphered once; 1: CBC (X9.9) with the whole key; 2: X9.19, CBC
     * with the key's left half and the last block with the whole key.
     */
    public synchronized int PedGetMac(int keyIndex, int len, byte[] in, byte[] out, int mode) {
        byte[] key = keys.get(slot(KEY_TAK, keyIndex));
        if (key == null || mode < 0 || mode > 2) {
            return -1;
        }
        byte[] mac = new byte[8];
        byte[] data = Arrays.copyOf(in, (len + 7) / 8 * 8);
        for (int i = 0; i < data.length; i += 8) {
            for (int j = 0; j < 8; j++) {
                mac[j] ^= data[i + j];
            }
            if (mode == 1 || i + 8 == data.length) {
                mac = cipher(key, mac, true);
            } else if (mode == 2) {
                mac = cipher(Arrays.copyOf(key, 8), mac, true);
            }
        }
        System.arraycopy(mac, 0, out, 0, 8);
        return 0;
    }

    public int PedGetRandom(int len, PosByteArray out) {
        out.buffer = new byte[len];
        random.nextBytes(out.buffer);
        return 0;
    }

    /**
     * Starts PIN entry; 0 when started. pan holds 16 ASCII digits (the account number part of
     * format 0), lenLimits the allowed lengths, e.g. "0,4,5,6".
     */
    public int PedGetPinBlock(int mode, final int keyIndex, int reserved, final int timeoutMs, byte[] pan, String lenLimits) {
        final String pin = System.getProperty("pos.sdk.pin", "1234");
        final boolean allowed = Arrays.asList(lenLimits.split(",")).contains(String.valueOf(pin.length()));
        final byte[] panField = Arrays.copyOf(pan, 16);
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener l : listeners) {
                    l.onKeyboardShow(PosSecurityManager.this, KEYBOARD.clone(), timeoutMs / 1000);
                }
                for (int typed = 1; typed <= pin.length(); typed++) {
                    for (EventListener l : listeners) {
                        l.onKeyboardInput(PosSecurityManager.this, typed);
                    }
                }
                if (!allowed) {
                    notifyError(ERR_CANCEL);
                } else if (!keys.containsKey(slot(KEY_TPK, keyIndex))) {
                    notifyError(ERR_NO_KEY);
                } else if (pin.isEmpty()) {
                    notifyError(ERR_NO_PIN);
                } else {
                    byte[] data = new byte[9];
                    data[0] = (byte) pin.length();
                    System.arraycopy(pinBlock(keyIndex, pin, panField), 0, data, 1, 8);
                    for (EventListener l : listeners) {
                        l.onPedPinBlockRet(PosSecurityManager.this, 0, data);
                    }
                }
            }
        });
        return 0;
    }

    /** Ends a PIN entry still on screen as cancelled. */
    public int PedCancelPinBlock() {
        handler.removeCallbacksAndMessages(null);
        notifyError(ERR_CANCEL);
        return 0;
    }

    private void notifyError(int code) {
        for (EventListener l : listeners) {
            l.onError(this, ERR_PIN, code);
        }
    }

    /** Format 0: (0, length, digits, F padding) XOR (0000, 12 account digits), then 3DES. */
    private byte[] pinBlock(int keyIndex, String pin, byte[] panField) {
        String pinField = ("0" + Integer.toHexString(pin.length()) + pin + "FFFFFFFFFFFFFF").substring(0, 16);
        String panDigits = "0000" + new String(panField, 4, 12);
        byte[] block = new byte[8];
        for (int i = 0; i < 8; i++) {
            block[i] = (byte) (Integer.parseInt(pinField.substring(2 * i, 2 * i + 2), 16)
                    ^ Integer.parseInt(panDigits.substring(2 * i, 2 * i + 2), 16));
        }
        return cipher(keys.get(slot(KEY_TPK, keyIndex)), block, true);
    }

    private synchronized int writeUnderTmk(int type, int tmkIndex, int index, byte[] key, byte[] kcv) {
        byte[] tmk = keys.get(slot(KEY_TMK, tmkIndex));
        if (tmk == null || key.length % 8 != 0) {
            return -1;
        }
        byte[] plain = cipher(tmk, key, false);
        if (kcv != null && !kcvMatches(plain, Arrays.copyOfRange(kcv, 1, 1 + kcv[0]))) {
            return -2;
        }
        keys.put(slot(type, index), plain);
        return 0;
    }

    /** The key check value: the first bytes of eight zero bytes enciphered with the key. */
    private static boolean kcvMatches(byte[] key, byte[] kcv) {
        byte[] check = cipher(key, new byte[8], true);
        return Arrays.equals(Arrays.copyOf(check, kcv.length), kcv);
    }

    private static int slot(int type, int index) {
        return type * 1000 + index;
    }

    private static byte[] cipher(byte[] key, byte[] data, boolean encrypt) {
        try {
            byte[] k24 = new byte[24];
            for (int i = 0; i < 24; i++) {
                k24[i] = key[i % key.length];
            }
            Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(k24, "DESede"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
