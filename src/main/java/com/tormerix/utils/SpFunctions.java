/*
 * Wraps the security manager fetched once in the constructor. Each method passes its arguments
 * unchanged and returns the manager's result. Only PedWriteTMK and the two PedWriteKey overloads
 * also log, and they log just the key slot and return code, not key bytes.
 */
package com.tormerix.utils;

import com.tormerix.log.LogUtil;
import com.pos.sdk.security.PosSecurityManager;
import com.pos.sdk.utils.PosByteArray;

/**
 * 安全处理器（SP）的密码键盘功能：密钥写入、加解密、MAC、随机数，均由 PosSecurityManager 完成。
 * 密钥索引与类型沿用 PinpadBinder 的约定。
 */
public class SpFunctions {

	private PosSecurityManager mPosSecManager;

	public SpFunctions() {
		mPosSecManager = PosSecurityManager.getDefault();
	}

	/** 设置两次密钥操作之间的最小间隔（秒） */
	public void PedSetIntervaltime(int seconds) {
		// The manager's return value is discarded here.
		mPosSecManager.PedSetIntervaltime(seconds);
	}

	/** 写主密钥（明文），返回0成功 */
	public int PedWriteTMK(byte[] key, int index, int len) {
		int ret = mPosSecManager.PedWriteTMK(key, index, len);
		LogUtil.i(getClass(), "PedWriteTMK index = " + index + " ret = " + ret);
		return ret;
	}

	/** 写工作密钥（主密钥 tmkIndex 加密），checkMode 为1时校验 kcv */
	public int PedWriteKey(int keyType, int keyIndex, int tmkIndex, byte[] key, int checkMode, byte[] kcv) {
		int ret = mPosSecManager.PedWriteKey(keyType, keyIndex, tmkIndex, key, checkMode, kcv);
		LogUtil.i(getClass(), "PedWriteKey key = " + keyType + "/" + keyIndex + " ret = " + ret);
		return ret;
	}

	/** 写密钥：用 srcKeyType/srcKeyIndex 的密钥解密 key 后存为 dstKeyType/dstKeyIndex */
	public int PedWriteKey(int srcKeyType, int srcKeyIndex, int dstKeyType, int dstKeyIndex, int mode, int len,
			byte[] key, int checkMode, byte[] checkBuf) {
		int ret = mPosSecManager.PedWriteKey(srcKeyType, srcKeyIndex, dstKeyType, dstKeyIndex, mode, len, key,
				checkMode, checkBuf);
		LogUtil.i(getClass(), "PedWriteKey dst = " + dstKeyType + "/" + dstKeyIndex + " ret = " + ret);
		return ret;
	}

	/** 计算MAC，结果写入 out */
	public int PedGetMac(int keyIndex, int len, byte[] in, byte[] out, int mode) {
		// out is filled in place and must be allocated by the caller; the int returned is the
		// manager's status code.
		return mPosSecManager.PedGetMac(keyIndex, len, in, out, mode);
	}

	/** 用 keyIndex 的密钥加密（encrypt=1）或解密（encrypt=0）in 的前 len 个字节，结果写入 out */
	public int PedDes(int keyIndex, int len, byte[] in, byte[] out, int encrypt) {
		return mPosSecManager.PedDes(keyIndex, len, in, out, encrypt);
	}

	/** 清除全部密钥 */
	public int PedErase() {
		return mPosSecManager.PedErase();
	}

	/** 写磁道密钥（主密钥 index 加密） */
	public int PedWriteTRK(int index, byte[] key, int len, byte[] kcv) {
		return mPosSecManager.PedWriteTRK(index, key, len, kcv);
	}

	/** 写PIN密钥（主密钥 index 加密） */
	public int PedWriteTPK(int index, byte[] key, int len, byte[] kcv) {
		return mPosSecManager.PedWriteTPK(index, key, len, kcv);
	}

	/** 写MAC密钥（主密钥 index 加密） */
	public int PedWriteTAK(int index, byte[] key, int len, byte[] kcv) {
		return mPosSecManager.PedWriteTAK(index, key, len, kcv);
	}

	/** 写数据密钥（明文） */
	public int PedWriteTDK(int index, byte[] key, int len) {
		return mPosSecManager.PedWriteTDK(index, key, len);
	}

	/** 写保护密钥（明文，无校验值） */
	public int PedWriteProtectKeyWithoutKcv(byte[] key, int len) {
		return mPosSecManager.PedWriteProtectKeyWithoutKcv(key, len);
	}

	/** 写临时密钥（明文，无校验值） */
	public int PedWriteTmpKeyWithoutKcv(byte[] key, int len) {
		return mPosSecManager.PedWriteTmpKeyWithoutKcv(key, len);
	}

	/** 取 len 个字节的随机数 */
	public PosByteArray getRandom(int len) {
		PosByteArray random = new PosByteArray();
		mPosSecManager.PedGetRandom(len, random);
		// The bytes arrive in the PosByteArray filled by PedGetRandom; that call's status code is
		// not passed back.
		return random;
	}
}
