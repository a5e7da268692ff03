/*
 * Opens a barcode scanning screen for a remote caller and routes the result back through a
 * broadcast. startScan uses the ZXing capture activity and startScanZbar uses the ZBar one. Both
 * take the shared ServiceLock, store the timeout in BaseApplication.ScanTimeout and register a
 * BarcodeBroadcastReceiver that holds the caller's callback for the BarcodeResultAction broadcast;
 * only then do they start the activity.
 */
package com.tormerix.services;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.RemoteException;

import com.tormerix.aidl.OnBarcodeCallBack;
import com.tormerix.base.application.BaseApplication;
import com.tormerix.log.LogUtil;
import com.tormerix.zbar.ZbarScanActivity;
import com.tormerix.zxing.MipcaActivityCapture;

public class ScanBinder {
    private OnBarcodeCallBack barcode_callback = null;

    /**
     * A new receiver replaces this field on each scan call.
     */
    private BarcodeBroadcastReceiver receiver = null;
    private Context mContext;


    public ScanBinder(Context c) {
        this.mContext = c;

        LogUtil.i(getClass(), "创建扫码句柄");
    }

    // 打开扫码界面
    public void startScan(long timeout, OnBarcodeCallBack callback)
            throws RemoteException {
        LogUtil.i(getClass(), "跳转到扫码界面");
        // If the shared lock is held, for instance by a print job, the request is dropped without
        // calling back.
        if (!ServiceLock.getService())  return;

        barcode_callback = callback;
        BaseApplication.getInstance().ScanTimeout = timeout;

        // 注册广播接收器
        receiver = new BarcodeBroadcastReceiver(barcode_callback, mContext);
        IntentFilter filter = new IntentFilter("BarcodeResultAction");
        // These checks only log; the call carries on regardless.
        if (receiver == null)
            LogUtil.i(getClass(), "receiver为空");
        if (filter == null)
            LogUtil.i(getClass(), "filter为空");
        if (mContext == null)
            LogUtil.i(getClass(), "mContext为空");
        // Registering before the activity starts means a result broadcast from the scan screen
        // cannot arrive before a receiver exists.
        registerBarcodeReceiver(filter);

        // 打开UI
        Intent intent = new Intent();
        // FLAG_ACTIVITY_NEW_TASK is needed when the context is not an activity, as in a service.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(mContext, MipcaActivityCapture.class);
        mContext.startActivity(intent);
    }

    // 使用ZBar打开扫码界面
    public void startScanZbar(long timeout, OnBarcodeCallBack callback)
            throws RemoteException {
        LogUtil.i(getClass(), "跳转到扫码界面");
        // Same lock rule as startScan.
        if (!ServiceLock.getService())  return;

        barcode_callback = callback;
        BaseApplication.getInstance().ScanTimeout = timeout;

        // 注册广播接收器
        receiver = new BarcodeBroadcastReceiver(barcode_callback, mContext);
        IntentFilter filter = new IntentFilter("BarcodeResultAction");
        registerBarcodeReceiver(filter);

        // 打开UI
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(mContext, ZbarScanActivity.class);
        mContext.startActivity(intent);

    }

    // 注册只接收本应用广播的扫码结果接收器
    private void registerBarcodeReceiver(IntentFilter filter) {
        // From Android 13 the export flag can be passed at registration; older versions accept only
        // senders holding the app's signature permission (declared in the manifest).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(receiver, filter, mContext.getPackageName() + ".permission.BARCODE_RESULT", null);
        }
    }

}
