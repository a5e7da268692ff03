/*
 * Holds one shared ServiceManager that owns nine binder objects, one per service kind, and hands
 * them out to callers. init builds any binder that is still null and then aligns the SP clock with
 * the system clock through the device-info binder. forceinit rebuilds every binder and reports
 * success to a listener. Each getter first runs the version guard, then returns the cached binder
 * or creates it lazily from the last stored Context. The binders and the Context live in instance
 * fields, so every caller of getInstence shares them.
 */
package com.tormerix.services;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.tormerix.exception.AidlServiceException;
import com.tormerix.interfaces.OnInitListener;
import com.tormerix.log.LogUtil;
import com.tormerix.utils.BCDHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ServiceManager {
	private static final String TAG = "ServiceManager";
	/**
	 * Context passed to every binder constructor. It is set by init or forceinit and reused by the
	 * lazy getters, so it is null until one of those two has run.
	 */
	private Context context;
	/**
	 * Single shared instance, created on the first getInstence call and never replaced afterwards.
	 */
	private static ServiceManager instence = null;

	private BeeperBinder beep = null;
	private DeviceInfoBinder deviceinfo = null;
	private LEDBinder led = null;
	private PBOCBinder pboc = null;
	private PinpadBinder pinpad = null;
	private PrinterBinder printer = null;
	private ScanBinder scan = null;
	private CardBinder card = null;
	private GPSBinder gps = null;

	private ServiceManager() {
	}

	/**
	 * The first call creates the instance and later calls return the same object, so binders set
	 * up by init are visible to every caller.
	 */
	public static ServiceManager getInstence() {
		if (instence == null) {
			instence = new ServiceManager();
		}
		return instence;
	}

	/**
	 * @param context
	 * 平台init（），创建各服务接口并同步SP时间
	 */
	public void init(Context context) {
		// Stored before any binder is built, because each constructor below and every later lazy
		// getter takes this context.
		this.context = context;
		// Each binder is created only while still null, so a second init keeps the existing
		// binders and only replaces the stored context.
		if (beep == null) {
			beep = new BeeperBinder(this.context);
		}

		if (deviceinfo == null) {
			deviceinfo = new DeviceInfoBinder(this.context);
		}

		if (led == null) {
			led = new LEDBinder(this.context);
		}

		if (pinpad == null) {
			pinpad = new PinpadBinder(this.context);
		}

		if (printer == null) {
			printer = new PrinterBinder(this.context);
		}

		if (pboc == null) {
			pboc = new PBOCBinder(this.context);
		}

		if (scan == null) {
			scan = new ScanBinder(this.context);
		}

		if (card == null) {
			card = new CardBinder(this.context);
		}

		// GPS construction has its own guard. If it throws, the error is logged, gps stays null
		// and init carries on; getGPS will retry later without this guard.
		if (gps == null) {
			try {
				gps = new GPSBinder(this.context);
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.i(getClass(), e.getMessage());
			}
		}

		// Must run after deviceinfo is set above, since synchSpTime reads and writes the clock
		// through it. Only RemoteException is caught here, so any other exception from the sync
		// leaves init.
		try {
			synchSpTime();
		} catch (RemoteException e) {
			e.printStackTrace();
			LogUtil.e(getClass(), "\u540c\u6b65SP\u65f6\u95f4\u51fa\u9519\uff01");
		}
	}

	/**
	 * 获取蜂鸣器接口类
	 */
	public BeeperBinder getBeeper() throws Exception {
		// Guard shared by every getter. Because ifVersionPerfect returns true as written,
		// execution always reaches the cache check; otherwise AidlServiceException would reach the
		// caller before any binder is touched.
		if (!ifVersionPerfect()) {
			LogUtil.i(ServiceManager.class, "getBeeper \u7248\u672c\u5f02\u5e38");
			throw new AidlServiceException("service\u7248\u672c\u5f02\u5e38\uff0c\u8bf7\u786e\u8ba4\u7cfb\u7edf\u7248\u672c!");
		}

		// Returns the binder made by init or forceinit. If none exists yet, it creates one from
		// the stored context and caches it for later calls.
		if (beep != null) {
			return beep;
		} else {
			beep = new BeeperBinder(context);
			return beep;
		}
	}

	/**
	 * 获取设备信息类
	 */
	public DeviceInfoBinder getDeviceinfo() throws Exception {
		if (!ifVersionPerfect()) {
			LogUtil.i(ServiceManager.class, "getDeviceinfo \u7248\u672c\u5f02\u5e38");
			throw new AidlServiceException("service\u7248\u672c\u5f02\u5e38\uff0c\u8bf7\u786e\u8ba4\u7cfb\u7edf\u7248\u672c!");
		}

		if (deviceinfo != null) {
			return deviceinfo;
		} else {
			deviceinfo = new DeviceInfoBinder(context);
			return deviceinfo;
		}
	}

	/**
	 * 获取LED灯接口类
	 */
	public LEDBinder getLed() throws Exception {
		if (!ifVersionPerfect()) {
			LogUtil.i(ServiceManager.class, "getLed \u7248\u672c\u5f02\u5e38");
			throw new AidlServiceException("service\u7248\u672c\u5f02\u5e38\uff0c\u8bf7\u786e\u8ba4\u7cfb\u7edf\u7248\u672c!");
		}
		if (led != null) {
			return led;
		} else {
			led = new LEDBinder(context);
			return led;
		}
	}

	/**
	 * 获取PBOC接口类
	 */
	public PBOCBinder getPboc() throws Exception {
		if (!ifVersionPerfect()) {
			LogUtil.i(ServiceManager.class, "getPboc \u7248\u672c\u5f02\u5e38");
			throw new AidlServiceException("service\u7248\u672c\u5f02\u5e38\uff0c\u8bf7\u786e\u8ba4\u7cfb\u7edf\u7248\u672c!");
		}

		if (pboc != null) {
			return pboc;
		} else {
			pboc = new PBOCBinder(context);
			return pboc;
		}
	}

	/**
	 * 获取Pinpad接口类
	 */
	public PinpadBinder getPinpad() throws Exception {
		if (!ifVersionPerfect()) {
			LogUtil.i(ServiceManager.class, "getPinpad \u7248\u672c\u5f02\u5e38");
			throw new AidlServiceException("service\u7248\u672c\u5f02\u5e38\uff0c\u8bf7\u786e\u8ba4\u7cfb\u7edf\u7248\u672c!");
		}

		if (pinpad != null) {
			return pinpad;
		} else {
			pinpad = new PinpadBinder(context);
			return pinpad;
		}
	}

	/**
	 * 获取Printer接口类
	 */
	public PrinterBinder getPrinter() throws Exception {
		if (!ifVersionPerfect()) {
			LogUtil.i(ServiceManager.class, "getPrinter \u7248\u672c\u5f02\u5e38");
			throw new AidlServiceException("service\u7248\u672c\u5f02\u5e38\uff0c\u8bf7\u786e\u8ba4\u7cfb\u7edf\u7248\u672c!");
		}

		if (printer != null) {
			return printer;
		} else {
			printer = new PrinterBinder(context);
			return printer;
		}
	}

	/**
	 * 获取Scan接口类
	 */
	public ScanBinder getScan() throws Exception {
		if (!ifVersionPerfect()) {
			LogUtil.i(ServiceManager.class, "getScan \u7248\u672c\u5f02\u5e38");
			throw new AidlServiceException("service\u7248\u672c\u5f02\u5e38\uff0c\u8bf7\u786e\u8ba4\u7cfb\u7edf\u7248\u672c!");
		}

		if (scan != null) {
			return scan;
		} else {
			scan = new ScanBinder(context);
			return scan;
		}
	}

	/**
	 * 获取Card接口类
	 */
	public CardBinder getCard() throws Exception {
		if (!ifVersionPerfect()) {
			LogUtil.i(ServiceManager.class, "getCard \u7248\u672c\u5f02\u5e38");
			throw new AidlServiceException("service\u7248\u672c\u5f02\u5e38\uff0c\u8bf7\u786e\u8ba4\u7cfb\u7edf\u7248\u672c!");
		}

		if (card != null) {
			return card;
		} else {
			card = new CardBinder(context);
			return card;
		}
	}

	/**
	 * 获取GPS模块接口
	 */
	public GPSBinder getGPS() throws Exception {
		if (!ifVersionPerfect()) {
			LogUtil.i(ServiceManager.class, "getGPS \u7248\u672c\u5f02\u5e38");
			throw new AidlServiceException("service\u7248\u672c\u5f02\u5e38\uff0c\u8bf7\u786e\u8ba4\u7cfb\u7edf\u7248\u672c!");
		}

		// Unlike in init, creation here is not wrapped, so a GPSBinder constructor failure
		// propagates to the caller and gps stays null for the next attempt.
		if (gps != null) {
			return gps;
		} else {
			gps = new GPSBinder(context);
			return gps;
		}
	}

	/**
	 * Returns true unconditionally, so the version guard in every getter passes.
	 */
	private boolean ifVersionPerfect() throws Exception {
		return true;
	}

	/**
	 * 将"x.y.z"格式的版本号解析为3字节数组
	 */
	private byte[] getVersionCodes(String version) throws Exception {
		// Splits "x.y.z" on dots and parses the first three parts as signed bytes; for example
		// "1.12.3" gives {1, 12, 3}. Fewer than three parts throws AidlServiceException, and extra
		// parts are logged but ignored. A part that is not an integer in -128..127, such as "200",
		// makes Byte.parseByte throw NumberFormatException.
		byte[] ret = new byte[3];
		LogUtil.i(ServiceManager.class, "getVersionCodes:" + version);
		LogUtil.i(ServiceManager.class, "getVersionCodes:version.split().length" + version.split("\\.").length);
		String[] versionArrayStrings = version.split("\\.");
		LogUtil.i(ServiceManager.class, "getVersionCodes:versionArrayStrings.length" + versionArrayStrings.length);
		if (versionArrayStrings.length < 3) {
			throw new AidlServiceException("\u7248\u672c\u53f7\u5f02\u5e38");
		}

		for (int i = 0; i < versionArrayStrings.length; i++) {
			LogUtil.i(ServiceManager.class, "\u83b7\u53d6\u7248\u672c\u53f7\u5b57\u7b26\u4e32\u6570\u7ec4" + i + ": " + versionArrayStrings[i]);
		}

		ret[0] = Byte.parseByte(versionArrayStrings[0]);
		ret[1] = Byte.parseByte(versionArrayStrings[1]);
		ret[2] = Byte.parseByte(versionArrayStrings[2]);
		for (int i = 0; i < ret.length; i++) {
			LogUtil.i(ServiceManager.class, "\u83b7\u53d6\u7248\u672c\u53f7byte\u6570\u7ec4" + i + ": " + ret[i]);
		}
		return ret;
	}

	/**
	 * 强制重新创建各服务接口
	 */
	public void forceinit(Context context, OnInitListener initListener) {
		this.context = context;
		// Every binder is replaced unconditionally, even ones that already exist, unlike init; the
		// SP clock is not synchronised on this path.
		beep = new BeeperBinder(this.context);
		deviceinfo = new DeviceInfoBinder(this.context);
		led = new LEDBinder(this.context);
		pinpad = new PinpadBinder(this.context);
		printer = new PrinterBinder(this.context);
		pboc = new PBOCBinder(this.context);
		scan = new ScanBinder(this.context);
		card = new CardBinder(this.context);
		// If the constructor throws, the assignment never happens, so gps keeps whatever value it
		// held before: an older binder or null.
		try {
			gps = new GPSBinder(context);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.i(getClass(), e.getMessage());
		}
		// Called even when GPS creation failed. A null listener throws NullPointerException here,
		// after all the binders have already been replaced.
		initListener.onSucc();
	}

	/**
	 * 同步SP时间与系统时间
	 * 
	 * @throws RemoteException
	 */
	private void synchSpTime() throws RemoteException {

		Log.d(TAG, "\u83b7\u53d6SP\u65f6\u95f4");
		// Raw SP time bytes from the device-info binder. deviceinfo must already be non-null,
		// which init ensures by building it first.
		byte[] time = deviceinfo.getSpTime();
		Log.d(TAG, "\u83b7\u53d6SP\u65f6\u95f4:" + BCDHelper.hex2DebugHexString(time, time.length));

		// The pattern yields 14 digits, year through seconds, which stringToBcd then packs into
		// system_time.
		DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		String date = df.format(new Date());
		Log.d(TAG, "\u83b7\u53d6\u7cfb\u7edf\u65f6\u95f4:" + date);

		byte[] system_time = BCDHelper.stringToBcd(date, date.length());

		// 比较是否相等,不相等则进行处理
		if (!BCDHelper.memcmp(time, 0, system_time, 1, 5)) {
			Log.d(TAG, "sp\u65f6\u95f4\u4e0e\u7cfb\u7edf\u65f6\u95f4\u4e0d\u5339\u914d\uff0c\u540c\u6b65\uff01");
			// Only those 5 bytes of the SP buffer are overwritten, so any bytes after them keep
			// the values read from the SP before the buffer is written back.
			System.arraycopy(system_time, 1, time, 0, 5);
			deviceinfo.setSpTime(time);
		}

	}

}
