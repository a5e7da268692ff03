/*
 * Each loader reads the buffer one TLV at a time with AppUtil.TLVParse, copies each value out and
 * fills kernel fields by tag, skipping unknown tags. A malformed record or a missing required tag
 * returns -1 before the kernel is called. Otherwise the result of EmvAddApp or EmvAddCapk is
 * returned, and a repeated tag overwrites the earlier value.
 */
package com.tormerix.utils;

import com.tormerix.log.LogUtil;
import com.pos.sdk.emvcore.PosEmvAppList;
import com.pos.sdk.emvcore.PosEmvCoreManager;

/**
 * 把TLV格式的IC卡参数（AID）和公钥（CAPK）下载到EMV内核，返回0成功
 */
public class LoadParamManage {

	private static LoadParamManage instance = null;

	private LoadParamManage() {
	}

	public static LoadParamManage getInstance() {
		if (instance == null) {
			instance = new LoadParamManage();
		}
		return instance;
	}

	/**
	 * AID参数：9F06 AID, DF01 选择标志, 9F09 版本号, DF11/DF12/DF13 TAC缺省/联机/拒绝,
	 * 9F1B 最低限额, DF15 随机选择阈值, DF16/DF17 最大目标/目标百分比, DF14 缺省DDOL,
	 * DF18 联机PIN支持, 9F7B 电子现金交易限额, DF19 非接脱机最低限额, DF20 非接交易限额, DF21 CVM限额
	 */
	public int LoadAIDParam(byte[] data, int len) {
		PosEmvAppList app = new PosEmvAppList();
		for (int i = 0; i < len;) {
			short[] tlv = AppUtil.TLVParse(data, i);
			// TLVParse checks only against data.length, so a value that runs past len is rejected
			// here as well.
			if (tlv == null || tlv[1] + tlv[2] > len) {
				LogUtil.e(getClass(), "AID参数格式错误");
				return -1;
			}
			byte[] v = new byte[tlv[2]];
			System.arraycopy(data, tlv[1], v, 0, v.length);
			switch (tlv[0] & 0xFFFF) {
			case 0x9F06:
				// A value longer than the destination array throws; only 9F09 is clipped with
				// Math.min.
				System.arraycopy(v, 0, app.AID, 0, v.length);
				app.AidLen = (byte) v.length;
				break;
			case 0xDF01:
				// Single-byte fields take v[0], so an empty value throws
				// ArrayIndexOutOfBoundsException.
				app.SelFlag = v[0];
				break;
			case 0x9F09:
				System.arraycopy(v, 0, app.Version, 0, Math.min(v.length, app.Version.length));
				break;
			case 0xDF11:
				System.arraycopy(v, 0, app.TACDefault, 0, v.length);
				break;
			case 0xDF12:
				System.arraycopy(v, 0, app.TACOnline, 0, v.length);
				break;
			case 0xDF13:
				System.arraycopy(v, 0, app.TACDenial, 0, v.length);
				break;
			case 0x9F1B:
				// The floor limit and threshold are big-endian binary, so 00 00 27 10 gives 10000;
				// a present 9F1B also turns on the floor limit check.
				app.FloorLimit = (int) binary(v);
				app.FloorLimitCheck = 1;
				break;
			case 0xDF15:
				app.Threshold = (int) binary(v);
				break;
			case 0xDF16:
				app.MaxTargetPer = v[0];
				break;
			case 0xDF17:
				app.TargetPer = v[0];
				break;
			case 0xDF14:
				System.arraycopy(v, 0, app.dDOL, 0, v.length);
				break;
			case 0xDF18:
				app.OnlinePinSpt = v[0];
				break;
			case 0x9F7B:
				app.ucECTTLFlg = 1;
				// Amount limits are BCD instead, so 00 00 00 00 50 00 gives 5000, and each one
				// sets its matching exists flag to 1.
				app.ulECTTLVal = (int) bcd(v);
				break;
			case 0xDF19:
				app.IfContactlessOfflineTransMoneyLimitExist = 1;
				app.ContactlessOfflineTransMoneyLimit = (int) bcd(v);
				break;
			case 0xDF20:
				app.IfContactlessTransMoneyLimitExist = 1;
				app.ContactlessTransMoneyLimit = (int) bcd(v);
				break;
			case 0xDF21:
				app.IfTermDoCvmMoneyLimitExist = 1;
				app.TermDoCvmMoneyLimit = (int) bcd(v);
				break;
			default:
				break;
			}
			// Moves to the end of this value, which is where the next tag starts.
			i = tlv[1] + tlv[2];
		}
		// AidLen stays 0 when there is no 9F06 or when its value is empty.
		if (app.AidLen == 0) {
			LogUtil.e(getClass(), "AID参数缺少9F06");
			return -1;
		}
		return PosEmvCoreManager.getDefault().EmvAddApp(app);
	}

	/**
	 * 公钥参数：9F06 RID, 9F22 公钥索引, DF05 有效期, DF02 模, DF04 指数, DF03 校验值
	 */
	public int LoadCAPKParam(byte[] data, int len) {
		byte[] rid = null, modulus = null, exponent = null, expDate = null, checkSum = null;
		// -1 marks an index not yet seen, because any byte from 0 to 255 can be an index.
		int index = -1;
		for (int i = 0; i < len;) {
			short[] tlv = AppUtil.TLVParse(data, i);
			if (tlv == null || tlv[1] + tlv[2] > len) {
				LogUtil.e(getClass(), "CAPK参数格式错误");
				return -1;
			}
			byte[] v = new byte[tlv[2]];
			System.arraycopy(data, tlv[1], v, 0, v.length);
			switch (tlv[0] & 0xFFFF) {
			case 0x9F06:
				rid = v;
				break;
			case 0x9F22:
				index = v[0] & 0xFF;
				break;
			case 0xDF05:
				expDate = v;
				break;
			case 0xDF02:
				modulus = v;
				break;
			case 0xDF04:
				exponent = v;
				break;
			case 0xDF03:
				checkSum = v;
				break;
			default:
				break;
			}
			i = tlv[1] + tlv[2];
		}
		// The expiry date and check value are optional and are passed on as null when absent.
		if (rid == null || index < 0 || modulus == null || exponent == null) {
			LogUtil.e(getClass(), "CAPK参数不完整");
			return -1;
		}
		return PosEmvCoreManager.getDefault().EmvAddCapk(rid, index, modulus, exponent, expDate, checkSum);
	}

	// 二进制大端整数
	private static long binary(byte[] v) {
		long n = 0;
		for (byte b : v)
			n = (n << 8) | (b & 0xFF);
		return n;
	}

	// 压缩BCD数字，例如 00 00 00 01 00 00 得到 10000
	private static long bcd(byte[] v) {
		long n = 0;
		for (byte b : v)
			n = n * 100 + ((b >> 4) & 0x0F) * 10 + (b & 0x0F);
		return n;
	}
}
