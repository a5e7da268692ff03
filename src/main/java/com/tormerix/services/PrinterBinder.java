/*
 * Drives a POS printer through PosPrinter for a remote print service. A print request arrives as
 * JSON whose "spos" array is parsed into AIDLPrintModel entries, PrintModel turns each entry into
 * text or bitmap content in the printer's cache, and one print() call then sends the cache. Before
 * a job the shared ServiceLock is taken and keystroke stepping is switched off. The PosPrinter
 * event listener reports the outcome to the caller's OnPrinterListener and switches stepping back
 * on; on finish and in onError it also releases the lock. The font, gray and line-space setters
 * read the current Parameters, change one field and write them back, so they shape every later
 * job.
 */
package com.tormerix.services;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.tormerix.aidl.OnPrinterListener;
import com.tormerix.define.ConstParam;
import com.tormerix.log.LogUtil;
import com.tormerix.models.AIDLPrintModel;
import com.tormerix.models.AIDLPrintTaskManager;
import com.tormerix.utils.FileOperate;
import com.tormerix.utils.SaveBitmap;
import com.pos.sdk.printer.PosPrintStateInfo;
import com.pos.sdk.printer.PosPrinter;
import com.pos.sdk.printer.PosPrinterInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrinterBinder {
    // 日志标识
    private static String TAG = "AIDLPrinterService";

    // 一些错误码
    public static final int PRINTER_ERROR_NO_PAPER = -40002;
    /**
     * These negative codes are what callers receive in OnPrinterListener.onError; the event
     * listener maps the device's own state numbers onto them.
     */
    public static final int PRINTER_ERROR_OVER_HEAT = -40003;
    public static final int PRINTER_ERROR_OTHER = -40005;

    private static int ScreenSize = 348;
    private static String bmp_url = ConstParam.BILL_Path + "sign/sign" + "/bmp.bmp";
    private static String jpg_url = ConstParam.BILL_Path + "sign/sign" + "/jpg.bmp";
    private Context mContext;
    private OnPrinterListener printer_callback = null;
    /**
     * Position in the caller's Bitmap array of the next image to print; it advances each time a
     * JPG entry uses a bitmap and is reset to 0 once all entries of a job are cached.
     */
    private int index = 0;

    /**
     * Extra blank lines that print() appends after the fixed three; set by printBottomFeedLine and
     * kept for later jobs until changed.
     */
    private int feedlineNum = 0;                // 打印结束后的行数

    private JSONObject Jpaser = null;
    private String feedline = "";    // 打印结束后追加的换行符

    private PosPrinter mPosPrinter = null;               //第三方打印机对象
    /**
     * Set to 1 when a job starts and lowered by onError, so only the first error of a job reaches
     * the caller; at 0, onInfo events are ignored as well until the next print call resets it.
     */
    private int CallBackCount = 1;                          //回调次数，用来控制出错后是否继续回调

    /**初始化，打开打印机并获取打印机信息*/
    public PrinterBinder(Context c) {
        this.mContext = c;
        if (mPosPrinter == null) {
            mPosPrinter = PosPrinter.open();
            // 判断当前设备是否支持打印和获取打印机的像素长度
            if (PosPrinter.getNumberOfPrinters() > 0) {
                // Printer information is queried only for printer 0 and only when at least one
                // printer exists; the result is logged, not stored.
                PosPrinterInfo info = new PosPrinterInfo();
                PosPrinter.getPrinterInfo(0, info);
                if (info != null && info.mPixelX != 0xfffff) {
                    LogUtil.i(getClass(), "获取打印机X轴像素点长度为" + info.mPixelX);
                }
            }
        }
    }

    //第三方打印机底层回调
    PosPrinter.EventListener mPrintEventListener = new PosPrinter.EventListener() {
        // Maps the device's error code onto the public codes: 1 is overheating, 2 is no paper and
        // anything else is PRINTER_ERROR_OTHER. After reporting, the service lock is released and
        // keystroke stepping is switched back on.
        @Override
        public void onError(PosPrinter posPrinter, int what, int extra) {
            LogUtil.i(getClass(), "打印onError返回 status = " + what + " extra = " + extra);
            if (CallBackCount > 0) {
                switch (what) {
                    case 1:
                        printer_callback.onError(PRINTER_ERROR_OVER_HEAT, "打印机过热");
                        break;
                    case 2:
                        printer_callback.onError(PRINTER_ERROR_NO_PAPER, "打印机缺纸");
                        break;
                    default:
                        printer_callback.onError(PRINTER_ERROR_OTHER, "其他错误");
                        break;
                }
                LogUtil.i(getClass(), "finishBroadcast---");
                LogUtil.i(getClass(), "unregister");
                ServiceLock.freeService();
                setPrintStepEnable(true);
                // Dropping the count to 0 silences further onError and onInfo callbacks for this
                // job.
                CallBackCount--;
            }
        }
        // Decides by polling the printer state, not by the event codes: state 1 means the job is
        // done, so the caller gets onFinish and the lock is released; states 4, 5 and 6 report no
        // paper, overheating or another error and re-enable stepping; any other state is ignored.
        @Override
        public void onInfo(PosPrinter posPrinter, int what, int extra) {
            PosPrintStateInfo statInfo = new PosPrintStateInfo();
            mPosPrinter.getPrintStateInfo(statInfo);
            int status = statInfo.mState;
            LogUtil.i(getClass(), "打印onInfo返回 status = " + status + " what = " + what + " extra = " + extra);
            if (CallBackCount > 0) {
                switch (status) {
                    case 1:
                        printer_callback.onFinish();
                        ServiceLock.freeService();
                        setPrintStepEnable(true);
                        break;

                    case 4:
                        printer_callback.onError(PRINTER_ERROR_NO_PAPER, "打印机缺纸");
                        setPrintStepEnable(true);
                        break;
                    case 5:
                        printer_callback.onError(PRINTER_ERROR_OVER_HEAT, "打印机过热");
                        setPrintStepEnable(true);
                        break;
                    case 6:
                        printer_callback.onError(PRINTER_ERROR_OTHER, "其他错误");
                        setPrintStepEnable(true);
                        break;
                    default:
                        break;
                }
            }
        }

        // Cursor movement is not used.
        @Override
        public void onCursorChanged(PosPrinter posPrinter, int x, int y, int lastX, int lastY) {

        }
    };

    /**
     * Polls the printer state on demand. isBusy must be called first, because getErrorCode and
     * getErrorMsg only return what the last isBusy call stored; states 0 and 1 count as idle and
     * any other state as busy.
     */
    private class PrintStatus {
        private int mStatus = 0;
        private PosPrintStateInfo statInfo = null;

        public boolean isBusy() {
            statInfo = new PosPrintStateInfo();
            mPosPrinter.getPrintStateInfo(statInfo);
            mStatus = statInfo.mState;
            if (mStatus == 1 || mStatus == 0)
                return false;
            else {
                LogUtil.i(getClass(), "打印机正忙! mStatus = " + mStatus + " details = " + getPrinterErrorDetail(mStatus));
                return true;
            }
        }

        public int getErrorCode() {
            return mStatus;
        }

        public String getErrorMsg() {
            return getPrinterErrorDetail(mStatus);
        }

        /**
         * Only states 2 to 5 have their own text; 0, 1 and any other value fall back to the
         * unknown-error text.
         */
        public String getPrinterErrorDetail(int errorcode) {
            String s = "未知错误";
            switch (errorcode) {
                case 2:
                    s = "正在排版";
                    break;
                case 3:
                    s = "正在打印";
                    break;
                case 4:
                    s = "打印机缺纸";
                    break;
                case 5:
                    s = "打印机过热";
                    break;
            }

            return s;
        }
    }


    // 打印并在结尾追加换行，先获取服务锁
    public void print(String jsonString, final Bitmap[] in_printbit, OnPrinterListener callback) throws Exception {
        // When the shared ServiceLock is not granted, the request is dropped quietly: the callback
        // gets neither onStart nor onError.
        if (!ServiceLock.getService())  return;

        // Re-arm error reporting for this job and turn off keystroke stepping while it runs; the
        // listener turns stepping back on.
        CallBackCount = 1;
        setPrintStepEnable(false);
        printer_callback = callback;
        try {
            Jpaser = new JSONObject(jsonString);
            LogUtil.i(getClass(), "-------获取打印单元数据------");
            // getJSONArray throws JSONException when "spos" is missing or not an array, which
            // leads to the catch below.
            JSONArray array = Jpaser.getJSONArray("spos");
            AIDLPrintTaskManager.clearTask();
            for (int i = 0; i < array.length(); i++) {
                LogUtil.i(getClass(), "获取第" + (i + 1) + "JSON数据");
                AIDLPrintModel printmodel = new AIDLPrintModel(((JSONObject) array.opt(i)));
                AIDLPrintTaskManager.addTask(printmodel);
            }
            LogUtil.i(getClass(), "-------开始打印数据------");
            mPosPrinter.cleanCache();
            // The listener is attached before print() is called, so the device events of this job
            // reach the current callback.
            mPosPrinter.setOnEventListener(mPrintEventListener);
            for (int i = 0; i < AIDLPrintTaskManager.getTaskSize(); i++) {
                AIDLPrintModel taskmodel = AIDLPrintTaskManager.getTask(i);
                LogUtil.i(getClass(), "组织第" + (i + 1) + "条打印数据");
                // Entries are cached in array order; JPG entries take bitmaps from in_printbit in
                // the same order through index.
                PrintModel(taskmodel, in_printbit);
            }
            AIDLPrintTaskManager.clearTask();
            // Resetting index lets the next job start with the first bitmap of its own array.
            index = 0;

            LogUtil.i(getClass(), "-------onStart()------");
            printer_callback.onStart();
            // 设置打印后的结束行数
            LogUtil.i(getClass(), "-------组织feedline------");
            // Worked case: with feedlineNum 2 the appended string holds 3 + 2 = 5 newlines.
            feedline = "\n\n\n";     // 3个空行
            for (int i = 0; i < feedlineNum; i++) {
                // 处理feedline
                feedline += "\n";
            }
            mPosPrinter.addTextToCurCache(feedline);

            LogUtil.i(getClass(), "-------Print()------");
            mPosPrinter.print();        // 打印
            return;
        } catch (JSONException e) {
            e.printStackTrace();
            setPrintStepEnable(true);
            ServiceLock.freeService();
            printer_callback.onError(PRINTER_ERROR_OTHER, "其他错误");
        }
    }

    // 打印但不追加结尾换行，先获取服务锁
    public void printNoFeed(String jsonString, final Bitmap[] in_printbit, OnPrinterListener callback) throws Exception {
        // Same flow as print, except that no trailing blank lines are added, so feedlineNum has no
        // effect here.
        if (!ServiceLock.getService())  return;

        CallBackCount = 1;
        setPrintStepEnable(false);
        printer_callback = callback;
        try {
            Jpaser = new JSONObject(jsonString);
            LogUtil.i(getClass(), "-------获取打印单元数据------");
            JSONArray array = Jpaser.getJSONArray("spos");
            AIDLPrintTaskManager.clearTask();
            for (int i = 0; i < array.length(); i++) {
                LogUtil.i(getClass(), "获取第" + (i + 1) + "JSON数据");
                AIDLPrintModel printmodel = new AIDLPrintModel(((JSONObject) array.opt(i)));
                AIDLPrintTaskManager.addTask(printmodel);
            }
            LogUtil.i(getClass(), "-------开始打印数据------");
            mPosPrinter.cleanCache();
            mPosPrinter.setOnEventListener(mPrintEventListener);
            for (int i = 0; i < AIDLPrintTaskManager.getTaskSize(); i++) {
                AIDLPrintModel taskmodel = AIDLPrintTaskManager.getTask(i);
                LogUtil.i(getClass(), "组织第" + (i + 1) + "条打印数据");
                PrintModel(taskmodel, in_printbit);
            }
            AIDLPrintTaskManager.clearTask();
            index = 0;

            LogUtil.i(getClass(), "-------onStart()------");
            printer_callback.onStart();
            LogUtil.i(getClass(), "-------Print()------");
            mPosPrinter.print();        // 打印
            return;
        } catch (JSONException e) {
            e.printStackTrace();
            setPrintStepEnable(true);
            ServiceLock.freeService();
            printer_callback.onError(PRINTER_ERROR_OTHER, "其他错误");
        }
    }

    // 打印结束后进行换行操作
    public void printBottomFeedLine(int feedline) throws Exception {
        // Only stores the count; it takes effect in the next print call, not in printNoFeed.
        this.feedlineNum = feedline;
    }

    // 针对不同类型进行数据组织
    public void PrintModel(AIDLPrintModel model, Bitmap[] in_printbit) {
        // Each entry edits the printer's current Parameters and writes them back before adding
        // content, so an entry keeps any setting it does not change from the entries before it.
        PosPrinter.Parameters printParams = mPosPrinter.getParameters();
        new PosPrintStateInfo();

        // Content types: 1 is text, 2 a bitmap from the caller's array, 3 and 4 one- and
        // two-dimensional codes given as file paths; any other type adds nothing.
        switch (model.getContentType()) {
            case 1:   //文本类型
                LogUtil.i(getClass(), "-------增加文本打印数据------");
                LogUtil.i(getClass(), "-------设置字体大小:" + model.getSize());
                printParams.setFontSize(model.getSize());

                LogUtil.i(getClass(), "-------增加文本打印数据1------");
                LogUtil.i(getClass(), "加粗 = " + model.getBold());
                LogUtil.i(getClass(), "斜体 = " + model.getItalic());
                // Font effect values combine as bold 1 plus italic 2, so both give 3 and neither
                // gives 0.
                if (model.getBold() && model.getItalic()) {
                    LogUtil.i(getClass(), "加粗斜体 ");
                    printParams.setFontEffet(3);
                } else if (model.getBold() && !model.getItalic()) {
                    LogUtil.i(getClass(), "加粗");
                    printParams.setFontEffet(1);
                } else if (model.getItalic() && !model.getBold()) {
                    LogUtil.i(getClass(), "斜体");
                    printParams.setFontEffet(2);
                } else {
                    LogUtil.i(getClass(), "正常");
                    printParams.setFontEffet(0);
                }
                // 按对齐方式添加文本
                switch (model.getPosition()) {
                    // Positions 5, 6 and 7 map to alignment 0, 1 and 2 (left, center, right); for
                    // text any other position falls back to left, and every branch returns, so the
                    // shared log line after the outer switch is skipped.
                    case 5: //left
                        printParams.setPrintAlign(0);
                        mPosPrinter.setParameters(printParams);
                        mPosPrinter.addTextToCurCache(model.getContent());
                        LogUtil.i(getClass(), "left");
                        LogUtil.i(getClass(), "添加数据成功");
                        return;
                    case 6: //centers
                        printParams.setPrintAlign(1);
                        mPosPrinter.setParameters(printParams);
                        mPosPrinter.addTextToCurCache(model.getContent());
                        LogUtil.i(getClass(), "center");
                        LogUtil.i(getClass(), "添加数据成功");
                        return;
                    case 7: //right
                        printParams.setPrintAlign(2);
                        mPosPrinter.setParameters(printParams);
                        mPosPrinter.addTextToCurCache(model.getContent());
                        LogUtil.i(getClass(), "right");
                        LogUtil.i(getClass(), "添加数据成功");
                        return;
                    default:           //默认左对齐
                        printParams.setPrintAlign(0);
                        mPosPrinter.setParameters(printParams);
                        mPosPrinter.addTextToCurCache(model.getContent());
                        LogUtil.i(getClass(), "left");
                        LogUtil.i(getClass(), "添加数据成功");
                        return;
                }
            case 2:   //JPG类型,传递过来是图片
                LogUtil.i(getClass(), "-------增加JPG图片数据------");
                // When in_printbit is null, or the slot at index is null, the entry is skipped; a
                // null slot does not advance index, so the next JPG entry reads the same slot.
                if (in_printbit != null) {
                    if (in_printbit[index] != null) {
                        // index is advanced before the file name is built, so the first image is
                        // saved as jpg1.bmp and the second as jpg2.bmp.
                        Bitmap tmp = in_printbit[index++];
                        tmp = getFixedBitmap(tmp);          // 图片宽度取整
                        int tmpWidth = tmp.getWidth();
                        new SaveBitmap();
                        SaveBitmap.saveBmp(tmp, "jpg" + index + ".bmp");
                        // The printer is given the path made from ConstParam.BILL_Path and the
                        // same file name; jpg_url keeps only the latest image's path.
                        jpg_url = ConstParam.BILL_Path + "jpg" + index + ".bmp";
                        LogUtil.i(getClass(), "路径:" + jpg_url + " 宽度为:" + tmpWidth);
                        if (tmpWidth % 8 != 0) {
                        } else {
                            // Unlike text, an image at any position other than 5, 6 or 7 is not
                            // added.
                            switch (model.getPosition()) {
                                case 5: //left
                                    printParams.setPrintAlign(0);
                                    mPosPrinter.setParameters(printParams);
                                    mPosPrinter.addBmpToCurCache(jpg_url);
                                    break;
                                case 6: //centers
                                    printParams.setPrintAlign(1);
                                    mPosPrinter.setParameters(printParams);
                                    mPosPrinter.addBmpToCurCache(jpg_url);
                                    break;
                                case 7: //right
                                    printParams.setPrintAlign(2);
                                    mPosPrinter.setParameters(printParams);
                                    mPosPrinter.addBmpToCurCache(jpg_url);
                                    break;
                                default:           //其他位置不添加
                                    break;
                            }
                        }
                    }
                }
                break;
            case 3:  //一维码类型
                LogUtil.i(getClass(), "-------增加一维码图片数据------");
                LogUtil.i(getClass(), "路径:" + model.getContent() + " 宽度为:" + model.getSize());
                int Code_width1 = model.getSize();
                // The code image at the content path is added only when its size is a multiple of
                // 8; for example 200 passes and 202 is skipped.
                if (Code_width1 % 8 == 0) {
                    switch (model.getPosition()) {
                        case 5: //left
                            printParams.setPrintAlign(0);
                            mPosPrinter.setParameters(printParams);
                            mPosPrinter.addBmpToCurCache(model.getContent());
                            break;
                        case 6: //centers
                            printParams.setPrintAlign(1);
                            mPosPrinter.setParameters(printParams);
                            mPosPrinter.addBmpToCurCache(model.getContent());
                            break;
                        case 7: //right
                            printParams.setPrintAlign(2);
                            mPosPrinter.setParameters(printParams);
                            mPosPrinter.addBmpToCurCache(model.getContent());
                            break;
                        default:           //其他位置不添加
                            break;
                    }
                }
                break;
            case 4:   //二维码类型
                LogUtil.i(getClass(), "-------增加二维码图片数据------");
                LogUtil.i(getClass(), "路径:" + model.getContent() + " 宽度为:" + model.getSize());
                int Code_width2 = model.getSize();
                // Same rule as the one-dimensional code: the size must be a multiple of 8 and the
                // position 5, 6 or 7.
                if (Code_width2 % 8 == 0) {
                    switch (model.getPosition()) {
                        case 5: //left
                            printParams.setPrintAlign(0);
                            mPosPrinter.setParameters(printParams);
                            mPosPrinter.addBmpToCurCache(model.getContent());
                            break;
                        case 6: //centers
                            printParams.setPrintAlign(1);
                            mPosPrinter.setParameters(printParams);
                            mPosPrinter.addBmpToCurCache(model.getContent());
                            break;
                        case 7: //right
                            printParams.setPrintAlign(2);
                            mPosPrinter.setParameters(printParams);
                            mPosPrinter.addBmpToCurCache(model.getContent());
                            break;
                        default:           //其他位置不添加
                            break;
                    }
                }
                break;
        }
        LogUtil.i(getClass(), "添加数据成功");
    }

    // 缩放bitmap，宽度不超过320且为8的倍数
    public Bitmap getFixedBitmap(Bitmap bm) {
        // Worked cases: 500 x 300 becomes 320 x 192 (300 * 320 / 500), already a multiple of 8;
        // 250 x 100 stays under 320 and loses 250 % 8 = 2, giving 248 x 100 with the height
        // unchanged.
        LogUtil.i(getClass(), "getFixedBitmap");
        int width = bm.getWidth();
        int height = bm.getHeight();
        LogUtil.i(getClass(), "原来width = " + width + " 原来height = " + height);
        if (width > 320) {
            // Integer division reaches 0 for very wide, flat images, for example 1000 x 2 gives 2
            // * 320 / 1000 = 0, so the height is held at least 1.
            height = Math.max(1, height * 320 / width);
            width = 320;
        }
        int fix = 0;
        if (width % 8 != 0)
            fix = width % 8;
        LogUtil.i(getClass(), "fix = " + fix);
        // Removing the remainder narrows the image by up to 7 pixels while the height stays the
        // same, so the bitmap is squeezed horizontally rather than cropped.
        return Bitmap.createScaledBitmap(bm, width - fix, height, true);
    }

    public void setPrintFont(String fontname) throws Exception {
        PosPrinter.Parameters printParams = mPosPrinter.getParameters();
        // The font name is taken as a file under /system/fonts/.
        printParams.setFontName("/system/fonts/" + fontname);
        mPosPrinter.setParameters(printParams);
    }

    public void setPrintFontByAsserts(String fontname) throws Exception {
        // 从assets文件中拷贝字库到指定目录中
        FileOperate.copyFileToSD(mContext, fontname, ConstParam.SD_Path + "fonts/", fontname);
        // The asset is copied to ConstParam.SD_Path plus fonts/ before the printer is pointed at
        // ConstParam.ASSERT_FONTS_Path plus the name, so the copy has to come first.
        PosPrinter.Parameters printParams = mPosPrinter.getParameters();
        printParams.setFontName(ConstParam.ASSERT_FONTS_Path + fontname);
        mPosPrinter.setParameters(printParams);
    }

    private void setPrintStepEnable(boolean enable) {
        // Keystroke stepping gets 1 when enabled and 0 when disabled; print jobs disable it at
        // start and the listener re-enables it.
        PosPrinter.Parameters printParams = mPosPrinter.getParameters();
        if (enable)
            printParams.setPrintStepByKeyStroke(1);
        else
            printParams.setPrintStepByKeyStroke(0);
        mPosPrinter.setParameters(printParams);
    }

    public void PrintStep(int linfeed_count) throws Exception {
        // Feeding lines is delegated by broadcast: the count travels in the empty_line_cnt extra,
        // and neither the printer object nor the service lock is used.
        Intent intent = new Intent("com.pos.action.PRINTER_PRINT_EMPTY_LINES");
        intent.putExtra("empty_line_cnt", linfeed_count);
        mContext.sendBroadcast(intent);
    }

    // 打印灰度
    public void setPrintGray(int printGray) throws Exception {
        // The gray value is passed on without a range check.
        PosPrinter.Parameters printParams = mPosPrinter.getParameters();
        printParams.setPrintGray(printGray);
        mPosPrinter.setParameters(printParams);
    }

    public void setLineSpace(int lineSpace) throws Exception {
        PosPrinter.Parameters printParams = mPosPrinter.getParameters();
        printParams.setLineSpace(lineSpace);
        mPosPrinter.setParameters(printParams);
    }

    public void setParameters(PosPrinter.Parameters printParams) throws Exception {
        // Replaces all printer parameters at once; later setters start from whatever this call
        // sets.
        mPosPrinter.setParameters(printParams);
    }

    public PosPrinter.Parameters getParameters() throws Exception {
        return mPosPrinter.getParameters();
    }
}
