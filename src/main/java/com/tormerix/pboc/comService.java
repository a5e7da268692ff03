/*
 * Starts card detection on the EMV core, routes the detected card to the matching flow, and
 * reports each outcome through PbocCallbackHandler. SendMagCardInitCmd releases any previous
 * device, registers a shared static listener, builds a device mask from the current transaction's
 * settings and calls EmvDevDetect with a 60-second timeout. The result arrives later in the
 * listener. The listener acts only on the first detection, guarded by ListenerLock: contact cards
 * go to PbocAppActivity, contactless cards go to dealWithPiccEvent, and magnetic stripe tracks are
 * read and parsed into an OutputMagCardInfo. The EMV manager, the application object and both flow
 * singletons are static fields shared by the listener and the entry points.
 */
package com.tormerix.pboc;

import android.content.Intent;

import com.tormerix.base.application.BaseApplication;
import com.tormerix.define.ConstParam;
import com.tormerix.define.OutputCardInfoData;
import com.tormerix.define.OutputMagCardInfo;
import com.tormerix.define.OutputRFCardPassInfo;
import com.tormerix.log.LogUtil;
import com.tormerix.utils.BCDHelper;
import com.tormerix.utils.DoCardInfoHelper;
import com.tormerix.utils.SpFunctions;
import com.pos.sdk.emvcore.PosEmvCoreManager;

