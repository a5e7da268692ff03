/*
 * Reports device identity and capabilities, and reads and sets the device clock. Serial,
 * manufacturer and model come from android.os.Build, and the app version comes from PackageManager
 * through the stored Context. The clock goes through PosAccessoryManager. Every isSupport method
 * returns a fixed true, and getVID and getKSN return null.
 */
package com.tormerix.services;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.RemoteException;

import com.pos.sdk.accessory.PosAccessoryManager;

public class DeviceInfoBinder {

    private Context mContext;

    public DeviceInfoBinder(Context context) {
        mContext = context;
    }

    /**
     * 获取SN
     *
     * @return sn号
     * @throws RemoteException ...
     */
    @SuppressLint("NewApi")
    public String getSN() throws RemoteException {
        // Reads the static Build.SERIAL field. The @SuppressLint annotation only silences the lint
        // API-level check.
        return Build.SERIAL;
    }

    public String getVID() throws RemoteException {
        return null;
    }

    /**
     * 获取厂商名称
     *
     * @return 厂商名称
     * @throws RemoteException ...
     */
    public String getVName() throws RemoteException {
        return Build.MANUFACTURER;
    }

    /**
     * 获取KSN
     *
     * @return KSN
     * @throws RemoteException ...
     */
    public String getKSN() throws RemoteException {
        return null;
    }
    
    /**
     * 判断是否支持IC
     * @return ..
     */
    public boolean isSupportIcCard() throws RemoteException{
        return true;
    }
    
    /**
     * 判断是否支持磁卡
     * @return ..
     */
    public boolean isSupportMagCard() throws RemoteException{
        return true;
    }
    
    /**
     * 判断是否支持射频卡
     * @return ..
     */
    public boolean isSupportRFCard() throws RemoteException{
        return true;
    }
    
    /**
     * 判断是否支持打印
     * @return ..
     */
    public boolean isSupportPrint() throws RemoteException{
        return true;
    }
    
    
    /**
     * 判断是否支持离线交易
     * @return ..
     */
    public boolean isSupportOffLine() throws RemoteException{
        return true;
    }
    
    /**
     * 判断是否支持蜂鸣
     * @return ..
     */
    public boolean isSupportBeep() throws RemoteException{
        return true;
    }
    
    
    /**
     * 判断是否支持led指示灯
     * @return ..
     */
    public boolean isSupportLed() throws RemoteException{
        return true;
    }
    
    /**
     * 获取系统程序版本
     * @return  版本
     * @throws RemoteException ...
     */
    public String getVersion() throws RemoteException {
        // The result is the empty string only if versionName itself were empty. A lookup failure
        // gives null.
        String version = "";
        try {
            PackageManager pm = mContext.getPackageManager();
            // Looks up this app's own package, so the result is the version of the running
            // application, not of the system.
            PackageInfo packageinfo = pm.getPackageInfo(mContext.getPackageName(), 1);
            version = packageinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup gives null. Callers must handle null as well as a version
            // string.
            version = null;
            e.printStackTrace();
        }
        return version;
    }
    
    /**
     * 获取设备型号
     * @return  型号
     * @throws RemoteException ...
     */
    public String getDeviceType() throws RemoteException {
        return Build.MODEL;
    }

    /**
     * 设置设备时间
     * @param timeBCDArray
     * @throws RemoteException ...
     */
    public void setSpTime(byte[] timeBCDArray) throws RemoteException {
        // Passes the BCD time bytes to the accessory manager unchanged. Their layout is whatever
        // setDateTime expects.
        PosAccessoryManager.getDefault().setDateTime(timeBCDArray);
    }
    
    /**
     * 获取设备具体时间
     * @return
     * @throws RemoteException
     */
    public byte[] getSpTime() throws RemoteException {
        // Returns the accessory manager's time bytes as they are, without conversion.
        return PosAccessoryManager.getDefault().getDateTime();
    }

}
