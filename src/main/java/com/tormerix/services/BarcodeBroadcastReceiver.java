package com.tormerix.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tormerix.aidl.OnBarcodeCallBack;
import com.tormerix.log.LogUtil;

/**
 * Receives the one BarcodeResultAction broadcast a scanner screen sends, hands it to the caller's
 * callback, then unregisters itself and frees the service lock ScanBinder took.
 */
public class BarcodeBroadcastReceiver extends BroadcastReceiver {
    public static final String ACTION = "BarcodeResultAction";
    public static final String EXTRA_BARCODE = "barcode";
    public static final String EXTRA_ERROR_CODE = "errorCode";
    public static final String EXTRA_ERROR_DETAIL = "errorDetail";
    /** Error codes of a scan that found no code. */
    public static final int ERROR_TIMEOUT = 1;
    public static final int ERROR_CANCEL = 2;
    public static final int ERROR_CAMERA = 3;

    private OnBarcodeCallBack callback;
    private Context mContext;

    public BarcodeBroadcastReceiver(OnBarcodeCallBack callback, Context context) {
        this.callback = callback;
        this.mContext = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext.unregisterReceiver(this);
        ServiceLock.freeService();
        String barcode = intent.getStringExtra(EXTRA_BARCODE);
        LogUtil.i(getClass(), "扫码结果: " + barcode);
        if (barcode != null) {
            callback.onCaptured(barcode);
        } else {
            callback.onFailed(intent.getIntExtra(EXTRA_ERROR_CODE, ERROR_CANCEL), intent.getStringExtra(EXTRA_ERROR_DETAIL));
        }
    }
}
