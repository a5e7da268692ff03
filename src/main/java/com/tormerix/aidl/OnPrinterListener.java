package com.tormerix.aidl;

/**
 * 打印结果回调。PrinterBinder calls these from the printer's event listener, so none of them may
 * throw a checked exception.
 */
public interface OnPrinterListener {

    /** 打印数据已组织完成，即将开始打印 */
    void onStart();

    /** 打印完成 */
    void onFinish();

    /**
     * 打印出错
     *
     * @param errorCode PrinterBinder.PRINTER_ERROR_NO_PAPER / PRINTER_ERROR_OVER_HEAT / PRINTER_ERROR_OTHER
     * @param detail    错误描述
     */
    void onError(int errorCode, String detail);
}
