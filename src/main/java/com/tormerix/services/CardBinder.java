/*
 * Wraps the platform PosCardManager for card detection, card switching, APDU exchange and M1 block
 * access. Each open...AndDetect method closes any current session with removeCard, registers the
 * shared event listener, stores the caller's OnDetectListener, opens the reader with a slot or
 * mode bundle, and starts detectCard. The detection outcome reaches the caller through the event
 * listener, which unregisters itself first. The NotCloseOtherCard variants skip the close and open
 * steps and only detect, so they depend on a session opened earlier. The select methods switch the
 * active card with switchCard, and transmitApduToCard and the M1 methods then act on that card.
 */
package com.tormerix.services;

import android.content.Context;
import android.os.Bundle;

import com.tormerix.interfaces.OnApduCmdListener;
import com.tormerix.interfaces.OnDetectListener;
import com.tormerix.log.LogUtil;
import com.pos.sdk.card.PosCardInfo;
import com.pos.sdk.card.PosCardManager;
import com.pos.sdk.utils.PosByteArray;

import java.util.List;

public class CardBinder {

    /**
     * Labels written into nowCardString. Some are joined, such as "M1mag" or "psam138400".
     */
    private static final String CPU = "cpu";
    private static final String M1 = "M1";
    private static final String MAG = "mag";
    private static final String PSAM1 = "psam1";
    private static final String PSAM2 = "psam2";
    /**
     * Label of the card most recently opened or selected. In this class it is only read by the log
     * line in transmitApduToCard.
     */
    private String nowCardString = "";
    private PosCardManager cardManager;
    private Context context;
    /**
     * Holds the caller's callback. Each open method replaces it, so only the latest caller
     * receives detection results. It is null until one of those methods runs.
     */
    private OnDetectListener callbacklistener = null;

    public CardBinder(Context context) {
        cardManager = PosCardManager.getDefault();
        this.context = context;
    }

    /**
     * Cached result of the last isCardInster() call, overwritten on every call.
     */
    private boolean isCardInster = false;

    /**
     * A single listener instance is shared by all detection methods. Registering it again before
     * it is removed reuses the same object, and each detection outcome unregisters it so that one
     * registration yields one result.
     */
    private PosCardManager.EventListener listener = new PosCardManager.EventListener() {

        @Override
        public void onCardDetected(PosCardManager sysCardManager, int cardType) {
            LogUtil.i(getClass(), "onCardDetected =  " + cardType);
            // Unregisters before forwarding. If the callback starts a new detection, that
            // detection registers again from a clean state.
            cardManager.unregisterListener(listener);
            callbacklistener.onSuccess(cardType);
        }

        @Override
        public void onError(PosCardManager sysCardManager, int reason, int extra) {
            LogUtil.i(getClass(), "onError =  " + reason + " " + extra);
            cardManager.unregisterListener(listener);
            // Only reason 1 gets the timeout message "寻卡超时". Every other reason gets the generic
            // "寻卡出错". The raw reason is passed through unchanged in both cases.
            if (reason == 1) {
                callbacklistener.onError(reason, "寻卡超时");
            } else {
                callbacklistener.onError(reason, "寻卡出错");
            }
        }

        @Override
        public void onInfo(PosCardManager sysCardManager, int info, int extra) {
            // Info events are only logged and never reach callbacklistener.
            LogUtil.i(getClass(), "onInfo =  " + info + " " + extra);
        }
    };


