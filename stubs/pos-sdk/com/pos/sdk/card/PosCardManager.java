/*
 * Stand-in for the terminal SDK's com.pos.sdk.card.PosCardManager (contact, contactless and
 * magnetic card reader). One card sits in the reader: detection finds it at once and reports it
 * to the registered listeners on the main thread (1 contact IC, 2 contactless when the detect
 * options ask for M1 mode 109). A detect with no listener answers synchronously with 1 (present).
 * APDUs get an answer from a small card application (SELECT, GET CHALLENGE, else 6D00). The
 * contactless card is an M1 card of 16 sectors whose keys A and B start as FFFFFFFFFFFF.
 * The system property pos.sdk.card set to none empties the reader: a detection then ends after its
 * timeout with error 1 (timeout), a detect with no listener answers 0 (absent), and an APDU fails.
 */
package com.pos.sdk.card;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.pos.sdk.utils.PosByteArray;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PosCardManager {

    public interface EventListener {
        void onCardDetected(PosCardManager manager, int cardType);

        void onError(PosCardManager manager, int reason, int extra);

        void onInfo(PosCardManager manager, int info, int extra);
    }

    public static class Parameters {
    }

    private static final int CARD_ICC = 1;
    private static final int CARD_PICC = 2;
    private static final int M1_MODE = 109;
    private static final PosCardManager instance = new PosCardManager();

    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SecureRandom random = new SecureRandom();
    private final byte[][] m1Blocks = new byte[64][16];
    private Parameters parameters = new Parameters();
    private boolean opened = false;
    private int authSector = -1;

    private PosCardManager() {
        for (int sector = 0; sector < 16; sector++) {
            byte[] trailer = m1Blocks[sector * 4 + 3];
            Arrays.fill(trailer, (byte) 0xFF);
            trailer[7] = 0x07;
            trailer[8] = (byte) 0x80;
            trailer[9] = 0x69;
        }
    }

    public static PosCardManager getDefault() {
        return instance;
    }

    public synchronized int open(int type, Bundle options) {
        opened = true;
        authSector = -1;
        return 0;
    }

    public synchronized int close() {
        opened = false;
        authSector = -1;
        handler.removeCallbacksAndMessages(null);
        return 0;
    }

    public void registerListener(EventListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterListener(EventListener listener) {
        listeners.remove(listener);
    }

    /** 0 when detection started (the result comes to the listeners), 1 when the card is present. */
    public int detectCard(Bundle options, int timeoutMs) {
        boolean present = !"none".equals(System.getProperty("pos.sdk.card"));
        if (listeners.isEmpty()) {
            return present ? 1 : 0;
        }
        if (!present) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    for (EventListener l : listeners) {
                        l.onError(PosCardManager.this, 1, 0);
                    }
                }
            }, timeoutMs);
            return 0;
        }
        final int cardType = options != null && options.getInt("picccard-mode", 0) == M1_MODE ? CARD_PICC : CARD_ICC;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener l : listeners) {
                    l.onCardDetected(PosCardManager.this, cardType);
                }
            }
        });
        return 0;
    }

    public synchronized int switchCard(int slot, Bundle options) {
        return opened ? 0 : -1;
    }

    public synchronized int resetCard() {
        return opened ? 0 : -1;
    }

    /** Sends an APDU to the open card; resp gets the data and sw the two status bytes. */
    public synchronized int transmitApduToCard(byte[] cmd, int len, PosByteArray resp, PosByteArray sw) {
        if (!opened || len < 4 || "none".equals(System.getProperty("pos.sdk.card"))) {
            return -1;
        }
        byte[] data = new byte[0];
        int status = 0x6D00;
        if (cmd[1] == (byte) 0xA4 && len >= 5) {
            int lc = cmd[4] & 0xFF;
            byte[] name = Arrays.copyOfRange(cmd, 5, 5 + lc);
            data = new byte[4 + lc];
            data[0] = 0x6F;
            data[1] = (byte) (2 + lc);
            data[2] = (byte) 0x84;
            data[3] = (byte) lc;
            System.arraycopy(name, 0, data, 4, lc);
            status = 0x9000;
        } else if (cmd[1] == (byte) 0x84) {
            int le = len >= 5 && cmd[4] != 0 ? cmd[4] & 0xFF : 8;
            data = new byte[le];
            random.nextBytes(data);
            status = 0x9000;
        }
        resp.buffer = data;
        sw.buffer = new byte[] { (byte) (status >> 8), (byte) status };
        return 0;
    }

    /** Lists the card in the reader. */
    public int getCardInfoList(List<PosCardInfo> cardInfos) {
        cardInfos.add(new PosCardInfo());
        return 0;
    }

    public int getCardInfo(int cardType, PosCardInfo cardInfo) {
        return cardType == CARD_ICC || cardType == CARD_PICC ? 0 : -1;
    }

    /** Opens the sector of blkNo when key matches its key A (keyType 'A') or its key B ('B'). */
    public synchronized int M1CardKeyAuth(int keyType, int blkNo, byte[] key, byte[] serialNo) {
        if (blkNo < 0 || blkNo >= 64 || key == null || key.length < 6) {
            return -1;
        }
        byte[] trailer = m1Blocks[blkNo / 4 * 4 + 3];
        int at = keyType == 'A' ? 0 : keyType == 'B' ? 10 : -1;
        if (at >= 0 && Arrays.equals(Arrays.copyOf(key, 6), Arrays.copyOfRange(trailer, at, at + 6))) {
            authSector = blkNo / 4;
            return 0;
        }
        authSector = -1;
        return -1;
    }

    public synchronized int M1CardReadBlock(int blkNo, PosByteArray out) {
        if (!m1Authenticated(blkNo)) {
            return -1;
        }
        out.buffer = m1Blocks[blkNo].clone();
        return 0;
    }

    public synchronized int M1CardWriteBlock(int blkNo, byte[] data) {
        if (!m1Authenticated(blkNo) || data == null || data.length < 16) {
            return -1;
        }
        System.arraycopy(data, 0, m1Blocks[blkNo], 0, 16);
        return 0;
    }

    /**
     * Value block operation: type '+' adds value, '-' subtracts it, '>' copies; the result goes to
     * dstBlkNo in the value block layout (value, ~value, value, then addr, ~addr, addr, ~addr).
     */
    public synchronized int M1CardOperateBlock(int type, int blkNo, int value, int dstBlkNo) {
        if (!m1Authenticated(blkNo) || dstBlkNo / 4 != blkNo / 4) {
            return -1;
        }
        int current = m1Value(m1Blocks[blkNo]);
        int result;
        if (type == '+') {
            result = current + value;
        } else if (type == '-') {
            result = current - value;
        } else if (type == '>') {
            result = current;
        } else {
            return -1;
        }
        byte[] block = m1Blocks[dstBlkNo];
        for (int i = 0; i < 4; i++) {
            byte b = (byte) (result >> (8 * i));
            block[i] = b;
            block[4 + i] = (byte) ~b;
            block[8 + i] = b;
        }
        block[12] = (byte) dstBlkNo;
        block[13] = (byte) ~dstBlkNo;
        block[14] = (byte) dstBlkNo;
        block[15] = (byte) ~dstBlkNo;
        return 0;
    }

    public void setParameters(Parameters parameters) {
        this.parameters = parameters;
    }

    public Parameters getParameters() {
        return parameters;
    }

    private boolean m1Authenticated(int blkNo) {
        return opened && blkNo >= 0 && blkNo < 64 && blkNo / 4 == authSector;
    }

    private static int m1Value(byte[] block) {
        return (block[0] & 0xFF) | (block[1] & 0xFF) << 8 | (block[2] & 0xFF) << 16 | (block[3] & 0xFF) << 24;
    }
}
