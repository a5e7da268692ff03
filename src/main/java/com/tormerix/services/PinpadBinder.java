/*
 * Wraps the device PIN pad and security module behind one object. It loads master, work, MAC, PIN
 * and data keys, computes MACs, encrypts and decrypts hex data and magnetic-track strings, and
 * drives online PIN entry. Many entry points first take ServiceLock.getService() and call
 * freeService() on each of their own exit paths. They then turn hex strings into bytes with
 * BCDHelper before handing them to spdev or mPosSecManager. PIN entry runs asynchronously:
 * inputOnlinePin registers PinEventListener and requests a PIN block, and the callbacks forward
 * events to the listener set through setOnPinInputListener, which must therefore be set first.
 */
package com.tormerix.services;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.RemoteException;
import android.util.Log;

import com.tormerix.aidl.OnPinInputListener;
import com.tormerix.base.application.BaseApplication;
import com.tormerix.log.LogUtil;
import com.tormerix.pboc.PbocAppActivity;
import com.tormerix.utils.AppUtil;
import com.tormerix.utils.BCDASCII;
import com.tormerix.utils.BCDHelper;
import com.tormerix.utils.PSAM;
import com.tormerix.utils.SpFunctions;
import com.pos.sdk.security.PosSecurityManager;
import com.pos.sdk.utils.PosByteArray;

public class PinpadBinder {
    private final static String TAG = "AIDLPinpad";
    /**
     * Callback target for PIN entry events; it stays null until setOnPinInputListener is called,
     * and every PinEventListener callback dereferences it without a null check.
     */
    private OnPinInputListener pinpad_listener = null;
    /**
     * Shared SpFunctions handle used for key writes, DES and MAC operations; the constructor
     * configures it before any other method can run.
     */
    private SpFunctions spdev = new SpFunctions();
    private PosSecurityManager mPosSecManager = PosSecurityManager
            .getDefault();
    private BaseApplication mPosApp = BaseApplication.getApp();
    /**
     * One listener instance is reused for every PIN session, so the object passed to
     * unregisterListener is always the same one that inputOnlinePin registered.
     */
    private PinEventListener pinEventListener = new PinEventListener();
    private Context mContext = null;
    /**
     * Number of keys reported by the last forwarded onKeyboardShow. The two-argument
     * inputOnlinePin resets it to 0, and setPinpadLayout reads it to choose a 96- or 104-byte
     * layout buffer.
     */
    private int SpButtonNum = 0;
    /**
     * Cleared at the start of each PIN session and set by the first onKeyboardShow, so only one
     * keyboard-show event per session reaches pinpad_listener.
     */
    private boolean ListenerLock = false;

    public PinpadBinder(Context context) {
        this.mContext = context;
        // The interval value is applied to spdev once here, before any key or crypto call can use
        // it.
        spdev.PedSetIntervaltime(10);
        LogUtil.e(this.getClass(), "获取PinpadBinder");
    }

    /**
     * Writes a hex-encoded master key to TMK index 1. It returns true only when the lock is
     * obtained, key is non-null and PedWriteTMK returns 0. If the lock is busy it returns false
     * without touching the lock. The outcome is also reported through SysSetWriteKeyResult (0 on
     * success, 2 on failure), and exceptions from that report are swallowed so they cannot change
     * the return value.
     */
    public boolean loadMainKey(String key) throws RemoteException {
        boolean result = false;
        LogUtil.i(this.getClass(), "loadMainKey");
        if (ServiceLock.getService()) {
            if (key == null) {
                ServiceLock.freeService();
            } else {
                byte buf[] = new byte[key.length() / 2 + key.length() % 2];
                // The byte array produced here and its own length are what reach PedWriteTMK, so
                // the key length passed to the device follows the converted bytes, not the string
                // length.
                byte[] keyblock = BCDHelper.stringToBcd(key,key.length());
                // 写密钥
                if (spdev.PedWriteTMK(keyblock, 1,keyblock.length) != 0) {
                    LogUtil.i(this.getClass(), "载入主密钥失败");
                    ServiceLock.freeService();

                    // The result report is best-effort; the lock has already been released above,
                    // so a throwing report cannot leave the service locked.
                    try {
                        mPosSecManager.SysSetWriteKeyResult(2);
                    } catch (Exception e) {
                    }
                } else {
                    try {
                        mPosSecManager.SysSetWriteKeyResult(0);
                    } catch (Exception e) {
                    }
                    ServiceLock.freeService();
                    result = true;
                }
            }
        }
        return result;
    }
    /*
     * return 主密钥是否成功
     */