    /**
     * 寻卡，IC卡上电复位，PSAM 1卡槽
     *
     * @param timeout  ms
     * @param listener
     */
    public void openPsamAndDetect(int timeout, OnDetectListener listener) {
        // Closes any open session, then opens slot 1 and detects. removeCard also unregisters the
        // shared listener, so the registration that follows starts fresh.
        LogUtil.i(getClass(), "openPsamAndDetect");
        /** 关闭其他所有卡 **/
        removeCard();
        /** 注册寻卡监听 **/
        cardManager.registerListener(this.listener);
        this.callbacklistener = listener;
        /** 打开 **/
        Bundle bundle = new Bundle();
        // Slot numbers used in this class: 0 for the CPU/IC card, 1 for PSAM 1, 2 for PSAM 2.
        bundle.putInt("icccard-slot", 1);
        int ret = 0;
        // Every open...AndDetect method passes 7 as the open mode. isCardInster uses 3 instead.
        // The returned code is only logged and does not stop detection.
        ret = cardManager.open(7, bundle);
        /** 寻卡 **/
        LogUtil.i(getClass(), "open卡片监听 " + ret);
        Bundle cardBundle = new Bundle();
        // No reset after detection and contactless mode 0. These are the same detection settings
        // used by all PSAM and CPU open methods.
        cardBundle.putInt("icccard-reset-after-detect", 0);
        cardBundle.putInt("picccard-mode", 0);
        // A return of 0 leaves the listener registered, waiting for onCardDetected or onError. Any
        // other value is handled just below.
        ret = cardManager.detectCard(cardBundle, timeout);
        LogUtil.i(getClass(), "detectCard卡片监听 " + ret);
        // The label is set whatever detectCard returned.
        nowCardString = PSAM1;

        // On a nonzero return the listener is removed, so the caller's OnDetectListener gets no
        // callback for this attempt.
        if (ret != 0) {
            cardManager.unregisterListener(this.listener);
        }
    }

    /**
     * 寻卡，IC卡上电复位，PSAM2卡槽
     *
     * @param timeout
     * @param listener
     */
    public void openPsam2AndDetect(int timeout, OnDetectListener listener) {
        // Same steps as openPsamAndDetect, but opens slot 2 and records the "psam2" label.
        LogUtil.i(getClass(), "openPsam2AndDetect");
        /** 关闭其他所有卡 **/
        removeCard();
        /** 注册寻卡监听 **/
        cardManager.registerListener(this.listener);
        this.callbacklistener = listener;
        /** 打开 **/
        Bundle bundle = new Bundle();
        bundle.putInt("icccard-slot", 2);
        int ret = 0;
        ret = cardManager.open(7, bundle);
        /** 寻卡 **/
        LogUtil.i(getClass(), "open卡片监听 " + ret);
        Bundle cardBundle = new Bundle();
        cardBundle.putInt("icccard-reset-after-detect", 0);
        cardBundle.putInt("picccard-mode", 0);
        ret = cardManager.detectCard(cardBundle, timeout);
        LogUtil.i(getClass(), "detectCard卡片监听 " + ret);
        nowCardString = PSAM2;

        if (ret != 0) {
            cardManager.unregisterListener(this.listener);
        }
    }

    /**
     * 寻卡，IC卡上电复位，PSAM波特率 38400 bps
     *
     * @param timeout
     * @param listener
     */
    public void openPsamAndDetectBy38400(int timeout, OnDetectListener listener) {
        // Same as openPsamAndDetect, plus an icccard-baudrate value in the open bundle. The label
        // gets "38400" appended.
        LogUtil.i(getClass(), "openPsamAndDetectBy38400");
        /** 关闭其他所有卡 **/
        removeCard();
        /** 注册寻卡监听 **/
        cardManager.registerListener(this.listener);
        this.callbacklistener = listener;
        /** 打开 **/
        Bundle bundle = new Bundle();
        bundle.putInt("icccard-slot", 1);
        // Value 19 is the baud-rate setting that every 38400 method in this class passes, in both
        // open and switchCard bundles.
        bundle.putInt("icccard-baudrate", 19);
        int ret = 0;
        ret = cardManager.open(7, bundle);
        /** 寻卡 **/
        LogUtil.i(getClass(), "open卡片监听 " + ret);
        Bundle cardBundle = new Bundle();
        cardBundle.putInt("icccard-reset-after-detect", 0);
        cardBundle.putInt("picccard-mode", 0);
        ret = cardManager.detectCard(cardBundle, timeout);
        LogUtil.i(getClass(), "detectCard卡片监听 " + ret);
        nowCardString = PSAM1 + "38400";

        if (ret != 0) {
            cardManager.unregisterListener(this.listener);
        }
    }

