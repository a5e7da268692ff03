package com.tormerix.aidl;

/**
 * 扫码结果回调。ScanBinder hands it to the BarcodeBroadcastReceiver, which reports the result of
 * the scanner screen through it.
 */
public interface OnBarcodeCallBack {

    /** 扫码成功，返回条码内容 */
    void onCaptured(String barcode);

    /** 扫码失败（超时或取消） */
    void onFailed(int errorCode, String detail);
}