    public boolean loadMainKey(int index, String key) throws RemoteException {
        boolean result = false;
        LogUtil.i(this.getClass(), "loadMainKey");
        if (ServiceLock.getService()) {
            if (key == null) {
                ServiceLock.freeService();
            } else {
                byte buf[] = new byte[key.length() / 2 + key.length() % 2];
                byte[] keyblock = BCDHelper.stringToBcd(key,key.length());
                LogUtil.i(this.getClass(), "AIDL主密钥索引为:" + index);
                // 写密钥
                if (spdev.PedWriteTMK(keyblock, index,keyblock.length) != 0) {
                    LogUtil.i(this.getClass(), "载入主密钥失败");

                    try {
                        mPosSecManager.SysSetWriteKeyResult(2);
                    } catch (Exception e) {
                    }

                    ServiceLock.freeService();
                } else {
                    try {
                        mPosSecManager.SysSetWriteKeyResult(0);
                    } catch (Exception e) {
                    }

                    ServiceLock.freeService();
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Writes a hex work key under master key tmkid. Only even-length hex is accepted: odd length
     * or a null value releases the lock and returns false. On the even-length path this method
     * does not call freeService itself; the release happens inside loadWorkKeyBytes, which
     * acquires and frees the lock on its own.
     */
    public boolean loadWorkKey(int tmkid, int keytype, int keyid,
                               String keyValue, String kcv) throws RemoteException {
        boolean result = false;
        LogUtil.i(this.getClass(), "loadWorkKey tmkid = " + tmkid + " keytype = " + keytype
                + " keyid = " + keyid);
        if (ServiceLock.getService()) {
            if (keyValue == null) {
                ServiceLock.freeService();
            } else if (keyValue.length() % 2 <= 0) {
                if (kcv != null) {
                    byte buf[] = BCDHelper.stringToBcd(keyValue, keyValue
                            .length());
                    byte chkbuf[] = BCDHelper.stringToBcd(kcv, kcv.length());
                    result = loadWorkKeyBytes(tmkid, keytype, keyid, buf,
                            chkbuf);
                } else {
                    byte buf[] = BCDHelper.stringToBcd(keyValue, keyValue
                            .length());
                    result = loadWorkKeyBytes(tmkid, keytype, keyid, buf,
                            null);
                }
            } else {
                ServiceLock.freeService();
            }
        }
        return result;
    }

    /**
     * Writes a work key of type keytype into slot keyid, protected by master key tmkid. The check
     * mode passed to PedWriteKey is 1 when a KCV is given and 0 when it is not. The method returns
     * true only when the lock is obtained, keyValue is non-null and the device returns 0.
     */
    public boolean loadWorkKeyBytes(int tmkid, int keytype, int keyid,
                                    byte[] keyValue, byte[] kcv) throws RemoteException {
        LogUtil.i(this.getClass(), "loadWorkKeyBytes tmkid = " + tmkid + " keytype = " + keytype
                + " keyid = " + keyid);
        if (ServiceLock.getService()) {

            if (keyValue == null) {
                ServiceLock.freeService();
                return false;
            }
            int iRet = 0;

            if (kcv != null) {//存在校验值的处理

                // The 5-byte buffer holds a length prefix of 4 followed by the first four KCV
                // bytes; it is only logged here, while the raw kcv array goes to PedWriteKey. kcv
                // must hold at least 4 bytes, otherwise arraycopy throws.
                byte[] tmp = new byte[5];
                tmp[0] = 4;
                System.arraycopy(kcv, 0, tmp, 1, 4);

                LogUtil.i(this.getClass(), "loadWorkKeyBytes[bufIn] length:"
                        + keyValue.length);
                LogUtil.i(this.getClass(), "loadWorkKeyBytes[bufchk]:"
                        + BCDHelper.hex2DebugHexString(tmp, tmp.length));
                iRet = spdev.PedWriteKey(keytype, keyid, tmkid, keyValue,
                        1, kcv);
            } else {//不存在

                LogUtil.i(this.getClass(), "loadWorkKeyBytes[bufIn] length:"
                        + keyValue.length);

                iRet = spdev.PedWriteKey(keytype, keyid, tmkid, keyValue,
                        0, kcv);

            }

            // The lock is released before the result is examined, so both the success and the
            // failure return leave it free.
            LogUtil.i(this.getClass(), "loadWorkKeyBytes[iRet]:" + iRet);
            ServiceLock.freeService();
            if (iRet != 0) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Loads a concatenated key field through loadKey while holding the service lock. The method
     * returns false when the lock is busy or keyValue is null. An exception thrown by loadKey
     * would skip freeService.
     */
    public boolean loadWorkKey(String keyValue) throws RemoteException {
        boolean result = false;
        LogUtil.i(this.getClass(), "loadWorkKey");
        if (ServiceLock.getService()) {
            if (keyValue == null) {
                ServiceLock.freeService();
            } else {
                result = loadKey(keyValue);
                ServiceLock.freeService();
            }
        }
        return result;
    }

    /**
     * Loads a MAC key without taking ServiceLock. The hex key must have even length, and the
     * optional check string is converted and passed on. The work is delegated to loadMacKeyBytes,
     * which writes TAK slot 1.
     */
    public boolean loadMacKey(String keyValue, String check)
            throws RemoteException {
        boolean result = false;
        LogUtil.i(this.getClass(), "loadWorkKey");
        if (keyValue != null) {
            if (keyValue.length() % 2 <= 0) {
                if (check != null) {
                    byte buf[] = BCDHelper
                            .stringToBcd(keyValue, keyValue.length());
                    byte chkbuf[] = BCDHelper
                            .stringToBcd(check, check.length());
                    result = loadMacKeyBytes(buf, chkbuf);
                } else {
                    byte buf[] = BCDHelper
                            .stringToBcd(keyValue, keyValue.length());
                    result = loadMacKeyBytes(buf, null);
                }
            }
        }
        return result;
    }

    /**
     * Same shape as loadMacKey, but it writes through loadPinKeyBytes to TPK slot 1; an odd-length
     * or null key returns false without any device call.
     */
    public boolean loadPinKey(String keyValue, String check) {
        boolean result = false;
        LogUtil.i(this.getClass(), "loadPinKey");
        if (keyValue != null && keyValue.length() % 2 <= 0) {
            if (check != null) {
                {
                    byte buf[] = BCDHelper
                            .stringToBcd(keyValue, keyValue.length());
                    byte chkbuf[] = BCDHelper
                            .stringToBcd(check, check.length());
                    result = loadPinKeyBytes(buf, chkbuf);
                }
            } else {
                {
                    byte buf[] = BCDHelper
                            .stringToBcd(keyValue, keyValue.length());
                    result = loadPinKeyBytes(buf, null);
                }
            }
        }
        return result;
    }

    /**
     * Same shape as loadPinKey, writing through loadTDKeyBytes to TRK slot 1.
     */
    public boolean loadTDKey(String keyValue, String check) {
        boolean result = false;

        LogUtil.i(this.getClass(), "loadEncKey");
        if (keyValue != null && keyValue.length() % 2 <= 0) {
            if (check != null) {

                byte buf[] = BCDHelper.stringToBcd(keyValue, keyValue.length());
                byte chkbuf[] = BCDHelper.stringToBcd(check, check.length());
                result = loadTDKeyBytes(buf, chkbuf);
            } else {
                byte buf[] = BCDHelper.stringToBcd(keyValue, keyValue.length());
                result = loadTDKeyBytes(buf, null);
            }
        }
        return result;
    }

    /**
     * Replaces any previously stored listener. A null argument is only logged, so the earlier
     * listener, if any, stays in place.
     */
    public void setOnPinInputListener(final OnPinInputListener listener)
            throws RemoteException {
        LogUtil.i(this.getClass(), "setOnPinInputListener"+"---0");
        if (listener == null) {
            LogUtil.e(this.getClass(),
                    new Exception("AidlOnPinInputListener监听为null"));
        } else {
            if (pinpad_listener == null) {
                LogUtil.i(this.getClass(), "pinpad_listener为空");
                pinpad_listener = listener;
            } else {
                LogUtil.i(this.getClass(), "pinpad_listener不为空");
                pinpad_listener = listener;
            }
        }

    }


    /**
     * Returns the MAC as a hex string, or null when the lock is busy, data is null, mode is
     * outside 0..3, or the mode-3 software path throws. Mode 3 uses the software mac(String),
     * which encrypts with encryptData key type 3. Modes 0 to 2 use the device PedGetMac with key
     * index 2 and pass mode through.
     */
    public String calcMAC(String data, int mode) throws RemoteException {
        String result = null;
        if (ServiceLock.getService()) {
            if (data == null) {
                ServiceLock.freeService();
            } else {
                if (mode != 0 && mode != 1 && mode != 2
                        && mode != 3) {
                    LogUtil.e(this.getClass(),
                            new Exception("MAC加密模式错误"));
                    ServiceLock.freeService();
                } else {
                    // Exceptions from the software MAC are caught so the lock is still freed;
                    // result then stays null.
                    if(mode==3){
                        try{
                            byte[] mac = mac(data);
                            LogUtil.i(this.getClass(), "计算MAC后的数据：" +
                                    BCDHelper.hex2DebugHexString(mac, mac.length));
                            result = BCDHelper.bcdToString(mac,
                                    0, mac.length);
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        ServiceLock.freeService();
                    }else{

                        // The device writes up to 16 bytes into out_tmp; only the first 8 are kept
                        // as the MAC.
                        byte[] out_tmp = new byte[16];
                        byte[] out = new byte[8];

                        byte[] buf = new byte[data.length() / 2
                                + data.length() % 2];

                        // The hardware path converts the string with BCDASCII.fromASCIIToBCD,
                        // while the mode-3 path converts with BCDHelper after padding an odd
                        // length.
                        byte[] assicData = data.toString().getBytes();
                        byte[] bcdData = BCDASCII.fromASCIIToBCD(assicData, 0,
                                assicData.length, false);

                        // The return code of PedGetMac is not read; the result is always built
                        // from the first 8 bytes of out_tmp.
                        spdev.PedGetMac(2, bcdData.length, bcdData,
                                out_tmp, mode);
                        System.arraycopy(out_tmp, 0, out, 0, 8);
                        ServiceLock.freeService();
                        LogUtil.i(this.getClass(), "计算MAC后的数据：" +
                                BCDHelper.hex2DebugHexString(out, out.length));
                        result = BCDHelper.bcdToString(out,
                                0, out.length);
                    }

                }
            }
        }
        return result;
    }

    /**
     * Byte-array variant of calcMAC. The hardware modes pass data to PedGetMac unchanged with key
     * index 2, and mode 3 goes to the software mac(byte[]).
     */
    public String calcMAC(byte[] data, int mode) throws RemoteException {
        String result = null;
        if (ServiceLock.getService()) {
            if (data == null) {
                ServiceLock.freeService();
            } else {
                if (mode != 0 && mode != 1 && mode != 2
                        && mode != 3) {
                    LogUtil.e(this.getClass(),
                            new Exception("MAC加密模式错误"));
                    ServiceLock.freeService();
                } else {
                    if(mode==3){
                        try{
                            byte[] mac = mac(data);
                            LogUtil.i(this.getClass(), "计算MAC后的数据：" +
                                    BCDHelper.hex2DebugHexString(mac, mac.length));
                            result = BCDHelper.bcdToString(mac,
                                    0, mac.length);
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        ServiceLock.freeService();
                    }else{

                        byte[] out_tmp = new byte[16];
                        byte[] out = new byte[8];

                        spdev.PedGetMac(2, data.length, data,
                                out_tmp, mode);
                        System.arraycopy(out_tmp, 0, out, 0, 8);
                        ServiceLock.freeService();
                        LogUtil.i(this.getClass(), "计算MAC后的数据：" +
                                BCDHelper.hex2DebugHexString(out, out.length));
                        result = BCDHelper.bcdToString(out,
                                0, out.length);
                    }

                }
            }
        }
        return result;
    }

    /**
     * Encrypts a track string with DES key 6 in mode 1. Each '=' becomes 'D'. The length is
     * prefixed as plain decimal for up to 50 characters and as a 4-digit zero-padded number above
     * that. The text is right-padded with '0' to a multiple of 16 characters. Example: "1234=5678"
     * (9 chars) becomes "91234D5678", then "91234D5678000000" (16 chars), which yields 8 bytes to
     * encrypt.
     */
    public String encryptMagTrack(String data) throws RemoteException {
        String result = null;
        if (ServiceLock.getService()) {
            if (data == null) {
                ServiceLock.freeService();
            } else {

                LogUtil.i(this.getClass(), "TrackValue length = " + data.length());
                // A new SpFunctions instance is created here instead of using the shared spdev
                // field.
                SpFunctions spDev = new SpFunctions();
                String data1 = data.replace('=', 'D');
                String s1 = data1;
                int len = s1.length();
                String s2 = "";

                // For example, a 60-character track is prefixed with "0060", while a 30-character
                // track is prefixed with just "30".
                if (len > 50) {
                    data1 = AppUtil.fillZeroLeft(len + "", 4);
                    s1 = data1 + s1;
                } else
                    s1 = len + s1;
                LogUtil.i(this.getClass(), "len:" + len);

                s2 = s1;
                String zero = "0000000000000000";

                len = s2.length();

                // Padding uses at most 15 zeros from the 16-character constant; a length that is
                // already a multiple of 16 gets no padding.
                if (len % 16 != 0) {
                    len = 16 - len % 16;
                    s2 = s2 + zero.substring(0, len);
                }
                byte[] tempsrcArray = s2.getBytes();
                byte buf[] = new byte[s2.length() / 2 + s2.length() % 2];


                byte[] bcdData = BCDHelper.stringToBcd(s2, s2.length());
                LogUtil.i(this.getClass(), "bcdData[" + bcdData.length + "]");

                len = bcdData.length;
                byte enCodeTrack[] = new byte[bcdData.length];
                // The output buffer has the same length as the input, and the PedDes return code
                // is not read before the result is converted.
                spDev.PedDes(6, len, bcdData, enCodeTrack, 1);
                ServiceLock.freeService();

                LogUtil.i(this.getClass(), "磁道加密后的数据:" + new String(enCodeTrack));
                LogUtil.i(this.getClass(), BCDHelper.hex2DebugHexString(enCodeTrack,
                        enCodeTrack.length));
                result = BCDHelper.bcdToString(enCodeTrack, 0,
                        enCodeTrack.length);
            }
        }
        return result;
    }

    /**
     * Starts asynchronous online PIN entry; the PIN block or error arrives later through
     * PinEventListener. Length limits are joined into a comma list, for example {4,6} becomes
     * "4,6". Before the request it resets the session flags, registers the listener and calls
     * AppUtil.TransStart, which the listener pairs with TransEnd. lenLimit must be non-null.
     */
    public void inputOnlinePin(final String panBlock, byte[] lenLimit)
            throws RemoteException {
        LogUtil.i(this.getClass(), "进入inputOnlinePin");
        ListenerLock = false;
        AppUtil.TransStart();

        mPosSecManager.registerListener(pinEventListener);
        SpButtonNum = 0;
        String limits = "";
        for (int i = 0; i < lenLimit.length; i++) {
            limits = limits + lenLimit[i];
            if (i < lenLimit.length - 1) {
                limits += ',';
            }
        }
        LogUtil.i(this.getClass(), "设置长度为 " + limits);

        String tpan = panBlock;
        if (tpan == null) {
            tpan = "0000000000000000";
        } else {
            // A PAN shorter than 13 digits is left-padded with zeros to 16; for example, "12345"
            // becomes eleven zeros plus "12345". A null PAN becomes 16 zeros. Lengths of 13 or
            // more are used as given.
            if (tpan.length() < 13) {
                String fmt = String.format("%%0%dd", 16 - tpan.length());
                String val = String.format(fmt, 0);
                tpan = val + tpan;
            }
        }

        // Takes the 12 digits that end just before the last digit. For "1234567890123456789" (19
        // digits), substring(6, 18) gives "789012345678".
        tpan = tpan.substring(tpan.length() - 13, tpan.length() - 1);

        // pPan has 24 bytes: 16 ASCII PAN characters followed by 8 zero bytes. Continuing the
        // example above, the first 16 bytes become "0000789012345678".
        byte[] pPan = new byte[24];
        int leftlen = 16 - tpan.length();
        for (int idx = 0; idx < leftlen; idx++) {
            tpan = '0' + tpan;
        }

        int iRet = 0;
        byte[] ptmp = null;
        byte[] tmp = new byte[8];

        ptmp = tpan.getBytes();
        System.arraycopy(ptmp, 0, pPan, 0, 16);
        System.arraycopy(tmp, 0, pPan, 16, 8);

        // Only the immediate return code is logged; success or failure of the entry itself is
        // reported later through the listener callbacks.
        iRet = mPosSecManager.PedGetPinBlock(1, 1, 0, 60000, pPan, limits);

        LogUtil.i(this.getClass(), "setPinLengthLimit iRet = " + iRet);

    }

    public void inputOfflinePin() throws RemoteException {
    }

    /**
     * Erases the PIN pad keys under the service lock and returns true only when PedErase returns
     * 0; a busy lock returns false without erasing.
     */
    public boolean format() throws RemoteException {
        boolean result = false;
        if (ServiceLock.getService()) {
            int ret = 0;
            ret = spdev.PedErase();
            ServiceLock.freeService();
            if (ret == 0) {
                LogUtil.i(this.getClass(), "format() sucess");
                result = true;
            }
        }
        return result;
    }

    /**
     * Parses a field of 54-character key records. In each record, characters 0 and 1 are the tag,
     * characters 4 to 35 are 32 hex key digits and characters 38 to 53 are 16 hex check digits.
     * Tag "97" writes TRK, "98" writes TPK and "99" writes TAK, each to slot 1 with length 16.
     * Fields shorter than 55 characters return false, and the first nonzero device result stops
     * parsing with false.
     */
    public boolean loadKey(String strFeild) {

        String strTmp = strFeild;
        int pos = 0;
        int iRet = 0;
        boolean result = false;
        if (strFeild.length() < 55) {
            return result;
        }

        LogUtil.i(this.getClass(), "需要载入的密钥数据长度为 :" + strFeild.length());
        while (pos < strFeild.length()) {

            // Each record needs all 54 characters; a trailing partial record makes substring throw
            // StringIndexOutOfBoundsException instead of returning false.
            String strData = strFeild.substring(pos + 4, pos + 4 + 32);
            String strChk = strFeild.substring(pos + 38, pos + 38 + 16);

            byte[] bufIn = BCDHelper.stringToBcd(strData, strData.length());
            byte[] bufchk = BCDHelper.stringToBcd(strChk, strChk.length());

            LogUtil.i(this.getClass(), "strChk :" + strChk);

            // strTmp always starts at the current record, so the tag tested is that record's own
            // tag. A record with any other tag writes nothing and leaves iRet from the previous
            // record.
            if (strTmp.startsWith("97")) {
                LogUtil.i(this.getClass(), " 准备载入97密钥");
                iRet = spdev.PedWriteTRK(1, bufIn, 16, bufchk);
                LogUtil.i(this.getClass(), " iRet97>>>>>>>>>" + iRet);
            }
            if (strTmp.startsWith("98")) {
                LogUtil.i(this.getClass(), " 准备载入98密钥");
                iRet = spdev.PedWriteTPK(1, bufIn, 16, bufchk);
                LogUtil.i(this.getClass(), "iRet98>>>>>>>>>" + iRet);
            }
            if (strTmp.startsWith("99")) {
                LogUtil.i(this.getClass(), " 准备载入99密钥");
                iRet = spdev.PedWriteTAK(1, bufIn, 16, bufchk);
                LogUtil.i(this.getClass(), "iRet99>>>>>>>>>" + iRet);
            }
            if (iRet != 0) {
                return result;
            }
            // Advances to the next record; strTmp is then cut to the remaining suffix for the next
            // tag test.
            pos += 54;

            strTmp = strFeild.substring(pos, strFeild.length());

        }
        result = true;
        return result;
    }

    /**
     * Receives PosSecurityManager events during PIN entry. The final events (PIN block returned,
     * or error code 131) unregister this listener and call AppUtil.TransEnd before notifying
     * pinpad_listener.
     */
    private class PinEventListener implements PosSecurityManager.EventListener {


        @Override
        public void onPedVerifyPin(PosSecurityManager arg0, int arg1,
                                   byte[] arg2) {

        }

        /**
         * arg2 must hold at least 9 bytes; byte 0 is skipped and bytes 1 to 8 are taken as the PIN
         * block. The block is stored in send field 52 with length 8, the EMV online PIN result is
         * set to 0, and the hex text of the block is delivered to onConfirm as ASCII bytes.
         */
        @Override
        public void onPedPinBlockRet(PosSecurityManager arg0, int arg1,
                                     byte[] arg2) {
            LogUtil.i(this.getClass(), "onPedPinBlockRet:" + BCDHelper.hex2DebugHexString(arg2, arg2.length));
            byte[] KeyValue = new byte[8];
            System.arraycopy(arg2, 1, KeyValue, 0, 8);

            PbocAppActivity.mPosEmv.EmvSetOnlinePinResult(0);

            mPosApp.mSendField[52].isSet = true;
            mPosApp.mSendField[52].content = new byte[8];
            System.arraycopy(KeyValue, 0, mPosApp.mSendField[52].content, 0,
                    8);
            mPosApp.mSendField[52].contentLen = 8;

            String pinblock = BCDHelper.bcdToString(
                    mPosApp.mSendField[52].content, 0,
                    8);

            // Unregistering and TransEnd run before onConfirm, so the session is closed even if
            // the callback fails. The catch repeats both calls when onConfirm throws
            // RemoteException.
            try {
                mPosSecManager.unregisterListener(pinEventListener);
                AppUtil.TransEnd();
                pinpad_listener.onConfirm(pinblock.getBytes(), false);
            } catch (RemoteException e) {
                e.printStackTrace();
                mPosSecManager.unregisterListener(pinEventListener);
                AppUtil.TransEnd();
            }

        }

        /**
         * Only the first show event of a session is forwarded, and it also records the key count
         * that setPinpadLayout uses later to size the layout.
         */
        @Override
        public void onKeyboardShow(PosSecurityManager arg0, byte[] keys, int arg2) {
            LogUtil.i(this.getClass(), "onKeyboardShow: length = " + keys.length + " data = "
                    + BCDHelper.hex2DebugHexString(keys, keys.length));
            LogUtil.i(this.getClass(), "onKeyboardShow: timeout = " + arg2);
            if (!ListenerLock) {
                ListenerLock = true;
                try {
                    SpButtonNum = keys.length;
                    pinpad_listener.onPinpadShow(keys);

                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Only key codes 0 to 36 inclusive are forwarded, always with a second argument of 0;
         * other codes are only logged.
         */
        @Override
        public void onKeyboardInput(PosSecurityManager arg0, int key) {
            LogUtil.i(this.getClass(), "onKeyboardInput:" + key);
            if (key >= 0
                    && key <= 36) {
                try {
                    pinpad_listener.onInput(key, 0);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

            }
        }

        @Override
        public void onInfo(PosSecurityManager arg0, int arg1, int arg2) {
            LogUtil.i(this.getClass(), "onKeyboardonInfo:" + arg1 + " " + arg2);

        }

        @Override
        public void onHwSelfCheckRet(PosSecurityManager arg0, int arg1) {
            LogUtil.i(this.getClass(), "onHwSelfCheckRet:" + arg1);

        }

        /**
         * Only arg1 == 131 is handled, and that ends the session. arg2 65231 is reported as
         * onConfirm(null, true), 64524 as onCancel(), and any other value through onError(arg2).
         * Other arg1 values leave the listener registered.
         */
        @Override
        public void onError(PosSecurityManager arg0, int arg1, int arg2) {
            LogUtil.i(this.getClass(), "onError:" + arg1 + " " + arg2);
            if (arg1 == 131) {
                try {
                    mPosSecManager.unregisterListener(pinEventListener);
                    AppUtil.TransEnd();
                    if(arg2 == 65231) {
                        pinpad_listener.onConfirm(null,true);
                    }
                    else if(arg2 == 64524){
                        pinpad_listener.onCancel();
                    }
                    else {
                        pinpad_listener.onError(arg2);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                    mPosSecManager.unregisterListener(pinEventListener);
                    AppUtil.TransEnd();
                }
            }

        }

    }

    /**
     * Copies a key layout into a 96- or 104-byte buffer and sends it with PedSetKeyLayout. A
     * 96-byte target requires exactly 96 input bytes. A 104-byte target accepts 96 or 104 bytes,
     * and a 96-byte input leaves bytes 96 to 103 zero. Any other length is logged and nothing is
     * sent. layout must be non-null.
     */
    public void setPinpadLayout(byte[] layout) throws RemoteException {
        byte[] keylayout = null;
        int iret = 0;

        // A value of 0 means no keyboard-show count has been recorded since the reset; 12 and 13
        // are the recorded counts, and any other count falls back to the same version check as 0.
        if (SpButtonNum == 0) {
            if (AppUtil.ifSpVersionDown356(BaseApplication.getInstance().spVersion)) {
                keylayout = new byte[96];
                if (layout.length != 96) {
                    LogUtil.i(this.getClass(), "setPinpadLayout下送键值长度错误");
                    return;
                }
            } else {
                keylayout = new byte[104];
                if (layout.length != 96 && layout.length != 104) {
                    LogUtil.i(this.getClass(), "setPinpadLayout下送键值长度错误");
                    return;
                }
            }
        } else if (SpButtonNum == 12) {
            keylayout = new byte[96];
            if (layout.length != 96) {
                LogUtil.i(this.getClass(), "setPinpadLayout下送键值长度错误");
                return;
            }
        } else if (SpButtonNum == 13) {
            keylayout = new byte[104];
            if (layout.length != 96 && layout.length != 104) {
                LogUtil.i(this.getClass(), "setPinpadLayout下送键值长度错误");
                return;
            }
        } else {
            if (AppUtil.ifSpVersionDown356(BaseApplication.getInstance().spVersion)) {
                keylayout = new byte[96];
                if (layout.length != 96) {
                    LogUtil.i(this.getClass(), "setPinpadLayout下送键值长度错误");
                    return;
                }
            } else {
                keylayout = new byte[104];
                if (layout.length != 96 && layout.length != 104) {
                    LogUtil.i(this.getClass(), "setPinpadLayout下送键值长度错误");
                    return;
                }
            }
        }
        System.arraycopy(layout, 0, keylayout, 0, layout.length);

        // The iret result is only logged, and the method returns normally whether or not the
        // device accepted the layout.
        iret = mPosSecManager.PedSetKeyLayout(keylayout, 0);
        LogUtil.i(this.getClass(), "inputOnlinePin:PedSetKeyLayout iret = " + iret);
    }

    /**
     * Reports whether the system declares the keypad feature; mContext must be non-null, because
     * it is dereferenced before the check.
     */
    public boolean judgePhysicalKeyBoard() {
        LogUtil.i(this.getClass(), "judgePhysicalKeyBoard1");
        final PackageManager pm = mContext.getPackageManager();
        LogUtil.i(this.getClass(), "judgePhysicalKeyBoard2");
        if (pm.hasSystemFeature("com.pos.service.keypad")) {
            LogUtil.i(this.getClass(), "judgePhysicalKeyBoard--physical");
            return true;//有实体键盘
        } else {
            LogUtil.i(this.getClass(), "judgePhysicalKeyBoard--virtual");
            return false;//不支持实体键盘
        }


    }


    /**
     * Writes a MAC key to TAK slot 1 without ServiceLock. When check is present it must hold at
     * least 4 bytes, and the buffer passed to the device is the 5-byte [4, check0..check3] form.
     * Returns true only when PedWriteTAK returns 0.
     */
    public boolean loadMacKeyBytes(byte[] keyValue, byte[] check)
            throws RemoteException {
        boolean result = false;
        LogUtil.i(this.getClass(), "loadMacKeyBytes");
        if (keyValue != null) {
            {
                int iRet = 0;

                if (check != null) {

                    byte[] tmp = new byte[5];
                    tmp[0] = 4;
                    System.arraycopy(check, 0, tmp, 1, 4);

                    LogUtil.i(this.getClass(), "loadWorkKey[bufIn] length:"
                            + keyValue.length);
                    LogUtil.i(this.getClass(), "loadWorkKey[bufchk]:"
                            + BCDHelper.hex2DebugHexString(tmp, tmp.length));
                    iRet = spdev
                            .PedWriteTAK( 1, keyValue, keyValue.length, tmp);
                } else {
                    LogUtil.i(this.getClass(), "loadWorkKey[bufIn] length:"
                            + keyValue.length);
                    iRet = spdev
                            .PedWriteTAK( 1, keyValue, keyValue.length, null);

                }

                LogUtil.i(this.getClass(), "loadWorkKey[iRet]:" + iRet);
                if (iRet == 0) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Same pattern as loadMacKeyBytes but writes TPK slot 1; a null key returns false without a
     * device call.
     */
    public boolean loadPinKeyBytes(byte[] keyValue, byte[] check) {
        boolean result = false;
        LogUtil.i(this.getClass(), "loadPinKeyBytes");
        if (keyValue != null) {
            {
                int iRet = 0;

                if (check != null) {

                    byte[] tmp = new byte[5];
                    tmp[0] = 4;
                    System.arraycopy(check, 0, tmp, 1, 4);

                    LogUtil.i(this.getClass(), "loadWorkKey[bufIn] length:"
                            + keyValue.length);
                    LogUtil.i(this.getClass(), "loadWorkKey[bufchk]:"
                            + BCDHelper.hex2DebugHexString(tmp, tmp.length));
                    iRet = spdev
                            .PedWriteTPK( 1, keyValue, keyValue.length, tmp);
                } else {
                    LogUtil.i(this.getClass(), "loadWorkKey[bufIn] length:"
                            + keyValue.length);
                    iRet = spdev.PedWriteTPK( 1, keyValue, keyValue.length,
                            null);

                }

                LogUtil.i(this.getClass(), "loadPinKey[iRet]:" + iRet);
                if (iRet == 0) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Same pattern as loadMacKeyBytes but writes TRK slot 1.
     */
    public boolean loadTDKeyBytes(byte[] keyValue, byte[] check) {
        boolean result = false;
        LogUtil.i(this.getClass(), "loadTDKeyBytes");
        if (keyValue != null) {
            {
                int iRet = 0;

                if (check != null) {

                    byte[] tmp = new byte[5];
                    tmp[0] = 4;
                    System.arraycopy(check, 0, tmp, 1, 4);

                    LogUtil.i(this.getClass(), "loadWorkKey[bufIn] length:"
                            + keyValue.length);
                    LogUtil.i(this.getClass(), "loadWorkKey[bufchk]:"
                            + BCDHelper.hex2DebugHexString(tmp, tmp.length));
                    iRet = spdev.PedWriteTRK( 1, keyValue, keyValue.length,
                            tmp);
                } else {
                    LogUtil.i(this.getClass(), "loadWorkKey[bufIn] length:"
                            + keyValue.length);
                    iRet = spdev.PedWriteTRK( 1, keyValue, keyValue.length,
                            null);

                }

                LogUtil.i(this.getClass(), "loadTDKey[iRet]:" + iRet);
                if (iRet == 0) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * @param keyType 1 to 5, any other value throws
     */
    public String encryptData(int keyType, String data) throws Exception {
        if (data == null) {
            return null;
        } else {
            byte buf[] = new byte[data.length() / 2 + data.length() % 2];
            byte[] bcdData = BCDHelper.stringToBcd(data, data.length());
            LogUtil.i(this.getClass(), "bcdData[" + bcdData.length + "]");
            byte enCodeTrack[] = new byte[bcdData.length];
            switch (keyType) {
                case 1:
                    spdev.PedDes(10, bcdData.length, bcdData, enCodeTrack, 1);
                    break;
                case 2:
                    spdev.PedDes(6, bcdData.length, bcdData, enCodeTrack, 1);
                    break;
                case 3:
                    spdev.PedDes(11, bcdData.length, bcdData, enCodeTrack, 1);
                    break;
                case 4:
                    spdev.PedDes(9, bcdData.length, bcdData, enCodeTrack, 1);
                    break;
                case 5:
                    spdev.PedDes(12, bcdData.length, bcdData, enCodeTrack, 1);
                    break;
                default:
                    throw new Exception("keyType不存在");
            }
            LogUtil.i(this.getClass(), "加密后的数据:"
                    + BCDHelper.hex2DebugHexString(enCodeTrack, enCodeTrack.length));
            return BCDHelper.bcdToString(enCodeTrack, 0, enCodeTrack.length);
        }
    }

    /**
     * @param keyType 1 to 5, any other value throws
     */
    public String decryptData(int keyType, String data) throws Exception {
        if (data == null) {
            return null;
        } else {
            byte buf[] = new byte[data.length() / 2 + data.length() % 2];
            byte[] bcdData = BCDHelper.stringToBcd(data, data.length());
            LogUtil.i(this.getClass(), "bcdData[" + bcdData.length + "] :"
                    + BCDHelper.hex2DebugHexString(bcdData, bcdData.length));
            byte enCodeTrack[] = new byte[bcdData.length];
            switch (keyType) {
                case 1:
                    spdev.PedDes(10, bcdData.length, bcdData, enCodeTrack, 0);
                    break;
                case 2:
                    spdev.PedDes(6, bcdData.length, bcdData, enCodeTrack, 0);
                    break;
                case 3:
                    spdev.PedDes(11, bcdData.length, bcdData, enCodeTrack, 0);
                    break;
                case 4:
                    spdev.PedDes(9, bcdData.length, bcdData, enCodeTrack, 0);
                    break;
                case 5:
                    spdev.PedDes(12, bcdData.length, bcdData, enCodeTrack, 0);
                    break;
                default:
                    throw new Exception("keyType不存在");
            }
            return BCDHelper.bcdToString(enCodeTrack, 0, enCodeTrack.length);
        }
    }

    /**
     * 使用protect密钥解密主密钥,并写入
     */
    public boolean loadMainKeyWithKcv(String key, String kcv) throws Exception {
        boolean result = false;
        LogUtil.i(this.getClass(), "loadMainKeyWithKcv: kcv = " + kcv);
        if (key != null) {
            String mainKey = decryptData(4, key);
            if (kcv != null) {
                byte buf[] = new byte[mainKey.length() / 2 + mainKey.length() % 2];
                byte[] bcdData = BCDHelper.stringToBcd(mainKey, mainKey.length());
                // The return code of the temporary-key write is not read, so the KCV comparison is
                // the only check on it.
                spdev.PedWriteTmpKeyWithoutKcv(bcdData, bcdData.length);
                LogUtil.i(this.getClass(), "将主密钥明文写入tmp密钥");
                String encKcvString = encryptData(5, "0000000000000000");
                LogUtil.i(this.getClass(), "tmp密钥计算kcv为 = " + encKcvString);
                if (encKcvString.startsWith(kcv)) {
                    LogUtil.i(this.getClass(), "kcv比对正确");
                    result = loadMainKey(mainKey);
                } else {
                    LogUtil.i(this.getClass(), "kcv比对错误");
                }
            } else {
                LogUtil.i(this.getClass(), "kcv 为null,直接写入主密钥");
                result = loadMainKey(mainKey);
            }
        }
        return result;
    }

    /**
     * Writes the protect key without ServiceLock and returns true only when the device returns 0;
     * a null value returns false.
     */
    public boolean loadProtectKey(String keyValue) throws RemoteException {
        boolean result = false;
        LogUtil.i(this.getClass(), "loadProtectKey");
        if (keyValue != null) {
            int iret = -1;
            byte buf[] = new byte[keyValue.length() / 2 + keyValue.length() % 2];
            byte[] bcdData = BCDHelper.stringToBcd(keyValue, keyValue.length());
            iret = spdev.PedWriteProtectKeyWithoutKcv(bcdData, bcdData.length);
            LogUtil.i(this.getClass(), "loadProtectKey " + iret);
            if (iret == 0) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Converts the first len bytes of the returned buffer to hex; randomArray must be non-null and
     * hold at least len bytes.
     */
    public String getRandom(int len) throws RemoteException {
        PosByteArray randomArray = spdev.getRandom(len);
        Log.d(TAG, "获取随机数byte长度为：" + randomArray.buffer.length);
        return BCDHelper.bcdToString(randomArray.buffer, 0, len);
    }

    /**
     * An odd-length hex string gets a trailing '0' before conversion, so "ABC" is processed as
     * "ABC0".
     */
    public byte[] mac(String data) throws Exception {
        if (data.length() % 2 != 0) {
            LogUtil.i(this.getClass(), "传入计算mac的数据长度为 " + data.length() + "非整数，需要补齐");
            data = data + '0';
        }
        return mac(BCDHelper.stringToBcd(data, data.length()));
    }

    /**
     * Software MAC. The data is XORed in 8-byte blocks, with the last block zero-padded. The
     * 8-byte result is written as 16 hex characters, and the first 8 characters are encrypted with
     * key type 3. That output is XORed with the last 8 characters and encrypted again, and the
     * first 8 ASCII characters of the final hex are returned. Empty data leaves edata null and
     * throws.
     */
    public byte[] mac(byte[] data) throws Exception {
        // The group count rounds up; for example, 12 bytes give 2 groups: bytes 0 to 7, then bytes
        // 8 to 11 followed by four zero bytes.
        int group = (data.length + 7) / 8;// 求出组数
        int offset = 0;
        byte[] bb = null;
        byte[] edata = null;
        for (int i = 0; i < group; i++) {
            bb = new byte[8];
            if (i != group - 1) {
                System.arraycopy(data, offset, bb, 0, 8);
                offset += 8;
            } else {
                System.arraycopy(data, offset, bb, 0, data.length - offset);
            }
            if (i != 0) {
                edata = PSAM.XOR(edata, bb);
            } else {
                edata = bb;
            }
        }

        System.out.println("TM2--edate:" + PSAM.bytes2HexString(edata));

        // allbuff holds the 16 ASCII characters of the XOR result's hex form, not the raw 8 bytes.
        byte[] allbuff = PSAM.bytes2HexString(
                PSAM.subByte(edata, edata.length - 8, edata.length)).getBytes();

        System.out.println("TM2:" + PSAM.bytes2HexString(allbuff));

        String das = PSAM.bytes2HexString(PSAM.subByte(allbuff, 0, 8));

        System.out.println("TM3:" + das);

        // The 8 ASCII characters are re-expressed as 16 hex digits, so encryptData encrypts
        // exactly 8 bytes here.
        das = encryptData(3, das);

        System.out.println("TM4--das:" + das);

        edata = PSAM.hexString2Bytes(das);

        System.out.println("TM4:" + PSAM.bytes2HexString(edata));

        // The ciphertext of the first half is XORed with the ASCII bytes of the second 8 hex
        // characters before the second encryption.
        das = PSAM.bytes2HexString(PSAM.XOR(edata,
                PSAM.subByte(allbuff, 8, 16)));

        das = encryptData(3, das);
        System.out.println("TM5:" + das);
        // The returned 8 bytes are ASCII hex characters, representing the first 4 bytes of the
        // final ciphertext.
        return PSAM.subByte(das.getBytes(), 0, 8);
    }

    /**
     * Same odd-length padding as mac(String), then delegates to the overload that encrypts with a
     * caller-chosen PedDes key index.
     */
    public byte[] mac(String data, int index) throws Exception {
        if (data.length() % 2 != 0) {
            LogUtil.i(this.getClass(), "传入计算mac的数据长度为 " + data.length() + "非整数，需要补齐");
            data = data + '0';
        }
        return mac(BCDHelper.stringToBcd(data, data.length()), index);
    }

    /**
     * Same chaining as mac(byte[]), but both encryptions use encryptDataByindex with the raw index
     * instead of the key-type mapping.
     */
    public byte[] mac(byte[] data, int index) throws Exception {
        int group = (data.length + 7) / 8;// 求出组数
        int offset = 0;
        byte[] bb = null;
        byte[] edata = null;
        for (int i = 0; i < group; i++) {
            bb = new byte[8];
            if (i != group - 1) {
                System.arraycopy(data, offset, bb, 0, 8);
                offset += 8;
            } else {
                System.arraycopy(data, offset, bb, 0, data.length - offset);
            }
            if (i != 0) {
                edata = PSAM.XOR(edata, bb);
            } else {
                edata = bb;
            }
        }

        System.out.println("TM2--edate:" + PSAM.bytes2HexString(edata));

        byte[] allbuff = PSAM.bytes2HexString(
                PSAM.subByte(edata, edata.length - 8, edata.length)).getBytes();

        System.out.println("TM2:" + PSAM.bytes2HexString(allbuff));

        String das = PSAM.bytes2HexString(PSAM.subByte(allbuff, 0, 8));

        System.out.println("TM3:" + das);

        das = encryptDataByindex(index, das);

        System.out.println("TM4--das:" + das);

        edata = PSAM.hexString2Bytes(das);

        System.out.println("TM4:" + PSAM.bytes2HexString(edata));

        das = PSAM.bytes2HexString(PSAM.XOR(edata,
                PSAM.subByte(allbuff, 8, 16)));

        das = encryptDataByindex(index, das);
        System.out.println("TM5:" + das);
        return PSAM.subByte(das.getBytes(), 0, 8);
    }

    /**
     * Requests cancellation of the pending PIN entry; it does not itself unregister the listener
     * or call TransEnd, which happen only in the listener callbacks.
     */
    public void ClosePinpad()
    {
        mPosSecManager.PedCancelPinBlock();
    }


    /**
     * Writes a data key through PedWriteTDK with 6 as its first argument, with no check value and
     * no ServiceLock; returns true only on a device result of 0.
     */
    public boolean loadTDKeyWithoutEncrypt(byte[] keyValue) {
        boolean result = false;
        LogUtil.i(this.getClass(), "loadTDKeyWithoutEncrypt");
        if (keyValue != null) {
            {
                int iRet = spdev.PedWriteTDK(6, keyValue, keyValue.length);
                LogUtil.i(this.getClass(), "loadTDKey[iRet]:" + iRet);
                if (iRet == 0) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Direct pass-through to PedWriteKey with a constant 0 inserted after the destination index;
     * returns true only when the device returns 0.
     */
    public boolean LoadKey(int nSrcKeyType,
                           int cSrcKeyIdx, int cDstKeyTyp, int cDstKeyIdx,
                           int nInLen, byte[] bufIn, int nCheckMode,
                           byte[] aucCheckBufIn) {

        int ret = spdev.PedWriteKey(nSrcKeyType,
                cSrcKeyIdx, cDstKeyTyp, cDstKeyIdx, 0,
                nInLen, bufIn, nCheckMode, aucCheckBufIn);
        return ret == 0;
    }

    /**
     * Same PAN and length-limit handling as the two-argument overload, but it passes keyIndex to
     * PedGetPinBlock in place of the fixed 1. Unlike that overload, it does not call
     * AppUtil.TransStart or reset SpButtonNum, yet the listener still calls TransEnd when the
     * session ends.
     */
    public void inputOnlinePin(final String panBlock, byte[] lenLimit, int keyIndex)
            throws RemoteException {
        LogUtil.i(this.getClass(), "进入inputOnlinePin");
        ListenerLock = false;

        mPosSecManager.registerListener(pinEventListener);
        String limits = "";
        for (int i = 0; i < lenLimit.length; i++) {
            limits = limits + lenLimit[i];
            if (i < lenLimit.length - 1) {
                limits += ',';
            }
        }
        LogUtil.i(this.getClass(), "设置长度为 " + limits);

        String tpan = panBlock;
        if (tpan == null) {
            tpan = "0000000000000000";
        } else {
            if (tpan.length() < 13) {
                String fmt = String.format("%%0%dd", 16 - tpan.length());
                String val = String.format(fmt, 0);
                tpan = val + tpan;
            }
        }

        tpan = tpan.substring(tpan.length() - 13, tpan.length() - 1);

        byte[] pPan = new byte[24];
        int leftlen = 16 - tpan.length();
        for (int idx = 0; idx < leftlen; idx++) {
            tpan = '0' + tpan;
        }

        int iRet = 0;
        byte[] ptmp = null;
        byte[] tmp = new byte[8];

        ptmp = tpan.getBytes();
        System.arraycopy(ptmp, 0, pPan, 0, 16);
        System.arraycopy(tmp, 0, pPan, 16, 8);

        iRet = mPosSecManager.PedGetPinBlock(1, keyIndex, 0, 60000, pPan, limits);

        LogUtil.i(this.getClass(), "setPinLengthLimit iRet = " + iRet);

    }


    /**
     * Encrypts with mode flag 1 using keyIndex as the PedDes key index directly, without the
     * key-type mapping; no ServiceLock is taken and the return code is not read.
     */
    public String encryptDataByindex(int keyIndex, String data) throws Exception {
        if (data == null) {
            return null;
        } else {
            byte buf[] = new byte[data.length() / 2 + data.length() % 2];
            byte[] bcdData = BCDHelper.stringToBcd(data, data.length());
            LogUtil.i(this.getClass(), "bcdData[" + bcdData.length + "]");
            byte enCodeTrack[] = new byte[bcdData.length];
            spdev.PedDes(keyIndex, bcdData.length, bcdData, enCodeTrack, 1);

            LogUtil.i(this.getClass(), "加密后的数据:"
                    + BCDHelper.hex2DebugHexString(enCodeTrack, enCodeTrack.length));
            return BCDHelper.bcdToString(enCodeTrack, 0, enCodeTrack.length);
        }
    }

    /**
     * Decryption counterpart of encryptDataByindex, using mode flag 0 with the raw key index.
     */
    public String decryptDataByindex(int keyIndex, String data) throws Exception {
        if (data == null) {
            return null;
        } else {
            byte buf[] = new byte[data.length() / 2 + data.length() % 2];
            byte[] bcdData = BCDHelper.stringToBcd(data, data.length());
            LogUtil.i(this.getClass(), "bcdData[" + bcdData.length + "] :"
                    + BCDHelper.hex2DebugHexString(bcdData, bcdData.length));
            byte enCodeTrack[] = new byte[bcdData.length];
            spdev.PedDes(keyIndex, bcdData.length, bcdData, enCodeTrack, 0);
            return BCDHelper.bcdToString(enCodeTrack, 0, enCodeTrack.length);
        }
    }

    /**
     * Like calcMAC(String, int), but index selects the key. keyType 3 runs the software mac(data,
     * index), and types 0 to 2 go to PedGetMac with index and keyType. Returns null when the lock
     * is busy, data is null, keyType is out of range, or the software path throws.
     */
    public String calcMAC(String data, int keyType, int index) throws RemoteException {
        String result = null;
        if (ServiceLock.getService()) {
            if (data == null) {
                ServiceLock.freeService();
            } else {
                if (keyType != 0 && keyType != 1 && keyType != 2
                        && keyType != 3) {
                    LogUtil.e(this.getClass(),
                            new Exception("MAC加密模式错误"));
                    ServiceLock.freeService();
                } else {
                    /**计算mac**/
                    if (keyType == 3) {
                        try {
                            byte[] mac = mac(data, index);
                            result = BCDHelper.bcdToString(mac,
                                    0, mac.length);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ServiceLock.freeService();
                    } else {

                        byte[] out_tmp = new byte[16];
                        byte[] out = new byte[8];

                        byte[] buf = new byte[data.length() / 2
                                + data.length() % 2];

                        byte[] assicData = data.toString().getBytes();
                        byte[] bcdData = BCDASCII.fromASCIIToBCD(assicData, 0,
                                assicData.length, false);

                        // As in the other hardware path, the PedGetMac return code is not read,
                        // and the first 8 bytes of out_tmp become the result.
                        spdev.PedGetMac(index, bcdData.length, bcdData,
                                out_tmp, keyType);
                        System.arraycopy(out_tmp, 0, out, 0, 8);
                        ServiceLock.freeService();
                        LogUtil.i(this.getClass(), "计算MAC后的数据：" +
                                BCDHelper.hex2DebugHexString(out, out.length));
                        result = BCDHelper.bcdToString(out,
                                0, out.length);
                    }

                }
            }
        }
        return result;
    }


    /**
     * Same track formatting as encryptMagTrack(String): '=' becomes 'D', a length prefix is added
     * and the text is zero-padded to a multiple of 16. Encryption then uses the caller-chosen
     * PedDes key index instead of the fixed 6.
     */
    public String encryptMagTrack(String data, int index) throws RemoteException {
        String result = null;
        if (ServiceLock.getService()) {
            if (data == null) {
                ServiceLock.freeService();
            } else {

                LogUtil.i(this.getClass(), "TrackValue length = " + data.length());
                SpFunctions spDev = new SpFunctions();
                String data1 = data.replace('=', 'D');
                String s1 = data1;
                int len = s1.length();
                String s2 = "";

                if (len > 50) {
                    data1 = AppUtil.fillZeroLeft(len + "", 4);
                    s1 = data1 + s1;
                } else
                    s1 = len + s1;
                LogUtil.i(this.getClass(), "len:" + len);

                s2 = s1;
                String zero = "0000000000000000";

                len = s2.length();

                if (len % 16 != 0) {
                    len = 16 - len % 16;
                    s2 = s2 + zero.substring(0, len);
                }
                byte[] tempsrcArray = s2.getBytes();
                byte buf[] = new byte[s2.length() / 2 + s2.length() % 2];


                byte[] bcdData = BCDHelper.stringToBcd(s2, s2.length());
                LogUtil.i(this.getClass(), "bcdData[" + bcdData.length + "]");

                len = bcdData.length;
                byte enCodeTrack[] = new byte[bcdData.length];
                spDev.PedDes(index, len, bcdData, enCodeTrack, 1);
                ServiceLock.freeService();

                LogUtil.i(this.getClass(), "磁道加密后的数据:" + new String(enCodeTrack));
                LogUtil.i(this.getClass(), BCDHelper.hex2DebugHexString(enCodeTrack,
                        enCodeTrack.length));
                result = BCDHelper.bcdToString(enCodeTrack, 0,
                        enCodeTrack.length);
            }
        }
        return result;
    }
}