    /**
     * 寻卡，IC卡上电复位，PSAM波特率 38400 bps
     *
     * @param timeout
     * @param listener
     */
    public void openPsam2AndDetectBy38400(int timeout, OnDetectListener listener) {
        // Slot 2 counterpart of openPsamAndDetectBy38400. It uses the same baud-rate value 19 in
        // the open bundle.
        LogUtil.i(getClass(), "openPsam2AndDetectBy38400");
        /** 关闭其他所有卡 **/
        removeCard();
        /** 注册寻卡监听 **/
        cardManager.registerListener(this.listener);
        this.callbacklistener = listener;
        /** 打开 **/
        Bundle bundle = new Bundle();
        bundle.putInt("icccard-slot", 2);
        bundle.putInt("icccard-baudrate", 19);
        int ret = 0;
        ret = cardManager.open(7, bundle);
        /** 寻卡 **/
        LogUtil.i(getClass(), "open卡片监听 " + ret);
        Bundle cardBundle = new Bundle();
        cardBundle.putInt("icccard-reset-after-detect", 0);
        cardBundle.putInt("picccard-mode", 0);
        ret = cardManager.detectCard(cardBundle, timeout);
        LogUtil.i(getClass(), "detectCard卡片监听 " + ret);
        nowCardString = PSAM2 + "38400";

        if (ret != 0) {
            cardManager.unregisterListener(this.listener);
        }
    }

    /**
     * 寻卡，寻M1卡
     *
     * @param timeout  ms
     * @param listener
     */
    public void openM1AndDetect(int timeout, OnDetectListener listener) {
        // Opens without a bundle, so no slot is chosen, then detects in contactless mode 109.
        LogUtil.i(getClass(), "openM1AndDetect");
        /** 关闭其他所有卡 **/
        removeCard();
        /** 注册寻卡监听 **/
        cardManager.registerListener(this.listener);
        this.callbacklistener = listener;
        /** 打开 **/
        Bundle bundle = new Bundle();
        int ret = 0;
        ret = cardManager.open(7, null);
        /** 寻卡 **/
        LogUtil.i(getClass(), "open卡片监听 " + ret);
        // Mode 109 is the contactless mode used by every M1 detection here, with or without
        // magnetic stripe. No reset-after-detect flag is set.
        bundle.putInt("picccard-mode", 109);
        ret = cardManager.detectCard(bundle, timeout);
        LogUtil.i(getClass(), "detectCard卡片监听 " + ret);
        nowCardString = M1;

        if (ret != 0) {
            cardManager.unregisterListener(this.listener);
        }
    }

    /**
     * 寻卡，IC卡上电复位,用于IC卡
     *
     * @param timeout  ms
     * @param listener
     */
    public void openCPUAndDetect(int timeout, OnDetectListener listener) {
        // Opens slot 0, the contact IC card slot. Detection settings match the PSAM methods.
        LogUtil.i(getClass(), "openCPUAndDetect");
        /** 关闭其他所有卡 **/
        removeCard();
        /** 注册寻卡监听 **/
        cardManager.registerListener(this.listener);
        this.callbacklistener = listener;
        /** 打开 **/
        Bundle bundle = new Bundle();
        bundle.putInt("icccard-slot", 0);
        int ret = 0;
        ret = cardManager.open(7, bundle);
        /** 寻卡 **/
        LogUtil.i(getClass(), "open卡片监听 " + ret);
        Bundle cardBundle = new Bundle();
        cardBundle.putInt("icccard-reset-after-detect", 0);
        cardBundle.putInt("picccard-mode", 0);
        ret = cardManager.detectCard(cardBundle, timeout);
        LogUtil.i(getClass(), "detectCard卡片监听 " + ret);
        nowCardString = CPU;

        if (ret != 0) {
            cardManager.unregisterListener(this.listener);
        }
    }

