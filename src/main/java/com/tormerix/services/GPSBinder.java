/*
 * Construction only checks that a location service exists and offers a GPS provider, throwing
 * otherwise; the instance keeps nothing, not even the manager it looked up.
 */
package com.tormerix.services;

import android.content.Context;
import android.location.LocationManager;

import com.tormerix.log.LogUtil;

/**
 * GPS模块接口：打开系统定位服务，设备没有GPS模块时构造失败
 */
public class GPSBinder {

    public GPSBinder(Context context) throws Exception {
        LogUtil.i(getClass(), "获取GPSBinder");
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null || locationManager.getProvider(LocationManager.GPS_PROVIDER) == null) {
            throw new Exception("设备不支持GPS");
        }
    }
}