public class comService {
    private static final String TAG = "comService";
    private static final String TESTTAG = "AIDLCOM";
    private static comService instance = null;
    private static PosEmvCoreManager mPosEmv = null;
    private static BaseApplication mApp = null;
    private static PbocAppActivity pboc = PbocAppActivity.getInstance();
    private static QPbocActivity qpboc = QPbocActivity.getInstance();
    public static boolean ListenerLock = false;
    /**
     * Because the listener is one static object, each registerListener and unregisterListener call
     * passes the same reference.
     */
    private static PosEmvCoreManager.EventListener mEmvEventListener = new PosEmvCoreManager.EventListener() {
        @Override
        public void onCardDetected(PosEmvCoreManager emvMgr, int cardType) {
            LogUtil.e(getClass(), "onCardDetected = " + cardType);
            // ListenerLock is set to true on the first detection, and nothing here resets it, so
            // any later detection skips the switch until other code clears the flag.
            if (!ListenerLock) {
                ListenerLock = true;
                switch (cardType) {
                    // Card type 1 is the contact card path. It sets media BUSI_ICC and CardType
                    // 259, sends onFindingCard with no Intent, then onStartPBOC, then message 1 to
                    // PbocAppActivity's handler. It returns early, so the trailing log line is
                    // skipped.
                    case 1:
                        mApp.CardType = 259;
                        mApp.mCurrTran.setMedia(ConstParam.BUSI_ICC);
                        LogUtil.e(getClass(), "icc");
                        PosEmvCoreManager.getDefault().unregisterListener(mEmvEventListener);
                        PbocCallbackHandler.getInstence().notifyResult(PbocCallbackHandler.onFindingCard, 259, null);
                        PbocCallbackHandler.getInstence().notifyResult(PbocCallbackHandler.onStartPBOC);
                        pboc.getHandler().sendEmptyMessage(1);
                        return;
                    case 2:
                        mApp.CardType = 260;
                        mApp.mCurrTran.setMedia(ConstParam.BUSI_PICC);
                        LogUtil.i(getClass(), "已检测到 PICC ");
                        OutputRFCardPassInfo out = new OutputRFCardPassInfo(new Intent());
                        out.setRFCardType(260);
                        // In every branch the listener is unregistered before the client is
                        // notified, so the device reports no further events for this detection.
                        PosEmvCoreManager.getDefault().unregisterListener(mEmvEventListener);
                        PbocCallbackHandler.getInstence().notifyResult(PbocCallbackHandler.onFindingCard, 260, out.getIntent());
                        // Any exception from the contactless flow becomes onError with state PBOC
                        // and code 65297, so the client still receives a result.
                        try {
                            dealWithPiccEvent();
                        } catch (Exception e) {
                            LogUtil.i(getClass(), "dealWithPiccEvent检测到异常 ");
                            Intent ret = new Intent();
                            ret.putExtra("state", "PBOC");
                            ret.putExtra("code", 65297);
                            PbocCallbackHandler.getInstence().notifyResult(PbocCallbackHandler.onError, ret, null);
                        }
                        break;
                    case 4://磁条卡类型
                        mApp.CardType = 258;
                        // track_boolean[0] reports whether track 2 was read and track_boolean[1]
                        // whether track 3 was read. tracks holds tracks 1 and 2 at indexes 0 and
                        // 1, while track 3 goes only through setTrack3HexString.
                        boolean track_boolean[] = new boolean[2];
                        Intent intent = new Intent();
                        OutputMagCardInfo mag = new OutputMagCardInfo(intent);
                        String[] tracks = new String[3];
                        byte[] ptrStrip1 = mPosEmv.EmvReadMagData(1);
                        if (ptrStrip1 != null) {
                            String track1 = new String(ptrStrip1);
                            tracks[0] = track1;
                        }
                        byte[] ptrStrip2 = mPosEmv.EmvReadMagData(2);
                        // Without track 2 no card number can be parsed. The device is released and
                        // onFindingCard is sent with both flags false and no track data.
                        if (ptrStrip2 == null) {
                            mPosEmv.EmvDevRelease();
                            track_boolean[0] = false;
                            track_boolean[1] = false;
                            mag.setHasTracks(track_boolean);
                            PosEmvCoreManager.getDefault().unregisterListener(mEmvEventListener);
                            PbocCallbackHandler.getInstence().notifyResult(PbocCallbackHandler.onFindingCard, 258, mag.getIntent());
                            break;
                        } else {
                            String track2 = new String(ptrStrip2);
                            tracks[1] = track2;
                        }
                        LogUtil.e(getClass(), "磁道数据长度为:" + ptrStrip2.length);
                        mag.setTrack2HexString(new String(ptrStrip2));
                        // The service code and expiry date are parsed from the raw track-2 bytes
                        // by DoCardInfoHelper.
                        mag.setServiceCode(DoCardInfoHelper.getMagCardServerCode(ptrStrip2));
                        mag.setExpiredDate(DoCardInfoHelper.getMagCardExtDate(ptrStrip2));
                        track_boolean[0] = true;
                        byte[] track3 = mPosEmv.EmvReadMagData(3);
                        if (track3 != null) {
                            mag.setTrack3HexString(new String(track3));
                            track_boolean[1] = true;
                        } else {
                            track_boolean[1] = false;
                        }
                        mag.setHasTracks(track_boolean);
                        // The PAN is taken from the track-2 bytes and their length. It is also
                        // masked with formatCardNum(..., true) and stored on the current
                        // transaction, so the same parse runs four times.
                        mag.setPAN(DoCardInfoHelper.GetCardNumber(ptrStrip2, ptrStrip2.length));
                        LogUtil.i(getClass(), "磁条卡maskcardno = " + DoCardInfoHelper.formatCardNum(DoCardInfoHelper.GetCardNumber(ptrStrip2, ptrStrip2.length), true));
                        mag.setMaskedPAN(DoCardInfoHelper.formatCardNum(DoCardInfoHelper.GetCardNumber(ptrStrip2, ptrStrip2.length), true));

                        mApp.mCurrTran.setCardNumber(DoCardInfoHelper.GetCardNumber(ptrStrip2, ptrStrip2.length));
                        mag.setHasTracks(track_boolean);
                        mag.setTracks(tracks);
                        PosEmvCoreManager.getDefault().unregisterListener(mEmvEventListener);
                        PbocCallbackHandler.getInstence().notifyResult(PbocCallbackHandler.onFindingCard, 258, mag.getIntent());
                        break;
                    default:
                        break;
                }
            }
            LogUtil.i(getClass(), "unregisterListener");
        }

        @Override
        public void onError(PosEmvCoreManager emvMgr, int errCode, int oper) {
            LogUtil.e(getClass(), "onError = " + errCode);
            Intent result = new Intent();
            switch (errCode) {
                case 1:
                    PosEmvCoreManager.getDefault().unregisterListener(mEmvEventListener);
                    mApp.CardType = 257;
                    result.putExtra("state", "PBOC");
                    result.putExtra("code", -8);
                    LogUtil.e(getClass(), "PosEmvErrCode.EXCEPTION_ERR");
                    PbocCallbackHandler.getInstence().notifyResult(PbocCallbackHandler.onError, result);
                    break;
                case 2:
                    PosEmvCoreManager.getDefault().unregisterListener(mEmvEventListener);
                    mApp.CardType = 257;
                    result.putExtra("state", "PBOC");
                    result.putExtra("code", 170);
                    LogUtil.e(getClass(), "PosEmvErrCode.EXCEPTION_ERR");
                    PbocCallbackHandler.getInstence().notifyResult(PbocCallbackHandler.onError, result);
                    break;
                default:
                    PosEmvCoreManager.getDefault().unregisterListener(mEmvEventListener);
                    mApp.CardType = 257;
                    result.putExtra("state", "PBOC");
                    result.putExtra("code", 170);
                    LogUtil.e(getClass(), "PosEmvErrCode.EXCEPTION_ERR");
                    PbocCallbackHandler.getInstence().notifyResult(PbocCallbackHandler.onError, result);
                    break;
            }
            LogUtil.i(getClass(), "unregisterListener");
        }

        @Override
        public void onInfo(PosEmvCoreManager emvMgr, int infoCode, int oper) {
            LogUtil.i(getClass(), "onInfo");
        }
    };
    String cardNum = "";