    /**
     * 寻卡，M1卡及磁条卡
     *
     * @param timeout  ms
     * @param listener
     */
    public void openM1_MagAndDetect(int timeout, OnDetectListener listener) {
        // Opens with magcard-fetch-data-type 1 rather than a slot, then detects with contactless
        // mode 109. The label becomes "M1mag".
        LogUtil.i(getClass(), "openM1_MagAndDetect");
        /** 关闭其他所有卡 **/
        removeCard();
        /** 注册寻卡监听 **/
        cardManager.registerListener(this.listener);
        this.callbacklistener = listener;
        /** 打开 **/
        Bundle bundle = new Bundle();
        bundle.putInt("magcard-fetch-data-type", 1);
        int ret = 0;
        ret = cardManager.open(7, bundle);
        /** 寻卡 **/
        LogUtil.i(getClass(), "open卡片监听 " + ret);
        Bundle cardBundle = new Bundle();
        cardBundle.putInt("picccard-mode", 109);
        ret = cardManager.detectCard(cardBundle, timeout);
        LogUtil.i(getClass(), "detectCard卡片监听 " + ret);
        nowCardString = M1 + MAG;

        if (ret != 0) {
            cardManager.unregisterListener(this.listener);
        }
    }


    /**
     * 寻卡，IC卡上电复位，PSAM 1卡槽
     *
     * @param timeout
     * @param listener
     */
    public void openPsamAndDetectNotCloseOtherCard(int timeout, OnDetectListener listener) {
        // Does not call removeCard or open, so detection runs on the session and slot left by an
        // earlier open call. The listener is still registered here, and a nonzero detectCard
        // return removes it.
        LogUtil.i(getClass(), "openPsamAndDetectNotCloseOtherCard");
        /** open状态,不关闭其他所有卡 **/
        /** 注册寻卡监听 **/
        cardManager.registerListener(this.listener);
        this.callbacklistener = listener;
        /** 寻卡 **/
        Bundle cardBundle = new Bundle();
        cardBundle.putInt("icccard-reset-after-detect", 0);
        cardBundle.putInt("picccard-mode", 0);
        int ret = cardManager.detectCard(cardBundle, timeout);
        LogUtil.i(getClass(), "detectCard卡片监听 " + ret);
        nowCardString = PSAM1;

        if (ret != 0) {
            cardManager.unregisterListener(this.listener);
        }
    }

    /**
     * 寻卡，IC卡上电复位，PSAM 2卡槽
     *
     * @param timeout
     * @param listener
     */
    public void openPsam2AndDetectNotCloseOtherCard(int timeout, OnDetectListener listener) {
        // Like openPsamAndDetectNotCloseOtherCard. Only the recorded label differs, because no
        // slot is opened here.
        LogUtil.i(getClass(), "openPsam2AndDetectNotCloseOtherCard");
        /** open状态,不关闭其他所有卡 **/
        /** 注册寻卡监听 **/
        cardManager.registerListener(this.listener);
        this.callbacklistener = listener;
        /** 寻卡 **/
        Bundle cardBundle = new Bundle();
        cardBundle.putInt("icccard-reset-after-detect", 0);
        cardBundle.putInt("picccard-mode", 0);
        int ret = cardManager.detectCard(cardBundle, timeout);
        LogUtil.i(getClass(), "detectCard卡片监听 " + ret);
        nowCardString = PSAM2;

        if (ret != 0) {
            cardManager.unregisterListener(this.listener);
        }
    }

