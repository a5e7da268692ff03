/*
 * Delivers PBOC events to one registered OnPBOCListener, picking the listener method by an integer
 * type code and casting up to two untyped arguments to the parameter types that method takes. One
 * shared instance, created on first use, holds the listener. initCallBack must be called before
 * notifyResult, because without a listener every event is logged and dropped. For the error,
 * card-found and transaction-result events, AppUtil.TransEnd() runs before the listener is called.
 * A RemoteException from the listener is printed and swallowed, so callers never learn that
 * delivery failed.
 */
package com.tormerix.pboc;

import android.content.Intent;
import android.os.RemoteException;

import com.tormerix.aidl.OnPBOCListener;
import com.tormerix.log.LogUtil;
import com.tormerix.utils.AppUtil;

import java.util.List;

// 回调函数 的缓存
public class PbocCallbackHandler {
    /**
     * The type codes form the unbroken range 0..11, which the range check in notifyResult relies
     * on; a new code must go at the end, and the upper bound of that check must move with it.
     */
    public static final int onError = 0;
    public static final int onFindingCard = 1;
    public static final int onStartPBOC = 2;
    public static final int onSelectApplication = 3;
    public static final int onConfirmCertInfo = 4;
    public static final int onConfirmCardInfo = 5;
    public static final int onRequestInputPIN = 6;
    public static final int onAARequestOnlineProcess = 7;
    public static final int onTransactionResult = 8;
    public static final int onRequestAmount = 9;
    public static final int onReadECBalance = 10;
    public static final int onReadCardOfflineRecord = 11;
    /**
     * Created on the first call to getInstence and then reused by every caller.
     */
    private static PbocCallbackHandler instence = null;
    /**
     * Null until initCallBack runs; a later initCallBack replaces it.
     */
    private OnPBOCListener pboc_callback = null;

    public static PbocCallbackHandler getInstence() {
        if (instence == null) {
            instence = new PbocCallbackHandler();
        }
        return instence;
    }

    /**
     * Overwrites any earlier listener; passing null makes every later notification be logged and
     * ignored.
     */
    public void initCallBack(OnPBOCListener callback) {
        pboc_callback = callback;
    }


    /**
     * 以下回调方法的参数名称及表现形式只限于本实例使用，其他具体含义参考OnPBOCListener
     */
    public void notifyResult(int type) {
        notifyResult(type, null, null);
    }

    public void notifyResult(int type, Object object1) {
        notifyResult(type, object1, null);
    }

    /**
     * The caller must pass argument types that match the cast for the chosen type, for example
     * Boolean then Integer for onRequestInputPIN. A mismatch throws ClassCastException, which
     * escapes to the caller because only RemoteException is caught.
     */
    public void notifyResult(int type, Object object1, Object object2) {
        LogUtil.i(getClass(), "notifyResult:type = " + type);
        if (null == pboc_callback) {
            LogUtil.e(getClass(), new Exception("notifyResult 回调监听为空，报错"));
            return;
        }
        // A code outside 0..11, such as 12 or -1, is logged as an error and no listener method is
        // called.
        if ((type > onReadCardOfflineRecord) || (type < onError)) {
            LogUtil.e(getClass(), new Exception("notifyResult type错误，报错"));
            return;
        }
        switch (type) {
            case onError:
                try {
                    // TransEnd runs before the listener call, so it still happens if the listener
                    // throws RemoteException.
                    AppUtil.TransEnd();
                    pboc_callback.onError((Intent) object1);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
            case onFindingCard:
                try {
                    AppUtil.TransEnd();
                    // object1 carries the card type as an Integer, and object2 carries a detail
                    // Intent, which may be null, as in the contact-card path of comService.
                    pboc_callback.onFindingCard((Integer) object1, (Intent) object2);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
            case onStartPBOC:
                try {
                    pboc_callback.onStartPBOC();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
            case onSelectApplication:
                try {
                    // The List is cast without a check of its element type.
                    pboc_callback.onSelectApplication((List) object1);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
            case onConfirmCertInfo:
                try {
                    pboc_callback.onConfirmCertInfo((String) object1, (String) object2);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
            case onConfirmCardInfo:
                try {
                    pboc_callback.onConfirmCardInfo((Intent) object1);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
            case onRequestInputPIN:
                try {
                    pboc_callback.onRequestInputPIN((Boolean) object1, (Integer) object2);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
            case onAARequestOnlineProcess:
                try {
                    pboc_callback.onAARequestOnlineProcess((Intent) object1);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
            case onTransactionResult:
                try {
                    AppUtil.TransEnd();
                    pboc_callback.onTransactionResult((Integer) object1, (Intent) object2);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
            case onRequestAmount:
                try {
                    pboc_callback.onRequestAmount();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
            case onReadECBalance:
                try {
                    pboc_callback.onReadECBalance((Intent) object1);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
            case onReadCardOfflineRecord:
                try {
                    pboc_callback.onReadCardOfflineRecord((Intent) object1);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
            // Unreachable, because the range check above has already rejected every other value.
            default:
                break;
        }
    }
}
