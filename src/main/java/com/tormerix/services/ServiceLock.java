package com.tormerix.services;

/**
 * 设备服务锁：同一时间只允许一个设备作业（打印、密码键盘、扫码）。
 * getService() takes the lock and returns false while a job started on another thread still holds
 * it. The thread that holds it may take it again, because a job may call another locked method of
 * its binder (PinpadBinder.loadWorkKey → loadWorkKeyBytes). freeService() releases it from any
 * thread, since jobs end in device callbacks.
 */
public class ServiceLock {

    private static Thread owner = null;

    public static synchronized boolean getService() {
        Thread current = Thread.currentThread();
        if (owner != null && owner != current) {
            return false;
        }
        owner = current;
        return true;
    }

    public static synchronized void freeService() {
        owner = null;
    }
}