    /**
     * 寻卡，IC卡上电复位，PSAM波特率 38400 bps
     *
     * @param timeout
     * @param listener
     */
    public void openPsamAndDetectBy38400NotCloseOtherCard(int timeout, OnDetectListener listener) {
        // No baud rate is set here, because there is no open call. The "38400" only appears in the
        // label, so the rate in effect comes from whatever session is already open.
        LogUtil.i(getClass(), "openPsamAndDetectBy38400NotCloseOtherCard");
        /** open状态,不关闭其他所有卡 **/
        /** 注册寻卡监听 **/
        cardManager.registerListener(this.listener);
        this.callbacklistener = listener;
        /** 寻卡 **/
        Bundle cardBundle = new Bundle();
        cardBundle.putInt("icccard-reset-after-detect", 0);
        cardBundle.putInt("picccard-mode", 0);
        int ret = cardManager.detectCard(cardBundle, timeout);
        LogUtil.i(getClass(), "detectCard卡片监听 " + ret);
        nowCardString = PSAM1 + "38400";

        if (ret != 0) {
            cardManager.unregisterListener(this.listener);
        }
    }

    /**
     * 寻卡，IC卡上电复位，PSAM波特率 38400 bps
     *
     * @param timeout
     * @param listener
     */
    public void openPsam2AndDetectBy38400NotCloseOtherCard(int timeout, OnDetectListener listener) {
        // Same as the PSAM 1 38400 variant except for the "psam238400" label. It sends no slot or
        // baud-rate value.
        LogUtil.i(getClass(), "openPsam2AndDetectBy38400NotCloseOtherCard");
        /** open状态,不关闭其他所有卡 **/
        /** 注册寻卡监听 **/
        cardManager.registerListener(this.listener);
        this.callbacklistener = listener;
        /** 寻卡 **/
        Bundle cardBundle = new Bundle();
        cardBundle.putInt("icccard-reset-after-detect", 0);
        cardBundle.putInt("picccard-mode", 0);
        int ret = cardManager.detectCard(cardBundle, timeout);
        LogUtil.i(getClass(), "detectCard卡片监听 " + ret);
        nowCardString = PSAM2 + "38400";

        if (ret != 0) {
            cardManager.unregisterListener(this.listener);
        }
    }


    /**
     * 寻卡，寻M1卡
     *
     * @param timeout  ms
     * @param listener
     */
    public void openM1AndDetectNotCloseOtherCard(int timeout, OnDetectListener listener) {
        // Detects with contactless mode 109 on the already open session.
        LogUtil.i(getClass(), "openM1AndDetectNotCloseOtherCard");
        /** open状态,不关闭其他所有卡 **/
        /** 注册寻卡监听 **/
        cardManager.registerListener(this.listener);
        this.callbacklistener = listener;
        /** 寻卡 **/
        Bundle cardBundle = new Bundle();
        cardBundle.putInt("picccard-mode", 109);
        int ret = cardManager.detectCard(cardBundle, timeout);
        LogUtil.i(getClass(), "detectCard卡片监听 " + ret);
        nowCardString = M1;

        if (ret != 0) {
            cardManager.unregisterListener(this.listener);
        }
    }

    /**
     * 寻卡，IC卡上电复位,用于IC卡
     *
     * @param timeout  ms
     * @param listener
     */
    public void openIccAndDetectNotCloseOtherCard(int timeout, OnDetectListener listener) {
        // Sets only the reset flag and no picccard-mode, unlike the other IC detection calls.
        LogUtil.i(getClass(), "openIccAndDetectNotCloseOtherCard");
        /** open状态,不关闭其他所有卡 **/
        /** 注册寻卡监听 **/
        cardManager.registerListener(this.listener);
        this.callbacklistener = listener;
        /** 寻卡 **/
        Bundle cardBundle = new Bundle();
        cardBundle.putInt("icccard-reset-after-detect", 0);
        int ret = cardManager.detectCard(cardBundle, timeout);
        LogUtil.i(getClass(), "detectCard卡片监听 " + ret);
        nowCardString = CPU;

        if (ret != 0) {
            cardManager.unregisterListener(this.listener);
        }
    }