    private SpFunctions spDev = null;

    /**
     * On the first call the application object is captured and handed to QPbocActivity. pboc and
     * qpboc were already fetched when the class loaded.
     */
    public static comService getInstance() {
        if (instance == null) {
            LogUtil.i(comService.class, "实例化comService");
            mApp = BaseApplication.getApp();
            instance = new comService();
            qpboc.setPosApplication(mApp);
            LogUtil.i(comService.class, "获取comService");
        }
        LogUtil.i(comService.class, "初始化comService完成");
        return instance;
    }

    //发出 射频检测  检测接口
    public int SendMagCardInitCmd() {
        LogUtil.i(getClass(), "SendMagCardInitCmd>>>");
        // releaseDev sets mPosEmv to null, so the null check below always fetches the default
        // manager again.
        releaseDev();
        if (mPosEmv == null) {
            mPosEmv = PosEmvCoreManager.getDefault();
        }
        LogUtil.i(getClass(), "registerListener");
        // The listener is registered before detection starts so that a card event can reach it.
        PosEmvCoreManager.getDefault().registerListener(mEmvEventListener);

        // DevMode bits are 1 for IC, 2 for magnetic stripe and 4 for RF; for example, magnetic
        // stripe plus IC gives 3. When no device is enabled, all three bits are set (0x0007).
        int DevMode = 0;
        int timeOut;
        int ret;
        LogUtil.i(getClass(), "进入设备检测----寻卡");
        if (mApp.mCurrTran.getCardDevice().isMagCardUsed()) {
            LogUtil.i(getClass(), "isMagCardUsed");
            DevMode |= 2;
            LogUtil.i(getClass(), "DevMode = " + DevMode);
        }
        if (mApp.mCurrTran.getCardDevice().isICCardUsed()) {
            LogUtil.i(getClass(), "isICCardUsed");
            DevMode |= 1;
            LogUtil.i(getClass(), "DevMode = " + DevMode);
        }
        if (mApp.mCurrTran.getCardDevice().isRFCardUsed()) {
            LogUtil.i(getClass(), "isRFCardUsed");
            DevMode |= 4;
            LogUtil.i(getClass(), "DevMode = " + DevMode);
        }
        LogUtil.i(getClass(), "DevMode = " + DevMode);
        if (DevMode == 0) {
            DevMode = 0x0007;
        }
        // The RF bit is cleared unless the transaction type is one of the seven listed codes. For
        // example, with all devices enabled and type 261, mode 7 becomes 3.
        if (BaseApplication.getApp().mCurrTran.getType() != 258
                && BaseApplication.getApp().mCurrTran.getType() != 259
                && BaseApplication.getApp().mCurrTran.getType() != 260
                && BaseApplication.getApp().mCurrTran.getType() != 278
                && BaseApplication.getApp().mCurrTran.getType() != 280
                && BaseApplication.getApp().mCurrTran.getType() != 281
                && BaseApplication.getApp().mCurrTran.getType() != 282) {
            DevMode &= ~4;
        }
        mPosEmv.EmvEnvInit();
        // When EC is not supported, the first two bytes of the terminal transaction attributes are
        // overwritten with fixed values before detection.
        if (!mApp.mCurrTran.isbSupportEc()) {
            byte[] attr = mPosEmv.QPbocGetTerminalTransAttr();
            attr[0] = 0x36;
            attr[1] = -128;
            mPosEmv.QPbocSetTerminalTransAttr(attr);
        }
        LogUtil.i(getClass(), "EmvGetTermInfo = " + mPosEmv.EmvGetTermInfo().toString());
        LogUtil.i(getClass(), "QPbocGetTerminalTransAttr = " + BCDHelper.hex2DebugHexString(mPosEmv.QPbocGetTerminalTransAttr(), mPosEmv.QPbocGetTerminalTransAttr().length));
        // 60 * 1000 = 60000 ms, the detection timeout passed to EmvDevDetect.
        timeOut = 60 * 1000;
        ret = mPosEmv.EmvDevDetect(DevMode, timeOut);
        LogUtil.i(getClass(), "EmvDevDetect() >>>> ret :" + ret);
        if (ret != 0) {
            PosEmvCoreManager.getDefault().unregisterListener(mEmvEventListener);
        }
        return ret;
    }

