/*
 * Drives the device buzzer through the platform PosAccessoryManager. Building an instance also
 * copies the manager's getSpVersion() into the shared BaseApplication spVersion field and logs it,
 * so other code can read that value once any BeeperBinder exists.
 */
package com.tormerix.services;

import android.content.Context;
import android.os.RemoteException;

import com.tormerix.base.application.BaseApplication;
import com.tormerix.log.LogUtil;
import com.pos.sdk.accessory.PosAccessoryManager;

public class BeeperBinder {

    private PosAccessoryManager mPosAccessoryManager;

    public BeeperBinder(Context context) {
        LogUtil.i(getClass(), "获取BeeperBinder");
        mPosAccessoryManager = PosAccessoryManager.getDefault();

        // 初始化参数
        BaseApplication.getInstance().spVersion = PosAccessoryManager.getDefault().getSpVersion();
        LogUtil.i(getClass(), "spVersion = " + BaseApplication.getInstance().spVersion);

    }

    /**
     * 蜂鸣
     */
    public void beep(int duration, int beat_times, int interval) throws RemoteException {
        LogUtil.i(getClass(), "beep");
        // setBeep takes the beat count before the duration, so the arguments are passed in a
        // different order than this method's parameters.
        mPosAccessoryManager.setBeep(true, beat_times, duration);
    }
}