    /**
     * 寻卡，用于非接触卡
     *
     * @param timeout  ms
     * @param listener
     */
    public void openPiccAndDetectNotCloseOtherCard(int timeout, OnDetectListener listener) {
        // Sets only contactless mode 0. The label is "cpu", the same as the contact IC path.
        LogUtil.i(getClass(), "openPiccAndDetectNotCloseOtherCard");
        /** open状态,不关闭其他所有卡 **/
        /** 注册寻卡监听 **/
        cardManager.registerListener(this.listener);
        this.callbacklistener = listener;
        /** 寻卡 **/
        Bundle cardBundle = new Bundle();
        cardBundle.putInt("picccard-mode", 0);
        int ret = cardManager.detectCard(cardBundle, timeout);
        LogUtil.i(getClass(), "detectCard卡片监听 " + ret);
        nowCardString = CPU;

        if (ret != 0) {
            cardManager.unregisterListener(this.listener);
        }
    }

    /**
     * 寻卡，M1卡及磁条卡
     *
     * @param timeout  ms
     * @param listener
     */
    public void openM1_MagAndDetectNotCloseOtherCard(int timeout, OnDetectListener listener) {
        // Contactless mode 109 on the existing session. Magnetic stripe settings come only from an
        // earlier open, such as openM1_MagAndDetect.
        LogUtil.i(getClass(), "openM1_MagAndDetectNotCloseOtherCard");
        /** 打开状态，不关闭其他所有卡 **/
        /** 注册寻卡监听 **/
        cardManager.registerListener(this.listener);
        this.callbacklistener = listener;
        /** 寻卡 **/
        Bundle cardBundle = new Bundle();
        cardBundle.putInt("picccard-mode", 109);
        int ret = cardManager.detectCard(cardBundle, timeout);
        LogUtil.i(getClass(), "detectCard卡片监听 " + ret);
        nowCardString = M1 + MAG;

        if (ret != 0) {
            cardManager.unregisterListener(this.listener);
        }
    }

    /**
     * 切换到选择磁条卡
     *
     * @return
     */
    public boolean selectMag() {
        // The switchCard codes used by this class are 0 for CPU, 1 for PSAM 1, 2 for PSAM 2, 3 for
        // PICC and 4 for the magnetic stripe. Each select method updates nowCardString only when
        // switchCard returns 0.
        LogUtil.i(getClass(), "selectMag");
        boolean isMagSucc = true;
        Bundle bundle = new Bundle();
        int ret = cardManager.switchCard(4, bundle);
        if (ret != 0) {
            isMagSucc = false;
        } else {
            nowCardString = MAG;
        }
        return isMagSucc;
    }

    /**
     * 切换到选择PICC卡
     *
     * @return true 选卡成功 false 选卡失败
     */
    public boolean selectPicc() {
        // Switches with code 3. On success the label becomes "cpupicc", so logs tell it apart from
        // the contact "cpu" card.
        LogUtil.i(getClass(), "selectPicc");
        boolean isPiccSucc = true;
        Bundle bundle = new Bundle();
        int ret = cardManager.switchCard(3, bundle);
        if (ret != 0) {
            isPiccSucc = false;
        } else {
            nowCardString = CPU + "picc";
        }
        return isPiccSucc;
    }

    /**
     * 选CPU卡
     *
     * @return
     */
    public boolean selectCpu() {
        // Starts from false and sets true only on a 0 return. The other select methods start from
        // true and clear it on a nonzero return, which gives the same result.
        LogUtil.i(getClass(), "selectCpu");
        boolean isCpuSucc = false;
        Bundle bundle = new Bundle();
        int ret = cardManager.switchCard(0, bundle);
        if (ret == 0) {
            isCpuSucc = true;
            nowCardString = CPU;
        }
        return isCpuSucc;
    }

