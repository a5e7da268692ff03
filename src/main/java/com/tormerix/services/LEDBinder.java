package com.tormerix.services;

import android.content.Context;
import android.os.RemoteException;

import com.tormerix.log.LogUtil;
import com.pos.sdk.accessory.PosAccessoryManager;

/**
 * 指示灯接口。Each LED is one bit of the accessory manager's LED status (16, 32, 64, 128 on the
 * front panel).
 */
public class LEDBinder {

    private PosAccessoryManager mPosAccessoryManager;

    public LEDBinder(Context context) {
        LogUtil.i(getClass(), "获取LEDBinder");
        mPosAccessoryManager = PosAccessoryManager.getDefault();
    }

    /**
     * 点亮或熄灭 ledIndex 中各位对应的指示灯，其余指示灯保持不变
     */
    public void enableLedIndex(int ledIndex, boolean on) throws RemoteException {
        LogUtil.i(getClass(), "enableLedIndex ledIndex = " + ledIndex + " on = " + on);
        int status = mPosAccessoryManager.getLed();
        if (on)
            status |= ledIndex;
        else
            status &= ~ledIndex;
        mPosAccessoryManager.setLed(status);
    }
}
