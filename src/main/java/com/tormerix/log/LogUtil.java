/*
 * Thin wrapper over android.util.Log that derives the tag from a class. A null message is logged
 * as the text "null".
 */
package com.tormerix.log;

import android.util.Log;

/**
 * 日志工具，以调用者的类名作为 TAG 输出到 android.util.Log
 */
public class LogUtil {

    public static void i(Class<?> cls, String msg) {
        Log.i(getTag(cls), String.valueOf(msg));
    }

    public static void e(Class<?> cls, String msg) {
        Log.e(getTag(cls), String.valueOf(msg));
    }

    public static void e(Class<?> cls, Throwable tr) {
        // A Throwable with no message logs "null", but the exception is still passed so its stack
        // trace appears.
        Log.e(getTag(cls), String.valueOf(tr.getMessage()), tr);
    }

    // 匿名内部类没有简单类名，此时用完整类名
    private static String getTag(Class<?> cls) {
        String tag = cls.getSimpleName();
        return tag.isEmpty() ? cls.getName() : tag;
    }
}