    /**
     * 选psam卡1
     *
     * @return
     */
    public boolean selectPsam() {
        // Switches to PSAM 1 with an empty bundle, so no baud rate is sent.
        LogUtil.i(getClass(), "selectPsam");
        boolean isPsamSucc = true;
        Bundle bundle = new Bundle();
        int ret = cardManager.switchCard(1, bundle);
        if (ret != 0) {
            isPsamSucc = false;
        } else {
            nowCardString = PSAM1;
        }
        return isPsamSucc;
    }

    /**
     * 选psam卡1波特率38400
     *
     * @return
     */
    public boolean selectPsamBy38400() {
        // Same switch code as selectPsam, but with the baud-rate value 19 in the bundle.
        LogUtil.i(getClass(), "selectPsamBy38400");
        boolean isPsamSucc = true;
        Bundle bundle = new Bundle();
        bundle.putInt("icccard-baudrate", 19);
        int ret = cardManager.switchCard(1, bundle);
        if (ret != 0) {
            isPsamSucc = false;
        } else {
            nowCardString = PSAM1 + "38400";
        }
        return isPsamSucc;
    }

    /**
     * 选PSAM2
     *
     * @return
     */
    public boolean selectPsam2() {
        // Switches to PSAM 2 with an empty bundle.
        LogUtil.i(getClass(), "selectPsam2");
        boolean isPsam2Succ = true;
        Bundle bundle = new Bundle();
        int ret = cardManager.switchCard(2, bundle);
        if (ret != 0) {
            isPsam2Succ = false;
        } else {
            nowCardString = PSAM2;
        }
        return isPsam2Succ;
    }

    /**
     * 选PSAM2 38400
     *
     * @return
     */
    public boolean selectPsam2By38400() {
        // PSAM 2 switch with the baud-rate value 19.
        LogUtil.i(getClass(), "selectPsam2By38400");
        boolean isPsam2Succ = true;
        Bundle bundle = new Bundle();
        bundle.putInt("icccard-baudrate", 19);
        int ret = cardManager.switchCard(2, bundle);
        if (ret != 0) {
            isPsam2Succ = false;
        } else {
            nowCardString = PSAM2 + "38400";
        }
        return isPsam2Succ;
    }

    /**
     * 向当前卡发送APDU指令
     *
     * @param cosCmd
     * @param onApduCmdListener
     */
    public void transmitApduToCard(byte[] cosCmd, OnApduCmdListener onApduCmdListener) {
        // Sends the whole cosCmd array to the currently selected card. posByteArray receives the
        // response data and sw receives the status word. A null cosCmd throws at cosCmd.length
        // before any call is made.
        PosByteArray posByteArray = new PosByteArray();
        PosByteArray sw = new PosByteArray();
        LogUtil.i(getClass(), ">>>>  apdu with " + nowCardString);
        int ret = cardManager.transmitApduToCard(cosCmd, cosCmd.length, posByteArray, sw);
        LogUtil.i(getClass(), "transmitApduToCard = " + ret);
        // Only a 0 return counts as success. The listener then gets the response holder object and
        // the raw status-word buffer. Any other code calls onError with no details.
        if (ret == 0) {
            onApduCmdListener.onSuccess(posByteArray, sw.buffer);
        } else {
            onApduCmdListener.onError();
        }
    }

    /**
     * 判断是否取到了卡信息
     *
     * @param cardinfo
     * @return
     */
    public int getCardInfoList(List<PosCardInfo> cardinfo) {
        // Fills the caller's list and returns the manager's result code unchanged. Callers judge
        // success from that code.
        return cardManager.getCardInfoList(cardinfo);
    }

    /**
     * 判断是否取到了卡信息
     *
     * @param cardtype
     * @param cardInfo
     * @return
     */
    public int getCardInfo(int cardtype, PosCardInfo cardInfo) {
        // Fills cardInfo for the given card type and returns the manager's code unchanged.
        return cardManager.getCardInfo(cardtype, cardInfo);
    }

