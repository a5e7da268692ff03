/*
 * Keeps one static list shared by the whole process: entries are appended in order, read back by
 * index, and cleared before the next job, with no locking.
 */
package com.tormerix.models;

import java.util.ArrayList;
import java.util.List;

/**
 * 打印任务队列：PrinterBinder 把一个打印作业的各条数据按顺序加入，组织完打印缓存后清空
 */
public class AIDLPrintTaskManager {

    private static final List<AIDLPrintModel> tasks = new ArrayList<AIDLPrintModel>();

    public static void addTask(AIDLPrintModel model) {
        tasks.add(model);
    }

    public static int getTaskSize() {
        return tasks.size();
    }

    public static AIDLPrintModel getTask(int index) {
        return tasks.get(index);
    }

    public static void clearTask() {
        tasks.clear();
    }
}