    public void releaseDev() {
        if (mPosEmv != null) {
            mPosEmv.EmvDevRelease();
            mPosEmv = null;
        }
    }

    //第二步处理 发出 射频检测  检测接口
    public static void dealWithPiccEvent() {
        Intent ret;
        LogUtil.i(comService.class, "dealWithPiccEvent");
        if (mApp.mCurrTran.getType() == 259
                || mApp.mCurrTran.getType() == 260
                || mApp.mCurrTran.getType() == 282
                || mApp.mCurrTran.getType() == 272) {
            LogUtil.i(comService.class, "走简易流程");
            if (qpboc.DoQPbocSimpleFlow() == 0) {
                OutputCardInfoData out = new OutputCardInfoData(new Intent());
                PbocCallbackHandler.getInstence().notifyResult(PbocCallbackHandler.onConfirmCardInfo, out.getIntent());
            } else {
                ret = new Intent();
                ret.putExtra("state", "activate_rf_card");
                ret.putExtra("code", 143);
                PbocCallbackHandler.getInstence().notifyResult(PbocCallbackHandler.onError, ret);
            }
        } else {
            LogUtil.i(comService.class, "不走简易流程");
            if (mApp.mCurrTran.getAmt() == null) {
                PbocCallbackHandler.getInstence().notifyResult(PbocCallbackHandler.onRequestAmount);
            } else {
                qpboc.DoPreProc(mApp.mCurrTran.getAmt());
                qpboc.DoQPbocFlowWithoutHandler();//调用流程，流程完成后返回结果
            }
        }
    }
}