    /**
     * M1 卡认证
     *
     * @param type     keyType
     * @param blkNo    blkNo
     * @param keyBuf   keyBuf
     * @param serialNo serialNo
     * @return
     */
    public int M1CardKeyAuth(int type, int blkNo, byte[] keyBuf, byte[] serialNo) {
        // Pass-through. An M1 block operation is normally preceded by this authentication for the
        // block's sector, using the card serial number and key buffer.
        return cardManager.M1CardKeyAuth(type, blkNo, keyBuf, serialNo);
    }

    /**
     * M1卡读块数据
     *
     * @param blkNo     blkNo
     * @param posByteArray fetchData
     * @return
     */
    public int M1CardReadBlock(int blkNo, PosByteArray posByteArray) {
        // The block contents are written into the caller's PosByteArray. The return code reports
        // success.
        int ret = cardManager.M1CardReadBlock(blkNo, posByteArray);
        return ret;
    }

    /**
     * M1卡写块数据
     *
     * @param blkNo   blkNo
     * @param buffer buffer
     * @return
     */
    public int M1CardWriteBlock(int blkNo, byte[] buffer) {
        // Pass-through that writes buffer into block blkNo.
        return cardManager.M1CardWriteBlock(blkNo, buffer);
    }

    /**
     * M1卡自定义块操作
     *
     * @param type      operType
     * @param blkNo     blkNo
     * @param value     value
     * @param dstBlkNo  dstBlkNo
     * @return
     */
    public int M1CardOperateBlock(int type, int blkNo, int value, int dstBlkNo) {
        // Pass-through for the M1 block operation selected by type, with value and dstBlkNo as its
        // operands.
        return cardManager.M1CardOperateBlock(type, blkNo, value, dstBlkNo);
    }

    /**
     * 重置卡
     */
    public int resetCard() {
        // Resets the card in the current session and returns the manager's code.
        return cardManager.resetCard();
    }


    /**
     * 关闭卡
     */
    public int removeCard() {
        // Removes the shared listener before closing, so events from the session being closed are
        // not forwarded to the stored callback. Every closing open method calls this first.
        cardManager.unregisterListener(listener);
        return cardManager.close();
    }

    public boolean isCardInster() {
        // Checks for a card with a single detection and no listener. It closes any current
        // session, opens slot 0 with mode 3, and calls detectCard with timeout 0. Only a
        // synchronous return of 1 counts as a card present. Any session that was open before this
        // call is left closed, and the label becomes "cpu".
        LogUtil.i(getClass(), "isCardInster");
        /** 关闭其他所有卡 **/
        removeCard();
        /** 打开 **/
        Bundle bundle = new Bundle();
        bundle.putInt("icccard-slot", 0);
        int ret = 0;
        ret = cardManager.open(3, bundle);
        /** 寻卡 **/
        LogUtil.i(getClass(), "open卡片监听 " + ret);
        Bundle cardBundle = new Bundle();
        cardBundle.putInt("icccard-reset-after-detect", 0);
        cardBundle.putInt("picccard-mode", 0);
        ret = cardManager.detectCard(cardBundle, 0);
        LogUtil.i(getClass(), "detectCard卡片监听 " + ret);
        nowCardString = CPU;
        // For example, a return of 1 yields true. A return of 0 or any error code yields false.
        if (ret == 1) {
            isCardInster = true;
        } else {
            isCardInster = false;
        }
        return isCardInster;
    }

    /**
     * Pass-through to the manager's parameter settings. getParams reads them back the same way.
     */
    public void setParams(PosCardManager.Parameters parameters) {
        cardManager.setParameters(parameters);
    }

    public PosCardManager.Parameters getParams() {
        return cardManager.getParameters();
    }

}
